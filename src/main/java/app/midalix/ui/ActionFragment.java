/*
 * Runs the QR payment scan screen. Payloads from the live camera, from a picked image or from a
 * pending session entry go to the payment presenter, and its result comes back through onSuccess
 * or onFailure. A supported service type opens the payment activity with request 1001, whose
 * result ends the host, refreshes cards or resumes scanning. The busy and paying flags gate camera
 * reads, and they are cleared only there or when the failure dialog is dismissed. Image decoding
 * runs on one background thread and posts its result back to the main looper.
 */
package app.midalix.ui;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.PickVisualMediaRequest;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import app.midalix.adapter.HomeTabsPagerAdapter;
import app.campaign.ResultCallback;
import widget.midalix.com.widget.utility.FeatureFlags;
import app.session.SessionStore;
import app.midalix.network.LPApiClient;
import app.payment.CardPresenter;
import app.payment.ContextHolder2;
import app.payment.OptionalContext;
import app.payment.OtpPresenter;
import app.payment.PaymentContext;
import app.payment.PaymentPresenter2;
import app.payment.ResponseStatusCallback2;
import app.resources.Drawable2;
import app.resources.RawResources;
import app.resources.StringResourceIds;
import app.resources.StyleResources;
import app.resources.ViewIds;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import widget.midalix.com.widget.activity.LPImageSelectionActivity;
import widget.midalix.com.widget.activity.LPLiquidMainActivity;
import widget.midalix.com.widget.activity.LPOnBoardingActivity;
import widget.midalix.com.widget.activity.LPPaymentActivity;
import widget.midalix.com.widget.activity.LPRegisterEmailActivity;
import widget.midalix.com.widget.model.LPQRData;
import widget.midalix.com.widget.model.LPResponseStatus;
import widget.midalix.com.widget.utility.LPUtils;
import widget.midalix.com.widget.utility.PrefsHelper;
import widget.midalix.com.widget.utility.SharedInstance;
import widget.midalix.com.widget.view.LPButton;
import widget.midalix.com.widget.view.LPProgressBar;

public class ActionFragment extends CameraScannerFragment implements ResultCallback {
    /**
     * Camera preview container; showCameraView always shows it opposite to the inactive-card
     * layout and title.
     */
    public FrameLayout cameraLayout;
    public ImageView uploadButton;
    public LPButton showQrButton;
    public RelativeLayout inactiveCardLayout;
    public TextView inactiveTitle;
    public LPProgressBar progressBar;
    /**
     * Scan gate: handleScanResult drops reads while either is true. busy is set by a camera read,
     * paying when a payment screen opens or a picked image decodes; onActivityResult for 1001 and
     * onUnlinkDialogDismissed clear both.
     */
    public boolean busy = false, paying = false;
    /**
     * Created in onViewCreated with this fragment as its callback, so decodeQr results return
     * through onSuccess or onFailure.
     */
    public PaymentPresenter2 qrPresenter;
    public ActivityResultLauncher<PickVisualMediaRequest> imagePickerLauncher;
    public ActivityResultLauncher<String> cameraPermissionLauncher;
    /**
     * Text of the last QR sent for decoding; onSuccess copies it into the returned LPQRData so the
     * payment screen receives the original payload.
     */
    public String rawData;
    /**
     * Single worker thread, so beeps and image decodes run one at a time in submission order;
     * created in onCreate, shut down in onDestroy.
     */
    public ExecutorService executor;
    /**
     * Bound to the main looper so background decode results can touch views, show dialogs and
     * start activities.
     */
    public Handler mainHandler;
    /**
     * Never reset, so the camera permission prompt is launched at most once per fragment instance;
     * later resumes without the permission leave the camera off.
     */
    private boolean cameraPermissionRequested = false;

    /**
     * Feedback for a camera read. The resource URI is built on the calling thread while an
     * activity is attached; vibration and tone run on the executor, and that task skips both if
     * the activity is gone by then.
     */
    public final void playBeepAndVibrate() {
        final Uri beep = Uri.parse("android.resource://" + getActivity().getPackageName() + "/" + RawResources.beep);
        executor.execute(() -> {
            final Activity activity = getActivity();
            if (activity != null) {
                final Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
                // A repeat index of -1 plays the pattern once without looping.
                vibrator.vibrate(LPUtils.getVibratePattern(1, 180L), -1);
                final MediaPlayer tone = MediaPlayer.create(activity, beep);
                // The player releases itself when the tone ends, so no reference has to be kept.
                tone.setOnCompletionListener(MediaPlayer::release);
                tone.start();
            }
        });
    }

