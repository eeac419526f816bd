package ui

import android.webkit.WebView

/**
 * Object the rewards page sees as window.AlipayPlusRewardsBridge. The page's own script, which
 * would call into it, is not part of this tree, so it exposes no methods.
 */
class StartupInitializer(
    private val webView: WebView
)
