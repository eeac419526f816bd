/*
 * Holds the payee, merchant, outlet, terminal, amount, currency and raw payload of a QR payment,
 * plus three optional nested records: LPPaynowInfo, LPAliPayPlusInfo and LPRoamQrInfo. The fields
 * are private, so Jackson fills them through setters named after the snake_case keys, and through
 * the annotated field for roamqr_info. writeToParcel and the Parcel constructor share one fixed
 * order that mixes strings with nested Parcelables, so the two must change together. All values
 * stay strings, and nothing here checks the amount or the currency.
 */
package widget.midalix.com.widget.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class LPQRData implements Parcelable {

    /**
     * These fields are private, so JSON binding reaches them only through the public setters
     * below.
     */
    private String type;
    private String service_type;
    private String payee;
    private String merchant_id;
    private String outlet_id;
    private String terminal_id;
    private String merchant_name;
    private String outlet_name;
    private String display_name;
    private String display_picture;
    /**
     * The amount is kept as the text received; nothing here parses or rounds it as a number.
     */
    private String amount;
    /**
     * This nested LPPaynowInfo is read through that class's own JSON mapping and Parcel format.
     */
    private LPPaynowInfo paynow_info;
    private String currency_code;
    private String raw_data;
    private String order_id;
    private String asc_outlet_code;
    private LPAliPayPlusInfo alipay_plus_info;
    private String sgqr_additional_cs;


    /**
     * The annotation binds the roamqr_info key and also lets Jackson set this private field, which
     * has no setter.
     */
    @JsonProperty("roamqr_info")
    private LPRoamQrInfo roamqrInfo;



    /**
     * Reads in the exact order writeToParcel writes. The three nested objects sit at fixed
     * positions among the strings: paynow_info after amount, alipay_plus_info after
     * asc_outlet_code, and roamqrInfo last. Moving one of them on only one side misreads every
     * value after it.
     */
    public LPQRData(Parcel in) {
        type = in.readString();
        service_type = in.readString();
        payee = in.readString();
        merchant_id = in.readString();
        outlet_id = in.readString();
        terminal_id = in.readString();
        merchant_name = in.readString();
        outlet_name = in.readString();
        display_name = in.readString();
        display_picture = in.readString();
        amount = in.readString();
        // The nested class loader lets the Parcel rebuild LPPaynowInfo through its CREATOR; a null
        // that was written comes back as null.
        paynow_info = in.readParcelable(LPPaynowInfo.class.getClassLoader());
        currency_code = in.readString();
        raw_data = in.readString();
        order_id = in.readString();
        asc_outlet_code = in.readString();
        alipay_plus_info = in.readParcelable(LPAliPayPlusInfo.class.getClassLoader());
        sgqr_additional_cs = in.readString();
        roamqrInfo = in.readParcelable(LPRoamQrInfo.class.getClassLoader());

    }

    /**
     * Jackson needs this constructor to create the object before it calls the setters.
     */
    public LPQRData() {
    }

    /**
     * Returns 0 because no file descriptors are written.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Getters return the stored references unchanged. Nested objects are shared rather than
     * copied, so changing one obtained through a getter also changes this object.
     */
    public LPAliPayPlusInfo getAlipay_plus_info() {
        return alipay_plus_info;
    }

    public String getAmount() {
        return amount;
    }

    public String getAsc_outlet_code() {
        return asc_outlet_code;
    }

    public String getCurrency_code() {
        return currency_code;
    }

    public String getDisplay_name() {
        return display_name;
    }

    public String getDisplay_picture() {
        return display_picture;
    }

    public String getMerchant_id() {
        return merchant_id;
    }

    public String getMerchant_name() {
        return merchant_name;
    }

    public String getOrder_id() {
        return order_id;
    }

    public String getOutlet_id() {
        return outlet_id;
    }

    public String getOutlet_name() {
        return outlet_name;
    }

    public String getPayee() {
        return payee;
    }

    public LPPaynowInfo getPaynow_info() {
        return paynow_info;
    }

    public String getRaw_data() {
        return raw_data;
    }

    /**
     * Returns the object bound from the roamqr_info key. There is no matching setter, so only JSON
     * binding or the Parcel constructor can fill it.
     */
    public LPRoamQrInfo getRoamQrInfo() {
        return roamqrInfo;
    }

    public String getService_type() {
        return service_type;
    }

    public String getSgqr_additional_cs() {
        return sgqr_additional_cs;
    }

    public String getTerminal_id() {
        return terminal_id;
    }

    public String getType() {
        return type;
    }

    /**
     * Setters store the given value as it is, with no validation. Null is allowed and is written
     * to the Parcel as a null marker.
     */
    public void setAlipay_plus_info(LPAliPayPlusInfo alipay_plus_info) {
        this.alipay_plus_info = alipay_plus_info;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public void setAsc_outlet_code(String asc_outlet_code) {
        this.asc_outlet_code = asc_outlet_code;
    }

    public void setCurrency_code(String currency_code) {
        this.currency_code = currency_code;
    }

    public void setDisplay_name(String display_name) {
        this.display_name = display_name;
    }

    public void setDisplay_picture(String display_picture) {
        this.display_picture = display_picture;
    }

    public void setMerchant_id(String merchant_id) {
        this.merchant_id = merchant_id;
    }

    public void setMerchant_name(String merchant_name) {
        this.merchant_name = merchant_name;
    }

    public void setOrder_id(String order_id) {
        this.order_id = order_id;
    }

    public void setOutlet_id(String outlet_id) {
        this.outlet_id = outlet_id;
    }

    public void setOutlet_name(String outlet_name) {
        this.outlet_name = outlet_name;
    }

    public void setPayee(String payee) {
        this.payee = payee;
    }

    public void setPaynow_info(LPPaynowInfo paynow_info) {
        this.paynow_info = paynow_info;
    }

    public void setRaw_data(String raw_data) {
        this.raw_data = raw_data;
    }

    public void setService_type(String service_type) {
        this.service_type = service_type;
    }

    public void setSgqr_additional_cs(String sgqr_additional_cs) {
        this.sgqr_additional_cs = sgqr_additional_cs;
    }

    public void setTerminal_id(String terminal_id) {
        this.terminal_id = terminal_id;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * Nested objects print through their own toString, so paynow_info expands into all of its
     * fields.
     */
    @Override
    public String toString() {
        return "LPQRData{" +
                "type='" + type + '\'' +
                ", service_type='" + service_type + '\'' +
                ", payee='" + payee + '\'' +
                ", merchant_id='" + merchant_id + '\'' +
                ", outlet_id='" + outlet_id + '\'' +
                ", terminal_id='" + terminal_id + '\'' +
                ", merchant_name='" + merchant_name + '\'' +
                ", outlet_name='" + outlet_name + '\'' +
                ", display_name='" + display_name + '\'' +
                ", display_picture='" + display_picture + '\'' +
                ", amount='" + amount + '\'' +
                ", paynow_info=" + paynow_info +
                "', currency_code='" + currency_code + '\'' +
                ", raw_data='" + raw_data + '\'' +
                ", order_id='" + order_id + '\'' +
                ", asc_outlet_code='" + asc_outlet_code + '\'' +
                ", alipay_plus_info=" + alipay_plus_info +
                "', sgqr_additional_cs='" + sgqr_additional_cs + '\'' +
                ", roamqr_info=" + roamqrInfo +
                '}';
    }

    /**
     * writeString and writeParcelable both accept null, and the matching reads return null, so any
     * optional part may be absent.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(type);
        dest.writeString(service_type);
        dest.writeString(payee);
        dest.writeString(merchant_id);
        dest.writeString(outlet_id);
        dest.writeString(terminal_id);
        dest.writeString(merchant_name);
        dest.writeString(outlet_name);
        dest.writeString(display_name);
        dest.writeString(display_picture);
        dest.writeString(amount);
        // writeParcelable stores the class name first, so readParcelable can locate
        // LPPaynowInfo.CREATOR when rebuilding.
        dest.writeParcelable(paynow_info, flags);
        dest.writeString(currency_code);
        dest.writeString(raw_data);
        dest.writeString(order_id);
        dest.writeString(asc_outlet_code);
        dest.writeParcelable(alipay_plus_info, flags);
        dest.writeString(sgqr_additional_cs);
        dest.writeParcelable(roamqrInfo , flags);
    }

    /**
     * Android reads this public static field to rebuild an LPQRData from a Parcel. newArray
     * returns an array whose slots are all null.
     */
    public static final Creator<LPQRData> CREATOR = new Creator<LPQRData>() {
        @Override
        public LPQRData createFromParcel(Parcel in) {
            return new LPQRData(in);
        }

        @Override
        public LPQRData[] newArray(int size) {
            return new LPQRData[size];
        }
    };
}
