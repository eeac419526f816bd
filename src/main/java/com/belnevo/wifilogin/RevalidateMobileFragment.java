/*
 * Collects a country code and mobile number, checks that both are filled, and hands a status
 * string with both values to the host activity through OnRevalidateMobileListener. Values packed
 * by newInstance are read back in onCreate. onCreateView uses them to prefill the fields and
 * choose the heading. onClick then decides whether the number goes to the server through
 * WSHelperWifiLogin or straight to the listener. Server replies reach the inner
 * WSWifiLoginListener, which forwards the lower-cased "result" of the first element. Exceptions go
 * to WifiLoginActivity.closeSendError when that is the host.
 */
package com.belnevo.wifilogin;

import android.app.Activity;
import android.content.Context;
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
import com.belnevo.main.Application;
import com.belnevo.wshelper.WSHelperWifiLogin;
import com.belnevo.wshelper.WSListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

public class RevalidateMobileFragment extends RootFragment implements View.OnClickListener {
    private static final String ARG_SHOW_STEPS = "SHOW_STEPS";
    private static final String ARG_SHOULD_CHECK_MOBILE = "SHOULD_CHECK_MOBILE";
    private static final String ARG_PREFIX = "PREFIX";
    private static final String ARG_MSISDN = "MSISDN";

    public static final int MAX_MOBILE_ERROR = 3;

    private String showSteps;
    /**
     * When true, submit sends the number to the server and the heading uses revalidate_mobile_1.
     * When false, the number is passed on with status "no record" and the heading uses
     * provide_mobile_1.
     */
    private boolean shouldCheckMobile;
    private String prefix;
    private String msisdn;
    /**
     * Replaced by a new listener on every server submit.
     */
    private WSListener wsListener;

    private OnRevalidateMobileListener mListener;

    private EditText txtCountryCode;
    private EditText txtMobileNumber;
    private Button btnSubmit;
    private View containerErrorMessage;
    private TextView lblTitleMessage1;
    private TextView lblErrorMessage;

    public RevalidateMobileFragment() {}

    /**
     * Values go into the arguments Bundle so they survive fragment recreation, and onCreate reads
     * them back under the same keys.
     */
    public static RevalidateMobileFragment newInstance(String showSteps, boolean shouldCheckMobile,
                                                       String prefix, String msisdn) {
        RevalidateMobileFragment fragment = new RevalidateMobileFragment();
        Bundle args = new Bundle();
        args.putString(ARG_SHOW_STEPS, showSteps);
        args.putBoolean(ARG_SHOULD_CHECK_MOBILE, shouldCheckMobile);
        args.putString(ARG_PREFIX, prefix);
        args.putString(ARG_MSISDN, msisdn);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);

