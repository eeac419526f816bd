/*
 * Scans a barcode from the camera preview and returns its text to the calling activity. onCreate
 * configures the decoder and builds decodeHandler; onResume or surfaceChanged calls initCamera,
 * which opens the camera, starts the preview and calls restartPreviewAndDecode. Preview frames
 * come back to decodeHandler as ID_DECODE and are decoded on worker threads, capped by
 * MAX_THREADS. A worker's success goes back through the handler to handleResult, which shows a
 * dialog whose DialogCallback either finishes with the result or, for a two-pass TRANSIT scan,
 * restarts decoding. The volatile state field is shared by the main thread and the workers, and a
 * STOPPED state makes every later frame or result be dropped.
 */
package com.belnevo.activities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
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
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.adobe.mobile.Config;
import com.belnevo.R;
import com.belnevo.fragments.MessageDialogFragment;
import com.belnevo.helpers.Helpers;
import com.belnevo.helpers.Prefs;
import com.manateeworks.BarcodeScanner;
import com.manateeworks.CameraManager;
import com.manateeworks.MWOverlay;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

/**
 * Also acts as the surface callback, so camera start-up can wait until the preview surface has a
 * size.
 */
public final class ScannerViewActivity extends RootActivity implements SurfaceHolder.Callback, ActivityCompat.OnRequestPermissionsResultCallback {
    public static final boolean PDF_OPTIMIZED = false;
    /**
     * Scanning areas handed to MWBsetScanningRect in onCreate, in the percent units the comment
     * there gives.
     */
    public static final Rect RECT_FULL_2D = new Rect(20, 5, 60, 90);
    public static final Rect RECT_FULL_1D = new Rect(30, 20, 40, 60);
    public static final Rect RECT_LANDSCAPE_1D = new Rect(3, 20, 94, 60);
    public static final Rect RECT_LANDSCAPE_2D = new Rect(20, 5, 60, 90);
    public static final Rect RECT_PORTRAIT_1D = new Rect(20, 3, 60, 94);
    public static final Rect RECT_PORTRAIT_2D = new Rect(20, 5, 60, 90);
    public static final Rect RECT_DOTCODE = new Rect(30, 20, 40, 60);
    public static final boolean USE_MWANALYTICS = false;
    /**
     * With result type 2, decode parses the scanner output as a result list and keeps the first
     * entry; type 1 wraps the raw bytes instead.
     */
    public static final int USE_RESULT_TYPE = 2;
    private static final String MSG_CAMERA_FRAMEWORK_BUG = "Sorry, the Android camera encountered a problem: ";
    /**
     * Caps the number of decode threads alive at once, and initCamera uses it to choose the
     * preview size, so a device with more than two cores gets 1280x720.
     */
    public static int MAX_THREADS = Runtime.getRuntime().availableProcessors();
    public static final int MWPARSER_MASK = 0;
    /**
     * Values of Message.what routed by decodeHandler; each id has its own bit, so the cases never
     * overlap.
     */
    public static final int ID_AUTO_FOCUS = 1;
    public static final int ID_DECODE = 2;
    public static final int ID_RESTART_PREVIEW = 4;
    public static final int ID_DECODE_SUCCEED = 8;
    public static final int ID_DECODE_FAILED = 16;
    public static final OverlayMode OVERLAY_MODE = OverlayMode.OM_MWOVERLAY;
    /**
     * Count of running decode threads, changed only inside the synchronized tryAcquireThread and
     * releaseThread.
     */
    private int activeThreads = 0;
    /**
     * Built in onCreate without a Looper argument, so it binds to the main thread's looper, and
     * results posted by worker threads are handled on the UI thread.
     */
    private Handler decodeHandler;
    private boolean hasSurface;
    /**
     * Volatile because worker threads both read it and set it to STOPPED while the main thread
     * changes it too.
     */
    volatile State state = State.STOPPED;
    private SurfaceHolder surfaceHolder;
    boolean flashOn = false;
    /**
     * Chooses the zoom applied in initCamera: 0 gives 100, 1 gives firstZoom and 2 gives
     * secondZoom.
     */
    private int zoomLevel = 0;
    private int firstZoom = 150;
    private int secondZoom = 300;

    private boolean surfaceChanged = false;
    private String scanType = "";
    /**
     * Last decoded text, kept so finishActivityForResult can return it after the dialog closes.
     */
    private String message = "";
    /**
     * False until the first TRANSIT result is accepted; it is then handed to handleResult so the
     * second result closes the screen.
     */
    private boolean start_second_scan = false;

