/*
 * Holds a clickable element's interaction type, optional role and callback; toString prints only
 * the callback's class name.
 */
package app.interaction

import x1.f_2

class ClickableInfo(
    val interactionType: String,
    val role: f_2?,
    val function: () -> Unit,
) {
    override fun toString(): String {
        return "ClickableInfo{" +
                "interactionType='" + interactionType + '\'' +
                ", role=" + role +
                ", function=" + function.javaClass.name +
                '}'
    }
}
