/*
 * Immutable screen state whose fields all default to false or empty strings.
 */
package app.midalix.ui

data class LPBlockAccountPinVerifyState(
    val isLoading: Boolean = false,
    val currentPhoneNumber: String = "",
    val errorText: String = "",
    val accountLockedState: Boolean = false
)
