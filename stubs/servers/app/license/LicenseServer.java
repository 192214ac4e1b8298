// Stand-in for the licence server that LicenseChecker2 posts to (for tests): it answers
// every POST to /api/license with the body "error", so every key and bind is refused. Point the
// app at it with -Dquavotro.license.url=<url()> (LicenseChecker2 reads it at each check).
package app.license;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class LicenseServer implements Closeable {
    private final HttpServer server;
    private final List<String> requestBodies = Collections.synchronizedList(new ArrayList<>());

    /** Starts on a free loopback port. */
    public LicenseServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/api/license", this::handle);
        server.start();
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            if (!"POST".equals(exchange.getRequestMethod())) {
                exchange.sendResponseHeaders(405, -1);
                return;
            }
            requestBodies.add(readBody(exchange.getRequestBody()));
            byte[] reply = "error".getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
            exchange.sendResponseHeaders(200, reply.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply);
            }
        } finally {
            exchange.close();
        }
    }

    private static String readBody(InputStream in) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] chunk = new byte[4096];
        int read;
        while ((read = in.read(chunk)) != -1) {
            buffer.write(chunk, 0, read);
        }
        return buffer.toString(StandardCharsets.UTF_8.name());
    }

    /** The URL to pass as quavotro.license.url. */
    public String url() {
        return "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort() + "/api/license";
    }

    /** The form bodies received so far (url-encoded), oldest first. */
    public List<String> requestBodies() {
        synchronized (requestBodies) {
            return new ArrayList<>(requestBodies);
        }
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
