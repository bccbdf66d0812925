package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;

/**
 * STAND-IN for the app's cloud server, on 127.0.0.1 (JDK HttpServer). It records every request
 * and acknowledges it with a line break (not empty, blank once trimmed: what the feedback and
 * callback posts take as success, and the senders accept any non-empty reply), except:
 * - /lcInfo: the licence check always refuses: the reply's result reads "false@@@time@@@count".
 * - /order/query: answers the order number it was sent as unpaid (ipnResult 0).
 * - /netgroup/...: answers success with the group request it was sent as the message.
 * The app finds it through the setting DB_SERVER_URL (else the server_url resource,
 * http://127.0.0.1:18080). Run alone: java stubs.CloudServer [port].
 */
public class CloudServer {

    public static class Request {
        public final String method;
        public final String path;
        public final String query;
        public final String body;

        Request(String method, String path, String query, String body) {
            this.method = method;
            this.path = path;
            this.query = query;
            this.body = body;
        }
    }

    private final HttpServer server;
    private final List<Request> received = Collections.synchronizedList(new ArrayList<>());

    public CloudServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** The requests received on a path (or a path prefix ending in "/"), oldest first. */
    public List<Request> received(String path) {
        List<Request> list = new ArrayList<>();
        synchronized (received) {
            for (Request r : received) {
                if (r.path.equals(path) || (path.endsWith("/") && r.path.startsWith(path))) {
                    list.add(r);
                }
            }
        }
        return list;
    }

    /** What the order query answers as ipnResult: 0, unpaid. */
    protected int ipnResult(String orderNo) {
        return 0;
    }

    private void handle(HttpExchange ex) throws IOException {
        String body;
        try (InputStream in = ex.getRequestBody()) {
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            in.transferTo(buf);
            body = buf.toString(StandardCharsets.UTF_8);
        }
        String path = ex.getRequestURI().getPath();
        String query = ex.getRequestURI().getRawQuery();
        received.add(new Request(ex.getRequestMethod(), path, query, body));

        String reply;
        if (path.equals("/lcInfo")) {
            reply = "{\"result\":\"" + jsonEscape(refuseLicence(param(query, "d"))) + "\"}";
        } else if (path.equals("/order/query")) {
            String orderNo = body.trim();
            reply = "{\"orderNo\":\"" + jsonEscape(orderNo) + "\",\"ipnResult\":" + ipnResult(orderNo) + "}";
        } else if (path.startsWith("/netgroup/")) {
            reply = "{\"success\":true,\"message\":\"" + jsonEscape(body) + "\"}";
        } else {
            reply = "\n";
        }
        byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    /**
     * The licence request d is "deviceId@@@time@@@count", XORed with the key "lcInfoD" and
     * URL-safe Base64 encoded; the result is "false@@@time@@@count", Base64 encoded and XORed
     * with the key "lcInfo".
     */
    private static String refuseLicence(String d) {
        String[] fields = d == null ? new String[0] : xor(decode(d), "lcInfoD").split("@@@");
        String count = fields.length == 3 ? fields[2] : "0";
        return xor(encode("false@@@" + System.currentTimeMillis() + "@@@" + count), "lcInfo");
    }

    private static String xor(String text, String key) {
        char[] chars = text.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            chars[i] = (char) (chars[i] ^ (key.charAt(i % key.length()) & 0x7F));
        }
        return new String(chars);
    }

    private static String encode(String text) {
        return Base64.getUrlEncoder().withoutPadding().encodeToString(text.getBytes(StandardCharsets.UTF_8));
    }

    private static String decode(String text) {
        return new String(Base64.getUrlDecoder().decode(text), StandardCharsets.UTF_8);
    }

    private static String param(String query, String name) {
        if (query != null) {
            for (String pair : query.split("&")) {
                if (pair.startsWith(name + "=")) {
                    return URLDecoder.decode(pair.substring(name.length() + 1), StandardCharsets.UTF_8);
                }
            }
        }
        return null;
    }

    private static String jsonEscape(String text) {
        StringBuilder sb = new StringBuilder();
        for (char c : text.toCharArray()) {
            if (c == '"' || c == '\\') {
                sb.append('\\').append(c);
            } else if (c < 0x20) {
                sb.append(String.format("\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    public static void main(String[] args) throws IOException {
        CloudServer server = new CloudServer(args.length > 0 ? Integer.parseInt(args[0]) : 18080);
        System.out.println("cloud server stand-in on " + server.getBaseUrl());
    }
}
