package app.midalix.ui

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import kotlinx.coroutines.SupervisorJob
import widget.midalix.com.widget.model.LPGlobalSingleton
import widget.midalix.com.widget.utility.SingleLiveEvent

class MobileNumberViewModel : ViewModel() {

    private val stateLiveData: MutableLiveData<LPBlockAccountPinVerifyState> = MutableLiveData(
            LPBlockAccountPinVerifyState()
        )
    val state: LiveData<LPBlockAccountPinVerifyState> = stateLiveData

    val events = SingleLiveEvent<Any>()
    val eventsView: SingleLiveEvent<Any> = events

    private val job = SupervisorJob()

    init {
        // Display form is "+<dialing code> <number>", read from the global widget profile when the
        // model is created.
        val phoneNumberData = String.format(
            "+%s %s",
            LPGlobalSingleton.getInstance().widgetProfile.mobileDialingCode,
            LPGlobalSingleton.getInstance().widgetProfile.mobileNo
        )

        updateState(PhoneNumberUpdate(phoneNumberData))
    }


    override fun onCleared() {
        super.onCleared()
        // The supervisor job is tied to this model's lifetime.
        job.cancel()
    }

    /**
     * The transform receives the last set value, or a fresh default when there is none. postValue
     * allows calls from any thread, and delivery happens asynchronously.
     */
    fun updateState(content: (LPBlockAccountPinVerifyState) -> LPBlockAccountPinVerifyState) {
        stateLiveData.postValue(content.invoke(stateLiveData.value ?: LPBlockAccountPinVerifyState()))
    }
}
