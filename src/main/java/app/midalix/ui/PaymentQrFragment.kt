/*
 * Shows a payment code as a QR code and a CODE_128 barcode, and moves on to a result screen or
 * closes the activity as the payment status changes. onCreateView binds the views and builds a
 * full-screen dialog. onViewCreated then creates the presenters and asks for the code. Results
 * come back through onSuccess and onFailure: a code response starts two pollers and draws three
 * bitmaps, a payment request with status "F" or "A" opens PaymentResultFragment, and a
 * pickup-order response shows an expiry message. onDestroyView cancels the polling job and unhooks
 * the presenters, so the presenters are only valid between onViewCreated and onDestroyView.
 */
package app.midalix.ui

import android.app.Dialog
import android.content.DialogInterface
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Matrix
import android.os.Bundle
import android.preference.PreferenceManager
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ListView
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.MultiFormatWriter
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel
import com.iap.android.mppclient.basic.AlipayPlusClient
import com.iap.android.mppclient.basic.model.InquireQuoteResult
import com.iap.android.mppclient.basic.model.MPPAcceptanceMarkLogo
import app.campaign.ResultCallback
import app.midalix.adapter.AcceptanceMarkAdapter
import app.payment.PaymentContext
import app.payment.PaymentPresenter2
import app.payment.QuotePresenter
import app.resources.LayoutResources
import app.resources.StringResourceIds
import app.resources.ViewIds
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import widget.midalix.com.widget.activity.LPQRActivity
import widget.midalix.com.widget.model.LPCard
import widget.midalix.com.widget.model.LPPaymentCodeResponse
import widget.midalix.com.widget.model.LPPaymentRequest
import widget.midalix.com.widget.model.LPPickupOrderResponse
import widget.midalix.com.widget.model.LPQRData
import widget.midalix.com.widget.utility.AmountFormatter
import widget.midalix.com.widget.utility.DeviceKeyProvider
import widget.midalix.com.widget.utility.LPUtils
import widget.midalix.com.widget.utility.ThumbnailHolder
import widget.midalix.com.widget.view.LPButton
import widget.midalix.com.widget.view.LPProgressBar
import widget.midalix.com.widget.view.LPTextView
import java.util.EnumMap

class PaymentQrFragment : BaseFragment(), ResultCallback {

    /**
     * Main-thread scope that is the parent of the expiry poller. Cancelling it on a final status
     * also cancels generateQrJob and the status poller that runs under that job.
     */
    val coroutineScope = CoroutineScope(Dispatchers.Main)
    private lateinit var progressBar: LPProgressBar
    private lateinit var countryCode: String
    private lateinit var lpPaymentResponse: LPPaymentRequest
    lateinit var lpPaymentPresenter: PaymentPresenter2
    /**
     * Toggled by onBarcodeDataClick. When it is true, tvBarcodeData shows the full payment code;
     * when it is false, it shows the first four characters followed by "****".
     */
    private var isCardMasked = false
    lateinit var tvBarcodeData: LPTextView
    lateinit var ivBarCode: ImageView
    lateinit var ivQr: ImageView
    private lateinit var ivClose: ImageView
    private lateinit var btnScan: LPButton
    private lateinit var logoList: ListView
    private lateinit var lpToolbarTitle: LPTextView
    /**
     * Set only in onSuccess, so onBarcodeDataClick throws UninitializedPropertyAccessException if
     * it runs before a code response has arrived.
     */
    lateinit var lpPaymentCodeResponse: LPPaymentCodeResponse
    private lateinit var dialog: Dialog
    lateinit var ivQrDialog: ImageView
    lateinit var ivBarQr: ImageView
    private lateinit var ivDrawable: ImageView
    lateinit var qrValue: LPTextView
    private lateinit var ivCloseDialog: ImageView
    lateinit var gpBarcodeData: Group
    private lateinit var dialogView: FrameLayout
    private lateinit var layoutFxHeader: ConstraintLayout
    private lateinit var tvFxCountry: LPTextView
    private lateinit var ivFxFlag: androidx.appcompat.widget.AppCompatImageView
    private lateinit var tvFxRate: LPTextView

    lateinit var layoutCardFooter: ConstraintLayout
    lateinit var tvBalanceSgd: LPTextView

