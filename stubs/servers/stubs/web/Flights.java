package stubs.web;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.time.Clock;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.OffsetDateTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Stand-in flight board (not product code): the daily schedule of the seed file rolled out over the
 * days around today (airport time, GMT+8), with each flight's status worked out from the clock.
 */
final class Flights {
    static final ZoneId ZONE = ZoneOffset.ofHours(8);
    static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd");
    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("HH:mm");
    /** scheduled_time as the apps read it: "HHmm" (both cut it into "HH:mm" themselves). */
    static final DateTimeFormatter HHMM = DateTimeFormatter.ofPattern("HHmm");
    static final DateTimeFormatter REF = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssxxx");
    static final int PAGE = 20;

    /** One flight on one day. */
    static final class Flight {
        JsonNode plan;
        String flightno;
        String flow;
        LocalDateTime scheduled;
        LocalDateTime estimated;
        List<String> slaves = new ArrayList<>();

        boolean answersTo(String number) {
            // A boarding pass writes the number with leading zeros ("SQ 0322" for SQ322).
            String n = number.replaceAll("^(\\w{2}?)\\s*0*(\\d)", "$1$2");
            return flightno.equalsIgnoreCase(n) || slaves.stream().anyMatch(s -> s.equalsIgnoreCase(n));
        }
    }

    final JsonNode seed;

    Flights(JsonNode seed) {
        this.seed = seed;
    }

    /** The clock of the flight board and the car parks' loads: the system's, or one a test sets (WebApiServer.setClock). */
    static volatile Clock clock = Clock.systemUTC();

    static LocalDateTime now() {
        return LocalDateTime.now(clock.withZone(ZONE));
    }

    String airlineName(String code) {
        return seed.path("airlines").path(code).asText(code);
    }

    String cityName(String code) {
        return seed.path("cities").path(code).asText(code);
    }

    /** Every flight of the rolled-out days, in time order. */
    List<Flight> all() {
        LocalDate today = now().toLocalDate();
        int from = seed.path("days").path(0).asInt(-3);
        int to = seed.path("days").path(1).asInt(7);
        List<Flight> list = new ArrayList<>();
        for (int d = from; d <= to; d++) {
            LocalDate day = today.plusDays(d);
            for (JsonNode plan : seed.path("schedule")) {
                if (plan.has("weekdays") && plan.get("weekdays").asText().indexOf('0' + day.getDayOfWeek().getValue()) < 0) {
                    continue;
                }
                Flight f = new Flight();
                f.plan = plan;
                f.flightno = plan.path("flightno").asText();
                f.flow = plan.path("flow").asText();
                f.scheduled = LocalDateTime.of(day, LocalTime.parse(plan.path("time").asText()));
                f.estimated = f.scheduled.plusMinutes(plan.path("delay_minutes").asInt(0));
                plan.path("slaves").forEach(s -> f.slaves.add(s.asText()));
                list.add(f);
            }
        }
        list.sort(Comparator.comparing((Flight f) -> f.scheduled).thenComparing(f -> f.flightno));
        return list;
    }

    Flight find(String flow, String number, String date) {
        for (Flight f : all()) {
            if ((flow == null || flow.isEmpty() || f.flow.equals(flow)) && f.answersTo(number)
                    && f.scheduled.toLocalDate().toString().equals(date)) {
                return f;
            }
        }
        return null;
    }

    /** The status line of a flight at this moment, English and Chinese. */
    String[] status(Flight f) {
        LocalDateTime now = now();
        if (f.plan.path("cancelled").asBoolean(false)) {
            return new String[]{"Cancelled", "取消"};
        }
        long minutes = java.time.Duration.between(now, f.estimated).toMinutes();
        boolean delayed = f.estimated.isAfter(f.scheduled);
        if (f.flow.equals("2")) {
            if (minutes < 0) return new String[]{"Departed", "已起飞"};
            if (minutes <= 15) return new String[]{"Gate Closing", "登机口即将关闭"};
            if (minutes <= 45) return new String[]{"Boarding", "登机"};
            if (minutes <= 90) return new String[]{"Gate Open", "登机口开放"};
            if (delayed) return new String[]{"Delayed", "延误"};
            return new String[]{"On Schedule", "准时"};
        }
        if (minutes < 0) return new String[]{"Landed", "已抵达"};
        if (delayed) return new String[]{"Delayed", "延误"};
        if (minutes <= 30) return new String[]{"Landing", "即将抵达"};
        return new String[]{"On Schedule", "准时"};
    }

    /** Belt state of an arrival, as belnevo's detail reads it: first bag 15 minutes after landing, last bag after 40. */
    String bagStatus(Flight f) {
        if (!f.flow.equals("1")) return "";
        long since = java.time.Duration.between(f.estimated, now()).toMinutes();
        if (since >= 40) return "lastbag";
        if (since >= 15) return "firstbag";
        return "";
    }

