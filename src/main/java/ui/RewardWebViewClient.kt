package ui

import android.graphics.Bitmap
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import widget.midalix.com.widget.activity.LPAlipayPlusRewardActivity

/**
 * Keeps the rewards pages inside the activity's WebView and shows its progress bar while a page
 * loads.
 */
class RewardWebViewClient(
    private val activity: LPAlipayPlusRewardActivity
) : WebViewClient() {

    override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
        super.onPageStarted(view, url, favicon)
        activity.binding.lpProgressbar.visibility = View.VISIBLE
    }

    override fun onPageFinished(view: WebView?, url: String?) {
        super.onPageFinished(view, url)
        activity.binding.lpProgressbar.visibility = View.GONE
    }
}
