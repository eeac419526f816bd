/*
 * View model for the block-account PIN screen. At creation it fills the state with the profile's
 * formatted phone number. submitPin marks the state as loading, signs the PIN and sends the block
 * request. The callback wraps this instance, so results come back through updateState. State is
 * exposed read-only as LiveData; one-off events go through a SingleLiveEvent.
 */
package app.midalix.ui

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import kotlinx.coroutines.SupervisorJob
import app.midalix.network.LPApiClient
import app.payment.ContextProvider
import app.payment.OtpPresenter
import java.util.TreeMap
import widget.midalix.com.widget.model.LPGlobalSingleton
import widget.midalix.com.widget.utility.SingleLiveEvent

class MobileNumberViewModel : ViewModel() {

    /**
     * Starts from a default state, so observers always receive a non-null value.
     */
    private val stateLiveData: MutableLiveData<LPBlockAccountPinVerifyState> = MutableLiveData(
            LPBlockAccountPinVerifyState()
        )
    val state: LiveData<LPBlockAccountPinVerifyState> = stateLiveData

    @JvmField val events = SingleLiveEvent<Any>()
    /**
     * Same object as events, exposed under a second name.
     */
    val eventsView: SingleLiveEvent<Any> = events

    private val job = SupervisorJob()

    init {
        // The dialing code and number are read from the global profile; for example, code 44 and
        // number 123 give "+44 123".
        val phoneNumberData = String.format(
            "+%s %s",
            LPGlobalSingleton.getInstance().widgetProfile.mobileDialingCode,
            LPGlobalSingleton.getInstance().widgetProfile.mobileNo
        )

        updateState(PhoneNumberUpdate(phoneNumberData))
    }


    override fun onCleared() {
        super.onCleared()
        job.cancel()
    }

    /** Blocks the account after checking its PIN (POST v1/consumer/account/block). */
    fun submitPin(contextProvider: ContextProvider, pin: String) {
        // Loading is shown and any earlier error text is cleared before the request starts.
        updateState { it.copy(isLoading = true, errorText = "") }
        // A TreeMap keeps the keys sorted before the map is passed to signRequest.
        val params = TreeMap<Any, Any>()
        params["pin"] = pin
        LPApiClient(null, 1).service.blockAccount(OtpPresenter.signRequest(params) as TreeMap<String, Any>)
            .enqueue(BlockAccountResponseCallback(contextProvider, BlockAccountCallback(this)) as retrofit2.Callback<widget.midalix.com.widget.model.LPResponseBlockAccount>)
    }

    fun updateState(content: (LPBlockAccountPinVerifyState) -> LPBlockAccountPinVerifyState) {
        // postValue can be called from any thread; the reducer gets the current value, or a fresh
        // default if it is null.
        stateLiveData.postValue(content.invoke(stateLiveData.value ?: LPBlockAccountPinVerifyState()))
    }
}
