/*
 * Hosts a BlockAccountFragment in a screen with a toolbar and a close menu. onCreate inflates a
 * container layout, builds the binding from it, attaches it as content, sets up the toolbar and
 * then places the fragment into the container. The content must be set before the transaction so
 * that the container the fragment targets belongs to the activity's view tree.
 */
package widget.midalix.com.widget.activity

import android.os.Bundle
import android.view.Menu
import android.widget.FrameLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.viewbinding.ViewBindings
import databinding.BlockAccountBinding
import app.midalix.ui.BlockAccountFragment
import app.resources.LayoutResources
import app.resources.MenuResources
import app.resources.StringResourceIds
import app.resources.ViewIds
import app.callbacks.BaseActivityCallbacks

class LPBlockAccountActivity : BaseActivityCallbacks() {

    private lateinit var binding: BlockAccountBinding

    override fun getTitleResId(): Int = StringResourceIds.lp_block_account

    @Suppress("CAST_NEVER_SUCCEEDS")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val rootView = layoutInflater.inflate(LayoutResources.lp_fragment_activity, null, false)

        // Throws a NullPointerException naming the id if fragment_container is missing; a root
        // that is not a CoordinatorLayout fails the cast.
        binding = BlockAccountBinding(
            root = rootView as CoordinatorLayout,
            fragmentContainer = ViewBindings.findChildViewById<FrameLayout>(rootView, ViewIds.fragment_container)
                ?: throw NullPointerException("Missing required view with ID: ${rootView.resources.getResourceName(ViewIds.fragment_container)}")
        )
        setContentView(binding.root)
        setupToolbar(true)

        // Targets the container by the id read from the binding; commit schedules the transaction
        // rather than running it immediately.
        supportFragmentManager.beginTransaction()
            .replace(binding.fragmentContainer.id, BlockAccountFragment())
            .commit()
    }

    /**
     * Returning true makes the inflated close menu visible.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(MenuResources.lp_menu_close, menu)
        return true
    }
}
