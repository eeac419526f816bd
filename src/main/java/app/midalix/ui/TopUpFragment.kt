/*
 * Builds a top-up screen with a tab strip over a ViewPager2 whose pages come from TabPagerAdapter.
 * TabLayoutMediator links the two, so swiping and tab taps stay in step, and it asks
 * configureTabTitle for each tab's label by page position. The home/up menu item is routed to the
 * activity's back handling.
 */
package app.midalix.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.viewpager2.widget.ViewPager2
import app.midalix.adapter.TabPagerAdapter
import app.resources.LayoutResources
import app.resources.StringResourceIds
import app.resources.ViewIds
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator

class TopUpFragment : BaseFragment() {
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        val root = inflater.inflate(LayoutResources.lp_fragment_topup, container, false)

        val tabs = root.findViewById<TabLayout>(ViewIds.vp_tabs)
        // The inflated view has no parent yet, so rootView resolves to root itself and both
        // lookups search the same hierarchy.
        val viewPager2 = root.rootView.findViewById<ViewPager2>(ViewIds.vp_top_up)
        viewPager2.adapter = TabPagerAdapter(this)

        // The adapter must be set before attach(), because TabLayoutMediator throws when the pager
        // has no adapter.
        TabLayoutMediator(tabs, viewPager2) { tab, position -> configureTabTitle(tab, position) }.attach()
        return root
    }

    /**
     * Only positions 0 and 1 get a title; any further page would get a null, untitled tab.
     */
    private fun configureTabTitle(tab: TabLayout.Tab, position: Int) {
        tab.setText(
            when (position) {
                0 -> {
                    getString(StringResourceIds.lp_qr_code)
                }
                1 -> {
                    getString(StringResourceIds.lp_via_vpa)
                }
                else -> null
            },
        )
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?,
    ) {
        super.onViewCreated(view, savedInstanceState)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                // Returning true marks the item as consumed, so the superclass never sees it.
                requireActivity().onBackPressed()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }
}
