/*
 * Feeds a two-page pager inside TopUpFragment, building each page's fragment afresh from a
 * supplier keyed by position.
 */
package app.midalix.adapter

import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import app.midalix.ui.TopUpFragment

class TabPagerAdapter(
        fragment: TopUpFragment
) : FragmentStateAdapter(fragment) {

    private val fragments: Map<Int, () -> Fragment?> = mapOf(
            0 to { DefaultInstanceSupplier.INSTANCE.invoke() as Fragment },
            1 to { SecondaryInstanceSupplier.INSTANCE.invoke() as Fragment }
    )

    override fun createFragment(position: Int): Fragment {
        // Any position other than 0 or 1 has no supplier and throws IndexOutOfBoundsException.
        return fragments[position]?.invoke() ?: throw IndexOutOfBoundsException()
    }

    override fun getItemCount(): Int = fragments.size
}
