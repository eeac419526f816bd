/*
 * Once the Custom Tabs service connects, opens a session with the given callback and builds a tab
 * intent that shows the title and hides the URL bar. It then points that intent at the URL and
 * package and launches it through the activity's result launcher. Just before launching, it
 * observes the activity view model's result event, so each activity result is handed to
 * onDeeplinkCallback.
 */
package widget.midalix.com.widget.utility

import android.content.ComponentName
import android.net.Uri
import androidx.lifecycle.Observer
import android.support.customtabs.CustomTabsClient
import android.support.customtabs.CustomTabsIntent
import android.support.customtabs.CustomTabsServiceConnection
import androidx.activity.result.ActivityResult
import app.callbacks.BaseActivity
import app.callbacks.BaseActivityCallbacks

class CustomTabServiceConnection(
    private val sessionHolder: CustomTabSessionCallback,
    private val url: String,
    private val packageName: String?,
    private val activity: BaseActivityCallbacks
) : CustomTabsServiceConnection() {
    override fun onCustomTabsServiceConnected(name: ComponentName, client: CustomTabsClient) {
        val session = client.newSession(sessionHolder)
        val customTabsIntent = CustomTabsIntent.Builder(session)
            .setShowTitle(true)
            .enableUrlBarHiding()
            .build()

        customTabsIntent.intent.apply {
            data = Uri.parse(url)
            // A null packageName clears any package restriction, so any matching app may handle
            // the intent.
            setPackage(packageName)
        }
        val baseActivity: BaseActivity = activity
        with(customTabsIntent) {
            val launchIntent = intent
            // A new lifecycle-bound observer is added on every connection and is removed only when
            // the activity is destroyed.
            baseActivity.viewModel.resultEvent.observe(baseActivity, Observer {
                onDeeplinkCallback(it as ActivityResult?)
            })
            baseActivity.activityResultLauncher.launch(launchIntent)
        }
    }

    override fun onServiceDisconnected(name: ComponentName) {

    }

    companion object {
        private fun onDeeplinkCallback(result: ActivityResult?) {

        }
    }

}
