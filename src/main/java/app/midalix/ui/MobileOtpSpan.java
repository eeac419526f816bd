/*
 * Clickable text span that resends the OTP. It clears the code input and status text, then sends a
 * new code by MOBILE to the stored dialing code and number.
 */
package app.midalix.ui;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import app.resources.ThemeSelector;

public final class MobileOtpSpan extends ClickableSpan {
  public final OtpVerifyFragment host;


  public MobileOtpSpan(OtpVerifyFragment host) {this.host = host;}

  @Override
  public final void onClick(View widget) {
    OtpVerifyFragment fragment = this.host;
    fragment.otpInput.resetState();
    fragment.statusText.setText("");
    fragment.presenter.sendOtp(fragment.dialingCode, fragment.mobileNo, "MOBILE");
  }

  @Override
  public final void updateDrawState(TextPaint ds) {
    super.updateDrawState(ds);
    // Removes the link underline and uses the theme's secondary color. getColor with a theme
    // argument needs API 23 or later.
    ds.setUnderlineText(false);
    ds.setColor(this.host.getContext().getResources().getColor(ThemeSelector.getInstance().secondaryColor, null));
  }
}
