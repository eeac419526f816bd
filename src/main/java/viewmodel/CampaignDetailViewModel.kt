package viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.callbacks.LPCampaignDetailState

/**
 * Holds the campaign detail state; reducers give each new state from the last one.
 */
class CampaignDetailViewModel : ViewModel() {

    val stateLiveData = MutableLiveData<LPCampaignDetailState>()

    /**
     * Sets the first state; a view model kept across a configuration change keeps its state.
     */
    fun initialize(reducer: (LPCampaignDetailState) -> LPCampaignDetailState) {
        if (stateLiveData.value == null) stateLiveData.value = reducer(LPCampaignDetailState())
    }

    fun updateState(reducer: (LPCampaignDetailState) -> LPCampaignDetailState) {
        stateLiveData.value = reducer(stateLiveData.value ?: LPCampaignDetailState())
    }
}
