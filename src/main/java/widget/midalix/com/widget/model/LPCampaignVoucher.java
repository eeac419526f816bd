/*
 * Carries one campaign voucher decoded from JSON, with unknown keys ignored, and lets it travel
 * between Android components as a Parcelable. The Parcel constructor and writeToParcel must handle
 * the fields in the same order. The two static comparators sort lists of vouchers by popularity or
 * by creation date.
 */
package widget.midalix.com.widget.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.Comparator;

import widget.midalix.com.widget.utility.DateFormatUtils;

@JsonIgnoreProperties(ignoreUnknown = true)
public class LPCampaignVoucher implements Parcelable {
    public LPCampaignVoucher() {}

    public String type, discount_cover_image,
            merchant_name, description, info_msg, end_at,
            redeem_end_at, created_at, factor, factor_type, currency_code, id;
    public int popularity;

    /**
     * Reads the fields in exactly the order writeToParcel writes them; adding a field means adding
     * it at the same position in both places.
     */
    public LPCampaignVoucher(Parcel in) {
        type = in.readString();
        discount_cover_image = in.readString();
        merchant_name = in.readString();
        description = in.readString();
        info_msg = in.readString();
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
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(type);
        dest.writeString(discount_cover_image);
        dest.writeString(merchant_name);
        dest.writeString(description);
        dest.writeString(info_msg);
        dest.writeString(end_at);
        dest.writeString(redeem_end_at);
        dest.writeString(created_at);
        dest.writeString(factor);
        dest.writeString(factor_type);
        dest.writeString(currency_code);
        dest.writeString(id);
        dest.writeInt(popularity);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android uses CREATOR to rebuild vouchers and voucher arrays from a Parcel.
     */
    public static final Creator<LPCampaignVoucher> CREATOR = new Creator<LPCampaignVoucher>() {
        @Override
        public LPCampaignVoucher createFromParcel(Parcel in) {
            return new LPCampaignVoucher(in);
        }

        @Override
        public LPCampaignVoucher[] newArray(int size) {
            return new LPCampaignVoucher[size];
        }
    };

    /**
     * Orders by highest popularity first, because the arguments are swapped. For popularity 5 and
     * 2, Integer.compare(2, 5) is negative, so the voucher with 5 comes first.
     */
    public static Comparator<LPCampaignVoucher>
            SORT_BY_POPULARITY = new Comparator<LPCampaignVoucher>() {
        @Override
        public int compare(LPCampaignVoucher o1, LPCampaignVoucher o2) {
            return Integer.compare(o2.popularity, o1.popularity);
        }
    };

    /**
     * Orders by newest created_at first, again by swapping the arguments. Any NullPointerException
     * raised while parsing or comparing, for example when a parsed date is null, makes the pair
     * count as equal.
     */
    public static Comparator<LPCampaignVoucher>
            SORT_BY_DATE = new Comparator<LPCampaignVoucher>() {
        @Override
        public int compare(LPCampaignVoucher o1, LPCampaignVoucher o2) {
            try {

                return DateFormatUtils.parseDate(o2.created_at)
                        .compareTo(DateFormatUtils.parseDate(o1.created_at));
            } catch (NullPointerException ignored) {}
            return 0;
        }
    };
}
