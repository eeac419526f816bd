package app.databinding;

import android.view.View;
import android.widget.FrameLayout;

import androidx.viewbinding.ViewBinding;

import widget.midalix.com.widget.view.LPButton;
import widget.midalix.com.widget.view.LPTextView;

/** View binding of the account-blocked sheet (btn_okay, tv_body, tv_title). */
public final class AccountBlockedBinding implements ViewBinding {
    public final FrameLayout root;
    public final LPButton btnOkay;
    public final LPTextView tvBody;
    public final LPTextView tvTitle;
    /** The same views under the names the new-device sheet uses. */
    public final LPTextView title;
    public final LPTextView bodyView;

    public AccountBlockedBinding(FrameLayout root, LPButton btnOkay, LPTextView tvBody, LPTextView tvTitle) {
        this.root = root;
        this.btnOkay = btnOkay;
        this.tvBody = tvBody;
        this.tvTitle = tvTitle;
        this.title = tvTitle;
        this.bodyView = tvBody;
    }

    @Override
    public View getRoot() {
        return root;
    }
}
