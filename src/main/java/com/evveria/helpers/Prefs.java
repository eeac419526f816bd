/*
 * Stores and reads app settings and cached data in Android SharedPreferences through static
 * getters and setters, and the class keeps no state of its own. Most values live in one private
 * file named by PREFERENCES_HELPER, each under its own key. Three more files are opened by name,
 * and one of them also backs a key-to-text lookup. Setters write with either commit(), which saves
 * synchronously, or apply(), which saves in the background; with both, a later get in the same
 * process sees the new value at once. Getters return a default when a key is absent, and the
 * defaults differ: "", the four-letter text "null", Java null, 0, false, a current GMT+8 date, or
 * the lookup key itself.
 */
package com.evveria.helpers;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.evveria.main.Application;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;

public class Prefs {
    /**
     * Besides naming the main file, this text is the prefix of many keys below, so those keys read
     * "prefhelper." followed by a suffix.
     */
    private static final String PREFERENCES_HELPER = "prefhelper";
    private static final String PREFERENCES_CLICKED_DATA = "prefclickeddata";
    private static final String PREFERENCES_CLICKED_FLIGHT = "prefclickeddflight";
    /**
     * Keys are stored on disk exactly as written, so changing any of these literals leaves old
     * values unreachable and the matching getter falls back to its default. Keys without the
     * prefix, and keys taken from Constant, share the same file, so every key must be distinct.
     * Each key must also keep one value type: reading it with a getter of another type throws
     * ClassCastException.
     */
    private static final String PREFERENCE_REGISTERID = PREFERENCES_HELPER + "." + "registerid";
    private static final String PREFERENCE_SQLITE_TOUCHED = "dbTouched";
    private static final String PREFERENCE_AIRLINE = "AirnameLoaded";
    private static final String PREFERENCE_CITYNAME = "citynameLoaded";
    private static final String PREFERENCE_CITYJSONLIST = PREFERENCES_HELPER + ".citylist";
    private static final String PREFERENCE_MYFLIGHT = PREFERENCES_HELPER + ".myflight";
    private static final String PREFERENCE_FLIGHT_MNC_STATUS = PREFERENCES_HELPER + ".flightmncmstatus";
    private static final String PREFERENCE_FLIGHT_MNC_MSG = PREFERENCES_HELPER + ".flightmncmsg";
    private static final String PREFERENCE_CR_MNC_STATUS = PREFERENCES_HELPER + ".cr.mncmstatus";
    private static final String PREFERENCE_CR_MNC_MSG = PREFERENCES_HELPER + ".cr.mncmmsg";
    private static final String PREFERENCE_CHANGIREWARD_LOGIN = PREFERENCES_HELPER + ".crlogin";
    private static final String PREFERENCE_CR_CARDNUMBER = PREFERENCES_HELPER + ".crcardnumber";
    private static final String PREFERENCE_ITINERARY_ALERT = PREFERENCES_HELPER + "." + "pref_itinerary_alert";
    private static final String PREFERENCE_PROMO_ALERT = PREFERENCES_HELPER + "." + "pref_promo_alert";
    private static final String PREFERENCE_SMART_ALERT = PREFERENCES_HELPER + "." + "pref_smart_alert";
    private static final String PREF_SCAN_FLIGHTNO = PREFERENCES_HELPER + "." + "pref_scan_flightno";
    private static final String PREF_ISHOP_ACCOUNT = PREFERENCES_HELPER + "." + "pref_ishop_acctount";
    private static final String PREF_SOCIAL_SHARE = PREFERENCES_HELPER + "." + "social_share";
    private static final String PREF_ADDED_FLIGHT1 = "prefs.addedflgiht1";
    private static final String PREF_ADDED_FLIGHT2 = "prefs.addedflgiht2";
    private static final String PREF_ADDED_FLIGHT3 = "prefs.addedflgiht3";
    private static final String PREF_ISHOP_CHANGI_POINT = PREFERENCES_HELPER + "." + "ishoppoints";
    private static final String PREF_ISHOP_ALERT_3HR = PREFERENCES_HELPER + "." + "ishop_alert_3hr";
    private static final String PREF_ISHOP_ALERT_90min = PREFERENCES_HELPER + "." + "ishop_alert_90min";
    private static final String PREF_ISHOP_TIMESTAMP = PREFERENCES_HELPER + "." + "ishoptimestamp";
    private static final String PREF_CR_OFFLINE_DATA = PREFERENCES_HELPER + "." + "croffline";
    private static final String PREF_ISHOP_OFFLINEDATA = PREFERENCES_HELPER + "." + "ishopofflinedata";
    private static final String PREFERENCE_CR_POINTS = PREFERENCES_HELPER + "." + "cr_points";
    private static final String PREF_SETTING_NOTIFICATION = PREFERENCES_HELPER + "." + "pref.setting_notificatoin";
    private static final String PREF_ISHOP_LASTLOGIN = PREFERENCES_HELPER + "." + "ishop_lastlogin";
    private static final String PREFERENCE_CR_LASTLOGIN = PREFERENCES_HELPER + "." + "cr_lastlogin";
    private static final String PREFERENCE_CR_LOGIN_E_CARD = PREFERENCES_HELPER + "." + "crlogin.ecard";
    private static final String PREFERENCES_SHOPDINE_CATEGORY = PREFERENCES_HELPER + "." + "prefshopdinecategory";
    private static final String PREF_EVDENOR_NOTIFICATION = "evdenor_notification";
    private static final String PREF_EVDENOR_PERMISSION = "evdenor_permission";
    private static final String PREFERENCE_COMMON_USER_PHNO = PREFERENCES_HELPER + "." + "preference.commonuser.phnumber";
    private static final String PREFERENCE_TODAY_DATE = PREFERENCES_HELPER + "." + "today.date";
    private static final String PREFERENCE_SERVER_DATE = PREFERENCES_HELPER + "." + "sesrver.date";
    private static final String PREF_CR_MY_INFO_DATA = PREFERENCES_HELPER + "." + "cr.myinformation";
    private static final String PREF_CR_E_VOUCHER_TOTAL = "total_active_voucher";
    private static final String PREF_ONECHAGI_USER_ID = "pref.device.user.id";
    private static final String PREF_MYTRIPS_ADDED = "prefhelper" + "." + "mytrips.v.2.1.4";
    private static final String PREF_NEW_MAP_TUTORIAL = "prefhelper" + "." + "new.map.tutorial";
    private static final String PREF_EREADER_FAV_LIST = "prefhelper" + "." + "pref_ereader_fav_list";

