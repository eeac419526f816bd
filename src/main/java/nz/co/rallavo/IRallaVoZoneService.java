package nz.co.rallavo;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;
import java.util.List;

import nz.co.rallavo.zta.RallaVoTrigger;
/**
 * A zone and its triggers.
 * Binder interface of the zone SDK (its AIDL, written out); the service runs in the app's process, so
 * asInterface hands back the local object.
 */
public interface IRallaVoZoneService extends IInterface {
    String getUUID() throws RemoteException;

    String getName() throws RemoteException;

    List<RallaVoTrigger> getTriggers() throws RemoteException;
    abstract class Stub extends Binder implements IRallaVoZoneService {
        private static final String DESCRIPTOR = "nz.co.rallavo.IRallaVoZoneService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IRallaVoZoneService asInterface(IBinder binder) {
            return binder == null ? null : (IRallaVoZoneService) binder.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
