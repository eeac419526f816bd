/*
 * Carries one payment record that arrives as JSON through Jackson and can be passed between
 * Android components as a Parcelable. Jackson fills the public snake_case fields by name, maps the
 * roamqr_info key onto roamqrInfo, and ignores unknown keys. A Parcel holds values by position,
 * not by name, so writeToParcel and the Parcel constructor must handle the same fields in the same
 * order. Amounts, rates and timestamps all stay strings and are never parsed here.
 */
package widget.midalix.com.widget.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;

@JsonIgnoreProperties(ignoreUnknown = true)
public class LPPaymentRequest implements Parcelable {
    /**
     * Every money, rate and time value here is plain text; nothing in this class converts or
     * checks it.
     */
    public String type;
    public String id;
    public String reason;
    public String payment_code;
    public String service_type;
    public String payment_status;
    public String original_currency;
    public String original_amount;
    public String exchange_rate;
    public String final_currency;
    public String final_amount;
    public String payable_amount;
    public String payee;
    public String payer;
    public String discount;
    public String source;
    public String created_at;
    public String updated_at;
    public String asc_pts_earned;
    /**
     * Travels through the Parcel as a single byte, 1 for true and 0 for false.
     */
    public boolean succeed;
    public ArrayList<LPDiscount> discount_details;
    private ArrayList<LPPaynowInfo> paynow_info;
    public ArrayList<LPRewardList> rewards_list;
    public LPAliPayPlusInfo alipay_plus_info;

    /**
     * Binds the JSON key roamqr_info to this camelCase field; without the annotation Jackson would
     * match a key named roamqrInfo instead.
     */
    @JsonProperty("roamqr_info")
    public LPRoamQrInfo roamqrInfo;



    /**
     * Jackson needs a no-argument constructor so it can create the object before it assigns
     * fields.
     */
    public LPPaymentRequest() {
    }

    /**
     * Reads values in exactly the order writeToParcel wrote them. Adding, dropping or moving a
     * field on one side without the other shifts every later read onto the wrong value.
     */
    public LPPaymentRequest(Parcel in) {
        type = in.readString();
        id = in.readString();
        reason = in.readString();
        payment_code = in.readString();
        service_type = in.readString();
        payment_status = in.readString();
        original_currency = in.readString();
        original_amount = in.readString();
        exchange_rate = in.readString();
        final_currency = in.readString();
        final_amount = in.readString();
        payable_amount = in.readString();
        payee = in.readString();
        payer = in.readString();
        discount = in.readString();
        source = in.readString();
        created_at = in.readString();
        updated_at = in.readString();
        asc_pts_earned = in.readString();
        // Any non-zero byte counts as true, which matches the 1 or 0 that writeToParcel writes.
        succeed = in.readByte() != 0;
        // The nested type's class loader lets the Parcel find its CREATOR; a null written on the
        // other side comes back as null.
        alipay_plus_info = in.readParcelable(LPAliPayPlusInfo.class.getClassLoader());
        roamqrInfo = in.readParcelable(LPRoamQrInfo.class.getClassLoader());

    }

    /**
     * Lists and nested objects print through their own toString, and null fields print as null.
     */
    @Override
    public String toString() {
        return "LPPaymentRequest{" +
                "type='" + type + '\'' +
                ", id='" + id + '\'' +
                ", reason='" + reason + '\'' +
                ", payment_code='" + payment_code + '\'' +
                ", service_type='" + service_type + '\'' +
                ", payment_status='" + payment_status + '\'' +
                ", original_currency='" + original_currency + '\'' +
                ", original_amount='" + original_amount + '\'' +
                ", exchange_rate='" + exchange_rate + '\'' +
                ", final_currency='" + final_currency + '\'' +
                ", final_amount='" + final_amount + '\'' +
                ", payable_amount='" + payable_amount + '\'' +
                ", payee='" + payee + '\'' +
                ", payer='" + payer + '\'' +
                ", discount='" + discount + '\'' +
                ", source='" + source + '\'' +
                ", created_at='" + created_at + '\'' +
                ", updated_at='" + updated_at + '\'' +
                ", asc_pts_earned='" + asc_pts_earned + '\'' +
                ", succeed=" + succeed +
                ", discount_details=" + discount_details +
                ", paynow_info=" + paynow_info +
                ", rewards_list=" + rewards_list +
                ", alipay_plus_info='" + alipay_plus_info + '\'' +
                ", roamqr_info=" + roamqrInfo +
                '}';
    }

    /**
     * Returns 0 because no file descriptors are among the written values.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * writeString accepts null and readString returns it, so absent text fields survive the round
     * trip.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(type);
        dest.writeString(id);
        dest.writeString(reason);
        dest.writeString(payment_code);
        dest.writeString(service_type);
        dest.writeString(payment_status);
        dest.writeString(original_currency);
        dest.writeString(original_amount);
        dest.writeString(exchange_rate);
        dest.writeString(final_currency);
        dest.writeString(final_amount);
        dest.writeString(payable_amount);
        dest.writeString(payee);
        dest.writeString(payer);
        dest.writeString(discount);
        dest.writeString(source);
        dest.writeString(created_at);
        dest.writeString(updated_at);
        dest.writeString(asc_pts_earned);
        dest.writeByte((byte) (succeed ? 1 : 0));
        // writeParcelable stores the nested class name before its contents, which readParcelable
        // needs in order to rebuild it.
        dest.writeParcelable(alipay_plus_info, flags);
        dest.writeParcelable(roamqrInfo , flags);
    }

    /**
     * Android looks this field up by name to rebuild one instance from a Parcel or to size an
     * array. It must stay public, static and named CREATOR.
     */
    public static final Creator<LPPaymentRequest> CREATOR = new Creator<LPPaymentRequest>() {
        @Override
        public LPPaymentRequest createFromParcel(Parcel in) {
            return new LPPaymentRequest(in);
        }

        @Override
        public LPPaymentRequest[] newArray(int size) {
            return new LPPaymentRequest[size];
        }
    };
}