    ObjectNode toJson(Flight f) {
        ObjectNode o = Exchange.object();
        JsonNode p = f.plan;
        String[] status = status(f);
        String terminal = p.path("terminal").asText();
        o.put("flightno", f.flightno);
        o.put("flow", f.flow);
        o.put("scheduled_date", f.scheduled.format(DATE));
        o.put("scheduled_time", f.scheduled.format(HHMM));
        o.put("display_date", f.estimated.format(DATE));
        o.put("display_time", f.estimated.format(TIME));
        o.put("display_airline", airlineName(p.path("airline").asText()));
        o.put("display_airline_zh", seed.path("airlines_zh").path(p.path("airline").asText()).asText(airlineName(p.path("airline").asText())));
        o.put("estimated_time", f.estimated.format(TIME));
        o.put("airline", p.path("airline").asText());
        o.put("airline_name", airlineName(p.path("airline").asText()));
        o.put(f.flow.equals("1") ? "origin" : "destination", p.path("city").asText());
        o.put("city", p.path("city").asText());
        o.put("city_name", cityName(p.path("city").asText()));
        o.put("status", status[0]);
        o.put("status_en", status[0]);
        o.put("status_zh", status[1]);
        o.put("bag_status", bagStatus(f));
        o.put("terminal", terminal);
        o.put("display_terminal", terminal);
        o.put("display_gate", p.path("gate").asText(""));
        // Only arrivals have a belt: the apps take a "display_belt" key as an arrival's and then leave the gate unset.
        if (f.flow.equals("1")) o.put("display_belt", p.path("belt").asText(""));
        o.put("display_checkinrowctr", p.path("checkinrowctr").asText(""));
        o.put("carpark", p.path("carpark").asText(""));
        o.put("door", p.path("door").asText(""));
        o.put("transit1", p.path("transit1").asText(""));
        for (int i = 2; i <= 7; i++) {
            o.put("transit" + i, "");
        }
        ArrayNode slaves = o.putArray("slaves");
        f.slaves.forEach(slaves::add);
        o.put("show", "1");
        o.put("is_valid", true);
        o.put("show_alert", status[0].equals("Cancelled") ? 0 : 1);
        o.put("check_eligibility", f.flow.equals("2") && !terminal.isEmpty());
        o.put("ity", "");
        o.put("fst", "");
        o.put("ctp", "");
        return o;
    }

    /** Whether a flight matches the search: a number, an airline or a city, whole or in part. */
    boolean matches(Flight f, String term, boolean exact) {
        if (term.isEmpty()) return true;
        String t = term.toLowerCase(Locale.ROOT);
        String airline = f.plan.path("airline").asText();
        String city = f.plan.path("city").asText();
        if (exact) {
            if (f.flightno.toLowerCase(Locale.ROOT).startsWith(t)) return true;
            for (String s : f.slaves) if (s.toLowerCase(Locale.ROOT).startsWith(t)) return true;
            return airline.equalsIgnoreCase(t) || city.equalsIgnoreCase(t)
                    || airlineName(airline).toLowerCase(Locale.ROOT).startsWith(t)
                    || cityName(city).toLowerCase(Locale.ROOT).startsWith(t);
        }
        StringBuilder all = new StringBuilder(f.flightno).append(' ').append(airline).append(' ').append(city)
                .append(' ').append(airlineName(airline)).append(' ').append(cityName(city));
        f.slaves.forEach(s -> all.append(' ').append(s));
        return all.toString().toLowerCase(Locale.ROOT).contains(t);
    }

    static LocalDateTime parseRef(String ref) {
        if (ref == null || ref.isEmpty()) return null;
        try {
            return OffsetDateTime.parse(ref.replace(' ', '+'), REF).atZoneSameInstant(ZONE).toLocalDateTime();
        } catch (DateTimeParseException e) {
            try {
                return LocalDate.parse(ref.substring(0, Math.min(10, ref.length()))).atStartOfDay();
            } catch (DateTimeParseException e2) {
                return null;
            }
        }
    }

    static String encodeRef(LocalDateTime t) {
        return t.atOffset(ZoneOffset.ofHours(8)).format(REF).replace(":", "%3A").replace("+", "%2B");
    }

