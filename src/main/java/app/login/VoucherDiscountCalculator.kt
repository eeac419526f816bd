/*
 * Adds up the discounts from a list of vouchers for one amount, casting each element to LPVoucher.
 * A "%" voucher takes that percent of the amount, rounded by its round type and limited by a
 * positive max cap. Any other voucher adds its factor as a fixed value. A factor that does not
 * parse as a number adds nothing.
 */
package app.login

import java.math.BigDecimal
import java.math.RoundingMode
import widget.midalix.com.widget.model.LPVoucher

class VoucherDiscountCalculator(
  private val amount: Double,
  var vouchers: List<*>,
) {

    /**
     * @return total Value of the all the available vouchers.
     */
    val totalVoucherValue: Double
      get() {
        var totalVoucherValue = 0.0
        for (obj in vouchers) {
          val voucher = obj as LPVoucher

          val voucherDiscount = if (voucher.factor_type == "%") {
            val percentValue: Double? = voucher.factor.toDoubleOrNull()
            percentValue?.run {
              val factor = voucher.round_type
              val maxCap = voucher.max_cap.toDoubleOrNull()
              computeDiscount(percentValue, factor, maxCap)
            }
          } else {
            voucher.factor.toDoubleOrNull()
          }

          voucherDiscount?.run { totalVoucherValue += this }
        }
        return totalVoucherValue
      }

  @Throws(Exception::class)
  private fun computeDiscount(
    percentValue: Double,
    factor: String,
    maxCap: Double?,
  ): Double {
    // The BigDecimal is built from the double's printed digits. Example: 15% of 50.5 gives 7.575,
    // which "R" rounds to 7.58, "A" to 7.57, "U" to 8 and "D" to 7; a max cap of 5 would return
    // 5.0. An unknown round type throws out of totalVoucherValue.
    val discount = BigDecimal((percentValue * amount / 100).toString())

    val decimal =
      when (factor) {
        "U" -> discount.setScale(0, RoundingMode.UP)
        "R" -> discount.setScale(2, RoundingMode.HALF_UP)
        "A" -> discount.setScale(2, RoundingMode.DOWN)
        "D" -> discount.setScale(0, RoundingMode.DOWN)
        else -> throw Exception("rounding Type is not correct")
      }

    val factorValue = decimal.toDouble()

    if (maxCap != null && maxCap > 0) { // Max_cap has to be greater than 0
      return if (factorValue > maxCap) maxCap else factorValue
    }
    return factorValue
  }
}
