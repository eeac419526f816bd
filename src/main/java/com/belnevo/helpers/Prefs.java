/*
 * Stores small pieces of app state, flags and cached JSON text as key/value entries in Android
 * SharedPreferences, using static getter and setter pairs. Most accessors reach the store through
 * getPrefs, so they all share one private file and no instance is needed; the shop/dine category
 * mapping uses a separate file. Some pairs run the key, and often the value, through encrypt
 * before writing and through decrypt after reading; both delegate to PrefsUtils and return the
 * input text if that call throws. A setter and its getter must agree on the key text, on whether
 * that key is encrypted, and on the stored type, because each getter supplies its own default when
 * the entry is absent.
 */
package com.belnevo.helpers;

import android.content.Context;
import android.content.SharedPreferences;

import com.belnevo.main.Application;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;

import timber.log.Timber;

/**
 * Every member is static and the only fields are key constants, so all state lives in the
 * preferences files. Writes made with apply() are visible to later reads in the same process at
 * once but reach disk asynchronously. Writes made with commit() block the calling thread until the
 * file is written, and their boolean result is ignored everywhere here.
 */
public class Prefs {
    // Major prefs
    private static final String PREFERENCES_HELPER = "prefhelper";
    /**
     * Each constant's text is the key name actually stored on the device. Renaming a constant is
     * harmless, but changing its text leaves values already saved under the old key unreadable.
     * Two constants with the same text would share a single entry.
     */
    private static final String PREFERENCES_CLICKED_DATA = "prefclickeddata";
    private static final String PREFERENCES_CLICKED_FLIGHT = "prefclickeddflight";
    private static final String PREFERENCES_SHOPDINE_CATEGORY = "prefhelper.prefshopdinecategory";
    private static final String PREFERENCE_SQLITE_TOUCHED = "dbTouched";
    private static final String PREFERENCE_REGISTERID = "prefhelper.registerid";
    private static final String PREFERENCE_AIRLINE = "AirnameLoaded";
    private static final String PREFERENCE_CITYNAME = "citynameLoaded";
    private static final String PREFERENCE_MYFLIGHT = "prefhelper.myflight";
    private static final String PREFERENCE_COMMON_USER_PHNO = "prefhelper.preference.commonuser.phnumber";
    private static final String PREFERENCE_CITYJSONLIST = "prefhelper.citylist";
    private static final String PREFERENCE_FLIGHT_MNC_STATUS = "prefhelper.flightmncmstatus";
    private static final String PREFERENCE_FLIGHT_MNC_MSG = "prefhelper.flightmncmsg";
    private static final String PREFERENCE_CR_MNC_STATUS = "prefhelper.cr.mncmstatus";
    private static final String PREFERENCE_MNC_MSG_STATUS = "prefhelper.mnc.msg.status";
    private static final String PREFERENCE_CR_MNC_MSG = "prefhelper.cr.mncmmsg";
    private static final String PREF_SETTING_NOTIFICATION = "prefhelper.pref.setting_notificatoin";
    private static final String PREFERENCE_CHANGIREWARD_LOGIN = "prefhelper.crlogin";
    private static final String PREFERENCE_CR_LOGIN_E_CARD = "prefhelper.crlogin.ecard";
    private static final String PREFERENCE_CR_CARDNUMBER = "prefhelper.crcardnumber";
    private static final String PREFERENCE_CRT_MNC_STATUS = "prefhelper.crt.mncmstatus";
    private static final String PREFERENCE_OCID_MNC_STATUS = "prefhelper.ocid.mncmstatus";
    private static final String PREFERENCE_CR_LASTLOGIN = "prefhelper.cr_lastlogin";
    private static final String PREFERENCE_FCSU_MSG =  "prefhelper.fcsu.msg";
    private static final String PREFERENCE_FIREFLY_MSG =  "prefhelper.firefly.msg";

    private static final String PREF_CRT_ENABLE =  "prefhelper.crt.enable";

    private static final String PREF_ITINERARY_ALERT = "prefhelper.pref_itinerary_alert";
    private static final String PREF_PROMO_ALERT = "prefhelper.pref_promo_alert";
    private static final String PREF_SMART_ALERT = "prefhelper.pref_smart_alert";
    private static final String PREF_SCAN_FLIGHTNO = "prefhelper.pref_scan_flightno";
    private static final String PREF_ISHOP_ACCOUNT = "prefhelper.pref_ishop_acctount";
    private static final String PREF_SOCIAL_SHARE = "prefhelper.social_share";
    private static final String PREF_ADDED_FLIGHT1 = "prefs.addedflgiht1";
    private static final String PREF_ADDED_FLIGHT2 = "prefs.addedflgiht2";
    private static final String PREF_ADDED_FLIGHT3 = "prefs.addedflgiht3";
    private static final String PREF_ISHOP_CHANGI_POINT = "prefhelper.ishoppoints";
    private static final String QUICK_LINK_PREF = "quicklink.default";
    private static final String PREF_DYNAMIC_URL_LIST = "pref.dynamic.url.list";
    private static final String PREF_CHAT_BOT_ID = "pref.chatbot.id";
    private static final String PREF_FORCE_UPDATE_APP_VERSION = "pref.force.update.app.version";
    private static final String PREF_ISC2_MESSAGE_STATUS = "pref.isc2.msg.status";
    private static final String PREF_CAR_LIST_DATA = "prefhelper.carlistdata";
    private static final String PREF_CAR_LOCATION = "prefhelper.carlocation";
    private static final String PREF_CAR_DATA = "prefhelper.cardata";

    private static final String PREF_FORCE_UPDATE_SERVER_VERSION = "pref.force.update.server.version";
    private static final String PREF_FORCE_UPDATE_PROMPT_TIME = "pref.force.update.prompt.time";
    private static final String PREF_ISHOP_ALERT_3HR = "prefhelper.ishop_alert_3hr";
    private static final String PREF_ISHOP_ALERT_90min = "prefhelper.ishop_alert_90min";
    private static final String PREF_ISHOP_TIMESTAMP = "prefhelper.ishoptimestamp";
    private static final String PREF_ISHOP_LASTLOGIN = "prefhelper.ishop_lastlogin";
    private static final String PREF_CR_OFFLINE_DATA = "prefhelper.croffline";
    private static final String PREF_ISHOP_OFFLINEDATA = "prefhelper.ishopofflinedata";
    private static final String PREF_CR_POINTS = "prefhelper.cr_points";
    private static final String PREF_CR_E_VOUCHER_TOTAL = "total_active_voucher";
    private static final String PREF_CR_MY_INFO_DATA = "prefhelper.cr.myinformation";
    private static final String PREF_ONECHAGI_USER_ID = "pref.device.user.id";
    private static final String PREF_FIRST_LAUNCH = "APP_FIRST_LAUNCH";
    private static final String PREF_FIRST_WELCOME_LAUNCH = "APP_FIRST_WELCOME_LAUNCH";
    private static final String PREF_EULA_LAUNCH = "EULA_LAUNCH";

