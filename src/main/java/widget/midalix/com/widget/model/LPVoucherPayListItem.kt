/*
 * Wraps the selected discount vouchers, the original amount and a count, passing 2 and an empty
 * list to the LPPayListItem constructor, and turns the vouchers into one display state per
 * discount name.
 */
package widget.midalix.com.widget.model

import android.content.Context
import app.resources.StringResourceIds
import app.midalix.adapter.LPSelectedVoucherState
import widget.midalix.com.widget.model.payvalidate.LPDiscountValidateResponse

class LPVoucherPayListItem(
    @JvmField var selectedVouchers : ArrayList<LPDiscountValidateResponse>,
    @JvmField var originalAmount : Double,
    @JvmField var totalCount : Int
) : LPPayListItem<Any>(2,ArrayList()) {
    // Groups the selected vouchers by discount name, keeping their first-seen order
    fun toSelectedVoucherState(context: Context) =
        selectedVouchers.groupBy { it.discount_item.name }.map {
            // Each state gets a label built from the group's size and name, the first voucher's
            // currency and the summed voucher amounts; for example, vouchers of 5 and 3 under one
            // name give "2" and a total of 8.
            LPSelectedVoucherState(
                context.getString(StringResourceIds.lp_x_voucher_label, "${it.value.size}", it.key),
                it.value.first().discount_item.currency,
                it.value.sumOf { it.voucher_amount }
            )
        }
}
