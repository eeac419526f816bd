/*
 * Confirmation screen for a QR payment. It reads the LPQRData passed as "qr_data", shows the
 * merchant logo and name when present, and wires continue to QrPaymentClickListener and cancel to
 * FinishActivityClickListener2.
 */
package app.midalix.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import app.resources.LayoutResources;
import app.resources.ViewIds;

import widget.midalix.com.widget.model.LPQRData;
import widget.midalix.com.widget.view.LPLazyImage;

public class PaymentCloseFragment
        extends BaseFragment {
    public static final int DEFAULT_VALUE = 0;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        final View rootView = inflater.inflate(LayoutResources.lp_fragment_payment_close_order, container, false);

        // getArguments() must be non-null, but the "qr_data" entry may be absent and leave data
        // null.
        final Bundle arguments = this.getArguments();
        final LPQRData data = arguments.getParcelable("qr_data");

        final TextView desc = rootView.findViewById(ViewIds.tv_merchant_name);
        final LPLazyImage image = rootView.findViewById(ViewIds.iv_merchant_logo);
        final Button btnContinue = rootView.findViewById(ViewIds.lp_button_continue);
        final View btnCancel = rootView.findViewById(ViewIds.lp_button_cancel);
        // Without data, the logo and name keep their layout defaults.
        if (data != null) {
            image.loadImage(data.getDisplay_picture());
            desc.setText(data.getMerchant_name());
        }

        // The listener receives data even when it is null, so the continue path has to handle a
        // missing QR payload.
        btnContinue.setOnClickListener(new QrPaymentClickListener(this, data));
        btnCancel.setOnClickListener(new FinishActivityClickListener2(this));
        return rootView;
    }
}
