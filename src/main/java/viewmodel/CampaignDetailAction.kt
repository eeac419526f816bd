package viewmodel

import app.callbacks.LPCampaignDetailState

/**
 * Reducer that starts loading, before the detail or the participation request is sent.
 */
object CampaignDetailAction : (LPCampaignDetailState) -> LPCampaignDetailState {

    override fun invoke(state: LPCampaignDetailState): LPCampaignDetailState = state.copy(isLoading = true)
}
