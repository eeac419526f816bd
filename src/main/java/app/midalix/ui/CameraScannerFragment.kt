/*
 * Base fragment for a QR scanning screen: it shows a back-camera preview, feeds frames to a
 * QrCodeAnalyzer on one background thread and leaves handleScanResult to subclasses. startCamera
 * waits for the ProcessCameraProvider future and binds preview and analysis on the main thread,
 * then updateFlashButton syncs the torch button with the bound camera. A permission result leads
 * either to startCamera or to a dialog that re-requests the permission or opens app settings. The
 * binding and cameraExecutor exist only between onCreateView/onViewCreated and onDestroyView.
 */
package app.midalix.ui

import app.midalix.R

import widget.midalix.com.widget.utility.Tracer
import databinding.LpQrScannerViewBinding
import android.Manifest
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.util.Log
import android.util.Size
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.camera.core.Camera
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.Preview
import androidx.camera.core.TorchState
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView
import androidx.core.content.ContextCompat
import androidx.viewbinding.ViewBindings
import com.google.common.util.concurrent.ListenableFuture
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import widget.midalix.com.widget.view.LPButton
import widget.midalix.com.widget.view.LPProgressBar
import widget.midalix.com.widget.view.LPTextView

abstract class CameraScannerFragment : BaseFragment() {

    /**
     * Set only by a successful bind and reset to null on failure; while it is null the flash
     * button is hidden and toggleFlash does nothing.
     */
    private var camera: Camera? = null
    private var binding: LpQrScannerViewBinding? = null
    /**
     * Created in onViewCreated and shut down in onDestroyView; any use before onViewCreated throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var cameraExecutor: ExecutorService
    abstract fun handleScanResult(result: String)
    /**
     * Registered as a field initializer because the Activity Result API requires registration
     * before the fragment is created; the callback forwards the grant flag to onPermissionResult.
     */
    private val permissionLauncher = registerForActivityResult(
        ActivityResultContracts.RequestPermission()
    ) { isGranted ->
        onPermissionResult(isGranted)
    }