    @Override
    public final void onSuccess(Object res) {
        if (res instanceof LPQRData) {
            final LPQRData qrData = (LPQRData) res;
            // The decode result does not carry the scanned text itself, so the value stored before
            // the request is attached here.
            qrData.setRaw_data(rawData);
            if ("sp".equalsIgnoreCase(qrData.getService_type())
                    || "spe".equalsIgnoreCase(qrData.getService_type())
                    || "spd".equalsIgnoreCase(qrData.getService_type())
                    || "PAP".equalsIgnoreCase(qrData.getService_type())
                    || "pac".equalsIgnoreCase(qrData.getService_type())
                    || "pae".equalsIgnoreCase(qrData.getService_type())
                    || "PAPD".equalsIgnoreCase(qrData.getService_type())
                    || "paa".equalsIgnoreCase(qrData.getService_type())
                    || "pat".equalsIgnoreCase(qrData.getService_type())
                    || "SGQR+".equalsIgnoreCase(qrData.getService_type())
            ) {
                // Keeps camera reads blocked until the payment screen returns to onActivityResult.
                this.paying = true;
                final Intent intent = new Intent(getContext(), LPPaymentActivity.class);
                intent.putExtra("qr_data", qrData);
                // The promo list is attached only when the extra info object exists, so the
                // payment screen must handle its absence.
                if (qrData.getAlipay_plus_info() != null) {
                    intent
                            .putParcelableArrayListExtra("alipay_promo_data", (ArrayList<? extends Parcelable>) qrData.getAlipay_plus_info().alipay_promo_details);
                }
                // Request code 1001 is matched in onActivityResult.
                this.startActivityForResult(intent, 1001);
            } else {
                SharedInstance.getInstance().getClass();
                final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getContext(), StyleResources.LPAlertDialogCustom);
                alertDialogBuilder.setMessage("Payment type not supported");
                alertDialogBuilder.setCancelable(true);
                alertDialogBuilder.setNegativeButton(
                        getContext().getResources().getString(android.R.string.ok),
                        new CancelDialogListener2(this)
                );
                final AlertDialog alert = alertDialogBuilder.create();
                alert.show();
            }
        } else if (res instanceof LPResponseStatus) {
            final LPResponseStatus responseStatus = (LPResponseStatus) res;
            final boolean isVerified = responseStatus.isEmailVerified();
            // The profile is saved whether or not the email is verified.
            PrefsHelper.saveUserProfile(this.getContext(), responseStatus);
            if (!isVerified) {
                // The registration screen is opened with back navigation enabled and in its
                // unverified and activation modes.
                final Intent intent = new Intent(this.getActivity(), LPRegisterEmailActivity.class);
                intent.putExtra("backEnable", true);
                intent.putExtra("unverified", true);
                intent.putExtra("activation", true);
                this.getActivity().startActivity(intent);
                return;
            }
        }
    }

    @Override
    public final void onFailure(final String responseMessage, final long errorCode) {
        SharedInstance.getInstance().getClass();
        unbindCamera();
        LPUtils.showUnlinkDiscardDialog(
                this.requireActivity(),
                Boolean.TRUE,
                Drawable2.lp_ic_cross_qr,
                responseMessage,
                this.getString(StringResourceIds.lp_txt_please_use_another_payment_method),
                null,
                this.getString(StringResourceIds.lp_button_ok),
                "",
                null,
                null,
                this::onUnlinkDialogDismissed
        );
    }

    @Override
    public final void handleScanResult(final String s) {
        if (!this.busy && !paying) {
            this.busy = true;
            this.playBeepAndVibrate();
            // Stored before decodeQr so onSuccess can attach it to the result.
            this.rawData = s;
            final SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this.requireContext());
            this.qrPresenter.decodeQr(s, defaultSharedPreferences.getString("lp_svc_cid", ""));
        }
    }

    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setUserVisibleHint(false);
        this.executor = Executors.newSingleThreadExecutor();
        this.mainHandler = new Handler(Looper.getMainLooper());
        // Result launchers must be registered before the fragment is started, hence onCreate.
        // A granted camera permission goes on to the scan; a refused one leaves the camera off.
        this.cameraPermissionLauncher = this.registerForActivityResult(
                new ActivityResultContracts.RequestPermission(),
                granted -> {
                    if (granted) {
                        this.checkAccountAndProceed();
                    }
                }
        );
        this.imagePickerLauncher = this.registerForActivityResult(
                new ActivityResultContracts.PickVisualMedia(),
                res -> {

                    // A null URI means the picker was closed without a choice.
                    if (res != null) {
                        this.decodeImageAsync(res.toString());
                    }
                }
        );
    }

    @Override
    public final void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.inactiveCardLayout = (RelativeLayout) view.findViewById(ViewIds.lp_card_inactive_layout);
        this.inactiveTitle = (TextView) view.findViewById(ViewIds.lp_inactive_title);
        this.cameraLayout = (FrameLayout) view.findViewById(ViewIds.lp_camera_layout);
        final ImageView imageView = (ImageView) view.findViewById(ViewIds.btn_flash);
        this.showQrButton = (LPButton) view.findViewById(ViewIds.btn_show_qr);
        this.uploadButton = (ImageView) view.findViewById(ViewIds.btn_upload);
        this.progressBar = (LPProgressBar) view.findViewById(ViewIds.lp_progressbar);
        ((Button) view.findViewById(ViewIds.button_continue)).setOnClickListener(new ActivationClickListener(this));
        this.qrPresenter = new PaymentPresenter2(this, new PaymentContext(this.getContext()));
        // A QR left in the session store is decoded at once, but only when both its data and its
        // reference are non-empty; rawData keeps the payload for onSuccess.
        if (!SessionStore.pendingQrData.equalsIgnoreCase("") && !SessionStore.pendingQrRef.equalsIgnoreCase("")) {
            final SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this.requireContext());
            this.qrPresenter.decodeQr(SessionStore.pendingQrData, defaultSharedPreferences.getString("lp_svc_cid", ""));
            this.rawData = SessionStore.pendingQrData;
        }
        this.showQrButton.setOnClickListener(new QrClickListener(this));
        this.uploadButton.setOnClickListener(new ContinueClickListener(this));
    }

    @Override
    public final void onResume() {
        super.onResume();
        if (ContextCompat.checkSelfPermission(this.getContext(), "android.permission.CAMERA") == PackageManager.PERMISSION_GRANTED) {
            this.checkAccountAndProceed();
        } else if (!this.cameraPermissionRequested) {
            this.cameraPermissionRequested = true;
            this.cameraPermissionLauncher.launch("android.permission.CAMERA");
        }
        final SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this.requireContext());
        if (defaultSharedPreferences.getString("lp_svc_cid", "").trim().isEmpty()) {
            this.showQrButton.setVisibility(View.GONE);
            return;
        }
        this.showQrButton.setVisibility(View.VISIBLE);
    }

    @Override
    public final void onPause() {
        super.onPause();
        unbindCamera();
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // shutdown lets an already queued decode or beep finish but accepts no new tasks.
        if (executor != null && !executor.isShutdown()) {
            executor.shutdown();
        }
    }

    /**
     * Positive button of the rationale dialog: asks for storage again with request 1003. From API
     * 33 the photo picker is used, which needs no storage permission, so nothing is requested
     * there.
     */
    public final void onPermissionRationaleAccepted(final DialogInterface dialogInterface, final int n) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            this.requestPermissions(new String[]{"android.permission.READ_EXTERNAL_STORAGE"}, 1003);
        }
    }

    /**
     * Dismiss handler of the failure dialog; both flags are cleared before the account check so
     * the restarted camera can deliver reads again.
     */
    public final void onUnlinkDialogDismissed(DialogInterface dialogInterface) {
        this.paying = false;
        this.busy = false;
        this.checkAccountAndProceed();
    }

    /**
     * Moves loading and scanning of a possibly large image off the main thread.
     */
    public final void decodeImageAsync(final String s) {
        executor.execute(() -> decodeQrFromUri(s));
    }

    /**
     * Loads the image behind the URI string, shrinks it to about 1.2 million pixels and scans it
     * for a QR code with ZXing. Any IOException or RuntimeException while loading gives a null
     * bitmap; a null bitmap or no code found gives a null result, posted to handleScannedCode on
     * the main thread.
     */
    public final void decodeQrFromUri(String s) {
        Bitmap bitmap = null;
        final Uri uri = Uri.parse(Uri.parse(s).toString());
        int bitmapSampleSize = 1;
        try {
            InputStream in = null;
            try {
                in = getActivity().getContentResolver().openInputStream(uri);
            } catch (FileNotFoundException e) {
                // After a failed open, in stays null; the steps below then throw and the outer
                // catch turns that into a null bitmap.
                e.printStackTrace();
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true; //only the boundary size of the bitmap is decoded, but the bitmap is not returned
            BitmapFactory.decodeStream(in, null, options);
            try {
                // The bounds-only pass has consumed the stream, so it is closed here and reopened
                // once the sample size is known.
                in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            final double bitmapMaxSize = 1200000; //maximum pixel count of the decoded bitmap
            double bitmapArea = options.outHeight * options.outWidth;
            double scale = 1;
            //As long as we haven't met the conditions, sample the picture
            while (bitmapArea * (1 / (Math.pow(bitmapSampleSize, 2))) > bitmapMaxSize) {
                bitmapSampleSize++;
            }
            in = getActivity().getContentResolver().openInputStream(uri); //After changing the sample, open again
            if (bitmapSampleSize > 1) {
                // In the example, scale becomes 3.
                scale = bitmapSampleSize - 1;
                options = new BitmapFactory.Options();
                options.inSampleSize = (int) scale; //one step below the first sample size that fits, then scaled down exactly
                final Bitmap sampled = BitmapFactory.decodeStream(in, null, options);
                final double bitmapHeight = sampled.getHeight();
                final double bitmapWidth = sampled.getWidth();
                final double ratioWidthToHeight = bitmapWidth / bitmapHeight;
                // Solves width x height = 1,200,000 at the sampled aspect ratio; for 4:3, height =
                // sqrt(1,200,000 / 1.333) ≈ 948.7 and width ≈ 1264.9, so the bitmap becomes 1264 x
                // 948. The target depends only on the ratio, not on the sampled size.
                final double proposalHeight = Math.sqrt(bitmapMaxSize / ratioWidthToHeight);
                final double proposalWidth = proposalHeight / bitmapHeight * bitmapWidth;
                bitmap = Bitmap.createScaledBitmap(sampled, (int) proposalWidth, (int) proposalHeight, true);
                // The intermediate bitmap is freed at once; only the scaled copy is kept.
                sampled.recycle();
                System.gc();
            } else {
                // Images already within the pixel limit are decoded at full size without scaling.
                bitmap = BitmapFactory.decodeStream(in);
            }
            in.close();

            bitmap.getWidth();
            bitmap.getHeight();
        } catch (IOException | RuntimeException e) {
            e.getMessage();
            bitmap = null;
        }
        String qrCode = null;
        if (bitmap != null) {
            final int width = bitmap.getWidth(),
                    height = bitmap.getHeight();
            // One int per pixel, about 1.2 million entries at most after the limit above.
            final int[] pixels = new int[width * height];
            bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
            // The pixels have been copied, so the bitmap memory is freed before the slower scan.
            bitmap.recycle();
            final RGBLuminanceSource source = new RGBLuminanceSource(width, height, pixels);
            final BinaryBitmap bBitmap = new BinaryBitmap(new HybridBinarizer(source));
            MultiFormatReader reader = new MultiFormatReader();
            Vector<BarcodeFormat> decodeFormats = new Vector<>();
            // The vector was just created and is always empty here, so the reader is restricted to
            // QR codes.
            if (decodeFormats.isEmpty()) {
                decodeFormats = new Vector<>();
                decodeFormats.add(BarcodeFormat.QR_CODE);
            }
            final HashMap<DecodeHintType, Object> hints = new HashMap<>();
            hints.put(DecodeHintType.CHARACTER_SET, "utf-8");
            // TRY_HARDER spends more time for better detection, which is acceptable on the worker
            // thread.
            hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
            hints.put(DecodeHintType.POSSIBLE_FORMATS, decodeFormats);
            try {
                reader.setHints(hints);
                // decodeWithState reuses the hints set just above; a NotFoundException leaves
                // qrCode null.
                final Result result = reader.decodeWithState(bBitmap);
                result.getText().getClass();
                qrCode = result.getText().toString();
            } catch (NotFoundException e) {
                // No QR code found
            }
        }
        final String finalQrCode = qrCode;
        // Posted to the main looper because handleScannedCode shows dialogs and calls the
        // presenter.
        mainHandler.post(() -> handleScannedCode(finalQrCode));
    }

    /**
     * Main-thread result of an image decode. Nothing happens when the fragment is no longer
     * attached, since the decode can finish after the user has left. A found code sets both flags,
     * blocking camera reads while it is decoded and paid; no code shows an invalid-image dialog
     * and leaves the flags as they were.
     */
    public final void handleScannedCode(final String qrCode) {
        if (isAdded() && getActivity() != null) {
            if (qrCode != null) {
                this.paying = true;
                this.busy = true;
                this.rawData = qrCode;
                final SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this.requireContext());

                this.qrPresenter.decodeQr(qrCode, defaultSharedPreferences.getString("lp_svc_cid", ""));
                return;
            }
            final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this.getContext(), StyleResources.LPAlertDialogCustom);
            alertDialogBuilder.setMessage("The image is not valid and cannot be processed. Please try another image");
            alertDialogBuilder.setCancelable(true);
            alertDialogBuilder.setNegativeButton(
                    this.getContext().getResources().getString(android.R.string.ok),
                    new CancelDialogListener2(this)
            );
            final AlertDialog alert = alertDialogBuilder.create();
            alert.show();
        }
    }

    @Override
    public final void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        if (requestCode == 1003 && grantResults.length > 0) {
            if (ContextCompat.checkSelfPermission(this.getActivity(), "android.permission.READ_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED) {
                this.startActivityForResult(new Intent(this.getActivity(), LPImageSelectionActivity.class), 1004);
            } else if (this.shouldShowRequestPermissionRationale("android.permission.READ_EXTERNAL_STORAGE")) {
                this.showDialog(this.getString(StringResourceIds.lp_message_gallery_permission_dialog), this::onPermissionRationaleAccepted);
            } else {
                this.showDialog(this.getContext().getResources().getString(StringResourceIds.lp_message_settings_permission_dialog), new OpenAppSettingsClickListener(this));
            }
        }
    }

    @Override
    public final void onActivityResult(final int requestCode, final int resultCode, final Intent intent) {
        if (requestCode == 1001) {
            this.busy = false;
            this.paying = false;
            if (resultCode == Activity.RESULT_CANCELED) { //PAYMENT SCREEN CLOSED
                this.checkAccountAndProceed();
            } else if (resultCode == Activity.RESULT_OK && this.getActivity() != null && intent != null) {
                final String transactionId = intent.getStringExtra("TRANSACTIONID");

                // A returned transaction id exits with status 400 and that id; otherwise the bill
                // id goes out with 500. The host must be LPLiquidMainActivity for this cast.
                if (!intent.getExtras().equals("") && transactionId != null) {
                    ((LPLiquidMainActivity) this.getActivity()).exitWithStatus(400, transactionId);
                    return;
                }
                final String billId = intent.getStringExtra("BILLID");

                ((LPLiquidMainActivity) this.getActivity()).exitWithStatus(500, billId);
            } else if (resultCode == Activity.RESULT_OK && this.getActivity() != null) {

                final LPLiquidMainActivity activity = (LPLiquidMainActivity) this.getActivity();

                // Reaches the wallet tab at index 1 and its inner pager's first page; cards are
                // reloaded only when that page is a LinkedCardFragment whose presenter already
                // exists, and that presenter is replaced by a new one.
                final HomeTabsPagerAdapter pagerAdapter = ((WalletFragment) activity.tabPagerAdapter.fragments.get(1)).pagerAdapter;
                if (pagerAdapter != null) {
                    final Fragment fragment = (Fragment) pagerAdapter.fragments.get(0);
                    if (fragment instanceof LinkedCardFragment) {
                        final LinkedCardFragment cardFragment = (LinkedCardFragment) fragment;
                        if (cardFragment.presenter != null) {
                            (cardFragment.presenter = new CardPresenter(cardFragment, new ContextHolder2(cardFragment.getContext()))).retrieveSvcPaymentCards();
                        }
                    }
                }
                // Switches to the first tab without animation.
                activity.viewPager.setCurrentItem(0, false);
            }
        } else if (requestCode == 1004 && intent != null) {
            this.decodeImageAsync(intent.getStringExtra("PATH"));
        }
    }

    /**
     * Chooses the screen state from stored account data. Without auth tokens the onboarding screen
     * opens. With tokens but no stored email the inactive layout shows and the camera stays off.
     * When the stored email status is false, default taken from FeatureFlags, the camera view
     * shows but the camera is not started while account details load. Only a true status starts
     * the camera.
     */
    public final void checkAccountAndProceed() {
        if (PrefsHelper.hasAuthTokens(getContext())) {
            final String email = PrefsHelper.getAccountStore(this.getContext()).getString("lp_email", "");
            if (email.isEmpty()) {
                this.showCameraView(false);
                return;
            }
            if (!PrefsHelper.getAccountStore(this.getContext()).getBoolean("lp_email_stat", FeatureFlags.defaultEmailStatus())) {
                this.showCameraView(true);
                final OtpPresenter presenter = new OtpPresenter(this, new OptionalContext(this.getContext()));
                this.showProgress();
                final OptionalContext accountSource = presenter.contextHolder;
                final LPApiClient apiClient = new LPApiClient("retrieve_accountdetails");
                final ResponseStatusCallback2 callback = new ResponseStatusCallback2(accountSource, presenter);
                // enqueue returns at once; the callback handles the response later.
                apiClient.service.getAccountDetail().enqueue(callback);
                return;
            }
            this.showCameraView(true);
            this.startCamera();
            return;
        }

        final Intent intent = new Intent(this.getActivity(), LPOnBoardingActivity.class);
        this.getActivity().startActivity(intent);
    }

    public final void showCameraView(boolean isShow) {
        this.cameraLayout.setVisibility(isShow ? View.VISIBLE : View.GONE);
        this.inactiveCardLayout.setVisibility(isShow ? View.GONE : View.VISIBLE);
        this.inactiveTitle.setVisibility(isShow ? View.GONE : View.VISIBLE);
    }

    /**
     * Picks the image source by API level. From API 33 the system photo picker is used and its URI
     * arrives through imagePickerLauncher. Below that, the selection screen opens directly when
     * storage permission is held; otherwise request 1003 asks for it and
     * onRequestPermissionsResult continues.
     */
    public static void launchImagePicker(final ActionFragment actionFragment) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            actionFragment.imagePickerLauncher.launch(new PickVisualMediaRequest.Builder()
                    .setMediaType(ActivityResultContracts.PickVisualMedia.ImageOnly.INSTANCE)
                    .build());
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU || ContextCompat.checkSelfPermission(actionFragment.getContext(), Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                actionFragment.startActivityForResult(new Intent(actionFragment.getActivity(), LPImageSelectionActivity.class), 1004);
                return;
            }
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
                actionFragment.requestPermissions(new String[]{"android.permission.READ_EXTERNAL_STORAGE"}, 1003);
            }
        }
    }

    // Shows the "show QR" button only when an SVC card id is stored
    public final void updateShowQrButton() {
        if (PreferenceManager.getDefaultSharedPreferences(this.requireContext()).getString("lp_svc_cid", "").trim().isEmpty()) {
            this.showQrButton.setVisibility(View.GONE);
            return;
        }
        this.showQrButton.setVisibility(View.VISIBLE);
    }

    @Override
    public final void showProgress() {
        // Shown by checkAccountAndProceed while account details are loading.
        this.progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public final void hideProgress() {
        this.progressBar.setVisibility(View.GONE);
    }
}
