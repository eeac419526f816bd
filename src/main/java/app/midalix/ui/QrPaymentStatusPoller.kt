package app.midalix.ui

import kotlinx.coroutines.delay

/**
 * Checks the QR payment status every five seconds.
 */
class QrPaymentStatusPoller(
    private val paymentId: String,
    private val host: PaymentQrFragment
) {
    /**
     * Never returns on its own and stops only when the calling coroutine is cancelled. The first
     * check comes five seconds after start.
     */
    suspend fun poll() {
        delay(5000L)
        while (true) {
            host.lpPaymentPresenter.callQRPaymentStatusForScannedOrder(paymentId)

            delay(5000L)
        }
    }
}
