/*
 * Saves a logged-in account's tokens and then either reports success or asks for verification.
 * When a session ends, it clears the stored credentials and shows a sign-in dialog that cannot be
 * cancelled. A context must be set, through the constructor or setContext, before calling
 * saveAccount or showSignInDialog, because both dereference it with !!. The listener can only be
 * set through the two-argument constructor, so the shared instance from getInstance sends no
 * callbacks.
 */
package app.login

import widget.midalix.com.widget.utility.FeatureFlags
import app.session.SessionStore
import android.content.Context
import android.os.Handler
import androidx.appcompat.app.AlertDialog
import app.resources.StringResourceIds
import app.resources.StyleResources
import widget.midalix.com.widget.model.LPGlobalSingleton
import widget.midalix.com.widget.model.LPResponseAccount
import widget.midalix.com.widget.utility.LPUtils
import widget.midalix.com.widget.utility.PrefsHelper

class LoginManager {

  @JvmField var context: Context? = null
  private var uid: String? = null
  @JvmField var dialog: AlertDialog? = null
  private var listener: LoginCallback? = null

  constructor() {}

  fun getContext(): Context? = context

  fun setContext(context: Context?): LoginManager {
    this.context = context
    return this
  }

  constructor(context: Context?, listener: LoginCallback?) {
    this.context = context
    this.listener = listener
  }

  fun saveAccount(account: LPResponseAccount) {
    // Save Tokens
    uid = LPUtils.getUid(account.accessToken)
    PrefsHelper.saveTokens(
      context!!.applicationContext,
      account.accessToken,
      account.refreshToken,
      account.tokenExpiryMillis.toString(),
      uid,
    )

    PrefsHelper.incrementLoginCounter(context!!.applicationContext, uid)

    PrefsHelper.saveCoolDownInfo(this.context, account.coolDownInfo)
    // The new-device flag is true only when the cool-down reason code is "D"; a null coolDownInfo
    // gives false.
    PrefsHelper.saveNewDeviceInstalled(this.context, account.coolDownInfo?.reasonCode == "D")

    if (FeatureFlags.isEmailSaveEnabled()) {
      context?.let { PrefsHelper.saveEmail(it, LPGlobalSingleton.getInstance().widgetProfile.email) }
    }

    // On every third login the stored user id is compared with the current one
    if (context!!.applicationContext.getSharedPreferences("lp_login_counter_pref", Context.MODE_PRIVATE).getInt(uid, 0) % 3 == 0) {
      // A count that was never stored reads as 0, and 0 % 3 == 0, so the check also runs then. A
      // missing stored id or current uid counts as a mismatch: verification is requested and
      // onLoginSuccess is skipped.
      val storedUid = PrefsHelper.getSecurityStore(context!!.applicationContext).getString("lp_userid", null)
      if (storedUid == null || uid == null || !storedUid.contentEquals(uid)) {
        listener?.onVerificationRequired()
        return
      }
    }

    listener?.onLoginSuccess()
  }

  fun showSignInDialog() {
    // Does nothing unless auth tokens are stored.
    if (PrefsHelper.hasAuthTokens(context!!.applicationContext)) {
      // Set the session expired flag
      PrefsHelper.saveSessionState(context!!.applicationContext, true)

      // Clear the accounts saved credentials
      PrefsHelper.clearAccount(context!!.applicationContext)
      PrefsHelper.clearEventLogging(context!!.applicationContext)

      // Clear the uid held by the session store
      SessionStore.uid = ""

      // The no-argument Handler binds to the calling thread's Looper, so this must run on a thread
      // that has one. Any exception from building or posting the dialog is printed and swallowed,
      // and the credentials stay cleared.
      try {
        if (dialog == null || !dialog!!.isShowing) {
          val builder = AlertDialog.Builder(context!!, StyleResources.LPAlertDialogCustom)
          builder.setMessage(StringResourceIds.lp_specification_msg_080)
          builder.setCancelable(false)
          builder.setPositiveButton(context!!.getString(StringResourceIds.lp_sign_in), LogoutClickListener(this))
          dialog = builder.create()
        }
        // Show the alert dialog with 500ms delay
        Handler().postDelayed(ShowDialogRunnable(this), 500)
      } catch (e: Exception) {
        e.printStackTrace()
      }
    }
  }

  companion object {
    /**
     * Created on the first getInstance call, with no context or listener.
     */
    private var instance: LoginManager? = null

    @JvmStatic
    fun getInstance(): LoginManager {
      if (instance == null) {
        instance = LoginManager()
      }
      return instance!!
    }
  }
}
