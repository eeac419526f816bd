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
    public final OtpVerifyFragment2 fragment;

    public MobileUpdateClickListener(OtpVerifyFragment2 otpVerifyFragment2) {
        this.fragment = otpVerifyFragment2;
    }

    @Override
    public final void onClick(View view) {
        Tracer.onClickEnter(view);
        try {
            OtpVerifyFragment2 otpVerifyFragment2 = this.fragment;
            // Clear the previous error state and status before validating the new entry.
            otpVerifyFragment2.pinInput.resetState();
            otpVerifyFragment2.statusText.setText("");
            // The pin is stored on the fragment, so the request below sends exactly the text that
            // was validated.
            otpVerifyFragment2.pin = otpVerifyFragment2.pinInput.getText().toString();
            OtpVerifyFragment2 otpVerifyFragment22 = this.fragment;
            if (TextUtils.isEmpty(otpVerifyFragment22.pin)) {
                otpVerifyFragment22.pinInput.showError();
                otpVerifyFragment22.pinError.setText(StringResourceIds.lp_mandatory_field_message);
            } else if (otpVerifyFragment22.pin.length() < 6) {
                otpVerifyFragment22.pinInput.showError();
                otpVerifyFragment22.pinError.setText(StringResourceIds.lp_specification_msg_057);
            } else {
                OtpPresenter otpPresenter = this.fragment.presenter;
                // Without a presenter no request is made, though the validation above still ran.
                if (otpPresenter != null) {
                    // The dialing code and number come from the stored widget profile, not the
                    // screen. Only the pin and otp come from the fragment.
                    String mobileDialingCode = LPGlobalSingleton.getInstance().getWidgetProfile().getMobileDialingCode();
                    String mobileNo = LPGlobalSingleton.getInstance().getWidgetProfile().getMobileNo();
                    OtpVerifyFragment2 otpVerifyFragment23 = this.fragment;
                    String str = otpVerifyFragment23.pin;
                    String str2 = otpVerifyFragment23.otp;
                    ResultCallback resultCallback = otpPresenter.view;
                    if (resultCallback != null) {
                        resultCallback.showProgress();
                    }
                    TreeMap treeMap = new TreeMap();
                    treeMap.put("dialing_code", mobileDialingCode);
                    treeMap.put("mobile_number", mobileNo);
                    treeMap.put("pin", str);
                    treeMap.put("otp", str2);
                    OptionalContext optionalContext = otpPresenter.contextHolder;
                    TreeMap signRequest = OtpPresenter.signRequest(treeMap);
                    // Throws NullPointerException if the presenter has no context, before anything
                    // is queued.
                    optionalContext.getClass();
                    PaymentStatusCallback2 paymentStatusCallback2 = new PaymentStatusCallback2(otpPresenter);
                    new LPApiClient(null, 1).api.cagUpdateMobile(signRequest).enqueue(paymentStatusCallback2);
                }
            }
        } finally {
            Tracer.onClickExit();
        }
    }
}
