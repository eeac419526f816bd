/*
 * Shows an alert dialog built only from the fragment's arguments bundle and reports button clicks
 * to a listener. newInstance(title, msg, listener) fills in the bundle. onCreateDialog reads the
 * keys show_title, title, msg, okay_text and show_cancel. The positive button is always added, and
 * the negative button only when show_cancel is present. The listener lives in a field rather than
 * the bundle, so the retained instance keeps it across activity recreation.
 */
package com.evveria.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.galterio.cagapp.R;
import com.evveria.main.Application;

public class MessageDialogFragment extends DialogFragment {

    private MessageDialogListener mListener = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the instance keeps mListener, which the bundle cannot hold, when the activity
        // is recreated.
        setRetainInstance(true);
    }

    /**
     * onCreateDialog reads only the arguments bundle; this factory stores the title and message
     * there before the dialog is shown.
     */
    public static MessageDialogFragment newInstance(String title, String msg,
                                                    MessageDialogListener listener) {
        MessageDialogFragment fragment = new MessageDialogFragment();
        Bundle args = new Bundle();
        args.putBoolean("show_title", true);
        args.putString("title", title);
        args.putString("msg", msg);
        fragment.setArguments(args);
        // A null listener leaves clicks unreported, but the dialog still closes on either button.
        if (listener != null)
            fragment.mListener = listener;
        return fragment;
    }

    /**
     * This factory sets no arguments. onCreateDialog calls getBoolean on getArguments(), so the
     * caller must call setArguments before the dialog is shown.
     */
    public static MessageDialogFragment newInstance(MessageDialogListener listener) {
        MessageDialogFragment fragment = new MessageDialogFragment();
        if (listener != null)
            fragment.mListener = listener;
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        Bundle args = getArguments();
        if (args.getBoolean("show_title"))
            builder.setTitle(args.getString("title"));

        if (args.containsKey("msg"))
            builder.setMessage(args.getString("msg"));

        // The default label is used unless the bundle carries okay_text.
        String string = Application.getInstance().getApplicationContext().getString(R.string.OKAY);
        builder.setPositiveButton(
                args.containsKey("okay_text") ? args.getString("okay_text") : string,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (mListener != null)
                            mListener.onDialogPositiveClick(MessageDialogFragment.this);
                    }
                });

        // Only the presence of the key matters; its value is never read.
        if (args.containsKey("show_cancel"))
            builder.setNegativeButton(Application.getInstance().getApplicationContext().
                            getString(R.string.CANCEL),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (mListener != null)
                                mListener.onDialogNegativeClick(MessageDialogFragment.this);
                        }
                    });

        return builder.create();
    }

    public interface MessageDialogListener {
        public void onDialogPositiveClick(DialogFragment dialog);

        public void onDialogNegativeClick(DialogFragment dialog);
    }
}
