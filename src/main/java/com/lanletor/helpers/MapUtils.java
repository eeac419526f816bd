/*
 * Keeps one shared instance whose construction starts two background loads: one turns the route
 * destination file plus two bundled files into lists of metadata grouped by key, and the other
 * streams the wayfinding GeoJSON into a list of features. Each load publishes its result into a
 * static field on the main thread, so both fields are null until their task finishes. Separately,
 * loadRouteData parses the route file synchronously into an instance list, which the ref and title
 * lookups read. getMetaFeature turns a GeoJSON feature's properties into a display feature, and
 * static helpers ease a map's camera either to a fixed rectangle or to a feature's coordinates.
 */
package com.lanletor.helpers;

import android.content.Context;
import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.util.ArrayMap;

import com.lanletor.models.FeatureWrapper;
import com.lanletor.models.Metadata;
import com.google.common.base.Strings;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.belnevo.R;
import com.belnevo.helpers.FileReadWriteHelper;
import com.belnevo.helpers.LocalizationHelper;
import com.belnevo.main.Application;
import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.mapbox.mapboxsdk.camera.CameraUpdateFactory;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.geometry.LatLngBounds;
import com.mapbox.services.commons.geojson.Feature;
import com.mapbox.services.commons.geojson.Geometry;
import com.mapbox.services.commons.geojson.custom.GeometryDeserializer;
import com.mapbox.services.commons.geojson.custom.PositionDeserializer;
import com.mapbox.services.commons.models.Position;
import com.fenrelio.sdk.maps.FenrelioMap;
import com.fenrelio.sdk.meta.MetaFeature;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

public class MapUtils {
    /**
     * Created lazily by getInstance; creating it also starts both loader tasks.
     */
    private static MapUtils instance;
    private static final String TAG = "MapUtils";

    /**
     * Corners of the fixed rectangle that moveCameraToPosition fits the camera to.
     */
    private static LatLng NE_LIMIT = new LatLng(1.368526, 103.996496);
    private static LatLng SW_LIMIT = new LatLng(1.346216, 103.981133);

    /**
     * Set by loadRouteData and read by getMetadataValue, getFeatureTitle and getRouteData.
     */
    private List<Metadata> metadatas;
    /**
     * Replaced with a new localizer each time loadRouteData or parseRouteData runs.
     */
    private static LocalizationHelper local;

    /**
     * Assigned by LoadGeoJsonTask.onPostExecute on the main thread; stays null until that task
     * completes.
     */
    public static List<Feature> geojson;
    /**
     * Assigned by LoadRouteDataTask.onPostExecute; each key holds every parsed entry that produced
     * that key, in file order.
     */
    public static ArrayMap<String, ArrayList<Metadata>> metamap;

    /**
     * The first call builds the instance and so starts the background loads; later calls return
     * the same object.
     */
    public static MapUtils getInstance() {
        if (instance == null) {
            instance = new MapUtils();
        }
        return instance;
    }

    private MapUtils() {
        // AsyncTask.execute is meant to be called from the main thread, and with the default
        // executor the two tasks run one after the other.
        new LoadRouteDataTask().execute();
        new LoadGeoJsonTask().execute();
    }

    /**
     * Streams the top-level array one element at a time through Gson, keeps only entries with a
     * category, and sets a display name on each. If anything throws, parsing stops, and the
     * entries read up to that point still become metadatas and the return value.
     */
    public List<Metadata> loadRouteData(Context context){
        local = new LocalizationHelper(Application.getInstance());
        List<Metadata> metadataList = new ArrayList<>();

        try {
            String content = FileReadWriteHelper.readAutoUpdateFile("route_destination-nd.json");
            JsonReader reader = new JsonReader(new StringReader(content));

            Gson gson = new GsonBuilder().create();
            reader.beginArray();
            while (reader.hasNext()) {
                Metadata metadata = gson.fromJson(reader, Metadata.class);

                // Entries whose category is null or empty are dropped here and never reach
                // metadatas.
                if (!Strings.isNullOrEmpty(metadata.getCategory())) {

                    String name = metadata.getName();
                    String nameZh = metadata.getNameZh();
                    // Only these three categories get a prefix; any other category keeps its raw
                    // names. For example, a gate named "A1" is shown as "Gate A1", with the
                    // localized form built from the localizer's word for "gate" plus nameZh.
                    switch (metadata.getCategory()) {
                        case "belt":
                            name = String.format("%s, %s", "Baggage Claim, Belt", metadata.getName());
                            nameZh = String.format("%s, %s", local.getNameLocalized("Baggage Claim, Belt"), metadata.getNameZh());
                            break;
                        case "checkin":
                            name = String.format("%s %s", "Checkin", metadata.getName());
                            nameZh = String.format("%s %s", local.getNameLocalized(metadata.getCategory()), metadata.getName());
                            break;
                        case "gate":
                            name = String.format("%s %s", "Gate", metadata.getName());
                            nameZh = String.format("%s %s", local.getNameLocalized(metadata.getCategory()), metadata.getNameZh());
                            break;
                    }
                    metadata.setDisplay(name, nameZh);
                    metadataList.add(metadata);
                }
            }
            reader.endArray();
            reader.close();
        }catch (Exception e){
            e.printStackTrace();
        }
        metadatas = metadataList;
        return metadataList;
    }

