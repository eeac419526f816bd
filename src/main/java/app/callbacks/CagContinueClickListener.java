/*
 * Handles the onboarding continue button by picking an action from the button's current label and
 * the profile's phone number. An edit-profile label finishes asking for a profile update, and a
 * go-back label finishes with success. Otherwise the number is checked against the OTP manager
 * together with the activity's result code, to open signup or mobile verification or else to send
 * a new OTP. Tracer.exit runs once on each path, including when an exception is rethrown.
 */
package app.callbacks;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;

import app.login.OtpManager;
import app.payment.OtpPresenter;
import app.resources.StringResourceIds;
import widget.midalix.com.widget.utility.Tracer;
import widget.midalix.com.widget.activity.LPCAGOnboardingActivity;
import widget.midalix.com.widget.activity.LPSignupActivity;
import widget.midalix.com.widget.activity.LPVerifyMobileActivity;

public final class CagContinueClickListener implements View.OnClickListener {
    public final LPCAGOnboardingActivity activity;

    public CagContinueClickListener(LPCAGOnboardingActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        Tracer.enter(view);
        try {
            LPCAGOnboardingActivity activity = this.activity;
            int i = LPCAGOnboardingActivity.DEFAULT_RESULT;
            // The cast requires the listener to be attached to an AppCompatButton, and both label
            // comparisons ignore case.
            TextView button = (AppCompatButton) view;
            if (button.getText().toString().equalsIgnoreCase(activity.getString(StringResourceIds.lp_button_edit_profile))) {
                activity.finishWithProfileUpdateRequired();
                Tracer.exit();
                return;
            }
            if (button.getText().toString().equalsIgnoreCase(activity.getString(StringResourceIds.lp_button_go_back))) {
                activity.finishWithSuccess();
                Tracer.exit();
            } else if (OtpManager.getInstance().matches(activity.profile.getMobileDialingCode(), activity.profile.getMobileNo()) && activity.resultCode == 2) {
                activity.startActivity(new Intent(activity, LPSignupActivity.class));
                Tracer.exit();
            } else if (OtpManager.getInstance().matches(activity.profile.getMobileDialingCode(), activity.profile.getMobileNo()) && activity.resultCode == 1) {
                activity.startActivity(new Intent(activity, LPVerifyMobileActivity.class));
                Tracer.exit();
            } else {
                // With no presenter no OTP is sent, and the click only gets traced.
                OtpPresenter otpPresenter = activity.presenter;
                if (otpPresenter != null) {
                    otpPresenter.sendOtp(activity.profile.getMobileDialingCode(), activity.profile.getMobileNo(), "MOBILE");
                }
                Tracer.exit();
            }
        } catch (Throwable throwable) {
            Tracer.exit();
            throw throwable;
        }
    }
}
