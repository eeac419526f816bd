/*
 * Waits out the payment code's validity window, measured as the expiry time minus the start time
 * of the first code in the response. It then cancels the host's coroutine scope and asks the
 * presenter to expire the payment.
 */
package app.midalix.ui

import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Locale

/**
 * Waits until the payment code's validity period has elapsed, then expires the transaction.
 */
class PaymentCodeExpiryPoller(private val host: PaymentQrFragment) {
    suspend fun poll() {
        while (true) {
            val startTimeString =
                host.lpPaymentCodeResponse.payment_code_info_list[0].code_validity_start_time
            val endTimeString =
                host.lpPaymentCodeResponse.payment_code_info_list[0].code_expiry_time

            var validityDuration = 0L
            try {
                val sdf = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ",
                    Locale.getDefault())
                val startTime = sdf.parse(startTimeString)!!.time
                val endTime = sdf.parse(endTimeString)!!.time
                // For example, a start of 10:00:00+0000 and an expiry of 10:05:00+0000 give 300000
                // ms; if either string fails to parse, the duration stays 0 and the wait ends at
                // once.
                validityDuration = endTime - startTime
            } catch (p: ParseException) {
                p.printStackTrace()
            } catch (n: NullPointerException) {
                n.printStackTrace()
            }

            delay(validityDuration)

            host.coroutineScope.cancel()

            host.lpPaymentPresenter.makeRequestToExpireTransaction(
                host.lpPaymentCodeResponse.payment_id
            )
        }
    }
}