    private static final String CRT_FIRST_TIME = "CRT_FIRST_TIME";
    private static final String PREF_DI_SHOW = "DI_SHOW";

    private static final String PREF_MYTRIPS_ADDED = "prefhelper.mytrips.v.2.1.4";

    private static final String PREF_NEW_MAP_TUTORIAL = "prefhelper.new.map.tutorial";

    private static final String PREF_EREADER_FAV_LIST = "prefhelper.pref_ereader_fav_list";

    private static final String PREF_SELECTED_FLIGHT_EVENTS = "prefhelper.pref_selected_flight_list";

    private static final String PREF_SELECTED_ACCOUNT = "prefhelper.pref_selected_account";

    private static final String PREF_SAVED_ITINERARY = "prefhelper.itinerary.data";

    private static final String PREF_TUTO_MENU = "tutorial.menu";
    private static final String PREF_TUTO_LANDING = "tutorial.landing";
    private static final String PREF_TUTO_FLIGHT = "tutorial.flight";
    private static final String PREF_TUTO_FLIGHT_DETAILS = "tutorial.flight.details";
    private static final String PREF_TUTO_TRANSPORT = "tutorial.transport.new";
    private static final String PREF_TUTO_SAVED_ITINERARY = "tutorial.saved.itinerary";
    private static final String PREF_TUTO_CUSTOMISED_ITINERARY = "tutorial.customised.itinerary";
    private static final String PREF_TUTO_CONSOLIDATED_ITINERARY = "tutorial.consolidated.itinerary";
    private static final String PREF_TUTO_MAP_PRM = "tutorial.map.prm";

    /**
     * This constant is public, but setDISelectedCount and getDISelectedCount store the count under
     * encrypt of this text. Reading this raw key from the preferences directly therefore does not
     * find their value, unless encrypt fell back to returning its input.
     */
    public static final String SELECTED_COUNT = "SELECTED_COUNT";

    private static final String RECENT_SEARCH_DATA = "recent.search.data";

    private static final String RECENT_SMART_SEARCH_DATA = "recent.smart.search.data";

    private static final String PREFERENCE_TODAY_DATE = "prefhelper.today.date";

    private static final String PREFERENCE_SERVER_DATE = "prefhelper.sesrver.date";

    private static final String FLIGHT_EVENT_DATA = "flight.event.data";

    private static final String DYNAMIC_MENU_DATA = "dynamic.menu.data";

    private static final String QUICK_LINK_DATA = "quicklink.data";

    private static final String PREF_EVDENOR_NOTIFICATION = "evdenor_notification";
    private static final String PREF_EVDENOR_PERMISSION = "evdenor_permission";



    /**
     * The file is looked up on every call instead of being cached. Android keeps one
     * SharedPreferences instance per file name within a process, so repeated lookups are cheap and
     * all callers share the same in-memory map. Application.getInstance() must already return the
     * running application, because almost every accessor below goes through here.
     */
    public static SharedPreferences getPrefs() {
        return Application.getInstance()
                .getApplicationContext().getSharedPreferences(PREFERENCES_HELPER, Context.MODE_PRIVATE);
    }

    /**
     * This opens a second, independent file. No accessor in this class reads or writes through it
     * or through getPrefsClickedFlight, so callers manage the contents of both files themselves.
     */
    public static SharedPreferences getPrefsClickedData() {
        return Application.getInstance()
                .getApplicationContext().getSharedPreferences(PREFERENCES_CLICKED_DATA, Context.MODE_PRIVATE);
    }

    public static SharedPreferences getPrefsClickedFlight() {
        return Application.getInstance()
                .getApplicationContext().getSharedPreferences(PREFERENCES_CLICKED_FLIGHT, Context.MODE_PRIVATE);
    }

    /**
     * This file holds only the category name mapping. Its keys are arbitrary names supplied by
     * callers, and keeping them out of the main file means they cannot overwrite or shadow any of
     * the fixed keys.
     */
    public static SharedPreferences getPrefShopDineCatrgory() {
        return Application.getInstance()
                .getApplicationContext().getSharedPreferences(PREFERENCES_SHOPDINE_CATEGORY, Context.MODE_PRIVATE);
    }



    /**
     * The default is null rather than an empty string, so callers must handle a missing flag.
     * containDBTouch separates an absent entry from one that holds any text.
     */
    public static String getDBTouch() {
        return getPrefs().getString(PREFERENCE_SQLITE_TOUCHED, null);

    }

    public static boolean containDBTouch() {
        return getPrefs().contains(PREFERENCE_SQLITE_TOUCHED);
    }

    /**
     * Android treats putString with a null value as a removal, so setDBTouch(null) deletes the
     * entry and containDBTouch then returns false.
     */
    public static void setDBTouch(String check) {
        getPrefs().edit().putString(PREFERENCE_SQLITE_TOUCHED, check).commit();
    }

    public static String getRegId() {
        // This returns the stored value as text, whatever its stored type, with an empty default.
        // containRegId only reports whether the key exists.
        Object regId = getPrefs().getAll().get(PREFERENCE_REGISTERID);
        // setRegId stores a Boolean, so String.valueOf yields "true" or "false". Calling getString
        // on this key would throw ClassCastException, which is why the raw map from getAll is read
        // instead.
        return regId != null ? String.valueOf(regId) : "";
    }

    public static boolean containRegId() {
        return getPrefs().contains(PREFERENCE_REGISTERID);
    }

    /**
     * The value is stored as a boolean even though the getter returns text. For example, after
     * setRegId(false), containRegId returns true and getRegId returns "false".
     */
    public static void setRegId(boolean status) {
        getPrefs().edit().putBoolean(PREFERENCE_REGISTERID, status).commit();
    }

    /**
     * The loaded status is kept as text with "" as the default. containAirLineLoaded is the only
     * way to tell a never-written entry from one that holds an empty string; the city pair below
     * works the same way.
     */
    public static String getAirLineLoaded() {
        return getPrefs().getString(PREFERENCE_AIRLINE, "");
    }

