/*
 * Checks the sign-in form and, when both the mobile number and the PIN are present, sends a signed
 * login request. It first clears earlier error state, then reads the values into the
 * SignInFragment's fields. It then either builds the request through the fragment's OtpPresenter
 * or flags each empty field. The response goes to an AccountResponseAltCallback wrapping that
 * presenter.
 */
package app.midalix.ui;

import android.text.TextUtils;
import android.view.View;

import app.campaign.ResultCallback;
import widget.midalix.com.widget.utility.FeatureFlags;
import app.midalix.network.LPApiClient;
import app.payment.AccountResponseAltCallback;
import app.payment.OtpPresenter;
import app.resources.StringResourceIds;
import widget.midalix.com.widget.utility.Tracer;

import java.util.TreeMap;

public final class LoginClickListener implements View.OnClickListener {
    public final SignInFragment loginFragment;

    public LoginClickListener(SignInFragment loginFragment) {
        this.loginFragment = loginFragment;
    }

    @Override
    public void onClick(View v) {
        Tracer.enter(v);
        try {
            SignInFragment fragment = loginFragment;
            fragment.mobileInput.resetState();
            fragment.pinInput.resetState();
            fragment.statusText.setText("");
            // In partner mode the input is not read and the value already on the fragment is kept,
            // so it must have been set before the tap.
            fragment.mobileNo = FeatureFlags.isPartnerMode() ? fragment.mobileNo : fragment.mobileInput.getText().toString().trim();
            // pendingMobileNo holds the trimmed PIN; because both values are trimmed, input made
            // only of spaces counts as empty.
            fragment.pendingMobileNo = fragment.pinInput.getText().toString().trim();
            if (!TextUtils.isEmpty(fragment.mobileNo) && !TextUtils.isEmpty(fragment.pendingMobileNo)) {
                OtpPresenter presenter = fragment.presenter;
                // TreeMap keeps the keys in sorted order, and putAll runs last, so a device info
                // entry with a key already present replaces the form value.
                TreeMap params = new TreeMap();
                params.put("dialing_code", fragment.dialCode);
                params.put("mobile_number", fragment.mobileNo);
                params.put("pin", fragment.pendingMobileNo);
                params.putAll(fragment.deviceInfo);
                // Progress is only shown when the presenter still has a view attached.
                ResultCallback view = presenter.view;
                if (view != null) {
                    view.showProgress();
                }
                TreeMap requestParams = OtpPresenter.signRequest(params);
                LPApiClient client = new LPApiClient(null, 1);
                AccountResponseAltCallback callback = new AccountResponseAltCallback(presenter);
                client.service.loginAccount(requestParams).enqueue(callback);
            } else {
                // The two checks run independently, so with both fields empty each gets an error
                // and the PIN field, which asks last, ends up with focus.
                if (TextUtils.isEmpty(fragment.mobileNo)) {
                    fragment.mobileInput.showError();
                    fragment.mobileInput.requestFocus();
                    fragment.mobileError.setText(StringResourceIds.lp_mandatory_field_message);
                }
                if (TextUtils.isEmpty(fragment.pendingMobileNo)) {
                    fragment.pinInput.showError();
                    fragment.pinInput.requestFocus();
                    fragment.pinError.setText(StringResourceIds.lp_mandatory_field_message);
                }
                // No request is sent on this path, so the button is enabled again for another try.
                fragment.signInButton.setEnabled(true);
            }
        } finally {
            Tracer.exit();
        }
    }
}
