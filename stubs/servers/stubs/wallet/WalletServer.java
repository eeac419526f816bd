/*
 * Stand-in for the wallet API (the payment widget's LPService, base path /openapi/): a small working
 * replacement on http://127.0.0.1:18081 over WalletStore. Request signatures (nonce, sign) are not
 * checked; errors come as {type, errors:[{code, sub_code, message}]}.
 */
package stubs.wallet;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import stubs.wallet.WalletStore.ApiError;

/** The wallet API stand-in: {@link #start()} serves it; {@link #main} runs it alone. */
public final class WalletServer {
    public static final int PORT = 18081;
    static final String BASE = "http://127.0.0.1:" + PORT + "/openapi/";
    private static HttpServer server;
    private static WalletStore store;
    private static final List<Object[]> ROUTES = new ArrayList<>();
    /** New mobile numbers of partner members found by the lookup, waiting for cag/updatemobile. */
    private static final Map<String, ObjectNode> PENDING_MOBILE = new HashMap<>();
    private static final Map<String, ObjectNode> EMAIL_LINKS = new HashMap<>();

    /** One request: path groups, query, JSON body and the Authorization header. */
    static final class Req {
        String[] path;
        /** The address asked for, as the client wrote it (path and query, from /openapi/ on). */
        String url;
        Map<String, List<String>> query = new LinkedHashMap<>();
        ObjectNode body;
        String authorization;

        String q(String name) {
            List<String> values = query.get(name);
            return values == null ? null : values.get(0);
        }

        int qi(String name, int otherwise) {
            try {
                return Integer.parseInt(q(name));
            } catch (RuntimeException e) {
                return otherwise;
            }
        }

        String b(String name) {
            JsonNode value = body.get(name);
            return value == null || value.isNull() ? null : value.isValueNode() ? value.asText() : value.toString();
        }

        String need(String name) {
            String value = b(name);
            if (value == null || value.isEmpty()) {
                throw new ApiError(400, "missing_parameter", 40010000, "Missing " + name + ".");
            }
            return value;
        }

        ObjectNode me() {
            return store.account(authorization);
        }
    }

    /** A reply with a status other than 200 (the 3-D Secure 307, a redirect, a page). */
    static final class Reply {
        final int status;
        final String type, body, location;

        Reply(int status, String type, String body, String location) {
            this.status = status;
            this.type = type;
            this.body = body;
            this.location = location;
        }
    }

    private WalletServer() {
    }

    public static synchronized void start() throws IOException {
        if (server != null) {
            return;
        }
        reset();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        server.createContext("/openapi/", WalletServer::handle);
        server.start();
        System.out.println("[wallet] wallet API stand-in on " + BASE);
    }

    public static void main(String[] args) throws IOException {
        start();
    }

    /** Reloads the seed data: every account, voucher and payment as the seed files give them. */
    public static synchronized void reset() {
        store = new WalletStore(new File(System.getProperty("wallet.data", "stubs/data/wallet")));
        PENDING_MOBILE.clear();
        EMAIL_LINKS.clear();
    }

    /** The live OTP sent to a mobile number ("65", "81234567") or to an email address (null, email). */
    public static synchronized String otp(String dialingCode, String mobileOrEmail) {
        return store.lastOtp(dialingCode == null ? mobileOrEmail.toLowerCase() : "+" + WalletStore.dial(dialingCode) + " " + mobileOrEmail);
    }

    /** The link of the last verification email sent to an address (opening it verifies the address). */
    public static synchronized String emailLink(String email) {
        for (Map.Entry<String, ObjectNode> e : EMAIL_LINKS.entrySet()) {
            if (e.getValue().path("email_address").asText().equalsIgnoreCase(email)) {
                return BASE + "verify-email/" + e.getKey();
            }
        }
        return null;
    }

    /** Lets every access token lapse, as if expires_in had run out (refresh tokens still work). */
    public static synchronized void expireTokens() {
        for (WalletStore.Session s : store.sessions.values()) {
            s.expiresAt = System.currentTimeMillis() - 1;
        }
    }

    /** Lets every new-device cool-down end, as if its expiry_date had passed. */
    public static synchronized void endCooldowns() {
        for (ObjectNode a : list(store.accounts)) {
            if (a.has("cooldown")) {
                ((ObjectNode) a.get("cooldown")).put("expiry_date", WalletStore.date(System.currentTimeMillis() - 1000));
            }
        }
    }

    // ---- HTTP ----

