/*
 * Holds one voucher as parsed from JSON and lets it pass between Android components as a Parcel.
 * Jackson fills the public fields and skips unknown properties. The Parcel constructor and
 * writeToParcel copy every field in one fixed order, and the CREATOR rebuilds instances through
 * that constructor. Two private flags, selected and disabledFlag, carry per-voucher selection
 * state alongside the server data and are parcelled too.
 */
package widget.midalix.com.widget.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * With ignoreUnknown, the JSON can carry extra properties without the mapping throwing.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class LPVoucher implements Parcelable
{
    public String type;
    public String id;
    public String voucherid;
    public String image;
    public String cover_image;
    public String name;
    public String discount_type;
    public String info_msg;
    public String promo_msg;
    public String factor_type;
    /**
     * factor, max_cap and the date fields are kept as raw strings, so nothing in this class parses
     * or validates them.
     */
    public String factor;
    public String round_type;
    public String currency;
    public String max_cap;
    public String issued_at;
    public String expired_at;

    public String voucher_category;
    public String merchant_name;
    public String discount_cover_image;
    /**
     * discount is the only numeric value here and is parcelled as a double right after
     * discount_cover_image.
     */
    public double discount;
    public boolean allow_multiple_in_category;

    /**
     * These flags are reached only through the accessors below, and they survive parcelling
     * because both parcel methods include them.
     */
    private boolean selected, disabledFlag;

    public LPVoucher(){}

    /**
     * Reads in exactly the order writeToParcel writes: nineteen strings, one double, then three
     * bytes. Adding or reordering a field on one side without the other shifts every later read.
     * Each boolean comes back true for any non-zero byte.
     */
    public LPVoucher(Parcel p)
    {
        this.type = p.readString();
        this.id = p.readString();
        this.voucherid = p.readString();
        this.image = p.readString();
        this.cover_image = p.readString();
        this.name = p.readString();
        this.discount_type = p.readString();
        this.info_msg = p.readString();
        this.promo_msg = p.readString();
        this.factor_type = p.readString();
        this.factor = p.readString();
        this.round_type = p.readString();
        this.currency = p.readString();
        this.max_cap = p.readString();
        this.issued_at = p.readString();
        this.expired_at = p.readString();
        this.voucher_category = p.readString();
        this.merchant_name = p.readString();
        this.discount_cover_image = p.readString();
        this.discount = p.readDouble();
        this.allow_multiple_in_category = p.readByte() !=0;
        this.selected = p.readByte() !=0;
        this.disabledFlag = p.readByte() !=0;
    }

    public boolean isDisabledFlag() {
        return disabledFlag;
    }

    public boolean isSelected() {
        return selected;
    }

    /**
     * Returns this, so the flag can be set inside a larger expression; setSelected, by contrast,
     * returns nothing.
     */
    public LPVoucher setDisabledFlag(boolean disabledFlag) {
        this.disabledFlag = disabledFlag;
        return this;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    @Override
    public String toString() {
        return "LPVoucher{" +
                "type='" + type + '\'' +
                ", id='" + id + '\'' +
                ", voucherid='" + voucherid + '\'' +
                ", image='" + image + '\'' +
                ", cover_image='" + cover_image + '\'' +
                ", name='" + name + '\'' +
                ", discount_type='" + discount_type + '\'' +
                ", info_msg='" + info_msg + '\'' +
                ", promo_msg='" + promo_msg + '\'' +
                ", factor_type='" + factor_type + '\'' +
                ", factor='" + factor + '\'' +
                ", round_type='" + round_type + '\'' +
                ", currency='" + currency + '\'' +
                ", max_cap='" + max_cap + '\'' +
                ", issued_at='" + issued_at + '\'' +
                ", expired_at='" + expired_at + '\'' +
                ", voucher_category='" + voucher_category + '\'' +
                ", merchant_name='" + merchant_name + '\'' +
                ", discount_cover_image='" + discount_cover_image + '\'' +
                ", discount=" + discount +
                ", allow_multiple_in_category=" + allow_multiple_in_category +
                ", selected=" + selected +
                ", disabledFlag=" + disabledFlag +
                '}';
    }

    /**
     * No file descriptors are written, so no content flags are reported.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.type);
        dest.writeString(this.id);
        dest.writeString(this.voucherid);
        dest.writeString(this.image);
        dest.writeString(this.cover_image);
        dest.writeString(this.name);
        dest.writeString(this.discount_type);
        dest.writeString(this.info_msg);
        dest.writeString(this.promo_msg);
        dest.writeString(this.factor_type);
        dest.writeString(this.factor);
        dest.writeString(this.round_type);
        dest.writeString(this.currency);
        dest.writeString(this.max_cap);
        dest.writeString(this.issued_at);
        dest.writeString(this.expired_at);
        dest.writeString(this.voucher_category);
        dest.writeString(this.merchant_name);
        dest.writeString(this.discount_cover_image);
        dest.writeDouble(this.discount);
        // Booleans go out as 1 or 0 bytes, in the same order the constructor reads them back.
        dest.writeByte((byte) (allow_multiple_in_category ? 1 : 0));
        dest.writeByte((byte) (this.selected ? 1 : 0));
        dest.writeByte((byte) (this.disabledFlag ? 1 : 0));
    }

    /**
     * Android uses this to rebuild single vouchers, and typed arrays of them, from a Parcel.
     */
    public static final Parcelable.Creator<LPVoucher> CREATOR = new Parcelable.Creator<LPVoucher>()
    {
        public LPVoucher createFromParcel(Parcel p) {
            return new LPVoucher(p);
        }

        public LPVoucher[] newArray(int size) {
            return new LPVoucher[size];
        }
    };

}
