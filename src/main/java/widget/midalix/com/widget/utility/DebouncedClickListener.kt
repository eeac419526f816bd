package widget.midalix.com.widget.utility

import android.os.SystemClock
import android.view.View

/** A click listener that ignores a second tap within [interval] ms of the last one it passed on. */
abstract class DebouncedClickListener(private val interval: Long = 600L) : View.OnClickListener {
    private var lastClick = 0L

    abstract fun onDebouncedClick(v: View)

    override fun onClick(v: View) {
        val now = SystemClock.elapsedRealtime()
        if (now - lastClick < interval) return
        lastClick = now
        onDebouncedClick(v)
    }
}
