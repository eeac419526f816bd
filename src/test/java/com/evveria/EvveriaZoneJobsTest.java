/*
 * Checks the beacon zone path and two rules of the beacon code. In the first test the zone server
 * feeds beacon.json through the content update, and the SDK's service is bound through
 * Robolectric's shadows. A hand-built iBeacon sighting is then fed to every registered scan
 * callback until the promotion is saved to the beacon preferences. In the second test a
 * NativeBeaconManager is run on its own for several cycles and must keep a single radio scan. In
 * the third, cleaning stored alerts must keep both a fresh record and the location opt-out.
 * Bluetooth LE is switched on through shadows in the tests that scan.
 */
package com.evveria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.evveria.activities.Main;
import com.evveria.helpers.BeaconHelper;
import com.evveria.helpers.FileReadWriteHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;

import nz.co.rallavo.zta.internal.beacon.IBeaconManagerDelegate;
import nz.co.rallavo.zta.internal.beacon.NativeBeaconManager;
import nz.co.rallavo.zta.internal.beacon.ScanMode;

import stubs.rallavo.ZoneServer;

/** Beacon and zone triggers: a beacon seen at a zone's trigger brings up its promotion on Main. */
@RunWith(RobolectricTestRunner.class)
@Config(application = com.evveria.main.Application.class)
public class EvveriaZoneJobsTest {

    /** An iBeacon advertisement: flags, then manufacturer data 4C 00 02 15 UUID major minor tx. */
    static byte[] iBeacon(String uuid, int major, int minor) {
        // Thirty bytes: the 9-byte head, the 16-byte UUID, 2 bytes each of major and minor, and 1
        // tx byte.
        byte[] packet = new byte[30];
        // Copied into bytes 0 to 8 unchanged.
        byte[] head = {2, 1, 6, 0x1a, (byte) 0xff, 0x4c, 0, 2, 0x15};
        System.arraycopy(head, 0, packet, 0, head.length);
        // Dashes removed, a UUID leaves 32 hex digits; fewer would throw
        // StringIndexOutOfBoundsException in the loop.
        String hex = uuid.replace("-", "");
        for (int i = 0; i < 16; i++) {
            // Each pair of hex digits becomes one byte at 9 to 24; pairs above 7f parse past 127
            // and the cast keeps the low 8 bits.
            packet[9 + i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        // Major and minor are stored big-endian: major 3 gives byte 25 = 0 and byte 26 = 3, and
        // minor 4 gives 0 and 4. Values above 65535 lose their upper bits.
        packet[25] = (byte) (major >> 8);
        packet[26] = (byte) major;
        packet[27] = (byte) (minor >> 8);
        packet[28] = (byte) minor;
        // The last byte holds the tx value, -59.
        packet[29] = (byte) -59;
        return packet;
    }

    @Test
    public void loungeBeaconShowsItsPromotionAndKeepsItForTheAlerts() throws Exception {
        // Started before Main, so the content update at start has a server to fetch beacon.json
        // from.
        ZoneServer.start();
        Main main = EvveriaJobs.startMain();
        Application app = RuntimeEnvironment.getApplication();
        // The beacon promotions come down with the content auto-update.
        EvveriaJobs.waitFor(() -> !FileReadWriteHelper.readAutoUpdateFile("beacon.json").isEmpty());
        // A phone with Bluetooth LE on, and the zone SDK's service (bound by its manager).
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        BluetoothAdapter adapter = app.getSystemService(BluetoothManager.class).getAdapter();
        shadowOf(adapter).setEnabled(true);
        // The SDK's service is created here, and its binder is registered so that a bindService
        // for its component gets it back.
        nz.co.rallavo.zta.RallaVoService zones = Robolectric.setupService(nz.co.rallavo.zta.RallaVoService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, nz.co.rallavo.zta.RallaVoService.class),
                zones.onBind(new Intent(app, nz.co.rallavo.zta.RallaVoService.class)));

        // What the shop and dine screen does once beacon.json lists promotions.
        main.startBeacon();
        // The intent that startBeacon started is used to create the app's own service of the same
        // simple name.
        Intent started = shadowOf(app).getNextStartedService();
        Robolectric.buildService(com.evveria.activities.RallaVoService.class, started).create();

        // parseFromBytes is hidden from apps, so it is called through reflection.
        ScanRecord record = ReflectionHelpers.callStaticMethod(ScanRecord.class, "parseFromBytes",
                ReflectionHelpers.ClassParameter.from(byte[].class, iBeacon("f7826da6-4fa2-4e98-8024-bc5b71e0893e", 3, 4)));
        // A sighting with RSSI -60 and timestamp 0 from a made-up device address.
        ScanResult sighting = new ScanResult(adapter.getRemoteDevice("00:11:22:33:44:55"), record, -60, 0L);
        // Each poll sends the sighting to every scan callback registered so far, then reads the
        // saved beacon data; it returns null until the lounge entry appears. The callbacks are
        // copied first, so callbacks added or removed during delivery don't break the loop.
        String saved = EvveriaJobs.waitFor(() -> {
            for (ScanCallback callback : new ArrayList<>(shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks())) {
                callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, sighting);
            }
            String s = app.getSharedPreferences(BeaconHelper.PREF_BEACONS, 0).getString(BeaconHelper.SM_BEACONS_DATA, "");
            return s.contains("Gate B4 lounge") ? s : null;
        });
        // On failure the message is the whole saved string.
        assertTrue(saved, saved.contains("\"category\":\"attraction\""));
        main.stopBeacon();
    }

    @Test
    public void foregroundBeaconScanKeepsOneRadioScanAcrossCycles() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        BluetoothAdapter adapter = app.getSystemService(BluetoothManager.class).getAdapter();
        shadowOf(adapter).setEnabled(true);
        // Built directly, without Main or the zone service; the delegate ignores every event.
        NativeBeaconManager beacons = new NativeBeaconManager(app);
        beacons.setDelegate(new IBeaconManagerDelegate() {
            public void onLeScan(String macAddress, byte[] data, int rssi) { }
            public void onCycleDone() { }
            public void onBluetoothTurnedOff() { }
        });
        beacons.setScanMode(ScanMode.FOREGROUND);
        // One region, so the manager has something to scan for.
        beacons.updateRegions(new long[]{1});
        // Five seconds of the main looper's clock, so several scan cycles run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // A phone refuses a second start of a running scan, so the foreground scan must run on.
        assertEquals(1, shadowOf(adapter.getBluetoothLeScanner()).getActiveScans().size());
        // Stopped here, not in an @After.
        beacons.stop();
    }

    @Test
    public void cleaningOldAlertsKeepsTheLocationOptOut() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The opt-out is set before cleaning, so the check after it shows whether cleaning kept
        // it.
        BeaconHelper.Utils.setLocationBaseStatus(false);
        // One record, stamped with the current time; commit() stores it at once.
        app.getSharedPreferences(BeaconHelper.PREF_BEACONS, 0).edit().putString(BeaconHelper.SM_BEACONS_DATA,
                "[{\"id\":\"1\",\"time\":\"" + System.currentTimeMillis() + "\"}]").commit();
        // What Main does at each start.
        BeaconHelper.Utils.cleanBeaconPromoData();
        // The opt-out must still read false after cleaning.
        assertFalse(BeaconHelper.Utils.getLocationBaseStatus());
        // The fresh record must be kept, so exactly one remains.
        assertEquals(1, BeaconHelper.Utils.getPromoData().length());
    }
}
