/*
 * Stores saved itineraries in the private preferences file "saved_itineraries": one entry per
 * itinerary, whose value is the Gson JSON of its list of string maps. Reading turns every entry of
 * the file back into a list. Deleting works either by key or by comparing the stored places.
 */
package com.belnevo.helpers;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * The user's saved itineraries: each is stored under its key ("<date>,,Created on <dd/MM/yy>,,<count>") as the
 * JSON list of its places.
 */
public class SavedItineraryHelper {
    public static final String CREATED_ON = "Created on ";
    private static final String PREFS = "saved_itineraries";
    /**
     * One Type value shared by every read, used so Gson builds ArrayList of HashMap rather than
     * its own generic collections.
     */
    private static final Type PLACES = new TypeToken<ArrayList<HashMap<String, String>>>() {
    }.getType();

    private final SharedPreferences prefs;
    private final Gson gson = new Gson();

    public SavedItineraryHelper(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public HashMap<String, ArrayList<HashMap<String, String>>> getAllSavedItineraryList() {
        HashMap<String, ArrayList<HashMap<String, String>>> all = new HashMap<>();
        // Every key in the file is treated as an itinerary, so this file must hold nothing else.
        for (Map.Entry<String, ?> e : prefs.getAll().entrySet()) {
            ArrayList<HashMap<String, String>> places = gson.fromJson(String.valueOf(e.getValue()), PLACES);
            all.put(e.getKey(), places);
        }
        return all;
    }

    public void saveItineararyList(String key, ArrayList<HashMap<String, String>> places) {
        prefs.edit().putString(key, gson.toJson(places)).apply();
    }

    public void deleteItineraryList(String key) {
        prefs.edit().remove(key).apply();
    }

    /** Deletes every saved itinerary whose places equal the given ones. */
    public void deleteItineraryListByValue(ArrayList<HashMap<String, String>> places) {
        SharedPreferences.Editor editor = prefs.edit();
        for (Map.Entry<String, ArrayList<HashMap<String, String>>> e : getAllSavedItineraryList().entrySet()) {
            // ArrayList.equals compares element by element in order, so the same places in a
            // different order do not match.
            if (places.equals(e.getValue())) {
                editor.remove(e.getKey());
            }
        }
        // All matching removals go into one editor and are applied together.
        editor.apply();
    }
}
