/*
 * Shows the screen where the user types the one-time code sent to their number, and either submits
 * it or asks for a new one through WSHelperWifiLogin. The factory puts prefix, msisdn, session id
 * and two display flags into the arguments bundle, and onCreate copies them into fields.
 * onCreateView binds the views, chooses between the back and re-enter buttons, sets up the step
 * indicator and creates the one WSWifiLoginListener that both requests share. Server replies
 * arrive in that listener, which may replace sessionId, show an inline error, or hand control to
 * the host activity through OnVerifyOTPListener. Every caught exception is passed to
 * WifiLoginActivity.closeSendError when that activity is the host.
 */
package com.evveria.wifilogin;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.galterio.cagapp.R;
import com.evveria.fragments.RootFragment;
import com.belnevo.helpers.FlurryHelper;
import com.evveria.helpers.ShopHelper;
import com.evveria.main.Application;
import com.evveria.wshelper.WSHelperWifiLogin;
import com.evveria.wshelper.WSListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VerifyOTPFragment extends RootFragment implements View.OnClickListener {

    // the fragment initialization parameters
    private static final String ARG_MSISDN = "MSISDN";
    private static final String ARG_PREFIX = "PREFIX";
    private static final String ARG_SESSION_ID = "SESSION_ID";
    private static final String ARG_SHOW_BACK = "SHOW_BACK";
    private static final String ARG_SHOW_STEPS = "SHOW_STEPS";

    private String msisdn;
    private String prefix;
    /**
     * Copied from the arguments in onCreate; a successful resend reply overwrites it, so later
     * verify calls carry the new session.
     */
    private String sessionId;
    private boolean showBack;
    /**
     * Compared with WifiLoginStepsHelper.STEPS_NORMAL_OTP and STEPS_WITHOUT_OTP in onCreateView;
     * any other non-null value hides the whole step indicator.
     */
    private String showSteps;

    private EditText txtOtp;
    private TextView lblMessage;
    private View containerErrorMessage;
    private TextView lblErrorMessage;
    private ImageView imgWarning;
    private Button btnSubmit;

    private Button btnBack;
    private Button btnReEnterMobile;
    private Button btnResend;

    /**
     * Created once in onCreateView and passed to both generate and verify requests, so replies to
     * either one land in WSWifiLoginListener.
     */
    private WSListener wsListener;

    /**
     * The host activity, set in onAttach and cleared in onDetach; reply handlers reach it only
     * after checking that getActivity is non-null.
     */
    private OnVerifyOTPListener mListener;

    public VerifyOTPFragment() {
        // required empty constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment VerifyOTPFragment.
     */
    public static VerifyOTPFragment newInstance(String prefix, String msisdn, String sessionId, boolean showBack, String showSteps) {
        VerifyOTPFragment fragment = new VerifyOTPFragment();
        Bundle args = new Bundle();
        // The plus sign is removed before storing, so a prefix of "+65" is kept and sent as "65";
        // a null prefix throws here, before the fragment exists.
        args.putString(ARG_PREFIX, prefix.replace("+", ""));
        args.putString(ARG_MSISDN, msisdn);
        args.putString(ARG_SESSION_ID, sessionId);
        args.putBoolean(ARG_SHOW_BACK, showBack);
        args.putString(ARG_SHOW_STEPS, showSteps);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            // Without arguments the fields stay null or false, and the showSteps.equals call in
            // onCreateView then throws into its catch block.
            if (getArguments() != null) {
                prefix = getArguments().getString(ARG_PREFIX);
                msisdn = getArguments().getString(ARG_MSISDN);
                sessionId = getArguments().getString(ARG_SESSION_ID);
                showBack = getArguments().getBoolean(ARG_SHOW_BACK);
                showSteps = getArguments().getString(ARG_SHOW_STEPS);
            }
        } catch (Exception ex) {
            if (getActivity() != null && getActivity() instanceof WifiLoginActivity) {
                ((WifiLoginActivity) getActivity()).closeSendError(ex);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_verify_otp, container, false);

        try {
            txtOtp = (EditText) v.findViewById(R.id.txtOtp);
            lblMessage = (TextView) v.findViewById(R.id.lblMessage);
            containerErrorMessage = v.findViewById(R.id.containerErrorMessage);
            lblErrorMessage = (TextView) v.findViewById(R.id.lblErrorMessage);
            imgWarning = (ImageView) v.findViewById(R.id.imgWarning);
            btnSubmit = (Button) v.findViewById(R.id.btnSubmit);
            btnSubmit.setOnClickListener(this);

            btnBack = (Button) v.findViewById(R.id.btnBack);
            btnBack.setOnClickListener(this);

            btnReEnterMobile = (Button) v.findViewById(R.id.btnReEnterMobile);
            btnReEnterMobile.setOnClickListener(this);

            btnResend = (Button) v.findViewById(R.id.btnResend);
            btnResend.setOnClickListener(this);

            View stepView = v.findViewById(R.id.steps);
            // The colors are resolved from resources once and given to the helper, which applies
            // the active color when step2Active runs.
            WifiLoginStepsHelper stepsHelper = new WifiLoginStepsHelper(stepView, getResources().getColor(R.color.wifilogin_tab_selected_color), getResources().getColor(R.color.wifilogin_unselected_step_circle_color));
            // showBack picks which way out is offered: popping back to the previous fragment, or
            // asking the host to return to mobile entry; onBackPressed checks which of the two is
            // visible.
            if (showBack) {
                btnBack.setVisibility(View.VISIBLE);
                btnReEnterMobile.setVisibility(View.GONE);
            } else {
                btnBack.setVisibility(View.GONE);
                btnReEnterMobile.setVisibility(View.VISIBLE);
            }

            // showSteps must be non-null here; a null value throws and is reported through
            // closeSendError, and the listener below is then never created.
            if (showSteps.equals(WifiLoginStepsHelper.STEPS_NORMAL_OTP)) {
                stepsHelper.step2Active();
            } else if (showSteps.equals(WifiLoginStepsHelper.STEPS_WITHOUT_OTP)) {
                stepsHelper.hideStep2();
            } else {
                stepsHelper.hideSteps();
            }

            wsListener = new WSWifiLoginListener(getActivity());
        } catch (Exception ex) {
            if (getActivity() != null && getActivity() instanceof WifiLoginActivity) {
                ((WifiLoginActivity) getActivity()).closeSendError(ex);
            }
        }
        return v;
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
    public void onClick(View v) {
        try {
            switch (v.getId()) {
                case R.id.btnSubmit:
                    String otp = txtOtp.getText().toString();
                    // Only empty input is rejected locally; any non-empty text is sent, and the
                    // server's result decides whether it matches.
                    if (otp.length() <= 0) {
                        showError(getResources().getString(R.string.error_otp));
                    } else {
                        FlurryHelper.sendFlurryWIFIOTPSubmit();
                        WSHelperWifiLogin ws = new WSHelperWifiLogin("verifyotp");
                        // The reply is delivered to wsListener's onVerifyOTPReceived; the inline
                        // error is hidden once the request has been issued, whatever the outcome.
                        ws.verifyOtp(wsListener, ShopHelper.getMacIp2(getActivity()), Application.getInstance().getMacAddress(), Application.getInstance().getAppID(), prefix, msisdn, sessionId, otp);
                        hideError();
                    }
                    break;
                case R.id.btnBack:
                    // Reachable only when showBack was true, since btnBack is hidden otherwise.
                    getFragmentManager().popBackStack();
                    break;
                case R.id.btnReEnterMobile:
                    mListener.onReEnterMobileClicked();
                    break;
                case R.id.btnResend:
                    generateOtp();
                    // Nothing in this class enables the button again, so each created view allows
                    // one resend; its label changes to the after-resend text.
                    btnResend.setEnabled(false);
                    btnResend.setText(getResources().getString(R.string.msg_after_resend));
                    hideError();
                    FlurryHelper.sendFlurryWIFIOTPResend();
                    break;
            }
        } catch (Exception ex) {
            if (getActivity() != null && getActivity() instanceof WifiLoginActivity) {
                ((WifiLoginActivity) getActivity()).closeSendError(ex);
            }
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must implement the callback interface, so attaching fails at once rather than
        // later on a null mListener.
        if (activity instanceof OnVerifyOTPListener) {
            mListener = (OnVerifyOTPListener) activity;
        } else {
            throw new RuntimeException(activity.toString()
                    + " must implement OnVerifyOTPListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public boolean onBackPressed() {
        Log.d("WIFILOGIN", "onBackPressed");
        try {
            // Back follows whichever button is shown: with re-enter visible (showBack false) it
            // returns to mobile entry and consumes the press; otherwise RootFragment's handling
            // decides.
            if (btnReEnterMobile.getVisibility() == View.VISIBLE) {
                mListener.onReEnterMobileClicked();
                return true;
            }
            return super.onBackPressed();
        } catch (Exception ex) {
            if (getActivity() != null && getActivity() instanceof WifiLoginActivity) {
                ((WifiLoginActivity) getActivity()).closeSendError(ex);
            }
        }
        // Reached only after an exception has been reported; false leaves the press unhandled.
        return false;
    }

    /**
     * Used both for local input checks and for server replies; hideError reverses the two
     * visibility changes but leaves the old text in the label.
     */
    public void showError(final String msg) {
        try {
            imgWarning.setVisibility(View.VISIBLE);
            lblErrorMessage.setVisibility(View.VISIBLE);
            lblErrorMessage.setText(msg);
        } catch (Exception ex) {
            if (getActivity() != null && getActivity() instanceof WifiLoginActivity) {
                ((WifiLoginActivity) getActivity()).closeSendError(ex);
            }
        }
    }

    public void hideError() {
        try {
            imgWarning.setVisibility(View.GONE);
            lblErrorMessage.setVisibility(View.GONE);
        } catch (Exception ex) {
            if (getActivity() != null && getActivity() instanceof WifiLoginActivity) {
                ((WifiLoginActivity) getActivity()).closeSendError(ex);
            }
        }
    }

    private void generateOtp() {
        try {
            WSHelperWifiLogin ws = new WSHelperWifiLogin("generateotp");
            ws.generateOtp(wsListener, ShopHelper.getMacIp2(getActivity()), Application.getInstance().getMacAddress(), Application.getInstance().getAppID(), prefix, msisdn, sessionId);
        } catch (Exception ex) {
            if (getActivity() != null && getActivity() instanceof WifiLoginActivity) {
                ((WifiLoginActivity) getActivity()).closeSendError(ex);
            }
        }
    }

    /**
     * onOTPVerified receives the lower-cased result string, onReEnterMobileClicked returns the
     * flow to number entry, and onOTPByPassReceived is raised when generate replies with "bypass".
     */
    public interface OnVerifyOTPListener {
        public void onOTPVerified(String status);

        public void onReEnterMobileClicked();

        public void onOTPByPassReceived();
    }

    /**
     * An inner class, so the reply handlers can use the fragment's fields, views, getActivity and
     * mListener directly.
     */
    private class WSWifiLoginListener extends WSListener {
        public WSWifiLoginListener(Context context) {
            super(context);
        }

        @Override
        public void onGenerateOTPReceived(JSONArray response) {
            Log.d("WIFILOGIN", "onGenerateOTPReceived: " + response);
            // A reply can arrive after the fragment has detached; without an activity,
            // getResources fails and mListener is null, so the reply is dropped.
            if (getActivity() == null)
                return;
            try {
                JSONObject obj = response.getJSONObject(0);
                // The result is lower-cased and both hyphen spellings are accepted, so "OK -
                // Successful" and "ok-successful" both match; a missing key becomes "" and falls
                // to the error branch.
                String result = obj.optString("result", "").toLowerCase();
                if (result.equals("ok-successful") || result.equals("ok - successful")) {
                    // The next verify call sends this id; if the key is missing, sessionId becomes
                    // the empty string.
                    sessionId = obj.optString("sessionid", "");
                } else if (result.equals("bypass")) {
                    // The host takes over from here; this screen shows nothing further.
                    mListener.onOTPByPassReceived();
                } else if (result.equals("error-unsuccessful")) {
                    showError(getResources().getString(R.string.otp_failed_reenter));
                } else {
                    showError(getResources().getString(R.string.otp_failed_reenter));
                }
            } catch (JSONException ex) {
                ex.printStackTrace();
                if (getActivity() != null && getActivity() instanceof WifiLoginActivity) {
                    ((WifiLoginActivity) getActivity()).closeSendError(ex);
                }
            } catch (Exception ex) {
                if (getActivity() != null && getActivity() instanceof WifiLoginActivity) {
                    ((WifiLoginActivity) getActivity()).closeSendError(ex);
                }
            }
        }

        @Override
        public void onVerifyOTPReceived(JSONArray response) {
            Log.d("WIFILOGIN", "onVerifyOTPReceived " + response);
            if (getActivity() == null)
                return;
            try {
                JSONObject obj = response.getJSONObject(0);
                // Matched with the same lower-casing and two hyphen spellings as the generate
                // reply.
                String result = obj.optString("result", "").toLowerCase();
                if (result.equals("ok-matched") || result.equals("ok - matched")) {
                    // The host receives the lower-cased value, for example "ok-matched".
                    mListener.onOTPVerified(result);
                } else if (result.equals("error-expired") || result.equals("error - expired")) {

                    if (getActivity() == null)
                        return;

                    // An expired code cannot be retried here, so a dialog that cannot be cancelled
                    // makes the user press OK, whose handler calls onBackPressed.
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setMessage(getString(R.string.expired_otp))
                            .setTitle(R.string.error)
                            .setCancelable(false)
                            .setPositiveButton("OK",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            onBackPressed();
                                        }
                                    });

                    AlertDialog alert = builder.create();
                    alert.show();
                } else if (result.equals("error-not matched") || result.equals("error - not matched")) {
                    // A wrong code keeps the user on this screen with an inline message, so they
                    // can retype it or resend.
                    showError(getResources().getString(R.string.otp_failed_reenter));
                } else {
                    showError(getResources().getString(R.string.otp_failed_reenter));
                }
            } catch (JSONException ex) {
                ex.printStackTrace();

                if (getActivity() != null && getActivity() instanceof WifiLoginActivity) {
                    ((WifiLoginActivity) getActivity()).closeSendError(ex);
                }
            } catch (Exception ex) {
                if (getActivity() != null && getActivity() instanceof WifiLoginActivity) {
                    ((WifiLoginActivity) getActivity()).closeSendError(ex);
                }
            }
        }
    }
}
