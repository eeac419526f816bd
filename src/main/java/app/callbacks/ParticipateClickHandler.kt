package app.callbacks

import android.view.View
import app.campaigndetail.CampaignListener
import app.campaigndetail.LoadingAction
import app.midalix.network.LPApiClient
import app.payment.CampaignCallback
import app.payment.CampaignInteractor
import app.payment.RequestSigner
import java.util.TreeMap
import widget.midalix.com.widget.activity.LPCampaignDetailActivity

/**
 * Click handler that sends the participation request for the campaign in the intent.
 */
class ParticipateClickHandler(
    private val activity: LPCampaignDetailActivity
) : (View) -> Unit {

    override fun invoke(view: View) {
        val details = activity.viewModel
        // A missing extra becomes an empty id, which is still sent.
        val campaignId = activity.intent.getStringExtra("arg_campaign_id").orEmpty()
        val interactor = CampaignInteractor(activity)

        // Loading is set before the request, so the button stays disabled while it runs.
        details.updateState(LoadingAction)

        val listener = CampaignListener(details, campaignId, interactor)
        // TreeMap hands the parameters to the signer sorted by key.
        val body = RequestSigner.signParams(
            TreeMap<String, String>().apply {
                put("campaign_id", campaignId)
            }
        )

        // The id goes both in the call and inside the signed body.
        LPApiClient().service.participateCampaign(campaignId, body).enqueue(
            CampaignCallback(interactor, listener)
        )
    }
}
