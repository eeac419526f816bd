/*
 * Shows a sign-up screen with two tap targets and routes the user from it. Tapping layoutCRMain
 * requests the rewards detail; WSListenerImpl saves the JSON reply through Prefs and passes it to
 * gointoDetail, which stores the card number, formatted points and login type, then puts
 * CRMainFragment into R.id.frameLayout. Tapping layoutCRTMain opens a notice dialog. Its proceed
 * button checks storage and camera permissions, then opens a WebViewWithCookiesFragment at the url
 * read from the arguments. A storage grant that arrives later through onRequestPermissionsResult
 * with request code 3001 opens the same web view.
 */
package com.belnevo.changirewards.fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.belnevo.R;
import com.belnevo.activities.HomeActivity;
import com.belnevo.changirewards.CRMainFragment;
import com.belnevo.fragments.RootFragment;
import com.belnevo.fragments.WebViewWithCookiesFragment;
import com.belnevo.helpers.Helpers;
import com.belnevo.helpers.Prefs;
import com.belnevo.wshelper.WSHelper;
import com.belnevo.wshelper.WSListener;

import java.text.DecimalFormat;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

public class CR_CRTWelcome extends RootFragment {
    /**
     * The notice dialog built by showCRTAlertDialog. The close and proceed listeners dismiss it
     * through this field, and a new call replaces it.
     */
    private Dialog dialog;
    private CR_CRTWelcome instance;
    private Bundle bundle = null;
    /**
     * Target of the web view. It stays empty until onCreateView reads the "url" argument, and is
     * also empty when that key is missing.
     */
    private String url = "";
    /**
     * Passed on to CRMainFragment.newInstance when the detail reply arrives.
     */
    private String TAG = "";

    @BindView(R.id.layoutCR_CRT)
    LinearLayout layoutCR_CRT;
    @BindView(R.id.layoutCRMain)
    LinearLayout layoutCRMain;
    @BindView(R.id.layoutCRTMain)
    LinearLayout layoutCRTMain;

