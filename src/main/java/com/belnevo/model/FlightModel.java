/*
 * Holds one flight as Gson reads it, with JSON names mapped by the annotations. The getters return
 * the fields as stored, except getSlaves and getEventFlightNo, which replace a missing value.
 * setFlow is the only setter, so flow is the one field that can be changed after reading.
 */
package com.belnevo.model;

import com.google.gson.annotations.SerializedName;

/**
 * A flight of the web service's flight lists (search-flight, my-flight-new), read with Gson. flow "1" is an
 * arrival, "2" a departure; slaves are the codeshare flight numbers.
 */
public class FlightModel {
    /**
     * Public, like scheduledDate, so code outside this class can read and write these two fields
     * directly.
     */
    public String flightno;
    @SerializedName("scheduled_date")
    public String scheduledDate;
    @SerializedName("scheduled_time")
    private String scheduledTime;
    private String flow;
    private String status;
    /**
     * Read from "status_en", and returned by getStatus_en next to the plain status.
     */
    @SerializedName("status_en")
    private String statusEn;
    private String origin;
    private String destination;
    @SerializedName("display_time")
    private String displayTime;
    @SerializedName("display_date")
    private String displayDate;
    @SerializedName("display_airline")
    private String displayAirline;
    private String[] slaves;
    private String transit1;
    private String show;
    /** The flight number as written in an imported calendar event. */
    @SerializedName("event_flight_no")
    private String eventFlightNo;

    public String getFlightno() { return flightno; }
    public String getScheduledDate() { return scheduledDate; }
    public String getScheduledTime() { return scheduledTime; }
    public String getFlow() { return flow; }
    public void setFlow(String flow) { this.flow = flow; }
    public String getStatus() { return status; }
    public String getStatus_en() { return statusEn; }
    public String getOrigin() { return origin; }
    public String getDestination() { return destination; }
    public String getDisplayTime() { return displayTime; }
    public String getDisplayDate() { return displayDate; }
    public String getDisplayAirline() { return displayAirline; }
    /**
     * Gives a new empty array when the reply has no slaves, so callers can loop without a null
     * check.
     */
    public String[] getSlaves() { return slaves == null ? new String[0] : slaves; }
    public String getTransit1() { return transit1; }
    public String getShow() { return show; }
    /**
     * When the reply has no event_flight_no, the flight number is returned instead.
     */
    public String getEventFlightNo() { return eventFlightNo != null ? eventFlightNo : flightno; }
}