    /**
     * The flight list: flow, term (search_term), exact, direction (a city), terminal, period (days
     * from today, the whole day) or ref_time (from that time on), and page, with links to the pages
     * before and after.
     */
    ObjectNode search(Exchange ex) {
        String flow = ex.param("flow");
        String term = ex.param("search_term").trim();
        boolean exact = ex.param("exact").equals("1");
        String direction = ex.param("direction").trim();
        String terminal = ex.param("terminal").trim();
        String period = ex.param("period").trim();
        int page = Math.max(1, ex.intParam("page", 1));
        LocalDateTime ref = parseRef(ex.param("ref_time"));
        LocalDateTime end = null;
        if (!period.isEmpty()) {
            int days = 0;
            try {
                days = Integer.parseInt(period);
            } catch (NumberFormatException ignored) {
            }
            LocalDate day = now().toLocalDate().plusDays(days);
            end = day.plusDays(1).atStartOfDay();
            if (ref == null) ref = days == 0 ? now().minusMinutes(30) : day.atStartOfDay();
        } else if (ref == null) {
            ref = now().minusMinutes(30);
        }
        List<Flight> hits = new ArrayList<>();
        List<Flight> earlier = new ArrayList<>();
        for (Flight f : all()) {
            if (!flow.isEmpty() && !f.flow.equals(flow)) continue;
            if (!terminal.isEmpty() && !terminal.equals("0") && !f.plan.path("terminal").asText().equalsIgnoreCase(terminal.replace("T", ""))) continue;
            if (!direction.isEmpty() && !matches(f, direction, true)) continue;
            if (!matches(f, term, exact)) continue;
            if (end != null && !f.scheduled.isBefore(end)) continue;
            if (f.scheduled.isBefore(ref)) {
                if (end == null || !f.scheduled.isBefore(end.minusDays(1))) earlier.add(f);
                continue;
            }
            hits.add(f);
        }
        int from = (page - 1) * PAGE;
        ObjectNode out = Exchange.object();
        ArrayNode results = out.putArray("results");
        for (int i = from; i < Math.min(hits.size(), from + PAGE); i++) {
            results.add(toJson(hits.get(i)));
        }
        out.put("count", hits.size());
        String base = ex.selfUrl() + "?" + keep(ex, "direction", "exact", "search_term", "flow", "period", "terminal", "new_maps");
        if (from + PAGE < hits.size()) {
            out.put("next", base + "&page=" + (page + 1) + "&ref_time=" + encodeRef(ref));
        } else {
            out.putNull("next");
        }
        if (page > 1) {
            out.put("prev", base + "&page=" + (page - 1) + "&ref_time=" + encodeRef(ref));
        } else if (!earlier.isEmpty()) {
            LocalDateTime back = earlier.get(Math.max(0, earlier.size() - PAGE)).scheduled;
            out.put("prev", base + "&page=1&ref_time=" + encodeRef(back));
        } else {
            out.putNull("prev");
        }
        return out;
    }

    private static String keep(Exchange ex, String... names) {
        StringBuilder sb = new StringBuilder();
        for (String n : names) {
            if (ex.query.containsKey(n)) {
                if (sb.length() > 0) sb.append('&');
                sb.append(n).append('=').append(java.net.URLEncoder.encode(ex.query.get(n), java.nio.charset.StandardCharsets.UTF_8));
            }
        }
        return sb.toString();
    }

    /** Suggestions for a typed word: airlines, cities and flight numbers that start with it. */
    ObjectNode suggest(String keyword) {
        String k = keyword.trim().toLowerCase(Locale.ROOT);
        ObjectNode out = Exchange.object();
        ArrayNode results = out.putArray("results");
        if (k.isEmpty()) return out;
        for (Iterator<Map.Entry<String, JsonNode>> it = seed.path("airlines").fields(); it.hasNext(); ) {
            Map.Entry<String, JsonNode> e = it.next();
            if (e.getKey().toLowerCase(Locale.ROOT).startsWith(k) || e.getValue().asText().toLowerCase(Locale.ROOT).contains(k)) {
                results.add(Exchange.object().put("id", "airlines_" + e.getKey()).put("suggestion", e.getValue().asText()).put("code", e.getKey()));
            }
        }
        for (Iterator<Map.Entry<String, JsonNode>> it = seed.path("cities").fields(); it.hasNext(); ) {
            Map.Entry<String, JsonNode> e = it.next();
            if (e.getKey().toLowerCase(Locale.ROOT).startsWith(k) || e.getValue().asText().toLowerCase(Locale.ROOT).startsWith(k)) {
                results.add(Exchange.object().put("id", "city_" + e.getKey()).put("suggestion", e.getValue().asText()).put("code", e.getKey()));
            }
        }
        java.util.Set<String> seen = new java.util.HashSet<>();
        for (JsonNode plan : seed.path("schedule")) {
            List<String> numbers = new ArrayList<>();
            numbers.add(plan.path("flightno").asText());
            plan.path("slaves").forEach(s -> numbers.add(s.asText()));
            for (String n : numbers) {
                String id = (plan.path("flow").asText().equals("1") ? "arrflight_" : "depflight_") + n;
                if (n.toLowerCase(Locale.ROOT).startsWith(k) && seen.add(id)) {
                    results.add(Exchange.object().put("id", id).put("suggestion", n).put("code", n));
                }
            }
        }
        return out;
    }
}
