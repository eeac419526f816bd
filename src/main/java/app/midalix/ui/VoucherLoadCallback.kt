/*
 * Payment-API callback for one page of vouchers. On success, it maps the raw vouchers to item
 * states and seeds the view model's category cache. It then applies VoucherListUpdate to the
 * current state. On error, it rolls back the paging position, clears loading and emits
 * RequestError.
 */
package app.midalix.ui

import app.payment.PaymentCallback
import java.util.Date
import widget.midalix.com.widget.model.LPResponseDiscountSource
import widget.midalix.com.widget.model.voucherselection.LPVoucherItemState
import widget.midalix.com.widget.model.voucherselection.LPVoucherSelectionEvent

/**
 * 负责处理 API 返回的优惠券数据
 */
class VoucherLoadCallback(
    private val startTimeMillis: Long,
    private val viewModel: VoucherSelectionViewModel,
    private val pageNumber: Int
) : PaymentCallback {
    override fun onSuccess(any: Any?) {
        if (any is LPResponseDiscountSource) {
            val vouchers = any.items.vouchers
            val list: MutableList<LPVoucherItemState> = ArrayList(vouchers.size)
            for (voucher in vouchers) {
                // Each item takes the current exceed flag; the view model's state must be non-null
                // at this point.
                list.add(LPVoucherItemState.fromLPVoucher(voucher, viewModel.state.value!!.exceedStatusActive))
            }

            // Initialize voucher cache
            for (item in list) {
                // Only categories that allow a single voucher are tracked in the cache.
                if (!item.rawData.allow_multiple_in_category) {
                    // An entry is added as false only when it is missing, so flags already set by
                    // earlier pages are kept.
                    if (viewModel.voucherCache[item.rawData.voucher_category] == null) {
                        viewModel.voucherCache.put(item.rawData.voucher_category, false)
                    }
                }
            }

            // Update state
            val listData = VoucherListUpdate(pageNumber, list, viewModel, any.items)
            // VoucherListUpdate is applied to the current state, and the result is set
            // synchronously.
            viewModel.state.value = listData(viewModel.state.value!!)
            val elapsedTime = (Date().time - startTimeMillis).toString()
        }
    }

    /**
     * Errors stop loading and put the page counter back, so the failed page is asked for again;
     * then RequestError is emitted.
     */
    override fun onError(error: String, errorType: Long) {
        viewModel.selectedPosition = pageNumber
        // If the state is null, nothing is changed here.
        viewModel.state.value?.let { state -> viewModel.state.value = state.copy(isLoading = false) }
        viewModel.events.setValue(
            LPVoucherSelectionEvent.RequestError(error))
    }
}
