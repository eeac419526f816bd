/*
 * Holds an action type and its payload string. Jackson fills it from JSON and ignores unknown
 * keys, and it travels between Android components as a Parcelable. writeToParcel and the Parcel
 * constructor handle the two fields in the same order, type then payload, and CREATOR rebuilds
 * instances through that constructor.
 */
package widget.midalix.com.widget.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ActionForm implements Parcelable {
    /**
     * Android looks up this public static field by the name CREATOR to rebuild instances from a
     * Parcel.
     */
    public static final Parcelable.Creator<ActionForm> CREATOR = new Parcelable.Creator<ActionForm>() {
        @Override // android.os.Parcelable.Creator
        public ActionForm createFromParcel(Parcel parcel) {
            return new ActionForm(parcel);
        }

        @Override // android.os.Parcelable.Creator
        public ActionForm[] newArray(int i) {
            return new ActionForm[i];
        }
    };
    public String action_type;
    public String sdk_action_payload;

    @Override // android.os.Parcelable
    public int describeContents() {
        return 0;
    }

    public ActionForm(Parcel parcel) {
        // readValue returns null where writeValue was given null, so either field can come back as
        // null after a round trip.
        this.action_type = (String) parcel.readValue(String.class.getClassLoader());
        this.sdk_action_payload = (String) parcel.readValue(String.class.getClassLoader());
    }

    public ActionForm() {
    }

    public String getActionType() {
        return this.action_type;
    }

    public void setActionType(String action_type) {
        this.action_type = action_type;
    }

    /**
     * Setter that returns this so it can be chained.
     */
    public ActionForm withSdkActionPayload(String sdk_action_payload) {
        this.sdk_action_payload = sdk_action_payload;
        return this;
    }

    public String getSdkActionPayload() {
        return this.sdk_action_payload;
    }

    public void setSdkActionPayload(String sdk_action_payload) {
        this.sdk_action_payload = sdk_action_payload;
    }

    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("ActionForm{action_type='");
        sb.append(this.action_type);
        sb.append('\'');
        sb.append(", sdk_action_payload='");
        sb.append(this.sdk_action_payload);
        sb.append('\'');
        sb.append('}');
        return sb.toString();
    }

    @Override // android.os.Parcelable
    public void writeToParcel(Parcel parcel, int i) {
        // Order must match the Parcel constructor: type first, then payload.
        parcel.writeValue(this.action_type);
        parcel.writeValue(this.sdk_action_payload);
    }
}
