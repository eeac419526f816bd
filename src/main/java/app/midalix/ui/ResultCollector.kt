/*
 * Passes each scanned code's non-null raw value, in list order, to the analyzer's onQrCodeScanned,
 * skipping codes with no raw value.
 */
package app.midalix.ui

import com.google.mlkit.vision.barcode.common.Barcode as ScannedCode

class ResultCollector(val resultHolder: QrCodeAnalyzer) : (List<ScannedCode>) -> Unit {
    override fun invoke(codes: List<ScannedCode>) {
        for (code in codes) {
            val value = code.rawValue
            if (value != null) {
                resultHolder.onQrCodeScanned(value)
            }
        }
    }
}
