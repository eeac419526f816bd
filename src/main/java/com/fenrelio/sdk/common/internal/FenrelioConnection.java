/*
 * Holds one region's set of service addresses and builds a few endpoint addresses from them.
 * getInstance lazily creates one shared instance set to "EU1", while create returns a separate
 * instance for any region. setRegion fills every address from a fixed table for "EU1", "SEA1" or
 * "SEA2". If the "fenrelio.services" system property is set, it then moves all of them under that
 * base. The per-address setters override single entries, but only until the next setRegion call
 * rewrites them.
 */
package com.fenrelio.sdk.common.internal;

import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

/**
 * A data structure containing the service addresses.
 */
@SuppressWarnings({"unused", "WeakerAccess"})
public class FenrelioConnection {
    // Shared instance, created on the first getInstance call and set to region "EU1"; instances
    // made by create are never stored here.
    private static FenrelioConnection INSTANCE = null;

    private Uri nddUri;
    private Uri beaconsUri;
    private Uri routeTileUri;
    private Uri mapTileUri;
    private Uri metaUri;
    private Uri eidUpdaterUri;
    private Uri styleUri;
    private Uri offlineBundleUri;
    // Relative path that is appended to the map data host to form styleUri, so getStylePath always
    // matches the tail of the table-built style address.
    private String stylePath;
    private Uri rssiConfigUri;

