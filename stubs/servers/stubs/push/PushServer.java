package stubs.push;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

/**
 * Stand-in for the push server of the EvdeNor SDK, on 127.0.0.1:18085. Paths {@code [/v2/<token>]/<r|d|e|i>/<apiKey>}:
 * r registers a device (JSON body with deviceId, userId, token, preferences), d drops it, e records an
 * engagement event of a registered device, i (GET ?deviceId=&userID=&inbox=<name>) lists the Message Center
 * messages of seed file stubs/data/push/messages.json for that inbox, those addressed to a user only to that
 * user, and only to registered devices. Known API keys: stubs/data/push/apps.json.
 */
public final class PushServer {
    public static final int PORT = 18085;
    private static HttpServer server;
    /** deviceId -> last registration body. */
    public static final Map<String, JSONObject> DEVICES = new ConcurrentHashMap<>();
    /** engagement events in arrival order, "deviceId:event". */
    public static final List<String> ENGAGEMENTS = new ArrayList<>();

    private PushServer() {
    }

    public static synchronized void start() throws IOException {
        if (server != null) {
            return;
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        server.createContext("/", PushServer::handle);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
    }

    private static String data(String name) throws IOException {
        return new String(Files.readAllBytes(Paths.get("stubs", "data", "push", name)), StandardCharsets.UTF_8);
    }

    private static void handle(HttpExchange exchange) throws IOException {
        try {
            String[] parts = exchange.getRequestURI().getPath().replaceFirst("^/v2/[^/]+", "").split("/");
            if (parts.length != 3 || !new JSONObject(data("apps.json")).has(parts[2])) {
                reply(exchange, 404, "{\"error\":\"unknown app\"}");
                return;
            }
            String op = parts[1];
            if (op.equals("i")) {
                messages(exchange);
                return;
            }
            JSONObject body;
            try (InputStream in = exchange.getRequestBody()) {
                body = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            }
            String deviceId = body.optString("deviceId");
            if (!exchange.getRequestMethod().equals("POST") || deviceId.isEmpty()) {
                reply(exchange, 400, "{\"error\":\"deviceId required\"}");
            } else if (op.equals("r")) {
                DEVICES.put(deviceId, body);
                reply(exchange, 200, "{\"registered\":\"" + deviceId + "\"}");
            } else if (op.equals("d")) {
                reply(exchange, DEVICES.remove(deviceId) != null ? 200 : 404, "{}");
            } else if (op.equals("e") && DEVICES.containsKey(deviceId)) {
                synchronized (ENGAGEMENTS) {
                    ENGAGEMENTS.add(deviceId + ":" + body.optString("event"));
                }
                reply(exchange, 202, "{}");
            } else {
                reply(exchange, 404, "{\"error\":\"unknown device or request\"}");
            }
        } catch (RuntimeException | JSONException e) {
            reply(exchange, 400, "{\"error\":\"bad request\"}");
        }
    }

    private static void messages(HttpExchange exchange) throws IOException, JSONException {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        if (!DEVICES.containsKey(query.getOrDefault("deviceId", ""))) {
            reply(exchange, 404, "{\"error\":\"unknown device\"}");
            return;
        }
        String inbox = query.getOrDefault("inbox", "");
        String user = query.getOrDefault("userID", "");
        JSONArray all = new JSONObject(data("messages.json")).getJSONArray("messages");
        JSONArray out = new JSONArray();
        for (int i = 0; i < all.length(); i++) {
            JSONObject m = all.getJSONObject(i);
            String to = m.optString("to_user");
            if (m.optString("message_center_name").equals(inbox) && (to.isEmpty() || to.equals(user))) {
                JSONObject copy = new JSONObject(m.toString());
                copy.remove("to_user");
                out.put(copy);
            }
        }
        reply(exchange, 200, new JSONObject().put("messages", out).toString());
    }

    private static void reply(HttpExchange exchange, int code, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
