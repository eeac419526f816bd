/*
 * Builds a SelectedVouchersBinding for the selected-vouchers section of a PayListAdapter by
 * finding each required child view in turn, then attaches the given click listener to the add
 * button. If any lookup returns null, construction stops with a NullPointerException naming the
 * missing view's resource.
 */
package app.midalix.adapter;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import databinding.SelectedVouchersBinding;
import app.resources.ViewIds;
import androidx.viewbinding.ViewBindings;
import widget.midalix.com.widget.view.LPTextView;

public final class SelectedVoucherHolder extends RecyclerView.ViewHolder {

    public final SelectedVouchersBinding binding;

    public final PayListAdapter parentAdapter;

    public SelectedVoucherHolder(PayListAdapter parent, View v, View.OnClickListener listener) {
        super(v);
        parentAdapter = parent;
        // id always holds the ID currently being looked up, so on failure it names the first
        // missing view.
        int id = ViewIds.btn_add;
        Button btnAdd = (Button) ViewBindings.findChildViewById(v, id);
        if (btnAdd != null) {
            id = ViewIds.lp_section_title;
            if ((LPTextView) ViewBindings.findChildViewById(v, id) != null) {
                // The root view must be a LinearLayout, and it fills both root arguments of the
                // binding.
                LinearLayout rootLayout = (LinearLayout) v;
                id = ViewIds.rv_selected_vouchers;
                RecyclerView selectedVoucherList = (RecyclerView) ViewBindings.findChildViewById(v, id);
                if (selectedVoucherList != null) {
                    id = ViewIds.tv_voucher;
                    TextView voucherText = (TextView) ViewBindings.findChildViewById(v, id);
                    if (voucherText != null) {
                        id = ViewIds.voucher_selected_layout;
                        LinearLayout voucherSelectedLayout = (LinearLayout) ViewBindings.findChildViewById(v, id);
                        if (voucherSelectedLayout != null) {
                            // The listener is attached only after every view is found, and the
                            // return skips the failure code below.
                            binding = new SelectedVouchersBinding(rootLayout, btnAdd, rootLayout, selectedVoucherList, voucherText, voucherSelectedLayout);
                            btnAdd.setOnClickListener(listener);
                            return;
                        }
                    }
                }
            }
        }
        String resourceName = v.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }
}
