/*
 * Hosts the zone, trigger and action service as an Android bound service, creating a
 * NativeRallaVoManager in onCreate and destroying it in onDestroy. Each binder method reaches that
 * manager. Zone and trigger lookups return UUID strings, which are wrapped as IPCRallaVoZone and
 * IPCRallaVoTrigger stubs inside the Parcelable RallaVoZone and RallaVoTrigger so they can cross
 * processes. Those stubs hold only a UUID and the manager. On each call they pass the manager's
 * handle and the UUID string to native methods, so names and triggers are read fresh every time.
 */
package nz.co.rallavo.zta;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import nz.co.rallavo.IRallaVoAction;
import nz.co.rallavo.IRallaVoActionTypeCallback;
import nz.co.rallavo.IRallaVoTriggerService;
import nz.co.rallavo.IRallaVoZoneService;
import nz.co.rallavo.ServiceCallback;
import nz.co.rallavo.service.IRallaVoServiceStub;

/**
 * Out of process implementation of RallaVo services.
 */
public class RallaVoService extends Service {

    static private final String TAG = RallaVoService.class.getSimpleName();

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Every client that binds receives the same stub instance, created along with the service.
        return this.binder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_NOT_STICKY means Android does not recreate the service after its process is killed
        // just to redeliver a start, so clients reach it through onBind.
        return START_NOT_STICKY;
    }

    @Override
    public void onCreate() {
        // The service passes itself as the Context. The binder methods below dereference this
        // field, so they rely on onCreate having run.
        this.manager = new NativeRallaVoManager(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The null check makes destroy run only for a manager that was created. Clearing the field
        // afterwards drops the service's reference to it.
        if (this.manager != null) {
            this.manager.destroy();
        }
        this.manager = null;
    }

    /**
     * Our implementation of the IPC interface pass through to our native manager.
     */
    private final IRallaVoServiceStub binder = new IRallaVoServiceStub() {
        @Override
        public void start(boolean launchedInBackground) {
            RallaVoService.this.manager.start(launchedInBackground);
        }

        @Override
        public void stop() {
            RallaVoService.this.manager.stop();
        }

        @Override
        public void setUserData(String userData) {
            RallaVoService.this.manager.setUserData(userData);
        }

        @Override
        public String getUserData() {
            return RallaVoService.this.manager.getUserData();
        }

        @Override
        public void setCallback(ServiceCallback callback) {
            RallaVoService.this.manager.setCallback(callback);
        }

        @Override
        public List<RallaVoZone> getZones() throws RemoteException {
            // The manager reports zones as UUID strings, and a null array yields an empty list.
            final String [] uuids = RallaVoService.this.manager.getZones();
            List<RallaVoZone> zones = new ArrayList<>();

            if (uuids != null) {
                for (String uuidString : uuids) {
                    // A string that is not a valid UUID makes UUID.fromString throw and is skipped
                    // silently. For example, three strings with one malformed give a two-zone
                    // list.
                    try {
                        UUID uuid = UUID.fromString(uuidString);
                        // Each zone stub keeps the manager instance current at this moment, so its
                        // later name and trigger lookups go through that manager's native handle.
                        zones.add(new RallaVoZone(new IPCRallaVoZone(uuid, RallaVoService.this.manager)));
                    } catch (Exception e) {
                    }
                }
            }
            return zones;
        }

        @Override
        public void registerActionTypeCallback(String actionType, IRallaVoActionTypeCallback cb) throws RemoteException {
            RallaVoService.this.manager.registerActionTypeCallback(actionType, cb);
        }

        @Override
        public void updateCache() throws RemoteException {
            RallaVoService.this.manager.updateCache();
        }

        @Override
        public void onAppLifeStateChange(int state) {
            RallaVoService.this.manager.onAppLifeStateChange(state);
        }
    };
    /**
     * Set in onCreate and cleared in onDestroy. The binder reads this field on every call, while
     * zone and trigger stubs keep their own reference taken when they were built.
     */
    private NativeRallaVoManager manager;

    /**
     * Our IPC friendly version of a RallaVoTrigger.
     */
    protected static class IPCRallaVoTrigger extends IRallaVoTriggerService.Stub {

        /**
         * Fixed at construction, so a stub always refers to one trigger.
         */
        private final UUID uuid;
        private final NativeRallaVoManager manager;

        IPCRallaVoTrigger(final UUID uuid, NativeRallaVoManager manager) {
            this.uuid = uuid;
            this.manager = manager;
        }

        // Our c code implementation.
        native public String nativeGetName(long rallaVoManager, String uuid);
        native public void nativeAttachAction(long rallaVoManager, String uuid, IRallaVoAction action);

        @Override
        public String getUUID() throws RemoteException {
            // Answered from the stored UUID without a native call.
            return this.uuid.toString();
        }

        @Override
        public String getName() throws RemoteException {
            // Looked up natively on each call, using the manager's current handle and the UUID
            // string, so no name is cached here.
            return nativeGetName(this.manager.getHandle(), uuid.toString());
        }

        @Override
        public void attachAction(IRallaVoAction action) throws RemoteException {
            // Passes the client's IRallaVoAction binder to native code, together with the handle
            // and the trigger UUID string.
            nativeAttachAction(this.manager.getHandle(), uuid.toString(), action);
        }
    }

    /**
     * Our IPC friendly version of a RallaVoZone.
     */
    protected static class IPCRallaVoZone extends IRallaVoZoneService.Stub {
        private final UUID uuid;
        private final NativeRallaVoManager manager;

        IPCRallaVoZone(final UUID uuid, NativeRallaVoManager manager) {
            this.uuid = uuid;
            this.manager = manager;
        }

        // Our c code implementation.
        native public String nativeGetName(long rallaVoManager, String zoneUuid);
        native public String[] nativeGetTriggers(long rallaVoManager, String zoneUuid);

        @Override
        public String getUUID() throws RemoteException {
            return this.uuid.toString();
        }

        @Override
        public String getName() throws RemoteException {
            // Looked up natively on each call, keyed by the manager handle and this zone's UUID
            // string.
            String name = nativeGetName(this.manager.getHandle(), this.uuid.toString());

            return name;
        }

        @Override
        public List<RallaVoTrigger> getTriggers() throws RemoteException {
            // Trigger UUID strings come from native code for this zone, and a null array gives an
            // empty list.
            final String [] triggerUuids = nativeGetTriggers(this.manager.getHandle(), this.uuid.toString());
            List<RallaVoTrigger> triggers = new ArrayList<>();

            if (triggerUuids != null) {
                for (String triggerString : triggerUuids) {
                    // Malformed UUID strings are dropped silently. Each valid one becomes a
                    // trigger stub that shares this zone's manager.
                    try {
                        UUID uuid = UUID.fromString(triggerString);
                        triggers.add(new RallaVoTrigger(new IPCRallaVoTrigger(uuid, this.manager)));
                    } catch (Exception e) {
                    }
                }
            }
            return triggers;
        }
    }
}
