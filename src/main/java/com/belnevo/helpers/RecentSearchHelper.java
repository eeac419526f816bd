/*
 * Keeps one kind of recent search in the private preferences file "recent_search", under the enum
 * constant's name, as a Gson JSON list of string-to-string maps. Every public method reads the
 * whole list with load, changes it in memory and, if it changes anything, writes it all back with
 * store. Newest-first order comes from sorting on each entry's "order" value each time the list is
 * read, not from where entries sit in the stored list.
 */
package com.belnevo.helpers;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * The user's recent searches of one kind, newest first ("order" is the save time in milliseconds). An entry is
 * known by its English text ("suggestion"); the flight search's own entries carry recent_search_type "flight".
 */
public class RecentSearchHelper {
    public enum RecentType {SMART_SEARCH}

    /** Entries kept at most. */
    static final int MAX_ENTRIES = 10;

    private final SharedPreferences prefs;
    private final String key;
    private final Gson gson = new Gson();

    public RecentSearchHelper(Context context, RecentType type) {
        prefs = context.getApplicationContext().getSharedPreferences("recent_search", Context.MODE_PRIVATE);
        key = type.name();
    }

    /**
     * Starts from "[]" when nothing is stored, and turns a null parse result into an empty list,
     * so callers always get a list they can add to.
     */
    private ArrayList<HashMap<String, String>> load() {
        ArrayList<HashMap<String, String>> list = gson.fromJson(prefs.getString(key, "[]"),
                new TypeToken<ArrayList<HashMap<String, String>>>() {
                }.getType());
        return list == null ? new ArrayList<HashMap<String, String>>() : list;
    }

    /**
     * apply writes in the background, but the in-memory preferences already hold the new text, so
     * a load right after sees it.
     */
    private void store(ArrayList<HashMap<String, String>> list) {
        prefs.edit().putString(key, gson.toJson(list)).apply();
    }

    /** Adds an entry; the oldest ones beyond MAX_ENTRIES are dropped. */
    public void saveRecentSearch(HashMap<String, ?> item) {
        // Values are stored as text, and null becomes "", so a later load gets back the same kind
        // of map whatever the caller passed in.
        HashMap<String, String> entry = new HashMap<>();
        for (Map.Entry<String, ?> e : item.entrySet()) {
            entry.put(e.getKey(), e.getValue() == null ? "" : String.valueOf(e.getValue()));
        }
        // The new entry goes first, and trimming drops from the end of the sorted list. With 10
        // entries stored, the 11th is added and the one with the smallest order is removed.
        ArrayList<HashMap<String, String>> list = getOrderedRecentSearch();
        list.add(0, entry);
        while (list.size() > MAX_ENTRIES) {
            list.remove(list.size() - 1);
        }
        store(list);
    }

    public boolean checkRecentSearch(String text) {
        // A null text never matches, so it gives false.
        for (HashMap<String, String> item : load()) {
            if (text != null && text.equals(item.get("suggestion"))) {
                return true;
            }
        }
        return false;
    }

    public void deleteRecentSearch(String text) {
        // Removes every entry whose suggestion equals the text, not just the first one. A null
        // text removes nothing, but the list is still written back.
        ArrayList<HashMap<String, String>> list = load();
        Iterator<HashMap<String, String>> it = list.iterator();
        while (it.hasNext()) {
            if (text != null && text.equals(it.next().get("suggestion"))) {
                it.remove();
            }
        }
        store(list);
    }

    public void deleteRecentSearch(HashMap<String, String> item) {
        ArrayList<HashMap<String, String>> list = load();
        // Takes out the first stored map whose keys and values all equal the given map's.
        list.remove(item);
        store(list);
    }

    public void deleteAllRecentSearch() {
        store(new ArrayList<HashMap<String, String>>());
    }

    /** All entries, newest first. */
    public ArrayList<HashMap<String, String>> getOrderedRecentSearch() {
        ArrayList<HashMap<String, String>> list = load();
        // The comparison is reversed to give descending order. Collections.sort is stable, so
        // entries with equal order keep their stored order.
        Collections.sort(list, (a, b) -> Long.compare(order(b), order(a)));
        return list;
    }

    /** The flight search's entries, newest first. */
    public ArrayList<HashMap<String, String>> getFlightRecentSearchList() {
        ArrayList<HashMap<String, String>> flights = new ArrayList<>();
        for (HashMap<String, String> item : getOrderedRecentSearch()) {
            if ("flight".equals(item.get("recent_search_type"))) {
                flights.add(item);
            }
        }
        return flights;
    }

    private static long order(HashMap<String, String> item) {
        try {
            // A missing "order" (parseLong of null) or a value that is not a number both count as
            // 0, so such entries sort last.
            return Long.parseLong(item.get("order"));
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