    public static boolean containAirLineLoaded() {
        return getPrefs().contains(PREFERENCE_AIRLINE);
    }

    public static void setAirLineLoaded(String status) {
        getPrefs().edit().putString(PREFERENCE_AIRLINE, status).commit();
    }

    public static String getCityNameLoaded() {
        return getPrefs().getString(PREFERENCE_CITYNAME, "");
    }

    public static boolean containCityNameLoaded() {
        return getPrefs().contains(PREFERENCE_CITYNAME);
    }

    public static void setCityNameLoaded(String status) {
        getPrefs().edit().putString(PREFERENCE_CITYNAME, status).commit();
    }

    /**
     * Because this uses apply, getMyFlight sees the new value immediately while the disk write
     * finishes later, and a process that dies in between can lose it.
     */
    public static void setMyFlight(String flights) {
        getPrefs().edit().putString(PREFERENCE_MYFLIGHT, flights).apply();
    }

    public static String getMyFlight() {
        return getPrefs().getString(PREFERENCE_MYFLIGHT, "");
    }

    /**
     * An unset flight status reads as 0. The CR and CRT status getters further down default to 100
     * instead, so callers cannot assume one common "unset" value across the status keys.
     */
    public static void setFlightMaintenanceStatus(int status) {
        getPrefs().edit().putInt(PREFERENCE_FLIGHT_MNC_STATUS, status).commit();
    }

    public static int getFlightMaintenanceStatus() {
        return getPrefs().getInt(PREFERENCE_FLIGHT_MNC_STATUS, 0);
    }

    public static void setFlightMaintenanceMsg(String msg) {
        getPrefs().edit().putString(PREFERENCE_FLIGHT_MNC_MSG, msg).commit();
    }

    public static String getFlightMaintenanceMsg() {
        return getPrefs().getString(PREFERENCE_FLIGHT_MNC_MSG, "");
    }


    /**
     * commit writes the whole city JSON synchronously, so the caller waits for the file write to
     * finish before this method returns.
     */
    public static void setCityJsonList(String data) {
        getPrefs().edit().putString(PREFERENCE_CITYJSONLIST, data).commit();
    }

    public static String getCityJsonList() {
        return getPrefs().getString(PREFERENCE_CITYJSONLIST, "");
    }


    /**
     * Only the key goes through encrypt; the int value is stored as is, because encrypt works on
     * strings. The getter finds the entry only if encrypt returns the same text for the same input
     * on every call, and every encrypted-key pair in this class relies on that.
     */
    public static void setCRLogin(int data) {
        getPrefs().edit().putInt(encrypt(PREFERENCE_CHANGIREWARD_LOGIN), data).apply();
    }

    public static int getCRLogin() {
        return getPrefs().getInt(encrypt(PREFERENCE_CHANGIREWARD_LOGIN), 0);
    }

    public static void setCRCardNumber(String data) {
        getPrefs().edit().putString(PREFERENCE_CR_CARDNUMBER, data).apply();
    }

    /**
     * A missing entry returns the four-letter text "null", not a Java null. Callers must compare
     * with "null".equals instead of testing for null, and the alert, scan, social-share and
     * added-flight getters below behave the same way.
     */
    public static String getCRCardNumber() {
        return getPrefs().getString(PREFERENCE_CR_CARDNUMBER, "null");
    }

    public static String getItineraryAlert() {
        return getPrefs().getString(PREF_ITINERARY_ALERT, "null");
    }

    public static void setItineraryAlert(String alert) {

        getPrefs().edit().putString(PREF_ITINERARY_ALERT, alert).apply();
    }

    public static String getPromoAlert() {
        return getPrefs().getString(PREF_PROMO_ALERT, "null");
    }

    public static void setPromoAlert(String alert) {
        getPrefs().edit().putString(PREF_PROMO_ALERT, alert).commit();
    }

    public static void setAlerts(String alert) {
        getPrefs().edit().putString(PREF_SMART_ALERT, alert).commit();
    }

    public static String getPrefSmartAlert() {
        return getPrefs().getString(PREF_SMART_ALERT, "null");
    }

    public static String getPrefSCanFlightno() {
        return getPrefs().getString(PREF_SCAN_FLIGHTNO, "null");
    }

    public static void setScanFlightno(String scan_flight) {
        getPrefs().edit().putString(PREF_SCAN_FLIGHTNO, scan_flight).commit();
    }

    /**
     * The plain "null" default is passed through decrypt, so the result for a missing entry
     * depends on how decrypt handles that text. If decrypt throws, the fallback returns "null"
     * unchanged.
     */
    public static String getPrefSIShopAccount() {
        return decrypt(getPrefs().getString(encrypt(PREF_ISHOP_ACCOUNT), "null"));
    }

    public static void setPrefsIshopAccount(String account) {
        // Both the key and the account text are encrypted, so the stored entry can be found only
        // through getPrefSIShopAccount, which re-encrypts the same key.
        getPrefs().edit().putString(encrypt(PREF_ISHOP_ACCOUNT), encrypt(account)).apply();
    }

    public static void setSocialShare(String status) {
        getPrefs().edit().putString(PREF_SOCIAL_SHARE, status).commit();
    }

    public static String getSocialShare() {
        return getPrefs().getString(PREF_SOCIAL_SHARE, "null");
    }

    public static void setFirstTime(boolean data) {
        // This key is a literal string rather than a constant. It is independent of
        // setAppFirstLaunch and setFirstLaunch, and each of the three flags has its own default.
        getPrefs().edit().putBoolean("WW_DEV_EVVERIA_FIRST_INSTALL", data).commit();
    }

    public static boolean getFirstTime() {
        return getPrefs().getBoolean("WW_DEV_EVVERIA_FIRST_INSTALL", false);
    }

    public static void setTravelAdvisory(String data) {
        getPrefs().edit().putString("TRAVEL_ADVISORY_MESSAGE", data).commit();
    }

    public static String getTravelAdvisory() {
        return getPrefs().getString("TRAVEL_ADVISORY_MESSAGE", "");
    }

    /**
     * Added flights occupy three independent slots, each under its own key, with no shared count.
     * Writing or clearing one slot leaves the other two untouched.
     */
    public static String getPrefAddedFlight1() {
        return getPrefs().getString(PREF_ADDED_FLIGHT1, "null");
    }



    public static void setPrefAddedFlight1(String alert) {
        getPrefs().edit().putString(PREF_ADDED_FLIGHT1, alert).commit();
    }

    public static String getPrefAddedFlight2() {
        return getPrefs().getString(PREF_ADDED_FLIGHT2, "null");
    }

