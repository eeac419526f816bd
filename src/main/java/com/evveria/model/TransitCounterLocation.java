package com.evveria.model;

/** Where a transit counter is on the map (map name, x, y) and the airline it checks in. */
public class TransitCounterLocation {
    private String mapname = "";
    private String x = "";
    private String y = "";
    private String checkinat = "";

    public TransitCounterLocation() {
    }

    public String getMapname() {
        return mapname;
    }

    public void setMapname(String mapname) {
        this.mapname = mapname;
    }

    public String getX() {
        return x;
    }

    public void setX(String x) {
        this.x = x;
    }

    public String getY() {
        return y;
    }

    public void setY(String y) {
        this.y = y;
    }

    public String getCheckinat() {
        return checkinat;
    }

    public void setCheckinat(String checkinat) {
        this.checkinat = checkinat;
    }

}
