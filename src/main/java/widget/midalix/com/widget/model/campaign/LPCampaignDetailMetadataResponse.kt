/*
 * Carries campaign metadata as parsed by Jackson, which skips unknown properties. Every field is
 * nullable and defaults to null. The two methods turn the milestone lists into LPCampaignDetail's
 * nested models.
 */
package widget.midalix.com.widget.model.campaign

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

// Metadata response models
@JsonIgnoreProperties(ignoreUnknown = true)
data class LPCampaignDetailMetadataResponse(
    val total_spend_amount: Double? = null,
    val last_update_date: String? = null,
    val total_txn_count: Int? = null,
    val milestone_spending: List<MilestoneStepResponse>? = null,
    val milestone_counting: List<MilestoneCountingResponse>? = null,
) {
    /**
     * A missing list gives an empty list, and a missing field in an entry becomes 0.0 or "".
     */
    fun toStepModel(): List<LPCampaignDetail.MilestoneStep> {
        return milestone_spending?.map {
            LPCampaignDetail.MilestoneStep(
                stepSpending = it.step_spending ?: 0.0,
                stepAmount = it.step_amount ?: 0.0,
                stepTitle = it.step_title ?: "",
            )
        } ?: emptyList()
    }

    /**
     * A missing list gives an empty list, and a missing count or title becomes 0 or "".
     */
    fun toCountingModel(): List<LPCampaignDetail.MilestoneCount> {
        return milestone_counting?.map {
            LPCampaignDetail.MilestoneCount(
                stepCount = it.step_count ?: 0,
                stepTitle = it.step_title ?: "",
            )
        } ?: emptyList()
    }
}
