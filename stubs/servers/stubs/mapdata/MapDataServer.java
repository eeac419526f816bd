package stubs.mapdata;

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
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

/**
 * Stand-in for the indoor map-data service of the fenrelio SDK, on http://127.0.0.1:18084. The SDK
 * reaches it through the setting {@code -Dfenrelio.services=http://127.0.0.1:18084} (set by
 * {@link #start()}), which turns each service address into {@code /<service host>/<path>}:
 * <ul>
 * <li>{@code /mapdata.*}{@code /style/default.json}: the style of stubs/data/mapdata/style.json with its
 * source, sprite and glyph addresses under the requested map-data base;
 * {@code /mapdata.*}{@code /general/rssi_corrections.json}: the per-device RSSI corrections;</li>
 * <li>{@code /meta*}{@code /.../pois|buildings|assets}: the GeoJSON features of the seed files, filtered by
 * the query (lat/lon/radius, bbox, tags_all, tags_any, building, assetTrackingIds);</li>
 * <li>{@code /routes.*}{@code /all_routes} and {@code /routes.*}{@code /<tile>}: the walkable graph;</li>
 * <li>{@code /eidupdates.*}{@code /<building>_<yyyyMMdd>T000000Z.zip}: the building's EID mappings
 * for that period (see {@link #eidZip});</li>
 * <li>{@code /telemetry/lists} (beacon lists) and POST {@code /telemetry/capture} (counts the records);</li>
 * <li>{@code /_requests}: the log of the requests served ({@link #requests()}).</li>
 * </ul>
 * Every answer carries an ETag (SHA-1 of the body) and a matching If-None-Match gets 304. Other
 * paths are 404.
 */
public final class MapDataServer {
    public static final int PORT = 18084;
    public static final String BASE = "http://127.0.0.1:" + PORT;
    private static final Path DATA = Paths.get(System.getProperty("user.dir"), "stubs", "data", "mapdata");
    private static HttpServer server;

    private MapDataServer() {
    }

    /**
     * Starts the server once per JVM: each Robolectric sandbox loads this class anew, so the running
     * server is kept in the system properties, which all of them share.
     */
    public static void start() throws IOException {
        synchronized (System.getProperties()) {
            System.setProperty("fenrelio.services", BASE);
            if (System.getProperties().get(MapDataServer.class.getName()) != null) {
                return;
            }
            try {
                server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
            } catch (java.net.BindException e) {
                // another build on this machine serves it already (its log is read over HTTP too)
                requests();
                return;
            }
            server.createContext("/", MapDataServer::handle);
            server.setExecutor(Executors.newCachedThreadPool());
            server.start();
            System.getProperties().put(MapDataServer.class.getName(), server);
        }
    }

    /** Shared by all sandboxes' copies of this class, like the server itself. */
    @SuppressWarnings("unchecked")
    private static final List<String> REQUESTS = (List<String>) System.getProperties().computeIfAbsent(
            MapDataServer.class.getName() + ".requests", key -> Collections.synchronizedList(new ArrayList<String>()));

    /** "METHOD path" of every request the server has served so far, oldest first (from GET /_requests). */
    public static List<String> requests() throws IOException {
        java.net.HttpURLConnection connection = (java.net.HttpURLConnection) new java.net.URL(BASE + "/_requests").openConnection();
        try (InputStream in = connection.getInputStream()) {
            return Arrays.asList(new String(readAll(in), StandardCharsets.UTF_8).split("\n"));
        }
    }

