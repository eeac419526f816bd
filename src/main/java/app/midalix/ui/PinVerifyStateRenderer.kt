/*
 * Draws a PIN verification state onto the fragment's binding: progress, error text, phone number
 * and whether input is allowed. A locked account also switches the screen to an exit-only mode. It
 * then wipes the stored card data, session, account, cool-down and event-logging data, and the
 * session token.
 */
package app.midalix.ui

import android.view.View
import app.callbacks.BaseActivity
import app.resources.StringResourceIds
import app.session.SessionStore
import widget.midalix.com.widget.model.LPGlobalSingleton
import widget.midalix.com.widget.utility.PrefsHelper

/**
 * Handles state changes and updates the UI accordingly.
 */
class PinVerifyStateRenderer(
    private val fragment: BlockAccountPinVerifyFragment
) : (LPBlockAccountPinVerifyState) -> Unit {
    override fun invoke(state: LPBlockAccountPinVerifyState) {
        // Nothing is drawn while the fragment's binding is null.
        val binding = fragment.binding ?: return

        // Show loading indicator
        binding.progressLayout.visibility = if (state.isLoading) View.VISIBLE else View.GONE

        val pinLayoutBinding = binding.includeVerifyPin

        // An empty errorText clears the status text, resets the PIN view and hides the status
        // line; any non-empty text shows that line and puts the PIN view into its error look.
        pinLayoutBinding.tvStatus.text = state.errorText.ifEmpty { null }

        if (state.errorText.isNotEmpty()) {
            pinLayoutBinding.pinView.showError()
        } else {
            pinLayoutBinding.pinView.resetState()
        }
        pinLayoutBinding.tvStatus.visibility =
            if (state.errorText.isNotEmpty()) View.VISIBLE else View.GONE

        pinLayoutBinding.tvPhone.text = state.currentPhoneNumber

        pinLayoutBinding.btnSubmit.isEnabled = !state.accountLockedState
        pinLayoutBinding.pinView.isEnabled = !state.accountLockedState

        // Update UI based on account lock state
        if (state.accountLockedState) {
            binding.tvExit.text = fragment.getString(StringResourceIds.lp_exit_from_wallet)
            binding.btnCancel.visibility = View.GONE
            (fragment.requireActivity() as? BaseActivity)?.setupToolbar(false)
            val context = fragment.requireContext()
            // This clearing repeats on every render of a locked state, not just the first.
            LPGlobalSingleton.getInstance().cardArray = null
            LPGlobalSingleton.getInstance().liquidResponseCard = null
            PrefsHelper.saveSessionState(context.applicationContext, false)
            PrefsHelper.clearAccount(context.applicationContext)
            PrefsHelper.saveCoolDownInfo(context, null)
            PrefsHelper.clearEventLogging(context.applicationContext)
            SessionStore.token = ""
        } else {
            binding.btnCancel.visibility = View.VISIBLE
            (fragment.requireActivity() as? BaseActivity)?.setupToolbar(true)
        }
    }
}
