package stubs.web;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

/**
 * Stand-in of the airport wifi gateway (not product code), on 127.0.0.1:18083: the "*.cag" calls
 * (ipmac, currenttier, checkmobile, generateotp, verifyotp, provisionpremium, previouslypremium)
 * answering JSON arrays, the controller that opens the internet (a form POST), and the captive
 * portal page that redirects once. Each device (MAC) has a tier: "basic" for its first hour, or
 * "premium" once a mobile number is verified by OTP. Codes sent "by SMS" are printed to the log
 * and kept in an outbox: GET /sms.cag?msisdn=… (the stand-in's phone). Seed: wifi.json.
 */
public final class WifiGatewayServer {
    public static final int PORT = 18083;
    static final DateTimeFormatter EXPIRY = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static HttpServer server;

    final JsonNode seed;
    final Map<String, ObjectNode> devices = new ConcurrentHashMap<>();
    final Map<String, ObjectNode> otps = new ConcurrentHashMap<>();
    final Map<String, String> outbox = new ConcurrentHashMap<>();

    WifiGatewayServer(JsonNode seed) {
        this.seed = seed;
        for (JsonNode d : seed.path("devices")) {
            devices.put(d.path("mac").asText().toLowerCase(Locale.ROOT), (ObjectNode) d.deepCopy());
        }
    }

