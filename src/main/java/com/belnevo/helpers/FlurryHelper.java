/*
 * Sends analytics events through the Flurry SDK. Each public method builds a small
 * String-to-String map of event parameters and logs it under a fixed event name, either through
 * sendFlurryEvent, which also writes a Timber debug line, or by calling FlurryAgent.logEvent
 * directly. Exceptions raised while logging are caught and written to Timber instead of reaching
 * the caller. All members are static and no state is kept between calls.
 */
package com.belnevo.helpers;

import com.flurry.android.FlurryAgent;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Map;

import timber.log.Timber;

public class FlurryHelper {
    /**
     * The id is handed straight to FlurryAgent.setUserId; any exception is only logged at debug
     * level.
     */
    public static void setUser(String changiID) {
        try {
            FlurryAgent.setUserId(changiID);
        } catch (Exception e) {
            Timber.d(e, "FLURRY ERROR /SET USER:");
        }
    }

    /**
     * The full stack trace text is built by printing the throwable into a StringWriter, then sent
     * under "stacktrace" with the message under "exception". A null throwable makes
     * printStackTrace throw NullPointerException, which the catch below logs, so nothing is sent
     * in that case.
     */
    public static void sendFlurryErrorEvent(Throwable throwable) {
        try {
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            throwable.printStackTrace(pw);

            HashMap<String, String> params = new HashMap<>();
            params.put("stacktrace", sw.toString());
            // getMessage can be null, and HashMap stores a null value without complaint.
            params.put("exception", throwable.getMessage());
            sendFlurryEvent("Error Log", params);

            Timber.d("FLURRY Exception: %s", throwable.getMessage());
            Timber.d("FLURRY Stacktrace: %s", sw.toString());
        } catch (Exception ex) {
            Timber.d(ex, "FLURRY ERROR:");
        }
    }

    public static void sendFlurryWIFIOTPSubmit() {
        try {
            // Null params makes sendFlurryEvent use the parameterless logEvent overload; the other
            // two OTP and phone-number events do the same.
            sendFlurryEvent("Wifi OTP Submit", null);
        } catch (Exception ex) {
            Timber.d(ex, "FLURRY ERROR:");
        }
    }

    public static void sendFlurryWIFIOTPResend() {
        try {
            sendFlurryEvent("Wifi OTP Re-send", null);
        } catch (Exception ex) {
            Timber.d(ex, "FLURRY ERROR:");
        }
    }

    public static void sendFlurryWIFIPhoneNumberSubmit() {
        try {
            sendFlurryEvent("Wifi Phone Number Submit", null);
        } catch (Exception ex) {
            Timber.d(ex, "FLURRY ERROR:");
        }
    }

    public static void sendFlurryWIFIClose(String status) {
        try {
            HashMap<String, String> params = new HashMap<>();
            // The caller's status text is sent under the key "title".
            params.put("title", status);
            sendFlurryEvent("Wifi Close", params);
        } catch (Exception ex) {
            Timber.d(ex, "FLURRY ERROR:");
        }
    }

    public static void sendFlurryWIFIFailOpenInternet(String errorMessage) {
        try {
            HashMap<String, String> params = new HashMap<>();
            params.put("error", errorMessage);
            sendFlurryEvent("Wifi Fail To Open Internet", params);
        } catch (Exception ex) {
            Timber.d(ex, "FLURRY ERROR:");
        }
    }

    public static void sendFlurryWIFITrigger(String tier) {
        try {
            HashMap<String, String> params = new HashMap<>();
            // The same tier input is sent as "currenttier" here, and as "previoustier" in
            // sendFlurryWIFISuccess.
            params.put("currenttier", tier);
            sendFlurryEvent("Wifi Trigger", params);
        } catch (Exception ex) {
            Timber.d(ex, "FLURRY ERROR:");
        }
    }

    public static void sendFlurryWIFISuccess(String tier) {
        try {
            HashMap<String, String> params = new HashMap<>();
            params.put("previoustier", tier);
            sendFlurryEvent("Wifi Success", params);
        } catch (Exception ex) {
            Timber.d(ex, "FLURRY ERROR:");
        }
    }

    //#region - Account
    public static void sentRegisterFlurry(boolean success, String type) {
        // SDK exceptions are caught inside sendFlurryEvent, so this method and sentLoginFlurry
        // need no handler of their own. The flag becomes the text "1" or "0" because parameters
        // are a String map.
        HashMap<String, String> params = new HashMap<>();
        params.put("success", success ? "1" : "0");
        params.put("type", type);
        sendFlurryEvent("Account_Create", params);
    }

    public static void sentLoginFlurry(boolean success, String type) {
        HashMap<String, String> params = new HashMap<>();
        params.put("success", success ? "1" : "0");
        params.put("type", type);
        sendFlurryEvent("Account_Login", params);
    }
    //#endregion

    //#region - Share
    public static void sendFlurryShareEvent(String type, String appName, String name) {
        try {
            HashMap<String, String> params = new HashMap<>();
            params.put("type", type);
            params.put("app_name", appName);
            params.put("name", name);
            // All three share variants log under the same "Share click" name and differ only in
            // their parameter keys. They call FlurryAgent.logEvent directly, so unlike
            // sendFlurryEvent they write no Timber line on success.
            FlurryAgent.logEvent("Share click", params);
        } catch (Exception ex) {
            Timber.d(ex, "FLURRY ERROR:");
        }
    }

