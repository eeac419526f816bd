/*
 * Supplies one blank full-size view per banner item, so a pager can show as many empty pages as
 * there are banners. submitList swaps the list and redraws every page, and binding sets nothing.
 */
package app.midalix.adapter

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

class PlaceholderAdapter: RecyclerView.Adapter<PlaceholderViewHolder2>() {
    /**
     * Starts with one default item, so a single blank page shows before any list is submitted.
     */
    private var items: List<BannerItem> = listOf(BannerItem.DEFAULT)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PlaceholderViewHolder2 {
        val view = View(parent.context)
        view.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        return PlaceholderViewHolder2(view)
    }

    override fun getItemCount(): Int = items.size

    fun submitList(list: List<BannerItem>) {
        items = list
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: PlaceholderViewHolder2, position: Int) {
        // nothing to bind
    }
}
