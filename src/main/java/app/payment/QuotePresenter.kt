package app.payment

import androidx.lifecycle.t_2
import app.midalix.ui.PaymentQrFragment
import com.iap.android.mppclient.basic.AlipayPlusClient
import com.iap.android.mppclient.basic.model.InquireQuoteResult
import widget.midalix.com.widget.model.LPGlobalSingleton
import widget.midalix.com.widget.utility.QrRegionLoader

class QuotePresenter(view: PaymentQrFragment) {
    var view: PaymentQrFragment? = view
    private val client = AlipayPlusClient.getInstance()
    private val global = LPGlobalSingleton.getInstance()
    private var lifecycle: t_2? = null
    /**
     * Resolved on first access and then cached. If view is null by then, the empty list stays for
     * this presenter's lifetime.
     */
    private val contextInfo by lazy {
        val current = view
        if (current != null) QrRegionLoader.loadQrRegions(current.requireContext()) else emptyList()
    }
    private var countryCode = "SG"

    var quoteResult: InquireQuoteResult? = null
}
