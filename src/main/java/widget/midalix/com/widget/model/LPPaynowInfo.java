/*
 * Holds the account, merchant and reference details of a PayNow transfer as plain strings. The
 * object can be filled from JSON by Jackson, from positional arguments, or from an Android Parcel.
 * Jackson matches JSON keys to the snake_case fields and skips unknown keys. For Parcel transport,
 * each field is written with writeValue and read back with readValue in one fixed order that both
 * methods must share. The positional constructor takes its arguments in an order of its own, which
 * differs from both the field list and the Parcel order.
 */
package widget.midalix.com.widget.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class LPPaynowInfo implements Parcelable {


    /**
     * Every field is raw text, including is_amount_editable and expiry_dt; nothing in this class
     * parses a flag or a date.
     */
    public String proxy_type;
    public String proxy_value;
    public String expiry_dt;
    public String display_name;
    public String debtor_bic;
    public String debtor_acc_no;
    public String debtor_acc_name;
    public String creditor_bic;
    public String creditor_acc_no;
    public String creditor_acc_name;
    public String paynow_reference;
    public String mcc;
    public String country_code;
    public String merchant_name;
    public String merchant_city;
    public String postal_code;
    public String payee_type;
    public String payment_reference;
    public String collect_payment_reference;
    public String is_amount_editable;

    /**
     * The argument order differs from the field order. After merchant_name come payee_type,
     * payment_reference, collect_payment_reference and is_amount_editable, and only then
     * merchant_city and postal_code. Every parameter is a String, so passing values in field order
     * still compiles, but the city would land in payee_type and every following value would shift
     * by one.
     */
    public LPPaynowInfo(String proxy_type, String proxy_value, String expiry_dt, String display_name, String debtor_bic,
                        String debtor_acc_no, String debtor_acc_name, String creditor_bic, String creditor_acc_no,
                        String creditor_acc_name, String paynow_reference, String mcc, String country_code, String merchant_name,
                        String payee_type, String payment_reference, String collect_payment_reference, String is_amount_editable, String merchant_city, String postal_code) {
        this.proxy_type = proxy_type;
        this.proxy_value = proxy_value;
        this.expiry_dt = expiry_dt;
        this.display_name = display_name;
        this.debtor_bic = debtor_bic;
        this.debtor_acc_no = debtor_acc_no;
        this.debtor_acc_name = debtor_acc_name;
        this.creditor_bic = creditor_bic;
        this.creditor_acc_no = creditor_acc_no;
        this.creditor_acc_name = creditor_acc_name;
        this.paynow_reference = paynow_reference;
        this.mcc = mcc;
        this.country_code = country_code;
        this.merchant_name = merchant_name;
        this.payee_type = payee_type;
        this.payment_reference = payment_reference;
        this.collect_payment_reference = collect_payment_reference;
        this.is_amount_editable = is_amount_editable;
        this.merchant_city = merchant_city;
        this.postal_code = postal_code;
    }

    /**
     * Reads each field with readValue in the order writeToParcel writes them. readValue reads a
     * type tag first and then the value, returning null when a null was written, so the String
     * cast also holds for null. Here merchant_city and postal_code follow merchant_name directly,
     * unlike their place in the positional constructor.
     */
    public LPPaynowInfo(Parcel in) {
        // String is a built-in Parcel type, so decoding it does not depend on the class loader
        // passed in.
        proxy_type = (String) in.readValue(String.class.getClassLoader());
        proxy_value = (String) in.readValue(String.class.getClassLoader());
        expiry_dt = (String) in.readValue(String.class.getClassLoader());
        display_name = (String) in.readValue(String.class.getClassLoader());
        debtor_bic = (String) in.readValue(String.class.getClassLoader());
        debtor_acc_no = (String) in.readValue(String.class.getClassLoader());
        debtor_acc_name = (String) in.readValue(String.class.getClassLoader());
        creditor_bic = (String) in.readValue(String.class.getClassLoader());
        creditor_acc_no = (String) in.readValue(String.class.getClassLoader());
        creditor_acc_name = (String) in.readValue(String.class.getClassLoader());
        paynow_reference = (String) in.readValue(String.class.getClassLoader());
        mcc = (String) in.readValue(String.class.getClassLoader());
        country_code = (String) in.readValue(String.class.getClassLoader());
        merchant_name = (String) in.readValue(String.class.getClassLoader());
        // merchant_city and postal_code are read here, between merchant_name and payee_type;
        // writeToParcel must write them at the same spot.
        merchant_city = (String) in.readValue(String.class.getClassLoader());
        postal_code = (String) in.readValue(String.class.getClassLoader());
        payee_type = (String) in.readValue(String.class.getClassLoader());
        payment_reference = (String) in.readValue(String.class.getClassLoader());
        collect_payment_reference = (String) in.readValue(String.class.getClassLoader());
        is_amount_editable = (String) in.readValue(String.class.getClassLoader());

    }


    /**
     * Jackson uses this no-argument form to create the object and then sets fields by name.
     */
    public LPPaynowInfo() {
    }

    /**
     * Static accessor that returns the same CREATOR instance that Android finds through
     * reflection.
     */
    public static Creator<LPPaynowInfo> getCREATOR() {
        return CREATOR;
    }

    /**
     * Returns 0 because no file descriptors are among the written values.
     */
    @Override
    public int describeContents() {
        return 0;
    }


    /**
     * Getters return the stored text as it is, with no trimming or null checks, so a key missing
     * from the JSON leaves its getter returning null.
     */
    public String getCollect_payment_reference() {
        return collect_payment_reference;
    }

    public String getCountry_code() {
        return country_code;
    }

    public String getCreditor_acc_name() {
        return creditor_acc_name;
    }

    public String getCreditor_acc_no() {
        return creditor_acc_no;
    }

    public String getCreditor_bic() {
        return creditor_bic;
    }

    public String getDebtor_acc_name() {
        return debtor_acc_name;
    }

    public String getDebtor_acc_no() {
        return debtor_acc_no;
    }

    public String getDebtor_bic() {
        return debtor_bic;
    }

    public String getDisplay_name() {
        return display_name;
    }

    /**
     * This is raw text; no date parsing or time-zone handling happens here.
     */
    public String getExpiry_dt() {
        return expiry_dt;
    }

    /**
     * Returns text rather than a boolean, so any comparison has to be done on the string.
     */
    public String getIs_amount_editable() {
        return is_amount_editable;
    }

    public String getMcc() {
        return mcc;
    }

    public String getMerchant_city() {
        return merchant_city;
    }

    public String getMerchant_name() {
        return merchant_name;
    }

    public String getPayee_type() {
        return payee_type;
    }

    public String getPayment_reference() {
        return payment_reference;
    }

    public String getPaynow_reference() {
        return paynow_reference;
    }

    public String getPostal_code() {
        return postal_code;
    }

    public String getProxy_type() {
        return proxy_type;
    }

    public String getProxy_value() {
        return proxy_value;
    }

    /**
     * Setters store the argument as given. Null is accepted and is later written to the Parcel as
     * a null tag.
     */
    public void setCollect_payment_reference(String collect_payment_reference) {
        this.collect_payment_reference = collect_payment_reference;
    }

    public void setCountry_code(String country_code) {
        this.country_code = country_code;
    }

    public void setCreditor_acc_name(String creditor_acc_name) {
        this.creditor_acc_name = creditor_acc_name;
    }

    public void setCreditor_acc_no(String creditor_acc_no) {
        this.creditor_acc_no = creditor_acc_no;
    }

    public void setCreditor_bic(String creditor_bic) {
        this.creditor_bic = creditor_bic;
    }

    public void setDebtor_acc_name(String debtor_acc_name) {
        this.debtor_acc_name = debtor_acc_name;
    }

    public void setDebtor_acc_no(String debtor_acc_no) {
        this.debtor_acc_no = debtor_acc_no;
    }

    public void setDebtor_bic(String debtor_bic) {
        this.debtor_bic = debtor_bic;
    }

    public void setDisplay_name(String display_name) {
        this.display_name = display_name;
    }

    public void setExpiry_dt(String expiry_dt) {
        this.expiry_dt = expiry_dt;
    }

    public void setIs_amount_editable(String is_amount_editable) {
        this.is_amount_editable = is_amount_editable;
    }

    public void setMcc(String mcc) {
        this.mcc = mcc;
    }

    public void setMerchant_city(String merchant_city) {
        this.merchant_city = merchant_city;
    }

    public void setMerchant_name(String merchant_name) {
        this.merchant_name = merchant_name;
    }

    public void setPayee_type(String payee_type) {
        this.payee_type = payee_type;
    }

    public void setPayment_reference(String payment_reference) {
        this.payment_reference = payment_reference;
    }

    public void setPaynow_reference(String paynow_reference) {
        this.paynow_reference = paynow_reference;
    }

    public void setPostal_code(String postal_code) {
        this.postal_code = postal_code;
    }

    public void setProxy_type(String proxy_type) {
        this.proxy_type = proxy_type;
    }

    public void setProxy_value(String proxy_value) {
        this.proxy_value = proxy_value;
    }

    /**
     * Prints every field in full, account numbers and names included, with nulls shown as 'null'.
     */
    @Override
    public String toString() {
        return "LPPaynowInfo{" +
                "proxy_type='" + proxy_type + '\'' +
                ", proxy_value='" + proxy_value + '\'' +
                ", expiry_dt='" + expiry_dt + '\'' +
                ", display_name='" + display_name + '\'' +
                ", debtor_bic='" + debtor_bic + '\'' +
                ", debtor_acc_no='" + debtor_acc_no + '\'' +
                ", debtor_acc_name='" + debtor_acc_name + '\'' +
                ", creditor_bic='" + creditor_bic + '\'' +
                ", creditor_acc_no='" + creditor_acc_no + '\'' +
                ", creditor_acc_name='" + creditor_acc_name + '\'' +
                ", paynow_reference='" + paynow_reference + '\'' +
                ", mcc='" + mcc + '\'' +
                ", country_code='" + country_code + '\'' +
                ", merchant_name='" + merchant_name + '\'' +
                ", merchant_city='" + merchant_city + '\'' +
                ", postal_code='" + postal_code + '\'' +
                ", payee_type='" + payee_type + '\'' +
                ", payment_reference='" + payment_reference + '\'' +
                ", collect_payment_reference='" + collect_payment_reference + '\'' +
                ", is_amount_editable='" + is_amount_editable + '\'' +
                '}';
    }

    /**
     * writeValue puts a type tag before each value, so nulls survive the round trip. The order
     * here must stay in step with the Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(proxy_type);
        dest.writeValue(proxy_value);
        dest.writeValue(expiry_dt);
        dest.writeValue(display_name);
        dest.writeValue(debtor_bic);
        dest.writeValue(debtor_acc_no);
        dest.writeValue(debtor_acc_name);
        dest.writeValue(creditor_bic);
        dest.writeValue(creditor_acc_no);
        dest.writeValue(creditor_acc_name);
        dest.writeValue(paynow_reference);
        dest.writeValue(mcc);
        dest.writeValue(country_code);
        dest.writeValue(merchant_name);
        // Written right after merchant_name, which is where the Parcel constructor reads
        // merchant_city.
        dest.writeValue(merchant_city);
        dest.writeValue(postal_code);
        dest.writeValue(payee_type);
        dest.writeValue(payment_reference);
        dest.writeValue(collect_payment_reference);
        dest.writeValue(is_amount_editable);
    }

    /**
     * Android reads this public static field by name to rebuild one object from a Parcel or to
     * size an array of them. newArray leaves every slot null.
     */
    public static final Parcelable.Creator<LPPaynowInfo> CREATOR = new Parcelable.Creator<LPPaynowInfo>() {
        @Override
        public LPPaynowInfo createFromParcel(Parcel in) {
            return new LPPaynowInfo(in);
        }

        @Override
        public LPPaynowInfo[] newArray(int size) {
            return new LPPaynowInfo[size];
        }
    };
}
