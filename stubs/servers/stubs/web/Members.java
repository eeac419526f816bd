package stubs.web;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.IOException;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import static stubs.web.WebApiServer.after;
import static stubs.web.WebApiServer.seg;

/**
 * Stand-in of the rewards (CR) and iShopChangi (ISC) services (not product code). A request is
 * served for the member linked to the account of its session cookie: details, transactions,
 * redemptions, e-vouchers, voucher and car-park redemption (points go down), profile read and
 * change, e-card, sign-up with phone OTP (codes go to the log and to GET sms-outbox/?mobile_no=…),
 * and ISC orders. Seed: rewards.json, isc.json.
 */
final class Members {
    private final WebApiServer api;
    private final JsonNode seed;
    private final JsonNode isc;
    final Map<String, ObjectNode> members = new ConcurrentHashMap<>();
    final Map<String, String> otps = new ConcurrentHashMap<>();
    /** Printed cards not yet issued to a member (the "take one" cards): card number to PIN. */
    final Map<String, String> cards = new ConcurrentHashMap<>();

    Members(WebApiServer api, JsonNode seed, JsonNode isc) {
        this.api = api;
        this.seed = seed;
        this.isc = isc;
        for (JsonNode m : seed.path("members")) {
            members.put(m.path("member_id").asText(), (ObjectNode) m.deepCopy());
        }
        for (JsonNode c : seed.path("unissued_cards")) {
            cards.put(c.path("card_number").asText(), c.path("pin").asText());
        }
    }

    /** Keys a posted profile doesn't change: the member's number, points and the name printed on the card. */
    static final java.util.Set<String> PROFILE_KEPT = java.util.Set.of("member_id", "points", "name_appear_on_card");

    ObjectNode member(String id) {
        return id == null ? null : members.get(id);
    }

    void handle(Exchange ex) throws IOException {
        String p = ex.path;
        if (p.contains("ishopchangi") || seg(p, "collection-centre")) {
            iShop(ex);
            return;
        }
        // Open calls: no member needed.
        if (seg(p, "changi-rewards-get-voucher-type")) {
            ex.json(200, results(seed.path("voucher_types")));
        } else if (seg(p, "cr-msg")) {
            ex.json(200, results(seed.path("ticker")));
        } else if (seg(p, "geolocation")) {
            // Changi Rewards Travel is offered in Indonesia only (the answer would be "OK"); this machine's
            // visitors are in Singapore, so every visitor here is refused.
            String ip = ex.http.getRemoteAddress().getAddress().getHostAddress();
            String country = ip.startsWith("127.") ? "SG" : "";
            ex.error(400, "Changi Rewards Travel is not offered in " + (country.isEmpty() ? "this country" : country) + ".", "GEO400");
        } else if (seg(p, "changi-rewards-promo-code") || seg(p, "crt-validate-promo")) {
            promo(ex);
        } else if (seg(p, "changi-rewards-validate-email") || seg(p, "changi-rewards-validate-phone")
                || seg(p, "changi-rewards-validate-member") || seg(p, "crt-validate-member")
                || seg(p, "changi-rewards-validate-card") || seg(p, "changi-rewards-validate-address")) {
            validate(ex);
        } else if (seg(p, "sms-outbox")) {
            // The stand-in's phone: the last code sent to a number.
            String code = otps.get(ex.param("mobile_no").replace(" ", ""));
            ex.json(200, Exchange.object().put("mobile_no", ex.param("mobile_no")).put("otp", code == null ? "" : code));
        } else if (seg(p, "crt-get-otp") || seg(p, "crt-validate-otp")) {
            otp(ex);
        } else if (seg(p, "crt-get-order-id") || seg(p, "crt-check-order-id")) {
            order(ex);
        } else if (seg(p, "changi-rewards-registration") || seg(p, "crt-registration")) {
            register(ex);
        } else if (seg(p, "changi-rewards-login")) {
            ObjectNode m = byEmail(ex.param("user_id"));
            // "NRIC" (the apps' default) and "password" (passport) name the member by identity number.
            String type = ex.param("authentication_type");
            if (type.equals("NRIC") || type.equals("password")) {
                m = null;
                for (ObjectNode c : members.values()) {
                    if (c.path("nric").asText().equalsIgnoreCase(ex.param("user_id").trim())) m = c;
                }
            }
            if (m == null || !m.path("password").asText().equals(ex.param("password"))) {
                ex.error(400, "Invalid member ID or password.", "CR401");
            } else {
                ex.json(200, detail(m));
            }
        } else {
            memberCall(ex);
        }
    }

