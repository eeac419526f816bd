/*
 * An immutable snapshot of the detail screen, which by default is not loading and has no data and
 * no error.
 */
package app.callbacks

import widget.midalix.com.widget.model.campaign.LPCampaignDetail
import widget.midalix.com.widget.utility.SingleEvent

data class LPCampaignDetailState(
    val isLoading: Boolean = false,
    val data: LPCampaignDetail? = null,
    val error: SingleEvent? = null
)
