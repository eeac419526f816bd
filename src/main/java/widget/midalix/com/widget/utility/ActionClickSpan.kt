package widget.midalix.com.widget.utility

import android.text.style.ClickableSpan
import android.view.View

/** A link span that runs its action when tapped. */
class ActionClickSpan(private val action: () -> Unit) : ClickableSpan() {
    override fun onClick(widget: View) {
        action()
    }
}
