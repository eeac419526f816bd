/*
 * Wrapper for a JSON list of campaigns, in which items stays null when the key is absent.
 */
package widget.midalix.com.widget.model.campaign

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

@JsonIgnoreProperties(ignoreUnknown = true)
internal data class LPCampaignsResponse(
    val type: String? = null,
    val items: List<LPCampaignResponseItem>? = null
)
