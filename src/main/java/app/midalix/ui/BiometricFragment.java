/*
 * Sign-up step that offers fingerprint enrolment. onCreateView wires the skip and setup buttons,
 * shows the biometric prompt, builds deviceParams and creates the OtpPresenter. After a successful
 * fingerprint check, onAuthSucceeded sends a copy of deviceParams to the presenter, which reports
 * back through the ResultCallback methods. On success, the enrolment id and secret key are saved
 * for the current uid. The user then moves to the account-updated screen or to the email
 * registration activity, depending on the widget-profile flag.
 */
package app.midalix.ui;

import android.app.Activity;
import android.content.Intent;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import java.util.TreeMap;

import androidx.biometric.BiometricPrompt;
import app.campaign.FingerprintCallback;
import app.campaign.FingerprintDialogFragment;
import app.campaign.ResultCallback;
import widget.midalix.com.widget.utility.FeatureFlags;
import app.session.SessionStore;
import app.login.LoginManager;
import app.payment.OptionalContext;
import app.payment.OtpPresenter;
import resources.R;

import widget.midalix.com.widget.activity.LPRegisterEmailActivity;
import widget.midalix.com.widget.activity.LPSignupActivity;
import widget.midalix.com.widget.model.LPResponseBiometric;
import widget.midalix.com.widget.utility.BiometricCipherHelper;
import widget.midalix.com.widget.utility.LPUtils;
import widget.midalix.com.widget.utility.PrefsHelper;
import widget.midalix.com.widget.utility.SharedInstance;
import widget.midalix.com.widget.view.LPProgressBar;

public class BiometricFragment extends BaseFragment implements FingerprintCallback, ResultCallback {

    public OtpPresenter presenter;
    public LPProgressBar progressBar;

    public BiometricPrompt pendingTask = null;

    public BiometricFragment instance = null;

    public final MainThreadExecutor dialogHolder = new MainThreadExecutor();

    public TreeMap deviceParams;

    public static final int defaultFlag = 0;

    @Override
    public void onAuthSucceeded() {
        // The TreeMap copy constructor gives the presenter its own map, so later changes to
        // deviceParams don't reach this request. deviceParams is only filled in onCreateView, so
        // that must run before any auth result arrives.
        TreeMap params = new TreeMap(deviceParams);
        presenter.enrollFingerprint(params);
    }

    @Override
    public void onAuthError() {

    }

    @Override
    public void onCancelClicked() {

    }

    @Override
    public void showProgress() {
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideProgress() {
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void onFailure(String message, long errorCode) {
        LPUtils.showErrorDialog(getContext(), message);
    }

    @Override
    public void onSuccess(Object result) {
        LoginManager loginManager = LoginManager.getInstance().setContext(getContext());
        // The uid comes from SessionStore.accessToken, which SignupPinFragment.onSuccess sets
        // before it navigates here.
        String uid = LPUtils.getUid(SessionStore.accessToken);
        // The cast assumes the result is an LPResponseBiometric. The enrolment id and secret key
        // are stored in that order, in one array, under the uid.
        PrefsHelper.saveUserCredentials(loginManager.getContext().getApplicationContext(), uid, new String[]{((LPResponseBiometric) result).getEnrollmentId(), ((LPResponseBiometric) result).getSecretKey()});
        if (FeatureFlags.hasWidgetProfile()) {
            // Passing false keeps this screen on the back stack under the "skip" name.
            replaceFragment(AccountInfoUpdatedFragment.newInstance(5), false);
        } else {
            Activity activity = getActivity();
            Intent intent = new Intent(activity, LPRegisterEmailActivity.class);
            // CLEAR_TOP together with finish() closes the sign-up activity, so back does not
            // return to this step.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            activity.startActivity(intent);
            activity.finish();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.lp_signup_biometric, container, false);
        SharedInstance.getInstance();

        instance = this;
        progressBar = (LPProgressBar) view.findViewById(R.id.lp_progressbar);
        Button nextButton = (Button) view.findViewById(R.id.button_skip);

        nextButton.setOnClickListener(new RegisterEmailClickListener(this));

        Button setupButton = (Button) view.findViewById(R.id.button_setup_fingerprint);
        // The setup button only stays visible and clickable when the biometric readiness check
        // passes.
        if (BiometricCipherHelper.isBiometricReady(getContext())) {
            setupButton.setOnClickListener(new SpecDialogClickListener(this));
        } else {
            setupButton.setVisibility(View.GONE);
        }
        // The prompt is requested on every view creation, whatever the readiness check above
        // returned.
        BiometricCipherHelper.showBiometricPrompt(requireContext(), this);

        deviceParams = new TreeMap();
        deviceParams.put("device_id", PrefsHelper.getDeviceId(getContext()));
        // This is null if the "lp_uid" preference has never been written.
        deviceParams.put("device_uid", PreferenceManager.getDefaultSharedPreferences(getContext()).getString("lp_uid", null));
        deviceParams.put("device_token", SessionStore.deviceToken);
        deviceParams.put("device_type", "A");
        deviceParams.put("device_model", Build.MODEL);
        deviceParams.put("device_os", Build.VERSION.RELEASE);
        deviceParams.put("app_ver", "1.16.2");
        // The salt reuses the same device id as "device_id". SignupPinFragment's request map has
        // no salt entry.
        deviceParams.put("device_salt", PrefsHelper.getDeviceId(getContext()));
        // The cast throws ClassCastException if this fragment is hosted by any activity other than
        // LPSignupActivity.
        LPSignupActivity activity = (LPSignupActivity) getActivity();
        activity.updateProgress(3);
        presenter = new OtpPresenter(this, new OptionalContext(getContext()));
        return view;
    }

    /**
     * Creates the key first, then shows the dialog only if initCipher succeeds; if it fails,
     * nothing is shown and nothing is reported. The dialog wraps the helper's shared cipher in a
     * CryptoObject and names this fragment as its target with request code 1234.
     */
    public static void showFingerprintDialog(BiometricFragment fragment) {
        BiometricCipherHelper.createKey();
        if (BiometricCipherHelper.initCipher()) {
            FingerprintManager.CryptoObject cryptoObject = new FingerprintManager.CryptoObject(BiometricCipherHelper.cipher);
            FingerprintDialogFragment dialogFragment = new FingerprintDialogFragment();
            dialogFragment.cryptoObject = cryptoObject;
            dialogFragment.titleResId = R.string.lp_specification_msg_title_004;
            dialogFragment.descriptionResId = R.string.lp_specification_msg_desc_004;
            dialogFragment.setTargetFragment(fragment, 1234);
            dialogFragment.show(fragment.getFragmentManager(), "fingerprint_fragment");
        }
    }

}
