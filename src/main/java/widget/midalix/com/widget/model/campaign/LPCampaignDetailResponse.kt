/*
 * Holds one campaign's detail as parsed from JSON, with every field nullable, and turns it into
 * the non-null LPCampaignDetail model through toModel. Missing strings become empty, dates go
 * through DateFormatUtils.formatDate, and metadata supplies the totals, the milestone steps and
 * the counting rules.
 */
package widget.midalix.com.widget.model.campaign

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import widget.midalix.com.widget.utility.DateFormatUtils

/**
 * Unknown JSON keys are skipped, so extra fields sent by the server do not fail parsing.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
internal data class LPCampaignDetailResponse(
    val type: String? = null,
    val id: String? = null,
    val title: String? = null,
    val description: String? = null,
    val image_url: String? = null,
    val banner_url: String? = null,
    val start_date: String? = null,
    val end_date: String? = null,
    val tnc: String? = null,
    val participate_status: String? = null,
    val metadata: LPCampaignDetailMetadataResponse? = null,
) {
    fun toModel(): LPCampaignDetail {
        // A null date becomes an empty string, so formatDate only ever receives non-null input.
        val formatStartDate = start_date?.let { DateFormatUtils.formatDate(it) } ?: ""
        val formatEndDate = end_date?.let { DateFormatUtils.formatDate(it) } ?: ""
        val formatParticipateStatus =
            LPCampaignDetail.ParticipateStatus.fromString(participate_status)
        // With no metadata, the totals fall back to 0.0 and 0 and both milestone lists become
        // empty.
        val totalSpend = metadata?.total_spend_amount ?: 0.0
        val totalTxs = metadata?.total_txn_count ?: 0
        val steps = metadata?.toStepModel() ?: listOf()
        val rules = metadata?.toCountingModel() ?: listOf()
        val lastUpdate = metadata?.last_update_date?.let { DateFormatUtils.formatDate(it) } ?: ""

        return LPCampaignDetail(
            id = id ?: "",
            title = title ?: "",
            description = description ?: "",
            imageUrl = image_url ?: "",
            bannerUrl = banner_url ?: "",
            startDate = formatStartDate,
            endDate = formatEndDate,
            tnc = tnc ?: "",
            participateStatus = formatParticipateStatus,
            totalSpendAmount = totalSpend,
            totalTxnCount = totalTxs,
            milestoneSteps = steps,
            milestoneCounting = rules,
            lastUpdate = lastUpdate
        )

    }

}
