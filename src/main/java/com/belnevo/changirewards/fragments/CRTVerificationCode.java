/*
 * Runs the one-time-code step of a sign-up flow. On creation it reads the mobile number from the
 * fragment arguments, starts a 30-second countdown that keeps the resend link hidden, and wires
 * Submit to a validate-OTP web call. Replies come back through the inner WSListenerImpl, which
 * either restarts the countdown after a resend, replaces this fragment with the registration
 * fragment, or shows error dialogs. The counters numOfError and numOfResendOTP and the
 * isCountDownDone flag are shared between the click handlers and those callbacks. Too many failed
 * codes or resend taps show a dialog and pop the back stack.
 */
package com.belnevo.changirewards.fragments;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.belnevo.R;
import com.belnevo.fragments.RootFragment;
import com.belnevo.helpers.Helpers;
import com.belnevo.helpers.Prefs;
import com.belnevo.wshelper.WSHelper;
import com.belnevo.wshelper.WSListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

/**
 * OTP verification step of the Changi Rewards Travel sign-up.
 * The mobile number is validated with a one-time code before the registration form is shown.
 */
public class CRTVerificationCode extends RootFragment {

    private CRTVerificationCode instance;
    /**
     * Set by newInstance and forwarded unchanged to CRTRegistrationFragment.newInstance when the
     * code is accepted.
     */
    private String TAG = "";
    /**
     * Holds the fragment arguments read in onCreateView and is passed as-is to the registration
     * fragment, so that step receives the same "MobileNumber" and any other keys.
     */
    private Bundle bundle = null;
    /**
     * Stored without a leading "+": it is shown with "+" prepended but sent raw to both web calls.
     * It stays empty when no arguments were set.
     */
    private String mobile_no = "";

    @BindView(R.id.txtMobileNo)
    TextView txtMobileNo;

    @BindView(R.id.edOTPCode)
    EditText edOTPCode;

    @BindView(R.id.btnSubmit)
    TextView btnSubmit;

    @BindView(R.id.txtResendCodeDesc)
    TextView txtResendCodeDesc;

    @BindView(R.id.txtResendCode)
    TextView txtResendCode;

    @BindView(R.id.layoutCRT_OTPVerify)
    LinearLayout layoutCRT_OTPVerify;

    @BindView(R.id.txtTimmer)
    TextView txtTimmer;

    /**
     * numOfError counts validate-OTP failures reported through onWSError, and numOfResendOTP
     * counts resend taps accepted after a countdown. Neither is reset anywhere in this class.
     */
    private int numOfError = 0, numOfResendOTP = 0;

    /**
     * The caller must call setArguments with a "MobileNumber" string before the view is created,
     * or the number stays empty.
     */
    public static CRTVerificationCode newInstance(String TAG) {
        CRTVerificationCode crtVerificationCode = new CRTVerificationCode();
        crtVerificationCode.instance = crtVerificationCode;
        crtVerificationCode.TAG = TAG;
        return crtVerificationCode;
    }

