/*
 * Runs the shared account refresh at once, though AccountRefresher still waits two seconds first.
 */
package widget.midalix.com.widget.utility

import widget.midalix.com.widget.activity.LPLiquidMainActivity

class RefreshCoroutine(
    private val activity: LPLiquidMainActivity
) {
    suspend fun run() {
        AccountRefresher.refreshAccount(activity)
    }
}
