/*
 * Collects card details, checks them locally and hands them to a CardPresenter for tokenization,
 * then opens an access web screen based on the result. The submit button drives the flow.
 * readFields copies the inputs into the string fields, validateFields checks those copies and
 * marks bad inputs, and only then does EncryptUtils build a token request that is sent. The
 * presenter reports back through showProgress, hideProgress, onSuccess and onFailure. A card
 * response becomes a web fragment for a GET redirect or an auto-submitting POST form, and cardId
 * is kept for a later plain-string result.
 */
package app.midalix.ui

import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.text.style.ClickableSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.TextView
import app.callbacks.BaseActivityCallbacks
import widget.midalix.com.widget.view.LPCardField.CardValidationListener
import app.campaign.ResultCallback
import widget.midalix.com.widget.utility.FeatureFlags
import app.payment.CardPresenter
import app.payment.ContextHolder2
import resources.R
import widget.midalix.com.widget.activity.LPWebActivity
import widget.midalix.com.widget.model.LPResponseCard
import widget.midalix.com.widget.utility.ClickableLinkSpan
import widget.midalix.com.widget.utility.ExpiryDateWatcher
import widget.midalix.com.widget.utility.LPUtils
import widget.midalix.com.widget.utility.SharedInstance
import widget.midalix.com.widget.utility.TextSpanHelper
import widget.midalix.com.widget.utility.UrlLauncher
import widget.midalix.com.widget.view.LPCardField
import widget.midalix.com.widget.view.LPEditText
import widget.midalix.com.widget.view.LPProgressBar

/**
 * Acts both as the card-number field's validation listener and as the presenter's ResultCallback.
 */
class CardAddFragment : BaseFragment(), CardValidationListener, ResultCallback {

    lateinit var nameLP: LPEditText
    lateinit var expiryLP: LPEditText
    lateinit var cvvLP: LPEditText
    lateinit var cardNumberLP: LPCardField
    lateinit var cardNumberErrorTv: TextView
    lateinit var cardHolderErrorTv: TextView
    lateinit var expiryErrorTv: TextView
    lateinit var cvvErrorTv: TextView
    lateinit var statusMessage: TextView
    lateinit var buttonSubmit: Button
    /**
     * Created at the end of onCreateView and detached from this fragment in onDestroyView.
     */
    @JvmField var presenter: CardPresenter? = null
    /**
     * Set from the id of the latest LPResponseCard in onSuccess and reused as source_id when a
     * plain String form arrives, so it is null if no card response came first.
     */
    var cardId: String? = null
    lateinit var pb: LPProgressBar
    /**
     * These five strings are filled only by readFields; validateFields reads them, so calling it
     * before any readFields call throws UninitializedPropertyAccessException.
     */
    lateinit var cardNumber: String
    lateinit var nameOnCard: String
    lateinit var cardExpMonth: String
    lateinit var cardExpYear: String
    lateinit var cardSecurityCode: String
    lateinit var howToPayBtn:Button

    /**
     * Any exception is swallowed, including the NullPointerException from currentFocus!! when no
     * view has focus, so the keyboard simply stays as it is.
     */
    fun hideKeyboard() {
        try {
            val imm: InputMethodManager = requireContext().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(requireActivity().currentFocus!!.windowToken, 0)
        } catch (e:Exception) {

        }

    }

    /**
     * Must run before validateFields on each submit so the checks and the token request see the
     * current text rather than the previous attempt's.
     */
    fun readFields() {
        cardNumber = cardNumberLP.getCardNumber()
        nameOnCard = nameLP.getText().toString()
        // expiry is entered as MM/YY: month without a leading zero, year as 20YY
        cardExpMonth = if (expiryLP.getText().toString().isEmpty() || expiryLP.getText().toString().length != 5) "0" else {
            val month = expiryLP.getText().toString().substring(0, 2)
            if (month.startsWith("0")) month.substring(1, 2) else month
        }
        // Characters 3 and 4 follow "20", so "07/25" gives "2025"; nothing here checks that they
        // are digits.
        cardExpYear = if (expiryLP.getText().toString().isEmpty() || expiryLP.getText().toString().length != 5) "0" else "20" + expiryLP.getText().toString().substring(3, 5)
        cardSecurityCode = cvvLP.getText().toString()
    }

