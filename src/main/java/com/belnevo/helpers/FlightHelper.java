/*
 * Loads city and airline reference data from auto-updated JSON files into lookup maps when the
 * full constructor runs, then answers lookups by code or name, returning an empty string or zero
 * when a key is absent. It parses calendar event titles into departure city, arrival city and
 * flight number, and reads the saved-flight JSON in Prefs for counts and limits. Date logic works
 * in the GMT+8 zone: the constructor fixes today, tomorrow and yesterday once, and static methods
 * classify how far off a flight is. The no-result and flight-prompt dialogs appear only when the
 * context is an Activity that is not finishing.
 */
package com.belnevo.helpers;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.service.notification.StatusBarNotification;
import android.support.v4.app.ActivityCompat;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.format.DateFormat;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.belnevo.R;
import com.belnevo.model.CityModel;
import com.belnevo.model.FlightModel;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import me.everything.providers.android.calendar.Event;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

public class FlightHelper {
    /**
     * City name to city code, built from city.json plus a seeded Singapore entry.
     */
    private HashMap<String, Object> cityCodeMap = new HashMap<>();
    /**
     * City code to the name under the locale-chosen key, so its values are localized display
     * names.
     */
    private HashMap<String, Object> cityNameMap = new HashMap<>();
    /**
     * Each CityModel is stored twice, under its code and under its name, so the getCityModel
     * lookups accept either.
     */
    private HashMap<String, CityModel> cityMapMixing = new HashMap<>();
    /**
     * Airline code to a per-airline map holding code, airlineName, airlineName_zh and master.
     */
    private HashMap<String, Object> mAirlineMapByCode = new HashMap<>();
    /**
     * Airline name to the same per-airline map object stored in mAirlineMapByCode.
     */
    private HashMap<String, Object> mAirlineMapByName = new HashMap<>();
    private Context mContext;
    private LocalizationHelper local;
    /**
     * Appended to a yyyy-MM-dd day to make a midnight timestamp with a +08:00 offset.
     */
    public static String TIME_FORMAT = "T00:00:00+08:00";
    /**
     * today, tomorrow and yesterday are yyyy-MM-dd strings set only by CalculateDate.
     */
    private String today;
    private String tomorrow;
    private String yesterday;
    public static String MY_TRIPS = "MyTrips";
    private Gson gson;
    /**
     * Holds the last flight prompt dialog so that showing a new one can dismiss a visible one
     * first.
     */
    private Dialog dialog;

    /**
     * local and gson must be assigned before the three loaders run, because those loaders use them
     * to pick localized keys and map JSON to CityModel.
     */
    public FlightHelper(Context context) {
        this.mContext = context;
        this.local = new LocalizationHelper(context);
        this.gson = new GsonBuilder().create();

        createCityHashMap();
        createCityHashMapMixing();
        createAirlineHashMap();
        CalculateDate();
    }

    /**
     * Sets only the context and the dates; local, gson and the lookup maps stay unloaded, so the
     * city, airline and dialog methods need the other constructor.
     */
    public FlightHelper(Context context, String test) {
        this.mContext = context;
        CalculateDate();
    }

