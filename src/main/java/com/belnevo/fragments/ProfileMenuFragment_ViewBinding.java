/*
 * Connects thirteen view fields of ProfileMenuFragment to views in the source layout, and routes
 * clicks on the logout button, the alert text and the notification bell to onClickLogout,
 * onClickAlert and onClickNoti. Each of these three clickable views is kept in a field of this
 * class so unbind can detach its listener. unbind nulls every bound field. It clears target first,
 * so a second call throws IllegalStateException.
 */
package com.belnevo.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.belnevo.R;

public class ProfileMenuFragment_ViewBinding implements Unbinder {
    private ProfileMenuFragment target;

    /**
     * Each of these three fields holds one clickable view, kept only so unbind can remove its
     * listener.
     */
    private View view7f080023;
    private View view7f080021;
    private View view7f080005;

    @UiThread
    public ProfileMenuFragment_ViewBinding(final ProfileMenuFragment target, View source) {
        this.target = target;

        View view;
        target.buttonContainer = Utils.findRequiredViewAsType(source, R.id.buttonContainer, "field 'buttonContainer'", LinearLayout.class);
        target.btnSignIn = Utils.findRequiredViewAsType(source, R.id.btnSignIn, "field 'btnSignIn'", Button.class);
        target.btnClose = Utils.findRequiredViewAsType(source, R.id.btnClose, "field 'btnClose'", ImageView.class);
        target.txtTermsAConditions = Utils.findRequiredViewAsType(source, R.id.txtTermsAConditions, "field 'txtTermsAConditions'", TextView.class);
        target.txtPrivacyPolicy = Utils.findRequiredViewAsType(source, R.id.txtPrivacyPolicy, "field 'txtPrivacyPolicy'", TextView.class);
        target.ivProfileImage = Utils.findRequiredViewAsType(source, R.id.iv_profile_image, "field 'ivProfileImage'", ImageView.class);
        target.imgCamera = Utils.findRequiredViewAsType(source, R.id.imgCamera, "field 'imgCamera'", ImageView.class);
        // A single lookup serves both the field and the click handler; castView then checks that
        // the view is a Button before assigning it.
        view = Utils.findRequiredView(source, R.id.btnLogout, "field 'btnLogout' and method 'onClickLogout'");
        target.btnLogout = Utils.castView(view, R.id.btnLogout, "field 'btnLogout'", Button.class);
        view7f080021 = view;
        // The debouncing listener drops further clicks until the main thread re-enables it, so a
        // fast double tap calls onClickLogout once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickLogout();
            }
        });
        target.txtWelcome = Utils.findRequiredViewAsType(source, R.id.txtWelcome, "field 'txtWelcome'", TextView.class);
        // Same pattern as logout: the view is stored as a TextView field and kept for unbinding,
        // and its clicks go to onClickAlert.
        view = Utils.findRequiredView(source, R.id.txtAlertNoti, "field 'txtAlertNoti' and method 'onClickAlert'");
        target.txtAlertNoti = Utils.castView(view, R.id.txtAlertNoti, "field 'txtAlertNoti'", TextView.class);
        view7f080023 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickAlert();
            }
        });
        target.imgNotiDot = Utils.findRequiredViewAsType(source, R.id.imgNotiDot, "field 'imgNotiDot'", ImageView.class);
        // The bell is stored as an ImageView and its clicks go to onClickNoti; imgNotiDot is bound
        // above only as a field, with no handler.
        view = Utils.findRequiredView(source, R.id.imgNotiBell, "field 'imgNotiBell' and method 'onClickNoti'");
        target.imgNotiBell = Utils.castView(view, R.id.imgNotiBell, "field 'imgNotiBell'", ImageView.class);
        view7f080005 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickNoti();
            }
        });
        target.txtCRMaintenanceMsg = Utils.findRequiredViewAsType(source, R.id.txtCRMaintenanceMsg, "field 'txtCRMaintenanceMsg'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        ProfileMenuFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // target is cleared before the fields, so a repeated unbind fails at the check above
        // instead of nulling fields twice.
        this.target = null;

        target.buttonContainer = null;
        target.btnSignIn = null;
        target.btnClose = null;
        target.txtTermsAConditions = null;
        target.txtPrivacyPolicy = null;
        target.ivProfileImage = null;
        target.imgCamera = null;
        target.btnLogout = null;
        target.txtWelcome = null;
        target.txtAlertNoti = null;
        target.imgNotiDot = null;
        target.imgNotiBell = null;
        target.txtCRMaintenanceMsg = null;

        // Removing the listeners stops these views from keeping the fragment reachable through the
        // anonymous classes after unbinding.
        view7f080021.setOnClickListener(null);
        view7f080021 = null;
        view7f080023.setOnClickListener(null);
        view7f080023 = null;
        view7f080005.setOnClickListener(null);
        view7f080005 = null;
    }
}
