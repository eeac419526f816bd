/*
 * Java half of the native RallaVo engine. The constructor builds the location, session-data,
 * beacon, connectivity and Bluetooth helpers and hands them to createNativeInstance. start and
 * stop register and unregister the platform monitors around nativeStart and nativeStop. They also
 * use a preferences timestamp to decide whether the native cache is still fresh. The listener
 * methods forward triggers and user-data changes to the ServiceCallback, and the location
 * callbacks store the first fix in the session data. destroy frees the native instance.
 */
package nz.co.rallavo.zta;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.RemoteException;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.lang.ref.WeakReference;
import java.util.UUID;

import nz.co.rallavo.IRallaVoActionTypeCallback;
import nz.co.rallavo.ServiceCallback;
import nz.co.rallavo.shared.network.contracts.NetworkRequestProvider;
import nz.co.rallavo.shared.utils.RallaVoLog;
import nz.co.rallavo.zta.internal.beacon.IBeaconManager;
import nz.co.rallavo.zta.internal.beacon.NativeBeaconManager;
import nz.co.rallavo.zta.internal.connectivity.NativeConnectivityManager;
import nz.co.rallavo.zta.internal.location.ILocationManager;
import nz.co.rallavo.zta.internal.location.NativeLocationManager;
import nz.co.rallavo.zta.internal.x.AppContainer;
import nz.co.rallavo.zta.internal.x.AppLifeState;
import nz.co.rallavo.zta.internal.x.BluetoothStateMonitor;
import nz.co.rallavo.zta.internal.x.SessionDataStore;

class NativeRallaVoManager implements RallaVoDataListener, RallaVoTriggerListener, NativeLocationManager.LocationManagerListener {

  /**
   * Maximum age of the timestamp written by stop for start to keep using the native cache.
   */
  private static final long CACHE_MAX_AGE_MILLIS = 10000L; // 10 seconds
  private static final String TAG = NativeRallaVoManager.class.getSimpleName();

  // Private members
  private long nativeHandle;
  /**
   * Weak, so the manager does not keep the context alive; start and stop skip the cache timestamp
   * once it has been collected.
   */
  private final WeakReference<Context> contextRef;
  private NativeLocationManager locationManager;
  private SessionDataStore sessionDataManager;
  private NativeBeaconManager beaconManager;
  private final NativeConnectivityManager connectivityManager;
  private AppLifeState.State appLifeState = AppLifeState.State.APPLICATION_TERMINATED;
  private ServiceCallback callback;
  /**
   * Last value given to start; stop uses it to decide whether to write the timestamp, even when
   * start found the cache stale.
   */
  private boolean useCache = false;
  /**
   * Forwards Bluetooth on and off to the beacon manager; the null checks cover the time after
   * destroy, which clears beaconManager.
   */
  private BluetoothStateMonitor.BluetoothStateListener bluetoothStateListener = new BluetoothStateMonitor.BluetoothStateListener() {

    @Override
    public void onBluetoothOn() {
      if (beaconManager != null) {
        beaconManager.bluetoothTurnedOn();
      }
    }

    @Override
    public void onBluetoothOff() {
      if (beaconManager != null) {
        beaconManager.bluetoothTurnedOff();
      }
    }
  };

  private BluetoothStateMonitor bluetoothStateMonitor;

  static {
    // Loads the native library once, when the class is loaded. A failure is only printed, so the
    // class still loads and the first native call then throws UnsatisfiedLinkError.
    try {
      System.loadLibrary("RallaVo");
    } catch (UnsatisfiedLinkError e) {
      System.err.print("Native code library error.");
    }
  }

