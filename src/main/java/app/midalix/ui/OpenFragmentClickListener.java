/*
 * A click handler that replaces the given CardDetailsFragment with a TopupStatusFragment carrying
 * an empty argument bundle, passing true to replaceFragment. Tracer.enterClick and exitClick
 * bracket the work, and exitClick also runs before any exception is rethrown.
 */
package app.midalix.ui;

import android.os.Bundle;
import android.view.View;

import widget.midalix.com.widget.utility.Tracer;

public final class OpenFragmentClickListener implements View.OnClickListener
{
  public final CardDetailsFragment fragment;

  public OpenFragmentClickListener(CardDetailsFragment cardDetailsFragment) {
    fragment = cardDetailsFragment;
  }

  @Override
  public final void onClick(View view) {
    Tracer.enterClick(view);
    try {
      BaseFragment baseFragment = this.fragment;
      Bundle bundle = new Bundle();
      TopupStatusFragment topupStatusFragment = new TopupStatusFragment();
      topupStatusFragment.setArguments(bundle);
      baseFragment.replaceFragment(topupStatusFragment, true);
      Tracer.exitClick();
    } catch (Throwable th) {
      Tracer.exitClick();
      throw th;
    }
  }
}
