/*
 * Shows the user's linked e-money account and keeps it in sync. A CardPresenter, created only when
 * auth tokens are stored, fetches the account and calls back through onSuccess, onFailure and the
 * progress methods. onSuccess switches between the balance panel and the link prompt, stores the
 * card in LPGlobalSingleton, saves or clears the service id and broadcasts REFRESH_HOME_EVENT.
 * Buttons open top-up, history, linking, unlinking and help pages. The unlink screen's result, a
 * pull to refresh, the refresh button and a return from the link screen can each trigger a new
 * fetch.
 */
package app.midalix.ui

import android.content.Intent
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.campaign.ResultCallback
import widget.midalix.com.widget.utility.FeatureFlags
import app.payment.CardPresenter
import app.payment.ContextHolder2
import resources.R
import app.resources.ThemeSelector
import widget.midalix.com.widget.activity.LATopUpLAActivity
import widget.midalix.com.widget.activity.LPConfirmUnLinkCardActivity
import widget.midalix.com.widget.activity.LPLinkEMoneyActivity
import widget.midalix.com.widget.activity.LPWebActivity
import widget.midalix.com.widget.model.LPGlobalSingleton
import widget.midalix.com.widget.model.LPLiquidResponseCard
import widget.midalix.com.widget.model.LPResponseUnlink
import widget.midalix.com.widget.utility.AmountFormatter
import widget.midalix.com.widget.utility.LPUtils
import widget.midalix.com.widget.utility.PrefsHelper
import widget.midalix.com.widget.utility.SpannableTextHelper

class LinkedCardFragment : Fragment(), ResultCallback {
    @JvmField var presenter:CardPresenter? = null
    lateinit var swipeRefresh: SwipeRefreshLayout
    lateinit var link:Button
    lateinit var topUp:Button
    lateinit var cardHistory:Button
    lateinit var unlink:Button
    lateinit var refreshBtn:Button
    lateinit var cardsRoot:LinearLayout
    lateinit var llLinkCard:ConstraintLayout
    lateinit var currency:TextView
    lateinit var balance:TextView
    lateinit var spendingLimitTv: TextView
    lateinit var howToPayBtn:Button
    lateinit var howToWithdrawBtn:Button
    /**
     * Latest account result, read by the unlink and top-up actions; after an unlink it holds a
     * placeholder without a linked account.
     */
    @JvmField var linkedCard:LPLiquidResponseCard? = null

    init {
        // the callback object is created but never registered
        ActivityResultCallback<ActivityResult> { }
    }

    /**
     * Builds the spending-limit text. The bold part is bolded, then the link text is coloured,
     * bolded and made clickable to open the overseas-payment page. The link text must occur inside
     * the description, because indexOf returns -1 otherwise and the colour span would start at -1.
     */
    fun showSpendingLimit() {
        val kycMessage = SpannableStringBuilder(getString(R.string.lp_card_spending_limit_description))
        val boldPart = getString(R.string.lp_card_spending_limit_bold_content)
        val pulsePartArray = getString(R.string.lp_card_spending_limit_link_content)

        SpannableTextHelper.applyBoldSpan(kycMessage, boldPart)
        val spanColor = ContextCompat.getColor(requireContext(), R.color.lp_colorChangi)
        val start = kycMessage.indexOf(pulsePartArray)
        // For example, link text of length 10 found at index 25 gives a span from 25 to 35.
        val end = pulsePartArray.length + start
        // SPAN_EXCLUSIVE_INCLUSIVE extends the colour to text inserted right after the span, but
        // not to text inserted before it.
        kycMessage.setSpan(ForegroundColorSpan(spanColor), start, end, Spanned.SPAN_EXCLUSIVE_INCLUSIVE)
        SpannableTextHelper.applyBoldSpan(kycMessage, pulsePartArray)
        SpannableTextHelper.applyLinkSpan(kycMessage, pulsePartArray) {
            LPWebActivity.start(context, R.string.lp_overseas_payment, "https://www.travel-help.example/en/help/app/pay/overseas-payment.html?src=app#tabs-eb030422b2-item-3617468fb9-tab:~:text=PROMOTIONS%20TERMS%20AND%20CONDITIONS", null, false)
        }

        spendingLimitTv.text = kycMessage
        // Without LinkMovementMethod the TextView would not pass taps on to the clickable span.
        spendingLimitTv.movementMethod = LinkMovementMethod.getInstance()
    }

