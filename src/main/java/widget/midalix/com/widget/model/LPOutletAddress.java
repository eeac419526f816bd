/*
 * Holds an outlet's postal address, filled by Jackson and nested inside LPMerchantOutlet's Parcel.
 * It writes and reads its seven strings in declaration order: three address lines, then postal
 * code, city, state and country code. The two methods must stay aligned.
 */
package widget.midalix.com.widget.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@com.fasterxml.jackson.annotation.JsonIgnoreProperties(ignoreUnknown = true)
public class LPOutletAddress implements Parcelable {

    public String address_line_1;
    public String address_line_2;
    public String address_line_3;
    public String postal_code;
    public String city;
    public String state;
    public String country_code;

    /**
     * No-argument constructor used by Jackson and by LPMerchantOutlet's no-argument constructor;
     * all fields start null.
     */
    public LPOutletAddress() {
    }

    public LPOutletAddress(Parcel in) {
        address_line_1 = in.readString();
        address_line_2 = in.readString();
        address_line_3 = in.readString();
        postal_code = in.readString();
        city = in.readString();
        state = in.readString();
        country_code = in.readString();
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(address_line_1);
        parcel.writeString(address_line_2);
        parcel.writeString(address_line_3);
        parcel.writeString(postal_code);
        parcel.writeString(city);
        parcel.writeString(state);
        parcel.writeString(country_code);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * CREATOR is what readParcelable in LPMerchantOutlet finds through the class loader to rebuild
     * this address.
     */
    public static final Creator<LPOutletAddress> CREATOR = new Creator<LPOutletAddress>() {
        @Override
        public LPOutletAddress createFromParcel(Parcel in) {
            return new LPOutletAddress(in);
        }

        @Override
        public LPOutletAddress[] newArray(int size) {
            return new LPOutletAddress[size];
        }
    };

    /**
     * Null fields print as the text null inside the quotes.
     */
    @Override
    public String toString() {
        return "LPOutletAddress{" +
                "address_line_1='" + address_line_1 + '\'' +
                ", address_line_2='" + address_line_2 + '\'' +
                ", address_line_3='" + address_line_3 + '\'' +
                ", postal_code='" + postal_code + '\'' +
                ", city='" + city + '\'' +
                ", state='" + state + '\'' +
                ", country_code='" + country_code + '\'' +
                '}';
    }
}
