/*
 * Stand-in for the outside web servers that the tracks' data names (the track host, the stream
 * status page and the playlist host): one small HTTP server on loopback, built on the JDK's
 * com.sun.net.httpserver. It serves the files under a folder (system property stub.root, default
 * stubs/www) at their paths, on the port of system property stub.port (default 8089). Routes
 * that are more than a file are added with start().createContext(path, handler).
 * Run on its own with: java -cp target/classes fr.eldedex.corancomplet.StubServer
 */
package fr.eldedex.corancomplet;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;

public final class StubServer {
    public static final int DEFAULT_PORT = 8089;
    private static HttpServer server;

    private StubServer() { }

    public static int port() { return Integer.getInteger("stub.port", DEFAULT_PORT); }

    /** Starts the server on the default folder, or returns the one already running. */
    public static synchronized HttpServer start() throws IOException {
        return server != null ? server : start(new File(System.getProperty("stub.root", "stubs/www")));
    }

    /** Starts the server on the files under root (stopping one already running). */
    public static synchronized HttpServer start(final File root) throws IOException {
        stop();
        HttpServer s = bind(50);
        s.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serveFile(exchange, root);
            }
        });
        s.setExecutor(null);
        s.start();
        server = s;
        return s;
    }

    /** A stopped server lets its port go a moment later, so a new start waits for it a little. */
    private static HttpServer bind(int tries) throws IOException {
        try {
            return HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port()), 0);
        } catch (java.net.BindException e) {
            if (tries <= 1) throw e;
            try { Thread.sleep(100); } catch (InterruptedException stop) { throw e; }
            return bind(tries - 1);
        }
    }

    public static synchronized void stop() {
        if (server != null) server.stop(0);
        server = null;
    }

    private static void serveFile(HttpExchange exchange, File root) throws IOException {
        File file = new File(root, exchange.getRequestURI().getPath()).getCanonicalFile();
        boolean found = file.isFile() && file.getPath().startsWith(root.getCanonicalPath() + File.separator);
        byte[] body = found ? Files.readAllBytes(file.toPath()) : ("Not found: " + exchange.getRequestURI()).getBytes("UTF-8");
        String name = file.getName();
        exchange.getResponseHeaders().set("Content-Type", !found ? "text/plain" : name.endsWith(".wav") ? "audio/wav"
                : name.endsWith(".m3u") ? "audio/x-mpegurl" : "application/octet-stream");
        exchange.sendResponseHeaders(found ? 200 : 404, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    public static void main(String[] args) throws IOException {
        start();
        System.out.println("Stub server on http://localhost:" + port() + "/ (Ctrl-C stops it)");
    }
}
