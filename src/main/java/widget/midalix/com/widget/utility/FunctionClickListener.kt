/*
 * Each click that reaches onDebouncedClick is passed, with its view, to the given handler.
 */
package widget.midalix.com.widget.utility

import android.view.View
import app.callbacks.ParticipateClickHandler

class FunctionClickListener(
    private val action: ParticipateClickHandler,
) : DebouncedClickListener() {
    override fun onDebouncedClick(v: View) {
        action(v)
    }
}
