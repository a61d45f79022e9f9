// Stand-in for the taxi dispatch server (test code) that the driver's app talks to, and for its
// update server. Loopback only. One port serves plain HTTP (the service logo) and TLS (the poll
// /taxi/index.php, which carries the driver's password, and the REST calls, which carry his key:
// both are answered only over TLS): the first byte of a connection tells which.
// Its certificate, for 127.0.0.1, localhost and the update host, is dispatch.p12 beside this
// package, made with
//   keytool -genkeypair -alias dispatch -keyalg RSA -keysize 2048 -validity 36500 -dname CN=localhost
//     -ext SAN=ip:127.0.0.1,dns:localhost,dns:updates.example -storetype PKCS12 -keystore dispatch.p12
//     -storepass dispatch -keypass dispatch
// and the tests' JVM trusts it (javax.net.ssl.trustStore in the pom's surefire argLine).
package com.draremex.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.SequenceInputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLEngine;
import javax.net.ssl.SSLEngineResult;

public class DispatchServer implements Closeable {
    private static final char[] PASSWORD = "dispatch".toCharArray();
    private static final Pattern LOGO = Pattern.compile("/taxi/images/services/(\\d+)\\.png");
    private static final Pattern APK = Pattern.compile("/app/([0-9.]+)\\.apk");

    public final Dispatch dispatch;
    private final List<ServerSocket> listeners = new CopyOnWriteArrayList<>();
    private SSLContext tls;

    public DispatchServer(Dispatch dispatch) {
        this.dispatch = dispatch;
    }

    /** Listens on a free loopback port; returns the server address for the app, "127.0.0.1:port". */
    public String start() throws IOException {
        ServerSocket s = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        listen(s);
        return "127.0.0.1:" + s.getLocalPort();
    }

    /** The update server on 127.0.0.1:443 (the app's update host name maps to it in the tests' hosts file). */
    public void startUpdates() throws IOException {
        listen(new ServerSocket(443, 50, InetAddress.getLoopbackAddress()));
    }

    @Override
    public void close() throws IOException {
        for (ServerSocket s : listeners) s.close();
    }

    private void listen(ServerSocket s) {
        listeners.add(s);
        Thread t = new Thread(() -> {
            while (!s.isClosed()) {
                try {
                    Socket c = s.accept();
                    Thread h = new Thread(() -> serve(c), "dispatch-stand-in-conn");
                    h.setDaemon(true);
                    h.start();
                } catch (IOException e) {
                    return;
                }
            }
        }, "dispatch-stand-in");
        t.setDaemon(true);
        t.start();
    }

    private void serve(Socket socket) {
        try (Socket s = socket) {
            s.setSoTimeout(10000);
            InputStream in = s.getInputStream();
            int first = in.read();
            if (first < 0) return;
            in = new SequenceInputStream(new ByteArrayInputStream(new byte[]{(byte) first}), in);
            if (first == 0x16) { // TLS handshake record
                Tls tls = new Tls(tls(), in, s.getOutputStream());
                tls.write(handle(tls.input(), true));
                tls.close();
            } else {
                s.getOutputStream().write(handle(in, false));
            }
        } catch (IOException e) {
            // the client went away
        }
    }

    private synchronized SSLContext tls() throws IOException {
        if (tls == null) {
            try (InputStream in = new FileInputStream(
                    System.getProperty("dispatch.keystore", "stubs/dispatch/dispatch.p12"))) {
                KeyStore ks = KeyStore.getInstance("PKCS12", "SUN");
                ks.load(in, PASSWORD);
                KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
                kmf.init(ks, PASSWORD);
                // the first provider's: in Robolectric that is Conscrypt, with which the JDK's own
                // TLS cannot start
                tls = SSLContext.getInstance("TLS");
                tls.init(kmf.getKeyManagers(), null, null);
            } catch (GeneralSecurityException e) {
                throw new IOException(e);
            }
        }
        return tls;
    }

