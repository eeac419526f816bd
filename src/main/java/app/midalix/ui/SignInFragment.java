/*
 * Sign-in screen that offers mobile number plus PIN and, where it is set up, biometric login.
 * onCreateView binds the views and shows either an editable mobile field or the profile's fixed
 * number, depending on a feature flag. It offers biometrics only when the device is ready and a
 * stored secret exists, and it builds the deviceInfo map, the OtpPresenter and the LoginManager
 * that later callbacks use. An account reply stores tokens and profile data, and a biometric reply
 * stores enrollment keys and opens the main activity. onAuthSucceeded either enrolls the device or
 * logs in with a hashed one-time code, depending on useBiometric.
 */
package app.midalix.ui;

import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.InputFilter;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;

import java.util.TreeMap;

import widget.midalix.com.widget.utility.Tracer;

import app.campaign.FingerprintCallback;
import app.campaign.FingerprintDialogFragment;
import app.campaign.ResultCallback;
import app.login.LoginCallback;
import app.login.LoginManager;
import app.payment.BiometricLoginCallback;
import app.payment.OptionalContext;
import app.payment.OtpPresenter;
import app.midalix.network.LPApiClient;
import app.resources.LayoutResources;
import app.resources.StringResourceIds;
import app.resources.StyleResources;
import app.resources.ViewIds;
import widget.midalix.com.widget.utility.FeatureFlags;
import app.session.SessionStore;
import androidx.biometric.BiometricPrompt;

import widget.midalix.com.widget.activity.LPLiquidMainActivity;
import widget.midalix.com.widget.model.LPCountry;
import widget.midalix.com.widget.model.LPGlobalSingleton;
import widget.midalix.com.widget.model.LPResponseAccount;
import widget.midalix.com.widget.model.LPResponseBiometric;
import widget.midalix.com.widget.utility.BiometricCipherHelper;
import widget.midalix.com.widget.utility.LPUtils;
import widget.midalix.com.widget.utility.PrefsHelper;
import widget.midalix.com.widget.utility.SharedInstance;
import widget.midalix.com.widget.utility.TextSpanHelper;
import widget.midalix.com.widget.utility.TotpGenerator;
import widget.midalix.com.widget.view.LPCountrySpinner;
import widget.midalix.com.widget.view.LPEditText;
import widget.midalix.com.widget.view.LPProgressBar;