    /**
     * Final so subclasses keep this layout; nine child views are only checked for presence, while
     * the FrameLayout root, flash button and preview view go into the binding.
     */
    final override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.lp_qr_scanner_view, container, false)
        val flashButton = ViewBindings.findChildViewById<ImageView>(view, R.id.btn_flash)
            ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(R.id.btn_flash))
        ViewBindings.findChildViewById<LPButton>(view, R.id.btn_show_qr)
            ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(R.id.btn_show_qr))
        ViewBindings.findChildViewById<ImageView>(view, R.id.btn_upload)
            ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(R.id.btn_upload))
        ViewBindings.findChildViewById<ImageView>(view, R.id.iv_logo_1)
            ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(R.id.iv_logo_1))
        ViewBindings.findChildViewById<ImageView>(view, R.id.iv_logo_2)
            ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(R.id.iv_logo_2))
        ViewBindings.findChildViewById<FrameLayout>(view, R.id.layout_support_by)
            ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(R.id.layout_support_by))
        val previewView = ViewBindings.findChildViewById<PreviewView>(view, R.id.lp_camera_layout)
            ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(R.id.lp_camera_layout))
        ViewBindings.findChildViewById<ImageView>(view, R.id.lp_iv_focus)
            ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(R.id.lp_iv_focus))
        ViewBindings.findChildViewById<LPProgressBar>(view, R.id.lp_progressbar)
            ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(R.id.lp_progressbar))
        ViewBindings.findChildViewById<View>(view, R.id.lp_view2)
            ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(R.id.lp_view2))
        ViewBindings.findChildViewById<LPTextView>(view, R.id.tv_support_by)
            ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(R.id.tv_support_by))
        this.binding = LpQrScannerViewBinding(view as FrameLayout, flashButton, previewView)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        cameraExecutor = Executors.newSingleThreadExecutor()
    }

    private fun requestCameraPermission(dialog: DialogInterface, which: Int) {
        permissionLauncher.launch(Manifest.permission.CAMERA)
    }


    private fun toggleFlash(view: View) {
        this.camera?.let {
            // Cameras without a flash unit are left untouched. The icon chosen is the opposite of
            // the old torch state, matching updateFlashButton: turning the torch on shows
            // lp_flash_off, and turning it off shows lp_flash_on.
            if (it.cameraInfo.hasFlashUnit()) {
                // The torch state is read before enableTorch, so the new state is its negation; a
                // null LiveData value counts as off.
                val flashOn = it.cameraInfo.torchState.value == TorchState.ON
                it.cameraControl.enableTorch(!flashOn)
                this.binding!!.flashButton.setImageResource(if (flashOn) R.drawable.lp_flash_on else R.drawable.lp_flash_off)
            }
        }
    }

    private fun onPermissionResult(isGranted: Boolean) {
        if (isGranted) {
            startCamera()
        } else if (shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {
            showDialog("You need to allow permission to access camera") { dialog, which ->
                this.requestCameraPermission(dialog, which)
            }
        } else {
            showDialog("You need to allow permission to access camera") { dialog, which ->
                this.openAppSettings(dialog, which)
            }
        }
    }

    private fun unbindCameraProvider(cameraProviderFuture: ListenableFuture<ProcessCameraProvider>) {
        // get() does not block here because this runs from the future's completion listener.
        cameraProviderFuture.get().unbindAll()
    }

    private fun bindCameraProvider(cameraProviderFuture: ListenableFuture<ProcessCameraProvider>) {
        val cameraProvider = cameraProviderFuture.get()

        val preview = Preview.Builder().build()
        preview.setSurfaceProvider(this.binding!!.previewView.surfaceProvider)
        // 1280x720 is a target the camera matches to the closest supported size, and
        // KEEP_ONLY_LATEST drops frames that arrive while the analyzer is busy, so no backlog
        // builds up.
        val analyzerUseCase = ImageAnalysis.Builder().apply {
            setTargetResolution(Size(1280, 720))
            setBackpressureStrategy(ImageAnalysis.STRATEGY_KEEP_ONLY_LATEST)
        }.build()

        analyzerUseCase.setAnalyzer(cameraExecutor, QrCodeAnalyzer(QrResultForwarder(this)))
        try {
            // Unbinding first releases use cases from an earlier bind, so a second startCamera
            // does not stack another preview or analyzer; binding to viewLifecycleOwner closes the
            // camera when the view is destroyed.
            cameraProvider.unbindAll()
            camera = cameraProvider.bindToLifecycle(
                viewLifecycleOwner,
                CameraSelector.DEFAULT_BACK_CAMERA,
                preview,
                analyzerUseCase
            )
            updateFlashButton()
        }catch (e: Exception) {
            Log.e("CameraScannerFragment", "Camera binding failed", e)
            camera = null
            updateFlashButton()
            context?.let { Toast.makeText(it, "Unable to start camera", Toast.LENGTH_SHORT).show() }
        }
    }

    private fun openAppSettings(dialog: DialogInterface, which: Int) {
        val uri = Uri.Builder().apply {
            scheme("package")
            // Builds package:<packageName>, the form ACTION_APPLICATION_DETAILS_SETTINGS expects
            // for opening this app's details page.
            opaquePart(requireActivity().packageName)
        }.build()
        startActivity(Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, uri))
    }

    final override fun onDestroyView() {
        super.onDestroyView()
        // Stops the analyzer thread together with the view; the camera itself is released through
        // its viewLifecycleOwner binding.
        cameraExecutor.shutdown()
        binding = null
    }
    private fun onFlashButtonClick(view: View) {
        Tracer.onClickStart(view)
        try {
            toggleFlash(view)
        } finally {
            Tracer.onClickEnd()
        }
    }

    fun showDialog(message: String, listener: DialogInterface.OnClickListener) {
        val builder = AlertDialog.Builder(requireContext(), R.style.LPAlertDialogCustom)
        builder.setMessage(message)
        builder.setPositiveButton("OK", listener)
        // Cancel has no listener, so it only dismisses the dialog.
        builder.setNegativeButton("Cancel", null)
        builder.create().show()
    }

    fun updateFlashButton() {
        val hasFlash = camera?.cameraInfo?.hasFlashUnit() ?: false
        binding!!.flashButton.visibility = if (hasFlash) View.VISIBLE else View.GONE
        if (hasFlash) {
            val isFlashOn = camera?.cameraInfo?.torchState?.value == TorchState.ON
            binding!!.flashButton.setImageResource(if (isFlashOn) R.drawable.lp_flash_off else R.drawable.lp_flash_on)
            // The listener is attached only when a flash unit exists; otherwise this method only
            // hides the button.
            binding!!.flashButton.setOnClickListener { onFlashButtonClick(it) }
        }
    }

    fun startCamera() {
        val context = requireContext()
        val cameraProviderFuture = ProcessCameraProvider.getInstance(context)
        // The provider arrives asynchronously; binding runs on the main executor once it is ready,
        // so this method returns before the camera starts.
        cameraProviderFuture.addListener(
            { bindCameraProvider(cameraProviderFuture) }, ContextCompat.getMainExecutor(context)
        )
    }

    fun unbindCamera() {
        val context = requireContext()
        val cameraProviderFuture = ProcessCameraProvider.getInstance(context)
        // Uses the same asynchronous pattern as startCamera, but removes every bound use case once
        // the provider is ready.
        cameraProviderFuture.addListener(
            { unbindCameraProvider(cameraProviderFuture) }, ContextCompat.getMainExecutor(context)
        )
    }
}
