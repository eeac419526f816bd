/*
 * Responds to any LPBlockAccountPinVerifyEvent by showing BlockAccountDialogFragment with the
 * block-success title and body through the receiver's replaceFragment, ignoring the event's
 * contents.
 */
package app.midalix.ui

import androidx.core.os.bundleOf
import resources.R

class PinVerifyEventAdapter(private val receiver: BlockAccountPinVerifyFragment) : (LPBlockAccountPinVerifyEvent) -> Unit {
    override fun invoke(event: LPBlockAccountPinVerifyEvent) {
        val fragment = BlockAccountDialogFragment()
        fragment.arguments = bundleOf(
            "key_title_string_id" to R.string.lp_block_account_success,
            "key_message_string_id" to R.string.lp_block_account_success_body
        )
        receiver.replaceFragment(fragment, false)
    }
}
