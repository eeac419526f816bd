/*
 * Handles the add-card tap on a payment screen with no payment source. It opens the main
 * activity's wallet cards tab with an add-card flag, cancels the current payment and closes the
 * screen.
 */
package app.midalix.ui;

import android.view.View;

import app.login.TabSelector;
import app.payment.PaymentPresenter2;
import widget.midalix.com.widget.utility.Tracer;

import widget.midalix.com.widget.activity.LPLiquidMainActivity;

public final class AddCardClickListener implements View.OnClickListener {
  public final PaymentNoSourceFragment host;


  public AddCardClickListener(PaymentNoSourceFragment host) {this.host = host;}

  @Override
  public final void onClick(View v) {
    Tracer.onClickEnter(v);
    try {
      new TabSelector(LPLiquidMainActivity.instance, "Wallet:Cards", "{\"add_card\":true}").selectTab(false);
      PaymentPresenter2 presenter = this.host.presenter;
      // A null presenter only skips the cancel. The screen still closes on the next line.
      if (presenter != null) presenter.cancelPayment(this.host.paymentId);
      this.host.getActivity().finish();
    } finally {
      Tracer.onClickExit();
    }
  }
}
