/*
 * Opens a URL in a Custom Tab with two fallbacks. It first binds to the default Custom Tabs
 * provider and lets CustomTabServiceConnection launch once connected. If binding fails or throws,
 * it launches a plain Custom Tab intent directly, and if that throws too it starts a generic
 * ACTION_VIEW intent.
 */
package widget.midalix.com.widget.utility

import android.content.Intent
import android.net.Uri
import android.support.customtabs.CustomTabsClient
import android.support.customtabs.CustomTabsIntent
import app.callbacks.BaseActivityCallbacks

object UrlLauncher {
    @JvmStatic
    fun openUrl(activity: BaseActivityCallbacks, url: String) {
        try {
            val sessionCallback = CustomTabSessionCallback()
            // Returns null when no Custom Tabs provider is found.
            val packageName = CustomTabsClient.getPackageName(activity, null)
            val bound = CustomTabsClient.bindCustomTabsService(
                activity,
                packageName,
                CustomTabServiceConnection(sessionCallback, url, packageName, activity),
            )
            // A false bind result becomes an exception, so both kinds of failure take the same
            // fallback path.
            if (!bound) throw IllegalStateException("Custom tabs service not bound")
        } catch (e: Exception) {
            try {
                val uri = Uri.parse(url)
                val customTabsIntent = CustomTabsIntent
                    .Builder()
                    .setShowTitle(true)
                    .enableUrlBarHiding()
                    .build()
                customTabsIntent.launchUrl(activity, uri)
            } catch (e: Exception) {
                // This last attempt is unguarded; if no app handles ACTION_VIEW, the exception
                // reaches the caller.
                activity.startActivity(
                    Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse(url),
                    ),
                )
            }
        }
    }
}