    public static void setPrefAddedFlight2(String alert) {
        getPrefs().edit().putString(PREF_ADDED_FLIGHT2, alert).commit();
    }

    public static String getPrefAddedFlight3() {
        return getPrefs().getString(PREF_ADDED_FLIGHT3, "null");
    }

    public static void setPrefAddedFlight3(String alert) {
        getPrefs().edit().putString(PREF_ADDED_FLIGHT3, alert).commit();
    }

    public static String getIshopChangiPoints() {
        // The default is itself encrypted, so a missing entry passes through the same decrypt path
        // as a stored one. It comes back as "null" when decrypt reverses encrypt; if either call
        // throws, that call returns its input unchanged.
        return decrypt(getPrefs().getString(encrypt(PREF_ISHOP_CHANGI_POINT), encrypt("null")));
    }

    public static void setIshopChangiPoints(String points) {
        // apply is used here, so a points value written just before the process ends may not reach
        // disk.
        getPrefs().edit().putString(encrypt(PREF_ISHOP_CHANGI_POINT), encrypt(points)).apply();
    }

    public static void setIshopTimeStamp(String timestamp) {
        getPrefs().edit().putString(PREF_ISHOP_TIMESTAMP, timestamp).commit();
    }

    public static String getIshopTimeStamp() {
        return getPrefs().getString(PREF_ISHOP_TIMESTAMP, "");
    }

    public static void setCrOfflineData(String data) {
        // The offline data is encrypted as one whole string, key and value both. Each call
        // replaces the previous copy completely.
        getPrefs().edit().putString(encrypt(PREF_CR_OFFLINE_DATA), encrypt(data)).apply();
    }

    public static String getCrOfflineData() {
        // The "" default also goes through decrypt, and if decrypt throws on it, the catch returns
        // that same input.
        return decrypt(getPrefs().getString(encrypt(PREF_CR_OFFLINE_DATA), ""));
    }

    public static void setiShopOfflineData(String data) {
        getPrefs().edit().putString(encrypt(PREF_ISHOP_OFFLINEDATA), encrypt(data)).apply();
    }

    public static String getiShopOfflinedata() {
        return decrypt(getPrefs().getString(encrypt(PREF_ISHOP_OFFLINEDATA), ""));
    }


    public static void setCRPoints(String points) {
        getPrefs().edit().putString(encrypt(PREF_CR_POINTS), encrypt(points)).apply();
    }

    public static String getCRPoints() {
        return decrypt(getPrefs().getString(encrypt(PREF_CR_POINTS), ""));
    }

    /**
     * The alert time is stored as plain text in whatever format the caller supplies, and this
     * class does no parsing or validation. A missing entry reads as "null".
     */
    public static void setISHOPALSERT3HR(String time) {
        getPrefs().edit().putString(PREF_ISHOP_ALERT_3HR, time).commit();
    }

    public static String getISHOPALSERT3HR() {
        return getPrefs().getString(PREF_ISHOP_ALERT_3HR, "null");
    }

    public static void setISHOPALSERT90min(String time) {
        getPrefs().edit().putString(PREF_ISHOP_ALERT_90min, time).commit();
    }

    public static String getISHOPALSERT90min() {
        return getPrefs().getString(PREF_ISHOP_ALERT_90min, "null");
    }

    public static String getSettingNotification() {
        return getPrefs().getString(PREF_SETTING_NOTIFICATION, "");
    }

    public static void setSettingNotification(String config) {
        getPrefs().edit().putString(PREF_SETTING_NOTIFICATION, config).commit();
    }

    public static String getPrefIshopLastlogin() {
        return getPrefs().getString(PREF_ISHOP_LASTLOGIN, "");
    }

    public static void setPrefIshopLastlogin(String lastlogin) {
        getPrefs().edit().putString(PREF_ISHOP_LASTLOGIN, lastlogin).commit();
    }

    public static String getPreferenceCrLastlogin() {
        return getPrefs().getString(PREFERENCE_CR_LASTLOGIN, "");
    }

    public static void setPreferenceCrLastlogin(String lastlogin) {
         getPrefs().edit().putString(PREFERENCE_CR_LASTLOGIN, lastlogin).commit();
    }

    public static void setShopdineCategoryZh(String chinesename, String englishname) {
       // This writes to the separate category file, using the Chinese name itself as the key.
       // Calling it again for the same name overwrites the English name stored earlier.
       getPrefShopDineCatrgory().edit().putString(chinesename, englishname).commit();
    }

    public static String getShopdineCategoryZh(String chinesename) {
        // If no mapping exists, the key itself is returned. For example,
        // getShopdineCategoryZh("X") returns "X" until setShopdineCategoryZh("X", "Y") runs, and
        // then it returns "Y".
        return getPrefShopDineCatrgory().getString(chinesename, chinesename);
    }


    public static void setCommonUserPhoneNumber(String number) {
        // The phone number and its key are both encrypted, and commit makes the write synchronous,
        // unlike most of the other encrypted pairs, which use apply.
        getPrefs().edit().putString(encrypt(PREFERENCE_COMMON_USER_PHNO), encrypt(number)).commit();
    }

    public static String getCommonUserPhoneNumber() {
        return decrypt(getPrefs().getString(encrypt(PREFERENCE_COMMON_USER_PHNO), ""));
    }

    public static void setTodayDate(String todayDate) {
        getPrefs().edit().putString(PREFERENCE_TODAY_DATE, todayDate).apply();
    }

    public static String getTodayDate() {
        String myDate = getPrefs().getString(PREFERENCE_TODAY_DATE, "");
        // An empty result covers two cases: the key was never written, or it holds an empty
        // string. In both cases a fallback date is computed.
        if(myDate.isEmpty()){
            // The fallback uses a fixed GMT+8 zone and the US locale, independent of the device's
            // zone and language. For example, an instant at 20:00 UTC is 04:00 the next day in
            // GMT+8, so the date printed is one day later than the UTC date.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            sdf.setTimeZone(TimeZone.getTimeZone("GMT+8"));
            Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
            myDate = sdf.format(calendar.getTime());
            // The key is read again with the computed date as the default. That date comes back
            // only when the key is absent; a stored empty string is returned as it is.
            return  getPrefs().getString(PREFERENCE_TODAY_DATE, myDate);
        } else{
            return myDate;
        }
    }

    public static void setServerDate(String serverDate) {
        Timber.d("devlog", "ServerDate : " + serverDate);
        getPrefs().edit().putString(PREFERENCE_SERVER_DATE, serverDate).apply();
    }

