package stubs.web;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

/**
 * Stand-in for the apps' web-service API and CDN (not product code), on 127.0.0.1:18082.
 * Requests are routed by the last path names (the apps' own names: "search-flight/",
 * "login_device/", "changi-rewards-detail/", "public/…"), so every prefix of app.properties
 * (server, search, login with its locale, maintenance) and the flight prefix may point anywhere on
 * this server. Answers are worked out from the seed files in stubs/data/web and the state kept
 * here: devices, my flights, sessions, accounts, rewards members, feedback. Hawk and "WW"
 * signatures are not checked.
 */
public final class WebApiServer {
    public static final int PORT = 18082;
    private static HttpServer server;

    final Path data;
    final Flights flights;
    final Cdn cdn;
    final Members members;
    final JsonNode places;
    final JsonNode carparks;
    final JsonNode content;
    final Map<String, ObjectNode> accounts = new ConcurrentHashMap<>();
    final Map<String, String> sessions = new ConcurrentHashMap<>();
    final Map<String, ObjectNode> devices = new ConcurrentHashMap<>();
    final Map<String, List<ObjectNode>> myFlights = new ConcurrentHashMap<>();
    final List<JsonNode> feedback = new java.util.concurrent.CopyOnWriteArrayList<>();
    final Chatbot chatbot;

    WebApiServer(Path data) {
        this.data = data;
        this.flights = new Flights(Exchange.read(data.resolve("flights.json")));
        this.places = Exchange.read(data.resolve("places.json"));
        this.carparks = Exchange.read(data.resolve("carparks.json"));
        this.content = Exchange.read(data.resolve("content.json"));
        for (JsonNode a : Exchange.read(data.resolve("accounts.json"))) {
            accounts.put(a.path("username").asText().toLowerCase(Locale.ROOT), (ObjectNode) a.deepCopy());
        }
        this.members = new Members(this, Exchange.read(data.resolve("rewards.json")), Exchange.read(data.resolve("isc.json")));
        this.cdn = new Cdn(this, data.resolve("cdn"));
        this.chatbot = new Chatbot(Exchange.read(data.resolve("chatbot.json")));
    }

