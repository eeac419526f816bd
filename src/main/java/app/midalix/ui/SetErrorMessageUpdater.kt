package app.midalix.ui

/**
 * State reducer to update error message state
 */
class SetErrorMessageUpdater(
    private val errorMessage: String?,
    private val isErrorVisible: Boolean
) : (BlockAccountPinVerifyState) -> BlockAccountPinVerifyState {
    /**
     * A null message becomes empty, which the renderer treats as no error. Loading is always
     * cleared.
     */
    override fun invoke(current: BlockAccountPinVerifyState) = current.copy(
        isLoading = false,
        errorText = errorMessage ?: "",
        accountLockedState = isErrorVisible
    )
}