public class SignInFragment
        extends BaseFragment
        implements FingerprintCallback,
                   AdapterView.OnItemSelectedListener,
                   ResultCallback,
                   LoginCallback {
    public static final int DEFAULT_VALUE = 0;

    /**
     * Built lazily by showFingerprintPrompt and reused for later prompts.
     */
    public BiometricPrompt fingerprintDialog;

    /**
     * Starts empty, so the first country selection clears the mobile input unless the feature flag
     * has preset this from the profile.
     */
    public String dialCode = "";

    public String mobileNo;

    public ConstraintLayout mobileFieldLayout;

    public FrameLayout mobileField;

    public LPProgressBar progressBar;

    public Button signInButton;

    public TextView mobileError;

    public String pendingMobileNo;

    public TextView pinError;

    public LPCountrySpinner countrySpinner;

    public LPEditText mobileInput;

    public LPEditText pinInput;

    public TextView statusText;

    public OtpPresenter presenter;

    public LoginManager loginHandler;

    /**
     * Executor handed to BiometricPrompt for delivering authentication callbacks.
     */
    public final MainThreadExecutor fingerprintCallback = new MainThreadExecutor();
    /**
     * Chooses the branch in onAuthSucceeded: true enrolls the device, and false, the default,
     * performs biometric login.
     */
    public boolean useBiometric;
    public SignInFragment self;
    /**
     * Device fields sent with both enrollment and biometric login. They are filled in
     * onCreateView, so onAuthSucceeded needs the view to have been created.
     */
    public TreeMap deviceInfo;
    

    public SignInFragment() {
        // Required empty public constructor
        this.fingerprintDialog = null;
        self = null;
    }

    @Override
    public void openMainActivity() {
        LPLiquidMainActivity.restartInMainTask(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        final View rootView =
                inflater.inflate(LayoutResources.lp_signin_home, container, false);
        self = this;

        SharedInstance.getInstance();
        SharedInstance.getInstance();

        mobileField = rootView.findViewById(ViewIds.lp_mobileno_field);
        mobileFieldLayout = rootView.findViewById(ViewIds.tv_mobileno_field);

        countrySpinner = (LPCountrySpinner) rootView.findViewById(ViewIds.sp_country);
        mobileError = (TextView) rootView.findViewById(ViewIds.lp_tv_mobile_error);
        pinError = (TextView) rootView.findViewById(ViewIds.lp_tv_pin_error);
        statusText = (TextView) rootView.findViewById(ViewIds.lp_tv_status);
        progressBar = (LPProgressBar) rootView.findViewById(ViewIds.lp_progressbar);

        countrySpinner.setOnItemSelectedListener(this);

        signInButton 			= rootView.findViewById(ViewIds.button_sign_in);
        ImageButton fpButton 	= rootView.findViewById(ViewIds.button_fingerprint_signin);
        mobileInput 			= rootView.findViewById(ViewIds.et_mobile_no);
        pinInput 				= rootView.findViewById(ViewIds.et_pin);
        TextView resetPinBtn 	= rootView.findViewById(ViewIds.et_forgotpin);

        // Each input is given its own error TextView as its message view.
        mobileInput.messageView = mobileError;
        pinInput.messageView = pinError;

        // init UI
        if (FeatureFlags.isChangiEnabled())
        {
            mobileField.setVisibility(View.GONE);
            mobileFieldLayout.setVisibility(View.VISIBLE);
            dialCode = LPGlobalSingleton.getInstance().getWidgetProfile().getMobileDialingCode();
            mobileNo = LPGlobalSingleton.getInstance().getWidgetProfile().getMobileNo();

            String mobile = "+" + dialCode + " " + mobileNo;
            TextView currentMobileNO = (TextView) rootView.findViewById(ViewIds.lp_tv_current_mobile);
            currentMobileNO.setText(mobile);
        }
        else
        {
            mobileField.setVisibility(View.VISIBLE);
            mobileFieldLayout.setVisibility(View.GONE);
        }

        resetPinBtn.setOnClickListener(new OpenResetPinListener(this));
        signInButton.setOnClickListener(new LoginClickListener(this));

        // Biometric sign-in is offered only when the helper reports ready and a non-empty
        // "lp_f_sec" secret is stored. Otherwise the button is hidden and no prompt appears.
        if (BiometricCipherHelper.isBiometricReady(getContext())&&
                !(PrefsHelper.getSecurityStore(getContext()).getString("lp_f_sec", "").isEmpty())) {
            fpButton.setOnClickListener(new VersionCheckClickListener(this));

            // Above API 28 the androidx BiometricPrompt is used. Older versions get a
            // FingerprintDialogFragment with a cipher-backed CryptoObject. Either way the prompt
            // opens as soon as the view is created.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
                showFingerprintPrompt();
            } else {
            showFingerprintDialog();
            }            
        }
        else {
            fpButton.setVisibility(View.GONE);
        }

        // The TreeMap keeps keys sorted. The same map is merged into the login request and copied
        // for enrollment.
        this.deviceInfo = new TreeMap();
        this.deviceInfo.put("device_id", PrefsHelper.getDeviceId(this.getContext()));
        // device_uid is null when "lp_uid" was never stored.
        this.deviceInfo.put("device_uid", PreferenceManager.getDefaultSharedPreferences(this.getContext()).getString("lp_uid", null));

        this.deviceInfo.put("device_token", SessionStore.deviceToken);
        this.deviceInfo.put("device_type", "A");
        this.deviceInfo.put("device_model", Build.MODEL);
        this.deviceInfo.put("device_os", Build.VERSION.RELEASE);
        this.deviceInfo.put("app_ver", "1.16.2");
        this.presenter = new OtpPresenter(this, new OptionalContext(getContext()));

        this.loginHandler = new LoginManager(this.getContext(), this);
        return rootView;
    }

    /**
     * Creates the key and then initialises the cipher. If initialisation fails, the method returns
     * and no dialog is shown.
     */
    public void showFingerprintDialog() {
        BiometricCipherHelper.createKey();
        boolean resultInitCipher = BiometricCipherHelper.initCipher();
        if (!resultInitCipher) {
            return;
        }
        FingerprintManager.CryptoObject cryptoObject = new FingerprintManager.CryptoObject(BiometricCipherHelper.cipher);

        final FingerprintDialogFragment newFragment = new FingerprintDialogFragment();
        newFragment.cryptoObject = cryptoObject;
        // Registers this fragment as the dialog's target before showing it under the
        // "fingerprint_fragment" tag.
        newFragment.setTargetFragment(this, 1234);
        newFragment.show(getActivity().getSupportFragmentManager(), "fingerprint_fragment");
    }

    public void showFingerprintPrompt() {
        SearchCallback authenticationCallback = new SearchCallback(this);

        if (this.fingerprintDialog == null) {
            this.fingerprintDialog = new BiometricPrompt(this, this.fingerprintCallback, authenticationCallback);
        }

        // BiometricPrompt requires negative-button text when device credentials are not allowed,
        // so the cancel label is mandatory here.
        BiometricPrompt.PromptInfo promptInfo = new BiometricPrompt.PromptInfo.Builder()
                .setTitle(getString(StringResourceIds.lp_specification_msg_title_004))
                .setDescription(getString(StringResourceIds.lp_specification_msg_desc_004))
                .setNegativeButtonText(getString(StringResourceIds.lp_button_cancel))
                .build();

        this.fingerprintDialog.authenticate(promptInfo);
    }


    @Override
    public void showProgress() {
        // Disables sign-in while a request runs. hideProgress leaves the button as it is, and
        // onFailure enables it again.
        this.signInButton.setEnabled(false);
        this.progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideProgress() {
        this.progressBar.setVisibility(View.GONE);
    }

    @Override
    public void onSuccess(Object result) {
        SharedInstance.getInstance();
        LPGlobalSingleton.getInstance().getWidgetProfile().getEmail();
        LPGlobalSingleton.getInstance().getWidgetProfile().getEmail();

        // Two response types are handled, and any other result changes nothing here.
        if (result instanceof LPResponseAccount) {
            LPResponseAccount response = (LPResponseAccount) result;
            // Tokens go into SessionStore first, so later requests and the biometric branch can
            // read the access token.
            SessionStore.accessToken = response.getAccessToken();
            SessionStore.refreshToken = response.getRefreshToken();

            this.loginHandler.saveAccount(response);
            PrefsHelper.saveEmail(this.getContext(),
                    LPGlobalSingleton.getInstance().getWidgetProfile().getEmail());
            PrefsHelper.saveDialingCodeAndMobile(this.getContext(),
                    LPGlobalSingleton.getInstance().getWidgetProfile().getMobileDialingCode(),
                    LPGlobalSingleton.getInstance().getWidgetProfile().getMobileNo());
        }
        else if (result instanceof LPResponseBiometric) {
            // store the biometric enrollment for the current user
            LoginManager handler = this.loginHandler;
            // The user id is derived from the access token already in SessionStore, so an account
            // login must have stored it. The enrollment id and secret key are saved under that id
            // before the main activity opens.
            String lpuid = LPUtils.getUid(SessionStore.accessToken);
            String[] keys = new String[2];
            LPResponseBiometric biometric = (LPResponseBiometric) result;
            Context applicationContext = handler.context.getApplicationContext();
            keys[0] = biometric.getEnrollmentId();
            keys[1] = biometric.getSecretKey();
            PrefsHelper.saveUserCredentials(applicationContext, lpuid, keys[0], keys[1]);
            this.openMainActivity();
        }
    }

    @Override
    public void onFailure(String detailMsg, long errorCode) {
        SharedInstance.getInstance();

        // Every failure re-enables the sign-in button that showProgress disabled.
        this.signInButton.setEnabled(true);

        // Two error codes get dedicated handling. The first marks both fields and puts a clickable
        // support email into the status text, and the second marks only the PIN. Any other code
        // shows the server's message.
        if (errorCode == 40110001L) {
            TextView mobileNumberText = this.statusText;
            final String email = FeatureFlags.isChangiEnabled() ? getString(StringResourceIds.lp_changi_support_email) : getString(StringResourceIds.lp_support_email);
            final String body = getString(StringResourceIds.lp_specification_msg_008, email);
            mobileNumberText.setText(body);
            TextSpanHelper.applySpans(mobileNumberText, new String[]{email},
                    new ClickableSpan[]{new EmailClickableSpan(this)});
            this.mobileInput.showError();
            this.pinInput.showError();
        }
        else if (errorCode == 40110002L) {
            this.pinInput.showError();
            this.statusText.setText(StringResourceIds.lp_specification_msg_094);
        }
        else {
            this.statusText.setText(detailMsg);
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent,
                               View view,
                               int position,
                               long id) {
        Tracer.enterItemSelected(view, position);
        try {
            final LPCountry country = (LPCountry) parent.getSelectedItem();
            if (country != null) {
                // A different dial code clears the typed number, while reselecting the same code
                // keeps it.
                if (!country.getDialCode().equalsIgnoreCase(dialCode)) {
                    this.mobileInput.setText("");
                }
                dialCode = country.getDialCode();

                final InputFilter filterMobile;
                // Dial code "65" limits the number to 8 characters and any other code to 20.
                // setFilters replaces the earlier filter, so switching countries always updates
                // the limit.
                if ("65".equalsIgnoreCase(dialCode)) {
                    filterMobile = new InputFilter.LengthFilter(8);
                }
                else {
                    filterMobile = new InputFilter.LengthFilter(20);
                }
                this.mobileInput.setFilters(new InputFilter[]{filterMobile});
            }
        } finally {
            Tracer.exitItemSelected();
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    @Override
    public void promptEnableTouchId() {
        // When biometrics are ready, a non-cancelable dialog asks whether to enable them.
        // Otherwise the main activity is restarted directly.
        if (BiometricCipherHelper.isBiometricReady(getContext())) {
            new AlertDialog.Builder(getContext(), StyleResources.LPAlertDialogCustom)
                .setTitle(StringResourceIds.lp_dialog_title_setup_touch_id)
                .setMessage(StringResourceIds.lp_specification_msg_021)
                .setCancelable(false)
                .setPositiveButton(StringResourceIds.lp_button_enable, new RetryClickListener(this))
                .setNegativeButton(StringResourceIds.lp_button_close, new ExitDialogClickListener(this))
                .show();
        }
        else {
            LPLiquidMainActivity.restartInMainTask(getActivity());
        }
    }

    // FingerprintCallback
    @Override
    public void onAuthSucceeded() {
        // Enrollment sends a copy of deviceInfo plus device_salt, which is the device ID again, so
        // the shared map stays unchanged.
        if(this.useBiometric) {
            TreeMap deviceParams = new TreeMap(this.deviceInfo);
            deviceParams.put("device_salt", PrefsHelper.getDeviceId(this.getContext()));

            this.presenter.enrollFingerprint(deviceParams);
        } else {
            // Login path: builds a hashed one-time code from the stored "lp_f_sec" secret, with
            // the device ID as salt.
            TotpGenerator helper = new TotpGenerator();
            String salt = PrefsHelper.getDeviceId(this.getContext());
            String accessSecret = PrefsHelper.getSecurityStore(this.getContext()).getString("lp_f_sec", "");
    
                // Recreates the presenter if it is missing, so the login reply has a presenter to
                // report to.
                if (this.presenter == null) {
                    this.presenter = new OtpPresenter(this, new OptionalContext(getContext()));
                }        
            String tok = helper.generateHashedOtp(accessSecret, salt);

            PreferenceManager.getDefaultSharedPreferences(this.getContext()).getString("lp_uid", null);

            OtpPresenter loginPresenter = this.presenter;
            TreeMap info = this.deviceInfo;
            ResultCallback resultView = loginPresenter.view;
            if (resultView != null) {
                resultView.showProgress();
            }
            // The request holds hashed_totp plus every deviceInfo entry, sorted by key, and is
            // signed before sending. BiometricLoginCallback reports the reply back through the
            // presenter.
            TreeMap map = new TreeMap<>();
            map.put("hashed_totp", tok);
            map.putAll(info);
            TreeMap params = OtpPresenter.signRequest(map);
            LPApiClient client = new LPApiClient(null, 1);
            BiometricLoginCallback callback = new BiometricLoginCallback(loginPresenter);
            client.service.biometricLogin(params).enqueue(callback);
        }
    }

    /**
     * Authentication errors and cancellation leave the screen as it is.
     */
    @Override
    public void onAuthError() {
    }

    @Override
    public void onCancelClicked() {
    }
}
