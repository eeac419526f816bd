/*
 * Reducer that ends loading and sets the error text and the locked flag.
 */
package app.midalix.ui

/**
 * State reducer to update error message state
 */
class SetErrorMessageUpdater(
    private val errorMessage: String?,
    private val isErrorVisible: Boolean
) : (LPBlockAccountPinVerifyState) -> LPBlockAccountPinVerifyState {
    /**
     * A null message becomes empty text, which the renderer treats as no error.
     */
    override fun invoke(current: LPBlockAccountPinVerifyState) = current.copy(
        isLoading = false,
        errorText = errorMessage ?: "",
        accountLockedState = isErrorVisible
    )
}
