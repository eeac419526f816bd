/*
 * Handles the save tap on a voucher-details screen. If the user has auth tokens stored, the
 * voucher is saved through the presenter; otherwise the onboarding activity opens, and no save is
 * attempted.
 */
package app.midalix.ui;

import android.content.Intent;
import android.view.View;

import widget.midalix.com.widget.utility.Tracer;

import widget.midalix.com.widget.activity.LPOnBoardingActivity;
import widget.midalix.com.widget.utility.PrefsHelper;

public final class OpenOnboardingClickListener implements View.OnClickListener {
    public final VoucherDetailsFragment fragment;

    public OpenOnboardingClickListener(VoucherDetailsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        Tracer.enter(view);
        try {
            if (PrefsHelper.hasAuthTokens(fragment.getContext())) {
                fragment.presenter.saveVoucher(fragment.voucherId);
            } else {
                Intent intent = new Intent(fragment.getActivity(), LPOnBoardingActivity.class);
                fragment.getActivity().startActivity(intent);
            }
        } finally {
            Tracer.exit();
        }
    }
}
