/*
 * Inflates a step layout whose circle's activated state follows setActive; the icon shows only for
 * active steps and the label only for inactive ones, and both stay hidden while hideIndicators is
 * set.
 */
package app.campaign

import android.content.Context
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import app.resources.LayoutResources
import app.resources.ViewIds
import widget.midalix.com.widget.view.LPTextView

/**
 * View that will represent the user progress against its campaign.
 */
class CampaignStepView
  @JvmOverloads
  constructor(context: Context) : FrameLayout(context, null, 0) {

    private val label: LPTextView
    private val circleLayout: FrameLayout
    private val icon: ImageView

    // Read only inside setActive, so a change shows up at the next call.
    var hideIndicators = false

    init {
      inflate(context, LayoutResources.lp_view_campaign_step, this)

      label = findViewById<LPTextView>(ViewIds.label)!!
      circleLayout = findViewById<FrameLayout>(ViewIds.circle_layout)!!
      icon = findViewById<ImageView>(ViewIds.icon)!!
    }

    fun setActive(active: Boolean) {
      circleLayout.isActivated = active
      icon.visibility = if (!hideIndicators && active) View.VISIBLE else View.GONE
      label.visibility = if (!hideIndicators && !active) View.VISIBLE else View.GONE
    }

    // Reports the circle's state, not this frame's own activated flag.
    override fun isActivated(): Boolean {
      return circleLayout.isActivated
    }

  }
