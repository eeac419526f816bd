/*
 * Runs a Wi-Fi login flow. On creation it shows a loading dialog and asks a web service for the
 * device's current access tier. From the tier and status in the reply it shows one of three
 * screens in a single container: mobile-number entry, OTP verification or success. The screens
 * report back through the listener callbacks, which start OTP generation or premium provisioning;
 * a successful provisioning opens internet access and asks for the tier again. The fields
 * currentTier, currentStatus, latestPrefix and latestMobileNumber carry state between these
 * asynchronous replies, screen changes made while the activity is stopped wait until onStart, and
 * most caught exceptions are reported before the activity closes.
 */
package com.belnevo.wifilogin;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.belnevo.R;
import com.belnevo.activities.RootActivity;
import com.belnevo.activities.SplashActivity;
import com.belnevo.helpers.FlurryHelper;
import com.belnevo.helpers.Helpers;
import com.belnevo.helpers.LocalizationHelper;
import com.belnevo.helpers.Prefs;
import com.belnevo.helpers.ShopHelper;
import com.belnevo.main.Application;
import com.belnevo.wshelper.WSHelperWifiLogin;
import com.belnevo.wshelper.WSListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Implements both fragment listener interfaces so the mobile-entry and OTP screens report their
 * results here, and handles clicks on the close button and the three footer links.
 */
public class WifiLoginActivity extends RootActivity implements View.OnClickListener, RevalidateMobileFragment.OnRevalidateMobileListener, VerifyOTPFragment.OnVerifyOTPListener {

    public static final String WIFI_PREMIUM_LAST_SHOWN_TIMESTAMP = "WIFI_PREMIUM_LAST_SHOWN_TIMESTAMP";
    public static final String WIFI_BASIC_LAST_SHOWN_TIMESTAMP = "WIFI_BASIC_LAST_SHOWN_TIMESTAMP";


    private TextView txtHeader;
    private TextView lblTnc;
    private TextView lblPrivacy;
    private TextView lblNeedHelp;
    private ProgressBar progress_bar;

    /**
     * Set only by showFragment. onBackPressed, close and the OTP-generation listener branch on its
     * runtime type.
     */
    private Fragment currentFragment;
    /**
     * Last mobile-entry screen built for the premium revalidation path; onMobileVerified shows
     * mismatch errors on it.
     */
    private RevalidateMobileFragment fragmentPremiumRevalidate;
    private ImageButton btnClose;

    /**
     * Shared listener for tier, provisioning, ping and redirect replies. OTP generation uses its
     * own listener instead, so that the display options travel with the reply.
     */
    private WSListener wsListener;

    /**
     * Lowercased values from the tier reply, or "noaccess" set locally; both are null until the
     * first accepted reply, and currentStatus only changes when the tier is premium.
     */
    private String currentTier, currentStatus;

    /**
     * Created lazily once and reused across show and dismiss.
     */
    private ProgressDialog dialog;

    /**
     * Last prefix and number entered on a mobile screen, set only in onMobileVerified and sent
     * with OTP generation and provisioning requests.
     */
    private String latestPrefix, latestMobileNumber;
    private String sessionId;

    /**
     * Static, so all instances share it. It is set in onCreate and onStart and cleared in onStop;
     * showFragment holds the latest request while it is false and onStart shows it.
     */
    private static boolean active;

    /**
     * Only the latest held screen is kept; a second request while stopped overwrites the first
     * one.
     */
    private Fragment pendingFragment;
    private boolean pendingNext;

    /**
     * Limits error003 recoveries. The counter is reset in every onResume, so at most two redirects
     * run between resumes: with the counter at 2, a third error003 only closes the dialog.
     */
    private final int MAX_ERROR003_REDIRECT = 2;
    private int error003Redirected = 0;

