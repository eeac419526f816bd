/*
 * Reducer that folds a loaded voucher page into the selection state, clears isLoading, sets
 * totalCount from the card item's pagination info and passes the copy to recalculateSelection
 * before returning it.
 */
package app.midalix.ui

import widget.midalix.com.widget.model.LPCardItem
import widget.midalix.com.widget.model.voucherselection.LPVoucherItemState
import widget.midalix.com.widget.model.voucherselection.LPVoucherSelectionState

class VoucherListUpdate(
    val mode: Int,
    val vouchers: List<LPVoucherItemState>,
    val presenter: VoucherSelectionViewModel,
    val item: LPCardItem,
) : (LPVoucherSelectionState) -> LPVoucherSelectionState {

    override fun invoke(state: LPVoucherSelectionState): LPVoucherSelectionState {
        // Mode 0 replaces the list; otherwise the new vouchers are appended
        val list = if (mode == 0) vouchers else state.data + vouchers
        return presenter.recalculateSelection(
            state.copy(
                isLoading = false,
                data = list,
                totalCount = item.vouchers_pagination_info.total_count,
            )
        )
    }
}
