/*
 * Small working replacement, on this machine, for two servers the app reaches and that can't be
 * had here: the object storage service (its SDK's put-object requests, path style
 * PUT /bucket/key, stored under FOLDER/bucket/key and answered with the ETag and a request id, or
 * an error status when it can't store) and the log server (POST /logan?date=&user=&device=&extra=,
 * stored under FOLDER/logan/). Start: java -cp target/classes stubserver.StubServer PORT FOLDER
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

public class StubServer {

    private final HttpServer server;
    private final File root;

    public StubServer(int port, File root) throws IOException {
        this.root = root;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /**
     * No request signature or Authorization header is checked, and every other method gets 405,
     * while the storage service also answers GET, HEAD and DELETE on objects.
     */
    private void handle(HttpExchange exchange) throws IOException {
        try (InputStream in = exchange.getRequestBody()) {
            byte[] body = in.readAllBytes();
            String path = URLDecoder.decode(exchange.getRequestURI().getRawPath(), "UTF-8");
            if (exchange.getRequestMethod().equals("POST") && path.equals("/logan")) {
                String query = exchange.getRequestURI().getRawQuery();
                String name = System.currentTimeMillis() + "-" + URLDecoder.decode(query == null ? "" : query, "UTF-8")
                        .replaceAll("[^A-Za-z0-9=&._-]", "_") + ".log";
                answer(exchange, store(new File(new File(root, "logan"), name), body) ? 200 : 500, "{}", null);
            } else if (exchange.getRequestMethod().equals("PUT") && path.indexOf('/', 1) > 1) {
                File target = new File(root, path.substring(1));
                if (store(target, body)) {
                    // A Content-MD5 header, if sent, is not compared with the body, whereas the
                    // storage service rejects a mismatch with status 400.
                    answer(exchange, 200, "", "\"" + md5(body) + "\"");
                } else {
                    answer(exchange, 500, "<Error><Code>InternalError</Code><Message>cannot store "
                            + path + "</Message></Error>", null);
                }
            } else {
                answer(exchange, 405, "<Error><Code>MethodNotAllowed</Code></Error>", null);
            }
        }
    }

    private boolean store(File target, byte[] body) {
        File parent = target.getParentFile();
        try {
            if (!target.getCanonicalPath().startsWith(root.getCanonicalPath() + File.separator)
                    || (!parent.isDirectory() && !parent.mkdirs())) {
                return false;
            }
            Files.write(target.toPath(), body);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    private static void answer(HttpExchange exchange, int status, String text, String etag) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("x-oss-request-id", UUID.randomUUID().toString().replace("-", "").toUpperCase());
        if (etag != null) {
            exchange.getResponseHeaders().add("ETag", etag);
        }
        exchange.getResponseHeaders().add("Content-Type", text.startsWith("<") ? "application/xml" : "application/json");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String md5(byte[] body) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(body)) {
                hex.append(String.format("%02X", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public static void main(String[] args) throws IOException {
        StubServer server = new StubServer(Integer.parseInt(args[0]), new File(args[1]));
        System.out.println("stub server on http://127.0.0.1:" + server.getPort() + " storing in " + args[1]);
    }
}
