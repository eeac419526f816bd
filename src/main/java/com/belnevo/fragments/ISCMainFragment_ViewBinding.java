/*
 * Binds ISCMainFragment's view fields by id and routes clicks on the sign-in text to
 * OnClickSignIn. The constructor finds and casts each required view from the source view. unbind
 * nulls those fields, detaches the click listener and throws if it is called a second time.
 */
package com.belnevo.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.belnevo.R;
import com.belnevo.views.CircleImageView;

public class ISCMainFragment_ViewBinding implements Unbinder {
    private ISCMainFragment target;

    /**
     * Kept so unbind can remove the click listener it set.
     */
    private View tvSignInView;

    @UiThread
    public ISCMainFragment_ViewBinding(final ISCMainFragment target, View source) {
        this.target = target;

        target.tabLayoutISC = Utils.findRequiredViewAsType(source, R.id.tabLayoutISC, "field 'tabLayoutISC'", TabLayout.class);
        target.imgDefProfile = Utils.findRequiredViewAsType(source, R.id.imgDefProfile, "field 'imgDefProfile'", ImageButton.class);
        target.imgProfile = Utils.findRequiredViewAsType(source, R.id.imgProfile, "field 'imgProfile'", CircleImageView.class);
        target.tvWelcomeName = Utils.findRequiredViewAsType(source, R.id.tvWelcomeName, "field 'tvWelcomeName'", TextView.class);
        View view;
        // One lookup serves both the field and the click handler.
        view = Utils.findRequiredView(source, R.id.tvSignIn, "field 'tvSignIn' and method 'OnClickSignIn'");
        target.tvSignIn = Utils.castView(view, R.id.tvSignIn, "field 'tvSignIn'", TextView.class);
        tvSignInView = view;
        // The debouncing listener drops rapid repeat taps before calling OnClickSignIn.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.OnClickSignIn();
            }
        });
        target.titleBar = Utils.findRequiredView(source, R.id.titleBar, "field 'titleBar'");
    }

    @Override
    @CallSuper
    public void unbind() {
        ISCMainFragment target = this.target;
        // Nulling target below makes a second unbind fail here instead of silently doing nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.tabLayoutISC = null;
        target.imgDefProfile = null;
        target.imgProfile = null;
        target.tvWelcomeName = null;
        target.tvSignIn = null;
        target.titleBar = null;


        // Removing the listener stops the view from calling back into a fragment whose fields are
        // now null.
        tvSignInView.setOnClickListener(null);
        tvSignInView = null;

    }
}
