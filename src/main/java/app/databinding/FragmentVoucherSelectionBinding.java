/*
 * Looks up the voucher-selection sheet's views by id once, when the binding is created, and
 * exposes them as final fields. inflate inflates the layout and passes the result to bind, and
 * bind wraps an existing root. The constructor is private, so these two methods are the only ways
 * to create a binding.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import app.resources.R;

/** View binding of lp_fragment_voucher_selection, the voucher picking sheet. */
public final class FragmentVoucherSelectionBinding implements ViewBinding {
    public final View root;
    public final RecyclerView recyclerView;
    public final Button btnSelectAll;
    public final Button btnContinue;
    public final ImageView btnClose;
    public final TextView selectedCount;
    public final TextView totalAmount;
    public final TextView paymentAmount;
    public final TextView displayingCount;

    private FragmentVoucherSelectionBinding(View root) {
        this.root = root;
        // findViewById returns null when the root holds no view with that id, and the field then
        // stays null. None of these lookups is checked.
        recyclerView = root.findViewById(R.id.recycler_view);
        btnSelectAll = root.findViewById(R.id.btn_select_all);
        btnContinue = root.findViewById(R.id.btn_continue);
        btnClose = root.findViewById(R.id.btn_close);
        selectedCount = root.findViewById(R.id.selected_count);
        totalAmount = root.findViewById(R.id.total_amount);
        paymentAmount = root.findViewById(R.id.payment_amount);
        displayingCount = root.findViewById(R.id.displaying_count);
    }

    public static FragmentVoucherSelectionBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // When attachToParent is true, inflate returns the parent rather than the new layout's
        // root, so the lookups then search from the parent.
        return bind(inflater.inflate(R.layout.lp_fragment_voucher_selection, parent, attachToParent));
    }

    public static FragmentVoucherSelectionBinding bind(View root) {
        return new FragmentVoucherSelectionBinding(root);
    }

    @Override
    public View getRoot() {
        return root;
    }
}
