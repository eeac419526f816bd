/*
 * Scans for Bluetooth LE devices on Lollipop and later using BluetoothLeScanner in low-latency
 * mode with no filters, and hands each result to registered LeScanCallback listeners as raw
 * advertisement bytes. It also fakes failures: 30 seconds after each startScan a timer sets a
 * flag, and the next scan result then goes through onScanFailed exactly once. That failure path
 * either calls autoRestart, which turns the adapter off so the receiver turns it back on and
 * rescans on STATE_ON, or sends a restart-recommended broadcast. start and stop register or
 * unregister the receiver, the scan and the HealthMonitor observer together.
 */
package com.fenrelio.sdk.location.internal.ips;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;

import com.fenrelio.sdk.utils.internal.HealthMonitor;
import com.fenrelio.sdk.utils.internal.Monitor;
import com.fenrelio.sdk.utils.internal.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class TestBluetoothScanner extends BluetoothRecoveryResolver implements
    BluetoothScanner,
    HealthMonitor.Observable {

  private Context context;
  private ScanSettings settings;
  private List<ScanFilter> filters;
  private BluetoothAdapter adapter;
  private BluetoothLeScanner scanner;
  private ScanCallback scanCallback;
  private List<LeScanCallback> scanCallbacks = new Vector<LeScanCallback>();
  /**
   * new Handler() binds to the constructing thread's Looper, and the fake-failure timer runs on
   * that thread.
   */
  private Handler handler = new Handler();
  private boolean isFakingScanFailed = false;
  /**
   * Makes sure each fake failure period fires onScanFailed only once, however many results arrive
   * afterwards.
   */
  private boolean fakeErrorBroadcastSent = false;

  public String toString() {
    return TestBluetoothScanner.class.getSimpleName()
        + "@" + Integer.toHexString(hashCode())
        + "[state="
        + (adapter != null ? adapter.getState() : "not initialized")
        + ", callbacks=" + scanCallbacks.size()
        + ", last="
        + Utils.toDurationSince(lastEventTimestamp)
        + "]";
  }

  TestBluetoothScanner(Context context) {
    this.context = context;
    this.settings = new ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build();
    this.filters = new ArrayList<>();
    final BluetoothManager bluetoothManager =
        (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
    this.adapter = bluetoothManager.getAdapter();
    // getBluetoothLeScanner can return null while the adapter is off. startScan checks for this,
    // and the STATE_ON branch fetches the scanner again.
    this.scanner = adapter.getBluetoothLeScanner();
    this.scanCallback = createScanCallback();
  }

  private ScanCallback createScanCallback() {

    return new ScanCallback() {
      @Override
      public void onScanResult(int callbackType, ScanResult result) {

        // While a failure is being faked, real results are dropped and no longer refresh
        // lastEventTimestamp.
        if (!isFakingScanFailed) {
          lastEventTimestamp = System.currentTimeMillis();
          int rssi = result.getRssi();
          // A result without a scan record carries no advertisement to pass on.
          if (rssi == -127 || result.getScanRecord() == null) {
            return;
          }
          for (LeScanCallback c : scanCallbacks) {
            c.onLeScan(result.getDevice(), rssi, result.getScanRecord().getBytes());
          }
        } else if (!fakeErrorBroadcastSent) {

          // Calls this callback's own onScanFailed, so the fake failure takes the same path as a
          // real one.
          onScanFailed(ScanCallback.SCAN_FAILED_APPLICATION_REGISTRATION_FAILED);
          fakeErrorBroadcastSent = true;
        }
      }

      @Override
      public void onScanFailed(int errorCode) {
        super.onScanFailed(errorCode);
        Monitor.add("[ ERROR ]", "Bluetooth Scan failure: " + errorCode);

        if (BluetoothRecoveryResolver.AUTO_RECOVERY_ENABLED) {
          autoRestart();
        } else {
          Intent intent =
              new Intent("com.fenrelio.sdk.STATUS_BLUETOOTH_RESTART_RECOMMENDED");
          // Reason 1 marks a scan failure. The receiver's adapter-error broadcast sends reason 0.
          intent.putExtra("com.fenrelio.sdk.reason", 1);
          intent.putExtra("com.fenrelio.sdk.error.code", errorCode);
          context.sendBroadcast(intent);
        }
      }
    };
  }

  @Override
  public void addScanCallback(LeScanCallback callback) {
    scanCallbacks.add(callback);
  }

  @Override
  public void start() {
    registerReceiver();
    startScan();
    HealthMonitor.registerObservable(this);
  }

  private void startScan() {
    if (scanner != null) {
      // The recovery resolver and the fake timer start even while the adapter is off, but the scan
      // does not.
      if (adapter.isEnabled()) {
        scanner.startScan(filters, settings, scanCallback);
      }
      startRecoveryResolver();
      isFakingScanFailed = false;
      fakeErrorBroadcastSent = false;
      startFakeErrorTimer();
    } else {
      Monitor.add("[ ERROR ]", "Can't start: no Bluetooth Scanner!");
    }
  }

  private void startFakeErrorTimer() {
    // Passing null removes every pending runnable, so each startScan restarts the 30 second
    // countdown instead of stacking timers.
    handler.removeCallbacksAndMessages(null);
    handler.postDelayed(new Runnable() {

      @Override
      public void run() {
        Monitor.add("[ DEBUG ]", "FAKING BLUETOOTH SCAN FAIL NOW");

        isFakingScanFailed = true;
      }
    }, (1000*30));
  }

  private void registerReceiver() {
    final IntentFilter filter = new IntentFilter();
    filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
    filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
    filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
    try {
      context.registerReceiver(receiver, filter);
    } catch (Exception ex) {
      Monitor.add("[ ERROR ]", "Failed to register bluetooth status listener: "
          + ex.getLocalizedMessage());
    }
  }

  public void stop() {
    unregisterReceiver();
    stopScan();
    HealthMonitor.unregisterObservable(this);
    isFakingScanFailed = false;
    fakeErrorBroadcastSent = false;
    // Cancels any pending fake-failure timer so a stopped scanner never switches into fake
    // failure.
    handler.removeCallbacksAndMessages(null);
  }

  private void unregisterReceiver() {
    try {
      context.unregisterReceiver(receiver);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  private void stopScan() {
    if (scanner != null) {
      // stopScan on the scanner runs only while the adapter is enabled. The recovery resolver is
      // still stopped below either way.
      if (adapter.isEnabled()) {
        scanner.stopScan(scanCallback);
      }
    } else {
      Monitor.add("[ ERROR ]", "Can't stop: no Bluetooth Scanner!");
    }
    stopRecoveryResolver();
  }

  private final BroadcastReceiver receiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      String action = intent.getAction();
      // Discovery events are ignored here and do not trigger a restart.
      if (action.equals(BluetoothAdapter.ACTION_DISCOVERY_FINISHED)) {
        // do nothing
      } else if (action.equals(BluetoothAdapter.ACTION_DISCOVERY_STARTED)) {
        // do nothing
      } else if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
        final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
        if (state != BluetoothAdapter.ERROR) {
          switch (state) {
            case BluetoothAdapter.STATE_OFF:
              Monitor.add("[SCANNER]", "Bluetooth OFF");
              if (isRestarting) {

                adapter.enable();
              }
              break;
            case BluetoothAdapter.STATE_TURNING_OFF:
              Monitor.add("[SCANNER]", "Bluetooth TURNING OFF");
              break;
            case BluetoothAdapter.STATE_ON:
              Monitor.add("[SCANNER]", "Bluetooth ON");
              BluetoothManager bluetoothManager =
                  (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
              // Fetched again because a scanner handle taken while the adapter was off may be
              // null.
              scanner = bluetoothManager.getAdapter().getBluetoothLeScanner();
              isRestarting = false;
              // startScan also clears both fake flags and restarts the timer, so after each
              // automatic recovery the scanner works normally for 30 seconds.
              startScan();
              break;
            case BluetoothAdapter.STATE_TURNING_ON:
              Monitor.add("[SCANNER]", "Bluetooth TURNING ON");
              break;
          }
        } else {
          Monitor.add("[SCANNER]", "Bluetooth ERROR");

          if (BluetoothRecoveryResolver.AUTO_RECOVERY_ENABLED) {

            autoRestart();
          } else {
            Intent bluetoothRestartIntent =
                new Intent("com.fenrelio.sdk.STATUS_BLUETOOTH_RESTART_RECOMMENDED");
            bluetoothRestartIntent.putExtra("com.fenrelio.sdk.reason", 0);
            bluetoothRestartIntent.putExtra("com.fenrelio.sdk.error.code", 0);
            context.sendBroadcast(bluetoothRestartIntent);
          }
        }
      }
    }
  };

  @Override
  protected void onBluetoothInactivityWarning() {

    Monitor.add("[SCANNER]", "Bluetooth inactivity warning");

    if (adapter != null) {

      // Broadcasts the warning and restarts the scan without turning the adapter off.
      Intent intent =
          new Intent("com.fenrelio.sdk.STATUS_BLUETOOTH_INACTIVITY_WARNING");
      context.sendBroadcast(intent);

      restartScan();
    }
  }

  private void restartScan() {
    stopScan();
    startScan();
  }

  @Override
  protected BluetoothAdapter getBluetoothAdapter() {
    return adapter;
  }

  /**
   * After the scan stops, isRestarting is set before disable so that the receiver's STATE_OFF
   * branch turns the adapter back on. STATE_ON then clears the flag and rescans.
   */
  private void autoRestart() {
    Monitor.add("[ DEBUG ]", "BluetoothScanner auto restart");
    stopScan();
    isRestarting = true;
    adapter.disable();
  }

  @Override
  public void btStackDidRestart() {
  }

  @Override
  public String getReport() {
    return toString();
  }
}
