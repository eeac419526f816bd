/*
 * Manages the app's connection to RallaVoService. start checks the two manifest meta-data keys and
 * binds. When the connection arrives, the service gets the callback and a start request, and this
 * manager joins the event bus to forward app life-state changes. The service callback updates
 * status and notifies the event listener, or hands new triggers to the remote-update listener.
 * Queries and updates go straight to the service interface and fall back to a warning, null or an
 * empty list while disconnected.
 */
package nz.co.rallavo.zta;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import nz.co.rallavo.ServiceCallback;
import nz.co.rallavo.RallaVoServiceApi;
import nz.co.rallavo.shared.eventbus.providers.contracts.EventBusProvider;
import nz.co.rallavo.shared.eventbus.providers.contracts.EventBusSubscriber;
import nz.co.rallavo.shared.utils.RallaVoLog;
import nz.co.rallavo.zta.action.RallaVoActionTypeCallback;
import nz.co.rallavo.zta.internal.x.ActionTypeCallbackStub;
import nz.co.rallavo.zta.internal.x.AppContainer;
import nz.co.rallavo.zta.internal.x.AppLifeState;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Client-side entry point. It binds to RallaVoService, forwards calls over the service interface,
 * and turns service callbacks into status events. Most calls need the binding to be connected.
 */
public class RallaVoManager implements EventBusSubscriber {

  private static final String TAG = RallaVoManager.class.getSimpleName();

  /**
   * Logged by calls that need a live connection when connected is false.
   */
  private static final String NOT_READY_MESSAGE = "RallaVoManager not ready yet. Listen for STARTING or STARTED STATUS event.";

  private Context mContext;
  /**
   * connected is true only between onServiceConnected and stop or a disconnect. bound records
   * whether bindService accepted the request, which can be true while the connection is still
   * pending.
   */
  private boolean connected = false;
  private boolean bound = false;
  private RallaVoServiceApi service;
  /**
   * Saved by start and read later in onServiceConnected, since service is null until the binding
   * completes.
   */
  private boolean useCache = false;
  private RallaVoEventListener eventListener = null;
  private OnRemoteUpdateListener remoteUpdateListener = null;
  /**
   * Moves through STOPPED, STARTING on connection, STARTED when the service reports it, STOPPING
   * in stop, and STOPPED again when reported.
   */
  private RallaVoStatus status = RallaVoStatus.STOPPED;

  private final EventBusProvider eventBusProvider;

  // Service connection.
  private ServiceConnection serviceConnection = new ServiceConnection() {

    // The callback is registered before service.start, so the service can report the start through
    // it. A RemoteException skips the remaining steps, including the event-bus subscription, yet
    // connected stays true.
    @Override
    public void onServiceConnected(ComponentName className, IBinder binder) {
      service = RallaVoServiceApi.Stub.asInterface(binder);
      connected = true;
      try {
        status = RallaVoStatus.STARTING;
        if (eventListener != null)
          eventListener.onEvent(RallaVoEvent.STATUS);
        service.setCallback(serviceCallback);
        service.start(useCache);
        subscribeToEventBus();
      } catch (RemoteException ignored) {
      }
    }

    // Called when the connection is lost, not on unbind; status and bound are left unchanged, so
    // no STOPPED event is raised here.
    @Override
    public void onServiceDisconnected(ComponentName className) {
      service = null;
      connected = false;
      unsubscribeFromEventBus();
    }
  };

  private ServiceCallback serviceCallback = new ServiceCallback.RallaVoCallbackStub() {

    @Override
    public void onUserDataChanged() {
      if (eventListener != null)
        eventListener.onEvent(RallaVoEvent.USERDATA);
    }

    @Override
    public void onTriggerAdded(RallaVoZone zone, RallaVoTrigger trigger) throws RemoteException {
      if (remoteUpdateListener != null) {
        remoteUpdateListener.onTriggerAdded(zone, trigger);
      }
    }

    @Override
    public void onServiceStarted() {
      status = RallaVoStatus.STARTED;
      if (eventListener != null)
        eventListener.onEvent(RallaVoEvent.STATUS);
    }

    @Override
    public void onServiceStopped() {
      status = RallaVoStatus.STOPPED;
      if (eventListener != null)
        eventListener.onEvent(RallaVoEvent.STATUS);
    }
  };

  // Constructor
  public RallaVoManager(Context context) {
    mContext = context;
    eventBusProvider = AppContainer.getInstance().getEventBusProvider();
  }

  // Methods
  public void start(boolean useCache) {

    // Guarded only by connected, so a second call while the bind is still pending calls
    // bindService again. The manifest check throws IllegalStateException before any binding.
    if (!connected) {
      this.useCache = useCache;

      // Check for RallaVo API key in Manifest before starting service
      checkManifestMetaData();

      // Bind the RallaVo service to our application.
      Intent intent = new Intent(mContext, RallaVoService.class);
      bound = mContext.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }
  }

  /**
   * Explicit unbinding does not trigger onServiceDisconnected, so the fields and the event-bus
   * subscription are reset here directly.
   */
  public void stop() {

    if (connected) {
      try {
        status = RallaVoStatus.STOPPING;
        if (eventListener != null)
          eventListener.onEvent(RallaVoEvent.STATUS);
        service.stop();
      } catch (RemoteException ignored) {
      }
      mContext.unbindService(serviceConnection);
      bound = false;
      connected = false;
      service = null;
      unsubscribeFromEventBus();
    } else if (bound) {
      // Bound but not yet connected: unbinding cancels the pending connection without any status
      // event.
      mContext.unbindService(serviceConnection);
      bound = false;
    }
  }

