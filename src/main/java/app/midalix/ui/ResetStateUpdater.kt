/*
 * Reducer that only turns off the loading flag and keeps every other field.
 */
package app.midalix.ui

object ResetStateUpdater : (LPBlockAccountPinVerifyState) -> LPBlockAccountPinVerifyState {
    override fun invoke(current: LPBlockAccountPinVerifyState) = current.copy(isLoading = false)
}
