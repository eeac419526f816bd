package app.midalix.ui

/** What the block-account PIN check tells its screen once a request ends. */
sealed class LPBlockAccountPinVerifyEvent

class ShowToast(val messageId: Int) : LPBlockAccountPinVerifyEvent()

class ShowFailureResponse(val message: String?) : LPBlockAccountPinVerifyEvent()

class ExitWithStatus(val status: Int) : LPBlockAccountPinVerifyEvent()

/** Whether a request of the PIN check is running. */
sealed class ProgressState

object Loading : ProgressState()

object Idle : ProgressState()

/** An event that is handled once: isConsumed after it was handled. */
class ConsumableEvent<T>(val value: T) {
    var isConsumed = false
}

class LoadingEvent(val progressState: ProgressState, val event: ConsumableEvent<LPBlockAccountPinVerifyEvent>)