    /**
     * Clears every field's error state and the status text, then checks in two stages. If any
     * input is empty, all empty ones are flagged at once and false is returned. Otherwise the
     * length, expiry and CVV checks run in that order, and only the first failure is marked,
     * focused and reported.
     */
    fun validateFields(): Boolean {
        cardNumberLP.resetState()
        nameLP.resetState()
        expiryLP.resetState()
        cvvLP.resetState()
        statusMessage.text = ""
        // Expiry emptiness uses the live text, not cardExpMonth, because readFields turns blank
        // text into "0".
        if (cardNumber.isEmpty() || nameOnCard.isEmpty() || expiryLP.getText().toString().isEmpty() || cardSecurityCode.isEmpty()) {
            if (cardNumber.isEmpty()) {
                cardNumberLP.showError()

            }
            if (nameOnCard.isEmpty()) {
                nameLP.showError()
            }
            if (expiryLP.getText().toString().isEmpty()) {
                expiryLP.showError()
            }
            if (cardSecurityCode.isEmpty()) {
                cvvLP.showError()
            }

            if (cardNumber.isEmpty()) {
                cardNumberErrorTv.setText(R.string.lp_mandatory_field_message)
            }
            if (nameOnCard.isEmpty()) {
                cardHolderErrorTv.setText(R.string.lp_mandatory_field_message)
            }
            if (expiryLP.getText().toString().isEmpty()) {
                expiryErrorTv.setText(R.string.lp_mandatory_field_message)
            }
            if (cardSecurityCode.isEmpty()) {
                cvvErrorTv.setText(R.string.lp_mandatory_field_message)
            }

            return false
        }

        when {
            // Re-reads the number from the field rather than the cached copy; 13 digits fail here,
            // while 14 or more pass.
            cardNumberLP.getCardNumber().length < 14 -> {
                cardNumberLP.showError()
                cardNumberLP.requestFocus()
                cardNumberErrorTv.setText(R.string.lp_specification_msg_067)

                return false
            }
            // Month and year come from readFields, so an expiry that is not five characters
            // reaches this check as "0" and "0".
            !LPUtils.isExpiryValid(cardExpMonth,cardExpYear) -> {
                expiryLP.showError()
                expiryLP.requestFocus()
                expiryErrorTv.setText(R.string.lp_specification_msg_053)

                return false
            }
            // A two-digit code fails; three or more passes, and no upper limit is checked here.
            cardSecurityCode.length < 3 -> {
                cvvLP.showError()
                cvvLP.requestFocus()
                cvvErrorTv.setText(R.string.lp_specification_msg_068)

                return false
            }

            else -> return true
        }

    }

    fun openPayGuide(view: View) {
        LPWebActivity.start(requireContext(), R.string.lp_faqs, "https://www.travel-help.example/en/help/app/pay/pay-guide.html#tabs-1aab7b10f6-item-b50e15b4fc-tab", null, false)
    }


    /**
     * Binds the views, wires the listeners and creates the presenter last. Each LP input gets its
     * error TextView as messageView, so every field is paired with its own message line.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.lp_card_add,container,false)
        SharedInstance.getInstance()
        SharedInstance.getInstance()
        pb = view.findViewById(R.id.lp_progressbar)
        cardNumberLP = view.findViewById(R.id.lp_et_cardnum)
        nameLP = view.findViewById(R.id.lp_et_name)
        expiryLP = view.findViewById(R.id.lp_et_expdate)
        cvvLP = view.findViewById(R.id.lp_et_cvv)
        cardNumberErrorTv = view.findViewById(R.id.lp_tv_cardnum_error)
        cardHolderErrorTv = view.findViewById(R.id.lp_tv_name_error)
        expiryErrorTv = view.findViewById(R.id.lp_tv_exp_error)
        cvvErrorTv = view.findViewById(R.id.lp_tv_cvv_error)
        statusMessage = view.findViewById(R.id.lp_tv_status_message)

        cardNumberLP.messageView = cardNumberErrorTv
        nameLP.messageView = cardHolderErrorTv
        expiryLP.messageView = expiryErrorTv
        cvvLP.messageView = cvvErrorTv
        val scanNow = view.findViewById<Button>(R.id.lp_btn_scan)

        buttonSubmit = view.findViewById(R.id.button_submit)
        howToPayBtn = view.findViewById(R.id.howToPayBtn)

        val guideTv = view.findViewById<TextView>(R.id.guideTv)
        val context = requireContext()
        // The link span does nothing unless the host activity implements BaseActivityCallbacks.
        val clickableSpan = ClickableLinkSpan({if (requireActivity() is BaseActivityCallbacks) UrlLauncher.openUrl(requireActivity() as BaseActivityCallbacks, "https://www.shop-portal.example") }, context)
        TextSpanHelper.applySpanBetweenHashes(guideTv, clickableSpan)

        howToPayBtn.setOnClickListener {
            openPayGuide(it)
        }

        buttonSubmit.setOnClickListener{

            // Order matters: readFields refreshes the cached strings that both validateFields and
            // the token request read. The keyboard is hidden only once a request has been sent.
            readFields()
            if (validateFields()) {
                val mainMap = EncryptUtils.makeTokenRequest(cardNumber, cardExpMonth, cardExpYear, cardSecurityCode, requireContext())
                presenter?.requestCardToken(mainMap)
                hideKeyboard()
            }

        }

        expiryLP.addTextChangedListener(ExpiryDateWatcher(expiryLP))

        cardNumberLP.setCcValidationListener(this)
        presenter = CardPresenter(this,ContextHolder2((requireContext())))

        return view
    }

    /**
     * Clears the presenter's view and repository references before the view is destroyed, so the
     * presenter no longer points at this fragment.
     */
    override fun onDestroyView() {
        presenter?.view = null
        presenter?.repository = null
        super.onDestroyView()
    }

