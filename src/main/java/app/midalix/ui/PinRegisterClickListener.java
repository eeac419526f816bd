/*
 * Validates the two PIN fields of a SignupPinFragment and, when they pass, starts account
 * registration. Checks run in order and stop at the first failing stage: empty fields, a PIN
 * shorter than six characters, then a mismatch with the confirmation, each showing its error on
 * the affected input. On success the form's stored params plus the PIN are signed and sent to
 * either the partner or the standard register endpoint, with AccountResponseCallback reporting to
 * the form's presenter.
 */
package app.midalix.ui;

import android.text.TextUtils;
import android.view.View;

import app.resources.StringResourceIds;

import widget.midalix.com.widget.utility.Tracer;

import java.util.TreeMap;

import app.midalix.network.LPApiClient;
import app.payment.AccountResponseCallback;
import app.payment.OtpPresenter;
import app.campaign.ResultCallback;
import widget.midalix.com.widget.utility.FeatureFlags;

public final class PinRegisterClickListener implements View.OnClickListener {

    public final SignupPinFragment pinForm;

    public PinRegisterClickListener(SignupPinFragment pinForm) {
        this.pinForm = pinForm;
    }

    @Override
    public final void onClick(View v) {
        Tracer.onClickEnter(v);
        try {
            // Errors from a previous tap are cleared first, so only the problems of the current
            // attempt are shown.
            pinForm.pinInput.resetState();
            pinForm.confirmPinInput.resetState();
            pinForm.statusMessage.setText("");

            String newPin = pinForm.pinInput.getText().toString();
            String confirmPin = pinForm.confirmPinInput.getText().toString();

            // Each empty field gets the mandatory-field error.
            if (TextUtils.isEmpty(newPin) || TextUtils.isEmpty(confirmPin)) {
                if (TextUtils.isEmpty(newPin)) {
                    pinForm.pinInput.showError();
                    pinForm.pinError.setText(StringResourceIds.lp_mandatory_field_message);
                }

                if (TextUtils.isEmpty(confirmPin)) {
                    pinForm.confirmPinInput.showError();
                    pinForm.confirmPinError.setText(StringResourceIds.lp_mandatory_field_message);
                }

                return;
            }

            // Length is checked only on the first PIN: "12345" fails here even when the
            // confirmation matches, while a six-character PIN with a different confirmation
            // reaches the mismatch branch instead.
            if (newPin.length() < 6) {
                pinForm.pinInput.showError();
                pinForm.pinError.setText(StringResourceIds.lp_specification_msg_057);
                return;
            }

            if (TextUtils.equals(newPin, confirmPin)) {
                // register the account with the chosen PIN
                final OtpPresenter presenter = pinForm.presenter;
                final String pin = pinForm.pinInput.getText().toString();
                final TreeMap params = pinForm.params;
                final ResultCallback view = presenter.view;
                // Progress is shown only if the presenter still has a view attached.
                if (view != null) {
                    view.showProgress();
                }
                // The request map is a copy of params, so the "pin" entry never gets written into
                // the form's own params map and a retry starts from the same base values.
                final TreeMap map = new TreeMap<>(params);
                map.put("pin", pin);
                final TreeMap requestParams = OtpPresenter.signRequest(map);
                final LPApiClient client = new LPApiClient(null, 1);
                final AccountResponseCallback callback = new AccountResponseCallback(presenter);
                if (FeatureFlags.isPartnerBuild()) {
                    client.api.cagRegisterAccount(requestParams).enqueue(callback);
                } else {
                    client.api.registerAccount(requestParams).enqueue(callback);
                }
            } else {
                pinForm.confirmPinInput.showError();
                pinForm.confirmPinError.setText(StringResourceIds.lp_specification_msg_002);
            }
        } finally {
            Tracer.onClickExit();
        }
    }
}
