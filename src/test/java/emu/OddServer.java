/*
 * Serves one byte array from a loopback HTTP server for download tests. Paths under /moved/ get a
 * redirect with no body. Every other path gets status 200, the array's length as Content-Length
 * and the whole array, and only /ranged adds Accept-Ranges and paces the body. The constructor
 * starts the server, url builds addresses from its bound port, and stop ends it.
 */
package emu;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/**
 * A test server that redirects: /moved/absolute to the stand-in server's redirected.bin and
 * /moved/relative to its own /whole, which it sends whole with no ranges. /ranged says it takes
 * ranges but sends the whole file anyway, slowly.
 */
public class OddServer {
    private final HttpServer server;

    public OddServer(final byte[] whole) throws IOException {
        // Port 0 lets the system pick a free port, which url reads back from the server's address.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                String path = exchange.getRequestURI().getPath();
                if (path.startsWith("/moved/")) {
                    boolean relative = path.equals("/moved/relative");
                    exchange.getResponseHeaders().add("Location", relative ? "/whole" : EmuRunner.url("redirected.bin"));
                    // The relative redirect gets 303 and a path on this server, the absolute one
                    // gets 302 and EmuRunner's URL, and the length -1 sends no body.
                    exchange.sendResponseHeaders(relative ? 303 : 302, -1);
                } else {
                    boolean ranged = path.equals("/ranged");
                    if (ranged) {
                        exchange.getResponseHeaders().add("Accept-Ranges", "bytes");
                    }
                    exchange.sendResponseHeaders(200, whole.length);
                    OutputStream out = exchange.getResponseBody();
                    // The body is written in 8192-byte chunks. On /ranged each chunk is flushed
                    // and followed by 20 ms, so 400000 bytes take 49 chunks and about a second,
                    // long enough to pause a download midway.
                    for (int i = 0; i < whole.length; i += 8192) {
                        out.write(whole, i, Math.min(8192, whole.length - i));
                        if (ranged) {
                            out.flush();
                            try {
                                Thread.sleep(20);
                            } catch (InterruptedException e) {
                                break;
                            }
                        }
                    }
                    out.close();
                }
                exchange.close();
            }
        });
        server.start();
    }

    public String url(String path) {
        return "http://localhost:" + server.getAddress().getPort() + path;
    }

    public void stop() {
        server.stop(0);
    }
}
