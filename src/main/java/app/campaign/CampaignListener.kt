package app.campaign

import app.callbacks.LPCampaignDetailState
import app.midalix.network.LPApiClient
import app.payment.CampaignDetailCallback
import app.payment.ContextHolder3
import app.payment.VoucherCallback
import app.resources.StringResourceIds
import retrofit2.Callback
import viewmodel.CampaignDetailViewModel
import widget.midalix.com.widget.model.campaign.LPCampaignDetailResponse
import widget.midalix.com.widget.model.campaign.LPCampaignParticipateResponse
import widget.midalix.com.widget.utility.SingleEvent

/**
 * Result of the participation request: on success the campaign detail is loaded again, so the
 * screen shows the new participation status; otherwise the error goes into the state.
 */
class CampaignListener(
    private val details: CampaignDetailViewModel,
    private val campaignId: String,
    private val interactor: ContextHolder3
) : VoucherCallback {

    override fun onSuccess(obj: Any?) {
        if ((obj as? LPCampaignParticipateResponse)?.succeed == true) {
            LPApiClient().service.getCampaignDetail(campaignId).enqueue(
                CampaignDetailCallback(interactor, CampaignDetailResponseCallback(details)) as Callback<LPCampaignDetailResponse>)
        } else {
            onError(interactor.context.getString(StringResourceIds.lp_something_went_wrong), 0L)
        }
    }

    override fun onError(message: String?, code: Long) {
        details.updateState { state: LPCampaignDetailState -> state.copy(isLoading = false, error = SingleEvent(message.orEmpty())) }
    }
}
