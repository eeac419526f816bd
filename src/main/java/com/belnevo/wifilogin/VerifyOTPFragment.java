/*
 * A screen where the user enters a one-time code sent to a mobile number and can ask for it to be
 * sent again. Submit and resend both call a web-service helper with device identifiers, the
 * prefix, the number and the session id, and share one listener, so both replies arrive in the
 * inner WSWifiLoginListener. That listener reads the "result" field of the first JSON object and
 * then reports success or a bypass to the host through OnVerifyOTPListener, stores a new session
 * id, shows an error label or shows an expiry dialog. The host activity must implement
 * OnVerifyOTPListener; it is bound in onAttach and cleared in onDetach. Exceptions caught in the
 * lifecycle, click and reply handlers go to closeSendError when the host is a WifiLoginActivity.
 */
package com.belnevo.wifilogin;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.belnevo.R;
import com.belnevo.fragments.RootFragment;
import com.belnevo.helpers.FlurryHelper;
import com.belnevo.helpers.ShopHelper;
import com.belnevo.main.Application;
import com.belnevo.wshelper.WSHelperWifiLogin;
import com.belnevo.wshelper.WSListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

/**
 * Arguments are copied into the fields below once, in onCreate; after that only sessionId changes,
 * when a resend reply carries a new one.
 */
public class VerifyOTPFragment extends RootFragment implements View.OnClickListener{

    /**
     * Bundle keys shared by newInstance, which writes them, and onCreate, which reads them back.
     */
    private static final String ARG_PREFIX = "PREFIX";
    private static final String ARG_MSISDN = "MSISDN";
    private static final String ARG_SESSION_ID = "SESSION_ID";
    private static final String ARG_SHOW_BACK = "SHOW_BACK";
    private static final String ARG_SHOW_STEPS = "SHOW_STEPS";

    private String prefix;
    private String msisdn;
    private String sessionId;
    private String showSteps;

    //shows btnBack instead of btnReEnterMobile
    private boolean showBack;

    /**
     * Holds the host activity only between onAttach and onDetach; the reply handlers return early
     * when getActivity() is null, which covers the same detached window.
     */
    private OnVerifyOTPListener mListener;



    //Views
    private EditText txtOtp;
    private TextView lblMessage;
    private View containerErrorMessage;
    private TextView lblErrorMessage;
    private Button btnResend;
    private Button btnReEnterMobile;
    private Button btnBack;
    private Button btnSubmit;

    //WS
    private WSListener wsListener;

    /**
     * Every "+" is removed from the prefix, so "+65" is stored as "65"; a null prefix throws here,
     * before the fragment is created.
     */
    public static VerifyOTPFragment newInstance(String prefix,String msisdn,String sessionId,boolean showBack,String showSteps) {
        VerifyOTPFragment fragment = new VerifyOTPFragment();
        Bundle args = new Bundle();
        //remove "+" sign
        args.putString(ARG_PREFIX, prefix.replace("+",""));
        args.putString(ARG_MSISDN, msisdn);
        args.putString(ARG_SESSION_ID, sessionId);
        args.putBoolean(ARG_SHOW_BACK, showBack);
        args.putString(ARG_SHOW_STEPS, showSteps);
        fragment.setArguments(args);
        return fragment;
    }

