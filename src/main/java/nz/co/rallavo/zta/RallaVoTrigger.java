package nz.co.rallavo.zta;

import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.UUID;

import nz.co.rallavo.IRallaVoAction;
import nz.co.rallavo.IRallaVoTriggerService;
import nz.co.rallavo.zta.action.RallaVoActionCallback;

/**
 *  Retrieve details about a trigger that has been synced.
 */
public class RallaVoTrigger implements Parcelable {

    private static final String TAG = RallaVoTrigger.class.getSimpleName();

    /**
     * In the same process this may be the local stub, otherwise a proxy to the service process.
     */
    private IRallaVoTriggerService triggerBinder;    // The IPC binder providing access to the trigger.

    /**
     * Our implementation of the callback when our attached actions are triggered.
     */
    private static class ActionCallbackAdapter extends IRallaVoAction.Stub {

        private final RallaVoActionCallback callback;

        public ActionCallbackAdapter(RallaVoActionCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onActionTriggered() throws RemoteException {
            this.callback.onActionTriggered();
        }
    }

    protected RallaVoTrigger(IRallaVoTriggerService triggerBinder) {
        this.triggerBinder = triggerBinder;
    }

    /**
     *  The UUID of the trigger within the agent database.
     */
    @Nullable
    public UUID getUUID() {
        UUID uuid = null;

        try {
            // Returns null when the remote call fails.
            uuid = UUID.fromString(this.triggerBinder.getUUID());
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        return uuid;
    }

    /**
     *  The name of the trigger within the agent database.
     */
    @Nullable
    public String getName() {
        String name = null;

        try {
            // Returns null when the remote call fails.
            name = this.triggerBinder.getName();
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        return name;
    }

    /**
     * The user must attach an action to each trigger so that
     * they are notified when the trigger is met.
     *
     * @param action a callback when trigger conditions are met.
     */
    public void attachAction(@NonNull RallaVoActionCallback action) {

        // A new adapter is made on each call, so attaching the same callback twice hands the
        // service two distinct binders.
        ActionCallbackAdapter wrapper = new ActionCallbackAdapter(action);

        try {
            // A failed remote call is reported to the caller, as the action then stays unattached.
            this.triggerBinder.attachAction(wrapper);
        } catch (RemoteException e) {
            throw new IllegalStateException("Unable to attach action to trigger", e);
        }
    }

    //region Parcelable Overrides
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Only the binder is written. The Parcel constructor must read exactly this and nothing
        // more.
        parcel.writeStrongInterface(this.triggerBinder);
    }

    /**
     * Add Parcelable support so we can pass between processes.
     */
    public static final Parcelable.Creator<RallaVoTrigger> CREATOR
            = new Parcelable.Creator<RallaVoTrigger>() {
        public RallaVoTrigger createFromParcel(Parcel in) {
            return new RallaVoTrigger(in);
        }

        public RallaVoTrigger[] newArray(int size) {
            return new RallaVoTrigger[size];
        }
    };


    /**
     * Recreate class from parcel.
     */
    private RallaVoTrigger(Parcel in) {
        // asInterface gives back the local stub within the same process, or a proxy from another
        // process.
        this.triggerBinder = IRallaVoTriggerService.Stub.asInterface(in.readStrongBinder());
    }
    //endregion
}
