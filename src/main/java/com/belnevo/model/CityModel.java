/*
 * Describes one city, keyed by its airport code, with English and Chinese names, a display flag
 * and coordinates kept as text. Its getters and setters only store and return values.
 */
package com.belnevo.model;

import org.json.JSONObject;

/** A city of the city list (city.json) by its airport code; json is the entry as read. */
public class CityModel {
    /**
     * Public and set by no method here, so it is null until a caller assigns it.
     */
    public JSONObject json;
    private String code;
    private String name;
    private String nameZH;
    private String nameZH_Hant;
    /**
     * A plain boolean, so a city that never gets a value counts as not displayed.
     */
    private boolean display;
    /**
     * Kept as text, like lng, so callers must parse both before using them as numbers.
     */
    private String lat;
    private String lng;

    public String getCode() { return code; }
    public void setCode(String code) { this.code = code; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getNameZH() { return nameZH; }
    public void setNameZH(String nameZH) { this.nameZH = nameZH; }
    public String getNameZH_Hant() { return nameZH_Hant; }
    public void setNameZH_Hant(String nameZH_Hant) { this.nameZH_Hant = nameZH_Hant; }
    public boolean isDisplay() { return display; }
    public void setDisplay(boolean display) { this.display = display; }
    public String getLat() { return lat; }
    public void setLat(String lat) { this.lat = lat; }
    public String getLng() { return lng; }
    public void setLng(String lng) { this.lng = lng; }
}
