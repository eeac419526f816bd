/*
 * Draws an LPCampaignDetailState onto the detail activity's view binding. It sets the spinner,
 * banner, status-based visibility, texts, step progress, transaction tracker and the spending
 * status line, then shows a pending error in a dialog. Subclasses change the wording by overriding
 * formatCurrentStatus, formatDoneStatus, formatDateRange and hasNoSpending, while the layout logic
 * stays here. render needs activity.binding to be non-null and runs again on every new state.
 */
package app.callbacks

import android.view.View
import app.resources.R
import com.bumptech.glide.Glide
import kotlin.math.ceil
import kotlin.math.floor
import widget.midalix.com.widget.activity.LPCampaignDetailActivity
import widget.midalix.com.widget.model.campaign.LPCampaignDetail
import widget.midalix.com.widget.utility.LPUtils
import widget.midalix.com.widget.utility.Tracer

open class CampaignDetailRenderer(
    val activity: LPCampaignDetailActivity
) {
    open fun render(state: LPCampaignDetailState) {
        // The participate button stays disabled for as long as isLoading is true.
        activity.binding!!.lpProgressbar.visibility = if (state.isLoading) View.VISIBLE else View.GONE
        activity.binding!!.participateBtn.isEnabled = !state.isLoading

        // When data is null, only the loading and error parts update, and the card keeps whatever
        // visibility it had before.
        state.data?.let { data ->
            activity.binding!!.cardView.visibility = View.VISIBLE
            // If the banner URL fails to load, Glide falls back to the bundled lp_banner_campaign
            // drawable.
            Glide.with(activity)
                .load(data.bannerUrl)
                .error(R.drawable.lp_banner_campaign)
                .into(activity.binding!!.imageBanner)
            // Visibility follows participateStatus. FullyRedeemed shows only the redeemed label
            // and Available shows only the button. Enrolled statuses show the amount description
            // and step progress, and a status can match none of these.
            activity.binding!!.fullyRedeemedTv.visibility =
                if (state.data!!.participateStatus == LPCampaignDetail.ParticipateStatus.FullyRedeemed) View.VISIBLE else View.GONE
            activity.binding!!.participateBtn.visibility =
                if (state.data!!.participateStatus == LPCampaignDetail.ParticipateStatus.Available) View.VISIBLE else View.GONE
            activity.binding!!.labelCurrentAmountDescription.visibility =
                if (state.data!!.participateStatus.isEnrolled) View.VISIBLE else View.GONE
            activity.binding!!.stepProgress.visibility =
                if (state.data!!.participateStatus.isEnrolled) View.VISIBLE else View.GONE

            activity.binding!!.labelTitle.text = data.title
            activity.binding!!.labelDateRange.text = formatDateRange(data)
            activity.binding!!.labelOverview.apply {
                visibility = if (data.description.isNotEmpty()) View.VISIBLE else View.GONE
                text = data.description
            }
            // An empty lastUpdate switches to the first-time wording, which takes no argument.
            activity.binding!!.labelLastUpdate.text = if (data.lastUpdate.isEmpty())
                activity.getString(R.string.lp_campaign_current_last_update_first)
            else
                activity.getString(R.string.lp_campaign_last_update, data.lastUpdate)

            // Only store and redraw when the mapped progress differs.
            val stepProgressView = activity.binding!!.stepProgress
            // The mapper sorts milestone steps and makes each amount the spending beyond the
            // previous step. For example, steps at 100 and 250 become amounts 100 and 150.
            val stepData = StepProgressMapper(activity, data)
                .invoke(stepProgressView.stepData)
            if (stepProgressView.stepData != stepData) {
                stepProgressView.stepData = stepData
                stepProgressView.refresh()
            }

            activity.binding!!.trxTrackerBinding.root.visibility =
                if (data.milestoneCounting.isNotEmpty()) View.VISIBLE else View.GONE

            // Only the first milestone counting entry is shown. The count is capped at stepCount,
            // so 7 transactions against a step of 5 reads as 5 of 5.
            data.milestoneCounting.firstOrNull()?.let { counting ->
                activity.binding!!.trxTrackerBinding.apply {
                    title.text = counting.stepTitle
                    subtitle.text = activity.getString(
                        R.string.lp_number_transaction,
                        kotlin.math.min(data.totalTxnCount, counting.stepCount).toString(),
                        counting.stepCount.toString()
                    )
                }
            }

            // There are three cases. With no spending, the text shows the first step's target,
            // truncated by toInt, or 0 if there are no steps. When exceeded, it shows the floored
            // total and the voucher total. Otherwise the remainder is rounded up and the total
            // down, so 12.3 left and 87.9 spent show as 13 and 87.
            val amountStr: String = if (hasNoSpending(data)) {
                val target = data.milestoneSteps.firstOrNull()?.stepSpending ?: 0.0
                val targetStr = activity.getString(R.string.lp_s_currency, target.toInt().toString())
                activity.getString(R.string.lp_campaign_current_status_empty, targetStr)
            } else if (data.isAmountExceeded()) {
                // In this branch remainderStr actually carries the floored total spend, which
                // becomes the first argument of formatDoneStatus.
                val totalSpendFloored = floor(data.totalSpendAmount)
                val remainderStr = activity.getString(R.string.lp_s_currency, totalSpendFloored.toInt().toString())
                val totalSpendStr = activity.getString(R.string.lp_s_currency, data.totalVoucherAmount().toInt().toString())
                formatDoneStatus(remainderStr, totalSpendStr)
            } else {
                val remainderCeiling = ceil(data.remainderToNextStep())
                val remainderStr = activity.getString(R.string.lp_s_currency, remainderCeiling.toInt().toString())
                val totalSpendFloored = floor(data.totalSpendAmount)
                val totalSpendStr = activity.getString(R.string.lp_s_currency, totalSpendFloored.toInt().toString())
                formatCurrentStatus(remainderStr, totalSpendStr)
            }
            activity.binding!!.labelCurrentAmountDescription.text = amountStr
        }

        // The dialog appears only when getContentIfNotHandled yields a message, and its callback
        // closes the screen through onBackClick.
        state.error?.getContentIfNotHandled()?.let { message ->
            LPUtils.showErrorDialog(activity, message) { onBackClick(activity, it) }
        }
    }

    open fun formatCurrentStatus(remainderText: String, totalSpendText: String): String =
        activity.getString(R.string.lp_campaign_current_status, remainderText, totalSpendText)

    open fun formatDoneStatus(totalSpend: String, totalVoucher: String): String =
        activity.getString(R.string.lp_campaign_current_status_done, totalSpend, totalVoucher)

    open fun formatDateRange(data: LPCampaignDetail): String =
        activity.getString(R.string.lp_date_range_dash, data.startDate, data.endDate)

    open fun hasNoSpending(data: LPCampaignDetail): Boolean =
        data.totalSpendAmount == 0.0

    /**
     * This does nothing in the base renderer. Phase2CampaignDetailRenderer overrides it to attach
     * the participate handler.
     */
    open fun bindParticipateClick() = Unit

    companion object {
        fun finishActivity(activity: LPCampaignDetailActivity, view: View) {
            activity.finish()
        }

        /**
         * onClickExit runs in finally, so the exit trace is recorded even if finishing the
         * activity throws.
         */
        fun onBackClick(activity: LPCampaignDetailActivity, view: View) {
            Tracer.onClickEnter(view)
            try {
                finishActivity(activity, view)
            } finally {
                Tracer.onClickExit()
            }
        }
    }
}
