/*
 * Builds and runs the "More" settings screen: it assembles a list of rows whose set depends on
 * whether auth tokens are stored and on the partner-build flag, shows them in a ListView with a
 * version footer, and dispatches each tap by the row's title resource to an activity, dialog, web
 * page or the sign-out sequence. When signed in it loads the inbox, then sets the unread badge on
 * the adapter and a dot on the host activity's tab. Turning the biometric switch flips
 * biometricEnabled at once, runs a fingerprint dialog or BiometricPrompt, and on success asks
 * OtpPresenter to enroll or delete the device. onSuccess and onFailure then settle
 * biometricEnabled, biometricRequestPending and the remembered switch. Presenters are created when
 * first needed and detached in onDestroyView.
 */
package app.midalix.ui

import android.app.Activity
import android.content.Intent
import android.hardware.fingerprint.FingerprintManager
import android.os.Build
import android.os.Bundle
import android.preference.PreferenceManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.CompoundButton
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import app.midalix.adapter.SettingsAdapter
import androidx.biometric.BiometricPrompt
import app.callbacks.ContactUsFragment
import app.campaign.FingerprintCallback
import app.campaign.FingerprintDialogFragment
import app.campaign.ResultCallback
import widget.midalix.com.widget.utility.FeatureFlags
import app.session.SessionStore
import app.login.LoginManager
import app.payment.ContextProvider
import app.payment.InboxLoader
import app.payment.OptionalContext
import app.payment.OtpPresenter
import app.resources.Drawable2
import app.resources.LayoutResources
import app.resources.StringResourceIds
import app.resources.StyleResources
import app.resources.ViewIds
import widget.midalix.com.widget.utility.Tracer
import java.util.TreeMap
import widget.midalix.com.widget.activity.LPBlockAccountActivity
import widget.midalix.com.widget.activity.LPCardTrxHistoryActivity
import widget.midalix.com.widget.activity.LPChangeEmailActivity
import widget.midalix.com.widget.activity.LPChangeMobileActivity
import widget.midalix.com.widget.activity.LPChangePinActivity
import widget.midalix.com.widget.activity.LPLiquidMainActivity
import widget.midalix.com.widget.activity.LPNotificationActivity
import widget.midalix.com.widget.activity.LPOnBoardingActivity
import widget.midalix.com.widget.activity.LPRegisterEmailActivity
import widget.midalix.com.widget.activity.LPSigninActivity
import widget.midalix.com.widget.activity.LPWebActivity
import widget.midalix.com.widget.model.LPGlobalSingleton
import widget.midalix.com.widget.model.LPResponseBiometric
import widget.midalix.com.widget.model.LPResponseInbox
import widget.midalix.com.widget.model.LPSettingsItem
import widget.midalix.com.widget.utility.BiometricCipherHelper
import widget.midalix.com.widget.utility.LPUtils
import widget.midalix.com.widget.utility.PrefsHelper
import widget.midalix.com.widget.utility.SharedInstance

/**
 * Receives presenter results through ResultCallback, list taps through OnItemClickListener and
 * fingerprint-dialog outcomes through FingerprintCallback, so all three flows meet in the shared
 * fields below.
 */
class MoreFragment : Fragment(), ResultCallback, AdapterView.OnItemClickListener, FingerprintCallback {
    lateinit var listView: ListView
    /**
     * Replaced by a new list on every buildSettingsItems call; onCreateView hands whatever list is
     * current to SettingsAdapter, so rows must be built before the view is created.
     */
    var settingsItems = ArrayList<LPSettingsItem>()
    lateinit var adapter: SettingsAdapter
    /**
     * Created on first sign-out tap or biometric request and released in onDestroyView; it reports
     * back to this fragment through onSuccess and onFailure.
     */
    var devicePresenter: OtpPresenter? = null
    /**
     * Created only when auth tokens exist, either when the view is created or on return from the
     * notifications screen.
     */
    var notificationPresenter: InboxLoader? = null
    /**
     * Starts true only when the stored account id matches the id saved with the biometric
     * credentials; a toggle flips it at once and error, cancel or failure paths flip it back.
     */
    @JvmField var biometricEnabled = false

