package nz.co.rallavo;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * A trigger of a zone.
 * Binder interface of the zone SDK (its AIDL, written out); the service runs in the app's process, so
 * asInterface hands back the local object.
 */
public interface IRallaVoTriggerService extends IInterface {
    String getUUID() throws RemoteException;

    String getName() throws RemoteException;

    void attachAction(IRallaVoAction action) throws RemoteException;
    abstract class Stub extends Binder implements IRallaVoTriggerService {
        private static final String DESCRIPTOR = "nz.co.rallavo.IRallaVoTriggerService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IRallaVoTriggerService asInterface(IBinder binder) {
            return binder == null ? null : (IRallaVoTriggerService) binder.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
