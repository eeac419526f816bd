/*
 * Extension functions that classify a payment validation's discounts by state string: a discount
 * is valid unless failed or not applied, and valid ones are split by cash category, joined into
 * ids or summed.
 */
package widget.midalix.com.widget.model.payvalidate

fun LPPaymentValidateResponse.checkAllVouchersValid(): Boolean {
    // True when no discount is invalid, so an empty list also yields true.
    return discounts.firstOrNull { !it.isValid } == null
}

fun LPPaymentValidateResponse.discountIds(): String {
    return discounts.filter { it.isValid }
        .joinToString(",") { it.discount_item.id }
}

fun LPPaymentValidateResponse.getCashVouchers(): List<LPDiscountValidateResponse> {
    return discounts.filter {
        it.discount_item.voucher_category == "CASH" && it.isValid
    }
}

fun LPPaymentValidateResponse.getDiscountVouchers(): List<LPDiscountValidateResponse> {
    return discounts.filter {
        it.discount_item.voucher_category != "CASH" && it.isValid
    }
}

fun LPPaymentValidateResponse.isOverApplied(): Boolean {
    return discounts.firstOrNull { it.state == STATE_OVERAPPLIED } != null
}

fun LPPaymentValidateResponse.overAppliedAmount(): Double {
    // Adds the unused part of each over-applied voucher, e.g. voucher 50.0 with discount 30.0 adds
    // 20.0.
    return discounts.filter { it.state == STATE_OVERAPPLIED }
        .sumOf { it.voucher_amount - it.discount_amount }
}

fun LPPaymentValidateResponse.allValidVouchers(): List<LPDiscountValidateResponse> {
    return discounts.filter { it.isValid }
}

/**
 * Over-applied discounts still count as valid here.
 */
private val LPDiscountValidateResponse.isValid: Boolean
    get() = state != STATE_FAILED && state != STATE_NOT_APPLIED

fun List<LPDiscountValidateResponse>.totalAmount(): Double {
    var amount = 0.0
    forEach { amount += it.discount_amount }
    return amount
}

private val STATE_FAILED = "FAILED"
private val STATE_NOT_APPLIED = "NOT_APPLIED"
private val STATE_OVERAPPLIED = "OVER_APPLIED"
