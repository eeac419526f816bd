package stubs.web;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.IOException;
import java.time.format.DateTimeFormatter;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

/**
 * Stand-in of the car-park service (not product code): free lots per car park (capacity less the
 * cars parked there and the hour's usual load), the fare table, and find-my-car by licence number
 * with the walk from the lift lobby to the bay. Seed: carparks.json.
 */
final class Carparks {
    static final DateTimeFormatter IN_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    /** Share of a car park taken by the hour of day, besides the seeded cars. */
    static final double[] LOAD = {.15, .12, .1, .1, .1, .12, .2, .3, .45, .55, .6, .65, .7, .7, .65, .6, .6, .65, .7, .65, .5, .4, .3, .2};

    private final WebApiServer api;
    private final JsonNode seed;

    Carparks(WebApiServer api) {
        this.api = api;
        this.seed = api.carparks;
    }

    void handle(Exchange ex) throws IOException {
        String p = ex.path;
        if (p.contains("/find-my-car-path")) {
            path(ex);
        } else if (p.contains("/find-my-car")) {
            findCar(ex);
        } else if (p.contains("/availability/")) {
            availability(ex);
        } else if (p.contains("/calculator/all-carparks")) {
            ObjectNode out = Exchange.object();
            ArrayNode results = out.putArray("results");
            for (JsonNode f : seed.path("fares")) {
                ObjectNode o = Exchange.object();
                for (String k : new String[]{"keyword", "carpark_name", "carpark_name_zh", "msg", "msg_zh"}) o.put(k, f.path(k).asText(""));
                results.add(o);
            }
            ex.json(200, out);
        } else if (p.contains("/calculator/fares-details")) {
            String keyword = ex.param("carpark_name");
            for (JsonNode f : seed.path("fares")) {
                if (f.path("keyword").asText().equalsIgnoreCase(keyword) || f.path("carpark_name").asText().equalsIgnoreCase(keyword)) {
                    ObjectNode fare = Exchange.object();
                    for (String k : new String[]{"day_fare", "min_fare", "hour_fare"}) fare.set(k, f.get(k));
                    ObjectNode result = Exchange.object();
                    result.set(f.path("carpark_name").asText(), fare);
                    result.set(f.path("keyword").asText(), fare);
                    ObjectNode out = Exchange.object();
                    out.set("result", result);
                    ex.json(200, out);
                    return;
                }
            }
            ex.error(404, "Car park not found.", "CP404");
        } else {
            ex.error(404, "Not found: " + p, "404");
        }
    }

    int parked(String carpark) {
        int n = 0;
        for (JsonNode car : seed.path("parked")) if (car.path("carpark").asText().equals(carpark)) n++;
        return n;
    }

    ObjectNode lots(JsonNode cp) {
        int hour = Flights.now().getHour();
        int capacity = cp.path("capacity").asInt();
        int free = Math.max(0, capacity - parked(cp.path("keyword").asText()) - (int) Math.round(capacity * LOAD[hour] * cp.path("busy").asDouble(1)));
        int accessible = Math.max(0, cp.path("accessible").asInt() - (int) Math.round(cp.path("accessible").asInt() * LOAD[hour] * 0.5));
        ObjectNode o = Exchange.object();
        o.put("name", cp.path("name").asText());
        o.put("name_zh", cp.path("name_zh").asText());
        o.put("keyword", cp.path("keyword").asText());
        // belnevo's list shows a full car park's lots red only when they read FULL.
        if (free == 0) o.put("general_spaces", "FULL");
        else o.put("general_spaces", free);
        o.put("accessible_spaces", accessible);
        o.put("capacity", capacity);
        boolean low = free < capacity / 10;
        o.put("message", free == 0 ? "Full" : low ? "Limited lots" : "");
        o.put("message_zh", free == 0 ? "已满" : low ? "车位有限" : "");
        o.put("lat", cp.path("lat").asDouble());
        o.put("lng", cp.path("lng").asDouble());
        return o;
    }

    void availability(Exchange ex) throws IOException {
        ObjectNode result = Exchange.object();
        String only = ex.path.contains("/terminal/") ? ex.path.replaceAll(".*/terminal/+([^/]+).*", "$1").toLowerCase(Locale.ROOT) : null;
        for (Iterator<Map.Entry<String, JsonNode>> it = seed.path("terminals").fields(); it.hasNext(); ) {
            Map.Entry<String, JsonNode> t = it.next();
            if (only != null && !t.getKey().equals(only)) continue;
            ArrayNode list = result.putArray(t.getKey());
            t.getValue().forEach(cp -> list.add(lots(cp)));
        }
        ObjectNode out = Exchange.object();
        out.set("result", result);
        ex.json(200, out);
    }

    /**
     * The cars parked under a licence number (spaces and case ignored): the whole number, or its
     * last characters as belnevo's four boxes ask for it.
     */
    void findCar(Exchange ex) throws IOException {
        String plate = ex.param("license_number").replaceAll("\\s", "").toUpperCase(Locale.ROOT);
        if (plate.isEmpty()) {
            ex.error(400, "license_number is required.", "FMC400");
            return;
        }
        ObjectNode out = Exchange.object();
        ArrayNode results = out.putArray("results");
        for (JsonNode car : seed.path("parked")) {
            if (!car.path("license_number").asText().replaceAll("\\s", "").toUpperCase(Locale.ROOT).endsWith(plate)) continue;
            ObjectNode o = Exchange.object();
            o.put("license_number", car.path("license_number").asText());
            o.put("slot_id", car.path("slot_id").asText());
            o.put("slot_name", car.path("slot_name").asText());
            o.put("terminal", car.path("terminal").asText());
            o.put("level", car.path("level").asText());
            o.put("in_time", Flights.now().minusMinutes(car.path("parked_minutes_ago").asLong()).format(IN_TIME));
            o.put("img_url", ex.root() + "public/carpark_bays/" + car.path("slot_id").asText() + ".png");
            results.add(o);
        }
        ex.json(200, out);
    }

    JsonNode car(String slot) {
        for (JsonNode car : seed.path("parked")) if (car.path("slot_id").asText().equals(slot)) return car;
        return null;
    }

    /** The walk from the level's lift lobby to the bay: lobby, the aisle turn, the bay. */
    void path(Exchange ex) throws IOException {
        JsonNode car = car(ex.param("slot_id"));
        if (car == null || !car.path("level").asText().equalsIgnoreCase(ex.param("level"))) {
            ex.error(404, "Slot not found.", "FMC404");
            return;
        }
        String level = car.path("terminal").asText() + "_" + car.path("level").asText();
        JsonNode lobby = seed.path("lobbies").path(level);
        ObjectNode out = Exchange.object();
        out.put("carpark_name", carparkName(car.path("carpark").asText()));
        out.put("map_url", ex.root() + "public/carpark_maps/" + level + ".png");
        ArrayNode path = out.putArray("path");
        path.add(Exchange.object().put("x", lobby.path("x").asInt()).put("y", lobby.path("y").asInt()));
        path.add(Exchange.object().put("x", car.path("x").asInt()).put("y", lobby.path("y").asInt()));
        path.add(Exchange.object().put("x", car.path("x").asInt()).put("y", car.path("y").asInt()));
        out.putObject("data").put("x", car.path("x").asInt()).put("y", car.path("y").asInt());
        ex.json(200, out);
    }

    String carparkName(String keyword) {
        for (Iterator<JsonNode> it = seed.path("terminals").elements(); it.hasNext(); ) {
            for (JsonNode cp : it.next()) if (cp.path("keyword").asText().equals(keyword)) return cp.path("name").asText();
        }
        return keyword;
    }
}
