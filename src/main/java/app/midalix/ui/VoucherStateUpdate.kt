package app.midalix.ui

import widget.midalix.com.widget.model.voucherselection.LPVoucherSelectionState

/**
 * When invoked, this recalculates the captured state through the view model.
 */
class VoucherStateUpdate(
    val viewModel: VoucherSelectionViewModel,
    val state: LPVoucherSelectionState,
) : (LPVoucherSelectionState) -> LPVoucherSelectionState {

    // The incoming state is ignored; the captured state is applied instead
    override fun invoke(current: LPVoucherSelectionState): LPVoucherSelectionState =
        viewModel.recalculateSelection(state)
}
