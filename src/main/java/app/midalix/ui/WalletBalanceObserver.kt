/*
 * Observer for the wallet balance string on the payment QR screen. It shows the card footer only
 * when the balance is non-empty. It then formats the balance as an SGD amount, or clears the text
 * when the balance is null.
 */
package app.midalix.ui

import android.view.View
import app.resources.StringResourceIds
import widget.midalix.com.widget.utility.AmountFormatter

class WalletBalanceObserver(private val fragment: PaymentQrFragment) : kotlin.Function1<String?, kotlin.Unit> {
    override fun invoke(str: String?) {
        var value = 0.0
        val balance = str
        // Both null and "" hide the footer.
        if (balance.isNullOrEmpty()) {
            fragment.layoutCardFooter.visibility = View.GONE
        } else {
            fragment.layoutCardFooter.visibility = View.VISIBLE
        }
        var balanceValue: Double
        fragment.tvBalanceSgd.text =
                if (balance == null) null
                else  {
                    try {
                        // Thousands separators are removed before parsing; for example, "1,234.50"
                        // becomes 1234.5.
                        balanceValue = balance.replace(",", "").toDouble()
                    } catch (e: NumberFormatException) {
                        e.message?.also {  }
                        // Text that cannot be parsed, including "", is shown as 0.0.
                        balanceValue = value
                    }
                    fragment.getString(
                            StringResourceIds.lp_sgd_amount,
                            AmountFormatter.formatSingaporeAmount(balanceValue)
                    )
                }
    }
}
