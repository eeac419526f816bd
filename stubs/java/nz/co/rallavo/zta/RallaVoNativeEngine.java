package nz.co.rallavo.zta;

import android.os.RemoteException;

import com.google.android.gms.maps.model.LatLng;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import nz.co.rallavo.IRallaVoAction;
import nz.co.rallavo.IRallaVoActionTypeCallback;
import nz.co.rallavo.shared.network.contracts.NetworkRequestDelegate;
import nz.co.rallavo.shared.network.models.NetworkRequestProperties;
import nz.co.rallavo.zta.internal.beacon.IBeaconManager;
import nz.co.rallavo.zta.internal.beacon.NativeBeaconManagerDelegate;
import nz.co.rallavo.zta.internal.beacon.ScanMode;
import nz.co.rallavo.zta.internal.connectivity.NativeConnectivityManager;
import nz.co.rallavo.zta.internal.connectivity.NativeConnectivityManagerDelegate;
import nz.co.rallavo.zta.internal.location.ILocationManager;
import nz.co.rallavo.zta.internal.location.NativeLocationManager;
import nz.co.rallavo.zta.internal.location.NativeLocationManagerDelegate;
import nz.co.rallavo.zta.utils.V1Helper;

/**
 * Stand-in for the native zone engine (libRallaVo, not available): the work behind the native methods
 * of NativeRallaVoManager, RallaVoService's IPC zone and trigger, Region and the three manager
 * delegates (the test tree's Robolectric shadows forward those methods here). It loads the account's
 * zones from the SDK service (POST v2 "zones", answer {"zones":[{"id","name","triggers":[{"id":int,
 * "name","action_type","beacon":{"uuid","major","minor"} | "geofence":{"lat","lng","radius"}}]}]}),
 * hands each trigger to the manager, watches the beacon regions and geofences, and when a trigger is
 * entered calls its attached actions and action-type callbacks and reports the event (POST v2 "events").
 * A trigger fires again only after it was left: a beacon not seen in a whole scan cycle, or a geofence
 * exit.
 */
final class RallaVoNativeEngine {

    private static final class Trigger {
        String uuid;
        String zone;
        String name;
        String actionType;
        String beaconUuid;
        int major = -1;
        int minor = -1;
        long geofenceId;
        boolean inside;
        boolean seen;
        final List<IRallaVoAction> actions = new ArrayList<>();
    }

    private static final class Instance {
        NativeRallaVoManager manager;
        ILocationManager location;
        IBeaconManager beacons;
        final Map<String, String> zoneNames = new LinkedHashMap<>();
        final Map<String, Trigger> triggers = new LinkedHashMap<>();
        final Map<Long, Trigger> regions = new LinkedHashMap<>();
        final Map<String, List<IRallaVoActionTypeCallback>> typeCallbacks = new ConcurrentHashMap<>();
        boolean loaded;
        boolean running;
    }

    private static final AtomicLong NEXT_HANDLE = new AtomicLong(1);
    private static final Map<Long, Instance> INSTANCES = new ConcurrentHashMap<>();
    /** Region handles are global, as Region knows only its own handle. */
    private static final Map<Long, Trigger> REGIONS = new ConcurrentHashMap<>();

    private RallaVoNativeEngine() {
    }

    static long create(NativeRallaVoManager manager, ILocationManager location, IBeaconManager beacons,
                       NativeConnectivityManager connectivity) {
        long handle = NEXT_HANDLE.getAndIncrement();
        Instance instance = new Instance();
        instance.manager = manager;
        instance.location = location;
        instance.beacons = beacons;
        INSTANCES.put(handle, instance);
        beacons.setDelegate(new NativeBeaconManagerDelegate(handle));
        if (location instanceof NativeLocationManager) {
            ((NativeLocationManager) location).setDelegate(new NativeLocationManagerDelegate(handle));
        }
        connectivity.setDelegate(new NativeConnectivityManagerDelegate(handle));
        return handle;
    }