    public static synchronized void start() throws IOException {
        if (server != null) {
            return;
        }
        WifiGatewayServer gw = new WifiGatewayServer(Exchange.read(Exchange.dataDir("web").resolve("wifi.json")));
        try {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        } catch (BindException e) {
            System.err.println("WifiGatewayServer: port " + PORT + " is taken; using the server already there");
            return;
        }
        server.createContext("/", http -> {
            try {
                gw.handle(new Exchange(http));
            } catch (RuntimeException e) {
                e.printStackTrace();
                http.sendResponseHeaders(500, -1);
            } finally {
                http.close();
            }
        });
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "wifi-gateway");
            t.setDaemon(true);
            return t;
        }));
        server.start();
    }

    public static void main(String[] args) throws IOException {
        start();
        System.out.println("wifi gateway on http://127.0.0.1:" + PORT + "/");
    }

    static ArrayNode one(ObjectNode o) {
        ArrayNode a = Exchange.array();
        a.add(o);
        return a;
    }

    static ObjectNode result(String result) {
        return Exchange.object().put("result", result);
    }

    /** The MAC the gateway gives an IPv4 address: a fixed one from the seed, else made from it. */
    String macOf(String ip) {
        for (ObjectNode d : devices.values()) {
            if (d.path("ip").asText().equals(ip)) return d.path("mac").asText();
        }
        String[] o = ip.split("\\.");
        return String.format("02:00:%02x:%02x:%02x:%02x", Integer.parseInt(o[0]), Integer.parseInt(o[1]),
                Integer.parseInt(o[2]), Integer.parseInt(o[3]));
    }

    ObjectNode device(String mac) {
        return devices.computeIfAbsent(mac.toLowerCase(Locale.ROOT), m -> {
            ObjectNode d = Exchange.object();
            d.put("mac", m);
            d.put("tier", "basic");
            d.put("status", "");
            d.put("expiry", LocalDateTime.now(Flights.ZONE).plusMinutes(seed.path("basic_minutes").asInt(60)).format(EXPIRY));
            d.put("msisdn", "");
            return d;
        });
    }

    void handle(Exchange ex) throws IOException {
        String p = ex.path;
        String ip = ex.param("ip");
        String mac = ex.param("mac");
        if (p.endsWith("ipmac.cag")) {
            if (!ip.matches("\\d{1,3}(\\.\\d{1,3}){3}")) {
                ex.json(200, one(result("error-invalid ip")));
                return;
            }
            String m = macOf(ip);
            device(m).put("ip", ip);
            ex.json(200, one(result("ok-successful").put("mac", m).put("ip", ip)));
        } else if (p.endsWith("currenttier.cag") || p.endsWith("previouslypremium.cag")) {
            if (mac.isEmpty()) {
                ex.json(200, one(result("error-invalid user")));
                return;
            }
            ObjectNode d = device(mac);
            expire(d);
            if (p.endsWith("previouslypremium.cag")) {
                ex.json(200, one(result(d.path("was_premium").asBoolean(false) ? "ok-true" : "ok-false")));
                return;
            }
            ex.json(200, one(result("ok-true").put("tier", d.path("tier").asText()).put("status", d.path("status").asText())
                    .put("expiry", d.path("expiry").asText()).put("mac", d.path("mac").asText())));
        } else if (p.endsWith("checkmobile.cag")) {
            ObjectNode d = devices.get(mac.toLowerCase(Locale.ROOT));
            String msisdn = ex.param("msisdn").replaceAll("[^0-9]", "");
            if (d == null) {
                ex.json(200, one(result("error-invalid user")));
            } else if (d.path("msisdn").asText().isEmpty()) {
                ex.json(200, one(result("no record")));
            } else {
                ex.json(200, one(result(d.path("msisdn").asText().endsWith(msisdn) && !msisdn.isEmpty() ? "same" : "different")));
            }
        } else if (p.endsWith("generateotp.cag")) {
            String msisdn = ex.param("prefix").replaceAll("[^0-9]", "") + ex.param("msisdn").replaceAll("[^0-9]", "");
            if (ex.param("msisdn").replaceAll("[^0-9]", "").length() < 6) {
                ex.json(200, one(result("error-unsuccessful")));
                return;
            }
            String session = ex.param("sessionid").isEmpty() ? Long.toHexString(new SecureRandom().nextLong() & Long.MAX_VALUE) : ex.param("sessionid");
            String code = String.format("%06d", new SecureRandom().nextInt(1_000_000));
            otps.put(session, Exchange.object().put("otp", code).put("msisdn", msisdn)
                    .put("until", System.currentTimeMillis() + seed.path("otp_minutes").asLong(5) * 60_000));
            outbox.put(msisdn, code);
            System.out.println("WifiGatewayServer: SMS to +" + msisdn + ": your wifi code is " + code);
            ex.json(200, one(result("ok-successful").put("sessionid", session)));
        } else if (p.endsWith("verifyotp.cag")) {
            // By the session the code was sent in, or, where the app sends none, by the number.
            String msisdn = ex.param("prefix").replaceAll("[^0-9]", "") + ex.param("msisdn").replaceAll("[^0-9]", "");
            ObjectNode o = ex.param("sessionid").isEmpty()
                    ? otps.values().stream().filter(x -> x.path("msisdn").asText().equals(msisdn)).reduce((a, b) -> b).orElse(null)
                    : otps.get(ex.param("sessionid"));
            if (o == null || !ex.param("otp").equals(o.path("otp").asText())) {
                ex.json(200, one(result("error-not matched")));
            } else if (o.path("until").asLong() < System.currentTimeMillis()) {
                ex.json(200, one(result("error-expired")));
            } else {
                o.put("verified", true);
                // A device on the free (basic) tier is upgraded by the verified number itself;
                // one with no access yet asks for it with provisionpremium.cag.
                ObjectNode d = mac.isEmpty() ? null : devices.get(mac.toLowerCase(Locale.ROOT));
                if (d != null && d.path("tier").asText().equals("basic")) premium(d, o.path("msisdn").asText());
                ex.json(200, one(result("ok-matched")));
            }
        } else if (p.endsWith("provisionpremium.cag")) {
            ObjectNode d = device(mac);
            String msisdn = ex.param("prefix").replaceAll("[^0-9]", "") + ex.param("msisdn").replaceAll("[^0-9]", "");
            boolean verified = otps.values().stream().anyMatch(o -> o.path("verified").asBoolean() && o.path("msisdn").asText().equals(msisdn));
            boolean known = !d.path("msisdn").asText().isEmpty() && d.path("msisdn").asText().equals(msisdn);
            if (!verified && !known) {
                ex.json(200, one(result("error-unsuccessful")));
                return;
            }
            premium(d, msisdn);
            ex.json(200, one(result("ok-successful").put("tier", "premium").put("expiry", d.path("expiry").asText())));
        } else if (p.endsWith("sms.cag")) {
            String msisdn = ex.param("msisdn").replaceAll("[^0-9]", "");
            String code = outbox.get(msisdn);
            ObjectNode o = code == null ? result("no message") : result("ok").put("otp", code);
            ex.json(200, one(o.put("msisdn", msisdn)));
        } else if (ex.method.equals("POST")) {
            // The controller: buttonClicked=4 opens the internet for the caller.
            if (!ex.param("buttonClicked").equals("4")) {
                ex.send(400, "text/plain", "unknown action".getBytes(StandardCharsets.UTF_8));
                return;
            }
            String caller = ex.http.getRemoteAddress().getAddress().getHostAddress();
            device(macOf(caller)).put("internet", true);
            String target = ex.param("redirect_url");
            ex.send(200, "text/html; charset=utf-8", ("<html><body>Connected." + (target.isEmpty() ? "" : " Continue to " + target)
                    + "</body></html>").getBytes(StandardCharsets.UTF_8));
        } else if (p.equals("/") || p.isEmpty()) {
            // Captive portal: sends the browser on to the welcome page.
            ex.header("Location", ex.root() + "portal/welcome");
            ex.send(302, "text/plain", new byte[0]);
        } else if (p.startsWith("/portal/")) {
            ex.send(200, "text/html; charset=utf-8", "<html><body>Airport free wifi</body></html>".getBytes(StandardCharsets.UTF_8));
        } else {
            ex.send(404, "text/plain", ("not found: " + p).getBytes(StandardCharsets.UTF_8));
        }
    }

    void premium(ObjectNode d, String msisdn) {
        d.put("tier", "premium");
        d.put("status", "ok");
        d.put("was_premium", true);
        d.put("msisdn", msisdn);
        d.put("expiry", LocalDateTime.now(Flights.ZONE).plusHours(seed.path("premium_hours").asInt(24)).format(EXPIRY));
    }

    /** Premium lapses back to basic, with the number kept for the next revalidation. */
    void expire(ObjectNode d) {
        try {
            LocalDateTime until = LocalDateTime.parse(d.path("expiry").asText(), EXPIRY);
            if (until.isBefore(LocalDateTime.now(Flights.ZONE)) && d.path("tier").asText().equals("premium")) {
                d.put("tier", "premium");
                d.put("status", "revalidatemobile");
            }
        } catch (RuntimeException ignored) {
            // a seed device without an expiry keeps its tier
        }
    }
}
