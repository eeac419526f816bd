/*
 * Holds one entry of a voucher's action log as parsed from JSON, with Parcel support and a date
 * comparator. The five string fields are parcelled in declaration order, and the Parcel
 * constructor, which the CREATOR calls, reads them back in that order. SORT_BY_DATE treats a null
 * result from DateFormatUtils.parseDate as an undated action.
 */
package widget.midalix.com.widget.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.Comparator;
import java.util.Date;

import widget.midalix.com.widget.utility.DateFormatUtils;

@JsonIgnoreProperties(ignoreUnknown = true)
public class LPVoucherAction implements Parcelable
{
    public String action_date;

    public String reference_number;

    public String action;

    public String transfer_to;

    public String action_performed_at;

    public LPVoucherAction() {
    }

    /**
     * Must read the same five strings in the order writeToParcel writes them; a mismatch shifts
     * every later field.
     */
    public LPVoucherAction(Parcel p)
    {
        this.action_date = p.readString();
        this.reference_number = p.readString();
        this.action = p.readString();
        this.transfer_to = p.readString();
        this.action_performed_at = p.readString();
    }

    /**
     * Orders actions newest first by action_date, because o2 is compared against o1. Actions whose
     * date is missing or cannot be parsed sort after all dated ones.
     */
    public static Comparator<LPVoucherAction> SORT_BY_DATE = new Comparator<LPVoucherAction>() {
        @Override
        public int compare(LPVoucherAction o1, LPVoucherAction o2) {
            Date date1 = DateFormatUtils.parseDate(o1.action_date);
            Date date2 = DateFormatUtils.parseDate(o2.action_date);
            if (date1 == null || date2 == null)
            {
                // Example: o1 undated and o2 dated gives 1, putting o1 later; o1 dated and o2
                // undated gives -1; both undated gives 0.
                return date1 == null ? (date2 == null ? 0 : 1) : -1;
            }
            // Swapping this to date1.compareTo(date2) would give oldest first.
            return date2.compareTo(date1);
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.action_date);
        dest.writeString(this.reference_number);
        dest.writeString(this.action);
        dest.writeString(this.transfer_to);
        dest.writeString(this.action_performed_at);
    }

    public static final Parcelable.Creator<LPVoucherAction> CREATOR = new Parcelable.Creator<LPVoucherAction>()
    {
        public LPVoucherAction createFromParcel(Parcel p) {
            return new LPVoucherAction(p);
        }

        public LPVoucherAction[] newArray(int size) {
            return new LPVoucherAction[size];
        }
    };
}
