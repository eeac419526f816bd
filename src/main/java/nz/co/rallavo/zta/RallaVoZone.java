package nz.co.rallavo.zta;

import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import nz.co.rallavo.IRallaVoZoneService;

/**
 * Retrieve details about a synced zone.
 */
public class RallaVoZone implements Parcelable {

    private static final String TAG = RallaVoZone.class.getSimpleName();

    /**
     * Either the local stub or a proxy, depending on which process created this object.
     */
    private IRallaVoZoneService zoneBinder;     // The IPC binder providing access to the zone.

    /**
     * Instances are created by the service or rebuilt from a Parcel.
     */
    protected RallaVoZone(IRallaVoZoneService binder) {
        this.zoneBinder = binder;
    }

    /**
     * The UUID of the zone within the agent database.
     *
     * @return the UUID of the zone from the database.
     */
    @Nullable
    public UUID getUUID() {
        UUID uuid = null;

        try {
            // Returns null when the remote call fails.
            uuid = UUID.fromString(this.zoneBinder.getUUID());
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        return uuid;
    }

    /**
     * The name of the zone within the agent database.
     *
     * @return  the name of the zone in the agent database.
     */
    @Nullable
    public String getName() {
        String name = null;

        try {
            // Returns null when the remote call fails.
            name = this.zoneBinder.getName();
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        return name;
    }

    /**
     * Return a list of all the triggers on the local agent database.
     *
     * @return list of all triggers
     */
    @NonNull
    public List<RallaVoTrigger> getTriggers() {
        List<RallaVoTrigger> triggers;

        try {
            // Each trigger arrives already wrapped around its own trigger binder.
            triggers = this.zoneBinder.getTriggers();
        } catch (RemoteException e) {
            // Create an empty list if we fail to get remote list of triggers.
            triggers = new ArrayList<>();
        }

        return triggers;
    }

    //region Parcelable Overrides
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Only the binder is written. The Parcel constructor must read the same single value.
        parcel.writeStrongInterface(this.zoneBinder);
    }

    /**
     * Add Parcelable support so we can pass between processes.
     */
    public static final Parcelable.Creator<RallaVoZone> CREATOR
                = new Parcelable.Creator<RallaVoZone>() {
        public RallaVoZone createFromParcel(Parcel in) {
            return new RallaVoZone(in);
        }

        public RallaVoZone[] newArray(int size) {
            return new RallaVoZone[size];
        }
    };

    /**
     * Recreate class from parcel.
     */
    private RallaVoZone(Parcel in) {
        // Gives the local stub in the same process, or a proxy otherwise.
        this.zoneBinder = IRallaVoZoneService.Stub.asInterface(in.readStrongBinder());
    }
    //endregion
}
