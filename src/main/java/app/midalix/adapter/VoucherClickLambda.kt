/*
 * Turns a voucher cell click into a ToggleChange event carrying the item and its position, sent to
 * the adapter's event handler.
 */
package app.midalix.adapter

import widget.midalix.com.widget.model.voucherselection.LPVoucherItemState

class VoucherClickLambda(val adapter: VoucherSelectionAdapter): Function2<LPVoucherItemState, Int, Unit> {
    override fun invoke(item: LPVoucherItemState, position: Int) {
        adapter.events.invoke(ToggleChange(item, position))
    }
}