    /**
     * Counts "different" and "no record" results in premium revalidation; on the fourth mismatch
     * and each one after it, OTP generation starts instead of an inline error.
     */
    private int mobileVerifyErrorCounter = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Any failure during setup is reported and closes the activity instead of leaving a
        // half-built screen.
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_wifi_login);

            Helpers.setStatusBarTransparent(this);
            Helpers.setLightStatusBar(getWindow().getDecorView().findViewById(R.id.activityRoot), this, getResources().getColor(R.color.main_transparent));

            LocalizationHelper localizationHelper = new LocalizationHelper(getApplicationContext());

            progress_bar = (ProgressBar) findViewById(R.id.progress_bar);

            txtHeader = (TextView) findViewById(R.id.txtHeader);

            btnClose = (ImageButton) findViewById(R.id.btnClose);
            btnClose.setOnClickListener(this);

            lblTnc = (TextView) findViewById(R.id.lblTnc);
            lblTnc.setOnClickListener(this);

            lblPrivacy = (TextView) findViewById(R.id.lblPrivacy);
            lblPrivacy.setOnClickListener(this);

            lblNeedHelp = (TextView) findViewById(R.id.lblNeedHelp);
            lblNeedHelp.setOnClickListener(this);

            active = true;

            // Must exist before checkCurrentTier below, which passes it to the service call.
            wsListener = new WSWifiLoginListener(this);

            final ScrollView activityRootView = (ScrollView) findViewById(R.id.activityRoot);

            // Runs on every layout pass. When the root view is taller than the scroll view by more
            // than 100 pixels, a scroll to the bottom is posted so that it runs after the current
            // layout finishes.
            activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(
                    new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            int heightDiff = activityRootView.getRootView().getHeight() - activityRootView.getHeight();
                            if (heightDiff > 100) {
                                activityRootView.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        activityRootView.smoothScrollTo(0, activityRootView.getBottom());
                                    }
                                });
                            }
                        }
                    });

            final View container = findViewById(R.id.container);
            // Fires when focus moves onto the container itself, and hides the soft keyboard then.
            container.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (container.hasFocus()) {
                        hideKeyboard();
                    }
                }
            });

            // The dialog stays up until a tier reply or an error path closes it.
            showLoadingDialog();
            checkCurrentTier();

        } catch (Exception ex) {
            closeSendError(ex);
        }
    }

    @Override
    protected void onStart() {
        Timber.d("WIFILOGIN", "[WIFILOGINACTIVITY] onStart");
        try {
            // Set before replaying, because showFragment would otherwise queue the screen again.
            WifiLoginActivity.active = true;
            super.onStart();

            // The pending reference is cleared before replaying, so the same screen is never shown
            // twice.
            if (pendingFragment != null) {
                Fragment fc = pendingFragment;
                pendingFragment = null;
                showFragment(fc, pendingNext);
            }


            Timber.d("WIFILOGIN", "[WIFILOGINACTIVITY] Is App In Background: " + Application.getInstance().isAppInBackground());

            // On a return from background the tier is queried again, so the screen matches the
            // server's current state.
            if (Application.getInstance().isAppInBackground()) {
                showLoadingDialog();
                checkCurrentTier();
            }

        } catch (Exception ex) {
            closeSendError(ex);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Gives every resume a fresh allowance of error003 redirects.
        error003Redirected = 0;
    }

    @Override
    protected void onStop() {
        WifiLoginActivity.active = false;

        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Dismissing here keeps a still-showing dialog from outliving its window.
        if (dialog != null && dialog.isShowing())
            dialog.dismiss();
        super.onDestroy();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        //calligraphy custom font
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    public void onClick(View v) {
        try {
            // Built up front but used only by the three link cases, each passing the label text as
            // title and a page name as URL.
            Intent intent = new Intent(this, TemplateWebViewActivity.class);

            switch (v.getId()) {
                case R.id.btnClose:

                    // Premium tier with any status other than revalidatemobile marks premium Wi-Fi
                    // as connected; every other case, including a null tier, clears the flag.
                    if (currentTier != null && currentTier.equals("premium") && currentStatus != null && !currentStatus.equals("revalidatemobile"))
                        SplashActivity.CONNECTED_WIFI_PREMIUM = true;
                    else
                        SplashActivity.CONNECTED_WIFI_PREMIUM = false;

                    // When this activity is the task root, the splash screen is started so the app
                    // keeps a screen after finish; the extras depend on the first-time preference.
                    // This matches close() but sends no analytics event.
                    if (isTaskRoot()) {
                        Intent intentSplash;
                        if (Prefs.getFirstTime()) {
                            intentSplash = new Intent();
                            intentSplash.setClass(this, SplashActivity.class);
                            intentSplash.putExtra("fromsplash", true);
                        } else {
                            intentSplash = new Intent(getApplicationContext(), SplashActivity.class);
                            intentSplash.putExtra("from", "SplashActivity.java");
                        }
                        startActivity(intentSplash);
                    }

                    finish();
                    overridePendingTransition(R.anim.detail_slide_up, R.anim.detail_slide_down);
                    break;
                case R.id.lblTnc:
                    intent.putExtra("TITLE", lblTnc.getText());
                    intent.putExtra("URL", "wifi_termsandcond.html");
                    startActivity(intent);
                    break;
                case R.id.lblPrivacy:
                    intent.putExtra("TITLE", lblPrivacy.getText());
                    intent.putExtra("URL", "policy.html");
                    startActivity(intent);
                    break;
                case R.id.lblNeedHelp:
                    intent.putExtra("TITLE", lblNeedHelp.getText());
                    intent.putExtra("URL", "wifi_need_helps.html");
                    startActivity(intent);
                    break;
            }
        } catch (Exception e) {
            closeSendError(e);
        }
    }

    @Override
    public void onBackPressed() {
        try {
            // The OTP screen gets the back press first. If it does not consume it, the activity
            // closes when the back stack is empty and pops otherwise. On the success and
            // mobile-entry screens back always closes, and the success screen also sets the
            // premium flag.
            if (currentFragment != null && currentFragment instanceof VerifyOTPFragment) {
                if (!((VerifyOTPFragment) currentFragment).onBackPressed()) {
                    if (getSupportFragmentManager().getBackStackEntryCount() == 0)
                        close();
                    else super.onBackPressed();
                }
            } else if (currentFragment != null && currentFragment instanceof WifiSuccessFragment) {
                SplashActivity.CONNECTED_WIFI_PREMIUM = true;
                close();
            } else if (currentFragment != null && currentFragment instanceof RevalidateMobileFragment) {
                close();
            } else {
                super.onBackPressed();
            }
        } catch (Exception ex) {
            closeSendError(ex);
        }

    }

    @Override
    public void onMobileVerified(String result, String prefix, String number) {
        try {
            // Premium revalidation: "same" provisions directly without an OTP, a mismatch counts
            // toward the limit, and any other result is ignored. Outside this mode, every
            // recognised result starts OTP generation with a back button and a back-stack entry,
            // and unknown results show an error alert.
            if (currentTier != null && currentTier.equals("premium") && currentStatus != null && currentStatus.equals("revalidatemobile")) {
                if (result.equals("same")) {
                    latestPrefix = prefix;
                    latestMobileNumber = number;
                    WSHelperWifiLogin wsHelperWifiLogin = new WSHelperWifiLogin("provisionpremium");
                    wsHelperWifiLogin.provisionPremium(wsListener, ShopHelper.getMacIp2(this), Application.getInstance().getMacAddress(), Application.getInstance().getAppID(), latestPrefix, latestMobileNumber);
                } else if (result.equals("different") || result.equals("no record")) {

                    latestPrefix = prefix;
                    latestMobileNumber = number;
                    mobileVerifyErrorCounter++;
                    if (mobileVerifyErrorCounter > 3)
                        generateOtp(false, "steps_without_otp", false);
                    else {
                        if (fragmentPremiumRevalidate != null)
                            fragmentPremiumRevalidate.showError(getResources().getString(R.string.error_invalid_mobile));
                    }
                }

            } else {
                if (result.equals("same") || result.equals("different") || result.equals("no record")) {

                    latestPrefix = prefix;
                    latestMobileNumber = number;

                    generateOtp(true, "steps_normal_otp", true);

                } else if (result.equals("error-invalid user") || result.equals("error - invalid user")) {

                    latestPrefix = prefix;
                    latestMobileNumber = number;

                    generateOtp(true, "steps_normal_otp", true);

                } else {
                    Helpers.showSimpleDialogAlert(this, R.string.error_encountered_try_again, R.string.title_activity_wifi_login);
                }
            }
        } catch (Exception ex) {
            closeSendError(ex);
        }
    }

    @Override
    public void onOTPVerified(String result) {
        try {
            // Only a matched result acts here. A noaccess tier, or premium awaiting revalidation,
            // provisions premium with the stored number; any other state asks the server for its
            // tier again.
            if (result.equals("ok-matched") || result.equals("ok - matched")) {
                if (currentTier.equals("noaccess")) {
                    Timber.d("WIFILOGIN", "Start provision tier: " + currentTier);
                    WSHelperWifiLogin wsHelperWifiLogin = new WSHelperWifiLogin("provisionpremium");
                    wsHelperWifiLogin.provisionPremium(wsListener, ShopHelper.getMacIp2(this), Application.getInstance().getMacAddress(), Application.getInstance().getAppID(), latestPrefix, latestMobileNumber);
                } else if (currentTier.equals("premium") && currentStatus.equals("revalidatemobile")) {
                    WSHelperWifiLogin wsHelperWifiLogin = new WSHelperWifiLogin("provisionpremium");
                    wsHelperWifiLogin.provisionPremium(wsListener, ShopHelper.getMacIp2(this), Application.getInstance().getMacAddress(), Application.getInstance().getAppID(), latestPrefix, latestMobileNumber);
                } else {
                    Timber.d("WIFILOGIN", "success");
                    checkCurrentTier();
                }
            }
        } catch (Exception ex) {
            closeSendError(ex);
        }
    }

    @Override
    public void onReEnterMobileClicked() {
        try {
            // Rebuilds the mobile screen prefilled with the last entered prefix and number, using
            // the step set that matches the mode, and replaces the screen without a back-stack
            // entry.
            if (currentTier != null && currentTier.equals("premium") && currentStatus != null && currentStatus.equals("revalidatemobile")) {
                fragmentPremiumRevalidate = RevalidateMobileFragment.newInstance("steps_without_otp", false, latestPrefix, latestMobileNumber);
            } else {
                fragmentPremiumRevalidate = RevalidateMobileFragment.newInstance("steps_normal_otp", false, latestPrefix, latestMobileNumber);
            }

            showFragment(fragmentPremiumRevalidate, false);
        } catch (Exception ex) {
            closeSendError(ex);
        }
    }

    @Override
    public void onOTPByPassReceived(){
        // Provisions straight away with the last entered number, skipping OTP verification; the
        // reply goes to onProvisionPremiumReceived.
        WSHelperWifiLogin wsHelperWifiLogin = new WSHelperWifiLogin("provisionpremium");
        wsHelperWifiLogin.provisionPremium(wsListener, ShopHelper.getMacIp2(this), Application.getInstance().getMacAddress(), Application.getInstance().getAppID(), latestPrefix, latestMobileNumber);
    }

    public void close() {
        try {
            // Sends one close event naming the step from the current screen's type; no event when
            // no screen is shown or the type is unrecognised.
            if(currentFragment != null){
                if(currentFragment instanceof VerifyOTPFragment){
                    //revalidate + otp
                    FlurryHelper.sendFlurryWIFIClose("otp");
                }else if(currentFragment instanceof RevalidateMobileFragment){
                    if(currentStatus != null && currentStatus.equals("revalidatemobile")) {
                        //only revalidate
                        FlurryHelper.sendFlurryWIFIClose("revalidate");
                    }else {
                        //phone
                        FlurryHelper.sendFlurryWIFIClose("phone");
                    }
                }else if(currentFragment instanceof WifiSuccessFragment){
                    FlurryHelper.sendFlurryWIFIClose("success");
                }
            }

            // Same splash hand-off as the close button: a splash screen is started only when this
            // activity is the task root.
            if (isTaskRoot()) {
                Intent intentSplash;
                if (Prefs.getFirstTime()) {
                    intentSplash = new Intent();
                    intentSplash.setClass(this, SplashActivity.class);
                    intentSplash.putExtra("fromsplash", true);
                } else {
                    intentSplash = new Intent(getApplicationContext(), SplashActivity.class);
                    intentSplash.putExtra("from", "SplashActivity.java");
                }
                startActivity(intentSplash);
            }

            finish();
            overridePendingTransition(R.anim.detail_slide_up, R.anim.detail_slide_down);
        } catch (Exception ex) {
            closeSendError(ex);
        }
    }

    public void closeSendError(Throwable ex) {
        // Reports the exception to analytics before leaving the flow.
        FlurryHelper.sendFlurryErrorEvent(ex);
        close();
    }

    private void checkCurrentTier() {
        try {
            // The reply arrives at onCurrentTierReceived, or at onWSError on failure.
            WSHelperWifiLogin wsHelperWifiLogin = new WSHelperWifiLogin("currenttier");
            wsHelperWifiLogin.getCurrentTier(wsListener, ShopHelper.getMacIp2(this), Application.getInstance().getMacAddress(), Application.getInstance().getAppID());
        } catch (Exception ex) {
            closeSendError(ex);
        }
    }

    private void generateOtp(boolean showBack, String showSteps, boolean addToBackStack) {
        try {
            // A new listener per request carries this call's display options to the OTP screen.
            WSWifiLoginGenOtpListener wsGenOtpListener = new WSWifiLoginGenOtpListener(this, showBack, showSteps, addToBackStack);
            WSHelperWifiLogin wsHelperWifiLogin = new WSHelperWifiLogin("generateotp");
            // Relies on latestPrefix being set, which onMobileVerified does before each call. The
            // plus sign is removed, so "+65" is sent as "65".
            wsHelperWifiLogin.generateOtp(wsGenOtpListener, ShopHelper.getMacIp2(this), Application.getInstance().getMacAddress(), Application.getInstance().getAppID(), latestPrefix.replace("+", ""), latestMobileNumber, "");
        } catch (Exception ex) {
            closeSendError(ex);
        }
    }


    /**
     * Every handler reads only the first object of the reply array; an empty array throws
     * JSONException.
     */
    private class WSWifiLoginListener extends WSListener {

        public WSWifiLoginListener(Context context) {
            super(context);
        }

        @Override
        public void onWSError(String methodName, String error) {
            Timber.d("WIFILOGIN", "onWSError: " + methodName + " " + error);

            try {
                closeLoadingDialog();
                Helpers.showSimpleDialogAlert(getContext(), R.string.error_encountered_try_again, R.string.title_activity_wifi_login);
            } catch (Exception ex) {
                closeSendError(ex);
            }

        }

        @Override
        public void onCurrentTierReceived(JSONArray array) {

            Timber.d("WIFILOGIN", "onCurrentTierReceived: " + array);

            try {
                JSONObject object = array.getJSONObject(0);

                // Lowercasing accepts any letter case, and both the spaced and unspaced spellings
                // are checked.
                String result = object.optString("result", "").toLowerCase();

                if (result.equals("ok-true") || result.equals("ok - true")) {

                    // A reply that repeats the known state only closes the dialog and leaves the
                    // screen alone: the same tier, or for premium the same tier and status. A jump
                    // from noaccess to premium awaiting revalidation is also ignored, so the
                    // current OTP flow is not interrupted.
                    if ((currentTier != null && currentTier.equals(object.optString("tier", "noaccess").toLowerCase()))) {
                        if (currentTier.equals("premium")) {
                            if ((currentStatus != null && currentStatus.equals(object.optString("status", "").toLowerCase()))) {
                                closeLoadingDialog();
                                return;
                            }
                        } else {
                            closeLoadingDialog();
                            return;
                        }
                    } else if ((currentTier != null && object.optString("tier", "noaccess").toLowerCase().equals("premium") && object.optString("status", "").toLowerCase().equals("revalidatemobile"))
                            && currentTier.equals("noaccess")) {
                        closeLoadingDialog();
                        return;
                    }

                    // Set for every accepted change; the revalidation branch overwrites it and the
                    // success branch hides it.
                    txtHeader.setText(getString(R.string.enjoy_wifi_changi));

                    // Defaults to "" here, unlike the "noaccess" used in the comparisons above, so
                    // a missing tier falls to the final else and becomes "noaccess".
                    currentTier = object.optString("tier", "").toLowerCase();
                    if (currentTier.equals("premium")) {
                        currentStatus = object.optString("status", "").toLowerCase();
                        if (currentStatus.equals("revalidatemobile")) {

                            txtHeader.setText(getString(R.string.welcome_enjoy_wifi_changi));

                            //go to enter mobile page
                            fragmentPremiumRevalidate = RevalidateMobileFragment.newInstance("steps_without_otp", true, "", "");
                            showFragment(fragmentPremiumRevalidate, false);
                        } else if (currentStatus.equals("ok")) {
                            txtHeader.setVisibility(View.GONE);
                            String expiry = object.optString("expiry", "");
                            FlurryHelper.sendFlurryWIFISuccess(currentTier);

                            showFragment(WifiSuccessFragment.newInstance(expiry), false);
                            btnClose.setVisibility(View.GONE);
                        }
                    } else if (currentTier.equals("basic")) {
                        // A basic tier is upgraded at once by requesting premium provisioning with
                        // the stored number.
                        WSHelperWifiLogin wsHelperWifiLogin = new WSHelperWifiLogin("provisionpremium");
                        wsHelperWifiLogin.provisionPremium(wsListener, ShopHelper.getMacIp2(WifiLoginActivity.this), Application.getInstance().getMacAddress(), Application.getInstance().getAppID(), latestPrefix, latestMobileNumber);
                    } else {
                        // Any tier other than premium or basic is treated as no access and leads
                        // to the mobile screen on the OTP path.
                        currentTier = "noaccess";
                        //go to enter mobile page
                        showFragment(RevalidateMobileFragment.newInstance("steps_normal_otp", false, "", ""), false);
                    }
                    // Closes the dialog on every accepted path, including basic while its
                    // provisioning request is still pending.
                    closeLoadingDialog();
                } else if (result.equals("error-invalid user") || result.equals("error - invalid user")) {

                    // An unknown user leads to the mobile screen on the OTP path; if the tier is
                    // already noaccess, only the dialog is closed.
                    if ((currentTier != null && currentTier.equals("noaccess"))) {
                        closeLoadingDialog();
                        return;
                    }

                    currentTier = "noaccess";

                    showFragment(RevalidateMobileFragment.newInstance("steps_normal_otp", false, "", ""), false);
                    closeLoadingDialog();
                } else if (result.equals("error003")){
                    if (error003Redirected >= MAX_ERROR003_REDIRECT) {
                        closeLoadingDialog();
                        return;
                    }

                    WSHelperWifiLogin wsHelperWifiLogin = new WSHelperWifiLogin("redirect");
                    wsHelperWifiLogin.redirectCp(wsListener);

                    error003Redirected++;
                }else {

                    // Any other result stays silent while the tier is noaccess; otherwise the
                    // dialog closes and a generic alert shows.
                    if ((currentTier != null && currentTier.equals("noaccess"))) {
                        closeLoadingDialog();
                        return;
                    }

                    closeLoadingDialog();
                    Helpers.showSimpleDialogAlert(getContext(), R.string.error_encountered_try_again, R.string.title_activity_wifi_login);

                }

            } catch (JSONException e) {
                // A malformed or empty reply only closes the dialog and keeps the activity open.
                e.printStackTrace();
                closeLoadingDialog();
            } catch (Exception ex) {
                closeSendError(ex);
            }

        }

        @Override
        public void onProvisionPremiumReceived(JSONArray array) {
            Timber.d("WIFILOGIN", "onProvisionPremiumReceived: " + array);
            try {
                JSONObject object = array.getJSONObject(0);

                String result = object.optString("result", "").toLowerCase();

                // Success opens internet access; unsuccessful provisioning on a basic tier falls
                // back to the mobile screen without OTP steps, and on any other tier shows an
                // alert.
                if (result.equals("ok-successful") || result.equals("ok - successful")) {
                    successRedirect();
                } else if (result.equals("error-unsuccessful") || result.equals("error - unsuccessful")) {
                    if (currentTier.equals("basic")) {
                        //provision basic error
                        showFragment(RevalidateMobileFragment.newInstance("steps_without_otp", false, "", ""), false);
                    } else {
                        //premium
                        Helpers.showSimpleDialogAlert(getContext(), R.string.error_encountered_try_again, R.string.title_activity_wifi_login);
                    }
                } else {
                    Helpers.showSimpleDialogAlert(getContext(), R.string.error_encountered_try_again, R.string.title_activity_wifi_login);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception ex) {
                closeSendError(ex);
            }
        }

        @Override
        public void onPingSuccess(JSONArray array) {

            Timber.d("WIFILOGIN", "onPingSuccess: " + array.toString());
            try {
                JSONObject object = array.getJSONObject(0);

                String result = object.optString("result", "").toLowerCase();

                if (result.equals("ok-successful") || result.equals("ok - successful")) {

                    // The MAC address from the reply is stored app-wide before the tier query, so
                    // that query sends it; a missing value stores an empty string.
                    String mac = object.optString("mac", "");

                    Application.getInstance().setMacAddress(mac);

                    checkCurrentTier();
                } else {
                    closeLoadingDialog();
                    Helpers.showSimpleDialogAlert(getContext(), R.string.error_encountered_try_again, R.string.title_activity_wifi_login);
                }

            } catch (JSONException e) {
                e.printStackTrace();
                closeLoadingDialog();
            } catch (Exception ex) {
                closeSendError(ex);
            }
        }

        @Override
        public void onPingFailed() {
            Timber.d("WIFILOGIN", "onPingFailed");

            try {
                // Ping failure ends the loading state with no alert.
                closeLoadingDialog();
            } catch (Exception ex) {
                closeSendError(ex);
            }
        }

        @Override
        public void onRedirectSuccess() {

            try {
                //do ping
                WSHelperWifiLogin wsHelperWifiLogin = new WSHelperWifiLogin("ping");
                // Second step of the error003 recovery; the ping reply goes to onPingSuccess or
                // onPingFailed.
                wsHelperWifiLogin.pingIpMac(wsListener, ShopHelper.getMacIp2(WifiLoginActivity.this));
            } catch (Exception ex) {
                closeSendError(ex);
            }
        }

        @Override
        public void onRedirectFailed() {

            try {
                closeLoadingDialog();
                Helpers.showSimpleDialogAlert(getContext(), R.string.error_encountered_try_again, R.string.title_activity_wifi_login);
            } catch (Exception ex) {
                closeSendError(ex);
            }
        }

        @Override
        public void onOpenInternetSuccess() {
            // Sends the tier when it is one of the three known values. The revalidate event is
            // reached only when the tier is null or unrecognised, because a premium tier already
            // matches the first branch.
            if ((currentTier != null && (currentTier.equals("premium") || currentTier.equals("basic") || currentTier.equals("noaccess")))) {
                FlurryHelper.sendFlurryWIFISuccess(currentTier);
            } else if (currentStatus != null && currentStatus.equals("revalidatemobile")) {
                FlurryHelper.sendFlurryWIFISuccess("revalidate");
            }

            // The tier query is sent and the dialog closed right away, without waiting for the
            // tier reply.
            checkCurrentTier();
            closeLoadingDialog();

        }

        @Override
        public void onOpenInternetFailed(int statusCode, String str, Throwable throwable) {

            // The failure message is reported only when a throwable is present; the tier is
            // queried again either way.
            if (throwable != null) {
                try {
                    FlurryHelper.sendFlurryWIFIFailOpenInternet(throwable.getLocalizedMessage());
                } catch (Exception ex) {
                    closeSendError(ex);
                }
            }

            checkCurrentTier();
            closeLoadingDialog();
        }
    }

    /**
     * Holds the display options chosen by generateOtp until the OTP reply arrives.
     */
    private class WSWifiLoginGenOtpListener extends WSListener {

        private boolean showBack;

        private String showSteps;

        private boolean addToBackStack;

        public WSWifiLoginGenOtpListener(Context context, boolean showBack, String showSteps, boolean addToBackStack) {
            super(context);

            this.showBack = showBack;
            this.showSteps = showSteps;
            this.addToBackStack = addToBackStack;
        }

        @Override
        public void onWSError(String methodName, String error) {
            Timber.d("WIFILOGIN", "onWSError: " + methodName + " " + error);

            try {
                Helpers.showSimpleDialogAlert(getContext(), R.string.error_encountered_try_again, R.string.title_activity_wifi_login);
            } catch (Exception ex) {
                closeSendError(ex);
            }
        }

        @Override
        public void onGenerateOTPReceived(JSONArray array) {
            Timber.d("WIFILOGIN", "onGenerateOTPReceived: " + array);

            try {
                JSONObject object = array.getJSONObject(0);

                String result = object.optString("result", "").toLowerCase();

                if (result.equals("ok-successful") || result.equals("ok - successful")) {

                    // The session id from the reply is kept; the OTP screen gets the last prefix
                    // and number, an empty third argument and this listener's options.
                    sessionId = object.optString("sessionid", "");

                    //go to otp page
                    showFragment(VerifyOTPFragment.newInstance(latestPrefix, latestMobileNumber, "", showBack, showSteps), addToBackStack);
                } else if (result.equals("bypass")) {

                    // The bypass result skips OTP entry and provisions with the shared listener,
                    // so its reply lands in onProvisionPremiumReceived.
                    WSHelperWifiLogin wsHelperWifiLogin = new WSHelperWifiLogin("provisionpremium");
                    wsHelperWifiLogin.provisionPremium(wsListener, ShopHelper.getMacIp2(WifiLoginActivity.this), Application.getInstance().getMacAddress(), Application.getInstance().getAppID(), latestPrefix, latestMobileNumber);
                } else if (result.equals("invalid mobile")) {

                    // On a mobile screen the error shows inline. On any other screen a
                    // non-cancelable alert appears, and its OK button opens a fresh mobile screen
                    // on the OTP path. Nothing happens when no screen is shown, and results not
                    // handled above are ignored.
                    if (currentFragment != null) {
                        if (currentFragment instanceof RevalidateMobileFragment) {
                            ((RevalidateMobileFragment) currentFragment).showError(getString(R.string.error_invalid_mobile));
                        } else {
                            AlertDialog.Builder builder = new AlertDialog.Builder(WifiLoginActivity.this);
                            builder.setMessage(getString(R.string.error_mobile_verify))
                                    .setCancelable(false)
                                    .setTitle(R.string.error)
                                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            showFragment(RevalidateMobileFragment.newInstance("steps_normal_otp", false, "", ""), false);
                                        }
                                    });
                            AlertDialog alert = builder.create();

                            alert.show();
                        }
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
                // Unlike the main listener, a malformed reply here closes the activity.
                closeSendError(e);
            } catch (Exception ex) {
                closeSendError(ex);
            }
        }
    }


    private void showFragment(Fragment fc, boolean next) {

        try {
            Timber.d("WIFILOGIN", "show fragment, active(" + active + ")");
            // While the activity is stopped, the latest screen change is held until onStart.
            if (!active) {
                pendingFragment = fc;
                pendingNext = next;
                return;
            }

            // Progress moves to 33, 66 or 100 by screen type; any other type leaves it unchanged.
            if (fc instanceof RevalidateMobileFragment)
                progress_bar.setProgress(33);
            else if (fc instanceof VerifyOTPFragment)
                progress_bar.setProgress(66);
            else if (fc instanceof WifiSuccessFragment)
                progress_bar.setProgress(100);

            FragmentTransaction ft = this.getSupportFragmentManager().beginTransaction();

            // Replaces whatever the container holds, and with next set records a back-stack entry
            // named after the fragment class.
            ft.replace(R.id.wifilogincontainer, fc);
            if (next)
                ft.addToBackStack(fc.getClass().getName());

            // Allowing state loss avoids the exception a normal commit throws after state is
            // saved; the change may then not survive a restore.
            ft.commitAllowingStateLoss();

            // Recorded after the commit is scheduled; back handling and close read this field.
            currentFragment = fc;

            hideKeyboard();
        } catch (Exception ex) {
            closeSendError(ex);
        }
    }

    private void hideKeyboard() {

        try {
            View view = this.getCurrentFocus();

            // Only a focused view has a window token to hide the keyboard from.
            if (view != null) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        } catch (Exception ex) {
            closeSendError(ex);
        }
    }

    private void showLoadingDialog() {
        try {
            // ProgressDialog.show already displays a new dialog, so the isShowing check matters
            // only when an earlier, dismissed instance is reused.
            if (dialog == null)
                dialog = ProgressDialog.show(this, "", "Loading..", true);

            if (!dialog.isShowing())
                dialog.show();
        } catch (Exception ex) {
            closeSendError(ex);
        }
    }

    private void closeLoadingDialog() {
        try {
            // Dismiss keeps the instance for reuse by showLoadingDialog.
            if (dialog != null)
                dialog.dismiss();
        } catch (Exception ex) {
            closeSendError(ex);
        }
    }

    private void successRedirect() {

        try {
            // A fresh listener of the same class, so replies still reach onOpenInternetSuccess or
            // onOpenInternetFailed, which close the dialog shown below.
            WSListener wsListener2 = new WSWifiLoginListener(this);
            WSHelperWifiLogin wsHelperWifiLogin = new WSHelperWifiLogin("openinternet");
            wsHelperWifiLogin.openInternet(wsListener2, "");

            showLoadingDialog();
        } catch (Exception ex) {
            closeSendError(ex);
        }
    }
}
