/*
 * Pushes generated barcode and QR bitmaps into the views of a PaymentQrFragment. It caches them on
 * the fragment and labels them with the first payment code from its response.
 */
package app.midalix.ui

import android.graphics.Bitmap
import widget.midalix.com.widget.model.LPPaymentCodeInfo

class PaymentCodeViewBinder(private val activity: PaymentQrFragment) {

    fun showBarCode(barCodeImage: Bitmap) {
        activity.ivBarCode.isEnabled = true
        activity.ivBarCode.setImageBitmap(barCodeImage)
        val paymentCode : String = (activity.lpPaymentCodeResponse.payment_code_info_list.get(0) as LPPaymentCodeInfo).payment_code
        // Only the first four characters stay visible: a code 12345678 shows as 1234****.
        // showBarQrCode, by contrast, shows the full code.
        activity.tvBarcodeData.text = paymentCode.take(4)+"****"
        activity.gpBarcodeData.isEnabled = true
    }

    fun showQrCode(qrImage: Bitmap) {
        activity.ivQr.isEnabled = true
        activity.qrBitmapImage = qrImage
        activity.ivQr.setImageBitmap(qrImage)
        activity.ivQrDialog.setImageBitmap(activity.qrBitmapImage)
    }

    fun showBarQrCode(barCodeImage: Bitmap) {
        activity.barCodeBitmapImage = barCodeImage
        activity.ivBarQr.setImageBitmap(barCodeImage)
        activity.qrValue.text = (activity.lpPaymentCodeResponse.payment_code_info_list.get(0) as LPPaymentCodeInfo).payment_code
    }
}
