/*
 * A state transform: it copies the given voucher selection state with the new paymentAmount, then
 * lets the view model's recalculateSelection derive the rest of the state from that copy.
 */
package app.midalix.ui

import kotlin.jvm.internal.Lambda
import widget.midalix.com.widget.model.voucherselection.LPVoucherSelectionState

class UpdateAmountAction(
    private val viewModel: VoucherSelectionViewModel,
    private val amount: Double
) : Lambda<LPVoucherSelectionState>(1), Function1<LPVoucherSelectionState, LPVoucherSelectionState> {
    override fun invoke(state: LPVoucherSelectionState): LPVoucherSelectionState {
        return viewModel.recalculateSelection(state.copy(paymentAmount = amount))
    }
}