    /**
     * False while a countdown is running or before the first one finishes, true after onFinish;
     * resend taps are ignored while it is false.
     */
    private boolean isCountDownDone = false;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.crt_otp_layout, null, false);
        ButterKnife.bind(this, view);

        // The step count in the title depends on the linked state: a linked account gets a
        // three-step flow with this as step 2, otherwise a four-step flow with this as step 3.
        if (Prefs.isLinkedEvveRiaIDWithCR()){
            setCustomToolbar(view, local.getNameLocalized("SIGN UP") + " (2/3)",
                    ContextCompat.getColor(getContext(), (R.color.white)));
        }else {
            setCustomToolbar(view, local.getNameLocalized("SIGN UP") + " (3/4)",
                    ContextCompat.getColor(getContext(), (R.color.white)));
        }



        layoutCRT_OTPVerify.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Helpers.hideKeyboard(getActivity(), v);
                // Returning false lets the touch continue to other handlers after the keyboard is
                // hidden.
                return false;
            }
        });

        btnSubmit.setOnClickListener(new OnSubmitClicked());


        bundle = getArguments();
        if (bundle != null) {
            mobile_no = bundle.getString("MobileNumber", "");

        }
        txtMobileNo.setText(String.format(
                getActivity().getResources().getString(R.string.PleaseEnterVerificationCode), "+" + mobile_no));


        // The resend link stays hidden until the countdown's onFinish shows it.
        txtResendCode.setVisibility(View.GONE);


        CallCountDown();

        String resend = new String(local.getNameLocalized("Resend OTP"));
        SpannableString content = new SpannableString(resend);
        content.setSpan(new UnderlineSpan(), 0, resend.length(), 0);
        txtResendCode.setText(content);

        txtResendCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isCountDownDone) {
                    numOfResendOTP++;
                    // The counter is raised before the check, so taps 1 to 3 each request a new
                    // code, while the fourth (counter 4) shows the dialog and, through
                    // showErrorCustomDialog, pops the back stack.
                    if(numOfResendOTP > 3) {
                        showErrorCustomDialog(local.getNameLocalized("Please try again later, or contact us here or at +65 6595 6868."));
                    } else {
                        // A successful reply arrives in onReceiveCRT_OTP, which hides the link
                        // again and restarts the countdown.
                        WSHelper wsHelper = new WSHelper("crt-get-otp/");
                        WSListenerImpl wsListener = new WSListenerImpl(getActivity());
                        wsHelper.getCRT_OTP(wsListener, true, mobile_no);
                    }
                }
            }
        });

        return view;
    }

    /**
     * Starts a new 30-second timer ticking once a second. Each call makes an independent timer,
     * which is not kept in a field. The null checks cover the bound views having been cleared
     * while the timer still runs.
     */
    private void CallCountDown() {

        /***** delay in 30 seconds *****/
        new CountDownTimer(30000, 1000) {

            public void onTick(long millisUntilFinished) {

                try {
                    if (txtResendCodeDesc != null) {
                        txtResendCodeDesc.setVisibility(View.VISIBLE);
                        // Integer division shows whole seconds left, e.g. 29,400 ms remaining
                        // displays 29.
                        txtResendCodeDesc.setText(String.format(local.getNameLocalized("If you need a new OTP, you can click Resend OTP in %s seconds."), (millisUntilFinished / 1000)));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Reset on every tick so that a countdown restarted after a resend blocks further
                // resend taps again.
                isCountDownDone = false;
            }

            public void onFinish() {
                try {
                    if(txtResendCodeDesc != null) {
                        txtResendCodeDesc.setVisibility(View.INVISIBLE);
                    }
                    if(txtResendCode != null) {
                        txtResendCode.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                isCountDownDone = true;
            }
        }.start();
    }

    /**
     * Replaces whatever is in the frmCRReg container with the registration step. Adding to the
     * back stack lets Back return to this code screen.
     */
    private void gotoCRTRegPage() {

        CRTRegistrationFragment fragment = CRTRegistrationFragment.newInstance(TAG);
        fragment.setArguments(bundle);

        FragmentManager transaction = getFragmentManager();
        FragmentTransaction transaction1 = transaction.beginTransaction();
        transaction1.replace(R.id.frmCRReg, fragment);
        transaction1.addToBackStack("CRTRegistrationFragment");
        transaction1.commit();
    }

    /**
     * Sends whatever is typed, including an empty string. The outcome returns through
     * onReceiveValidateCRT_OTP on success or onWSError with the "crt-validate-otp/" endpoint on
     * failure.
     */
    private class OnSubmitClicked implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            Helpers.hideKeyboard(getActivity(), v);
            WSHelper wsHelper = new WSHelper("crt-validate-otp/");
            WSListenerImpl wsListener = new WSListenerImpl(getActivity());
            String myOTPCode = edOTPCode.getText().toString();
            wsHelper.validateCRT_OTP(wsListener, true, mobile_no, myOTPCode);
        }
    }

    /**
     * At most one custom error dialog is kept here; showErrorCustomDialog dismisses a
     * still-visible earlier one before building a new one.
     */
    Dialog dialog;

    /**
     * Shows a title-less dialog from custom_alert_dialog with a fixed title and the message, in
     * which the word "here" is made tappable. It then leaves this step by popping the back stack.
     */
    private void showErrorCustomDialog(String message) {
        // close Dialog if isShowing
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
        }
        // for custom dialog
        dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogView = inflater.inflate(R.layout.custom_alert_dialog, null, false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(dialogView);
        dialog.setCanceledOnTouchOutside(false);
        TextView txtTitle = (TextView) dialog.findViewById(R.id.txtTitle);
        txtTitle.setText(getString(R.string.EvveRia));
        TextView txtMsg = (TextView) dialog.findViewById(R.id.txtMsg);
        setClickableText(txtMsg, message);

        Button btnOk = (Button) dialog.findViewById(R.id.btnOk);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
        // The dialog belongs to the activity, so it stays on screen after this fragment is popped.
        getFragmentManager().popBackStack();
    }

    /**
     * Each override calls its super method first, then acts on the reply with access to the
     * fragment's views and counters.
     */
    private class WSListenerImpl extends WSListener {
        public WSListenerImpl(Context context) {
            super(context);
        }

        @Override
        public void onReceiveCRT_OTP(String result) {
            super.onReceiveCRT_OTP(result);


            // A null result is ignored. A body without "results" throws JSONException, which is
            // only logged; any value other than "OK" (case-insensitive) does nothing.
            if (result != null) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String resultStr = jsonObject.getString("results");
                    if (resultStr.equalsIgnoreCase("OK")) {
                        Timber.d("OtpDebug", "OTP requested");
                        txtResendCode.setVisibility(View.GONE);
                        CallCountDown();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

        }

        @Override
        public void onReceiveValidateCRT_OTP(String result) {
            super.onReceiveValidateCRT_OTP(result);
            if (result != null) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String resultStr = jsonObject.getString("results");
                    // Any non-OK value leaves the user on this screen with no message.
                    if (resultStr.equalsIgnoreCase("OK")) {
                        gotoCRTRegPage();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onWSError(String errorMessage, String endPoint) {
            super.onWSError(errorMessage, endPoint);
            showErrorDialog(errorMessage, endPoint);
        }

        @Override
        public void onWSError(String errorMessage, String endPoint, String mRand, String mMoblee) {
            super.onWSError(errorMessage, endPoint, mRand, mMoblee);
            // This variant passes mMoblee, not endPoint, as the second argument, so routing below
            // compares mMoblee against the endpoint names.
            showErrorDialog(errorMessage, mMoblee);
        }

        /**
         * Parses "detail" and the optional "error_code" from the error JSON, then picks a dialog
         * by endpoint. A parse failure keeps whatever values were read before it, starting from
         * empty strings.
         */
        private void showErrorDialog(String errorMessage, String endPoint) {
            String errorDescription = "";
            String errorCode = "";
            if (errorMessage != null) {
                try {
                    JSONObject errObj = new JSONObject(errorMessage);
                    errorDescription = errObj.getString("detail");
                    if (errorDescription != null && errorDescription.length() > 0) {
                        // When "detail" is an array, the loop overwrites on each pass, so the last
                        // element wins: ["a","b"] gives "b".
                        if (errorDescription.trim().startsWith("[") && errorDescription.trim().endsWith("]")) {
                            JSONArray jsonArray = null;
                            jsonArray = errObj.getJSONArray("detail");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                errorDescription = jsonArray.get(i).toString();
                            }
                        }
                    }
                    if (errObj.has("error_code")) {
                        errorCode = errObj.optString("error_code");
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // This is an exact, case-sensitive match, while the get-OTP check below ignores case.
            if(endPoint.equals("crt-validate-otp/")) {
                numOfError++;
                // Failures 1 and 2 show a retry message with the code. On the third (numOfError 3)
                // the else branch shows the custom dialog and pops back to the previous step.
                if(numOfError < 3)
                    Helpers.showCustomMsgWithCodeErrorDialog(getActivity(), getResources().getString(R.string.EvveRia), local.getNameLocalized("Incorrect or expired OTP. Please try again."), errorCode, getResources().getString(R.string.ok_button));
                else
                    // Display custom dialog and go back to previous step
                    showErrorCustomDialog(local.getNameLocalized("You have attempted to enter your OTP 3 times. Please try again later, or contact us here or at +65 6595 6868."));
            } else {
                // Only a duplicate-number error from the get-OTP call gets the otp_message text;
                // all other errors use the standard dialog with the server description.
                if (endPoint.equalsIgnoreCase("crt-get-otp/") && errorDescription.equalsIgnoreCase("duplicate mobile number")) {
                    String crt_otp_message = getString(R.string.otp_message);
                    Helpers.showCustomMsgWithCodeErrorDialog(getActivity(), getString(R.string.EvveRia), local.getNameLocalized(crt_otp_message), errorCode, getString(R.string.ok_button));
                } else {
                    Helpers.showErrorAlertDialogWithStandardMsg(getActivity(), errorDescription, errorCode, local);
                }
            }
        }
    }

    /**
     * Localizes the message and the word "here", then makes that word a colored link that opens
     * the contact page in the internal browser, showing a Toast if the browser call throws.
     */
    private void setClickableText(TextView tv, String message) {
        String localizedMessage = local.getNameLocalized(message);
        String message2 = local.getNameLocalized("here");
        tv.setText(Html.fromHtml(localizedMessage));

        String text = localizedMessage;
        SpannableString ss = new SpannableString(text);
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View view) {
                Timber.d("CreateAcc", "clicked !!! ");
                try {
                    Helpers.openInternalBrowser(getActivity(), "https://www.loyalty-portal.example/en/Contact-Us.aspx");
                } catch (Exception e) {
                    Toast.makeText(getActivity(), "No application can handle this request." + " Please install a webbrowser",  Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                }

            }
        };
        // The returned index is treated as the position just after the match, so the span runs
        // from index minus the word length up to index: an index of 15 with "here" gives 11 to 15.
        // A result of -1 adds no span.
        int index = Helpers.isInString(message2, localizedMessage);
        int startSpan = index - message2.length();
        int endSpan = index;
        if (index != -1) {
            ss.removeSpan(new UnderlineSpan());
            ss.setSpan(clickableSpan, startSpan, endSpan, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ss.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.member_text_color)), startSpan, endSpan, 0);
        }

        tv.setText(ss);
        // Without LinkMovementMethod the ClickableSpan would not receive taps.
        tv.setMovementMethod(LinkMovementMethod.getInstance());
    }
}
