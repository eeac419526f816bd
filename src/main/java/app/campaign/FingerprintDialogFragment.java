/*
 * Hosts the fingerprint prompt as a dialog that back and outside taps cannot close. Callers may
 * override its title and description through titleResId and descriptionResId before it is shown.
 * onCreateView builds the views and a new FingerprintAuthHandler wired to the icon, the status
 * text and this fragment. onResume starts authentication with cryptoObject and onPause cancels it,
 * so the sensor listens only while the dialog is in the foreground.
 */
package app.campaign;

import android.app.Dialog;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import app.resources.ColorRes;
import app.resources.LayoutResources;
import app.resources.StringResourceIds;
import app.resources.ViewIds;

public class FingerprintDialogFragment extends DialogFragment
{
    public FingerprintManager.CryptoObject cryptoObject;
    public FingerprintAuthHandler authHandler;

    /**
     * Zero means the default title. A positive value also lets FingerprintAuthHandler replace the
     * title and description on error and on success.
     */
    public int titleResId;
    public int descriptionResId = 0;
    public TextView descriptionView;

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);

        // The platform title view gets a new colour and may wrap, so a long title is shown in
        // full.
        TextView mTextView = ((TextView)dialog.findViewById(android.R.id.title));
        mTextView.setTextColor(getContext().getResources().getColor(ColorRes.lp_black));
        mTextView.setSingleLine(false);

        return dialog;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the instance keeps cryptoObject and the resource ids across configuration
        // changes.
        setRetainInstance(true);
        int style = DialogFragment.STYLE_NORMAL, theme = android.R.style.Theme_Material_Light_Dialog;
        setStyle(style, theme);
        setCancelable(false);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View view = inflater.inflate(LayoutResources.lp_dialog_fragment_fingerprint, container, false);
        requireDialog().setTitle((titleResId != 0)?titleResId : StringResourceIds.lp_signin_fingerprint_dialog_title);
        descriptionView = (TextView) view.findViewById(ViewIds.fingerprint_description);
        descriptionView.setText((descriptionResId != 0)?descriptionResId : StringResourceIds.lp_signin_fingerprint_dialog_description);

        /* Get the cancel button from the fragment xml and have it invoke onClick */
        Button button = view.findViewById(ViewIds.cancel_button);
        button.setOnClickListener(new DismissClickListener(this));

        // A handler is made each time the view is created, so it always drives the current icon
        // and status views.
        this.authHandler = new FingerprintAuthHandler(getActivity().getSystemService(FingerprintManager.class), (ImageView) view.findViewById(ViewIds.image_view_fingerprint_icon), (TextView) view.findViewById(ViewIds.text_view_fingerprint_status), this);
        return view;
    }

    @Override
    public final void onPause() {
        super.onPause();
        authHandler.cancelAuthentication();
    }

    @Override
    public final void onResume() {
        super.onResume();
        authHandler.startAuthentication(cryptoObject);
    }
}
