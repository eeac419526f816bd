/*
 * Builds readable text for click and toggle actions, preferring a caller's label over text derived
 * from role and callback or source name.
 */
package app.interaction

fun Class<*>.classSimpleName(): String = name.lastSegment()

// Part after the last '.', or the whole string when there is none
fun String.lastSegment(): String = substringAfterLast('.')

fun ClickableInfo.describeClickable(label: String?): String {
    // A null role reads as "component".
    val phrase = role?.toString() ?: "component"
    val prefix = "Touch on"

    // A non-null label wins outright, e.g. label "Save" gives "Touch on Save".
    if (label != null) return "$prefix $label"

    val functionName = function::class.java.classSimpleName()
    return "$prefix $phrase with function $functionName"
}

fun ToggleableInfo.describeToggleable(label: String?): String {
    val phrase = role?.toString() ?: "component"
    val prefix = "Touch on"

    if (label != null) return "$prefix $label"

    // e.g. "a.b.Switch" becomes "Switch".
    val sourceName = sourceName.lastSegment()
    return "$prefix $phrase with function $sourceName"
}
