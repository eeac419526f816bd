/*
 * Builds a payment request's parameters, signs them via RequestSigner and sends them
 * asynchronously, with the reply handled by a PaymentRequestAltCallback wrapping the interactor
 * and the caller's callback.
 */
package app.payment

import app.midalix.network.LPApiClient
import java.util.TreeMap
import widget.midalix.com.widget.model.LPPaynowInfo
import widget.midalix.com.widget.model.LPRoamQrInfoPayload

class PaymentPresenter(private val interactor: PaymentContext) {
    fun createPayment(debtor: String, serviceType: String, amount: String, paynow: LPPaynowInfo?, roam_qr: LPRoamQrInfoPayload?, callback: PaymentCallback) {
        // TreeMap keeps the keys sorted by name.
        val rawParams = TreeMap<String, Any?>()
        rawParams["amount"] = amount
        rawParams["payee"] = debtor
        // Absent paynow or roam QR data leaves its key out; present data goes in as a one-element
        // list.
        paynow?.let { rawParams["paynow_info"] = listOf(it) }
        roam_qr?.let { rawParams["roamqr_info"] = listOf(it) }
        rawParams["service_type"] = serviceType
        val body = RequestSigner.signParams(rawParams)

        // A new LPApiClient is built for every call.
        val client = LPApiClient()
        client.service.createPaymentRequest(body).enqueue(PaymentRequestAltCallback(interactor, callback) as retrofit2.Callback<widget.midalix.com.widget.model.LPPaymentRequest>)
    }
}
