/*
 * Validates a new PIN and its confirmation on the reset-PIN screen and sends the reset request.
 * Field values are copied into the fragment before errors are cleared. Empty fields, a PIN under
 * six characters or a mismatch are marked on the fragment's views. Otherwise the fragment's
 * dialing code, mobile number, OTP and PIN are signed and sent, and StatusCallback2 handles the
 * reply for the presenter.
 */
package app.midalix.ui;

import android.text.TextUtils;
import android.view.View;

import widget.midalix.com.widget.utility.Tracer;

import app.campaign.ResultCallback;
import app.payment.OtpPresenter;
import app.payment.StatusCallback2;
import app.midalix.network.LPApiClient;
import app.resources.StringResourceIds;

import java.util.TreeMap;

public final class ResetPinClickListener2
        implements View.OnClickListener {

    public final ResetPinFragment owner;

    public ResetPinClickListener2(ResetPinFragment fragment) {
        this.owner = fragment;
    }

    @Override
    public final void onClick(View view)
    {
        Tracer.enter(view);
        try {
            // push recent data to model
            owner.pinValue = owner.pinInput.getText().toString();
            owner.confirmPinValue = owner.confirmPinInput.getText().toString();

            // reset ui state
            owner.pinInput.resetState();
            owner.confirmPinInput.resetState();
            owner.statusView.setText("");

            // user input validation
            if (TextUtils.isEmpty(owner.pinValue) || TextUtils.isEmpty(owner.confirmPinValue))
            {
                if (TextUtils.isEmpty(owner.pinValue))
                {
                    owner.pinInput.showError();
                    owner.pinErrorView.setText(StringResourceIds.lp_mandatory_field_message);
                }

                if (TextUtils.isEmpty(owner.confirmPinValue))
                {
                    owner.confirmPinInput.showError();
                    owner.confirmPinErrorView.setText(StringResourceIds.lp_mandatory_field_message);
                }
            }
            else
            {
                // Length is checked on the PIN only, and the confirmation must then match it
                // exactly. For example, "123456" against "123457" marks both fields.
                if (owner.pinValue.length() < 6)
                {
                    owner.pinInput.showError();
                    owner.pinErrorView.setText(StringResourceIds.lp_specification_msg_057);
                } else if (!TextUtils.equals(owner.pinValue, owner.confirmPinValue))
                {
                    owner.pinInput.showError();
                    owner.confirmPinInput.showError();
                    owner.confirmPinErrorView.setText(StringResourceIds.lp_specification_msg_002);
                }
                else
                {
                    OtpPresenter presenter = owner.presenter;
                    // Progress is shown only while the presenter still has its view, and the
                    // request is sent either way.
                    ResultCallback resultView = presenter.view;
                    if (resultView != null) {
                        resultView.showProgress();
                    }
                    TreeMap map = new TreeMap<>();
                    // owner.userId goes out as dialing_code and owner.userName as mobile_number,
                    // so those fields must hold those values.
                    map.put("dialing_code", owner.userId);
                    map.put("mobile_number", owner.userName);
                    map.put("otp", owner.otpNumber);
                    map.put("pin", owner.pinValue);
                    TreeMap params = OtpPresenter.signRequest(map);
                    LPApiClient client = new LPApiClient(null, 1);
                    StatusCallback2 listener = new StatusCallback2(presenter);
                    client.service.resetPin(params).enqueue(listener);
                }
            }
        } finally {
            Tracer.exit();
        }
    }
}
