/*
 * Answers persistentMenu with the seed menu's titles; otherwise stores each non-empty message
 * under its user_id in memory, with the answer of the last menu title it matches (English ignoring
 * case, Chinese exactly) or the unknown text, and returns the greeting and all turns as HTML.
 */
package stubs.web;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in of the chatbot service (not product code), under /chatbot/ of the web stand-in: the bot's
 * persistent menu (persistentMenu) and its web chat (?user_id&lang&logged_in[&message]), which keeps
 * each chat id's conversation and answers a menu question with the seed's answer
 * (stubs/data/web/chatbot.json). It understands nothing else.
 */
final class Chatbot {
    private final JsonNode seed;
    private final Map<String, List<String[]>> chats = new ConcurrentHashMap<>();

    Chatbot(JsonNode seed) {
        this.seed = seed;
    }

    void handle(Exchange ex) throws IOException {
        boolean zh = ex.param("lang").equals("zh");
        if (ex.path.endsWith("/persistentMenu")) {
            ObjectNode out = Exchange.object();
            ArrayNode menu = out.putArray("persistent_menu");
            seed.path("menu").forEach(m -> menu.add(Exchange.object().put("title", m.path("title").asText())
                    .put("title_zh", m.path("title_zh").asText())));
            ex.json(200, out);
            return;
        }
        List<String[]> chat = chats.computeIfAbsent(ex.param("user_id"), k -> new ArrayList<>());
        String message = ex.param("message");
        if (!message.isEmpty()) {
            String answer = seed.path(zh ? "unknown_zh" : "unknown").asText();
            for (JsonNode m : seed.path("menu")) {
                if (message.equalsIgnoreCase(m.path("title").asText()) || message.equals(m.path("title_zh").asText())) {
                    answer = m.path(zh ? "answer_zh" : "answer").asText();
                }
            }
            chat.add(new String[]{message, answer});
        }
        StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"></head><body>");
        html.append("<p class=\"bot\">").append(escape(seed.path(zh ? "greeting_zh" : "greeting").asText())).append("</p>");
        for (String[] turn : chat) {
            html.append("<p class=\"user\">").append(escape(turn[0])).append("</p><p class=\"bot\">")
                    .append(escape(turn[1])).append("</p>");
        }
        ex.send(200, "text/html; charset=utf-8", html.append("</body></html>").toString().getBytes(StandardCharsets.UTF_8));
    }

    static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
