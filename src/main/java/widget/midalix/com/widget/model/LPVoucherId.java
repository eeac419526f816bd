/*
 * Wraps a single voucher discount id from JSON so it can be parcelled. The Parcel constructor
 * reads back the one string that writeToParcel writes, and the CREATOR calls that constructor.
 */
package widget.midalix.com.widget.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Unknown JSON properties are skipped, so responses with extra fields still map.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class LPVoucherId implements Parcelable
{
    public String voucher_discount_id;


    public LPVoucherId() {}
    public LPVoucherId(Parcel p)
    {
        this.voucher_discount_id = p.readString();
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.voucher_discount_id);
    }

    public static final Parcelable.Creator<LPVoucherId> CREATOR = new Parcelable.Creator<LPVoucherId>()
    {
        public LPVoucherId createFromParcel(Parcel p) {
            return new LPVoucherId(p);
        }

        public LPVoucherId[] newArray(int size) {
            return new LPVoucherId[size];
        }
    };
}
