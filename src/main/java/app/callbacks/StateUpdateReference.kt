/*
 * A function object that delegates every call to the list activity's renderState method.
 */
package app.callbacks

import widget.midalix.com.widget.activity.LPCampaignListActivity

class StateUpdateReference(
    activity: LPCampaignListActivity
) : (LPCampaignState) -> Unit by activity::renderState
