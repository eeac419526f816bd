/*
 * Resolves the footer's spinner and text from a root the caller has already inflated. bind only
 * wraps the constructor, so neither view is checked, and a field is null when its id is missing
 * from the layout.
 */
package app.midalix.databinding;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;

import app.resources.R;

/** View binding of lp_voucher_selection_item_footer: the loading spinner and the load-more text. */
public final class VoucherFooterBinding implements ViewBinding {
    public final View root;
    public final ProgressBar progress;
    public final TextView textView;

    private VoucherFooterBinding(View root) {
        this.root = root;
        progress = root.findViewById(R.id.progress);
        textView = root.findViewById(R.id.text_view);
    }

    public static VoucherFooterBinding bind(View root) {
        return new VoucherFooterBinding(root);
    }

    @Override
    public View getRoot() {
        return root;
    }
}
