package app.payment

import androidx.lifecycle.LifecycleOwner
import app.midalix.ui.PaymentQrFragment
import app.midalix.ui.WalletBalanceObserver
import com.iap.android.mppclient.basic.AlipayPlusClient
import com.iap.android.mppclient.basic.model.InquireQuoteParams
import com.iap.android.mppclient.basic.model.InquireQuoteResult
import widget.midalix.com.widget.model.LPGlobalSingleton
import widget.midalix.com.widget.model.LPQrRegion
import widget.midalix.com.widget.utility.QrRegionLoader

class QuotePresenter(view: PaymentQrFragment) {
    var view: PaymentQrFragment? = view
    var client: AlipayPlusClient? = AlipayPlusClient.getInstance()
    var global: LPGlobalSingleton? = LPGlobalSingleton.getInstance()
    private var lifecycle: LifecycleOwner? = null
    /**
     * Resolved on first access and then cached. If view is null by then, the empty list stays for
     * this presenter's lifetime.
     */
    val regions by lazy {
        val current = view
        if (current != null) QrRegionLoader.loadQrRegions(current.requireContext()).filterIsInstance<LPQrRegion>() else emptyList()
    }
    var countryCode = "SG"

    var quoteResult: InquireQuoteResult? = null

    /** The linked stored-value accounts the home screen loaded; each change shows the balance again. */
    val contextInfo get() = global?.liquidResponseCardLiveData

    /** Asks Alipay+ for the rate of the region's currency to SGD when the region pays in another currency. */
    fun getQuoteFromGlobalVM() {
        val region = regions.firstOrNull { it.countryCode == countryCode } ?: return
        if (region.currencyCode == "SGD") return
        val params = InquireQuoteParams()
        params.sellCurrency = "SGD"
        params.buyCurrency = region.currencyCode
        client?.inquireQuote(params, QuoteCallback(this, params))
    }

    /** Shows the balance of the linked stored-value account that the home screen loaded. */
    fun getHomepageBalanceFromGlobalVM() {
        val fragment = view ?: return
        WalletBalanceObserver(fragment)(global?.liquidResponseCard?.firstOrNull()?.linked_liquid_account?.balance)
    }
}
