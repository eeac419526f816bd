/*
 * CameraX analyzer that passes each camera frame to ML Kit barcode scanning. Found results go to
 * ResultCollector, and the frame is closed once scanning completes.
 */
package app.midalix.ui

import androidx.annotation.OptIn
import androidx.camera.core.ExperimentalGetImage
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageProxy
import com.google.mlkit.vision.barcode.BarcodeScanning
import com.google.mlkit.vision.common.InputImage

class QrCodeAnalyzer(val onQrCodeScanned: QrResultForwarder) : ImageAnalysis.Analyzer {
    /**
     * The scanner client is created on the first analysed frame and then reused.
     */
    private val barcodeScanner by lazy { BarcodeScanning.getClient() }

    @OptIn(ExperimentalGetImage::class)
    override fun analyze(imageProxy: ImageProxy) {
        val mediaImage = imageProxy.image
        // Every path closes the ImageProxy; CameraX does not deliver further frames until the
        // current one is closed.
        if (mediaImage != null) {
            val image = InputImage.fromMediaImage(mediaImage, imageProxy.imageInfo.rotationDegrees)
            // The complete listener runs after success or failure, so the frame is released in
            // both cases.
            barcodeScanner.process(image)
                    .addOnSuccessListener(ResultCollector(this))
                    .addOnCompleteListener { _ ->
                        imageProxy.close() // 关闭当前ImageProxy
                    }
        } else {
            imageProxy.close() // 关闭当前ImageProxy
        }
    }
}
