/*
 * Shows the user's payment cards in a swipe-to-refresh card stack and acts as the result callback
 * for the card and OTP presenters. onViewCreated creates the presenter only when auth tokens exist
 * and requests the cards. onSuccess branches on the response type to refresh the stack from
 * LPGlobalSingleton, route users with an unverified email, or confirm a verified card. A local
 * receiver for ADD_CARD_EVENT is registered in onCreateView and unregistered in onDestroyView,
 * which also detaches the presenter's view and repository. The lateinit views are bound in
 * onCreateView and must be set before any callback touches them.
 */
package app.midalix.ui

import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.fragment.app.Fragment
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import app.callbacks.BaseActivityCallbacks
import app.campaign.ResultCallback
import app.midalix.adapter.BaseCardSheet
import app.midalix.network.LPApiClient
import app.payment.CardStatusCallback
import app.payment.CardPresenter
import app.payment.ContextHolder2
import app.payment.OptionalContext
import app.payment.OtpPresenter
import app.payment.ResponseStatusCallback2
import app.resources.LayoutResources
import app.resources.StringResourceIds
import app.resources.ThemeSelector
import app.resources.ViewIds

import widget.midalix.com.widget.utility.FeatureFlags
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import widget.midalix.com.widget.utility.Tracer

import widget.midalix.com.widget.activity.LPAddCardActivity
import widget.midalix.com.widget.activity.LPLiquidMainActivity
import widget.midalix.com.widget.activity.LPOnBoardingActivity
import widget.midalix.com.widget.activity.LPRegisterEmailActivity
import widget.midalix.com.widget.activity.LPWebActivity
import widget.midalix.com.widget.cardstack.CardStackView2
import widget.midalix.com.widget.model.LPCard
import widget.midalix.com.widget.model.LPGlobalSingleton
import widget.midalix.com.widget.model.LPResponseCard
import widget.midalix.com.widget.model.LPResponseStatus
import widget.midalix.com.widget.utility.ClickableLinkSpan
import widget.midalix.com.widget.utility.LPUtils
import widget.midalix.com.widget.utility.PrefsHelper
import widget.midalix.com.widget.utility.SharedInstance
import widget.midalix.com.widget.utility.TextSpanHelper
import widget.midalix.com.widget.utility.UrlLauncher

class PaymentCardsFragment : Fragment(), ResultCallback {

    lateinit var helpBtn: Button
    lateinit var addBtn: ImageView
    lateinit var titleTv: TextView
    lateinit var btnContinue: Button
    lateinit var cardView: CardStackView2
    lateinit var mSwipeRefreshLayout: SwipeRefreshLayout
    /**
     * Inflated on the first verified-card toast and reused for later ones.
     */
    var mToastView: View? = null
    lateinit var mAdapter: BaseCardSheet
    /**
     * Stays null when onViewCreated finds no auth tokens; onDestroyView clears its view and
     * repository but leaves the field set.
     */
    @JvmField var mPresenter: CardPresenter? = null
    /**
     * Counts the requests sent by refreshCardStatus; once it reaches 10, further calls do nothing.
     */
    var mRetryCount = 0
    /**
     * Read by refreshCardStatus, which passes it, possibly null, to getCardStatus.
     */
    @JvmField var mCardStatus: String? = null
    /**
     * Built with this fragment; it is registered for ADD_CARD_EVENT only while the view exists.
     */
    val cardReceiver = AddCardResultReceiver(this)
    lateinit var cardViewNotActive: RelativeLayout

    override fun showProgress() {
        mSwipeRefreshLayout.isRefreshing = true
    }

    override fun hideProgress() {
        mSwipeRefreshLayout.isRefreshing = false
    }

