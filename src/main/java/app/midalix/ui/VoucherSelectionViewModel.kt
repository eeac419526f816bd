/*
 * Keeps the voucher selection screen's state in LiveData and recomputes it after every change.
 * Callers pass a reducer to updateState, and its output goes through recalculateSelection. That
 * step totals the selected vouchers and gives each listed voucher a status before the new state is
 * published.
 */
package app.midalix.ui

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.login.VoucherDiscountCalculator
import kotlin.math.max
import widget.midalix.com.widget.model.voucherselection.LPVoucherSelectionEvent
import widget.midalix.com.widget.model.voucherselection.LPVoucherSelectionState
import widget.midalix.com.widget.model.voucherselection.LpVoucherItemStatus
import widget.midalix.com.widget.utility.SingleLiveEvent

class VoucherSelectionViewModel : ViewModel() {

    val state = MutableLiveData(LPVoucherSelectionState())
    val events = SingleLiveEvent<LPVoucherSelectionEvent>()

    var pageSize = 20

    var selectedVoucherCode: String? = null


    val voucherCache = mutableMapOf<String, Boolean>()

    var paymentId: String? = null
    var selectedPosition: Int = 0

    fun recalculateSelection(state: LPVoucherSelectionState): LPVoucherSelectionState {
        val paymentAmount = state.paymentAmount

        // Work on a mutable list of already-selected vouchers
        val internalSelected = state.internalSelectedVouchers.toMutableList()

        // Extract raw voucher models for the discount calculation
        val rawSelectedVouchers = internalSelected.map { it.rawData }

        // Get calculation result from utility
        val calculator =
            VoucherDiscountCalculator(paymentAmount, rawSelectedVouchers)
        val voucherValue = calculator.totalVoucherValue
        // Clamped at zero: a payment of 100 with 120 in vouchers leaves 0, not -20.
        val remainingAmt = max(paymentAmount - voucherValue, 0.0)

        val updatedList = state.data.map { item ->
            val selectedVoucher = internalSelected.find { it.id == item.id }

            // The first match wins: Selected, then Disabled when the item disallows multiples and
            // a selected voucher shares its category, then Exceeded once nothing remains to pay,
            // else Default.
            val newStatus = when {
                selectedVoucher != null -> LpVoucherItemStatus.Selected
                !item.allowMultiple && internalSelected.find {
                    it.rawData.voucher_category == item.rawData.voucher_category
                } != null -> LpVoucherItemStatus.Disabled
                remainingAmt <= 0.0 -> LpVoucherItemStatus.Exceeded
                else -> LpVoucherItemStatus.Default
            }

            item.copy(status = newStatus)
        }



        // exceedStatusActive is true exactly when remainingAmt has reached 0.
        return state.copy(
            totalVoucherAmount = voucherValue,
            actualAmount = remainingAmt,
            data = updatedList,
            exceedStatusActive = remainingAmt <= 0.0
        )
    }

    /** Applies the update to the current state, then works out the selection's statuses and totals from it. */
    fun updateState(update: (LPVoucherSelectionState) -> LPVoucherSelectionState) {
        // state.value is set at construction, so the !! holds unless something stores null.
        state.value = recalculateSelection(update(state.value!!))
    }

    /**
     * Goes through updateState, so totals and statuses are recomputed after the action runs.
     */
    fun updateAmount(amount: Double) = updateState(UpdateAmountAction(this, amount))
}
