package app.midalix.ui

import functional.FunctionLambda

object UpdateStateFunction : FunctionLambda(1),
    Function1<BlockAccountPinVerifyState, BlockAccountPinVerifyState> {
    override fun invoke(state: BlockAccountPinVerifyState): BlockAccountPinVerifyState {
        // Marks loading and clears the error to an empty string. copy keeps every other field.
        return state.copy(isLoading = true, error = "")
    }
}