    public static String getServerDate() {
        String myDate = getPrefs().getString(PREFERENCE_SERVER_DATE, "");
        // An empty result here is handled the same way as in getTodayDate, including the second
        // read at the end of the branch.
        if(myDate.isEmpty()){
            // 'T' and 'Z' are quoted, so both are printed as fixed letters and nothing is derived
            // from the zone. The hours shown are GMT+8 clock time: an instant at 00:30 UTC prints
            // its time part as 08:30:00 followed by Z.
            DateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
            sdf.setTimeZone(TimeZone.getTimeZone("GMT+8"));
            Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
            myDate = sdf.format(calendar.getTime());
            return  getPrefs().getString(PREFERENCE_SERVER_DATE, myDate);
        } else{
            return myDate;
        }
    }

    public static boolean isLinkedEvveRiaIDWithCR(){
        // The key comes from Constant and is encrypted before lookup, and the flag reads false
        // until a setter stores true. The ISC pair below follows the same pattern.
        return getPrefs().getBoolean(encrypt(Constant.LINKED_EVVERIA_ID_CR), false);
    }

    public static void setLinkedEvveRiaIDWithCR(boolean isLinked){
        getPrefs().edit().putBoolean(encrypt(Constant.LINKED_EVVERIA_ID_CR), isLinked).apply();
    }

    public static boolean isLinkedEvveRiaIDWithISC(){
        return getPrefs().getBoolean(encrypt(Constant.LINKED_EVVERIA_ID_ISC), false);
    }

    public static void setLinkedEvveRiaIDWithISC(boolean isLinked){
        getPrefs().edit().putBoolean(encrypt(Constant.LINKED_EVVERIA_ID_ISC), isLinked).apply();
    }

    public static void setCR_FLOW_CHANGED(boolean change) {
        // The CR flow flag uses an encrypted key.
        getPrefs().edit().putBoolean(encrypt(Constant.CR_FLOW_CHANGED), change).commit();
    }

    public static boolean getCR_FLOW_CHANGED(){
        return getPrefs().getBoolean(encrypt(Constant.CR_FLOW_CHANGED),false);
    }

    public static void setISC_FLOW_CHANGED(boolean change) {
        // This flag uses the Constant key without encrypt, unlike the CR flag above. Adding
        // encrypt here would make the flag stop reading values already stored under the plain key.
        getPrefs().edit().putBoolean(Constant.ISC_FLOW_CHANGED, change).commit();
    }

    public static boolean getISC_FLOW_CHANGED(){
        return getPrefs().getBoolean(Constant.ISC_FLOW_CHANGED,false);
    }



    public static void setCommonLoginDetails(String details) {
        // The login details are encrypted as a single string with apply. Each call replaces the
        // whole previous value, so partial updates require the caller to rebuild the full text.
        getPrefs().edit().putString(encrypt(Constant.COMMON_LOGIN_DETAIL), encrypt(details)).apply();
    }

    public static String getCommonLoginDetails() {
        return decrypt(getPrefs().getString(encrypt(Constant.COMMON_LOGIN_DETAIL), ""));
    }

    public static void setEvveRiaSessionID(String id) {
        getPrefs().edit().putString(encrypt(Constant.CNECHANGI_SESSION_ID), encrypt(id)).apply();
    }

    public static String getEvveRiaSessionID() {
        return decrypt(getPrefs().getString(encrypt(Constant.CNECHANGI_SESSION_ID), ""));
    }


    public static void setCRTotalActiveEVoucher(int voucherCount){
        // The count is an int stored under an encrypted key, with the value itself unencrypted. It
        // reads 0 when unset.
        getPrefs().edit().putInt(encrypt(PREF_CR_E_VOUCHER_TOTAL), voucherCount).apply();
    }

    public static int getCRTotalActiveEVoucher(){
        return getPrefs().getInt(encrypt(PREF_CR_E_VOUCHER_TOTAL), 0);
    }

    public static void setCRMyInformation(String myInformation){
        getPrefs().edit().putString(encrypt(PREF_CR_MY_INFO_DATA), encrypt(myInformation)).apply();
    }

    public static String getCRMyInformation(){
        return decrypt(getPrefs().getString(encrypt(PREF_CR_MY_INFO_DATA), ""));
    }

    public static void setUserID(String id){
        // The user id is encrypted in both key and value. The "" default goes through decrypt,
        // just as the other encrypted getters do.
        getPrefs().edit().putString(encrypt(PREF_ONECHAGI_USER_ID), encrypt(id)).apply();
    }

    public static String getUserID(){
        return decrypt(getPrefs().getString(encrypt(PREF_ONECHAGI_USER_ID), ""));
    }


    public static void setMyChangiOldAccData(String AccDetails){
        // The old account data is stored as plain text under a Constant key. Unlike the other
        // account entries nearby, it does not go through encrypt.
        getPrefs().edit().putString(Constant.MYCHANGI_OLD_ACC_DATA, AccDetails).apply();
    }

    public static String getMyChangiOldAccData(){
        return  getPrefs().getString(Constant.MYCHANGI_OLD_ACC_DATA, "");
    }

    public static void setEvdeNorNotification(Set<String> evdeNorNotification){
        // The whole set is replaced on each call; no method adds or removes a single entry.
        getPrefs().edit().putStringSet(PREF_EVDENOR_NOTIFICATION, evdeNorNotification).apply();
    }

    public static Set<String> getEvdeNorNotification(){

        // The default is null, so callers must handle a missing set. Android's rule is that the
        // returned set must not be modified in place. To change it, build a new set and pass it to
        // setEvdeNorNotification.
        return getPrefs().getStringSet(PREF_EVDENOR_NOTIFICATION, null);
    }

    public static void setEvdeNorPermission(boolean setAllowPermission){
        // Unlike most flags here, the key is a plain constant and is not passed through encrypt.
        getPrefs().edit().putBoolean(PREF_EVDENOR_PERMISSION, setAllowPermission).apply();
    }

    public static boolean getEvdeNorPermission(){
        // The default is false until setEvdeNorPermission(true) is called.
        return getPrefs().getBoolean(PREF_EVDENOR_PERMISSION, false);
    }

    public static void setCRRegisterPostFailJSON(String failedJSON){
        // Only one JSON string is kept for this flow, so each call overwrites the previous one.
        // The ISC pair below keeps its own separate string under a different Constant key.
        getPrefs().edit().putString(encrypt(Constant.CR_REG_POST_JSON), encrypt(failedJSON)).apply();

    }