    /**
     * Rows are emitted in display order, and the LPSettingsItem(0, 0, 0, false) entries fall
     * between groups. For example, a signed-in non-partner user with a verified email and
     * biometrics ready gets: break, notifications, history, break, change PIN, change mobile,
     * change email, edit details, break, biometric, help, privacy, terms, contact, block, break,
     * sign out, which is 17 entries.
     */
    fun buildSettingsItems() {
        activeFragment = this
        settingsItems = ArrayList()
        // Inside the signed-in branch this is always true, so every row there that passes it gets
        // true as its last argument.
        val authenticated = PrefsHelper.hasAuthTokens(context)

        if (authenticated) {
            settingsItems.add(LPSettingsItem(0, 0, 0, false))
            settingsItems.add(LPSettingsItem(1, StringResourceIds.lp_settings_notifications, Drawable2.icon_more_notifications, authenticated))

            settingsItems.add(LPSettingsItem(1, StringResourceIds.lp_settings_transaction_history, Drawable2.icon_more_transactionhistory, authenticated))

            // Partner builds list change PIN in the first group; non-partner builds list it in the
            // account group, and only when the email is verified.
            if (FeatureFlags.isPartnerBuild()) {
                settingsItems.add(LPSettingsItem(1, StringResourceIds.lp_settings_change_pin, Drawable2.icon_more_changepin, authenticated))
            }

            settingsItems.add(LPSettingsItem(0, 0, 0, false))

            if (!FeatureFlags.isPartnerBuild()) {
                // Both stores are read fresh here. The default for lp_email_stat is
                // isPartnerBuild(), which is false inside this branch, so a missing flag counts as
                // unverified and leads to the register-email rows.
                if (PrefsHelper.getAccountStore(context).getString("lp_email", "")!!.isNotEmpty() &&
                    PrefsHelper.getAccountStore(context).getBoolean("lp_email_stat", FeatureFlags.isPartnerBuild())
                ) {
                    settingsItems.add(LPSettingsItem(1, StringResourceIds.lp_settings_change_pin, Drawable2.icon_more_changepin, authenticated))
                    settingsItems.add(LPSettingsItem(1, StringResourceIds.lp_settings_change_mobile, Drawable2.lp_phone_icon, authenticated))
                    settingsItems.add(LPSettingsItem(1, StringResourceIds.lp_settings_change_email, Drawable2.lp_mail_icon, authenticated))
                    settingsItems.add(LPSettingsItem(1, StringResourceIds.lp_settings_edit_personal_details, Drawable2.lp_profile_icon, authenticated))
                    settingsItems.add(LPSettingsItem(0, 0, 0, false))
                } else {
                    settingsItems.add(LPSettingsItem(1, StringResourceIds.lp_settings_register_email, Drawable2.lp_mail_icon, authenticated))
                    settingsItems.add(LPSettingsItem(1, StringResourceIds.lp_settings_edit_personal_details, Drawable2.lp_profile_icon, authenticated))
                    settingsItems.add(LPSettingsItem(0, 0, 0, false))
                }
            }

            // The biometric row is added only when BiometricCipherHelper reports the device ready;
            // signed-out users never get it.
            if (BiometricCipherHelper.isBiometricReady(context)) {
                settingsItems.add(LPSettingsItem(1, StringResourceIds.lp_settings_biometric, 0, true))
            }

            if (FeatureFlags.isPartnerBuild()) {
                settingsItems.add(LPSettingsItem(1, StringResourceIds.lp_settings_outlets, 0, true))
                settingsItems.add(LPSettingsItem(1, StringResourceIds.lp_settings_faq, 0, true))
            } else {
                settingsItems.add(LPSettingsItem(1, StringResourceIds.lp_settings_help_and_support, 0, true))
            }

            settingsItems.add(LPSettingsItem(1, StringResourceIds.lp_settings_privacy_policy, 0, true))
            settingsItems.add(LPSettingsItem(1, StringResourceIds.lp_settings_terms_of_use, 0, true))
            settingsItems.add(LPSettingsItem(1, StringResourceIds.lp_settings_contact_us, 0, true))
            settingsItems.add(LPSettingsItem(1, StringResourceIds.lp_block_account, 0, true))

            settingsItems.add(LPSettingsItem(0, 0, 0, false))
            settingsItems.add(LPSettingsItem(1, StringResourceIds.lp_settings_sign_out, Drawable2.icon_more_signout, true))


        } else {
            // Signed out: a sign-in row replaces the account rows, and there is no biometric row
            // and no sign-out row.
            settingsItems.add(LPSettingsItem(0, 0, 0, false))
            settingsItems.add(LPSettingsItem(1, StringResourceIds.lp_sign_in, Drawable2.lp_signin_icon, true))
            settingsItems.add(LPSettingsItem(0, 0, 0, false))

            if (FeatureFlags.isPartnerBuild()) {
                settingsItems.add(LPSettingsItem(1, StringResourceIds.lp_settings_faq, 0, true))
            } else {
                settingsItems.add(LPSettingsItem(1, StringResourceIds.lp_settings_help_and_support, 0, true))
            }

            settingsItems.add(LPSettingsItem(1, StringResourceIds.lp_settings_privacy_policy, 0, true))
            settingsItems.add(LPSettingsItem(1, StringResourceIds.lp_settings_terms_of_use, 0, true))
            settingsItems.add(LPSettingsItem(1, StringResourceIds.lp_settings_contact_us, 0, true))
            settingsItems.add(LPSettingsItem(1, StringResourceIds.lp_block_account, 0, true))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Runs before onCreateView, which passes settingsItems to the adapter; moving it later
        // would leave the adapter with an empty list.
        buildSettingsItems()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(LayoutResources.lp_fragment_more, container, false)
        //init configured biometrics switch
        val appCid = PrefsHelper.getAccountStore(context).getString("lp_cid", null)
        // biometricEnabled is true only when both ids exist and are equal; if either is missing,
        // or they differ, the switch starts off.
        val storeCid = PrefsHelper.getSecurityStore(context).getString("lp_userid", null)
        biometricEnabled = appCid != null && storeCid != null && storeCid.contentEquals(appCid)

        listView = view.findViewById(ViewIds.lp_lv_more)
        adapter = SettingsAdapter(context, settingsItems, this)

        // Inflated with listView as parent but not attached, so it gets list layout params;
        // addFooterView then attaches it.
        val footer = inflater.inflate(LayoutResources.lp_footer_layout, listView, false) as ViewGroup
        val appVersion = footer.findViewById<TextView>(ViewIds.lp_app_version)
        // The version string is formatted into the lp_app_version resource text.
        appVersion.text = getString(StringResourceIds.lp_app_version, "1.16.2.46-pro")

        // The footer is added before the adapter is set, the order older ListView versions
        // required; its data item is null, which onItemClick's null check relies on.
        listView.addFooterView(footer)
        listView.adapter = adapter
        listView.onItemClickListener = this
        return view
    }

    /**
     * The presenters' view and context fields are cleared so they stop pointing at this fragment
     * once its view is gone; the presenters are then dropped and created again when needed.
     */
    override fun onDestroyView() {
        if (devicePresenter != null) {
            devicePresenter!!.view = null
            devicePresenter!!.contextHolder = null
            devicePresenter = null
        }

        if (notificationPresenter != null) {
            notificationPresenter!!.activity = null
            notificationPresenter!!.holder = null
            notificationPresenter = null
        }

        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Skipped when signed out; the inbox result arrives in onSuccess as an LPResponseInbox.
        if (PrefsHelper.hasAuthTokens(context)) {
            if (notificationPresenter == null) notificationPresenter =
                InboxLoader(this, ContextProvider(context))
            notificationPresenter!!.fetchInbox(0, 1)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // 700 is the request code used when opening LPNotificationActivity, so returning from it
        // refreshes the unread count whatever resultCode says; other codes go to the default
        // handling.
        if (requestCode == 700) {
            if (PrefsHelper.hasAuthTokens(context)) {
                if (notificationPresenter == null) notificationPresenter =
                    InboxLoader(this, ContextProvider(context))
                notificationPresenter!!.fetchInbox(0, 1)
            }
        } else super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * No progress UI is shown for any presenter call.
     */
    override fun showProgress() {
        //nothing
    }

    override fun onSuccess(data: Any?) {
        // The inbox branch updates the badge count and redraws the list; the biometric branch
        // below settles the switch.
        if (data is LPResponseInbox) {
            val totalUnread = data.total_unread_count
            adapter.badgeCount = totalUnread
            adapter.notifyDataSetChanged()
            val act = activity as LPLiquidMainActivity
            try {
                // The unread dot lives in the custom view of the tab at index 4 of the host's
                // tabLayout; for example, 3 unread shows it and 0 hides it. A missing tab or view
                // yields null through the safe calls.
                val notificationDot =
                    act.tabLayout.getTabAt(4)?.customView?.findViewById<View>(ViewIds.lp_notification_dot)
                notificationDot?.visibility = if (totalUnread > 0) View.VISIBLE else View.GONE
            } catch (n: NullPointerException) {
                //ignore
            }
        } else if (data is LPResponseBiometric) {
            // The type is compared case-insensitively. An enrollment response stores the user id
            // taken from the access token together with the enrollment id and secret key; any
            // other type is treated as removal and wipes the security store.
            if (data.type!!.equals("device_enrollment", true)) {
                val token = LoginManager.getInstance()
                token.context = context

                val jwt = LPUtils.getUid(SessionStore.accessToken)
                PrefsHelper.saveUserCredentials(
                    token.context!!.applicationContext,
                    jwt,
                    data.enrollmentId,
                    data.secretKey
                )
            } else {
                PrefsHelper.clearSecurityStore(context)
            }

            // The request is finished, so the switch is set to the already-flipped
            // biometricEnabled.
            biometricRequestPending = false
            biometricSwitch!!.isChecked = biometricEnabled
        }
    }

    override fun onFailure(message: String, errorCode: Long) {
        // Error code 40400000 is passed over silently: no dialog, and the switch keeps its new
        // position. Any other failure shows the message and, if a biometric request was pending,
        // reverts the toggle.
        if (errorCode != 40400000L) {
            LPUtils.showErrorDialog(context, message)

            if (biometricRequestPending) {
                biometricEnabled = !biometricEnabled
                biometricSwitch!!.isChecked = biometricEnabled
            }
        }
        // Cleared on every path, so a later unrelated failure never reverts the switch.
        biometricRequestPending = false
    }

    /**
     * Set just before an enroll or delete request in onAuthSucceeded; it tells onFailure whether
     * the switch must be reverted.
     */
    private var biometricRequestPending = false

    override fun hideProgress() {
        //nothing
    }

    /**
     * Dispatches on the tapped row's titleRes. Tracer's exit hook sits in finally, so it runs even
     * when a branch throws.
     */
    override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        // click handling is wrapped by enter/exit tracking hooks
        Tracer.onItemClickEnter(view, position)
        try {
            // A tap on the footer yields a null item and is ignored.
            if (parent!!.getItemAtPosition(position) != null) {
                val resId: Int = (parent.getItemAtPosition(position) as LPSettingsItem).titleRes
                // Sign-out sends the logout request with device details, then clears the cached
                // cards, session flag, account data, cool-down info and event logs and empties the
                // access token once logout() returns. It then opens the sign-in or onboarding
                // screen with CLEAR_TOP and finishes the current activity.
                if (resId == StringResourceIds.lp_settings_sign_out) {
                    if (devicePresenter == null)
                        devicePresenter = OtpPresenter(this, OptionalContext(context))

                    // TreeMap keeps the request parameters sorted by key; the same map shape is
                    // built again in onAuthSucceeded.
                    val paray = TreeMap<String, String?>()
                    paray["device_id"] = PrefsHelper.getDeviceId(context)
                    paray["device_uid"] = PreferenceManager.getDefaultSharedPreferences(context).getString(
                        "lp_uid", null)
                    paray["device_type"] = "A"
                    paray["device_model"] = Build.MODEL
                    paray["device_os"] = Build.VERSION.RELEASE
                    paray["app_ver"] = "1.16.2"

                    with(devicePresenter!!) {
                        logout(paray)
                    }

                    SharedInstance.getInstance()
                    val token = LoginManager.getInstance()
                    token.context = context

                    LPGlobalSingleton.getInstance().cardArray = null
                    LPGlobalSingleton.getInstance().liquidResponseCard = null

                    PrefsHelper.saveSessionState(
                        token.context!!.applicationContext,
                        false
                    )
                    PrefsHelper.clearAccount(token.context!!.applicationContext)
                    PrefsHelper.saveCoolDownInfo(token.context, null)
                    PrefsHelper.clearEventLogging(token.context!!.applicationContext)

                    SessionStore.accessToken = ""
                    // Partner builds go to sign-in, others go to onboarding.
                    val cls =
                        if (FeatureFlags.isPartnerBuild()) LPSigninActivity::class.java else LPOnBoardingActivity::class.java
                    val intent = Intent(token.context, cls)
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    token.context!!.startActivity(intent)
                    (token.context as Activity).finish()
                } else if (resId == StringResourceIds.lp_settings_notifications) {
                    SharedInstance.getInstance()
                    // The host activity is put in LPNotificationActivity's static field and used
                    // as the intent's context; the request code 700 ties the result back to
                    // onActivityResult.
                    LPNotificationActivity.settingsFragment = activity
                    startActivityForResult(
                        Intent(
                            LPNotificationActivity.settingsFragment,
                            LPNotificationActivity::class.java
                        ), 700
                    )
                } else if (resId == StringResourceIds.lp_settings_transaction_history) {
                    SharedInstance.getInstance()
                    val host = activity
                    val intent =
                        Intent(host, LPCardTrxHistoryActivity::class.java)
                    // The extra is put explicitly as a null String.
                    intent.putExtra("extra_id", null as String?)
                    host!!.startActivity(intent)
                } else if (resId == StringResourceIds.lp_sign_in) {
                    val host = activity
                    val intent = Intent(host, LPSigninActivity::class.java)
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    host!!.startActivity(intent)
                } else if (resId == StringResourceIds.lp_settings_privacy_policy) {
                    // Partner builds show a company picker whose listener gets the items and
                    // resId; other builds open the web page at once.
                    if (FeatureFlags.isPartnerBuild()) {
                        SharedInstance.getInstance()
                        SharedInstance.getInstance()
                        val items = arrayOf<CharSequence>(
                            getString(StringResourceIds.lp_changi_group_title),
                            getString(StringResourceIds.lp_liquid_group_title)
                        )

                        val builder =
                            AlertDialog.Builder(activity!!, StyleResources.LPAlertDialogCustom)
                        builder.setTitle(getString(StringResourceIds.lp_select_company))
                        builder.setItems(items, PrivacyPolicyDialogClickListener(this, items, resId))
                        builder.setNegativeButton(StringResourceIds.lp_button_cancel, DialogCancelListener())
                        builder.show()
                    } else {
                        //use default original url
                        LPWebActivity.start(
                            activity,
                            resId,
                            if (FeatureFlags.isPartnerBuild()) "https://www.partner-hub.example/en/privacy-policy.html?src=app" else "https://www.wallet-provider.example/privacy-policy/",
                            null,
                            false
                        )
                    }
                } else if (resId == StringResourceIds.lp_settings_terms_of_use) {
                    // Same picker as privacy policy, with a different click listener and cancel
                    // listener.
                    if (FeatureFlags.isPartnerBuild()) {
                        SharedInstance.getInstance()
                        SharedInstance.getInstance()
                        val items = arrayOf<CharSequence>(
                            getString(StringResourceIds.lp_changi_group_title),
                            getString(StringResourceIds.lp_liquid_group_title)
                        )

                        val builder =
                            AlertDialog.Builder(activity!!, StyleResources.LPAlertDialogCustom)
                        builder.setTitle(getString(StringResourceIds.lp_select_company))
                        builder.setItems(items, TermsDialogClickListener(this, items, resId))
                        builder.setNegativeButton(StringResourceIds.lp_button_cancel, CancelDialogListener())
                        builder.show()
                    } else
                        LPWebActivity.start(
                            activity,
                            resId,
                            if (FeatureFlags.isPartnerBuild()) "https://www.partner-hub.example/en/help/mobile-app/wallet/terms-and-conditions.html?src=app" else "https://www.wallet-provider.example/terms-of-use/",
                            null,
                            false
                        )
                } else if (resId == StringResourceIds.lp_settings_change_pin) {
                    SharedInstance.getInstance()
                    val coolDownInfo =
                        PrefsHelper.loadCoolDownInfo(
                            requireContext()
                        )
                    // When cool-down info is stored, NewDeviceInstalledFragment is shown instead
                    // of the PIN screen; the biometric toggle checks the same condition.
                    if (coolDownInfo != null) {
                        val dialog =
                            NewDeviceInstalledFragment()
                        dialog.show(parentFragmentManager, null)
                    } else {
                        val host = activity
                        val intent =
                            Intent(
                                host,
                                LPChangePinActivity::class.java
                            )
                        host!!.startActivity(intent)
                    }
                } else if (resId == StringResourceIds.lp_settings_change_mobile) {
                    val host = activity
                    val intent =
                        Intent(
                            host,
                            LPChangeMobileActivity::class.java
                        )
                    host!!.startActivity(intent)
                } else if (resId == StringResourceIds.lp_settings_change_email) {
                    val host = activity
                    val intent =
                        Intent(
                            host,
                            LPChangeEmailActivity::class.java
                        )
                    host!!.startActivity(intent)
                } else if (resId == StringResourceIds.lp_settings_register_email) {
                    val intent =
                        Intent(
                            activity,
                            LPRegisterEmailActivity::class.java
                        )
                    intent.putExtra("backEnable", true)
                    // "unverified" is true when an email exists but its status is false; with no
                    // stored email it is false.
                    intent.putExtra(
                        "unverified",
                        PrefsHelper.getAccountStore(context)
                            .getString("lp_email", "")!!.isNotEmpty() &&
                                !PrefsHelper.getAccountStore(
                                    context
                                ).getBoolean("lp_email_stat", FeatureFlags.isPartnerBuild())
                    )
                    intent.putExtra("activation", true)
                    activity!!.startActivity(intent)
                } else if (resId == StringResourceIds.lp_settings_contact_us) {
                    SharedInstance.getInstance()
                    SharedInstance.getInstance()
                    val fragmentManager = requireActivity().supportFragmentManager
                    val saveDialog =
                        ContactUsFragment()

                    // ContactUsFragment is added without a container; commitAllowingStateLoss
                    // keeps the commit from throwing if the activity's state has already been
                    // saved.
                    fragmentManager
                        .beginTransaction()
                        .add(saveDialog, null)
                        .commitAllowingStateLoss()
                } else if (resId == StringResourceIds.lp_settings_help_and_support || resId == StringResourceIds.lp_settings_faq) {
                    // Help and FAQ share a branch: partner builds open the FAQ page, others get
                    // the feature-not-available dialog.
                    if (FeatureFlags.isPartnerBuild()) {
                        SharedInstance.getInstance()
                        SharedInstance.getInstance()
                        LPWebActivity.start(
                            activity,
                            resId,
                            "https://www.partner-hub.example/en/help/mobile-app/faq/wallet.html?src=app",
                            null,
                            false
                        )
                    } else LPUtils.showFeatureNotAvailableDialog(context)
                } else if (resId == StringResourceIds.lp_settings_outlets) {
                    SharedInstance.getInstance()
                    SharedInstance.getInstance()
                    LPWebActivity.start(
                        activity,
                        resId,
                        "https://www.partner-hub.example/en/help/mobile-app/wallet/outlets.html?src=app",
                        null,
                        false
                    )
                } else if (resId == StringResourceIds.lp_settings_edit_personal_details) {
                    // This row only shows the feature-not-available dialog.
                    LPUtils.showFeatureNotAvailableDialog(context)
                } else if (resId == StringResourceIds.lp_block_account) {
                    val intent =
                        Intent(
                            requireContext(),
                            LPBlockAccountActivity::class.java
                        )
                    startActivity(intent)
                }
            }
        } finally {
            Tracer.onItemClickExit()
        }
    }

    /**
     * Reached after a successful fingerprint check when enabling, or called straight from
     * onBiometricToggled when disabling. It sends the same device map as sign-out, and adds
     * device_token and device_salt (the device id) only when enabling.
     */
    override fun onAuthSucceeded() {
        val paray = TreeMap<String, String?>()
        paray["device_id"] = PrefsHelper.getDeviceId(context)
        paray["device_uid"] = PreferenceManager.getDefaultSharedPreferences(context)
            .getString("lp_uid", null)
        paray["device_type"] = "A"
        paray["device_model"] = Build.MODEL
        paray["device_os"] = Build.VERSION.RELEASE
        paray["app_ver"] = "1.16.2"

        if (biometricEnabled) {
            paray["device_token"] = SessionStore.deviceToken
            paray["device_salt"] = PrefsHelper.getDeviceId(context)
        }

        if (devicePresenter == null) devicePresenter =
            OtpPresenter(this, OptionalContext(context))

        // Set before the call so a failure reported through onFailure reverts the switch.
        biometricRequestPending = true
        with(devicePresenter!!) {
            // biometricEnabled has already been flipped, so true means enroll and false means
            // delete.
            if (biometricEnabled)
                enrollFingerprint(paray)
            else
                deleteFingerprint(paray)
        }
    }

    override fun onAuthError() {
        // Undoes the flip made in onBiometricToggled; biometricSwitch was stored there, before any
        // dialog could report back.
        biometricEnabled = !biometricEnabled
        biometricSwitch!!.isChecked = biometricEnabled
    }

    override fun onCancelClicked() {
        // Cancelling the fingerprint dialog reverts the switch the same way an auth error does.
        biometricEnabled = !biometricEnabled
        biometricSwitch!!.isChecked = biometricEnabled
    }

    /**
     * Holds the switch from the last toggle so later callbacks can reset it; it stays null until
     * the first toggle.
     */
    @JvmField var biometricSwitch: CompoundButton? = null
    /**
     * Built once on the first enable on newer platforms and reused afterwards.
     */
    @JvmField var biometricHelper: BiometricPrompt? = null
    /**
     * Passed to BiometricPrompt as the executor its callbacks run on.
     */
    val biometricCallback: MainThreadExecutor = MainThreadExecutor()

    @JvmField var activeFragment: MoreFragment? = null

    /**
     * With cool-down info stored, the dialog is shown and the switch is forced back: turning it on
     * leaves biometricEnabled false and the switch unchecked. Otherwise biometricEnabled flips to
     * match the switch before any check runs, and error, cancel or failure paths flip it back.
     */
    fun onBiometricToggled(view: CompoundButton, isChecked: Boolean) {
        if (PrefsHelper.loadCoolDownInfo(requireContext()) != null) {
            val dialog = NewDeviceInstalledFragment()
            dialog.show(parentFragmentManager, null)
            biometricSwitch = view
            biometricEnabled = !isChecked
            view.isChecked = biometricEnabled
        } else if (biometricEnabled != isChecked) {
            biometricSwitch = view
            biometricEnabled = isChecked
            if (isChecked) {
                // API 28 and lower use the framework fingerprint dialog, with a CryptoObject over
                // a freshly created key's cipher. If the cipher cannot be initialised, the switch
                // reverts at once.
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
                    //create key and return
                    BiometricCipherHelper.createKey()
                    if (BiometricCipherHelper.initCipher()) {
                        val fragment = FingerprintDialogFragment()

                        //compile fingerprint
                        val cryptoObject =
                            FingerprintManager.CryptoObject(BiometricCipherHelper.cipher)
                        fragment.cryptoObject = cryptoObject

                        //setup titles
                        val titleRes = StringResourceIds.lp_specification_msg_title_004
                        val descriptionRes = StringResourceIds.lp_specification_msg_desc_004
                        fragment.titleResId = titleRes
                        fragment.descriptionResId = descriptionRes
                        fragment.setTargetFragment(this, 1234)
                        fragment.show(
                            activity!!.supportFragmentManager,
                            "fingerprint_fragment"
                        )
                    } else {
                        biometricEnabled = !biometricEnabled
                        biometricSwitch!!.isChecked = biometricEnabled
                    }
                } else if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
                    // Newer platforms use BiometricPrompt; FingerprintAuthCallback gets this
                    // fragment so its results can reach the handlers here.
                    val eventListener = FingerprintAuthCallback(this)

                    if (biometricHelper == null) {
                        biometricHelper = BiometricPrompt(
                            this,
                            biometricCallback,
                            eventListener
                        )
                    }

                    val promptInfo = BiometricPrompt.PromptInfo.Builder()
                        .setTitle(getString(StringResourceIds.lp_specification_msg_title_004))
                        .setDescription(getString(StringResourceIds.lp_specification_msg_desc_004))
                        .setNegativeButtonText(getString(StringResourceIds.lp_button_cancel))
                        .build()

                    biometricHelper?.authenticate(promptInfo)
                }
            } else {
                // Turning biometrics off needs no fingerprint check; with biometricEnabled now
                // false, onAuthSucceeded sends the delete request.
                onAuthSucceeded()
            }
        }
    }
}
