/*
 * Forwards each detail state to render on the renderer held in the activity's progressHelper.
 */
package app.callbacks

import widget.midalix.com.widget.activity.LPCampaignDetailActivity

class StateObserver(
    private val activity: LPCampaignDetailActivity
) : (LPCampaignDetailState) -> Unit {

    override fun invoke(state: LPCampaignDetailState) {
        activity.progressHelper.value.render(state)
    }
}
