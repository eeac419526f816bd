package com.evveria.model;

import java.util.HashMap;

/** A row of the smart-alert list (keys img, name(_zh), itinerary, location, description(_zh), time). */
public class ChildItem {
    private final HashMap<String, Object> map;

    public ChildItem(HashMap<String, Object> map) {
        this.map = map;
    }

    public HashMap<String, Object> getMap() {
        return map;
    }
}
