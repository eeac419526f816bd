/*
 * Shop or dining entry whose own fields are filled by one of three constructors. Each constructor
 * sets a different subset of fields and leaves the rest null. There are no setters, so after
 * construction only the inherited map contents can change.
 */
package com.belnevo.model;

import java.util.HashMap;

/**
 * The fields are plain fields, not map entries, so the inherited HashMap stays empty unless a
 * caller puts into it. equals and hashCode come from HashMap, so two entries with different names
 * but equal map contents compare equal.
 */
public class ShopDine extends HashMap<String, Object> {
    // Shop Dine
    String imageURL;
    String name;
    String description;

    String distance;
    String status;
    String area;
    String terminal;
    String level;

    public ShopDine(String imageURL, String name, String description) {
        this.imageURL = imageURL;
        this.name = name;
        this.description = description;
    }

    public ShopDine(String name, String terminal, String level,
                    String area) {
        this.name = name;
        this.terminal = terminal;
        this.level = level;
        this.area = area;
    }

    public ShopDine(String imageURL, String name, String status,
                    String distance, String description) {
        this.imageURL = imageURL;
        this.name = name;
        this.status = status;
        this.distance = distance;
        this.description = description;
    }

    public String getImageURL() {
        return imageURL;
    }

    public String getName() {
        return name;
    }

    public String getStatus() {
        return status;
    }

    public String getDistance() {
        return distance;
    }

    public String getDescription() {
        return description;
    }

    public String getTerminal() {
        return terminal;
    }

    public String getLevel() {
        return level;
    }

    public String getArea() {
        return area;
    }
}
