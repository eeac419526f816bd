/*
 * Base data holder for region events. It keeps the source, zone id, zone name and dwell time as
 * strings, plus a map of extra key-value pairs. PIOGeoRegion and PIOBeaconRegion extend it.
 */
package com.evdenor.manager;

import java.util.Map;

/**
 * A zone region: where the event came from, its zone, dwell time and up to five custom extras.
 */
class PIORegion {
    private String source;
    private String zoneId;
    private String zoneName;
    private String dwellTime;
    /**
     * The map is stored by reference as given, so later changes by the caller show through
     * getExtra.
     */
    private Map<String, String> extra;

    String getSource() {
        return source;
    }

    void setSource(String source) {
        this.source = source;
    }

    String getZoneId() {
        return zoneId;
    }

    void setZoneId(String zoneId) {
        this.zoneId = zoneId;
    }

    String getZoneName() {
        return zoneName;
    }

    void setZoneName(String zoneName) {
        this.zoneName = zoneName;
    }

    String getDwellTime() {
        return dwellTime;
    }

    void setDwellTime(String dwellTime) {
        this.dwellTime = dwellTime;
    }

    Map<String, String> getExtra() {
        return extra;
    }

    void setExtra(Map<String, String> extra) {
        this.extra = extra;
    }
}