    /**
     * Each accessor calls this again instead of caching the result; the platform returns the same
     * SharedPreferences object for the same name within a process, so only the first call loads
     * the file. A null from Application.getInstance() would throw NullPointerException here.
     * MODE_PRIVATE limits the file to this app.
     */
    public static SharedPreferences getPrefs()
    {
        return Application.getInstance().getApplicationContext().getSharedPreferences(PREFERENCES_HELPER, Context.MODE_PRIVATE);
    }
    /**
     * Hands back the whole store so that callers choose their own keys; this class defines no key
     * for this file.
     */
    public static SharedPreferences getPrefsClickedData()
    {

        return Application.getInstance().getApplicationContext().getSharedPreferences(PREFERENCES_CLICKED_DATA, Context.MODE_PRIVATE);
    }
    /**
     * Like getPrefsClickedData, returns a separate file whose keys are chosen entirely by callers.
     */
    public static SharedPreferences getPrefsClickedFlight()
    {
        return Application.getInstance().getApplicationContext().getSharedPreferences(PREFERENCES_CLICKED_FLIGHT, Context.MODE_PRIVATE);
    }
    /**
     * Backs the lookup in setShopdineCategoryZh and getShopdineCategoryZh, where each entry's key
     * is the en text itself.
     */
    public static SharedPreferences getPrefShopDineCatrgory()
    {
        return Application.getInstance().getApplicationContext().getSharedPreferences(PREFERENCES_SHOPDINE_CATEGORY, Context.MODE_PRIVATE);
    }
    /**
     * DbTouch methods and getting values
     */

    public static String getDBTouch()
    {
        // Unlike most getters here, the default is Java null, so a caller that dereferences the
        // result must check it first; containDBTouch answers whether an entry exists without
        // reading it.
        return getPrefs().getString(PREFERENCE_SQLITE_TOUCHED, null);
    }
    public static boolean containDBTouch()
    {
        return getPrefs().contains(PREFERENCE_SQLITE_TOUCHED);
    }
    public static void setDBTouch(String touch)
    {
        // commit() blocks the calling thread until the file is written, and its boolean success
        // result is not passed back to the caller.
        getPrefs().edit().putString(PREFERENCE_SQLITE_TOUCHED, touch).commit();
    }


