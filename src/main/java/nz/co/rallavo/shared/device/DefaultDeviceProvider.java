/*
 * Supplies the device locale as the default Locale's string with underscores turned into hyphens,
 * so en_NZ becomes en-NZ.
 */
package nz.co.rallavo.shared.device;

import android.support.annotation.NonNull;

import java.util.Locale;

import nz.co.rallavo.shared.device.contracts.DeviceProvider;

public class DefaultDeviceProvider implements DeviceProvider {

    @Override
    @NonNull
    public String getLocaleString() {
        return Locale.getDefault().toString().replace("_", "-");
    }
}