    /** Calls for the member linked to the session's account. */
    void memberCall(Exchange ex) throws IOException {
        String p = ex.path;
        ObjectNode account = api.sessionAccount(ex);
        ObjectNode m = account == null ? null : member(account.path("changi_rewards").asText());
        if (m == null && seg(p, "changi-rewards")) {
            List<String> rest = after(p, "changi-rewards");
            m = rest.isEmpty() ? null : member(rest.get(0));
        }
        if (p.contains("changi-rewards-ecard")) {
            // GET …-ecard/<user>/<device>/ names the user; POST sends evveria_user.
            List<String> rest = after(p, "changi-rewards-ecard");
            String user = rest.isEmpty() ? ex.param("evveria_user") : rest.get(0);
            for (ObjectNode a : api.accounts.values()) {
                if (account == null && (a.path("id").asText().equals(user) || a.path("username").asText().equalsIgnoreCase(user))) {
                    account = a;
                    m = member(a.path("changi_rewards").asText());
                }
            }
            ecard(ex, account, m);
            return;
        }
        if (account == null && m == null) {
            ex.error(403, "Authentication credentials were not provided.", "CR403");
            return;
        }
        if (m == null) {
            ex.error(404, "No rewards membership is linked to this account.", "CR404");
            return;
        }
        if (seg(p, "changi-rewards-detail") || seg(p, "changi-rewards-member-details") || seg(p, "changi-rewards")) {
            ex.json(200, detail(m));
        } else if (p.contains("changi-rewards-transaction") || seg(p, "changi-rewards-redemption")) {
            ex.json(200, page(ex, m.path(p.contains("transaction") ? "transactions" : "redemptions")));
        } else if (p.contains("changi-rewards-evoucher")) {
            ex.json(200, vouchers(m, "Active"));
        } else if (seg(p, "changi-rewards-redeemed-voucher")) {
            ex.json(200, vouchers(m, "Used"));
        } else if (seg(p, "changi-rewards-voucher-issuance") || seg(p, "changi-rewards-carpark-issuance")) {
            redeem(ex, m, seg(p, "changi-rewards-carpark-issuance"));
        } else if (seg(p, "changi-rewards-printed-name")) {
            // The name printed on the card has a request of its own: it is the profile's
            // name_appear_on_card from then on.
            String name = ex.body == null ? "" : ex.body.path("printed_name").asText("").trim();
            if (name.isEmpty()) {
                ex.error(400, "printed_name is required.", "CR400");
                return;
            }
            m.put("name_appear_on_card", name);
            ex.json(200, results(profile(m)));
        } else if (seg(p, "changi-rewards-profile")) {
            if (ex.method.equals("POST") && ex.body != null) {
                // The profile posted carries the name on card as the app last read it; the card's
                // name changes only through changi-rewards-printed-name/, whichever request comes last.
                for (Iterator<Map.Entry<String, JsonNode>> it = ex.body.fields(); it.hasNext(); ) {
                    Map.Entry<String, JsonNode> e = it.next();
                    if (!PROFILE_KEPT.contains(e.getKey())) m.set(e.getKey(), e.getValue());
                }
            }
            ex.json(200, results(profile(m)));
        } else if (seg(p, "link-changi-rewards-capitastar")) {
            m.put("cs_member_no", ex.param("cs_number"));
            ex.json(200, results(profile(m)));
        } else {
            ex.error(404, "Not found: " + p, "404");
        }
    }