    @Nullable
    public Metadata getMetadataValue(String localRef){
        for (Metadata metadata : metadatas){
            String ref = metadata.getLocalRef();
            if (ref != null) {
                String altRef = ref.replace("L3a", "L3");
                if (localRef.equals(ref) || localRef.equals(altRef)) return metadata;
            }
        }
        return null;
    }

    @NonNull
    public FeatureWrapper getMetaFeature(Feature feature, LatLng latLng) {
        String localRef = feature.getStringProperty("localRef");
        // Position takes longitude first, following GeoJSON coordinate order.
        Position position = Position.fromCoordinates(latLng.getLongitude(), latLng.getLatitude());
        try {
            if (feature.hasProperty("center")) {
                try{
                    JSONObject jPoint = new JSONObject(feature.getStringProperty("center"));
                    JSONArray coordinates = jPoint.getJSONArray("coordinates");
                    // GeoJSON points store longitude at index 0 and latitude at index 1.
                    position = Position.fromCoordinates(coordinates.getDouble(0), coordinates.getDouble(1));
                }catch (JSONException | NullPointerException exception) {
                    exception.printStackTrace();
                }
            } else {
                // The cast succeeds only for point geometries; for any other shape the
                // ClassCastException is caught and the tapped position stays.
                position = (Position) feature.getGeometry().getCoordinates();
            }
        }catch (NullPointerException | ClassCastException e){ e.printStackTrace(); }
        String alt_ref = localRef;
        // "tags" holds a JSON array stored as a string, so it is decoded a second time here into
        // the tag list.
        String[] data_list = new Gson().fromJson(feature.getProperty("tags").getAsString(), String[].class);
        // layerIndex must parse as an integer; otherwise NumberFormatException leaves this method.
        MetaFeature metaFeature = new MetaFeature.Builder()
            .title(feature.hasProperty("title") ? feature.getStringProperty("title") : alt_ref)
            .latitude(position.getLatitude())
            .longitude(position.getLongitude())
            .tags(new ArrayList<>(Arrays.asList(data_list)))
            .floor(Integer.parseInt(feature.getStringProperty("layerIndex")))
            .building(feature.getStringProperty("buildingRef")).build();

        return new FeatureWrapper(localRef, metaFeature);
    }


    /**
     * Fits the camera to the rectangle spanned by NE_LIMIT and SW_LIMIT with zero padding, easing
     * over 5000 ms.
     */
    public static void moveCameraToPosition(FenrelioMap fenrelioMap, MetaFeature feature) {
        LatLngBounds bounds = new LatLngBounds.Builder()
                .include(NE_LIMIT)
                .include(SW_LIMIT)
                .build();
        fenrelioMap.getMapboxMap().easeCamera(CameraUpdateFactory.newLatLngBounds(bounds, 0), 5000);

    }

    /**
     * Centers on the feature at zoom 12 with the fixed bearing, using the map's default easing
     * duration.
     */
    public static void loadOverAllTerminalView(FenrelioMap fenrelioMap, MetaFeature feature) {
        fenrelioMap.getMapboxMap().easeCamera(CameraUpdateFactory
                .newCameraPosition(new CameraPosition.Builder()
                        .target(new LatLng(feature.getLatitude(),feature.getLongitude()))
                        .bearing(292.951097)
                        .zoom(12)
                        .build()));
    }


    /**
     * Centers on the feature at the close zoom of 18 with the same fixed bearing used by the
     * overview helper.
     */
    public static void moveCameraTo(FenrelioMap fenrelioMap, MetaFeature feature) {
        fenrelioMap.getMapboxMap().easeCamera(CameraUpdateFactory
                .newCameraPosition(new CameraPosition.Builder()
                        .target(new LatLng(feature.getLatitude(),feature.getLongitude()))
                        .bearing(292.951097)
                        .zoom(18)
                        .build()));
    }

