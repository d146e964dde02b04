/*
 * Stand-in for the live stream's server (an internet-radio server), served by StubServer on
 * loopback. /stream is the live stream: one WAV file's header, with an open-ended length, then its
 * samples over and over at the file's byte rate, for as long as the listener stays. /7.html is
 * the status line such servers publish, inside <html><body>: "current listeners,online (1 or 0),
 * peak listeners,max listeners,unique listeners,bitrate in kbit/s,song title". The song title is
 * the file's name without its extension; max listeners is this stand-in's fixed limit.
 */
package fr.eldedex.corancomplet;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.Set;

final class StreamStub {
    static final int MAX_LISTENERS = 32;
    private static final int HEADER = 44;

    private final File source;
    private final Set<String> hosts = new HashSet<String>();
    private int listeners, peakListeners;

    StreamStub(File source) { this.source = source; }

    void addTo(HttpServer server) {
        server.createContext("/stream", new HttpHandler() {
            @Override
            public void handle(final HttpExchange exchange) throws IOException {
                final byte[] wav = Files.readAllBytes(source.toPath());
                exchange.getResponseHeaders().set("Content-Type", "audio/wav");
                exchange.sendResponseHeaders(200, 0);
                synchronized (StreamStub.this) {
                    hosts.add(exchange.getRemoteAddress().getAddress().getHostAddress());
                    peakListeners = Math.max(peakListeners, ++listeners);
                }
                Thread player = new Thread(new Runnable() {
                    @Override
                    public void run() { play(exchange, wav); }
                });
                player.setDaemon(true);
                player.start();
            }
        });
        server.createContext("/7.html", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                byte[] body = status().getBytes("UTF-8");
                exchange.getResponseHeaders().set("Content-Type", "text/html");
                exchange.sendResponseHeaders(200, body.length);
                exchange.getResponseBody().write(body);
                exchange.close();
            }
        });
    }

    private void play(HttpExchange exchange, byte[] wav) {
        OutputStream out = exchange.getResponseBody();
        try {
            ByteBuffer header = ByteBuffer.wrap(wav.clone(), 0, HEADER).order(ByteOrder.LITTLE_ENDIAN);
            header.putInt(4, -1).putInt(40, -1); // RIFF and data sizes: unknown, as for a live stream
            out.write(header.array(), 0, HEADER);
            long millis = (wav.length - HEADER) * 1000L / byteRate(wav);
            while (true) {
                out.write(wav, HEADER, wav.length - HEADER);
                out.flush();
                Thread.sleep(millis);
            }
        } catch (IOException | InterruptedException gone) {
            // the listener left, or the server closed its connection
        } finally {
            synchronized (this) { listeners--; }
            exchange.close();
        }
    }

    private static int byteRate(byte[] wav) {
        return ByteBuffer.wrap(wav).order(ByteOrder.LITTLE_ENDIAN).getInt(28);
    }

    private synchronized String status() throws IOException {
        boolean online = source.isFile();
        int kbps = online ? byteRate(Files.readAllBytes(source.toPath())) * 8 / 1000 : 0;
        return "<html><body>" + listeners + "," + (online ? 1 : 0) + "," + peakListeners + "," + MAX_LISTENERS
                + "," + hosts.size() + "," + kbps + "," + source.getName().replaceFirst("\\.[^.]*$", "") + "</body></html>";
    }
}
