package databinding;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

/**
 * View binding of the payment options' selected-vouchers row: its title, the selected vouchers'
 * list, the add button and the layout shown while vouchers are selected.
 */
public final class SelectedVouchersBinding implements ViewBinding {
    public final LinearLayout root;
    public final Button btnAdd;
    public final LinearLayout container;
    public final RecyclerView recyclerView;
    public final TextView title;
    public final LinearLayout clearView;

    public SelectedVouchersBinding(LinearLayout root, Button btnAdd, LinearLayout container, RecyclerView rvSelectedVouchers,
                                   TextView tvVoucher, LinearLayout voucherSelectedLayout) {
        this.root = root;
        this.btnAdd = btnAdd;
        this.container = container;
        this.recyclerView = rvSelectedVouchers;
        this.title = tvVoucher;
        this.clearView = voucherSelectedLayout;
    }

    @Override
    public View getRoot() {
        return root;
    }
}
