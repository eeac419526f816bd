/*
 * Holds one promotional discount amount and its currency. Jackson fills it from JSON and ignores
 * unknown keys, and it is transferred as a Parcelable. The amount is parcelled as a primitive
 * double while the currency goes as a string, and the two sides must read and write them in the
 * same order.
 */
package widget.midalix.com.widget.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class AlipayPromoDetails implements Parcelable {
    public static final Parcelable.Creator<AlipayPromoDetails> CREATOR = new Parcelable.Creator<AlipayPromoDetails>() {
        @Override // android.os.Parcelable.Creator
        public AlipayPromoDetails createFromParcel(Parcel parcel) {
            return new AlipayPromoDetails(parcel);
        }

        @Override // android.os.Parcelable.Creator
        public AlipayPromoDetails[] newArray(int i) {
            return new AlipayPromoDetails[i];
        }
    };
    /**
     * Boxed so that JSON can leave it null; see writeToParcel for how null is parcelled.
     */
    public Double alipay_discount;
    public String alipay_discount_currency;

    public AlipayPromoDetails() {
    }

    @Override // android.os.Parcelable
    public int describeContents() {
        return 0;
    }

    public Double getAlipay_discount() {
        return this.alipay_discount;
    }

    public void setAlipay_discount(Double alipay_discount) {
        this.alipay_discount = alipay_discount;
    }

    public String getAlipay_discount_currency() {
        return this.alipay_discount_currency;
    }

    public void setAlipay_discount_currency(String alipay_discount_currency) {
        this.alipay_discount_currency = alipay_discount_currency;
    }

    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("AlipayPromoDetails{alipay_discount='");
        sb.append(this.alipay_discount);
        sb.append('\'');
        sb.append(", alipay_discount_currency='");
        sb.append(this.alipay_discount_currency);
        sb.append('\'');
        sb.append('}');
        return sb.toString();
    }

    public AlipayPromoDetails(Parcel parcel) {
        // Reads in the order writeToParcel writes: the double first, then the currency string.
        this.alipay_discount = Double.valueOf(parcel.readDouble());
        this.alipay_discount_currency = parcel.readString();
    }

    @Override // android.os.Parcelable
    public void writeToParcel(Parcel parcel, int i) {
        // A null discount is written as 0.0, and the Parcel constructor always boxes what it
        // reads, so a null amount comes back as 0.0 after a round trip.
        parcel.writeDouble(this.alipay_discount != null ? this.alipay_discount.doubleValue() : 0.0d);
        parcel.writeString(this.alipay_discount_currency);
    }
}