    public VerifyOTPFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        try{
            super.onCreate(savedInstanceState);
            // Arguments are null only when the fragment is built without newInstance; the fields
            // then stay null and showBack stays false.
            if (getArguments() != null) {
                prefix = getArguments().getString(ARG_PREFIX);
                msisdn = getArguments().getString(ARG_MSISDN);
                sessionId = getArguments().getString(ARG_SESSION_ID);
                showBack = getArguments().getBoolean(ARG_SHOW_BACK);
                showSteps = getArguments().getString(ARG_SHOW_STEPS);
            }
        }catch (Exception ex){
            // Only a WifiLoginActivity host receives the error; with another host or no activity
            // the exception is silently dropped.
            if (getActivity() != null) {
                if (getActivity() instanceof WifiLoginActivity){
                    ((WifiLoginActivity)getActivity()).closeSendError(ex);
                }
            }
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_verify_otp, container, false);
        try {

            txtOtp = (EditText)view.findViewById(R.id.txtOtp);
            lblMessage = (TextView)view.findViewById(R.id.lblMessage);
            containerErrorMessage = view.findViewById(R.id.containerErrorMessage);
            lblErrorMessage = (TextView) view.findViewById(R.id.lblErrorMessage);

            btnSubmit = (Button)view.findViewById(R.id.btnSubmit);
            btnSubmit.setOnClickListener(this);

            btnBack = (Button)view.findViewById(R.id.btnBack);
            btnBack.setOnClickListener(this);

            btnReEnterMobile = (Button)view.findViewById(R.id.btnReEnterMobile);
            btnReEnterMobile.setOnClickListener(this);

            btnResend = (Button)view.findViewById(R.id.btnResend);
            btnResend.setOnClickListener(this);

            // Exactly one of the two navigation buttons is visible, and onBackPressed decides its
            // behaviour from btnReEnterMobile's visibility.
            if(showBack) {
                btnBack.setVisibility(View.VISIBLE);
                btnReEnterMobile.setVisibility(View.GONE);
            }else{
                btnBack.setVisibility(View.GONE);
                btnReEnterMobile.setVisibility(View.VISIBLE);
            }

            // One listener instance serves both verify and resend requests, so both replies come
            // back to this fragment's inner class.
            wsListener = new WSWifiLoginListener(getActivity());
        }catch (Exception ex){
            if (getActivity() != null) {
                if (getActivity() instanceof WifiLoginActivity){
                    ((WifiLoginActivity)getActivity()).closeSendError(ex);
                }
            }
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onClick(View view) {
        try {
            String otp;
            switch (view.getId()){
                case R.id.btnSubmit:
                    otp = txtOtp.getText().toString();
                    // Only an empty field is rejected; whitespace such as " " has length 1 and is
                    // sent as the code.
                    if(otp.length() <= 0){
                        showError(getResources().getString(R.string.error_otp));
                    }else{
                        FlurryHelper.sendFlurryWIFIOTPSubmit();
                        // A new helper is built for each request, named by the service action it
                        // calls.
                        WSHelperWifiLogin ws = new WSHelperWifiLogin("verifyotp");
                        ws.verifyOtp(wsListener, ShopHelper.getMacIp2(getActivity()), Application.getInstance().getMacAddress(), Application.getInstance().getAppID(), prefix, msisdn, sessionId, otp);

                        // The error label is hidden as soon as the request is sent, before any
                        // reply; a failure reply shows it again.
                        hideError();
                    }

                break;
                case R.id.btnBack:
                    // Returns to whichever fragment was on the back stack before this one.
                    getFragmentManager().popBackStack();
                break;
                case R.id.btnReEnterMobile:
                    mListener.onReEnterMobileClicked();
                break;
                case R.id.btnResend:
                    // The resend request is sent first, then the button is disabled and
                    // relabelled; nothing in this class enables it again, so each view allows one
                    // resend.
                    generateOtp();
                    //disable btnResend
                    btnResend.setEnabled(false);
                    btnResend.setText(getResources().getString(R.string.msg_after_resend));
                    hideError();
                    FlurryHelper.sendFlurryWIFIOTPResend();
                break;
            }
        }catch (Exception ex){
            if (getActivity() != null) {
                if (getActivity() instanceof WifiLoginActivity){
                    ((WifiLoginActivity)getActivity()).closeSendError(ex);
                }
            }
        }
    }

    /**
     * A host that does not implement the callback interface fails here at attach time rather than
     * later on the first click.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        //activities containing this fragment must implement its callbacks.
        if (activity instanceof OnVerifyOTPListener) {
            mListener = (OnVerifyOTPListener) activity;
        }else{
            throw new RuntimeException(activity.toString()
                    + " must implement OnVerifyOTPListener");
        }

    }

    @Override
    public void onDetach() {
        super.onDetach();
        //reset the listener to null
        mListener = null;
    }

    /**
     * When btnReEnterMobile is showing (showBack was false), back acts like that button and
     * consumes the event; otherwise the parent class decides. False is returned only after an
     * exception.
     */
    @Override
    public boolean onBackPressed() {
        Timber.d("WIFILOGIN","onBackPressed");
        try{
            if(btnReEnterMobile.getVisibility() == View.VISIBLE){
                mListener.onReEnterMobileClicked();
                return true;
            }else {
                return super.onBackPressed();
            }
        }catch (Exception ex){
            if (getActivity() != null) {
                if (getActivity() instanceof WifiLoginActivity){
                    ((WifiLoginActivity)getActivity()).closeSendError(ex);
                }
            }
        }

        return false;
    }

    /**
     * Makes the error label visible and sets its text; hideError undoes only the visibility, so
     * the last text stays set.
     */
    public void showError(String msg){
        try {
            lblErrorMessage.setVisibility(View.VISIBLE);
            lblErrorMessage.setText(msg);

        }catch (Exception ex){
            if (getActivity() != null) {
                if (getActivity() instanceof WifiLoginActivity){
                    ((WifiLoginActivity)getActivity()).closeSendError(ex);
                }
            }
        }

    }

    public void hideError(){
        try {
            lblErrorMessage.setVisibility(View.GONE);
        }catch (Exception ex){
            if (getActivity() != null) {
                if (getActivity() instanceof WifiLoginActivity){
                    ((WifiLoginActivity)getActivity()).closeSendError(ex);
                }
            }
        }

    }

    /**
     * Receives replies for both the generate and verify requests; each handler reads only the
     * first array element.
     */
    private class WSWifiLoginListener extends WSListener {

        public WSWifiLoginListener(Context ctx) {
            super(ctx);
        }

        @Override
        public void onGenerateOTPReceived(JSONArray responseArray) {
            Timber.d("WIFILOGIN", "onGenerateOTPReceived: " + responseArray);
            if(getActivity() == null) return;
            try {
                // An empty array makes getJSONObject(0) throw JSONException, which lands in the
                // first catch below.
                JSONObject obj = responseArray.getJSONObject(0);
                String result = obj.optString("result", "").toLowerCase();
                if (result.equals("ok-successful") ||result.equals("ok - successful") ) {
                    //get sessionid, and update into sessionid
                    VerifyOTPFragment.this.sessionId = obj.optString("sessionid", "");
                } else if (result.equals("bypass")) {
                    //bypass, show success page
                    mListener.onOTPByPassReceived();
                } else if (result.equals("error-unsuccessful")) {
                    //error
                    showError(getResources().getString(R.string.otp_failed_reenter));
                }else{
                    //any other cases
                    showError(getResources().getString(R.string.otp_failed_reenter));
                }

            }catch (JSONException ex){
                ex.printStackTrace();
                if (getActivity() != null) {
                    if (getActivity() instanceof WifiLoginActivity){
                        ((WifiLoginActivity)getActivity()).closeSendError(ex);
                    }
                }
            } catch (Exception ex) {
                if (getActivity() != null) {
                    if (getActivity() instanceof WifiLoginActivity){
                        ((WifiLoginActivity)getActivity()).closeSendError(ex);
                    }
                }
            }

        }

        @Override
        public void onVerifyOTPReceived(JSONArray responseArray) {
            Timber.d("WIFILOGIN","onVerifyOTPReceived "+responseArray);
            if(getActivity() == null) return;
            try{
                JSONObject obj = responseArray.getJSONObject(0);
                String result = obj.optString("result","").toLowerCase();
                if(result.equals("ok-matched") || result.equals("ok - matched") ){
                    //show success page
                    mListener.onOTPVerified(result);
                }else if(result.equals("error-expired") || result.equals("error - expired") ){
                    //expired, show popup, redirect to previous page
                    if(getActivity() == null) return;
                    // The expiry dialog cannot be cancelled, so the user must press OK, which runs
                    // this fragment's onBackPressed: with btnReEnterMobile showing it returns to
                    // mobile entry, otherwise the parent class handles it.
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setMessage(getString(R.string.expired_otp))
                            .setTitle(R.string.error)
                            .setCancelable(false)
                            .setPositiveButton("OK",new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    onBackPressed();
                                }
                            });
                    AlertDialog alert = builder.create();
                    alert.show();
                }else if(result.equals("error-not matched") || result.equals("error - not matched")){
                    //error msg - not matched otp
                    showError(getResources().getString(R.string.otp_failed_reenter));
                } else{
                    // "error-not matched" and any unknown result show the same re-enter message,
                    // so the user cannot tell them apart.
                    showError(getResources().getString(R.string.otp_failed_reenter));
                }
            }catch (JSONException ex){
                ex.printStackTrace();

                if (getActivity() != null) {
                    if (getActivity() instanceof WifiLoginActivity){
                        ((WifiLoginActivity)getActivity()).closeSendError(ex);
                    }
                }
            } catch (Exception ex) {
                if (getActivity() != null) {
                    if (getActivity() instanceof WifiLoginActivity){
                        ((WifiLoginActivity)getActivity()).closeSendError(ex);
                    }
                }
            }
        }

    }

    /**
     * Sends the current sessionId, which is either the one passed to newInstance or the one stored
     * by the last successful resend reply.
     */
    private void generateOtp(){
        try {
            WSHelperWifiLogin ws = new WSHelperWifiLogin("generateotp");
            ws.generateOtp(wsListener, ShopHelper.getMacIp2(getActivity()), Application.getInstance().getMacAddress(), Application.getInstance().getAppID(), prefix, msisdn, sessionId);
        }catch (Exception ex){
            if (getActivity() != null) {
                if (getActivity() instanceof WifiLoginActivity){
                    ((WifiLoginActivity)getActivity()).closeSendError(ex);
                }
            }
        }
    }


    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity.
     */
    public interface OnVerifyOTPListener {

        /**
         * Called both by btnReEnterMobile and by back when that button is visible.
         */
        void onReEnterMobileClicked();
        /**
         * Receives the lower-cased result string from the verify reply.
         */
        void onOTPVerified(String result);
        /**
         * Called when a resend reply returns "bypass".
         */
        void onOTPByPassReceived();
    }
}
