package widget.midalix.com.widget.utility

import app.midalix.ui.HomeFragment
import kotlinx.coroutines.Job
import widget.midalix.com.widget.activity.LPLiquidMainActivity

/**
 * Refresh the first tab fragment, or request the account details when that fragment
 * is not a [ReloadFragment] and the user has auth tokens
 */
object AccountRefresher {
    var refreshJob: Job? = null
    suspend fun refreshAccount(activity: LPLiquidMainActivity) {
        // Every refresh path waits these 2 s first.
        kotlinx.coroutines.delay(2000L)
        // Only the first tab is checked. An empty fragments list throws here.
        val home = if (activity.tabPagerAdapter.fragments[0] is HomeFragment)
            activity.tabPagerAdapter.fragments[0] as HomeFragment
        else
            null
        // The fallback runs only when home is null. Without auth tokens, nothing is refreshed.
        home?.refreshData() ?: run {
            if (PrefsHelper.hasAuthTokens(activity)) {
                activity.voucherHelper?.retrieveAccountDetails()
            }
        }
    }
}
