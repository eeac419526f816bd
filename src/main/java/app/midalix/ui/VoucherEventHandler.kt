/*
 * Handles voucher list adapter events for VoucherSelectionFragment. The placeholder event loads
 * the next page of vouchers through the API client. A ToggleChange adds a voucher to the selection
 * or removes it, then recomputes state through VoucherSelectionFilter. Both paths read and write
 * the view model's state LiveData, and the toggle path requires that state to be non-null.
 */
package app.midalix.ui

import app.midalix.adapter.AdapterEvent
import app.midalix.adapter.PlaceholderViewHolder
import app.midalix.adapter.ToggleChange
import app.midalix.network.LPApiClient
import app.payment.DiscountSourceCallback
import java.util.Date
import kotlin.jvm.internal.Lambda
import widget.midalix.com.widget.model.voucherselection.LpVoucherItemStatus

class VoucherEventHandler(
    private val scannerResultFragment: VoucherSelectionFragment
) : Lambda<Unit>(1), Function1<AdapterEvent, Unit> {
    override fun invoke(event: AdapterEvent) {
        when {
            event == PlaceholderViewHolder.instance -> {
                val viewModel = scannerResultFragment.viewModel
                val interactor = scannerResultFragment.interactor
                val paymentId = viewModel.paymentId
                val selectedVoucherCode = viewModel.selectedVoucherCode
                // Nothing is requested until both a payment ID and a voucher code are known; the
                // page counter is then advanced before the call, so the next placeholder event
                // asks for the following page.
                if (paymentId != null && selectedVoucherCode != null) {
                    val now = Date().time
                    val pageNumber = viewModel.selectedPosition
                    viewModel.selectedPosition = pageNumber + 1
                    // A page size of zero or less falls back to 20
                    val limit = if (viewModel.pageSize > 0) viewModel.pageSize else 20
                    viewModel.state.value?.let { state ->
                        viewModel.state.value = state.copy(isLoading = true)
                    }
                    val callback = VoucherLoadCallback(now, viewModel, pageNumber)
                    // The offset is the page number times the page size; for example, page 2 with
                    // size 20 sends 40.
                    val page = pageNumber * limit
                    val client = LPApiClient("pay")
                    val interceptor = DiscountSourceCallback(interactor, callback)
                    client.service.getPagingVouchers(paymentId, selectedVoucherCode, page, limit, true).enqueue(interceptor as retrofit2.Callback<widget.midalix.com.widget.model.LPResponseDiscountSource>)
                }
            }
            event is ToggleChange -> {
                val viewModel = scannerResultFragment.viewModel
                val voucher = event.item
                // Disabled or Exceeded vouchers ignore taps and leave the state unchanged.
                if (voucher.status == LpVoucherItemStatus.Disabled ||
                    voucher.status == LpVoucherItemStatus.Exceeded
                ) {
                    return
                }

                val existingVouchers = viewModel.state.value!!.internalSelectedVouchers
                val selectedVoucher = existingVouchers.firstOrNull { voucherItem -> voucherItem.id == voucher.id }
                // Toggles by id: a voucher that is already selected is removed, otherwise it is
                // appended. For example, with A and B selected, a tap on B leaves only A.
                val selectedVouchers = if (selectedVoucher == null) {
                    viewModel.state.value!!.internalSelectedVouchers + listOf(voucher)
                } else {
                    viewModel.state.value!!.internalSelectedVouchers.filter { voucherItem -> voucherItem.id != voucher.id }
                }
                val action = VoucherSelectionFilter(viewModel, selectedVouchers)
                val stateLiveData = viewModel.state
                stateLiveData.value = action.invoke(stateLiveData.value!!)
            }
        }
    }
}
