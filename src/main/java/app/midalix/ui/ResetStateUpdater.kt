package app.midalix.ui

/**
 * Reducer that only clears the loading flag; error text and lock state are kept.
 */
object ResetStateUpdater : (BlockAccountPinVerifyState) -> BlockAccountPinVerifyState {
    override fun invoke(current: BlockAccountPinVerifyState) = current.copy(isLoading = false)
}