    /**
     * Disables submit while a request runs. hideProgress only hides the bar, and only onFailure
     * enables the button again, so after a success it stays disabled while the fragment is
     * replaced.
     */
    override fun showProgress() {
        buttonSubmit.isEnabled = false
        pb.visibility = View.VISIBLE
    }

    override fun hideProgress() {
        pb.visibility = View.GONE
    }

    /**
     * acs_type is compared case-insensitively, and a value other than get or post causes no
     * navigation. For get, the access and callback URLs are passed to AccessWebFragment unchanged.
     */
    override fun onSuccess(result: Any) {
        if (result is LPResponseCard) {
            cardId = result.id
            if (result.acs_type.equals("get",true)) {
                val acsUrl = result.acs_url
                val callBackUr = result.callback_url
                val args = Bundle()
                args.putString("source_id",cardId)
                args.putString("access_url", acsUrl)
                args.putString("callback_url", callBackUr)
                val fragment = AccessWebFragment()
                fragment.arguments = args
                replaceFragment(fragment,true)
            } else if (result.acs_type.equals("post",true)) {
                // For post, each acs_data entry becomes a hidden input with an HTML-encoded name
                // and value. These are wrapped in a form aimed at acs_url, and an inline script
                // submits it on load. For example, a value a&b is written as a&amp;b.
                var bodyData = ""
                for (data in result.acs_data) {
                    bodyData = "${bodyData}<input type=\"hidden\" name=\"${data.key?.let { TextUtils.htmlEncode(it) }}\" value=\"${data.value?.let { TextUtils.htmlEncode(it) }}\">"
                }

                val form = "<form id=\"myForm\" action=\"${result.acs_url?.let { TextUtils.htmlEncode(it) }}\"" +
                        "method=\"${result.acs_type}\">$bodyData</form><script type=\"text/javascript\">document.getElementById('myForm').submit();</script>"

                val sourceId = result.id
                val args = Bundle()
                args.putString("source_id",sourceId)
                args.putString("access_form_url", form)
                val fragment = AccessWebFragment()
                fragment.arguments = args
                replaceFragment(fragment,true)
            }
        } else if (result is String) {
            // A String result is taken as ready-made form HTML and paired with the cardId saved
            // from the earlier card response.
            val form = result
            val sourceId = cardId
            val args = Bundle()
            args.putString("source_id",sourceId)
            args.putString("access_form_url", form)
            val fragment = AccessWebFragment()
            fragment.arguments = args
            replaceFragment(fragment,true)
        }
    }

    /**
     * Re-enables submit on every failure. For code 40010005, a fixed message shows a support
     * address chosen by FeatureFlags.isCoBranded, made clickable through EmailSupportSpan. Every
     * other code shows the server message, and 40010006 also marks the card field.
     */
    override fun onFailure(errorMessage: String, errorCode: Long) {
        buttonSubmit.isEnabled = true
        if (errorCode == 40010005L) {
            cardNumberLP.showError()
            val email = getString(if (FeatureFlags.isCoBranded()) R.string.lp_changi_support_email else R.string.lp_support_email)
            statusMessage.text = getString(R.string.lp_specification_msg_012,email)
            val clickableSpan = EmailSupportSpan(this)
            TextSpanHelper.applySpans(statusMessage, arrayOf(email),arrayOf<ClickableSpan>(clickableSpan))
        } else {
            if (errorCode == 40010006L) cardNumberLP.showError()
            statusMessage.text = errorMessage
        }

    }
}