    private static void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            if (path.equals("/_requests")) {
                synchronized (REQUESTS) {
                    send(exchange, 200, String.join("\n", REQUESTS));
                }
                return;
            }
            REQUESTS.add(exchange.getRequestMethod() + " " + path);
            Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
            String[] segments = path.substring(1).split("/");
            String service = segments[0];
            String rest = String.join("/", Arrays.copyOfRange(segments, 1, segments.length));
            String name = segments[segments.length - 1];
            String body = null;
            if (service.startsWith("mapdata.") && rest.equals("style/default.json")) {
                body = read("style.json").replace("{base}", BASE + "/" + service + "/");
            } else if (service.startsWith("mapdata.") && rest.equals("general/rssi_corrections.json")) {
                body = read("rssi_corrections.json");
            } else if (service.startsWith("meta") && Arrays.asList("pois", "buildings", "assets").contains(name)) {
                body = filter(new JSONObject(read(name + ".json")), query).toString();
            } else if (service.startsWith("routes.") && segments.length == 2) {
                body = read("routes.json");
            } else if (service.equals("telemetry") && name.equals("lists")) {
                body = read("telemetry_lists.json");
            } else if (service.equals("telemetry") && name.equals("capture")) {
                JSONArray records = new JSONArray(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8));
                body = new JSONObject().put("received", records.length()).toString();
            }
            if (body == null && service.startsWith("eidupdates.") && name.matches("[^_]+_\\d{8}T000000Z\\.zip")) {
                sendBytes(exchange, eidZip(name.substring(0, name.indexOf('_')), name.substring(name.indexOf('_') + 1, name.indexOf('T'))));
                return;
            }
            if (body == null) {
                send(exchange, 404, "{\"error\":\"not found: " + path + "\"}");
                return;
            }
            String etag = "\"" + sha1(body) + "\"";
            exchange.getResponseHeaders().set("ETag", etag);
            if (etag.equals(exchange.getRequestHeaders().getFirst("If-None-Match"))) {
                exchange.sendResponseHeaders(304, -1);
                exchange.close();
                return;
            }
            send(exchange, 200, body);
        } catch (JSONException | RuntimeException e) {
            send(exchange, 500, "{\"error\":\"" + e + "\"}");
        }
    }

    /**
     * The EID mappings of a building for the 3-day period starting on the given day (yyyyMMdd, UTC):
     * a zip with {@code <building>.sqlite}, which holds (as JSON; the native format is not known)
     * one ephemeral id per beacon asset of the building, derived from the beacon and the period.
     */
    static byte[] eidZip(String building, String day) throws IOException, JSONException {
        long from = java.time.LocalDate.parse(day, java.time.format.DateTimeFormatter.BASIC_ISO_DATE)
                .atStartOfDay(java.time.ZoneOffset.UTC).toInstant().toEpochMilli();
        JSONArray mappings = new JSONArray();
        JSONArray assets = new JSONObject(read("assets.json")).getJSONArray("features");
        for (int i = 0; i < assets.length(); i++) {
            JSONObject properties = assets.getJSONObject(i).getJSONObject("properties");
            if (building.equals(properties.optString("buildingRef"))) {
                String beacon = properties.getString("assetTrackingId");
                mappings.put(new JSONObject().put("beacon", beacon).put("eid", sha1(beacon + "/" + from).substring(0, 16)));
            }
        }
        String json = new JSONObject().put("beaconSpace", building).put("from", from)
                .put("to", from + 3 * 24 * 3600 * 1000L).put("mappings", mappings).toString();
        java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
        try (java.util.zip.ZipOutputStream zip = new java.util.zip.ZipOutputStream(bytes)) {
            zip.putNextEntry(new java.util.zip.ZipEntry(building + ".sqlite"));
            zip.write(json.getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        }
        return bytes.toByteArray();
    }

    /** Keeps the features that match every filter of the query. */
    static JSONObject filter(JSONObject collection, Map<String, String> query) throws JSONException {
        JSONArray features = collection.getJSONArray("features");
        JSONArray kept = new JSONArray();
        for (int i = 0; i < features.length(); i++) {
            JSONObject feature = features.getJSONObject(i);
            JSONObject properties = feature.getJSONObject("properties");
            List<String> tags = new ArrayList<>();
            JSONArray tagArray = properties.optJSONArray("tags");
            for (int t = 0; tagArray != null && t < tagArray.length(); t++) {
                tags.add(tagArray.getString(t));
            }
            double[] point = point(feature);
            boolean keep = true;
            if (query.containsKey("tags_all")) {
                keep = tags.containsAll(Arrays.asList(query.get("tags_all").split(",")));
            }
            if (keep && query.containsKey("tags_any")) {
                keep = !Collections.disjoint(tags, Arrays.asList(query.get("tags_any").split(",")));
            }
            if (keep && query.containsKey("building")) {
                keep = query.get("building").equals(properties.optString("buildingRef"));
            }
            if (keep && query.containsKey("assetTrackingIds")) {
                keep = Arrays.asList(query.get("assetTrackingIds").split(",")).contains(properties.optString("assetTrackingId"));
            }
            if (keep && query.containsKey("lat") && query.containsKey("lon") && query.containsKey("radius")) {
                keep = point != null && distance(Double.parseDouble(query.get("lat")), Double.parseDouble(query.get("lon")),
                        point[1], point[0]) <= Double.parseDouble(query.get("radius"));
            }
            if (keep && query.containsKey("bbox")) {
                String[] b = query.get("bbox").split(",");
                keep = point != null && point[0] >= Double.parseDouble(b[0]) && point[1] >= Double.parseDouble(b[1])
                        && point[0] <= Double.parseDouble(b[2]) && point[1] <= Double.parseDouble(b[3]);
            }
            if (keep) {
                kept.put(feature);
            }
        }
        return new JSONObject().put("type", "FeatureCollection").put("features", kept);
    }

    /** [lon, lat] of the feature's point (properties.point or a Point geometry). */
    private static double[] point(JSONObject feature) throws JSONException {
        JSONObject point = feature.getJSONObject("properties").optJSONObject("point");
        JSONObject geometry = point != null ? point.optJSONObject("geometry") : feature.optJSONObject("geometry");
        if (geometry == null || !geometry.optString("type").equals("Point")) {
            return null;
        }
        JSONArray c = geometry.getJSONArray("coordinates");
        return new double[]{c.getDouble(0), c.getDouble(1)};
    }

    private static double distance(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 2 * 6371008.8 * Math.asin(Math.min(1, Math.sqrt(a)));
    }

    private static Map<String, String> parseQuery(String raw) {
        Map<String, String> query = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    query.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                            URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return query;
    }

    private static String read(String file) throws IOException {
        return new String(Files.readAllBytes(DATA.resolve(file)), StandardCharsets.UTF_8);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        return in.readAllBytes();
    }

    private static String sha1(String body) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-1").digest(body.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void sendBytes(HttpExchange exchange, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", "application/zip");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static void send(HttpExchange exchange, int code, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
