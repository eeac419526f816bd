/*
 * Clickable resend-OTP span in OtpVerificationFragment, drawn without underline in the theme's
 * secondary color.
 */
package app.midalix.ui;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import app.resources.ThemeSelector;

public final class ResendOtpSpan extends ClickableSpan {
    public final OtpVerificationFragment fragment;

    public ResendOtpSpan(OtpVerificationFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void updateDrawState(TextPaint textPaint) {
        super.updateDrawState(textPaint);
        textPaint.setUnderlineText(false);
        textPaint.setColor(fragment.getContext().getResources().getColor(ThemeSelector.getInstance().secondaryColor, null));
    }

    @Override
    public final void onClick(View view) {
        // Clears the input's error state and the status message before asking the presenter for a
        // new OTP. The OTP goes to the fragment's dial code and mobile on channel MOBILE.
        fragment.otpInput.resetState();
        fragment.statusText.setText("");
        fragment.presenter.sendOtp(fragment.dialCode, fragment.mobile, "MOBILE");
    }
}
