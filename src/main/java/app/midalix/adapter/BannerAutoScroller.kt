/*
 * Moves a ViewPager2 banner forward one page five seconds after the screen resumes, acting as a
 * lifecycle observer. onResume and resume both go through scheduleAutoScroll, which posts on the
 * main looper. onPause drops any pending post and clears the handler, so a later resume can post
 * again.
 */
package app.midalix.adapter

import android.os.Handler
import android.os.Looper
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.viewpager2.widget.ViewPager2

class BannerAutoScroller(
    private val viewPager: ViewPager2,
    @JvmField val adapter: BannerCarouselAdapter,
    @JvmField val fakeViewPager: ViewPager2
) : DefaultLifecycleObserver {
    @JvmField var handler: Handler? = null
    var isPaused = false

    override fun onPause(owner: LifecycleOwner) {
        super.onPause(owner)
        handler?.removeCallbacksAndMessages(null)
        handler = null
    }

    override fun onResume(owner: LifecycleOwner) {
        super.onResume(owner)
        scheduleAutoScroll()
    }

    fun resume() = scheduleAutoScroll()

    fun scheduleAutoScroll() {
        if (adapter.items.size < 2)
            return

        if (!isPaused) {
            // A non-null handler means a post was already made, so repeated resumes do not stack
            // extra page moves.
            if (handler == null) {
                handler = Handler(Looper.getMainLooper())
                handler?.postDelayed({
                    viewPager.apply {
                        currentItem = currentItem + 1
                    }
                }, 5_000)
            }
        }
    }
}