    ObjectNode byEmail(String email) {
        for (ObjectNode m : members.values()) {
            if (m.path("email").asText().equalsIgnoreCase(email.trim()) || m.path("card_number").asText().equals(email.trim())) return m;
        }
        return null;
    }

    static ObjectNode results(JsonNode n) {
        ObjectNode o = Exchange.object();
        o.set("results", n);
        return o;
    }

    int activeVouchers(ObjectNode m) {
        int n = 0;
        for (JsonNode v : m.path("vouchers")) {
            if (v.path("status").asText().equals("Active") && !expired(v)) n++;
        }
        return n;
    }

    static boolean expired(JsonNode v) {
        return LocalDate.parse(v.path("valid_till").asText("9999-12-31")).isBefore(LocalDate.now(Flights.ZONE));
    }

    /** A seed date (yyyy-MM-dd) in the form a reader parses, in English; "" when there is none. */
    static String date(String iso, String pattern) {
        LocalDate d = WebApiServer.parseDate(iso, null);
        return d == null ? "" : d.format(java.time.format.DateTimeFormatter.ofPattern(pattern, Locale.ENGLISH));
    }

    ObjectNode detail(ObjectNode m) {
        ObjectNode r = Exchange.object();
        for (String k : new String[]{"member_id", "card_number", "name", "email", "rewards_tier", "tier_startDate",
                "tier_endDate", "status", "sure_win_link", "barcode"}) {
            r.put(k, m.path(k).asText(""));
        }
        int points = m.path("points").asInt();
        r.put("point", String.valueOf(points));
        // The tier: this programme year's nett spend against what the next tier asks.
        String year0 = String.valueOf(LocalDate.now(Flights.ZONE).getYear());
        double nett = 0;
        for (JsonNode t : m.path("transactions")) {
            if (t.path("date").asText().startsWith(year0)) nett += t.path("nett_spent").asDouble();
        }
        ObjectNode tier = r.putObject("tier");
        tier.put("status", m.path("rewards_tier").asText().toLowerCase(Locale.ROOT));
        tier.put("current_nett", (int) nett);
        tier.put("qualification_amount", Math.max(0, seed.path("tier_spend").asInt(8000) - (int) nett));
        // The apps read the tier's dates as "MMMM yyyy" and the points' expiry as "dd-MMM-yyyy".
        for (String k : new String[]{"valid_date", "end_date", "tier_endDate"}) tier.put(k, date(m.path("tier_endDate").asText(""), "MMMM yyyy"));
        tier.put("tier_startDate", date(m.path("tier_startDate").asText(""), "MMMM yyyy"));
        r.put("amount_spent", String.valueOf((int) nett));
        ObjectNode current = r.putObject("current");
        current.put("without_holding_points", String.valueOf(points));
        // The apps show this one as the year's points (all of them expire at expired_date).
        current.put("total_point_expiring", String.valueOf(points));
        current.put("expired_date", date(m.path("expiry_date").asText(""), "dd-MMM-yyyy"));
        r.set("previous", m.path("previous").isMissingNode() ? current.deepCopy() : m.get("previous"));
        r.put("total_active_voucher", activeVouchers(m));
        r.put("total_voucher_value", vouchers(m, "Active").path("results").path("total_voucher_value").asInt());
        r.put("point_to_next_tier", Math.max(0, m.path("next_tier_points").asInt() - points));
        r.put("total_point_expiring", m.path("points_expiring").asText("0"));
        r.put("expired_date", date(m.path("expiry_date").asText(""), "dd-MMM-yyyy"));
        r.put("login_needed", false);
        // Programme years: those with activity and this one, newest first; points redeem in the
        // current and previous year.
        java.util.TreeSet<String> years = new java.util.TreeSet<>(java.util.Comparator.reverseOrder());
        String year = String.valueOf(LocalDate.now(Flights.ZONE).getYear());
        years.add(year);
        m.path("transactions").forEach(t -> years.add(t.path("date").asText().substring(0, 4)));
        ArrayNode account = r.putArray("my_account");
        years.forEach(account::add);
        r.putArray("redeem_my_points").add(year).add(String.valueOf(Integer.parseInt(year) - 1));
        r.set("carpark_boxes", seed.path("carpark_boxes"));
        r.put("jewel_exclusives", seed.path("jewel_exclusives").asText(""));
        r.put("other_rewards", seed.path("other_rewards").asText(""));
        r.put("SWtokens_status", m.path("SWtokens_status").asText("0"));
        r.put("total_SWtokens", m.path("total_SWtokens").asInt(0));
        return results(r);
    }