    /** One HTTP/1.1 request (Content-Length body) and its response; the connection then closes. */
    private byte[] handle(InputStream in, boolean secure) throws IOException {
        String[] requestLine = readLine(in).split(" ");
        if (requestLine.length < 2) return new byte[0];
        Map<String, String> headers = new HashMap<>();
        for (String h = readLine(in); !h.isEmpty(); h = readLine(in)) {
            int colon = h.indexOf(':');
            if (colon > 0) headers.put(h.substring(0, colon).trim().toLowerCase(Locale.ROOT), h.substring(colon + 1).trim());
        }
        byte[] body = in.readNBytes(Integer.parseInt(headers.getOrDefault("content-length", "0")));
        String target = requestLine[1];
        int q = target.indexOf('?');
        String path = q < 0 ? target : target.substring(0, q);
        String query = q < 0 ? "" : target.substring(q + 1);

        int code = 200;
        String type = "text/html; charset=utf-8";
        byte[] data;
        Matcher logo = LOGO.matcher(path);
        Matcher apk = APK.matcher(path);
        if (path.equals("/taxi/index.php") && secure) {
            data = utf8(Poll.reply(dispatch, query));
        } else if (path.startsWith(Rest.PREFIX) && secure) {
            Object[] r = Rest.reply(dispatch, path, headers.get("authorization"), new String(body, StandardCharsets.UTF_8));
            code = (Integer) r[0];
            type = "application/json; charset=utf-8";
            data = utf8((String) r[1]);
        } else if (logo.matches() && Integer.parseInt(logo.group(1)) == dispatch.serviceId) {
            type = "image/png";
            data = logo(dispatch.logoColor);
        } else if (path.equals("/app/info.php") && secure) {
            // the app decodes this text as ISO-8859-1 and then re-reads the bytes as UTF-8
            type = "application/json; charset=iso-8859-1";
            data = utf8(appInfo(query));
        } else if (apk.matches() && appVersion(apk.group(1)) != null && secure) {
            type = "application/vnd.android.package-archive";
            data = appVersion(apk.group(1)).apk;
        } else {
            code = 404;
            data = utf8("not found");
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(("HTTP/1.1 " + code + (code == 200 ? " OK" : " Error") + "\r\nContent-Type: " + type
                + "\r\nContent-Length: " + data.length + "\r\nConnection: close\r\n\r\n")
                .getBytes(StandardCharsets.ISO_8859_1));
        out.write(data);
        return out.toByteArray();
    }

    /** {"apps":[{"version":..,"updates":[notes in the asked language, else in English]}]} */
    private String appInfo(String query) {
        String lang = "en";
        for (String part : query.split("&")) {
            if (part.startsWith("lang=")) lang = URLDecoder.decode(part.substring(5), StandardCharsets.UTF_8);
        }
        synchronized (dispatch) {
            JsonArray apps = new JsonArray();
            for (Dispatch.AppVersion v : dispatch.appVersions) {
                JsonObject app = new JsonObject();
                app.addProperty("version", v.version);
                JsonArray updates = new JsonArray();
                for (String note : v.notes.getOrDefault(lang, v.notes.getOrDefault("en", List.of()))) updates.add(note);
                app.add("updates", updates);
                apps.add(app);
            }
            JsonObject o = new JsonObject();
            o.add("apps", apps);
            return o.toString();
        }
    }

    private Dispatch.AppVersion appVersion(String version) {
        synchronized (dispatch) {
            for (Dispatch.AppVersion v : dispatch.appVersions) {
                if (v.version.equals(version)) return v;
            }
            return null;
        }
    }

    /** The service logo: a square of the service's colour. */
    private static byte[] logo(int rgb) throws IOException {
        BufferedImage img = new BufferedImage(100, 100, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 100; x++) {
            for (int y = 0; y < 100; y++) img.setRGB(x, y, rgb);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    private static String readLine(InputStream in) throws IOException {
        StringBuilder sb = new StringBuilder();
        for (int c = in.read(); c >= 0 && c != '\n'; c = in.read()) {
            if (c != '\r') sb.append((char) c);
        }
        return sb.toString();
    }

    private static byte[] utf8(String s) {
        return s.getBytes(StandardCharsets.UTF_8);
    }

    /** The server side of TLS over a connection's streams, run by an SSLEngine. */
    private static final class Tls {
        private final SSLEngine engine;
        private final InputStream rawIn;
        private final OutputStream rawOut;
        private ByteBuffer netIn;
        private ByteBuffer appIn;
        private ByteBuffer netOut;

        Tls(SSLContext ctx, InputStream rawIn, OutputStream rawOut) throws IOException {
            this.rawIn = rawIn;
            this.rawOut = rawOut;
            engine = ctx.createSSLEngine();
            engine.setUseClientMode(false);
            netIn = (ByteBuffer) ByteBuffer.allocate(engine.getSession().getPacketBufferSize()).flip();
            appIn = (ByteBuffer) ByteBuffer.allocate(engine.getSession().getApplicationBufferSize()).flip();
            netOut = ByteBuffer.allocate(engine.getSession().getPacketBufferSize());
            engine.beginHandshake();
        }

        InputStream input() {
            return new InputStream() {
                @Override
                public int read() throws IOException {
                    while (!appIn.hasRemaining()) {
                        if (!step()) return -1;
                    }
                    return appIn.get() & 0xff;
                }
            };
        }

        /** One move of the engine: a task, a record out, or a record in. False at the end of input. */
        private boolean step() throws IOException {
            switch (engine.getHandshakeStatus()) {
                case NEED_TASK:
                    for (Runnable task = engine.getDelegatedTask(); task != null; task = engine.getDelegatedTask()) {
                        task.run();
                    }
                    return true;
                case NEED_WRAP:
                    wrap(ByteBuffer.allocate(0));
                    return true;
                default:
                    break;
            }
            appIn.compact();
            SSLEngineResult r = engine.unwrap(netIn, appIn);
            appIn.flip();
            switch (r.getStatus()) {
                case BUFFER_UNDERFLOW:
                    netIn.compact();
                    if (!netIn.hasRemaining()) netIn = grow(netIn);
                    int n = rawIn.read(netIn.array(), netIn.position(), netIn.remaining());
                    netIn.position(netIn.position() + Math.max(n, 0)).flip();
                    return n >= 0;
                case BUFFER_OVERFLOW:
                    appIn.compact();
                    appIn = (ByteBuffer) grow(appIn).flip();
                    return true;
                case CLOSED:
                    return false;
                default:
                    return true;
            }
        }

        private void wrap(ByteBuffer src) throws IOException {
            do {
                netOut.clear();
                SSLEngineResult r = engine.wrap(src, netOut);
                if (r.getStatus() == SSLEngineResult.Status.BUFFER_OVERFLOW) {
                    netOut = ByteBuffer.allocate(netOut.capacity() * 2);
                    continue;
                }
                rawOut.write(netOut.array(), 0, netOut.position());
                if (r.getStatus() == SSLEngineResult.Status.CLOSED) break;
                while (engine.getHandshakeStatus() == SSLEngineResult.HandshakeStatus.NEED_TASK) step();
            } while (src.hasRemaining());
            rawOut.flush();
        }

        void write(byte[] data) throws IOException {
            wrap(ByteBuffer.wrap(data));
        }

        void close() throws IOException {
            engine.closeOutbound();
            while (!engine.isOutboundDone()) wrap(ByteBuffer.allocate(0));
        }

        private static ByteBuffer grow(ByteBuffer b) {
            ByteBuffer bigger = ByteBuffer.allocate(b.capacity() * 2);
            b.flip();
            return bigger.put(b);
        }
    }
}
