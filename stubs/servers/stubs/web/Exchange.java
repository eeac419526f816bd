package stubs.web;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in server plumbing (not product code): one request of the web-service, CDN or wifi-gateway
 * stand-ins, with its query, form or JSON body and cookies read, and the reply helpers.
 */
final class Exchange {
    static final ObjectMapper JSON = new ObjectMapper();

    final HttpExchange http;
    final String method;
    final String path;
    final String rawQuery;
    final Map<String, String> query;
    final Map<String, String> form = new LinkedHashMap<>();
    final Map<String, String> cookies = new LinkedHashMap<>();
    final byte[] bodyBytes;
    JsonNode body;

    Exchange(HttpExchange http) throws IOException {
        this.http = http;
        this.method = http.getRequestMethod().toUpperCase();
        this.path = http.getRequestURI().getRawPath();
        this.rawQuery = http.getRequestURI().getRawQuery();
        this.query = parsePairs(rawQuery);
        this.bodyBytes = http.getRequestBody().readAllBytes();
        String text = new String(bodyBytes, StandardCharsets.UTF_8).trim();
        if (text.startsWith("{") || text.startsWith("[")) {
            try {
                body = JSON.readTree(text);
            } catch (IOException e) {
                body = null;
            }
        } else if (!text.isEmpty()) {
            form.putAll(parsePairs(text));
        }
        for (String header : http.getRequestHeaders().getOrDefault("Cookie", java.util.List.of())) {
            for (String part : header.split(";")) {
                int eq = part.indexOf('=');
                if (eq > 0) {
                    cookies.put(part.substring(0, eq).trim(), part.substring(eq + 1).trim());
                }
            }
        }
    }

    /** A parameter from the JSON body, the form body or the query, in that order; "" if none. */
    String param(String name) {
        if (body != null && body.has(name) && !body.get(name).isNull()) {
            return body.get(name).asText();
        }
        if (form.containsKey(name)) {
            return form.get(name);
        }
        return query.getOrDefault(name, "");
    }

    int intParam(String name, int fallback) {
        try {
            return Integer.parseInt(param(name).trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    /** The URL this request was made to, without its query: the base of paging links. */
    String selfUrl() {
        String host = http.getRequestHeaders().getFirst("Host");
        if (host == null) {
            host = "127.0.0.1:" + http.getLocalAddress().getPort();
        }
        return "http://" + host + path;
    }

    /** The scheme and host of this request, ending in "/". */
    String root() {
        String host = http.getRequestHeaders().getFirst("Host");
        if (host == null) {
            host = "127.0.0.1:" + http.getLocalAddress().getPort();
        }
        return "http://" + host + "/";
    }

    void header(String name, String value) {
        http.getResponseHeaders().add(name, value);
    }

    void json(int status, JsonNode node) throws IOException {
        send(status, "application/json; charset=utf-8", JSON.writeValueAsBytes(node));
    }

    void error(int status, String detail, String code) throws IOException {
        ObjectNode node = JSON.createObjectNode();
        node.put("detail", detail);
        node.put("error_code", code);
        json(status, node);
    }

    void send(int status, String contentType, byte[] data) throws IOException {
        http.getResponseHeaders().set("Content-Type", contentType);
        http.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
        try (OutputStream out = http.getResponseBody()) {
            out.write(data);
        }
    }

    static ObjectNode object() {
        return JSON.createObjectNode();
    }

    static ArrayNode array() {
        return JSON.createArrayNode();
    }

    static Map<String, String> parsePairs(String text) {
        Map<String, String> map = new LinkedHashMap<>();
        if (text == null || text.isEmpty()) {
            return map;
        }
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(decode(key), decode(value));
        }
        return map;
    }

    static String decode(String s) {
        try {
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return s;
        }
    }

    /** The seed folder of a stand-in: stubs/data/PART, or the folder the system property names. */
    static Path dataDir(String part) {
        String configured = System.getProperty("stubs.data");
        Path base = configured != null ? Paths.get(configured) : Paths.get("stubs", "data");
        if (!Files.isDirectory(base.resolve(part))) {
            // Started from a sub-folder: walk up to the project root.
            Path dir = Paths.get("").toAbsolutePath();
            while (dir != null && !Files.isDirectory(dir.resolve("stubs").resolve("data").resolve(part))) {
                dir = dir.getParent();
            }
            if (dir != null) {
                base = dir.resolve("stubs").resolve("data");
            }
        }
        return base.resolve(part);
    }

    static JsonNode read(Path file) {
        try {
            return JSON.readTree(file.toFile());
        } catch (IOException e) {
            throw new IllegalStateException("seed file " + file + ": " + e.getMessage(), e);
        }
    }
}
