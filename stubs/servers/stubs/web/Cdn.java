package stubs.web;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Stream;

/**
 * Stand-in of the apps' CDN (not product code). cdn-token/ hands out a token for this host; the
 * auto-update folders (autoupdate2/, autoupdate_data/) list their files in metadata.json with each
 * file's time and serve them only with a valid token; public/ serves the JSON notices and the splash
 * images as files, with their Last-Modified.
 * The shop, dine, attraction and terminal data files, the promotions (retail.json), the Jewel
 * itinerary's choices (dynamic_jewel.json) and the airline-logo list are written from the same seed
 * the API serves; logos and car-park maps are drawn on request. A public/ file may be published
 * over the seed's (PUT, kept in memory, as an operator posts a notice) and withdrawn again (DELETE).
 * The map's features (wayfinding.json) are the places' locations at the map data's points.
 */
final class Cdn {
    static final long TOKEN_MILLIS = 60 * 60 * 1000L;

    private final WebApiServer api;
    private final Path root;
    private final Map<String, Long> tokens = new ConcurrentHashMap<>();
    private final Map<String, byte[]> published = new ConcurrentHashMap<>();

    Cdn(WebApiServer api, Path root) {
        this.api = api;
        this.root = root;
    }

    static String timestamp(long millis) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.S'Z'");
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date(millis));
    }

    ObjectNode token(Exchange ex) {
        byte[] b = new byte[12];
        new SecureRandom().nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        String token = sb.toString();
        tokens.put(token, System.currentTimeMillis() + TOKEN_MILLIS);
        ObjectNode out = Exchange.object();
        out.putObject("results").put(ex.root(), "?token=" + token);
        return out;
    }

    boolean validToken(Exchange ex) {
        Long until = tokens.get(ex.query.getOrDefault("token", ""));
        return until != null && until > System.currentTimeMillis();
    }

    /** Files written from the seed, by path in autoupdate_data/, with the seed file they come from. */
    Map<String, Object[]> generated() {
        Map<String, Object[]> m = new TreeMap<>();
        Path places = api.data.resolve("places.json");
        m.put("shop-nd.json", new Object[]{places, api.places.path("shops")});
        m.put("dine-nd.json", new Object[]{places, api.places.path("dines")});
        m.put("attraction.json", new Object[]{places, attractions()});
        m.put("location.json", new Object[]{places, terminals()});
        m.put("wayfinding.json", new Object[]{places, wayfinding()});
        m.put("retail.json", new Object[]{places, retail()});
        m.put("dynamic_jewel.json", new Object[]{places, jewelInterests()});
        return m;
    }

    /** The promotions of the shops and dine as the Promotions tab reads them, dated as its cards parse them. */
    ArrayNode retail() {
        ArrayNode out = Exchange.array();
        for (String kind : new String[]{"shops", "dines"}) {
            for (JsonNode item : api.items(kind)) {
                int n = 0;
                for (JsonNode promo : item.path("promos")) {
                    out.addObject().put("id", item.path("id_for_app").asText() + "-" + (++n))
                            .put("title", promo.path("name").asText()).put("title_zh", promo.path("name_zh").asText())
                            .put("description", promo.path("description").asText())
                            .put("description_zh", promo.path("description_zh").asText())
                            .put("start_date", promo.path("start_date").asText() + "T00:00:00Z")
                            .put("end_date", promo.path("end_date").asText() + "T00:00:00Z")
                            .put("img", promo.path("img").asText()).put("img_zh", promo.path("img_zh").asText())
                            .put("link", promo.path("link").asText()).put("link_zh", promo.path("link_zh").asText())
                            .put("order", promo.path("order").asText());
                }
            }
        }
        return out;
    }

    /** The Jewel itinerary's choices: the categories of the places with an outlet on a Jewel map (J1L1 …). */
    ObjectNode jewelInterests() {
        java.util.Set<String> names = new java.util.TreeSet<>();
        for (String kind : new String[]{"shops", "dines", "attractions"}) {
            for (JsonNode item : api.items(kind)) {
                for (JsonNode loc : item.path("locations")) {
                    if (loc.path("mapname").asText().contains("J")) names.addAll(WebApiServer.categories(item));
                }
            }
        }
        ObjectNode out = Exchange.object();
        ArrayNode results = out.putArray("results");
        for (String name : names) {
            String order = String.valueOf(results.size() + 1);
            results.addObject().put("menu_type", "dynamic_itinerary_btn").put("status", "1")
                    .put("order", order).put("description", name).put("description_zh", name)
                    .put("keyword", name.toLowerCase(java.util.Locale.ROOT)).put("link", "").put("link_zh", "").put("img_link", "");
        }
        return out;
    }

    /**
     * The attractions (category "attraction") and the services that have a page of their own
     * (category "amenities"; toilets and ATMs are found on the map instead), each location with the
     * place's id_for_app, by which the map data tags its point and the apps pin it, and its name
     * ("attraction"), which evveria's lists take as the map item.
     */
    ArrayNode attractions() {
        ArrayNode out = Exchange.array();
        for (String[] kind : new String[][]{{"attractions", "attraction"}, {"services", "amenities"}}) {
            for (JsonNode item : api.items(kind[0])) {
                if (kind[1].equals("amenities") && !item.has("content_filename")) continue;
                ObjectNode o = ((ObjectNode) item).deepCopy().put("category", kind[1]);
                o.path("locations").forEach(loc -> ((ObjectNode) loc).put("id_for_app", item.path("id_for_app").asText())
                        .put("attraction", item.path("name").asText()));
                out.add(o);
            }
        }
        return out;
    }

    /** The terminals of the shops and dine, [{name}], as the shop and dine filter lists them. */
    ArrayNode terminals() {
        java.util.Set<String> names = new java.util.TreeSet<>();
        for (String kind : new String[]{"shops", "dines"}) {
            api.items(kind).forEach(item -> item.path("locations").forEach(loc -> names.add(loc.path("terminal").asText())));
        }
        ArrayNode out = Exchange.array();
        names.forEach(n -> out.add(Exchange.object().put("name", n)));
        return out;
    }

    /**
     * A Point feature a place's location, with the local ref the map data tags its point of
     * interest with (shops and dine <mapname>_<unit_no>, the rest id_for_app), placed at that point
     * and tagged "transit" or "public" by the location's area.
     */
    ObjectNode wayfinding() {
        Map<String, JsonNode> points = new TreeMap<>();
        for (JsonNode poi : Exchange.read(Exchange.dataDir("mapdata").resolve("pois.json")).path("features")) {
            points.put(poi.path("properties").path("localRef").asText(), poi.path("geometry"));
        }
        ObjectNode out = Exchange.object().put("type", "FeatureCollection");
        ArrayNode features = out.putArray("features");
        for (String kind : new String[]{"shops", "dines", "attractions", "services"}) {
            for (JsonNode item : api.items(kind)) {
                for (JsonNode loc : item.path("locations")) {
                    String ref = kind.equals("shops") || kind.equals("dines")
                            ? loc.path("mapname").asText() + "_" + loc.path("unit_no").asText() : item.path("id_for_app").asText();
                    if (!points.containsKey(ref)) continue;
                    ObjectNode f = features.addObject().put("type", "Feature");
                    f.putObject("properties").put("localRef", ref).put("title", item.path("name").asText())
                            .putArray("tags").add(loc.path("is_in_transit").asBoolean() ? "transit" : "public");
                    f.set("geometry", points.get(ref));
                }
            }
        }
        return out;
    }

    void handle(Exchange ex) throws IOException {
        String p = ex.path;
        int at;
        if ((at = p.indexOf("/autoupdate2/")) >= 0) {
            autoupdate(ex, "autoupdate2", p.substring(at + "/autoupdate2/".length()), false);
        } else if ((at = p.indexOf("/autoupdate_data/")) >= 0) {
            autoupdate(ex, "autoupdate_data", p.substring(at + "/autoupdate_data/".length()), true);
        } else {
            publicFile(ex, p.substring(p.indexOf("/public/") + 1));
        }
    }

    void autoupdate(Exchange ex, String folder, String rel, boolean data) throws IOException {
        if (!validToken(ex)) {
            ex.error(403, "Invalid or expired token.", "CDN403");
            return;
        }
        Path dir = root.resolve(folder);
        rel = Exchange.decode(rel);
        if (rel.equals("metadata.json")) {
            ObjectNode out = Exchange.object();
            if (Files.isDirectory(dir)) {
                try (Stream<Path> files = Files.walk(dir)) {
                    for (Path f : (Iterable<Path>) files.filter(Files::isRegularFile).sorted()::iterator) {
                        String name = dir.relativize(f).toString().replace('\\', '/');
                        String time = timestamp(Files.getLastModifiedTime(f).toMillis());
                        if (data) out.put(name, time);
                        else out.putObject(name).put("last_modified", time);
                    }
                }
            }
            if (data) {
                for (Map.Entry<String, Object[]> g : generated().entrySet()) {
                    out.put(g.getKey(), timestamp(Files.getLastModifiedTime((Path) g.getValue()[0]).toMillis()));
                }
            }
            ex.json(200, out);
            return;
        }
        if (data && generated().containsKey(rel)) {
            Object[] g = generated().get(rel);
            ex.header("Last-Modified", httpDate(Files.getLastModifiedTime((Path) g[0]).toMillis()));
            ex.send(200, type(rel), Exchange.JSON.writeValueAsBytes((JsonNode) g[1]));
            return;
        }
        serveFile(ex, dir, rel);
    }

    void serveFile(Exchange ex, Path dir, String rel) throws IOException {
        Path f = dir.resolve(rel).normalize();
        if (!f.startsWith(dir) || !Files.isRegularFile(f)) {
            ex.error(404, "Not found: " + rel, "404");
            return;
        }
        ex.header("Last-Modified", httpDate(Files.getLastModifiedTime(f).toMillis()));
        ex.send(200, type(rel), Files.readAllBytes(f));
    }

    static String httpDate(long millis) {
        return java.time.format.DateTimeFormatter.RFC_1123_DATE_TIME.format(java.time.Instant.ofEpochMilli(millis).atZone(java.time.ZoneOffset.UTC));
    }

    static String type(String name) {
        String n = name.toLowerCase();
        // As a file store serves them: the apps' downloaders accept "application/json" only as it stands.
        if (n.endsWith(".json") || n.endsWith(".geojson")) return "application/json";
        if (n.endsWith(".html")) return "text/html; charset=utf-8";
        if (n.endsWith(".css")) return "text/css";
        if (n.endsWith(".js")) return "application/javascript";
        if (n.endsWith(".png")) return "image/png";
        if (n.endsWith(".gif")) return "image/gif";
        if (n.endsWith(".jpg") || n.endsWith(".jpeg")) return "image/jpeg";
        return "application/octet-stream";
    }

    void publicFile(Exchange ex, String rel) throws IOException {
        rel = Exchange.decode(rel);
        if (ex.method.equals("PUT") || ex.method.equals("DELETE")) {
            if (ex.method.equals("PUT")) published.put(rel, ex.bodyBytes);
            else published.remove(rel);
            ex.send(204, type(rel), new byte[0]);
        } else if (published.containsKey(rel)) {
            ex.send(200, type(rel), published.get(rel));
        } else if (rel.equals("public/logos/metadata.json")) {
            ObjectNode out = Exchange.object();
            String time = timestamp(Files.getLastModifiedTime(api.data.resolve("flights.json")).toMillis());
            api.flights.seed.path("airlines").fieldNames().forEachRemaining(code -> out.put(code, time));
            ex.json(200, out);
        } else if (rel.startsWith("public/logos/") && rel.endsWith(".gif")) {
            String code = rel.substring("public/logos/".length(), rel.length() - 4);
            if (!api.flights.seed.path("airlines").has(code)) {
                ex.error(404, "No logo for " + code, "404");
                return;
            }
            ex.send(200, "image/gif", draw(120, 40, new Color(0x1f4e79), code, "gif"));
        } else if (rel.startsWith("public/carpark_maps/") && rel.endsWith(".png")) {
            String level = rel.substring("public/carpark_maps/".length(), rel.length() - 4);
            JsonNode lobby = api.carparks.path("lobbies").path(level);
            if (lobby.isMissingNode()) {
                ex.error(404, "No map for " + level, "404");
                return;
            }
            ex.send(200, "image/png", levelMap(level, lobby));
        } else if (rel.startsWith("public/carpark_bays/") && rel.endsWith(".png")) {
            String slot = rel.substring("public/carpark_bays/".length(), rel.length() - 4);
            ex.send(200, "image/png", draw(240, 160, new Color(0x3a3a3a), slot, "png"));
        } else {
            serveFile(ex, root, rel);
        }
    }

    static byte[] draw(int w, int h, Color bg, String label, String format) throws IOException {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(bg);
        g.fillRect(0, 0, w, h);
        g.setColor(Color.WHITE);
        try {
            g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, h / 2));
            g.drawString(label, 6, h * 2 / 3);
        } catch (RuntimeException | Error noFonts) {
            // A machine without fonts gets the plain block.
        }
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, format, out);
        return out.toByteArray();
    }

    /** A level plan: the bays of the cars parked on that level and the lift lobby. */
    byte[] levelMap(String level, JsonNode lobby) throws IOException {
        BufferedImage img = new BufferedImage(1000, 700, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(0xdddddd));
        g.fillRect(0, 0, 1000, 700);
        g.setColor(new Color(0x888888));
        for (Iterator<JsonNode> it = api.carparks.path("parked").elements(); it.hasNext(); ) {
            JsonNode car = it.next();
            if ((car.path("terminal").asText() + "_" + car.path("level").asText()).equals(level)) {
                g.fillRect(car.path("x").asInt() - 12, car.path("y").asInt() - 20, 24, 40);
            }
        }
        g.setColor(new Color(0x2e7d32));
        g.fillOval(lobby.path("x").asInt() - 15, lobby.path("y").asInt() - 15, 30, 30);
        g.setColor(Color.BLACK);
        try {
            g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 28));
            g.drawString(level.replace('_', ' '), 20, 40);
        } catch (RuntimeException | Error noFonts) {
            // A machine without fonts gets the plan without its title.
        }
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }
}
