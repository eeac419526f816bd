package app.midalix.ui

import scan.ScannedCode

/**
 * Forwards each code with a non-null value to onScanned, in list order.
 */
class ResultCollector(val resultHolder: QrCodeAnalyzer) : (List<ScannedCode>) -> Unit {
    override fun invoke(codes: List<ScannedCode>) {
        for (code in codes) {
            val value = code.value
            if (value != null) {
                resultHolder.listener.callback.onScanned(value)
            }
        }
    }
}
