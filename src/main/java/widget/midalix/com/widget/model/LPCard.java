package widget.midalix.com.widget.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;

import widget.midalix.com.widget.utility.LPUtils;

@JsonIgnoreProperties(ignoreUnknown = true)
public class LPCard implements Parcelable {

    /**
     * Only the fields read in LPCard(Parcel) survive parcelling. discount_details, imageRes and
     * cardThemeColor come back null or 0 on the rebuilt copy.
     */
    public String id, type, currency, expiry_date, expiry_year, expiry_month, issuer,
            card_brand, last_four, bin, discount, fee, status, cardholder, image_url, vpa,
            issuer_type;


    public String created_at, updated_at, card_type, balance, name, issuer_message;
    public String cardThemeColor;

    public ArrayList<LPDiscount> discount_details;

    public boolean is_verified;
    public int imageRes;

    public LPCard() {
    }

    /**
     * This constructor fixes currency to "SGD"; the other convenience constructor leaves currency
     * null.
     */
    public LPCard(String name, String balance, int imageRes, String status) {
        this.name = name;
        this.balance = balance;
        this.imageRes = imageRes;
        currency = "SGD";
        this.status = status;
    }

    public LPCard(String name, String cardType, String balance, int imageRes, String cardThemeColor) {
        this.name = name;
        this.card_brand = cardType;
        this.balance = balance;
        this.imageRes = imageRes;
        this.cardThemeColor = cardThemeColor;
    }

    /**
     * The read order must mirror writeToParcel field for field. is_verified travels as one byte,
     * and any non-zero value reads as true.
     */
    public LPCard(Parcel in) {
        type = in.readString();
        id = in.readString();
        issuer = in.readString();
        card_brand = in.readString();
        card_type = in.readString();
        status = in.readString();
        currency = in.readString();
        bin = in.readString();
        last_four = in.readString();
        cardholder = in.readString();
        expiry_date = in.readString();
        expiry_year = in.readString();
        expiry_month = in.readString();
        is_verified = in.readByte() != 0;
        balance = in.readString();
        image_url = in.readString();
        issuer_message = in.readString();
        discount = in.readString();
        fee = in.readString();
        name = in.readString();
        issuer_type = in.readString();
        created_at = in.readString();
        updated_at = in.readString();
        vpa = in.readString();
    }

    public static final Creator<LPCard> CREATOR = new Creator<LPCard>() {
        @Override
        public LPCard createFromParcel(Parcel in) {
            return new LPCard(in);
        }

        @Override
        public LPCard[] newArray(int size) {
            return new LPCard[size];
        }
    };

    /**
     * Get the card added on date and time in form of a string
     *
     * @return date time
     */
    public String getCreated_at() {
        return created_at;
    }

    /**
     * Get the expiry month of the card
     *
     * @return expiry month
     */
    public String getExpiry_month() {
        // expiry_date is taken as YYMM, e.g. "2512" gives month "12". It needs at least 4
        // characters or substring throws. When it is set, the stored expiry_month is overwritten
        // on every call.
        if (expiry_date != null) {
            expiry_month = expiry_date.substring(2, 4);
        }
        return expiry_month;
    }

    /**
     * Get the expiry year of the card
     *
     * @return expiry year
     */
    public String getExpiry_year() {
        if (expiry_date != null) {
            // The century is prefixed, e.g. "2512" gives "2025". Any expiry_year set earlier is
            // replaced whenever expiry_date is non-null.
            expiry_year = "20".concat(expiry_date.substring(0, 2));
        }
        return expiry_year;
    }

    /**
     * Get the issuer type of the card
     */
    public String getIssuer_type() {
        return issuer_type;
    }

    /**
     * Get the date and time of the last update for the card
     */
    public String getUpdated_at() {
        return updated_at;
    }

    /**
     * Check if the card has expired
     *
     * @return true if it has else false
     */
    public boolean hasExpired() {
        // Goes through the getters so that expiry_date, when present, takes precedence over the
        // separate month and year fields.
        return !LPUtils.isExpiryValid(getExpiry_month(), getExpiry_year());
    }

    /**
     * Set the date and time of when the card was added
     *
     * @param created_at date and time
     */
    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    /**
     * Set the issuer type of the card
     *
     * @param issuer_type issuer type of the card
     */
    public void setIssuer_type(String issuer_type) {
        this.issuer_type = issuer_type;
    }

    /**
     * Set the date and time of last update for the card
     *
     * @param updated_at date and time
     */
    public void setUpdated_at(String updated_at) {
        this.updated_at = updated_at;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(type);
        dest.writeString(id);
        dest.writeString(issuer);
        dest.writeString(card_brand);
        dest.writeString(card_type);
        dest.writeString(status);
        dest.writeString(currency);
        dest.writeString(bin);
        dest.writeString(last_four);
        dest.writeString(cardholder);
        dest.writeString(expiry_date);
        dest.writeString(expiry_year);
        dest.writeString(expiry_month);
        // must match the read order in LPCard(Parcel)
        dest.writeByte((byte) (is_verified ? 1 : 0));
        dest.writeString(balance);
        dest.writeString(image_url);
        dest.writeString(issuer_message);
        dest.writeString(discount);
        dest.writeString(fee);
        dest.writeString(name);
        dest.writeString(issuer_type);
        dest.writeString(created_at);
        dest.writeString(updated_at);
        dest.writeString(vpa);
    }
}
