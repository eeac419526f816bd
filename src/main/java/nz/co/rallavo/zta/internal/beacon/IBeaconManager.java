package nz.co.rallavo.zta.internal.beacon;

import android.support.annotation.NonNull;

/**
 *  Provides an interface and callback mechnism
 *  for receiving information about beacons.
 *
 *  Internally we can control the scanning
 *  characteristics for efficiency reasons.
 *
 */
public interface IBeaconManager {

    // Updates which regions to scan for.
    void updateRegions(@NonNull long [] regions);
    /**
     * In NativeBeaconManager, start only applies the current scan timings. Scanning begins once
     * updateRegions is given regions.
     */
    void start();
    void stop();
    void setScanMode(ScanMode scanMode);
    void setDelegate(IBeaconManagerDelegate delegate);
}
