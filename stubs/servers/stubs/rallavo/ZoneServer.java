package stubs.rallavo;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.Executors;

/**
 * Stand-in for the zone SDK's service (v2 API), on 127.0.0.1:18088. Requests carry
 * {@code Authorization: Basic username:apiKey}, checked against stubs/data/rallavo/accounts.json.
 * POST /api/v2/zones answers the account's zones; POST /api/v2/events records a trigger event
 * (JSON body with trigger, zone, source, session) for that account.
 */
public final class ZoneServer {
    public static final int PORT = 18088;
    private static HttpServer server;
    /** recorded events, "username:trigger:source". */
    public static final List<String> EVENTS = new ArrayList<>();

    private ZoneServer() {
    }

    public static synchronized void start() throws IOException {
        if (server != null) {
            return;
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        server.createContext("/api/v2/", ZoneServer::handle);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
    }

    private static void handle(HttpExchange exchange) throws IOException {
        try {
            byte[] bytes;
            try (InputStream in = exchange.getRequestBody()) {
                bytes = in.readAllBytes();
            }
            String auth = exchange.getRequestHeaders().getFirst("Authorization");
            JSONObject accounts = new JSONObject(new String(Files.readAllBytes(
                    Paths.get("stubs", "data", "rallavo", "accounts.json")), StandardCharsets.UTF_8));
            String[] credentials = auth == null || !auth.startsWith("Basic ") ? new String[0]
                    : new String(Base64.getDecoder().decode(auth.substring(6)), StandardCharsets.ISO_8859_1).split(":", 2);
            JSONObject account = credentials.length == 2 ? accounts.optJSONObject(credentials[0]) : null;
            if (account == null || !account.optString("api_key").equals(credentials[1])) {
                reply(exchange, 401, "{\"error\":\"unauthorized\"}");
                return;
            }
            String path = exchange.getRequestURI().getPath().substring("/api/v2/".length());
            if (!exchange.getRequestMethod().equals("POST")) {
                reply(exchange, 405, "{}");
            } else if (path.equals("zones")) {
                reply(exchange, 200, new JSONObject().put("zones", account.getJSONArray("zones")).toString());
            } else if (path.equals("events")) {
                JSONObject event = new JSONObject(new String(bytes, StandardCharsets.UTF_8));
                synchronized (EVENTS) {
                    EVENTS.add(credentials[0] + ":" + event.getString("trigger") + ":" + event.optString("source"));
                }
                reply(exchange, 201, "{}");
            } else {
                reply(exchange, 404, "{}");
            }
        } catch (JSONException | IllegalArgumentException e) {
            reply(exchange, 400, "{\"error\":\"bad request\"}");
        }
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
