/*
 * An adapter event that carries a voucher item together with its list index.
 */
package app.midalix.adapter

import widget.midalix.com.widget.model.voucherselection.LPVoucherItemState

data class ToggleChange(
    val item: LPVoucherItemState,
    val index: Int,
) : AdapterEvent()
