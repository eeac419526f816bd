/*
 * Validates the OTP typed on the OTP fragment. When it passes, the listener shows progress and
 * sends a signed update-mobile request whose response goes to a PaymentStatusCallback holding the
 * fragment's presenter and context provider. Input errors end the click early with a message under
 * the OTP field.
 */
package app.midalix.ui;

import app.login.OtpManager;

import android.text.TextUtils;
import android.view.View;

import app.campaign.ResultCallback;
import app.payment.ContextProvider;
import app.payment.InboxLoader;
import app.payment.PaymentStatusCallback;
import app.midalix.network.LPApiClient;
import app.resources.StringResourceIds;
import widget.midalix.com.widget.utility.Tracer;

import java.util.TreeMap;

public final class SubmitClickListener2 implements View.OnClickListener {
    public final OtpFragment fragment;

    public SubmitClickListener2(OtpFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        Tracer.enter(v);
        try {
            OtpFragment target = this.fragment;
            target.otpInput.resetState();
            target.statusMessage.setText("");
            // The entered text is stored on the fragment before any check, so even a rejected
            // value stays in fragment.otp.
            if (TextUtils.isEmpty(target.otp = target.otpInput.getText().toString())) {
                target.otpInput.showError();
                target.otpError.setText(StringResourceIds.lp_mandatory_field_message);
                return;
            }
            // OTP must be at least 6 characters long
            if (target.otp.length() < 6) {
                // For example, 12345 is rejected and 123456 passes; no upper bound is checked
                // here.
                target.otpInput.showError();
                target.otpError.setText(StringResourceIds.lp_specification_msg_043);
                return;
            }
            InboxLoader presenter = target.presenter;
            // Progress shows only while the presenter still holds an activity.
            if (presenter.activity != null) {
                ((ResultCallback) presenter.activity).showProgress();
            }
            // A TreeMap keeps its keys sorted, so the parameters reach signRequest in a fixed
            // order regardless of insertion order.
            TreeMap<String, String> map = new TreeMap<>();
            map.put("dialing_code", target.dialingCode);
            map.put("mobile_number", target.mobileNumber);
            map.put("otp", target.otp);
            map.put("pin", OtpManager.getInstance().currentMobileNo);
            ContextProvider provider = presenter.holder;
            TreeMap params = InboxLoader.signRequest(map);
            LPApiClient client = new LPApiClient(null, 3);
            PaymentStatusCallback callback = new PaymentStatusCallback(provider, presenter);
            // enqueue sends the request asynchronously; the outcome arrives on the callback after
            // onClick has returned.
            client.service.updateMobile(params).enqueue(callback);
        } finally {
            // Runs in finally, so Tracer.exit also happens on both early returns above.
            Tracer.exit();
        }
    }
}
