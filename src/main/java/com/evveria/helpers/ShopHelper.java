/*
 * Turns JSON lists of shops, dining outlets, promotions and airport map destinations into lists of
 * string-keyed maps for display, and keeps static fields and lists on HomeFragment in step with
 * them. The parsers read each JSON entry and derive terminal and level labels from a map name
 * whose first two characters are taken as the terminal and whose rest is the level (see
 * getTerminal and getLevel). getDistinctShopList and getAllShopPromotion also file each entry's
 * raw JSON in HomeFragment lists under a normalised name, which getOutletDetails and
 * getOutletPromoDetails later search with the same normalisation, so those parsers must run before
 * the lookups. getDestinationListByType appends to HomeFragment's category lists and regroups them
 * with sortShopNameTerminallist. The saveSelShop variants and cleanupScreen write and reset the
 * selected-shop fields, and the remaining helpers format captions, levels and Wi-Fi IP text and
 * size a list from the display height.
 */
package com.evveria.helpers;

import com.belnevo.helpers.AlphanumComparator;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;

import com.galterio.cagapp.R;
import com.google.common.base.CaseFormat;
import com.evveria.autoupdate.AppProperties;
import com.evveria.fragments.HomeFragment;

import java.math.BigInteger;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShopHelper {

    /**
     * Builds one entry per location of every shop in the given array.
     *
     * @param jshops
     * @param type
     * @return shops
     */
    public static ArrayList<HashMap<String, Object>> getAllShopList (
            JSONArray jshops, String type) {

        String area = "";
        String description = "";
        String img = "";
        String caption = "";
        String name = "";
        String name_zh = "";
        String terminal = "";
        String level = "";
        String after = "";
        String x = "";
        String y = "";

        // One map is added per location, not per shop: a shop with three locations yields three
        // maps that share its name and caption and hold the same "location" array object.
        ArrayList<HashMap<String, Object>> shops = new ArrayList<HashMap<String, Object>>();
        try {
            // The outer catch guards only this loop's own calls; failures inside one shop are
            // handled by the inner catch, so the loop moves on to the next shop.
            for (int i = 0; i < jshops.length(); i++) {
                // A shop that lacks a key is skipped; the shops after it are still read.
                try {

                JSONObject jos = jshops.getJSONObject(i);
                JSONArray jcat;

                // CHECK FOR CATEGORY B/C IF SHOP IS HALAL OR VEGETARIAN, 24
                // HRS OPEN, IT WILL APPEAR AS ARRAY, ELSE JUST STRING
                Object prov = jos.get("category");
                if (prov instanceof JSONArray) {

                    jcat = (JSONArray) prov;
                    caption = null;
                    // With an array category the caption ends up as the last element, because each
                    // pass overwrites it; an empty array leaves caption null for this shop.
                    for (int a = 0; a < jcat.length(); a++) {

                        caption = jcat.getString(a);
                        if (caption.equalsIgnoreCase("24 hours")) {
                        } else if (caption.equalsIgnoreCase("halal")) {
                        } else if (caption.equalsIgnoreCase("vegetarian")) {
                        }
                    }

                } else {
                    caption = jos.get("category").toString();
                }

                // name, name_zh, img_new and desc are required: get throws for a missing key and,
                // through the inner catch, drops the whole shop before any of its locations are
                // added.
                name = jos.get("name").toString();
                name_zh = jos.get("name_zh").toString();
                img = jos.get("img_new").toString();
                description = jos.get("desc").toString();

                JSONArray jlocation = jos.getJSONArray("location");

                for (int ii = 0; ii < jlocation.length(); ii++) {

                    HashMap<String, Object> shop = new HashMap<String, Object>();

                    String loc = jlocation.get(ii).toString();
                    // Each location element is turned back into text and reparsed, so every
                    // element must be a JSON object or JSON object text.
                    JSONObject jlocDetails = new JSONObject(loc);
                    String map = jlocDetails.get("map").toString();
                    // The map value is split at index 2: "T1L2" gives terminal "T1" and level
                    // "L2"; a value shorter than two characters throws and ends this shop's
                    // remaining locations.
                    level = map.substring(2, map.length());
                    terminal = map.substring(0, 2);

                    String position = jlocDetails.get("position").toString();
                    // Only the exact text storeLocAfterImm counts as after immigration; any other
                    // position, including "transit", gives "Public area".
                    after = (position.equals("storeLocAfterImm")) ? "After immigration"
                            : "Public area";

                    x = jlocDetails.get("x").toString();
                    y = jlocDetails.get("y").toString();

                    area = jlocDetails.get("desc").toString();

                    // tel is optional; without it the map simply has no "tel" key and the other
                    // keys are still filled.
                    try {
                        String tel = jlocDetails.get("tel").toString();
                        shop.put("tel", tel);
                    } catch (JSONException e) {
                    }

                    shop.put("shopname", name);
                    shop.put("terminal", terminal);
                    shop.put("type", type);
                    shop.put("after", after);
                    shop.put("location", jlocation);
                    // The level key combines both parts, for example "L2 After immigration".
                    shop.put("level", level + " " + after);
                    shop.put("x", x);
                    shop.put("y", y);
                    shop.put("desc", description);
                    shop.put("area", area);
                    // getShopArea reparses the same location text and reads "mapname" rather than
                    // "map"; if that key is absent it returns an empty string instead of throwing.
                    shop.put("level_directory", getShopArea(loc));
                    shop.put("caption", caption);
                    shop.put("name", name);
                    shop.put("name_zh", name_zh);
                    shop.put("img", img);
                    // icon is read per location, so a shop without icon loses all its locations; a
                    // failure at a later location, such as a missing "x", keeps the maps already
                    // added for earlier ones.
                    shop.put("icon", jos.getString("icon"));
                    shop.put("groupTerminal", "none");

                    shops.add(shop);
                }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        // The list is never null; shops that failed to parse are just absent from it.
        return shops;
    }

    /**
     * Builds one map per promotion with its texts, dates and code fields, and files the raw JSON
     * of each in HomeFragment's shop or dine promo list. A required key missing from an entry
     * throws, and the single outer catch stops the loop there, so that entry and all later ones
     * are absent from both the result and the promo lists.
     */
    public static ArrayList<HashMap<String, Object>> getAllShopPromotion (
            JSONArray jshops, String type) {

        ArrayList<HashMap<String, Object>> shops = new ArrayList<HashMap<String, Object>>();
        HashMap<String, Object> shop;
        try {
            for (int i = 0; i < jshops.length(); i++) {
                JSONObject jshop = jshops.getJSONObject(i);
                shop = new HashMap<String, Object>();
                String name = jshop.get("name").toString();
                String name_zh = jshop.get("name_zh").toString();
                String img = jshop.get("img").toString();
                // img_zh falls back to img when the key is absent.
                String img_zh = jshop.has("img_zh") ? jshop.get("img_zh").toString() : img;
                String description = jshop.get("description").toString();

                String qrcode = jshop.get("qrcode").toString();
                String coupon = jshop.get("coupon").toString();
                String start_date = jshop.get("start_date").toString();
                // Dates and order are kept as their text forms; nothing here parses or checks
                // them.
                String end_date = jshop.get("end_date").toString();
                String order = jshop.get("order").toString();
                String integration_id = jshop.get("integration_id").toString();
                String shopname = jshop.get("shop").toString();

                // Links are optional and default to empty strings, so both keys are always present
                // in the map.
                String link = "";
                String link_zh = "";
                if( jshop.has("link") ) {
                    link = jshop.getString("link");
                }
                if( jshop.has("link_zh") ) {
                    link_zh = jshop.getString("link_zh");
                }

                shop.put("link", link);
                shop.put("link_zh", link_zh);
                shop.put("name", name);
                shop.put("name_zh", name_zh);
                shop.put("img", img);
                shop.put("img_zh", img_zh);
                shop.put("desc", description);
                // The description goes under both "desc" and "description"; description_zh is read
                // with get, so an entry without it throws and is dropped.
                shop.put("description", description);
                shop.put("description_zh", jshop.get("description_zh").toString());
                shop.put("type", type);
                shop.put("qrcode", qrcode);
                shop.put("coupon", coupon);
                shop.put("start_date", start_date);
                shop.put("end_date", end_date);
                shop.put("order", order);
                shop.put("integration_id", integration_id);
                shop.put("shopname", shopname);

                JSONArray locations = null;
                // shop_id is the promotion's name, the same value as "name".
                shop.put("shop_id", jshop.getString("name"));
                shop.put("promo", "promo");

                // tnc and tnc_zh are optional; if tnc exists but tnc_zh does not, tnc is kept and
                // only tnc_zh is absent from the map.
                try {
                    shop.put("tnc", jshop.get("tnc").toString());
                    shop.put("tnc_zh", jshop.get("tnc_zh").toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }

                String groupTerminal = "";

                try {
                    // A missing or non-array "locations" leaves the value null, which is stored as
                    // is and skips the terminal scan below.
                    locations = jshop.getJSONArray("locations");
                } catch (Exception e) {
                    // No locations listed.
                }

                shop.put("location", locations);
                if (locations != null) {
                    for (int ii = 0; ii < locations.length(); ii++) {
                        String loc = locations.get(ii).toString();
                        JSONObject jlocDetails = new JSONObject(loc);
                        String mapname = jlocDetails.get("mapname").toString();
                        String mapname_terminal = mapname.substring(0, 2);
                        // groupTerminal collects each distinct two-character mapname prefix, each
                        // preceded by a colon, in order of first appearance: locations T1L2, T3B1
                        // and T1L1 give ":T1:T3".
                        if (!groupTerminal.contains(mapname_terminal)) {
                            groupTerminal += ":" + mapname_terminal;

                        }
                    }
                }

                shop.put("groupTerminal", groupTerminal);
                shops.add(shop);

                // STORE THE PROMO SHOP DETAILS IN THE GLOBAL MEMORY TO ACCESS
                name = name.trim().replace(" ", "_");
                // The key is the trimmed name with spaces turned into underscores and apostrophes
                // removed, so " Sun's Tea Bar" becomes "Suns_Tea_Bar"; getOutletPromoDetails
                // applies the same steps to its key.
                name = name.replace("'", "");
                HashMap<String, String> promoDetails = new HashMap<String, String>();
                promoDetails.put(name, jshop.toString());

                // Any type other than "shop" (ignoring case) goes to the dine list; nothing clears
                // these lists here, so repeated calls append further entries and lookups return
                // the earliest match.
                if (type.equalsIgnoreCase("shop")) {
                    HomeFragment.sShopPromoDetails.add(promoDetails);
                } else {
                    HomeFragment.sDinePromoDetails.add(promoDetails);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return shops;
    }

    /**
     * Flattens every shop's "promos" array into one array of promo objects in shop order; shops
     * without "promos" add nothing.
     */
    public static JSONArray getPromotionJSONArray (JSONArray jshops) {
        JSONObject jshop;
        JSONArray jpromos = new JSONArray();

        try {

            for (int i = 0; i < jshops.length(); i++) {
                jshop = jshops.getJSONObject(i);

                try {

                    JSONArray promos = jshop.getJSONArray("promos");

                    for (int ii = 0; ii < promos.length(); ii++) {
                        Log.d("getDistinctShopList", "promos ---> "
                                + promos.toString());
                        String promo = promos.get(ii).toString();
                        // Each promo is reparsed from its text, so the result holds new JSONObject
                        // instances rather than the elements of the input.
                        JSONObject promoItem = new JSONObject(promo);
                        // The name is read for this log before the promo is added, so a promo
                        // without "name" throws, is not added, and ends the remaining promos of
                        // that shop.
                        Log.d("getDistinctShopList", "promos item name ---> "
                                + promoItem.get("name").toString());

                        jpromos.put(promoItem);
                    }

                } catch (Exception e) {
                    // If "promos" does not exist in the JSON object.
                }
            }

            Log.d("PROMOTION", "getPromotion----> " + jpromos.toString());

        } catch (Exception e) {
            e.printStackTrace();
        }

        return jpromos;
    }

    /**
     * Builds one map per shop (not per location), with a caption from its categories, an area from
     * its transit and public flags and a colon list of terminals, and appends each shop's raw JSON
     * to HomeFragment.sShopDetails under a normalised name for getOutletDetails. A missing
     * required key ends the loop through the outer catch, leaving earlier shops in both places.
     */
    public static ArrayList<HashMap<String, Object>> getDistinctShopList (
            JSONArray jshops, String type) {

        HashMap<String, Object> shop = null;

        ArrayList<HashMap<String, Object>> shops = new ArrayList<HashMap<String, Object>>();
        try {

            for (int i = 0; i < jshops.length(); i++) {

                JSONObject jshop = jshops.getJSONObject(i);
                shop = new HashMap<String, Object>();

                JSONArray jcat = new JSONArray();
                try {
                    // category holds array text, read as a string and reparsed; if it is missing
                    // or not array text the array stays empty.
                    jcat = new JSONArray(jshop.getString("category"));
                } catch (Exception e) {
                    // If category info is missing
                }
                String caption = "";
                for (int j = 0; j < jcat.length(); j++) {
                    // Categories are lowercased and joined with ", ": ["Fashion","Halal"] gives
                    // "fashion, halal" once the trailing separator is cut below.
                    caption += jcat.getString(j).toLowerCase() + ", ";
                }

                if (!caption.equalsIgnoreCase(""))
                    caption = caption.substring(0, caption.length() - 2);

                String name = jshop.getString("name");

                shop.put("caption", caption);

                // USAGE OF "allCategories" FIELD FOR NO CATEGORY IN SHOP/DINE
                // LIST
                if (jcat.length() > 0) {
                    // join writes each element in its JSON form, so strings keep their quotes, for
                    // example "\"Fashion\",\"Halal\"", and the original case is kept.
                    shop.put("allCategories", jcat.join(",").toString());
                } else {
                    shop.put("allCategories", "all");
                }

                shop.put("name", name);
                shop.put("name_zh", jshop.getString("name_zh"));
                shop.put("img", jshop.getString("img"));
                shop.put("icon", jshop.getString("icon"));

                shop.put("desc", jshop.getString("description"));
                shop.put("desc_zh", jshop.getString("description_zh"));
                shop.put("type", type);
                shop.put("shopname", name);
                shop.put("shop_id", jshop.getString("name"));
                try {
                    // A missing timestamp becomes "0".
                    shop.put("timestamp", jshop.getString("timestamp"));
                } catch (Exception e) {
                    shop.put("timestamp", "0");
                }
                // Both flags are required and are compared as text, not parsed as booleans.
                String is_in_transit = jshop.getString("is_in_transit");
                String is_in_public = jshop.getString("is_in_public");

                JSONArray locations = null;
                String groupTerminal = "";

                // Area is "public" only for public true with transit false and "transit" only for
                // the reverse; every other pair, including both true, both false or other text,
                // gives "public transit".
                if (is_in_public.equalsIgnoreCase("true")
                        && is_in_transit.equalsIgnoreCase("false")) {
                    shop.put("area", "public");
                } else if (is_in_public.equalsIgnoreCase("false")
                        && is_in_transit.equalsIgnoreCase("true")) {
                    shop.put("area", "transit");
                } else {
                    shop.put("area", "public transit");
                }

                try {
                    locations = jshop.getJSONArray("locations");
                } catch (Exception e) {
                    // No locations listed.
                }

                shop.put("location", locations);

                if (locations != null) {
                    for (int ii = 0; ii < locations.length(); ii++) {
                        String loc = locations.get(ii).toString();
                        JSONObject jlocDetails = new JSONObject(loc);
                        String mapname = jlocDetails.get("mapname").toString();
                        String mapname_terminal = mapname.substring(0, 2);
                        if (!groupTerminal.contains(mapname_terminal)) {
                            // Built the same way as in getAllShopPromotion: distinct two-character
                            // prefixes, each after a colon.
                            groupTerminal += ":" + mapname_terminal;

                        }
                    }
                }

                shop.put("groupTerminal", groupTerminal);

                // The two URL keys are copied only when present, so readers of these maps must
                // allow for them being absent.
                if (jshop.has("chope_url") == true) {
                    shop.put("chope_url", jshop.getString("chope_url"));
                }

                if (jshop.has("chope_url_zh") == true) {
                    shop.put("chope_url_zh", jshop.getString("chope_url_zh"));
                }

                shops.add(shop);

                // STORE THE COMP SHOP DETAILS IN GLOBAL HOME FRAG FUNC FOR
                // TAKING OUT FACILTY NAME W.R.T AIRPORT
                name = name.trim().replace(" ", "_");
                // The key normalisation must match getOutletDetails, which applies the same trim,
                // underscore and apostrophe steps to its argument.
                name = name.replace("'", "");
                HashMap<String, String> compDetails = new HashMap<String, String>();
                compDetails.put(name, jshop.toString());
                // Appended on every call; a repeated parse adds a second entry per shop, and
                // getOutletDetails returns the first one it meets.
                HomeFragment.sShopDetails.add(compDetails);

            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return shops;
    }

    /**
     * Maps each nearby item to its category as "type", its name, its two-character terminal and an
     * icon read from "detail", whose value is itself JSON object text. Any failure ends the loop
     * silently and returns the items built so far.
     */
    public static ArrayList<HashMap<String, Object>> getDistinctNearbyList (
            JSONArray jShops) {

        HashMap<String, Object> shop;
        ArrayList<HashMap<String, Object>> shops = new ArrayList<HashMap<String, Object>>();
        try {

            for (int i = 0; i < jShops.length(); i++) {

                JSONObject jshop = jShops.getJSONObject(i);
                shop = new HashMap<String, Object>();
                shop.put("type", jshop.get("category").toString());
                shop.put("name", jshop.get("name").toString());
                shop.put("terminal",
                        getTerminal(jshop.get("mapname").toString(), 2));
                JSONObject json = new JSONObject(jshop.get("detail").toString());
                shop.put("icon", json.getString("icon"));

                shops.add(shop);
            }

        } catch (Exception e) {

        }
        return shops;
    }

    /**
     * Parses the destination list and fills the item lists of HomeFragment.
     *
     * @param json
     * @param loc
     * @return
     */

    public static boolean getDestinationListByType (String json,
                                                    LocalizationHelper loc) {
        try {
            // The input is JSON array text; invalid text throws at once, is caught below, and the
            // HomeFragment lists are still regrouped at the end.
            JSONArray jshop = new JSONArray(json);

            // names of amenities seen so far
            ArrayList<Object> mlist = new ArrayList<Object>();

            String name_zh = "";
            for (int i = 0; i < jshop.length(); i++) {
                HashMap<String, Object> shop = null;
                JSONObject jos = jshop.getJSONObject(i);
                name_zh = "";
                shop = new HashMap<String, Object>();

                // mapname and category are required; a missing one stops the whole remaining
                // parse, but entries already added stay and the lists are still sorted.
                String mapName = jos.getString("mapname");
                String doc_type = jos.getString("category");
                String caption = null;
                String shopname = "";
                String name = "";
                String desc = "";
                String desc_zh = "";
                String description = "";
                String description_zh = "";
                String img = "";
                String icon = "";
                String level_directory = "";
                String level_directory_zh = "";
                String hours = "";
                String terminal = "";
                String level = "";
                String after = "";
                String type = "";

                if (("".equalsIgnoreCase("null") || ""
                        .equalsIgnoreCase("null"))) {
                    continue;
                }

                if ("".equalsIgnoreCase("0") || "".equalsIgnoreCase("0"))
                    continue;

                // Belts, gates and check-in counters become service destinations and go to
                // mServiceItems, mRouteDestinations and mMapItems.
                if (doc_type.equalsIgnoreCase("belt")
                        || doc_type.equalsIgnoreCase("gate")
                        || doc_type.equalsIgnoreCase("checkin")) {
                    name = jos.getString("name");
                    try {
                        // name_zh is optional and stays empty when absent.
                        name_zh = jos.getString("name_zh").toString();
                    } catch (Exception e) {
                    }
                    if (doc_type.equalsIgnoreCase("belt")) {
                        // A belt named "5" becomes "Baggage Claim, Belt 5"; its Chinese name puts
                        // the localised label before name_zh.
                        name = "Baggage Claim, Belt " + name;
                        name_zh = loc.getNameLocalized("Baggage Claim, Belt")
                                + " " + name_zh;
                    } else {
                        // Other service types join category and name in one string that CaseFormat
                        // capitalises: category "gate" with name "A10" gives "Gate A10", "checkin"
                        // with "3" gives "Checkin 3".
                        name = CaseFormat.LOWER_CAMEL.to(CaseFormat.UPPER_CAMEL,
                                doc_type.concat(" ").concat(name));
                        name_zh = loc.getNameLocalized(CaseFormat.LOWER_CAMEL
                                .to(CaseFormat.UPPER_CAMEL, doc_type))
                                .concat(" ").concat(name_zh);
                    }
                    shopname = name;
                    // For map name "T2L3" the directory text is "Terminal 2 - Level 3"; the
                    // Chinese variant localises only the level part.
                    level_directory = getTerminal(mapName, 1) + " - "
                            + getLevel(mapName, 1);
                    level_directory_zh = getTerminal(mapName, 1)
                            + " - "
                            + loc.getNameLocalized(getLevel(mapName, 1));
                    hours = "";
                    // Short forms for the same map name: terminal "T2" and level "L3".
                    terminal = getTerminal(mapName, 2);
                    level = getLevel(mapName, 2);
                    after = "";
                    type = "services";
                    desc = getTerminal(mapName, 1) + getLevel(mapName, 1);
                    desc_zh = getTerminal(mapName, 1) + getLevel(mapName, 1);

                    img = "";
                    HashMap<String, Object> terminalDetails = new HashMap<String, Object>();
                    terminalDetails.put("caption", shopname);
                    terminalDetails.put("shopname", shopname);
                    terminalDetails.put("level_directory", level_directory);
                    terminalDetails.put("level_directory_zh", level_directory_zh);
                    terminalDetails.put("hours", hours);
                    terminalDetails.put("terminal", terminal);
                    terminalDetails.put("level", level);
                    terminalDetails.put("after", "");
                    terminalDetails.put("type", type);
                    terminalDetails.put("groupTerminal", "none");
                    terminalDetails.put("desc", desc);
                    terminalDetails.put("desc_zh", desc_zh);
                    terminalDetails.put("img", img);
                    terminalDetails.put("area", "");
                    terminalDetails.put("location", "");
                    terminalDetails.put("mapName", mapName);
                    terminalDetails.put("name", name);
                    terminalDetails.put("name_zh", name_zh);
                    terminalDetails.put("category", jos.getString("category"));
                    terminalDetails.put("unitNo", "");
                    // The same map object is added to three lists, so a change made through one
                    // list shows in the others.
                    HomeFragment.mServiceItems.add(terminalDetails);
                    HomeFragment.mRouteDestinations.add(terminalDetails);
                    HomeFragment.mMapItems.add(terminalDetails);

                } else if (doc_type.equalsIgnoreCase("attraction")) {

                    name = jos.getString("name");
                    try {

                        name_zh = jos.getString("name_zh").toString();

                    } catch (Exception e) {
                    }
                    description = jos.getString("description");
                    description_zh = jos.getString("description_zh");

                    String mapLvl = null;

                    // A description of "null" in any case is replaced by Helpers.getLevel applied
                    // to id_for_app; description_zh is not replaced.
                    if (description == null
                            || "null".equalsIgnoreCase(description)) {
                        mapLvl = jos.getString("id_for_app");
                        description = Helpers.getLevel(mapLvl);

                    }

                    HashMap<String, Object> shopsDetail = new HashMap<String, Object>();
                    shopsDetail.put("caption", "");
                    shopsDetail.put("shopname", name);
                    shopsDetail.put("level_directory", getTerminal(mapName, 1)
                            + " - " + description);
                    shopsDetail.put("level_directory_zh", getTerminal(mapName,
                            1) + " - " + description_zh);
                    shopsDetail.put("hours", hours);
                    shopsDetail.put("terminal", getTerminal(mapName, 2));
                    shopsDetail.put("level", getLevel(mapName, 2));
                    shopsDetail.put("after", after);
                    shopsDetail.put("type", "attraction");
                    shopsDetail.put("groupTerminal", "none");
                    shopsDetail.put("desc", getTerminal(mapName, 1) + " - "
                            + description);
                    // desc_zh passes the English terminal text, such as "Terminal 1", through the
                    // localisation helper.
                    shopsDetail.put("desc_zh", getTerminal_zh(
                            getTerminal(mapName, 1), loc)
                            + " - " + description_zh);
                    shopsDetail.put("img", img);
                    shopsDetail.put("area", "");
                    shopsDetail.put("icon", "");
                    shopsDetail.put("location", "");
                    shopsDetail.put("mapName", mapName);
                    shopsDetail.put("name", name);
                    shopsDetail.put("name_zh", name_zh);
                    shopsDetail.put("id_for_app", jos.optString("id_for_app"));
                    shopsDetail.put("unitNo", "");
                    // Attractions go to mAttractionItems, mRouteDestinations and mMapItems.
                    HomeFragment.mAttractionItems.add(shopsDetail);
                    HomeFragment.mRouteDestinations.add(shopsDetail);
                    HomeFragment.mMapItems.add(shopsDetail);
                } else if (doc_type.equalsIgnoreCase("shop")
                        || doc_type.equalsIgnoreCase("dine")) {
                    // For shop and dine, caption, caption_zh, description, description_zh, hours,
                    // hours_zh and unit_no are all required; only name_zh is optional.
                    caption = jos.getString("caption");
                    name = jos.getString("name");
                    try {

                        name_zh = jos.getString("name_zh").toString();

                    } catch (Exception e) {
                    }
                    desc = jos.getString("description");
                    desc_zh = jos.getString("description_zh");

                    if ("".equalsIgnoreCase("0") && "".equalsIgnoreCase("0"))
                        continue;
                    shop.put("caption", caption);
                    shop.put("caption_zh", jos.getString("caption_zh"));
                    shop.put("shopname", name);
                    shop.put("level_directory", getTerminal(mapName, 1) + " - "
                            + desc);
                    shop.put("level_directory_zh", getTerminal(mapName, 1)
                            + " - " + desc_zh);
                    shop.put("hours", jos.getString("hours"));
                    shop.put("hours_zh", jos.getString("hours_zh"));
                    shop.put("terminal", getTerminal(mapName, 2));
                    shop.put("level", getLevel(mapName, 2));
                    shop.put("after", after);
                    // type keeps the category text exactly as given, in whatever case it arrived.
                    shop.put("type", doc_type);
                    shop.put("groupTerminal", "none");
                    shop.put("desc", getTerminal(mapName, 1) + " - " + desc);
                    shop.put("desc_zh", getTerminal_zh(
                            getTerminal(mapName, 1), loc)
                            + " - " + desc_zh);
                    // img and icon stay empty strings for these entries.
                    shop.put("img", img);
                    shop.put("icon", icon);
                    shop.put("area", "");
                    shop.put("location", "");
                    shop.put("mapName", mapName);
                    shop.put("name", name);
                    shop.put("name_zh", name_zh);
                    shop.put("unitNo", jos.getString("unit_no"));
                    // Category "shop" in any case goes to mShopItems and "dine" to mDineItems;
                    // both also go to the route and map lists.
                    if (doc_type.equalsIgnoreCase("shop")) {
                        HomeFragment.mShopItems.add(shop);
                    } else {
                        HomeFragment.mDineItems.add(shop);
                    }
                    HomeFragment.mRouteDestinations.add(shop);
                    HomeFragment.mMapItems.add(shop);
                } else if (doc_type.equalsIgnoreCase("amenities")) {
                    // An amenity's name carries its place: name "Toilet" at map "T1L2" becomes
                    // "Toilet, Terminal 1 Level 2", so the same amenity on another level counts as
                    // a different name below.
                    name = jos.getString("name")
                            + ", "
                            + getTerminal(mapName, 1)
                            + " "
                            + getLevel(mapName, 1);
                    try {

                        name_zh = jos.getString("name_zh")
                                + ", "
                                + getTerminal(mapName, 1)
                                + " "
                                + getLevel(mapName, 1);
                    } catch (Exception e) {
                    }
                    shop.put("caption", "");
                    shop.put("shopname", name);
                    shop.put("level_directory", getTerminal(mapName, 1) + " - ");
                    shop.put("hours", "");
                    shop.put("terminal", getTerminal(mapName, 2));
                    shop.put("level", getLevel(mapName, 2));
                    shop.put("after", after);
                    shop.put("type", "amenities");
                    shop.put("groupTerminal", "none");
                    shop.put("desc", name);
                    shop.put("img", img);
                    shop.put("area", "");
                    shop.put("location", "");
                    shop.put("mapName", mapName);
                    shop.put("name", name);
                    shop.put("name_zh", name_zh);
                    // map_item_id is id_for_app capitalised by CaseFormat, so "atmMachine" becomes
                    // "AtmMachine"; an absent key gives an empty string.
                    shop.put("map_item_id",
                            CaseFormat.LOWER_CAMEL.to(CaseFormat.UPPER_CAMEL,
                                    jos.optString("id_for_app")));
                    // Amenities go only to mAmenitiesItems and mRouteDestinations, not mMapItems,
                    // and only the first with a given name (ignoring case) is kept.
                    if (mlist.size() == 0) {
                        mlist.add(name);
                        HomeFragment.mAmenitiesItems.add(shop);
                        HomeFragment.mRouteDestinations.add(shop);
                    } else {
                        int skip = 0;
                        // skip counts recorded names that differ; when it reaches the list size
                        // none matched, so the name is recorded and the map added. With ["A","B"]
                        // recorded, "C" is added after the second comparison and the loop then
                        // meets "C" itself and breaks; "B" breaks at the second comparison without
                        // adding.
                        for (int jj = 0; jj < mlist.size(); jj++) {
                            if (((String) mlist.get(jj)).toString()
                                    .equalsIgnoreCase(name)) {
                                break;
                            }
                            skip++;
                            if (skip == mlist.size()) {
                                mlist.add(name);
                                HomeFragment.mAmenitiesItems.add(shop);
                                HomeFragment.mRouteDestinations.add(shop);
                            }

                        }
                    }
                }

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Every list is replaced by a newly built, regrouped list; nothing here clears them first,
        // so entries from earlier calls stay, and names that start with neither a digit nor an
        // ASCII letter are dropped by sortShopNameTerminallist.
        HomeFragment.mMapItems = sortShopNameTerminallist(HomeFragment.mMapItems);
        HomeFragment.mRouteDestinations = sortShopNameTerminallist(HomeFragment.mRouteDestinations);
        HomeFragment.mAttractionItems = sortShopNameTerminallist(HomeFragment.mAttractionItems);
        HomeFragment.mShopItems = sortShopNameTerminallist(HomeFragment.mShopItems);
        HomeFragment.mDineItems = sortShopNameTerminallist(HomeFragment.mDineItems);
        HomeFragment.mServiceItems = sortShopNameTerminallist(HomeFragment.mServiceItems);
        HomeFragment.mAmenitiesItems = sortShopNameTerminallist(HomeFragment.mAmenitiesItems);
        // true is returned even when parsing failed part way or at once.
        return true;
    }

    private static class AlphanumBRComparator extends AlphanumComparator {

        /**
         * Compares the "name" values of two shop maps with the inherited string comparison; a map
         * without "name" throws.
         */
        @Override
        public int compare (Object r1, Object r2) {
            return super.compare(((HashMap<?, ?>) r1).get("name").toString(), ((HashMap<?, ?>) r2).get("name")
                    .toString());
        }

    }

    /**
     * Sorts in place and returns the same list object; a map without "name" throws.
     */
    public static ArrayList<HashMap<String, Object>> sortShoplist (
            ArrayList<HashMap<String, Object>> mlist) {
        Collections.sort(mlist, new AlphanumBRComparator());
        return mlist;
    }

    /**
     * Orders maps by "name" lowercased in the default locale, in place; a map without "name"
     * throws NullPointerException.
     */
    public static ArrayList<HashMap<String, String>> sortStringNameList (
            ArrayList<HashMap<String, String>> mlist) {
        Collections.sort(mlist, new Comparator<HashMap<String, String>>() {

            @Override
            public int compare (HashMap<String, String> lhs,
                                HashMap<String, String> rhs) {
                String keyA = lhs.get("name").toLowerCase(Locale.getDefault());
                String keyB = rhs.get("name").toLowerCase(Locale.getDefault());
                if (!keyA.equals(keyB)) {

                    return lhs.get("name").toLowerCase(Locale.getDefault())
                            .compareTo(rhs.get("name").toLowerCase(Locale.getDefault()));

                }
                return 0;
            }

        });

        return mlist;
    }

    /**
     * Builds a new list grouped by the first character of "name": names starting with a digit
     * first, then one group per letter a to z in either case, each group ordered by "mapName" as
     * text rather than by name. For example beta/T2L1, Alpha/T3L2, 2nd/T1L1 and apex/T1L3 come out
     * as 2nd, apex, Alpha, beta.
     */
    public static ArrayList<HashMap<String, Object>> sortShopNameTerminallist (
            ArrayList<HashMap<String, Object>> mlist) {
        String[] alphbits = {"a", "b", "c", "d", "e", "f", "g", "h", "i", "j",
                "k", "l", "m", "n", "o", "p", "q", "r", "s", "t", "u", "v",
                "w", "x", "y", "z"};
        ArrayList<HashMap<String, Object>> listofHash = new ArrayList<HashMap<String, Object>>();
        ArrayList<HashMap<String, Object>> slistofHash = new ArrayList<HashMap<String, Object>>();
        // Walking from the end collects each group in reverse input order; Collections.sort is
        // stable, so items with equal mapName stay in that reversed order.
        for (int j = mlist.size() - 1; j >= 0; j--) {
            // An empty name throws StringIndexOutOfBoundsException and a missing name
            // NullPointerException, which end the whole call.
            if (Character.isDigit(mlist.get(j).get("name").toString().charAt(0))) {
                slistofHash.add(mlist.get(j));
            }
        }
        Collections.sort(slistofHash,
                new Comparator<HashMap<String, Object>>() {

                    @Override
                    public int compare (HashMap<String, Object> lhs,
                                        HashMap<String, Object> rhs) {

                        return lhs.get("mapName").toString()
                                .compareTo(rhs.get("mapName").toString());
                    }
                });
        listofHash.addAll(slistofHash);
        slistofHash.clear();
        // Names that start with any other character, such as punctuation or a non-ASCII letter,
        // match no group and are left out of the result.
        for (int i = 0; i < alphbits.length; i++) {
            for (int j = mlist.size() - 1; j >= 0; j--) {

                if (mlist.get(j).get("name").toString()
                        .startsWith(alphbits[i])
                        || mlist.get(j).get("name").toString()
                        .startsWith(alphbits[i].toUpperCase())) {
                    slistofHash.add(mlist.get(j));
                }
            }
            Collections.sort(slistofHash,
                    new Comparator<HashMap<String, Object>>() {

                        @Override
                        public int compare (HashMap<String, Object> lhs,
                                            HashMap<String, Object> rhs) {

                            return lhs.get("mapName").toString()
                                    .compareTo(rhs.get("mapName").toString());
                        }
                    });
            listofHash.addAll(slistofHash);
            slistofHash.clear();

        }
        // This sorts the caller's list itself by mapName; the grouped list, not this one, is what
        // gets returned.
        Collections.sort(mlist, new Comparator<HashMap<String, Object>>() {

            @Override
            public int compare (HashMap<String, Object> lhs,
                                HashMap<String, Object> rhs) {

                return lhs.get("mapName").toString()
                        .compareTo(rhs.get("mapName").toString());
            }
        });
        return listofHash;
    }

    /**
     * @param jShop
     * @return shopsDetail
     */
    public static String getShopArea (String jShop) {
        try {
            JSONObject array = new JSONObject(jShop);
            // optString with a null default gives null when "position" is absent; then "area" is
            // required, and its absence throws into the catch below.
            String position = array.optString("position", null);
            Log.e("map", "============= after1=" + position);
            if (position == null) {
                position = array.getString("area");
            }
            Log.e("map", "============= after2=" + position);
            // Both "storeLocAfterImm" and "transit" (ignoring case) count as after immigration;
            // everything else is public.
            String area = ((position.equalsIgnoreCase("storeLocAfterImm") || position
                    .equalsIgnoreCase("transit")) ? "After immigration"
                    : "Public area");

            // terminal
            String mapName = array.get("mapname").toString();
            String terminal = mapName.substring(0, 2);
            String level = getLevel(mapName, 1);
            // For position "transit" and mapname "T2L1" the result is "T2, Level 1 - After
            // immigration".
            String shopsDetail = terminal.concat(", ").concat(level)
                    .concat(" - ").concat(area);
            return shopsDetail;

        } catch (JSONException e) {
            e.printStackTrace();

        }

        // Any JSONException, including invalid text or a missing mapname, gives an empty string.
        return "";
    }

    public static String getShopArea (String position, String mapName) {
        // Unlike the one-argument form, only the exact, case-sensitive storeLocAfterImm counts:
        // ("storeLocAfterImm", "T3B2") gives "T3, Basement 2 - After immigration".
        String area = ((position.equals("storeLocAfterImm") ? "After immigration"
                : "Public area"));

        // terminal
        String terminal = mapName.substring(0, 2);
        String level = getLevel(mapName, 1);
        String shopsDetail = terminal.concat(", ").concat(level).concat(" - ")
                .concat(area);
        return shopsDetail;
    }

    /**
     * Sets only the name, Chinese name and type of the selected shop and blanks the rest; each of
     * the three keys must be present or NullPointerException is thrown before the blanking
     * happens.
     */
    public static void saveSimpleSelShop (HashMap<String, Object> hashItem) {

        HomeFragment.sShopName = hashItem.get("name").toString();
        HomeFragment.sShopName_zh = hashItem.get("name_zh").toString();
        HomeFragment.sShopType = hashItem.get("type").toString();

        HomeFragment.sShopDesc = "";
        HomeFragment.sShopMapName = "";
        HomeFragment.sShopX = "";
        HomeFragment.sShopY = "";
        HomeFragment.sShopHours = "";
    }

    /**
     * Copies fields in order and stops silently at the first missing key, so the fields after it
     * keep whatever they held before; a missing name_zh alone is skipped and keeps the old value.
     */
    public static void saveSelShop (JSONObject jsonShop) {
        try {
            HomeFragment.sShopName = jsonShop.getString("name");
            try {
                HomeFragment.sShopName_zh = jsonShop.getString("name_zh");
            } catch (Exception e) {
            }
            HomeFragment.sShopType = jsonShop.getString("type");
            HomeFragment.sShopDesc = jsonShop.getString("desc");
            HomeFragment.sShopMapName = jsonShop.getString("mapName");
            HomeFragment.sShopX = jsonShop.getString("x");
            HomeFragment.sShopY = jsonShop.getString("y");
            HomeFragment.sShopHours = jsonShop.getString("hours");
        } catch (Exception e) {
        }

    }

    /**
     * Takes the type from "type", else "doc_type", else empty. mapName, name, x, y and hours must
     * be present, as must desc unless the type is attraction, or NullPointerException is thrown
     * part way with earlier fields already changed.
     */
    public static void saveSelShop (HashMap<String, Object> hashItem) {
        String type = "";

        if (hashItem.containsKey("type")) {
            type = hashItem.get("type").toString();
        } else if (hashItem.containsKey("doc_type")) {
            type = hashItem.get("doc_type").toString();
        }

        String mapName = hashItem.get("mapName").toString();

        HomeFragment.sShopName = hashItem.get("name").toString();

        try {

            HomeFragment.sShopName_zh = hashItem.get("name_zh").toString();
        } catch (Exception e) {
        }

        HomeFragment.sShopType = type;
        if (type.equalsIgnoreCase("attraction")) {
            // For attractions the description comes from AppProperties.getMapAreaLabel for the map
            // name rather than from the map's "desc".
            HomeFragment.sShopDesc = AppProperties.getMapAreaLabel(mapName);
        } else {
            HomeFragment.sShopDesc = hashItem.get("desc").toString();
        }
        HomeFragment.sShopMapName = mapName;
        HomeFragment.sShopX = hashItem.get("x").toString();
        HomeFragment.sShopY = hashItem.get("y").toString();
        HomeFragment.sShopHours = hashItem.get("hours").toString();

    }

    /**
     * Fills the selected-shop fields from an outlet object whose name is under "shop" and whose
     * description is built as "terminal - description"; as in the JSON form above, a missing key
     * stops the copy silently.
     */
    public static void saveSelShop (JSONObject jobj, String type, String name_zh) {
        try {
            HomeFragment.sShopName = jobj.getString("shop");
            HomeFragment.sShopName_zh = name_zh;
            HomeFragment.sShopType = type;
            HomeFragment.sShopDesc = jobj.getString("terminal") + " - "
                    + jobj.getString("description");
            HomeFragment.sShopMapName = jobj.getString("mapname");
            HomeFragment.sShopX = jobj.getString("x");
            HomeFragment.sShopY = jobj.getString("y");
            HomeFragment.sShopHours = jobj.getString("hours");
        } catch (Exception e) {
        }

    }

    /**
     * This function is for getting outlet details of the provided shopname.
     *
     * @param key: shop name
     * @return
     */

    public static JSONObject getOutletDetails (String key) {

        // All the companies details store in the global variable with
        // shopname as a key
        key = key.trim().replace(" ", "_");
        // Same normalisation as the stored keys: "Sun's Tea Bar" becomes "Suns_Tea_Bar"; matching
        // below then ignores case.
        key = key.replace("'", "");
        // Scans the stored maps in insertion order; the first key match whose value parses as JSON
        // is returned, a value that fails to parse is passed over, and no match gives null.
        Iterator ita = HomeFragment.sShopDetails.iterator();
        while (ita.hasNext()) {
            HashMap<String, String> map = (HashMap<String, String>) ita
                    .next();
            for (Map.Entry<String, String> outlet : map.entrySet()) {
                if (outlet.getKey().equalsIgnoreCase(key)) {
                    try {
                        return new JSONObject(outlet.getValue());
                    } catch (Exception e) {
                        // If there are no details, return null.
                    }
                }
            }

        }

        return null;
    }

    /**
     * This function is for getting outlet details of the provided promo
     * shopname.
     *
     * @param key: shop name
     * @return
     */

    public static JSONObject getOutletPromoDetails (String key, String type) {

        // All the promo details store in the global variable with shopname as a
        // key
        key = key.trim().replace(" ", "_");
        // Normalised the same way as the keys written by getAllShopPromotion.
        key = key.replace("'", "");

        Iterator ita = null;
        // Type "shop" in any case searches the shop promo list; every other type, including an
        // empty one, searches the dine list, matching how getAllShopPromotion filed them.
        if (type.equalsIgnoreCase("shop")) {

            ita = HomeFragment.sShopPromoDetails.iterator();
            while (ita.hasNext()) {
                HashMap<String, String> map = (HashMap<String, String>) ita
                        .next();
                for (Map.Entry<String, String> outlet : map.entrySet()) {
                    if (outlet.getKey().equalsIgnoreCase(key)) {

                        try {
                            return new JSONObject(outlet.getValue());
                        } catch (Exception e) {

                            // If there are no details, return
                            // null.

                        }
                    }
                }

            }
        } else {

            ita = HomeFragment.sDinePromoDetails.iterator();
            while (ita.hasNext()) {
                HashMap<String, String> map = (HashMap<String, String>) ita
                        .next();
                for (Map.Entry<String, String> outlet : map.entrySet()) {
                    if (outlet.getKey().equalsIgnoreCase(key)) {

                        try {
                            return new JSONObject(outlet.getValue());
                        } catch (Exception e) {

                            // If there are no details, return
                            // null.

                        }
                    }
                }

            }
        }

        return null;
    }

    /**
     * Clears the selected shop held in HomeFragment.
     *
     * @return
     */
    public static boolean cleanupScreen () {
        // Empties the same eight fields that the saveSelShop methods set, and always returns true.
        HomeFragment.sShopDesc = "";
        HomeFragment.sShopType = "";
        HomeFragment.sShopName = "";
        HomeFragment.sShopName_zh = "";
        HomeFragment.sShopHours = "";
        HomeFragment.sShopY = "";
        HomeFragment.sShopX = "";
        HomeFragment.sShopMapName = "";
        return true;
    }

    /**
     * clear callout
     */
    public static void clearCallout () {
        // Only the first callout view is hidden; the list is then emptied, so any further views in
        // it are dropped without being hidden.
        if (HomeFragment.mCallout.size() > 0) {
            HomeFragment.mCallout.get(0).setVisibility(View.GONE);
            HomeFragment.mCallout.clear();
        }
    }

    /**
     * "T1"
     *
     * @param string
     * @param i
     * @return
     */

    public static String getTerminal (String string, int i) {
        String terminal = "";
        // With i == 1 the second character is the terminal number, so "T2L3" gives "Terminal 2";
        // any other i gives the first two characters, "T2". Strings shorter than two characters
        // throw.
        if (i == 1) {
            String term = string.substring(1, 2);
            terminal = "Terminal ".concat(term);
        } else {
            terminal = string.substring(0, 2);
        }

        return terminal;

    }

    /**
     * Get Terminal name in china
     *
     * @param string
     * @return
     */
    public static String getTerminal_zh (String string, LocalizationHelper loc) {
        // The English terminal text, such as "Terminal 2", is the key handed to the localisation
        // helper.
        return loc.getNameLocalized(string);
    }

    public static String getTerminal_ZH (String string, Resources rs) {
        String terminal = string;
        // "Terminal 1" to "Terminal 4" (ignoring case) map to string resources; any other text,
        // such as "Terminal 5", is returned unchanged.
        if (string.equalsIgnoreCase("Terminal 1")) {
            terminal = rs.getString(R.string.Terminal_1);
        } else if (string.equalsIgnoreCase("Terminal 2")) {
            terminal = rs.getString(R.string.Terminal_2);
        } else if (string.equalsIgnoreCase("Terminal 3")) {
            terminal = rs.getString(R.string.Terminal_3);
        } else if (string.equalsIgnoreCase("Terminal 4")) {
            terminal = rs.getString(R.string.Terminal_4);
        }
        return terminal;

    }

    public static int getToiletLevel (String mapname) {
        // Reads the two characters at indexes 10 and 11, drops the first and parses the second as
        // a number. If they contain "L" that number minus one is returned, so "L2" gives 1 and
        // "L1" gives 0; otherwise it is negated, so "B1" gives -1. Shorter names throw, as does a
        // non-digit second character.
        String substring = mapname.substring(10, 12);
        int level = Integer.parseInt(substring.substring(1));
        if (substring.contains("L")) {
            return level - 1;
        } else {
            return -level;
        }
    }

    public static int getATMLevel (String mapname) {
        // Same rule as getToiletLevel on the characters at indexes 6 and 7: "L3" gives 2, "B2"
        // gives -2.
        String substring = mapname.substring(6, 8);
        int level = Integer.parseInt(substring.substring(1));
        if (substring.contains("L")) {
            return level - 1;
        } else {
            return -level;
        }
    }

    public static String getToiletBuilding (String where) {
        // Returns the characters at indexes 8 and 9; shorter input throws.
        return where.substring(8, 10);
    }

    public static String getATMBuilding (String where) {
        // Returns the characters at indexes 4 and 5; shorter input throws.
        return where.substring(4, 6);
    }

    public static String getLevel (String mapName, int fullname) {
        // The first two characters are skipped. With fullname 1 the next one is dropped too and
        // "Level " or "Basement " is prefixed by whether the rest contains "L": "T2L3" gives
        // "Level 3", "T1B2" gives "Basement 2". Any other fullname returns the rest as is, "L3".
        String lastChars = mapName.substring(2);
        if (fullname == 1) {

            lastChars = lastChars.substring(1);

            if (mapName.substring(2).contains("L")) {
                return "Level ".concat(lastChars);
            } else {
                return "Basement ".concat(lastChars);
            }
        } else
            return mapName.substring(2);

    }

    public static String getLevelWithPublicTransit (String mapName,
                                                    LocalizationHelper mLoc, Resources mres) {
        String lastChars = "";
        if (mapName.length() >= 5)
            lastChars = mapName.substring(4, mapName.length());
        // A name such as "T1L3a" splits into the marker "L3" at indexes 2 and 3 and the suffix "a"
        // from index 4 on; names shorter than four characters throw here.
        String substring = mapName.substring(2, 4);
        String level = substring.substring(1);
        String level_details = level + lastChars;
        if (substring.contains("L")) {
            // Level 3 with no suffix gets the Public label, level 3 with suffix "a" (either case)
            // the Transit label, so "T1L3a" gives the localised "Level 3a" plus " (" Transit ")";
            // other levels get only the localised "Level" text and a non-L marker the "Basement"
            // text.
            if (level_details.equalsIgnoreCase("3")) {
                return mLoc.getNameLocalized("Level " + level + lastChars)
                        + " (" + mres.getString(R.string.Public) + ")";
            } else if (level_details.equalsIgnoreCase("3a")) {
                return mLoc.getNameLocalized("Level " + level + lastChars)
                        + " (" + mres.getString(R.string.Transit) + ")";
            } else
                return mLoc.getNameLocalized("Level " + level + lastChars);
        } else {
            return mLoc.getNameLocalized("Basement " + level + lastChars);
        }

    }

    /**
     * Returns the Wi-Fi IPv4 address as dotted text. WifiInfo gives it as an int with the first
     * octet in the low byte, so on little-endian devices the bytes are reversed before BigInteger
     * yields them high byte first.
     */
    public static String getMacIp (FragmentActivity mactivity) {

        WifiManager wifiManager = (WifiManager) mactivity
                .getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        int ipAddress = wifiInfo.getIpAddress();
        // Convert little-endian to big-endian if needed
        if (ByteOrder.nativeOrder().equals(ByteOrder.LITTLE_ENDIAN)) {
            ipAddress = Integer.reverseBytes(ipAddress);
        }
        // An address of 0 yields a one-byte array, which getByAddress rejects with
        // UnknownHostException, so the method returns null.
        byte[] ipByteArray = BigInteger.valueOf(ipAddress).toByteArray();
        String ipAddressString;
        try {
            ipAddressString = InetAddress.getByAddress(ipByteArray)
                    .getHostAddress();

        } catch (UnknownHostException ex) {
            Log.e("getMacIp", "Unable to get host address.");
            ipAddressString = null;

        }
        return ipAddressString;

    }

    /**
     * Same conversion as getMacIp, for any Activity rather than only a FragmentActivity, and
     * logging under its own tag.
     */
    public static String getMacIp2 (Activity mactivity) {

        WifiManager wifiManager = (WifiManager) mactivity
                .getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        int ipAddress = wifiInfo.getIpAddress();
        // Convert little-endian to big-endian if needed
        if (ByteOrder.nativeOrder().equals(ByteOrder.LITTLE_ENDIAN)) {
            ipAddress = Integer.reverseBytes(ipAddress);
        }
        byte[] ipByteArray = BigInteger.valueOf(ipAddress).toByteArray();
        String ipAddressString;
        try {
            ipAddressString = InetAddress.getByAddress(ipByteArray)
                    .getHostAddress();

        } catch (UnknownHostException ex) {
            Log.e("getMacIp2", "Unable to get host address.");
            ipAddressString = null;

        }
        return ipAddressString;

    }

    /**
     * Joins the categories of a JSON array, leaving out "24 hours", "halal"
     * and "vegetarian" unless they come first.
     *
     * @param allCategories
     * @return
     */
    public static String getCaption (String allCategories) {
        String allCaption = "";
        try {

            JSONArray jcat = new JSONArray(allCategories);

            for (int i = 0; i < jcat.length(); i++) {
                String cat = jcat.getString(i);
                // The filter is case-sensitive and matches substrings: ["Cafe","halal","24 hours"]
                // gives "Cafe", while ["halal","Cafe"] gives "halal, Cafe" because index 0 is
                // always kept; "Halal" with a capital passes.
                if (!(cat.contains("24 hours") || cat.contains("halal") || cat
                        .contains("vegetarian"))
                        || (i == 0)) {
                    allCaption += cat + ", ";
                }
            }
            // drop the trailing separator
            if (allCaption.length() >= 2)
                allCaption = allCaption.substring(0, allCaption.length() - 2);
            return allCaption;

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Text that is not a JSON array gives an empty string.
        return allCaption;
    }

    /**
     * Chinese variant of getCaption; the filter ignores case.
     *
     * @param allCategories
     * @return
     */

    public static String getCaptionZh (String allCategories) {
        String allCaption = "";
        String lowercase = "";
        try {
            JSONArray jcat = new JSONArray(allCategories);
            for (int i = 0; i < jcat.length(); i++) {
                String cat = jcat.getString(i);
                lowercase = jcat.getString(i).toLowerCase();
                // Unlike getCaption the test runs on a lowercased copy, so "Halal" is filtered
                // too; the unchanged category is what goes to Prefs.getShopdineCategoryZh.
                if (!(lowercase.contains("24 hours")
                        || lowercase.contains("halal") || lowercase
                        .contains("vegetarian"))
                        || (i == 0)) {
                    allCaption += Prefs.getShopdineCategoryZh(cat) + ", ";
                }
            }
            // drop the trailing separator
            if (allCaption.length() >= 2)
                allCaption = allCaption.substring(0, allCaption.length() - 2);
            return allCaption;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return allCaption;
    }

    /**
     * calculateListHeight
     */
    public static int calculateListHeight (FragmentActivity mactivity) {
        try {
            DisplayMetrics metrics = new DisplayMetrics();
            mactivity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
            int displayHeight = metrics.heightPixels;
            int panel_height = 200;

            // Takes 58% of the display height after subtracting a fixed 200 pixels: 1920 gives
            // (1920 - 200) * 0.58 = 997.6, cut to 997; heights under 200 give a negative value,
            // and any exception gives 0.
            return (int) ((displayHeight - panel_height) * 0.58);
        } catch (Exception e) {
            return 0;
        }
    }

    public static void saveAttractionIntoPref (Activity mactivity,
                                               HashMap<String, String> place) {
    }
}
