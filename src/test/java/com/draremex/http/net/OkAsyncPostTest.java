package com.draremex.http.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class OkAsyncPostTest {

    private HttpServer server;
    private final Map<String, String> received = new HashMap<>();
    private volatile int replyCode = 200;
    private volatile String replyBody = "";

    private String success, failure;
    private boolean onMainThread;

    @Before
    public void startServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            received.put("method", exchange.getRequestMethod());
            received.put("Content-Type", exchange.getRequestHeaders().getFirst("Content-Type"));
            received.put("Authorization", exchange.getRequestHeaders().getFirst("Authorization"));
            received.put("body", read(exchange.getRequestBody()));
            byte[] reply = replyBody.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(replyCode, reply.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply);
            }
        });
        server.start();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    @Test
    public void bodyAndHeadersGoOutAndTheReplyReachesTheCallerOnTheMainThread() throws Exception {
        replyBody = "{\"status\":true}";
        // As Dialog_order_accept sends it: no Content-Type of its own
        OkAsyncPost post = new OkAsyncPost(RuntimeEnvironment.getApplication(), url("/taxi/api/v2/driver/order/received"));
        post.addHeader("Accept", "application/json");
        post.addHeader("Authorization", "Bearer key1");
        post.addBodyString("{\"id_order\":\"7\"}");
        post.doRequest(callback());
        awaitCallback();

        assertEquals("POST", received.get("method"));
        assertEquals("{\"id_order\":\"7\"}", received.get("body"));
        assertEquals("Bearer key1", received.get("Authorization"));
        assertEquals("application/json; charset=utf-8", received.get("Content-Type"));
        assertEquals("{\"status\":true}", success);
        assertNull(failure);
        assertTrue(onMainThread);
    }

    @Test
    public void anErrorAnswerIsAFailure() throws Exception {
        replyCode = 500;
        replyBody = "Internal error";
        OkAsyncPost post = new OkAsyncPost(RuntimeEnvironment.getApplication(), url("/taxi/api/v2/driver/route"));
        post.addHeader("Content-Type", "application/json");
        post.addBodyString("{\"points\":[]}");
        post.doRequest(callback());
        awaitCallback();

        assertNull(success);
        assertTrue(failure, failure.contains("500"));
    }

    private OkAsyncPost.CustomCallback callback() {
        return new OkAsyncPost.CustomCallback() {
            @Override
            public void onSucess(String response) {
                success = response;
                onMainThread = Looper.myLooper() == Looper.getMainLooper();
            }

            @Override
            public void onFailure(String message) {
                failure = message;
                onMainThread = Looper.myLooper() == Looper.getMainLooper();
            }
        };
    }

    private void awaitCallback() throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (success == null && failure == null && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    private static String read(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int n;
        while ((n = in.read(buffer)) != -1) out.write(buffer, 0, n);
        return out.toString("UTF-8");
    }
}
