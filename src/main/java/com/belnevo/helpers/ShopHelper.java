/*
 * Converts shop, dine, attraction, service, promotion and event JSON into lists of HashMap rows
 * keyed by field name, the form the list screens sort and filter, and derives display text such as
 * terminal, level and area labels from map names. Promotion data flows from a shop array through
 * getPromotionJSONArray, which attaches each shop to its promotions, into getAllShopPromotion;
 * getPromotionbyTerminal and getPIItemList run this on files read with FileReadWriteHelper. Open
 * status compares an hours range with the current Asia/Singapore clock time through
 * isTimeBetweenTwoTime and isShopClosing. Nearby lookups match a location's mapname_unit_no
 * against map feature references. Missing keys in an entry are caught inside the builders, which
 * then skip that entry or return what was built so far, and the only shared state is the
 * localization helper that getShopLocationString replaces on each call.
 */
package com.belnevo.helpers;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.location.Location;
import android.net.wifi.WifiManager;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;

import com.lanletor.helpers.MapUtils;
import com.belnevo.R;
import com.mapbox.services.commons.geojson.Feature;
import com.mapbox.services.commons.models.Position;
import com.fenrelio.sdk.meta.MetaFeature;

import java.math.BigInteger;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.ByteOrder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

public class ShopHelper {

    /**
     * Log tag that isTimeBetweenTwoTime passes to Timber when it reports where the current time
     * falls relative to an opening window.
     */
    public static final String TAG = "ShopHelper";
    /**
     * Static and shared across calls: getShopLocationString replaces it with a new instance built
     * from its own Context on every call, so it always reflects the Context of the most recent
     * call.
     */
    private static LocalizationHelper localizationHelper;

    /**
     * Moves every row whose "attraction_id" equals curShopId to the front and keeps the original
     * order inside both groups, so ids [a, b, a, c] with curShopId a give [a, a, b, c]. The result
     * is a new list that holds the same map objects. Every row must have "attraction_id", because
     * a missing key makes equals run on null and throw.
     */
    public static ArrayList<HashMap<String, String>> resortList(String curShopId, ArrayList<HashMap<String, String>> list) {

        ArrayList<HashMap<String, String>> newlist = new ArrayList<>();
        ArrayList<HashMap<String, String>> tempList = new ArrayList<>();

        for (HashMap<String, String> item : list) {
            if(item.get("attraction_id").equals(curShopId)) {
                newlist.add(item);
            }else{
                tempList.add(item);
            }
        }
        newlist.addAll(tempList);
        return newlist;
    }

