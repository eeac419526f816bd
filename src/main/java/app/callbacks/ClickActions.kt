/*
 * Wraps a lambda in a ClickableLinkSpan whose Runnable calls runOnClick, which discards the
 * lambda's result.
 */
package app.callbacks

import widget.midalix.com.widget.activity.LPCampaignDetailActivity
import widget.midalix.com.widget.utility.ClickableLinkSpan

object ClickActions {

    fun runOnClick(onClick: () -> Any?) {
        onClick()
    }

    fun createClickAction(activity: LPCampaignDetailActivity, onClick: () -> Any?): ClickableLinkSpan {
        return ClickableLinkSpan(Runnable { runOnClick(onClick) }, activity)
    }
}
