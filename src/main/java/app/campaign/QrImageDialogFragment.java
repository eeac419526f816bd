/*
 * Shows a transaction id as text and as a QR code in a titleless dialog that back or an outside
 * tap can close. The id comes from the fragment arguments under EXTRA_TRANSACTION_ID, so the
 * caller must set arguments before showing the dialog. onCreateView reads the id, fills the text
 * view, and draws a 300 by 300 bitmap through LPUtils.createQrBitmap.
 */
package app.campaign;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.google.zxing.WriterException;

import app.resources.LayoutResources;
import app.resources.ViewIds;
import widget.midalix.com.widget.utility.LPUtils;

public class QrImageDialogFragment extends DialogFragment {
    public static final String EXTRA_TRANSACTION_ID = "extra-txn-id";
    public static final int ERROR_DEFAULT = 0;

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Requested before content is set, so the window has no title bar.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);

        return dialog;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int style = DialogFragment.STYLE_NORMAL, theme = android.R.style.Theme_Material_Light_Dialog;
        setStyle(style, theme);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate( LayoutResources.lp_qr_image_dialog, container, false );
        ImageView imageView = (ImageView) view.findViewById(ViewIds.lp_qr_image);
        TextView textView =(TextView) view.findViewById(ViewIds.lp_txn_id);
        // get text from bundle
        String txn_id = getArguments().getString( EXTRA_TRANSACTION_ID ,"");
        textView.setText( txn_id );
        try {
            Bitmap qr = LPUtils.createQrBitmap(txn_id, 300, 300);
            imageView.setImageBitmap( qr );
        } catch (WriterException e) {
            e.printStackTrace();
        }
        return view;
    }
}
