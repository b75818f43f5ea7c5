/*
 * Stand-in for the content server that OCClient talks to, which can't be had here. It serves the
 * JSON records under DATA_DIR in the server's response envelope, checks each request's signature
 * the way OCAuth makes it, and serves the files that the records name under /files/.
 *
 * Run: java stubs/server/OCServer.java PORT DATA_DIR KEY SECRET
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class OCServer implements HttpHandler {
    private static final Pattern RECORD_PATH =
            Pattern.compile("(?:/[^/]+)*/(startschema|preload/targets/schema|assetslibrary)/([^/]+)");
    private static final Pattern FILE_PATH = Pattern.compile("/files/([^/]+)");

    private final HttpServer http;
    private final File dataDir;
    private final String key;
    private final String secret;

    public OCServer(int port, File dataDir, String key, String secret) throws IOException {
        this.dataDir = dataDir;
        this.key = key;
        this.secret = secret;
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this);
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public void start() {
        http.start();
    }

    public void stop() {
        http.stop(0);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getRawPath();
            Matcher file = FILE_PATH.matcher(path);
            Matcher record = RECORD_PATH.matcher(path);
            if (file.matches()) {
                File served = new File(new File(dataDir, "files"), file.group(1));
                if (served.isFile()) {
                    send(exchange, 200, Files.readAllBytes(served.toPath()));
                } else {
                    sendEnvelope(exchange, 404, path, "file not found", null);
                }
            } else if (!record.matches()) {
                sendEnvelope(exchange, 404, path, "no such api", null);
            } else if (!isSigned(exchange.getRequestURI().getRawQuery())) {
                sendEnvelope(exchange, 401, path, "auth has error", null);
            } else {
                String folder = record.group(1).startsWith("preload") ? "preload" : record.group(1);
                File stored = new File(new File(dataDir, folder), record.group(2) + ".json");
                if (stored.isFile()) {
                    String base = "http://" + exchange.getRequestHeaders().getFirst("Host");
                    String result = new String(Files.readAllBytes(stored.toPath()), "UTF-8").replace("${base}", base);
                    sendEnvelope(exchange, 200, path, null, result);
                } else {
                    sendEnvelope(exchange, 404, path, "record not found", null);
                }
            }
        } finally {
            exchange.close();
        }
    }

    /**
     * The query must carry this server's key, and a signature equal to the lowercase hex
     * HMAC-SHA256 with the secret of the other parameters, sorted, as k=v joined by &.
     */
    private boolean isSigned(String query) throws IOException {
        TreeMap<String, String> params = new TreeMap<String, String>();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        String signature = params.remove("signature");
        if (!key.equals(params.get("key")) || signature == null) {
            return false;
        }
        StringBuilder content = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            content.append(content.length() > 0 ? "&" : "").append(entry.getKey()).append('=').append(entry.getValue());
        }
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(secret.getBytes("UTF-8"), "HmacSHA256"));
            StringBuilder hex = new StringBuilder();
            for (byte b : mac.doFinal(content.toString().getBytes("UTF-8"))) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return signature.equals(hex.toString());
        } catch (Exception e) {
            throw new IOException(e);
        }
    }

    private void sendEnvelope(HttpExchange exchange, int httpStatus, String path, String error, String result)
            throws IOException {
        String body = "{\"statusCode\":" + (httpStatus == 200 ? 0 : httpStatus)
                + ",\"msg\":" + (httpStatus == 200 ? "\"ok\"" : "null")
                + ",\"error\":" + (error == null ? "null" : "\"" + error + "\"")
                + ",\"timestamp\":" + System.currentTimeMillis()
                + ",\"path\":\"" + path.replace("\\", "\\\\").replace("\"", "\\\"") + "\""
                + ",\"result\":" + (result == null ? "null" : result) + "}";
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        send(exchange, httpStatus, body.getBytes("UTF-8"));
    }

    private void send(HttpExchange exchange, int httpStatus, byte[] body) throws IOException {
        exchange.sendResponseHeaders(httpStatus, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    public static void main(String[] args) throws IOException {
        if (args.length != 4) {
            System.err.println("usage: java stubs/server/OCServer.java PORT DATA_DIR KEY SECRET");
            System.exit(2);
        }
        OCServer server = new OCServer(Integer.parseInt(args[0]), new File(args[1]), args[2], args[3]);
        server.start();
        System.out.println("OCServer serving " + args[1] + " on http://127.0.0.1:" + server.getPort() + "/");
    }
}
