package app.callbacks

/**
 * Reducer that starts loading; the list and the last error are kept.
 */
object LoadingStateReducer : (LPCampaignState) -> LPCampaignState {

    override fun invoke(state: LPCampaignState): LPCampaignState = state.copy(isLoading = true)
}
