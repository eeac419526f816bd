/*
 * A text span that runs the given Runnable on click and draws its text without underline, in the
 * theme's primary color, which is looked up from the context on each redraw.
 */
package widget.midalix.com.widget.utility

import android.content.Context
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View
import app.resources.ThemeSelector

class ClickableLinkSpan(
    private val action: Runnable,
    private val context: Context
): ClickableSpan() {
    override fun onClick(widget: View) {
        action.run()
    }

    override fun updateDrawState(ds: TextPaint) {
        super.updateDrawState(ds)
        ds.isUnderlineText = false
        ds.color = androidx.core.content.ContextCompat.getColor(context, ThemeSelector.getInstance().primaryColor)
    }
}
