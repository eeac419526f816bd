/*
 * Receives the campaign detail request's result as a VoucherCallback and writes it into
 * CampaignDetailViewModel state through updateState. isLoading is cleared on success and on error
 * alike.
 */
package app.campaign

import app.callbacks.LPCampaignDetailState
import app.payment.VoucherCallback
import viewmodel.CampaignDetailViewModel
import widget.midalix.com.widget.model.campaign.LPCampaignDetailResponse
import widget.midalix.com.widget.utility.SingleEvent

/**
 * Puts the campaign detail, or the error message, into the detail view model's state.
 */
class CampaignDetailResponseCallback(
    private val viewModel: CampaignDetailViewModel
) : VoucherCallback {

    override fun onSuccess(obj: Any?) {
        // A null or other-typed response gives a null detail, and the elvis below then keeps the
        // earlier data instead of clearing it.
        val detail = (obj as? LPCampaignDetailResponse)?.toModel()
        viewModel.updateState { state: LPCampaignDetailState -> state.copy(isLoading = false, data = detail ?: state.data) }
    }

    override fun onError(message: String?, code: Long) {
        // orEmpty turns a null message into an empty string for the SingleEvent.
        viewModel.updateState { state: LPCampaignDetailState -> state.copy(isLoading = false, error = SingleEvent(message.orEmpty())) }
    }
}
