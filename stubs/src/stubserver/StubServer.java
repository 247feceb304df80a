/*
 * Small stand-in web server for tests and manual runs. It stands in for the
 * web servers a phone downloads files from, and for the feedback and update
 * servers the download manager posts to.
 *
 * GET and HEAD serve files under a folder, with byte ranges
 * ("Range: bytes=N-" and "Range: bytes=N-M"). POST to any path stores the
 * request body in the folder as post-<n>.txt.
 *
 * Usage: java stubserver.StubServer <port> <folder>
 * It listens on 127.0.0.1 only and serves until killed.
 *
 * System property stubserver.delay: milliseconds to sleep after each 8 KiB
 * chunk of a file sent (default 0), so that a test can stop a download
 * midway. It is read once when the server starts.
 */
package stubserver;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in web server serving files from a folder and storing POST bodies.
 */
public class StubServer {

    /** Size of the chunks files are sent in. */
    private static final int CHUNK_SIZE = 8192;

    /** Number of threads handling requests. */
    private static final int THREADS = 4;

    /** The HTTP server. */
    private final HttpServer server;

    /** The threads handling requests. */
    private final ExecutorService executor;

    /** The folder files are served from and POST bodies stored in. */
    private final File folder;

    /** Milliseconds to sleep after each chunk sent. */
    private final long delay;

    /** Next number to try for a stored POST body. */
    private int nextPost = 1;

