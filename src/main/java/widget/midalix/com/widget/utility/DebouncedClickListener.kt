package widget.midalix.com.widget.utility

import android.os.SystemClock
import android.view.View

/** A click listener that ignores a second tap within [interval] ms of the last one it passed on. */
abstract class DebouncedClickListener(private val interval: Long = 600L) : View.OnClickListener {
    private var lastClick: Long? = null

    abstract fun onDebouncedClick(v: View)

    override fun onClick(v: View) {
        val now = SystemClock.elapsedRealtime()
        val last = lastClick
        if (last != null && now - last < interval) return
        lastClick = now
        onDebouncedClick(v)
    }
}
