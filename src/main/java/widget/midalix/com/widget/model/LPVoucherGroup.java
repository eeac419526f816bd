/*
 * Describes a group of vouchers from one offer or merchant, parsed from JSON. It doubles as a list
 * item that carries a viewType constant and an optional typed data list. The Parcel constructor
 * and writeToParcel move viewType, the string fields, count and merchant_outlets in one fixed
 * order. SORT_BY_DATE orders groups by expiry, and shallHideMerchantDetails derives a display rule
 * from voucher_category and sponsor.
 */
package widget.midalix.com.widget.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;

import widget.midalix.com.widget.utility.DateFormatUtils;

@JsonIgnoreProperties(ignoreUnknown = true)
public class LPVoucherGroup<T> implements Parcelable
{
    /**
     * These are the values for viewType; the constructors that take a viewType set it, and it is
     * the first value in the parcel.
     */
    public static final int VIEW_MY_VOUCHERS = 0;
    public static final int VIEW_EXPIRING_VOUCHERS = 1;
    public static final int VIEW_SECTION = 2;

    public int viewType;
    /**
     * This generic payload is set only by the two-argument constructor. Because T is erased at
     * runtime, CREATOR and SORT_BY_DATE work on the raw type.
     */
    public ArrayList<T> data;

    public String type;
    public String id;
    public String discount_logo_image;
    public String discount_cover_image;
    public String merchant_cover_image;
    public String cover_image;
    public String merchant_profile_image;
    public String merchant_name;
    public String description;
    public String info_msg;
    public String about;
    public int count;
    public String redeem_end_at;
    public String end_at;
    public String expired_at;
    public String factor;
    public String factor_type;
    public String currency_code;
    public String sponsor;
    public String voucher_category;
    /**
     * Parsed into LPMerchantOutlet objects. The list starts empty from the no-argument constructor
     * but is null after either viewType constructor.
     */
    public ArrayList<LPMerchantOutlet> merchant_outlets;

    /**
     * Starts merchant_outlets as an empty list, so it can be iterated or appended to before any
     * JSON is applied.
     */
    public LPVoucherGroup()
    {
        this.merchant_outlets = new ArrayList<>();
    }

    /**
     * Leaves merchant_outlets and data null.
     */
    public LPVoucherGroup(int viewType)
    {
        this.viewType = viewType;
    }

    public LPVoucherGroup(int viewType, ArrayList<T> data)
    {
        this.viewType = viewType;
        this.data = data;
    }

