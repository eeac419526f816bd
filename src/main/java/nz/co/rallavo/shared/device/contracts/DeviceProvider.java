package nz.co.rallavo.shared.device.contracts;

import android.support.annotation.NonNull;

/**
 * Gives access to device settings, so callers can be given a different implementation.
 */
public interface DeviceProvider {

    /**
     * Returns the user's currently set locale information.
     *
     * @return String representing the locale of the user's device.
     */
    @NonNull
    String getLocaleString();
}
