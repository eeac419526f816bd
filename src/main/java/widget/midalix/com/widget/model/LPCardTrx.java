/*
 * Represents one card transaction decoded from JSON, with unknown keys ignored. It holds amounts,
 * currencies, merchant details, the rewards and vouchers attached to it, and optional Alipay+ and
 * RoamQR details. The Parcel constructor and writeToParcel move every field in the same fixed
 * order, so the object can cross Android component boundaries. The two static comparators order
 * transactions by transaction_date through DateFormatUtils.parseDate.
 */
package widget.midalix.com.widget.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.Comparator;

import widget.midalix.com.widget.utility.DateFormatUtils;

/**
 * The transactions done using a particular card
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class LPCardTrx implements Parcelable {
    public LPCardTrx() {
    }

    /**
     * Amounts, rates and dates are all kept as the strings received, so any arithmetic or date
     * handling happens elsewhere.
     */
    public String type,
            id,
            transaction_code,
            service_type,
            card_no,
            card_brand,
            transaction_date,
            transaction_status,
            original_currency,
            original_amount,
            final_currency,
            final_amount,
            payable_amount,
            exchange_rate,
            merchant_profile_image,
            outlet_name,
            merchant_name,
            category,
            created_at, payment_type, original_ref_no;

    public ArrayList<LPRewardList> rewards_list;
    public ArrayList<LPVoucher> voucher_redeemed;

    public LPAliPayPlusInfo alipay_plus_info;

    /**
     * Binds the JSON key roamqr_info to the camelCase field.
     */
    @JsonProperty("roamqr_info")
    public LPRoamQrInfo roamqrInfo;


    /**
     * The read order is not the declaration order: payment_type is read fifth and card_brand
     * before card_no. It must keep matching writeToParcel line for line.
     */
    public LPCardTrx(Parcel in) {
        type = in.readString();
        id = in.readString();
        transaction_code = in.readString();
        service_type = in.readString();
        payment_type = in.readString();
        card_brand = in.readString();
        card_no = in.readString();
        transaction_date = in.readString();
        transaction_status = in.readString();
        original_currency = in.readString();
        original_amount = in.readString();
        final_currency = in.readString();
        final_amount = in.readString();
        payable_amount = in.readString();
        exchange_rate = in.readString();
        merchant_profile_image = in.readString();
        outlet_name = in.readString();
        merchant_name = in.readString();
        category = in.readString();
        created_at = in.readString();
        original_ref_no = in.readString();
        // These lists were written with writeList, which stores each element with writeValue. The
        // class loader given here is used to rebuild those elements.
        voucher_redeemed = in.readArrayList(LPVoucher.class.getClassLoader());
        rewards_list = in.readArrayList(LPRewardList.class.getClassLoader());
        // readValue returns Object, hence the cast. It pairs with writeValue, which also records a
        // null value.
        alipay_plus_info = (LPAliPayPlusInfo) in.readValue(LPAliPayPlusInfo.class.getClassLoader());
        // Pairs with writeParcelable; a null roamqrInfo is written and read back as null.
        roamqrInfo = in.readParcelable(LPRoamQrInfo.class.getClassLoader());
    }

    public static final Creator<LPCardTrx> CREATOR = new Creator<LPCardTrx>() {
        @Override
        public LPCardTrx createFromParcel(Parcel in) {
            return new LPCardTrx(in);
        }

        @Override
        public LPCardTrx[] newArray(int size) {
            return new LPCardTrx[size];
        }
    };

    /**
     * Returns this so the call can be chained with others.
     */
    public LPCardTrx setMerchant_name(String merchant_name) {
        this.merchant_name = merchant_name;
        return this;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(type);
        parcel.writeString(id);
        parcel.writeString(transaction_code);
        parcel.writeString(service_type);
        parcel.writeString(payment_type);
        parcel.writeString(card_brand);
        parcel.writeString(card_no);
        parcel.writeString(transaction_date);
        parcel.writeString(transaction_status);
        parcel.writeString(original_currency);
        parcel.writeString(original_amount);
        parcel.writeString(final_currency);
        parcel.writeString(final_amount);
        parcel.writeString(payable_amount);
        parcel.writeString(exchange_rate);
        parcel.writeString(merchant_profile_image);
        parcel.writeString(outlet_name);
        parcel.writeString(merchant_name);
        parcel.writeString(category);
        parcel.writeString(created_at);
        parcel.writeString(original_ref_no);
        parcel.writeList(voucher_redeemed);
        parcel.writeList(rewards_list);
        parcel.writeValue(alipay_plus_info);
        parcel.writeParcelable(roamqrInfo, i);
    }

    /**
     * Ascending by transaction_date: if o1 parses earlier, the result is negative and o1 sorts
     * first. When either date is null the pair counts as equal, so under a stable sort such
     * entries keep their relative positions.
     */
    public static Comparator<LPCardTrx>
            SORT_BY_OLDEST = new Comparator<LPCardTrx>() {
        @Override
        public int compare(LPCardTrx o1, LPCardTrx o2) {
            if (o1.transaction_date == null || o2.transaction_date == null)
                return 0;
            return DateFormatUtils.parseDate(o1.transaction_date)
                    .compareTo(DateFormatUtils.parseDate(o2.transaction_date));
        }
    };

    /**
     * Same null rule as SORT_BY_OLDEST with the arguments swapped, so the latest transaction comes
     * first.
     */
    public static Comparator<LPCardTrx>
            SORT_BY_NEWEST = new Comparator<LPCardTrx>() {
        @Override
        public int compare(LPCardTrx o1, LPCardTrx o2) {
            if (o1.transaction_date == null || o2.transaction_date == null)
                return 0;
            return DateFormatUtils.parseDate(o2.transaction_date)
                    .compareTo(DateFormatUtils.parseDate(o1.transaction_date));
        }
    };
}
