/*
 * Represents a marketplace merchant entry, built by Jackson from JSON or rebuilt from a Parcel.
 * The Parcel constructor reads type, id, name, image, classification and count in the order
 * writeToParcel writes them, so both must change together. toString lists every field.
 */
package widget.midalix.com.widget.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class LPMarketplaceMerchant implements Parcelable {

    public String type;
    public String id;

    public String merchant_name;
    public String merchant_image;
    public String classification;
    /**
     * Primitive int, so it stays 0 when the JSON omits it.
     */
    public int count;

    public LPMarketplaceMerchant() {

    }

    public LPMarketplaceMerchant(Parcel in) {
        type = in.readString();
        id = in.readString();
        merchant_name = in.readString();
        merchant_image = in.readString();
        classification = in.readString();
        count = in.readInt();
    }

    /**
     * CREATOR lets Android recreate merchants, singly or as arrays, from a Parcel through the
     * Parcel constructor.
     */
    public static final Creator<LPMarketplaceMerchant> CREATOR = new Creator<LPMarketplaceMerchant>() {
        @Override
        public LPMarketplaceMerchant createFromParcel(Parcel in) {
            return new LPMarketplaceMerchant(in);
        }

        @Override
        public LPMarketplaceMerchant[] newArray(int size) {
            return new LPMarketplaceMerchant[size];
        }
    };

    @Override
    public String toString() {
        return "LPMarketplaceMerchant{" +
                "type='" + type + '\'' +
                ", id='" + id + '\'' +
                ", merchant_name='" + merchant_name + '\'' +
                ", merchant_image='" + merchant_image + '\'' +
                ", classification='" + classification + '\'' +
                ", count=" + count +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(type);
        parcel.writeString(id);
        parcel.writeString(merchant_name);
        parcel.writeString(merchant_image);
        parcel.writeString(classification);
        // count goes last as an int, matching the readInt at the end of the Parcel constructor.
        parcel.writeInt(count);
    }
}
