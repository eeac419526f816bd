/*
 * Reducer that copies the screen state with errorMessage set to message.
 */
package app.midalix.ui

class ErrorStateUpdate(val message: String) : (ScreenState) -> ScreenState {

    override fun invoke(state: ScreenState): ScreenState =
        state.copy(errorMessage = message)
}
