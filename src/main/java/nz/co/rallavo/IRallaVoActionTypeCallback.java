package nz.co.rallavo;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Told when an action of a registered type fires, with the user data as JSON text.
 * Binder interface of the zone SDK (its AIDL, written out); the service runs in the app's process, so
 * asInterface hands back the local object.
 */
public interface IRallaVoActionTypeCallback extends IInterface {
    void onActionTypeTriggered(String actionType, String userData) throws RemoteException;
    abstract class Stub extends Binder implements IRallaVoActionTypeCallback {
        private static final String DESCRIPTOR = "nz.co.rallavo.IRallaVoActionTypeCallback";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IRallaVoActionTypeCallback asInterface(IBinder binder) {
            return binder == null ? null : (IRallaVoActionTypeCallback) binder.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
