/*
 * Holds the immutable, serializable state of a voucher selection screen: a loading flag, amounts,
 * the full item list and a separately kept internal selection. The selected items are worked out
 * again on each read by filtering data for the Selected status, and they can be grouped by type
 * into raw vouchers. updateDataAfterValidated returns a copy whose internalSelectedVouchers are
 * narrowed to the ids that validation confirmed.
 */
package widget.midalix.com.widget.model.voucherselection

import java.io.Serializable
import widget.midalix.com.widget.model.LPVoucher
import widget.midalix.com.widget.model.payvalidate.LPDiscountValidateResponse

data class LPVoucherSelectionState(
    val isLoading: Boolean = false,
    val paymentAmount: kotlin.Double = 0.0,
    val totalVoucherAmount: kotlin.Double = 0.0,
    val actualAmount: kotlin.Double = 0.0,
    val data: List<LPVoucherItemState> = emptyList(),
    val internalSelectedVouchers: List<LPVoucherItemState> = emptyList(),
    val totalCount: kotlin.Int = 0,
    val exceedStatusActive: kotlin.Boolean = false
) : Serializable {

    /**
     * Get list of [LPVoucherItemState] whose status is selected
     */
    val selectedVouchers: List<LPVoucherItemState>
        get() = data.filter { it.status == LpVoucherItemStatus.Selected }

    /**
     * Get raw data of the selected vouchers mapped by type
     */
    val selectedVoucherMapByType: Map<LpVoucherItemType, List<LPVoucher>>
        get() = selectedVouchers
            .groupBy {
                it.type
            }
            .mapValues { vouchers ->
                vouchers.value.map {
                    it.rawData
                }
            }

    fun isSelectAll(): Boolean {
        return selectedVouchers.isNotEmpty()
    }

    fun updateDataAfterValidated(withSelectedVouchers: List<LPDiscountValidateResponse>): LPVoucherSelectionState {
        val ids = withSelectedVouchers.map { it.discount_item.id }
        // Keeps order and drops unconfirmed items; e.g. internal ids 1,2,3 with responses for 3
        // and 2 give items 2 then 3, while an empty response list clears the selection.
        val updateSelectedVouchers = internalSelectedVouchers.filter { s ->
            ids.contains(s.id)
        }
        return copy(
            internalSelectedVouchers = updateSelectedVouchers
        )
    }
}
