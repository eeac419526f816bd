/*
 * Closes the payment result screen with RESULT_OK. The bill id is attached as BILLID only when
 * both SessionStore.billerCode and SessionStore.billId are non-empty.
 */
package app.midalix.ui;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import app.session.SessionStore;
import widget.midalix.com.widget.utility.Tracer;

public final class SetResultClickListener implements View.OnClickListener {
  public final PaymentResultFragment host;


  public SetResultClickListener(PaymentResultFragment host) {this.host = host;}

  @Override
  public final void onClick(View v) {
    Tracer.onClickEnter(v);
    try {
      // Both fields must be non-null, because equalsIgnoreCase is called on them.
      if (!SessionStore.billerCode.equalsIgnoreCase("") && !SessionStore.billId.equalsIgnoreCase("")) {
        Intent data = new Intent();
        data.putExtra("BILLID", SessionStore.billId);
        host.getActivity().setResult(Activity.RESULT_OK, data);
      } else {
        host.getActivity().setResult(Activity.RESULT_OK);
      }
      host.getActivity().finish();
    } finally {
      Tracer.onClickExit();
    }
  }
}