  public void setUserData(@Nullable JSONObject data) {

    if (!connected) {
      RallaVoLog.w(NOT_READY_MESSAGE);
      return;
    }

    // A null object is ignored without a warning; otherwise the JSON goes to the service as its
    // string form.
    if (data != null) {
      try {
        String userString = data.toString();
        service.setUserData(userString);
      } catch (RemoteException ignored) {
      }
    }
  }

  @NonNull
  public List<RallaVoZone> getZones() {
    // Unlike the other queries this logs nothing; a missing connection or a remote error both give
    // an empty list.
    try {
      if (connected)
        return service.getZones();
    } catch (RemoteException ignored) {
    }
    return new ArrayList<>();
  }

  @Nullable
  public JSONObject getUserData() {
    // Null when disconnected, when the service returns null or an empty string, or when the text
    // is not valid JSON.
    JSONObject jsonObject = null;
    try {
      if (!connected) {
        RallaVoLog.w(NOT_READY_MESSAGE);
        return null;
      }
      String userDataString = service.getUserData();
      if (!TextUtils.isEmpty(userDataString)) {
        jsonObject = new JSONObject(userDataString);
      }
    } catch (JSONException | RemoteException e) {
      return null;
    }
    return jsonObject;
  }

  public void updateCache() {
    try {
      if (!connected) {
        RallaVoLog.w(NOT_READY_MESSAGE);
        return;
      }
      service.updateCache();
    } catch (RemoteException ignored) {
    }
  }

  /**
   * @param listener The remote update listener
   */
  public void registerOnRemoteUpdateListener(OnRemoteUpdateListener listener) {
    // A single slot; registering again replaces the previous listener, and null turns trigger
    // forwarding off.
    this.remoteUpdateListener = listener;
  }

  public void registerRallaVoEventListener(@NonNull RallaVoEventListener listener) {
    // Also a single slot, replaced by each call.
    this.eventListener = listener;
  }

  /**
   * The app callback is wrapped in a stub for the service interface; calls made while disconnected
   * are dropped after a warning, not queued.
   */
  public void registerActionTypeCallback(@NonNull String actionType, @NonNull RallaVoActionTypeCallback callback) {
    if (!connected) {
      RallaVoLog.w(NOT_READY_MESSAGE);
    } else {
      try {
        service.registerActionTypeCallback(actionType, new ActionTypeCallbackStub(callback));
      } catch (RemoteException ignored) {
      }
    }
  }

  public @NonNull RallaVoStatus getStatus() {
    return status;
  }

  @Override
  public void subscribeToEventBus() {
    eventBusProvider.subscribe(this);
  }

  @Override
  public void unsubscribeFromEventBus() {
    eventBusProvider.unsubscribe(this);
  }

  /*
	 * Event Listeners
	 */
  public void onEvent(@NonNull AppLifeState appLifeState) {
    // Receives life-state events from the event bus and forwards the state's ordinal to the
    // service; events arriving while disconnected are lost.
    if (connected) {
      try {
        service.onAppLifeStateChange(appLifeState.getState().ordinal());
      } catch (RemoteException ignore) {
      }
    }
  }

  /*
   * Interfaces
   */
  public interface RallaVoEventListener {
    void onEvent(@NonNull RallaVoEvent event);
  }

  public interface OnRemoteUpdateListener {
    void onTriggerAdded(@NonNull RallaVoZone zone, @NonNull RallaVoTrigger trigger);
  }

  /*
   * Private methods
   */
  private void checkManifestMetaData() {

    try {
      ApplicationInfo ai = mContext.getPackageManager().getApplicationInfo(mContext.getPackageName(), PackageManager.GET_META_DATA);
      // Both rallavo_api_key and rallavo_username must be declared. If either is missing, start
      // throws IllegalStateException.
      String apiKey = ai.metaData == null ? null : (String) ai.metaData.get("rallavo_api_key");
      // Both values are cast to String, so a key declared with a non-string value, such as a
      // number, throws ClassCastException instead.
      String username = ai.metaData == null ? null : (String) ai.metaData.get("rallavo_username");
      if (apiKey == null || username == null) {
        throw new IllegalStateException("The meta-data tag in your app's AndroidManifest.xml does not have the right value. "
                + "You must have the following declaration within the <application> element: "
                + "    <meta-data android:name=\"rallavo_api_key\" android:value=\"your_api_key\" /> <meta-data android:name=\"rallavo_username\" android:value=\"your_username\" />");
      }
    } catch (PackageManager.NameNotFoundException e) {
      // A failed package lookup is reported with the same IllegalStateException as missing keys.
      throw new IllegalStateException("The meta-data tag in your app's AndroidManifest.xml does not have the right value. "
              + "You must have the following declaration within the <application> element: "
              + "    <meta-data android:name=\"rallavo_api_key\" android:value=\"your_api_key\" /> <meta-data android:name=\"rallavo_username\" android:value=\"your_username\" />");
    }

  }

}
