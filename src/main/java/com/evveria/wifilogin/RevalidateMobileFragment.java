/*
 * Fragment that collects a country code and mobile number in the Wi-Fi login flow, either to check
 * an existing number or to take a new one. newInstance packs the display options and any known
 * number into arguments, onCreate reads them back, and onCreateView uses them to prefill the
 * fields and choose the step bar and heading texts. On submit, onClick validates the input, then
 * either calls the check-mobile web service or reports the number straight to the host activity
 * with the status "no record". The host must implement OnRevalidateMobileListener, and the
 * web-service callback hands it the lowercased server result. Most handlers pass any exception to
 * WifiLoginActivity.closeSendError when that is the host.
 */
package com.evveria.wifilogin;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.galterio.cagapp.R;
import com.evveria.fragments.RootFragment;
import com.belnevo.helpers.FlurryHelper;
import com.evveria.main.Application;
import com.evveria.wshelper.WSHelperWifiLogin;
import com.evveria.wshelper.WSListener;

import org.json.JSONArray;
import org.json.JSONException;

public class RevalidateMobileFragment extends RootFragment implements View.OnClickListener {
	public static final int MAX_MOBILE_ERROR = 3;

	// Arguments
	private static final String ARG_SHOW_STEPS = "SHOW_STEPS";
	private static final String ARG_SHOULD_CHECK_MOBILE = "SHOULD_CHECK_MOBILE";
	private static final String ARG_PREFIX = "PREFIX";
	private static final String ARG_MSISDN = "MSISDN";

	/**
	 * Compared against "steps_without_otp" in onCreateView; any other value only marks step 2
	 * inactive.
	 */
	private String showSteps;
	/**
	 * True sends the number to the check-mobile service and hides the step bar; false skips the
	 * service.
	 */
	private boolean shouldCheckMobile;
	private String prefix;
	private String msisdn;

	// UI
	private EditText txtCountryCode, txtMobileNumber;
	private Button btnSubmit;
	private View containerErrorMessage;
	private TextView lblTitleMessage1, lblTitleMessage2, lblErrorMessage;

	private OnRevalidateMobileListener mListener;
	private WSListener wsListener;

	/**
	 * Receives the outcome: the lowercased server result, or "no record" when no check is made,
	 * together with the values entered.
	 */
	public interface OnRevalidateMobileListener {
		void onMobileVerified(String status, String prefix, String msisdn);
	}

	public RevalidateMobileFragment() {
	}

