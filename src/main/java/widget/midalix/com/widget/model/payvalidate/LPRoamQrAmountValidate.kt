/*
 * Holds a QR amount validated between a source and destination currency, with loading amounts, the
 * exchange rates applied and untyped fee items.
 */
package widget.midalix.com.widget.model.payvalidate

data class LPRoamQrAmountValidate(
    val srcAmount: Double,
    val srcCurrencyCode: String,
    val dstAmount: Double,
    val dstCurrencyCode: String,
    val custAmtUnloaded: Double,
    val networkLoadingAmount: Double,
    val issuerProcessorLoadingAmount: Double,
    val exchangeRates: List<ExchangeRate>,
    val feeItems: List<Any>
) {
    data class ExchangeRate(
        val baseCurrencyCode: String,
        val quotedCurrencyCode: String,
        val rate: Double,
        val currencyExponent: Int
    )
}