    ObjectNode profile(ObjectNode m) {
        ObjectNode r = Exchange.object();
        for (String k : new String[]{"member_id", "given_name", "family_name", "gender", "country", "nationality", "country_code",
                "mobileno", "dob", "email", "vehicle", "vehicle_status", "IU", "kris_flyer", "cs_member_no",
                "residential_country", "postal_code", "address", "receive_info_yes_no", "name",
                // evveria's profile form: the sign-up's fields as they were sent.
                "name_appear_on_card", "nric", "postalcode", "language", "work_locations", "organization", "company",
                "add1", "add2", "add3", "area_code", "block", "building", "level", "street", "unit", "iu_last_updated_date"}) {
            r.put(k, m.path(k).asText(""));
        }
        // evveria's My Information sends these back with a changed name on card.
        r.put("tier_code", m.path("tier_code").asText(m.path("rewards_tier").asText("")));
        r.put("member_status_code", m.path("member_status_code").asText(m.path("status").asText("")));
        r.put("consent", m.path("consent").asBoolean(true));
        for (String k : new String[]{"electronic_account_statement", "member_exclusive"}) r.put(k, m.path(k).asBoolean(false));
        return r;
    }

    /** A page of dated records of the given year: year, page_number, page_count. */
    ObjectNode page(Exchange ex, JsonNode records) {
        String year = ex.param("year");
        int page = Math.max(1, ex.intParam("page_number", 1));
        int count = Math.max(1, ex.intParam("page_count", 10));
        List<JsonNode> hits = new ArrayList<>();
        for (JsonNode t : records) {
            if (year.isEmpty() || t.path("date").asText().startsWith(year)) hits.add(t);
        }
        hits.sort((a, b) -> b.path("date").asText().compareTo(a.path("date").asText()));
        ObjectNode r = Exchange.object();
        r.put("total_transactions", hits.size());
        ArrayNode value = r.putArray("results");
        for (int i = (page - 1) * count; i < Math.min(hits.size(), page * count); i++) {
            // The apps read a record's date as "dd MMM yyyy hh:mma".
            ObjectNode t = hits.get(i).deepCopy();
            LocalDate d = WebApiServer.parseDate(t.path("date").asText(), null);
            if (d != null) t.put("date", d.atTime(12, 0).format(java.time.format.DateTimeFormatter.ofPattern("dd MMM yyyy hh:mma", Locale.ENGLISH)));
            value.add(t);
        }
        return r;
    }

    ObjectNode vouchers(ObjectNode m, String status) {
        ObjectNode r = Exchange.object();
        ArrayNode list = r.putArray(status.equals("Active") ? "my_evoucher" : "redeemed_voucher");
        int total = 0;
        for (JsonNode v : m.path("vouchers")) {
            boolean active = v.path("status").asText().equals("Active") && !expired(v);
            if (active == status.equals("Active")) {
                // The apps read a voucher's dates as "dd MMM yyyy".
                ObjectNode row = ((ObjectNode) v).deepCopy();
                for (String k : new String[]{"valid_till", "redeemed_date"}) {
                    if (v.has(k)) row.put(k, date(v.path(k).asText(), "dd MMM yyyy"));
                }
                list.add(row);
                total += v.path("voucher_value").asInt();
            }
        }
        r.put(status.equals("Active") ? "total_active_voucher" : "total_redeemed_voucher", list.size());
        r.put("total_voucher_value", total);
        // No rebate is a plain 0 (belnevo then shows no rebate line); a rebate comes with its validity.
        double rebate = m.path("carpark_rebate").asDouble(0);
        if (rebate == 0) {
            r.put("total_carpark_rebate_value", 0);
        } else {
            r.put("total_carpark_rebate_value", rebate);
            r.put("valid_till", date(m.path("carpark_rebate_valid_till").asText(""), "dd MMM yyyy"));
        }
        return results(r);
    }

