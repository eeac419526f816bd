/*
 * Handles the submit tap on MobileUpdatePinFragment. It validates the entered PIN, then builds a
 * signed request from the profile's dialing code and mobile number plus the PIN and the fragment's
 * OTP. The request goes out through the fragment's OtpPresenter, and PaymentStatusCallback2
 * receives the reply.
 */
package app.midalix.ui;

import android.text.TextUtils;
import android.view.View;

import app.campaign.ResultCallback;
import app.midalix.network.LPApiClient;
import app.payment.OptionalContext;
import app.payment.OtpPresenter;
import app.payment.PaymentStatusCallback2;
import app.resources.StringResourceIds;
import widget.midalix.com.widget.utility.Tracer;

import java.util.TreeMap;

import widget.midalix.com.widget.model.LPGlobalSingleton;

public final class MobileUpdateClickListener implements View.OnClickListener {
    public final MobileUpdatePinFragment fragment;

    public MobileUpdateClickListener(MobileUpdatePinFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        Tracer.onClickEnter(view);
        try {
            // Clearing the old error and status first means each tap shows only the current
            // attempt's outcome.
            fragment.pinInput.resetState();
            fragment.statusText.setText("");
            fragment.pin = fragment.pinInput.getText().toString();
            // Empty input gets the mandatory-field message, and anything under 6 characters, such
            // as "12345", gets the length message. Nothing is sent in either case.
            if (TextUtils.isEmpty(fragment.pin)) {
                fragment.pinInput.showError();
                fragment.pinError.setText(StringResourceIds.lp_mandatory_field_message);
            } else if (fragment.pin.length() < 6) {
                fragment.pinInput.showError();
                fragment.pinError.setText(StringResourceIds.lp_specification_msg_057);
            } else {
                OtpPresenter otpPresenter = this.fragment.presenter;
                // With no presenter, the tap does nothing after validation and no progress is
                // shown.
                if (otpPresenter != null) {
                    String mobileDialingCode = LPGlobalSingleton.getInstance().getWidgetProfile().getMobileDialingCode();
                    String mobileNo = LPGlobalSingleton.getInstance().getWidgetProfile().getMobileNo();
                    String pin = fragment.pin;
                    String otp = fragment.otp;
                    ResultCallback resultCallback = otpPresenter.view;
                    if (resultCallback != null) {
                        resultCallback.showProgress();
                    }
                    // TreeMap keeps its keys sorted, so they reach signRequest in the order
                    // dialing_code, mobile_number, otp, pin regardless of insertion order.
                    TreeMap treeMap = new TreeMap();
                    treeMap.put("dialing_code", mobileDialingCode);
                    treeMap.put("mobile_number", mobileNo);
                    treeMap.put("pin", pin);
                    treeMap.put("otp", otp);
                    OptionalContext optionalContext = otpPresenter.contextHolder;
                    TreeMap signRequest = OtpPresenter.signRequest(treeMap);
                    optionalContext.getClass();
                    PaymentStatusCallback2 callback = new PaymentStatusCallback2(otpPresenter);
                    new LPApiClient(null, 1).api.cagUpdateMobile(signRequest).enqueue(callback);
                }
            }
        } finally {
            Tracer.onClickExit();
        }
    }
}
