package databinding

import android.webkit.WebView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import widget.midalix.com.widget.view.LPProgressBar

/** View binding of lp_webview_activity, built by LPAlipayPlusRewardActivity. */
class RewardWebViewBinding(
    val root: CoordinatorLayout,
    val lpProgressbar: LPProgressBar,
    val lpWebview: WebView,
)