    static void destroy(long handle) {
        Instance instance = INSTANCES.remove(handle);
        if (instance != null) {
            REGIONS.keySet().removeAll(instance.regions.keySet());
        }
    }

    static void start(long handle, boolean useCache) {
        Instance instance = INSTANCES.get(handle);
        if (instance == null) {
            return;
        }
        instance.running = true;
        if (useCache && instance.loaded) {
            watch(instance);
        } else {
            load(handle);
        }
    }

    static void stop(long handle) {
        Instance instance = INSTANCES.get(handle);
        if (instance != null) {
            instance.running = false;
            for (Trigger trigger : instance.triggers.values()) {
                trigger.inside = false;
            }
        }
    }

    /** Fetches the zones again (also on updateCache and when the network comes back unloaded). */
    static void load(final long handle) {
        final Instance instance = INSTANCES.get(handle);
        if (instance == null) {
            return;
        }
        NetworkRequestProperties request = NetworkRequestProperties.create()
                .method(NetworkRequestProperties.Method.Post).v2(true).url("zones")
                .body(instance.manager.getSessionData()).respondOnMainThread(true);
        instance.manager.getNetworkRequestProvider().startRequest(request, new NetworkRequestDelegate() {
            @Override
            public void onRequestComplete(int statusCode, String output) {
                try {
                    apply(handle, instance, new JSONObject(output).getJSONArray("zones"));
                } catch (JSONException e) {
                    nz.co.rallavo.shared.utils.RallaVoLog.e("Invalid zones: " + e.getMessage());
                }
            }

            @Override
            public void onRequestFailed(int statusCode, String error) {
                nz.co.rallavo.shared.utils.RallaVoLog.e("Zones request failed: " + statusCode + " " + error);
            }

            @Override
            public void onConnectionFailed() {
                nz.co.rallavo.shared.utils.RallaVoLog.e("Zones request: no connection");
            }
        });
    }

    private static void apply(long handle, Instance instance, JSONArray zones) throws JSONException {
        for (Trigger old : instance.triggers.values()) {
            if (old.geofenceId != 0) {
                instance.location.removeGeofence(old.geofenceId);
            }
        }
        REGIONS.keySet().removeAll(instance.regions.keySet());
        Map<String, Trigger> previous = new LinkedHashMap<>(instance.triggers);
        instance.zoneNames.clear();
        instance.triggers.clear();
        instance.regions.clear();
        List<Trigger> added = new ArrayList<>();
        for (int z = 0; z < zones.length(); z++) {
            JSONObject zone = zones.getJSONObject(z);
            String zoneId = zone.getString("id");
            instance.zoneNames.put(zoneId, zone.optString("name"));
            JSONArray triggers = zone.optJSONArray("triggers");
            for (int t = 0; triggers != null && t < triggers.length(); t++) {
                JSONObject json = triggers.getJSONObject(t);
                Trigger trigger = new Trigger();
                trigger.uuid = V1Helper.toTriggerUUID(json.getInt("id")).toString();
                trigger.zone = zoneId;
                trigger.name = json.optString("name");
                trigger.actionType = json.optString("action_type", null);
                Trigger before = previous.get(trigger.uuid);
                if (before != null) {
                    trigger.actions.addAll(before.actions);
                    trigger.inside = before.inside;
                }
                JSONObject beacon = json.optJSONObject("beacon");
                if (beacon != null) {
                    trigger.beaconUuid = beacon.getString("uuid").toLowerCase(Locale.US);
                    trigger.major = beacon.optInt("major", -1);
                    trigger.minor = beacon.optInt("minor", -1);
                    long region = NEXT_HANDLE.getAndIncrement();
                    instance.regions.put(region, trigger);
                    REGIONS.put(region, trigger);
                }
                JSONObject fence = json.optJSONObject("geofence");
                if (fence != null) {
                    trigger.geofenceId = NEXT_HANDLE.getAndIncrement();
                }
                instance.triggers.put(trigger.uuid, trigger);
                if (before == null) {
                    added.add(trigger);
                }
                if (fence != null) {
                    instance.location.addGeofence(trigger.geofenceId,
                            new LatLng(fence.getDouble("lat"), fence.getDouble("lng")), (float) fence.getDouble("radius"));
                }
            }
        }
        instance.loaded = true;
        for (Trigger trigger : added) {
            instance.manager.onTriggerAdded(trigger.zone, trigger.uuid);
        }
        if (instance.running) {
            watch(instance);
        }
    }

