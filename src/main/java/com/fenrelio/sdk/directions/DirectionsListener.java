package com.fenrelio.sdk.directions;

/**
 * Interface definition for a callback to be invoked when routing requests have been completed.
 */

public interface DirectionsListener {

    /**
     * Invoked once routing request finishes succesfully.
     *
     * @param directionsResponse A data structure describing the routes returned by the directions engine.
     */
    void onDirections(DirectionsResponse directionsResponse);

    /**
     * Invoked if a directions request fails.
     *
     * @param directionsException Contains details of the error.
     */
    void onDirectionsError(DirectionsException directionsException);

    /**
     * Invoked if a directions request is cancelled.
     *
     * @param directionsRequest The cancelled request object.
     */
    void onCancelled(DirectionsRequest directionsRequest);
}