    /**
     * RegId methods and getting values
     */
    public static String getRegId()
    {
        // setRegId stores a boolean under this key, so getString would throw ClassCastException.
        // Reading the raw entry from getAll() and passing it through String.valueOf avoids the
        // type check: after setRegId(true) this yields "true", after setRegId(false) "false", and
        // with no entry the empty string.
        Object regId = getPrefs().getAll().get(PREFERENCE_REGISTERID);
        return regId != null ? String.valueOf(regId) : "";
    }
    public static boolean containRegId()
    {
        // contains() is true even when the stored boolean is false, so this separates never set
        // from set to false.
        return getPrefs().contains(PREFERENCE_REGISTERID);
    }
    public static void setRegId(boolean regid)
    {
        getPrefs().edit().putBoolean(PREFERENCE_REGISTERID, regid).commit();
    }

    /**
     * AirLineLoaded methods and getting values
     */
    public static String getAirLineLoaded()
    {
        // An absent key reads as "", so a stored empty string and a missing entry look the same;
        // containAirLineLoaded is the way to tell them apart.
        return getPrefs().getString(PREFERENCE_AIRLINE, "");
    }
    public static boolean containAirLineLoaded()
    {
        return getPrefs().contains(PREFERENCE_AIRLINE);
    }
    public static void setAirLineLoaded(String airlin)
    {
        getPrefs().edit().putString(PREFERENCE_AIRLINE, airlin).commit();
    }

    /**
     * CityNameLoaded methods and getting values
     */
    public static String getCityNameLoaded()
    {
        // Same pattern as the airline pair: containCityNameLoaded separates a missing entry from a
        // stored empty string.
        return getPrefs().getString(PREFERENCE_CITYNAME, "");
    }
    public static boolean containCityNameLoaded()
    {
        return getPrefs().contains(PREFERENCE_CITYNAME);
    }
    public static void setCityNameLoaded(String cityname)
    {
        getPrefs().edit().putString(PREFERENCE_CITYNAME, cityname).commit();
    }
    /**
     * MyFlight methods for storing string values
     */
    public static void setMyFlight(String flight)
    {
        // apply() updates the in-memory map at once and writes to disk in the background, so this
        // returns without blocking, and an immediate getMyFlight already sees the new text.
        getPrefs().edit().putString(PREFERENCE_MYFLIGHT, flight).apply();
    }
    public static String getMyFlight()
    {
        return getPrefs().getString(PREFERENCE_MYFLIGHT, "");
    }

    /**
     * This are getting & Setting for Maintanace Mode
     */
    public static void setFlightMaintenanceStatus(int status)
    {
        getPrefs().edit().putInt(PREFERENCE_FLIGHT_MNC_STATUS, status).commit();
    }
    public static int getFlightMaintenanceStatus()
    {
        // An absent status reads as 0, which cannot be told apart from an explicitly stored 0.
        return getPrefs().getInt(PREFERENCE_FLIGHT_MNC_STATUS, 0);
    }
    public static void setFlightMaintenanceMsg(String msg)
    {
        getPrefs().edit().putString(PREFERENCE_FLIGHT_MNC_MSG, msg).commit();
    }
    public static String getFlightMaintenanceMsg()
    {
        return getPrefs().getString(PREFERENCE_FLIGHT_MNC_MSG, "");
    }

    /**
     * This are getting & Setting for City/State List in preferences
     */
    public static void setCityJsonList(String citylist)
    {
        // The list is kept as a single string. The whole preferences file is loaded and rewritten
        // as one unit, so a large value here adds to every commit() and to the first load of the
        // file.
        getPrefs().edit().putString(PREFERENCE_CITYJSONLIST, citylist).commit();
    }
    public static String getCityJsonList()
    {
        return getPrefs().getString(PREFERENCE_CITYJSONLIST, "");
    }


    /**
     * This are getting & Setting for CR Login
     */
    public static void setCRLogin(int crlogin)
    {
        getPrefs().edit().putInt(PREFERENCE_CHANGIREWARD_LOGIN, crlogin).apply();
    }
    public static int getCRLogin()
    {
        // The login state is an int, and it reads as 0 when it was never set.
        return getPrefs().getInt(PREFERENCE_CHANGIREWARD_LOGIN, 0);
    }

