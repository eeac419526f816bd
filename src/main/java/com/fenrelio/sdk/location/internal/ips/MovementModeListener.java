/*
 * Callback interface for when walking starts and when it stops.
 */
package com.fenrelio.sdk.location.internal.ips;

public interface MovementModeListener {
    public void didStartWalking();
    public void didStopWalking();
}
