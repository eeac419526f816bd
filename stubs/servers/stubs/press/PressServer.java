package stubs.press;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

/**
 * Stand-in for the e-reader's press server, on 127.0.0.1:18086. Seed data in stubs/data/press: accounts.json
 * (user, password, entitled issues), catalog.json, issues/&lt;uuid&gt;.pdf, covers/&lt;uuid&gt;.png.
 * POST auth/signin {username, password} gives {account_id, auth_token}; GET catalog lists every issue, with
 * its media (the PDF's URL and size) only when it is public or the bearer token's account is entitled to it;
 * GET covers/&lt;uuid&gt;.png and media/&lt;uuid&gt;/content.pdf serve the files (media under the same rule, the
 * catalogue's media links carrying the account's token as "access");
 * POST statistics/download {item} validates a download under that rule; GET ping answers 200.
 */
public final class PressServer {
    public static final int PORT = 18086;
    private static final Path DATA = Paths.get("stubs", "data", "press");
    private static HttpServer server;
    /** token -> user name. */
    private static final Map<String, String> TOKENS = new ConcurrentHashMap<>();
    /** validated downloads, "user:uuid" (user empty for public issues). */
    public static final List<String> DOWNLOADS = new ArrayList<>();

    private PressServer() {
    }

    public static synchronized void start() throws IOException {
        if (server != null) {
            return;
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        server.createContext("/", PressServer::handle);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
    }

    private static JSONObject json(String name) throws IOException, JSONException {
        return new JSONObject(new String(Files.readAllBytes(DATA.resolve(name)), StandardCharsets.UTF_8));
    }

    /** The account of the bearer token, or of the media link's "access" token. */
    private static String user(HttpExchange exchange) {
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        String query = exchange.getRequestURI().getRawQuery();
        String token = auth != null && auth.startsWith("Bearer ") ? auth.substring(7)
                : query != null && query.startsWith("access=") ? query.substring(7) : null;
        return token == null ? null : TOKENS.get(token);
    }

    private static boolean mayRead(String user, JSONObject issue) throws IOException, JSONException {
        if (issue.optBoolean("public")) {
            return true;
        }
        JSONObject account = user == null ? null : json("accounts.json").optJSONObject(user);
        JSONArray entitled = account == null ? null : account.optJSONArray("entitled");
        for (int i = 0; entitled != null && i < entitled.length(); i++) {
            if (entitled.getString(i).equals(issue.getString("uuid"))) {
                return true;
            }
        }
        return false;
    }

    private static JSONObject issue(String uuid) throws IOException, JSONException {
        JSONArray items = json("catalog.json").getJSONArray("items");
        for (int i = 0; i < items.length(); i++) {
            if (items.getJSONObject(i).getString("uuid").equals(uuid)) {
                return items.getJSONObject(i);
            }
        }
        return null;
    }

    private static void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            byte[] body;
            try (InputStream in = exchange.getRequestBody()) {
                body = in.readAllBytes();
            }
            String user = user(exchange);
            if (path.equals("/ping")) {
                reply(exchange, 200, "{}");
            } else if (path.equals("/auth/signin")) {
                JSONObject credentials = new JSONObject(new String(body, StandardCharsets.UTF_8));
                JSONObject account = json("accounts.json").optJSONObject(credentials.optString("username"));
                if (account == null || !account.getString("password").equals(credentials.optString("password"))) {
                    reply(exchange, 401, "{\"error\":\"bad credentials\"}");
                    return;
                }
                String token = UUID.randomUUID().toString();
                TOKENS.put(token, credentials.getString("username"));
                reply(exchange, 200, new JSONObject().put("account_id", account.getString("account_id"))
                        .put("auth_token", token).toString());
            } else if (path.equals("/catalog")) {
                JSONArray items = json("catalog.json").getJSONArray("items");
                String auth = exchange.getRequestHeaders().getFirst("Authorization");
                String access = user == null ? "" : "?access=" + auth.substring(7);
                JSONArray out = new JSONArray();
                for (int i = 0; i < items.length(); i++) {
                    JSONObject item = new JSONObject(items.getJSONObject(i).toString());
                    String uuid = item.getString("uuid");
                    item.put("cover", "covers/" + uuid + ".png");
                    Path pdf = DATA.resolve("issues").resolve(uuid + ".pdf");
                    if (mayRead(user, item) && Files.exists(pdf)) {
                        item.put("media", new JSONObject().put("uuid", uuid).put("components", new JSONArray()
                                .put(new JSONObject().put("name", "content.pdf").put("url", "media/" + uuid + "/content.pdf" + access)
                                        .put("size", Files.size(pdf)).put("zip", false))));
                    }
                    out.put(item);
                }
                reply(exchange, 200, new JSONObject().put("items", out).toString());
            } else if (path.startsWith("/covers/")) {
                file(exchange, DATA.resolve("covers").resolve(Paths.get(path).getFileName().toString()), "image/png");
            } else if (path.matches("/media/[^/]+/content\\.pdf")) {
                JSONObject issue = issue(path.split("/")[2]);
                if (issue == null || !mayRead(user, issue)) {
                    reply(exchange, issue == null ? 404 : 403, "{}");
                } else {
                    file(exchange, DATA.resolve("issues").resolve(issue.getString("uuid") + ".pdf"), "application/pdf");
                }
            } else if (path.equals("/statistics/download")) {
                JSONObject issue = issue(new JSONObject(new String(body, StandardCharsets.UTF_8)).optString("item"));
                if (issue == null || !mayRead(user, issue)) {
                    reply(exchange, 403, "{\"error\":\"not entitled\"}");
                    return;
                }
                synchronized (DOWNLOADS) {
                    DOWNLOADS.add((user == null ? "" : user) + ":" + issue.getString("uuid"));
                }
                reply(exchange, 200, "{}");
            } else {
                reply(exchange, 404, "{}");
            }
        } catch (JSONException e) {
            reply(exchange, 400, "{\"error\":\"bad request\"}");
        }
    }

    private static void file(HttpExchange exchange, Path file, String type) throws IOException {
        if (!Files.exists(file)) {
            reply(exchange, 404, "{}");
            return;
        }
        byte[] bytes = Files.readAllBytes(file);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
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
