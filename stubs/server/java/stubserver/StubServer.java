/*
 * Stand-in for the app's backend, which can't be had: a small HTTP server on loopback that answers
 * the endpoints the app calls, keeping its data in memory (loaded from seed.json at start).
 * Each module registers its endpoints in a class of its own (UserApi, ...).
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class StubServer {

    public static final String OK = "000000";

    /** What a handler sees of one request. */
    public static class Call {
        public final String method;
        public final String path;
        public final Map<String, String> query = new HashMap<>();
        public final byte[] body;
        public final HttpExchange exchange;
        final StubServer server;

        Call(StubServer server, HttpExchange exchange, byte[] body) {
            this.server = server;
            this.exchange = exchange;
            this.method = exchange.getRequestMethod();
            this.path = exchange.getRequestURI().getPath().replaceFirst("^/+", "");
            this.body = body;
            String raw = exchange.getRequestURI().getRawQuery();
            if (raw != null) {
                for (String pair : raw.split("&")) {
                    int eq = pair.indexOf('=');
                    if (eq > 0) {
                        query.put(decode(pair.substring(0, eq)), decode(pair.substring(eq + 1)));
                    }
                }
            }
        }

        public JsonObject json() {
            JsonElement e = JsonParser.parseString(new String(body, StandardCharsets.UTF_8));
            return e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
        }

        /** The query's fields, to read with need(). */
        public JsonObject queryJson() {
            JsonObject o = new JsonObject();
            query.forEach(o::addProperty);
            return o;
        }

        /** The logged-in user of this request's session cookie, or null. */
        public JsonObject user() {
            String cookie = exchange.getRequestHeaders().getFirst("Cookie");
            if (cookie == null) {
                return null;
            }
            for (String part : cookie.split(";")) {
                String p = part.trim();
                if (p.startsWith("SESSION=")) {
                    String uid = server.sessions.get(p.substring(8));
                    return uid == null ? null : server.store.find("users", "clId", uid);
                }
            }
            return null;
        }

        public String startSession(String uid) {
            String token = UUID.randomUUID().toString();
            server.sessions.put(token, uid);
            exchange.getResponseHeaders().add("Set-Cookie", "SESSION=" + token + "; Path=/");
            return token;
        }

        public void endSession() {
            JsonObject u = user();
            if (u != null) {
                server.sessions.values().removeIf(u.get("clId").getAsString()::equals);
            }
        }
    }

    public interface Handler {
        /** Returns the reply: a JsonElement sent as JSON, a String sent as an HTML page, or byte[]. */
        Object handle(Call call) throws Exception;
    }

    public final Store store;
    final Map<String, String> sessions = new ConcurrentHashMap<>();
    private final Map<String, Handler> routes = new HashMap<>();
    private final List<String[]> patterns = new ArrayList<>();
    private HttpServer http;

    public StubServer(Store store) {
        this.store = store;
        UserApi.register(this);
        SignApi.register(this);
        ApplyApi.register(this);
        OrgApi.register(this);
        ReminderApi.register(this);
        ForumApi.register(this);
        VoteApi.register(this);
        PraiseApi.register(this);
        PersonApi.register(this);
        MailApi.register(this);
        AddressApi.register(this);
        CompanyApi.register(this);
        OssApi.register(this);
        InspectorApi.register(this);
    }

    /** Registers a handler for "METHOD path"; a path part in braces, like {id}, matches any one part. */
    public void on(String method, String path, Handler handler) {
        routes.put(method + " " + path, handler);
        if (path.contains("{")) {
            patterns.add(new String[]{method, path});
        }
    }

    public static StubServer start(int port) throws IOException {
        StubServer server = new StubServer(Store.seeded());
        server.listen(port);
        return server;
    }

    public void listen(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::serve);
        http.start();
    }

    public void stop() {
        http.stop(0);
    }

    private Handler route(String method, String path) {
        Handler h = routes.get(method + " " + path);
        if (h != null) {
            return h;
        }
        String[] parts = path.split("/");
        for (String[] p : patterns) {
            String[] want = p[1].split("/");
            if (!p[0].equals(method) || want.length != parts.length) {
                continue;
            }
            boolean match = true;
            for (int i = 0; i < want.length && match; i++) {
                match = want[i].startsWith("{") || want[i].equals(parts[i]);
            }
            if (match) {
                return routes.get(method + " " + p[1]);
            }
        }
        return null;
    }

    private void serve(HttpExchange exchange) throws IOException {
        try {
            Call call = new Call(this, exchange, readAll(exchange.getRequestBody()));
            Handler handler = route(call.method, call.path);
            Object reply;
            if (handler == null) {
                reply = error("404", "no such endpoint: " + call.method + " " + call.path);
            } else {
                try {
                    synchronized (store) {
                        reply = handler.handle(call);
                    }
                } catch (Exception e) {
                    reply = error("999999", String.valueOf(e.getMessage()));
                }
            }
            byte[] bytes;
            String type;
            if (reply instanceof byte[]) {
                bytes = (byte[]) reply;
                type = "application/octet-stream";
            } else if (reply instanceof String) {
                bytes = ((String) reply).getBytes(StandardCharsets.UTF_8);
                type = "text/html;charset=utf-8";
            } else {
                bytes = new Gson().toJson((JsonElement) reply).getBytes(StandardCharsets.UTF_8);
                type = "application/json;charset=utf-8";
            }
            exchange.getResponseHeaders().set("Content-Type", type);
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        } finally {
            exchange.close();
        }
    }

    public static JsonObject ok(String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("respCode", OK);
        o.addProperty("msg", msg);
        return o;
    }

    public static JsonObject error(String code, String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("respCode", code);
        o.addProperty("msg", msg);
        return o;
    }

    /** Reads a required field; a missing or empty one ends the call with an error reply. */
    public static String need(JsonObject o, String field) {
        if (!o.has(field) || o.get(field).isJsonNull() || o.get(field).getAsString().isEmpty()) {
            throw new IllegalArgumentException("缺少参数 " + field);
        }
        return o.get(field).getAsString();
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toByteArray();
    }

    static String decode(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18080;
        start(port);
        System.out.println("stub server on http://127.0.0.1:" + port + "/");
    }
}
