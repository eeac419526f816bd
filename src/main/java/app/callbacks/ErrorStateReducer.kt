/*
 * A reducer that ends loading and stores the message in a SingleEvent, turning a null message into
 * an empty string.
 */
package app.callbacks

import widget.midalix.com.widget.utility.SingleEvent

class ErrorStateReducer(
    private val message: String?
) : (LPCampaignState) -> LPCampaignState {

    override fun invoke(state: LPCampaignState): LPCampaignState {
        return state.copy(
            isLoading = false,
            error = SingleEvent(message.orEmpty())
        )
    }
}
