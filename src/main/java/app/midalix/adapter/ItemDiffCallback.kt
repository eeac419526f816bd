/*
 * Feeds two item lists to DiffUtil. Item identity is delegated to the owning adapter's
 * areItemsTheSame, while content equality uses equals. This lets DiffUtil tell a changed row from
 * a replaced one.
 */
package app.midalix.adapter

import androidx.recyclerview.widget.DiffUtil

class ItemDiffCallback(val adapter: BaseListAdapter, val oldItems: List<Any?>, val newItems: List<Any?>) : DiffUtil.Callback() {

    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        return oldItems[oldItemPosition] == newItems[newItemPosition]

    }

    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        return adapter.areItemsTheSame(oldItems[oldItemPosition], newItems[newItemPosition])
    }

    override fun getNewListSize(): Int {
        return newItems.size
    }

    override fun getOldListSize(): Int {
        return oldItems.size
    }
}