    /** Trades points for e-vouchers (or a car-park rebate): "points" is the price of one, times qty. */
    void redeem(Exchange ex, ObjectNode m, boolean carpark) throws IOException {
        int qty = Math.max(1, ex.intParam("qty", 1));
        int each = ex.intParam("points", -1);
        if (each <= 0) {
            ex.error(400, "points must be a positive number.", "CR400");
            return;
        }
        if (!ex.param("card_no").isEmpty() && !ex.param("card_no").equals(m.path("card_number").asText())) {
            ex.error(400, "The card number does not match the member.", "CR400");
            return;
        }
        int points = each * qty;
        int balance = m.path("points").asInt();
        if (points > balance) {
            ex.error(400, "Insufficient points.", "CR_INSUFFICIENT");
            return;
        }
        m.put("points", balance - points);
        String today = LocalDate.now(Flights.ZONE).toString();
        ArrayNode vouchers = m.withArray("vouchers");
        ArrayNode issued = Exchange.array();
        if (carpark) {
            double rebate = WebApiServer.parse(ex.param("rebate_value")) * qty;
            m.put("carpark_rebate", m.path("carpark_rebate").asDouble(0) + rebate);
            m.put("carpark_rebate_valid_till", LocalDate.now(Flights.ZONE).plusMonths(6).toString());
        } else {
            int value = each / seed.path("points_per_dollar").asInt(100);
            for (int i = 0; i < qty; i++) {
                ObjectNode v = Exchange.object();
                v.put("sn", "EV" + System.nanoTime() % 100000000 + i);
                v.put("voucher", "SGD " + value + " e-Voucher");
                v.put("voucher_type", "e-Voucher");
                v.put("value", value);
                v.put("voucher_value", value);
                v.put("qty", 1);
                v.put("valid_till", LocalDate.now(Flights.ZONE).plusMonths(6).toString());
                v.put("outlet", "All participating outlets");
                v.put("status", "Active");
                v.put("date_Created", today);
                vouchers.add(v);
                issued.add(v);
            }
        }
        ObjectNode record = Exchange.object();
        record.put("date", today);
        record.put("type", carpark ? "Car park rebate" : "e-Voucher");
        record.put("qty", qty);
        record.put("description", carpark ? "Car park rebate" : qty + " x e-Voucher");
        record.put("point_redeemed", points);
        record.put("terminal", "");
        record.put("outlet", "");
        m.withArray("redemptions").add(record);
        ObjectNode r = (ObjectNode) detail(m).get("results");
        r.put("points", m.path("points").asInt());
        r.put("total_voucher_value", vouchers(m, "Active").path("results").path("total_voucher_value").asInt());
        r.set("issued", issued);
        r.put("rebate_value", carpark ? WebApiServer.parse(ex.param("rebate_value")) : 0);
        ex.json(200, results(r));
    }

    void ecard(Exchange ex, ObjectNode account, ObjectNode m) throws IOException {
        ObjectNode r = Exchange.object();
        boolean ok = account != null && m != null;
        // The check (GET …-ecard/<id>/<id>/) says whether a sign-in is needed; the card itself (POST)
        // comes without login_needed, which is what makes the apps show it.
        boolean card = ok && ex.method.equals("POST");
        if (!card) r.put("login_needed", !ok);
        if (ok) {
            r.put("barcode", m.path("card_number").asText());
            r.put("card_number", m.path("card_number").asText());
            r.put("name", m.path("name").asText());
            r.put("rewards_tier", m.path("rewards_tier").asText());
        }
        ObjectNode out = results(r);
        if (!card) out.put("login_needed", !ok);
        if (ok) out.put("barcode", m.path("card_number").asText());
        ex.json(200, out);
    }

