/*
 * Handles an Alipay+ quote reply: on success it stores the result on the presenter and shows the
 * FX header for the params' currencies.
 */
package app.payment

import com.iap.android.mppclient.basic.callback.Callback
import com.iap.android.mppclient.basic.model.InquireQuoteParams
import com.iap.android.mppclient.basic.model.InquireQuoteResult

class QuoteCallback(
    private val presenter: QuotePresenter,
    private val params: InquireQuoteParams
) : Callback<InquireQuoteResult> {

    override fun onFailure(status: String?, message: String?) {
        // Failures with a null message are not shown to the view.
        message?.let {
            presenter.view?.onFailure(it, 0L)
        }
    }

    override fun onSuccess(result: InquireQuoteResult) {
        presenter.quoteResult = result
        presenter.view?.showFxHeader(params.buyCurrency, params.sellCurrency, result)
    }
}