    /**
     * Dispatches on the runtime type of the response; other types are ignored.
     */
    override fun onSuccess(response: Any?) {
        if (response is LPResponseCard) {
            val cards = response
            // An "action" response only reports whether a card operation worked: on success the
            // card list is fetched again, and nothing else is updated in either case.
            if ("action"
                    .equals(cards.type, ignoreCase = true)
            ) {
                if (cards.succeed) {
                    SharedInstance.getInstance()
                    mPresenter!!.retrievePaymentCards()
                }
                return
            }
            cards.items.size
            val singleton: LPGlobalSingleton =
                LPGlobalSingleton.getInstance()
            // The items are stored in the global singleton and then read back, so the adapter
            // shows whatever the singleton returns; a null array keeps the adapter's previous
            // cards.
            singleton.setCardArray(cards.items)
            val cardsArray = LPGlobalSingleton.getInstance().cardArray
            if (cardsArray != null) {
                mAdapter.cards = cardsArray
            }
            mAdapter.observable.notifyChanged()
            cardView.reverse()
            // After the stack is refreshed, listeners for REFRESH_HOME_EVENT are told that card
            // data changed, through the extra event set to "card".
            val intent = Intent("REFRESH_HOME_EVENT")
            intent.putExtra("event", "card")
            LocalBroadcastManager.getInstance(requireContext()).sendBroadcast(intent)
        } else if (response is LPResponseStatus) {
            val resStatus = response
            val isVerified = resStatus.isEmailVerified()
            // The profile is saved whether or not the email is verified.
            PrefsHelper.saveUserProfile(context, resStatus)
            // An unverified email opens email registration with back navigation allowed and flags
            // for the unverified, activation case.
            if (!isVerified) {
                val intent = Intent(
                    activity,
                    LPRegisterEmailActivity::class.java
                )
                intent.putExtra("backEnable", true)
                intent.putExtra("unverified", true)
                intent.putExtra("activation", true)
                activity!!.startActivity(intent)
            } else {
                navigateAfterCheck()
            }
        } else if (response is LPCard) {
            val bankModel = response
            // A verified card reloads the card list and shows a short custom toast; an unverified
            // one posts FlowStartRunnable to run after 2000 ms.
            if (bankModel.is_verified) {
                mPresenter!!.retrievePaymentCards()
                SharedInstance.getInstance()
                SharedInstance.getInstance()
                if (mToastView == null) {
                    val inflater: LayoutInflater = layoutInflater
                    // With a null parent, the layout params of the toast layout's root are not
                    // applied.
                    mToastView = inflater.inflate(
                        LayoutResources.lp_custom_toast_layout,
                        null
                    )
                }
                val toastText: TextView = mToastView!!.findViewById(ViewIds.lp_toast_msg)
                toastText.setText(StringResourceIds.lp_specification_msg_056)
                val toast = Toast(context)
                toast.duration = Toast.LENGTH_SHORT
                toast.view = mToastView
                toast.show()
            } else {
                val runnable: Runnable = FlowStartRunnable(this)
                val handler = Handler()
                handler.postDelayed(runnable, 2000)
            }
        }
    }

    override fun onFailure(failureText: String, statusCode: Long) {
        // Status codes 40300001 and 40300005 skip the error dialog; every failure still stops the
        // refresh spinner.
        if (statusCode != 40300001L && statusCode != 40300005L) {
            LPUtils.showErrorDialog(context, failureText)
        }
        mSwipeRefreshLayout.isRefreshing = false
    }

    /**
     * Without auth tokens, opens onboarding. With an empty stored email, switches the host pager
     * to item 1 and the wallet pager to item 0, then disables adding. With an unverified email
     * flag, requests account details. Otherwise opens LPAddCardActivity.
     */
    fun navigateAfterCheck() {
        if (PrefsHelper.hasAuthTokens(context)) {
            val email =
                PrefsHelper.getAccountStore(context).getString("lp_email", "")
            // A missing lp_email reads as the empty default, so it is handled like a stored empty
            // email.
            if (email!!.isEmpty()) {
                // The pager switch runs only while the host is attached and not finishing, and the
                // host must be an LPLiquidMainActivity; the view changes below run either way.
                if (activity != null && !requireActivity().isFinishing) {
                    val midalixActivity = requireActivity() as LPLiquidMainActivity
                    midalixActivity.viewPager.setCurrentItem(1, true)
                    val walletFragment =
                        midalixActivity.tabPagerAdapter.fragments.get(1) as WalletFragment
                    walletFragment.viewPager.setCurrentItem(0, true)
                }
                addBtn.isEnabled = false
                cardView.visibility = View.GONE
                cardViewNotActive.visibility = View.VISIBLE
                return
            }
            // When lp_email_stat is absent, FeatureFlags.isEnabled() supplies the value.
            val isVerify =
                PrefsHelper.getAccountStore(context).getBoolean("lp_email_stat", FeatureFlags.isEnabled())
            if (!isVerify) {
                // The spinner is shown before the account-detail request is queued; its callback
                // is built from the OTP presenter's context holder and the presenter itself.
                val otpPresenter = OtpPresenter(this, OptionalContext(context))
                showProgress()
                val optionalContext = otpPresenter.contextHolder
                val apiClient = LPApiClient("retrieve_accountdetails")
                val statusCallback = ResponseStatusCallback2(optionalContext, otpPresenter)
                apiClient.service.getAccountDetail().enqueue(statusCallback as retrofit2.Callback<LPResponseStatus>)
                return
            }
            val hostActivity = activity
            hostActivity!!.startActivity(
                Intent(
                    hostActivity,
                    LPAddCardActivity::class.java
                )
            )
        } else {
            val intent =
                Intent(activity, LPOnBoardingActivity::class.java)
            activity!!.startActivity(intent)
        }
    }



