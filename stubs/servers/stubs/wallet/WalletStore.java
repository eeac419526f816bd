/*
 * Stand-in for the wallet API's back end (its accounts, sessions and ledger): the state behind
 * WalletServer, loaded from the seed files in stubs/data/wallet and changed by the requests.
 */
package stubs.wallet;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

/** Accounts, tokens, OTPs, merchants, vouchers, payments and campaigns of the wallet stand-in. */
final class WalletStore {
    static final ObjectMapper JSON = new ObjectMapper();
    static final int OTP_EXPIRY = 300, OTP_RESEND_INTERVAL = 30, OTP_MAX_SENDS = 5, PIN_TRIES = 5;

    /** An answer other than 200: the widget reads {type, errors:[{code, sub_code, message}]}. */
    static final class ApiError extends RuntimeException {
        final int status;
        final String code;
        final long subCode;

        ApiError(int status, String code, long subCode, String message) {
            super(message);
            this.status = status;
            this.code = code;
            this.subCode = subCode;
        }
    }

    /** A session: the account, the refresh token and when the access token stops working. */
    static final class Session {
        final ObjectNode account;
        String refreshToken;
        long expiresAt;

        Session(ObjectNode account, String refreshToken, long expiresAt) {
            this.account = account;
            this.refreshToken = refreshToken;
            this.expiresAt = expiresAt;
        }
    }

    /** A one-time password sent to a mobile number or email address. */
    static final class Otp {
        final String code;
        final long expiresAt;
        final int sends;

        Otp(String code, long expiresAt, int sends) {
            this.code = code;
            this.expiresAt = expiresAt;
            this.sends = sends;
        }
    }

    final SecureRandom random = new SecureRandom();
    ArrayNode accounts, merchants, discounts, campaigns, banners, countries;
    JsonNode rates;
    final Map<String, Session> sessions = new HashMap<>();
    final Map<String, Otp> otps = new HashMap<>();
    final Map<String, ObjectNode> payments = new HashMap<>();
    /** The account of the last sign-in: requests sent without a bearer token act for it. */
    ObjectNode current;
    long tokenTtlSeconds = Long.getLong("wallet.tokenTtl", 900);
    int serial = 1;

    WalletStore(File dir) {
        try {
            accounts = (ArrayNode) JSON.readTree(new File(dir, "accounts.json"));
            merchants = (ArrayNode) JSON.readTree(new File(dir, "merchants.json"));
            discounts = (ArrayNode) JSON.readTree(new File(dir, "discounts.json"));
            JsonNode lookup = JSON.readTree(new File(dir, "lookup.json"));
            campaigns = (ArrayNode) lookup.get("campaigns");
            banners = (ArrayNode) lookup.get("banners");
            countries = (ArrayNode) lookup.get("countries");
            rates = lookup.get("rates");
        } catch (IOException e) {
            throw new IllegalStateException("wallet seed data in " + dir + ": " + e.getMessage(), e);
        }
        for (JsonNode account : accounts) {
            for (JsonNode voucher : account.get("vouchers")) {
                ObjectNode v = (ObjectNode) voucher;
                if (!v.hasNonNull("expired_at")) {
                    v.put("expired_at", voucherExpiry(discount(v.path("discount_id").asText())));
                }
            }
        }
    }

    String nextId(String prefix) {
        return prefix + (90000 + serial++);
    }

    static String now() {
        return date(System.currentTimeMillis());
    }

