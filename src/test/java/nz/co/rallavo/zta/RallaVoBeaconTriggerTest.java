package nz.co.rallavo.zta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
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

import androidx.core.app.NotificationCompat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import nz.co.rallavo.zta.utils.V1Helper;
import stubs.rallavo.ZoneServer;

/** A beacon seen by the scanner fires its zone trigger, whose attached app action posts a notification. */
@RunWith(RobolectricTestRunner.class)
public class RallaVoBeaconTriggerTest {

    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    /** An iBeacon advertisement: flags, then manufacturer data 4C 00 02 15 UUID major minor tx. */
    public static byte[] iBeacon(String uuid, int major, int minor) {
        byte[] packet = new byte[30];
        byte[] head = {2, 1, 6, 0x1a, (byte) 0xff, 0x4c, 0, 2, 0x15};
        System.arraycopy(head, 0, packet, 0, head.length);
        String hex = uuid.replace("-", "");
        for (int i = 0; i < 16; i++) {
            packet[9 + i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        packet[25] = (byte) (major >> 8);
        packet[26] = (byte) major;
        packet[27] = (byte) (minor >> 8);
        packet[28] = (byte) minor;
        packet[29] = (byte) -59;
        return packet;
    }

    @Test
    public void beaconTriggerBecomesOneNotificationAndAReportedEvent() throws Exception {
        ZoneServer.start();
        final Application app = RuntimeEnvironment.getApplication();
        RallaVoZTA.init(app);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        BluetoothAdapter adapter = app.getSystemService(BluetoothManager.class).getAdapter();
        shadowOf(adapter).setEnabled(true);
        RallaVoService service = Robolectric.setupService(RallaVoService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, RallaVoService.class),
                service.onBind(new Intent(app, RallaVoService.class)));

        // what the app's RallaVoService does: start the manager, attach an action to each trigger
        // that notifies the user
        final List<String> attached = new ArrayList<>();
        RallaVoManager manager = new RallaVoManager(app);
        manager.registerOnRemoteUpdateListener((zone, trigger) -> {
            final String name = trigger.getName();
            attached.add(trigger.getUUID().toString());
            trigger.attachAction(() -> app.getSystemService(NotificationManager.class).notify(attached.size(),
                    new NotificationCompat.Builder(app, "beacons").setSmallIcon(android.R.drawable.ic_dialog_info)
                            .setContentTitle(zone.getName()).setContentText(name).build()));
        });
        manager.start(false);
        await(() -> attached.size() == 2 && manager.getStatus() == RallaVoStatus.STARTED);
        assertEquals(V1Helper.toTriggerUUID(101).toString(), attached.get(0));

        ScanRecord record = ReflectionHelpers.callStaticMethod(ScanRecord.class, "parseFromBytes",
                ReflectionHelpers.ClassParameter.from(byte[].class, iBeacon("f7826da6-4fa2-4e98-8024-bc5b71e0893e", 3, 4)));
        ScanResult sighting = new ScanResult(adapter.getRemoteDevice("00:11:22:33:44:55"), record, -60, 0L);
        await(() -> !shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks().isEmpty());
        for (ScanCallback callback : new ArrayList<>(shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks())) {
            callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, sighting);
            callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, sighting);
        }

        List<Notification> shown = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications();
        assertEquals(1, shown.size());
        assertEquals("Gate B4 lounge", shadowOf(shown.get(0)).getContentText());
        await(() -> ZoneServer.EVENTS.contains("evveria-app:" + V1Helper.toTriggerUUID(101) + ":beacon"));
        manager.stop();
    }
}
