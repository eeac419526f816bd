package nz.co.rallavo;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;
import java.util.List;

import nz.co.rallavo.zta.RallaVoZone;
/**
 * What RallaVoManager calls on the bound RallaVoService.
 * Binder interface of the zone SDK (its AIDL, written out); the service runs in the app's process, so
 * asInterface hands back the local object.
 */
public interface RallaVoServiceApi extends IInterface {
    void start(boolean launchedInBackground) throws RemoteException;

    void stop() throws RemoteException;

    void setUserData(String userData) throws RemoteException;

    String getUserData() throws RemoteException;

    void setCallback(ServiceCallback callback) throws RemoteException;

    List<RallaVoZone> getZones() throws RemoteException;

    void registerActionTypeCallback(String actionType, IRallaVoActionTypeCallback callback) throws RemoteException;

    void updateCache() throws RemoteException;

    void onAppLifeStateChange(int state) throws RemoteException;
    abstract class Stub extends Binder implements RallaVoServiceApi {
        private static final String DESCRIPTOR = "nz.co.rallavo.RallaVoServiceApi";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static RallaVoServiceApi asInterface(IBinder binder) {
            return binder == null ? null : (RallaVoServiceApi) binder.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