	public static RevalidateMobileFragment newInstance(String showSteps, boolean shouldCheckMobile, String prefix,
			String msisdn) {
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
			// initialization
			txtCountryCode = (EditText) view.findViewById(R.id.txtCountryCode);
			txtMobileNumber = (EditText) view.findViewById(R.id.txtMobileNumber);
			btnSubmit = (Button) view.findViewById(R.id.btnSubmit);
			btnSubmit.setOnClickListener(this);

			containerErrorMessage = view.findViewById(R.id.containerErrorMessage);
			lblTitleMessage1 = (TextView) view.findViewById(R.id.lblTitleMessage1);
			lblTitleMessage2 = (TextView) view.findViewById(R.id.lblTitleMessage2);
			lblErrorMessage = (TextView) view.findViewById(R.id.lblErrorMessage);

			// set country code & mobile number, if any
			if (prefix != null)
				txtCountryCode.setText(prefix);
			if (msisdn != null)
				txtMobileNumber.setText(msisdn);

			// initialise steps
			View stepsView = view.findViewById(R.id.steps);
			WifiLoginStepsHelper stepsHelper = new WifiLoginStepsHelper(stepsView, getResources().getColor(
					R.color.wifilogin_tab_selected_color), getResources().getColor(
					R.color.wifilogin_unselected_step_circle_color));
			// showSteps is dereferenced here without a null check, so an exception at this point
			// goes to the catch below.
			if (showSteps.equals("steps_without_otp")) {
				stepsHelper.hideStep2();
			} else {
				stepsHelper.step2Inactive();
			}

			// decide if show steps & text messages or not
			if (shouldCheckMobile) {
				stepsView.setVisibility(View.GONE);

				lblTitleMessage1.setText(getResources().getString(R.string.revalidate_mobile_1));
				lblTitleMessage2.setText(getResources().getString(R.string.revalidate_mobile_2));

			} else {
				stepsView.setVisibility(View.VISIBLE);

				lblTitleMessage1.setText(getResources().getString(R.string.provide_mobile_1));
				lblTitleMessage2.setText(getResources().getString(R.string.provide_mobile_2));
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
				hideError();
				String countryCode = txtCountryCode.getText().toString();
				String mobileNumber = txtMobileNumber.getText().toString();
				boolean isValidOutput = true;
				// Later checks overwrite earlier messages, so the most specific message wins: only
				// the country code empty gives error_country_code, only the number empty gives
				// error_mobile_verify, and both empty gives error_complete_all_fields.
				String messageError = "";

				if (countryCode.length() <= 0) {
					messageError = getString(R.string.error_country_code);
					isValidOutput = false;
				}

				if (mobileNumber.length() <= 0) {
					messageError = getString(R.string.error_mobile_verify);
					isValidOutput = false;
				}

				if (countryCode.length() <= 0 && mobileNumber.length() <= 0) {
					messageError = getString(R.string.error_complete_all_fields);
					isValidOutput = false;
				}

				if (isValidOutput) {
					// check the mobile number through the API, or treat it as a new number
					if (shouldCheckMobile) {
						// The listener captures the submitted values, so the callback reports the
						// numbers that were sent even if the fields are edited while the request
						// is pending.
						wsListener = new WSWifiLoginListener(getActivity(), countryCode, mobileNumber);
						new WSHelperWifiLogin("checkmobile").checkMobile(wsListener, countryCode,
								mobileNumber, Application.getInstance().getMacAddress(), Application
										.getInstance().getAppID());
					} else {
						// No server call in this branch; the host gets the result synchronously
						// with the status "no record".
						mListener.onMobileVerified("no record", countryCode, mobileNumber);
					}
					// The analytics event fires for every submission that passes validation, in
					// both branches.
					FlurryHelper.sendFlurryWIFIPhoneNumberSubmit();
				} else {
					showError(messageError);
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
		// Fails fast when the host cannot receive the result, instead of failing later on submit.
		if (activity instanceof OnRevalidateMobileListener)
			mListener = (OnRevalidateMobileListener) activity;
		else
			throw new RuntimeException(activity.toString() + " must implement OnRevalidateMobileListener");
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Cleared so that a service response arriving after detach is dropped by the null check in
		// the callback.
		mListener = null;
	}

	/**
	 * Both the container and the label are toggled because hideError hides them separately.
	 */
	public void showError(final String errorMsg) {
		try {
			containerErrorMessage.setVisibility(View.VISIBLE);
			lblErrorMessage.setVisibility(View.VISIBLE);
			lblErrorMessage.setText(errorMsg);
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

	private class WSWifiLoginListener extends WSListener {
		private String prefix;
		private String msisdn;

		public WSWifiLoginListener(Context context, String prefix, String msisdn) {
			super(context);
			this.prefix = prefix;
			this.msisdn = msisdn;
		}

		@Override
		public void onCheckMobileReceived(JSONArray obj) {
			Log.d("WIFILOGIN", "onCheckMobileReceived: " + obj);

			try {
				// retrieve the result and get it in lowercase
				String result = obj.getJSONObject(0).optString("result", "").toLowerCase();

				if (mListener != null) {
					mListener.onMobileVerified(result, this.prefix, this.msisdn);
				}
			} catch (JSONException e) {
				if (getActivity() != null && getActivity() instanceof WifiLoginActivity) {
					((WifiLoginActivity) getActivity()).closeSendError(e);
				}
			}


		}
	}
}
