package stubs.web;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.stream.Stream;

/**
 * The answers of the web-service stand-in (not product code) that evveria asks for: the code and
 * category lists, flight numbers, transfer counters and route destinations of its auto-update data
 * (worked out from the same flight, place and content seeds the API serves, the places' gates, belts,
 * check-in rows, doors and car parks included, and listed in autoupdate_data/metadata.json beside the
 * CDN's own files), the flight detail (which belnevo reads too) and the dates on which a flight flies
 * (search-flight-date/).
 */
final class EvveriaRoutes {
    private final WebApiServer api;

    EvveriaRoutes(WebApiServer api) {
        this.api = api;
    }

    /** Answers the request when it is one of evveria's; false leaves it to the rest of the server. */
    boolean handle(Exchange ex) throws IOException {
        String p = ex.path;
        int at = p.indexOf("/autoupdate_data/");
        if (at >= 0) {
            // The data files go out as "application/json" without a charset: the apps' auto-update
            // takes only the bare JSON types.
            String rel = Exchange.decode(p.substring(at + "/autoupdate_data/".length()));
            JsonNode body = rel.equals("metadata.json") ? metadata() : dataFile(rel);
            if (body == null) {
                return false;
            }
            if (!api.cdn.validToken(ex)) {
                ex.error(403, "Invalid or expired token.", "CDN403");
            } else {
                ex.send(200, "application/json", Exchange.JSON.writeValueAsBytes(body));
            }
            return true;
        }
        // Beyond yesterday-tomorrow belnevo asks future-flight-detail/ (the schedule's time and city after the date).
        String route = WebApiServer.seg(p, "flight-detail") ? "flight-detail" : "future-flight-detail";
        java.util.List<String> detail = WebApiServer.after(p, route);
        if (WebApiServer.seg(p, route) && detail.size() >= 3 && !detail.get(0).matches("[12]")) {
            flightDetail(ex, detail);
            return true;
        }
        if (WebApiServer.seg(p, "search-flight-date")) {
            flightDates(ex);
            return true;
        }
        return false;
    }

    /** The data files evveria reads that are worked out here, by name. */
    Map<String, JsonNode> files() {
        Map<String, JsonNode> m = new TreeMap<>();
        m.put("city.json", codes("cities"));
        m.put("airline.json", codes("airlines"));
        m.put("shop_category.json", categories("shops"));
        m.put("dine_category.json", categories("dines"));
        m.put("route_destination-nd.json", routeDestinations());
        m.put("flightno.json", flightNumbers());
        // The airlines' transfer counters, as the web service's airline-transit-counter/ lists them.
        m.put("airline_transit_counter.json", api.content.path("airline_transit_counter"));
        return m;
    }

    /** [{flow, flightno}]: each number of the schedule (code shares too) in each direction it flies, in order. */
    ArrayNode flightNumbers() {
        Set<String> seen = new TreeSet<>();
        for (JsonNode plan : api.flights.seed.path("schedule")) {
            seen.add(plan.path("flightno").asText() + " " + plan.path("flow").asText());
            plan.path("slaves").forEach(s -> seen.add(s.asText() + " " + plan.path("flow").asText()));
        }
        ArrayNode out = Exchange.array();
        seen.forEach(n -> out.add(Exchange.object().put("flow", n.split(" ")[1]).put("flightno", n.split(" ")[0])));
        return out;
    }

    /** A data file: worked out here, written by the CDN from the seed, or one of its folder; else null. */
    JsonNode dataFile(String rel) {
        if (files().containsKey(rel)) return files().get(rel);
        if (api.cdn.generated().containsKey(rel)) return (JsonNode) api.cdn.generated().get(rel)[1];
        Path dir = api.data.resolve("cdn").resolve("autoupdate_data");
        Path f = dir.resolve(rel).normalize();
        return f.startsWith(dir) && rel.endsWith(".json") && Files.isRegularFile(f) ? Exchange.read(f) : null;
    }

