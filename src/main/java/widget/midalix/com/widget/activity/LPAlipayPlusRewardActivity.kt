/*
 * Shows a web page in a WebView under a toolbar, and sets the page up only once a coarse-location
 * permission request returns. onCreate inflates the layout, checks the required views, builds the
 * binding and launches that request. The launcher's callback, onPermissionResult, records the
 * answer, configures the WebView, attaches its clients and a JavaScript bridge, and loads the URL
 * taken from the intent. Back presses step back through the WebView history before leaving the
 * screen.
 */
package widget.midalix.com.widget.activity

import android.Manifest
import android.annotation.SuppressLint
import android.os.Bundle
import android.webkit.WebSettings
import android.webkit.WebView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.viewbinding.ViewBindings
import databinding.RewardWebViewBinding
import app.resources.LayoutResources
import app.resources.StringResourceIds
import app.resources.ViewIds
import app.callbacks.BaseActivityCallbacks
import app.callbacks.GeolocationPermissionHandler
import ui.RewardWebViewClient
import ui.StartupInitializer
import app.callbacks.UserAgentProvider
import widget.midalix.com.widget.view.LPProgressBar
import widget.midalix.com.widget.view.LPTextView

class LPAlipayPlusRewardActivity : BaseActivityCallbacks() {
    /**
     * Registered as a field initializer so that it exists before the activity starts, as the
     * result API requires; each result is routed to onPermissionResult.
     */
    private val permissionLauncher = registerForActivityResult(ActivityResultContracts.RequestPermission()) {
        isGranted -> onPermissionResult(isGranted)
    }
    lateinit var binding: RewardWebViewBinding
    @JvmField var pageLoadAllowed = true
    override fun getTitleResId(): Int = StringResourceIds.lp_nav_travel_treats

    /**
     * Only when the WebView has no earlier page does the press fall through to the default
     * behaviour.
     */
    override fun onBackPressed() {
        if (binding.lpWebview.canGoBack()) { binding.lpWebview.goBack() } else { super.onBackPressed() }
    }

    @Suppress("CAST_NEVER_SUCCEEDS") @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val rootView = layoutInflater.inflate(LayoutResources.lp_webview_activity, null, false)
        // This text view is only checked for presence and is not kept in the binding; if it is
        // missing, a NullPointerException naming its id is thrown.
        ViewBindings.findChildViewById<LPTextView>(rootView, ViewIds.lp_htmltext)
            ?: throw NullPointerException("Missing required view with ID: ${rootView.resources.getResourceName(ViewIds.lp_htmltext)}")
        binding = RewardWebViewBinding(
            root = rootView as CoordinatorLayout,
            lpProgressbar = ViewBindings.findChildViewById<LPProgressBar>(rootView, ViewIds.lp_progressbar)
                ?: throw NullPointerException("Missing required view with ID: ${rootView.resources.getResourceName(ViewIds.lp_progressbar)}"),
            lpWebview = ViewBindings.findChildViewById<WebView>(rootView, ViewIds.lp_webview)
                ?: throw NullPointerException("Missing required view with ID: ${rootView.resources.getResourceName(ViewIds.lp_webview)}")
        )
        setContentView(binding.root)
        setupToolbar(true)

        // Nothing is configured or loaded until this request returns, so the WebView stays empty
        // in the meantime.
        permissionLauncher.launch(Manifest.permission.ACCESS_COARSE_LOCATION)
    }

    private fun onPermissionResult(isGranted: Boolean) {
        // The WebView is set up and the page is loaded whether or not the permission was granted;
        // only this flag differs between the two outcomes.
        pageLoadAllowed = isGranted
        with(binding.lpWebview.settings) {
            javaScriptEnabled = true
            domStorageEnabled = true
            mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW
            // Appends the shared suffix to whatever agent string the WebView currently reports.
            userAgentString += userAgentSuffix.value
        }
        binding.lpWebview.webViewClient = RewardWebViewClient(this)
        binding.lpWebview.webChromeClient = GeolocationPermissionHandler(this)
        // Exposes the StartupInitializer object to page scripts under the name
        // AlipayPlusRewardsBridge.
        binding.lpWebview.addJavascriptInterface(StartupInitializer(binding.lpWebview), "AlipayPlusRewardsBridge")
        // A missing url extra falls back to an empty string.
        binding.lpWebview.loadUrl(intent.getStringExtra("url") ?: "")
    }

    companion object {
        /**
         * Computed once, on first access, then shared by every instance of this activity in the
         * process.
         */
        private val userAgentSuffix = lazy { UserAgentProvider.instance.invoke() }
    }
}
