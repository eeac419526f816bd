package com.evdenor.manager;

/**
 * Told when a region event was reported, with the exception when it was not.
 */
interface PIORegionCompletionListener {
    void onRegionReported(String regionId, PIORegionEventType eventType, PIORegionException exception);
}