    public static String getCRRegisterPostFailJSON(){
        return decrypt(getPrefs().getString(encrypt(Constant.CR_REG_POST_JSON), ""));

    }

    public static void setISCRegisterPostFailJSON(String failedJSON){
        getPrefs().edit().putString(encrypt(Constant.ISC_REG_POST_JSON), encrypt(failedJSON)).apply();

    }

    public static String getISCRegisterPostFailJSON(){
        return decrypt(getPrefs().getString(encrypt(Constant.ISC_REG_POST_JSON), ""));

    }

    public static void setMyTripsAdded(boolean isAdded){
        // This flag uses a plain key and apply, and it reads false on a fresh install.
        getPrefs().edit().putBoolean(PREF_MYTRIPS_ADDED, isAdded).apply();
    }

    public static boolean isMyTripsAdded(){
       return getPrefs().getBoolean(PREF_MYTRIPS_ADDED, false);
    }

    public static void setNewMapTutorialShow(boolean isShow){
        // The map tutorial flag reads false until this setter stores true, which is the opposite
        // default from the tutorial flags further down.
        getPrefs().edit().putBoolean(PREF_NEW_MAP_TUTORIAL, isShow).apply();
    }

    public static boolean isNewMapTutorialShowed(){
        return getPrefs().getBoolean(PREF_NEW_MAP_TUTORIAL, false);
    }

    public static void setCRMaintenanceStatus(int crMncStatus) {
        getPrefs().edit().putInt(PREFERENCE_CR_MNC_STATUS, crMncStatus).commit();
    }

    public static int getCRMaintenanceStatus() {
        // An unset CR status reads as 100; the CRT status getter below uses the same default. The
        // flight, message and OCID status getters default to 0.
        return getPrefs().getInt(PREFERENCE_CR_MNC_STATUS, 100);
    }

    public static void setMaintenanceMsgStatus(int maintenanceMessageStatus) {
        getPrefs().edit().putInt(PREFERENCE_MNC_MSG_STATUS, maintenanceMessageStatus).commit();
    }

    public static int getMaintenanceMsgStatus() {
        return getPrefs().getInt(PREFERENCE_MNC_MSG_STATUS, 0);
    }


    public static void setCRMaintenanceMsg(String msg) {
        // The message is stored plainly and synchronously, and "" means no message has been saved.
        getPrefs().edit().putString(PREFERENCE_CR_MNC_MSG, msg).commit();
    }

    public static String getCRMaintenanceMsg() {
        return getPrefs().getString(PREFERENCE_CR_MNC_MSG, "");
    }

    public static void setCRTMaintenanceStatus(int crtMncStatus) {
        getPrefs().edit().putInt(PREFERENCE_CRT_MNC_STATUS, crtMncStatus).commit();
    }

    public static int getCRTMaintenanceStatus() {
        return getPrefs().getInt(PREFERENCE_CRT_MNC_STATUS, 100);
    }

    public static void setOCIDMaintenanceStatus(int ocidMncStatus) {
        getPrefs().edit().putInt(PREFERENCE_OCID_MNC_STATUS, ocidMncStatus).commit();
    }

    public static int getOCIDMaintenanceStatus() {
        // The OCID status defaults to 0, not to the 100 used by the CR and CRT status getters just
        // above.
        return getPrefs().getInt(PREFERENCE_OCID_MNC_STATUS, 0);
    }


    public static void setEReaderFavList(String favList){
        // The favourites list is kept as one text value, so the caller serialises and parses it;
        // this class stores only the raw string.
        getPrefs().edit().putString(PREF_EREADER_FAV_LIST, favList).apply();
    }

    public static String getEReaderFavList(){
        return getPrefs().getString(PREF_EREADER_FAV_LIST, "");
    }

    public static void setSelectedFlightEvents(String events){
        // Both selection values are written with commit, so they are on disk before the setter
        // returns.
        getPrefs().edit().putString(PREF_SELECTED_FLIGHT_EVENTS, events).commit();
    }

    public static String getSelectedFlightEvents(){
        return getPrefs().getString(PREF_SELECTED_FLIGHT_EVENTS, "");
    }

    public static void setSelectedAccount(String accountName){
        getPrefs().edit().putString(PREF_SELECTED_ACCOUNT, accountName).commit();
    }

    public static String getSelectedAccount(){
        return getPrefs().getString(PREF_SELECTED_ACCOUNT, "");
    }

    public static void setEnableCRT(boolean enableCRT){
        // CRT enablement is stored as a plain boolean and reads false until set.
        getPrefs().edit().putBoolean(PREF_CRT_ENABLE, enableCRT).apply();
    }

    public static boolean isEnableCRT(){
        return getPrefs().getBoolean(PREF_CRT_ENABLE, false);
    }

    public static void setCRTPageFirstTime(boolean firstTime){
        // This flag reads false on a fresh install, whereas getAppFirstLaunch and
        // getWelcomeFirstLaunch default to true.
        getPrefs().edit().putBoolean(CRT_FIRST_TIME, firstTime).apply();
    }

    public static boolean isCRTPageFirstTime(){
        return getPrefs().getBoolean(CRT_FIRST_TIME, false);
    }


    public static void setAppFirstLaunch(boolean firstLaunch){
        getPrefs().edit().putBoolean(PREF_FIRST_LAUNCH, firstLaunch).apply();
    }

    public static boolean getAppFirstLaunch(){
        // The default is true, so a fresh install reads as a first launch until
        // setAppFirstLaunch(false) is stored. getWelcomeFirstLaunch works the same way, while
        // isEulaShowed and getFirstTime default to false.
        return getPrefs().getBoolean(PREF_FIRST_LAUNCH, true);
    }

    public static void setEulaStatus(boolean eulaLaunch){
        getPrefs().edit().putBoolean(PREF_EULA_LAUNCH, eulaLaunch).apply();
    }

    public static boolean isEulaShowed(){
        return getPrefs().getBoolean(PREF_EULA_LAUNCH, false);
    }

    public static void setWelcomeFirstLaunch(boolean firstLaunch){
        getPrefs().edit().putBoolean(PREF_FIRST_WELCOME_LAUNCH, firstLaunch).apply();
    }

    public static boolean getWelcomeFirstLaunch(){
        return getPrefs().getBoolean(PREF_FIRST_WELCOME_LAUNCH, true);
    }

    public static void setDIShowStatus(boolean isShow){
        // The DI show status reads false until a setter stores true.
        getPrefs().edit().putBoolean(PREF_DI_SHOW, isShow).apply();
    }

