/*
 * Parses one campaign summary from JSON, with nullable fields and unknown keys ignored, and
 * toModel maps it to LPCampaignItem.
 */
package widget.midalix.com.widget.model.campaign

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import widget.midalix.com.widget.utility.DateFormatUtils

@JsonIgnoreProperties(ignoreUnknown = true)
internal data class LPCampaignResponseItem(
    val type: String? = null,
    val id: String? = null,
    val title: String? = null,
    val image_url: String? = null,
    val start_date: String? = null,
    val end_date: String? = null
) {

    /**
     * Null strings become empty, and dates are formatted only when present, so a missing end_date
     * gives an empty endDate.
     */
    fun toModel(): LPCampaignItem {
        val formatStartDate = start_date?.let { DateFormatUtils.formatDate(it) } ?: ""
        val formatEndDate = end_date?.let { DateFormatUtils.formatDate(it) } ?: ""
        return LPCampaignItem(
            id = id ?: "",
            title = title ?: "",
            imageUrl = image_url ?: "",
            startDate = formatStartDate,
            endDate = formatEndDate
        )
    }

}
