/*
 * Carries decoded payment details (merchant, order, amount and currency fields) and can cross
 * Android component boundaries as a Parcelable. Gson annotations name each field's JSON key, while
 * the class-level Jackson annotation only tells Jackson to skip unknown keys. writeToParcel
 * flattens the eighteen fields in a fixed order, and the Parcel constructor, reached through
 * CREATOR, reads them back in that same order, so the two lists must always change together.
 */
package widget.midalix.com.widget.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * API response model.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class LPResponseDecode implements Parcelable {

    @Expose
    @SerializedName("Decode_status")
    private String decodeStatus;
    @Expose
    @SerializedName("merchantName")
    private String merchantName;
    @Expose
    @SerializedName("referenceMerchantId")
    private String referenceMerchantId;
    @Expose
    @SerializedName("merchantMCC")
    private String merchantMCC;
    @Expose
    @SerializedName("merchantRegion")
    private String merchantRegion;
    @Expose
    @SerializedName("merchantCity")
    private String merchantCity;
    @Expose
    @SerializedName("postalCode")
    private String postalCode;
    @Expose
    @SerializedName("paymentMethod")
    private String paymentMethod;
    @Expose
    @SerializedName("orderInformation")
    private String orderInformation;
    /**
     * The only numeric field. As an Integer rather than an int it can be null when the key is
     * missing, and writeValue and readValue carry that null through a Parcel; finalAmount and
     * exchangeRate stay strings exactly as received.
     */
    @Expose
    @SerializedName("orderAmount")
    private Integer orderAmount;
    @Expose
    @SerializedName("orderCurrency")
    private String orderCurrency;
    @Expose
    @SerializedName("exchangeRate")
    private String exchangeRate;
    @Expose
    @SerializedName("finalAmount")
    private String finalAmount;
    @Expose
    @SerializedName("finalCurrency")
    private String finalCurrency;
    @Expose
    @SerializedName("alipayDiscount")
    private String alipayDiscount;
    @Expose
    @SerializedName("alipayDiscountCurrency")
    private String alipayDiscountCurrency;
    @Expose
    @SerializedName("alipayPaymentRequestId")
    private String alipayPaymentRequestId;
    @Expose
    @SerializedName("lqdTxnId")
    private String lqdTxnId;

    /**
     * Rebuilds an instance from a Parcel by reading values in exactly the order writeToParcel
     * wrote them. readValue returns whatever the next tagged entry is, so a reordered or missing
     * line shifts every later field. For example, swapping the orderAmount and orderCurrency reads
     * makes the Integer cast meet a String and throw ClassCastException.
     */
    public LPResponseDecode(Parcel in) {
        // For String and Integer the value type comes from the type tag in the Parcel. A null
        // written by writeValue comes back as null, and casting null to String raises no error.
        this.decodeStatus = (String) in.readValue(String.class.getClassLoader());
        this.merchantName = (String) in.readValue(String.class.getClassLoader());
        this.referenceMerchantId = (String) in.readValue(String.class.getClassLoader());
        this.merchantMCC = (String) in.readValue(String.class.getClassLoader());
        this.merchantRegion = (String) in.readValue(String.class.getClassLoader());
        this.merchantCity = (String) in.readValue(String.class.getClassLoader());
        this.postalCode = (String) in.readValue(String.class.getClassLoader());
        this.paymentMethod = (String) in.readValue(String.class.getClassLoader());
        this.orderInformation = (String) in.readValue(String.class.getClassLoader());
        // Must stay the tenth read, matching the tenth writeValue call; the Integer cast holds
        // because writeValue tagged the value as an integer.
        this.orderAmount = (Integer) in.readValue(Integer.class.getClassLoader());
        this.orderCurrency = (String) in.readValue(String.class.getClassLoader());
        this.exchangeRate = (String) in.readValue(String.class.getClassLoader());
        this.finalAmount = (String) in.readValue(String.class.getClassLoader());
        this.finalCurrency = (String) in.readValue(String.class.getClassLoader());
        this.alipayDiscount = (String) in.readValue(String.class.getClassLoader());
        this.alipayDiscountCurrency = (String) in.readValue(String.class.getClassLoader());
        this.alipayPaymentRequestId = (String) in.readValue(String.class.getClassLoader());
        this.lqdTxnId = (String) in.readValue(String.class.getClassLoader());
    }

    /**
     * Leaves every field null so that JSON mapping or the setters can fill the instance; without
     * it, only the Parcel constructor would remain.
     */
    public LPResponseDecode() {
    }

    /**
     * Returns 0 because no field is a file descriptor, which is the case the Parcelable contract
     * marks with a nonzero value.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    public String getAlipayDiscount() {
        return alipayDiscount;
    }

    public String getAlipayDiscountCurrency() {
        return alipayDiscountCurrency;
    }

    public String getAlipayPaymentRequestId() {
        return alipayPaymentRequestId;
    }

    public String getDecodeStatus() {
        return decodeStatus;
    }

    public String getExchangeRate() {
        return exchangeRate;
    }

    public String getFinalAmount() {
        return finalAmount;
    }

    public String getFinalCurrency() {
        return finalCurrency;
    }

    public String getLqdTxnId() {
        return lqdTxnId;
    }

    public String getMerchantCity() {
        return merchantCity;
    }

    public String getMerchantMCC() {
        return merchantMCC;
    }

    public String getMerchantName() {
        return merchantName;
    }

    public String getMerchantRegion() {
        return merchantRegion;
    }

    public Integer getOrderAmount() {
        return orderAmount;
    }

    public String getOrderCurrency() {
        return orderCurrency;
    }

    public String getOrderInformation() {
        return orderInformation;
    }

    public String getPaymentMethod() {
        return paymentMethod;
    }

    public String getPostalCode() {
        return postalCode;
    }

    public String getReferenceMerchantId() {
        return referenceMerchantId;
    }

    public void setAlipayDiscount(String alipayDiscount) {
        this.alipayDiscount = alipayDiscount;
    }

    public void setAlipayDiscountCurrency(String alipayDiscountCurrency) {
        this.alipayDiscountCurrency = alipayDiscountCurrency;
    }

    public void setAlipayPaymentRequestId(String alipayPaymentRequestId) {
        this.alipayPaymentRequestId = alipayPaymentRequestId;
    }

    public void setDecodeStatus(String decodeStatus) {
        this.decodeStatus = decodeStatus;
    }

    public void setExchangeRate(String exchangeRate) {
        this.exchangeRate = exchangeRate;
    }

    public void setFinalAmount(String finalAmount) {
        this.finalAmount = finalAmount;
    }

    public void setFinalCurrency(String finalCurrency) {
        this.finalCurrency = finalCurrency;
    }

    public void setLqdTxnId(String lqdTxnId) {
        this.lqdTxnId = lqdTxnId;
    }

    public void setMerchantCity(String merchantCity) {
        this.merchantCity = merchantCity;
    }

    public void setMerchantMCC(String merchantMCC) {
        this.merchantMCC = merchantMCC;
    }

    public void setMerchantName(String merchantName) {
        this.merchantName = merchantName;
    }

    public void setMerchantRegion(String merchantRegion) {
        this.merchantRegion = merchantRegion;
    }

    public void setOrderAmount(Integer orderAmount) {
        this.orderAmount = orderAmount;
    }

    public void setOrderCurrency(String orderCurrency) {
        this.orderCurrency = orderCurrency;
    }

    public void setOrderInformation(String orderInformation) {
        this.orderInformation = orderInformation;
    }

    public void setPaymentMethod(String paymentMethod) {
        this.paymentMethod = paymentMethod;
    }

    public void setPostalCode(String postalCode) {
        this.postalCode = postalCode;
    }

    public void setReferenceMerchantId(String referenceMerchantId) {
        this.referenceMerchantId = referenceMerchantId;
    }

    /**
     * Writes each field with writeValue, which prefixes a type tag and accepts null, in the order
     * the Parcel constructor reads them; flags is unused. A new field needs a call appended here
     * and a matching read at the same position there.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(decodeStatus);
        dest.writeValue(merchantName);
        dest.writeValue(referenceMerchantId);
        dest.writeValue(merchantMCC);
        dest.writeValue(merchantRegion);
        dest.writeValue(merchantCity);
        dest.writeValue(postalCode);
        dest.writeValue(paymentMethod);
        dest.writeValue(orderInformation);
        dest.writeValue(orderAmount);
        dest.writeValue(orderCurrency);
        dest.writeValue(exchangeRate);
        dest.writeValue(finalAmount);
        dest.writeValue(finalCurrency);
        dest.writeValue(alipayDiscount);
        dest.writeValue(alipayDiscountCurrency);
        dest.writeValue(alipayPaymentRequestId);
        dest.writeValue(lqdTxnId);
    }

    /**
     * Android uses this static CREATOR to rebuild instances from a Parcel. createFromParcel
     * delegates to the Parcel constructor, and newArray supplies typed arrays of nulls.
     */
    public static final Parcelable.Creator<LPResponseDecode> CREATOR = new Parcelable.Creator<LPResponseDecode>() {
        @Override
        public LPResponseDecode createFromParcel(Parcel source) {
            return new LPResponseDecode(source);
        }

        @Override
        public LPResponseDecode[] newArray(int size) {
            return new LPResponseDecode[size];
        }
    };
}
