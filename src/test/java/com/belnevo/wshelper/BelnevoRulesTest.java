package com.belnevo.wshelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.belnevo.helpers.Helpers;
import com.belnevo.helpers.PrefsUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/** The rules belnevo's jobs rest on: reply dispatch by URL, the reply cache, encrypted preferences, e-mail validation. */
@RunWith(RobolectricTestRunner.class)
public class BelnevoRulesTest {

    /** Records which callback a reply reaches. */
    static class Calls extends WSListener {
        final List<String> names = new ArrayList<>();

        Calls() {
            super(RuntimeEnvironment.getApplication());
        }

        @Override public void onSearchFlightDate(String s) { names.add("searchFlightDate"); }
        @Override public void onGetFlightListReceived(String s, String tag) { names.add("flightList"); }
        @Override public void onFlightDetailReceived(String s) { names.add("flightDetail"); }
        @Override public void onMyAddedFlightList(String s) { names.add("myFlights"); }
        @Override public void onGetCarLocation(String s) { names.add("carLocation"); }
        @Override public void onGetCarList(String s) { names.add("carList"); }
        @Override public void onSmartSearchReceived(String tag, String s) { names.add("smartSearch " + tag); }
        @Override public void onSearchReceived(String s) { names.add("search"); }
    }

    static String dispatch(String tag, String url) {
        Calls calls = new Calls();
        new WSHelper(tag).handleCallback(calls, url, "GET", new JSONObject(), 200);
        return String.join(",", calls.names);
    }

    /** The first URL key that matches wins, so a longer key that holds a shorter one goes first. */
    @Test
    public void replyReachesTheCallbackItsUrlNames() {
        String api = "http://127.0.0.1:18082/api/";
        assertEquals("searchFlightDate", dispatch("t", api + "search-flight-date/?flightno=SQ1"));
        assertEquals("flightList", dispatch("t", api + "future-search-flight/?direction=1"));
        assertEquals("flightDetail", dispatch("t", api + "flight-detail/2/SQ322/2026-12-17/"));
        assertEquals("myFlights", dispatch("t", api + "device/belnevo-android-abc/my-flight-new/"));
        assertEquals("carLocation", dispatch("t", api + "find-my-car-path?&slot_id=T11-007"));
        assertEquals("carList", dispatch("t", api + "find-my-car?&license_number=899Z"));
        assertEquals("smartSearch SmartSearch#tea", dispatch("SmartSearch#tea", "http://127.0.0.1:18082/search/search/?keyword=tea"));
        assertEquals("search", dispatch("t", "http://127.0.0.1:18082/search/search/?keyword=tea"));
    }

    /** A reply is served again for 15 minutes, then dropped; entries can be cleared by part of their URL. */
    @Test
    public void cacheKeepsRepliesForAWhile() {
        WSCache cache = new WSCache();
        cache.putToCache("http://x/api/carpark/availability/all-terminals/", "lots");
        cache.putToCache("http://x/api/shop/", "shops");
        assertEquals("lots", cache.getCachedData("http://x/api/carpark/availability/all-terminals/"));
        cache.get("http://x/api/shop/").expiry = new Date(System.currentTimeMillis() - 1000);
        assertNull(cache.getCachedData("http://x/api/shop/"));
        assertFalse(cache.containsKey("http://x/api/shop/"));
        cache.clearCacheForKeyContaining("carpark/");
        assertTrue(cache.isEmpty());
    }

    /** Stored values and their keys are encrypted the same way each time, read back, and unreadable as stored. */
    @Test
    public void preferencesAreEncrypted() {
        String stored = PrefsUtils.doEncrypt("fcm-token-123");
        assertNotEquals("fcm-token-123", stored);
        assertEquals(stored, PrefsUtils.doEncrypt("fcm-token-123"));
        assertEquals("fcm-token-123", PrefsUtils.doDecrypt(stored));
        // A value stored before encryption is read as it stands.
        assertEquals("plain", PrefsUtils.doDecrypt("plain"));
    }

    @Test
    public void emailValidation() {
        assertTrue(Helpers.isValidEmail(" alice@example.com "));
        assertFalse(Helpers.isValidEmail("alice@"));
        assertFalse(Helpers.isValidEmail("alice example.com"));
        assertFalse(Helpers.isValidEmail(null));
    }
}
