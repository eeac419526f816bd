/*
 * Parsed reply to a participate request, in which every field is nullable and unknown JSON keys
 * are ignored.
 */
package widget.midalix.com.widget.model.campaign

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

@JsonIgnoreProperties(ignoreUnknown = true)
internal data class LPCampaignParticipateResponse(
    val type: String? = null,
    val id: String? = null,
    val succeed: Boolean? = null
) {

}