            // Without arguments the strings stay null and shouldCheckMobile stays false, so the
            // fragment acts as the provide-number variant.
            if (getArguments() != null) {
                showSteps = getArguments().getString(ARG_SHOW_STEPS);
                shouldCheckMobile = getArguments().getBoolean(ARG_SHOULD_CHECK_MOBILE);
                prefix = getArguments().getString(ARG_PREFIX);
                msisdn = getArguments().getString(ARG_MSISDN);
            }
        } catch (Exception e) {
            if (getActivity() != null && getActivity() instanceof WifiLoginActivity) {
                ((WifiLoginActivity) getActivity()).closeSendError(e);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_revalidate_mobile, container, false);
        try {
            txtCountryCode = (EditText) view.findViewById(R.id.txtCountryCode);
            txtMobileNumber = (EditText) view.findViewById(R.id.txtMobileNumber);

            btnSubmit = (Button) view.findViewById(R.id.btnSubmit);
            btnSubmit.setOnClickListener(this);
            
            containerErrorMessage = view.findViewById(R.id.containerErrorMessage);
            lblTitleMessage1 = (TextView) view.findViewById(R.id.lblTitleMessage1);
            lblErrorMessage = (TextView) view.findViewById(R.id.lblErrorMessage);

            // A null value leaves the field with whatever text the layout gives it.
            if (prefix != null) {
                txtCountryCode.setText(prefix);
            }
            if (msisdn != null) {
                txtMobileNumber.setText(msisdn);
            }

            if (shouldCheckMobile) {
                lblTitleMessage1.setText(getResources().getString(R.string.revalidate_mobile_1));
            } else {
                lblTitleMessage1.setText(getResources().getString(R.string.provide_mobile_1));
            }
        } catch (Exception e) {
            if (getActivity() != null && getActivity() instanceof WifiLoginActivity) {
                ((WifiLoginActivity) getActivity()).closeSendError(e);
            }
        }
        return view;
    }

    @Override
    public void onClick(View v) {
        try {
            if (v.getId() == R.id.btnSubmit) {
                // Clears an error left by an earlier attempt, so a valid submit does not keep
                // showing the old message.
                hideError();
                String countryCode = txtCountryCode.getText().toString();
                String mobileNumber = txtMobileNumber.getText().toString();
                boolean isValidated = true;
                String errorMessage = "";

                // Only length is tested, so a field holding just spaces counts as filled.
                if (countryCode.length() <= 0) {
                    isValidated = false;
                    errorMessage = getString(R.string.error_country_code);
                }

                if (mobileNumber.length() <= 0) {
                    isValidated = false;
                    errorMessage = getString(R.string.error_mobile_verify);
                }

                // Runs last so that with both fields empty its message replaces the two set above.
                // With only the number empty, error_mobile_verify stays.
                if (countryCode.length() <= 0 && mobileNumber.length() <= 0) {
                    isValidated = false;
                    errorMessage = getString(R.string.error_complete_all_fields);
                }

                if (isValidated) {
                    if (shouldCheckMobile) {
                        // The listener keeps the submitted values, so the reply is forwarded with
                        // the prefix and number this request used, even if the fields change
                        // before it arrives.
                        wsListener = new WSWifiLoginListener(getActivity(), countryCode, mobileNumber);
                        WSHelperWifiLogin wsWifiLogin = new WSHelperWifiLogin("checkmobile");
                        // The device MAC address and app ID from the Application singleton are
                        // sent along with the number.
                        wsWifiLogin.checkMobile(wsListener, countryCode, mobileNumber, Application.getInstance().getMacAddress(),
                                Application.getInstance().getAppID());
                    } else {
                        // Without a server check the number is treated as unknown
                        mListener.onMobileVerified("no record", countryCode, mobileNumber);
                    }
                    // Logged after either path, but only when validation passed.
                    FlurryHelper.sendFlurryWIFIPhoneNumberSubmit();
                } else {
                    showError(errorMessage);
                }
            }
        } catch (Exception e) {
            if (getActivity() != null && getActivity() instanceof WifiLoginActivity) {
                ((WifiLoginActivity) getActivity()).closeSendError(e);
            }
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Throwing here guarantees mListener is set for as long as the fragment is attached.
        if (activity instanceof OnRevalidateMobileListener) {
            mListener = (OnRevalidateMobileListener) activity;
        } else {
            throw new RuntimeException(activity.toString()
                    + " must implement OnRevalidateMobileListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // After detach, a late server reply finds mListener null and is dropped in
        // onCheckMobileReceived.
        mListener = null;
    }

    /**
     * Depends on the views bound in onCreateView. Called before that, the null views throw, and
     * the exception is routed to closeSendError.
     */
    public void showError(String errorMessage) {
        try {
            containerErrorMessage.setVisibility(View.VISIBLE);
            lblErrorMessage.setVisibility(View.VISIBLE);
            lblErrorMessage.setText(errorMessage);
        } catch (Exception e) {
            if (getActivity() != null && getActivity() instanceof WifiLoginActivity) {
                ((WifiLoginActivity) getActivity()).closeSendError(e);
            }
        }
    }

    public void hideError() {
        try {
            containerErrorMessage.setVisibility(View.GONE);
            lblErrorMessage.setVisibility(View.GONE);
        } catch (Exception e) {
            if (getActivity() != null && getActivity() instanceof WifiLoginActivity) {
                ((WifiLoginActivity) getActivity()).closeSendError(e);
            }
        }
    }

    /**
     * mobileStatus is either the lower-cased server "result" or the literal "no record" when no
     * server check runs.
     */
    public interface OnRevalidateMobileListener {
        void onMobileVerified(String mobileStatus, String prefix, String msisdn);
    }

    /**
     * Non-static, so it reads the fragment's current mListener and getActivity() when the reply
     * arrives.
     */
    private class WSWifiLoginListener extends WSListener {
        private String prefix;
        private String msisdn;

        public WSWifiLoginListener(Context context, String prefix, String msisdn) {
            super(context);
            this.prefix = prefix;
            this.msisdn = msisdn;
        }

        @Override
        public void onCheckMobileReceived(JSONArray response) {
            Timber.tag("WIFILOGIN").d("onCheckMobileReceived: " + response);
            try {
                // Only the first element is read, and an empty array throws JSONException, which
                // goes to closeSendError. A missing "result" gives an empty status, and a result
                // of "OK" is forwarded as "ok".
                JSONObject firstReceived = response.getJSONObject(0);
                String result = firstReceived.optString("result", "").toLowerCase();
                if (mListener != null) {
                    mListener.onMobileVerified(result, prefix, msisdn);
                }
            } catch (JSONException e) {
                if (getActivity() != null && getActivity() instanceof WifiLoginActivity) {
                    ((WifiLoginActivity) getActivity()).closeSendError(e);
                }
            }
        }
    }
}