    /**
     * Same target, bearing and zoom as moveCameraTo.
     */
    public static void moveCameraToForT1(FenrelioMap fenrelioMap, MetaFeature feature) {
        fenrelioMap.getMapboxMap().easeCamera(CameraUpdateFactory
                .newCameraPosition(new CameraPosition.Builder()
                        .target(new LatLng(feature.getLatitude(),feature.getLongitude()))
                        .bearing(292.951097)
                        .zoom(18)
                        .build()));
    }

    /**
     * Sets only the target and eases over 600 ms.
     */
    public static void moveCameraToFeature(FenrelioMap fenrelioMap, MetaFeature feature) {
        fenrelioMap.getMapboxMap().easeCamera(CameraUpdateFactory
                        .newCameraPosition(new CameraPosition.Builder()
                                .target(new LatLng(feature.getLatitude(),feature.getLongitude()))
                                .build()), 600);

    }

    /**
     * Parses on first use; since loadRouteData always assigns a list, later calls return the
     * stored list without reading the file again.
     */
    public List<Metadata> getRouteData() {
        if (metadatas == null) loadRouteData(Application.getInstance());
        return metadatas;
    }

    /**
     * Expects a two-character terminal code, one separator character, then the level. Tracing
     * "T1-3a": term is "T1", so index is the Terminal string plus " 1"; apt is "3a", which becomes
     * "3 (Transit) ". A null or too-short input is caught, and the result is "".
     */
    public static String longFormTerminal(Context context, String level) {
        String convertLevel = "";
        try {
            String term = level.substring(0, 2);
            String index = context.getString(R.string.Terminal)+" "+term.substring(1);
            String apt = level.substring(3);
            if (apt.contains("a")) apt = apt.replace("a", " (Transit) ");
            convertLevel = String.format("%s %s", index, context.getResources().getString(R.string.Level)+" "+apt);
        } catch (NullPointerException | IndexOutOfBoundsException e) { }
        return convertLevel;
    }

    /**
     * Returns the localized name of the metadata matching key, or def when getMetadataValue finds
     * nothing.
     */
    public String getFeatureTitle(String key, String def) {
        Metadata value = getMetadataValue(key);
        if (value != null) return  value.getLocalizedName();
        return def;
    }

    //--------Async Task--------//

    private static class LoadRouteDataTask extends AsyncTask<String, Integer, Map>{
        private static final String TAG = "LoadRouteDataTask";

        @Override
        protected Map doInBackground(String... strings) {
            // Starts from the auto-update route file; the two bundled files are then merged in.
            // Because putAll replaces by key, a later file's list overwrites an earlier list under
            // the same key instead of being appended to it. A read failure for either bundled file
            // is logged and that file is skipped.
            Map map = parseRouteData(FileReadWriteHelper.readAutoUpdateFile("route_destination-nd.json"));
            try{
                map.putAll(parseRouteData(FileReadWriteHelper.getInstance().readFromStream("transfer_longues.json")));
            } catch (IOException e) {
                Timber.tag(TAG).d(e, "doInBackground: Failed to read transfer_longues.json");
                e.printStackTrace();
            }
            try{
                map.putAll(parseRouteData(FileReadWriteHelper.getInstance().readFromStream("mrtstation.json")));
            } catch (IOException e) {
                Timber.tag(TAG).d(e, "doInBackground: Failed to read mrtstation.json");
                e.printStackTrace();
            }
            return map;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            Timber.d(TAG, "onProgressUpdate() called with: values = [" + values + "]");
        }

        @Override
        protected void onPostExecute(Map o) {
            super.onPostExecute(o);
            // Runs on the main thread; the cast holds because the map returned from doInBackground
            // is the ArrayMap built by the first parseRouteData call.
            metamap = (ArrayMap<String, ArrayList<Metadata>>) o;
        }

