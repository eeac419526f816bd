/*
 * Lists selectable vouchers with an optional footer row after the last voucher. A non-null
 * footerState adds one extra row at index items.size, which uses view type 1 while vouchers use 0.
 * Voucher cells send taps through VoucherClickLambda to the events handler, and items are replaced
 * through the inherited submitList.
 */
package app.midalix.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.midalix.databinding.VoucherFooterBinding
import app.midalix.databinding.VoucherItemBinding
import app.midalix.ui.VoucherEventHandler
import app.resources.LayoutResources
import widget.midalix.com.widget.model.voucherselection.LPVoucherItemState

class VoucherSelectionAdapter(@JvmField val events: VoucherEventHandler) : BaseListAdapter(listOf<Any?>()){

    /**
     * Setting this does not notify the adapter by itself. The row count and the footer's look only
     * change on the next bind or count query.
     */
    var footerState: EmptyPlaceholderBase? = null

    override fun areItemsTheSame(oldItem: Any?, newItem: Any?): Boolean {
        // Identity is the voucher's rawData id, so an updated state of the same voucher counts as
        // the same item. Both values must be LPVoucherItemState.
        return (oldItem as LPVoucherItemState).rawData.id == (newItem as LPVoucherItemState).rawData.id
    }

    override fun getItemCount(): Int {
        // For example, 3 vouchers plus a footer state give 4 rows, with the footer at position 3.
        return items.size + if (footerState != null) 1 else 0
    }

    override fun getItemViewType(position: Int): Int {
        // Only the position right after the last voucher is the footer; every other position is a
        // voucher cell.
        return if (position == items.size) footerViewType
        else  0
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is VoucherItemViewHolder) {
            holder.bind(items[position] as LPVoucherItemState)
        }
        else if (holder is ClickableViewHolder) {
            val state = footerState
            // A footer holder bound while the state is null hides its root view.
            if (state == null) {
                holder.binding.root.visibility = View.GONE
                return
            }
            // The progress indicator shows only for the shared EmptyCardsPlaceholder instance. The
            // text shows only for a Show state, which also supplies its text.
            holder.binding.progress.visibility = if (state == EmptyCardsPlaceholder.instance) View.VISIBLE else View.GONE
            holder.binding.textView.visibility = if (state is Show) View.VISIBLE else View.GONE
            if (state is Show) {
                holder.binding.textView.text = state.text
            }
        }
    }

    /**
     * The voucher cell view type is the literal 0, so this value must stay different from it.
     */
    val footerViewType: Int = 1

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)

        if (viewType == footerViewType) {
            val binding = VoucherFooterBinding.bind(inflater.inflate(LayoutResources.lp_voucher_selection_item_footer, parent, false))
            return ClickableViewHolder(binding, CallbackInvoker(this))
        }

        val binding = VoucherItemBinding.bind(inflater.inflate(LayoutResources.lp_voucher_item_cell, parent, false))
        // Each voucher holder gets its own click lambda bound to this adapter, which forwards taps
        // to the events handler.
        return VoucherItemViewHolder(this, binding, VoucherClickLambda(this))
    }
}