    public static void sendFlurrySharePromoEvent(String type, String appName, String name, String shopCode) {
        try {
            HashMap<String, String> params = new HashMap<>();
            params.put("type", type);
            params.put("app_name", appName);
            params.put("name", name);
            params.put("shop", shopCode);
            FlurryAgent.logEvent("Share click", params);
        } catch (Exception ex) {
            Timber.d(ex, "FLURRY ERROR:");
        }
    }

    public static void sendFlurryShareFlightEvent(String appName, String flightno, String flow) {
        try {
            HashMap<String, String> params = new HashMap<>();
            // The type is fixed to "Flight" here, unlike the other share variants, where the
            // caller supplies it.
            params.put("type", "Flight");
            params.put("app_name", appName);
            params.put("flightno", flightno);
            params.put("flow", flow);

            FlurryAgent.logEvent("Share click", params);
        } catch (Exception ex) {
            Timber.d(ex, "FLURRY ERROR:");
        }
    }
    //#endregion

    //#region - Favourite
    public static void sendFlurryFavouriteAddEvent(String type, String name) {
        try {
            HashMap<String, String> params = new HashMap<>();
            params.put("type", type);
            params.put("name", name);
            // Add and remove send the same keys and differ only in the event name.
            FlurryAgent.logEvent("Favourite Add", params);
        } catch (Exception ex) {
            Timber.d(ex, "FLURRY ERROR:");
        }
    }

    public static void sendFlurryFavouriteRemoveEvent(String type, String name) {
        try {
            HashMap<String, String> params = new HashMap<>();
            params.put("type", type);
            params.put("name", name);
            FlurryAgent.logEvent("Favourite Remove", params);
        } catch (Exception ex) {
            Timber.d(ex, "FLURRY ERROR:");
        }
    }
    //#endregion

    //#region - Services
    public static void sendFlurryServicesEvent(String title, String name) {
        try {
            HashMap<String, String> params = new HashMap<>();
            params.put("name", name);
            // The caller's title becomes the event name itself; only name is sent as a parameter.
            FlurryAgent.logEvent(title, params);
        } catch (Exception ex) {
            Timber.d(ex, "FLURRY ERROR:");
        }
    }

    public static void sendFlurryServicesTabEvent(String value) {
        try {
            HashMap<String, String> params = new HashMap<>();
            params.put("value", value);
            FlurryAgent.logEvent("Services tab click", params);
        } catch (Exception ex) {
            Timber.d(ex, "FLURRY ERROR:");
        }
    }

    public static void sendFlurryPassengerGuideEvent(String value) {
        try {
            HashMap<String, String> params = new HashMap<>();
            params.put("name", value);

            FlurryAgent.logEvent("Passenger Guide cell click", params);
        } catch (Exception ex) {
            Timber.d(ex, "FLURRY ERROR:");
        }
    }

    public static void sendFlurryTransitEvent(String value) {
        try {
            // Only an empty string logs the parameterless "Transit Select Airlines click" event.
            // Any other value, null included, because "".equalsIgnoreCase(null) is false, is sent
            // as "name" under "Transit cell click".
            if ("".equalsIgnoreCase(value)) {
                FlurryAgent.logEvent("Transit Select Airlines click");
            } else {
                HashMap<String, String> params = new HashMap<>();
                params.put("name", value);

                FlurryAgent.logEvent("Transit cell click", params);
            }
        } catch (Exception ex) {
            Timber.d(ex, "FLURRY ERROR:");
        }
    }
    //#endregion

    //#region - My Changi
    public static void sendFlurryMyChangiPageClickEvent(String pageName) {
        try {
            HashMap<String, String> params = new HashMap<>();
            params.put("page_name", pageName);
            // Routed through sendFlurryEvent, so the page name also appears in the debug log.
            sendFlurryEvent("My Changi page click", params);
        } catch (Exception ex) {
            Timber.d(ex, "FLURRY ERROR:");
        }
    }
    //#endregion

    //#region - Basic Implement
    public static void sendFlurryEvent(String title, Map<String, String> params) {
        try {
            // Only a null map selects the parameterless overload; an empty map still goes through
            // the overload that takes parameters.
            if (params == null) {
                FlurryAgent.logEvent(title);
                Timber.d("FLURRY EVENT : title - " + title);
            } else {
                FlurryAgent.logEvent(title, params);
                // entrySet().toString() prints the pairs in brackets, so a map holding "title"
                // mapped to "Ok" is logged as "[title=Ok]".
                Timber.d("FLURRY EVENT : title - " + title + "\nparams - " + params.entrySet().toString());
            }
        } catch (Exception ex) {
            // This catch logs at error level, unlike the debug level used elsewhere, so the
            // callers' own catch blocks see only exceptions thrown before this method is reached.
            Timber.e(ex, "FLURRY ERROR:");
        }
    }
    //#endregion
}
