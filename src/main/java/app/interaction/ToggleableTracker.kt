/*
 * Wraps a toggle callback in a user action labelled by describeToggleable and tagged with role,
 * source name, prior state and a fixed "toggle" type, then sends it after the callback returns.
 */
package app.interaction

import app.measurement.MeasurementProvider
import app.action.UserActionFactory

internal class ToggleableTracker(
    private val measurementProvider: MeasurementProvider,
    private val userActionFactory: UserActionFactory,
    private val toggleableInfo: ToggleableInfo,
    private val label: String?,
) {
    fun <T> trackToggle(
        function: () -> T
    ): T {
        val clickText = toggleableInfo.describeToggleable(label)
        val action = userActionFactory.create(clickText, measurementProvider.getMeasurementName())
        action.addProperty("role", toggleableInfo.role.toString())
        action.addProperty("function", toggleableInfo.sourceName)
        // The state is read before the callback runs, so it records the value being toggled from.
        action.addProperty("fromState", toggleableInfo.state.name)
        action.addProperty("type", "toggle")

        val result = function()

        action.send()
        return result
    }
}
