package widget.midalix.com.widget.utility

import android.content.ComponentName
import android.net.Uri
import androidx.lifecycle.Observer
import app.callbacks.BaseActivityCallbacks

import y.c_2
import y.d_2
import y.e_2

class CustomTabServiceConnection(
    private val sessionHolder: CustomTabSessionCallback,
    private val url: String,
    private val packageName: String?,
    private val activity: BaseActivityCallbacks
) : e_2() {
    /**
     * Builds the launch intent for this session and url, then launches it through the activity's
     * result launcher.
     */
    override fun a(name: ComponentName, client: c_2) {
        val session = client.f(sessionHolder)
        val customTabsIntent = d_2.d_3(session)
            .l(true)
            .j(true)
            .b()

        customTabsIntent.a.apply {
            data = Uri.parse(url)
            // A null packageName clears the package restriction, so any app able to handle the url
            // may open it.
            setPackage(packageName)
        }
        val baseActivity: BaseActivity = activity
        with(customTabsIntent) {
            val launchIntent = a
            // Registered before the launch so a result posted right after it is observed. The cast
            // throws if the event holds another type.
            baseActivity.viewModel.resultEvent.observe(baseActivity, Observer {
                onDeeplinkCallback(it as i.a_2?)
            })
            baseActivity.activityResultLauncher.launch(launchIntent)
        }
    }

    override fun onServiceDisconnected(name: ComponentName) {

    }

    companion object {
        private fun onDeeplinkCallback(result: i.a_2?) {

        }
    }

}
