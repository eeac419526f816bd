/*
 * Connects the fragment's @BindView fields and its btnViewOnISC click handler to views in an
 * inflated layout, and undoes that in unbind. The constructor looks up each view by id, checks it
 * against the field's declared type, and stops with an error naming the field when a required view
 * is missing. unbind releases every view reference and the click listener, and a second call
 * fails.
 */
package com.belnevo.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.belnevo.R;

public class ISCOrdersDetailFragment_ViewBinding implements Unbinder {
    /**
     * Cleared by unbind, which uses the null value to detect a repeated call.
     */
    private ISCOrdersDetailFragment target;

    /**
     * Keeps the button so unbind can remove the click listener it set.
     */
    private View view7f0900a9;

    @UiThread
    public ISCOrdersDetailFragment_ViewBinding(final ISCOrdersDetailFragment target, View source) {
        this.target = target;

        View view;
        target.titleBar = Utils.findRequiredView(source, R.id.titleBar, "field 'titleBar'");
        target.txtCollectionDate = Utils.findRequiredViewAsType(source, R.id.txtCollectionDate, "field 'txtCollectionDate'", TextView.class);
        target.txtDateTitle = Utils.findRequiredViewAsType(source, R.id.txtDateTitle, "field 'txtDateTitle'", TextView.class);
        target.txtOrderno = Utils.findRequiredViewAsType(source, R.id.txtOrderno, "field 'txtOrderno'", TextView.class);
        target.txtOrderDate = Utils.findRequiredViewAsType(source, R.id.txtOrderDate, "field 'txtOrderDate'", TextView.class);
        target.recyclerOrders = Utils.findRequiredViewAsType(source, R.id.recyclerOrders, "field 'recyclerOrders'", RecyclerView.class);
        target.txtTotal = Utils.findRequiredViewAsType(source, R.id.txtTotal, "field 'txtTotal'", TextView.class);
        target.txtCollectionPoint = Utils.findRequiredViewAsType(source, R.id.txtCollectionPoint, "field 'txtCollectionPoint'", TextView.class);
        target.txtSubTotal = Utils.findRequiredViewAsType(source, R.id.txtSubTotal, "field 'txtSubTotal'", TextView.class);
        target.txtTotalItem = Utils.findRequiredViewAsType(source, R.id.txtTotalItem, "field 'txtTotalItem'", TextView.class);
        target.txtDiscount = Utils.findRequiredViewAsType(source, R.id.txtDiscount, "field 'txtDiscount'", TextView.class);
        target.txtGrandTotal = Utils.findRequiredViewAsType(source, R.id.txtGrandTotal, "field 'txtGrandTotal'", TextView.class);
        target.layoutDeparture = Utils.findRequiredViewAsType(source, R.id.layoutDeparture, "field 'layoutDeparture'", LinearLayout.class);
        target.layoutArrival = Utils.findRequiredViewAsType(source, R.id.layoutArrival, "field 'layoutArrival'", LinearLayout.class);
        target.layoutArrivalStatic = Utils.findRequiredViewAsType(source, R.id.layoutArrivalStatic, "field 'layoutArrivalStatic'", LinearLayout.class);
        target.layoutHomeDeli = Utils.findRequiredViewAsType(source, R.id.layoutHomeDeli, "field 'layoutHomeDeli'", LinearLayout.class);
        target.txtHomeDeliDesc = Utils.findRequiredViewAsType(source, R.id.txtHomeDeliDesc, "field 'txtHomeDeliDesc'", TextView.class);
        target.txtTerminal = Utils.findRequiredViewAsType(source, R.id.txtTerminal, "field 'txtTerminal'", TextView.class);
        target.txtLevel = Utils.findRequiredViewAsType(source, R.id.txtLevel, "field 'txtLevel'", TextView.class);
        target.txtArea = Utils.findRequiredViewAsType(source, R.id.txtArea, "field 'txtArea'", TextView.class);
        target.btnMapDept = Utils.findRequiredViewAsType(source, R.id.btnMapDept, "field 'btnMapDept'", ImageView.class);
        target.layoutAlcoholLocation = Utils.findRequiredViewAsType(source, R.id.layoutAlcoholLocation, "field 'layoutAlcoholLocation'", LinearLayout.class);
        target.layoutBeautyLocation = Utils.findRequiredViewAsType(source, R.id.layoutBeautyLocation, "field 'layoutBeautyLocation'", LinearLayout.class);
        view = Utils.findRequiredView(source, R.id.btnViewOnISC, "method 'onClickViewOnISCButton'");
        view7f0900a9 = view;
        // A debouncing listener ignores a rapid repeat click, so a quick double tap does not open
        // two web views.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickViewOnISCButton();
            }
        });
    }

    @CallSuper
    @Override
    public void unbind() {
        ISCOrdersDetailFragment target = this.target;
        // Throws if unbind has already run for this binding.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;


        // Dropping the view references lets the old view tree be garbage-collected while the
        // fragment instance stays alive.
        target.titleBar = null;
        target.txtCollectionDate = null;
        target.txtDateTitle = null;
        target.txtOrderno = null;
        target.txtOrderDate = null;
        target.recyclerOrders = null;
        target.txtTotal = null;
        target.txtCollectionPoint = null;
        target.txtSubTotal = null;
        target.txtTotalItem = null;
        target.txtDiscount = null;
        target.txtGrandTotal = null;
        target.layoutDeparture = null;
        target.layoutArrival = null;
        target.layoutArrivalStatic = null;
        target.layoutHomeDeli = null;
        target.txtHomeDeliDesc = null;
        target.txtTerminal = null;
        target.txtLevel = null;
        target.txtArea = null;
        target.btnMapDept = null;
        target.layoutAlcoholLocation = null;
        target.layoutBeautyLocation = null;

        // Removing the listener means the button no longer holds a reference to the fragment.
        view7f0900a9.setOnClickListener(null);
        view7f0900a9 = null;
    }
}
