/*
 * Runs the mobile-number step of sign-up: the user picks a country and enters a number, and
 * MobileContinueClickListener submits it through an OtpPresenter that reports back via
 * ResultCallback. On success the shared OtpManager is started with the dial code, number and OTP
 * timings, and the screen moves to OtpVerificationFragment; on failure the button is re-enabled
 * and the message is shown. The host activity must be an LPSignupActivity, since onCreateView
 * casts it to update progress.
 */
package app.midalix.ui;

import android.os.Bundle;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import app.campaign.ResultCallback;
import app.login.OtpManager;
import widget.midalix.com.widget.utility.Tracer;
import app.payment.OptionalContext;
import app.payment.OtpPresenter;
import app.resources.LayoutResources;
import app.resources.ViewIds;

import widget.midalix.com.widget.activity.LPSignupActivity;
import widget.midalix.com.widget.model.LPCountry;
import widget.midalix.com.widget.model.LPResponseOTP;
import widget.midalix.com.widget.utility.TextSpanHelper;
import widget.midalix.com.widget.view.LPCountrySpinner;
import widget.midalix.com.widget.view.LPEditText;
import widget.midalix.com.widget.view.LPProgressBar;

public class SignupFragment extends BaseFragment implements AdapterView.OnItemSelectedListener, ResultCallback
{
    public LPCountrySpinner countrySpinner;
    public LPEditText mobileInput;
    public TextView mobileError;
    public LPProgressBar progressBar;
    public Button continueButton;
    public TextView statusText;
    public OtpPresenter presenter;
    public String mobileNo;
    public String dialCode;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // OtpManager gets the application context before restore() runs on its static instance.
        OtpManager manager = OtpManager.getInstance();
        manager.context = this.getActivity().getApplicationContext();
        OtpManager.instance.restore();
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(LayoutResources.lp_signup_mobile, container, false);
        countrySpinner = (LPCountrySpinner)v.findViewById(ViewIds.sp_country);
        mobileInput = (LPEditText)v.findViewById(ViewIds.et_mobile_no);
        mobileError = (TextView)v.findViewById(ViewIds.lp_tv_mobile_error);
        statusText = (TextView)v.findViewById(ViewIds.lp_tv_status);
        continueButton = (Button)v.findViewById(ViewIds.button_continue);
        progressBar = (LPProgressBar)v.findViewById(ViewIds.lp_progressbar);
        mobileInput.messageView = mobileError;
        countrySpinner.setOnItemSelectedListener(this);
        continueButton.setOnClickListener(new MobileContinueClickListener(this));
        TextView tncText = (TextView)v.findViewById(ViewIds.lp_tv_termofuse);
        // The terms label is given a TermsClickableSpan through TextSpanHelper.
        TextSpanHelper.applySpanBetweenHashes(tncText, new TermsClickableSpan(this));
        ((LPSignupActivity)getActivity()).updateProgress(1);
        // The presenter is created last, with an OptionalContext and this fragment as its view.
        presenter = new OtpPresenter(this, new OptionalContext());
        return v;
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        // Drops the presenter's reference back to this fragment once its view is gone.
        presenter.view = null;
    }

    @Override
    public final void onItemSelected(AdapterView<?> parent, View view, int position, long id)
    {
        Tracer.onItemSelectedEnter(view, position);
        try{
        LPCountry country = (LPCountry)parent.getSelectedItem();
        if (country != null)
        {
            // The input is cleared only when the dial code changes; the first selection finds
            // dialCode null, so equalsIgnoreCase is false and the field is cleared.
            if (!country.getDialCode().equalsIgnoreCase(dialCode))
            {
                mobileInput.setText("");
            }
            dialCode = country.getDialCode();
            // "65" limits input to 8 characters and every other code to 20, replacing any earlier
            // filters.
            if ("65".equalsIgnoreCase(dialCode))
            {
                mobileInput.setFilters(new InputFilter[] { new InputFilter.LengthFilter(8) });
            }
            else
            {
                mobileInput.setFilters(new InputFilter[] { new InputFilter.LengthFilter(20) });
            }
        }
    }
        finally
    {
        Tracer.onItemSelectedExit();
    }
    }

    @Override public final void onNothingSelected(AdapterView<?> adapterView)
    {

    }

    @Override
    public final void showProgress()
    {
        progressBar.setVisibility(View.VISIBLE);
        // The button is disabled while busy; hideProgress leaves it disabled, and only onFailure
        // turns it back on.
        continueButton.setEnabled(false);
    }

    @Override
    public final void hideProgress()
    {
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public final void onSuccess(Object result) {
        // The timings come from the response, while dialCode and mobileNo are the values the
        // fragment holds at that moment.
        LPResponseOTP response = (LPResponseOTP)result;
        OtpManager manager = OtpManager.getInstance();
        manager.start(dialCode, mobileNo, response.getInterval(), response.getExpiry(), response.isAllowResend());
        replaceFragment(new OtpVerificationFragment(), true);
    }

    @Override
    public final void onFailure(String message, long errorCode)
    {
        // Re-enables the button that showProgress disabled, so the user can retry.
        continueButton.setEnabled(true);
        // Only code 40010001 marks the mobile input; every failure shows the message.
        if (errorCode == 40010001L)
        {
            mobileInput.showError();
        }
        statusText.setText(message);
    }
}