    /** The CDN's listing (its folder and the files it writes from the seed) and the files above. */
    ObjectNode metadata() throws IOException {
        ObjectNode out = Exchange.object();
        Path dir = api.data.resolve("cdn").resolve("autoupdate_data");
        if (Files.isDirectory(dir)) {
            try (Stream<Path> files = Files.walk(dir)) {
                for (Path f : (Iterable<Path>) files.filter(Files::isRegularFile).sorted()::iterator) {
                    out.put(dir.relativize(f).toString().replace('\\', '/'), Cdn.timestamp(Files.getLastModifiedTime(f).toMillis()));
                }
            }
        }
        for (Map.Entry<String, Object[]> g : api.cdn.generated().entrySet()) {
            out.put(g.getKey(), Cdn.timestamp(Files.getLastModifiedTime((Path) g.getValue()[0]).toMillis()));
        }
        String flights = Cdn.timestamp(Files.getLastModifiedTime(api.data.resolve("flights.json")).toMillis());
        String places = Cdn.timestamp(Files.getLastModifiedTime(api.data.resolve("places.json")).toMillis());
        out.put("city.json", flights);
        out.put("airline.json", flights);
        out.put("shop_category.json", places);
        out.put("dine_category.json", places);
        out.put("route_destination-nd.json", places);
        out.put("flightno.json", flights);
        out.put("airline_transit_counter.json", Cdn.timestamp(Files.getLastModifiedTime(api.data.resolve("content.json")).toMillis()));
        return out;
    }

    /**
     * [{code, name, name_zh}] of the seed's airlines or cities; an airline's also has master (belnevo's
     * Airline): whether it operates a flight of the schedule that others' numbers share.
     */
    ArrayNode codes(String key) {
        ArrayNode out = Exchange.array();
        for (Iterator<Map.Entry<String, JsonNode>> it = api.flights.seed.path(key).fields(); it.hasNext(); ) {
            Map.Entry<String, JsonNode> e = it.next();
            ObjectNode o = Exchange.object().put("code", e.getKey()).put("name", e.getValue().asText())
                    .put("name_zh", api.flights.seed.path(key + "_zh").path(e.getKey()).asText(e.getValue().asText()));
            if (key.equals("airlines")) {
                boolean master = false;
                for (JsonNode plan : api.flights.seed.path("schedule")) {
                    master |= plan.path("airline").asText().equals(e.getKey()) && plan.path("slaves").size() > 0;
                }
                o.put("master", master);
            }
            out.add(o);
        }
        return out;
    }

    /** [{name, name_zh}] of the categories the places of a kind have. */
    ArrayNode categories(String kind) {
        Set<String> names = new TreeSet<>();
        api.items(kind).forEach(i -> names.addAll(WebApiServer.categories(i)));
        ArrayNode out = Exchange.array();
        names.forEach(n -> out.add(Exchange.object().put("name", n).put("name_zh", n)));
        return out;
    }

    /** One entry a place's location: where the map can route to, keyed as Main groups them. */
    ArrayNode routeDestinations() {
        ArrayNode out = Exchange.array();
        String[][] kinds = {{"shops", "shop"}, {"dines", "dine"}, {"attractions", "attraction"}, {"services", "amenities"}};
        for (String[] kind : kinds) {
            for (JsonNode item : api.items(kind[0])) {
                for (JsonNode loc : item.path("locations")) {
                    ObjectNode o = ((ObjectNode) loc).deepCopy();
                    o.put("category", kind[1]);
                    o.put("shop", item.path("name").asText());
                    o.put("attraction", item.path("name").asText());
                    o.put("name", item.path("name").asText());
                    o.put("name_zh", item.path("name_zh").asText());
                    // ShopHelper reads a shop's or dine's categories as its caption, and each kind's description.
                    o.put("caption", String.join(", ", WebApiServer.categories(item)));
                    o.put("caption_zh", String.join(", ", WebApiServer.categories(item)));
                    o.put("description", item.path("description").asText());
                    o.put("description_zh", item.path("description_zh").asText(item.path("description").asText()));
                    o.put("id_for_app", item.path("id_for_app").asText());
                    o.put("map_item_id", item.path("map_item_id").asText(item.path("id_for_app").asText()));
                    out.add(o);
                }
            }
        }
        // The seed's gates, belts and check-in rows (a terminal's rows as the flight detail shows
        // them, "Row 5"), each with the local ref the map data tags its point with.
        JsonNode points = api.places.path("points");
        for (String category : new String[]{"gate", "belt"}) {
            points.path(category).fields().forEachRemaining(p -> out.add(point(category, p.getKey(), p.getValue())));
        }
        points.path("checkin").forEach(rows -> rows.fields().forEachRemaining(p -> out.add(point("checkin", "Row " + p.getKey(), p.getValue()))));
        // The doors, by map, named as the flight detail names a flight's door ("Door 4").
        points.path("door").fields().forEachRemaining(map -> map.getValue().fields().forEachRemaining(p -> out.add(
                point("door", "Door " + p.getKey(), ((ObjectNode) p.getValue().deepCopy()).put("mapname", map.getKey()))
                        .put("name_zh", p.getKey() + " 号门"))));
        // The car parks: amenities whose id_for_app (an amenity's local ref) is the code a flight names its car park by.
        points.path("carpark").fields().forEachRemaining(p -> {
            ObjectNode o = p.getValue().deepCopy();
            o.put("category", "amenities").put("attraction", "carpark").put("name", carparkName(p.getKey()))
                    .put("name_zh", p.getKey() + " 停车场").put("terminal", o.path("mapname").asText().substring(0, 2))
                    .put("id_for_app", p.getKey()).put("map_item_id", p.getKey()).put("localRef", p.getKey());
            out.add(o);
        });
        return out;
    }

