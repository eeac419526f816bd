/*
 * Resends the email verification message from an UnverifiedEmailFragment. On click it resets the
 * three inputs and clears the status text, reads lp_email from the account store and shows
 * progress on the presenter's view. It then sends a signed request with that address and
 * force_update false. EmailVerificationCallback receives the response together with the
 * presenter's context holder and the presenter. Tracer brackets the click, and exitClick also runs
 * before any exception is rethrown.
 */
package app.midalix.ui;

import android.view.View;

import app.campaign.ResultCallback;
import app.midalix.network.LPApiClient;
import app.payment.EmailVerificationCallback;
import app.payment.OptionalContext;
import app.payment.OtpPresenter;

import java.util.TreeMap;

import widget.midalix.com.widget.utility.Tracer;

import widget.midalix.com.widget.utility.PrefsHelper;

public final class ResendEmailClickListener implements View.OnClickListener
{
  public final UnverifiedEmailFragment fragment;

  public ResendEmailClickListener(UnverifiedEmailFragment verifyEmailFragment) {
    fragment = verifyEmailFragment;
  }

  @Override
  public final void onClick(View view) {
    Tracer.enterClick(view);
    try {
      UnverifiedEmailFragment verifyEmailFragment = this.fragment;
      verifyEmailFragment.nameInput.resetState();
      verifyEmailFragment.emailInput.resetState();
      verifyEmailFragment.confirmEmailInput.resetState();
      verifyEmailFragment.statusText.setText("");
      OtpPresenter presenter = this.fragment.presenter;
      // If no email is stored, an empty address is sent rather than the request being stopped.
      String string = PrefsHelper.getAccountStore(this.fragment.getContext()).getString("lp_email", "");
      ResultCallback presenterView = presenter.view;
      if (presenterView != null) {
        presenterView.showProgress();
      }
      TreeMap treeMap = new TreeMap();
      treeMap.put("email_address", string);
      treeMap.put("force_update", Boolean.FALSE);
      OptionalContext optionalContext = presenter.contextHolder;
      TreeMap signRequest = OtpPresenter.signRequest(treeMap);
      new LPApiClient(null, 3).service.resendEmailVerification(signRequest).enqueue(new EmailVerificationCallback(optionalContext, presenter));
      Tracer.exitClick();
    } catch (Throwable th) {
      Tracer.exitClick();
      throw th;
    }
  }
}