    /**
     * Builds one row per location of each shop, so a shop with three locations gives three rows.
     * A shop that lacks a key is skipped; the rows of the other shops are still built.
     */
    public static ArrayList<HashMap<String, String>> getAllShopList(JSONArray jsonArray, String type) {
        // Rows are appended in shop order and, within a shop, in location order. The list is
        // returned as built even when parsing stops early.
        ArrayList<HashMap<String, String>> shoplocationlist = new ArrayList<>();

        try {
            for (int i = 0; i < jsonArray.length(); i++) {
                // This inner try isolates each shop. Each row is added at the end of its own
                // location pass, so if a later location fails, the rows already added for that
                // shop's earlier locations stay in the list.
                try {

                JSONObject v = jsonArray.getJSONObject(i);
                JSONArray locationarr = v.getJSONArray("locations");

                for (int k = 0; k < locationarr.length(); k++) {

                    HashMap<String, String> map = new HashMap<>();
                    // Each location element is turned into text and parsed again. This gives a
                    // fresh JSONObject whether the element was stored as an object or as a string
                    // holding JSON.
                    String stringvalue = locationarr.get(k).toString();
                    JSONObject jsonObject = new JSONObject(stringvalue);

                    // Every row of a shop gets the text of the whole locations array, not just the
                    // one location it was built from; getNearbyShops later expands it again
                    // through getShopLocationList.
                    map.put("location", locationarr.toString());
                    map.put("terminal", jsonObject.get("terminal").toString());
                    // The location's "area" key must exist, or get throws and the shop is dropped.
                    // Its value only lasts until the public/transit bucket below overwrites the
                    // same key.
                    map.put("area", jsonObject.get("area").toString());
                    map.put("hours", jsonObject.get("hours").toString());
                    map.put("hours_zh", jsonObject.get("hours_zh").toString());
                    map.put("tel", jsonObject.get("tel").toString());
                    map.put("mapname", jsonObject.get("mapname").toString());
                    map.put("unit_no", jsonObject.get("unit_no").toString());
                    // localref joins mapname and unit_no with an underscore, so "T2L3" and "021"
                    // give "T2L3_021". The nearby-shop matchers build the same form from a
                    // location before comparing it with a map feature's local reference.
                    map.put("localref", jsonObject.get("mapname").toString() + "_" + jsonObject.get("unit_no").toString());

                    JSONArray json_arr = new JSONArray();
                    // The category field is a string that itself holds a JSON array. If it is
                    // missing or cannot be parsed, the empty array stays, and the row ends up with
                    // category "" and allCategories "all".
                    try{
                        json_arr = new JSONArray(v.getString("category"));
                    }catch(Exception ex){

                    }
                    String cat = "";
                    // Worked case: ["Fashion","Beauty"] builds "fashion, beauty, ". The check
                    // below then cuts the trailing comma and space, giving "fashion, beauty".
                    for (int j = 0; j < json_arr.length(); j++) {
                        cat += json_arr.getString(j).toLowerCase() + ", ";
                    }
                    if (!cat.equalsIgnoreCase("")) {
                        cat = cat.substring(0, cat.length() - 2);
                    }
                    map.put("category", cat);
                    if (json_arr.length() > 0) {
                        // JSONArray.join wraps each string element in double quotes and keeps its
                        // case. The same array therefore gives "Fashion","Beauty" here, quotes
                        // included, unlike the lower-case unquoted category text.
                        String catstr = json_arr.join(",").toString();
                        map.put("allCategories", catstr);
                    } else {
                        map.put("allCategories", "all");
                    }
                    map.put("name", v.getString("name"));
                    map.put("name_zh", v.getString("name_zh"));
                    map.put("img", v.getString("img"));
                    map.put("icon", v.getString("icon"));
                    map.put("description", v.getString("description"));
                    map.put("description_zh", v.getString("description_zh"));
                    map.put("type", type);
                    // shopname and shop_id both take the display name. All rows of one shop share
                    // the same id, and the name is what identifies a shop across these helpers.
                    map.put("shopname",v.getString("name"));
                    map.put("shop_id", v.getString("name"));
                    // A missing timestamp becomes "0" instead of dropping the shop.
                    try{
                        map.put("timestamp",v.getString("timestamp"));
                    }catch(Exception ex){
                        map.put("timestamp", "0");
                    }
                    String transit = v.getString("is_in_transit");
                    String isinpublic = v.getString("is_in_public");

                    // Only true/false gives "public" and only false/true gives "transit". Every
                    // other pair, including both true, gives "public transit". Here both keys are
                    // required, and a missing one skips the shop.
                    if (isinpublic.equalsIgnoreCase("true") && transit.equalsIgnoreCase("false")) {
                        //public
                        map.put("area", "public");

                    } else if (isinpublic.equalsIgnoreCase("false") && transit.equalsIgnoreCase("true")) {
                        //transit
                        map.put("area", "transit");

                    } else {
                        map.put("area", "public transit");
                    }
                    // Rows from this method carry the fixed groupTerminal "none", whereas
                    // getDistinctShopList builds a colon-joined list of terminal prefixes.
                    map.put("groupTerminal", "none");

                    // The base chope_url and chope_url_zh are only set when present, so map.get
                    // returns null for them otherwise. The per-terminal t1 to t4 keys below are
                    // always set, to "" when absent, and getShopLocationList looks them up later
                    // by the lowercased terminal prefix.
                    if (v.has("chope_url")) {
                        String chopeUrl = v.getString("chope_url");
                        map.put("chope_url", chopeUrl);
                    }
                    if (v.has("chope_url_zh")) {
                        String chopeUrl = v.getString("chope_url_zh");
                        map.put("chope_url_zh", chopeUrl);
                    }
                    if (v.has("chope_url_t1")) {
                        String chopeUrl = v.getString("chope_url_t1");
                        map.put("chope_url_t1", chopeUrl);
                    } else{
                        String chopeUrl = "";
                        map.put("chope_url_t1", chopeUrl);
                    }
                    if (v.has("chope_url_t1_zh")) {
                        String chopeUrl = v.getString("chope_url_t1_zh");
                        map.put("chope_url_t1_zh", chopeUrl);
                    } else{
                        String chopeUrl = "";
                        map.put("chope_url_t1_zh", chopeUrl);
                    }
                    if (v.has("chope_url_t2")) {
                        String chopeUrl = v.getString("chope_url_t2");
                        map.put("chope_url_t2", chopeUrl);
                    } else{
                        String chopeUrl = "";
                        map.put("chope_url_t2", chopeUrl);
                    }
                    if (v.has("chope_url_t2_zh")) {
                        String chopeUrl = v.getString("chope_url_t2_zh");
                        map.put("chope_url_t2_zh", chopeUrl);
                    } else{
                        String chopeUrl = "";
                        map.put("chope_url_t2_zh", chopeUrl);
                    }
                    if (v.has("chope_url_t3")) {
                        String chopeUrl = v.getString("chope_url_t3");
                        map.put("chope_url_t3", chopeUrl);
                    } else{
                        String chopeUrl = "";
                        map.put("chope_url_t3", chopeUrl);
                    }
                    if (v.has("chope_url_t3_zh")) {
                        String chopeUrl = v.getString("chope_url_t3_zh");
                        map.put("chope_url_t3_zh", chopeUrl);
                    } else{
                        String chopeUrl = "";
                        map.put("chope_url_t3_zh", chopeUrl);
                    }
                    if (v.has("chope_url_t4")) {
                        String chopeUrl = v.getString("chope_url_t4");
                        map.put("chope_url_t4", chopeUrl);
                    } else{
                        String chopeUrl = "";
                        map.put("chope_url_t4", chopeUrl);
                    }
                    if (v.has("chope_url_t4_zh")) {
                        String chopeUrl = v.getString("chope_url_t4_zh");
                        map.put("chope_url_t4_zh", chopeUrl);
                    } else{
                        String chopeUrl = "";
                        map.put("chope_url_t4_zh", chopeUrl);
                    }

                    // A shop without a parseable promos array still gets a "promos" value, the
                    // text "[]".
                    JSONArray promoarr = new JSONArray();
                    try{
                        promoarr = v.getJSONArray("promos");
                    }catch(Exception ex) {

                    }
                    map.put("promos", promoarr.toString());
                    // keywords is required: a missing key throws here and drops this shop.
                    map.put("keywords",v.getString("keywords"));

                    // Every row starts with openStatus "0". OpenStatusComparator later sorts on
                    // this value as text.
                    map.put("openStatus", "0");

                    shoplocationlist.add(map);

                }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            // This outer catch is reached only outside the per-shop try, for example when
            // jsonArray is null and length() throws; the result is then an empty list.
            e.printStackTrace();
        }
        return shoplocationlist;
    }

    /**
     * Builds one row per shop rather than per location, keeping the location array as text and
     * adding a colon-joined list of the terminals it covers. The try encloses the whole loop, so
     * the first shop missing name, name_zh, img, icon, description, description_zh or keywords
     * ends parsing, and only earlier rows are returned.
     */
    public static ArrayList<HashMap<String, String>> getDistinctShopList(JSONArray jsonArray, String type) {
        ArrayList<HashMap<String, String>> shoplist = new ArrayList<>();
        HashMap<String, String> jsondata = new HashMap<>();
        try {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject v = jsonArray.getJSONObject(i);
                HashMap<String, String> map = new HashMap<>();

                JSONArray json_arr = new JSONArray();
                try{
                    json_arr = new JSONArray(v.getString("category"));
                }catch(Exception ex){

                }
                String cat = "";
                for (int j = 0; j < json_arr.length(); j++) {
                    cat += json_arr.getString(j).toLowerCase() + ", ";
                }
                if (!cat.equalsIgnoreCase("")) {
                    cat = cat.substring(0, cat.length() - 2);
                }

                String carbvalue = v.getString("name");

                map.put("category", cat);
                if (json_arr.length() > 0) {
                    String allCategories = json_arr.join(",").toString();
                    map.put("allCategories", allCategories);
                } else {
                    map.put("allCategories", "all");
                }
                map.put("name", carbvalue);
                map.put("name_zh", v.getString("name_zh"));
                map.put("img", v.getString("img"));
                map.put("icon", v.getString("icon"));
                map.put("description", v.getString("description"));
                map.put("description_zh", v.getString("description_zh"));
                map.put("type", type);
                map.put("shopname", carbvalue);
                map.put("shop_id", v.getString("name"));
                try{
                    map.put("timestamp",v.getString("timestamp"));
                }catch(Exception ex){
                    map.put("timestamp", "0");
                }
                // Unlike getAllShopList, the bucket is only worked out when both flags exist. A
                // shop missing either flag is filed as "public".
                if(v.has("is_in_transit") && v.has("is_in_public")) {
                    String transit = v.getString("is_in_transit");
                    String isinpublic = v.getString("is_in_public");

                    if (isinpublic.equalsIgnoreCase("true") && transit.equalsIgnoreCase("false")) {
                        //public
                        map.put("area", "public");
                    } else if (isinpublic.equalsIgnoreCase("false") && transit.equalsIgnoreCase("true")) {
                        //transit
                        map.put("area", "transit");
                    } else {
                        map.put("area", "public transit");
                    }
                }else{
                    map.put("area","public");
                }

                JSONArray json_loc = null;

                String mapnamevalue = "";
                String groupterminal = "";
                // Without a locations key the row stores "[]" and json_loc stays null. The
                // terminal loop is then skipped and groupTerminal ends up "".
                String shoploc = "[]";
                if(v.has("locations")) {
                    JSONArray arrLoc = v.getJSONArray("locations");
                    shoploc = arrLoc.toString();
                    // The array is parsed again from its own text, so the loop below reads a
                    // separate copy.
                    json_loc = new JSONArray(shoploc);
                }

                map.put("location", shoploc);

                if (json_loc != null) {
                    for (int k = 0; k < json_loc.length(); k++) {
                        String stringvalue = json_loc.get(k).toString();
                        JSONObject jsonObject = new JSONObject(stringvalue);
                        mapnamevalue = jsonObject.get("mapname").toString();

                        // Any mapname that contains a capital J anywhere is labelled "Jewel". The
                        // rest use their first two characters, so a mapname shorter than two
                        // characters throws and ends the whole parse.
                        if(mapnamevalue.contains("J")){
                            mapnamevalue = "Jewel";
                        }else {
                            mapnamevalue = mapnamevalue.substring(0, 2);
                        }

                        // The duplicate check is a substring test on the joined text, which starts
                        // with a colon. Locations T1L2, T1B1, J1L1 and T3L1 give ":T1:Jewel:T3".
                        if (!groupterminal.contains(mapnamevalue)) {
                            groupterminal = groupterminal + ":" + mapnamevalue;
                        }
                    }
                }
                map.put("groupTerminal", groupterminal);

                if (v.has("chope_url")) {
                    String chopeUrl = v.getString("chope_url");
                    map.put("chope_url", chopeUrl);
                }
                if (v.has("chope_url_zh")) {
                    String chopeUrl = v.getString("chope_url_zh");
                    map.put("chope_url_zh", chopeUrl);
                }
                if (v.has("chope_url_t1")) {
                    String chopeUrl = v.getString("chope_url_t1");
                    map.put("chope_url_t1", chopeUrl);
                } else{
                    String chopeUrl = "";
                    map.put("chope_url_t1", chopeUrl);
                }
                if (v.has("chope_url_t1_zh")) {
                    String chopeUrl = v.getString("chope_url_t1_zh");
                    map.put("chope_url_t1_zh", chopeUrl);
                } else{
                    String chopeUrl = "";
                    map.put("chope_url_t1_zh", chopeUrl);
                }
                if (v.has("chope_url_t2")) {
                    String chopeUrl = v.getString("chope_url_t2");
                    map.put("chope_url_t2", chopeUrl);
                } else{
                    String chopeUrl = "";
                    map.put("chope_url_t2", chopeUrl);
                }
                if (v.has("chope_url_t2_zh")) {
                    String chopeUrl = v.getString("chope_url_t2_zh");
                    map.put("chope_url_t2_zh", chopeUrl);
                } else{
                    String chopeUrl = "";
                    map.put("chope_url_t2_zh", chopeUrl);
                }
                if (v.has("chope_url_t3")) {
                    String chopeUrl = v.getString("chope_url_t3");
                    map.put("chope_url_t3", chopeUrl);
                } else{
                    String chopeUrl = "";
                    map.put("chope_url_t3", chopeUrl);
                }
                if (v.has("chope_url_t3_zh")) {
                    String chopeUrl = v.getString("chope_url_t3_zh");
                    map.put("chope_url_t3_zh", chopeUrl);
                } else{
                    String chopeUrl = "";
                    map.put("chope_url_t3_zh", chopeUrl);
                }
                if (v.has("chope_url_t4")) {
                    String chopeUrl = v.getString("chope_url_t4");
                    map.put("chope_url_t4", chopeUrl);
                } else{
                    String chopeUrl = "";
                    map.put("chope_url_t4", chopeUrl);
                }
                if (v.has("chope_url_t4_zh")) {
                    String chopeUrl = v.getString("chope_url_t4_zh");
                    map.put("chope_url_t4_zh", chopeUrl);
                } else{
                    String chopeUrl = "";
                    map.put("chope_url_t4_zh", chopeUrl);
                }

                // Unlike getAllShopList, a missing or non-array promos leaves the key out of the
                // row entirely, so map.get("promos") returns null.
                try{
                    JSONArray promoarr = v.getJSONArray("promos");
                    map.put("promos", promoarr.toString());
                }catch(Exception ex){

                }

                map.put("keywords",v.getString("keywords"));
                // link and link_zh default to "" when absent, so both keys are always present in
                // the row.
                String link = "";
                String link_zh = "";
                if (v.has("link")) {
                    link = v.getString("link");
                }
                if (v.has("link_zh")) {
                    link_zh = v.getString("link_zh");
                }
                map.put("link", link);
                map.put("link_zh", link_zh);
                map.put("openStatus", "0");

                shoplist.add(map);
                // The raw-text key is the name, trimmed, with spaces turned into underscores and
                // apostrophes removed; "Kid's Corner Cafe " becomes "Kids_Corner_Cafe".
                carbvalue = carbvalue.trim().replace(" ","_").replace("'","");
                jsondata.put(carbvalue,v.toString());

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return shoplist;
    }

    /**
     * Returns rows only for shops that have at least one location whose mapname contains a capital
     * J, with the same fields and defaults as getDistinctShopList. A shop without a locations
     * array is skipped, and so is a shop whose location parsing fails before any J location is
     * seen. The try sits around the loop, so a jewel shop missing a required key ends parsing of
     * all later shops.
     */
    public static ArrayList<HashMap<String, String>> getDistinctJewelShopList(JSONArray jsonArray, String type) {
        ArrayList<HashMap<String, String>> shoplist = new ArrayList<>();
        try {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject v = jsonArray.getJSONObject(i);
                HashMap<String, String> map = new HashMap<>();

                //Check if shop is in any jewel outlet
                String groupterminal = "";
                Boolean ifPresentJewel = false;
                try {
                    JSONArray arrLoc = v.getJSONArray("locations");
                    String shoploc = arrLoc.toString();
                    JSONArray json_loc = new JSONArray(shoploc);
                    map.put("location", shoploc);
                    if (json_loc != null) {
                        for (int k = 0; k < json_loc.length(); k++) {
                            String stringvalue = json_loc.get(k).toString();
                            JSONObject jsonObject = new JSONObject(stringvalue);
                            String mapnamevalue = jsonObject.get("mapname").toString();

                            String temp;
                            // One test sets both the jewel flag and the label, so such a location
                            // adds "Jewel" and never its two-character prefix. Other mapnames need
                            // at least two characters.
                            if (mapnamevalue.contains("J")) {
                                temp = "Jewel";
                                ifPresentJewel = true;
                            } else {
                                temp = mapnamevalue.substring(0, 2);
                            }
                            if (!groupterminal.contains(temp)) {
                                groupterminal = groupterminal + ":" + temp;
                            }
                        }
                    }
                    // groupTerminal is stored only when the whole location loop finishes. If a
                    // later location fails after a J location was seen, the row is still built but
                    // has no groupTerminal.
                    map.put("groupTerminal", groupterminal);
                } catch (Exception ex) {
                }
                // Everything below mirrors getDistinctShopList. For shops without a jewel
                // location, only the locations array is read, so their other keys are never
                // checked and cannot end the parse.
                if (ifPresentJewel) {
                    JSONArray json_arr = new JSONArray();
                    try {
                        json_arr = new JSONArray(v.getString("category"));
                    } catch (Exception ex) {

                    }
                    String cat = "";
                    for (int j = 0; j < json_arr.length(); j++) {
                        cat += json_arr.getString(j).toLowerCase() + ", ";
                    }
                    if (!cat.equalsIgnoreCase("")) {
                        cat = cat.substring(0, cat.length() - 2);
                    }

                    String carbvalue = v.getString("name");

                    map.put("category", cat);
                    if (json_arr.length() > 0) {
                        String allCategories = json_arr.join(",").toString();
                        map.put("allCategories", allCategories);
                    } else {
                        map.put("allCategories", "all");
                    }
                    map.put("name", carbvalue);
                    map.put("name_zh", v.getString("name_zh"));
                    map.put("img", v.getString("img"));
                    map.put("icon", v.getString("icon"));
                    map.put("description", v.getString("description"));
                    map.put("description_zh", v.getString("description_zh"));
                    map.put("type", type);
                    map.put("shopname", carbvalue);
                    map.put("shop_id", v.getString("name"));
                    try {
                        map.put("timestamp", v.getString("timestamp"));
                    } catch (Exception ex) {
                        map.put("timestamp", "0");
                    }
                    if (v.has("is_in_transit") && v.has("is_in_public")) {
                        String transit = v.getString("is_in_transit");
                        String isinpublic = v.getString("is_in_public");

                        if (isinpublic.equalsIgnoreCase("true") && transit.equalsIgnoreCase("false")) {
                            //public
                            map.put("area", "public");
                        } else if (isinpublic.equalsIgnoreCase("false") && transit.equalsIgnoreCase("true")) {
                            //transit
                            map.put("area", "transit");
                        } else {
                            map.put("area", "public transit");
                        }
                    } else {
                        map.put("area", "public");
                    }

                    if (v.has("chope_url")) {
                        String chopeUrl = v.getString("chope_url");
                        map.put("chope_url", chopeUrl);
                    }
                    if (v.has("chope_url_zh")) {
                        String chopeUrl = v.getString("chope_url_zh");
                        map.put("chope_url_zh", chopeUrl);
                    }
                    if (v.has("chope_url_t1")) {
                        String chopeUrl = v.getString("chope_url_t1");
                        map.put("chope_url_t1", chopeUrl);
                    } else {
                        String chopeUrl = "";
                        map.put("chope_url_t1", chopeUrl);
                    }
                    if (v.has("chope_url_t1_zh")) {
                        String chopeUrl = v.getString("chope_url_t1_zh");
                        map.put("chope_url_t1_zh", chopeUrl);
                    } else {
                        String chopeUrl = "";
                        map.put("chope_url_t1_zh", chopeUrl);
                    }
                    if (v.has("chope_url_t2")) {
                        String chopeUrl = v.getString("chope_url_t2");
                        map.put("chope_url_t2", chopeUrl);
                    } else {
                        String chopeUrl = "";
                        map.put("chope_url_t2", chopeUrl);
                    }
                    if (v.has("chope_url_t2_zh")) {
                        String chopeUrl = v.getString("chope_url_t2_zh");
                        map.put("chope_url_t2_zh", chopeUrl);
                    } else {
                        String chopeUrl = "";
                        map.put("chope_url_t2_zh", chopeUrl);
                    }
                    if (v.has("chope_url_t3")) {
                        String chopeUrl = v.getString("chope_url_t3");
                        map.put("chope_url_t3", chopeUrl);
                    } else {
                        String chopeUrl = "";
                        map.put("chope_url_t3", chopeUrl);
                    }
                    if (v.has("chope_url_t3_zh")) {
                        String chopeUrl = v.getString("chope_url_t3_zh");
                        map.put("chope_url_t3_zh", chopeUrl);
                    } else {
                        String chopeUrl = "";
                        map.put("chope_url_t3_zh", chopeUrl);
                    }
                    if (v.has("chope_url_t4")) {
                        String chopeUrl = v.getString("chope_url_t4");
                        map.put("chope_url_t4", chopeUrl);
                    } else {
                        String chopeUrl = "";
                        map.put("chope_url_t4", chopeUrl);
                    }
                    if (v.has("chope_url_t4_zh")) {
                        String chopeUrl = v.getString("chope_url_t4_zh");
                        map.put("chope_url_t4_zh", chopeUrl);
                    } else {
                        String chopeUrl = "";
                        map.put("chope_url_t4_zh", chopeUrl);
                    }

                    try {
                        JSONArray promoarr = v.getJSONArray("promos");
                        map.put("promos", promoarr.toString());
                    } catch (Exception ex) {

                    }

                    map.put("keywords", v.getString("keywords"));
                    String link = "";
                    String link_zh = "";
                    if (v.has("link")) {
                        link = v.getString("link");
                    }
                    if (v.has("link_zh")) {
                        link_zh = v.getString("link_zh");
                    }
                    map.put("link", link);
                    map.put("link_zh", link_zh);
                    map.put("openStatus", "0");

                    shoplist.add(map);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return shoplist;
    }
    /**
     * Turns the flat promotion array from getPromotionJSONArray into rows, one per promotion, each
     * tagged with the given type and with promo and promotype set to "promo". The try wraps the
     * loop, so a promotion missing any of these ends parsing, and only earlier rows are returned:
     * img, qrcode, coupon, start_date, end_date, order, integration_id, name, name_zh,
     * description, description_zh, or a shopdetails object.
     */
    public static ArrayList<HashMap<String, String>> getAllShopPromotion(JSONArray shoplocationarr, String type) {

        ArrayList<HashMap<String, String>> promolist = new ArrayList<>();
        try {
            for (int i = 0; i < shoplocationarr.length(); i++) {
                JSONObject v = shoplocationarr.getJSONObject(i);
                HashMap<String, String> map = new HashMap<>();

                String img = v.get("img").toString();
                // img_zh falls back to the English image when the promotion has none.
                String imgZh = img;
                if(v.has("img_zh")){
                    imgZh = v.get("img_zh").toString();
                }
                String qrcode = v.get("qrcode").toString();
                String coupon = v.get("coupon").toString();
                String start_date = v.get("start_date").toString();
                String end_date = v.get("end_date").toString();
                String order = v.get("order").toString();
                String integration_id = v.get("integration_id").toString();
                String nameZh = v.get("name_zh").toString();
                String name = v.get("name").toString();

                // shopname comes from "shop", otherwise from "jewel", and stays empty when neither
                // key exists.
                String shop = "";
                if(v.has("shop")){
                    shop = v.get("shop").toString();
                }else if(v.has("jewel")){
                    shop = v.get("jewel").toString();
                }

                String link = "";
                String link_zh = "";
                if (v.has("link")) {
                    link = v.getString("link");
                }
                if (v.has("link_zh")) {
                    link_zh = v.getString("link_zh");
                }

                map.put("link", link);
                map.put("link_zh", link_zh);

                String description = v.get("description").toString();

                map.put("name", name);
                map.put("name_zh", nameZh);
                map.put("img", img);
                map.put("img_zh", imgZh);
                map.put("desc", description);
                map.put("description", description);
                map.put("description_zh", v.get("description_zh").toString());
                map.put("type", type);
                map.put("coupon", coupon);
                map.put("start_date", start_date);
                map.put("end_date", end_date);
                map.put("order", order);
                map.put("integration_id", integration_id);
                map.put("shopname", shop);
                // Here shop_id is the promotion's own name, not the shop's name as in the shop
                // builders.
                map.put("shop_id",v.getString("name"));
                map.put("promo", "promo");
                // shopdetails must be an object, which it is when the input came from
                // getPromotionJSONArray. It is stored in the row as JSON text.
                map.put("shopdetails", v.getJSONObject("shopdetails").toString());

                // Both terms keys share one try. If tnc is missing, neither key is stored; if only
                // tnc_zh is missing, the row keeps tnc alone.
                try {
                    map.put("tnc", v.get("tnc").toString());
                    map.put("tnc_zh", v.get("tnc_zh").toString());
                }catch(Exception e){
                    e.printStackTrace();
                }

                JSONArray json_arr = new JSONArray();
                String mapnamevalue = "";
                String groupterminal = "";

                try {
                    json_arr = v.getJSONArray("locations");
                }catch(Exception e){

                }

                // A promotion without a locations array stores "[]" and gets an empty
                // groupTerminal.
                map.put("location", json_arr.toString());

                if (json_arr != null) {

                    for (int k = 0; k < json_arr.length(); k++) {
                        String stringvalue = json_arr.get(k).toString();
                        JSONObject jsonObject = new JSONObject(stringvalue);
                        mapnamevalue = jsonObject.get("mapname").toString();

                        // There is no jewel mapping here: every location uses its first two
                        // mapname characters, so J1L1 yields "J1". A mapname shorter than two
                        // characters ends the parse.
                        mapnamevalue = mapnamevalue.substring(0, 2);
                        if (!groupterminal.contains(mapnamevalue)) {
                            groupterminal = groupterminal + ":" + mapnamevalue;
                        }
                    }
                }
                map.put("groupTerminal", groupterminal);
                map.put("promotype", "promo");
                promolist.add(map);
                String carbvalue = name;
                carbvalue = carbvalue.trim().replace(" ","_").replace("'","");
                HashMap<String, String> jsonrawtext = new HashMap<>();
                jsonrawtext.put(carbvalue, v.toString());

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return promolist;
    }

    /**
     * Flattens the promos of every shop into one array, so each promotion becomes a top-level item
     * with its shop attached. Shops keep their input order, and so do the promotions within each
     * shop.
     */
    public static JSONArray getPromotionJSONArray(JSONArray jsonArray){
        JSONArray promoJSONArr = new JSONArray();
        try {

            for(int i=0;i<jsonArray.length();i++) {

                JSONObject v = jsonArray.getJSONObject(i);
                // A shop with no promos array fails getJSONArray here, and the empty catch below
                // passes it over. If one promotion fails, that shop's earlier promotions are kept
                // and its later ones are dropped.
                try {
                    JSONArray json_arr = v.getJSONArray("promos");
                    for (int k = 0; k < json_arr.length(); k++) {
                        Timber.d("getDistinctShopList", "promos ---> " + json_arr.toString());
                        String stringvalue = json_arr.get(k).toString();
                        // Parsing again creates a new object, so adding shopdetails leaves the
                        // promotion inside the input shop unchanged. The shop object itself is
                        // attached, and getAllShopPromotion later turns it into text.
                        JSONObject jsonObject = new JSONObject(stringvalue);
                        jsonObject.put("shopdetails", v);
                        Timber.d("getDistinctShopList", "promos item name ---> " + jsonObject.get("name").toString());
                        promoJSONArr.put(jsonObject);
                    }
                }catch(Exception e){

                }
            }
            Timber.d("PROMOTION", "getPromotion----> " + promoJSONArr.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return promoJSONArr;
    }

    /**
     * Builds a single row from one object and accepts two shapes. From a raw shop entry it derives
     * area and groupTerminal; from an object that already carries "area", "location" and
     * "groupTerminal" it copies those values. The category text goes under "caption" rather than
     * "category". On any exception the map is returned with only the keys set so far, so a missing
     * promos or keywords value also drops the link keys that follow.
     */
    public static HashMap<String, String> getShopFromJSON(JSONObject jsonObject, String type) {

        HashMap<String, String> jsondata = new HashMap<>();
        try {

            String cat = "";
            JSONArray json_arr = new JSONArray();
            try{
                json_arr = new JSONArray(jsonObject.getString("category"));
            }catch(Exception ex){

            }
            for(int j =0;j<json_arr.length();j++) {
                cat +=json_arr.getString(j).toLowerCase()+", ";
            }
            if(!cat.equalsIgnoreCase("")) {
                cat = cat.substring(0, cat.length() - 2);
            }

            String carbvalue = jsonObject.getString("name");

            jsondata.put("caption", cat);
            if(json_arr.length()>0) {
                String allCategories =json_arr.join(",").toString();
                jsondata.put("allCategories", allCategories);
            }else{
                jsondata.put("allCategories", "all");
            }
            jsondata.put("name", carbvalue);
            jsondata.put("name_zh", jsonObject.getString("name_zh"));
            jsondata.put("img", jsonObject.getString("img"));
            jsondata.put("icon", jsonObject.getString("icon"));
            jsondata.put("description", jsonObject.getString("description"));
            jsondata.put("description_zh", jsonObject.getString("description_zh"));
            jsondata.put("type", type);
            jsondata.put("shopname", carbvalue);
            jsondata.put("shop_id", jsonObject.getString("name"));
            try{
                jsondata.put("timestamp",jsonObject.getString("timestamp"));
            }catch(Exception ex){
                jsondata.put("timestamp", "0");
            }
            // A stored area wins. Otherwise both flags are required, and a missing one throws,
            // leaving the row without area and without every later key.
            if(jsonObject.has("area")){
                jsondata.put("area", jsonObject.getString("area"));
            }else{
                String transit = jsonObject.getString("is_in_transit");
                String isinpublic = jsonObject.getString("is_in_public");

                if(isinpublic.equalsIgnoreCase("true")&&transit.equalsIgnoreCase("false")) {
                    //public
                    jsondata.put("area", "public");

                }else if(isinpublic.equalsIgnoreCase("false")&&transit.equalsIgnoreCase("true")) {
                    //transit
                    jsondata.put("area", "transit");

                }else {
                    jsondata.put("area", "public transit");
                }
            }

            JSONArray jsonlocation = new JSONArray();

            String grpterminal = "";
            // When "location" is present, "groupTerminal" must be present too, because getString
            // throws without it.
            if(jsonObject.has("location")){
                String location = jsonObject.getString("location");
                jsondata.put("location", location);
                grpterminal  =jsonObject.getString("groupTerminal");
                jsondata.put("groupTerminal", grpterminal);
            }else{
                try{
                    jsonlocation = jsonObject.getJSONArray("locations");
                }catch(Exception ex){

                }
                jsondata.put("location", jsonlocation.toString());
                String mapnamevalue = "";

                if(jsonlocation!=null) {
                    for (int k = 0; k < jsonlocation.length(); k++) {
                        String stringvalue = jsonlocation.get(k).toString();
                        JSONObject jsonObject2 = new JSONObject(stringvalue);
                        mapnamevalue  =jsonObject2.get("mapname").toString();

                        // As in getAllShopPromotion, there is no jewel mapping: the prefix is
                        // always the first two mapname characters.
                        mapnamevalue = mapnamevalue.substring(0,2);
                        if (!grpterminal.contains(mapnamevalue)) {
                            grpterminal = grpterminal + ":" + mapnamevalue;
                        }
                    }
                }

                jsondata.put("groupTerminal", grpterminal);
            }

            // Only the base chope keys are copied here, not the per-terminal t1 to t4 ones.
            if(jsonObject.has("chope_url")) {
                String chopeUrl = jsonObject.getString("chope_url");
                jsondata.put("chope_url", chopeUrl);
            }
            if(jsonObject.has("chope_url_zh")) {
                String chopeUrl = jsonObject.getString("chope_url_zh");
                jsondata.put("chope_url_zh", chopeUrl);
            }

            jsondata.put("promos", jsonObject.getString("promos"));
            jsondata.put("keywords",jsonObject.getString("keywords"));

            String link = "";
            String link_zh = "";
            if (jsonObject.has("link")) {
                link = jsonObject.getString("link");
            }
            if (jsonObject.has("link_zh")) {
                link_zh = jsonObject.getString("link_zh");
            }
            jsondata.put("link", link);
            jsondata.put("link_zh", link_zh);

            HashMap<String, String> jsonrawtext = new HashMap<>();
            carbvalue = carbvalue.trim().replace(" ","_").replace("'","");
            jsonrawtext.put(carbvalue,jsonObject.toString());

        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsondata;
    }

    /**
     * Builds event rows, typed "event", one per highlight. The catch wraps the loop, so the first
     * highlight missing link, name, name_zh, end_date, img, description, description_zh, link_zh,
     * start_date or order ends parsing. id and img_zh are optional and default to "" and to img.
     * The text goes under "desc" and "desc_zh", not under the description keys that shop rows use.
     */
    public static ArrayList<HashMap<String, String>> getHighlightList(JSONArray jsonArray) {
        ArrayList<HashMap<String, String>> highlightlist = new ArrayList<>();
        try {

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject v = jsonArray.getJSONObject(i);

                // link is read twice, so link_new and link always hold the same text.
                String linknew = v.get("link").toString();
                String id = "";
                if (v.has("id")) {
                    id = v.get("id").toString();
                }
                String name = v.get("name").toString();
                String name_zh = v.get("name_zh").toString();
                String end_date = v.get("end_date").toString();
                String img = v.get("img").toString();
                String img_zh = img;
                if(v.has("img_zh")){
                    img_zh = v.get("img_zh").toString();
                }
                String description = v.get("description").toString();
                String description_zh = v.get("description_zh").toString();
                String link = v.get("link").toString();
                String link_zh = v.get("link_zh").toString();
                String start_date = v.get("start_date").toString();
                String order = v.get("order").toString();

                HashMap<String, String> map = new HashMap<>();
                map.put("link_new", linknew);
                map.put("id", id);
                map.put("name", name);
                map.put("name_zh", name_zh);
                map.put("end_date", end_date);
                map.put("img", img);
                map.put("img_zh", img_zh);
                map.put("desc", description);
                map.put("desc_zh", description_zh);
                map.put("link", link);
                map.put("link_zh", link_zh);
                map.put("start_date", start_date);
                map.put("order", order);
                map.put("type", "event");

                highlightlist.add(map);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return highlightlist;
    }

    /**
     * Builds rows typed "promo" from retail entries. The entry's title becomes "name" and title_zh
     * becomes "name_zh", so NameComparator sorts these rows like the others. Required keys: id,
     * title, title_zh, description, description_zh, start_date, end_date, img, link, link_zh and
     * order. The first entry missing one ends parsing; img_zh falls back to img.
     */
    public static ArrayList<HashMap<String, String>> getRetailList(JSONArray jsonArray) {
        ArrayList<HashMap<String, String>> retaillist = new ArrayList<>();
        try {

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject v = jsonArray.getJSONObject(i);

                String id = v.get("id").toString();
                String title = v.get("title").toString();
                String title_zh = v.get("title_zh").toString();
                String desc = v.get("description").toString();
                String desc_zh = v.get("description_zh").toString();
                String startdate = v.get("start_date").toString();
                String enddate = v.get("end_date").toString();
                String img = v.get("img").toString();
                String img_zh = img;
                if(v.has("img_zh")){
                    img_zh = v.get("img_zh").toString();
                }
                String link = v.get("link").toString();
                String link_zh = v.get("link_zh").toString();
                String order = v.get("order").toString();

                HashMap<String, String> map = new HashMap<>();
                map.put("id", id);
                map.put("name", title);
                map.put("name_zh", title_zh);
                map.put("desc", desc);
                map.put("desc_zh", desc_zh);
                map.put("start_date", startdate);
                map.put("end_date",enddate);
                map.put("img", img);
                map.put("img_zh", img_zh);
                map.put("link", link);
                map.put("link_zh", link_zh);
                map.put("order", order);
                map.put("type", "promo");

                retaillist.add(map);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return retaillist;
    }

    /**
     * Builds Object-valued rows for nearby items. type comes from the entry's category, terminal
     * is the first two mapname characters via getTerminal with type 2, and icon is read from a
     * nested detail object. Any failure ends the loop silently, and the rows built so far are
     * returned.
     */
    public static ArrayList<HashMap<String, Object>> getDistinctNearbyList(JSONArray jsonArray) {
        ArrayList<HashMap<String, Object>> nearbylist = new ArrayList<>();

        try {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject object = jsonArray.getJSONObject(i);

                HashMap<String, Object> map = new HashMap<>();
                map.put("type", object.get("category").toString());
                map.put("name", object.get("name").toString());
                String mapname = getTerminal(object.get("mapname").toString(), 2);
                map.put("terminal", mapname);
                // detail is turned into text and parsed again, so it may be stored either as an
                // object or as a string holding JSON.
                JSONObject detail = new JSONObject(object.get("detail").toString());
                String icon = detail.getString("icon");
                map.put("icon", icon);
                nearbylist.add(map);
            }
        } catch (Exception ex) {
        }
        return nearbylist;
    }

    /**
     * Returns a sorted, comma-separated list of the distinct terminal labels of a shop's
     * locations. Mapnames T3L2, T1B1 and T3L1 give [T3, T1, T3], which sort to [T1, T3, T3] and
     * reduce to "T1, T3". Any exception, including a mapname shorter than two characters, leaves
     * the result empty.
     */
    public static String getShopLocationString(JSONArray jsonArray, Context context) {
        localizationHelper =new LocalizationHelper(context);
        String str = "";

        String[] LocationList = new String[jsonArray.length()];
        try {
            for (int i = 0; i < jsonArray.length(); i++) {

                JSONObject v = jsonArray.getJSONObject(i);
                // Only the first two characters are tested, so this matches mapnames starting with
                // J1. Their label is the localized "JEWEL" name instead of the prefix.
                if(v.optString("mapname").substring(0,2).contains("J1")){
                    LocationList[i] = localizationHelper.getNameLocalized("JEWEL");
                }else {
                    LocationList[i] = v.optString("mapname").substring(0, 2);
                }
            }

            // Natural String order is used, so the localized jewel label lands wherever its text
            // sorts. Sorting needs every slot filled, which holds once the loop above has finished
            // without throwing.
            Arrays.sort(LocationList);

            for(int i=0;i<LocationList.length;i++){
                // The duplicate test is a substring check on the growing result, so a label
                // already present anywhere in the text is not appended again.
                if(!str.contains(LocationList[i])&& !LocationList[i].contains("nu")) {
                    str = str + ", " + LocationList[i];
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if(str.equals("")) {
            return str;
        } else {
            // Drops the leading ", " that the first append added.
            return str.substring(2);
        }
    }

    /**
     * Gives "Open", "Closing" or "Closed" for a row's hours, or the hours text itself when it
     * cannot be read as a single range. A null hours value, empty text, the text "null" or any
     * text containing "24" counts as open.
     */
    public static String getShopOpenHourStatus(HashMap<String, String> shop) {

        String hours = shop.get("hours");

        if (hours != null) {

            if (hours.contains("24") || hours.equals("") || hours.equals("null")) {

                return "Open";
            } else {
                if (hours.contains("-")) {

                    // A range must split on "-" into exactly two parts. "10:00AM - 10:00PM" gives
                    // "10:00AM " and " 10:00PM", while text with two dashes is returned unchanged.
                    String[] testhours = hours.split("-");
                    if (testhours.length == 2) {
                        try {

                            // Both formatters use the default time zone, so converting between
                            // them keeps the clock time. The English locale lets AM and PM parse
                            // on devices set to other languages.
                            SimpleDateFormat df = new SimpleDateFormat("hh:mm aa", Locale.ENGLISH);
                            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss", Locale.ENGLISH);

                            // rearrangeTimeFormat trims each part and spaces the suffix, giving
                            // "10:00 AM" and "10:00 PM", which match "hh:mm aa". They are then
                            // rewritten in 24-hour form as "10:00:00" and "22:00:00".
                            String startTime = rearrangeTimeFormat(testhours[0]);
                            String endTime = rearrangeTimeFormat(testhours[1]);

                            String st1 = sdf.format(df.parse(startTime));
                            String et1 = sdf.format(df.parse(endTime));

                            // Inside the window, a shop counts as "Closing" when isShopClosing
                            // finds less than an hour left before the end time.
                            if (isTimeBetweenTwoTime(st1, et1)) {

                                if (isShopClosing(et1)) {
                                    return "Closing";
                                } else {
                                    return "Open";
                                }
                            } else {

                                return "Closed";
                            }
                        } catch (ParseException e) {
                            // A time that fails to parse is logged and falls through to the final
                            // return, so the raw hours text is shown.
                            e.printStackTrace();
                        }
                    } else {

                        return hours;
                    }
                } else {

                    return hours;
                }
            }
        } else {

            return "Open";
        }
        return hours;
    }

    /**
     * Trims the text and inserts a space before AM or PM when none is there, so "9:30PM" becomes
     * "9:30 PM". Only upper-case suffixes are handled, so "9:30pm" is returned just trimmed.
     */
    private static String rearrangeTimeFormat(String time) {
        String str = time.trim();
        if(str.contains("AM")) {
            if(!str.contains(" AM")) {
                str = str.replace("AM", " AM");
            }
        }
        if(str.contains("PM")) {
            if(!str.contains(" PM")) {
                str = str.replace("PM", " PM");
            }
        }
        return str;
    }

    /*
     * return true, if current time is between the given two time values
     * otherwise return false
     */
    public static boolean isTimeBetweenTwoTime(String argStartTime, String argEndTime)
            throws ParseException {
        // The start and end strings are parsed in the same fixed zone as the current time. Each
        // becomes a time of day on the epoch day, and only the
        // time of day takes part in the comparison.
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
        sdf.setTimeZone(TimeZone.getTimeZone("Asia/Singapore"));

        boolean isInBetween = false;
        // Both arguments must be zero-padded 24-hour times from 00:00:00 to 23:59:59. Anything
        // else, such as "9:00:00", throws IllegalArgumentException instead of being parsed.
        String reg = "^([0-1][0-9]|2[0-3]):([0-5][0-9]):([0-5][0-9])$";

        if (argStartTime.matches(reg) && argEndTime.matches(reg)) {
            Date startTime = sdf.parse(argStartTime);
            Calendar calendar1 = Calendar.getInstance();
            calendar1.setTime(startTime);

            Date endTime = sdf.parse(argEndTime);
            Calendar calendar2 = Calendar.getInstance();
            calendar2.setTime(endTime);
            /**
             * current time
             * */
            String currentTime = sdf.format(Calendar.getInstance().getTime());

            Date currentDate = sdf.parse(currentTime);
            Calendar calendar3 = Calendar.getInstance();
            calendar3.setTime(currentDate);

            // Handles an opening window that crosses midnight, e.g. 18:00:00 to 02:00:00. The end
            // is pushed one day forward so that it falls after the start, and so is a current
            // time that is earlier than the start.
            if (endTime.compareTo(startTime) < 0) {
                calendar2.add(Calendar.DATE, 1);
                endTime = calendar2.getTime();
                // Worked case for 18:00:00 to 02:00:00: at 01:00:00 the current time is before the
                // start, so it moves to the next day, falls between the start and the shifted end,
                // and the result is true. At 03:00:00 it also moves, but then falls after the end.
                if (currentDate.before(startTime)) {
                    calendar3.add(Calendar.DATE, 1);
                    currentDate = calendar3.getTime();
                }
            }

            if (currentDate.before(startTime)) {
                Timber.d(TAG, "Shop Open Status: current time is earlier than startTime");
            } else if(currentDate.after(endTime)){
                Timber.d(TAG, "Shop Open Status: current time is later than endTime");
            } else if(currentDate.after(startTime) && currentDate.before(endTime)){
                Timber.d(TAG, "Shop Open Status: current time lies b/w");
                isInBetween = true;
            } else {
                Timber.d(TAG, "Shop Open Status: current time does not lies b/w");
            }
        } else {
            throw new IllegalArgumentException("Not a valid time, expecting HH:MM:SS format");
        }
        return isInBetween;
    }

    /*
     * return true, if difference b/w current time and the given closing time is
     * less than 1 hr otherwise return false
     */
    public static boolean isShopClosing(String argClosingTime)
            throws ParseException {

        // Uses the same fixed zone, epoch-day parsing and HH:mm:ss precondition as
        // isTimeBetweenTwoTime.
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
        sdf.setTimeZone(TimeZone.getTimeZone("Asia/Singapore"));
        boolean isclosing = false;
        String reg = "^([0-1][0-9]|2[0-3]):([0-5][0-9]):([0-5][0-9])$";

        if (argClosingTime.matches(reg)) {
            Date closingTime = sdf.parse(argClosingTime);
            Calendar calendar1 = Calendar.getInstance();
            calendar1.setTime(closingTime);

            /**
             * current time
             * */
            String currentTime = sdf.format(Calendar.getInstance().getTime());

            Date currentDate = sdf.parse(currentTime);
            Calendar calendar2 = Calendar.getInstance();
            calendar2.setTime(currentDate);

            // A closing time that has already passed today is treated as tomorrow's, so the
            // difference below is never negative. A closing time equal to now gives a difference
            // of zero and counts as closing.
            if (closingTime.compareTo(currentDate) < 0) {
                calendar1.add(Calendar.DATE, 1);
                closingTime = calendar1.getTime();
            }

            long milliseconds1 = closingTime.getTime();
            long milliseconds2 = currentDate.getTime();

            long diff = milliseconds1 - milliseconds2;
            // The difference always stays under one day, so the day part is zero and only whole
            // hours count. Closing at 22:00:00 when it is 21:15:00 leaves 45 minutes, 0 hours, so
            // the result is true. At 20:59:59 it leaves 1 hour and 1 second, so the result is
            // false.
            long diffDays = diff / (24 * 60 * 60 * 1000);
            diff -= diffDays * (24 * 60 * 60 * 1000);
            long diffHours = diff / (60 * 60 * 1000);

            if (diffHours < 1) {
                isclosing = true;
            }

        } else {
            throw new IllegalArgumentException("Not a valid time, expecting HH:MM:SS format");
        }
        return isclosing;
    }

    /**
     * This is mainly used for extracting location from shop
     *
     * @param chopeUrlsOfAllTerminals - Chope Urls of all Terminals
     * @return ArrayList of HashMap
     */
    public static ArrayList<HashMap<String, String>> getShopLocationList(JSONArray jsonArray
            , HashMap<String, String> chopeUrlsOfAllTerminals) {
        // Expands a locations array into one row per location and attaches the chope URL for each
        // location's terminal from the given map. Every field is read with optString, so absent
        // keys become "". getNearbyShops and getNearbyJewelShops pass a shop row as that map. The
        // rows come back as a new list sorted by mapname.
        ArrayList<HashMap<String, String>> shoplocationlist = new ArrayList<>();

        try {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject v = jsonArray.getJSONObject(i);
                HashMap<String, String> map = new HashMap<>();
                map.put("x", v.optString("x"));
                map.put("y", v.optString("y"));
                map.put("terminal", v.optString("terminal"));
                map.put("area", v.optString("area"));
                map.put("description", v.optString("description"));
                map.put("description_zh", v.optString("description_zh"));
                map.put("hours", v.optString("hours"));
                map.put("hours_zh", v.optString("hours_zh"));
                map.put("tel", v.optString("tel"));
                map.put("email", v.optString("email"));
                map.put("always_on", v.optString("always_on"));
                map.put("caption", v.optString("caption"));
                map.put("caption_zh", v.optString("caption_zh"));
                map.put("mapname", v.optString("mapname"));
                map.put("unit_no", v.optString("unit_no"));
                // localref is built as mapname_unit_no, the same key the nearby matchers compare
                // with a map feature's reference.
                map.put("localref", v.optString("mapname") + "_" + v.optString("unit_no"));
                map.put("shop", v.optString("shop"));
                // distance and duration start empty. getNearbyShops with a Location fills distance
                // on matching rows before sorting on it.
                map.put("distance", "");
                map.put("duration", "");
                // The terminal prefix picks the URL key: mapname "T2L1" gives "chope_url_t2" and
                // "chope_url_t2_zh", and a terminal with no such key gets "". A location without a
                // mapname yields "", so substring throws and ends the loop, keeping only earlier
                // rows.
                String terminalKey = v.optString("mapname").substring(0, 2);
                String chopeUrlTerminal = String.format("chope_url_%s", terminalKey.toLowerCase());
                String chopeUrlTerminal_zh = String.format("chope_url_%s_zh", terminalKey.toLowerCase());
                if (chopeUrlsOfAllTerminals.containsKey(chopeUrlTerminal)) {
                    map.put("chope_url", chopeUrlsOfAllTerminals.get(chopeUrlTerminal));
                } else {
                    map.put("chope_url", "");
                }
                if (chopeUrlsOfAllTerminals.containsKey(chopeUrlTerminal_zh)) {
                    map.put("chope_url_zh", chopeUrlsOfAllTerminals.get(chopeUrlTerminal_zh));
                } else {
                    map.put("chope_url_zh", "");
                }
                shoplocationlist.add(map);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sortByMapName(shoplocationlist);
    }

    /**
     * Builds one row per promotion of a single shop, copying the promotion's own fields and adding
     * shop-level ones from shopdata. Every promotion key read here is required, as are shopdata's
     * type, area, promos and keywords. The first promotion missing one ends the loop, keeping only
     * earlier rows.
     */
    public static ArrayList<HashMap<String, String>> getShopPromotionList(JSONArray promoarr, JSONObject shopdata) {
        ArrayList<HashMap<String, String>> promolist = new ArrayList<>();
        try {
            for (int t = 0; t < promoarr.length(); t++) {
                JSONObject jsonObject = promoarr.getJSONObject(t);
                HashMap<String, String> mapp = new HashMap<>();

                // getString on an array value returns its JSON text, so "locations" holds the
                // array as a string.
                mapp.put("locations", jsonObject.getString("locations"));
                mapp.put("name", jsonObject.getString("name"));
                mapp.put("name_zh", jsonObject.getString("name_zh"));
                mapp.put("description", jsonObject.getString("description"));
                mapp.put("description_zh", jsonObject.getString("description_zh"));
                mapp.put("img", jsonObject.getString("img"));
                mapp.put("img_zh", jsonObject.getString("img_zh"));
                mapp.put("qrcode", jsonObject.getString("qrcode"));
                mapp.put("coupon", jsonObject.getString("coupon"));
                mapp.put("tnc", jsonObject.getString("tnc"));
                mapp.put("tnc_zh", jsonObject.getString("tnc_zh"));
                mapp.put("link", jsonObject.getString("link"));
                mapp.put("link_zh", jsonObject.getString("link_zh"));
                mapp.put("start_date", jsonObject.getString("start_date"));
                mapp.put("end_date", jsonObject.getString("end_date"));
                mapp.put("order", jsonObject.getString("order"));
                mapp.put("integration_id", jsonObject.getString("integration_id"));
                mapp.put("shop", jsonObject.getString("shop"));

                mapp.put("shopdetails", shopdata.toString());
                mapp.put("type", shopdata.getString("type"));
                try{
                    mapp.put("timestamp",shopdata.getString("timestamp"));
                }catch(Exception ex){
                    mapp.put("timestamp", "0");
                }
                mapp.put("area",shopdata.getString("area"));

                if (shopdata.has("chope_url")) {
                    String chopeUrl = shopdata.getString("chope_url");
                    mapp.put("chope_url", chopeUrl);
                }
                if (shopdata.has("chope_url_zh")) {
                    String chopeUrl = shopdata.getString("chope_url_zh");
                    mapp.put("chope_url_zh", chopeUrl);
                }
                mapp.put("promos", shopdata.getString("promos"));
                mapp.put("keywords",shopdata.getString("keywords"));

                // The promotion's link and link_zh set above are replaced here by the shop's
                // links, or by "" when the shop has none.
                String link = "";
                String link_zh = "";
                if (shopdata.has("link")) {
                    link = shopdata.getString("link");
                }
                if (shopdata.has("link_zh")) {
                    link_zh = shopdata.getString("link_zh");
                }
                mapp.put("link", link);
                mapp.put("link_zh", link_zh);
                promolist.add(mapp);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return promolist;
    }

    // Start of sorting functions
    public static ArrayList<HashMap<String, String>> sortByDescending(ArrayList<HashMap<String, String>> groupList) {
        // Sorts a copy by lower-cased name and then reverses it, so the caller's list keeps its
        // order. Rows with equal names also end up in the reverse of their input order.
        ArrayList<HashMap<String, String>> sortedLists = new ArrayList<>(groupList);

        Collections.sort(sortedLists, new NameComparator());  //runs in O(n*log(n))
        Collections.reverse(sortedLists);

        return sortedLists;
    }

    public static ArrayList<HashMap<String, String>> sortByAscending(ArrayList<HashMap<String, String>> groupList) {
        // Sorts a copy by lower-cased name. Collections.sort is stable, so rows with equal names
        // keep their input order.
        ArrayList<HashMap<String, String>> sortedLists = new ArrayList<>(groupList);

        Collections.sort(sortedLists, new NameComparator());  //runs in O(n*log(n))

        return sortedLists;
    }

    public static ArrayList<HashMap<String, String>> sortByOpenHourStatus(ArrayList<HashMap<String, String>> groupList) {
        // openStatus is compared as text, so "10" sorts before "2"; the builders set it to "0".
        ArrayList<HashMap<String, String>> sortedLists = new ArrayList<>(groupList);

        Collections.sort(sortedLists, new OpenStatusComparator());  //runs in O(n*log(n))
        return sortedLists;
    }

    public static ArrayList<HashMap<String, String>> sortByOrder(ArrayList<HashMap<String, String>> groupList) {
        // Every row's order must parse as an int, or parseInt throws out of the sort.
        ArrayList<HashMap<String, String>> sortedLists = new ArrayList<>(groupList);

        Collections.sort(sortedLists, new OrderComparator());  //runs in O(n*log(n))

        return sortedLists;
    }

    public static ArrayList<HashMap<String, String>> sortByOrderToShow(ArrayList<HashMap<String, String>> groupList) {
        // Every row needs "order_to_show" holding an integer, or parseInt throws out of the sort.
        ArrayList<HashMap<String, String>> sortedLists = new ArrayList<>(groupList);

        Collections.sort(sortedLists, new OrderToShowComparator());  //runs in O(n*log(n))

        return sortedLists;
    }

    public static ArrayList<HashMap<String, String>> sortByDistance(ArrayList<HashMap<String, String>> groupList) {
        // Every row must hold a numeric distance. The "" that getShopLocationList starts with
        // makes parseDouble throw, so distances must be filled first.
        ArrayList<HashMap<String, String>> sortedLists = new ArrayList<>(groupList);

        Collections.sort(sortedLists, new DistanceComparator());  //runs in O(n*log(n))
        return sortedLists;
    }

    /**
     * Sort by map name
     */
    public static ArrayList<HashMap<String, String>> sortByMapName(ArrayList<HashMap<String, String>> groupList) {
        // mapname is compared as case-sensitive text, so ["T2L1", "J1L1", "T1B1"] becomes ["J1L1",
        // "T1B1", "T2L1"].
        ArrayList<HashMap<String, String>> sortedLists = new ArrayList<>(groupList);

        Collections.sort(sortedLists, new MapNameComparator());  //runs in O(n*log(n))
        return sortedLists;
    }

    public static ArrayList<HashMap<String, String>> sortStringNameList(ArrayList<HashMap<String, String>> groupList) {

        // Unlike the methods above, this sorts the given list in place and returns the same list.
        // The comparator compares names lower-cased in the default locale and returns 0 for equal
        // names.
        Collections.sort(groupList, new Comparator<HashMap<String, String>>() {
            @Override
            public int compare(HashMap<String, String> d1, HashMap<String, String> d2) {
                if (!d1.get("name").toLowerCase(Locale.getDefault()).equals(d2.get("name").toLowerCase(Locale.getDefault()))) {
                    return d1.get("name").toLowerCase(Locale.getDefault()).compareTo(d2.get("name").toLowerCase(Locale.getDefault()));
                } else {
                    return 0;
                }
            }
        });
        return groupList;
    }

    /**
     * Builds a new list grouped by the first character of name: names starting with a digit come
     * first, then names starting with a to z in either case, letter by letter. Each group is
     * sorted by mapName, and names starting with any other character are left out. Every row needs
     * name and mapName, and an empty name throws.
     */
    public static ArrayList<HashMap<String, Object>> sortShopNameTerminallist(ArrayList<HashMap<String, Object>> parkingList) {
        String[] alphabet = {"a", "b", "c", "d", "e", "f", "g", "h", "i", "j", "k", "l", "m", "n", "o", "p", "q", "r", "s", "t", "u", "v", "w", "x", "y", "z"};
        ArrayList<HashMap<String, Object>> tempList = new ArrayList<>();
        ArrayList<HashMap<String, Object>> finalAdapterList = new ArrayList<>();

        // Both scans run from the last row to the first, so before each stable sort a group is in
        // reverse input order. Rows with equal mapName therefore stay reversed in the output.
        for (int i = parkingList.size() - 1; i >= 0; i--) {

            if (Character.isDigit(parkingList.get(i).get("name").toString().charAt(0))) {
                tempList.add(parkingList.get(i));
            }
        }
        Collections.sort(tempList, new Comparator<HashMap<String, Object>>() {
            @Override
            public int compare(HashMap<String, Object> d1, HashMap<String, Object> d2) {
                return d1.get("mapName").toString().compareTo(d2.get("mapName").toString());
            }
        });
        finalAdapterList.addAll(tempList);
        tempList.clear();

        for (int l = 0; l < alphabet.length; l++) {

            for (int i = parkingList.size() - 1; i >= 0; i--) {
                if (parkingList.get(i).get("name").toString().startsWith(alphabet[l])
                        || parkingList.get(i).get("name").toString().startsWith(alphabet[l].toUpperCase())) {
                    tempList.add(parkingList.get(i));
                }
            }

            Collections.sort(tempList, new Comparator<HashMap<String, Object>>() {
                @Override
                public int compare(HashMap<String, Object> d1, HashMap<String, Object> d2) {
                    return d1.get("mapName").toString().compareTo(d2.get("mapName").toString());

                }
            });

            finalAdapterList.addAll(tempList);
            tempList.clear();
        }

        // The input list is also sorted by mapName in place. The returned list does not depend on
        // this step, because it was built above.
        Collections.sort(parkingList, new Comparator<HashMap<String, Object>>() {
            @Override
            public int compare(HashMap<String, Object> d1, HashMap<String, Object> d2) {
                return d1.get("mapName").toString().compareTo(d2.get("mapName").toString());

            }
        });
        return finalAdapterList;
    }

    /**
     * Orders entries by the key text before the first ",,", so "T2,,Food" sorts as "T2". The
     * LinkedHashMap keeps that order, and copying the result into a plain HashMap does not.
     * Entries with equal prefixes keep the source map's iteration order.
     */
    public static HashMap<String, ArrayList<HashMap<String, String>>> sortByKey(HashMap<String, ArrayList<HashMap<String, String>>> unsortedList) {
        List<Map.Entry<String, ArrayList<HashMap<String, String>>>> list = new LinkedList<>(unsortedList.entrySet());
        Collections.sort(list, new Comparator() {
            @Override
            public int compare(Object o1, Object o2) {
                return ((Map.Entry) o1).getKey().toString().split(",,")[0].compareTo(((Map.Entry) o2).getKey().toString().split(",,")[0]);
            }
        });
        HashMap sortedHashMap = new LinkedHashMap();
        for (Iterator it = list.iterator(); it.hasNext(); ) {
            Map.Entry entry = (Map.Entry) it.next();
            sortedHashMap.put(entry.getKey(), entry.getValue());
        }
        return sortedHashMap;
    }
    // End of sorting functions


    /**
     * Get shop area eg : T1, Level 3 - Public area
     */
    public static String getShopArea(String jsonstr) {
        String mapnamevalue = "";
        try {
            // Missing "mapname", or missing both "position" and "area", makes getString or get
            // throw. The method then returns the empty string, because mapnamevalue is still "".
            JSONObject jsonObject = new JSONObject(jsonstr);
            // optString with a null fallback returns null only when "position" is absent, so a
            // present position takes priority over area.
            String area = jsonObject.optString("position", null);
            Timber.d("map", "============= after1=" + area);
            if (area == null) {
                area = jsonObject.getString("area");
            }
            Timber.d("map", "============= after2=" + area);
            // transit or storeLocAfterImm in any case gives "After immigration", and anything else
            // gives "Public area". {"mapname":"T2B1","position":"storeLocAfterImm"} gives "T2,
            // Basement 1 - After immigration".
            if (area.equalsIgnoreCase("storeLocAfterImm") || area.equalsIgnoreCase("transit")) {
                area = "After immigration";
            } else {
                area = "Public area";
            }

            mapnamevalue = jsonObject.get("mapname").toString();

            String terminal = mapnamevalue.substring(0, 2);
            String level = getLevel(mapnamevalue, 1);
            mapnamevalue = terminal.concat(", ").concat(level).concat(" - ").concat(area);

        } catch (JSONException e) {
            // Only JSONException is caught. A mapname shorter than three characters makes
            // substring or getLevel throw out of this method.
            e.printStackTrace();
        }

        return mapnamevalue;
    }

    /**
     * Get shop area eg : T1, Level 3 - Public area
     */
    public static String getShopArea(String positon, String mapname) {
        // Gives the same label as the JSON overload, but only the exact, case-sensitive
        // "storeLocAfterImm" counts as after immigration, so "transit" gives "Public area". A null
        // position throws.
        String area = "";
        if (positon.equals("storeLocAfterImm")) {
            area = "After immigration";
        } else {
            area = "Public area";
        }

        String terminal = mapname.substring(0, 2);
        String level = getLevel(mapname, 1);
        mapname = terminal.concat(", ").concat(level).concat(" - ").concat(area);

        return mapname;
    }

    /**
     * Type 1 gives a display label from the second character, "T3B2" becoming "Terminal 3", or
     * "JEWEL" when mapname contains a capital J. Any other type gives the raw two-character
     * prefix, "T3". mapname needs at least two characters.
     */
    public static String getTerminal(String mapname, int type) {
        String terminal = "";
        if (type == 1) {
            terminal = mapname.substring(1, 2);
            if (mapname.contains("J")) {
                terminal = "JEWEL";
            }else{
                terminal = "Terminal ".concat(terminal);
            }
        } else {
            terminal = mapname.substring(0, 2);
        }
        return terminal;
    }
    public static String getTerminal_zh(String terminal,LocalizationHelper localizationHelper){
        // Passes the terminal text to the helper's getNameLocalized as the lookup key.
        return  localizationHelper.getNameLocalized(terminal);
    }
    public static String getTerminal_ZH(String terminal, Resources resources){
        // Only Terminal 1 to Terminal 4, matched in any case, are replaced by string resources.
        // Anything else, such as "JEWEL", comes back unchanged.
        if (terminal.equalsIgnoreCase("Terminal 1")) {
            terminal = resources.getString(R.string.Terminal_1);
        } else if (terminal.equalsIgnoreCase("Terminal 2")) {
            terminal = resources.getString(R.string.Terminal_2);
        } else if (terminal.equalsIgnoreCase("Terminal 3")) {
            terminal = resources.getString(R.string.Terminal_3);
        } else if (terminal.equalsIgnoreCase("Terminal 4")) {
            terminal = resources.getString(R.string.Terminal_4);
        }
        return terminal;
    }

    public static int getToiletLevel(String mapname) {
        // Reads the two characters at index 10 and 11. With an L, the level counts from L1 as 0,
        // so "L3" gives 2; with any other letter the number is negated, so "B2" gives -2. mapname
        // needs at least 12 characters and a digit at index 11.
        mapname = mapname.substring(10, 12);
        int level = Integer.parseInt(mapname.substring(1));
        if (mapname.contains("L")) {
            level = level - 1;
        } else {
            level = level * -1;
        }
        return level;
    }

    public static int getATMLevel(String mapname) {
        // Same rule as getToiletLevel, applied to the characters at index 6 and 7, so mapname
        // needs at least 8 characters.
        mapname = mapname.substring(6, 8);
        int level = Integer.parseInt(mapname.substring(1));
        if (mapname.contains("L")) {
            level = level - 1;
        } else {
            level = level * -1;
        }
        return level;
    }

    public static String getToiletBuilding(String mapname) {
        // Returns the characters at index 8 and 9; a shorter mapname throws.
        mapname = mapname.substring(8, 10);
        return mapname;
    }

    public static String getATMBuilding(String mapname) {
        // Returns the characters at index 4 and 5; a shorter mapname throws.
        mapname = mapname.substring(4, 6);
        return mapname;
    }


    /**
     * Type 1 reads the text after the two-character prefix: "T3L2" gives "Level 2" and "T3B1"
     * gives "Basement 1". The number is everything after the first letter, and an L anywhere in
     * that text selects Level. Any other type returns the text raw, "L2". Type 1 needs at least
     * three characters.
     */
    public static String getLevel(String mapname, int type) {
        String leveltemp = "";
        if (type == 1) {
            String level = mapname.substring(2);
            leveltemp = level.substring(1);
            if (level.contains("L")) {
                level = "Level ".concat(leveltemp);
            } else {
                level = "Basement ".concat(leveltemp);
            }
            return level;
        } else {
            return mapname.substring(2);
        }
    }

    /**
     * Builds a localized level label from a short reference. The letter at index 2 picks Level or
     * Basement, and the digit at index 3 plus anything from index 4 on forms the level text.
     * "T1L3" gives level 3 with the Public suffix, "T1L3a" gives 3a with the Transit suffix,
     * "T2L2" gives just the localized "Level 2", and "T1B1" the localized "Basement 1". The
     * reference needs at least four characters.
     */
    public static String getLevelWithPublicTransit(String localref,LocalizationHelper localizationHelper, Resources res) {
        String itemLevel= "";
        String countryLevelItem = "";
        if(localref.length() >= 5) {
           itemLevel = localref.substring(4, localref.length());
        }
       String  parkingLevel = localref.substring(2, 4);
       String itemRefValue = parkingLevel.substring(1);

        String levelRef = itemRefValue+itemLevel;
        if (parkingLevel.contains("L")) {
            if(levelRef.equalsIgnoreCase("3")) {

                countryLevelItem = localizationHelper.getNameLocalized("Level " + itemRefValue + itemLevel) +" ("+ res.getString(R.string.Public)+")";

            }else if(levelRef.equalsIgnoreCase("3a")){

                countryLevelItem = localizationHelper.getNameLocalized("Level " + itemRefValue + itemLevel) +" ("+ res.getString(R.string.Transit)+")";

            }else{
                countryLevelItem = localizationHelper.getNameLocalized("Level " + itemRefValue+itemLevel);
            }
        } else {
            countryLevelItem = localizationHelper.getNameLocalized("Basement ".concat(itemRefValue+itemLevel) );
        }
        return countryLevelItem;
    }
    public static String getMacIp(FragmentActivity fragmentActivity) {
        // Returns the device's Wi-Fi IPv4 address as dotted text, or null. On little-endian
        // devices the int from getIpAddress is byte-reversed, so its byte array comes out in
        // address order, for example 10, 0, 0, 5 for 10.0.0.5.
        WifiManager wm = (WifiManager) fragmentActivity.getSystemService(Context.WIFI_SERVICE);
        int ip = wm.getConnectionInfo().getIpAddress();
        BigInteger bigInt = null;

        if (ByteOrder.nativeOrder().equals(ByteOrder.LITTLE_ENDIAN)) {
            bigInt = BigInteger.valueOf(Integer.reverseBytes(ip));
        } else {
            bigInt = BigInteger.valueOf(ip);
        }

        // toByteArray uses the fewest bytes that hold the signed value. An address of 0 gives one
        // byte, getByAddress rejects that length, and the method returns null. Addresses whose
        // first byte is 128 or more become a negative int and still give exactly four bytes.
        byte[] ipByteArray = bigInt.toByteArray();
        //Build String
        String ipAddress = null;
        try {

            ipAddress = InetAddress.getByAddress(ipByteArray).getHostAddress();
        } catch (UnknownHostException ex) {
            Timber.d("getMacIp", "Unable to get host address.");
            ipAddress = null;
        }

        return ipAddress;
    }

    public static String getMacIp2(Activity activity) {
        // Same steps as getMacIp, taking a plain Activity instead of a FragmentActivity.
        WifiManager wm = (WifiManager) activity.getSystemService(Context.WIFI_SERVICE);
        int ip = wm.getConnectionInfo().getIpAddress();
        BigInteger bigInt = null;

        if (ByteOrder.nativeOrder().equals(ByteOrder.LITTLE_ENDIAN)) {
            bigInt = BigInteger.valueOf(Integer.reverseBytes(ip));
        } else {
            bigInt = BigInteger.valueOf(ip);
        }

        byte[] ipByteArray = bigInt.toByteArray();
        //Build String
        String ipAddress = null;
        try {

            ipAddress = InetAddress.getByAddress(ipByteArray).getHostAddress();
        } catch (UnknownHostException ex) {
            Timber.d("getMacIp2", "Unable to get host address.");
            ipAddress = null;
        }

        return ipAddress;
    }

    /**
     * Joins a JSON array of tags with ", ", but a tag containing "24 hours", "halal" or
     * "vegetarian" is kept only when it is the first element, so ["halal", "Cafe", "vegetarian"]
     * gives "halal, Cafe". The test is case-sensitive, and text that is not a JSON array gives "".
     */
    public static String getCaption(String jsonarr) {
        JSONArray json_arr;
        String catstr = "";
        try {
            json_arr = new JSONArray(jsonarr);
            for (int j = 0; j < json_arr.length(); j++) {
                String value = json_arr.getString(j);

                if (value.contains("24 hours") || value.contains("halal") || value.contains("vegetarian")) {
                    if (j == 0) {
                        catstr += value + ", ";
                    }
                } else {
                    catstr += value + ", ";
                }
            }
            if (!catstr.equals("")) {
                catstr = catstr.substring(0, catstr.length() - 2);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return catstr;
    }

    /**
     * Same filter as getCaption, but tested on the lower-cased tag, so "Halal" is caught too. Each
     * kept tag, in its original case, is translated through Prefs.getShopdineCategoryZh before
     * joining.
     */
    public static String getCaptionZh(String jsonarr) {
        JSONArray json_arr;
        String catstr = "";
        try {
            json_arr = new JSONArray(jsonarr);
            for (int j = 0; j < json_arr.length(); j++) {
                String value = json_arr.getString(j);

                String samllLetter = json_arr.getString(j).toLowerCase();
                if (samllLetter.contains("24 hours") || samllLetter.contains("halal") || samllLetter.contains("vegetarian")) {
                    if (j == 0) {
                        catstr += Prefs.getShopdineCategoryZh(value) + ", ";
                    }
                } else {
                    catstr += Prefs.getShopdineCategoryZh(value) + ", ";
                }
            }
            if (!catstr.equals("")) {
                catstr = catstr.substring(0, catstr.length() - 2);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return catstr;
    }

    /**
     * Subtracts 200 pixels from the display height and takes 58 percent, truncated: a 1920-pixel
     * display gives 1720 × 0.58 = 997.6, returned as 997. Any exception returns 0, and a display
     * under 200 pixels gives a negative height.
     */
    public static int calculateListHeight(FragmentActivity fragmentActivity) {
        int heightWindows = 0;
        try{
            DisplayMetrics displayMetrics = new DisplayMetrics();
            fragmentActivity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

            int metricsHeight = displayMetrics.heightPixels;
            heightWindows = metricsHeight - 200;
            double percentage = heightWindows * 0.58;
            heightWindows = (int) percentage;

        }catch(Exception ex){
            heightWindows = 0;
        }
        return heightWindows;
    }

    /**
     * Keeps only entries whose category is exactly "attraction", types them "attraction" and
     * copies img into icon. Entries of other categories are skipped without reading their other
     * keys. An entry with no category, or an attraction missing attraction_id, name, name_zh,
     * description, description_zh, img, content_filename, link or link_zh, ends parsing, keeping
     * earlier rows.
     */
    public static ArrayList<HashMap<String, String>> getAttractionList(JSONArray jsonArray) {
        ArrayList<HashMap<String, String>> attractionlist = new ArrayList<>();
        try {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject object = jsonArray.getJSONObject(i);
                HashMap<String, String> map = new HashMap<>();

                String category = object.getString("category");
                if (category.equals("attraction")) {

                    map.put("attraction_id", object.getString("attraction_id"));
                    map.put("name", object.getString("name"));
                    map.put("name_zh", object.getString("name_zh"));
                    map.put("description", object.getString("description"));
                    map.put("description_zh", object.getString("description_zh"));
                    map.put("img", object.getString("img"));
                    map.put("icon", object.getString("img"));
                    map.put("content_filename", object.getString("content_filename"));
                    map.put("category", object.getString("category"));
                    map.put("link", object.getString("link"));
                    map.put("link_zh", object.getString("link_zh"));
                    map.put("type", "attraction");

                    JSONArray json_loc = new JSONArray();
                    try {
                        json_loc = object.getJSONArray("locations");
                    } catch (Exception ex) {

                    }
                    map.put("location", json_loc.toString());
                    String mapnamevalue = "";
                    String groupterminal = "";
                    // Terminal prefixes are the first two mapname characters, colon-joined as in
                    // the shop builders, e.g. ":T1:J1". A missing locations array gives "[]" for
                    // location and "" for groupTerminal.
                    if (json_loc != null) {
                        for (int k = 0; k < json_loc.length(); k++) {
                            String stringvalue = json_loc.get(k).toString();
                            JSONObject jsonObject = new JSONObject(stringvalue);
                            mapnamevalue = jsonObject.get("mapname").toString();
                            mapnamevalue = mapnamevalue.substring(0, 2);
                            if (!groupterminal.contains(mapnamevalue)) {
                                groupterminal = groupterminal + ":" + mapnamevalue;
                            }
                        }
                    }
                    map.put("groupTerminal", groupterminal);
                    map.put("openStatus", "0");
                    attractionlist.add(map);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return attractionlist;
    }

    //Attraction List for Jewel
    public static ArrayList<HashMap<String, String>> getJewelAttractionList(JSONArray jsonArray) {
        // Like getAttractionList, but only attractions with a location whose mapname contains "J1"
        // are kept. Each attraction is parsed inside the inner try, so a bad attraction is skipped
        // and the loop goes on. Only an entry without a category ends the whole parse.
        ArrayList<HashMap<String, String>> attractionlist = new ArrayList<>();
        try {
            for (int i = 0; i < jsonArray.length(); i++) {
                Boolean ifPresentJewel = false;
                JSONObject object = jsonArray.getJSONObject(i);
                HashMap<String, String> map = new HashMap<>();

                String category = object.getString("category");
                if (category.equals("attraction")) {
                    //Check if shop is in any jewel outlet
                    String groupterminal = "";
                    try {
                        JSONArray json_loc = object.getJSONArray("locations");
                        if (json_loc != null) {
                            for (int k = 0; k < json_loc.length(); k++) {
                                String stringvalue = json_loc.get(k).toString();
                                JSONObject jsonObject = new JSONObject(stringvalue);
                                String mapnamevalue = jsonObject.get("mapname").toString();

                                // groupTerminal uses raw prefixes, so a jewel location adds "J1",
                                // not "Jewel" as in getDistinctJewelShopList.
                                String temp = mapnamevalue.substring(0, 2);
                                if (!groupterminal.contains(temp)) {
                                    groupterminal = groupterminal + ":" + temp;
                                }
                                if (jsonObject.get("mapname").toString().contains("J1")) {
                                    ifPresentJewel = true;
                                }
                            }
                        }

                        if (ifPresentJewel) {
                            map.put("location", json_loc.toString());
                            map.put("attraction_id", object.getString("attraction_id"));
                            map.put("name", object.getString("name"));
                            map.put("name_zh", object.getString("name_zh"));
                            map.put("description", object.getString("description"));
                            map.put("description_zh", object.getString("description_zh"));
                            map.put("img", object.getString("img"));
                            map.put("icon", object.getString("img"));
                            map.put("content_filename", object.getString("content_filename"));
                            map.put("category", object.getString("category"));
                            map.put("link", object.getString("link"));
                            map.put("link_zh", object.getString("link_zh"));
                            map.put("type", "attraction");
                            map.put("groupTerminal", groupterminal);
                            map.put("openStatus", "0");
                            attractionlist.add(map);
                        }
                    } catch (Exception ex) {

                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return attractionlist;
    }

    /**
     * This is mainly used for extracting location from attraction
     *
     * @return ArrayList of HashMap
     */
    public static ArrayList<HashMap<String, String>> getAttractionLocationList(JSONArray jsonArray) {
        // Copies each location's fields with optString, so absent keys become "". Unlike
        // getShopLocationList, the rows are not sorted and no chope URLs are attached.
        ArrayList<HashMap<String, String>> shoplocationlist = new ArrayList<>();

        try {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject v = jsonArray.getJSONObject(i);
                HashMap<String, String> map = new HashMap<>();
                map.put("x", v.optString("x"));
                map.put("y", v.optString("y"));
                map.put("area", v.optString("area"));
                map.put("description", v.optString("description"));
                map.put("description_zh", v.optString("description_zh"));

                map.put("tel", v.optString("tel"));
                map.put("email", v.optString("email"));

                map.put("mapname", v.optString("mapname"));
                map.put("id_for_app", v.optString("id_for_app"));
                map.put("operating_hours", v.optString("operating_hours"));
                map.put("operating_hours_zh", v.optString("operating_hours_zh"));
                map.put("remarks", v.optString("remarks"));
                map.put("remarks_zh", v.optString("remarks_zh"));
                map.put("url", v.optString("url"));
                map.put("url_zh", v.optString("url_zh"));
                // localref is set from id_for_app before the local_ref override below. When both
                // keys exist, localref keeps the id_for_app value while the row's id_for_app is
                // replaced by local_ref.
                map.put("localref", v.optString("id_for_app"));
                map.put("category", v.optString("category"));
                map.put("attraction", v.optString("attraction"));

                if (v.has("local_ref"))
                    map.put("id_for_app", v.optString("local_ref"));

                shoplocationlist.add(map);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return shoplocationlist;
    }

    public static ArrayList<HashMap<String, String>> getNearbyShops(List<MetaFeature> listItems, ArrayList<HashMap<String, String>> shopAndDineList) {
        // For each map feature, scans every shop and expands its locations through
        // getShopLocationList, passing the shop row as the URL map. A shop is added when one of
        // its locations' mapname_unit_no equals the feature's local reference. Results follow
        // feature order, then shop order, and the work grows with features times shops times
        // locations.
        ArrayList<HashMap<String, String>> listShops = new ArrayList<>();
        for (MetaFeature metaFeature : listItems) {
            String localRef = metaFeature.getLocalRef();
            for (HashMap<String, String> shopAndDine : shopAndDineList) {
                try {
                    String json_locaion = shopAndDine.get("location");
                    JSONArray json_location = new JSONArray(json_locaion);
                    ArrayList<HashMap<String, String>> locations = getShopLocationList(json_location, shopAndDine);
                    for (HashMap<String, String> location : locations) {
                        String local_Ref = location.get("mapname") + "_" + location.get("unit_no");
                        // contains compares maps by content, so a shop is added only once even
                        // when several features match it. The break stops scanning that shop's
                        // remaining locations.
                        if (local_Ref.equals(localRef) && !listShops.contains(shopAndDine)) {
                            listShops.add(shopAndDine);
                            break;
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
        return listShops;
    }

    public static ArrayList<HashMap<String, String>> getNearbyJewelShops(List<MetaFeature> listItems, ArrayList<HashMap<String, String>> shopAndDineList) {
        ArrayList<HashMap<String, String>> listShops = new ArrayList<>();
        for (MetaFeature metaFeature : listItems) {
            String localRef = metaFeature.getLocalRef();
            // Only features whose local reference starts with "J" are matched; otherwise the steps
            // are the same as in getNearbyShops.
            if(localRef.startsWith("J")) {
                for (HashMap<String, String> shopAndDine : shopAndDineList) {
                    try {
                        String json_locaion = shopAndDine.get("location");
                        JSONArray json_location = new JSONArray(json_locaion);
                        ArrayList<HashMap<String, String>> locations = getShopLocationList(json_location, shopAndDine);
                        for (HashMap<String, String> location : locations) {
                            String local_Ref = location.get("mapname") + "_" + location.get("unit_no");
                            if (local_Ref.equals(localRef) && !listShops.contains(shopAndDine)) {
                                listShops.add(shopAndDine);
                                break;
                            }
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
        }
        return listShops;
    }

    public static ArrayList<HashMap<String, String>> getNearbyShops(ArrayList<HashMap<String, String>> shopAndDineList, Location current) {
        // Matches rows against the map features in MapUtils.geojson by mapname_unit_no, so it
        // expects location-level rows, such as those from getShopLocationList, rather than shop
        // rows. Each matched row gets its distance in metres written into it. Only rows under 400
        // metres are returned, nearest first.
        ArrayList<HashMap<String, String>> listShops = new ArrayList<>();
        for (Feature feature : MapUtils.geojson) {
            if (feature.hasProperty("localRef")) {
                String local_Ref = feature.getStringProperty("localRef");
                for (HashMap<String, String> shopAndDine : shopAndDineList) {
                    String shop_Ref = shopAndDine.get("mapname") + "_" + shopAndDine.get("unit_no");
                    if (shop_Ref.equals(local_Ref)) {
                        // The geometry's coordinates are cast to a single Position, so a feature
                        // whose geometry is not a point throws out of this method.
                        Position position = (Position) feature.getGeometry().getCoordinates();
                        Location shopLocation = new Location("Shop Location");
                        if (position != null) {
                            shopLocation.setLatitude(position.getLatitude());
                            shopLocation.setLongitude(position.getLongitude());
                            // distance is stored as the text of a double and is written even when
                            // the row is too far away to be returned; sortByDoubleDistance parses
                            // it back.
                            shopAndDine.put("distance", String.valueOf((double) current.distanceTo(shopLocation)));
                            if (isWithin400m(current, shopLocation)) {
                                listShops.add(shopAndDine);
                            }
                        }
                    }
                }
            }
        }
        return sortByDoubleDistance(listShops);
    }

    private static boolean isWithin400m(Location current, Location shopLocation) {
        // The limit is strict: 399.9 metres is within range, and 400.0 is not.
        if (current.distanceTo(shopLocation) < 400) {
            return true;
        } else {
            return false;
        }
    }

    private static ArrayList<HashMap<String, String>> sortByDoubleDistance(ArrayList<HashMap<String, String>> shopList) {
        // Sorts the given list in place by parsed distance and returns the same list; a row
        // without a numeric distance throws.
        Collections.sort(shopList, new Comparator<HashMap<String, String>>() {
            @Override
            public int compare(HashMap<String, String> d1, HashMap<String, String> d2) {
                Double valOne = Double.parseDouble(d1.get("distance"));
                Double valTwo = Double.parseDouble(d2.get("distance"));
                return Double.compare(valOne, valTwo);
            }
        });
        return shopList;
    }

    public static ArrayList<HashMap<String, String>> getServiceList(JSONArray jsonArray) {
        // Same steps as getAttractionList for entries whose category is exactly "amenities", typed
        // "service". These rows get no openStatus field.
        ArrayList<HashMap<String, String>> servicelist = new ArrayList<>();
        try {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject object = jsonArray.getJSONObject(i);
                HashMap<String, String> map = new HashMap<>();

                String category = object.getString("category");
                if (category.equals("amenities")) {
                    map.put("attraction_id", object.getString("attraction_id"));
                    map.put("name", object.getString("name"));
                    map.put("name_zh", object.getString("name_zh"));
                    map.put("description", object.getString("description"));
                    map.put("description_zh", object.getString("description_zh"));
                    map.put("img", object.getString("img"));
                    map.put("icon", object.getString("img"));
                    map.put("content_filename", object.getString("content_filename"));
                    map.put("category", object.getString("category"));
                    map.put("link", object.getString("link"));
                    map.put("link_zh", object.getString("link_zh"));
                    map.put("type", "service");
                    JSONArray json_loc = new JSONArray();
                    try {

                        json_loc = object.getJSONArray("locations");
                    } catch (Exception ex) {

                    }
                    map.put("location", json_loc.toString());
                    String mapnamevalue = "";
                    String groupterminal = "";
                    if (json_loc != null) {
                        for (int k = 0; k < json_loc.length(); k++) {
                            String stringvalue = json_loc.get(k).toString();
                            JSONObject jsonObject = new JSONObject(stringvalue);
                            mapnamevalue = jsonObject.get("mapname").toString();
                            mapnamevalue = mapnamevalue.substring(0, 2);
                            if (!groupterminal.contains(mapnamevalue)) {
                                groupterminal = groupterminal + ":" + mapnamevalue;
                            }
                        }
                    }
                    map.put("groupTerminal", groupterminal);
                    servicelist.add(map);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return servicelist;
    }

    //Function for jewel attraction
    public static ArrayList<HashMap<String, String>> getJewelAttractionLocationList(JSONArray jsonArray) {
        // Copies four fields from each entry with optString, so absent ones become "", and keeps
        // the input order.
        ArrayList<HashMap<String, String>> attractionlocationlist = new ArrayList<>();
        try {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject v = jsonArray.getJSONObject(i);
                HashMap<String, String> map = new HashMap<>();

                map.put("location", v.optString("location"));
                map.put("mapname", v.optString("mapname"));
                map.put("id_for_app", v.optString("id_for_app"));
                map.put("jewel", v.optString("jewel"));
                attractionlocationlist.add(map);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return attractionlocationlist;
    }

    public static ArrayList<HashMap<String, String>> getItineraryLocationList(JSONArray jsonArray) {
        // Builds one row per itinerary location and returns them sorted by mapname. hours falls
        // back to operating_hours and is left out of the row when neither key exists; hours_zh
        // follows the same rule.
        ArrayList<HashMap<String, String>> mapLocations = new ArrayList<>();
        try {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject itineraryObject = jsonArray.getJSONObject(i);
                HashMap<String, String> mapLocation = new HashMap<>();
                mapLocation.put("terminal", itineraryObject.optString("terminal"));
                if (itineraryObject.has("hours")) {
                    mapLocation.put("hours", itineraryObject.optString("hours"));
                } else if (itineraryObject.has("operating_hours")) {
                    mapLocation.put("hours", itineraryObject.optString("operating_hours"));
                }
                if (itineraryObject.has("hours_zh")) {
                    mapLocation.put("hours_zh", itineraryObject.optString("hours_zh"));
                } else if (itineraryObject.has("operating_hours_zh")) {
                    mapLocation.put("hours_zh", itineraryObject.optString("operating_hours_zh"));
                }

                // The local reference takes id_for_app first, then local_ref, then
                // mapname_unit_no, and is "" otherwise. A key that exists wins even when its value
                // is empty, because has() checks only that the key is present.
                String localRef = "";
                if (itineraryObject.has("id_for_app")) {
                    localRef = itineraryObject.optString("id_for_app");
                } else if (itineraryObject.has("local_ref")) {
                    localRef = itineraryObject.optString("local_ref");
                } else if(itineraryObject.has("unit_no")) {
                    localRef = itineraryObject.optString("mapname") + "_" + itineraryObject.optString("unit_no");
                }
                mapLocation.put("local_ref", localRef);
                mapLocation.put("mapname", itineraryObject.optString("mapname"));
                mapLocation.put("area", itineraryObject.optString("area"));

                mapLocations.add(mapLocation);

            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return sortByMapName(mapLocations);
    }

    public static ArrayList<HashMap<String, String>> getPromotionbyTerminal(String currentTerminal) {
        // Collects promotions from the shop and dine files and keeps those with a location in
        // currentTerminal. Each file is flattened by getPromotionJSONArray and turned into rows by
        // getAllShopPromotion. Each list is reversed and dine comes before shop, so dine [d1, d2]
        // and shop [s1, s2] give d2, d1, s2, s1 before filtering.
        ArrayList<HashMap<String, String>> jsonObjectPromos = new ArrayList<>();
        ArrayList<HashMap<String, String>> jsonArrayShopPromos = null;
        ArrayList<HashMap<String, String>> jsonArrayDinePromos = null;
        FileReadWriteHelper.getInstance().readFromFile("fileshoppromo.json");
        FileReadWriteHelper.getInstance().readFromFile("filedinepromo.json");
        try {
            // The list is created before the read, so if the read or parse fails this side stays
            // empty and the dine side is still used.
            jsonArrayShopPromos = new ArrayList<>();
            String jsonStr = FileReadWriteHelper.readAutoUpdateFile("shop-nd.json");
            JSONArray jsonArrshop = new JSONArray(jsonStr);
            JSONArray promoShopJArr = ShopHelper.getPromotionJSONArray(jsonArrshop);

            jsonArrayShopPromos = ShopHelper.getAllShopPromotion(promoShopJArr, "shop");
        } catch (Exception ex) {
        }
        try {
            jsonArrayDinePromos = new ArrayList<>();
            String jsonStr = FileReadWriteHelper.readAutoUpdateFile("dine-nd.json");
            JSONArray jsonArrdine = new JSONArray(jsonStr);
            JSONArray promoDineJArr = ShopHelper.getPromotionJSONArray(jsonArrdine);

            jsonArrayDinePromos = ShopHelper.getAllShopPromotion(promoDineJArr, "dine");

        } catch (Exception ex) {
        }
        ArrayList<HashMap<String, String>> ALL = new ArrayList<>();
        if (jsonArrayDinePromos != null) {
            Collections.reverse(jsonArrayDinePromos);
            Collections.reverse(jsonArrayShopPromos);
            ALL.addAll(jsonArrayDinePromos);
            ALL.addAll(jsonArrayShopPromos);
        }

        for (int i = 0; i < ALL.size(); i++) {
            HashMap<String, String> item = ALL.get(i);
            try {
                JSONArray location = new JSONArray(item.get("location").toString());
                for (int j = 0; j < location.length(); j++) {
                    JSONObject object = location.getJSONObject(j);
                    // Terminal matching ignores case, and the first matching location adds the
                    // promotion once. A location without a terminal throws, which skips the
                    // promotion even if a later location would match.
                    if (object.getString("terminal").equalsIgnoreCase(currentTerminal)) {
                        jsonObjectPromos.add(item);
                        break;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return jsonObjectPromos;
    }

    public static ArrayList<HashMap<String, String>> getDistinctPIShopList(JSONArray jsonArray) {
        // Builds one row per item, takes type from the item itself, and adds fields the other
        // builders lack: selectedlocation, which starts equal to location; localref_marker from
        // the first location; isChecked "false"; content_filename; and category from a required
        // details object. The try wraps the loop, so the first item missing a required key,
        // including is_in_transit or is_in_public, ends parsing.
        ArrayList<HashMap<String, String>> shoplist = new ArrayList<>();
        HashMap<String, String> jsondata = new HashMap<>();
        try {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject itemObject = jsonArray.getJSONObject(i);
                HashMap<String, String> map = new HashMap<>();
                String shopName = itemObject.getString("name");
                map.put("name", shopName);
                map.put("name_zh", itemObject.getString("name_zh"));
                map.put("img", itemObject.getString("img"));
                map.put("icon", itemObject.getString("icon"));
                map.put("description", itemObject.getString("description"));
                map.put("description_zh", itemObject.getString("description_zh"));
                map.put("type", itemObject.getString("type"));
                map.put("shopname", shopName);
                map.put("shop_id", itemObject.getString("name"));
                try {
                    map.put("timestamp", itemObject.getString("timestamp"));
                } catch (Exception ex) {
                    map.put("timestamp", "0");
                }
                String transit = itemObject.getString("is_in_transit");
                String isinpublic = itemObject.getString("is_in_public");

                if (isinpublic.equalsIgnoreCase("true") && transit.equalsIgnoreCase("false")) {
                    //public
                    map.put("area", "public");

                } else if (isinpublic.equalsIgnoreCase("false") && transit.equalsIgnoreCase("true")) {
                    //transit
                    map.put("area", "transit");

                } else {
                    map.put("area", "public transit");
                }
                JSONArray json_loc = new JSONArray();
                String mapnamevalue = "";
                String groupterminal = "";
                String localrefvalue = "";
                try {
                    json_loc = itemObject.getJSONArray("locations");
                } catch (Exception ex) {
                }
                map.put("location", json_loc.toString());
                map.put("selectedlocation", json_loc.toString());
                // An empty array skips this block and leaves localref_marker and groupTerminal as
                // "". The marker comes only from the first location, taking id_for_app, then
                // local_ref, then mapname_unit_no.
                if (json_loc != null && !json_loc.toString().equals("[]")) {
                    JSONObject object = json_loc.getJSONObject(0);
                    if (object.has("id_for_app")) {
                        localrefvalue = object.optString("id_for_app");
                    } else if (object.has("local_ref")) {
                        localrefvalue = object.optString("local_ref");
                    } else if (object.has("unit_no")) {
                        localrefvalue = object.optString("mapname") + "_" + object.optString("unit_no");
                    }
                    for (int k = 0; k < json_loc.length(); k++) {
                        String stringvalue = json_loc.get(k).toString();
                        JSONObject jsonObject = new JSONObject(stringvalue);
                        mapnamevalue = jsonObject.get("mapname").toString();
                        mapnamevalue = mapnamevalue.substring(0, 2);
                        if (!groupterminal.contains(mapnamevalue)) {
                            groupterminal = groupterminal + ":" + mapnamevalue;
                        }
                    }
                }
                map.put("localref_marker", localrefvalue);
                map.put("groupTerminal", groupterminal);
                if (itemObject.has("chope_url")) {
                    String chopeUrl = itemObject.getString("chope_url");
                    map.put("chope_url", chopeUrl);
                }
                if (itemObject.has("chope_url_zh")) {
                    String chopeUrl = itemObject.getString("chope_url_zh");
                    map.put("chope_url_zh", chopeUrl);
                }
                if (itemObject.has("chope_url_t1")) {
                    String chopeUrl = itemObject.getString("chope_url_t1");
                    map.put("chope_url_t1", chopeUrl);
                } else {
                    String chopeUrl = "";
                    map.put("chope_url_t1", chopeUrl);
                }
                if (itemObject.has("chope_url_t1_zh")) {
                    String chopeUrl = itemObject.getString("chope_url_t1_zh");
                    map.put("chope_url_t1_zh", chopeUrl);
                } else {
                    String chopeUrl = "";
                    map.put("chope_url_t1_zh", chopeUrl);
                }
                if (itemObject.has("chope_url_t2")) {
                    String chopeUrl = itemObject.getString("chope_url_t2");
                    map.put("chope_url_t2", chopeUrl);
                } else {
                    String chopeUrl = "";
                    map.put("chope_url_t2", chopeUrl);
                }
                if (itemObject.has("chope_url_t2_zh")) {
                    String chopeUrl = itemObject.getString("chope_url_t2_zh");
                    map.put("chope_url_t2_zh", chopeUrl);
                } else {
                    String chopeUrl = "";
                    map.put("chope_url_t2_zh", chopeUrl);
                }
                if (itemObject.has("chope_url_t3")) {
                    String chopeUrl = itemObject.getString("chope_url_t3");
                    map.put("chope_url_t3", chopeUrl);
                } else {
                    String chopeUrl = "";
                    map.put("chope_url_t3", chopeUrl);
                }
                if (itemObject.has("chope_url_t3_zh")) {
                    String chopeUrl = itemObject.getString("chope_url_t3_zh");
                    map.put("chope_url_t3_zh", chopeUrl);
                } else {
                    String chopeUrl = "";
                    map.put("chope_url_t3_zh", chopeUrl);
                }
                if (itemObject.has("chope_url_t4")) {
                    String chopeUrl = itemObject.getString("chope_url_t4");
                    map.put("chope_url_t4", chopeUrl);
                } else {
                    String chopeUrl = "";
                    map.put("chope_url_t4", chopeUrl);
                }
                if (itemObject.has("chope_url_t4_zh")) {
                    String chopeUrl = itemObject.getString("chope_url_t4_zh");
                    map.put("chope_url_t4_zh", chopeUrl);
                } else {
                    String chopeUrl = "";
                    map.put("chope_url_t4_zh", chopeUrl);
                }
                JSONArray promoarr = new JSONArray();
                try {
                    promoarr = itemObject.getJSONArray("promos");
                } catch (Exception ex) {
                }
                map.put("promos", promoarr.toString());
                map.put("keywords", itemObject.getString("keywords"));
                String link = "";
                String link_zh = "";
                if (itemObject.has("link")) {
                    link = itemObject.getString("link");
                }
                if (itemObject.has("link_zh")) {
                    link_zh = itemObject.getString("link_zh");
                }
                map.put("link", link);
                map.put("link_zh", link_zh);
                map.put("openStatus", "0");
                map.put("isChecked", "false");
                if (itemObject.has("content_filename")) {
                    map.put("content_filename", itemObject.getString("content_filename"));
                } else {
                    map.put("content_filename", "");
                }
                JSONObject jsonObject1 = itemObject.getJSONObject("details");
                if (jsonObject1.has("category")) {
                    map.put("category", jsonObject1.getString("category"));
                } else {
                    map.put("category", "");
                }
                shoplist.add(map);
                shopName = shopName.trim().replace(" ", "_").replace("'", "");
                jsondata.put(shopName, itemObject.toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return shoplist;
    }

    public static ArrayList<HashMap<String, String>> getPIItemList(JSONArray jsonArray) {
        // Resolves each item against the shop, dine and attraction files by its json_type. Shop
        // and dine entries are looked up by name and attractions by attraction_id, so an
        // attraction item's name must hold the attraction id. Items with an unknown type or a
        // failed lookup are skipped. The matched entry takes the item's type, and icon, keywords,
        // promos, content_filename and category get defaults when missing.
        ArrayList<HashMap<String, String>> shoplist = new ArrayList<>();
        String jsonStrShops = FileReadWriteHelper.readAutoUpdateFile("shop-nd.json");
        String jsonStrDines = FileReadWriteHelper.readAutoUpdateFile("dine-nd.json");
        String jsonStrAttractions = FileReadWriteHelper.readAutoUpdateFile(Constant.FILE_ATTRACTION);

        HashMap<String, String> shopHashMap = getJSONHashmapByName(jsonStrShops, "shop");
        HashMap<String, String> dineHashMap = getJSONHashmapByName(jsonStrDines, "dine");
        HashMap<String, String> attractionHashMap = getJSONHashmapByName(jsonStrAttractions, "attraction");

        Timber.d("Robin : shop map size " + shopHashMap.size());
        Timber.d("Robin : dine map size " + dineHashMap.size());
        Timber.d("Robin : attraction map size " + attractionHashMap.size());

        try {
            Timber.d("Robin : jsonArr size " + jsonArray.length());
            ArrayList<String> shopNameIdList = new ArrayList<>();
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject itemObject = jsonArray.getJSONObject(i);
                String name = itemObject.getString("name");
                Timber.d("Robin : jsonArr name " + name);
                Timber.d("Robin : jsonArr json_type " + itemObject.getString("json_type"));
                JSONObject valueObject = null;
                // Every item needs name and json_type, and matched items also need type. A missing
                // key ends the loop, keeping the rows built before it.
                if (itemObject.getString("json_type").equals("shop")) {
                    if (shopHashMap.get(name) != null) {
                        valueObject = new JSONObject(shopHashMap.get(name));
                    }
                } else if (itemObject.getString("json_type").equals("dine")) {
                    if (dineHashMap.get(name) != null) {
                        valueObject = new JSONObject(dineHashMap.get(name));
                    }
                } else if (itemObject.getString("json_type").equals("attraction")) {
                    if (attractionHashMap.get(name) != null) {
                        valueObject = new JSONObject(attractionHashMap.get(name));
                    }
                }

                if (valueObject != null) {
                    valueObject.put("type", itemObject.getString("type"));
                    HashMap<String, String> map = new HashMap<>();
                    map.put("name", name);
                    map.put("name_zh", valueObject.getString("name_zh"));
                    map.put("img", valueObject.getString("img"));
                    if (valueObject.has("icon")) {
                        map.put("icon", valueObject.getString("icon"));
                    } else {
                        map.put("icon", "");
                    }
                    map.put("description", valueObject.getString("description"));
                    map.put("description_zh", valueObject.getString("description_zh"));
                    map.put("type", valueObject.getString("type"));
                    map.put("shopname", name);
                    map.put("shop_id", valueObject.getString("name"));
                    try {
                        map.put("timestamp", valueObject.getString("timestamp"));
                    } catch (Exception ex) {
                        map.put("timestamp", "0");
                    }
                    // A missing flag reads as "", which matches neither branch below, so the row
                    // is filed as "public transit".
                    String transit = "";
                    if (valueObject.has("is_in_transit")) {
                        transit = valueObject.getString("is_in_transit");
                    }

                    String isinpublic = "";
                    if (valueObject.has("is_in_public")) {
                        isinpublic = valueObject.getString("is_in_public");
                    }

                    if (isinpublic.equalsIgnoreCase("true") && transit.equalsIgnoreCase("false")) {
                        //public
                        map.put("area", "public");

                    } else if (isinpublic.equalsIgnoreCase("false") && transit.equalsIgnoreCase("true")) {
                        //transit
                        map.put("area", "transit");

                    } else {
                        map.put("area", "public transit");
                    }
                    JSONArray json_loc = new JSONArray();
                    String mapnamevalue = "";
                    String groupterminal = "";
                    String localrefvalue = "";
                    try {
                        json_loc = valueObject.getJSONArray("locations");
                    } catch (Exception ex) {
                    }
                    map.put("location", json_loc.toString());
                    map.put("selectedlocation", json_loc.toString());
                    if (json_loc != null && !json_loc.toString().equals("[]")) {
                        JSONObject object = json_loc.getJSONObject(0);
                        if (object.has("id_for_app")) {
                            localrefvalue = object.optString("id_for_app");
                        } else if (object.has("local_ref")) {
                            localrefvalue = object.optString("local_ref");
                        } else if (object.has("unit_no")) {
                            localrefvalue = object.optString("mapname") + "_" + object.optString("unit_no");
                        }
                        for (int k = 0; k < json_loc.length(); k++) {
                            String stringvalue = json_loc.get(k).toString();
                            JSONObject jsonObject = new JSONObject(stringvalue);
                            mapnamevalue = jsonObject.get("mapname").toString();
                            mapnamevalue = mapnamevalue.substring(0, 2);
                            if (!groupterminal.contains(mapnamevalue)) {
                                groupterminal = groupterminal + ":" + mapnamevalue;
                            }
                        }
                    }
                    map.put("localref_marker", localrefvalue);
                    map.put("groupTerminal", groupterminal);
                    if (valueObject.has("chope_url")) {
                        String chopeUrl = valueObject.getString("chope_url");
                        map.put("chope_url", chopeUrl);
                    }
                    if (valueObject.has("chope_url_zh")) {
                        String chopeUrl = valueObject.getString("chope_url_zh");
                        map.put("chope_url_zh", chopeUrl);
                    }
                    if (valueObject.has("chope_url_t1")) {
                        String chopeUrl = valueObject.getString("chope_url_t1");
                        map.put("chope_url_t1", chopeUrl);
                    } else {
                        String chopeUrl = "";
                        map.put("chope_url_t1", chopeUrl);
                    }
                    if (valueObject.has("chope_url_t1_zh")) {
                        String chopeUrl = valueObject.getString("chope_url_t1_zh");
                        map.put("chope_url_t1_zh", chopeUrl);
                    } else {
                        String chopeUrl = "";
                        map.put("chope_url_t1_zh", chopeUrl);
                    }
                    if (valueObject.has("chope_url_t2")) {
                        String chopeUrl = valueObject.getString("chope_url_t2");
                        map.put("chope_url_t2", chopeUrl);
                    } else {
                        String chopeUrl = "";
                        map.put("chope_url_t2", chopeUrl);
                    }
                    if (valueObject.has("chope_url_t2_zh")) {
                        String chopeUrl = valueObject.getString("chope_url_t2_zh");
                        map.put("chope_url_t2_zh", chopeUrl);
                    } else {
                        String chopeUrl = "";
                        map.put("chope_url_t2_zh", chopeUrl);
                    }
                    if (valueObject.has("chope_url_t3")) {
                        String chopeUrl = valueObject.getString("chope_url_t3");
                        map.put("chope_url_t3", chopeUrl);
                    } else {
                        String chopeUrl = "";
                        map.put("chope_url_t3", chopeUrl);
                    }
                    if (valueObject.has("chope_url_t3_zh")) {
                        String chopeUrl = valueObject.getString("chope_url_t3_zh");
                        map.put("chope_url_t3_zh", chopeUrl);
                    } else {
                        String chopeUrl = "";
                        map.put("chope_url_t3_zh", chopeUrl);
                    }
                    if (valueObject.has("chope_url_t4")) {
                        String chopeUrl = valueObject.getString("chope_url_t4");
                        map.put("chope_url_t4", chopeUrl);
                    } else {
                        String chopeUrl = "";
                        map.put("chope_url_t4", chopeUrl);
                    }
                    if (valueObject.has("chope_url_t4_zh")) {
                        String chopeUrl = valueObject.getString("chope_url_t4_zh");
                        map.put("chope_url_t4_zh", chopeUrl);
                    } else {
                        String chopeUrl = "";
                        map.put("chope_url_t4_zh", chopeUrl);
                    }
                    JSONArray promoarr = new JSONArray();
                    if (valueObject.has("promos")) {
                        promoarr = valueObject.getJSONArray("promos");
                    }
                    map.put("promos", promoarr.toString());

                    if (valueObject.has("keywords")) {
                        map.put("keywords", valueObject.getString("keywords"));
                    } else {
                        map.put("keywords", "");
                    }
                    String link = "";
                    String link_zh = "";
                    if (valueObject.has("link")) {
                        link = valueObject.getString("link");
                    }
                    if (valueObject.has("link_zh")) {
                        link_zh = valueObject.getString("link_zh");
                    }
                    map.put("link", link);
                    map.put("link_zh", link_zh);
                    map.put("openStatus", "0");
                    map.put("isChecked", "false");
                    if (valueObject.has("content_filename")) {
                        map.put("content_filename", valueObject.getString("content_filename"));
                    } else {
                        map.put("content_filename", "");
                    }
                    if (valueObject.has("category")) {
                        map.put("category", valueObject.getString("category"));
                    } else {
                        map.put("category", "");
                    }
                    // Rows are unique by name across all three types. The first item with a given
                    // name wins, even if a later item with that name has another json_type.
                    if (!shopNameIdList.contains(name)) {
                        //unique shop
                        shopNameIdList.add(name);
                        shoplist.add(map);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return shoplist;
    }

    public static HashMap<String, String> getJSONHashmapByName(String jsonStr, String type) {
        // Maps each entry's name, or its attraction_id when type is "attraction", to the entry's
        // JSON text. A later entry with the same key replaces the earlier one. A parse failure or
        // a missing key stops the loop, keeping the entries gathered so far.
        HashMap<String, String> hashMap = new HashMap<>();
        try {
            JSONArray jsonArray = new JSONArray(jsonStr);
            for (int j = 0; j < jsonArray.length(); j++) {
                JSONObject object = jsonArray.getJSONObject(j);
                String key;
                if (type.equals("attraction")) {
                    key = object.getString("attraction_id");
                } else {
                    key = object.getString("name");
                }
                hashMap.put(key, object.toString());
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return hashMap;
    }

    /**
     * Used by sortByDistance. A row without a distance passes null to parseDouble, which throws a
     * NullPointerException.
     */
    public static class DistanceComparator implements Comparator<HashMap<String, String>> {

        @Override
        public int compare(HashMap<String, String> d1, HashMap<String, String> d2) {
            // Distances are metres as text ("95.5"), compared as numbers as sortByDoubleDistance
            // does.
            return Double.compare(Double.parseDouble(d1.get("distance")), Double.parseDouble(d2.get("distance")));
        }
    }

    /**
     * Compares names lower-cased in the default locale, so "apple" and "Apple" tie; a row without
     * a name throws.
     */
    private static class NameComparator implements Comparator<HashMap<String, String>> {

        @Override
        public int compare(HashMap<String, String> d1, HashMap<String, String> d2) {
            return d1.get("name").toLowerCase().compareTo(d2.get("name").toLowerCase());
        }
    }

    /**
     * Case-sensitive natural order on mapname, with upper-case letters before lower-case ones.
     * sortByMapName uses it, and through it so do the location-list builders.
     */
    private static class MapNameComparator implements Comparator<HashMap<String, String>> {

        @Override
        public int compare(HashMap<String, String> d1, HashMap<String, String> d2) {
            return d1.get("mapname").compareTo(d2.get("mapname"));
        }
    }

    /**
     * Integer.compare gives the sign without subtracting, so extreme order values cannot overflow.
     * Non-numeric text throws NumberFormatException.
     */
    private static class OrderComparator implements Comparator<HashMap<String, String>> {

        @Override
        public int compare(HashMap<String, String> d1, HashMap<String, String> d2) {
            return Integer.compare(Integer.parseInt(d1.get("order")), Integer.parseInt(d2.get("order")));
        }
    }

    /**
     * Same rule as OrderComparator, applied to "order_to_show".
     */
    private static class OrderToShowComparator implements Comparator<HashMap<String, String>> {

        @Override
        public int compare(HashMap<String, String> d1, HashMap<String, String> d2) {
            return Integer.compare(Integer.parseInt(d1.get("order_to_show")), Integer.parseInt(d2.get("order_to_show")));
        }
    }

    /**
     * A text comparison, so values sort character by character rather than by numeric value.
     */
    private static class OpenStatusComparator implements Comparator<HashMap<String, String>> {

        @Override
        public int compare(HashMap<String, String> d1, HashMap<String, String> d2) {
            return d1.get("openStatus").compareTo(d2.get("openStatus"));
        }
    }
}
