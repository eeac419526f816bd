package app.callbacks

import app.campaign.LPCampaignStepViewProperties
import app.campaign.Step
import widget.midalix.com.widget.activity.LPCampaignDetailActivity
import widget.midalix.com.widget.model.campaign.LPCampaignDetail

/**
 * Maps the detail's milestone steps into LPCampaignStepViewProperties for the step progress view.
 */
class StepProgressMapper(
    activity: LPCampaignDetailActivity,
    private val detail: LPCampaignDetail
) : (LPCampaignStepViewProperties) -> LPCampaignStepViewProperties {

    override fun invoke(current: LPCampaignStepViewProperties): LPCampaignStepViewProperties {
        // Holds the previous step's target, starting at 0.
        var accumulated = 0.0

        // Each step's amount is the spending needed beyond the previous step.
        val steps = detail
            .milestoneSteps
            .sortedWith(MilestoneStepComparator())
            .map { step ->
                val amount = step.stepSpending - accumulated
                // Targets 100 then 250 give amounts 100 and 150.
                accumulated = step.stepSpending

                Step(
                    amount = amount,
                    accumulatedAmount = step.stepSpending,
                    title = step.stepTitle
                )
            }

        // The total spend is passed alongside the steps.
        return LPCampaignStepViewProperties(detail.totalSpendAmount, steps)
    }
}
