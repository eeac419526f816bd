/*
 * Holds the data of a beacon-triggered region event. It adds the beacon's id, name, tag and
 * proximity to the zone fields of PIORegion. It also keeps two identifier sets, iBeacon (UUID,
 * major, minor) and Eddystone (two ids). Every value is a string with package-private accessors
 * and no validation, so any may be null until set.
 */
package com.evdenor.manager;

/**
 * A beacon region: the beacon and its iBeacon or Eddystone ids.
 */
class PIOBeaconRegion extends PIORegion {
    private String beaconId;
    private String beaconName;
    private String beaconTag;
    private String beaconProximity;
    /**
     * iBeacon identifiers are held as text, so major and minor are not range-checked here.
     */
    private String iBeaconUUID;
    private String iBeaconMajor;
    private String iBeaconMinor;
    /**
     * Eddystone ids are likewise text, and nothing here checks which of the two identifier sets is
     * filled.
     */
    private String eddyStoneID1;
    private String eddyStoneID2;

    String getBeaconId() {
        return beaconId;
    }

    void setBeaconId(String beaconId) {
        this.beaconId = beaconId;
    }

    String getBeaconName() {
        return beaconName;
    }

    void setBeaconName(String beaconName) {
        this.beaconName = beaconName;
    }

    String getBeaconTag() {
        return beaconTag;
    }

    void setBeaconTag(String beaconTag) {
        this.beaconTag = beaconTag;
    }

    String getBeaconProximity() {
        return beaconProximity;
    }

    void setBeaconProximity(String beaconProximity) {
        this.beaconProximity = beaconProximity;
    }

    String getiBeaconUUID() {
        return iBeaconUUID;
    }

    void setiBeaconUUID(String iBeaconUUID) {
        this.iBeaconUUID = iBeaconUUID;
    }

    String getiBeaconMajor() {
        return iBeaconMajor;
    }

    void setiBeaconMajor(String iBeaconMajor) {
        this.iBeaconMajor = iBeaconMajor;
    }

    String getiBeaconMinor() {
        return iBeaconMinor;
    }

    void setiBeaconMinor(String iBeaconMinor) {
        this.iBeaconMinor = iBeaconMinor;
    }

    String getEddyStoneID1() {
        return eddyStoneID1;
    }

    void setEddyStoneID1(String eddyStoneID1) {
        this.eddyStoneID1 = eddyStoneID1;
    }

    String getEddyStoneID2() {
        return eddyStoneID2;
    }

    void setEddyStoneID2(String eddyStoneID2) {
        this.eddyStoneID2 = eddyStoneID2;
    }
}