    /**
     * Nullable so that onDestroyView can drop the presenter; each use goes through ?. so calls
     * after teardown do nothing.
     */
    private var qrRegionHelper: QuotePresenter? = null
    /**
     * Job of the expiry poller. It is also the parent job of the status poller, so one cancel
     * stops both.
     */
    private var generateQrJob: Job? = null
    /**
     * Read by onQrCodeClick but never assigned in this class, so it must be set elsewhere before
     * the QR view is clicked.
     */
    lateinit var qrBitmapImage: Bitmap
    lateinit var barCodeBitmapImage: Bitmap

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(LayoutResources.lp_fragment_my_qr, container, false)
        (activity as LPQRActivity).setupToolbar(true)

        // The region is read once here and reused for the payment-code request, the quote
        // presenter and the acceptance-mark lookup.
        countryCode = AlipayPlusClient.getInstance().getCurrentRegion(context).toString()

        lpToolbarTitle = view.findViewById(ViewIds.lp_toolbar_title)
        ivClose = view.findViewById(ViewIds.iv_close)
        tvBarcodeData = view.findViewById(ViewIds.tv_barcode_data)
        layoutFxHeader = view.findViewById(ViewIds.layout_fx_header)
        tvFxCountry = view.findViewById(ViewIds.tv_fx_country)
        ivFxFlag = view.findViewById(ViewIds.iv_fx_flag)
        tvFxRate = view.findViewById(ViewIds.tv_fx_rate)
        layoutCardFooter = view.findViewById(ViewIds.card_footer)
        tvBalanceSgd = view.findViewById(ViewIds.tv_balance_sgd)
        val tvBalanceHkd = view.findViewById<LPTextView>(ViewIds.tv_balance_other)
        logoList = view.findViewById(ViewIds.tv_alipay_logo_list) as ListView
        val ivEye = view.findViewById<ImageView>(ViewIds.iv_eye)
        gpBarcodeData = view.findViewById(ViewIds.lp_gp_barcode_data)
        ivBarCode = view.findViewById(ViewIds.iv_bar_code)
        ivQr = view.findViewById(ViewIds.iv_qr)
        btnScan = view.findViewById(ViewIds.btn_scan)
        progressBar = view.findViewById(ViewIds.lp_progressbar)

        lpToolbarTitle.setText(StringResourceIds.lp_nav_title_my_qr_code)

        // A disabled view does not fire its click listener, so the dialog-opening handlers set in
        // onViewCreated cannot run until these views are enabled again.
        ivQr.isEnabled = false
        ivBarCode.isEnabled = false

        // A single dialog is built once per view and reused for both QR and barcode display.
        // showQrDialog only switches which of its views are visible.
        dialog = Dialog(requireActivity())
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setCancelable(true)
        dialog.setContentView(LayoutResources.lp_custom_dialog_qr)
        dialog.window!!.apply {
            setBackgroundDrawableResource(android.R.color.transparent)
        }
        // Uses the full display size in pixels so the dialog fills the screen over its transparent
        // background.
        val width = requireActivity().resources.displayMetrics.widthPixels
        val height = requireActivity().resources.displayMetrics.heightPixels
        dialog.window!!.apply {
            setLayout(width, height)
        }
        // The dialog layout reuses the iv_qr and iv_close ids, so these lookups must go through
        // dialog, not the fragment view, to get the dialog's copies.
        ivQrDialog = dialog.findViewById<View>(ViewIds.iv_qr) as ImageView
        ivBarQr = dialog.findViewById<View>(ViewIds.iv_qr_bar) as ImageView
        ivDrawable = dialog.findViewById<View>(ViewIds.tv_drawable) as ImageView
        qrValue = dialog.findViewById<View>(ViewIds.tv_qr_value) as LPTextView
        ivCloseDialog = dialog.findViewById<View>(ViewIds.iv_close) as ImageView
        dialogView = dialog.findViewById<View>(ViewIds.view) as FrameLayout