    /**
     * Target for worker-thread result messages and for camera frame and focus requests.
     */
    public Handler getHandler() {
        return decodeHandler;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        surfaceChanged = false;
        // In maintenance mode only a static notice is shown and onCreate returns before any camera
        // setup; onResume and onPause run the same check and skip scanner work.
        if (com.belnevo.helpers.Prefs.getFlightMaintenanceStatus() == 1) {
            setContentView(R.layout.flight_undermaintenance);

            View relative = findViewById(R.id.titleBar);
            relative.setPadding(0, Helpers.getStatusBarHeight(this), 0, 0);

            TextView title = (TextView) findViewById(R.id.title);
            title.setTextColor(getResources().getColor(R.color.white));
            title.setText("SCAN BOARDING PASS");

            TextView txtMsg = (TextView) findViewById(R.id.txtmsg);
            String maintenance_msg = com.belnevo.helpers.Prefs.getFlightMaintenanceMsg();

            try {
                // The stored notice is a JSON object with "msg" and "msg_zh"; the Chinese text is
                // chosen when the LOCAL pref is "zh" in any case, which defaults to "en", and on a
                // parse error the layout's own text stays.
                JSONObject jsonObj = new JSONObject(maintenance_msg);

                if (com.belnevo.helpers.Prefs.getPrefs().getString("LOCAL", "en").equalsIgnoreCase("zh")) {
                    txtMsg.setText(jsonObj.getString("msg_zh"));
                } else {
                    txtMsg.setText(jsonObj.getString("msg"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return;
        }

        // Keeps the display on while the camera waits for a code.
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_scannerview);

        // keep the content below the status bar
        View relative = findViewById(R.id.top);
        relative.setPadding(0, Helpers.getStatusBarHeight(this), 0, 0);

        TextView title = (TextView) findViewById(R.id.title);
        title.setTextColor(getResources().getColor(R.color.white));
        title.setText(local.getNameLocalized("SCAN BOARDING PASS"));

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.blue_indicator));
        toolbar.setNavigationIcon(R.drawable.ic_back_white);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        Bundle bundle = this.getIntent().getExtras();
        // A caller that sends no SCAN_TYPE gets the single-scan DEPT flow.
        if (bundle.containsKey("SCAN_TYPE")) {
            scanType = bundle.getString("SCAN_TYPE");
        } else {
            scanType = "DEPT";
        }

        TextView txt_scan_info = (TextView) findViewById(R.id.txt_scanpass_info);
        // Only "DEPT" gets the departure hint; every other scan type gets the transit hint.
        if (scanType.equals("DEPT")) {
            txt_scan_info.setText(getResources().getString(R.string.scanning_passinfo_dept));
        } else {
            txt_scan_info.setText(getResources().getString(R.string.scanning_passinfo_transit));
        }

        // These static calls set up the decoder before the camera starts, so the first frame is
        // decoded with them; the first argument of each MWBsetScanningRect and MWBsetMinLength
        // call selects which entry is set.
        BarcodeScanner.MWBsetDirection(3);
        BarcodeScanner.MWBsetActiveCodes(63487);

        // parameter values are in percentages, so 50 represents 50%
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

        BarcodeScanner.MWBsetLevel(3);

        BarcodeScanner.MWBsetResultType(USE_RESULT_TYPE);

        BarcodeScanner.MWBsetMinLength(256, 5);
        BarcodeScanner.MWBsetMinLength(8192, 5);
        BarcodeScanner.MWBsetMinLength(8, 5);
        BarcodeScanner.MWBsetMinLength(1024, 5);
        BarcodeScanner.MWBsetMinLength(4096, 5);

        // Must run before any CameraManager.get() call in onResume, initCamera or stopScaner.
        CameraManager.init(getApplication());


        // Stays false until surfaceCreated, which makes onResume wait for the surface callbacks
        // rather than open the camera at once.
        hasSurface = false;

        state = State.STOPPED;
        // Runs on the main thread; returning false lets the plain Handler's own empty
        // handleMessage run as well.
        decodeHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message message) {
                switch (message.what) {
                    case ID_RESTART_PREVIEW:
                        restartPreviewAndDecode();
                        break;
                    case ID_DECODE_SUCCEED:
                        // Set before showing the result so frames still in flight are dropped and
                        // a second success can't open another dialog.
                        state = State.STOPPED;
                        handleResult((BarcodeScanner.MWResult) message.obj, start_second_scan);
                        break;
                    case ID_DECODE_FAILED:
                        // A failed frame needs no action here.
                        break;
                    case ID_DECODE:
                        decode((byte[]) message.obj, message.arg1, message.arg2);
                        break;
                    case ID_AUTO_FOCUS:
                        // Focus is requested again after each ID_AUTO_FOCUS only while scanning
                        // runs, so the loop ends once state becomes STOPPED.
                        if ((state == State.PREVIEW) || (state == State.DECODING)) {
                            CameraManager.get().requestAutoFocus(decodeHandler, ID_AUTO_FOCUS);
                        }
                        break;
                }
                return false;
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with Config.pauseCollectingLifecycleData in onPause, and both run even in
        // maintenance mode.
        Config.collectLifecycleData(this);
        if (com.belnevo.helpers.Prefs.getFlightMaintenanceStatus() == 1) {
            return;
        }
        final SurfaceView surfaceView = (SurfaceView) findViewById(R.id.scanner_view);
        surfaceHolder = surfaceView.getHolder();
        recycleOverlayImage();

        if (OVERLAY_MODE == OverlayMode.OM_MWOVERLAY) {
            // The overlay is removed first, then added back by a posted task that runs after
            // onResume has returned, so a resume never leaves two overlays.
            MWOverlay.removeOverlay();

            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    MWOverlay.addOverlay(ScannerViewActivity.this, surfaceView);
                }
            }, 1);

        }

        // After a pause the surface may still exist and will get no new surfaceChanged, so the
        // camera is opened here; otherwise surfaceChanged opens it once the surface is ready.
        if (hasSurface) {
            Timber.i("Init Camera", "On resume");
            initCamera();
        } else {
            surfaceHolder.addCallback(this);
            surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        Config.pauseCollectingLifecycleData();
        if (com.belnevo.helpers.Prefs.getFlightMaintenanceStatus() == 1) {
            return;
        }
        // Releases the camera whenever the screen leaves the foreground; onResume opens it again.
        stopScaner();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        stopScaner();
    }

    /**
     * Removes the overlay, stops the preview and closes the driver, then sets STOPPED so any
     * decode thread still scanning drops its result at the state check.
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
    public void onConfigurationChanged(Configuration newConfig) {
        WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
        // Passes the display's new rotation to the camera so frames keep matching the screen.
        CameraManager.get().updateCameraOrientation(wm.getDefaultDisplay().getRotation());

        super.onConfigurationChanged(newConfig);
    }

    private void toggleFlash() {
        flashOn = !flashOn;

        updateFlash();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Only records that a surface exists; the camera is opened in surfaceChanged, once the
        // size is known.
        if (!hasSurface) {
            hasSurface = true;
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Cleared so the next onResume registers the callback and waits instead of opening the
        // camera on a gone surface.
        hasSurface = false;


    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        Timber.i("Init Camera", "On Surface changed");
        // Runs on every size or format change as well as the first one, so initCamera can be
        // called more than once.
        initCamera();
        surfaceChanged = true;
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_FOCUS:
            case KeyEvent.KEYCODE_CAMERA:
                // Handle these events so they don't launch the Camera app
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void decode(byte[] data, int width, int height) {
        // Frames are dropped while scanning is stopped or when the thread count has reached
        // MAX_THREADS, so slower devices skip frames instead of queuing them. The counter is
        // raised here and lowered by each worker thread when it ends.
        if (state != State.STOPPED && tryAcquireThread()) {
            new Thread(new Runnable() {
                public void run() {
                    // The slow native scan runs on this worker thread, away from the UI thread.
                    byte[] bytes = BarcodeScanner.MWBscanGrayscaleImage(data, width, height);

                    BarcodeScanner.MWResult result = null;
                    // Another thread may have succeeded, or the scanner may have stopped, while
                    // this scan ran; the result is then dropped, but the thread is still released
                    // to keep the count right.
                    if (state == State.STOPPED) {
                        releaseThread();
                        return;
                    }
                    if (bytes != null) {
                        // Example: with USE_RESULT_TYPE 2 and an output of two codes, only
                        // getResult(0) is kept; a count of 0 leaves result null and
                        // ID_DECODE_FAILED is sent.
                        if (BarcodeScanner.MWBgetResultType() == 2) {
                            BarcodeScanner.MWResults results = new BarcodeScanner.MWResults(bytes);
                            if (results.count > 0) {
                                result = results.getResult(0);
                            }
                        } else if (BarcodeScanner.MWBgetResultType() == 1) {
                            result = new BarcodeScanner.MWResult();
                            result.bytes = bytes;
                            result.text = bytes.toString();
                            result.type = BarcodeScanner.MWBgetLastType();
                            result.bytesLength = bytes.length;
                        }
                    }

                    if (result != null) {
                        // Set at once here, not only in the handler, so other running threads see
                        // STOPPED and drop their results.
                        state = State.STOPPED;

                        Message message = Message.obtain(getHandler(), ID_DECODE_SUCCEED, result);
                        message.arg1 = result.type;
                        message.sendToTarget();
                    } else {
                        Message message = Message.obtain(getHandler(), ID_DECODE_FAILED);
                        message.sendToTarget();
                    }
                    // Runs on both the success and the failure path, so every acquired slot is
                    // given back.
                    releaseThread();
                }
            }).start();
        }
    }

    /**
     * The check and the increment share one lock, so two frames can't both take the last slot;
     * with MAX_THREADS 4 and four threads running, it returns false and the frame is skipped.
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
     * Acts only from STOPPED, so repeated calls while scanning don't start a second frame or focus
     * loop; a decoded result sets STOPPED again, which lets a later call restart.
     */
    private void restartPreviewAndDecode() {
        if (state == State.STOPPED) {
            state = State.PREVIEW;
            Timber.i("preview", "requestPreviewFrame.");
            CameraManager.get().requestPreviewFrame(getHandler(), ID_DECODE);
            CameraManager.get().requestAutoFocus(getHandler(), ID_AUTO_FOCUS);
        }
    }

    /**
     * Builds the dialog arguments from scanType. TRANSIT takes two passes: the first shows Next
     * and Cancel with a prompt for the next pass, the second shows success and closes. Every other
     * type is one pass with the text in FLIGHT_MSG. The activity result is set before the dialog
     * appears, so leaving by Back still returns the code.
     */
    private void handleResult(BarcodeScanner.MWResult result, boolean start_second_scan) {
        String codeType = result.typeName;

        String message = result.text;
        Timber.e("Robin scan barcode >> " + message);
        Timber.e("Robin scan scanType >> " + scanType);

        Bundle bundle = new Bundle();
        bundle.putBoolean("show_title", false);

        bundle.putString("SCAN_TYPE", scanType);

        DialogFragment dialogFragment = null;

        // A null text would be joined into the dialog message as the word "null", so it becomes an
        // empty string.
        if (message == null) {
            message = "";
        }

        // Stored in the field, which the local variable of the same name hides here, so
        // DialogCallback can return it later.
        this.message = message;

        Timber.e("Robin scan message >> " + this.message);


        if (scanType.equals("TRANSIT")) {
            if (!start_second_scan) {
                bundle.putString("okay_text", getString(R.string.next));
                bundle.putBoolean("show_cancel", true);

                bundle.putString("msg", message + " \n " + getString(R.string.prep_nxt_boarding_pass));

                Timber.e("messge", message);

                dialogFragment = MessageDialogFragment.newInstance(new DialogCallback(false));
            } else {
                bundle.putBoolean("show_cancel", false);
                bundle.putString("msg", (message + "\n" + getString(R.string.scanning_success)));

                dialogFragment = MessageDialogFragment.newInstance(new DialogCallback(true));
            }
        } else if (scanType.equals("TRANSIT_ARRIVAL")) {
            bundle.putBoolean("show_cancel", false);
            bundle.putString("msg", getString(R.string.scanning_success));
            bundle.putString("FLIGHT_MSG", message);
            dialogFragment = MessageDialogFragment.newInstance(new DialogCallback(true));
        } else if (scanType.equals("TRANSIT_DEPARTURE")) {
            bundle.putBoolean("show_cancel", false);
            bundle.putString("msg", getString(R.string.scanning_success));
            bundle.putString("FLIGHT_MSG", message);
            dialogFragment = MessageDialogFragment.newInstance(new DialogCallback(true));
        } else {
            bundle.putBoolean("show_cancel", false);
            bundle.putString("msg", getString(R.string.scanning_success));
            bundle.putString("FLIGHT_MSG", message);
            dialogFragment = MessageDialogFragment.newInstance(new DialogCallback(true));
        }
        dialogFragment.setArguments(bundle);

        Intent data = new Intent();
        // Returns the caller's SCAN_TYPE extra as sent, not the DEPT fallback chosen in onCreate.
        data.putExtra("SCAN_TYPE", getIntent().getExtras().getString("SCAN_TYPE"));
        data.putExtra("FLIGHT_MSG", this.message);
        setResult(Activity.RESULT_OK, data);

        dialogFragment.show(getSupportFragmentManager(), "scan_result");

    }

    /**
     * Holds whether a positive answer ends the screen or starts the second TRANSIT pass.
     */
    private class DialogCallback implements MessageDialogFragment.MessageDialogListener {

        private final Boolean shouldCloseActivity;

        public DialogCallback(Boolean shouldCloseActivity) {
            this.shouldCloseActivity = shouldCloseActivity;
        }

        @Override
        public void onDialogPositiveClick(DialogFragment dialog) {
            dialog.dismiss();
            if (shouldCloseActivity) {
                finishActivityForResult();
            } else {
                // Set before the restart so the next handleResult takes the second-pass branch;
                // the restart works because a decoded result had set state to STOPPED.
                start_second_scan = true;
                if (decodeHandler != null)
                    decodeHandler.sendEmptyMessage(ID_RESTART_PREVIEW);
            }

        }

        @Override
        public void onDialogNegativeClick(DialogFragment dialog) {
            dialog.dismiss();
            // Cancel on the first TRANSIT pass ends the screen with only the first code.
            finishActivityForResult();
        }

        /**
         * Sets the result again from the current message field, then closes the screen.
         */
        private void finishActivityForResult() {
            Intent data = new Intent();
            data.putExtra("SCAN_TYPE", getIntent().getExtras().getString("SCAN_TYPE"));
            data.putExtra("FLIGHT_MSG", message);
            setResult(Activity.RESULT_OK, data);

            finish();
        }
    }

    /**
     * Without the CAMERA permission it shows a rationale dialog or asks directly and opens
     * nothing. With it, it sizes and opens the camera, shows an error and finishes on failure, and
     * otherwise starts the preview and the decode loop.
     */
    private void initCamera() {

        int hasWriteCameraPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
        if (hasWriteCameraPermission != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.CAMERA)) {

                new AlertDialog.Builder(this)
                        .setMessage("You need to allow access to the Camera")
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                ActivityCompat.requestPermissions(ScannerViewActivity.this,
                                        new String[]{Manifest.permission.CAMERA},
                                        12322);
                            }
                        }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Declining the rationale leaves the screen the way the Back key does.
                        ScannerViewActivity.this.onBackPressed();
                    }
                })
                        .create()
                        .show();


            } else {

                // No explanation needed, we can request the permission.
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.CAMERA},
                        12322);
            }
        } else {
            try {
                // Example: an eight-core device asks for 1280x720, and a two-core one for 800x480.
                if (MAX_THREADS > 2) {
                    CameraManager.setDesiredPreviewSize(1280, 720);
                } else {
                    CameraManager.setDesiredPreviewSize(800, 480);
                }

                // The portrait flag lets the camera driver set up for the current screen
                // orientation.
                CameraManager.get().openDriver(surfaceHolder, getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT);
            } catch (IOException ioe) {

                // Returns before starting the preview, so state stays STOPPED and no frames are
                // asked for.
                displayFrameworkBugMessageAndExit(ioe.getMessage());
                return;
            } catch (RuntimeException e) {
                displayFrameworkBugMessageAndExit(e.getMessage());
                return;
            }

            Timber.i("preview", "start preview.");

            flashOn = false;

            Handler handler = new Handler();
            // Zoom is applied 300 ms after opening rather than at once; with zoomLevel 1 it sets
            // firstZoom, 150.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    switch (zoomLevel) {
                        case 0:
                            CameraManager.get().setZoom(100);
                            break;
                        case 1:
                            CameraManager.get().setZoom(firstZoom);
                            break;
                        case 2:
                            CameraManager.get().setZoom(secondZoom);
                            break;
                    }
                }
            }, 300);

            // The preview must run before restartPreviewAndDecode asks for the first frame and the
            // first focus.
            CameraManager.get().startPreview();
            restartPreviewAndDecode();
            updateFlash();
        }


    }

    /**
     * Shows the camera error text after the fixed prefix; pressing OK closes the activity.
     */
    private void displayFrameworkBugMessageAndExit(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getResources().getString(R.string.EvveRia));
        builder.setMessage(MSG_CAMERA_FRAMEWORK_BUG + message);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        builder.show();
    }

    private void updateFlash() {
    }

    @SuppressLint("Override")
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
    }

    protected void recycleOverlayImage() {
    }

    /**
     * Chooses how the scan area is drawn; only OM_MWOVERLAY is checked in the shown code.
     */
    private enum OverlayMode {
        OM_IMAGE, OM_MWOVERLAY, OM_NONE
    }

    /**
     * STOPPED drops frames and results, PREVIEW is set by restartPreviewAndDecode, and the focus
     * loop runs in PREVIEW or DECODING.
     */
    private enum State {
        STOPPED, PREVIEW, DECODING
    }
}
