/*
 * Picks the renderer for the detail screen. Only an exact match of the intent's campaign id
 * against the one hard-coded id gets Phase2CampaignDetailRenderer, and a missing extra becomes an
 * empty id, which gets the base renderer.
 */
package app.callbacks

import widget.midalix.com.widget.activity.LPCampaignDetailActivity

class RendererFactory(
    private val activity: LPCampaignDetailActivity
) : () -> CampaignDetailRenderer {

    override fun invoke(): CampaignDetailRenderer {
        val campaignId = activity.intent.getStringExtra("arg_campaign_id").orEmpty()

        return if ("CC2025YEOSB" == campaignId) {
            Phase2CampaignDetailRenderer(activity)
        } else {
            CampaignDetailRenderer(activity)
        }
    }
}
