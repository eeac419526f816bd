/*
 * Holds one car park as Gson reads it from the availability reply. The space counts and
 * coordinates are kept as text, just as they arrive.
 */
package com.belnevo.model;

import com.google.gson.annotations.SerializedName;

/** A car park of carpark/availability/all-terminals; title is the terminal heading it is listed under. */
public class CarparkAvailability {
    /**
     * The only field with a setter, so code outside this class can put a car park under a terminal
     * heading after reading.
     */
    private String title;
    private String name;
    private String name_zh;
    /**
     * Reads either "general" or "general_spaces". When written back by Gson, the field uses
     * "general".
     */
    @SerializedName(value = "general", alternate = {"general_spaces"})
    private String generalSpaces;
    /**
     * Likewise reads "accessible" or "accessible_spaces", and is written as "accessible".
     */
    @SerializedName(value = "accessible", alternate = {"accessible_spaces"})
    private String accessibleSpaces;
    private String message;
    private String message_zh;
    private String lat;
    private String lng;

    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getName() { return name; }
    public String getName_zh() { return name_zh; }
    public String getGeneralSpaces() { return generalSpaces; }
    public String getAccessibleSpaces() { return accessibleSpaces; }
    public String getMessage() { return message; }
    public String getMessage_zh() { return message_zh; }
    public String getLat() { return lat; }
    public String getLng() { return lng; }
}