    /**
     * Only url and TAG go into the arguments bundle. instance is set on a field, so a copy of
     * this fragment that the system rebuilds from its arguments gets the field default: a null
     * instance.
     */
    public static CR_CRTWelcome newInstance(String url, String TAG) {
        CR_CRTWelcome cr_crtWelcome = new CR_CRTWelcome();
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        bundle.putString("TAG", TAG);
        cr_crtWelcome.setArguments(bundle);
        cr_crtWelcome.instance = cr_crtWelcome;
        cr_crtWelcome.TAG = TAG;

        return cr_crtWelcome;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without a parent, so layout parameters on the root of crt_cr_welcome are not
        // resolved against container.
        View v = inflater.inflate(R.layout.crt_cr_welcome, null, false);
        // Binding must run before the listeners below, because it fills the three layout fields
        // through CR_CRTWelcome_ViewBinding.
        ButterKnife.bind(this, v);

        Bundle arguments = getArguments();

        if (arguments != null) {
            url = arguments.getString("url", "");
            // Falls back to the TAG already on the field, so the value set by newInstance survives
            // a bundle without the key.
            TAG = arguments.getString("TAG", TAG);
        }

        setCustomToolbar(v, local.getNameLocalized("SIGN UP"), ContextCompat.getColor(getContext(), R.color.white));

        // Only a HomeActivity host gets its main menu shown; any other activity is left as it is.
        if (getActivity() instanceof HomeActivity) {
            ((HomeActivity) getActivity()).showMainMenu();
        }

        // Any touch on the outer layout hides the soft keyboard. Returning false leaves the event
        // unconsumed, so clicks on child views still fire.
        layoutCR_CRT.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                Helpers.hideKeyboard(getActivity(), view);
                return false;
            }
        });

        this.layoutCRMain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getChangiRewardsDetail();
            }
        });


        this.layoutCRTMain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCRTAlertDialog();
            }
        });


        return v;
    }


    /**
     * Starts the rewards-detail request. The reply or failure comes back on WSListenerImpl, not as
     * a return value.
     */
    private void getChangiRewardsDetail() {
        WSHelper wsHelper = new WSHelper("changi-rewards-detail/");
        wsHelper.getChangiRewardsDetail(new WSListenerImpl(getActivity()), true, 1, 10);
    }

    /**
     * An inner class, not static, so its callbacks can reach getActivity, local and gointoDetail
     * on the fragment that made the request.
     */
    private class WSListenerImpl extends WSListener {
        public WSListenerImpl(Context context) {
            super(context);
        }

        @Override
        public void onWSError(String errorCode, String errMsg) {
            super.onWSError(errorCode, errMsg);
            showErrorDialog(errorCode, errMsg);
        }

        @Override
        public void onWSError(String error, String errorTitle, String errorDetail, String errorMessage) {
            super.onWSError(error, errorTitle, errorDetail, errorMessage);
            showErrorDialog(error, errorTitle);
        }

        @Override
        public void onChangiRewardsDetailReceived(String objects) {
            super.onChangiRewardsDetailReceived(objects);
            // Saving the raw reply first lets CRObject.createCRObject rebuild the member details
            // from Prefs later. The 2 is stored by gointoDetail as the login type.
            Prefs.setCrOfflineData(objects);
            gointoDetail(objects, CRMainFragment.newInstance(TAG), 2);
        }

        /**
         * Builds the alert text by parsing error as JSON. The message is the error_code value, so
         * {"error_code":"X"} shows X. It stays empty when error is null, is not JSON, or has no
         * error_code, and the alert title is always empty.
         */
        private void showErrorDialog(String error, String errorTitle) {
            String errorMessage = "";

            try {
                if (error != null) {
                    JSONObject errorObj = new JSONObject(error);
                    // optString gives "" when "detail" is absent, so error_code is still read.
                    String errorString = errorObj.optString("detail");
                    if (errorString != null &&
                            errorString.length() > 0 &&
                            errorString.trim().startsWith("[") &&
                            errorString.trim().endsWith("]")) {
                        JSONArray arr = errorObj.getJSONArray("detail");

                        for (int i = 0; i < arr.length(); i++) {
                            arr.get(i).toString();
                        }
                    }

                    if (errorObj.has("error_code")) {
                        errorMessage = errorObj.optString("error_code");
                    }
                }
            } catch (JSONException e) {
                // A parse failure is printed, and the alert still appears with whatever message
                // was found before the failure.
                e.printStackTrace();
            }

            Helpers.showErrorAlertDialogWithStandardMsg(getActivity(), "", errorMessage, local);
        }

    }

    /**
     * Any missing results object or card_number throws JSONException, which is caught at the end.
     * In that case nothing is stored and there is no navigation.
     */
    private void gointoDetail(String result, Fragment fragment, int loginType) {
        Timber.d("Jordan", "Go To Detail > " + result);

        try {
            JSONObject resultObj = new JSONObject(result);
            JSONObject nameObj = resultObj.getJSONObject("results");
            String cardNo = nameObj.getString("card_number");

            // Groups thousands with the default locale's separator. For example, a
            // total_point_expiring of "1234567" parses to 1234567.0 and formats as 1,234,567 where
            // that separator is a comma.
            DecimalFormat decimalFormat = new DecimalFormat("#,###,###");
            String formattedString = "0";

            // Without a current entry the points in Prefs are left untouched; the card number and
            // login type are still saved.
            if (nameObj.has("current")) {
                String currentObj = nameObj.getString("current");
                String current_without_holding_points = "";
                String current_total_point_expiring = "";

                try {
                    // current comes back from getString as the JSON text of the nested object, so
                    // it is parsed again here.
                    JSONObject yearObj = new JSONObject(currentObj);
                    current_without_holding_points = yearObj.getString("without_holding_points");
                    current_total_point_expiring = yearObj.getString("total_point_expiring");
                    // The expired_date result is not kept. If that key is missing, the exception
                    // comes after the two values above were set, so they are still used.
                    yearObj.getString("expired_date");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // An empty or missing expiring total leaves formattedString at "0", which formats
                // as 0.
                if (current_total_point_expiring != null && !current_total_point_expiring.equals("")) {
                    formattedString = current_total_point_expiring;
                }

                float expPoints = Float.parseFloat(formattedString);
                formattedString = decimalFormat.format(expPoints);
                Prefs.setCRPoints(formattedString);
            }

            Prefs.setCRCardNumber(cardNo);
            Prefs.setCRLogin(loginType);
            // A detached fragment has no FragmentManager. By then the Prefs writes above have
            // already happened.
            if (getFragmentManager() == null) {
                return;
            }
            // popBackStack is only queued, and it runs before the replace committed below. So this
            // screen's own back-stack entry is removed before fragment is shown.
            getFragmentManager().popBackStack();
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            transaction.addToBackStack(null);
            transaction.replace(R.id.frameLayout, fragment);
            transaction.commit();


        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void showCRTAlertDialog() {
        // A dialog still showing from an earlier tap is closed first, so two notices never stack.
        if ((dialog != null && dialog.isShowing())) {
            dialog.dismiss();
            dialog = null;
        }

        dialog = new Dialog(getContext(), R.style.CustomDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.cr_crt_alert_dialog, null, false);
        dialog.setCanceledOnTouchOutside(false);
        // The transparent window background lets the dialog layout draw its own shape; 0.5 dims
        // the screen behind it by half.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setDimAmount(0.5f);


        // Content must be set before the findViewById calls below, which search only the dialog's
        // content view.
        dialog.setContentView(v);

        ImageView imgClose = dialog.findViewById(R.id.imgClose);
        imgClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        TextView txtAlertTitle = dialog.findViewById(R.id.txtAlertTitle);
        txtAlertTitle.setText(local.getNameLocalized("Please Note"));

        TextView txtAlertMsg = dialog.findViewById(R.id.txtAlertMsg);
        txtAlertMsg.setText(local.getNameLocalized("The Changi Rewards Travel section of the belneVo app will only be available in English and Bahasa Indonesia."));

        Button btnAlert = dialog.findViewById(R.id.btnAlert);
        btnAlert.setText(local.getNameLocalized("PROCEED"));
        btnAlert.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog closes before any permission prompt can appear.
                dialog.dismiss();

                // Both checks must pass for the web view to open now. 3001 is the request code
                // that onRequestPermissionsResult watches.
                if (Helpers.checkStoragePermission(getActivity().getApplicationContext(), getActivity(), 3001)) {
                    if (Helpers.checkCameraPermission(getActivity().getApplicationContext(), getActivity())) {
                        // Removes this screen's back-stack entry before the web view is pushed.
                        getFragmentManager().popBackStack();
                        GoToCRTWebview();
                    }
                }
            }
        });

        dialog.show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        // Only the storage request code is handled, and only the first grant result is read. An
        // empty grantResults, which Android delivers when the request is cancelled, opens nothing.
        if (requestCode == 3001) {
            if (grantResults.length != 0) {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    GoToCRTWebview();
                }
            }
        }

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Pushes the web view with a title, a From marker of CRT and the url read in onCreateView. The
     * transaction is added to the back stack, so Back pops it.
     */
    private void GoToCRTWebview() {
        WebViewWithCookiesFragment fragmentCRTWebview;
        FragmentTransaction transaction = getFragmentManager().beginTransaction();

        fragmentCRTWebview = new WebViewWithCookiesFragment();

        Bundle bundle = new Bundle();
        bundle.putString("title", "Changi Rewards Travel");
        bundle.putString("From", "CRT");
        bundle.putString("url", this.url);
        fragmentCRTWebview.setArguments(bundle);

        transaction.addToBackStack(null);
        transaction.replace(R.id.frameLayout, fragmentCRTWebview);
        transaction.commit();
    }
}
