package app.react.view

import android.content.Context
import android.util.TypedValue

/**
 * Colours read from the theme of a context.
 */
object ThemeColors {
  /**
   * The theme's window background colour (android:colorBackground).
   */
  @JvmStatic
  fun getBackgroundColor(context: Context): Int {
    val value = TypedValue()
    context.theme.resolveAttribute(android.R.attr.colorBackground, value, true)
    return value.data
  }
}