    /******************************
     * This are getting & Setting for CRCardNumber
     ****************************/
    public static void setCRCardNumber(String crcardnumber)
    {
        getPrefs().edit().putString(PREFERENCE_CR_CARDNUMBER, crcardnumber).apply();
    }
    public static String getCRCardNumber()
    {
        // The default is the four-character text "null", not Java null. A caller testing for an
        // unset value must compare with that text, as in "null".equals(value), and a stored empty
        // string is a different value. The same convention applies to every getter below that
        // defaults to "null".
        return getPrefs().getString(PREFERENCE_CR_CARDNUMBER, "null");
    }

    /**
     * This are getting & Setting for Alert Notification Itinerary
     */
    public static String getItineraryAlert()
    {
        // Uses the "null" text default. This pair writes with apply(), while the promo pair below
        // writes with commit().
        return getPrefs().getString(PREFERENCE_ITINERARY_ALERT, "null");
    }
    public static void setItineraryAlert(String itineraryalert)
    {
        getPrefs().edit().putString(PREFERENCE_ITINERARY_ALERT, itineraryalert).apply();
    }

    /**
     * This are getting & Setting for Alert Notification Promo
     */
    public static String getPromoAlert()
    {
        return getPrefs().getString(PREFERENCE_PROMO_ALERT, "null");
    }
    public static void setPromoAlert(String promoalert)
    {
        getPrefs().edit().putString(PREFERENCE_PROMO_ALERT, promoalert).commit();
    }

    /**
     * This are getting & Setting for Alert Notification Smartalert
     */
    public static void setAlerts(String alert)
    {
        // setAlerts and getPrefSmartAlert use the same key, PREFERENCE_SMART_ALERT, although their
        // names differ.
        getPrefs().edit().putString(PREFERENCE_SMART_ALERT, alert).commit();
    }
    public static String getPrefSmartAlert()
    {
        return getPrefs().getString(PREFERENCE_SMART_ALERT, "null");
    }

    /**
     * This are getting & Setting for Scan Flight
     */
    public static String getPrefSCanFlightno()
    {
        // Returns the "null" text when setScanFlightno has never been called.
        return getPrefs().getString(PREF_SCAN_FLIGHTNO, "null");
    }
    public static void setScanFlightno(String scanflightno)
    {
        getPrefs().edit().putString(PREF_SCAN_FLIGHTNO, scanflightno).commit();
    }


    /**
     * This are getting & Setting for Ishop Account
     */
    public static String getPrefSIShopAccount()
    {
        // Read by getPrefSIShopAccount and written by setPrefsIshopAccount, with the "null" text
        // as default.
        return getPrefs().getString(PREF_ISHOP_ACCOUNT, "null");
    }
    public static void setPrefsIshopAccount(String ishop)
    {
        getPrefs().edit().putString(PREF_ISHOP_ACCOUNT, ishop).apply();
    }

    /**
     * This are getting & Setting for Social Share
     */
    public static void setSocialShare(String social)
    {
        getPrefs().edit().putString(PREF_SOCIAL_SHARE, social).commit();
    }
    public static String getSocialShare()
    {
        return getPrefs().getString(PREF_SOCIAL_SHARE, "null");
    }

    /**
     * This are getting & Setting for FirstTimeInstall
     */
    public static void setFirstTime(boolean firstTime)
    {
        // The key is an inline literal in both setFirstTime and getFirstTime, so the two strings
        // must match exactly. An absent entry reads as false, so a fresh install and an explicit
        // setFirstTime(false) return the same result.
        getPrefs().edit().putBoolean("WW_DEV_EVVERIA_FIRST_INSTALL", firstTime).commit();
    }

    public static boolean getFirstTime()
    {
        return getPrefs().getBoolean("WW_DEV_EVVERIA_FIRST_INSTALL", false);
    }

    public static void setTravelAdvisory(String advisoryMessage)
    {
        // As with the first-install flag, the key literal is repeated in the getter and must stay
        // identical there; the getter's default is "".
        getPrefs().edit().putString("TRAVEL_ADVISORY_MESSAGE", advisoryMessage).commit();
    }

