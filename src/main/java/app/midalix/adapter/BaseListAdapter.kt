package app.midalix.adapter

/**
 * Holds an untyped item list. Subclasses cast the items and decide identity for diffing.
 */
abstract class BaseListAdapter(var items: List<Any?>) : androidx.recyclerview.widget.RecyclerView.Adapter<androidx.recyclerview.widget.RecyclerView.ViewHolder>() {

    override fun getItemCount(): Int {
        return items.size
    }

    abstract fun areItemsTheSame(oldItem: Any?, newItem: Any?): Boolean

    /** Replaces the list; only a list with other items than the current one redraws. */
    fun submitList(list: List<Any?>) {
        if (list.size == items.size && list.indices.all { areItemsTheSame(items[it], list[it]) }) return
        items = list
        notifyDataSetChanged()
    }
}