    public static FenrelioConnection getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new FenrelioConnection();
            INSTANCE.setRegion("EU1");
        }
        return INSTANCE;
    }

    public static FenrelioConnection create(String region) {
        FenrelioConnection connection = new FenrelioConnection();
        connection.setRegion(region);
        return connection;
    }

    private FenrelioConnection() {
    }

    // The region must not be null, because region.equals would throw. For a name outside the three
    // known ones, the addresses keep their previous values, which are null on a fresh instance,
    // and stylePath is still reset.
    public void setRegion(String region) {
        stylePath = "style/default.json";

        // Which region schema to use?
        if (region.equals("EU1")) {
            nddUri = Uri.parse("https://ndd.eu.indoor-maps.example/");
            beaconsUri = Uri.parse("https://beacons2.eu.indoor-maps.example/");
            routeTileUri = Uri.parse("https://routes.eu.indoor-maps.example/");
            mapTileUri = Uri.parse("https://mapdata.eu.indoor-maps.example/");
            metaUri = Uri.parse("https://meta2.eu.indoor-maps.example/meta/v2/");
            eidUpdaterUri = Uri.parse("https://eidupdates.eu.indoor-maps.example/");
            styleUri = Uri.parse("https://mapdata.eu.indoor-maps.example/" + stylePath);
            offlineBundleUri = Uri.parse("https://offline.eu.indoor-maps.example/sp_offline_data.sff");
            rssiConfigUri = Uri.parse("https://mapdata.eu.indoor-maps.example/general/rssi_corrections.json");
        } else if (region.equals("SEA1")) {
            nddUri = Uri.parse("https://ndd.sg.indoor-maps.example/");
            beaconsUri = Uri.parse("https://beacons.sg.indoor-maps.example/");
            routeTileUri = Uri.parse("https://routes.sg.indoor-maps.example/");
            mapTileUri = Uri.parse("https://mapdata.sg.indoor-maps.example/");
            metaUri = Uri.parse("https://meta.sg.indoor-maps.example/meta/");
            eidUpdaterUri = Uri.parse("https://eidupdates.sg.indoor-maps.example/");
            styleUri = Uri.parse("https://mapdata.sg.indoor-maps.example/" + stylePath);
            offlineBundleUri = Uri.parse("https://offline.sg.indoor-maps.example/sp_offline_data.sff");
            rssiConfigUri = Uri.parse("https://mapdata.sg.indoor-maps.example/general/rssi_corrections.json");
        } else if (region.equals("SEA2")) {
            nddUri = Uri.parse("https://ndd.sg2.indoor-maps.example/");
            beaconsUri = Uri.parse("https://beacons.sg2.indoor-maps.example/");
            routeTileUri = Uri.parse("https://routes.sg2.indoor-maps.example/");
            mapTileUri = Uri.parse("https://mapdata.sg2.indoor-maps.example/");
            metaUri = Uri.parse("https://meta.sg2.indoor-maps.example/meta/");
            eidUpdaterUri = Uri.parse("https://eidupdates.sg2.indoor-maps.example/");
            styleUri = Uri.parse("https://mapdata.sg2.indoor-maps.example/" + stylePath);
            offlineBundleUri = Uri.parse("https://offline.sg2.indoor-maps.example/sp_offline_data.sff");
            rssiConfigUri = Uri.parse("https://mapdata.sg2.indoor-maps.example/general/rssi_corrections.json");
        }

        // Setting: the system property "fenrelio.services" (e.g. http://127.0.0.1:18084) serves every
        // address from that base instead, the region's host name becoming the first path segment.
        String services = System.getProperty("fenrelio.services");
        // The nddUri null check skips rebasing when no region has ever matched, so rebase is never
        // handed a null Uri on a fresh instance.
        if (services != null && nddUri != null) {
            nddUri = rebase(services, nddUri);
            beaconsUri = rebase(services, beaconsUri);
            routeTileUri = rebase(services, routeTileUri);
            mapTileUri = rebase(services, mapTileUri);
            metaUri = rebase(services, metaUri);
            eidUpdaterUri = rebase(services, eidUpdaterUri);
            styleUri = rebase(services, styleUri);
            offlineBundleUri = rebase(services, offlineBundleUri);
            rssiConfigUri = rebase(services, rssiConfigUri);
        }
    }

    // Keeps only the host and path of the original and drops its scheme, port and query. For
    // example, base B and a meta address with host H and path "/meta/v2/" become "B/H/meta/v2/".
    // The trailing slash survives, which the meta getters below rely on.
    private static Uri rebase(String base, Uri uri) {
        return Uri.parse(base + "/" + uri.getHost() + uri.getPath());
    }

    public Uri getNddUri() {
        return nddUri;
    }

    public void setNddUri(Uri uri) {
        this.nddUri = uri;
    }

    public Uri getBeaconsUri() {
        return beaconsUri;
    }

    public void setBeaconsUri(Uri uri) {
        this.beaconsUri = uri;
    }

    public Uri getRouteTileUri() {
        return routeTileUri;
    }

    public void setRouteTileUri(Uri uri) {
        this.routeTileUri = uri;
    }

    public Uri getMapTileUri() {
        return mapTileUri;
    }

    public void setMapTileUri(Uri uri) {
        this.mapTileUri = uri;
    }

    public Uri getMetaUri() {
        return metaUri;
    }

    public void setMetaUri(Uri uri) {
        this.metaUri = uri;
    }

    public void setStyleUri(Uri style) {
        this.styleUri = style;
    }

    public Uri getStyleUri() {
        return this.styleUri;
    }

    public void setRssiCorrectionUri(Uri uri) {
        this.rssiConfigUri = uri;
    }

    public Uri getRssiCorrectionUri() {
        return rssiConfigUri;
    }

    public void setEidUpdaterUri(Uri uri) {
        this.eidUpdaterUri = uri;
    }

    public Uri getEidUpdaterUri() {
        return eidUpdaterUri;
    }

    public void setOfflineBundleUri(Uri uri) {
        this.offlineBundleUri = uri;
    }

    public Uri getOfflineBundleUri() {
        return this.offlineBundleUri;
    }

    // Appends "buildings" straight onto metaUri, so metaUri must end in "/" as every table entry
    // does; ".../meta/v2/" gives ".../meta/v2/buildings". It throws if metaUri is null.
    public Uri getMetaBuildingsUri() {
        return Uri.parse(metaUri.toString() + "buildings");
    }

    public Uri getMetaPoisUri() {
        return Uri.parse(metaUri.toString() + "pois");
    }

    public String getStylePath() {
        return stylePath;
    }

    // Builds a new list of eight addresses in a fixed order, which may include nulls.
    // offlineBundleUri is not part of it.
    public List<Uri> getAll() {
        List<Uri> all = new ArrayList<>();
        all.add(nddUri);
        all.add(beaconsUri);
        all.add(routeTileUri);
        all.add(mapTileUri);
        all.add(metaUri);
        all.add(styleUri);
        all.add(rssiConfigUri);
        all.add(eidUpdaterUri);
        return all;
    }
}
