/*
 * A reducer that ends loading and replaces items with the given list, leaving every other field as
 * copy() found it.
 */
package app.callbacks

import widget.midalix.com.widget.model.campaign.LPCampaignItem

class ListStateReducer(
    private val items: ArrayList<LPCampaignItem>
) : (LPCampaignState) -> LPCampaignState {

    override fun invoke(state: LPCampaignState): LPCampaignState {
        return state.copy(
            isLoading = false,
            items = items
        )
    }
}
