/*
 * Acts as a state reducer: it replaces the selected vouchers in a given state with a fixed list,
 * then lets the owning view model recalculate the resulting selection.
 */
package app.midalix.ui

import widget.midalix.com.widget.model.voucherselection.LPVoucherItemState
import widget.midalix.com.widget.model.voucherselection.LPVoucherSelectionState

class VoucherSelectionFilter(
    private val owner: VoucherSelectionViewModel,
    private val vouchers: List<LPVoucherItemState>,
) : Function1<LPVoucherSelectionState, LPVoucherSelectionState> {

    override fun invoke(state: LPVoucherSelectionState): LPVoucherSelectionState {
        return owner.recalculateSelection(state.copy(internalSelectedVouchers = vouchers))
    }
}