    public static boolean getDIShowStatus(){
        return getPrefs().getBoolean(PREF_DI_SHOW, false);
    }

    public static void setLocalization(String lang) {
        // The value is stored under the literal key "LOCAL".
        getPrefs().edit().putString("LOCAL", lang).apply();
    }

    public static String getLocalization() {
        // An unset value returns "en", so a fresh install reports "en" until setLocalization is
        // called.
        return getPrefs().getString("LOCAL", "en");
    }

    public static void setFlightRecentSearch(String recentSearch){
        // The recent searches are kept as a single string that the caller serialises. Flight and
        // smart searches use separate keys, so clearing one leaves the other in place.
        getPrefs().edit().putString(Prefs.RECENT_SEARCH_DATA, recentSearch).apply();
    }

    public static String getFlightRecentSearch() {
        return getPrefs().getString(Prefs.RECENT_SEARCH_DATA, "");
    }

    public static void setRecentSmartSearch(String recentSearch){
        getPrefs().edit().putString(Prefs.RECENT_SMART_SEARCH_DATA, recentSearch).apply();
    }

    public static String getRecentSmartSearch() {
        return getPrefs().getString(Prefs.RECENT_SMART_SEARCH_DATA, "");
    }

    public static void setSavedItineraryList(String itineraryList){
        // The saved itinerary list is a single plain string, and each call replaces the whole
        // list.
        getPrefs().edit().putString(Prefs.PREF_SAVED_ITINERARY, itineraryList).apply();
    }

    public static String getSavedItineraryList(){
        return getPrefs().getString(Prefs.PREF_SAVED_ITINERARY, "");
    }

    public static void setFCSUMsg(String msg){
        // Both message pairs below use commit and plain keys, and "" means no message has been
        // stored.
        getPrefs().edit().putString(Prefs.PREFERENCE_FCSU_MSG,  msg).commit();
    }

    public static String getFCSUMsg(){
        return getPrefs().getString(Prefs.PREFERENCE_FCSU_MSG, "");
    }

    public static void setFireFlyMsg(String msg){
        getPrefs().edit().putString(Prefs.PREFERENCE_FIREFLY_MSG,  msg).commit();
    }

    public static String getFireFlyMsg(){
        return getPrefs().getString(Prefs.PREFERENCE_FIREFLY_MSG, "");
    }

    public static void setFlightEvent(String eventData) {
        // The event, menu and quick-link data below are plain strings written with apply; each
        // reads "" when it has never been cached.
        getPrefs().edit().putString(Prefs.FLIGHT_EVENT_DATA, eventData).apply();
    }

    public static String getFlightEvent() {
        return getPrefs().getString(Prefs.FLIGHT_EVENT_DATA, "");
    }

    public static void setDynamicMenuList(String menuList) {
        getPrefs().edit().putString(Prefs.DYNAMIC_MENU_DATA, menuList).apply();
    }

    public static String getDynamicMenuList() {
        return getPrefs().getString(Prefs.DYNAMIC_MENU_DATA, "");
    }

    public static void setQuickLinkList(String quickLinkList) {
        getPrefs().edit().putString(Prefs.QUICK_LINK_DATA, quickLinkList).apply();
    }

    public static String getQuickLinkList() {
        return getPrefs().getString(Prefs.QUICK_LINK_DATA, "");
    }

    public static void setQuickLinkPref(Boolean quickLinkPref) {
        // The parameter is a boxed Boolean, so passing null throws NullPointerException when Java
        // unboxes it for putBoolean.
        getPrefs().edit().putBoolean(Prefs.QUICK_LINK_PREF, quickLinkPref).apply();
    }

    public static boolean getQuickLinkPref() {
        // The quick-link preference reads true until a setter stores false.
        return getPrefs().getBoolean(Prefs.QUICK_LINK_PREF, true);
    }


    public static void setPrefTutoMenu(boolean isTuto) {
        // Each of the nine tutorial flags that follow reads true on a fresh install until its own
        // setter stores false. They all use plain keys and apply, and none of them depends on
        // another.
        getPrefs().edit().putBoolean(Prefs.PREF_TUTO_MENU, isTuto).apply();
    }

    public static boolean getPrefTutoMenu() {
        return getPrefs().getBoolean(Prefs.PREF_TUTO_MENU, true);
    }

    public static void setPrefTutoHome(boolean isTuto) {
        getPrefs().edit().putBoolean(Prefs.PREF_TUTO_LANDING, isTuto).apply();
    }

    public static boolean getPrefTutoHome() {
        return getPrefs().getBoolean(Prefs.PREF_TUTO_LANDING, true);
    }

    public static void setPrefTutoFlight(boolean isTuto) {
        getPrefs().edit().putBoolean(Prefs.PREF_TUTO_FLIGHT, isTuto).apply();
    }

    public static boolean getPrefTutoFlight() {
        return getPrefs().getBoolean(Prefs.PREF_TUTO_FLIGHT, true);
    }

    public static void setPrefTutoFlightDetails(boolean isTuto) {
        getPrefs().edit().putBoolean(Prefs.PREF_TUTO_FLIGHT_DETAILS, isTuto).apply();
    }

    public static boolean getPrefTutoFlightDetails() {
        return getPrefs().getBoolean(Prefs.PREF_TUTO_FLIGHT_DETAILS, true);
    }

    public static void setPrefTutoTransport(boolean isTuto) {
        getPrefs().edit().putBoolean(Prefs.PREF_TUTO_TRANSPORT, isTuto).apply();
    }

    public static boolean getPrefTutoTransport() {
        return getPrefs().getBoolean(Prefs.PREF_TUTO_TRANSPORT, true);
    }

    public static void setPrefTutoSavedItinerary(boolean isTuto) {
        getPrefs().edit().putBoolean(Prefs.PREF_TUTO_SAVED_ITINERARY, isTuto).apply();
    }

    public static boolean getPrefTutoSavedItinerary() {
        return getPrefs().getBoolean(Prefs.PREF_TUTO_SAVED_ITINERARY, true);
    }

    public static void setPrefTutoCustomisedItinerary(boolean isTuto) {
        getPrefs().edit().putBoolean(Prefs.PREF_TUTO_CUSTOMISED_ITINERARY, isTuto).apply();
    }

    public static boolean getPrefTutoCustomisedItinerary() {
        return getPrefs().getBoolean(Prefs.PREF_TUTO_CUSTOMISED_ITINERARY, true);
    }

