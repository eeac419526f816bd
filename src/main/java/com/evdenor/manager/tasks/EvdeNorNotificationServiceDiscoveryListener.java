package com.evdenor.manager.tasks;

import android.os.Bundle;

/**
 * Told by EvdeNorManager.ensureRegistration which notification service the device offers. When none
 * is found the bundle maps each service name ("GCM", "ADM") to its error code.
 */
public interface EvdeNorNotificationServiceDiscoveryListener {
    void onNotificationServiceAvailable(String service);

    void onNotificationServicesUnavailable(Bundle errors);
}
