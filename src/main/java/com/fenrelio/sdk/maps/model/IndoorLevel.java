package com.fenrelio.sdk.maps.model;

import com.fenrelio.sdk.maps.internal.OnIndoorLevelClickListener;

/**
 * One level of an {@link IndoorBuilding}: its id ("&lt;building&gt;-&lt;number&gt;"), level number and the
 * short name shown in the level picker.
 */
public class IndoorLevel {
    private final String id;
    private final int number;
    private final String shortName;
    /** The picker that made this level (null for the placeholder levels); levels don't call it back. */
    private final OnIndoorLevelClickListener listener;

    public IndoorLevel(String id, int number, String shortName, OnIndoorLevelClickListener listener) {
        this.id = id;
        this.number = number;
        this.shortName = shortName;
        this.listener = listener;
    }

    public String getId() {
        return id;
    }

    public int getNumber() {
        return number;
    }

    public String getShortName() {
        return shortName;
    }

    @Override
    public String toString() {
        return IndoorLevel.class.getSimpleName() + "@" + Integer.toHexString(hashCode()) + " [id=" + id + ", number=" + number + ", name=" + shortName + "]";
    }
}
