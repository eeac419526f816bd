package app.callbacks

import androidx.core.os.bundleOf
import app.midalix.ui.BlockAccountDialogFragment
import app.resources.StringResourceIds

/** The "contact us" sheet of the settings: the support contact in the message sheet. */
class ContactUsFragment : BlockAccountDialogFragment() {
    init {
        arguments = bundleOf(
            "key_title_string_id" to StringResourceIds.lp_settings_contact_us,
            "key_message_string_id" to StringResourceIds.lp_contact_us_email_body
        )
    }
}
