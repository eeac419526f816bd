package app.camera.quirks;

import androidx.camera.core.impl.utils.executor.CameraXExecutors;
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
     * Set by the callback below, which runs at once while the class loads and again on the thread
     * of each later settings change, hence volatile.
     */
    public static  volatile T0_2 sDeviceQuirks ;

    static {
        R0_2.b().c(CameraXExecutors.directExecutor(), quirkSettings -> {
            sDeviceQuirks = new T0_2(QuirkCollector.collectQuirks((Q0_2) quirkSettings));
            CameraLog.log("DeviceQuirks", "extensions DeviceQuirks = " + T0_2.d(sDeviceQuirks));
        });
    }


    public static P0_2 getQuirk(Class quirkClass) {
        return  sDeviceQuirks.b(quirkClass);
    }
}