    /**
     * Binds every lateinit view and registers the card receiver; onViewCreated and the callbacks
     * rely on these fields being set here.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view =
            inflater.inflate(LayoutResources.lp_fragment_card, container, false)
        LocalBroadcastManager.getInstance(requireContext()).registerReceiver(cardReceiver, IntentFilter("ADD_CARD_EVENT"))
        titleTv = view.findViewById(ViewIds.lp_fragment_title)
        cardViewNotActive =
            view.findViewById(ViewIds.lp_card_inactive_layout)
        mSwipeRefreshLayout = view.findViewById(ViewIds.lp_swiperefresh)
        addBtn = view.findViewById(ViewIds.lp_btn_add)
        btnContinue = view.findViewById(ViewIds.button_continue)
        helpBtn = view.findViewById(ViewIds.howToPayBtn)
        cardView = view.findViewById(ViewIds.lp_card_view)
        val guideTv: TextView = view.findViewById(ViewIds.guideTv)
        val guideTvStyle1 =
            ClickableLinkSpan(
                Runnable {
                    // The link opens the store page only when the host implements
                    // BaseActivityCallbacks; otherwise a tap does nothing.
                    if (requireActivity() is BaseActivityCallbacks) {
                        UrlLauncher
                            .openUrl(
                                (requireActivity() as BaseActivityCallbacks),
                                "https://www.store.example"
                            )
                    }
                },
                requireContext()
            )
        TextSpanHelper.applySpanBetweenHashes(
            guideTv,
            guideTvStyle1
        )
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        titleTv.setText(StringResourceIds.lp_payment_cards)
        // Without auth tokens, no presenter is created and no request is made, so the stack shows
        // only the cached singleton cards.
        if (PrefsHelper.hasAuthTokens(context)) {
            mPresenter = CardPresenter(this, ContextHolder2(context))
            mPresenter?.retrievePaymentCards()
        }
        mSwipeRefreshLayout.isRefreshing = false
        mSwipeRefreshLayout.setColorSchemeResources(ThemeSelector.getInstance().primaryColor)
        // Pull-to-refresh is handled by PaymentCardsRefreshListener, which receives this fragment.
        mSwipeRefreshLayout.setOnRefreshListener(PaymentCardsRefreshListener(this))
        addBtn.setOnClickListener(ButtonClickListener(this))
        btnContinue.setOnClickListener(OpenRegisterEmailListener(this))
        helpBtn.setOnClickListener {
            onHowToPayClicked(it)
        }
        // The adapter starts with LPGlobalSingleton's cached cards if any, so the stack is filled
        // before a network reply; onSuccess later replaces them.
        mAdapter = BaseCardSheet(context, this)
        val cardsArray = LPGlobalSingleton.getInstance().cardArray
        if (cardsArray != null) {
            mAdapter.cards = cardsArray
        }
        cardView.setAdapter(mAdapter)
    }

    /**
     * Brackets openFaqWeb with Tracer enter and exit calls, so exitClick also runs before any
     * exception is rethrown.
     */
    fun onHowToPayClicked(view: View) {
        Tracer.enterClick(view)
        try {
            openFaqWeb(view)
            Tracer.exitClick()
        } catch (e: Throwable) {
            Tracer.exitClick()
            throw e
        }
    }

    fun openFaqWeb(view: View) {
        // Opens the pay guide page in LPWebActivity under the FAQ title string.
        LPWebActivity
            .start(
                requireContext(), StringResourceIds.lp_faqs,
                "https://www.travelhub.example/en/help/app/pay/pay-guide.html", null, false
            )
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Breaks the presenter's links to this fragment's view; the receiver is unregistered to
        // match its registration in onCreateView.
        val presenter = mPresenter
        if (presenter != null) {
            presenter.view = null
            presenter.repository = null
        }
        LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(cardReceiver)
    }

    companion object {

        // Requests the card status again, at most 10 times per fragment.
        @JvmStatic
        fun refreshCardStatus(fragment: PaymentCardsFragment) {
            val presenter = fragment.mPresenter
            // Does nothing without a presenter or after ten requests; each request sent increments
            // mRetryCount, so the eleventh call is ignored.
            if (presenter != null && fragment.mRetryCount < 10) {
                val cardStatus = fragment.mCardStatus
                val callback = presenter.view
                // Progress is shown only if the presenter still holds a view.
                if (callback != null) {
                    callback.showProgress()
                }
                // The repository must be non-null, so this has to run before onDestroyView clears
                // it.
                val holder = presenter.repository!!
                val apiClient = LPApiClient("retrieve_paymentcards")
                val statusCallback = CardStatusCallback(holder, presenter)
                // Queries the status for mCardStatus, with CardStatusCallback built from the
                // repository and presenter handling the reply.
                apiClient.service.getCardStatus(cardStatus).enqueue(statusCallback as retrofit2.Callback<LPCard>)
                fragment.mRetryCount++
            }
        }
    }
}
