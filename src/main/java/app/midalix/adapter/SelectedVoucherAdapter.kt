/*
 * Shows each selected voucher as a row with its label and its total as a negative formatted price.
 * Rows are inflated from the selected voucher cell layout and bound through
 * SelectedVoucherViewHolder. Items from BaseListAdapter are cast to LPSelectedVoucherState, and
 * two rows count as the same item when they are equal.
 */
package app.midalix.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.resources.LayoutResources
import app.resources.StringResourceIds
import app.databinding.SelectedVoucherBinding
import widget.midalix.com.widget.utility.AmountFormatter

class SelectedVoucherAdapter(items: List<LPSelectedVoucherState>) : BaseListAdapter(items){
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val layoutInflater = LayoutInflater.from(parent.context)
        val view = layoutInflater.inflate(LayoutResources.lp_selected_voucher_cell, parent, false)
        val binding = SelectedVoucherBinding.bind(view)
        return SelectedVoucherViewHolder(binding)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = items[position] as LPSelectedVoucherState
        with ((holder as SelectedVoucherViewHolder)) {
            binding.label.text = item.text
            // The Double total goes to the formatter as its string form; for example, 12.5 is
            // passed as "12.5", and the whole formatted price gets a leading minus sign.
            binding.value.text = "-${
            itemView.context.getString(
                StringResourceIds.lp_price_space,
                item.currency,
                AmountFormatter.formatAmount(item.currency, item.totalAmount.toString()))
            }"
        }
    }

    override fun areItemsTheSame(oldItem: Any?, newItem: Any?): Boolean {
        return oldItem == newItem
    }
}
