package stubs.web;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in of the terminal route service (not product code): "route" walks from a point on one
 * level map to a point on another, through the level's lift or, between terminals, the Skytrain
 * stop, in one segment per map with the minutes of each leg; "get-overview-map-coordinate" places
 * two terminal-map points on the airport overview map. Maps and their lifts: places.json "maps".
 */
final class Routes {
    /** Map units walked per minute (0.5 m a unit, 80 m a minute). */
    static final double PER_MINUTE = 160;

    private final JsonNode maps;
    private final JsonNode overview;

    Routes(JsonNode places) {
        this.maps = places.path("maps");
        this.overview = places.path("overview");
    }

    void handle(Exchange ex) throws IOException {
        if (WebApiServer.seg(ex.path, "get-overview-map-coordinate")) {
            ObjectNode out = Exchange.object();
            for (String end : new String[]{"start", "end"}) {
                JsonNode t = overview.path(ex.param(end + "_terminal").toUpperCase());
                if (t.isMissingNode()) {
                    ex.error(404, "Unknown terminal " + ex.param(end + "_terminal"), "MAP404");
                    return;
                }
                double scale = t.path("scale").asDouble(0.25);
                out.put(end + "_x", String.valueOf(Math.round(t.path("x").asDouble() + WebApiServer.parse(ex.param(end + "_x")) * scale)));
                out.put(end + "_y", String.valueOf(Math.round(t.path("y").asDouble() + WebApiServer.parse(ex.param(end + "_y")) * scale)));
            }
            out.put("results", "ok");
            ex.json(200, out);
            return;
        }
        String startMap = ex.param("start_map"), endMap = ex.param("end_map");
        JsonNode from = maps.path(startMap), to = maps.path(endMap);
        if (from.isMissingNode() || to.isMissingNode()) {
            ex.error(404, "Unknown map " + (from.isMissingNode() ? startMap : endMap), "MAP404");
            return;
        }
        double[] start = {WebApiServer.parse(ex.param("start_x")), WebApiServer.parse(ex.param("start_y"))};
        double[] end = {WebApiServer.parse(ex.param("end_x")), WebApiServer.parse(ex.param("end_y"))};
        List<Object[]> segments = new ArrayList<>();
        if (startMap.equals(endMap)) {
            segments.add(new Object[]{startMap, start, end, "Arrive at your destination"});
        } else if (from.path("terminal").asText().equals(to.path("terminal").asText())) {
            segments.add(new Object[]{startMap, start, point(from.path("lift")), "Take the lift to level " + to.path("level").asText()});
            segments.add(new Object[]{endMap, point(to.path("lift")), end, "Arrive at your destination"});
        } else {
            segments.add(new Object[]{startMap, start, point(from.path("skytrain")), "Take the Skytrain to " + to.path("terminal").asText()});
            segments.add(new Object[]{endMap, point(to.path("skytrain")), end, "Arrive at your destination"});
        }
        ObjectNode out = Exchange.object();
        ArrayNode results = out.putArray("results");
        double total = 0;
        for (Object[] s : segments) {
            double[] a = (double[]) s[1], b = (double[]) s[2];
            double leg = round((Math.abs(b[0] - a[0]) + Math.abs(b[1] - a[1])) / PER_MINUTE);
            if (!startMap.equals(endMap) && s == segments.get(0) && !from.path("terminal").asText().equals(to.path("terminal").asText())) {
                leg += from.path("skytrain_minutes").asDouble(4);
            }
            total = round(total + leg);
            ObjectNode seg = results.addObject();
            seg.put("mapname", (String) s[0]);
            ArrayNode route = seg.putArray("route");
            route.addObject().put("x", (int) a[0]).put("y", (int) a[1]).put("direction", "Start").put("dist_time", "0");
            route.addObject().put("x", (int) b[0]).put("y", (int) a[1]).put("direction", "Walk along the concourse").put("dist_time", "0");
            route.addObject().put("x", (int) b[0]).put("y", (int) b[1]).put("direction", (String) s[3])
                    .put("dist_time", String.valueOf(leg)).put("total_time", String.valueOf(total));
        }
        out.put("total_time", String.valueOf(total));
        ex.json(200, out);
    }

    static double[] point(JsonNode n) {
        return new double[]{n.path("x").asDouble(), n.path("y").asDouble()};
    }

    static double round(double d) {
        return Math.round(d * 10) / 10.0;
    }
}
