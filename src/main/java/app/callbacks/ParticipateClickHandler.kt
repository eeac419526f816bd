/*
 * Handles a tap on the participate button. It reads the campaign id from the intent (empty if
 * absent) and puts the view model into the CampaignDetailAction state before any network call. It
 * then signs a parameter map holding the id and enqueues the participate request, with a
 * CampaignListener wrapped in a CampaignCallback receiving the result.
 */
package app.callbacks

import retrofit2.Callback
import widget.midalix.com.widget.model.campaign.LPCampaignParticipateResponse
import android.view.View
import app.campaign.CampaignListener
import app.midalix.network.LPApiClient
import app.payment.CampaignCallback
import app.payment.ContextHolder3
import app.payment.RequestSigner
import java.util.TreeMap
import viewmodel.CampaignDetailAction
import widget.midalix.com.widget.activity.LPCampaignDetailActivity

class ParticipateClickHandler(
    private val activity: LPCampaignDetailActivity
) : (View) -> Unit {

    override fun invoke(view: View) {
        val details = activity.viewModel
        val campaignId = activity.intent.getStringExtra("arg_campaign_id").orEmpty()
        val interactor = ContextHolder3(activity)

        details.updateState(CampaignDetailAction)

        val listener = CampaignListener(details, campaignId, interactor)
        // A TreeMap keeps keys sorted, so signParams always sees the parameters in a fixed order.
        val body = RequestSigner.signParams(
            TreeMap<String, Any?>().apply {
                put("campaign_id", campaignId)
            }
        )

        LPApiClient().service.participateCampaign(campaignId, body).enqueue(
            CampaignCallback(interactor, listener) as Callback<LPCampaignParticipateResponse>
        )
    }
}
