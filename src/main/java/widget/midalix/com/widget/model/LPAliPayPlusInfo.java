/*
 * Carries the details of one payment order: amounts, currencies and exchange rate, merchant and
 * customer data, the cashier URL, a list of promo discounts and a nested ActionForm. Jackson fills
 * it from JSON and ignores unknown keys, and Parcelable lets it pass between Android components.
 * writeToParcel and the Parcel constructor walk the same fixed field order, which differs from the
 * declaration order. Nested AlipayPromoDetails and ActionForm values go through their own
 * parcelling code.
 */
package widget.midalix.com.widget.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class LPAliPayPlusInfo implements Parcelable {
    /**
     * Rebuilds instances through the Parcel constructor; getCREATOR returns this same object.
     */
    public static final Parcelable.Creator<LPAliPayPlusInfo> CREATOR = new Parcelable.Creator<LPAliPayPlusInfo>() {
        @Override // android.os.Parcelable.Creator
        public LPAliPayPlusInfo createFromParcel(Parcel parcel) {
            return new LPAliPayPlusInfo(parcel);
        }

        @Override // android.os.Parcelable.Creator
        public LPAliPayPlusInfo[] newArray(int i) {
            return new LPAliPayPlusInfo[i];
        }
    };
    /**
     * Declared first but parcelled last, after display_picture.
     */
    public ActionForm action_form;
    public String ac_decode_config;
    public String alipay_payment_request_id;
    public String cashier_url;
    public String display_picture;
    /**
     * The amount fields are boxed Doubles. writeValue and readValue keep null apart from 0.0 here,
     * unlike the primitive double in AlipayPromoDetails.
     */
    public Double exchange_rate;
    public Double final_amount;
    public String final_currency;
    public String lp_cust_no;
    public String merchant_name;
    public Double order_amount;
    public String order_currency;
    public String order_info;
    public String payment_method;
    public String qr_type;
    public Double total_amount;
    /**
     * Starts as an empty list, so a new instance or JSON without this key gives an empty list. A
     * null can still arrive through JSON or setAlipay_promo_details.
     */
    public List<AlipayPromoDetails> alipay_promo_details = new ArrayList();
    public String user_agent;

    @Override // android.os.Parcelable
    public int describeContents() {
        return 0;
    }

    public static Parcelable.Creator<LPAliPayPlusInfo> getCREATOR() {
        return CREATOR;
    }

    public String getAc_decode_config() {
        return this.ac_decode_config;
    }

    public void setAc_decode_config(String ac_decode_config) {
        this.ac_decode_config = ac_decode_config;
    }

    public String getQr_type() {
        return this.qr_type;
    }

    public void setQr_type(String qr_type) {
        this.qr_type = qr_type;
    }

    public String getCashier_url() {
        return this.cashier_url;
    }

    public void setCashier_url(String cashier_url) {
        this.cashier_url = cashier_url;
    }

    public String getUser_agent() {
        return this.user_agent;
    }

    public void setUser_agent(String user_agent) {
        this.user_agent = user_agent;
    }

    public String getPayment_method() {
        return this.payment_method;
    }

    public void setPayment_method(String payment_method) {
        this.payment_method = payment_method;
    }

    public String getOrder_info() {
        return this.order_info;
    }

    public void setOrder_info(String order_info) {
        this.order_info = order_info;
    }

    public Double getOrder_amount() {
        return this.order_amount;
    }

    public void setOrder_amount(Double order_amount) {
        this.order_amount = order_amount;
    }

    public Double getTotal_amount() {
        return this.total_amount;
    }

    public void setTotal_amount(Double total_amount) {
        this.total_amount = total_amount;
    }

    public String getOrder_currency() {
        return this.order_currency;
    }

    public void setOrder_currency(String order_currency) {
        this.order_currency = order_currency;
    }

    public Double getExchange_rate() {
        return this.exchange_rate;
    }

    public void setExchange_rate(Double exchange_rate) {
        this.exchange_rate = exchange_rate;
    }

    public Double getFinal_amount() {
        return this.final_amount;
    }

    public void setFinal_amount(Double final_amount) {
        this.final_amount = final_amount;
    }

    public String getFinal_currency() {
        return this.final_currency;
    }

    public void setFinal_currency(String final_currency) {
        this.final_currency = final_currency;
    }

    public String getAlipay_payment_request_id() {
        return this.alipay_payment_request_id;
    }

    public void setAlipay_payment_request_id(String alipay_payment_request_id) {
        this.alipay_payment_request_id = alipay_payment_request_id;
    }

    public String getMerchant_name() {
        return this.merchant_name;
    }

    public void setMerchant_name(String merchant_name) {
        this.merchant_name = merchant_name;
    }

    public ActionForm getAction_form() {
        return this.action_form;
    }

    public void setAction_form(ActionForm action_form) {
        this.action_form = action_form;
    }

    /**
     * Returns the list itself, so a caller that adds to it changes this object.
     */
    public List<AlipayPromoDetails> getAlipay_promo_details() {
        return this.alipay_promo_details;
    }

    /**
     * Stores the reference it is given, so later changes by the caller show through here.
     */
    public void setAlipay_promo_details(List<AlipayPromoDetails> alipay_promo_details) {
        this.alipay_promo_details = alipay_promo_details;
    }

    public String getLp_cust_no() {
        return this.lp_cust_no;
    }

    public void setLp_cust_no(String lp_cust_no) {
        this.lp_cust_no = lp_cust_no;
    }

    public String getDisplay_picture() {
        return this.display_picture;
    }

    public void setDisplay_picture(String display_picture) {
        this.display_picture = display_picture;
    }

    /**
     * Leaves out lp_cust_no; the promo details and the action form appear through their own
     * toString.
     */
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("LPAliPayPlusInfo{qr_type='");
        sb.append(this.qr_type);
        sb.append('\'');
        sb.append(", cashier_url='");
        sb.append(this.cashier_url);
        sb.append('\'');
        sb.append(", user_agent='");
        sb.append(this.user_agent);
        sb.append('\'');
        sb.append("ac_decode_config='");
        sb.append(this.ac_decode_config);
        sb.append('\'');
        sb.append(", payment_method='");
        sb.append(this.payment_method);
        sb.append('\'');
        sb.append(", order_info='");
        sb.append(this.order_info);
        sb.append('\'');
        sb.append(", order_amount=");
        sb.append(this.order_amount);
        sb.append(", order_currency='");
        sb.append(this.order_currency);
        sb.append('\'');
        sb.append(", exchange_rate=");
        sb.append(this.exchange_rate);
        sb.append(", total_amount=");
        sb.append(this.total_amount);
        sb.append(", final_amount=");
        sb.append(this.final_amount);
        sb.append(", final_currency='");
        sb.append(this.final_currency);
        sb.append('\'');
        sb.append(", alipay_promo_details=");
        sb.append(this.alipay_promo_details);
        sb.append(", alipay_payment_request_id='");
        sb.append(this.alipay_payment_request_id);
        sb.append('\'');
        sb.append(", merchant_name=");
        sb.append(this.merchant_name);
        sb.append('\'');
        sb.append(", action_form=");
        sb.append(this.action_form);
        sb.append('\'');
        sb.append(", display_picture=");
        sb.append(this.display_picture);
        sb.append('\'');
        sb.append('}');
        return sb.toString();
    }

    public LPAliPayPlusInfo() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them, starting with lp_cust_no.
     * readValue carries no field names, so changing the order on only one side shifts every later
     * field and breaks the casts.
     */
    public LPAliPayPlusInfo(Parcel parcel) {
        this.lp_cust_no = (String) parcel.readValue(String.class.getClassLoader());
        this.qr_type = (String) parcel.readValue(String.class.getClassLoader());
        this.cashier_url = (String) parcel.readValue(String.class.getClassLoader());
        this.user_agent = (String) parcel.readValue(String.class.getClassLoader());
        this.ac_decode_config = (String) parcel.readValue(String.class.getClassLoader());
        this.payment_method = (String) parcel.readValue(String.class.getClassLoader());
        this.order_info = (String) parcel.readValue(String.class.getClassLoader());
        // Cast to the boxed Double, so a null written on the other side reads back as null without
        // any unboxing.
        this.order_amount = (Double) parcel.readValue(Double.class.getClassLoader());
        this.order_currency = (String) parcel.readValue(String.class.getClassLoader());
        this.exchange_rate = (Double) parcel.readValue(Double.class.getClassLoader());
        this.total_amount = (Double) parcel.readValue(Double.class.getClassLoader());
        this.final_amount = (Double) parcel.readValue(Double.class.getClassLoader());
        this.final_currency = (String) parcel.readValue(String.class.getClassLoader());
        // A new list is filled by readList. When writeList was given null, readList adds nothing,
        // so the field comes back as an empty list, not null.
        this.alipay_promo_details = new ArrayList();
        parcel.readList(this.alipay_promo_details, AlipayPromoDetails.class.getClassLoader());
        this.alipay_payment_request_id = (String) parcel.readValue(String.class.getClassLoader());
        this.merchant_name = (String) parcel.readValue(String.class.getClassLoader());
        this.display_picture = (String) parcel.readValue(String.class.getClassLoader());
        // The nested ActionForm is read last, matching writeToParcel, and readValue rebuilds it
        // through ActionForm.CREATOR.
        this.action_form = (ActionForm) parcel.readValue(ActionForm.class.getClassLoader());
    }

    @Override // android.os.Parcelable
    public void writeToParcel(Parcel parcel, int i) {
        // This write order is the format shared with the Parcel constructor; a new field must be
        // added at the same position in both.
        parcel.writeValue(this.lp_cust_no);
        parcel.writeValue(this.qr_type);
        parcel.writeValue(this.cashier_url);
        parcel.writeValue(this.user_agent);
        parcel.writeValue(this.ac_decode_config);
        parcel.writeValue(this.payment_method);
        parcel.writeValue(this.order_info);
        parcel.writeValue(this.order_amount);
        parcel.writeValue(this.order_currency);
        parcel.writeValue(this.exchange_rate);
        parcel.writeValue(this.total_amount);
        parcel.writeValue(this.final_amount);
        parcel.writeValue(this.final_currency);
        // writeList writes each element through writeValue, so every AlipayPromoDetails is
        // parcelled by its own writeToParcel.
        parcel.writeList(this.alipay_promo_details);
        parcel.writeValue(this.alipay_payment_request_id);
        parcel.writeValue(this.merchant_name);
        parcel.writeValue(this.display_picture);
        // writeValue writes a Parcelable together with its class name, which readValue uses to
        // find ActionForm.CREATOR again.
        parcel.writeValue(this.action_form);
    }
}
