package app.camera.quirks;

import executors.CameraExecutors;
import logging.CameraLog;

import androidx.camera.core.impl.P0_2;
import androidx.camera.core.impl.Q0_2;
import androidx.camera.core.impl.R0_2;
import androidx.camera.core.impl.T0_2;

/**
 * A quirk class that collects all device-specific quirks for Extensions.
 *
 */
public abstract class DeviceQuirks {




    /**
     * Set later from an executor thread, hence volatile. It stays null until the callback below
     * has run, so getQuirk must not be called before then.
     */
    public static  volatile T0_2 sDeviceQuirks ;

    static {
        R0_2.b().c(CameraExecutors.defaultExecutor(), quirkSettings -> {
            sDeviceQuirks = new T0_2(QuirkCollector.collectQuirks((Q0_2) quirkSettings));
            CameraLog.log("DeviceQuirks", "extensions DeviceQuirks = " + T0_2.d(sDeviceQuirks));
        });
    }


    public static P0_2 getQuirk(Class quirkClass) {
        return  sDeviceQuirks.b(quirkClass);
    }
}