    public static String getTravelAdvisory()
    {
        return getPrefs().getString("TRAVEL_ADVISORY_MESSAGE", "");
    }

    /**
     * This are getting & Setting for My Flight added
     */
    public static String getPrefAddedFlight1()
    {
        // Three fixed slots, each under its own key with the "null" text default. This class has
        // no remove call, so a slot changes only when it is overwritten.
        return getPrefs().getString(PREF_ADDED_FLIGHT1, "null");
    }
    public static void setPrefAddedFlight1(String prefaddedflight)
    {
        getPrefs().edit().putString(PREF_ADDED_FLIGHT1, prefaddedflight).commit();
    }
    public static String getPrefAddedFlight2()
    {
        return getPrefs().getString(PREF_ADDED_FLIGHT2, "null");
    }
    public static void setPrefAddedFlight2(String prefaddedflight)
    {
        getPrefs().edit().putString(PREF_ADDED_FLIGHT2, prefaddedflight).commit();
    }
    public static String getPrefAddedFlight3()
    {
        return getPrefs().getString(PREF_ADDED_FLIGHT3, "null");
    }
    public static void setPrefAddedFlight3(String prefaddedflight)
    {
        getPrefs().edit().putString(PREF_ADDED_FLIGHT3, prefaddedflight).commit();
    }
    /**
     * This are getting & Setting for Changipoint Shop
     */
    public static String getIshopChangiPoints()
    {
        // Points are held as text. A caller that turns them into a number must handle the "null"
        // default first, since Integer.parseInt("null") throws NumberFormatException.
        return getPrefs().getString(PREF_ISHOP_CHANGI_POINT, "null");
    }
    public static void setIshopChangiPoints(String ishopChangiPoints)
    {
        getPrefs().edit().putString(PREF_ISHOP_CHANGI_POINT, ishopChangiPoints).apply();
    }
    /**
     * This are getting & Setting for TimeStamp Ishop
     */
    public static void setIshopTimeStamp(String timestamp)
    {
        getPrefs().edit().putString(PREF_ISHOP_TIMESTAMP, timestamp).commit();
    }
    public static String getIshopTimeStamp()
    {
        // Defaults to "", unlike the "null" default of the points value above.
        return getPrefs().getString(PREF_ISHOP_TIMESTAMP, "");
    }

    /**
     * This are getting & Setting for Offline CR
     */
    public static void setCrOfflineData(String offline)
    {
        getPrefs().edit().putString(PREF_CR_OFFLINE_DATA, offline).apply();
    }
    public static String getCrOfflineData()
    {
        // The offline copy defaults to "", so an empty result means nothing has been stored.
        return getPrefs().getString(PREF_CR_OFFLINE_DATA, "");
    }

    /**
     * This are getting & Setting for Offline Ishop
     */
    public static void setiShopOfflineData(String offline)
    {
        getPrefs().edit().putString(PREF_ISHOP_OFFLINEDATA, offline).apply();
    }
    public static String getiShopOfflinedata()
    {
        return getPrefs().getString(PREF_ISHOP_OFFLINEDATA, "");
    }

    /**
     * This are getting & Setting for CR_Pint
     */
    public static void setCRPoints(String crpoint)
    {
        getPrefs().edit().putString(PREFERENCE_CR_POINTS, crpoint).apply();
    }
    public static String getCRPoints()
    {
        // Defaults to "", while getIshopChangiPoints defaults to "null", so these two similar
        // values use different sentinels.
        return getPrefs().getString(PREFERENCE_CR_POINTS, "");
    }


    /**
     * This are getting & Setting for Alert Notification 3hr
     */
    public static void setISHOPALSERT3HR(String ishopalert)
    {
        getPrefs().edit().putString(PREF_ISHOP_ALERT_3HR, ishopalert).commit();
    }
    public static String getISHOPALSERT3HR()
    {
        // The 3hr and 90min alerts are separate text entries, and each defaults to "null".
        return getPrefs().getString(PREF_ISHOP_ALERT_3HR, "null");
    }

    /**
     * This are getting & Setting for Alert Notification 90 min
     */
    public static void setISHOPALSERT90min(String ishopalert)
    {
        getPrefs().edit().putString(PREF_ISHOP_ALERT_90min, ishopalert).commit();
    }
    public static String getISHOPALSERT90min()
    {
        return getPrefs().getString(PREF_ISHOP_ALERT_90min, "null");
    }

