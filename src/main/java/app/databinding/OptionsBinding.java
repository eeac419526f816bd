/*
 * Holds the payment-options layout's views in final fields passed in by the caller. Unlike
 * bindings that search from a root, this constructor does no lookups and no null checks, and
 * getRoot returns the constraint root.
 */
package app.databinding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import widget.midalix.com.widget.view.LPTextView;

/** View binding of lp_fragment_payment_options: the voucher and subtotal rows and the progress overlay. */
public final class OptionsBinding implements ViewBinding {
    public final ConstraintLayout root;
    public final LinearLayout appliedVoucherLayout;
    public final LinearLayout cashVoucherLayout;
    public final LinearLayout discountVoucherLayout;
    /**
     * progressBar is a FrameLayout container, not a ProgressBar widget, so showing or hiding it
     * affects the whole overlay.
     */
    public final FrameLayout progressBar;
    public final LPTextView tvCashvoucher;
    public final LPTextView tvCashvoucherLabel;
    public final LPTextView tvDiscountVoucher;
    public final LPTextView tvSubtotal;
    public final LPTextView tvSubtotalLabel;

    /**
     * The arguments are positional, and several share a type, LinearLayout or LPTextView. Swapping
     * two of the same type still compiles but binds the wrong views.
     */
    public OptionsBinding(ConstraintLayout root, LinearLayout appliedVoucherLayout, LinearLayout cashVoucherLayout,
                          LinearLayout discountVoucherLayout, FrameLayout progressBar, LPTextView tvCashvoucher,
                          LPTextView tvCashvoucherLabel, LPTextView tvDiscountVoucher, LPTextView tvSubtotal,
                          LPTextView tvSubtotalLabel) {
        this.root = root;
        this.appliedVoucherLayout = appliedVoucherLayout;
        this.cashVoucherLayout = cashVoucherLayout;
        this.discountVoucherLayout = discountVoucherLayout;
        this.progressBar = progressBar;
        this.tvCashvoucher = tvCashvoucher;
        this.tvCashvoucherLabel = tvCashvoucherLabel;
        this.tvDiscountVoucher = tvDiscountVoucher;
        this.tvSubtotal = tvSubtotal;
        this.tvSubtotalLabel = tvSubtotalLabel;
    }

    @Override
    public View getRoot() {
        return root;
    }
}
