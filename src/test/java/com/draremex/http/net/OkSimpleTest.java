package com.draremex.http.net;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class OkSimpleTest {

    @Test
    public void theReplyIsThereWhenQueryReturns() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/app/info.php", exchange -> {
            byte[] reply = "{\"apps\":[]}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, reply.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply);
            }
        });
        server.start();
        try {
            // GetHTTPAppUpdates2 reads the result right after Query
            String[] result = new String[1];
            new OkSimple(RuntimeEnvironment.getApplication()).Query(
                    "http://127.0.0.1:" + server.getAddress().getPort() + "/app/info.php?lang=en", new Callback() {
                        @Override
                        public void onFailure(Call call, IOException e) {
                        }

                        @Override
                        public void onResponse(Call call, Response response) throws IOException {
                            result[0] = response.body().string();
                        }
                    });
            assertEquals("{\"apps\":[]}", result[0]);
        } finally {
            server.stop(0);
        }
    }
}
