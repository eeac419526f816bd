/*
 * A renderer variant for the phase two campaign. It runs the full base render first, then shows
 * layoutHowTo5, hides layoutTc2 and swaps the how-to text, so these changes win on every render.
 * It also substitutes phase two strings for the status lines and date range, and attaches the
 * participate click handler.
 */
package app.callbacks

import android.view.View
import app.resources.R
import widget.midalix.com.widget.activity.LPCampaignDetailActivity
import widget.midalix.com.widget.model.campaign.LPCampaignDetail
import widget.midalix.com.widget.utility.FunctionClickListener

class Phase2CampaignDetailRenderer(
    activity: LPCampaignDetailActivity
) : CampaignDetailRenderer(activity) {

    override fun render(state: LPCampaignDetailState) {
        super.render(state)
        activity.binding!!.layoutHowTo5.visibility = View.VISIBLE
        activity.binding!!.layoutTc2.visibility = View.GONE
        activity.binding!!.labelHowTo2.text =
            activity.getString(R.string.lp_how_to_participate_phase2_des_2)
    }

    override fun formatCurrentStatus(remainderText: String, totalSpendText: String): String =
        activity.getString(R.string.lp_campaign_current_status_phase_2, remainderText, totalSpendText)

    override fun formatDoneStatus(totalSpend: String, totalVoucher: String): String =
        activity.getString(R.string.lp_campaign_current_status_done_phase2, totalSpend, totalVoucher)

    override fun formatDateRange(data: LPCampaignDetail): String =
        activity.getString(R.string.lp_date_range_to, data.startDate, data.endDate)

    /**
     * Returning false means zero total spend never shows the empty-status text. It falls through
     * to the exceeded-or-remainder branches instead.
     */
    override fun hasNoSpending(data: LPCampaignDetail): Boolean = false

    /**
     * The base class leaves the button without a listener, so phase two is the renderer here that
     * sends participate requests.
     */
    override fun bindParticipateClick() {
        activity.binding!!.participateBtn.setOnClickListener(
            FunctionClickListener(
                ParticipateClickHandler(activity)
            )
        )
    }
}
