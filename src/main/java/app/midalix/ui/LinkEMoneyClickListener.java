/*
 * Opens the e-money linking screen when tapped. It passes the host activity cast to
 * BaseActivityCallbacks, so the fragment must sit in an activity that implements that interface or
 * the cast throws. requireActivity and requireContext also throw if the fragment is detached.
 */
package app.midalix.ui;

import android.view.View;

import app.callbacks.BaseActivityCallbacks;
import widget.midalix.com.widget.utility.Tracer;

import widget.midalix.com.widget.activity.LPLinkEMoneyActivity;
import widget.midalix.com.widget.utility.PrefsHelper;

public final class LinkEMoneyClickListener implements View.OnClickListener {
    public final LinkedCardFragment fragment;

    public LinkEMoneyClickListener(LinkedCardFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        Tracer.enter(v);

        try {
            LPLinkEMoneyActivity.start((BaseActivityCallbacks) fragment.requireActivity());
            PrefsHelper.getAccountStore(fragment.requireContext()).getString("lp_cid", null);
        } finally {
            Tracer.exit();
        }
    }
}
