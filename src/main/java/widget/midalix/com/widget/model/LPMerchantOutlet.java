/*
 * Represents a merchant outlet with contact details, coordinates and a nested address, filled by
 * Jackson or carried in a Parcel. The address is itself Parcelable. writeToParcel nests it after
 * the seven strings, and the Parcel constructor reads it back from the same position.
 */
package widget.midalix.com.widget.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@com.fasterxml.jackson.annotation.JsonIgnoreProperties(ignoreUnknown = true)
public class LPMerchantOutlet implements Parcelable {

    public String outlet_name;
    public String outlet_tel;
    public String merchant_dialing_code;
    /**
     * Latitude and longitude are strings; nothing here converts them to numbers.
     */
    public String latitude;
    public String longitude;
    public String nearest_mrt;
    public String payee_id;
    public LPOutletAddress outlet_address;

    public LPMerchantOutlet(Parcel in) {
        outlet_name = in.readString();
        outlet_tel = in.readString();
        merchant_dialing_code = in.readString();
        latitude = in.readString();
        longitude = in.readString();
        nearest_mrt = in.readString();
        payee_id = in.readString();
        // readParcelable needs a class loader that can find LPOutletAddress, so the address type's
        // own loader is passed. A null address written by writeParcelable comes back as null.
        outlet_address = in.readParcelable(LPOutletAddress.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(outlet_name);
        parcel.writeString(outlet_tel);
        parcel.writeString(merchant_dialing_code);
        parcel.writeString(latitude);
        parcel.writeString(longitude);
        parcel.writeString(nearest_mrt);
        parcel.writeString(payee_id);
        parcel.writeParcelable(outlet_address, i);
    }

    /**
     * Starts with an empty address, so code reading outlet_address on a new outlet does not meet
     * null. An outlet_address present in the JSON replaces it.
     */
    public LPMerchantOutlet() {
        outlet_address = new LPOutletAddress();
    }

    public static final Creator<LPMerchantOutlet> CREATOR = new Creator<LPMerchantOutlet>() {
        @Override
        public LPMerchantOutlet createFromParcel(Parcel in) {
            return new LPMerchantOutlet(in);
        }

        @Override
        public LPMerchantOutlet[] newArray(int size) {
            return new LPMerchantOutlet[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        return "LPMerchantOutlet{" +
                "outlet_name='" + outlet_name + '\'' +
                ", outlet_tel='" + outlet_tel + '\'' +
                ", merchant_dialing_code='" + merchant_dialing_code + '\'' +
                ", latitude='" + latitude + '\'' +
                ", longitude='" + longitude + '\'' +
                ", nearest_mrt='" + nearest_mrt + '\'' +
                ", payee_id='" + payee_id + '\'' +
                ", outlet_address=" + outlet_address +
                '}';
    }
}
