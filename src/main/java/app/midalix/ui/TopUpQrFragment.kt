/*
 * Shows a top-up QR code in a fragment and lets the user save it to the device gallery. On view
 * creation it wires views and result launchers, then asks ClientConfig for QR data; the fragment
 * passes itself as the ResultCallback, so results come back through showProgress, hideProgress,
 * onSuccess and onFailure. onSuccess encodes the returned qr_code string with ZXing into a
 * BitMatrix, renders it to a bitmap, overlays a scaled logo at its center and enables the save
 * button. Saving writes a JPEG through MediaStore on API 29 and later, or into the public Pictures
 * directory before that, and asks for storage permission below API 33.
 */
package app.midalix.ui

import android.Manifest
import android.content.ContentValues
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.provider.Settings
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog

import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.MultiFormatWriter
import com.google.zxing.WriterException
import com.google.zxing.common.BitMatrix

import java.io.File
import java.io.FileOutputStream
import java.io.OutputStream

import app.campaign.ResultCallback
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import app.payment.ClientConfig
import app.payment.ContextHolder
import resources.R

import widget.midalix.com.widget.model.LPTopUpQRGenerator
import widget.midalix.com.widget.utility.LPUtils
import widget.midalix.com.widget.view.LPButton
import widget.midalix.com.widget.view.LPProgressBar
import widget.midalix.com.widget.view.LPTextView

class TopUpQrFragment : BaseFragment(), ResultCallback {

    private lateinit var lpTopUpPresenter: ClientConfig
    private lateinit var tvDscOne: widget.midalix.com.widget.view.LPTextView
    private lateinit var btnRefresh: widget.midalix.com.widget.view.LPButton
    private lateinit var qrCodeModel: LPTopUpQRGenerator
    private lateinit var progressbar: widget.midalix.com.widget.view.LPProgressBar
    /**
     * Assigned only in onSuccess; the save button stays disabled until then, so its click handler
     * reads this after assignment.
     */
    private lateinit var qrCodeBitmap: Bitmap
    private lateinit var ivQR: ImageView
    private lateinit var saveQR: Button
    /**
     * Inflated on the first successful save and reused for later toasts.
     */
    private var toastView: View? = null
    private lateinit var requestPermissionLauncher: ActivityResultLauncher<String>
    private lateinit var activityResultLauncher: ActivityResultLauncher<Intent>
    /**
     * Logo's longer side as a fraction of the QR bitmap width; with a 900 px wide code the logo's
     * longer side becomes 189 px.
     */
    private val logoScale = 0.21



    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        val rootView = inflater.inflate(R.layout.lp_fragment_topup_qr, container, false)
        tvDscOne = rootView.findViewById(R.id.tv_dsc_one)
        val tvDscTwo: widget.midalix.com.widget.view.LPTextView = rootView.findViewById(R.id.tv_dsc_two)
        btnRefresh = rootView.findViewById(R.id.button_refresh)
        progressbar = rootView.findViewById(R.id.lp_progressbar)
        ivQR = rootView.findViewById(R.id.iv_qr)
        saveQR = rootView.findViewById(R.id.btn_save_qr)
        // Enabled only in onSuccess once qrCodeBitmap exists, which orders the lateinit reads in
        // the click handler after its assignment.
        saveQR.isEnabled = false


        // Activity result launchers have to be registered before the fragment is started, so this
        // runs during view creation, ahead of any click that launches it.
        registerPermissionLauncher()


        // The fragment hands itself over as the ResultCallback, so the request started next
        // reports back through the overrides below.
        lpTopUpPresenter = ClientConfig(this, ContextHolder(requireContext()))
        requestTopUpQr(rootView)
        btnRefresh.setOnClickListener {
            requestTopUpQr(it)
        }
        saveQR.setOnClickListener {
            // From API 33 the save goes ahead without any storage permission check.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                saveBitmapToGallery(qrCodeBitmap)
            } else {
                // Below API 33 saving needs WRITE_EXTERNAL_STORAGE
                if (androidx.core.content.ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    saveBitmapToGallery(qrCodeBitmap)
                } else {
                    // When no rationale is due, which covers both the first request and a
                    // permanent denial, the request is launched and a dialog pointing to the app
                    // settings is shown as well.
                    if (shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        requestPermissionLauncher.launch(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    } else {
                        requestPermissionLauncher.launch(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        showSettingsDialog(
                            getString(R.string.lp_message_enable_storage_permission_to_save_qr),
                            getString(R.string.lp_goto_settings)
                        )
                    }
                }
            }

        }
        // Used only to open the app settings screen from showSettingsDialog; the returned result
        // is not acted on.
        activityResultLauncher =
            registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
                result.resultCode
            }

