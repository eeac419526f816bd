/*
 * Shows a full-screen confirmation dialog whose title, message and button text depend on the
 * CNType passed to newInstance. The type travels in the fragment arguments and is read back in
 * onCreateView. CNType.getSuccessObj then turns it into three strings, which are localized before
 * display. The back icon only dismisses the dialog. The main button reports the type to the
 * OnSelectListener and then dismisses, so a caller must register a listener with
 * setOnSelectListener before the button can be tapped.
 */
package com.belnevo.fragments;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.belnevo.R;
import com.belnevo.helpers.LocalizationHelper;

public class SuccessDialogFragment extends DialogFragment {

    /**
     * Bundle key under which newInstance stores the type and onCreateView reads it back.
     */
    private static final String ARGS_TYPE = "args_type";
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.tvTitle)
    TextView tvTitle;
    @BindView(R.id.tvMessage)
    TextView tvMessage;
    @BindView(R.id.button)
    Button button;


    private LocalizationHelper local;
    private CNType type;
    private OnSelectListener listener;

    /**
     * Storing the type in the arguments rather than in a field lets it be read again if the system
     * recreates the fragment.
     */
    public static SuccessDialogFragment newInstance(CNType type) {
        Bundle args = new Bundle();
        args.putSerializable(ARGS_TYPE, type);

        SuccessDialogFragment fragment = new SuccessDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set in onCreate so the full-screen style is in place before the dialog is built.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.FULL_SCREEN_DIALOG_FRAGMENT);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_dialog_success, container, false);
        ButterKnife.bind(this, view);

        Bundle bundle = getArguments();
        if (bundle != null) {
            // initViews reads type right after this, so the fragment is expected to be created
            // through newInstance.
            type = (CNType) bundle.getSerializable(ARGS_TYPE);
        }
        // Created before initViews, which uses it for all three texts.
        local = new LocalizationHelper(getActivity());
        initViews();
        return view;
    }

    private void initViews() {
        toolbar.setNavigationIcon(R.drawable.ic_back_black);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        SuccessObject successObj = type.getSuccessObj();
        tvTitle.setText(local.getNameLocalized(successObj.getTitle()));
        tvMessage.setText(local.getNameLocalized(successObj.getMsg()));
        button.setText(local.getNameLocalized(successObj.getButtonMsg()));
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is called before dismiss, while the dialog is still showing.
                listener.onSelected(v, type);
                dismiss();
            }
        });
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (type == CNType.SCAN_BOARDING || type == CNType.ISC) {
        }
    }

    public void setOnSelectListener(OnSelectListener listener) {
        this.listener = listener;
    }

    public interface OnSelectListener {
        void onSelected(View v, CNType type);
    }

    public enum CNType {
        SCAN_BOARDING, ISC;

        /**
         * Builds a fresh SuccessObject on each call. Both constants set all three strings, which
         * the dialog passes through the localization helper before showing them.
         */
        public SuccessObject getSuccessObj() {
            SuccessObject successObject = new SuccessObject();
            switch (this) {
                case SCAN_BOARDING:
                    successObject.setTitle("SCAN BOARDING PASS");
                    successObject.setMsg("Added to your trips");
                    successObject.setButtonMsg("VIEW MY TRIPS");
                    break;
                case ISC:
                    successObject.setTitle("ISHOPCHANGI");
                    successObject.setMsg("Successfully register");
                    successObject.setButtonMsg("Go Back");
                    break;
            }
            return successObject;
        }

    }

    /**
     * Plain holder for the three strings; its fields stay null until the setters run.
     */
    public static class SuccessObject {
        String title;
        String msg;
        String buttonMsg;

        public SuccessObject() {
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getMsg() {
            return msg;
        }

        public void setMsg(String msg) {
            this.msg = msg;
        }

        public String getButtonMsg() {
            return buttonMsg;
        }

        public void setButtonMsg(String buttonMsg) {
            this.buttonMsg = buttonMsg;
        }
    }
}
