/*
 * Holds the signed-in account's details. getDeviceUserDetailsJSON builds an Account from a server
 * reply and, as a side effect, updates the linked-account flags in Prefs. clearAllAccountDetail
 * resets the stored login state in Prefs and deletes the account row through AccountDataHandler.
 * Each String field starts as "", so an Account built without a reply returns "" from its getters
 * and false from isActive.
 */
package com.belnevo.model;

import android.app.Activity;
import android.content.Context;

import com.belnevo.helpers.AccountDataHandler;
import com.belnevo.helpers.Prefs;

import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

/**
 * The signed-in EvveRia ID account: the user details of the login_device/ and device_user_details/ replies
 * (the reply's "results" or "user" object, else the reply itself).
 */
public class Account {
    private String id = "";
    private String email = "";
    private String phoneNum = "";
    private String nationality = "";
    private String countryCode = "";
    private String gender = "";
    private String name = "";
    private String img = "";
    private String residentialCountry = "";
    private String timestamp = "";
    private String dob = "";
    private String address = "";
    private String firstName = "";
    private String lastName = "";
    private String postalCode = "";
    private boolean consent;
    private boolean active;

    public Account() {
    }

    /** The row of AccountDataHandler's account table, then the date of birth and the address. */
    public Account(String id, String email, String phoneNum, String nationality, String countryCode, String gender,
                   String name, String img, String residentialCountry, String timestamp, String dob, String address) {
        // firstName, lastName, postalCode, consent and active keep their defaults here, so an
        // account built from a table row reports isActive false.
        this.id = id;
        this.email = email;
        this.phoneNum = phoneNum;
        this.nationality = nationality;
        this.countryCode = countryCode;
        this.gender = gender;
        this.name = name;
        this.img = img;
        this.residentialCountry = residentialCountry;
        this.timestamp = timestamp;
        this.dob = dob;
        this.address = address;
    }

    /** The account in a login or user-details reply; an empty account (not active) when there is none. */
    public static Account getDeviceUserDetailsJSON(Context context, String json) {
        Account a = new Account();
        // Null, empty or blank text gives the default account without trying to parse it.
        if (json == null || json.trim().isEmpty()) {
            return a;
        }
        try {
            JSONObject root = new JSONObject(json);
            // Looks for "results" first, then "user", and otherwise reads the fields from the root
            // itself. For {"user":{"email":"a@b"}}, o is the inner user object.
            JSONObject o = root.optJSONObject("results") != null ? root.optJSONObject("results")
                    : root.optJSONObject("user") != null ? root.optJSONObject("user") : root;
            a.id = o.optString("id", "");
            // Falls back to "username" when "email" is missing, and to "" when both are missing.
            a.email = o.optString("email", o.optString("username", ""));
            a.phoneNum = o.optString("phone_num", "");
            a.nationality = o.optString("nationality", "");
            a.countryCode = o.optString("country_code", "");
            a.gender = o.optString("gender", "");
            a.firstName = o.optString("first_name", "");
            a.lastName = o.optString("last_name", "");
            // When "name" is missing, it is built from the first and last names. "Ann" and "" give
            // "Ann", because trim drops the trailing space.
            a.name = o.optString("name", (a.firstName + " " + a.lastName).trim());
            a.img = o.optString("img", "");
            a.residentialCountry = o.optString("residential_country", "");
            a.timestamp = o.optString("timestamp", "");
            a.dob = o.optString("dob", "");
            a.address = o.optString("address", "");
            a.postalCode = o.optString("postal_code", "");
            a.consent = o.optBoolean("consent", false);
            // When "is_active" is missing, the account counts as active only if it has an email.
            a.active = o.optBoolean("is_active", !a.email.isEmpty());
            // The rewards and iShopChangi screens go on for a linked account only: the ids the account holds.
            if (o.has("changi_rewards") || o.has("ishop_changi")) {
                // An empty id counts as not linked. When the reply has neither key, the earlier
                // flags in Prefs stay as they were.
                Prefs.setLinkedEvveRiaIDWithCR(!o.optString("changi_rewards", "").isEmpty());
                Prefs.setLinkedEvveRiaIDWithISC(!o.optString("ishop_changi", "").isEmpty());
            }
        } catch (JSONException e) {
            // Only the JSONObject constructor above can throw here, because the opt reads do not.
            // Text that is not a JSON object therefore gives the default, inactive account.
            Timber.d("Not an account: %s", e.getMessage());
        }
        return a;
    }

    /** Signs the account out on this device: its stored login, session, linked flags and account row. */
    public static void clearAllAccountDetail(Activity activity) {
        // Every stored login value is cleared to "", false or 0 before the local account row is
        // deleted.
        Prefs.setCommonLoginDetails("");
        Prefs.setEvveRiaSessionID("");
        Prefs.setUserID("");
        Prefs.setCommonUserPhoneNumber("");
        Prefs.setLinkedEvveRiaIDWithCR(false);
        Prefs.setLinkedEvveRiaIDWithISC(false);
        Prefs.setCRLogin(0);
        Prefs.setCRCardNumber("");
        Prefs.setCRPoints("");
        Prefs.setCRMyInformation("");
        new AccountDataHandler(activity).deleteAccount();
    }

    public String getId() { return id; }
    public String getEmail() { return email; }
    public String getPhoneNum() { return phoneNum; }
    public String getNationality() { return nationality; }
    public String getCountryCode() { return countryCode; }
    public String getGender() { return gender; }
    public String getName() { return name; }
    public String getImg() { return img; }
    public String getResidentialCountry() { return residentialCountry; }
    public String getTimestamp() { return timestamp; }
    public String getDOB() { return dob; }
    public String getAddress() { return address; }
    public String getFirstName() { return firstName; }
    public String getLastName() { return lastName; }
    public String getPostalCode() { return postalCode; }
    public boolean getConsent() { return consent; }
    public boolean isActive() { return active; }
}
