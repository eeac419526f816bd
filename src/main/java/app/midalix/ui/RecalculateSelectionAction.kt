/*
 * State reducer that recalculates the voucher selection through the view model.
 */
package app.midalix.ui

import widget.midalix.com.widget.model.voucherselection.LPVoucherSelectionState

class RecalculateSelectionAction(
    private val viewModel: VoucherSelectionViewModel,
    private val state: LPVoucherSelectionState
) : (LPVoucherSelectionState) -> LPVoucherSelectionState {
    override fun invoke(it: LPVoucherSelectionState): LPVoucherSelectionState {
        // The result is based on the state captured at construction; the argument passed in is not
        // used.
        return viewModel.recalculateSelection(state)
    }
}
