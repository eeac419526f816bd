/*
 * Click handler that switches the main activity's ViewPager to page index 3 with smooth scrolling.
 * The host activity must be an LPLiquidMainActivity, or the cast throws.
 */
package app.midalix.ui;

import android.view.View;

import widget.midalix.com.widget.utility.Tracer;

import widget.midalix.com.widget.activity.LPLiquidMainActivity;

public final class ShowTabClickListener implements View.OnClickListener {
    public final VouchersFragment fragment;

    public ShowTabClickListener(VouchersFragment vouchersFragment) {
        this.fragment = vouchersFragment;
    }

    @Override
    public final void onClick(View view) {
        Tracer.onClickEnter(view);
        try {
            ((LPLiquidMainActivity) this.fragment.getActivity()).viewPager.setCurrentItem(3, true);
        } finally {
            Tracer.onClickExit();
        }
    }
}
