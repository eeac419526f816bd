/*
 * Full-screen notice dialog that, on Proceed, opens a cookie-aware web view for the URL it was
 * given. The type, URL and container id travel in the arguments Bundle and are read back in
 * onCreateView before the views are filled. Proceed first needs storage permission, asked for by
 * this dialog, and then the camera check. Only when both pass is WebViewWithCookiesFragment placed
 * into the container, and the dialog is dismissed afterwards.
 */
package com.belnevo.fragments;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.belnevo.R;
import com.belnevo.helpers.Helpers;
import com.belnevo.helpers.LocalizationHelper;

public class CRTLanguageDialogFragment extends DialogFragment {


    /**
     * Kind of selection; getTitle gives COUNTRY its own title, while NATIONALITY and
     * CR_NATIONALITY share one.
     */
    public enum CNType {

        COUNTRY, NATIONALITY, CR_NATIONALITY;

        public String getTitle() {
            switch (this) {
                case COUNTRY:
                    return "RESIDENTIAL COUNTRY / TERRITORY";
                case NATIONALITY:
                case CR_NATIONALITY:
                    return "NATIONALITY";
            }
            // No constant reaches this line, but javac needs a return after a switch over an enum.
            return "";
        }
    }

    private static final String ARGS_TYPE = "args_type";
    private static final String CRT_URL = "crt_url";
    private static final String VIEW_ID = "view_id";

    CNType type;
    OnProceedClickListener listener;

    @BindView(R.id.imgClose)
    ImageView imgClose;
    @BindView(R.id.imgAlert)
    ImageView imgAlert;
    @BindView(R.id.txtAlertTitle)
    TextView txtAlertTitle;
    @BindView(R.id.txtAlertMsg)
    TextView txtAlertMsg;
    @BindView(R.id.btnAlert)
    Button btnAlert;
    LocalizationHelper local;
    int viewID;
    String URL = "";

    /**
     * type, url and viewID are kept in the arguments Bundle. local is a plain field, so it is
     * null on an instance the framework rebuilds, and onCreate makes it again.
     */
    public static CRTLanguageDialogFragment newInstance(CNType type, String url, LocalizationHelper local, int viewID) {
        Bundle arguments = new Bundle();
        arguments.putSerializable(ARGS_TYPE, type);
        arguments.putString(CRT_URL, url);
        arguments.putInt(VIEW_ID, viewID);
        CRTLanguageDialogFragment fragment = new CRTLanguageDialogFragment();
        fragment.setArguments(arguments);
        fragment.local = local;
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Called in onCreate so the full-screen style is set before the dialog itself is built.
        setStyle(STYLE_NORMAL, R.style.FULL_SCREEN_DIALOG_FRAGMENT);
        if (local == null)
            local = new LocalizationHelper(getActivity());
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.cr_crt_alert_dialog,
                container, false);
        // Binding must come before initViews, which uses the bound views.
        ButterKnife.bind(this, rootView);

        // Without arguments, or without a key, URL stays empty and viewID is 0.
        Bundle bundle = getArguments();
        if (bundle != null) {
            type = (CNType) bundle.getSerializable(ARGS_TYPE);
            URL = bundle.getString(CRT_URL, "");
            viewID = bundle.getInt(VIEW_ID);
        }

        initViews();
        return rootView;
    }

    private void initViews() {

        imgClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        txtAlertTitle.setText(local.getNameLocalized("Please Note"));
        txtAlertMsg.setText(local.getNameLocalized("The Changi Rewards Travel section of the belneVo app will only be available in English and Bahasa Indonesia."));
        btnAlert.setText(local.getNameLocalized("PROCEED"));
        btnAlert.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Storage is asked for by this dialog, which stays open for the answer in
                // onRequestPermissionsResult. The camera check runs only when storage is granted,
                // and the dialog is then dismissed either way.
                if (!Helpers.checkStoragePermission(getActivity().getApplicationContext(), null, 3001)) {
                    // 3001 is the request code matched in onRequestPermissionsResult.
                    requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 3001);
                    return;
                }
                if (Helpers.checkCameraPermission(getContext(), getActivity())) {
                    GoToCRTWebView();
                }
                dismiss();
            }
        });
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only code 3001 and the first grant result are checked here; the camera check follows,
        // as on Proceed, and the dialog is dismissed either way.
        if (requestCode == 3001 && grantResults.length != 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED
                && Helpers.checkCameraPermission(getContext(), getActivity())) {
            GoToCRTWebView();
        }
        dismiss();
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Callback taking the chosen item together with its CNType.
     */
    public interface OnProceedClickListener {
        void onClick(Object item, CNType type);
    }

    /**
     * The web fragment goes into viewID of the manager that holds this dialog, with title, From
     * "CRT" and url in its arguments; its back-stack entry lets back return to the earlier
     * content. Callers dismiss the dialog after this.
     */
    private void GoToCRTWebView() {
        WebViewWithCookiesFragment myWebFragment;
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        myWebFragment = new WebViewWithCookiesFragment();
        String name = "Changi Rewards Travel";
        Bundle bundle = new Bundle();
        bundle.putString("title", name);
        bundle.putString("From", "CRT");
        bundle.putString("url", URL);
        myWebFragment.setArguments(bundle);
        transaction.addToBackStack(myWebFragment.getClass().getName());
        transaction.replace(viewID, myWebFragment);
        transaction.commit();
    }
}