    public static void setPrefTutoConsolidatedItinerary(boolean isTuto) {
        getPrefs().edit().putBoolean(Prefs.PREF_TUTO_CONSOLIDATED_ITINERARY, isTuto).apply();
    }

    public static boolean getPrefTutoConsolidatedItinerary() {
        return getPrefs().getBoolean(Prefs.PREF_TUTO_CONSOLIDATED_ITINERARY, true);
    }

    public static void setPrefTutoMapPRM(boolean isTuto) {
        getPrefs().edit().putBoolean(Prefs.PREF_TUTO_MAP_PRM, isTuto).apply();
    }

    public static boolean getPrefTutoMapPRM() {
        return getPrefs().getBoolean(Prefs.PREF_TUTO_MAP_PRM, true);
    }


    /**
     * This wraps PrefsUtils.encrypt so that callers never see an exception. On failure it prints
     * the stack trace and returns the input, so that key or value is then stored as plain text.
     */
    public static String encrypt(String data) {
        try {
            String encry = PrefsUtils.encrypt(data);
            // Every encrypt call, including each key lookup by a getter, writes a debug log line
            // through Timber.
            Timber.d("TEST", "encrypted:" + encry);
            return encry;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // This point is reached only when PrefsUtils.encrypt threw, and the original text is
        // handed back unchanged.
        return data;
    }

    /**
     * Utils to decrypt the key/value stored in {@link SharedPreferences}
     */
    public static String decrypt(String data) {
        // On failure the input is returned unchanged. An entry written through encrypt's
        // plain-text fallback, or a getter's unencrypted default, can therefore still come back as
        // readable text.
        try {
            String de = PrefsUtils.decrypt(data);
            Timber.d("TEST", "decrypted:" + de);
            return de;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return data;
    }


    /**** Setter/Getter for dynamic URL */
    public static void setDynamicUrlList(String urlField) {
        // The URL list is encrypted as one whole string, and each call replaces the full list.
        getPrefs().edit().putString(encrypt(PREF_DYNAMIC_URL_LIST), encrypt(urlField)).apply();
    }

    public static String getDynamicUrlList() {
        return decrypt(getPrefs().getString(encrypt(PREF_DYNAMIC_URL_LIST), ""));
    }

    public static void setChatBotID(String chatBotid) {
        // The id is encrypted in both key and value, and a missing entry passes the "" default
        // through decrypt.
        getPrefs().edit().putString(encrypt(PREF_CHAT_BOT_ID), encrypt(chatBotid)).apply();
    }

    public static String getChatBotID() {
        return decrypt(getPrefs().getString(encrypt(PREF_CHAT_BOT_ID), ""));
    }

    public static void setForceUpdateVersion(String appVersion) {
        // The update version is kept as text. The server version below is an int under an
        // encrypted key, so the two are stored with different types.
        getPrefs().edit().putString(encrypt(PREF_FORCE_UPDATE_APP_VERSION), encrypt(appVersion)).apply();
    }

    public static String getForceUpdateVersion() {
        return decrypt(getPrefs().getString(encrypt(PREF_FORCE_UPDATE_APP_VERSION), ""));
    }

    public static void setSavedServerVersion(int appVersion) {
        // The int value is stored as is under an encrypted key and reads 0 when unset.
        getPrefs().edit().putInt(encrypt(PREF_FORCE_UPDATE_SERVER_VERSION), appVersion).apply();
    }

    public static int getSavedServerVersion() {
        return getPrefs().getInt(encrypt(PREF_FORCE_UPDATE_SERVER_VERSION), 0);
    }

    public static void setUpdatePromptShownTime(String promptShownTime) {
        // The prompt time is stored as encrypted text in the caller's format, and this class does
        // not parse it.
        getPrefs().edit().putString(encrypt(PREF_FORCE_UPDATE_PROMPT_TIME), encrypt(promptShownTime)).apply();
    }

    public static String getUpdatePromptShownTime() {
        return decrypt(getPrefs().getString(encrypt(PREF_FORCE_UPDATE_PROMPT_TIME), ""));
    }

    public static void setFirstLaunch(boolean firstTime){
        // This first-launch flag uses an encrypted literal key and defaults to false. It is
        // separate from setAppFirstLaunch and setFirstTime, so each of the three can hold a
        // different value.
        getPrefs().edit().putBoolean(encrypt("GET_FIRST_LAUNCH"), firstTime).apply();
    }

    public static boolean getFirstLaunch(){
        return getPrefs().getBoolean(encrypt("GET_FIRST_LAUNCH"), false);
    }

    public static void setISC2StatusMessage(String ISC2Status){
        // Only the key is encrypted; the status message itself is stored as plain text, and the
        // getter returns it without calling decrypt.
        getPrefs().edit().putString(encrypt(PREF_ISC2_MESSAGE_STATUS), ISC2Status).apply();
    }

    public static String getISC2StatusMessage(){
        return getPrefs().getString(encrypt(PREF_ISC2_MESSAGE_STATUS), "");
    }

    public static void setDISelectedCount(int count){
        // The count is stored as an int under encrypt of the public SELECTED_COUNT text, and it
        // reads 0 when unset.
        getPrefs().edit().putInt(encrypt(Prefs.SELECTED_COUNT), count).apply();
    }

    public static int getDISelectedCount(){
        return getPrefs().getInt(encrypt(Prefs.SELECTED_COUNT), 0);
    }

    public static void setCarListData(String data) {
        // The three car pairs below each encrypt both key and value with apply, and their getters
        // return the result of decrypting a "" default when the entry is missing.
        getPrefs().edit().putString(encrypt(PREF_CAR_LIST_DATA), encrypt(data)).apply();
    }

    public static String getCarListData() {
        return decrypt(getPrefs().getString(encrypt(PREF_CAR_LIST_DATA), ""));
    }

    public static void setCarLocation(String data) {
        // The car location is kept separate from the car list, so updating one leaves the other
        // unchanged.
        getPrefs().edit().putString(encrypt(PREF_CAR_LOCATION), encrypt(data)).apply();
    }

    public static String getCarLocation() {
        return decrypt(getPrefs().getString(encrypt(PREF_CAR_LOCATION), ""));

    }

    public static void setCarData(String data) {
        // The car data is a third, independent encrypted entry, and each call overwrites the
        // previous value.
        getPrefs().edit().putString(encrypt(PREF_CAR_DATA), encrypt(data)).apply();
    }

    public static String getCarData() {
        // If decrypt throws, the stored encrypted text is returned unchanged rather than an empty
        // string.
        return decrypt(getPrefs().getString(encrypt(PREF_CAR_DATA), ""));
    }
}