  public NativeRallaVoManager(@NonNull Context context) {

    // Initialize members.
    contextRef = new WeakReference<>(context);
    locationManager = new NativeLocationManager(context);
    // The session store gets whatever location is available now; onLocationUpdate fills it in
    // later only if this was null.
    sessionDataManager = new SessionDataStore(context, locationManager.getLocation());
    beaconManager = new NativeBeaconManager(context);
    connectivityManager = new NativeConnectivityManager(context);
    bluetoothStateMonitor = new BluetoothStateMonitor(context);
    bluetoothStateMonitor.addListener(bluetoothStateListener);
    // Receives this manager and its helpers and returns the handle kept in nativeHandle, which
    // every later native call passes and destroy sets to 0. The handle must exist before
    // nativeSetAppLifeState is called.
    nativeHandle = createNativeInstance(this, locationManager, beaconManager, connectivityManager, context.getPackageName());
    nativeSetAppLifeState(nativeHandle, appLifeState.ordinal());

  }

  public void start(boolean useCache) {

    Context context = contextRef.get();

    this.useCache = useCache;
    boolean useCacheOn = this.useCache;

    // Try to establish last cached state validity
    if (context != null && this.useCache) {
      SharedPreferences prefs = context.getSharedPreferences(context.getString(R.string.rallavo_preferences_file_key), Context.MODE_PRIVATE);
      long cacheState = prefs.getLong(context.getString(R.string.last_state_cached), 0L);
      long msSinceCacheState = System.currentTimeMillis() - cacheState;
      // Example: stop saved time T. A start at T+4000 ms keeps the cache (4000 ≤ 10000), while one
      // at T+15000 passes false to nativeStart. With no saved value the default 0 makes the age
      // huge, so the cache is off.
      if (msSinceCacheState > CACHE_MAX_AGE_MILLIS) {
        // We should refresh our state
        useCacheOn = false;
      }
    }

    // The monitors, the connectivity receiver and location tracking are all started before
    // nativeStart runs.
    bluetoothStateMonitor.start();
    connectivityManager.registerConnectivityReceiver();
    locationManager.start(this);
    nativeStart(nativeHandle, useCacheOn);
    // A RemoteException from the callback is dropped; start has already completed on this side.
    try {
      if (callback != null) {
        callback.onServiceStarted();
      }
    } catch (RemoteException ignored) {
    }
  }

  /**
   * Stops beacons and location, then the native side, reports the stop, and only then unregisters
   * the monitors and records the cache time.
   */
  public void stop() {
    beaconManager.stop();
    locationManager.stop();
    nativeStop(nativeHandle, useCache);
    try {
      if (callback != null) {
        callback.onServiceStopped();
      }
    } catch (RemoteException ignored) {
    }
    bluetoothStateMonitor.stop();
    connectivityManager.unregisterConnectivityReceiver();
    Context context = contextRef.get();
    // The timestamp is the time of this stop; the next start compares against it.
    if (context != null && this.useCache) {
      // Store the RallaVo cache timestamp
      SharedPreferences prefs = context.getSharedPreferences(context.getString(R.string.rallavo_preferences_file_key), Context.MODE_PRIVATE);
      SharedPreferences.Editor editor = prefs.edit();
      long cacheState = System.currentTimeMillis();
      editor.putLong(context.getString(R.string.last_state_cached), cacheState);
      // commit writes synchronously, so the timestamp is stored before stop returns.
      editor.commit();
    }
  }

  @Override
  public @Nullable String getSessionData() {
    return sessionDataManager.getSessionData();
  }

  public static native long createNativeInstance(NativeRallaVoManager nativeRallaVoManager,
                                                 ILocationManager locationManager,
                                                 IBeaconManager beaconManager,
                                                 NativeConnectivityManager connectivityManager,
                                                 String packageName);

  public static native void destroyNativeInstance(long nativeHandle);

  public static native void nativeStart(long nativeHandle, boolean useCache);

  public static native void nativeStop(long nativeHandle, boolean useCache);

  public static native void nativeSessionDataChanged(long nativeHandle);

  public static native void nativeSetAppLifeState(long nativeHandle, int appLifeState);

  public static native void nativeRegisterActionTypeCallback(long nativeHandle,
                                                             String actionType,
                                                             IRallaVoActionTypeCallback callback);

  public static native String[] nativeGetZones(long nativeHandle);

