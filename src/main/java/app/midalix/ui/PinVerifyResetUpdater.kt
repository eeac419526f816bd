package app.midalix.ui

/**
 * State reducer to clear the loading state
 */
object PinVerifyResetUpdater : (LPBlockAccountPinVerifyState) -> LPBlockAccountPinVerifyState {
    /**
     * Only the loading flag is cleared; error text and lock state stay as they were.
     */
    override fun invoke(current: LPBlockAccountPinVerifyState) = current.copy(isLoading = false)
}
