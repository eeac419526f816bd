/*
 * Wraps a selected-voucher cell's root and looks up its label and value TextViews once. bind is
 * the only way to create one, because the constructor is private.
 */
package app.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;

import app.resources.R;

/** View binding of lp_selected_voucher_cell: a selected voucher's label and its amount. */
public final class SelectedVoucherBinding implements ViewBinding {
    public final View root;
    public final TextView label;
    public final TextView value;

    private SelectedVoucherBinding(View root) {
        this.root = root;
        // Either lookup gives null when the root lacks that id.
        label = root.findViewById(R.id.label);
        value = root.findViewById(R.id.value);
    }

    public static SelectedVoucherBinding bind(View root) {
        return new SelectedVoucherBinding(root);
    }

    @Override
    public View getRoot() {
        return root;
    }
}