        /**
         * Picks a grouping key per category: attraction uses mapItemID; amenities uses idForApp
         * for the four attraction values listed (compared ignoring case) and mapItemID for the
         * rest; citytrain uses idForApp; any other category uses the name. Unlike loadRouteData,
         * entries are not filtered by category. If an exception occurs, the map built so far is
         * returned.
         */
        private Map<String , ArrayList<Metadata>> parseRouteData(String content) {
            Map<String , ArrayList<Metadata>> hashMap = new ArrayMap<>();
            local = new LocalizationHelper(Application.getInstance());
            try {
                JsonReader reader = new JsonReader(new StringReader(content));
                Gson gson = new GsonBuilder().create();
                reader.beginArray();
                while (reader.hasNext()) {
                    Metadata metadata = gson.fromJson(reader, Metadata.class);
                    String key = null;
                    switch (metadata.getCategory()) {
                        case "attraction":
                            key = metadata.getMapItemID();
                            break;
                        case "amenities":
                            if(metadata.getAttraction().equalsIgnoreCase("atm") || metadata.getAttraction().equalsIgnoreCase("toilets") || metadata.getAttraction().equalsIgnoreCase("iShopChangi") || metadata.getAttraction().equalsIgnoreCase("carpark")) {
                                key = metadata.getIdForApp();
                            } else {
                                key = metadata.getMapItemID();
                            }
                            break;
                        case "citytrain":
                            key = metadata.getIdForApp();
                            break;
                        default:
                            key = metadata.getName();
                    }

                    // The list for a key is created the first time that key appears, so entries
                    // sharing a key accumulate in file order.
                    if (!hashMap.containsKey(key)) hashMap.put(key, new ArrayList<Metadata>());

                    String name = metadata.getName();
                    String nameZh = metadata.getNameZh();
                    // Applies the same display-name rules as loadRouteData, so the two loaders
                    // label entries identically.
                    switch (metadata.getCategory()) {
                        case "belt":
                            name = String.format("%s, %s", "Baggage Claim, Belt", metadata.getName());
                            nameZh = String.format("%s, %s", local.getNameLocalized("Baggage Claim, Belt"), metadata.getNameZh());
                            break;
                        case "checkin":
                            name = String.format("%s %s", "Checkin", metadata.getName());
                            nameZh = String.format("%s %s", local.getNameLocalized(metadata.getCategory()), metadata.getName());
                            break;
                        case "gate":
                            name = String.format("%s %s", "Gate", metadata.getName());
                            nameZh = String.format("%s %s", local.getNameLocalized(metadata.getCategory()), metadata.getNameZh());
                            break;
                    }
                    metadata.setDisplay(name, nameZh);
                    hashMap.get(key).add(metadata);

                }
                reader.endArray();
                reader.close();
            }catch (Exception e){
                e.printStackTrace();
            }
            return hashMap;
        }
    }

    private static class LoadGeoJsonTask extends AsyncTask<String, Integer, List>{
        private static final String TAG = "LoadGeoJsonTask";
        @Override
        protected List doInBackground(String... strings) {
            Timber.w("WAY FINDING", FileReadWriteHelper.readAutoUpdateFile("wayfinding.json"));
            return parseGeoJSON(FileReadWriteHelper.readAutoUpdateFile("wayfinding.json"));
        }

        /**
         * Walks the top-level object and reads only the "features" member (name compared ignoring
         * case), skipping every other member. Each object in that array becomes a Feature. The
         * inner loop stops at the first element that is not an object, and endArray then expects
         * the array to close. On IOException, the features read so far are returned.
         */
        private List<Feature> parseGeoJSON(String content) {
            Timber.d("WAY FINDING >> ", content);
            List<Feature> featureList = new ArrayList<>();
            try {
                GsonBuilder gsonBuilder = new GsonBuilder();
                // Geometry is an interface, so Gson needs these adapters to build positions and
                // concrete geometries from the JSON.
                gsonBuilder.registerTypeAdapter(Position.class, new PositionDeserializer());
                gsonBuilder.registerTypeAdapter(Geometry.class, new GeometryDeserializer());
                Gson gson = gsonBuilder.create();
                JsonReader reader = new JsonReader(new StringReader(content));
                reader.beginObject();
                while (reader.hasNext()){
                    if ("features".equalsIgnoreCase(reader.nextName())){
                        reader.beginArray();
                        while (reader.peek() == JsonToken.BEGIN_OBJECT)
                            featureList.add(gson.fromJson(reader, Feature.class));
                        reader.endArray();
                    } else {
                        reader.skipValue();
                    }
                }
                reader.endObject();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return featureList;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            Timber.d(TAG, "onProgressUpdate() called with: values = [" + values + "]");
        }

        @Override
        protected void onPostExecute(List geoJson) {
            super.onPostExecute(geoJson);
            // Runs on the main thread; only from this point is geojson non-null.
            geojson = geoJson;
        }
    }
}
