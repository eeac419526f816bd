/*
 * Gathers everything a customer can pay with or redeem: several lists of LPCard, the membership
 * cards, the vouchers and paging info, filled from JSON with unknown keys ignored. processVouchers
 * must run after vouchers is set, because it splits that list into the discount and SKU lists that
 * the two getters return. Until that call or a Parcel restore, those two getters return null. The
 * object can be passed between Android components as a Parcelable.
 */
package widget.midalix.com.widget.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;

/**
 * Customer card items
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class LPCardItem implements Parcelable {

    public int max_vouchers_per_page;
    public LPVoucherPaginationInfo vouchers_pagination_info;
    public ArrayList<LPCard> store_value_cards, payment_cards,
            virtual_accounts, liquid_account, cash_vouchers;
    public ArrayList<LPMembership> membership_cards;
    public ArrayList<LPVoucher> vouchers;
    /**
     * In the shown code, only processVouchers and the Parcel constructor assign these two lists.
     */
    private ArrayList<LPVoucher> discountVouchers, skuVouchers;

    public LPCardItem() {
    }

    /**
     * Reads in the same order as writeToParcel. membership_cards and vouchers_pagination_info are
     * not written to the Parcel, so a restored item has them as null.
     */
    public LPCardItem(Parcel in) {
        store_value_cards = in.createTypedArrayList(LPCard.CREATOR);
        payment_cards = in.createTypedArrayList(LPCard.CREATOR);
        virtual_accounts = in.createTypedArrayList(LPCard.CREATOR);
        liquid_account = in.createTypedArrayList(LPCard.CREATOR);
        cash_vouchers = in.createTypedArrayList(LPCard.CREATOR);
        vouchers = in.createTypedArrayList(LPVoucher.CREATOR);
        discountVouchers = in.createTypedArrayList(LPVoucher.CREATOR);
        skuVouchers = in.createTypedArrayList(LPVoucher.CREATOR);
        max_vouchers_per_page = in.readInt();
    }

    public static final Creator<LPCardItem>
            CREATOR = new Creator<LPCardItem>() {
        @Override
        public LPCardItem createFromParcel(Parcel in) {
            return new LPCardItem(in);
        }

        @Override
        public LPCardItem[] newArray(int size) {
            return new LPCardItem[size];
        }
    };

    public ArrayList<LPVoucher> getDiscountVouchers() {
        return discountVouchers;
    }

    public ArrayList<LPVoucher> getSkuVouchers() {
        return skuVouchers;
    }

    public ArrayList<LPVoucher> getVouchers() {
        return vouchers;
    }

    /**
     * True when any one of store-value cards, payment cards, liquid account or cash vouchers is a
     * non-null, non-empty list. virtual_accounts and membership_cards do not count as a payment
     * source.
     */
    public boolean hasPaymentSource() {

        return (store_value_cards != null && store_value_cards.size() > 0) ||
                (payment_cards != null && payment_cards.size() > 0) ||
                (liquid_account != null && liquid_account.size() > 0) ||
                (cash_vouchers != null && cash_vouchers.size() > 0);
    }

    /**
     * Builds both lists afresh on each call, so calling it again does not duplicate entries.
     * vouchers must be non-null, or the loop throws.
     */
    public void processVouchers() {

        discountVouchers = new ArrayList<>();
        skuVouchers = new ArrayList<>();
        for (LPVoucher voucher : vouchers) {

            // The category match ignores case, so "cash" goes to skuVouchers. A null category
            // fails the test and lands in discountVouchers.
            if ("CASH".equalsIgnoreCase(voucher.voucher_category)) {
                skuVouchers.add(voucher);
                continue;
            }
            discountVouchers.add(voucher);
        }
    }

    @Override
    public String toString() {
        // Leaves out cash_vouchers, the two derived voucher lists and the paging fields.
        return "LPCardItem{" +
                "store_value_cards=" + store_value_cards +
                ", payment_cards=" + payment_cards +
                ", virtual_accounts=" + virtual_accounts +
                ", liquid_account=" + liquid_account +
                ", membership_cards=" + membership_cards +
                ", vouchers=" + vouchers +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // A null list is written as a marker that createTypedArrayList reads back as null, so
        // nullness survives the round trip.
        parcel.writeTypedList(store_value_cards);
        parcel.writeTypedList(payment_cards);
        parcel.writeTypedList(virtual_accounts);
        parcel.writeTypedList(liquid_account);
        parcel.writeTypedList(cash_vouchers);
        parcel.writeTypedList(vouchers);
        parcel.writeTypedList(discountVouchers);
        parcel.writeTypedList(skuVouchers);
        parcel.writeInt(max_vouchers_per_page);
    }
}
