/*
 * Holds the levels of one indoor building, keyed by level number, and tracks which level is
 * active. addLevel fills the map. The active and default level getters look numbers up in that
 * map, so they return null until a matching level has been added. The default level falls back to
 * the lowest added number when the configured one is absent.
 */
package com.fenrelio.sdk.maps.model;

import com.fenrelio.sdk.utils.internal.Monitor;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * Level management holder class.
 */
public class IndoorBuilding {
    private final int defaultLevelNumber;
    /**
     * Holds a level number, not a position in a list. It stays 0 until setActiveLevelIndex accepts
     * another number, so getActiveLevel returns null if no level 0 was added.
     */
    private int activeLevelIndex = 0;
    final String buildingId;
    private HashMap<Integer, IndoorLevel> levels = new HashMap<Integer, IndoorLevel>();

    public IndoorBuilding(String buildingId, int defaultLevelNumber) {
        this.buildingId = buildingId;
        this.defaultLevelNumber = defaultLevelNumber;
    }

    @Override
    public String toString() {
        return IndoorBuilding.class.getSimpleName() + "@" + Integer.toHexString(this.hashCode()) + " [id=" + buildingId + ", activeLevel=" + activeLevelIndex + "]";
    }

    public IndoorLevel getActiveLevel() {
        return levels.get(activeLevelIndex);
    }

    public IndoorLevel getDefaultLevel() {
        return levels.get(getDefaultLevelIndex());
    }

    public int getActiveLevelIndex() {
        return activeLevelIndex;
    }

    public int getDefaultLevelIndex() {
        // Example: with levels -1, 2 and 3 and a default of 0, this returns -1. With no levels at
        // all, the configured number is returned even though no level matches it.
        if (!levels.containsKey(defaultLevelNumber) && !levels.isEmpty()) {
            int min = Integer.MAX_VALUE;
            for (int value : levels.keySet()) {
                min = (value < min) ? value : min;
            }
            return min;
        }
        return defaultLevelNumber;
    }

    public Map<Integer, IndoorLevel> getLevels() {
        // Returns the live map, so changes made by callers affect this building directly.
        return levels;
    }

    public void addLevel(IndoorLevel level) {
        // A level whose number was already added replaces the earlier level.
        levels.put(level.getNumber(), level);
    }

    public boolean isUnderground() {
        for (int number : levels.keySet()) {
            if (number >= 0) {
                return false;
            }
        }
        // Also returns true when no levels have been added.
        return true;
    }

    public void setActiveLevelIndex(int levelIndex) {
        if (hasLevelIndex(levelIndex)) {
            activeLevelIndex = levelIndex;
        } else {
            Monitor.add("[ ERROR ]", "Building " + this + " has no level index: " + levelIndex);
        }
    }

    public String getId() {
        return buildingId;
    }

    public boolean hasLevelIndex(int levelIndex) {
        Collection<IndoorLevel> values = levels.values();
        for (IndoorLevel level : values) {
            if (level.getNumber() == levelIndex) {
                return true;
            }
        }
        return false;
    }
}
