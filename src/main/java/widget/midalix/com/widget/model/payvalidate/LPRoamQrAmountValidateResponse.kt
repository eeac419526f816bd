/*
 * Holds the JSON reply of a roam QR amount check and turns it into the LPRoamQrAmountValidate
 * model. Jackson fills the fields, then toModel swaps each null for zero or an empty string.
 */
package widget.midalix.com.widget.model.payvalidate

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

/**
 * Every field has a default, so a reply missing any key still deserializes.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
data class LPRoamQrAmountValidateResponse(
    val src_amount: Double? = null,
    val src_currency_code: String? = null,
    val dst_amount: Double? = null,
    val dst_currency_code: String? = null,
    val cust_amt_unloaded: Double? = null,
    val network_loading_amount: Double? = null,
    val issuer_processor_loading_amount: Double? = null,
    val exchange_rates: List<ExchangeRate> = emptyList(),
    val fee_items: List<Any> = emptyList()
) {
    /**
     * Each rate entry also skips unknown keys.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    data class ExchangeRate(
        val base_currency_code: String? = null,
        val quoted_currency_code: String? = null,
        val rate: Double? = null,
        val currency_exponent: Int? = null
    )

    /**
     * The fee items are passed through as they are, with no mapping.
     */
    fun toModel(): LPRoamQrAmountValidate = LPRoamQrAmountValidate(
        srcAmount = src_amount ?: 0.0,
        srcCurrencyCode = src_currency_code ?: "",
        dstAmount = dst_amount ?: 0.0,
        dstCurrencyCode = dst_currency_code ?: "",
        custAmtUnloaded = cust_amt_unloaded ?: 0.0,
        networkLoadingAmount = network_loading_amount ?: 0.0,
        issuerProcessorLoadingAmount = issuer_processor_loading_amount ?: 0.0,
        exchangeRates = exchange_rates.map {
            /**
             * The arguments are positional, so their order must match the model's constructor.
             */
            LPRoamQrAmountValidate.ExchangeRate(
                it.base_currency_code ?: "",
                it.quoted_currency_code ?: "",
                it.rate ?: 0.0,
                it.currency_exponent ?: 0
            )
        },
        feeItems = fee_items
    )
}
