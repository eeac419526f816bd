package databinding

import android.widget.FrameLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.viewbinding.ViewBinding

/** View binding of the block-account activity (lp_fragment_activity): its root and fragment container. */
class BlockAccountBinding(private val root: CoordinatorLayout, val fragmentContainer: FrameLayout) : ViewBinding {
    override fun getRoot(): CoordinatorLayout = root
}