    void promo(Exchange ex) throws IOException {
        String code = ex.param("promo_code").trim();
        for (JsonNode c : seed.path("promo_codes")) {
            if (c.path("code").asText().equalsIgnoreCase(code)
                    && (ex.param("tier").isEmpty() || c.path("tier").asText("").isEmpty() || c.path("tier").asText().equalsIgnoreCase(ex.param("tier")))) {
                ObjectNode out = results(Exchange.object().put("code", c.path("code").asText()).put("description", c.path("description").asText())
                        .put("eligible_membership_tier", c.path("tier").asText("")));
                ex.json(200, out);
                return;
            }
        }
        ex.error(400, "Invalid promo code.", "CR_PROMO");
    }

    /** Whether an email, phone, ID or card is free to sign up with (a card: an unissued one, with its PIN). */
    void validate(Exchange ex) throws IOException {
        String p = ex.path;
        if (seg(p, "changi-rewards-validate-email") || seg(p, "crt-validate-member")) {
            ObjectNode m = byEmail(ex.param("email"));
            if (seg(p, "crt-validate-member")) {
                ObjectNode out = Exchange.object().put("results", m != null ? "Member exist" : "Member not exist");
                out.put("url", m != null ? seed.path("member_portal").asText("") : "");
                ex.json(200, out);
            } else if (m != null) {
                ex.error(400, "This email is already registered.", "CR_EMAIL");
            } else {
                ex.json(200, Exchange.object().put("results", "ok"));
            }
        } else if (seg(p, "changi-rewards-validate-phone")) {
            for (ObjectNode m : members.values()) {
                if (m.path("mobileno").asText().equals(ex.param("mobileno")) && m.path("country_code").asText().replace("+", "").equals(ex.param("country_code"))) {
                    ex.error(400, "This mobile number is already registered.", "CR_PHONE");
                    return;
                }
            }
            ex.json(200, Exchange.object().put("results", "ok"));
        } else if (seg(p, "changi-rewards-validate-card")) {
            String pin = cards.get(cardNo(ex.param("card_no")));
            if (pin != null && pin.equals(ex.param("pin"))) {
                ex.json(200, Exchange.object().put("results", "ok"));
            } else {
                ex.error(400, "Invalid card number or PIN.", "CR_CARD");
            }
        } else if (seg(p, "changi-rewards-validate-member")) {
            for (ObjectNode m : members.values()) {
                if (m.path("nric").asText().equalsIgnoreCase(ex.param("identity_no"))) {
                    ex.json(200, Exchange.object().put("results", "Member exist.").put("member_id", m.path("member_id").asText()));
                    return;
                }
            }
            ex.json(200, Exchange.object().put("results", "ok"));
        } else {
            boolean ok = !ex.param("postalcode").isEmpty() || !ex.param("postal_code").isEmpty() || !ex.param("address").isEmpty();
            if (ok) ex.json(200, Exchange.object().put("results", "ok"));
            else ex.error(400, "An address or postal code is required.", "CR_ADDRESS");
        }
    }

    /** One-time passwords of the sign-up: sent to the server log (the stand-in's SMS). */
    void otp(Exchange ex) throws IOException {
        String mobile = ex.param("mobile_no").replace(" ", "");
        if (mobile.isEmpty()) {
            ex.error(400, "mobile_no is required.", "CRT400");
            return;
        }
        if (seg(ex.path, "crt-get-otp")) {
            String code = String.format("%06d", new java.security.SecureRandom().nextInt(1_000_000));
            otps.put(mobile, code);
            System.out.println("WebApiServer: SMS to " + mobile + ": your code is " + code);
            ex.json(200, Exchange.object().put("results", "OK").put("request_id", Integer.toHexString(code.hashCode())));
        } else if (ex.param("otp").equals(otps.get(mobile))) {
            otps.remove(mobile);
            ex.json(200, Exchange.object().put("results", "OK"));
        } else {
            ex.error(400, "Invalid OTP.", "CRT_OTP");
        }
    }

