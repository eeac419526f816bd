/*
 * Waits the given delay plus three seconds, then runs the shared account refresh, which waits two
 * more; 1000 ms gives six seconds in all.
 */
package widget.midalix.com.widget.utility

import widget.midalix.com.widget.activity.LPLiquidMainActivity

class DelayedRefreshCoroutine(
    private val delayMillis: Long,
    val activity: LPLiquidMainActivity
) {
    suspend fun run() {
        kotlinx.coroutines.delay(delayMillis + 3000L)
        AccountRefresher.refreshAccount(activity)
    }
}
