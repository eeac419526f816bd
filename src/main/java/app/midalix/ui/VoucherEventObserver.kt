/*
 * Observer for voucher-selection events that turns them into dialogs on the fragment. An
 * amount-exceeded error shows an OK alert that cancels itself. A request error shows the
 * fragment's error dialog.
 */
package app.midalix.ui

import android.content.DialogInterface
import androidx.appcompat.app.AlertDialog
import app.resources.StringResourceIds
import app.resources.StyleResources
import widget.midalix.com.widget.model.voucherselection.LPVoucherSelectionEvent

class VoucherEventObserver(private val fragment: VoucherSelectionFragment) : (LPVoucherSelectionEvent) -> Unit{
    override fun invoke(event: LPVoucherSelectionEvent) {
        handleEvent(event)
    }

    fun handleEvent(event: LPVoucherSelectionEvent) {
        // Event types other than these two are ignored.
        when (event) {
            is LPVoucherSelectionEvent.ExceedAmountError -> {
                // The alert uses the custom dialog style, and its OK button cancels the dialog
                // through onCancelDialog.
                AlertDialog.Builder(
                    fragment.requireContext(),
                    StyleResources.LPAlertDialogCustom
                )
                    .setMessage(fragment.getString(StringResourceIds.lp_msg_voucher_selected_exceeded))
                    .setPositiveButton(StringResourceIds.lp_button_ok, Companion::onCancelDialog)
                    .show()
            }

            is LPVoucherSelectionEvent.RequestError -> {
                // If the event has no message, a generic exception text is shown instead.
                val errorMessage = event.message
                    ?: fragment.getString(StringResourceIds.lp_exception_message)
                fragment.showErrorDialog(errorMessage)
            }

            else -> {}
        }
    }

    companion object {
        @JvmStatic
        fun onCancelDialog(di: DialogInterface, i: Int) {
            // Cancelling, rather than dismissing, also triggers any cancel listener set on the
            // dialog.
            di.cancel()
        }
    }
}