    private static void watch(Instance instance) {
        long[] regions = new long[instance.regions.size()];
        int i = 0;
        for (Long region : instance.regions.keySet()) {
            regions[i++] = region;
        }
        instance.beacons.updateRegions(regions);
        instance.beacons.start();
    }

    static void setAppLifeState(long handle, int state) {
        Instance instance = INSTANCES.get(handle);
        if (instance != null) {
            instance.beacons.setScanMode(state == 2 ? ScanMode.FOREGROUND : state == 1 ? ScanMode.BACKGROUND : ScanMode.TERMINATED);
        }
    }

    static void sessionDataChanged(long handle) {
        Instance instance = INSTANCES.get(handle);
        if (instance != null) {
            instance.manager.onUserDataChanged();
        }
    }

    static String getUserData(long handle) {
        Instance instance = INSTANCES.get(handle);
        if (instance == null) {
            return null;
        }
        JSONObject user = optObject(instance.manager.getSessionData()).optJSONObject("user");
        return user == null ? null : user.toString();
    }

    static void registerActionTypeCallback(long handle, String actionType, IRallaVoActionTypeCallback callback) {
        Instance instance = INSTANCES.get(handle);
        if (instance != null) {
            List<IRallaVoActionTypeCallback> list = instance.typeCallbacks.get(actionType);
            if (list == null) {
                list = new ArrayList<>();
                instance.typeCallbacks.put(actionType, list);
            }
            list.add(callback);
        }
    }

    static String[] getZones(long handle) {
        Instance instance = INSTANCES.get(handle);
        return instance == null ? null : instance.zoneNames.keySet().toArray(new String[0]);
    }

    static String getZoneName(long handle, String zone) {
        Instance instance = INSTANCES.get(handle);
        return instance == null ? null : instance.zoneNames.get(zone);
    }

    static String[] getZoneTriggers(long handle, String zone) {
        Instance instance = INSTANCES.get(handle);
        if (instance == null) {
            return null;
        }
        List<String> ids = new ArrayList<>();
        for (Trigger trigger : instance.triggers.values()) {
            if (trigger.zone.equals(zone)) {
                ids.add(trigger.uuid);
            }
        }
        return ids.toArray(new String[0]);
    }

    static String getTriggerName(long handle, String trigger) {
        Trigger t = trigger(handle, trigger);
        return t == null ? null : t.name;
    }

    static void attachAction(long handle, String trigger, IRallaVoAction action) {
        Trigger t = trigger(handle, trigger);
        if (t != null) {
            t.actions.add(action);
        }
    }

    static String regionUuid(long region) {
        Trigger t = REGIONS.get(region);
        return t == null ? "" : t.beaconUuid;
    }

    static int regionMajor(long region) {
        Trigger t = REGIONS.get(region);
        return t == null ? -1 : t.major;
    }

    static int regionMinor(long region) {
        Trigger t = REGIONS.get(region);
        return t == null ? -1 : t.minor;
    }

    /** An advertisement is an iBeacon when it holds 4C 00 02 15, then the 16-byte UUID, major, minor. */
    static void onLeScan(long handle, String mac, byte[] packet, int rssi) {
        Instance instance = INSTANCES.get(handle);
        if (instance == null || packet == null) {
            return;
        }
        for (int i = 0; i + 25 <= packet.length; i++) {
            if ((packet[i] & 0xff) == 0x4c && packet[i + 1] == 0 && packet[i + 2] == 2 && packet[i + 3] == 0x15) {
                StringBuilder hex = new StringBuilder();
                for (int b = 0; b < 16; b++) {
                    hex.append(String.format(Locale.US, "%02x", packet[i + 4 + b]));
                    if (b == 3 || b == 5 || b == 7 || b == 9) {
                        hex.append('-');
                    }
                }
                int major = ((packet[i + 20] & 0xff) << 8) | (packet[i + 21] & 0xff);
                int minor = ((packet[i + 22] & 0xff) << 8) | (packet[i + 23] & 0xff);
                for (Trigger trigger : instance.regions.values()) {
                    if (hex.toString().equals(trigger.beaconUuid) && (trigger.major < 0 || trigger.major == major)
                            && (trigger.minor < 0 || trigger.minor == minor)) {
                        trigger.seen = true;
                        enter(instance, trigger, "beacon");
                    }
                }
                return;
            }
        }
    }

