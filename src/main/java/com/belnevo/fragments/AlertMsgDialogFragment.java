/*
 * Shows a full-screen alert dialog with a message, an optional link and an OK button that reports
 * back through OnClickListener. The caller builds it with newInstance, which keeps the type in the
 * arguments and the rest in fields, and then sets the listener before showing it. onCreateView
 * reads the type back from the arguments, and initViews fills the views.
 */
package com.belnevo.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.belnevo.R;
import com.belnevo.helpers.Helpers;

public class AlertMsgDialogFragment extends DialogFragment {
    private static final String ARGS_TYPE = "args_type";

    /**
     * Only one alert type exists; getTitle returns its display text.
     */
    public enum AlertType {
        TravelAdvisory;

        public String getTitle() {
            switch (this) {
                case TravelAdvisory:
                    return "Travel Advisory";
                default:
                    return "";
            }
        }
    }

    private String msg;
    private String title;
    private String url;
    private AlertType type;
    private Activity act;

    private OnClickListener listener;

    /**
     * Callback for the OK button.
     */
    public interface OnClickListener {
        public void onClick(String msg, AlertType type);
    }

    /**
     * Only type is put into the arguments. title is not kept, and msg, url and activity live
     * only in fields, so a fragment recreated by the system gets them back as null.
     */
    public static AlertMsgDialogFragment newInstance(Activity activity, AlertType type, String msg, String title, String url) {
        Bundle args = new Bundle();
        args.putSerializable(ARGS_TYPE, type);
        AlertMsgDialogFragment fragment = new AlertMsgDialogFragment();
        fragment.setArguments(args);
        fragment.act = activity;
        fragment.msg = msg;
        fragment.url = url;
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style is set here, before the dialog and its view are created, so the full-screen
        // theme applies.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.FULL_SCREEN_DIALOG_FRAGMENT);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.alert_msg_dialog, container, false);
        ButterKnife.bind(this, view);

        Bundle args = getArguments();
        if (null != args) {
            type = (AlertType) args.getSerializable(ARGS_TYPE);
        }

        initViews(view);
        return view;
    }

    private void initViews(View view) {
        TextView txt_title = view.findViewById(R.id.txt_dialog_title);
        // The heading always comes from a string resource; neither the title passed to newInstance
        // nor the type's getTitle is used.
        txt_title.setText(R.string.title_info_advisory);

        TextView txt_message = view.findViewById(R.id.txt_dialog_message);
        txt_message.setText(msg);
        // Web addresses inside the message become tappable links.
        Linkify.addLinks(txt_message, Linkify.WEB_URLS);

        TextView txt_message_url = view.findViewById(R.id.txt_dialog_messageUrl);
        // A null or empty url hides the link line. Otherwise tapping it opens the url in the
        // in-app browser, using the activity given to newInstance.
        if (url == null || url.isEmpty()) {
            txt_message_url.setVisibility(View.GONE);
        } else {
            txt_message_url.setText(url);
            txt_message_url.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Helpers.openInternalBrowser(act, url);
                }
            });
        }

        Button btnOk = view.findViewById(R.id.btnOk);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // setOnClickListener must be called before the user taps OK. The listener gets an
                // empty message and the stored type, and then the dialog closes.
                listener.onClick("", type);
                dismiss();
            }
        });
    }

    public void setOnClickListener(OnClickListener listener) {
        this.listener = listener;
    }
}
