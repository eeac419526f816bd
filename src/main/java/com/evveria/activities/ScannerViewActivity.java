/*
 * Shows a live camera preview, decodes barcodes from preview frames on worker threads and hands
 * the decoded text back to the calling activity. onCreate configures the scanner and a main-thread
 * Handler. The surface callbacks or onResume call initCamera, which opens the camera and starts
 * the decode loop through restartPreviewAndDecode. Each frame arrives as an ID_DECODE message and
 * is scanned on its own thread; a hit comes back as ID_DECODE_SUCCEED and handleResult shows a
 * dialog. The volatile state field is shared by the UI and worker threads and gates every step.
 * When maintenance mode is on, only a message screen is shown and no camera work is done.
 */
package com.evveria.activities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;
import android.widget.TextView;

import com.galterio.cagapp.R;
import com.manateeworks.BarcodeScanner;
import com.manateeworks.CameraManager;
import com.manateeworks.MWOverlay;
import com.evveria.fragments.MessageDialogFragment;
import com.evveria.helpers.Prefs;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements SurfaceHolder.Callback so the camera is opened only once the preview surface has a
 * size.
 */
public final class ScannerViewActivity extends AppCompatActivity implements SurfaceHolder.Callback, ActivityCompat.OnRequestPermissionsResultCallback {

    public static final boolean USE_MWANALYTICS = false;

    public static final boolean PDF_OPTIMIZED = false;
    public static final OverlayMode OVERLAY_MODE = OverlayMode.OM_MWOVERLAY;
    public static final int USE_RESULT_TYPE = 2;
    public static final int MWPARSER_MASK = 0;

    // RegionOfInterest


    public static final Rect RECT_LANDSCAPE_1D = new Rect(3, 20, 94, 60);
    public static final Rect RECT_LANDSCAPE_2D = new Rect(20, 5, 60, 90);

    public static final Rect RECT_PORTRAIT_1D = new Rect(20, 3, 60, 94);
    public static final Rect RECT_PORTRAIT_2D = new Rect(20, 5, 60, 90);

    public static final Rect RECT_FULL_1D = new Rect(30, 20, 40, 60);
    public static final Rect RECT_FULL_2D = new Rect(20, 5, 60, 90);

    public static final Rect RECT_DOTCODE = new Rect(30, 20, 40, 60);

    /**
     * Read once at class load from the core count. It caps concurrent decode threads and also
     * picks the preview size in initCamera.
     */
    public static int MAX_THREADS = Runtime.getRuntime().availableProcessors();
    /**
     * Guarded by the synchronized tryAcquireThread and releaseThread, because worker threads lower
     * it while the UI thread raises it.
     */
    private int activeThreads = 0;

    //zoom functionality
    boolean flashOn = false;
    /**
     * Maps to a camera zoom in initCamera: 0 gives 100, 1 gives firstZoom (150), 2 gives
     * secondZoom (300), and any other value leaves the zoom unchanged.
     */
    private int zoomLevel = 0;
    private int firstZoom = 150;
    private int secondZoom = 300;

    /**
     * Records whether a surface currently exists, so onResume knows whether to open the camera
     * directly or wait for surface callbacks.
     */
    private boolean hasSurface;

    private static final String MSG_CAMERA_FRAMEWORK_BUG = "Sorry, the Android camera encountered a problem: ";
    /**
     * STOPPED rejects new frames and makes running workers drop their results. PREVIEW is set when
     * a frame is requested. DECODING is only checked by the auto-focus case.
     */
    private enum State {
        STOPPED, PREVIEW, DECODING
    }
    private SurfaceHolder surfaceHolder;
    private boolean surfaceChanged = false;
    private String scanType = "";
    private String message = "";
    /**
     * Set once the first TRANSIT result is confirmed, so the next result is treated as the second
     * and final scan.
     */
    private boolean start_second_scan = false;


