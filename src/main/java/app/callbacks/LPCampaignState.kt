package app.callbacks

import widget.midalix.com.widget.model.campaign.LPCampaignItem
import widget.midalix.com.widget.utility.SingleEvent

/**
 * State of the campaign list: loading, the campaigns (null until a list arrives) and a one-shot
 * error.
 */
data class LPCampaignState(
    val isLoading: Boolean = false,
    val items: List<LPCampaignItem>? = null,
    val error: SingleEvent? = null,
)
