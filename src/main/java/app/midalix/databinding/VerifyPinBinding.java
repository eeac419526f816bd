/*
 * Resolves the PIN form's views from a root the caller supplies, with bind as the entry point and
 * no inflation of its own. No id is checked, so a view missing from the layout leaves its field
 * null.
 */
package app.midalix.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;

import app.resources.R;
import widget.midalix.com.widget.view.LPEditText;

/** View binding of lp_view_verify_pin; the PIN field is both etPin and pinView. */
public final class VerifyPinBinding implements ViewBinding {
    public final View root;
    public final TextView tvPhone;
    public final LPEditText etPin;
    public final LPEditText pinView;
    public final TextView lpTvPinError;
    public final TextView tvStatus;
    public final TextView etForgotpin;
    public final Button btnSubmit;

    private VerifyPinBinding(View root) {
        this.root = root;
        this.tvPhone = root.findViewById(R.id.tv_phone);
        this.etPin = root.findViewById(R.id.et_pin);
        // pinView is not looked up separately. It is the same object as etPin, so text or error
        // state set through either name lands on one field.
        this.pinView = etPin;
        this.lpTvPinError = root.findViewById(R.id.lp_tv_pin_error);
        this.tvStatus = root.findViewById(R.id.tv_status);
        this.etForgotpin = root.findViewById(R.id.et_forgotpin);
        this.btnSubmit = root.findViewById(R.id.btn_submit);
    }

    public static VerifyPinBinding bind(View view) {
        return new VerifyPinBinding(view);
    }

    @Override
    public View getRoot() {
        return root;
    }
}
