/*
 * Resolves the seven child views of one voucher row from its root in one pass, so a row can be
 * bound without repeated lookups. bind wraps the private constructor and checks nothing, so an id
 * absent from the layout leaves that field null.
 */
package app.midalix.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;

import app.resources.R;

/** View binding of lp_voucher_item_cell, one voucher row of the selection sheet. */
public final class VoucherItemBinding implements ViewBinding {
    public final View root;
    public final View container;
    public final ImageView imgVoucher;
    public final TextView tvVoucherName;
    public final TextView tvVoucherContent;
    public final TextView tvExpDate;
    public final ImageView ivStatus;
    public final TextView tvDisableNotes;

    private VoucherItemBinding(View root) {
        this.root = root;
        // The container is typed as a plain View, so any view class under this id fits.
        container = root.findViewById(R.id.container);
        imgVoucher = root.findViewById(R.id.img_voucher);
        tvVoucherName = root.findViewById(R.id.tv_voucher_name);
        tvVoucherContent = root.findViewById(R.id.tv_voucher_content);
        tvExpDate = root.findViewById(R.id.tv_exp_date);
        ivStatus = root.findViewById(R.id.iv_status);
        tvDisableNotes = root.findViewById(R.id.tv_disable_notes);
    }

    public static VoucherItemBinding bind(View root) {
        return new VoucherItemBinding(root);
    }

    @Override
    public View getRoot() {
        return root;
    }
}