  public static native @Nullable String nativeGetUserData(long nativeHandle);

  public static native @Nullable String nativeGetSessionUid(long nativeHandle);

  public static native void nativeUpdateCache(long nativeHandle);

  public void sessionDataChanged() {
    nativeSessionDataChanged(nativeHandle);
  }

  /**
   * Stores the data in the session store, then tells native code the session changed; getUserData
   * reads from native code, not from this store.
   */
  public void setUserData(String userData) {
    sessionDataManager.setUserData(userData);
    nativeSessionDataChanged(nativeHandle);
  }

  public void registerActionTypeCallback(String actionType, IRallaVoActionTypeCallback callback) {
    nativeRegisterActionTypeCallback(nativeHandle, actionType, callback);
  }

  public @Nullable String[] getZones() {
    return nativeGetZones(nativeHandle);
  }

  @Override
  public @Nullable String getUserData() {
    return nativeGetUserData(nativeHandle);
  }

  public void updateCache() {
    nativeUpdateCache(nativeHandle);
  }

  /**
   * Both ids must be UUID strings. A malformed id throws IllegalArgumentException, which the catch
   * swallows along with remote errors, so the event is silently dropped.
   */
  @Override
  public void onTriggerAdded(@NonNull String zoneId, @NonNull String triggerId) {
    if (callback != null) {
      try {
        UUID zoneUuid = UUID.fromString(zoneId);
        UUID triggerUuid = UUID.fromString(triggerId);
        callback.onTriggerAdded(new RallaVoZone(new RallaVoService.IPCRallaVoZone(zoneUuid, this)),
                new RallaVoTrigger(new RallaVoService.IPCRallaVoTrigger(triggerUuid, this)));
      } catch (Exception ignored) {
      }
    }
  }

  @Override
  public void onUserDataChanged() {
    if (callback != null) {
      try {
        callback.onUserDataChanged();
      } catch (RemoteException ignored) {
      }
    }
  }

  @Override
  @NonNull
  public NetworkRequestProvider getNetworkRequestProvider() {
    return AppContainer.getInstance().getNetworkRequestProvider();
  }

  /**
   * Release resources.
   */
  public void destroy() {
    // Clears the beacon and location managers so the Bluetooth listener and onLocationUpdate
    // become no-ops, and releases the Bluetooth monitor. It then frees the native instance and
    // zeroes the handle, and it does not call stop itself.
    beaconManager = null;
    if (locationManager != null) {
      locationManager = null;
    }
    if (bluetoothStateMonitor != null) {
      bluetoothStateMonitor.release();
    }
    destroyNativeInstance(nativeHandle);
    nativeHandle = 0L;
  }

  @Override
  public void onLocationUpdate() {
    // We got our first location. We can save it (once) in the Session Data Manager.
    if (locationManager == null || sessionDataManager.getLocation() != null) {
      return; // Either location track stopped or we already have a location, we don't care
    }
    sessionDataManager.setLocation(locationManager.getLocation());
    nativeSessionDataChanged(nativeHandle);
  }

  @Override
  public void onLocationServicesUnavailable() {
    RallaVoLog.e("Location Services are unavailable.");
  }

  @Override
  public void onPermissionRequired(String permissionRequested) {

  }

  @Override
  public void onLocationServicesDisabled() {
    RallaVoLog.e("Location Services are disabled.");
  }

  /**
   * The int is an AppLifeState.State ordinal. An equal value is ignored, and one outside the enum
   * range throws ArrayIndexOutOfBoundsException before native code is told.
   */
  public void onAppLifeStateChange(int state) {
    if (state != appLifeState.ordinal()) {
      appLifeState = AppLifeState.State.values()[state];
      nativeSetAppLifeState(nativeHandle, state);
    }
  }

  public void setCallback(@NonNull ServiceCallback callback) {
    this.callback = callback;
  }

  /**
   * Returns 0 after destroy.
   */
  protected long getHandle() {
    return this.nativeHandle;
  }

}