    private static void handle(HttpExchange ex) throws IOException {
        int status = 200;
        String type = "application/json";
        String body;
        String location = null;
        try {
            Req req = new Req();
            String raw = ex.getRequestURI().getRawPath().substring("/openapi/".length()).replaceFirst("^(%20|\\+)+", "");
            String rawQuery = ex.getRequestURI().getRawQuery();
            req.url = BASE + raw + (rawQuery == null ? "" : "?" + rawQuery);
            if (rawQuery != null) {
                for (String pair : rawQuery.split("&")) {
                    int eq = pair.indexOf('=');
                    String key = decode(eq < 0 ? pair : pair.substring(0, eq));
                    req.query.computeIfAbsent(key, k -> new ArrayList<>()).add(eq < 0 ? "" : decode(pair.substring(eq + 1)));
                }
            }
            req.authorization = ex.getRequestHeaders().getFirst("Authorization");
            try (InputStream in = ex.getRequestBody()) {
                byte[] bytes = in.readAllBytes();
                JsonNode parsed;
                try {
                    parsed = bytes.length == 0 ? null : WalletStore.JSON.readTree(bytes);
                } catch (IOException e) {
                    throw new ApiError(400, "invalid_request", 40000000, "The request body is not JSON.");
                }
                req.body = parsed instanceof ObjectNode ? (ObjectNode) parsed : WalletStore.JSON.createObjectNode();
            }
            Object result = null;
            boolean pathKnown = false;
            for (Object[] route : ROUTES) {
                Matcher m = ((Pattern) route[1]).matcher(raw);
                if (m.matches()) {
                    pathKnown = true;
                    if (route[0].equals(ex.getRequestMethod())) {
                        req.path = new String[m.groupCount()];
                        for (int i = 0; i < req.path.length; i++) {
                            req.path[i] = decode(m.group(i + 1));
                        }
                        @SuppressWarnings("unchecked")
                        Function<Req, Object> handler = (Function<Req, Object>) route[2];
                        synchronized (WalletServer.class) {
                            result = handler.apply(req);
                        }
                        pathKnown = false;
                        break;
                    }
                }
            }
            if (result == null) {
                throw pathKnown ? new ApiError(405, "method_not_allowed", 40500000, "Method not allowed.")
                        : new ApiError(404, "not_found", 40400001, "No such route: " + raw);
            }
            if (result instanceof Reply) {
                Reply reply = (Reply) result;
                status = reply.status;
                type = reply.type;
                body = reply.body;
                location = reply.location;
            } else {
                body = WalletStore.JSON.writeValueAsString(result);
            }
        } catch (ApiError e) {
            status = e.status;
            ObjectNode error = WalletStore.JSON.createObjectNode().put("type", "error");
            error.putArray("errors").addObject().put("code", e.code).put("sub_code", String.valueOf(e.subCode)).put("message", e.getMessage());
            body = error.toString();
        } catch (RuntimeException e) {
            e.printStackTrace();
            status = 500;
            ObjectNode error = WalletStore.JSON.createObjectNode().put("type", "error");
            error.putArray("errors").addObject().put("code", "server_error").put("sub_code", "50000000").put("message", String.valueOf(e));
            body = error.toString();
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        if (location != null) {
            ex.getResponseHeaders().set("Location", location);
        }
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String decode(String s) {
        return URLDecoder.decode(s.replace("+", "%2B"), StandardCharsets.UTF_8);
    }

    private static void route(String method, String path, Function<Req, Object> handler) {
        ROUTES.add(new Object[]{method, Pattern.compile(path.replace("{}", "([^/]+)")), handler});
    }

    private static ObjectNode obj() {
        return WalletStore.JSON.createObjectNode();
    }

    private static ObjectNode ok(String type, String id) {
        return obj().put("type", type).put("id", id).put("succeed", true);
    }

    private static ApiError notFound(String what, long subCode) {
        return new ApiError(404, what + "_not_found", subCode, "This " + what.replace('_', ' ') + " was not found.");
    }

    /** The page of a list that offset and limit ask for, with total_count and has_more. */
    private static ObjectNode page(ObjectNode out, String field, List<? extends JsonNode> all, int offset, int limit) {
        offset = Math.max(0, offset);
        limit = limit <= 0 ? all.size() : limit;
        ArrayNode data = out.putArray(field);
        for (int i = offset; i < Math.min(all.size(), offset + limit); i++) {
            data.add(all.get(i));
        }
        return out.put("offset", offset).put("limit", limit).put("total_count", all.size()).put("has_more", offset + limit < all.size());
    }

    private static List<ObjectNode> list(JsonNode array) {
        List<ObjectNode> out = new ArrayList<>();
        array.forEach(n -> out.add((ObjectNode) n));
        return out;
    }

    // ---- views of the stored records in the widget's response models ----

    private static ObjectNode status(ObjectNode a, int result) {
        ObjectNode out = obj().put("type", "consumer").put("succeed", true).put("result", result);
        if (a == null) {
            return out;
        }
        out.put("id", a.path("cust_no").asText()).put("name", (a.path("first_name").asText() + " " + a.path("last_name").asText()).trim())
                .put("email_verified", a.path("email_verified").asBoolean()).put("ciam_uid", a.path("ciam_uid").asText())
                .put("email_address", a.path("email_address").asText()).put("mobile_number", a.path("mobile_number").asText())
                .put("dialing_code", a.path("dialing_code").asText());
        for (String f : new String[]{"asc_member_id", "asc_card_no", "asc_member_status", "asc_tier_code"}) {
            out.put(f, a.path(f).asText(null));
        }
        out.put("asc_total_pts_bal", a.path("asc_total_pts_bal").asDouble());
        if (a.has("lucky_draw")) {
            out.set("cag_lucky_draw_info", a.get("lucky_draw"));
        }
        return out;
    }

    private static ObjectNode marketVoucher(ObjectNode d) {
        ObjectNode m = store.merchant(d.path("merchant").asText());
        ObjectNode out = obj().put("type", d.path("type").asText()).put("id", d.path("id").asText())
                .put("merchant_name", m.path("merchant_name").asText()).put("discount_cover_image", m.path("merchant_image").asText());
        for (String f : new String[]{"description", "info_msg", "currency_code", "factor", "factor_type", "end_at", "redeem_end_at", "created_at"}) {
            out.put(f, d.path(f).asText());
        }
        return out.put("popularity", d.path("popularity").asInt());
    }

    /** LPVoucherGroup: a deal, with count (left in stock, or held in the wallet) and its outlets. */
    private static ObjectNode voucherGroup(ObjectNode d, int count, String expiredAt) {
        ObjectNode m = store.merchant(d.path("merchant").asText());
        ObjectNode out = marketVoucher(d);
        out.remove("popularity");
        out.remove("created_at");
        out.put("about", d.path("about").asText()).put("sponsor", d.path("sponsor").asText())
                .put("voucher_category", d.path("voucher_category").asText()).put("count", count).put("expired_at", expiredAt)
                .put("merchant_profile_image", m.path("merchant_image").asText()).put("merchant_cover_image", m.path("merchant_image").asText())
                .put("discount_logo_image", "").put("cover_image", "");
        out.set("merchant_outlets", m.get("outlets"));
        return out;
    }

    /** LPVoucher: one voucher held in the wallet, as the payment screens list it. */
    private static ObjectNode voucher(ObjectNode v) {
        ObjectNode d = store.discount(v.path("discount_id").asText());
        ObjectNode out = obj().put("type", "voucher").put("id", v.path("id").asText()).put("voucherid", d.path("id").asText())
                .put("name", d.path("description").asText()).put("discount_type", d.path("type").asText())
                .put("info_msg", d.path("info_msg").asText()).put("promo_msg", d.path("about").asText())
                .put("factor_type", d.path("factor_type").asText()).put("factor", d.path("factor").asText()).put("round_type", "down")
                .put("currency", d.path("currency_code").asText()).put("max_cap", d.path("max_cap").asText(""))
                .put("issued_at", v.path("issued_at").asText()).put("expired_at", v.path("expired_at").asText())
                .put("voucher_category", d.path("voucher_category").asText())
                .put("merchant_name", store.merchant(d.path("merchant").asText()).path("merchant_name").asText())
                .put("discount", d.path("factor").asDouble()).put("allow_multiple_in_category", "CASH".equals(d.path("voucher_category").asText()));
        return out.put("image", "").put("cover_image", "").put("discount_cover_image", "");
    }

    private static ObjectNode liquid(ObjectNode a) {
        ObjectNode l = a.get("liquid_account").deepCopy();
        return l.put("lp_cust_no", a.path("cust_no").asText());
    }

    /** The stored-value account as a payment source (LPCard of type liquid_account_source). */
    private static ObjectNode liquidSource(ObjectNode a) {
        ObjectNode l = (ObjectNode) a.get("liquid_account");
        return obj().put("id", l.path("id").asText()).put("type", "liquid_account_source").put("name", l.path("name").asText())
                .put("currency", l.path("currency").asText()).put("balance", l.path("balance").asText())
                .put("status", l.path("status").asText()).put("image_url", l.path("image_url").asText(""))
                .put("issuer_type", "svc").put("vpa", l.path("vpa").asText(""));
    }

    private static List<ObjectNode> cards(ObjectNode a) {
        List<ObjectNode> out = new ArrayList<>();
        for (ObjectNode c : list(a.get("cards"))) {
            if (!"DELETED".equals(c.path("status").asText())) {
                out.add(c);
            }
        }
        return out;
    }

    private static ObjectNode trx(ObjectNode a, ObjectNode t) {
        ObjectNode out = t.deepCopy();
        ObjectNode m = store.merchant(t.path("payee").asText());
        out.remove("payee");
        String source = String.valueOf(out.remove("source").asText());
        ObjectNode card = WalletStore.find(a.get("cards"), source);
        out.put("card_no", card == null ? source : card.path("last_four").asText()).put("card_brand", card == null ? "MidaLix" : card.path("card_brand").asText())
                .put("payment_type", card == null ? "svc" : card.path("card_type").asText().toLowerCase()).put("exchange_rate", "1")
                .put("created_at", t.path("transaction_date").asText()).put("original_ref_no", t.path("transaction_code").asText());
        if (m != null) {
            out.put("merchant_name", m.path("merchant_name").asText()).put("merchant_profile_image", m.path("merchant_image").asText())
                    .put("outlet_name", m.get("outlets").path(0).path("outlet_name").asText()).put("category", m.path("classification").asText());
        }
        return out;
    }

    private static ObjectNode message(ObjectNode a, ObjectNode n) {
        return n.deepCopy().put("type", "message").put("custNo", a.path("cust_no").asText()).put("status", "SENT").put("deleted", "N")
                .put("trigger_mode", "PUSH").put("app_code", "WALLET").put("target", n.path("target").asText(""));
    }

    private static ObjectNode bill(ObjectNode b) {
        BigDecimal total = BigDecimal.ZERO;
        for (JsonNode item : b.get("items")) {
            total = total.add(BigDecimal.valueOf(item.path("item_unit_price").asDouble()).multiply(BigDecimal.valueOf(item.path("item_quantity").asInt())));
        }
        ObjectNode out = obj().put("id", b.path("id").asText()).put("ref_no", b.path("ref_no").asText()).put("currency", b.path("currency").asText())
                .put("created_at", b.path("created_at").asText()).put("amount", total.setScale(2, RoundingMode.HALF_UP).doubleValue());
        out.set("items", b.get("items"));
        return out;
    }

    private static ObjectNode findBill(String id) {
        for (JsonNode m : store.merchants) {
            ObjectNode b = WalletStore.find(m.get("bills"), id);
            if (b != null) {
                return b;
            }
        }
        return null;
    }

    /** A payment request as the widget reads it (the fields starting with "_" stay here). */
    private static ObjectNode pub(ObjectNode payment) {
        ObjectNode out = payment.deepCopy();
        List<String> hidden = new ArrayList<>();
        out.fieldNames().forEachRemaining(f -> {
            if (f.startsWith("_")) {
                hidden.add(f);
            }
        });
        out.remove(hidden);
        return out;
    }

    private static ObjectNode newPayment(ObjectNode a, ObjectNode merchant, String serviceType, BigDecimal amount) {
        if (amount.signum() <= 0) {
            throw new ApiError(400, "invalid_amount", 40010014, "Please enter an amount above zero.");
        }
        String id = store.nextId("PAY");
        String money = amount.toPlainString();
        ObjectNode p = obj().put("type", "payment_request").put("id", id).put("service_type", serviceType).put("payment_status", "P")
                .put("original_currency", merchant.path("currency_code").asText("SGD")).put("original_amount", money).put("exchange_rate", "1")
                .put("final_currency", merchant.path("currency_code").asText("SGD")).put("final_amount", money).put("payable_amount", money)
                .put("payee", merchant.path("id").asText()).put("payer", a.path("cust_no").asText()).put("discount", "0.00")
                .put("created_at", WalletStore.now()).put("updated_at", WalletStore.now()).put("succeed", true)
                .put("_account", a.path("id").asText());
        store.payments.put(id, p);
        return p;
    }

    private static ObjectNode openPayment(ObjectNode a, String id) {
        ObjectNode p = store.payment(id);
        if (!p.path("_account").asText().equals(a.path("id").asText())) {
            throw notFound("payment", 40010017);
        }
        if (p.path("_expires").asLong(Long.MAX_VALUE) < System.currentTimeMillis() && "P".equals(p.path("payment_status").asText())) {
            p.put("payment_status", "E");
        }
        return p;
    }

    private static ObjectNode pending(ObjectNode a, String id) {
        ObjectNode p = openPayment(a, id);
        if (!"P".equals(p.path("payment_status").asText())) {
            throw new ApiError(409, "payment_closed", 40010018, "This payment is no longer open.");
        }
        return p;
    }

    /** The vouchers in the wallet that a payment to its merchant may use. */
    private static List<ObjectNode> usableVouchers(ObjectNode a, ObjectNode payment) {
        List<ObjectNode> out = new ArrayList<>();
        for (ObjectNode v : list(a.get("vouchers"))) {
            ObjectNode d = store.discount(v.path("discount_id").asText());
            if ("ACTIVE".equals(v.path("status").asText()) && WalletStore.millis(v.path("expired_at").asText()) > System.currentTimeMillis()
                    && d.path("merchant").asText().equals(payment.path("payee").asText())) {
                out.add(voucher(v));
            }
        }
        return out;
    }

    private static ObjectNode cardItem(ObjectNode a, ObjectNode payment, String sourceId, int offset, int limit) {
        ObjectNode items = obj().put("max_vouchers_per_page", 10);
        ArrayNode cards = items.putArray("payment_cards");
        for (ObjectNode c : cards(a)) {
            if ("ACTIVE".equals(c.path("status").asText()) && (sourceId == null || sourceId.equals(c.path("id").asText()))) {
                cards.add(c.deepCopy().put("type", "payment_card_source"));
            }
        }
        ArrayNode svc = items.putArray("liquid_account");
        if (sourceId == null || sourceId.equals(a.get("liquid_account").path("id").asText())) {
            svc.add(liquidSource(a));
        }
        items.putArray("store_value_cards");
        items.putArray("virtual_accounts");
        items.putArray("cash_vouchers");
        items.putArray("membership_cards");
        List<ObjectNode> vouchers = usableVouchers(a, payment);
        ObjectNode paged = page(obj(), "vouchers", vouchers, offset, limit <= 0 ? 10 : limit);
        items.set("vouchers", paged.get("vouchers"));
        items.putObject("vouchers_pagination_info").put("total_count", vouchers.size()).put("limit", paged.get("limit").asInt())
                .put("offset", paged.get("offset").asInt()).put("has_more", paged.get("has_more").asBoolean()).put("pagination_toggle", vouchers.size() > 10);
        return items;
    }

    /** Applies the chosen vouchers to a payment in order: LPPaymentValidateResponse. */
    private static ObjectNode validate(ObjectNode a, ObjectNode p, String source, String discountIds) {
        boolean svc = source != null && source.equals(a.get("liquid_account").path("id").asText());
        ObjectNode card = source == null ? null : WalletStore.find(a.get("cards"), source);
        if (!svc && (card == null || !"ACTIVE".equals(card.path("status").asText()))) {
            throw new ApiError(400, "invalid_source", 40010016, "This payment method can't be used.");
        }
        BigDecimal original = new BigDecimal(p.path("original_amount").asText());
        BigDecimal remaining = original;
        ObjectNode out = obj().put("id", p.path("id").asText()).put("type", "payment_validation").put("original_amount", original.doubleValue())
                .put("original_currency", p.path("original_currency").asText()).put("final_currency", p.path("final_currency").asText())
                .put("source", source).put("exchange_rate", "1");
        ArrayNode discounts = out.putArray("discounts");
        boolean discountUsed = false;
        if (discountIds != null && !discountIds.isEmpty()) {
            for (String id : discountIds.split(",")) {
                ObjectNode v = WalletStore.find(a.get("vouchers"), id.trim());
                ObjectNode d = v == null ? null : store.discount(v.path("discount_id").asText());
                ObjectNode r = discounts.addObject().put("discount_id", id.trim()).put("type", "discount");
                String state;
                String info;
                BigDecimal value = BigDecimal.ZERO;
                BigDecimal applied = BigDecimal.ZERO;
                if (v == null || !"ACTIVE".equals(v.path("status").asText())) {
                    state = "FAILED";
                    info = "This voucher is no longer in your wallet.";
                } else if (WalletStore.millis(v.path("expired_at").asText()) <= System.currentTimeMillis()) {
                    state = "FAILED";
                    info = "This voucher has expired.";
                } else if (!d.path("merchant").asText().equals(p.path("payee").asText())) {
                    state = "NOT_APPLIED";
                    info = "This voucher is not valid at this merchant.";
                } else if (original.compareTo(BigDecimal.valueOf(d.path("min_spend").asDouble())) < 0) {
                    state = "NOT_APPLIED";
                    info = "Min. spend of $" + d.path("min_spend").asText() + " not met.";
                } else if (!"CASH".equals(d.path("voucher_category").asText()) && discountUsed) {
                    state = "NOT_APPLIED";
                    info = "Only one discount voucher can be used per payment.";
                } else if (remaining.signum() == 0) {
                    state = "NOT_APPLIED";
                    info = "Nothing is left to pay.";
                } else {
                    value = WalletStore.voucherValue(d, original);
                    applied = value.min(remaining);
                    state = value.compareTo(remaining) > 0 ? "OVER_APPLIED" : "APPLIED";
                    info = state.equals("APPLIED") ? "Applied." : "Only $" + applied.toPlainString() + " of this voucher is used.";
                    remaining = remaining.subtract(applied);
                    discountUsed |= !"CASH".equals(d.path("voucher_category").asText());
                }
                r.put("state", state).put("state_info", info).put("discount_type", d == null ? "" : d.path("type").asText())
                        .put("discount_amount", applied.doubleValue()).put("voucher_amount", value.doubleValue());
                r.set("discount_item", v == null ? obj().put("id", id.trim()) : voucher(v));
            }
        }
        return out.put("final_amount", remaining.doubleValue());
    }

    private static String hmacTotp(String secret, long window) throws Exception {
        byte[] data = new byte[8];
        for (int i = 7; window > 0; window >>= 8) {
            data[i--] = (byte) (window & 0xFF);
        }
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(secret.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        byte[] hash = mac.doFinal(data);
        int offset = hash[hash.length - 1] & 15;
        long truncated = 0;
        for (int i = offset; i < offset + 4; i++) {
            truncated = (truncated << 8) | (hash[i] & 0xFF);
        }
        return String.format("%08d", (truncated & 0x7FFFFFFFL) % 100_000_000L);
    }

    /** hex(SHA-256(salt + TOTP)) over the 30-second windows around now, as the widget hashes it. */
    private static boolean totpMatches(String secret, String salt, String hashed) {
        try {
            long window = System.currentTimeMillis() / 1000 / 30;
            for (long w = window - 1; w <= window + 1; w++) {
                byte[] digest = MessageDigest.getInstance("SHA-256").digest((salt + hmacTotp(secret, w)).getBytes(StandardCharsets.US_ASCII));
                StringBuilder hex = new StringBuilder();
                for (byte x : digest) {
                    hex.append(String.format("%02x", x));
                }
                if (hex.toString().equalsIgnoreCase(hashed)) {
                    return true;
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return false;
    }

    private static String mobileKey(Req r) {
        return "+" + WalletStore.dial(r.need("dialing_code")) + " " + r.need("mobile_number");
    }

    private static void checkEmail(ObjectNode me, String email) {
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            throw new ApiError(400, "invalid_email", 40010010, "Please enter a valid email address.");
        }
        ObjectNode holder = store.accountBy("email_address", email);
        if (holder != null && holder != me) {
            throw new ApiError(409, "email_in_use", 40010002, "This email address is already registered.");
        }
    }

    private static void checkNewPin(String pin) {
        if (pin == null || !pin.matches("\\d{6}")) {
            throw new ApiError(400, "invalid_pin_format", 40010012, "Your PIN must be 6 digits.");
        }
    }

    private static void sendEmailLink(ObjectNode a) {
        String token = UUID.randomUUID().toString();
        EMAIL_LINKS.values().removeIf(x -> x == a);
        EMAIL_LINKS.put(token, a);
        System.out.println("[wallet] verification email to " + a.path("email_address").asText() + ": " + BASE + "verify-email/" + token);
    }

    private static void addDevice(ObjectNode a, Req r) {
        ObjectNode device = WalletStore.find(a.get("devices"), r.b("device_id"));
        if (device == null) {
            device = ((ArrayNode) a.get("devices")).addObject().put("id", r.b("device_id"));
        }
        for (String f : new String[]{"device_uid", "device_token", "device_type", "device_model", "device_os", "app_ver"}) {
            device.put(f, r.b(f));
        }
        device.put("last_login", WalletStore.now());
    }

    private static ObjectNode register(Req r) {
        String key = mobileKey(r);
        if (store.accountByMobile(r.need("dialing_code"), r.need("mobile_number")) != null) {
            throw new ApiError(409, "mobile_in_use", 40010001, "This mobile number is already registered.");
        }
        checkNewPin(r.b("pin"));
        String email = r.b("email_address");
        if (email != null && !email.isEmpty()) {
            checkEmail(null, email);
        }
        store.checkOtp(key, r.need("otp"));
        String n = store.nextId("");
        ObjectNode a = store.accounts.addObject().put("id", "C" + n).put("cust_no", "LP" + n).put("dialing_code", WalletStore.dial(r.b("dialing_code")))
                .put("mobile_number", r.b("mobile_number")).put("pin", r.b("pin")).put("first_name", r.b("first_name"))
                .put("last_name", r.b("last_name")).put("email_address", email).put("email_verified", false)
                .put("ciam_uid", r.b("ciam_uid") == null || r.b("ciam_uid").isEmpty() ? "ciam-" + n : r.b("ciam_uid"))
                .put("asc_member_id", r.b("asc_member_id")).put("blocked", false);
        a.putObject("liquid_account").put("id", "SVC" + n).put("name", "Wallet Balance").put("currency", "SGD").put("balance", "0.00")
                .put("image_url", "").put("issuer_type", "svc").put("issuer_message", "").put("status", "ACTIVE")
                .put("created_at", WalletStore.now()).put("updated_at", WalletStore.now()).put("vpa", "+" + WalletStore.dial(r.b("dialing_code")) + r.b("mobile_number") + "#WLT");
        for (String f : new String[]{"devices", "cards", "vouchers", "voucher_actions", "transactions", "messages"}) {
            a.putArray(f);
        }
        a.putObject("campaigns");
        addDevice(a, r);
        if (email != null && !email.isEmpty()) {
            sendEmailLink(a);
        }
        return store.openSession(a, null);
    }

    /** Moves an account to a new mobile number, proven by its PIN and an OTP sent to that number. */
    private static ObjectNode updateMobile(Req r, ObjectNode a) {
        String key = mobileKey(r);
        store.checkPin(a, r.need("pin"), 40100001);
        if (store.accountByMobile(r.b("dialing_code"), r.b("mobile_number")) != null) {
            throw new ApiError(409, "mobile_in_use", 40010001, "This mobile number is already registered.");
        }
        store.checkOtp(key, r.need("otp"));
        a.put("dialing_code", WalletStore.dial(r.b("dialing_code"))).put("mobile_number", r.b("mobile_number"));
        PENDING_MOBILE.remove(key);
        return status(a, 0);
    }

    private static ObjectNode merchantByQr(String qr) {
        for (ObjectNode m : list(store.merchants)) {
            String code = m.path("qr").asText();
            if (qr.equals(code) || qr.startsWith(code + ";")) {
                return m;
            }
        }
        throw new ApiError(400, "invalid_qr", 40010019, "This QR code is not supported.");
    }

    /** LPQRData of a merchant QR: "WALLETQR:P1001", optionally ";amount=12.50" for a fixed amount. */
    private static ObjectNode decodeQr(String qr) {
        if (qr == null || qr.isEmpty()) {
            throw new ApiError(400, "invalid_qr", 40010019, "This QR code is not supported.");
        }
        ObjectNode m = merchantByQr(qr);
        Matcher amount = Pattern.compile(";amount=([0-9.]+)").matcher(qr);
        ObjectNode outlet = (ObjectNode) m.get("outlets").path(0);
        ObjectNode out = obj().put("type", "qr_data").put("service_type", m.path("service_type").asText()).put("payee", m.path("id").asText())
                .put("merchant_id", m.path("merchant_id").asText()).put("outlet_id", m.path("outlet_id").asText())
                .put("terminal_id", m.path("terminal_id").asText()).put("merchant_name", m.path("merchant_name").asText())
                .put("outlet_name", outlet.path("outlet_name").asText()).put("display_name", m.path("merchant_name").asText())
                .put("display_picture", m.path("merchant_image").asText()).put("currency_code", m.path("currency_code").asText())
                .put("amount", amount.find() ? WalletStore.money(amount.group(1)).toPlainString() : "").put("raw_data", qr)
                .put("sgqr_additional_cs", "").put("asc_outlet_code", m.path("outlet_id").asText());
        for (ObjectNode b : list(m.get("bills"))) {
            if (!"PAID".equals(b.path("status").asText())) {
                out.put("order_id", b.path("id").asText());
                break;
            }
        }
        return out;
    }

    private static List<ObjectNode> liveDiscounts() {
        List<ObjectNode> out = new ArrayList<>();
        for (ObjectNode d : list(store.discounts)) {
            if (WalletStore.millis(d.path("end_at").asText()) > System.currentTimeMillis() && d.path("stock").asInt() > 0) {
                out.add(d);
            }
        }
        return out;
    }

    private static double distanceKm(ObjectNode merchant, double lat, double lon) {
        double best = Double.MAX_VALUE;
        for (JsonNode o : merchant.get("outlets")) {
            double dLat = Math.toRadians(o.path("latitude").asDouble() - lat);
            double dLon = Math.toRadians(o.path("longitude").asDouble() - lon);
            double h = Math.pow(Math.sin(dLat / 2), 2)
                    + Math.cos(Math.toRadians(lat)) * Math.cos(Math.toRadians(o.path("latitude").asDouble())) * Math.pow(Math.sin(dLon / 2), 2);
            best = Math.min(best, 6371 * 2 * Math.asin(Math.sqrt(h)));
        }
        return best;
    }

    /**
     * Live deals by popularity, newest first, or within 10 km of a point, nearest first; the point
     * 0,0 (the widget's first nearby request, before it knows the position) gives them all.
     */
    private static List<ObjectNode> marketplace(String type, String latitude, String longitude) {
        List<ObjectNode> deals = liveDiscounts();
        if ("nearby".equalsIgnoreCase(type)) {
            double lat = Double.parseDouble(latitude == null ? "0" : latitude);
            double lon = Double.parseDouble(longitude == null ? "0" : longitude);
            if (lat != 0 || lon != 0) {
                deals.removeIf(d -> distanceKm(store.merchant(d.path("merchant").asText()), lat, lon) > 10);
                deals.sort(Comparator.comparingDouble(d -> distanceKm(store.merchant(d.path("merchant").asText()), lat, lon)));
            }
        } else if ("newest".equalsIgnoreCase(type)) {
            deals.sort(Comparator.comparingLong((ObjectNode d) -> WalletStore.millis(d.path("created_at").asText())).reversed());
        } else {
            deals.sort(Comparator.comparingInt((ObjectNode d) -> d.path("popularity").asInt()).reversed());
        }
        List<ObjectNode> out = new ArrayList<>();
        deals.forEach(d -> out.add(marketVoucher(d)));
        return out;
    }

    private static List<ObjectNode> merchantsWithDeals() {
        List<ObjectNode> out = new ArrayList<>();
        for (ObjectNode m : list(store.merchants)) {
            int count = 0;
            for (ObjectNode d : liveDiscounts()) {
                count += d.path("merchant").asText().equals(m.path("id").asText()) ? 1 : 0;
            }
            if (count > 0) {
                out.add(obj().put("type", "merchant").put("id", m.path("id").asText()).put("merchant_name", m.path("merchant_name").asText())
                        .put("merchant_image", m.path("merchant_image").asText()).put("classification", m.path("classification").asText()).put("count", count));
            }
        }
        return out;
    }

    private static List<ObjectNode> transactions(ObjectNode a, String source, boolean newest) {
        List<ObjectNode> out = new ArrayList<>();
        for (ObjectNode t : list(a.get("transactions"))) {
            if (source == null || source.isEmpty() || source.equalsIgnoreCase("all") || source.equals(t.path("source").asText())) {
                out.add(trx(a, t));
            }
        }
        Comparator<ObjectNode> byDate = Comparator.comparingLong(t -> WalletStore.millis(t.path("transaction_date").asText()));
        out.sort(newest ? byDate.reversed() : byDate);
        return out;
    }

    private static ObjectNode campaignDetail(ObjectNode a, ObjectNode c) {
        ObjectNode out = obj().put("type", "campaign").put("id", c.path("id").asText());
        for (String f : new String[]{"title", "description", "image_url", "banner_url", "start_date", "end_date", "tnc"}) {
            out.put(f, c.path(f).asText());
        }
        String status = a == null ? null : a.path("campaigns").path(c.path("id").asText()).asText(null);
        out.put("participate_status", status != null ? status : c.path("participants").asInt() >= c.path("capacity").asInt() ? "fully_redeemed" : "available");
        long start = WalletStore.millis(c.path("start_date").asText());
        long end = WalletStore.millis(c.path("end_date").asText());
        BigDecimal spend = BigDecimal.ZERO;
        int count = 0;
        if (a != null && status != null) {
            for (JsonNode t : a.get("transactions")) {
                long at = WalletStore.millis(t.path("transaction_date").asText());
                if (at >= start && at <= end && "A".equals(t.path("transaction_status").asText())) {
                    spend = spend.add(new BigDecimal(t.path("final_amount").asText("0")));
                    count++;
                }
            }
        }
        ObjectNode meta = out.putObject("metadata").put("total_spend_amount", spend.doubleValue()).put("total_txn_count", count)
                .put("last_update_date", WalletStore.now());
        meta.set("milestone_spending", c.get("milestone_spending"));
        meta.set("milestone_counting", c.get("milestone_counting"));
        return out;
    }

    private static boolean live(JsonNode n) {
        long now = System.currentTimeMillis();
        return WalletStore.millis(n.path("start_date").asText()) <= now && now <= WalletStore.millis(n.path("end_date").asText());
    }

    // ---- the routes of LPService ----

    static {
        // accounts, sign-in and sessions
        route("POST", "v1/consumer/account/cag/lookup/mobile", r -> {
            ObjectNode byMobile = store.accountByMobile(r.need("dialing_code"), r.need("mobile_number"));
            ObjectNode byMember = store.accountBy("ciam_uid", r.b("ciam_uid"));
            byMember = byMember != null ? byMember : store.accountBy("asc_member_id", r.b("asc_member_id"));
            if (byMobile != null) {
                if (byMobile.path("blocked").asBoolean()) {
                    return status(byMobile, 8);
                }
                if (byMember != null && byMember != byMobile) {
                    return status(null, 3);
                }
                String email = r.b("email_address");
                return status(byMobile, email != null && !email.equalsIgnoreCase(byMobile.path("email_address").asText()) ? 4 : 0);
            }
            if (byMember != null) {
                if (byMember.path("blocked").asBoolean()) {
                    return status(byMember, 8);
                }
                PENDING_MOBILE.put(mobileKey(r), byMember);
                return status(byMember, 1);
            }
            return status(null, store.accountBy("email_address", r.b("email_address")) != null ? 5 : 2);
        });
        route("POST", "v2/auth/consumer/login", r -> {
            ObjectNode a = store.accountByMobile(r.need("dialing_code"), r.need("mobile_number"));
            if (a == null) {
                throw new ApiError(404, "account_not_found", 40010001, "This mobile number is not registered.");
            }
            store.checkPin(a, r.b("pin"), 40110002);
            boolean newDevice = a.get("devices").size() > 0 && WalletStore.find(a.get("devices"), r.b("device_id")) == null;
            addDevice(a, r);
            ObjectNode cooldown = null;
            if (newDevice) {
                cooldown = obj().put("reason_code", "D").put("expiry_date", WalletStore.date(System.currentTimeMillis() + 12 * 3_600_000L));
                a.set("cooldown", cooldown);
            }
            return store.openSession(a, cooldown);
        });
        route("POST", "v1/auth/consumer/biometric", r -> {
            for (ObjectNode a : list(store.accounts)) {
                ObjectNode d = WalletStore.find(a.get("devices"), r.b("device_id"));
                if (d != null && d.hasNonNull("secret") && totpMatches(d.get("secret").asText(), d.path("salt").asText(), r.need("hashed_totp"))) {
                    if (a.path("blocked").asBoolean()) {
                        throw new ApiError(403, "account_locked", 40110001, "Your account is locked. Please contact support.");
                    }
                    return store.openSession(a, null);
                }
            }
            throw new ApiError(401, "invalid_biometric", 40110003, "Biometric sign-in failed. Please sign in with your PIN.");
        });
        route("POST", "v1/auth/consumer/refresh", r -> store.refresh(r.need("refresh_token")));
        route("POST", "v1/auth/consumer/logout", r -> {
            ObjectNode a = r.me();
            store.endSessions(a);
            return status(a, 0);
        });
        route("POST", "v2/consumer/account/registration", WalletServer::register);
        route("POST", "v1/consumer/account/cag/registration", WalletServer::register);
        route("POST", "v1/consumer/device/enroll", r -> {
            ObjectNode a = r.me();
            addDevice(a, r);
            byte[] secret = new byte[20];
            store.random.nextBytes(secret);
            StringBuilder hex = new StringBuilder();
            for (byte x : secret) {
                hex.append(String.format("%02x", x));
            }
            WalletStore.find(a.get("devices"), r.b("device_id")).put("secret", hex.toString()).put("salt", r.b("device_salt"));
            return obj().put("type", "device_enrollment").put("id", r.b("device_id")).put("secret", hex.toString());
        });
        route("POST", "v1/consumer/device/withdraw", r -> {
            ObjectNode d = WalletStore.find(r.me().get("devices"), r.b("device_id"));
            if (d == null || !d.hasNonNull("secret")) {
                throw new ApiError(404, "biometric_not_found", 40400000, "Biometric sign-in is not set up on this device.");
            }
            d.remove("secret");
            return obj().put("type", "device_withdrawal").put("id", d.path("id").asText());
        });
        route("GET", "v1/consumer/account", r -> {
            ObjectNode a = r.me();
            ObjectNode out = status(a, 0);
            // a new device's cool-down holds until its expiry_date
            if (a.has("cooldown") && WalletStore.millis(a.get("cooldown").path("expiry_date").asText()) > System.currentTimeMillis()) {
                out.set("cooldown_info", a.get("cooldown"));
            }
            return out;
        });
        route("POST", "v1/consumer/account/block", r -> {
            ObjectNode a = r.me();
            if (r.b("pin") != null) {
                store.checkPin(a, r.b("pin"), 40110002);
            }
            a.put("blocked", true);
            ((ObjectNode) a.get("liquid_account")).put("status", "BLOCKED");
            store.endSessions(a);
            return ok("block_account", a.path("cust_no").asText());
        });

        // OTPs, PIN, mobile number and email
        route("POST", "v1/consumer/account/otp", r -> {
            if ("EMAIL".equalsIgnoreCase(r.b("channel"))) {
                ObjectNode a = store.accountByMobile(r.need("dialing_code"), r.need("mobile_number"));
                if (a == null || a.path("email_address").asText().isEmpty()) {
                    throw new ApiError(404, "account_not_found", 40010001, "This mobile number has no email address registered.");
                }
                return store.sendOtp(a.path("email_address").asText().toLowerCase());
            }
            return store.sendOtp(mobileKey(r));
        });
        route("POST", "v1/consumer/account/otp/validation", r -> {
            String key = mobileKey(r);
            if ("EMAIL".equalsIgnoreCase(r.b("channel"))) {
                ObjectNode a = store.accountByMobile(r.b("dialing_code"), r.b("mobile_number"));
                key = a == null ? key : a.path("email_address").asText().toLowerCase();
            }
            boolean valid = store.otpMatches(key, r.need("otp"), false);
            return obj().put("type", "VALIDATION").put("resend_interval", WalletStore.OTP_RESEND_INTERVAL)
                    .put("expiry", WalletStore.OTP_EXPIRY).put("allow_resend", true).put("valid", valid);
        });
        route("POST", "v1/auth/consumer/pin/reset", r -> {
            ObjectNode a = store.accountByMobile(r.need("dialing_code"), r.need("mobile_number"));
            if (a == null) {
                throw new ApiError(404, "account_not_found", 40010001, "This mobile number is not registered.");
            }
            checkNewPin(r.b("pin"));
            if (a.path("pin").asText().equals(r.b("pin"))) {
                throw new ApiError(400, "pin_reused", 40010030, "Your new PIN must differ from your current PIN.");
            }
            // the widget's reset screens send this OTP to the account's email (channel EMAIL); others to the mobile
            String email = a.path("email_address").asText().toLowerCase();
            store.checkOtp(store.lastOtp(email) != null ? email : mobileKey(r), r.need("otp"));
            a.put("pin", r.b("pin")).put("pin_tries", 0);
            store.endSessions(a);
            return status(a, 0);
        });
        route("POST", "v1/auth/consumer/pin/update", r -> {
            ObjectNode a = r.me();
            store.checkPin(a, r.need("current_pin"), 40100001);
            checkNewPin(r.b("new_pin"));
            if (a.path("pin").asText().equals(r.b("new_pin"))) {
                throw new ApiError(400, "pin_reused", 40010030, "Your new PIN must differ from your current PIN.");
            }
            a.put("pin", r.b("new_pin"));
            return status(a, 0);
        });
        route("POST", "v1/consumer/account/me/updatemobile/validation", r -> {
            ObjectNode a = r.me();
            store.checkPin(a, r.need("pin"), 40100001);
            ObjectNode holder = store.accountByMobile(r.need("dialing_code"), r.need("mobile_number"));
            if (holder == a) {
                throw new ApiError(400, "same_mobile", 40010009, "This is already your mobile number.");
            }
            if (holder != null) {
                throw new ApiError(409, "mobile_in_use", 40010001, "This mobile number is already registered.");
            }
            return store.sendOtp(mobileKey(r));
        });
        route("POST", "v1/consumer/account/me/updatemobile", r -> updateMobile(r, r.me()));
        route("POST", "v1/consumer/account/cag/updatemobile", r -> {
            ObjectNode a = PENDING_MOBILE.get(mobileKey(r));
            if (a == null) {
                throw new ApiError(400, "mobile_not_verified", 40010003, "Please start again from your profile.");
            }
            return updateMobile(r, a);
        });
        route("POST", "v1/consumer/account/me/emailotp", r -> {
            String email = r.need("email_address");
            checkEmail(r.me(), email);
            return store.sendOtp(email.toLowerCase());
        });
        route("POST", "v1/consumer/account/me/updateemail", r -> {
            ObjectNode a = r.me();
            String email = r.need("email_address");
            checkEmail(a, email);
            store.checkOtp(email.toLowerCase(), r.need("otp"));
            a.put("email_address", email).put("email_verified", true);
            return status(a, 0);
        });
        route("POST", "v1/consumer/account/registeremailandname", r -> {
            ObjectNode a = r.me();
            String email = r.need("email_address");
            checkEmail(a, email);
            a.put("email_address", email).put("first_name", r.need("first_name")).put("email_verified", false);
            sendEmailLink(a);
            return ok("email_registration", email).put("accept_request", true);
        });
        route("POST", "v1/consumer/account/emailverification", r -> {
            ObjectNode a = r.me();
            String email = r.b("email_address") == null ? a.path("email_address").asText() : r.b("email_address");
            if (!email.equalsIgnoreCase(a.path("email_address").asText())) {
                if (!"true".equals(r.b("force_update")) && !"1".equals(r.b("force_update"))) {
                    throw new ApiError(409, "email_mismatch", 40010002, "This is not the email address on your account.");
                }
                checkEmail(a, email);
                a.put("email_address", email).put("email_verified", false);
            }
            if (a.path("email_verified").asBoolean()) {
                return ok("service_request", email).put("accept_request", false);
            }
            sendEmailLink(a);
            return ok("service_request", email).put("accept_request", true);
        });
        route("GET", "verify-email/{}", r -> {
            ObjectNode a = EMAIL_LINKS.remove(r.path[0]);
            if (a == null) {
                return new Reply(404, "text/html", "<html><body>This link has expired.</body></html>", null);
            }
            a.put("email_verified", true);
            return new Reply(200, "text/html", "<html><body>" + a.path("email_address").asText() + " is verified.</body></html>", null);
        });

        // cards and the stored-value account
        route("GET", "v1/consumer/wallet/paymentcards", r -> {
            ObjectNode out = obj().put("type", "payment_cards").put("succeed", true);
            out.putArray("items").addAll(cards(r.me()));
            return out;
        });
        route("GET", "v1/consumer/wallet/paymentcards/{}", r -> {
            ObjectNode c = WalletStore.find(r.me().get("cards"), r.path[0]);
            if (c == null || "DELETED".equals(c.path("status").asText())) {
                throw notFound("card", 40300005);
            }
            return c;
        });
        route("POST", "v1/consumer/wallet/paymentcards", r -> {
            ObjectNode a = r.me();
            String pan = r.need("pan").replaceAll("\\s", "");
            int sum = 0;
            for (int i = 0; i < pan.length(); i++) {
                int digit = pan.charAt(pan.length() - 1 - i) - '0';
                digit = i % 2 == 1 ? (digit * 2 > 9 ? digit * 2 - 9 : digit * 2) : digit;
                sum += digit;
            }
            if (!pan.matches("\\d{13,19}") || sum % 10 != 0) {
                throw new ApiError(400, "invalid_card", 40010006, "Please check your card number.");
            }
            int month = Integer.parseInt(r.need("expiry_month"));
            int year = Integer.parseInt(r.need("expiry_year"));
            year = year < 100 ? 2000 + year : year;
            java.time.YearMonth now = java.time.YearMonth.now();
            if (month < 1 || month > 12 || java.time.YearMonth.of(year, month).isBefore(now) || !r.need("cvv").matches("\\d{3,4}")) {
                throw new ApiError(400, "invalid_card_details", 40010011, "Please check the expiry date and CVV.");
            }
            for (ObjectNode c : cards(a)) {
                if (pan.startsWith(c.path("bin").asText()) && pan.endsWith(c.path("last_four").asText())) {
                    throw new ApiError(409, "card_exists", 40010005, "This card is already in your wallet.");
                }
            }
            String id = store.nextId("PC");
            String brand = pan.startsWith("4") ? "VISA" : pan.startsWith("5") ? "MASTERCARD" : pan.startsWith("3") ? "AMEX" : "CARD";
            ((ArrayNode) a.get("cards")).addObject().put("id", id).put("type", "payment_card").put("currency", "SGD")
                    .put("expiry_month", String.format("%02d", month)).put("expiry_year", String.valueOf(year))
                    .put("expiry_date", String.format("%02d%02d", year % 100, month)).put("issuer", "Card issuer").put("card_brand", brand)
                    .put("last_four", pan.substring(pan.length() - 4)).put("bin", pan.substring(0, 6)).put("status", "PENDING")
                    .put("cardholder", r.b("card_holder")).put("card_type", "CRC").put("name", brand + " " + pan.substring(pan.length() - 4))
                    .put("is_verified", false).put("created_at", WalletStore.now()).put("updated_at", WalletStore.now());
            ObjectNode out = ok("payment_card", id).put("acs_type", "get").put("acs_url", BASE + "acs/" + id)
                    .put("callback_url", BASE + "acs/" + id + "/result").put("message", "Please verify the card with its issuer.");
            out.putArray("acs_data");
            return new Reply(307, "application/json", out.toString(), null);
        });
        route("GET", "acs/{}", r -> {
            ObjectNode c = null;
            for (ObjectNode a : list(store.accounts)) {
                c = c != null ? c : WalletStore.find(a.get("cards"), r.path[0]);
            }
            if (c == null || !"PENDING".equals(c.path("status").asText())) {
                return new Reply(302, "text/html", "", BASE + "acs/" + r.path[0] + "/result?status=failed");
            }
            c.put("status", "ACTIVE").put("is_verified", true).put("updated_at", WalletStore.now());
            return new Reply(302, "text/html", "", BASE + "acs/" + r.path[0] + "/result?status=ok");
        });
        route("GET", "acs/{}/result", r -> new Reply(200, "text/html", "<html><body>" + r.q("status") + "</body></html>", null));
        route("POST", "v1/consumer/wallet/paymentcards/{}/delete", r -> {
            ObjectNode a = r.me();
            ObjectNode c = WalletStore.find(a.get("cards"), r.path[0]);
            if (c == null || "DELETED".equals(c.path("status").asText())) {
                throw notFound("card", 40300005);
            }
            c.put("status", "DELETED").put("updated_at", WalletStore.now());
            ObjectNode out = ok("payment_card", r.path[0]).put("message", "Card removed.");
            out.putArray("items").addAll(cards(a));
            return out;
        });
        route("GET", "v1/consumer/wallet/liquidaccount", r -> {
            ObjectNode a = r.me();
            ObjectNode out = obj().put("type", "liquid_account").put("cust_no", a.path("cust_no").asText());
            out.set("linked_liquid_account", liquid(a));
            return out;
        });
        route("POST", "v1/consumer/wallet/liquidaccount/{}/unlink", r -> {
            ObjectNode l = ((ObjectNode) r.me().get("liquid_account"));
            if (!l.path("id").asText().equals(r.path[0]) || "UNLINKED".equals(l.path("status").asText())) {
                throw notFound("account", 40300001);
            }
            l.put("status", "UNLINKED").put("updated_at", WalletStore.now());
            return ok("unlink", r.path[0]);
        });
        route("GET", "v1/consumer/wallet/liquidaccount/showmyqr", r -> {
            ObjectNode a = r.me();
            return obj().put("type", "paynow_qr").put("qr_code", "WALLETTOPUP:" + a.get("liquid_account").path("vpa").asText() + ";cust=" + a.path("cust_no").asText());
        });
        route("GET", "v1/lookup/countries/registration", r -> {
            ObjectNode out = obj().put("type", "countries");
            out.set("items", store.countries);
            return out;
        });

        // transactions
        route("GET", "v1/consumer/transactions", r -> page(obj().put("type", "transactions"), "data",
                transactions(r.me(), r.q("Source"), !"false".equals(r.q("Newest"))), r.qi("offset", 0), r.qi("limit", 20)));
        route("GET", "v1/consumer/transactions/paymentcards/{}", r -> page(obj().put("type", "transactions"), "data",
                transactions(r.me(), r.path[0], true), 0, 0));
        route("GET", "v1/consumer/transactions/{}", r -> {
            ObjectNode a = r.me();
            ObjectNode t = WalletStore.find(a.get("transactions"), r.path[0]);
            if (t == null) {
                throw notFound("transaction", 40010024);
            }
            return trx(a, t);
        });

        // deals, merchants and the voucher wallet
        route("GET", "v1/consumer/vouchers/marketplace", r -> page(obj().put("type", "marketplace_vouchers").put("url", r.url), "data",
                marketplace(r.q("type"), r.q("latitude"), r.q("longitude")), r.qi("offset", 0), r.qi("limit", 10)));
        route("GET", "v1/consumer/vouchers/market/nearby", r -> page(obj().put("type", "nearby_vouchers"), "data",
                marketplace("nearby", r.q("latitude"), r.q("longitude")), r.qi("offset", 0), r.qi("limit", 10)));
        route("GET", "v1/consumer/vouchers/market", r -> {
            List<ObjectNode> vouchers = marketplace("popularity", null, null);
            ObjectNode out = page(obj().put("type", "marketplace"), "data", merchantsWithDeals(), 0, 0);
            out.putArray("items").addAll(vouchers);
            return out;
        });
        route("GET", "v1/consumer/vouchers/marketplace/{}", r -> {
            ObjectNode d = store.discount(r.path[0]);
            if (d == null) {
                throw notFound("voucher", 40010025);
            }
            return voucherGroup(d, d.path("stock").asInt(), d.path("redeem_end_at").asText());
        });
        route("GET", "v1/merchants/countby/voucher", r -> page(obj().put("type", "merchants"), "data", merchantsWithDeals(),
                r.qi("offset", 0), r.qi("limit", 10)));
        route("GET", "v1/merchants/{}/vouchers", r -> {
            ObjectNode m = store.merchant(r.path[0]);
            if (m == null) {
                throw notFound("merchant", 40010026);
            }
            ObjectNode out = obj().put("type", "merchant_vouchers").put("merchant_name", m.path("merchant_name").asText())
                    .put("merchant_profile_image", m.path("merchant_image").asText());
            ArrayNode vouchers = out.putArray("vouchers");
            for (ObjectNode d : liveDiscounts()) {
                if (d.path("merchant").asText().equals(m.path("id").asText())) {
                    vouchers.add(voucherGroup(d, d.path("stock").asInt(), d.path("redeem_end_at").asText()));
                }
            }
            return out;
        });
        route("POST", "v1/consumer/vouchers/save/merchant", r -> {
            ObjectNode a = r.me();
            List<String> saved = new ArrayList<>();
            for (String id : r.need("voucher_ids").split(",")) {
                ObjectNode d = store.discount(id.trim());
                if (d == null || !liveDiscounts().contains(d)) {
                    throw new ApiError(410, "voucher_unavailable", 40010027, "This deal is no longer available.");
                }
                for (JsonNode v : a.get("vouchers")) {
                    if (v.path("discount_id").asText().equals(d.path("id").asText()) && "ACTIVE".equals(v.path("status").asText())) {
                        throw new ApiError(409, "voucher_saved", 40010028, "This voucher is already in your wallet.");
                    }
                }
                String vid = store.nextId("V");
                String now = WalletStore.now();
                ((ArrayNode) a.get("vouchers")).addObject().put("id", vid).put("discount_id", d.path("id").asText()).put("issued_at", now)
                        .put("status", "ACTIVE").put("expired_at", WalletStore.voucherExpiry(d));
                ((ArrayNode) a.get("voucher_actions")).addObject().put("voucher_id", vid).put("discount_id", d.path("id").asText())
                        .put("action", "Saved to Wallet").put("reference_number", vid).put("action_date", now);
                d.put("stock", d.path("stock").asInt() - 1).put("popularity", d.path("popularity").asInt() + 1);
                saved.add(d.path("id").asText());
            }
            // the ids of the saved deals: the wallet lists and opens its vouchers by their deal's id
            return ok("voucher", String.join(",", saved));
        });
        route("GET", "v1/consumer/vouchers/wallet", r -> {
            Map<String, ObjectNode> groups = new LinkedHashMap<>();
            int total = 0;
            for (ObjectNode v : list(r.me().get("vouchers"))) {
                if ("ACTIVE".equals(v.path("status").asText()) && WalletStore.millis(v.path("expired_at").asText()) > System.currentTimeMillis()) {
                    String day = v.path("expired_at").asText().substring(0, 10);
                    ObjectNode d = store.discount(v.path("discount_id").asText());
                    ObjectNode g = groups.computeIfAbsent(d.path("id").asText() + "/" + day, k -> voucherGroup(d, 0, v.path("expired_at").asText()));
                    g.put("count", g.path("count").asInt() + 1);
                    total++;
                }
            }
            ObjectNode out = obj().put("type", "wallet_vouchers").put("main_text", "You have " + total + (total == 1 ? " voucher" : " vouchers"));
            out.putArray("items").addAll(groups.values());
            return out;
        });
        route("GET", "v1/consumer/vouchers/wallet/{}/{}", r -> {
            ObjectNode group = null;
            for (ObjectNode v : list(r.me().get("vouchers"))) {
                if ("ACTIVE".equals(v.path("status").asText()) && v.path("discount_id").asText().equals(r.path[0])
                        && v.path("expired_at").asText().startsWith(r.path[1])) {
                    group = group != null ? group : voucherGroup(store.discount(r.path[0]), 0, v.path("expired_at").asText());
                    group.put("count", group.path("count").asInt() + 1);
                }
            }
            if (group == null) {
                throw notFound("voucher", 40010025);
            }
            return group;
        });
        route("GET", "v1/consumer/vouchers/actions", r -> {
            ObjectNode a = r.me();
            ObjectNode out = obj().put("type", "voucher_history");
            ArrayNode items = out.putArray("item");
            for (ObjectNode v : list(a.get("vouchers"))) {
                ObjectNode d = store.discount(v.path("discount_id").asText());
                ObjectNode m = store.merchant(d.path("merchant").asText());
                ObjectNode h = items.addObject().put("voucher_id", v.path("id").asText()).put("discount_id", d.path("id").asText())
                        .put("merchant_name", m.path("merchant_name").asText()).put("merchant_profile_image", m.path("merchant_image").asText())
                        .put("merchant_category", m.path("classification").asText()).put("description", d.path("description").asText())
                        .put("info_msg", d.path("info_msg").asText()).put("factor", d.path("factor").asText())
                        .put("factor_type", d.path("factor_type").asText()).put("currency_code", d.path("currency_code").asText())
                        .put("issuer", m.path("merchant_name").asText()).put("expiry_date", v.path("expired_at").asText())
                        .put("is_available", "ACTIVE".equals(v.path("status").asText()) && WalletStore.millis(v.path("expired_at").asText()) > System.currentTimeMillis());
                ArrayNode actions = h.putArray("actions");
                for (JsonNode act : a.get("voucher_actions")) {
                    if (act.path("voucher_id").asText().equals(v.path("id").asText())) {
                        actions.addObject().put("action", act.path("action").asText()).put("action_date", act.path("action_date").asText())
                                .put("action_performed_at", act.path("action_performed_at").asText(m.path("merchant_name").asText()))
                                .put("reference_number", act.path("reference_number").asText()).put("transfer_to", "");
                        h.put("last_action", act.path("action").asText()).put("last_action_time", act.path("action_date").asText());
                    }
                }
            }
            return out;
        });
        route("GET", "v1/lookup/discounts/{}/terms", r -> {
            ObjectNode d = store.discount(r.path[0]);
            ObjectNode v = d != null ? null : WalletStore.find(r.me().get("vouchers"), r.path[0]);
            d = d != null ? d : v == null ? null : store.discount(v.path("discount_id").asText());
            if (d == null) {
                throw notFound("voucher", 40010025);
            }
            ObjectNode out = obj().put("type", "terms").put("main_text", d.path("tnc").asText());
            out.putArray("items").add(voucherGroup(d, d.path("stock").asInt(), d.path("redeem_end_at").asText()));
            return out;
        });

        // scanning and paying
        route("GET", "v1/qr/payeeinfo", r -> {
            r.me();
            return decodeQr(r.q("qr_data"));
        });
        route("GET", "v1/qr/alipayplus/paymentdecode", r -> {
            r.me();
            return decodeQr(r.q("code_value"));
        });
        route("GET", "v1/qr/alipayplus/getauthcode", r -> {
            r.me();
            return obj().put("type", "auth_code").put("auth_code", UUID.randomUUID().toString().replace("-", "")).put("grant_type", "AUTHORIZATION_CODE");
        });
        route("GET", "v1/consumer/orders/open", r -> {
            r.me();
            ObjectNode m = store.merchant(r.q("payee"));
            if (m != null) {
                for (ObjectNode b : list(m.get("bills"))) {
                    if (!"PAID".equals(b.path("status").asText())) {
                        return bill(b);
                    }
                }
            }
            throw new ApiError(404, "no_open_bill", 40300002, "There is no open bill at this counter.");
        });
        route("POST", "v1/consumer/orders/pickup", r -> {
            ObjectNode a = r.me();
            ObjectNode b = findBill(r.need("order_id"));
            if (b == null || "PAID".equals(b.path("status").asText())) {
                throw new ApiError(404, "no_open_bill", 40300002, "There is no open bill at this counter.");
            }
            if ("PICKED".equals(b.path("status").asText())) {
                ObjectNode p = store.payments.get(b.path("payment_id").asText());
                if (p != null && p.path("_account").asText().equals(a.path("id").asText()) && "P".equals(p.path("payment_status").asText())) {
                    throw new ApiError(409, "order_picked", 40500003, "You have already picked up this bill.");
                }
            }
            ObjectNode merchant = null;
            for (ObjectNode m : list(store.merchants)) {
                merchant = WalletStore.find(m.get("bills"), b.path("id").asText()) != null ? m : merchant;
            }
            ObjectNode p = newPayment(a, merchant, "pac", BigDecimal.valueOf(bill(b).path("amount").asDouble()).setScale(2, RoundingMode.HALF_UP));
            p.put("_bill", b.path("id").asText());
            b.put("status", "PICKED").put("payment_id", p.path("id").asText());
            return ok("order", b.path("id").asText()).put("payment_id", p.path("id").asText());
        });
        route("POST", "v1/consumer/payments", r -> {
            ObjectNode m = store.merchant(r.need("payee"));
            if (m == null) {
                throw new ApiError(404, "payee_not_found", 40010019, "This merchant can't be paid.");
            }
            return pub(newPayment(r.me(), m, r.b("service_type") == null ? m.path("service_type").asText() : r.b("service_type"), WalletStore.money(r.need("amount"))));
        });
        route("GET", "v1/consumer/payments/{}/pay", r -> {
            ObjectNode a = r.me();
            ObjectNode p = pending(a, r.path[0]);
            ObjectNode out = obj().put("type", "payment_source").put("max_vouchers_per_page", 10);
            out.set("items", cardItem(a, p, null, 0, 10));
            return out;
        });
        route("GET", "v1/consumer/payments/{}/pay/option", r -> {
            ObjectNode a = r.me();
            ObjectNode out = obj().put("type", "payment_option");
            out.set("items", cardItem(a, pending(a, r.path[0]), r.q("source_id"), 0, 10));
            return out;
        });
        route("GET", "v1/consumer/payments/{}/pay/option/vouchers", r -> {
            ObjectNode a = r.me();
            ObjectNode out = obj().put("type", "payment_option");
            out.set("items", cardItem(a, pending(a, r.path[0]), r.q("source_id"), r.qi("offset", 0), r.qi("limit", 10)));
            return out;
        });
        route("POST", "v1/consumer/payments/{}/pay/validate", r -> {
            ObjectNode a = r.me();
            return validate(a, pending(a, r.path[0]), r.need("source"), r.b("discount_ids"));
        });
        route("POST", "v1/consumer/payments/{}/pay", r -> {
            ObjectNode a = r.me();
            ObjectNode p = pending(a, r.path[0]);
            String source = r.need("source");
            ObjectNode v = validate(a, p, source, r.b("discount_ids"));
            BigDecimal finalAmount = BigDecimal.valueOf(v.path("final_amount").asDouble()).setScale(2, RoundingMode.HALF_UP);
            ObjectNode svc = ((ObjectNode) a.get("liquid_account"));
            if (source.equals(svc.path("id").asText())) {
                BigDecimal balance = new BigDecimal(svc.path("balance").asText("0"));
                if (!"ACTIVE".equals(svc.path("status").asText())) {
                    throw new ApiError(400, "invalid_source", 40010016, "Your wallet balance can't be used.");
                }
                if (balance.compareTo(finalAmount) < 0) {
                    throw new ApiError(402, "insufficient_balance", 40010015, "Your wallet balance of $" + balance.toPlainString() + " is not enough.");
                }
                svc.put("balance", balance.subtract(finalAmount).setScale(2, RoundingMode.HALF_UP).toPlainString()).put("updated_at", WalletStore.now());
            }
            String now = WalletStore.now();
            ArrayNode details = p.putArray("discount_details");
            ArrayNode redeemed = WalletStore.JSON.createArrayNode();
            BigDecimal discount = BigDecimal.ZERO;
            for (JsonNode d : v.get("discounts")) {
                String state = d.path("state").asText();
                if (state.equals("APPLIED") || state.equals("OVER_APPLIED")) {
                    ObjectNode item = (ObjectNode) d.get("discount_item");
                    WalletStore.find(a.get("vouchers"), item.path("id").asText()).put("status", "REDEEMED").put("redeemed_at", now);
                    ((ArrayNode) a.get("voucher_actions")).addObject().put("voucher_id", item.path("id").asText())
                            .put("discount_id", item.path("voucherid").asText()).put("action", "Redeemed").put("reference_number", p.path("id").asText())
                            .put("action_date", now);
                    details.addObject().put("discount_type", item.path("discount_type").asText()).put("amount", BigDecimal.valueOf(d.path("discount_amount").asDouble()).setScale(2, RoundingMode.HALF_UP).toPlainString())
                            .put("factor_type", item.path("factor_type").asText()).put("factor", item.path("factor").asText())
                            .put("name", item.path("name").asText()).put("discription", item.path("info_msg").asText())
                            .put("voucher_id", item.path("id").asText());
                    redeemed.add(item);
                    discount = discount.add(BigDecimal.valueOf(d.path("discount_amount").asDouble()));
                }
            }
            String money = finalAmount.toPlainString();
            p.put("type", "payment").put("payment_status", "A").put("succeed", true).put("source", source).put("final_amount", money).put("payable_amount", money)
                    .put("discount", discount.setScale(2, RoundingMode.HALF_UP).toPlainString()).put("updated_at", now).put("payment_code", p.path("id").asText());
            p.putArray("rewards_list");
            ObjectNode t = ((ArrayNode) a.get("transactions")).addObject().put("id", "T" + p.path("id").asText()).put("type", "PMT")
                    .put("transaction_code", p.path("id").asText()).put("service_type", p.path("service_type").asText()).put("source", source)
                    .put("payee", p.path("payee").asText()).put("transaction_date", now).put("transaction_status", "A")
                    .put("original_currency", p.path("original_currency").asText()).put("original_amount", p.path("original_amount").asText())
                    .put("final_currency", p.path("final_currency").asText()).put("final_amount", money).put("payable_amount", money);
            t.set("voucher_redeemed", redeemed);
            if (p.hasNonNull("_bill")) {
                findBill(p.get("_bill").asText()).put("status", "PAID");
            }
            ObjectNode merchant = store.merchant(p.path("payee").asText());
            ((ArrayNode) a.get("messages")).addObject().put("id", store.nextId("N")).put("title", "Payment successful")
                    .put("message", "You paid $" + money + " to " + merchant.path("merchant_name").asText() + ".").put("action", "transaction")
                    .put("parameter", t.path("id").asText()).put("created_date", now).putNull("read").put("url", "");
            return pub(p);
        });
        route("POST", "v1/consumer/payments/{}/cancel", r -> {
            ObjectNode p = pending(r.me(), r.path[0]);
            p.put("payment_status", "C").put("updated_at", WalletStore.now());
            if (p.hasNonNull("_bill")) {
                findBill(p.get("_bill").asText()).put("status", "OPEN").remove("payment_id");
            }
            return pub(p);
        });
        route("GET", "v1/consumer/payments/{}", r -> pub(openPayment(r.me(), r.path[0])));
        route("GET", "v1/qr/alipayplus/getpaymentcode", r -> {
            ObjectNode a = r.me();
            String code = "28" + String.format("%016d", Math.floorMod(store.random.nextLong(), 10_000_000_000_000_000L));
            long now = System.currentTimeMillis();
            ObjectNode wallet = obj().put("id", "WALLET").put("currency_code", "SGD");
            ObjectNode p = newPayment(a, wallet, "APCQR", new BigDecimal("0.01"));
            p.put("original_amount", "0.00").put("final_amount", "0.00").put("payable_amount", "0.00").put("payee", "")
                    .put("payment_code", code).put("_expires", now + 60_000);
            ObjectNode out = obj().put("type", "payment_code").put("payment_id", p.path("id").asText());
            out.putArray("payment_code_info_list").addObject().put("payment_code", code)
                    .put("code_validity_start_time", WalletStore.date(now)).put("code_expiry_time", WalletStore.date(now + 60_000));
            return out;
        });
        route("POST", "v1/consumer/payments/alipayplus/{}/expire", r -> {
            ObjectNode p = pending(r.me(), r.path[0]);
            p.put("payment_status", "E").put("updated_at", WalletStore.now());
            return ok("payment_code", p.path("id").asText()).put("payment_id", p.path("id").asText());
        });
        route("POST", "v1/consumer/payments/roam-qr/validate-amount", r -> {
            r.me();
            String currency = r.need("currency");
            JsonNode rate = store.rates.get(currency);
            if (rate == null) {
                throw new ApiError(400, "unsupported_currency", 40010023, "Payments in " + currency + " are not supported.");
            }
            BigDecimal src = WalletStore.money(r.need("amount"));
            BigDecimal dst = src.multiply(rate.decimalValue()).setScale(2, RoundingMode.UP);
            ObjectNode out = obj().put("src_amount", src.doubleValue()).put("src_currency_code", currency).put("dst_amount", dst.doubleValue())
                    .put("dst_currency_code", "SGD").put("cust_amt_unloaded", dst.doubleValue()).put("network_loading_amount", 0.0)
                    .put("issuer_processor_loading_amount", 0.0);
            out.putArray("exchange_rates").addObject().put("base_currency_code", currency).put("quoted_currency_code", "SGD")
                    .put("rate", rate.asDouble()).put("currency_exponent", 2);
            out.putArray("fee_items");
            return out;
        });

        // inbox
        route("GET", "v1/consumer/account/inbox", r -> {
            ObjectNode a = r.me();
            List<ObjectNode> shown = new ArrayList<>();
            int unread = 0;
            for (ObjectNode n : list(a.get("messages"))) {
                if (!n.path("deleted_at").isTextual()) {
                    shown.add(message(a, n));
                    unread += n.path("read").asText("").isEmpty() ? 1 : 0;
                }
            }
            shown.sort(Comparator.comparingLong((ObjectNode n) -> WalletStore.millis(n.path("created_date").asText())).reversed());
            return page(obj().put("type", "inbox").put("total_unread_count", unread), "data", shown, r.qi("offset", 0), r.qi("limit", 20));
        });
        route("POST", "v1/consumer/account/inbox/{}/read", r -> {
            ObjectNode n = WalletStore.find(r.me().get("messages"), r.path[0]);
            if (n == null || n.path("deleted_at").isTextual()) {
                throw notFound("message", 40010022);
            }
            if (n.path("read").asText("").isEmpty()) {
                n.put("read", WalletStore.now());
            }
            return ok("inbox", r.path[0]);
        });
        route("POST", "v1/consumer/account/inbox/{}/delete", r -> {
            ObjectNode n = WalletStore.find(r.me().get("messages"), r.path[0]);
            if (n == null || n.path("deleted_at").isTextual()) {
                throw notFound("message", 40010022);
            }
            n.put("deleted_at", WalletStore.now());
            return ok("inbox", r.path[0]);
        });
        route("POST", "v1/consumer/account/inbox/deleteall", r -> {
            ObjectNode a = r.me();
            for (ObjectNode n : list(a.get("messages"))) {
                if (!n.path("deleted_at").isTextual()) {
                    n.put("deleted_at", WalletStore.now());
                }
            }
            return ok("inbox", a.path("cust_no").asText());
        });

        // campaigns and banners
        route("GET", "v1/lookup/campaigns/active", r -> {
            ObjectNode out = obj().put("type", "campaigns");
            ArrayNode items = out.putArray("items");
            for (ObjectNode c : list(store.campaigns)) {
                if (live(c) && (r.q("phase") == null || r.q("phase").equals(c.path("phase").asText()))) {
                    items.addObject().put("type", "campaign").put("id", c.path("id").asText()).put("title", c.path("title").asText())
                            .put("image_url", c.path("image_url").asText()).put("start_date", c.path("start_date").asText())
                            .put("end_date", c.path("end_date").asText());
                }
            }
            return out;
        });
        route("GET", "v1/lookup/campaign/{}/details", r -> {
            ObjectNode c = store.campaign(r.path[0]);
            if (c == null) {
                throw notFound("campaign", 40010029);
            }
            return campaignDetail(store.current == null && r.authorization == null ? null : r.me(), c);
        });
        route("POST", "v1/lookup/campaign/{}/participate", r -> {
            ObjectNode a = r.me();
            ObjectNode c = store.campaign(r.path[0]);
            if (c == null || !live(c)) {
                throw notFound("campaign", 40010029);
            }
            if (!((ObjectNode) a.get("campaigns")).has(r.path[0])) {
                if (c.path("participants").asInt() >= c.path("capacity").asInt()) {
                    throw new ApiError(409, "campaign_full", 40010020, "This campaign is fully taken up.");
                }
                c.put("participants", c.path("participants").asInt() + 1);
                ((ObjectNode) a.get("campaigns")).put(r.path[0], "participated");
            }
            return ok("campaign_participation", r.path[0]);
        });
        route("GET", "v1/lookup/banners/active", r -> {
            List<ObjectNode> live = new ArrayList<>();
            for (ObjectNode b : list(store.banners)) {
                if (live(b)) {
                    live.add(b);
                }
            }
            live.sort(Comparator.comparingInt(b -> b.path("priority").asInt()));
            ObjectNode out = obj().put("type", "banners");
            out.putArray("items").addAll(live);
            return out;
        });
    }
}
