/*
 * Holds one voucher's history record parsed from JSON, with its list of LPVoucherAction entries,
 * and makes it parcelable. It offers two orderings: the natural order from compareTo puts
 * available vouchers before unavailable ones, while SORT_BY_NEWEST orders by last_action_time.
 * Parcelling writes fourteen strings, the availability byte and the typed action list, and the
 * Parcel constructor reads them back in that order.
 */
package widget.midalix.com.widget.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;
import java.util.Comparator;

import widget.midalix.com.widget.utility.DateFormatUtils;

@JsonIgnoreProperties(ignoreUnknown = true)
public class LPVoucherHistory implements Parcelable, Comparable<LPVoucherHistory>
{
    public String voucher_id;

    public String discount_id;

    public String merchant_name;
    public String merchant_profile_image;
    public String merchant_category;
    public String description;
    public String info_msg;
    public String factor;
    public String factor_type;
    public String currency_code;
    public String issuer;
    public String expiry_date;
    public String last_action;
    public String last_action_time;
    public boolean is_available;

    /**
     * Each element is parcelled through LPVoucherAction.CREATOR, and the list order is kept.
     */
    public ArrayList<LPVoucherAction> actions;

    public LPVoucherHistory() {
    }

    public LPVoucherHistory(Parcel p)
    {
        this.voucher_id = p.readString();
        this.discount_id = p.readString();
        this.merchant_name = p.readString();
        this.merchant_profile_image = p.readString();
        this.merchant_category = p.readString();
        this.description = p.readString();
        this.info_msg = p.readString();
        this.factor = p.readString();
        this.factor_type = p.readString();
        this.currency_code = p.readString();
        this.issuer = p.readString();
        this.expiry_date = p.readString();
        this.last_action = p.readString();
        this.last_action_time = p.readString();
        this.is_available = p.readByte() !=0;
        // This is null when the writer had a null action list.
        this.actions = p.createTypedArrayList(LPVoucherAction.CREATOR);
    }

    /**
     * Sorts in descending order: o2's time is compared against o1's, so the most recent
     * last_action_time comes first. It parses with parseDateTime, not the parseDate used by the
     * other comparators.
     */
    public static Comparator<LPVoucherHistory> SORT_BY_NEWEST = new Comparator<LPVoucherHistory>()
    {
        @Override
        public int compare(LPVoucherHistory o1, LPVoucherHistory o2)
        {
            return DateFormatUtils.parseDateTime(o2.last_action_time).compareTo(
                    DateFormatUtils.parseDateTime(o1.last_action_time));
        }
    };

    @Override
    public int compareTo(LPVoucherHistory another)
    {
        // The arguments are swapped so that true sorts first: if this is available and another is
        // not, Boolean.compare(false, true) gives -1 and this goes earlier. Equal availability
        // gives 0, leaving those records tied.
        return Boolean.compare(another.is_available, this.is_available);
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeString(this.voucher_id);
        dest.writeString(this.discount_id);
        dest.writeString(this.merchant_name);
        dest.writeString(this.merchant_profile_image);
        dest.writeString(this.merchant_category);
        dest.writeString(this.description);
        dest.writeString(this.info_msg);
        dest.writeString(this.factor);
        dest.writeString(this.factor_type);
        dest.writeString(this.currency_code);
        dest.writeString(this.issuer);
        dest.writeString(this.expiry_date);
        dest.writeString(this.last_action);
        dest.writeString(this.last_action_time);
        // Written as 1 or 0 and read back as true for any non-zero byte.
        dest.writeByte((byte) (is_available? 1:0));
        dest.writeTypedList(this.actions);
    }

    public static final Parcelable.Creator<LPVoucherHistory> CREATOR = new Parcelable.Creator<LPVoucherHistory>()
    {
        public LPVoucherHistory createFromParcel(Parcel p) {
            return new LPVoucherHistory(p);
        }

        public LPVoucherHistory[] newArray(int size) {
            return new LPVoucherHistory[size];
        }
    };
}
