/*
 * Lays out a bill as a RecyclerView list: three fixed rows (merchant, bill header, section title),
 * then one row per bill item. A last item named Subtotal is drawn as a summary row instead.
 * getItemViewType maps each position to a type, onCreateViewHolder inflates the matching layout,
 * and onBindViewHolder fills it from the bill and the QR data. Item and summary rows read
 * bill.items at position minus 3.
 */
package app.midalix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.resources.LayoutResources;
import app.resources.StringResourceIds;
import widget.midalix.com.widget.model.LPBill;
import widget.midalix.com.widget.model.LPQRData;
import widget.midalix.com.widget.utility.AmountFormatter;
import widget.midalix.com.widget.utility.DateFormatUtils;

public final class BillAdapter extends RecyclerView.Adapter {
    public final Context context;
    public final LPBill bill;
    public final LPQRData qrData;

    public BillAdapter(Context context, LPBill bill, LPQRData qrData) {
        this.context = context;
        this.bill = bill;
        this.qrData = qrData;
    }

    @Override
    public int getItemCount() {
        // A null item list still yields the three fixed rows; with five items the count is 8.
        var billItems = bill.items;
        if (billItems == null) {
            return 3;
        }
        return 3 + bill.items.size();
    }

    // View types: 0 merchant, 1 bill header, 2 section title, 3 bill item, 4 subtotal
    @Override
    public int getItemViewType(int position) {
        var itemCount = getItemCount();
        if (position == 0) {
            return 0;
        }
        if (position == 1) {
            return 1;
        }
        if (position == 2) {
            return 2;
        }
        // Only the last row is checked; with five items, position 7 reads items[4] and becomes
        // type 4 if its name is Subtotal in any letter case. This line is reached only past
        // position 2, and a null list gives a count of 3, so items is non-null here.
        if (position == itemCount - 1 && bill.items.get(position - 3).itemName.equalsIgnoreCase("Subtotal")) {
            return 4;
        }
        return 3;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The type is derived again from the position, so each cast below relies on
        // onCreateViewHolder having built the holder class for that same type.
        var viewType = getItemViewType(position);
        switch (viewType) {
            case 0:
                var merchantViewHolder = (MerchantViewHolder2) holder;
                merchantViewHolder.logo.loadImage(qrData.getDisplay_picture());
                merchantViewHolder.merchantName.setText(qrData.getMerchant_name());
                break;
            case 1:
                var billViewHolder = (BillViewHolder) holder;
                billViewHolder.billNo.setText(bill.refNo);

                // PAC hides the terminal and pax fields and PAT shows them; any other service type
                // leaves them as the inflated or recycled view had them.
                if (qrData.getService_type().equalsIgnoreCase("PAC")) {
                    billViewHolder.terminalNo.setVisibility(View.GONE);
                    billViewHolder.terminalNoTitle.setVisibility(View.GONE);
                    billViewHolder.billPax.setVisibility(View.GONE);
                } else if (qrData.getService_type().equalsIgnoreCase("PAT")) {
                    billViewHolder.terminalNo.setVisibility(View.VISIBLE);
                    billViewHolder.terminalNoTitle.setVisibility(View.VISIBLE);
                    billViewHolder.billPax.setVisibility(View.VISIBLE);
                }

                billViewHolder.billDate.setText(DateFormatUtils.formatDate(bill.createdAt));
                break;
            case 2:
                var sectionTitleViewHolder = (SectionTitleViewHolder) holder;
                // With no items the fixed third row is still present, but its title is blank.
                if (bill.items != null && bill.items.size() > 0) {
                    sectionTitleViewHolder.titleView.setText(context.getString(StringResourceIds.lp_section_items));
                } else {
                    sectionTitleViewHolder.titleView.setText("");
                }
                break;
            case 3:
                var itemViewHolder = (ItemiseViewHolder) holder;
                var itemData = bill.items.get(position - 3);
                itemViewHolder.title.setText(itemData.itemName);

                // Quantity and unit price appear only for quantities above 1; otherwise the detail
                // layout is hidden.
                if (itemData.itemQuantity > 1) {
                    itemViewHolder.detailLayout.setVisibility(View.VISIBLE);
                    itemViewHolder.quantity.setText(context.getString(StringResourceIds.lp_unit_quantity, itemData.itemQuantity));
                    itemViewHolder.unitPrice.setText(context.getString(StringResourceIds.lp_unit_price_brace, qrData.getCurrency_code(), AmountFormatter.formatAmount(qrData.getCurrency_code(), String.valueOf(itemData.itemUnitPrice))));
                } else {
                    itemViewHolder.detailLayout.setVisibility(View.GONE);
                }

                // The line total is quantity times unit price, so 3 units at 2.5 pass 7.5 to the
                // formatter.
                itemViewHolder.amount.setText(context.getString(StringResourceIds.lp_price, qrData.getCurrency_code(), AmountFormatter.formatAmount(qrData.getCurrency_code(), String.valueOf(itemData.itemQuantity * itemData.itemUnitPrice))));
                break;

            case 4:
                var summaryViewHolder = (SummaryViewHolder) holder;
                var dataItem = bill.items.get(position - 3);
                // The Subtotal item's unit price is used as the subtotal, and gst and service
                // charge are derived as 7% and 10% of it; a subtotal of 100 gives about 7 and 10.
                var gst = 0.07 * dataItem.itemUnitPrice;
                summaryViewHolder.subtotalAmount.setText(context.getString(StringResourceIds.lp_price, qrData.getCurrency_code(), AmountFormatter.formatAmount(qrData.getCurrency_code(), String.valueOf(dataItem.itemUnitPrice))));

                summaryViewHolder.serviceChargeAmount.setText(context.getString(StringResourceIds.lp_price, qrData.getCurrency_code(), AmountFormatter.formatAmount(qrData.getCurrency_code(), String.valueOf(0.1 * dataItem.itemUnitPrice) )));
                summaryViewHolder.gstAmount.setText(context.getString(StringResourceIds.lp_price, qrData.getCurrency_code(), AmountFormatter.formatAmount(qrData.getCurrency_code(), String.valueOf(gst))));

                break;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case 0:
                View merchantSectionLayout = LayoutInflater.from(parent.getContext()).inflate(LayoutResources.lp_payment_merchant_section, parent, false);
                return new MerchantViewHolder2(merchantSectionLayout);

            case 1:
                var billSectionLayout = LayoutInflater.from(parent.getContext()).inflate(LayoutResources.lp_pay_bill_header, parent, false);
                return new BillViewHolder(billSectionLayout);

            case 2:
                View section = LayoutInflater.from(parent.getContext()).inflate(LayoutResources.lp_pay_bill_section, parent, false);
                return new SectionTitleViewHolder(section);

            case 3:
                View itemise = LayoutInflater.from(parent.getContext()).inflate(LayoutResources.lp_bill_item_layout, parent, false);
                return new ItemiseViewHolder(itemise);

            case 4:
                View summary = LayoutInflater.from(parent.getContext()).inflate(LayoutResources.lp_subtotal_layout, parent, false);
                return new SummaryViewHolder(summary);
        }
        // getItemViewType only returns 0 to 4, and each of those is handled above.
        return null;
    }
}