    /**
     * This are getting & Setting for Alert Notification
     */
    public static String getSettingNotification()
    {
        // Defaults to "", not the "null" text used by the other alert getters.
        return getPrefs().getString(PREF_SETTING_NOTIFICATION, "");
    }
    public static void setSettingNotification(String settingnotification)
    {
        getPrefs().edit().putString(PREF_SETTING_NOTIFICATION, settingnotification).commit();
    }

    /**
     * This are getting & Setting for Ishop last login
     */
    public static String getPrefIshopLastlogin()
    {
        // Last-login text defaults to "", the same as getPreferenceCrLastlogin.
        return getPrefs().getString(PREF_ISHOP_LASTLOGIN, "");
    }
    public static void setPrefIshopLastlogin(String lastlogin)
    {
        getPrefs().edit().putString(PREF_ISHOP_LASTLOGIN, lastlogin).commit();
    }

    /**
     * This are getting & Setting for CR last login
     */
    public static String getPreferenceCrLastlogin()
    {
        return getPrefs().getString(PREFERENCE_CR_LASTLOGIN, "");
    }
    public static void setPreferenceCrLastlogin(String lastlogin)
    {
        getPrefs().edit().putString(PREFERENCE_CR_LASTLOGIN, lastlogin).commit();
    }

    public static void setShopdineCategoryZh(String en, String zh)
    {
        // The en text itself is the key, so any string can be a key, and calling this again with
        // the same en replaces its zh value. For example, storing x for "Dining" makes
        // getShopdineCategoryZh("Dining") return x.
        getPrefShopDineCatrgory().edit().putString(en, zh).commit();
    }
    public static String getShopdineCategoryZh(String en)
    {
        // The default is the key itself: with no entry, getShopdineCategoryZh("Fashion") returns
        // "Fashion", so an unmapped category comes back unchanged rather than as null or "".
        return getPrefShopDineCatrgory().getString(en, en);
    }
    public static void setCommonUserPhoneNumber(String phoneNumber){
        // Stored as plain text under the main file; the getter returns "" when nothing is stored.
        getPrefs().edit().putString(PREFERENCE_COMMON_USER_PHNO,phoneNumber).commit();
    }
    public static String getCommonUserPhoneNumber(){
        return getPrefs().getString(PREFERENCE_COMMON_USER_PHNO,"");
    }


    public static void setTodayDate(String date)
    {
        // Once any value is stored, getTodayDate returns that stored text and no longer follows
        // the clock.
        getPrefs().edit().putString(PREFERENCE_TODAY_DATE, date).apply();
    }
    public static String getTodayDate()
    {
        String date;
        // The fallback date is built on every call, even when a stored value exists, because it
        // must be ready as getString's default argument.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        // GMT+8 is a fixed offset with no daylight saving. At 20:00 UTC this zone reads 04:00 on
        // the next day, so for the last eight hours of each UTC day the fallback date is one day
        // ahead of the UTC date.
        TimeZone tz = TimeZone.getTimeZone("GMT+8");
        sdf.setTimeZone(tz);
        // The calendar's zone does not change the instant that getTime() returns; only the
        // formatter's zone, set above, decides which date is printed.
        Calendar c = Calendar.getInstance(tz);
        date=sdf.format(c.getTime());
        return getPrefs().getString(PREFERENCE_TODAY_DATE, date);
    }

    public static void setServerDate(String date)
    {
        // Every stored value is written to the debug log under the tag "ServerDate".
        Log.d("ServerDate", date);
        getPrefs().edit().putString(PREFERENCE_SERVER_DATE, date).apply();
    }
    public static String getServerDate()
    {
        String date;
        TimeZone tz = TimeZone.getTimeZone("GMT+8");
        // The quoted 'Z' is printed as a plain letter and does not shift the time. With the GMT+8
        // zone set below, 12:00 UTC formats with the time part T20:00:00Z.
        DateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        sdf.setTimeZone(tz);
        Calendar c = Calendar.getInstance(tz);
        date=sdf.format(c.getTime());
        // The clock-based fallback is used only while nothing is stored; after setServerDate, the
        // stored text is returned as it was given, whatever its format.
        return getPrefs().getString(PREFERENCE_SERVER_DATE, date);
    }

