package app.midalix.ui

/**
 * State reducer to clear the loading state
 */
object PinVerifyResetUpdater : (BlockAccountPinVerifyState) -> BlockAccountPinVerifyState {
    /**
     * Only the loading flag is cleared; error text and lock state stay as they were.
     */
    override fun invoke(current: BlockAccountPinVerifyState) = current.copy(isLoading = false)
}