    /**
     * A JSONException stops the loop, but entries added before it stay in both maps.
     */
    public void createCityHashMap() {
        try {
            String json = FileReadWriteHelper.readAutoUpdateFile("city.json");
            JSONArray jsonArray =new JSONArray(json);

            // Seeded before the loop, so a city.json entry with the same name or code replaces it.
            cityCodeMap.put("Singapore", "SIN");
            cityNameMap.put("SIN", local.getNameLocalized("Singapore"));

            for (int i = 0; i< jsonArray.length(); i++) {
                JSONObject object = jsonArray.getJSONObject(i);
                cityCodeMap.put(object.get("name").toString(), object.get("code").toString());
                // local.getKeyLocalized picks which JSON field supplies the name, so the stored
                // value follows the current language.
                cityNameMap.put(object.get("code").toString(), object.get(local.getKeyLocalized("name")).toString());

                // Both setters get the same map objects that are already in the fields, so the
                // fields point to the same maps after each pass.
                setCityCodeMap(cityCodeMap);
                setCityNameMap(cityNameMap);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the same city.json as createCityHashMap but keeps whole CityModel objects, which also
     * carry coordinates.
     */
    private void createCityHashMapMixing() {
        try {
            String json = FileReadWriteHelper.readAutoUpdateFile("city.json");
            JSONArray jsonArray =new JSONArray(json);

            // The Singapore entry is built by hand with display set to false and is put under both
            // its name and its code.
            CityModel cityModel = new CityModel();
            cityModel.setCode("SIN");
            cityModel.setName("Singapore");
            cityModel.setNameZH("新加坡");
            cityModel.setNameZH_Hant("新加坡");
            cityModel.setDisplay(false);
            cityModel.setLat("1.3644");
            cityModel.setLng("103.9915");

            cityMapMixing.put("Singapore", cityModel);
            cityMapMixing.put("SIN", cityModel);

            for (int i = 0; i< jsonArray.length(); i++) {
                JSONObject object = jsonArray.getJSONObject(i);
                // Gson maps each JSON object onto CityModel fields; the code and name it yields
                // become the two keys.
                CityModel city = gson.fromJson(object.toString(), CityModel.class);
                cityMapMixing.put(city.getCode(), city);
                cityMapMixing.put(city.getName(), city);
                setCityMapMixing(cityMapMixing);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Each of name, code, master and name_zh must be present, or getString/getBoolean throws and
     * the rest of the file is skipped.
     */
    public void createAirlineHashMap() {
        try {
            String json = FileReadWriteHelper.readAutoUpdateFile("airline.json");
            JSONArray jsonArray =new JSONArray(json);

            for (int i = 0; i< jsonArray.length(); i++) {
                // A fresh map per airline, shared by both indexes, so a change made through one
                // index shows in the other.
                HashMap<String, Object> map = new HashMap<>();

                JSONObject object = jsonArray.getJSONObject(i);
                String name = object.getString("name");
                String code = object.getString("code");
                boolean id = object.getBoolean("master");

                map.put("code", code);
                map.put("airlineName", name);
                map.put("airlineName_zh", object.getString("name_zh"));
                map.put("master", id);

                mAirlineMapByCode.put(code, map);
                mAirlineMapByName.put(name, map);

                setAirlineMapByCode(mAirlineMapByCode);
                setAirlineMapByName(mAirlineMapByName);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void setCityNameMap(HashMap<String, Object> data) {
        this.cityNameMap = data;
    }

    public HashMap<String, Object> getcityNameMap() {
        return cityNameMap;
    }

    public void setCityCodeMap(HashMap<String, Object> data) {
        this.cityCodeMap = data;
    }

    public HashMap<String, Object> getcityCodeMap() {
        return cityCodeMap;
    }

    public void setCityMapMixing(HashMap<String, CityModel> data) {
        this.cityMapMixing = data;
    }

    public HashMap<String, CityModel> getcityMapMixing() {
        return cityMapMixing;
    }

    public void setAirlineMapByCode(HashMap<String, Object> data) {
        this.mAirlineMapByCode = data;
    }

    public HashMap<String, Object> getAirlineMapByCode() {
        return mAirlineMapByCode;
    }

    public void setAirlineMapByName(HashMap<String, Object> data) {
        this.mAirlineMapByName = data;
    }

    public HashMap<String, Object> getAirlineMapByName() {
        return mAirlineMapByName;
    }

    /**
     * An unknown code gives a null map, and the resulting exception is caught, so a miss returns
     * "" instead of throwing.
     */
    public String getAirlineName(String code) {
        Map map = (Map) mAirlineMapByCode.get(code);
        try {
            return map.get("airlineName").toString();
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Despite the parameter name, the key here is an airline name, looked up in mAirlineMapByName
     * to return its code or "".
     */
    public String getAirlineCode(String code) {
        Map map = (Map) mAirlineMapByName.get(code);
        try {
            return map.get("code").toString();
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Accepts a city code or a city name, since cityMapMixing holds both as keys.
     */
    public String getCityModelName(String lat) {
        if (cityMapMixing.get(lat) != null) {
            return cityMapMixing.get(lat).getName();
        }
        return "";
    }

    public String getCityModelCode(String code) {
        Timber.d("Tolan", " city key >> "+code);
        if (cityMapMixing.get(code) != null) {
            return cityMapMixing.get(code).getCode();
        }
        return "";
    }

    /**
     * Returns 0.0 for an unknown key; a stored lat that is not numeric makes Double.parseDouble
     * throw NumberFormatException.
     */
    public double getCityModelLat(String lat) {
        Timber.d("Tolan", " city key >> "+lat);
        if (cityMapMixing.get(lat) != null) {
            return Double.parseDouble(cityMapMixing.get(lat).getLat());
        }
        return 0.0;
    }

    public double getCityModelLng(String lng) {
        Timber.d("Tolan", " city key >> "+lng);
        if (cityMapMixing.get(lng) != null) {
            return Double.parseDouble(cityMapMixing.get(lng).getLng());
        }
        return 0.0;
    }

    /**
     * Looks up by city name; the result is the code, or "" when the name is unknown.
     */
    public String getCityCode(String city) {
        if (cityCodeMap.get(city) != null) {
            return cityCodeMap.get(city).toString();
        }
        return "";
    }

    /**
     * Looks up by city code; the result is the localized name, or "" when the code is unknown.
     */
    public String getCityName(String city) {
        if (cityNameMap.get(city) != null) {
            return cityNameMap.get(city).toString();
        }
        return "";
    }

    /**
     * When the title contains "Singapore", the departure city comes from the event location;
     * otherwise the localized Singapore name is returned.
     */
    public String getDepartCity(Event calanderEvent) {
        String departCity = "";
        if (calanderEvent.title.contains("Singapore")) {
            departCity = "";
            try {
                // Takes the last space-separated word of the location as a city code; a missing
                // location or an unknown code leaves departCity as "".
                String[] pickupCode = calanderEvent.eventLocation.split(" ");
                String city = pickupCode[pickupCode.length-1];
                departCity = cityNameMap.get(city).toString();
            } catch (Exception ignored) {
            }
        } else {
            departCity = local.getNameLocalized("Singapore");
        }
        return departCity;
    }

    /**
     * Mirrors getDepartCity: a title containing "Singapore" yields the localized Singapore name,
     * otherwise the city name is cut from the title.
     */
    public String getArriveCity(Event calanderEvent) {
        String arriveCity = "";
        if (calanderEvent.title.contains("Singapore")) {
            arriveCity = local.getNameLocalized("Singapore");
        } else {
            String val = calanderEvent.title;
            // Keeps the text after the first lowercase "o" and before the first "(", so "Flight to
            // Tokyo (XX123)" gives "Tokyo".
            val = val.substring(val.indexOf("o") + 1);
            val = val.substring(0, val.indexOf("(")).trim();
            arriveCity = val;
            try {
                // Goes from name to code, then from code to the localized name; if either lookup
                // misses, the raw name cut from the title is returned.
                String dropoffCode = cityCodeMap.get(arriveCity).toString();
                arriveCity = cityNameMap.get(dropoffCode).toString();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return arriveCity;
    }

    /**
     * Returns the text between the first "(" and the next ")", so "Flight to Tokyo (XX123)" gives
     * "XX123".
     */
    public String getFlightNo(Event calanderEvent) {
        String val = calanderEvent.title;
        val = val.substring(val.indexOf("(") + 1);
        // With no ")" left, indexOf returns -1 and substring throws
        // StringIndexOutOfBoundsException.
        val =  val.substring(0, val.indexOf(")"));

        Timber.d("Tolan", "get Flight No >> "+val);

        return val;
    }

    /**
     * format uses DateFormat pattern letters and the device's default time zone for the epoch
     * milliseconds.
     */
    public String convertLongDateToString(long date, String format) {
        return DateFormat.format(format, new Date(date)).toString();
    }

    /**
     * Falls back to 5 when the stored JSON does not parse or lacks either "results" or
     * "maxflight", since getJSONArray throws before getInt runs.
     */
    public static int getMaxFlight() {
        int maxFlight = 5;
        try {
            JSONObject jsonObject = new JSONObject(Prefs.getMyFlight());
            JSONArray jsonArray = jsonObject.getJSONArray("results");
            maxFlight = jsonObject.getInt("maxflight");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return maxFlight;
    }

    /**
     * Returns the number of saved entries in "results", or 0 when the stored JSON cannot be read.
     */
    public static int getAddedFlightCount() {
        int length = 0;
        try {
            JSONObject jsonObject = new JSONObject(Prefs.getMyFlight());
            JSONArray jsonArray = jsonObject.getJSONArray("results");
            length = jsonArray.length();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return length;
    }

    /**
     * True once the saved count reaches the limit; for example 5 saved with maxflight 5 gives
     * true. Any parse failure gives false.
     */
    public static boolean isMoreThanMaxFlight() {
        try {
            JSONObject jsonObject = new JSONObject(Prefs.getMyFlight());
            JSONArray jsonArray = jsonObject.getJSONArray("results");
            int maxFlight = jsonObject.getInt("maxflight");
            if (jsonArray.length() >= maxFlight) {
                return true;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * One line for a single-word name and two lines when it has a space, so multi-word cities wrap
     * instead of being cut off.
     */
    public void setTextCityName(TextView textView, String cityName) {
        if (!cityName.contains(" ")) {
            textView.setLines(1);
        } else {
            textView.setLines(2);
        }
        textView.setText(cityName);
    }

    /**
     * Builds a FlightModel per entry of "results"; a missing "results" gives an empty list, and a
     * parse error returns the models read so far.
     */
    public static ArrayList<FlightModel> getServerSaveFlight(String json) {
        ArrayList<FlightModel> list = new ArrayList<>();

        try {
            JSONObject jsonObject = new JSONObject(json);

            JSONArray jsonArray = null;
            if (jsonObject.has("results"))
                jsonArray = jsonObject.getJSONArray("results");
            if (jsonArray != null) {
                Gson gson = new GsonBuilder().create();
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject object = jsonArray.getJSONObject(i);
                    FlightModel model = gson.fromJson(object.toString(), FlightModel.class);
                    // Flow is "1" when the model has an origin and "2" otherwise;
                    // showPromotionOrNot acts only on flow "2".
                    if (model.getOrigin() != null) {
                        model.setFlow("1");
                    } else {
                        model.setFlow("2");
                    }
                    list.add(model);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Groups route entries into JSON arrays keyed by a field that depends on the category, returns
     * the groups and also writes them to routedestinationsmart.json.
     */
    public HashMap<String, Object> getRouteMapByName() {
        HashMap<String, Object> map = new HashMap<>();
        try{
            String json = FileReadWriteHelper.readAutoUpdateFile("route_destination-nd.json");
            JSONArray routeArrays = new JSONArray(json);
            // Holds the same arrays as map, so both always agree, and is the object serialized to
            // the output file.
            JSONObject routeDestination = new JSONObject();

            for (int z = 0; z < routeArrays.length(); z++) {
                JSONObject object = routeArrays.getJSONObject(z);
                // Shop and dine entries are keyed by "shop", attraction by "map_item_id", and
                // checkin, gate and belt by "name"; any other category is skipped.
                if (object.getString("category").equalsIgnoreCase("shop")) {
                    String key = object.getString("shop");
                    // An existing key gets the entry appended to its array, so entries sharing a
                    // key, such as several for one shop, end up in one array.
                    if (routeDestination.has(key)) {
                        JSONArray array = routeDestination.getJSONArray(key);
                        array.put(object);
                        map.put(key, array);
                        routeDestination.put(key, array);
                    } else {
                        JSONArray array = new JSONArray();
                        array.put(object);
                        map.put(key, array);
                        routeDestination.put(key, array);
                    }
                } else if (object.getString("category").equalsIgnoreCase("dine")) {
                    String key = object.getString("shop");
                    if (routeDestination.has(key)) {
                        JSONArray array = routeDestination.getJSONArray(key);
                        array.put(object);
                        map.put(key, array);
                        routeDestination.put(key, array);
                    } else {
                        JSONArray array = new JSONArray();
                        array.put(object);
                        map.put(key, array);
                        routeDestination.put(key, array);
                    }
                } else if (object.getString("category").equalsIgnoreCase("attraction")) {
                    String key = object.getString("map_item_id");
                    if (routeDestination.has(key)) {
                        JSONArray array = routeDestination.getJSONArray(key);
                        array.put(object);
                        map.put(key, array);
                        routeDestination.put(key, array);
                    } else {
                        JSONArray array = new JSONArray();
                        array.put(object);
                        map.put(key, array);
                        routeDestination.put(key, array);
                    }
                } else if (object.getString("category").equalsIgnoreCase("amenities")) {
                    // Only atm, toilets, iShopChangi and carpark amenities are keyed by
                    // "id_for_app", matched case-insensitively; other amenities need "map_item_id"
                    // or are left out.
                    if (object.getString("attraction").equalsIgnoreCase("atm") ||
                            object.getString("attraction").equalsIgnoreCase("toilets") ||
                            object.getString("attraction").equalsIgnoreCase("iShopChangi") ||
                            object.getString("attraction").equalsIgnoreCase("carpark")){
                        String key = object.getString("id_for_app");
                        if (routeDestination.has(key)) {
                            JSONArray array = routeDestination.getJSONArray(key);
                            array.put(object);
                            map.put(key, array);
                            routeDestination.put(key, array);
                        } else {
                            JSONArray array = new JSONArray();
                            array.put(object);
                            map.put(key, array);
                            routeDestination.put(key, array);
                        }
                    } else {
                        if (object.has("map_item_id")) {
                            String key = object.getString("map_item_id");
                            if (routeDestination.has(key)) {
                                JSONArray array = routeDestination.getJSONArray(key);
                                array.put(object);
                                map.put(key, array);
                                routeDestination.put(key, array);
                            } else {
                                JSONArray array = new JSONArray();
                                array.put(object);
                                map.put(key, array);
                                routeDestination.put(key, array);
                            }
                        }
                    }
                } else if (object.getString("category").equalsIgnoreCase("checkin")) {
                    String key = object.getString("name");
                    if (routeDestination.has(key)) {
                        JSONArray array = routeDestination.getJSONArray(key);
                        array.put(object);
                        map.put(key, array);
                        routeDestination.put(key, array);
                    } else {
                        JSONArray array = new JSONArray();
                        array.put(object);
                        map.put(key, array);
                        routeDestination.put(key, array);
                    }
                } else if (object.getString("category").equalsIgnoreCase("gate")) {
                    String key = object.getString("name");
                    if (routeDestination.has(key)) {
                        JSONArray array = routeDestination.getJSONArray(key);
                        array.put(object);
                        map.put(key, array);
                        routeDestination.put(key, array);
                    } else {
                        JSONArray array = new JSONArray();
                        array.put(object);
                        map.put(key, array);
                        routeDestination.put(key, array);
                    }
                } else if (object.getString("category").equalsIgnoreCase("belt")) {
                    String key = object.getString("name");
                    if (routeDestination.has(key)) {
                        JSONArray array = routeDestination.getJSONArray(key);
                        array.put(object);
                        map.put(key, array);
                        routeDestination.put(key, array);
                    } else {
                        JSONArray array = new JSONArray();
                        array.put(object);
                        map.put(key, array);
                        routeDestination.put(key, array);
                    }
                }
            }
            String routeDestinationdata = routeDestination.toString();
            // Runs only when every entry parsed; a JSONException skips the write and returns the
            // partial map.
            FileReadWriteHelper.getInstance().writeToFile(routeDestination.toString(), "routedestinationsmart.json");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return map;
    }

    /**
     * Returns true below API 23, when context is null, or when every permission in PERMISSIONS is
     * granted; one missing grant returns false.
     */
    public static boolean hasPermissions(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context != null && PERMISSIONS != null) {
            for (String permission : PERMISSIONS) {
                if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Calendar read and write, the permissions needed to work with the calendar events that the
     * title-parsing methods read.
     */
    static String[] PERMISSIONS = {Manifest.permission.WRITE_CALENDAR, Manifest.permission.READ_CALENDAR};

    /**
     * The text in textView is the search key, trimmed of surrounding spaces.
     */
    public void noResultFoundDialog(TextView textView) {
        String originCode = textView.getText().toString().trim();
        // check for an airline message matching the searched flight
        try {
            JSONObject jsonObject = new JSONObject(Prefs.getFireFlyMsg());
            Timber.d("Tolan", "flight msg >> " + jsonObject.toString());
            if (jsonObject.getInt("status") == 1) {
                JSONArray jsonArray = jsonObject.getJSONArray("results");
                for (int i=0; i<jsonArray.length(); i++) {
                    JSONObject object = jsonArray.getJSONObject(i);
                    Timber.d("Tolan", "search key = " + originCode + ", flight code = " + object.getString("flight_code"));
                    // A message matches when the key starts with its flight_code or equals its
                    // flight_name ignoring case; the first match wins and no further message is
                    // checked.
                    if (originCode.startsWith(object.getString("flight_code")) || originCode.equalsIgnoreCase(object.getString("flight_name"))) {
                        showFlightPromptAlertDialog(object.getString(local.getKeyLocalized("title")), object.getString(local.getKeyLocalized("message")), object.getString(local.getKeyLocalized("url")));
                        return;
                    }
                }
                // Reached when status is 1 but no message matched; a different status or
                // unreadable JSON also ends in this generic dialog.
                showNoResultFoundMsgDialog();
            } else {
                showNoResultFoundMsgDialog();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            showNoResultFoundMsgDialog();
        }
    }

    public void showNoResultFoundMsgDialog() {
        // With a non-Activity context or a finishing Activity nothing is shown, which keeps the
        // builder from attaching to a window that cannot host it.
        if( mContext instanceof Activity && !((Activity) mContext).isFinishing() ) {
            {
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mContext);

                alertDialogBuilder.setTitle(local.getNameLocalized("belneVo"))
                        .setMessage(mContext.getString(R.string.NoResultFound))
                        .setNegativeButton(mContext.getString(R.string.OKAY), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });

                AlertDialog alertDialog = alertDialogBuilder.create();
                alertDialog.show();
            }
        }
    }

    /**
     * title, msg and url come from the matched message using the locale-chosen keys.
     */
    private void showFlightPromptAlertDialog(String title, String msg, final String url) {
        Timber.d("Tolan", "flight popup msg >> "+msg);
        if( mContext instanceof Activity && !((Activity) mContext).isFinishing() ) {
            {

                // A visible previous prompt is dismissed before the field is replaced, so at most
                // one prompt is on screen.
                if (dialog != null) {
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                        dialog = null;
                    }
                }

                // The no-title feature must be requested before setContentView, or Dialog rejects
                // it.
                dialog = new Dialog(mContext);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

                LayoutInflater inflater = (LayoutInflater) mContext
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View dialogView = inflater.inflate(R.layout.custom_alert_dialog, null, false);

                dialog.setCanceledOnTouchOutside(false);

                dialog.setContentView(dialogView);
                dialog.setCanceledOnTouchOutside(false);

                // The views are found through the dialog, since they exist only after
                // setContentView.
                TextView txtTitle = (TextView) dialog.findViewById(R.id.txtTitle);
                txtTitle.setText(title);

                TextView txtMsg = (TextView) dialog.findViewById(R.id.txtMsg);
                setTextFlightPromptMsg(txtMsg, msg, url);

                Button mBtnOK = (Button) dialog.findViewById(R.id.btnOk);
                mBtnOK.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

                dialog.show();
            }
        }
    }

    private void setTextFlightPromptMsg(TextView txtMsg, String msg, final String url) {
        // The HTML is parsed first so the keyword search runs on the visible text, not on the
        // tags.
        Spanned html = Html.fromHtml(msg);
        txtMsg.setText(html);
        msg = html.toString();

        // Span offsets are computed on the parsed text, so they index the text of this
        // SpannableString.
        SpannableString spannableString = new SpannableString(html);
        // Tapping the linked word opens url in the in-app browser; this cast needs mContext to be
        // an Activity, which the caller has already checked.
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View textView) {
                Helpers.openInternalBrowser((Activity) mContext, url);
            }
        };

        // English messages link the word "website"; other languages try two non-English keywords
        // and can link both.
        if (LocalizationHelper.isEnglish()) {
            int appSubIndex = Helpers.isInString("website", msg);
            // The span covers the keyword's length of characters ending at the index isInString
            // returns; for "website" that is the 7 characters before it.
            int startI = appSubIndex - "website".length();
            if (appSubIndex != -1) {
                int appSubIndexEnd = appSubIndex;
                spannableString.removeSpan(new UnderlineSpan());
                // Underline, click and blue color share the same range, so the linked word reads
                // as a link.
                spannableString.setSpan(new UnderlineSpan(), startI, appSubIndexEnd, 0);
                spannableString.setSpan(clickableSpan, startI, appSubIndexEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableString.setSpan(new ForegroundColorSpan(Color.BLUE), startI, appSubIndexEnd, 0);
            }
        } else {
            int appSubIndex = Helpers.isInString("网站", msg);
            int startI = appSubIndex - "网站".length();
            if (appSubIndex != -1) {
                int appSubIndexEnd = appSubIndex;
                spannableString.removeSpan(new UnderlineSpan());
                spannableString.setSpan(new UnderlineSpan(), startI, appSubIndexEnd, 0);
                spannableString.setSpan(clickableSpan, startI, appSubIndexEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableString.setSpan(new ForegroundColorSpan(Color.BLUE), startI, appSubIndexEnd, 0);
            }
            // The second keyword is searched on its own, so a message can carry a link on either
            // or both words.
            int appSubIndex2 = Helpers.isInString("官网", msg);
            int startI2 = appSubIndex2 - "官网".length();
            if (appSubIndex2 != -1) {
                int appSubIndexEnd = appSubIndex2;
                spannableString.removeSpan(new UnderlineSpan());
                spannableString.setSpan(new UnderlineSpan(), startI2, appSubIndexEnd, 0);
                spannableString.setSpan(clickableSpan, startI2, appSubIndexEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableString.setSpan(new ForegroundColorSpan(Color.BLUE), startI2, appSubIndexEnd, 0);
            }
        }

        txtMsg.setText(spannableString);
        // LinkMovementMethod makes the TextView pass taps to the ClickableSpan; without it the
        // link does not respond.
        txtMsg.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Fills the flipper with one text view per code-share flight and hides it and its label when
     * there are none or anything fails.
     */
    public void showCodeShareFlipper(String[] codeSharedFlights, ViewFlipper flipper, TextView txtCodeShared) {
        try {
            if (codeSharedFlights != null && codeSharedFlights.length > 0) {
                Typeface tf = Typeface.createFromAsset(mContext.getAssets(), "fonts/Lato-Regular.ttf");
                // Old views and animation are cleared so reuse of the same flipper does not keep
                // earlier flights.
                flipper.removeAllViews();
                flipper.clearAnimation();

                for (String string : codeSharedFlights) {
                    TextView tv = new TextView(mContext);
                    ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                    tv.setLayoutParams(lp);
                    // setTextAppearance(int) exists only from API 23, so older devices use the
                    // form that takes a Context.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
                        tv.setTextAppearance(mContext, R.style.Lato888);
                    else
                        tv.setTextAppearance(R.style.Lato888);
                    tv.setTypeface(tf);
                    tv.setText(string);
                    flipper.addView(tv);
                }

                if (codeSharedFlights.length > 0) {
                    if (txtCodeShared != null) {
                        txtCodeShared.setVisibility(View.VISIBLE);
                    }
                    flipper.setVisibility(View.VISIBLE);
                }
                // With two or more flights the views slide in every 2000 ms; with one there is
                // nothing to cycle, so flipping stops.
                if (codeSharedFlights.length > 1) {
                    Animation inAnim = AnimationUtils.loadAnimation(mContext, R.anim.slide_in_bottom);
                    flipper.setInAnimation(inAnim);
                    flipper.setFlipInterval(2000);
                    flipper.startFlipping();
                } else {
                    flipper.stopFlipping();
                }
            } else {
                if (txtCodeShared != null) {
                    txtCodeShared.setVisibility(View.GONE);
                }
                flipper.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            // Any error, such as a missing font asset, hides both views instead of showing a
            // half-built flipper.
            e.printStackTrace();
            if (txtCodeShared != null) {
                txtCodeShared.setVisibility(View.GONE);
            }
            flipper.setVisibility(View.GONE);
        }
    }

    /**
     * statusValue must not be null; an empty string gives a fully transparent color with alpha 0.
     */
    public static int getFlightStatusColor(String statusValue) {
        if (statusValue.length() == 0) {
            return Color.parseColor("#00000000");

        }
        int status = -1;
        // Matching is case-insensitive: cancelled, last call and gate closing share one color,
        // landed, boarding and gate open share another, and all other text gets a default.
        switch (statusValue.toLowerCase()) {
            case "cancelled":
                status = Color.parseColor("#EE3424");
                break;
            case "last call":
                status = Color.parseColor("#EE3424");
                break;
            case "gate closing":
                status = Color.parseColor("#EE3424");
                break;
            case "landed":
                status = Color.parseColor("#07B08F");
                break;
            case "boarding":
                status = Color.parseColor("#07B08F");
                break;
            case "gate open":
                status = Color.parseColor("#07B08F");
                break;
            default:
                status = Color.parseColor("#444444");

        }
        return status;
    }

    /**
     * Uses a fixed localized message with the scanning-error title and an upper-cased OK button
     * that only dismisses.
     */
    public void showFlightAddedDialog() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mContext);
        alertDialogBuilder.setTitle(R.string.ScanningError)
                .setMessage(local.getNameLocalized("This flight has already been added to My Trips."))
                .setPositiveButton(mContext.getString(R.string.OKAY).toUpperCase(), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                });

        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    /**
     * Only flow "2" can return true; other flows, or a date that does not parse as yyyy-MM-dd
     * HH:mm, return false.
     */
    public static boolean showPromotionOrNot(String flow, String date) {
        Timber.d("Tolan", "showPromotionOrNot flow = "+flow + "date : " +date);
        if ("2".equalsIgnoreCase(flow)){
            try {
                TimeZone tzone = TimeZone.getTimeZone("GMT+8");
                SimpleDateFormat sdformat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                sdformat.setTimeZone(tzone);

                // The current GMT+8 time is formatted and parsed back, which truncates it to the
                // minute like the flight date.
                String currentDate = sdformat.format(Calendar.getInstance(tzone).getTime());

                Timber.d("Tolan", "Compare date "+ currentDate + " and " + date);

                Date fireDate = sdformat.parse(currentDate);
                Date thisDate = sdformat.parse(date);
                long currentTime = fireDate.getTime();

                int timeDistance1 = CalculateTimeAgoHelper.getTimeDistance(thisDate.getTime());
                // 360 is added to the current time's distance, and the result is true when that
                // sum exceeds the flight date's distance from the same helper.
                int timeDistance = CalculateTimeAgoHelper.getTimeDistance(currentTime) + 360;

                Timber.d("Tolan", "Compare time "+ timeDistance + " and " + timeDistance1);

                if (timeDistance > timeDistance1) {
                    return true;
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
            return false;
        }else return false;
    }

    /**
     * Returns type3, type2 or type1 by how many minutes remain before the scheduled GMT+8 time,
     * and stores a matching code in Prefs; "nodata", a parse error or 120 minutes or less give
     * "no".
     */
    public static String setItineraryAlert(String flightSchedDatetime) {
        if (!flightSchedDatetime.equals("nodata")) {
            try {
                TimeZone tzone = TimeZone.getTimeZone("GMT+8");
                SimpleDateFormat sdformat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                sdformat.setTimeZone(tzone);

                Date flightDate = sdformat.parse(flightSchedDatetime);
                // Formatting then parsing now drops seconds, so the gap counts whole minutes from
                // the start of the current minute.
                Date currentDate = sdformat.parse(sdformat.format(Calendar.getInstance(tzone).getTime()));

                long diff = flightDate.getTime() - currentDate.getTime();

                // A flight already past gives a negative gap, which falls through every branch to
                // "no".
                long gap = TimeUnit.MILLISECONDS.toMinutes(diff);

                // Checked from the largest bound down: 270 minutes fails the 300 test, passes the
                // 240 test and returns type2.
                if (gap > 300) {
                    Prefs.setItineraryAlert("IT5PHR");
                    return "type3";
                } else if (gap > 240) {
                    Prefs.setItineraryAlert("IT45HR");
                    return "type2";
                } else if (gap > 120) {
                    Prefs.setItineraryAlert("IT23HR");
                    return "type1";
                }
            } catch (Exception e) {
                e.printStackTrace();
                return "no";
            }
        }
        return "no";
    }

    /**
     * Adds a "T" prefix when missing, so "2" and "T2" both give "terminal 2"; values outside T1 to
     * T4 come back in their T-prefixed form, for example "5" gives "T5".
     */
    public static String getTerminalLongName(String val) {
        String terminal = "T" + val;
        if (val.startsWith("T")) {
            terminal = val;
        }

        if (terminal.equals("T1")) {
            terminal = "terminal 1";
        } else if (terminal.equals("T2")) {
            terminal = "terminal 2";
        } else if (terminal.equals("T3")) {
            terminal = "terminal 3";
        } else if (terminal.equals("T4")) {
            terminal = "terminal 4";
        }

        return terminal;
    }

    /**
     * Derives tomorrow and yesterday from the day stored in Prefs, one calendar day either side in
     * GMT+8, using the current time when that day does not parse.
     */
    private void  CalculateDate() {
        today = Prefs.getTodayDate();

        String pattern = "yyyy-MM-dd";
        TimeZone tzone = TimeZone.getTimeZone("GMT+8");
        SimpleDateFormat sdformat = new SimpleDateFormat(pattern);
        sdformat.setTimeZone(tzone);

        Calendar cal = Calendar.getInstance(tzone);
        // The Calendar is reset from the same source before each shift, so yesterday is not
        // computed from the already advanced tomorrow.
        Date date = Helpers.stringToDate(today, pattern) != null ? Helpers.stringToDate(today, pattern) : new Date();
        cal.setTime(date);
        cal.add(Calendar.DATE, 1);

        tomorrow = sdformat.format(cal.getTime());

        cal.setTime(Helpers.stringToDate(today, pattern) != null ? Helpers.stringToDate(today, pattern) : new Date());
        cal.add(Calendar.DATE, -1);

        yesterday = sdformat.format(cal.getTime());
    }

    public String getToday() {
        return today;
    }

    /**
     * For example a today value of yyyy-MM-dd becomes yyyy-MM-ddT00:00:00+08:00.
     */
    public String getTodayRefTime() {
        return today + TIME_FORMAT;
    }

    public String getTomorrow() {
        return tomorrow;
    }

    public String getTomorrowRefTime() {
        return tomorrow + TIME_FORMAT;
    }

    public String getYesterday() {
        return yesterday;
    }

    public String getYesterdayRefTime() {
        return yesterday + TIME_FORMAT;
    }

    /**
     * Counts every active notification this app has posted. Below API 23, or on any failure, it
     * yields 0.
     */
    public int getAlertsNotificationCount() {
        int count = 0;
        try {
            // getActiveNotifications was added in API 23, which is why older versions skip it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
                StatusBarNotification[] notifications = notificationManager.getActiveNotifications();
                count = notifications.length;
            }
            Timber.d("Tolan : red dot >>> noti count "+ count);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return count;
    }
}
