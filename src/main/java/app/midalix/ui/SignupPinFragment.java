/*
 * PIN step of sign-up. onCreateView wires the views, clears OtpManager and builds the request map.
 * The map holds optional profile fields, the dialing code, mobile number and OTP passed in the
 * arguments, and device details. The continue button is handled by PinRegisterClickListener. On
 * success, the account and access token are stored and the user moves to BiometricFragment when
 * biometrics are ready. Otherwise the user moves to the account-updated screen or the email
 * registration activity, as BiometricFragment does. Failures show a dialog or status text,
 * depending on the error code.
 */
package app.midalix.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.util.TreeMap;

import app.campaign.ResultCallback;
import widget.midalix.com.widget.utility.FeatureFlags;
import app.session.SessionStore;
import app.login.LoginManager;
import app.login.OtpManager;
import app.payment.OptionalContext;
import app.payment.OtpPresenter;
import resources.R;
import widget.midalix.com.widget.activity.LPRegisterEmailActivity;
import widget.midalix.com.widget.activity.LPSignupActivity;
import widget.midalix.com.widget.model.LPGlobalSingleton;
import widget.midalix.com.widget.model.LPResponseAccount;
import widget.midalix.com.widget.utility.BiometricCipherHelper;
import widget.midalix.com.widget.utility.PrefsHelper;
import widget.midalix.com.widget.utility.SharedInstance;
import widget.midalix.com.widget.view.LPEditText;
import widget.midalix.com.widget.view.LPProgressBar;

public class SignupPinFragment extends BaseFragment implements ResultCallback {

    public LPEditText pinInput;
    public LPEditText confirmPinInput;
    public TextView pinError;
    public TextView statusMessage;
    public TextView confirmPinError;
    public TreeMap params;
    public Button continueButton;
    public LPProgressBar progressBar;
    public OtpPresenter presenter;

    @Override
    public void showProgress() {
        // The button is disabled here and re-enabled only in onFailure, so after a success it
        // stays disabled while navigation happens.
        continueButton.setEnabled(false);
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideProgress() {
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void onFailure(String message, long errorCode) {
        continueButton.setEnabled(true);
        // Codes 40010001 and 40010003 show the server message in a dialog closed by
        // CloseDialogListener. Code 40010013 shows the fixed title and description 095. Every
        // other code puts the message into the status text.
        if (errorCode == 40010001 || errorCode == 40010003) {
            new AlertDialog.Builder(getContext(), R.style.LPAlertDialogCustom)
                    .setTitle(null)
                    .setMessage(message)
                    .setPositiveButton(android.R.string.ok, new CloseDialogListener(this))
                    .show();
        } else if (errorCode == 40010013) {
            new AlertDialog.Builder(getContext(), R.style.LPAlertDialogCustom)
                    .setTitle(R.string.lp_specification_msg_title_095)
                    .setMessage(R.string.lp_specification_msg_desc_095)
                    .setPositiveButton(R.string.lp_button_ok_all_caps, new DialogOkClickListener(this))
                    .show();
        } else {
            statusMessage.setText(message);
        }
    }

    @Override
    public void onSuccess(Object result) {
        // The cast assumes the presenter returns an LPResponseAccount here.
        LPResponseAccount response = (LPResponseAccount) result;
        LoginManager.getInstance().setContext(getContext()).saveAccount(response);
        // The token must be set before BiometricFragment is shown, because its onSuccess derives
        // the uid from SessionStore.accessToken.
        SessionStore.accessToken = response.getAccessToken();
        if (BiometricCipherHelper.isBiometricReady(getContext())) {
            // The return skips the profile and email branches; BiometricFragment runs those same
            // branches once enrolment succeeds.
            replaceFragment(new BiometricFragment(), true);
            return;
        }

        if (FeatureFlags.hasWidgetProfile()) {
            replaceFragment(AccountInfoUpdatedFragment.newInstance(5), false);
        } else {
            Activity activity = getActivity();
            Intent intent = new Intent(activity, LPRegisterEmailActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            activity.startActivity(intent);
            activity.finish();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.lp_signup_pin, container, false);

        SharedInstance.getInstance();

        pinInput = (LPEditText) view.findViewById(R.id.lp_et_pin);
        confirmPinInput = (LPEditText) view.findViewById(R.id.lp_et_confirmpin);
        pinError = (TextView) view.findViewById(R.id.lp_tv_pin_error);
        confirmPinError = (TextView) view.findViewById(R.id.lp_tv_cfmpin_error);
        statusMessage = (TextView) view.findViewById(R.id.lp_tv_status_message);
        continueButton = (Button) view.findViewById(R.id.button_continue);
        progressBar = (LPProgressBar) view.findViewById(R.id.lp_progressbar);
        pinInput.messageView = pinError;
        confirmPinInput.messageView = confirmPinError;
        OtpManager.getInstance().clear();

        continueButton.setOnClickListener(new PinRegisterClickListener(this));

        params = new TreeMap();
        // Profile fields are added only when the flag is on, and each put reads the profile from
        // the singleton again.
        if (FeatureFlags.hasWidgetProfile()) {
            params.put("first_name", LPGlobalSingleton.getInstance().getWidgetProfile().getFirstName());
            params.put("last_name", LPGlobalSingleton.getInstance().getWidgetProfile().getLastName());
            params.put("email_address", LPGlobalSingleton.getInstance().getWidgetProfile().getEmail());
            params.put("asc_member_id", LPGlobalSingleton.getInstance().getWidgetProfile().getMemberId());
            params.put("ciam_uid", LPGlobalSingleton.getInstance().getWidgetProfile().getCiamUid());
        }
        // getArguments() must be non-null and should carry key_dialcode, key_mobile and key_otp; a
        // missing key puts null into the map.
        params.put("dialing_code", getArguments().getString("key_dialcode"));
        params.put("mobile_number", getArguments().getString("key_mobile"));
        params.put("otp", getArguments().getString("key_otp"));
        params.put("device_id", PrefsHelper.getDeviceId(getContext()));
        params.put("device_uid", PreferenceManager.getDefaultSharedPreferences(getContext()).getString("lp_uid", null));
        params.put("device_token", SessionStore.deviceToken);
        params.put("device_type", "A");
        params.put("device_model", Build.MODEL);
        params.put("device_os", Build.VERSION.RELEASE);
        params.put("app_ver", "1.16.2");

        LPSignupActivity activity = (LPSignupActivity) getActivity();
        // The cast fails outside LPSignupActivity; BiometricFragment reports 3 for the next step.
        activity.updateProgress(2);

        // Unlike BiometricFragment, the OptionalContext here is built without a context.
        presenter = new OtpPresenter(this, new OptionalContext());

        return view;
    }

}