    override fun onSuccess(result: Any) {
        when (result) {
            is LPLiquidResponseCard -> {
                linkedCard = result
                val temp = ArrayList<LPLiquidResponseCard>().apply {
                    add(result)
                }
                // The global store always receives a one-element list holding only the latest
                // result.
                LPGlobalSingleton.getInstance().setLiquidResponseCard(temp)
                // With no linked account, other screens are told to refresh, the balance and
                // refresh button are hidden, the link prompt is shown and the stored service id is
                // cleared.
                if (result.linked_liquid_account == null) {
                    val intent = Intent("REFRESH_HOME_EVENT").apply {
                        putExtra("event", "svc_card")
                    }
                    LocalBroadcastManager.getInstance(requireContext()).sendBroadcast(intent)
                    cardsRoot.visibility = View.GONE
                    refreshBtn.visibility = View.GONE
                    llLinkCard.visibility = View.VISIBLE
                    PrefsHelper.clearServiceId(requireContext())
                } else {
                    // A linked account always saves lp_cust_no as the service id. Only co-branded
                    // builds show the balance panel and send the refresh broadcast; otherwise
                    // visibility is left as it was.
                    PrefsHelper.saveServiceId(requireContext(),result.linked_liquid_account.lp_cust_no)
                    if (FeatureFlags.isCoBranded()) {
                        cardsRoot.visibility = View.VISIBLE
                        refreshBtn.visibility = View.VISIBLE
                        llLinkCard.visibility = View.GONE
                        balance.text = AmountFormatter.formatAmount(result.linked_liquid_account.currency,result.linked_liquid_account.balance)

                        currency.text = result.linked_liquid_account.currency
                        val intent = Intent("REFRESH_HOME_EVENT").apply {
                            putExtra("event", "svc_card")
                        }
                        LocalBroadcastManager.getInstance(requireContext()).sendBroadcast(intent)
                    }

                }
            }
            is LPResponseUnlink -> {
                // After an unlink, a placeholder of type liquid_account with no linked account
                // replaces the old card, so the unlink button does nothing until the next fetch.
                linkedCard = LPLiquidResponseCard().apply {
                    type = "liquid_account"
                }
                val temp = ArrayList<LPLiquidResponseCard>().apply {
                    this.add(linkedCard!!)
                }
                LPGlobalSingleton.getInstance().setLiquidResponseCard(temp)
                val intent = Intent("REFRESH_HOME_EVENT").apply {
                    putExtra("event", "svc_card")
                }
                LocalBroadcastManager.getInstance(requireContext()).sendBroadcast(intent)
                cardsRoot.visibility = View.GONE
                refreshBtn.visibility = View.GONE
                llLinkCard.visibility = View.VISIBLE
            }
        }


    }

    /**
     * Codes 40300001 and 40300005 get no error dialog, and every failure stops the refresh
     * spinner.
     */
    override fun onFailure(errorMessage: String, errorCode: Long) {
        if (errorCode != 40300001L && errorCode != 40300005L) {
            LPUtils.showErrorDialog(context,errorMessage)
        }
        swipeRefresh.isRefreshing = false
    }

    override fun showProgress() {
        swipeRefresh.isRefreshing = true
    }

    override fun hideProgress() {
        swipeRefresh.isRefreshing = false
    }



