/*
 * When clicked, replaces the host PaymentCloseFragment with a PayAtCounterFragment. The QR data
 * given at construction goes in as the parcelable qr_data argument.
 */
package app.midalix.ui;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import widget.midalix.com.widget.utility.Tracer;

import widget.midalix.com.widget.model.LPQRData;

public final class QrPaymentClickListener implements View.OnClickListener {
    public final LPQRData qrData;
    public final PaymentCloseFragment host;

    public QrPaymentClickListener(PaymentCloseFragment host, LPQRData qrData) {
        this.host = host;
        this.qrData = qrData;
    }

    @Override
    public final void onClick(View v) {
        Tracer.enter(v);
        try {
            // Typed as BaseFragment because replaceFragment is called through that type.
            BaseFragment baseFragment = host;
            LPQRData qRData = qrData;
            Bundle bundle = new Bundle();
            bundle.putParcelable("qr_data", qRData);

            Fragment stepsFragment = new PayAtCounterFragment();
            stepsFragment.setArguments(bundle);
            baseFragment.replaceFragment(stepsFragment, true);
        } finally {
            Tracer.exit();
        }
    }
}
