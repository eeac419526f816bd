/*
 * Selection events: an exceeded-amount error carrying its item, or a request error with an
 * optional message.
 */
package widget.midalix.com.widget.model.voucherselection

sealed class LPVoucherSelectionEvent {
    data class ExceedAmountError(val item : LPVoucherItemState, val amountExceed : Double) : LPVoucherSelectionEvent()
    data class RequestError (val message: String?) : LPVoucherSelectionEvent()
}
