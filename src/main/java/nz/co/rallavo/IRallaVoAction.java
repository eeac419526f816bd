package nz.co.rallavo;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * An action attached to a trigger; the engine calls it when the trigger fires.
 * Binder interface of the zone SDK (its AIDL, written out); the service runs in the app's process, so
 * asInterface hands back the local object.
 */
public interface IRallaVoAction extends IInterface {
    void onActionTriggered() throws RemoteException;
    abstract class Stub extends Binder implements IRallaVoAction {
        private static final String DESCRIPTOR = "nz.co.rallavo.IRallaVoAction";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IRallaVoAction asInterface(IBinder binder) {
            return binder == null ? null : (IRallaVoAction) binder.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