    void order(Exchange ex) throws IOException {
        String orderId = ex.param("order_id");
        ObjectNode r = Exchange.object();
        if (seg(ex.path, "crt-get-order-id")) {
            orderId = "CRT" + System.currentTimeMillis();
            r.put("eligible_member_type", "new");
            r.put("eligible_credit_card", "all");
            String now = java.time.LocalDateTime.now(Flights.ZONE).withNano(0).toString();
            r.put("date_Created", now).put("dateModified", now);
        }
        r.put("order_id", orderId);
        r.put("request_id", Integer.toHexString(orderId.hashCode()));
        r.put("status", orderId.startsWith("CRT") ? "paid" : "unknown");
        ex.json(200, results(r));
    }

    /** A new rewards member from the sign-up form, linked to the session's account if any. */
    void register(Exchange ex) throws IOException {
        if (ex.body == null || !ex.body.isObject()) {
            ex.error(400, "A JSON body is required.", "CR400");
            return;
        }
        String email = ex.param("email");
        ObjectNode account = api.sessionAccount(ex);
        ObjectNode linked = account == null ? null : member(account.path("changi_rewards").asText());
        if (seg(ex.path, "crt-registration") && linked != null && linked == byEmail(email)) {
            // Changi Rewards Travel for the account's own member: the tier the form chose.
            linked.put("rewards_tier", "Changi Rewards Travel");
            for (String k : new String[]{"tier_code", "member_status_code", "departure_no", "passport_first_name", "passport_last_name"}) {
                linked.put(k, ex.param(k));
            }
            ex.json(201, results(Exchange.object().put("member_id", linked.path("member_id").asText())
                    .put("card_number", linked.path("card_number").asText()).put("url", seed.path("member_portal").asText(""))));
            return;
        }
        if (email.isEmpty() || byEmail(email) != null) {
            ex.error(400, email.isEmpty() ? "email is required." : "This email is already registered.", "CR_EMAIL");
            return;
        }
        // A card in hand ("take one") is issued to the new member once; a card already issued is refused.
        String card = "takeone".equals(ex.param("registration_type")) ? cardNo(ex.param("card_no")) : null;
        String pin = card == null ? null : cards.remove(card);
        if (card != null && pin == null) {
            ex.error(400, "Invalid card number or PIN.", "CR_CARD");
            return;
        }
        ObjectNode m = ((ObjectNode) ex.body).deepCopy();
        String id = String.valueOf(800000 + members.size() + 1);
        m.put("member_id", id);
        m.put("card_number", card != null ? card : "88" + String.format("%08d", members.size() + 1));
        if (pin != null) m.put("pin", pin);
        m.put("name", (m.path("given_name").asText() + " " + m.path("family_name").asText()).trim());
        m.put("rewards_tier", seg(ex.path, "crt-registration") ? "Changi Rewards Travel" : "Member");
        m.put("status", "Active");
        m.put("points", seed.path("welcome_points").asInt(0));
        m.putArray("transactions");
        m.putArray("redemptions");
        m.putArray("vouchers");
        members.put(id, m);
        if (account != null) account.put("changi_rewards", id);
        ex.json(201, results(Exchange.object().put("member_id", id).put("card_number", m.path("card_number").asText())));
    }

    /** A card number as printed, without its hyphens and spaces. */
    private static String cardNo(String typed) {
        return typed.replaceAll("[-\\s]", "");
    }

    // ---------------------------------------------------------------------------------------------
    // iShopChangi