    /** A car park's name by the code a flight gives it ("3B"). */
    static String carparkName(String code) {
        return "Car Park " + code;
    }

    /**
     * A gate, belt, check-in row or door on its map, its ref formed as lanletor's Metadata.getLocalRef forms
     * it (a door's as the flight detail forms it from the door's name: "Door 4" on T3L1 entrance-T3L1-entrance4).
     */
    static ObjectNode point(String category, String name, JsonNode at) {
        String map = at.path("mapname").asText();
        ObjectNode o = at.deepCopy();
        o.put("category", category).put("name", name).put("name_zh", name).put("terminal", map.substring(0, 2));
        o.put("localRef", category.equals("door") ? String.format("entrance-%s-entrance%s", map, name.replace("Door ", ""))
                : String.format(category.equals("checkin") ? "checkin-%s-public-%s" : category + "-%s-transit-%s", map, name));
        return o;
    }

    /**
     * The flight detail (flight-detail/NUMBER/FLOW/DATE/, belnevo's future-flight-detail/ the same with the
     * schedule's time and city after it): the API's flight with the car park's name and the door as an
     * object with its names and its map, as both FlightDetailFragments read them.
     */
    void flightDetail(Exchange ex, java.util.List<String> parts) throws IOException {
        // belnevo's flight push names the flight as AIRLINE/NUMBER/DATE/, in either direction.
        boolean airline = parts.get(1).matches("\\d{2,}");
        Flights.Flight f = airline ? api.flights.find("", parts.get(0) + parts.get(1), parts.get(2))
                : api.flights.find(parts.get(1), parts.get(0), parts.get(2));
        if (f == null) {
            ex.error(404, "Flight not found.", "F404");
            return;
        }
        ObjectNode o = api.flights.toJson(f);
        String carpark = o.path("carpark").asText();
        if (!carpark.isEmpty()) {
            o.put("carpark_name", carparkName(carpark)).put("carpark_name_zh", carpark + " 停车场");
        }
        String door = o.path("door").asText();
        o.remove("door");
        if (!door.isEmpty()) {
            // Pick-up doors are on the arrival hall's level (L1), drop-off doors on the departure hall's (L2).
            o.putObject("door").put("name", "Door " + door).put("name_zh", door + " 号门")
                    .put("mapname", "T" + o.path("terminal").asText() + (f.flow.equals("1") ? "L1" : "L2"));
        }
        ObjectNode out = o.deepCopy();
        out.putArray("results").add(o);
        ex.json(200, out);
    }

    /** The days ("yyyy-MM-dd") within from_date..to_date on which the flight of that number and flow flies. */
    void flightDates(Exchange ex) throws IOException {
        String number = ex.param("flightno");
        String flow = ex.param("flow");
        LocalDate from = WebApiServer.parseDate(ex.param("from_date"), LocalDate.MIN);
        LocalDate to = WebApiServer.parseDate(ex.param("to_date"), LocalDate.MAX);
        Set<LocalDate> days = new TreeSet<>();
        for (Flights.Flight f : api.flights.all()) {
            LocalDate d = f.scheduled.toLocalDate();
            if (f.answersTo(number) && (flow.isEmpty() || f.flow.equals(flow)) && !d.isBefore(from) && !d.isAfter(to)) {
                days.add(d);
            }
        }
        ObjectNode out = Exchange.object();
        ArrayNode results = out.putArray("results");
        days.forEach(d -> results.add(d.toString()));
        ex.json(200, out);
    }
}