    /**
     * used flag to check weather evveria id is linked with CR(Full account) or not
     * @return
     */
    public static boolean isLinkedEvveRiaIDWithCR(){
        // The key comes from Constant and shares the main file; an absent entry reads as false.
        return getPrefs().getBoolean(Constant.LINKED_EVVERIA_ID_CR,false);
    }
    public static void setLinkedEvveRiaIDWithCR(boolean linked){
        getPrefs().edit().putBoolean(Constant.LINKED_EVVERIA_ID_CR,linked).apply();;
    }

    /**
     * used flag to check weather evveria id is linked with ISC(Full account) or not
     * @return
     */
    public static boolean isLinkedEvveRiaIDWithISC(){
        return getPrefs().getBoolean(Constant.LINKED_EVVERIA_ID_ISC,false);
    }
    public static void setLinkedEvveRiaIDWithISC(boolean linked){
        getPrefs().edit().putBoolean(Constant.LINKED_EVVERIA_ID_ISC,linked).apply();;
    }
    public static void setCR_FLOW_CHANGED(boolean flag){
        // These flow flags are written with commit(), while the linked flags above use apply().
        getPrefs().edit().putBoolean(Constant.CR_FLOW_CHANGED,flag).commit();
    }
    public static boolean getCR_FLOW_CHANGED(){
        return getPrefs().getBoolean(Constant.CR_FLOW_CHANGED,false);
    }
    public static void setISC_FLOW_CHANGED(boolean flag){
        getPrefs().edit().putBoolean(Constant.ISC_FLOW_CHANGED,flag).commit();
    }
    public static boolean getISC_FLOW_CHANGED(){
        return getPrefs().getBoolean(Constant.ISC_FLOW_CHANGED,false);
    }

    public static void setCommonLoginDetails(String jsonDetails){
        getPrefs().edit().putString(Constant.COMMON_LOGIN_DETAIL,jsonDetails).apply();
    }
    public static String getCommonLoginDetails(){
        // A caller parsing this text as JSON must handle the "" default, since new JSONObject("")
        // throws JSONException.
        return getPrefs().getString(Constant.COMMON_LOGIN_DETAIL, "");
    }

    /**
     * Stores the one changi session id
     * @param sessionid
     */
    public static void setEvveRiaSessionID(String sessionid){
        // Written with apply(), so getEvveRiaSessionID sees the new id at once, even before it
        // reaches disk.
        getPrefs().edit().putString(Constant.CNECHANGI_SESSION_ID,sessionid).apply();
    }

    /**
     * get the one changi session id
     * @return
     */
    public static String getEvveRiaSessionID(){
        return getPrefs().getString(Constant.CNECHANGI_SESSION_ID,"");
    }
    public static void setCRTotalActiveEVoucher(int total){
        getPrefs().edit().putInt(PREF_CR_E_VOUCHER_TOTAL,total).apply();
    }
    public static int getCRTotalActiveEVoucher(){
        // The voucher total is an int stored under a key without the prefix; it reads as 0 when
        // absent.
        return getPrefs().getInt(PREF_CR_E_VOUCHER_TOTAL,0);
    }


    /**
     * Changi Reward My information data
     */
    public static void setCRMyInformation(String myInfoData){
        getPrefs().edit().putString(PREF_CR_MY_INFO_DATA, myInfoData).apply();
    }
    public static String getCRMyInformation(){
        return getPrefs().getString(PREF_CR_MY_INFO_DATA, "");
    }

    /**
     * Setting and Getting user id from devices
     */
    public static void setUserID(String userID){
        getPrefs().edit().putString(PREF_ONECHAGI_USER_ID, userID).apply();
    }
    public static String getUserID(){
        // The key has no "prefhelper." prefix, and the getter returns "" when no id has been
        // stored.
        return getPrefs().getString(PREF_ONECHAGI_USER_ID, "");
    }

    /*save MyChangi old account JSON string*/
    public static void setMyChangiOldAccData(String accData){
        getPrefs().edit().putString(Constant.MYCHANGI_OLD_ACC_DATA, accData).apply();
    }
    public static String getMyChangiOldAccData(){
        return getPrefs().getString(Constant.MYCHANGI_OLD_ACC_DATA, "");
    }

