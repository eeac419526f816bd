package widget.midalix.com.widget.utility

import android.content.Intent
import android.net.Uri
import app.callbacks.BaseActivityCallbacks

object UrlLauncher {
    /**
     * Tries three launches in turn, each only after the previous one throws. The last, plain
     * ACTION_VIEW has no catch, so its failure reaches the caller.
     */
    fun openUrl(activity: BaseActivityCallbacks, url: String) {
        try {
            val sessionCallback = CustomTabSessionCallback()
            val packageName = y.c_2.d(activity, null)
            y.c_2.a(
                activity,
                packageName,
                CustomTabServiceConnection(sessionCallback, url, packageName, activity),
            )
        } catch (e: Exception) {
            try {
                val uri = Uri.parse(url)
                val customTabsIntent = y.d_2
                    .d_3()
                    .l(true)
                    .j(true)
                    .b()
                customTabsIntent.a(activity, uri)
            } catch (e: Exception) {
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