        return view
    }

    /**
     * Teardown in this order stops the pollers (generateQrJob's children go with it), closes the
     * dialog, and detaches both presenters before the views go away. lpPaymentPresenter is
     * lateinit and is only set in onViewCreated.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        generateQrJob?.cancel()
        dialog.dismiss()
        lpPaymentPresenter.detach()
        qrRegionHelper?.let {
            // Clears the presenter's references back to this fragment and its data so that a late
            // callback can't reach a destroyed view.
            it.view = null
            it.client = null
            it.global = null
        }
        qrRegionHelper = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Both presenters get this fragment as their callback target, so their results arrive in
        // onSuccess, onFailure and showFxHeader.
        lpPaymentPresenter = PaymentPresenter2(this, PaymentContext(requireContext()))
        qrRegionHelper = QuotePresenter(this)

        // Service id stored in default shared preferences under "lp_svc_cid"; it is sent as-is
        // with the device key and region.
        val lpServCid = PreferenceManager.getDefaultSharedPreferences(requireContext()).getString("lp_svc_cid","")
        val deviceUuid = DeviceKeyProvider.getDeviceKey(requireContext())

        lpPaymentPresenter.getQRPaymentCode(lpServCid, deviceUuid, countryCode)
        // countryCode must be set before the quote request, because showFxHeader later uses it to
        // pick the matching region.
        qrRegionHelper?.countryCode = countryCode
        qrRegionHelper?.getQuoteFromGlobalVM()

        ivClose.setOnClickListener {
            onCloseButtonClick(it)
        }

        btnScan.setOnClickListener {
            onScanButtonClick(it)
        }

        ivBarCode.setOnClickListener {
            onBarCodeClick(it)
        }
        ivQr.setOnClickListener {
            onQrCodeClick(it)
        }

        // A ConstraintLayout Group is not clickable itself, so each view it references gets its
        // own listener; an id that is not found is skipped.
        for(id in gpBarcodeData.referencedIds) {
            gpBarcodeData.rootView.findViewById<View>(id)?.setOnClickListener { v ->
                onBarcodeDataClick(v)
            }
        }

        // The logo list is filled only when the client returns a non-null result; otherwise
        // logoList keeps no adapter.
        val acceptanceMarkLogos = AlipayPlusClient.getInstance().getAcceptanceMarkLogos(context, "PAYMENT_SCENARIO_UPM", countryCode)
        if (acceptanceMarkLogos != null) {
            val mppAcceptanceMarkListAdapter = AcceptanceMarkAdapter(acceptanceMarkLogos as ArrayList<MPPAcceptanceMarkLogo>)
            logoList.adapter = mppAcceptanceMarkListAdapter
        }
        // Each emission of contextInfo asks for the homepage balance again. Tying the observer to
        // viewLifecycleOwner stops this when the view is destroyed.
        qrRegionHelper?.contextInfo?.observe(viewLifecycleOwner, androidx.lifecycle.Observer<Any?> { _ ->
            qrRegionHelper?.getHomepageBalanceFromGlobalVM()
        })
    }

    /**
     * Only the first entry of payment_code_info_list is shown; an empty list throws here. Example:
     * the code "12345678" alternates between "12345678" and "1234****" on each click, starting
     * with the full code.
     */
    private fun onBarcodeDataClick(it: View) {
        if (!isCardMasked) {
            isCardMasked = true
            tvBarcodeData.text = lpPaymentCodeResponse.payment_code_info_list[0].payment_code
        } else {
            isCardMasked = false
            tvBarcodeData.text = "${lpPaymentCodeResponse.payment_code_info_list[0].payment_code.take(4)}****"
        }
    }

    /**
     * Passing only the QR bitmap makes showQrDialog show the QR views and hide the barcode views.
     */
    private fun onQrCodeClick(it: View) {
        showQrDialog(qrBitmapImage, null)
    }

    private fun onBarCodeClick(it: View) {
        showQrDialog(null, barCodeBitmapImage)
    }

    private fun onScanButtonClick(it: View) {
        finishOnBackClick(it)
    }

    private fun onCloseButtonClick(it: View) {
        finishOnCloseClick(it)
    }

    /**
     * The toolbar home arrow acts like the system back button; any other item goes to the default
     * handling.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return if (item.itemId == android.R.id.home) {
            requireActivity().onBackPressed()
            true
        } else {
            super.onOptionsItemSelected(item)
        }
    }

    override fun showProgress() {
        progressBar.visibility = View.VISIBLE
    }

    override fun hideProgress() {
        // GONE rather than INVISIBLE, so the progress bar also gives up its layout space.
        progressBar.visibility = View.GONE
    }

    /**
     * Handles three result types and ignores any other. A payment request whose status is neither
     * "F" nor "A" also does nothing.
     */
    override fun onSuccess(result: Any?) {
        if (result is LPPaymentCodeResponse) {
            lpPaymentCodeResponse = result
            lpPaymentCodeResponse.payment_code_info_list.size.let {
                // The expiry poller runs on the main scope. Its job is kept so the status poller
                // can be attached beneath it and both can be cancelled together.
                generateQrJob = coroutineScope.launch {
                    PaymentCodeExpiryPoller(this@PaymentQrFragment).poll()
                }
            }

            val paymentId = lpPaymentCodeResponse.payment_id
            // A scope made from the job alone makes the status poller a child of generateQrJob.
            // With no dispatcher in that context, launch runs it on Dispatchers.Default.
            CoroutineScope(generateQrJob!!).launch {
                QrPaymentStatusPoller(paymentId, this@PaymentQrFragment).poll()
            }
            val paymentCodeViewBinder = PaymentCodeViewBinder(this@PaymentQrFragment)
            val thumbnailHolder = ThumbnailHolder(paymentCodeViewBinder)
            val data = lpPaymentCodeResponse.payment_code_info_list[0].payment_code
            // The requested QR size is the current size of ivQr, so the bitmap matches the
            // on-screen view when layout has already happened.
            var width: Int = ivQr.width
            var height: Int = ivQr.height
            try {
                val hints =
                    EnumMap<EncodeHintType, Any>(
                        EncodeHintType::class.java
                    )
                hints[EncodeHintType.ERROR_CORRECTION] = ErrorCorrectionLevel.M
                // Optional: Define Margins
                hints[EncodeHintType.MARGIN] = 1
                // Error correction level M and a one-module quiet zone are passed to the writer.
                // The writer may return a matrix larger than the requested size if the code needs
                // more room.
                val matrix = MultiFormatWriter().encode(data, BarcodeFormat.QR_CODE, width, height,hints)
                val matrixWidth: Int = matrix.width
                val matrixHeight: Int = matrix.height
                val pixels = IntArray(matrixWidth * matrixHeight)
                var y = 0
                var offset = 0
                // Fills the pixel array row by row. offset is the start of row y, so for a matrix
                // 3 wide, rows begin at 0, 3, 6 and module (x, y) goes to index y*3+x.
                while (y < matrixHeight) {
                    for (x in 0 until matrixWidth) {
                        pixels[offset + x] = if (matrix.get(x, y))
                            Color.BLACK else Color.WHITE
                    }
                    offset = ++y * matrixWidth
                }
                val bitmap = Bitmap.createBitmap(
                    matrixWidth,
                    matrixHeight, Bitmap.Config.ARGB_8888
                )
                // The holder's bitmap is replaced by each of the three encodings in turn, so after
                // onSuccess it holds the rotated barcode's source bitmap.
                thumbnailHolder.bitmap = bitmap
                bitmap.setPixels(pixels, 0, matrixWidth, 0, 0,
                    matrixWidth, matrixHeight)
                // If encoding or drawing throws, the exception is swallowed, this image is
                // skipped, and the barcode steps below still run.
                thumbnailHolder.source.showQrCode(bitmap)
            } catch (e: Exception) {
                e.message
            }

            var barCodeValue = lpPaymentCodeResponse.payment_code_info_list[0].payment_code
            width = ivBarCode.width
            height = ivBarCode.height
            try {
                val hints =
                    EnumMap<EncodeHintType, Any>(
                        EncodeHintType::class.java
                    )
                hints[EncodeHintType.ERROR_CORRECTION] = ErrorCorrectionLevel.M
                hints[EncodeHintType.MARGIN] = 1
                // CODE_128 at the size of ivBarCode for the in-page barcode. Like the QR step,
                // this fails on its own without stopping the rest.
                val bitMatrix = MultiFormatWriter().encode(barCodeValue, BarcodeFormat.CODE_128, width, height, hints)
                val matrixWidth: Int = bitMatrix.width
                val matrixHeight: Int = bitMatrix.height
                val pixels = IntArray(matrixWidth * matrixHeight)
                var y = 0
                var offset = 0
                while (y < matrixHeight) {
                    for (x in 0 until matrixWidth) {
                        pixels[offset + x] = if (bitMatrix.get(x, y))
                            Color.BLACK else Color.WHITE
                    }
                    offset = ++y * matrixWidth
                }
                val bitmap = Bitmap.createBitmap(
                    matrixWidth,
                    matrixHeight, Bitmap.Config.ARGB_8888
                )
                thumbnailHolder.bitmap = bitmap
                bitmap.setPixels(pixels, 0, matrixWidth, 0, 0,
                    matrixWidth, matrixHeight)
                thumbnailHolder.source.showBarCode(bitmap)
            } catch (e: Exception) {
                e.message
            }

            // Larger barcode, rotated by 90 degrees for the full-screen dialog
            barCodeValue = lpPaymentCodeResponse.payment_code_info_list[0].payment_code
            // The dialog barcode is requested larger than the in-page one. For example, a 600x200
            // view asks for 635x300, and after the quarter turn the image is about 300 wide and
            // 635 tall, which fits a portrait full-screen dialog.
            width = ivBarCode.width + 35
            height = ivBarCode.height + 100
            try {
                val hints =
                    EnumMap<EncodeHintType, Any>(
                        EncodeHintType::class.java
                    )
                hints[EncodeHintType.ERROR_CORRECTION] = ErrorCorrectionLevel.M
                hints[EncodeHintType.MARGIN] = 1
                val bitMatrix = MultiFormatWriter().encode(barCodeValue, BarcodeFormat.CODE_128, width, height, hints)
                val matrixWidth: Int = bitMatrix.width
                val matrixHeight: Int = bitMatrix.height
                val pixels = IntArray(matrixWidth * matrixHeight)
                var y = 0
                var offset = 0
                while (y < matrixHeight) {
                    for (x in 0 until matrixWidth) {
                        pixels[offset + x] = if (bitMatrix.get(x, y))
                            Color.BLACK else Color.WHITE
                    }
                    offset = ++y * matrixWidth
                }
                val bitmap = Bitmap.createBitmap(
                    matrixWidth,
                    matrixHeight, Bitmap.Config.ARGB_8888
                )
                thumbnailHolder.bitmap = bitmap
                bitmap.setPixels(pixels, 0, matrixWidth, 0, 0,
                    matrixWidth, matrixHeight)

                val myMatrix = Matrix()
                myMatrix.postRotate(90F)
                // Scaling to the bitmap's own size only makes a copy. The rotation is applied by
                // the createBitmap call with myMatrix, which swaps width and height.
                val scaledBitmap = Bitmap.createScaledBitmap(
                    bitmap,
                    matrixWidth,
                    matrixHeight, true)
                val rotatedBitmap = Bitmap.createBitmap(
                    scaledBitmap,
                    0,
                    0,
                    scaledBitmap.width,
                    scaledBitmap.height, myMatrix, true)
                thumbnailHolder.source.showBarQrCode(rotatedBitmap)
            } catch (e: Exception) {
                e.message
            }
        } else if (result is LPPaymentRequest) {
            lpPaymentResponse = result
            // Payment status is compared case-insensitively; "F" and "A" are the only values that
            // lead to navigation.
            if (lpPaymentResponse.payment_status.equals(
                    "F",
                    true
                )
            ) {
                // Cancelling the main scope stops the expiry poller and, through generateQrJob,
                // the status poller, so no further results arrive after the switch to the result
                // screen.
                coroutineScope.cancel()
                dialog.dismiss()
                val message = lpPaymentResponse.reason
                val bundle = Bundle()
                val paymentResultFragment = PaymentResultFragment()
                // On "F", the result screen receives only the reason string, under
                // "failed_msg_extra".
                bundle.putString("failed_msg_extra", message)
                paymentResultFragment.arguments = bundle
                replaceFragment(paymentResultFragment, false)
                return
            } else if (lpPaymentResponse.payment_status.equals(
                    "A",
                    true
                )
            ) {
                // On "A", the result screen receives the payment, a merchant built from
                // alipay_plus_info, and a card whose type is fixed, each as a Parcelable extra.
                coroutineScope.cancel()
                val card = LPCard().apply {
                    type = "MidaLix"
                }
                val merchant  = LPQRData().apply {
                    setDisplay_picture(lpPaymentResponse.alipay_plus_info.display_picture)
                    setMerchant_name(lpPaymentResponse.alipay_plus_info.merchant_name)
                }
                dialog.dismiss()
                val bundle = Bundle()
                val paymentResultFragment = PaymentResultFragment()
                bundle.putParcelable("payment_extra", lpPaymentResponse)
                bundle.putParcelable("merchant_extra", merchant)
                bundle.putParcelable("card_extra", card)
                paymentResultFragment.arguments = bundle
                replaceFragment(paymentResultFragment, false)
                return
            }
        } else if (result is LPPickupOrderResponse) {
            // A pickup-order response shows the expired-code message, and confirming it closes the
            // whole activity.
            LPUtils.showMessageOKCancel(activity,
                requireActivity().getString(StringResourceIds.lp_message_qr_expired),
                DialogInterface.OnClickListener { _,_ -> finishOnDialogOk() })
        }

    }

    /**
     * Any failure from either presenter shows the error text, and confirming it finishes the
     * activity; state is not used.
     */
    override fun onFailure(error: String, state: Long) {
        LPUtils.showMessageOKCancel(
            activity,
            error
        ) { _, _ -> finishOnErrorOk() }
    }

    private fun finishOnDialogOk() {
        requireActivity().finish()
    }

    private fun finishOnErrorOk() {
        requireActivity().finish()
    }

    private fun finishOnCloseClick(view: View?) {
        requireActivity().finish()
    }

    private fun finishOnBackClick(view: View?) {
        requireActivity().finish()
    }

    /**
     * Whichever bitmap argument is non-null selects the QR views or the barcode views, and the
     * other pair is hidden. The bitmap itself is not set on any view here, so the dialog images
     * must already hold the right content.
     */
    private fun showQrDialog(qrBitmap: Bitmap?, barCodeBitmap: Bitmap?) {
        if (barCodeBitmap != null) {
            ivDrawable.visibility = android.view.View.GONE
            ivQrDialog.visibility = android.view.View.GONE
            qrValue.visibility = android.view.View.VISIBLE
            ivBarQr.visibility = android.view.View.VISIBLE
        }
        if (qrBitmap != null) {
            qrValue.visibility = android.view.View.GONE
            ivBarQr.visibility = android.view.View.GONE
            ivDrawable.visibility = android.view.View.VISIBLE
            ivQrDialog.visibility = android.view.View.VISIBLE
        }
        ivCloseDialog.setOnClickListener {
            onCloseDialogClick(it)
        }
        // Every key press, Back or not, closes the dialog and is reported as handled by returning
        // true.
        dialog.setOnKeyListener { _, keyCode, _ ->
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                dialog.dismiss()
            } else {
                dialog.dismiss()
            }
            true
        }
        // Tapping anywhere on the dialog's root frame also closes it.
        dialogView.setOnClickListener {
            onDialogViewClick(it)
        }
        dialog.show()
    }

    private fun onDialogViewClick(it: View) {
        dismissDialogOnDialogClick(it)
    }

    private fun dismissDialogOnDialogClick(view: View) {
        dialog.dismiss()
    }

    private fun onCloseDialogClick(it: View) {
        dismissDialogOnClose(it)
    }

    private fun dismissDialogOnClose(view: View) {
        dialog.dismiss()
    }

    /**
     * Shows the exchange-rate header. quotePrice is formatted for buyCurrency and placed into the
     * lp_one_sgd_to string followed by the currency code; sellCurrency is not used.
     */
    fun showFxHeader(buyCurrency: String, sellCurrency: String, result: InquireQuoteResult) {
        layoutFxHeader.visibility = android.view.View.VISIBLE
        val formatted = AmountFormatter.formatAmount(buyCurrency, result.quotePrice)
        tvFxRate.text = requireActivity().getString(StringResourceIds.lp_one_sgd_to, "$formatted $buyCurrency")

        // Show the selected country's name and flag
        qrRegionHelper?.let { helper ->
            val code = helper.countryCode
            // Looks up the region whose countryCode matches the one set in onViewCreated. If none
            // matches, the country name and flag keep their previous content.
            val regionFromCache = helper.regions
                .firstOrNull { it.countryCode == code }
            regionFromCache?.let { r ->
                tvFxCountry.text = r.countryName
                ivFxFlag.setImageDrawable(r.flagIcon)
                // The flag is hidden when the region has no icon, so no empty image space is left
                // beside the country name.
                ivFxFlag.visibility = if (r.flagIcon == null) android.view.View.GONE else android.view.View.VISIBLE
            }
        }
    }

}
