/*
 * Inflates the block-account PIN screen and resolves its child views once in the constructor,
 * including the nested PIN form through VerifyPinBinding.bind. inflate is the entry point, and the
 * layout's root must be a FrameLayout or the cast throws.
 */
package app.midalix.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;

import app.resources.LayoutResources;
import app.resources.R;

/** View binding of lp_fragment_block_account_pin_verify: the PIN form, its buttons and the progress overlay. */
public final class BlockAccountPinVerifyBinding implements ViewBinding {
    public final FrameLayout root;
    public final VerifyPinBinding includeVerifyPin;
    public final TextView tvExit;
    public final Button btnProceed;
    public final Button btnCancel;
    public final View progressLayout;

    private BlockAccountPinVerifyBinding(FrameLayout root) {
        this.root = root;
        // The included form is bound from its own root view. If include_verify_pin is absent, bind
        // gets null and the VerifyPinBinding constructor throws on its first findViewById call.
        this.includeVerifyPin = VerifyPinBinding.bind(root.findViewById(R.id.include_verify_pin));
        this.tvExit = root.findViewById(R.id.tv_exit);
        this.btnProceed = root.findViewById(R.id.btn_proceed);
        this.btnCancel = root.findViewById(R.id.btn_cancel);
        // The overlay is typed as a plain View, so any view class in the layout under this id
        // fits.
        this.progressLayout = root.findViewById(R.id.progress_layout);
    }

    public static BlockAccountPinVerifyBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View view = inflater.inflate(LayoutResources.lp_fragment_block_account_pin_verify, parent, attachToParent);
        return new BlockAccountPinVerifyBinding((FrameLayout) view);
    }

    @Override
    public View getRoot() {
        return root;
    }
}
