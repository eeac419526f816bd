package com.belnevo.model;

import java.util.HashMap;

/** One alert of the alerts list; its map holds img, name(_zh), description(_zh), itinerary, location and time. */
public class ChildItem {
    private final HashMap<String, Object> map;

    public ChildItem(HashMap<String, Object> map) {
        this.map = map;
    }

    public HashMap<String, Object> getMap() { return map; }
}