    /**
     * The listeners call presenter with ?., so without stored auth tokens the swipe and
     * unlink-result paths make no request and the refresh button does nothing.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.lp_la_card_layout, container, false)
        swipeRefresh = view.findViewById(R.id.lp_swiperefresh)
        link  = view.findViewById(R.id.btn_link)
        topUp  = view.findViewById(R.id.lp_tv_top_up)
        currency = view.findViewById(R.id.lp_tv_currency)
        cardsRoot = view.findViewById(R.id.fl_item_fragment_cards_root)
        balance = view.findViewById(R.id.lp_tv_balance)
        cardHistory = view.findViewById(R.id.lp_tv_transaction_history)
        unlink = view.findViewById(R.id.lp_btn_unlink)
        refreshBtn = view.findViewById(R.id.lp_btn_refresh)
        llLinkCard = view.findViewById(R.id.cl_link_layout)
        spendingLimitTv = view.findViewById(R.id.spendingLimitTv)
        howToPayBtn = view.findViewById(R.id.howToPayBtn)
        howToWithdrawBtn = view.findViewById(R.id.howToWithdrawBtn)


        swipeRefresh.isRefreshing = false
        swipeRefresh.setColorSchemeResources(ThemeSelector.getInstance().primaryColor)

        topUp.setOnClickListener {
            startTopUp(it)
        }

        cardHistory.setOnClickListener {
            // The host activity must implement NavigateToFragmentListener, or this cast throws on
            // tap.
            val listener = requireActivity() as NavigateToFragmentListener
            listener.navigateToFragment(TAG_FRAGMENT_LA_TXN_HISTORY,true)
        }

        link.setOnClickListener {
            val intent = Intent(requireContext(),LPLinkEMoneyActivity::class.java)
            startActivity(intent)
        }

        unlink.setOnClickListener {
            // Opens the confirm screen only when an account is linked; its result returns to
            // onActivityResult under REQUEST_CODE_UN_LINK_CARD.
            this.context?.let { context->
                if (linkedCard?.linked_liquid_account != null) {

                    val intent = Intent(requireContext(),LPConfirmUnLinkCardActivity::class.java)
                    intent.putExtra(LPConfirmUnLinkCardActivity.CARD_NUMBER, linkedCard?.linked_liquid_account?.vpa)
                    intent.putExtra(LPConfirmUnLinkCardActivity.EMONEY_BALANCE, linkedCard?.linked_liquid_account?.balance)
                    intent.putExtra(LPConfirmUnLinkCardActivity.CARD_NAME, context.getString(R.string.lp_title_emoney))
                    startActivityForResult(intent, LPConfirmUnLinkCardActivity.REQUEST_CODE_UN_LINK_CARD)
                }
            }
        }

        refreshBtn.setOnClickListener {
            refresh(it)
        }

        swipeRefresh.setOnRefreshListener {
            presenter?.retrieveSvcPaymentCards()
        }

        this.howToPayBtn.setOnClickListener {
            openPayGuide(it)
        }
        this.howToWithdrawBtn.setOnClickListener {
            openFaqPage(it)
        }

        // The first fetch happens here, and only when auth tokens exist.
        if (PrefsHelper.hasAuthTokens(requireContext())) {
            presenter = CardPresenter(this,ContextHolder2((requireContext())))
            presenter?.retrieveSvcPaymentCards()
        }
        return view
    }

    fun openFaqPage(view: View) {
        LPWebActivity.start(requireContext(), R.string.lp_faqs, "https://www.travel-help.example/en/help/app/faq/pay.html#accordion-1087e00b65-item-2e227af1ca", null, false)
    }

    fun openPayGuide(view: View) {
        LPWebActivity.start(requireContext(), R.string.lp_faqs, "https://www.travel-help.example/en/help/app/pay/pay-guide.html#tabs-d1d41e9dcb-item-d0bee22f00-tab", null, false)
    }

    /**
     * The !! throws if no account result has arrived yet; the vpa is handed to the top-up activity
     * as an extra.
     */
    fun startTopUp(view: View) {
        val vpa = linkedCard!!.linked_liquid_account.vpa
        val intent = Intent(requireActivity(),LATopUpLAActivity::class.java).apply {
            putExtra("intent-module-vpa", vpa)
        }
        requireActivity().startActivity(intent)
    }

    /**
     * Does nothing without a presenter. Otherwise it starts a fetch and shows the spinner, which
     * in this class only hideProgress and onFailure turn off.
     */
    fun refresh(view: View) {
        if (presenter != null) {
            presenter?.retrieveSvcPaymentCards()
            swipeRefresh.isRefreshing = true
        }

    }

    /**
     * Refetches after any returned activity, whatever the request or result code, and only stops
     * the spinner when there is no presenter.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        val presenter = presenter
        if (presenter != null) {
            presenter.retrieveSvcPaymentCards()
        } else {
            swipeRefresh.isRefreshing = false
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        presenter?.view = null
        presenter?.repository = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Runs after onCreateView, so spendingLimitTv is already bound when the text is built.
        showSpendingLimit()
    }

    override fun onResume() {
        super.onResume()
        // When the static linkOpened flag is set and a presenter exists, a new presenter replaces
        // it and fetches again. The flag is cleared either way, so this happens at most once per
        // return from the link screen.
        if (LPLinkEMoneyActivity.linkOpened) {
            if (presenter != null) {
                presenter = CardPresenter(this,ContextHolder2((requireContext())))
                presenter?.retrieveSvcPaymentCards()
            }
            LPLinkEMoneyActivity.linkOpened = false
        }
    }
}
