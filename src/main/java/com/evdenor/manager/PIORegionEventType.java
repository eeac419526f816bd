package com.evdenor.manager;

/**
 * The region events reported to the push server.
 */
enum PIORegionEventType {
    GEOFENCE_ENTRY, GEOFENCE_EXIT, BEACON_ENTRY, BEACON_EXIT
}
