package app.payment

import app.midalix.network.LPApiClient
import retrofit2.Callback
import widget.midalix.com.widget.model.LPResponseDiscountSource

/**
 * Loads a page of the vouchers the payment's source offers; page counts pages of pageSize items.
 */
fun PaymentContext.loadMoreVouchers(paymentId: String, sourceId: String, page: Int, pageSize: Int, callback: PaymentCallback) {
    @Suppress("UNCHECKED_CAST")
    LPApiClient("pay").service.getPagingVouchers(paymentId, sourceId, page * pageSize, pageSize, true)
        .enqueue(DiscountSourceCallback(this, callback) as Callback<LPResponseDiscountSource>)
}
