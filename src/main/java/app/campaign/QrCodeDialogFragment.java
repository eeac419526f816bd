/*
 * Builds its view entirely in code: a vertical, horizontally centred LinearLayout holding the QR
 * image above the id text. The transaction id comes from the fragment arguments, and
 * LPUtils.createQrBitmap draws it at defaultValue pixels on each side.
 */
package app.campaign;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.google.zxing.WriterException;

import widget.midalix.com.widget.utility.LPUtils;

/**
 * Shows a transaction id (argument "extra-txn-id") as a QR code with the id beneath it, for the
 * merchant to scan.
 */
public class QrCodeDialogFragment extends DialogFragment {
    /** Side of the QR code in pixels. */
    public static int defaultValue = 600;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // requireArguments throws if the fragment was given no arguments. A missing key gives an
        // empty string, which is passed on as is.
        String txnId = requireArguments().getString("extra-txn-id", "");
        LinearLayout layout = new LinearLayout(requireContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER_HORIZONTAL);
        ImageView qrView = new ImageView(requireContext());
        try {
            Bitmap qr = LPUtils.createQrBitmap(txnId, defaultValue, defaultValue);
            qrView.setImageBitmap(qr);
        } catch (WriterException e) {
            // When WriterException is thrown, the image view is hidden. The id text below is still
            // added, so the dialog shows the id without a code.
            qrView.setVisibility(View.GONE);
        }
        TextView idView = new TextView(requireContext());
        idView.setText(txnId);
        idView.setGravity(Gravity.CENTER);
        layout.addView(qrView);
        layout.addView(idView);
        return layout;
    }
}
