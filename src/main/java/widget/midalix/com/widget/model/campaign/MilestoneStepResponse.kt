/*
 * Carries a milestone step's spending, amount and title from JSON, skipping unknown keys; each
 * field defaults to null.
 */
package widget.midalix.com.widget.model.campaign

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

@JsonIgnoreProperties(ignoreUnknown = true)
data class MilestoneStepResponse(
    val step_spending: Double? = null,
    val step_amount: Double? = null,
    val step_title: String? = null,
)
