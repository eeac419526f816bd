package com.evdenor.manager;

/**
 * Told of the server's reply to a region event request.
 */
interface PIORegionRequestCompletionListener {
    void onRegionRequestComplete(PIOInternalResponse response, String regionId, PIORegionEventType regionEventType,
                                 PIORegionException exception);
}