    static String date(long millis) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
        format.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
        return format.format(new Date(millis));
    }

    static long millis(String date) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ").parse(date).getTime();
        } catch (Exception e) {
            return Long.MAX_VALUE;
        }
    }

    static BigDecimal money(String value) {
        try {
            return new BigDecimal(value.trim()).setScale(2, RoundingMode.HALF_UP);
        } catch (RuntimeException e) {
            throw new ApiError(400, "invalid_amount", 40010014, "The amount is not valid.");
        }
    }

    // ---- accounts and sessions ----

    /** A dialing code as stored: "65" for "+65". */
    static String dial(String code) {
        return code == null ? "" : code.trim().replaceFirst("^\\+", "");
    }

    ObjectNode accountByMobile(String dialingCode, String mobile) {
        dialingCode = dial(dialingCode);
        for (JsonNode a : accounts) {
            if (a.path("mobile_number").asText().equals(mobile) && a.path("dialing_code").asText().equals(dialingCode)) {
                return (ObjectNode) a;
            }
        }
        return null;
    }

    ObjectNode accountBy(String field, String value) {
        if (value == null || value.isEmpty()) {
            return null;
        }
        for (JsonNode a : accounts) {
            if (value.equalsIgnoreCase(a.path(field).asText())) {
                return (ObjectNode) a;
            }
        }
        return null;
    }

    /** Checks the PIN, counting wrong tries: the fifth wrong PIN locks the account. */
    void checkPin(ObjectNode account, String pin, long wrongPinSubCode) {
        if (account.path("blocked").asBoolean() || account.path("pin_tries").asInt() >= PIN_TRIES) {
            throw new ApiError(403, "account_locked", 40110001, "Your account is locked. Please contact support.");
        }
        if (!account.path("pin").asText().equals(pin)) {
            int tries = account.path("pin_tries").asInt() + 1;
            account.put("pin_tries", tries);
            if (tries >= PIN_TRIES) {
                throw new ApiError(403, "account_locked", 40110001, "Your account is locked. Please contact support.");
            }
            throw new ApiError(401, "invalid_pin", wrongPinSubCode, "Incorrect PIN. " + (PIN_TRIES - tries) + " tries left.");
        }
        account.put("pin_tries", 0);
    }

    /** Opens a session: a signed-looking JWT access token, a refresh token, expires_in in seconds. */
    ObjectNode openSession(ObjectNode account, ObjectNode cooldown) {
        long issued = System.currentTimeMillis() / 1000;
        ObjectNode claims = JSON.createObjectNode().put("sub", account.path("ciam_uid").asText())
                .put("uid", account.path("id").asText()).put("cust_no", account.path("cust_no").asText())
                .put("iat", issued).put("exp", issued + tokenTtlSeconds).put("jti", UUID.randomUUID().toString());
        Base64.Encoder b64 = Base64.getUrlEncoder().withoutPadding();
        String accessToken = b64.encodeToString("{\"alg\":\"none\",\"typ\":\"JWT\"}".getBytes(StandardCharsets.UTF_8)) + "."
                + b64.encodeToString(claims.toString().getBytes(StandardCharsets.UTF_8)) + ".";
        String refreshToken = UUID.randomUUID().toString();
        sessions.put(accessToken, new Session(account, refreshToken, System.currentTimeMillis() + tokenTtlSeconds * 1000));
        current = account;
        ObjectNode out = JSON.createObjectNode().put("type", "access_token").put("subject_type", "consumer")
                .put("token_type", "Bearer").put("expires_in", tokenTtlSeconds).put("access_token", accessToken)
                .put("refresh_token", refreshToken).put("ciam_uid", account.path("ciam_uid").asText());
        if (cooldown != null) {
            out.set("cooldown_info", cooldown);
        }
        return out;
    }

    /**
     * The refresh token of a live or lapsed session buys a new session, once; the old access token
     * stays good until its own expiry, as requests sent with it may still be on their way.
     */
    ObjectNode refresh(String refreshToken) {
        for (Session old : sessions.values()) {
            if (refreshToken.equals(old.refreshToken)) {
                old.refreshToken = null;
                return openSession(old.account, null);
            }
        }
        throw new ApiError(401, "refresh_token_invalid", 40300004, "Your session has ended. Please sign in again.");
    }

    /** The account a request acts for: its bearer token's, else that of the last sign-in. */
    ObjectNode account(String authorization) {
        if (authorization != null && authorization.startsWith("Bearer ")) {
            Session session = sessions.get(authorization.substring(7).trim());
            if (session == null) {
                throw new ApiError(401, "access_token_invalid", 40300003, "Your session is not valid. Please sign in again.");
            }
            if (session.expiresAt <= System.currentTimeMillis()) {
                throw new ApiError(401, "access_token_expired", 40300002, "Your session has expired. Please sign in again.");
            }
            if (session.account.path("blocked").asBoolean()) {
                throw new ApiError(403, "account_blocked", 40110001, "Your account is blocked.");
            }
            return session.account;
        }
        if (current == null) {
            throw new ApiError(401, "access_token_invalid", 40300003, "Please sign in.");
        }
        return current;
    }

    void endSessions(ObjectNode account) {
        sessions.values().removeIf(s -> s.account == account);
        if (current == account) {
            current = null;
        }
    }

    // ---- one-time passwords ----

    /** Sends an OTP (printed to stdout, kept here); at most OTP_MAX_SENDS per target. */
    ObjectNode sendOtp(String target) {
        Otp old = otps.get(target);
        int sends = old == null ? 1 : old.sends + 1;
        if (sends > OTP_MAX_SENDS) {
            throw new ApiError(429, "otp_limit", 40010007, "You have requested too many OTPs. Please try again later.");
        }
        String code = String.format("%06d", random.nextInt(1_000_000));
        otps.put(target, new Otp(code, System.currentTimeMillis() + OTP_EXPIRY * 1000L, sends));
        System.out.println("[wallet] OTP for " + target + ": " + code);
        return JSON.createObjectNode().put("type", "OTP").put("resend_interval", OTP_RESEND_INTERVAL)
                .put("expiry", OTP_EXPIRY).put("allow_resend", sends < OTP_MAX_SENDS).put("valid", false);
    }

    /** True when code is the live OTP of target; consume uses it up. */
    boolean otpMatches(String target, String code, boolean consume) {
        Otp otp = otps.get(target);
        if (otp == null || otp.expiresAt <= System.currentTimeMillis()) {
            throw new ApiError(400, "otp_expired", 40010004, "The OTP has expired. Please request a new one.");
        }
        boolean match = otp.code.equals(code);
        if (match && consume) {
            otps.remove(target);
        }
        return match;
    }

    void checkOtp(String target, String code) {
        if (!otpMatches(target, code, true)) {
            throw new ApiError(400, "invalid_otp", 40010008, "The OTP is incorrect.");
        }
    }

    String lastOtp(String target) {
        Otp otp = otps.get(target);
        return otp == null ? null : otp.code;
    }

    // ---- merchants, vouchers, payments ----

    ObjectNode merchant(String id) {
        for (JsonNode m : merchants) {
            if (m.path("id").asText().equals(id)) {
                return (ObjectNode) m;
            }
        }
        return null;
    }

    ObjectNode discount(String id) {
        for (JsonNode d : discounts) {
            if (d.path("id").asText().equals(id)) {
                return (ObjectNode) d;
            }
        }
        return null;
    }

    ObjectNode campaign(String id) {
        for (JsonNode c : campaigns) {
            if (c.path("id").asText().equals(id)) {
                return (ObjectNode) c;
            }
        }
        return null;
    }

    static ObjectNode find(JsonNode list, String id) {
        for (JsonNode n : list) {
            if (n.path("id").asText().equals(id)) {
                return (ObjectNode) n;
            }
        }
        return null;
    }

    /** A saved voucher lasts until the deal's redeem end (the widget shows that as its expiry and asks its details by it). */
    static String voucherExpiry(ObjectNode discount) {
        return discount.path("redeem_end_at").asText();
    }

    /** The discount one voucher gives on an amount: a percentage up to its cap, or a fixed value. */
    static BigDecimal voucherValue(ObjectNode discount, BigDecimal amount) {
        BigDecimal factor = new BigDecimal(discount.path("factor").asText("0"));
        if ("%".equals(discount.path("factor_type").asText())) {
            BigDecimal value = amount.multiply(factor).divide(BigDecimal.valueOf(100), 2, RoundingMode.DOWN);
            if (discount.hasNonNull("max_cap")) {
                value = value.min(new BigDecimal(discount.get("max_cap").asText()));
            }
            return value;
        }
        return factor.setScale(2, RoundingMode.HALF_UP);
    }

    ObjectNode payment(String id) {
        ObjectNode payment = payments.get(id);
        if (payment == null) {
            throw new ApiError(404, "payment_not_found", 40010017, "This payment does not exist.");
        }
        return payment;
    }
}
