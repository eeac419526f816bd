/*
 * Click handler for the payment screen's main button. It reads the fragment's QR data, amount
 * field and presenter, and routes the click to one of four outcomes. It can send the user to add a
 * card, or show a missing-amount error. For pickup service types, it picks up the order. For other
 * types, it either validates a roaming QR amount first or creates the payment directly. Tracer
 * brackets every path through the try/finally.
 */
package app.midalix.ui

import android.text.TextUtils
import android.view.View
import app.login.TabSelector
import app.midalix.network.LPApiClient
import app.payment.PaymentContext
import app.payment.PaymentPresenter
import app.payment.PaymentPresenter2
import app.payment.RoamQrAmountCallback
import app.payment.RoamQrCallback
import app.resources.StringResourceIds
import widget.midalix.com.widget.utility.Tracer
import java.util.TreeMap
import widget.midalix.com.widget.activity.LPLiquidMainActivity
import widget.midalix.com.widget.model.LPRoamQrInfoPayload

/**
 * 转账主按钮点击监听器
 */
class PayButtonClickListener(private val fragment: PaymentFragment) :
        View.OnClickListener {
    override fun onClick(v: View) {
        // The finally block pairs this with onClickEnd on every return path below.
        Tracer.onClickStart(v)
        try {
            // The button's visible label decides this branch: when it shows the add-card text, the
            // click goes to the wallet cards tab instead of paying.
            if (fragment.continueButton!!.text.toString().equals(fragment.getString(StringResourceIds.lp_button_add_payment_card), ignoreCase = true)) {
                //region 跳转到添加信用卡页面
                val tabSelector = TabSelector(LPLiquidMainActivity.instance, "Wallet:Cards",
                    "{\"add_card\":true}")
                // The JSON argument asks the cards tab to open adding a card; the current activity
                // is then closed.
                tabSelector.selectTab(false)
                fragment.activity!!.finish()
                return
                //endregion
            }
            // Converted only when the QR carries roaming info; null means a normal payment.
            var roamQrInfo: LPRoamQrInfoPayload? = null
            if (fragment.qrData!!.roamQrInfo != null) {
                roamQrInfo = LPRoamQrInfoPayload.from(fragment.qrData!!.roamQrInfo!!)
            }
            // In enter-amount mode, the typed amount overwrites the QR amount before it is
            // checked.
            if (fragment.enterAmountMode) {
                fragment.qrData!!.amount = fragment.amountEdit!!.doubleString
            }
            // A null or empty amount stops here with a field error; the button is enabled again so
            // the user can retry.
            if (TextUtils.isEmpty(fragment.qrData!!.amount)) {
                fragment.amountEdit!!.error =
                    fragment.getString(StringResourceIds.lp_mandatory_field_message)
                fragment.continueButton!!.isEnabled = true
                return
            }
            // These six service types are handled as order pickups, and no payment is created.
            if ("PAC".equals(fragment.qrData!!.service_type, ignoreCase = true)
                    || "PAT".equals(fragment.qrData!!.service_type, ignoreCase = true)
                    || "PAE".equals(fragment.qrData!!.service_type, ignoreCase = true)
                    || "PAA".equals(fragment.qrData!!.service_type, ignoreCase = true)
                    || "PAPD".equals(fragment.qrData!!.service_type, ignoreCase = true) ||
                    "PAP".equals(fragment.qrData!!.service_type, ignoreCase = true)) {
                // PAE, PAA, PAPD and PAP pick up by the QR's order_id; PAC and PAT use the
                // fragment's billId.
                if ("pae".equals(fragment.qrData!!.service_type, ignoreCase = true)
                        || "paa".equals(fragment.qrData!!.service_type, ignoreCase = true) ||
                        "PAPD".equals(fragment.qrData!!.service_type, ignoreCase = true) ||
                        "PAP".equals(fragment.qrData!!.service_type, ignoreCase = true)) fragment.presenter!!
                    .pickupOrder(fragment.qrData!!.order_id) else fragment.presenter!!.pickupOrder(fragment.billId)
                return
            }
            val p: PaymentPresenter2 = fragment.presenter!!
            val payee = fragment.qrData!!.payee
            val service_type = fragment.qrData!!.service_type
            val paydate = (System.currentTimeMillis()).toString()
            val amount = fragment.qrData!!.amount
            val paynow_info = fragment.qrData!!.paynow_info

            // Progress is shown before either network path starts.
            p.view?.showProgress()
            val paymentContext: PaymentContext = p.context
            val paymentPresenter = PaymentPresenter(paymentContext)
            if (roamQrInfo != null) {
                // A roaming QR without a fixed order amount is validated before payment
                val orderAmount = roamQrInfo.order_amount.toDoubleOrNull()
                if ((orderAmount ?: 0.0) == 0.0) {
                    // The request carries the order id, the entered amount and the order currency.
                    val map = TreeMap<String, Any>()
                    map["order_id"] = roamQrInfo.order_id
                    map["amount"] = amount
                    map["currency"] = roamQrInfo.order_currency
                    // The callback receives the same payment arguments that createPayment would
                    // get, plus both presenters.
                    val amountCallback = RoamQrAmountCallback(paymentPresenter, payee, service_type, paynow_info, roamQrInfo, amount, p)
                    val apiClient = LPApiClient(null, 6)
                    apiClient.service.roamQrValidateAmount(map).enqueue(RoamQrCallback(paymentContext, amountCallback) as retrofit2.Callback<widget.midalix.com.widget.model.payvalidate.LPRoamQrAmountValidateResponse>)
                    // Returning here means createPayment is not called on this path.
                    return
                }
            }
            // Reached for non-roaming QRs, and for roaming QRs with a non-zero order amount.
            paymentPresenter.createPayment(payee, service_type, amount, paynow_info, roamQrInfo, p)
        } finally {
            Tracer.onClickEnd()
        }
    }
}
