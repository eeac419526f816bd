package app.callbacks

import app.campaign.CampaignProgress
import app.campaign.CampaignStep
import widget.midalix.com.widget.activity.LPCampaignDetailActivity
import widget.midalix.com.widget.model.campaign.LPCampaignDetail

/**
 * Maps the detail's milestone steps into CampaignProgress for the step progress view.
 */
class StepProgressMapper(
    activity: LPCampaignDetailActivity,
    private val detail: LPCampaignDetail
) : (CampaignProgress) -> CampaignProgress {

    override fun invoke(current: CampaignProgress): CampaignProgress {
        // Holds the previous step's target, starting at 0.
        var accumulated = 0.0

        // Each step's amount is the spending needed beyond the previous step.
        val steps = detail
            .milestoneSteps
            .sortedWith(ByStepNumberAscending())
            .map { step ->
                val amount = step.stepSpending - accumulated
                // Targets 100 then 250 give amounts 100 and 150.
                accumulated = step.stepSpending

                CampaignStep(
                    amount = amount,
                    target = step.stepSpending,
                    stepTitle = step.stepTitle
                )
            }

        // The total spend is passed alongside the steps.
        return CampaignProgress(detail.totalSpendAmount, steps)
    }
}
