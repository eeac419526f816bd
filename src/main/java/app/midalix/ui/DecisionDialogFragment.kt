package app.midalix.ui

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import app.resources.StringResourceIds

/**
 * Asks after sign-up whether to link an e-money account now; resultConsumer gets true for yes,
 * false for not now.
 */
class DecisionDialogFragment : DialogFragment() {
    var resultConsumer: ((Boolean?) -> Unit)? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return AlertDialog.Builder(requireContext())
            .setMessage(StringResourceIds.lp_link_e_money_title)
            .setPositiveButton(StringResourceIds.lp_button_ok) { _, _ -> resultConsumer?.invoke(true) }
            .setNegativeButton(StringResourceIds.lp_txt_not_now) { _, _ -> resultConsumer?.invoke(false) }
            .create()
    }
}
