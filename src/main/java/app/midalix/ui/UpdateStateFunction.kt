/*
 * Stateless reducer that returns a copy of a pin-verify state marked as loading, with its error
 * text cleared.
 */
package app.midalix.ui

import kotlin.jvm.internal.Lambda

object UpdateStateFunction : Lambda<LPBlockAccountPinVerifyState>(1),
    Function1<LPBlockAccountPinVerifyState, LPBlockAccountPinVerifyState> {
    override fun invoke(state: LPBlockAccountPinVerifyState): LPBlockAccountPinVerifyState {
        return state.copy(isLoading = true, errorText = "")
    }
}
