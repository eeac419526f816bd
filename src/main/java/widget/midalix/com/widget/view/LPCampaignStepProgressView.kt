package widget.midalix.com.widget.view

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import app.campaign.CampaignStepView
import app.campaign.LPCampaignStepViewProperties
import app.resources.ViewIds

/**
 * A campaign's progress: a bar of the spend against the last step's target, over one
 * CampaignStepView per step that turns active once the spend reaches the step.
 */
class LPCampaignStepProgressView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

    var stepData = LPCampaignStepViewProperties(0.0, emptyList())

    private val bar = ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal)
    private val stepRow = LinearLayout(context)

    init {
        orientation = VERTICAL
        addView(bar, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        addView(stepRow, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
    }

    /** Redraws the bar and the steps from stepData. */
    fun refresh() {
        val target = stepData.steps.maxOfOrNull { it.accumulatedAmount } ?: 0.0
        bar.max = 100
        bar.progress = if (target > 0) (stepData.currentAmount.coerceAtMost(target) * 100 / target).toInt() else 0
        stepRow.removeAllViews()
        for (step in stepData.steps) {
            val stepView = CampaignStepView(context)
            stepView.findViewById<TextView>(ViewIds.label)?.text = step.title
            stepView.setActive(stepData.currentAmount >= step.accumulatedAmount)
            stepRow.addView(stepView, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        }
    }
}
