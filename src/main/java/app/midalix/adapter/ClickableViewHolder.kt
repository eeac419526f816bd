/*
 * Holds a voucher footer binding whose whole root view runs the given click callback.
 */
package app.midalix.adapter

import app.midalix.databinding.VoucherFooterBinding
import androidx.recyclerview.widget.RecyclerView

class ClickableViewHolder(
    val binding: VoucherFooterBinding,
    onClick: () -> Unit
): RecyclerView.ViewHolder(binding.root) {
    init {
        binding.root.setOnClickListener {
            onClick.invoke()
        }
    }

}
