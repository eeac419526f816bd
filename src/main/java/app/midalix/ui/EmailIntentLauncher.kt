/*
 * Opens an email app addressed to email through an ACTION_SENDTO mailto intent when invoked, and
 * does nothing if startActivity throws.
 */
package app.midalix.ui

import android.content.Intent
import android.net.Uri

class EmailIntentLauncher(
    val fragment: NewDeviceInstalledFragment,
    val email: String,
) : () -> Unit {

    override fun invoke() {
        val context = fragment.requireContext()
        val emailUri = Uri.fromParts("mailto", email, null)
        try {
            context.startActivity(Intent(Intent.ACTION_SENDTO, emailUri))
        } catch (e: Exception) {
            // Ignored when the intent cannot be started
        }
    }
}