    /**
     * EvdeNor Notification List
     */
    public static void setEvdeNorNotification(Set<String> catList){
        // putStringSet replaces the whole stored set. To add one category, a caller passes a new
        // set holding the old entries plus the new one.
        getPrefs().edit().putStringSet(PREF_EVDENOR_NOTIFICATION, catList).apply();
    }
    public static Set<String> getEvdeNorNotification(){
        // Returns null, not an empty set, when nothing was ever saved. The returned set must not
        // be modified in place; store a new set through setEvdeNorNotification instead.
        return getPrefs().getStringSet(PREF_EVDENOR_NOTIFICATION, null);
    }

    /**
     * EvdeNor Notification Permission
     */
    public static void setEvdeNorPermission(boolean notificationPermission){
        getPrefs().edit().putBoolean(PREF_EVDENOR_PERMISSION, notificationPermission).apply();
    }
    public static boolean getEvdeNorPermission(){
        // An absent permission reads as false.
        return getPrefs().getBoolean(PREF_EVDENOR_PERMISSION, false);
    }

    /**
     * Store CR Register POST api JSON
     */
    public static void setCRRegisterPostFailJSON(String JSON){
        getPrefs().edit().putString(Constant.CR_REG_POST_JSON, JSON).apply();
    }
    public static String getCRRegisterPostFailJSON(){
        // Returns "" when no JSON has been stored; the ISC pair below follows the same pattern
        // under its own Constant key.
        return getPrefs().getString(Constant.CR_REG_POST_JSON, "");
    }
    /**
     * Store ISC Register POST api JSON
     */
    public static void setISCRegisterPostFailJSON(String JSON){
        getPrefs().edit().putString(Constant.ISC_REG_POST_JSON, JSON).apply();
    }
    public static String getISCRegisterPostFailJSON(){
        return getPrefs().getString(Constant.ISC_REG_POST_JSON, "");
    }

    /**
     * Sets the flag telling whether trips were added to MyTrips.
     *
     * @param mytrips A boolean value
     */
    public static void setMyTripsAdded(boolean mytrips) {

        // The key literal spells out "prefhelper" instead of using PREFERENCES_HELPER; the
        // resulting text is the same, so it is still a key in the main file.
        getPrefs().edit().putBoolean(PREF_MYTRIPS_ADDED, mytrips).apply();
    }

    /**
     * Is My Trips Added
     *
     * @return A boolean value
     */
    public static boolean isMyTripsAdded() {

        return getPrefs().getBoolean(PREF_MYTRIPS_ADDED, false);
    }

    /*New map tutorial screeen show and hide*/
    public static void setNewMapTutorialShow(boolean mytrips) {

        // Stores the tutorial flag under PREF_NEW_MAP_TUTORIAL. It reads as false until set, so on
        // a fresh install isNewMapTutorialShowed returns false.
        getPrefs().edit().putBoolean(PREF_NEW_MAP_TUTORIAL, mytrips).apply();
    }
    public static boolean isNewMapTutorialShowed() {

        return getPrefs().getBoolean(PREF_NEW_MAP_TUTORIAL, false);
    }
    public static void setCRMaintenanceStatus(int status)
    {
        // Works like the flight maintenance pair: the status is an int that reads as 0 when
        // absent, and the message defaults to "".
        getPrefs().edit().putInt(PREFERENCE_CR_MNC_STATUS, status).commit();
    }
    public static int getCRMaintenanceStatus()
    {
        return getPrefs().getInt(PREFERENCE_CR_MNC_STATUS, 0);
    }
    public static void setCRMaintenanceMsg(String msg)
    {
        getPrefs().edit().putString(PREFERENCE_CR_MNC_MSG, msg).commit();
    }
    public static String getCRMaintenanceMsg()
    {
        return getPrefs().getString(PREFERENCE_CR_MNC_MSG, "");
    }

  /*************************Ereader***************************************/

    public static void setEReaderFavList(String favs) {

        // The favourites are kept as one string and read back as "" when none are stored; how the
        // list is encoded into that string is left to callers.
        getPrefs().edit().putString(PREF_EREADER_FAV_LIST, favs).apply();
    }
    public static String getEReaderFavList() {

        return getPrefs().getString(PREF_EREADER_FAV_LIST, "");
    }


}