    /**
     * Creates and starts a server.
     *
     * @param port the port to listen on, 0 for a free port
     * @param folder the folder to serve
     * @throws IOException if the server cannot bind
     */
    private StubServer(int port, File folder) throws IOException {
        this.folder = folder;
        this.delay = Long.getLong("stubserver.delay", 0L).longValue();
        server = HttpServer.create(new InetSocketAddress(
                InetAddress.getByName("127.0.0.1"), port), 0);
        executor = Executors.newFixedThreadPool(THREADS);
        server.setExecutor(executor);
        server.createContext("/", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                StubServer.this.handle(exchange);
            }
        });
        server.start();
    }

    /**
     * Starts a server on 127.0.0.1.
     *
     * @param port the port to listen on, 0 for a free port
     * @param folder the folder to serve
     * @return the running server
     * @throws IOException if the server cannot bind
     */
    public static StubServer start(int port, File folder) throws IOException {
        return new StubServer(port, folder);
    }

    /**
     * Returns the port the server listens on.
     *
     * @return the port
     */
    public int getPort() {
        return server.getAddress().getPort();
    }

    /**
     * Stops the server and its threads.
     */
    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /**
     * Runs a server until killed.
     *
     * @param args the port and the folder to serve
     * @throws IOException if the server cannot bind
     */
    public static void main(String[] args) throws IOException {
        if (args.length != 2) {
            System.err.println("Usage: java stubserver.StubServer <port> <folder>");
            System.exit(2);
        }
        File folder = new File(args[1]);
        StubServer stub = start(Integer.parseInt(args[0]), folder);
        System.out.println("StubServer listening on http://127.0.0.1:"
                + stub.getPort() + "/ serving " + folder.getAbsolutePath());
    }

    /**
     * Handles one request and logs it.
     *
     * @param exchange the request and response
     */
    private void handle(HttpExchange exchange) {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        String failure = "";
        try {
            exchange.getResponseHeaders().set("Accept-Ranges", "bytes");
            if ("GET".equals(method) || "HEAD".equals(method)) {
                serveFile(exchange, path, "HEAD".equals(method));
            } else if ("POST".equals(method)) {
                storePost(exchange);
            } else {
                exchange.getResponseHeaders().set("Allow", "GET, HEAD, POST");
                sendText(exchange, 405, "method not allowed\n");
            }
        } catch (IOException e) {
            failure = " (failed: " + e.getMessage() + ")";
        } finally {
            exchange.close();
        }
        // getResponseCode is the status sent, or -1 if none was sent.
        System.out.println(method + " " + path + " "
                + exchange.getResponseCode() + failure);
    }

    /**
     * Answers a GET or HEAD request with a file or a part of it.
     *
     * @param exchange the request and response
     * @param path the decoded request path
     * @param head true for a HEAD request
     * @throws IOException if the answer cannot be sent
     */
    private void serveFile(HttpExchange exchange, String path, boolean head)
            throws IOException {
        if (path == null || path.indexOf("..") >= 0) {
            sendText(exchange, 403, "forbidden\n");
            return;
        }
        File file = new File(folder, path);
        if (!file.isFile()) {
            sendText(exchange, 404, "not found\n");
            return;
        }
        Headers headers = exchange.getResponseHeaders();
        headers.set("Content-Type", contentType(path));

        long total = file.length();
        long start = 0;
        long end = total - 1;
        int status = 200;
        long[] range = parseRange(exchange.getRequestHeaders().getFirst("Range"));
        if (range != null) {
            if (range[0] >= total) {
                headers.set("Content-Range", "bytes */" + total);
                headers.remove("Content-Type");
                exchange.sendResponseHeaders(416, -1);
                return;
            }
            start = range[0];
            if (range[1] >= 0 && range[1] < total) {
                end = range[1];
            }
            status = 206;
            headers.set("Content-Range", "bytes " + start + "-" + end + "/" + total);
        }
        long length = end - start + 1;

        if (head) {
            // The body is left out, but Content-Length still tells its size.
            headers.set("Content-Length", Long.toString(length));
            exchange.sendResponseHeaders(status, -1);
            return;
        }
        exchange.sendResponseHeaders(status, length == 0 ? -1 : length);
        sendBytes(file, start, length, exchange.getResponseBody());
    }

    /**
     * Parses a "bytes=N-" or "bytes=N-M" range header.
     *
     * @param value the header value, or null
     * @return the start and the end (-1 when open), or null to send the whole file
     */
    private static long[] parseRange(String value) {
        if (value == null) {
            return null;
        }
        String spec = value.trim();
        if (!spec.startsWith("bytes=")) {
            return null;
        }
        spec = spec.substring(6).trim();
        int dash = spec.indexOf('-');
        if (dash <= 0 || spec.indexOf(',') >= 0) {
            return null;
        }
        try {
            long start = Long.parseLong(spec.substring(0, dash).trim());
            String last = spec.substring(dash + 1).trim();
            long end = last.length() == 0 ? -1 : Long.parseLong(last);
            if (start < 0 || (end >= 0 && end < start)) {
                return null;
            }
            return new long[] {start, end};
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * Sends a part of a file in chunks, sleeping after each chunk if asked to.
     *
     * @param file the file
     * @param start the first byte to send
     * @param length the number of bytes to send
     * @param out the response body
     * @throws IOException if the file cannot be read or the body written
     */
    private void sendBytes(File file, long start, long length, OutputStream out)
            throws IOException {
        RandomAccessFile in = new RandomAccessFile(file, "r");
        try {
            in.seek(start);
            byte[] buffer = new byte[CHUNK_SIZE];
            long left = length;
            while (left > 0) {
                int n = in.read(buffer, 0, (int) Math.min(buffer.length, left));
                if (n < 0) {
                    throw new IOException("file shrank: " + file);
                }
                out.write(buffer, 0, n);
                out.flush();
                left -= n;
                if (delay > 0) {
                    try {
                        Thread.sleep(delay);
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                        throw new IOException("interrupted");
                    }
                }
            }
        } finally {
            in.close();
        }
    }

    /**
     * Stores the body of a POST request as post-&lt;n&gt;.txt in the folder.
     *
     * @param exchange the request and response
     * @throws IOException if the body cannot be read or stored
     */
    private void storePost(HttpExchange exchange) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        InputStream in = exchange.getRequestBody();
        byte[] buffer = new byte[CHUNK_SIZE];
        int n;
        while ((n = in.read(buffer)) != -1) {
            body.write(buffer, 0, n);
        }

        File file = newPostFile();
        FileOutputStream out = new FileOutputStream(file);
        try {
            body.writeTo(out);
        } finally {
            out.close();
        }
        sendText(exchange, 200, "stored " + file.getName());
    }

    /**
     * Creates the next free post-&lt;n&gt;.txt file in the folder.
     *
     * @return the new, empty file
     * @throws IOException if it cannot be created
     */
    private synchronized File newPostFile() throws IOException {
        while (true) {
            File file = new File(folder, "post-" + nextPost + ".txt");
            nextPost++;
            if (file.createNewFile()) {
                return file;
            }
        }
    }

    /**
     * Sends a short text answer.
     *
     * @param exchange the request and response
     * @param status the status to send
     * @param text the body
     * @throws IOException if the answer cannot be sent
     */
    private static void sendText(HttpExchange exchange, int status, String text)
            throws IOException {
        byte[] bytes = text.getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        if ("HEAD".equals(exchange.getRequestMethod())) {
            exchange.getResponseHeaders().set("Content-Length",
                    Integer.toString(bytes.length));
            exchange.sendResponseHeaders(status, -1);
            return;
        }
        exchange.sendResponseHeaders(status, bytes.length);
        exchange.getResponseBody().write(bytes);
    }

    /**
     * Guesses a content type from a file name.
     *
     * @param name the file name
     * @return the content type
     */
    private static String contentType(String name) {
        String lower = name.toLowerCase();
        if (lower.endsWith(".txt")) {
            return "text/plain";
        }
        if (lower.endsWith(".xml")) {
            return "text/xml";
        }
        return "application/octet-stream";
    }
}
