package stubs.web;

import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.IOException;
import java.util.Locale;

import static stubs.web.WebApiServer.seg;

/**
 * Stand-in of the apps' account service (not product code): log in with email and password (sets
 * the "sessionid" cookie), social log in by UID, sign up, check an email, read and change the
 * profile, log out. Accounts start from stubs/data/web/accounts.json and live in memory.
 */
final class Accounts {
    /** The profile keys a PATCH of device_user_details/ may change. */
    static final String[] PROFILE = {"phone_num", "timestamp", "nationality", "country_code", "first_name",
            "last_name", "gender", "residential_country", "dob", "address", "postal_code", "consent", "img",
            "social_provider", "social_uid", "social_email"};

    private final WebApiServer api;

    Accounts(WebApiServer api) {
        this.api = api;
    }

    void handle(Exchange ex) throws IOException {
        String p = ex.path;
        if (seg(p, "login_device")) {
            login(ex);
        } else if (seg(p, "logout_device")) {
            String id = ex.cookies.getOrDefault("sessionid", ex.cookies.get("evveria_sessionid"));
            if (id != null) api.sessions.remove(id);
            ex.header("Set-Cookie", "sessionid=; Path=/; Max-Age=0");
            ex.json(200, Exchange.object().put("results", "Logged out."));
        } else if (seg(p, "clear-session")) {
            String id = ex.cookies.get("evveria_sessionid");
            ex.json(200, Exchange.object().put("results", id != null && api.sessions.containsKey(id) ? "Session cleared." : "No session."));
        } else if (seg(p, "device_user_details")) {
            details(ex);
        } else if (seg(p, "mobile_check_uid")) {
            socialLogin(ex);
        } else if (seg(p, "check_email")) {
            if (find(ex.param("email")) != null) {
                ex.json(200, Exchange.object().put("results", "Email exists."));
            } else {
                // As a list, the form field errors take: evveria's sign-up reads only that form.
                ObjectNode notFound = Exchange.object().put("error_code", "A404");
                notFound.putArray("detail").add("Email not found.");
                ex.json(404, notFound);
            }
        } else if (seg(p, "check_site")) {
            String key = ex.param("belnevo_check_site");
            if (key.isEmpty()) key = ex.param("ichangi_check_site");
            String value = ex.param(key);
            boolean used = false;
            for (ObjectNode a : api.accounts.values()) used |= !value.isEmpty() && a.path(key).asText().equalsIgnoreCase(value);
            ex.json(200, Exchange.object().put("results", used ? "exist" : "not exist").put(key, value));
        } else if (seg(p, "check_link_site")) {
            linkSite(ex);
        } else {
            register(ex);
        }
    }

    ObjectNode find(String email) {
        return email == null ? null : api.accounts.get(email.trim().toLowerCase(Locale.ROOT));
    }

    /** What the apps read of an account: every field but the password. */
    static ObjectNode view(ObjectNode account) {
        ObjectNode o = account.deepCopy();
        o.remove("password");
        ObjectNode out = Exchange.object();
        out.set("results", o);
        return out;
    }

    void login(Exchange ex) throws IOException {
        ObjectNode a = find(ex.param("email"));
        if (a == null || !a.path("password").asText().equals(ex.param("password"))) {
            ex.error(400, "Invalid email or password.", "A401");
            return;
        }
        api.openSession(ex, a);
        ex.json(200, view(a));
    }

    void socialLogin(Exchange ex) throws IOException {
        String uid = ex.param("uid");
        ObjectNode match = null;
        for (ObjectNode a : api.accounts.values()) {
            if (!uid.isEmpty() && a.path("social_uid").asText().equals(uid)) match = a;
        }
        if (match == null) {
            ex.error(404, "No account is linked to this social login.", "A404");
            return;
        }
        api.openSession(ex, match);
        ex.json(200, view(match));
    }

    void details(Exchange ex) throws IOException {
        ObjectNode a = api.sessionAccount(ex);
        if (a == null) {
            ex.error(403, "Authentication credentials were not provided.", "A403");
            return;
        }
        if (ex.method.equals("PATCH") || ex.method.equals("POST") || ex.method.equals("PUT")) {
            for (String key : PROFILE) {
                if (ex.form.containsKey(key) || (ex.body != null && ex.body.has(key))) {
                    a.put(key, ex.param(key));
                }
            }
            if (!ex.param("username").isEmpty() && !ex.param("username").equalsIgnoreCase(a.path("username").asText())) {
                ex.error(400, "The email of an account cannot be changed here.", "A400");
                return;
            }
        }
        ex.json(200, view(a));
    }

    void register(Exchange ex) throws IOException {
        if (!ex.method.equals("POST")) {
            ex.error(405, "Method not allowed.", "A405");
            return;
        }
        String email = ex.param("username").trim();
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            ex.error(400, "Enter a valid email address.", "A400");
            return;
        }
        if (find(email) != null) {
            ex.error(400, "An account with this email already exists.", "A409");
            return;
        }
        boolean blank = Boolean.parseBoolean(ex.param("blank_password"));
        if (!blank && ex.param("password").length() < 8) {
            ex.error(400, "The password must have at least 8 characters.", "A400");
            return;
        }
        ObjectNode a = Exchange.object();
        a.put("id", String.valueOf(1000 + api.accounts.size()));
        a.put("username", email);
        a.put("password", ex.param("password"));
        for (String key : PROFILE) a.put(key, ex.param(key));
        a.put("created_from", ex.param("created_from"));
        a.put("active_user", Boolean.parseBoolean(ex.param("active_user")));
        a.put("changi_rewards", "");
        a.put("ishop_changi", "");
        api.accounts.put(email.toLowerCase(Locale.ROOT), a);
        ex.json(201, view(a));
    }

    /** Links a rewards member or an iShopChangi email to the logged-in account. */
    void linkSite(Exchange ex) throws IOException {
        ObjectNode a = api.sessionAccount(ex);
        if (a == null) {
            ex.error(403, "Authentication credentials were not provided.", "A403");
            return;
        }
        String id = ex.param("link_id");
        String type = ex.param("authentication_type");
        // "member_id" links a rewards member; "email" links an iShopChangi shopper.
        String field = type.equalsIgnoreCase("member_id") ? "changi_rewards" : "ishop_changi";
        if (field.equals("changi_rewards") && api.members.member(id) == null) {
            ex.error(404, "Member not found.", "CR404");
            return;
        }
        a.put(field, id);
        ex.json(200, view(a));
    }
}
