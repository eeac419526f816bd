package nz.co.rallavo;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import nz.co.rallavo.zta.RallaVoTrigger;
import nz.co.rallavo.zta.RallaVoZone;

/**
 * What RallaVoService tells its client (binder interface of the zone SDK, written out; local only).
 */
public interface ServiceCallback extends IInterface {
    void onUserDataChanged() throws RemoteException;

    void onTriggerAdded(RallaVoZone zone, RallaVoTrigger trigger) throws RemoteException;

    void onServiceStarted() throws RemoteException;

    void onServiceStopped() throws RemoteException;

    abstract class RallaVoCallbackStub extends Binder implements ServiceCallback {
        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