    /**
     * Volatile because worker threads read it after the native scan and write STOPPED on success.
     */
    volatile State state = State.STOPPED;
    public Handler getHandler() {
        return decodeHandler;
    }
    private enum OverlayMode {
        OM_IMAGE, OM_MWOVERLAY, OM_NONE
    }

    /**
     * Created in onCreate on the main thread, so every message it handles, including results
     * posted by worker threads, runs on the UI thread.
     */
    private Handler decodeHandler;
    /**
     * Distinct powers of two used as Message.what values in decodeHandler's switch.
     */
    public static final int ID_AUTO_FOCUS = 1;
    public static final int ID_DECODE =  2;
    public static final int ID_RESTART_PREVIEW = 4;
    public static final int ID_DECODE_SUCCEED =  8;
    public static final int ID_DECODE_FAILED =  16;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        surfaceChanged = false;
        // In maintenance mode the activity shows only a notice. The early return skips all scanner
        // setup, which is why onResume and onPause check the same flag.
        if(Prefs.getFlightMaintenanceStatus() == 1) {
            setContentView(R.layout.flight_undermaintenance);
            TextView txtMsg = (TextView)findViewById(R.id.txtmsg);

            String maintenance_msg = Prefs.getFlightMaintenanceMsg();
            JSONObject msgObj = null;
            try {
                msgObj = new JSONObject(maintenance_msg);
                // Defaults to "en" when unset. Only a case-insensitive "zh" selects msg_zh, and
                // any other locale uses msg. A JSON error leaves the layout's own text in place.
                String currentLocal = Prefs.getPrefs().getString("LOCAL", "en");
                if(currentLocal.equalsIgnoreCase("zh")) {
                    txtMsg.setText(msgObj.getString("msg_zh"));
                }else {
                    txtMsg.setText(msgObj.getString("msg"));
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
            return;
        }
        // Keeps the display awake while the camera is aiming, since the screen may not be touched
        // during scanning.
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_scannerview);

        // A missing SCAN_TYPE extra falls back to "DEPT", which later selects the single-scan
        // result path.
        Bundle bundle = getIntent().getExtras();
        if(bundle.containsKey("SCAN_TYPE")) {
            scanType = bundle.getString("SCAN_TYPE");
        } else {
            scanType = "DEPT";
        }
        TextView passTextView = (TextView)findViewById(R.id.txt_scanpass_info);
        if(scanType.equals("DEPT")) {
            passTextView.setText(getResources().getString(R.string.scanning_passinfo_dept));
        } else {
            passTextView.setText(getResources().getString(R.string.scanning_passinfo_transit));
        }
        BarcodeScanner.MWBsetDirection(3);

        // scanning regions per code mask
        BarcodeScanner.MWBsetActiveCodes(63487);
        // Assigns each code mask its own scan area. Most 1D masks use RECT_FULL_1D, three use
        // RECT_FULL_2D, and one uses RECT_DOTCODE.
        BarcodeScanner.MWBsetScanningRect(256, RECT_FULL_1D);
        BarcodeScanner.MWBsetScanningRect(8, RECT_FULL_1D);
        BarcodeScanner.MWBsetScanningRect(512, RECT_FULL_1D);
        BarcodeScanner.MWBsetScanningRect(32, RECT_FULL_1D);
        BarcodeScanner.MWBsetScanningRect(128, RECT_FULL_2D);
        BarcodeScanner.MWBsetScanningRect(2, RECT_FULL_2D);
        BarcodeScanner.MWBsetScanningRect(16, RECT_FULL_1D);
        BarcodeScanner.MWBsetScanningRect(64, RECT_FULL_1D);
        BarcodeScanner.MWBsetScanningRect(1, RECT_FULL_2D);
        BarcodeScanner.MWBsetScanningRect(4, RECT_FULL_1D);
        BarcodeScanner.MWBsetScanningRect(1024, RECT_FULL_1D);
        BarcodeScanner.MWBsetScanningRect(2048, RECT_DOTCODE);
        BarcodeScanner.MWBsetScanningRect(4096, RECT_FULL_1D);
        BarcodeScanner.MWBsetScanningRect(8192, RECT_FULL_1D);
        BarcodeScanner.MWBsetScanningRect(16384, RECT_FULL_1D);
        BarcodeScanner.MWBsetScanningRect(32768, RECT_FULL_1D);

        OverlayMode om = OVERLAY_MODE;

        if (om == OverlayMode.OM_IMAGE) {
        }

        BarcodeScanner.MWBsetLevel(2);
        BarcodeScanner.MWBsetResultType(USE_RESULT_TYPE);


        // The same minimum length of 5 is applied to five of the masks set above.
        final int minLength = 5;
        BarcodeScanner.MWBsetMinLength(256, minLength);
        BarcodeScanner.MWBsetMinLength(8192, minLength);
        BarcodeScanner.MWBsetMinLength(8, minLength);
        BarcodeScanner.MWBsetMinLength(1024, minLength);
        BarcodeScanner.MWBsetMinLength(4096, minLength);

        CameraManager.init(getApplication());

        hasSurface = false;

        state = State.STOPPED;

        // Dispatches camera and worker messages. It returns false, so the Handler's default
        // handleMessage is also called.
        decodeHandler = new Handler(new Handler.Callback() {

            @Override
            public boolean handleMessage(Message msg) {
                switch (msg.what) {

                    // Auto-focus is re-requested only while scanning is active, so the focus loop
                    // ends once state becomes STOPPED.
                    case ID_AUTO_FOCUS:
                        if ((state == State.PREVIEW) || (state == State.DECODING)) {
                            CameraManager.get().requestAutoFocus(decodeHandler, ID_AUTO_FOCUS);
                        }
                        break;
                    case ID_DECODE:
                        // The camera delivers the frame bytes in obj and the frame width and
                        // height in arg1 and arg2.
                        decode((byte[]) msg.obj, msg.arg1, msg.arg2);
                        break;
                    case ID_RESTART_PREVIEW:
                        restartPreviewAndDecode();
                        break;
                    // STOPPED is set again on the UI thread before the dialog appears, so frames
                    // that arrive while it is open are dropped by decode.
                    case ID_DECODE_SUCCEED:
                        state = State.STOPPED;
                        handleResult( (BarcodeScanner.MWResult) msg.obj,start_second_scan);

                        break;
                    case ID_DECODE_FAILED:
                        break;

                }
                // The ID_DECODE_FAILED case does nothing, so this handler never requests a new
                // frame after a miss.
                return false;
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(Prefs.getFlightMaintenanceStatus() == 1) {
            return;
        }
        final SurfaceView surfaceView = (SurfaceView) findViewById(R.id.scanner_view);

        surfaceHolder = surfaceView.getHolder();

        recycleOverlayImage();

        // The overlay is removed right away and re-added in a runnable 1 ms later, which runs
        // after onResume has returned.
        if (OVERLAY_MODE == OverlayMode.OM_MWOVERLAY) {
            MWOverlay.removeOverlay();
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    MWOverlay.addOverlay(ScannerViewActivity.this, surfaceView);
                }
            }, 1);
        }


        // On a cold start hasSurface is false, and the camera is opened from surfaceChanged once
        // this callback is installed.
        if (hasSurface) {
            // The activity was paused but not stopped, so the surface still exists. Therefore
            // surfaceCreated() won't be called, so init the camera here.
            Log.i("Init Camera", "On resume");
            initCamera();
        } else {
            // Install the callback and wait for the surface callbacks to init the camera.
            surfaceHolder.addCallback(this);
            surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if(Prefs.getFlightMaintenanceStatus() != 1) {
            stopScaner();
        }
        Main.scanDialog.dismiss();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        stopScaner();
    }

    /**
     * Releases the camera and sets STOPPED, so in-flight workers discard their results and pending
     * ID_DECODE messages are ignored.
     */
    private void stopScaner() {
        if (OVERLAY_MODE == OverlayMode.OM_MWOVERLAY) {
            MWOverlay.removeOverlay();
        }
        CameraManager.get().stopPreview();
        CameraManager.get().closeDriver();

        state = State.STOPPED;
        flashOn = false;
        updateFlash();
    }

    @Override
    public void onConfigurationChanged(android.content.res.Configuration config) {
        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        // getRotation returns one of the Surface.ROTATION_* quarter-turn constants, which is
        // forwarded so the camera can reorient its frames.
        int orientation = display.getRotation();
        CameraManager.get().updateCameraOrientation(orientation);

        super.onConfigurationChanged(config);
    }

    private void toggleFlash() {
        flashOn = !flashOn;

        updateFlash();
    }

    private void updateFlash() {
    }

    /**
     * Only records the surface. The camera waits for surfaceChanged, because the surface size is
     * known only then.
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (!hasSurface) {
            hasSurface = true;
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        hasSurface = false;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // initCamera runs on every surfaceChanged, including size changes, and not just the first
        // one.
        Log.i("Init Camera", "On Surface changed");
        initCamera();
        surfaceChanged = true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes the hardware focus and camera keys so the system's default camera handling does
        // not start.
        if (keyCode == KeyEvent.KEYCODE_FOCUS || keyCode == KeyEvent.KEYCODE_CAMERA) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void decode(final byte[] data, final int width, final int height) {


        // Frames are dropped, not queued, once MAX_THREADS decodes are running or scanning has
        // stopped, so at most one decode thread per core is active at a time. The counter is
        // raised here and lowered by each worker thread when it ends.
        if ((state == State.STOPPED) || !tryAcquireThread()) {
            return;
        }

        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Runs the native decode off the UI thread. width and height must describe the
                // grayscale frame in data.
                byte[] result = BarcodeScanner.MWBscanGrayscaleImage(data, width, height);
                BarcodeScanner.MWResult mwResult = null;
                // Another worker may have succeeded, or the activity may have paused, while this
                // scan ran. In that case the result is discarded, but the slot is still released.
                if (state == State.STOPPED) {
                    releaseThread();
                    return;
                }

                // onCreate sets result type 2, so normally the first of possibly several parsed
                // results is used. Type 1 wraps the raw bytes in a new MWResult instead.
                if ((result != null) && (BarcodeScanner.MWBgetResultType() == 2)) {
                    BarcodeScanner.MWResults results = new BarcodeScanner.MWResults(result);
                    if (results.count > 0) {
                        mwResult = results.getResult(0);
                        byte[] bytes = mwResult.bytes;
                    }
                } else if ((result != null) && (BarcodeScanner.MWBgetResultType() == 1)) {
                    mwResult = new BarcodeScanner.MWResult();
                    mwResult.bytes = result;
                    mwResult.text = mwResult.bytes.toString();
                    mwResult.type = BarcodeScanner.MWBgetLastType();
                    mwResult.bytesLength = mwResult.bytes.length;
                }

                // On a hit, state becomes STOPPED here before the message is posted, so workers
                // that finish later fail their own check and send nothing.
                if (mwResult != null) {
                    state = State.STOPPED;

                    Message message = Message.obtain(getHandler(), ID_DECODE_SUCCEED, mwResult);
                    message.arg1 = mwResult.type;
                    message.sendToTarget();

                } else {
                    Message message = Message.obtain(getHandler(), ID_DECODE_FAILED);
                    message.sendToTarget();
                }
                releaseThread();
            }
        });
        thread.start();
    }

    /**
     * Example: with 4 cores and 4 workers running this returns false, and decode drops the frame.
     */
    private synchronized boolean tryAcquireThread() {
        if (activeThreads >= MAX_THREADS) {
            return false;
        }
        activeThreads++;
        return true;
    }

    private synchronized void releaseThread() {
        activeThreads--;
    }

    /**
     * Acts only from STOPPED, so a repeated restart request cannot queue a second frame request
     * while a scan is in progress.
     */
    private void restartPreviewAndDecode() {
        if (state == State.STOPPED) {
            state = State.PREVIEW;
            Log.i("preview","requestPreviewFrame.");
            CameraManager.get().requestPreviewFrame(getHandler(), ID_DECODE);
            CameraManager.get().requestAutoFocus(getHandler(), ID_AUTO_FOCUS);
        }
    }

    /**
     * second_scan is only consulted for TRANSIT. Every other type finishes after one scan.
     */
    private void handleResult(BarcodeScanner.MWResult result, boolean second_scan) {

        String resultType = result.typeName;
        String resultText = result.text;
        Log.e("MWBregisterSDK","barcode >> " +resultText);

        DialogFragment fragment;
        Bundle params = new Bundle();
        params.putBoolean("show_title", false);
        params.putString("SCAN_TYPE", scanType);
        if (resultText == null) {
            resultText = "";
        }
        // message keeps only the latest scan. For TRANSIT, the second scan's text replaces the
        // first, and that text is returned as FLIGHT_MSG.
        message = resultText;

        // The first TRANSIT scan shows a Next/Cancel dialog whose positive click restarts
        // scanning. The second scan shows a closing dialog. TRANSIT_ARRIVAL, TRANSIT_DEPARTURE and
        // all other types build the same single-scan dialog and put the text in FLIGHT_MSG.
        if(scanType.equals("TRANSIT")) {
            if (!second_scan) {
                params.putString("okay_text", getString(R.string.next));
                params.putBoolean("show_cancel", true );
                params.putString("msg", resultText + " \n " + getString(R.string.prep_nxt_boarding_pass));
                Log.e("messge", resultText);
                fragment = MessageDialogFragment.newInstance(new DialogCallback(false));
            } else {
                params.putBoolean("show_cancel", false);
                params.putString("msg", resultText + "\n" + getString(R.string.scanning_success));
                fragment = MessageDialogFragment.newInstance(new DialogCallback(true));
            }
        } else  if(scanType.equals("TRANSIT_ARRIVAL")) {
                params.putBoolean("show_cancel", false);
                params.putString("msg", getString(R.string.scanning_success));
                params.putString("FLIGHT_MSG", resultText);
                fragment = MessageDialogFragment.newInstance(new DialogCallback(true));
        } else if(scanType.equals("TRANSIT_DEPARTURE")) {
            params.putBoolean("show_cancel", false);
            params.putString("msg", getString(R.string.scanning_success));
            params.putString("FLIGHT_MSG", resultText);
            fragment = MessageDialogFragment.newInstance(new DialogCallback(true));
        } else {
            params.putBoolean("show_cancel", false);
            params.putString("msg", getString(R.string.scanning_success));
            params.putString("FLIGHT_MSG", resultText);
            fragment = MessageDialogFragment.newInstance(new DialogCallback(true));
        }
        fragment.setArguments(params);

        // The result is set before the dialog is shown, so it is already in place if the activity
        // ends some other way.
        Intent intent = new Intent();
        intent.putExtra("SCAN_TYPE", getIntent().getExtras().getString("SCAN_TYPE"));
        intent.putExtra("FLIGHT_MSG", message);
        setResult(Activity.RESULT_OK, intent);
        fragment.show(getSupportFragmentManager(), "scan_result");


    }

    /**
     * Receives the button clicks from the result dialog. The flag decides between returning the
     * result and scanning again.
     */
    private class DialogCallback implements MessageDialogFragment.MessageDialogListener {
        private final Boolean shouldCloseActivity;
        public DialogCallback(Boolean shouldCloseActivity) {
            this.shouldCloseActivity = shouldCloseActivity;
        }
        @Override
        public void onDialogPositiveClick(DialogFragment dialog) {
            dialog.dismiss();
            if(shouldCloseActivity) {
                finishActivityForResult();
            } else {
                // state is already STOPPED at this point, so ID_RESTART_PREVIEW passes the check
                // in restartPreviewAndDecode and requests a fresh frame.
                start_second_scan = true;
                if(decodeHandler!=null) {
                    decodeHandler.sendEmptyMessage(ID_RESTART_PREVIEW);
                }
            }
        }

        @Override
        public void onDialogNegativeClick(DialogFragment dialog) {
            dialog.dismiss();
            finishActivityForResult();
        }

        /**
         * Rebuilds the same result Intent as handleResult, so FLIGHT_MSG reflects the latest text
         * in message.
         */
        private void finishActivityForResult() {
            Intent intent = new Intent();
            intent.putExtra("SCAN_TYPE", getIntent().getExtras().getString("SCAN_TYPE"));
            intent.putExtra("FLIGHT_MSG", message);
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
    }
    /**
     * Without camera permission, this requests it instead of opening the camera: it shows a
     * rationale dialog first when Android asks for one, or requests directly otherwise.
     */
    private void initCamera() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {

            final int REQUEST_CAMERA = 12322;
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.CAMERA)) {

                new AlertDialog.Builder(this)
                        .setMessage("You need to allow access to the Camera")
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                ActivityCompat
                                        .requestPermissions(
                                                ScannerViewActivity.this,
                                                new String[] { Manifest.permission.CAMERA },
                                                REQUEST_CAMERA);
                            }
                        })
                        .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Declining the rationale leaves the scanner through normal back
                                // navigation.
                                onBackPressed();
                            }
                        }).create().show();

            } else {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA);
            }
        } else {

            try {
                // Example: an 8-core device asks for 1280x720, while a device with 2 or fewer
                // cores asks for 800x480.
                if (MAX_THREADS > 2) {
                    CameraManager.setDesiredPreviewSize(1280, 720);
                } else {
                    CameraManager.setDesiredPreviewSize(800, 480);
                }
                // The portrait flag comes from the current configuration, so the driver is opened
                // for the orientation in effect at this moment.
                CameraManager.get().openDriver(surfaceHolder,
                        (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT));

            } catch (IOException ioe) {
                // Any open failure shows a dialog and returns before the preview starts. The
                // activity finishes when OK is pressed.
                displayFrameworkBugMessageAndExit(ioe.getMessage());
                return;
            } catch (RuntimeException e) {
                displayFrameworkBugMessageAndExit(e.getMessage());
                return;
            }
            Log.i("preview","start preview.");
            flashOn = false;
            Handler handler = new Handler();
            // The zoom runs 300 ms later on the main looper, so startPreview and the first frame
            // request below have already run by then.
            handler.postDelayed( new Runnable()
            {
                @Override
                public void run()
                {
                    switch(zoomLevel)
                    {
                        case 0:
                            CameraManager.get().setZoom(100);
                            break;
                        case 1:
                            CameraManager.get().setZoom(firstZoom);
                            break;
                        case 2:
                            CameraManager.get().setZoom(secondZoom);
                            break;
                        default:
                            break;
                    }
                }
            }, 300);

            CameraManager.get().startPreview();

            // Must follow startPreview, because it asks the camera for the first preview frame and
            // starts the auto-focus loop.
            restartPreviewAndDecode();
            updateFlash();
        }
    }

    /**
     * The exception text is appended to MSG_CAMERA_FRAMEWORK_BUG. Pressing OK is the only path in
     * this dialog that finishes the activity.
     */
    private void displayFrameworkBugMessageAndExit(String message) {
        // Show error in a dialog box
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getResources().getString(com.fenrelio.sdk.R.string.app_name));
        builder.setMessage(MSG_CAMERA_FRAMEWORK_BUG + message);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        builder.show();
    }

    protected void recycleOverlayImage() {
    }

    @SuppressLint("Override")
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

    }




}