        tvDscOne.setText(
            LPUtils.buildBoldTextView("", getString(R.string.lp_txt_this_qr_code_to), getString(R.string.lp_txt_save))
        )
        return rootView
    }

    /**
     * The view argument is not used; the first load and the refresh button start the same request.
     */
    private fun requestTopUpQr(item: View) {
        lpTopUpPresenter.topUpQr()
    }

    /**
     * Shows the refresh button again plus an error dialog whose confirm action finishes the host
     * activity.
     */
    override fun onFailure(errorMessage: String, code: Long) {
       btnRefresh.setVisibility(View.VISIBLE)
        LPUtils.showMessageOKCancel(requireContext(), errorMessage) { _, _ ->
            requireActivity().finish()
        }

    }

    override fun showProgress() {
        progressbar.visibility = View.VISIBLE
    }

    override fun onSuccess(any: Any) {
        // Hidden up front and made visible again on every path below that ends without a QR code.
        btnRefresh.setVisibility(View.INVISIBLE)
        when (any) {
            is LPTopUpQRGenerator -> {
                qrCodeModel = any
                // Width and height come from the same 300 dp value, so the encoded code is square.
                val size = LPUtils.dpToPx(300f, requireContext())
                val height = LPUtils.dpToPx(300f, requireContext())
                val content = qrCodeModel.qr_code

                // The map stays empty for content with only Latin-1 characters, leaving ZXing on
                // its default character set.
                val hints = mutableMapOf<EncodeHintType, Any>().apply {
                    needUTF(qrCodeModel.qr_code)?.let { encoding ->
                        put(EncodeHintType.CHARACTER_SET, encoding)
                    }
                }
                val bitMatrix = MultiFormatWriter().safeEncode(
                    contents = content,
                    format = BarcodeFormat.QR_CODE,
                    width = size,
                    height = height,
                    hints = hints
                )
                // If encoding failed, the refresh button returns and the method exits before the
                // save button is enabled or the image is set.
                val qrCodeBitmapWithoutOverlay = bitMatrix?.render() ?: run {
                    btnRefresh.setVisibility(View.VISIBLE)
                    return
                }
                val bitmapsToMerge = mutableListOf<Bitmap>()
                bitmapsToMerge.add(qrCodeBitmapWithoutOverlay)
                val logoBitmap = BitmapFactory.decodeResource(
                    resources,
                    R.drawable.ic_paynow_logo
                )
                // Sized against the plain QR width, then drawn over the center of the code on top
                // of its modules.
                val centerBitmap  = logoBitmap.scale(logoScale, qrCodeBitmapWithoutOverlay.width)
                qrCodeBitmap =
                    qrCodeBitmapWithoutOverlay.overlay(centerBitmap, Matrix())
                saveQR.isEnabled = true
                ivQR.setImageBitmap(qrCodeBitmap)
            }
            else -> {
               // Any other result type leaves the screen without a code and offers refresh.
               btnRefresh.setVisibility(View.VISIBLE)
            }
        }
    }

    override fun hideProgress() {
        progressbar.visibility = View.GONE
    }

    private fun saveBitmapToGallery(bitmap: Bitmap) {
        // The name comes from the current time in milliseconds, so separate saves get distinct
        // file names.
        val displayName = "${System.currentTimeMillis()}.jpg"
        var fos: OutputStream? = null
        var scanFile: File? = null
        // From API 29 the image goes through MediaStore with a relative path; fos stays null if
        // the activity is gone or the insert returns no Uri, and then nothing is written and no
        // toast shows.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            activity?.contentResolver?.also { resolver ->
                val contentValues = ContentValues().apply {
                    put(MediaStore.MediaColumns.DISPLAY_NAME, displayName)
                    put(MediaStore.MediaColumns.MIME_TYPE, "image/jpg")
                    put(
                        MediaStore.MediaColumns.RELATIVE_PATH,
                        Environment.DIRECTORY_PICTURES
                    ) // Save to Gallery
                }
                val imageUri: Uri? = resolver.insert(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    contentValues
                )
                fos = imageUri?.let { resolver.openOutputStream(it) }
            }
        } else {
            // Before API 29 the file is written directly into the public Pictures directory and
            // remembered for the media scan below.
            val imagesDir =
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
            val image = File(imagesDir, displayName)
            fos = FileOutputStream(image)
            scanFile = image
        }
        // use closes the stream after compression, and the toast only appears when a stream was
        // opened; quality 100 keeps JPEG loss at its minimum.
        fos?.use {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, it)
            showSavedToast()
        }
        // Only the direct-file path sets scanFile; the broadcast asks the media scanner to index
        // the new file so the gallery lists it.
        scanFile?.let {
            val mediaScanIntent = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE)
            mediaScanIntent.data = Uri.fromFile(it)
            requireContext().sendBroadcast(mediaScanIntent)
        }
    }

    private fun registerPermissionLauncher() {
        // Retries the save after the user answers the prompt, but only when permission was granted
        // and a QR bitmap has already been built.
        requestPermissionLauncher = registerForActivityResult(
            ActivityResultContracts.RequestPermission()
        ) { isGranted ->
            if (isGranted && ::qrCodeBitmap.isInitialized) {
                saveBitmapToGallery(qrCodeBitmap)
            }
        }
    }

    private fun showSavedToast() {
        // The custom view is inflated once and reused, while the message text is set again on each
        // call.
        if (toastView == null) {
            toastView =
                layoutInflater.inflate(R.layout.lp_custom_toast_layout, null)
        }
        toastView!!.findViewById<androidx.appcompat.widget.AppCompatTextView>(R.id.lp_toast_msg)!!.
            text = getText(R.string.lp_qr_code_saved_successfully)
 

        val toast = Toast(context)
        toast.duration = Toast.LENGTH_LONG
        toast.setGravity(Gravity.TOP, 0, 0)
        toast.view = toastView
        toast.show()
    }

    private fun showSettingsDialog(message: String, positiveText: String) {
        // Not cancelable by back press or outside tap, so it closes only through its two buttons;
        // the positive one opens this app's details page in system settings.
        AlertDialog.Builder(requireActivity(), R.style.LPAlertDialogCustom)
            .setMessage(message)
            .setPositiveButton(positiveText) { dialog, _ ->
                dialog.dismiss()
                // Navigate to app settings
                val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).apply {
                    data = Uri.fromParts("package", requireActivity().packageName, null)
                }
                activityResultLauncher.launch(intent)
            }
            .setNegativeButton("Cancel") { dialog, _ ->
                dialog.dismiss()
            }
            .setCancelable(false)
            .create()
            .show()


    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
    }

    // Content with characters beyond Latin-1 needs an explicit UTF-8 hint
    private fun needUTF(text: String): String? {
        for (ch in text) {
            // Any char above 0xFF forces UTF-8: "café" returns null because é is 0xE9, while "€5"
            // returns UTF-8 because € is 0x20AC.
            if (ch.code > 0xFF) {
                return "UTF-8"
            }
        }
        return null
    }

    /**
     * Turns a WriterException or IllegalArgumentException from encode into null, which onSuccess
     * handles by showing the refresh button.
     */
    private fun MultiFormatWriter.safeEncode(
        contents: String,
        format: BarcodeFormat,
        width: Int,
        height: Int,
        hints: Map<EncodeHintType, *>?
    ): BitMatrix? {
        return try {
            encode(contents, format, width, height, hints)
        } catch (e: WriterException) {
            null
        } catch (e: IllegalArgumentException) {
            null
        }
    }

    private fun BitMatrix.render(): Bitmap {
        val matrixWidth = width
        val matrixHeight = height
        // Row-major pixel array: the module at (x, y) lands at index y * width + x, so in a 3-wide
        // matrix (1, 2) is index 7.
        val pixels = IntArray(matrixWidth * matrixHeight)
        for (y in 0 until matrixHeight) {
            val offset = y * matrixWidth
            for (x in 0 until matrixWidth) {
                // Set modules get the fixed ARGB color and unset ones white.
                pixels[offset + x] = if (get(x, y)) 0xFF7B1A77.toInt() else Color.WHITE
            }
        }
        val bitmap = Bitmap.createBitmap(matrixWidth, matrixHeight, Bitmap.Config.ARGB_8888)
        // The stride equals the width because pixels holds full rows with no padding.
        bitmap.setPixels(pixels, 0, matrixWidth, 0, 0, matrixWidth, matrixHeight)
        return bitmap
    }

    // Scales the logo so its longer side is the given ratio of the QR code width
    private fun Bitmap.scale(ratio: Double, targetWidth: Int): Bitmap {
        // With ratio 0.21 and targetWidth 900, scaledWidth is 189; a 400x200 logo becomes 189x94,
        // a 200x400 logo becomes 94x189 and a square one 189x189. Multiplying before dividing
        // keeps the ratio, and integer division truncates 94.5 to 94.
        var scaledWidth = (targetWidth * ratio).toInt()
        val scaledHeight: Int
        if (maxOf(width, height) == width) {
            scaledHeight = height * scaledWidth / width
        } else {
            scaledHeight = scaledWidth
            scaledWidth = width * scaledHeight / height
        }
        return Bitmap.createScaledBitmap(this, scaledWidth, scaledHeight, true)
    }

    // Draws the given bitmap centered on top of this one
    private fun Bitmap.overlay(center: Bitmap, matrix: Matrix): Bitmap {
        // Falls back to ARGB_8888 when the source bitmap reports no config.
        val result = Bitmap.createBitmap(width, height, config ?: Bitmap.Config.ARGB_8888)
        val canvas = Canvas(result)
        val canvasWidth = canvas.width
        val canvasHeight = canvas.height
        // The QR is drawn first with the passed matrix, so the center bitmap drawn next lands on
        // top of it.
        canvas.drawBitmap(this, matrix, null)
        // Offsets use integer halves: a 189 px logo on a 900 px canvas starts at 355 on each axis.
        canvas.drawBitmap(
            center,
            ((canvasWidth - center.width) / 2).toFloat(),
            ((canvasHeight - center.height) / 2).toFloat(),
            null
        )
        return result
    }


}