    /** Starts the server once; later calls, or a server already on the port, leave it be. */
    public static synchronized void start() throws IOException {
        if (server != null) {
            return;
        }
        WebApiServer api = new WebApiServer(Exchange.dataDir("web"));
        try {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        } catch (BindException e) {
            System.err.println("WebApiServer: port " + PORT + " is taken; using the server already there");
            return;
        }
        server.createContext("/", http -> {
            try {
                Exchange ex = new Exchange(http);
                api.handle(ex);
            } catch (RuntimeException e) {
                e.printStackTrace();
                byte[] msg = ("{\"detail\":\"" + e + "\",\"error_code\":\"500\"}").getBytes();
                http.sendResponseHeaders(500, msg.length);
                http.getResponseBody().write(msg);
            } finally {
                http.close();
            }
        });
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "web-api");
            t.setDaemon(true);
            return t;
        }));
        server.start();
    }

    /** Sets the clock the flight board and the car parks' loads go by (a test fixes an hour with it); null: the system's. */
    public static void setClock(java.time.Clock clock) {
        Flights.clock = clock == null ? java.time.Clock.systemUTC() : clock;
    }

    public static void main(String[] args) throws IOException {
        start();
        System.out.println("web-service API and CDN on http://127.0.0.1:" + PORT + "/");
    }

    /** Whether the path holds the name as a whole segment, e.g. "/api/search/" holds "search". */
    static boolean seg(String path, String name) {
        return path.contains("/" + name + "/") || path.endsWith("/" + name);
    }

    /** The path segments after the named one. */
    static List<String> after(String path, String name) {
        int i = path.indexOf("/" + name + "/");
        List<String> out = new ArrayList<>();
        if (i < 0) return out;
        for (String s : path.substring(i + name.length() + 2).split("/")) {
            if (!s.isEmpty()) out.add(Exchange.decode(s));
        }
        return out;
    }

    void handle(Exchange ex) throws IOException {
        String p = ex.path;
        if (new EvveriaRoutes(this).handle(ex)) return;
        if (p.contains("/autoupdate2/") || p.contains("/autoupdate_data/") || p.contains("/public/")) {
            cdn.handle(ex);
        } else if (p.startsWith("/chatbot/")) {
            chatbot.handle(ex);
        } else if (seg(p, "cdn-token")) {
            ex.json(200, cdn.token(ex));
        } else if (seg(p, "search-flight-date")) {
            flightDates(ex);
        } else if (seg(p, "search-all-flight")) {
            searchAllFlights(ex);
        } else if (seg(p, "search-flight") || seg(p, "future-search-flight")) {
            ex.json(200, flights.search(ex));
        } else if (seg(p, "flight-detail") || seg(p, "future-flight-detail")) {
            flightDetail(ex, after(p, seg(p, "flight-detail") ? "flight-detail" : "future-flight-detail"));
        } else if (p.contains("/my-flight-new")) {
            myFlights(ex);
        } else if (seg(p, "check-transit-eligibility")) {
            transitEligibility(ex);
        } else if (seg(p, "suggest-reskin") || seg(p, "suggest")) {
            ex.json(200, flights.suggest(ex.param("keyword")));
        } else if (seg(p, "flightno") || seg(p, "airline") || seg(p, "city")) {
            codeLists(ex);
        } else if (seg(p, "login_device") || seg(p, "logout_device") || seg(p, "device_user_details")
                || seg(p, "mobile_check_uid") || seg(p, "check_email") || seg(p, "check_link_site")
                || seg(p, "check_site") || seg(p, "user") || seg(p, "clear-session")) {
            new Accounts(this).handle(ex);
        } else if (seg(p, "device")) {
            registerDevice(ex);
        } else if (seg(p, "settings")) {
            settings(ex);
        } else if (p.contains("changi-rewards") || p.contains("/crt-") || seg(p, "cr-msg")
                || seg(p, "geolocation") || seg(p, "sms-outbox") || p.contains("ishopchangi") || seg(p, "collection-centre")) {
            members.handle(ex);
        } else if (seg(p, "search")) {
            search(ex);
        } else if (seg(p, "dynamic-itineraries")) {
            dynamicItineraries(ex);
        } else if (p.contains("/carpark/") || p.contains("/find-my-car")) {
            new Carparks(this).handle(ex);
        } else if (seg(p, "route") || seg(p, "get-overview-map-coordinate")) {
            new Routes(places).handle(ex);
        } else if (seg(p, "feedback") || seg(p, "efeedback")) {
            storeFeedback(ex);
        } else {
            content(ex);
        }
    }

    // ---------------------------------------------------------------------------------------------
    // Flights

    void flightDetail(Exchange ex, List<String> parts) throws IOException {
        if (parts.size() < 3) {
            ex.error(400, "Flight number, flow and date are required.", "F400");
            return;
        }
        // belnevo: <flow>/<flightno>/<date>/…; evveria: <flightno>/<flow>/<date>/
        boolean flowFirst = parts.get(0).matches("[12]");
        String flow = flowFirst ? parts.get(0) : parts.get(1);
        String number = flowFirst ? parts.get(1) : parts.get(0);
        Flights.Flight f = flights.find(flow, number, parts.get(2));
        if (f == null) {
            ex.error(404, "Flight not found.", "F404");
            return;
        }
        ObjectNode o = flights.toJson(f);
        o.putArray("results").add(flights.toJson(f));
        ex.json(200, o);
    }

    void flightDates(Exchange ex) throws IOException {
        String number = ex.param("flightno");
        String flow = ex.param("flow");
        LocalDate from = parseDate(ex.param("from_date"), LocalDate.MIN);
        LocalDate to = parseDate(ex.param("to_date"), LocalDate.MAX);
        ObjectNode out = Exchange.object();
        ArrayNode results = out.putArray("results");
        for (Flights.Flight f : flights.all()) {
            LocalDate d = f.scheduled.toLocalDate();
            if (f.answersTo(number) && (flow.isEmpty() || f.flow.equals(flow)) && !d.isBefore(from) && !d.isAfter(to)) {
                results.add(flights.toJson(f));
            }
        }
        ex.json(200, out);
    }

    static LocalDate parseDate(String s, LocalDate fallback) {
        try {
            return LocalDate.parse(s.substring(0, Math.min(10, s.length())));
        } catch (RuntimeException e) {
            return fallback;
        }
    }

    void searchAllFlights(Exchange ex) throws IOException {
        String term = ex.param("search_term").trim();
        ObjectNode out = Exchange.object();
        // SearchFragment reads an object keyed "<flightno> Arrival|Departure" (airline code first)
        // whose entries give the city code as "place".
        ObjectNode results = out.putObject("results");
        LocalDateTime from = Flights.now().minusHours(6);
        for (Flights.Flight f : flights.all()) {
            String key = f.flightno + (f.flow.equals("1") ? " Arrival" : " Departure");
            if (!f.scheduled.isBefore(from) && flights.matches(f, term, false) && !results.has(key) && results.size() < 50) {
                results.set(key, flights.toJson(f).put("place", f.plan.path("city").asText()));
            }
        }
        ex.json(200, out);
    }

    /** The flights a device follows: GET lists them, POST adds one, DELETE removes one. */
    void myFlights(Exchange ex) throws IOException {
        String device = ex.path.replaceAll(".*/device/([^/]+)/my-flight-new.*", "$1");
        List<ObjectNode> list = myFlights.computeIfAbsent(device, k -> new java.util.concurrent.CopyOnWriteArrayList<>());
        int max = content.path("max_my_flights").asInt(10);
        String number = ex.param("flightno");
        String date = ex.param("scheduled_date");
        String flow = ex.param("flow");
        if (ex.method.equals("POST")) {
            if (flights.find(flow, number, date) == null) {
                ex.error(404, "Flight not found.", "F404");
                return;
            }
            boolean present = list.stream().anyMatch(o -> same(o, number, date, flow));
            if (!present && list.size() >= max) {
                ex.error(400, "You can only add up to " + max + " flights.", "F_MAX");
                return;
            }
            if (!present) {
                list.add(Exchange.object().put("flightno", number).put("scheduled_date", date).put("flow", flow));
            }
        } else if (ex.method.equals("DELETE")) {
            list.removeIf(o -> same(o, number, date, flow));
        }
        ObjectNode out = Exchange.object();
        out.put("maxflight", max);
        ArrayNode results = out.putArray("results");
        for (ObjectNode o : list) {
            Flights.Flight f = flights.find(o.path("flow").asText(), o.path("flightno").asText(), o.path("scheduled_date").asText());
            if (f != null) {
                ObjectNode j = flights.toJson(f);
                j.put("flightno", o.path("flightno").asText());
                // The list tells a departure by its check-in row: arrivals come without one.
                if (f.flow.equals("1")) j.remove("display_checkinrowctr");
                results.add(j);
            }
        }
        ex.json(ex.method.equals("POST") ? 201 : 200, out);
    }

    private static boolean same(JsonNode o, String number, String date, String flow) {
        return o.path("flightno").asText().equalsIgnoreCase(number) && o.path("scheduled_date").asText().equals(date)
                && (flow.isEmpty() || o.path("flow").asText().equals(flow));
    }

    /** Transit-lounge eligibility: both flights known, from 1 to 24 hours apart, same day or next. */
    void transitEligibility(Exchange ex) throws IOException {
        Flights.Flight arr = flights.find("1", ex.param("arr_flightno"), ex.param("arr_scheduled_date"));
        Flights.Flight dep = flights.find("2", ex.param("dep_flightno"), ex.param("dep_scheduled_date"));
        if (arr == null || dep == null) {
            ex.error(404, "Flight not found.", "F404");
            return;
        }
        long minutes = java.time.Duration.between(arr.estimated, dep.scheduled).toMinutes();
        boolean eligible = minutes >= 60 && minutes <= 24 * 60;
        ObjectNode out = Exchange.object();
        // The transit programmes offered, as the apps read them: "true"/"false" in "results".
        out.putObject("results").put("eligible", eligible).put("origin", arr.plan.path("city").asText())
                .put("ctp", String.valueOf(eligible && minutes >= 5 * 60)).put("fst", String.valueOf(eligible));
        out.put("status", eligible ? "1" : "0");
        out.put("origin", arr.plan.path("city").asText());
        out.put("transfer_minutes", minutes);
        ex.json(200, out);
    }

    void codeLists(Exchange ex) throws IOException {
        ObjectNode out = Exchange.object();
        ArrayNode results = out.putArray("results");
        if (seg(ex.path, "flightno")) {
            java.util.Set<String> seen = new java.util.TreeSet<>();
            for (JsonNode plan : flights.seed.path("schedule")) {
                seen.add(plan.path("flightno").asText());
                plan.path("slaves").forEach(s -> seen.add(s.asText()));
            }
            seen.forEach(results::add);
        } else {
            String key = seg(ex.path, "airline") ? "airlines" : "cities";
            for (Iterator<Map.Entry<String, JsonNode>> it = flights.seed.path(key).fields(); it.hasNext(); ) {
                Map.Entry<String, JsonNode> e = it.next();
                results.add(Exchange.object().put("code", e.getKey()).put("name", e.getValue().asText())
                        .put("name_zh", flights.seed.path(key + "_zh").path(e.getKey()).asText(e.getValue().asText())));
            }
        }
        ex.json(200, out);
    }

    // ---------------------------------------------------------------------------------------------
    // Devices and notification settings

    void registerDevice(Exchange ex) throws IOException {
        String token = ex.param("token");
        if (token.isEmpty()) {
            ex.error(400, "token is required.", "D400");
            return;
        }
        ObjectNode d = devices.computeIfAbsent(token, k -> newDevice(k));
        for (String key : new String[]{"app", "username", "locale"}) {
            if (!ex.param(key).isEmpty() || key.equals("username")) d.put(key, ex.param(key));
        }
        ex.json(200, d);
    }

    ObjectNode newDevice(String token) {
        ObjectNode d = Exchange.object();
        d.put("id", devices.size() + 1);
        d.put("token", token);
        d.put("locale", "en");
        for (String w : new String[]{"wants_confirmed", "wants_landed", "wants_baggagestatus", "wants_boarding", "wants_gateclosing"}) {
            d.put(w, true);
        }
        d.put("consent", false);
        return d;
    }

    void settings(Exchange ex) throws IOException {
        String token = ex.param("token");
        if (token.isEmpty()) {
            ex.error(400, "token is required.", "D400");
            return;
        }
        ObjectNode d = devices.computeIfAbsent(token, this::newDevice);
        if (!ex.param("locale").isEmpty()) d.put("locale", ex.param("locale"));
        if (!ex.param("app").isEmpty()) d.put("app", ex.param("app"));
        for (String w : new String[]{"wants_confirmed", "wants_landed", "wants_baggagestatus", "wants_boarding", "wants_gateclosing", "consent"}) {
            if (!ex.param(w).isEmpty()) d.put(w, Boolean.parseBoolean(ex.param(w)));
        }
        ex.json(200, d);
    }

    // ---------------------------------------------------------------------------------------------
    // Places: shops, dine, attractions, services, itineraries

    /** The seed items of one kind ("shops", "dines", "attractions", "services"). */
    JsonNode items(String kind) {
        return places.path(kind);
    }

    static String text(JsonNode item) {
        StringBuilder sb = new StringBuilder();
        for (String k : new String[]{"name", "name_zh", "description", "keywords", "keyword", "title"}) {
            sb.append(' ').append(item.path(k).asText(""));
        }
        categories(item).forEach(c -> sb.append(' ').append(c));
        return sb.toString().toLowerCase(Locale.ROOT);
    }

    /** The categories of a place: a JSON array of names, or one name. */
    static List<String> categories(JsonNode item) {
        List<String> out = new ArrayList<>();
        JsonNode c = item.path("category");
        if (c.isArray()) c.forEach(x -> out.add(x.asText()));
        else if (!c.asText("").isEmpty()) out.add(c.asText());
        return out;
    }

    /** Search over places: every word of the keyword must occur; doc_type narrows the kind. */
    void search(Exchange ex) throws IOException {
        String[] words = ex.param("keyword").toLowerCase(Locale.ROOT).trim().split("\\s+");
        String docType = ex.param("doc_type").trim();
        ObjectNode out = Exchange.object();
        ArrayNode results = out.putArray("results");
        Map<String, String> kinds = new LinkedHashMap<>();
        kinds.put("shop", "shops");
        kinds.put("dine", "dines");
        kinds.put("attraction", "attractions");
        kinds.put("services", "services");
        for (Map.Entry<String, String> kind : kinds.entrySet()) {
            for (JsonNode item : items(kind.getValue())) {
                // A service without a page of its own (toilets, ATMs) is an amenity of the map: the
                // apps list such hits once a name and find its places in the route destinations.
                String type = kind.getKey().equals("services") && !item.has("content_filename") ? "amenities" : kind.getKey();
                if (!docType.isEmpty() && !docType.equals(type)) continue;
                String t = text(item);
                boolean all = true;
                for (String w : words) all &= t.contains(w);
                if (!all) continue;
                ObjectNode r = ((ObjectNode) item).deepCopy();
                r.put("doc_type", type);
                // The apps match a hit to their own data: shops and dine by name, attractions and
                // services by attraction_id (attraction.json's), amenities by their map ref.
                boolean byName = kind.getKey().equals("shop") || kind.getKey().equals("dine");
                r.put("id", byName ? item.path("name").asText() : !type.equals("amenities") ? item.path("attraction_id").asText()
                        : item.path("map_item_id").asText(item.path("id_for_app").asText()));
                r.put("title", item.path("name").asText());
                r.put("title_zh", item.path("name_zh").asText());
                r.put("snippet", item.path("description").asText());
                r.put("keyword", item.path("keywords").asText());
                r.put("keyword_zh", item.path("keywords_zh").asText(item.path("keywords").asText()));
                JsonNode loc = item.path("locations").path(0);
                for (String k : new String[]{"mapname", "x", "y", "unit_no", "terminal"}) {
                    if (!loc.path(k).isMissingNode()) r.set(k, loc.get(k));
                }
                r.put("hours", loc.path("hours").asText(item.path("hours").asText("")));
                r.put("type", type);
                // A hit's categories as one text: the apps read the search answer's category as a string.
                r.put("category", String.join(", ", categories(item)));
                results.add(r);
            }
        }
        out.put("count", results.size());
        ex.json(200, out);
    }

    /**
     * Itinerary for a stay: the seed stops in the asked terminal and area ("transit"/"public")
     * that share a keyword, as many as fit in the given minutes, best matches first. A JSON array.
     */
    void dynamicItineraries(Exchange ex) throws IOException {
        String terminal = ex.param("terminal").replaceAll("(?i)^t", "").trim();
        // "public/transit": a passenger flying today may go to either area.
        List<String> areas = java.util.Arrays.asList(ex.param("area").trim().toLowerCase(Locale.ROOT).split("/"));
        // The time as minutes, or as the app words it ("< 1 hour", "3 hours").
        java.util.regex.Matcher hours = java.util.regex.Pattern.compile("(\\d+)\\s*hour").matcher(ex.param("time"));
        int minutes = hours.find() ? Integer.parseInt(hours.group(1)) * 60 : ex.intParam("time", 120);
        List<String> wanted = new ArrayList<>();
        for (String k : ex.param("keywords").toLowerCase(Locale.ROOT).split("[,;]")) {
            if (!k.trim().isEmpty()) wanted.add(k.trim());
        }
        List<JsonNode> candidates = new ArrayList<>();
        for (JsonNode stop : places.path("itinerary_stops")) {
            if (!terminal.isEmpty() && !stop.path("terminal").asText().replace("T", "").equals(terminal)) continue;
            if (!areas.get(0).isEmpty() && !areas.contains(stop.path("area").asText().toLowerCase(Locale.ROOT))) continue;
            candidates.add(stop);
        }
        candidates.sort((a, b) -> Integer.compare(score(b, wanted), score(a, wanted)));
        ArrayNode out = Exchange.array();
        int used = 0;
        for (JsonNode stop : candidates) {
            int t = stop.path("time").asInt(30);
            if (used + t > minutes || (!wanted.isEmpty() && score(stop, wanted) == 0)) continue;
            used += t;
            out.add(stop);
        }
        ex.json(200, out);
    }

    private static int score(JsonNode stop, List<String> wanted) {
        int s = 0;
        String k = stop.path("keywords").asText().toLowerCase(Locale.ROOT);
        for (String w : wanted) if (k.contains(w)) s++;
        return s;
    }

    void storeFeedback(Exchange ex) throws IOException {
        if (ex.method.equals("GET")) {
            // What was received, for a look from a test or a browser.
            ObjectNode out = Exchange.object();
            out.put("count", feedback.size());
            feedback.forEach(out.putArray("results")::add);
            ex.json(200, out);
            return;
        }
        if (!ex.method.equals("POST") || ex.body == null || !ex.body.isObject()) {
            ex.error(400, "A JSON body is required.", "FB400");
            return;
        }
        boolean efeedback = seg(ex.path, "efeedback");
        ObjectNode stored = ((ObjectNode) ex.body).deepCopy();
        stored.put("kind", efeedback ? "efeedback" : "feedback");
        stored.put("received", LocalDateTime.now(Flights.ZONE).toString());
        if (!efeedback && stored.path("feedback").asText("").trim().isEmpty()) {
            ex.error(400, "feedback may not be blank.", "FB400");
            return;
        }
        feedback.add(stored);
        System.out.println("WebApiServer: " + stored.path("kind").asText() + " #" + feedback.size() + " stored");
        ObjectNode out = Exchange.object();
        out.put("results", "Thank you for your feedback.");
        out.put("id", feedback.size());
        ex.json(201, out);
    }

    /** Lists from the seed: shops, dine, categories, promotions, advisories, attractions … */
    void content(Exchange ex) throws IOException {
        String p = ex.path;
        ObjectNode out = Exchange.object();
        if (seg(p, "shop") || seg(p, "dine")) {
            out.set("results", items(seg(p, "shop") ? "shops" : "dines"));
        } else if (seg(p, "shop-category") || seg(p, "dine-category")) {
            java.util.Set<String> cats = new java.util.TreeSet<>();
            items(seg(p, "shop-category") ? "shops" : "dines").forEach(i -> cats.addAll(categories(i)));
            ArrayNode r = out.putArray("results");
            cats.forEach(c -> r.add(Exchange.object().put("name", c).put("name_zh", c)));
        } else if (seg(p, "shop-promo") || seg(p, "dine-promo")) {
            ArrayNode r = out.putArray("results");
            for (JsonNode i : items(seg(p, "shop-promo") ? "shops" : "dines")) {
                for (JsonNode promo : i.path("promos")) {
                    ObjectNode o = ((ObjectNode) promo).deepCopy();
                    o.put("outlet", i.path("name").asText());
                    o.put("id_for_app", i.path("id_for_app").asText());
                    if (!LocalDate.parse(o.path("end_date").asText("9999-12-31")).isBefore(LocalDate.now(Flights.ZONE))) r.add(o);
                }
            }
        } else if (seg(p, "attraction")) {
            out.set("results", items("attractions"));
        } else if (seg(p, "route-destination")) {
            ArrayNode r = out.putArray("results");
            for (String kind : new String[]{"shops", "dines", "attractions", "services"}) {
                items(kind).forEach(r::add);
            }
        } else if (seg(p, "nearby-experience")) {
            nearby(ex, out);
        } else if (seg(p, "personalised-itineraries") || seg(p, "itineraries")) {
            out.set("results", places.path("personalised_itineraries"));
        } else if (seg(p, "advisory")) {
            ArrayNode r = out.putArray("results");
            for (JsonNode a : content.path("advisories")) if (a.path("active").asBoolean(true)) r.add(a);
        } else if (seg(p, "url-list")) {
            // belnevo stores the answer whole and reads each link by its key (a path on this server).
            content.path("url_list").fields().forEachRemaining(e -> out.put(e.getKey(), ex.root() + e.getValue().asText()));
        } else if (seg(p, "social-share") || seg(p, "landing-page-msg")
                || seg(p, "airline-transit-counter")) {
            String key = p.replaceAll(".*/([a-z-]+)/?$", "$1").replace('-', '_');
            out.set("results", content.path(key));
        } else {
            ex.error(404, "Not found: " + p, "404");
            return;
        }
        ex.json(200, out);
    }

    /**
     * Places near a point, nearest first: mapname, x, y, or the seed's gate or belt of that name
     * (category=gate|belt, name=...). One entry a location on the point's map: the place's kind as
     * category, where it is, and the place as detail.
     */
    void nearby(Exchange ex, ObjectNode out) {
        String map = ex.param("mapname");
        double x = parse(ex.param("x")), y = parse(ex.param("y"));
        ArrayNode r = out.putArray("results");
        String category = ex.param("category").toLowerCase(Locale.ROOT);
        if (!category.isEmpty()) {
            JsonNode point = places.path("points").path(category).path(ex.param("name").toUpperCase(Locale.ROOT));
            if (point.isMissingNode()) return;
            map = point.path("mapname").asText();
            x = point.path("x").asDouble();
            y = point.path("y").asDouble();
        }
        List<ObjectNode> hits = new ArrayList<>();
        String[][] kinds = {{"shops", "shop"}, {"dines", "dine"}, {"attractions", "attraction"}, {"services", "amenities"}};
        for (String[] kind : kinds) {
            for (JsonNode i : items(kind[0])) {
                for (JsonNode loc : i.path("locations")) {
                    if (!map.isEmpty() && !loc.path("mapname").asText().equals(map)) continue;
                    ObjectNode o = ((ObjectNode) loc).deepCopy();
                    o.put("category", kind[1]).put("name", i.path("name").asText()).put("name_zh", i.path("name_zh").asText())
                            .put("id_for_app", i.path("id_for_app").asText());
                    o.put("distance", Math.round(Math.hypot(loc.path("x").asDouble() - x, loc.path("y").asDouble() - y)));
                    o.set("detail", i);
                    hits.add(o);
                }
            }
        }
        hits.sort((a, b) -> Long.compare(a.path("distance").asLong(), b.path("distance").asLong()));
        hits.stream().limit(20).forEach(r::add);
    }

    static double parse(String s) {
        try {
            return Double.parseDouble(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    // ---------------------------------------------------------------------------------------------
    // Sessions

    /** The account of the request's session cookie ("sessionid" or "evveria_sessionid"), or null. */
    ObjectNode sessionAccount(Exchange ex) {
        for (String name : new String[]{"sessionid", "evveria_sessionid"}) {
            String id = ex.cookies.get(name);
            if (id != null && sessions.containsKey(id)) {
                return accounts.get(sessions.get(id));
            }
        }
        return null;
    }

    String openSession(Exchange ex, ObjectNode account) {
        String id = UUID.randomUUID().toString().replace("-", "");
        sessions.put(id, account.path("username").asText().toLowerCase(Locale.ROOT));
        ex.header("Set-Cookie", "sessionid=" + id + "; Path=/; HttpOnly");
        ex.header("Set-Cookie", "csrftoken=" + UUID.randomUUID().toString().replace("-", "") + "; Path=/");
        return id;
    }
}
