/*
 * Renders a voucher-selection state into the fragment's views and adapter. It first writes the
 * summary texts. It then diffs the adapter's old items against the new list before replacing them.
 * Last, it sets the footer: a loading placeholder, a load-more row or none. The adapter is fully
 * refreshed only when the footer changes.
 */
package app.midalix.ui

import app.midalix.adapter.EmptyCardsPlaceholder
import app.midalix.adapter.Show
import app.resources.StringResourceIds
import widget.midalix.com.widget.model.voucherselection.LPVoucherSelectionState
import widget.midalix.com.widget.utility.AmountFormatter
import androidx.recyclerview.widget.DiffUtil
import app.midalix.adapter.ItemDiffCallback
import kotlin.math.min

/**
 * 负责将状态变化渲染到 UI 上
 */
class VoucherStateRenderer(private val fragment: VoucherSelectionFragment) : (LPVoucherSelectionState) -> Unit {
    override fun invoke(state: LPVoucherSelectionState) {
        // binding must be non-null, so this must run only while the view exists.
        val binding = fragment.binding!!

        // Update summary
        binding.selectedCount.text = fragment.getString(
            StringResourceIds.lp_selected_vouchers,
            state.selectedVouchers.size.toString()
        )
        binding.totalAmount.text =
            fragment.getString(StringResourceIds.lp_sgd_amount, AmountFormatter.formatSingaporeAmount(state.totalVoucherAmount))

        binding.paymentAmount.text =
            fragment.getString(StringResourceIds.lp_sgd_amount, AmountFormatter.formatSingaporeAmount(state.paymentAmount))

        binding.displayingCount.text = fragment.getString(
            StringResourceIds.lp_displaying_vouchers,
            state.data.size.toString(),
            state.totalCount.toString()
        )


        // When everything is selected, the button offers unselect with the selected count;
        // otherwise, it offers select all with the loaded count.
        binding.btnSelectAll.text = if (state.isSelectAll()) {
            fragment.getString(StringResourceIds.lp_unselect_all, "${state.selectedVouchers.size}")
        } else {
            fragment.getString(StringResourceIds.lp_select_all, "${state.data.size}")
        }

        // Update adapter data
        val adapter = fragment.adapter
        val data = state.data
        val currentItem = adapter.items
        // The diff must be computed against the old items before adapter.items is replaced.
        val diff = DiffUtil.calculateDiff(ItemDiffCallback(adapter, currentItem, data))
        adapter.items = data
        diff.dispatchUpdatesTo(adapter)


        // Update footer state
        val newFooter =
            if (state.isLoading) EmptyCardsPlaceholder.instance
            else if (state.totalCount > state.data.size) Show(
                fragment.getString(
                    StringResourceIds.lp_load_more_vouchers,
                    min(fragment.viewModel.pageSize, state.totalCount - state.data.size).toString()
                )
            ) else null

        // This comparison skips a full refresh when the footer stays the same.
        if (adapter.footerState != newFooter) {
            adapter.footerState = newFooter
            adapter.notifyDataSetChanged()
        }
    }


}
