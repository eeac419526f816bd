/*
 * Voucher model filled by Jackson and passed between components as a Parcel, with two comparators
 * for ordering lists. The Parcel constructor reads fields in the order writeToParcel writes them,
 * which differs from the declaration order: the dates come before the factor fields. SORT_BY_DATE
 * relies on DateFormatUtils.parseDate to turn created_at strings into dates.
 */
package widget.midalix.com.widget.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.Comparator;
import java.util.Date;

import widget.midalix.com.widget.utility.DateFormatUtils;

@com.fasterxml.jackson.annotation.JsonIgnoreProperties(ignoreUnknown = true)
public class LPMarketPlaceVoucher implements Parcelable {

    public String type;
    public String discount_cover_image;
    public String merchant_name;
    public String description;
    public String info_msg;
    public String currency_code;

    /**
     * factor and factor_type arrive as strings; nothing in this class parses them.
     */
    public String factor;
    public String factor_type;

    public String end_at;
    public String redeem_end_at;
    public String created_at;
    public String id;

    /**
     * Plain int, so a voucher whose JSON has no popularity keeps the default 0.
     */
    public int popularity;
    public LPMarketPlaceVoucher(){

    }

    public LPMarketPlaceVoucher(Parcel in) {
        type = in.readString();
        discount_cover_image = in.readString();
        merchant_name = in.readString();
        description = in.readString();
        info_msg = in.readString();
        // Must track writeToParcel exactly; moving one read changes which string lands in every
        // later field.
        end_at = in.readString();
        redeem_end_at = in.readString();
        created_at = in.readString();
        factor = in.readString();
        factor_type = in.readString();
        currency_code = in.readString();
        id = in.readString();
        popularity = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(type);
        parcel.writeString(discount_cover_image);
        parcel.writeString(merchant_name);
        parcel.writeString(description);
        parcel.writeString(info_msg);
        parcel.writeString(end_at);
        parcel.writeString(redeem_end_at);
        parcel.writeString(created_at);
        parcel.writeString(factor);
        parcel.writeString(factor_type);
        parcel.writeString(currency_code);
        parcel.writeString(id);
        parcel.writeInt(popularity);
    }

    public static final Creator<LPMarketPlaceVoucher> CREATOR = new Creator<LPMarketPlaceVoucher>() {
        @Override
        public LPMarketPlaceVoucher createFromParcel(Parcel in) {
            return new LPMarketPlaceVoucher(in);
        }

        @Override
        public LPMarketPlaceVoucher[] newArray(int size) {
            return new LPMarketPlaceVoucher[size];
        }
    };

    // Highest popularity first
    public static Comparator<LPMarketPlaceVoucher> SORT_BY_POPULARITY = new Comparator<LPMarketPlaceVoucher>() {
        @Override
        public int compare(LPMarketPlaceVoucher lpMarketPlaceVoucher, LPMarketPlaceVoucher t1) {
            // The arguments are swapped so larger values sort first, and Integer.compare avoids
            // the overflow that plain subtraction could hit. Comparing a voucher with popularity 9
            // against one with 5 gives Integer.compare(5, 9) = -1, which places the 9 first.
            return Integer.compare(t1.popularity, lpMarketPlaceVoucher.popularity);
        }
    };

    // Newest first
    public static Comparator<LPMarketPlaceVoucher> SORT_BY_DATE = new Comparator<LPMarketPlaceVoucher>() {
        @Override
        public int compare(LPMarketPlaceVoucher lpMarketPlaceVoucher, LPMarketPlaceVoucher t1) {
            // Vouchers whose date is missing or cannot be parsed sort after all dated ones.
            Date date2 = DateFormatUtils.parseDate(t1.created_at);
            Date date1 = DateFormatUtils.parseDate(lpMarketPlaceVoucher.created_at);
            if (date1 == null || date2 == null) {
                // Both null gives 0. Only the first null gives 1, which moves it back. Only the
                // second null gives -1, which keeps the first ahead.
                return date1 == null ? (date2 == null ? 0 : 1) : -1;
            }

            // The operands are reversed, so a later date1 makes the result negative and that
            // voucher sorts ahead.
            return date2.compareTo(date1);
        }
    };
}
