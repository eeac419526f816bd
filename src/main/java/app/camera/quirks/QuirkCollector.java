/*
 * Builds the list of extension quirks for the current device by checking four quirk classes
 * against the loaded settings. DeviceQuirks calls it each time its settings callback runs and
 * wraps the returned list.
 */
package app.camera.quirks;

import androidx.camera.core.impl.P0_2;
import androidx.camera.core.impl.Q0_2;
import androidx.camera.extensions.internal.compat.quirk.CaptureOutputSurfaceOccupiedQuirk;
import androidx.camera.extensions.internal.compat.quirk.CrashWhenOnDisableTooSoon;
import androidx.camera.extensions.internal.compat.quirk.ExtensionDisabledQuirk;
import androidx.camera.extensions.internal.compat.quirk.GetAvailableKeysNeedsOnInit;

import java.util.ArrayList;
import java.util.List;

/**
 * A class that contains the logic to collect the device specific quirks.
 *
 */
public abstract class QuirkCollector
{
    /**
     * A quirk is added only when loadedQuirks.a returns true for that quirk's class together with
     * the value of the quirk's own static method.
     */
    public static List<P0_2> collectQuirks(Q0_2 loadedQuirks) {
        List<P0_2> allQuirks = new ArrayList<>();

        if (loadedQuirks.a(ExtensionDisabledQuirk.class,  ExtensionDisabledQuirk.l())) {
            allQuirks.add(new ExtensionDisabledQuirk());
        }
        if (loadedQuirks.a(CrashWhenOnDisableTooSoon.class,  CrashWhenOnDisableTooSoon.g())) {
            allQuirks.add(new CrashWhenOnDisableTooSoon());
        }
        if (loadedQuirks.a(GetAvailableKeysNeedsOnInit.class,  GetAvailableKeysNeedsOnInit.g())) {
            allQuirks.add(new GetAvailableKeysNeedsOnInit());
        }
        if (loadedQuirks.a(CaptureOutputSurfaceOccupiedQuirk.class,  CaptureOutputSurfaceOccupiedQuirk.g())) {
            allQuirks.add(new CaptureOutputSurfaceOccupiedQuirk());
        }

        // A new list is built on each call. It keeps the order of the checks above and is empty
        // when none pass.
        return allQuirks;
    }
}
