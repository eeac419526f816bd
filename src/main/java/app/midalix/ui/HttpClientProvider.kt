package app.midalix.ui

import com.google.mlkit.vision.barcode.BarcodeScanner
import com.google.mlkit.vision.barcode.BarcodeScannerOptions
import com.google.mlkit.vision.barcode.BarcodeScanning

object HttpClientProvider : () -> BarcodeScanner {

    /**
     * Each call builds new options and passes them to BarcodeScanning.getClient.
     */
    override fun invoke(): BarcodeScanner {
        val options = BarcodeScannerOptions.Builder().setBarcodeFormats(256).build()
        return BarcodeScanning.getClient(options)
    }
}