    void iShop(Exchange ex) throws IOException {
        String p = ex.path;
        if (seg(p, "collection-centre")) {
            ex.json(200, results(isc.path("collection_points")));
            return;
        }
        if (seg(p, "ishopchangi-evveria-login")) {
            ObjectNode a = api.accounts.get(ex.param("email").toLowerCase(Locale.ROOT));
            if (a == null || !a.path("password").asText().equals(ex.param("password"))) {
                ex.error(400, "Invalid email or password.", "ISC401");
            } else {
                // "-1": the shopper is not yet linked to an evveria ID (the apps then link or sign in).
                String linked = a.path("ishop_changi").asText("");
                ex.json(200, linked.isEmpty() ? Exchange.object().put("results", "-1") : results(Exchange.object().put("email", linked)));
            }
            return;
        }
        ObjectNode account = api.sessionAccount(ex);
        String email = ex.param("email");
        if (email.isEmpty() && account != null) {
            email = account.path("ishop_changi").asText("");
            if (email.isEmpty()) email = account.path("username").asText();
        }
        if (seg(p, "ishopchangi-registration") || seg(p, "ishopchangi-link-account")) {
            if (account == null) {
                ex.error(403, "Authentication credentials were not provided.", "ISC403");
                return;
            }
            account.put("ishop_changi", ex.param("email").isEmpty() ? account.path("username").asText() : ex.param("email"));
            ex.json(200, results(Exchange.object().put("email", account.path("ishop_changi").asText()).put("status", "linked")));
            return;
        }
        if (email.isEmpty()) {
            ex.error(403, "Authentication credentials were not provided.", "ISC403");
            return;
        }
        List<JsonNode> orders = new ArrayList<>();
        for (JsonNode o : isc.path("orders")) {
            if (o.path("email").asText().equalsIgnoreCase(email)) orders.add(o);
        }
        if (p.contains("ishopchangi-transaction-detail") || p.contains("ishopchangi-order-short-info")) {
            List<String> rest = after(p, p.contains("detail") ? "ishopchangi-transaction-detail" : "ishopchangi-order-short-info");
            for (JsonNode o : orders) {
                if (!rest.isEmpty() && o.path("order_no").asText().equals(rest.get(0))) {
                    // One row a line item, each with the order's payment and flight fields.
                    ArrayNode rows = Exchange.array();
                    String type = o.path("flight").path(0).path("flight_type").asText();
                    for (JsonNode item : o.path("items")) {
                        ObjectNode row = ((ObjectNode) item).deepCopy();
                        row.put("OrderDiscountAmount", o.path("discount").asDouble(0));
                        row.put("credit_card", o.path("credit_card").asText());
                        row.put("flight_type", type);
                        row.put(type.equals("A") ? "arrival_order_number" : "departure_order_number", o.path("order_no").asText());
                        rows.add(row);
                    }
                    ex.json(200, results(rows));
                    return;
                }
            }
            ex.error(404, "Order not found.", "ISC404");
        } else if (p.contains("ishopchangi-get-flight-info")) {
            List<String> rest = after(p, "ishopchangi-get-flight-info");
            ArrayNode r = Exchange.array();
            for (Flights.Flight f : api.flights.all()) {
                if (!rest.isEmpty() && f.answersTo(rest.get(0)) && !f.scheduled.isBefore(Flights.now())) {
                    r.add(Exchange.object().put("flight_number", f.flightno).put("flight_time", f.scheduled.toString())
                            .put("collection_date", f.scheduled.toLocalDate().toString()).put("flight_type", f.flow.equals("1") ? "Arrival" : "Departure"));
                }
            }
            ex.json(200, results(r));
        } else {
            int page = Math.max(1, ex.intParam("page_number", 1));
            int size = 25;
            ObjectNode out = Exchange.object();
            out.put("total_count", orders.size());
            ArrayNode list = out.putArray("results");
            for (int i = (page - 1) * size; i < Math.min(orders.size(), page * size); i++) list.add(withPoints(orders.get(i)));
            ex.json(200, out);
        }
    }

    /** An order with the collection points of its legs: "departure" one point, "arrival" the points by type. */
    ObjectNode withPoints(JsonNode order) {
        ObjectNode out = ((ObjectNode) order).deepCopy();
        ObjectNode points = out.putObject("collection_points");
        for (JsonNode cp : isc.path("collection_points")) {
            String name = cp.path("collection_name").asText();
            if (name.equals(order.path("collection_point_depart").asText())) points.set("departure", cp);
            if (name.equals(order.path("collection_point_arrive").asText())) points.putObject("arrival").putArray(cp.path("type").asText()).add(cp);
        }
        return out;
    }
}
