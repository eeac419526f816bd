/*
 * Carries a milestone step's count and title from JSON, skipping unknown keys; both fields default
 * to null.
 */
package widget.midalix.com.widget.model.campaign

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

@JsonIgnoreProperties(ignoreUnknown = true)
data class MilestoneCountingResponse(
    val step_count: Int? = null,
    val step_title: String? = null,
)