    /**
     * Reads viewType, then the string fields with count between about and redeem_end_at, then the
     * outlet list, matching writeToParcel step for step.
     */
    public LPVoucherGroup(Parcel in)
    {
        this.viewType = in.readInt();
        this.type = in.readString();
        this.id = in.readString();
        this.discount_logo_image = in.readString();
        this.discount_cover_image = in.readString();
        this.merchant_cover_image = in.readString();
        this.cover_image = in.readString();
        this.merchant_profile_image = in.readString();
        this.merchant_name = in.readString();
        this.description = in.readString();
        this.info_msg = in.readString();
        this.about = in.readString();
        this.count = in.readInt();
        this.redeem_end_at = in.readString();
        this.end_at = in.readString();
        this.expired_at = in.readString();
        this.factor = in.readString();
        this.factor_type = in.readString();
        this.currency_code = in.readString();
        this.sponsor = in.readString();
        this.voucher_category = in.readString();
        // createTypedArrayList returns null when the writer recorded a null list, so a group
        // parcelled without an outlet list comes back with null rather than an empty list.
        this.merchant_outlets = in.createTypedArrayList(LPMerchantOutlet.CREATOR);

    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeInt(this.viewType);
        dest.writeString(this.type);
        dest.writeString(this.id);
        dest.writeString(this.discount_logo_image);
        dest.writeString(this.discount_cover_image);
        dest.writeString(this.merchant_cover_image);
        dest.writeString(this.cover_image);
        dest.writeString(this.merchant_profile_image);
        dest.writeString(this.merchant_name);
        dest.writeString(this.description);
        dest.writeString(this.info_msg);
        dest.writeString(this.about);
        dest.writeInt(this.count);
        dest.writeString(this.redeem_end_at);
        dest.writeString(this.end_at);
        dest.writeString(this.expired_at);
        dest.writeString(this.factor);
        dest.writeString(this.factor_type);
        dest.writeString(this.currency_code);
        dest.writeString(this.sponsor);
        dest.writeString(this.voucher_category);
        // writeTypedList writes a length before the items (-1 for null), which
        // createTypedArrayList reads back.
        dest.writeTypedList(this.merchant_outlets);
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    /**
     * Declared with the raw type, so Android rebuilds groups without any T.
     */
    public static final Creator<LPVoucherGroup> CREATOR = new Creator<LPVoucherGroup>()
    {
        @Override
        public LPVoucherGroup createFromParcel(Parcel source)
        {
            return new LPVoucherGroup(source);
        }

        @Override
        public LPVoucherGroup[] newArray(int size)
        {
            return new LPVoucherGroup[size];
        }
    };

    /**
     * Orders groups by expired_at, earliest first. Groups whose expired_at is missing or cannot be
     * parsed sort after all dated ones.
     */
    public static Comparator<LPVoucherGroup> SORT_BY_DATE = new Comparator<LPVoucherGroup>()
    {
        @Override
        public int compare(LPVoucherGroup o1, LPVoucherGroup o2)
        {
            Date date1 = DateFormatUtils.parseDate(o1.expired_at);
            Date date2 = DateFormatUtils.parseDate(o2.expired_at);
            if (date1 == null || date2 == null)
            {
                // Example: o1 undated and o2 dated returns 1, so o1 goes later; o1 dated and o2
                // undated returns -1; both undated returns 0.
                return date1 == null ? (date2 == null ? 0 : 1) : -1;
            }
            // Ascending order, so the group that expires soonest comes first.
            return date1.compareTo(date2);
        }
    };

    /**
     * True only when both fields are set, voucher_category is CASH and sponsor is THIRDPARTY,
     * ignoring case. For example, "cash" with "ThirdParty" gives true, while a null sponsor gives
     * false without throwing.
     */
    public boolean shallHideMerchantDetails()
    {
        return this.voucher_category != null && this.sponsor != null &&
                this.voucher_category.equalsIgnoreCase("CASH")
                && this.sponsor.equalsIgnoreCase("THIRDPARTY");
    }

    @Override
    public String toString() {
        // Prints data and merchant_outlets through each element's own toString.
        return "LPVoucherGroup{" +
                "viewType=" + viewType +
                ", data=" + data +
                ", type='" + type + '\'' +
                ", id='" + id + '\'' +
                ", discount_logo_image='" + discount_logo_image + '\'' +
                ", discount_cover_image='" + discount_cover_image + '\'' +
                ", merchant_cover_image='" + merchant_cover_image + '\'' +
                ", cover_image='" + cover_image + '\'' +
                ", merchant_profile_image='" + merchant_profile_image + '\'' +
                ", merchant_name='" + merchant_name + '\'' +
                ", description='" + description + '\'' +
                ", info_msg='" + info_msg + '\'' +
                ", about='" + about + '\'' +
                ", count=" + count +
                ", redeem_end_at='" + redeem_end_at + '\'' +
                ", end_at='" + end_at + '\'' +
                ", expired_at='" + expired_at + '\'' +
                ", factor='" + factor + '\'' +
                ", factor_type='" + factor_type + '\'' +
                ", currency_code='" + currency_code + '\'' +
                ", sponsor='" + sponsor + '\'' +
                ", voucher_category='" + voucher_category + '\'' +
                ", merchant_outlets=" + merchant_outlets +
                '}';
    }
}
