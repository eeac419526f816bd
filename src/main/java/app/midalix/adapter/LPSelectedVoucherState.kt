/*
 * Holds the label, currency and total amount shown for one selected voucher.
 */
package app.midalix.adapter

data class LPSelectedVoucherState(val text : String, val currency : String, val totalAmount: Double)
