/*
 * Models a liquid account card that Jackson can fill from JSON and that can be passed through an
 * Android Parcel. writeToParcel and the Parcel constructor must handle fields in exactly the same
 * order, because a Parcel holds values by position, not by name. Each nullable Float field is
 * preceded by a presence byte, so null survives the round trip.
 */
package widget.midalix.com.widget.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;

/**
 * ignoreUnknown lets Jackson skip JSON properties that have no matching field instead of failing
 * deserialization.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class LPLiquidAccountCard implements Parcelable{

    public String type;
    public String id;
    /**
     * Boxed Float rather than float, so a missing balance can stay null.
     */
    public Float balance;
    public String image_url;
    public String issuer_message;
    public Float discount;

    public ArrayList<LPDiscount> discount_details;
    public String currency;
    public String status;
    public String name;
    public String created_at;
    public String updated_at;

    public LPLiquidAccountCard(){

    }

    public LPLiquidAccountCard(Parcel in) {
        type = in.readString();
        id = in.readString();
        // A zero byte means writeToParcel saw null and wrote no float. Reading a float here anyway
        // would shift every later field.
        if (in.readByte() == 0) {
            balance = null;
        } else {
            balance = in.readFloat();
        }
        image_url = in.readString();
        issuer_message = in.readString();
        if (in.readByte() == 0) {
            discount = null;
        } else {
            discount = in.readFloat();
        }
        currency = in.readString();
        status = in.readString();
        name = in.readString();
        created_at = in.readString();
        updated_at = in.readString();
    }

    /**
     * Android uses CREATOR to rebuild cards, and arrays of cards, from a Parcel; it delegates to
     * the Parcel constructor.
     */
    public static final Creator<LPLiquidAccountCard> CREATOR = new Creator<LPLiquidAccountCard>() {
        @Override
        public LPLiquidAccountCard createFromParcel(Parcel in) {
            return new LPLiquidAccountCard(in);
        }

        @Override
        public LPLiquidAccountCard[] newArray(int size) {
            return new LPLiquidAccountCard[size];
        }
    };

    @Override
    public String toString() {
        return "LPLiquidAccountCard{" +
                "type='" + type + '\'' +
                ", id='" + id + '\'' +
                ", balance=" + balance +
                ", image_url='" + image_url + '\'' +
                ", issuer_message='" + issuer_message + '\'' +
                ", discount=" + discount +
                ", discount_details=" + discount_details +
                ", currency='" + currency + '\'' +
                ", status='" + status + '\'' +
                ", name='" + name + '\'' +
                ", created_at='" + created_at + '\'' +
                ", updated_at='" + updated_at + '\'' +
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
        // Writes 0 for null, or 1 followed by the value. For example, a balance of 12.5 becomes
        // byte 1 and then float 12.5.
        if (balance == null) {
            parcel.writeByte((byte) 0);
        } else {
            parcel.writeByte((byte) 1);
            parcel.writeFloat(balance);
        }
        parcel.writeString(image_url);
        parcel.writeString(issuer_message);
        if (discount == null) {
            parcel.writeByte((byte) 0);
        } else {
            parcel.writeByte((byte) 1);
            parcel.writeFloat(discount);
        }
        parcel.writeString(currency);
        parcel.writeString(status);
        parcel.writeString(name);
        parcel.writeString(created_at);
        parcel.writeString(updated_at);
    }
}
