/*
 * Takes a one-time snapshot of hardware and OS details from Android system services and Build
 * constants while the object is constructed. The values are stored in fields that Gson serializes
 * under the snake_case keys given by @SerializedName. The constructor fills the fields through the
 * private readers, and nothing in the class changes them afterwards.
 */
package nz.co.rallavo.shared.device.model;

import android.app.ActivityManager;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.telephony.TelephonyManager;
import android.view.Display;
import android.view.WindowManager;

import com.google.gson.annotations.SerializedName;

public class Device {

    @SerializedName("carrier")
    private String carrier;

    @SerializedName("opengl_version")
    private String openGlVersion;

    @SerializedName("os")
    private String os;

    @SerializedName("os_version")
    private String osVersion;

    @SerializedName("model")
    private String model;

    @SerializedName("wifi")
    private String wifi;

    @SerializedName("resolution")
    private String resolution;

    @SerializedName("serial")
    private String serial;

    @SerializedName("bluetooth_enabled")
    private boolean bluetoothEnabled = false;

    public Device(@NonNull Context context) {
        bluetoothEnabled = isBluetoothEnabled();
        openGlVersion = readOpenGlVersion(context);
        os = "Android";
        model = Build.MODEL;
        carrier = readCarrier(context);
        wifi = readWifiSsid(context);
        // Unlike the other readers, this one assigns its field itself and returns nothing, so
        // resolution can stay null.
        readResolution(context);
        serial = Build.SERIAL;
        osVersion = Build.VERSION.RELEASE;
    }

    private boolean isBluetoothEnabled() {
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // Gives false when the device has no Bluetooth adapter, in which case getDefaultAdapter
        // returns null.
        return (bluetoothAdapter != null && bluetoothAdapter.isEnabled());
    }

    @NonNull
    private String readOpenGlVersion(@NonNull Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ConfigurationInfo configurationInfo = activityManager.getDeviceConfigurationInfo();
        return configurationInfo.getGlEsVersion();
    }

    private void readResolution(@NonNull Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        // Display.getSize exists only from HONEYCOMB_MR2 onward, so older devices skip it and
        // resolution stays null. A 1080 by 1920 pixel display yields "1080x1920".
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            Point size = new Point();
            display.getSize(size);
            this.resolution = size.x + "x" + size.y;
        }
    }

    @Nullable
    private String readCarrier(@NonNull Context context) {
        String carrierName = null;
        // Without the telephony feature, TelephonyManager is never queried and the carrier stays
        // null.
        if (context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY)) {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            carrierName = telephonyManager.getNetworkOperatorName();
        }
        return carrierName;
    }

    /**
     * Protected rather than private, so a subclass can override how the Wi-Fi SSID is read.
     */
    @NonNull
    protected String readWifiSsid(@NonNull Context context) {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        return wifiInfo.getSSID();
    }
}
