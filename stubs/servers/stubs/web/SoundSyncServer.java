package stubs.web;

import com.fasterxml.jackson.databind.JsonNode;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in of the sound-sync server of the Petal Clouds page (not product code), on
 * 127.0.0.1:18087: a socket.io server (Engine.IO 3, long-polling only) that plays one looping
 * track on a clock and sends each connected page, every second, the event "sync" with the track
 * position in milliseconds and the server time; the page answers "sync_ack" with that time, from
 * which the round trip is logged. Track length: stubs/data/web/content.json "sound_sync".
 */
public final class SoundSyncServer {
    public static final int PORT = 18087;
    static final long PING_INTERVAL = 25000, PING_TIMEOUT = 60000;
    private static HttpServer server;

    /** One connected page: its outgoing packets and when it was last heard from. */
    static final class Session {
        final LinkedBlockingQueue<String> out = new LinkedBlockingQueue<>();
        volatile long seen = System.currentTimeMillis();
        volatile boolean joined;
    }

    final long started = System.currentTimeMillis();
    final long trackMillis;
    final Map<String, Session> sessions = new ConcurrentHashMap<>();

    SoundSyncServer(JsonNode config) {
        this.trackMillis = config.path("track_millis").asLong(180000);
    }

    public static synchronized void start() throws IOException {
        if (server != null) {
            return;
        }
        SoundSyncServer sync = new SoundSyncServer(Exchange.read(Exchange.dataDir("web").resolve("content.json")).path("sound_sync"));
        try {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        } catch (BindException e) {
            System.err.println("SoundSyncServer: port " + PORT + " is taken; using the server already there");
            return;
        }
        server.createContext("/socket.io/", http -> {
            try {
                sync.handle(new Exchange(http));
            } catch (RuntimeException | InterruptedException e) {
                e.printStackTrace();
                http.sendResponseHeaders(500, -1);
            } finally {
                http.close();
            }
        });
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "sound-sync");
            t.setDaemon(true);
            return t;
        }));
        server.start();
        ScheduledExecutorService clock = Executors.newSingleThreadScheduledExecutor(r -> {
            Thread t = new Thread(r, "sound-sync-clock");
            t.setDaemon(true);
            return t;
        });
        clock.scheduleAtFixedRate(sync::tick, 1, 1, TimeUnit.SECONDS);
    }

    public static void main(String[] args) throws IOException {
        start();
        System.out.println("sound sync (socket.io) on http://127.0.0.1:" + PORT + "/socket.io/");
    }

    /** Every second: a "sync" to each page, and pages not heard from in a while are dropped. */
    void tick() {
        long now = System.currentTimeMillis();
        int time = (int) (now - started);
        String data = "{\"position\":" + ((now - started) % trackMillis) + ",\"time\":" + time + "}";
        String packet = "42[\"sync\"," + Exchange.JSON.valueToTree(data) + "]";
        sessions.entrySet().removeIf(e -> now - e.getValue().seen > PING_INTERVAL + PING_TIMEOUT);
        for (Session s : sessions.values()) {
            if (s.joined) s.out.add(packet);
        }
    }

    void handle(Exchange ex) throws IOException, InterruptedException {
        // Only the long-polling transport is served here, so a client that asks for websocket gets
        // the "Transport unknown" error; a standard socket.io server accepts both polling and
        // websocket by default.
        if (!"polling".equals(ex.query.get("transport"))) {
            ex.send(400, "application/json", "{\"code\":0,\"message\":\"Transport unknown\"}".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String sid = ex.query.get("sid");
        if (sid == null) {
            sid = UUID.randomUUID().toString().replace("-", "");
            Session s = new Session();
            s.joined = true;
            sessions.put(sid, s);
            // The handshake offers an empty upgrades list, so clients stay on polling; a standard
            // Engine.IO server that has websocket enabled lists websocket there as an upgrade.
            String open = "0{\"sid\":\"" + sid + "\",\"upgrades\":[],\"pingInterval\":" + PING_INTERVAL + ",\"pingTimeout\":" + PING_TIMEOUT + "}";
            text(ex, frame(List.of(open, "40")));
            return;
        }
        Session s = sessions.get(sid);
        if (s == null) {
            ex.send(400, "application/json", "{\"code\":1,\"message\":\"Session ID unknown\"}".getBytes(StandardCharsets.UTF_8));
            return;
        }
        s.seen = System.currentTimeMillis();
        if (ex.method.equals("POST")) {
            for (String packet : unframe(new String(ex.bodyBytes, StandardCharsets.UTF_8))) {
                receive(sid, s, packet);
            }
            text(ex, "ok");
            return;
        }
        List<String> packets = new ArrayList<>();
        String first = s.out.poll(PING_INTERVAL, TimeUnit.MILLISECONDS);
        if (first == null) {
            packets.add("6");
        } else {
            packets.add(first);
            s.out.drainTo(packets);
        }
        text(ex, frame(packets));
    }

    /** An Engine.IO packet from a page: ping, close, or a socket.io event (with its ack). */
    void receive(String sid, Session s, String packet) {
        if (packet.startsWith("2")) {
            s.out.add("3" + packet.substring(1));
        } else if (packet.startsWith("1") || packet.startsWith("41")) {
            sessions.remove(sid);
        } else if (packet.startsWith("42")) {
            String body = packet.substring(2);
            int bracket = body.indexOf('[');
            String ackId = body.substring(0, Math.max(0, bracket));
            try {
                JsonNode event = Exchange.JSON.readTree(body.substring(bracket));
                if (event.path(0).asText().equals("sync_ack")) {
                    JsonNode arg = event.path(1);
                    if (arg.isTextual()) arg = Exchange.JSON.readTree(arg.asText());
                    long sent = arg.path("time").asLong();
                    System.out.println("SoundSyncServer: " + sid.substring(0, 6) + " round trip "
                            + (System.currentTimeMillis() - started - sent) + " ms");
                }
            } catch (IOException e) {
                System.err.println("SoundSyncServer: bad packet " + packet);
            }
            if (!ackId.isEmpty()) s.out.add("43" + ackId + "[]");
        }
    }

    static String frame(List<String> packets) {
        StringBuilder sb = new StringBuilder();
        for (String p : packets) sb.append(p.length()).append(':').append(p);
        return sb.toString();
    }

    static List<String> unframe(String payload) {
        List<String> out = new ArrayList<>();
        int i = 0;
        while (i < payload.length()) {
            int colon = payload.indexOf(':', i);
            if (colon < 0) break;
            int n = Integer.parseInt(payload.substring(i, colon));
            if (colon + 1 + n > payload.length()) break;
            out.add(payload.substring(colon + 1, colon + 1 + n));
            i = colon + 1 + n;
        }
        return out;
    }

    static void text(Exchange ex, String body) throws IOException {
        ex.send(200, "text/plain; charset=UTF-8", body.getBytes(StandardCharsets.UTF_8));
    }
}
