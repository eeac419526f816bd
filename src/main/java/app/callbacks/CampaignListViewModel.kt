/*
 * Holds the campaign list screen's state in LiveData and loads the active campaigns. Every change
 * goes through updateState with a reducer function, such as LoadingStateReducer before the request
 * is enqueued.
 */
package app.callbacks

import retrofit2.Callback
import widget.midalix.com.widget.model.campaign.LPCampaignsResponse
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.midalix.network.LPApiClient
import app.payment.ContextHolder3
import app.payment.CampaignsCallback

class CampaignListViewModel : ViewModel() {

    private val mutableState = MutableLiveData(LPCampaignState())

    /**
     * This exposes the same MutableLiveData instance that updateState writes to.
     */
    @JvmField val state: MutableLiveData<LPCampaignState> = mutableState

    fun loadCampaigns(interactor: ContextHolder3) {
        updateState(LoadingStateReducer)
        val callback = CampaignsResponseCallback(this)
        LPApiClient().service.getActiveCampaigns("v2").enqueue(
            CampaignsCallback(interactor, callback) as Callback<LPCampaignsResponse>
        )
    }

    fun updateState(reducer: (LPCampaignState) -> LPCampaignState) {
        // A null current value is replaced by a default state before reducing. Assigning value
        // means this must run on the main thread.
        mutableState.value = reducer(mutableState.value ?: LPCampaignState())
    }
}