    static void onCycleDone(long handle) {
        Instance instance = INSTANCES.get(handle);
        if (instance != null) {
            for (Trigger trigger : instance.regions.values()) {
                if (!trigger.seen) {
                    trigger.inside = false;
                }
                trigger.seen = false;
            }
        }
    }

    static void onBluetoothOff(long handle) {
        Instance instance = INSTANCES.get(handle);
        if (instance != null) {
            for (Trigger trigger : instance.regions.values()) {
                trigger.inside = false;
            }
        }
    }

    static void onGeofence(long handle, long geofenceId, boolean entered) {
        Instance instance = INSTANCES.get(handle);
        if (instance == null) {
            return;
        }
        for (Trigger trigger : instance.triggers.values()) {
            if (trigger.geofenceId == geofenceId) {
                if (entered) {
                    enter(instance, trigger, "geofence");
                } else {
                    trigger.inside = false;
                }
            }
        }
    }

    static void onConnectivity(long handle, boolean available) {
        Instance instance = INSTANCES.get(handle);
        if (instance != null && available && instance.running && !instance.loaded) {
            load(handle);
        }
    }

    private static Trigger trigger(long handle, String uuid) {
        Instance instance = INSTANCES.get(handle);
        return instance == null ? null : instance.triggers.get(uuid);
    }

    private static void enter(Instance instance, Trigger trigger, String source) {
        if (!instance.running || trigger.inside) {
            return;
        }
        trigger.inside = true;
        for (IRallaVoAction action : new ArrayList<>(trigger.actions)) {
            try {
                action.onActionTriggered();
            } catch (RemoteException ignored) {
            }
        }
        List<IRallaVoActionTypeCallback> callbacks = trigger.actionType == null ? null : instance.typeCallbacks.get(trigger.actionType);
        if (callbacks != null) {
            String userData = getUserDataOf(instance);
            for (IRallaVoActionTypeCallback callback : callbacks) {
                try {
                    callback.onActionTypeTriggered(trigger.actionType, userData);
                } catch (RemoteException ignored) {
                }
            }
        }
        JSONObject event = new JSONObject();
        try {
            event.put("trigger", trigger.uuid).put("zone", trigger.zone).put("source", source)
                    .put("session", optObject(instance.manager.getSessionData()));
        } catch (JSONException ignored) {
        }
        instance.manager.getNetworkRequestProvider().startRequest(NetworkRequestProperties.create()
                .method(NetworkRequestProperties.Method.Post).v2(true).url("events").body(event.toString()),
                new NetworkRequestDelegate() {
                    public void onRequestComplete(int statusCode, String output) {
                    }

                    public void onRequestFailed(int statusCode, String error) {
                        nz.co.rallavo.shared.utils.RallaVoLog.w("Event not reported: " + statusCode);
                    }

                    public void onConnectionFailed() {
                        nz.co.rallavo.shared.utils.RallaVoLog.w("Event not reported: no connection");
                    }
                });
    }

    private static String getUserDataOf(Instance instance) {
        JSONObject user = optObject(instance.manager.getSessionData()).optJSONObject("user");
        return user == null ? "{}" : user.toString();
    }

    private static JSONObject optObject(String json) {
        try {
            return json == null ? new JSONObject() : new JSONObject(json);
        } catch (JSONException e) {
            return new JSONObject();
        }
    }
}
