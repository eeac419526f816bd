/*
 * Wraps one click callback in a user action: it builds the label, tags the role, callback class
 * and interaction type, then runs the callback before sending.
 */
package app.interaction

import app.measurement.MeasurementProvider
import app.action.UserActionFactory

internal class ClickableTracker(
    private val measurementProvider: MeasurementProvider,
    private val userActionFactory: UserActionFactory,
    private val clickableInfo: ClickableInfo,
    private val label: String?,
) {
    fun <T> trackClick(
        clickableFunction: () -> T
    ): T {
        val clickText = clickableInfo.describeClickable(label)
        val action = userActionFactory.create(clickText, measurementProvider.getMeasurementName())
        action.addProperty("role", clickableInfo.role.toString())
        action.addProperty("function", clickableInfo.function::class.java.name)
        action.addProperty("type", clickableInfo.interactionType)
        val result = clickableFunction()
        // Send happens only after the callback returns; if it throws, nothing is sent and the
        // exception propagates.
        action.send()
        return result
    }
}
