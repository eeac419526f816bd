package app.midalix.ui

/** State update that shows the given phone number on the PIN check. */
class PhoneNumberUpdate(private val phoneNumber: String) : (LPBlockAccountPinVerifyState) -> LPBlockAccountPinVerifyState {
    override fun invoke(current: LPBlockAccountPinVerifyState) = current.copy(currentPhoneNumber = phoneNumber)
}
