/*
 * Holds a toggleable element's prior state, optional role and source name for labelling toggle
 * actions.
 */
package app.interaction

import x1.f_2
import y1.a_2

class ToggleableInfo(
    val state: a_2,
    val role: f_2?,
    val sourceName: String,
) {
    override fun toString(): String {
        return "ToggleableInfo(state=$state, role=$role, sourceName='$sourceName')"
    }
}
