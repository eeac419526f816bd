/*
 * Shows the blocked-account dialog on a white background. When the dialog is dismissed, it reports
 * status 404 with the AccountBlockedRedirectionError message to the host activity. It then wipes
 * the locally held session data: cached cards, the session flag, the account, the ASC status,
 * event logging and the member id.
 */
package app.midalix.ui

import android.os.Bundle
import android.view.View
import androidx.core.content.ContextCompat
import app.callbacks.BaseActivityCallbacks
import app.midalix.session.MemberDetails
import app.resources.R
import widget.midalix.com.widget.handler.LPWidgetStatus
import widget.midalix.com.widget.model.LPGlobalSingleton
import widget.midalix.com.widget.utility.PrefsHelper

class AccountBlockedFragment : BlockAccountDialogFragment() {
    /**
     * The status report is sent before the cleanup. If the host does not implement
     * BaseActivityCallbacks, the report is skipped, but the cleanup still runs.
     */
    override fun dismissDialog() {
        (requireActivity() as? BaseActivityCallbacks)?.exitWithStatus(404, LPWidgetStatus.AccountBlockedRedirectionError.message)
        val context = requireContext()
        LPGlobalSingleton.getInstance().cardArray = null
        LPGlobalSingleton.getInstance().liquidResponseCard = null
        PrefsHelper.saveSessionState(context.applicationContext, false)
        PrefsHelper.clearAccount(context.applicationContext)
        PrefsHelper.saveMemberAscStatus(context, null)
        PrefsHelper.clearEventLogging(context.applicationContext)
        MemberDetails.updateMemberId = ""
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding!!.root.setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.lp_white))
    }
}
