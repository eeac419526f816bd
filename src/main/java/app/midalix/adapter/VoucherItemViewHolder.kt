/*
 * Shows one voucher's selection state in a cell and reports taps on the cell container. The click
 * listener is set once per holder. It looks up the adapter's item at the holder's current position
 * when tapped, so it reflects the current list rather than the item seen at bind time.
 */
package app.midalix.adapter

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.midalix.databinding.VoucherItemBinding
import app.resources.StringResourceIds
import com.bumptech.glide.Glide
import widget.midalix.com.widget.model.voucherselection.LPVoucherItemState
import widget.midalix.com.widget.model.voucherselection.LpVoucherItemStatus
import widget.midalix.com.widget.utility.Tracer

class VoucherItemViewHolder(adapter: VoucherSelectionAdapter,
                            val binding: VoucherItemBinding,
                            onClick: VoucherClickLambda)
                            : RecyclerView.ViewHolder(binding.root) {

    init {
        // The position is read at tap time, since a recycled holder can be showing a different row
        // than when it was created.
        binding.container.setOnClickListener { view ->
            Tracer.onClickEnter(view)
            try {
                onClick.invoke(
                    adapter.items[adapterPosition] as LPVoucherItemState,
                    adapterPosition
                )
            } finally {
                Tracer.onClickExit()
            }
        }
    }

    fun bind(state: LPVoucherItemState) {

        Glide.with(binding.root.context)
            .load(state.image)
            .into(binding.imgVoucher)

        binding.tvVoucherName.text = state.name
        binding.tvVoucherContent.text = state.description
        binding.tvExpDate.text = binding.root.context.getString(StringResourceIds.lp_valid_till, state.expiryDateString)
        // The activated look marks a selected voucher. The enabled state is turned off for
        // disabled or exceeded vouchers, so both flags can change together on one bind.
        binding.ivStatus.isActivated = state.status == LpVoucherItemStatus.Selected
        binding.ivStatus.isEnabled = !state.status.isDisabledOrExceeded
        // The note shows only for disabled or exceeded vouchers. Its text is set on every bind
        // anyway: Exceeded gets the exceed note and every other status gets the disable note.
        binding.tvDisableNotes.visibility = if (state.status.isDisabledOrExceeded)  View.VISIBLE else View.GONE
        binding.tvDisableNotes.text = binding.root.context.getString(if (state.status == LpVoucherItemStatus.Exceeded)
            StringResourceIds.lp_voucher_exceed_note else StringResourceIds.lp_disable_note)
    }
}
