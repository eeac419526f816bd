/*
 * Runs the change-mobile form: it shows the stored current number, lets the user pick a country
 * and enter the new number twice along with a PIN, and hands submission to
 * SubmitMobileUpdateListener. Results come back through ResultCallback: onSuccess seeds the shared
 * OtpManager singleton with the new and current numbers and the OTP timings, then moves to
 * OtpFragment; onFailure maps error codes to field highlights and a status message. The
 * InboxLoader presenter is created at the end of onCreateView, and its activity reference is
 * cleared in onDestroyView.
 */
package app.midalix.ui;

import app.payment.ContextProvider;

import app.login.OtpCallback;

import android.os.Bundle;
import android.text.InputFilter;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import app.campaign.ResultCallback;
import widget.midalix.com.widget.utility.FeatureFlags;
import app.login.OtpManager;
import widget.midalix.com.widget.utility.Tracer;
import app.payment.InboxLoader;
import app.resources.LayoutResources;
import app.resources.StringResourceIds;
import app.resources.ViewIds;

import widget.midalix.com.widget.model.LPCountry;
import widget.midalix.com.widget.model.LPResponseOTP;
import widget.midalix.com.widget.utility.EncryptedPreferences;
import widget.midalix.com.widget.utility.PrefsHelper;
import widget.midalix.com.widget.utility.TextSpanHelper;
import widget.midalix.com.widget.view.LPEditText;
import widget.midalix.com.widget.view.LPProgressBar;

public class ChangeMobileFragment extends BaseFragment implements ResultCallback, AdapterView.OnItemSelectedListener
{
    public InboxLoader presenter;
    public LPEditText pinInput;
    public Spinner newCountrySpinner;
    public Spinner confirmCountrySpinner;
    public LPEditText newMobileInput;
    public LPEditText confirmMobileInput;
    public TextView statusMessage;
    public LPProgressBar progressBar;
    public Button continueButton;
    public TextView pinError;
    public TextView newMobileError;
    public TextView confirmMobileError;
    public TextView currentMobileText;
    public String mobileNumber;
    public String newDialCode;
    public String confirmDialCode;
    public String newMobileNo;
    public String pendingPin = "";

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(LayoutResources.lp_fragment_change_mobile, container, false);
        pinInput = v.findViewById(ViewIds.lp_et_pin);
        newCountrySpinner = v.findViewById(ViewIds.sp_new_country);
        confirmCountrySpinner = v.findViewById(ViewIds.sp_cfm_new_country);
        newMobileInput = v.findViewById(ViewIds.et_new_mobile_no);
        confirmMobileInput = v.findViewById(ViewIds.et_cfm_new_mobile_no);
        currentMobileText = v.findViewById(ViewIds.lp_tv_current_mobile);
        pinError = v.findViewById(ViewIds.lp_tv_pin_error);
        newMobileError = (TextView)v.findViewById(ViewIds.lp_tv_new_mobile_error);
        confirmMobileError = (TextView)v.findViewById(ViewIds.lp_tv_cfm_new_mobile_error);
        statusMessage = v.findViewById(ViewIds.lp_tv_status_message);
        progressBar = v.findViewById(ViewIds.lp_progressbar);
        continueButton = v.findViewById(ViewIds.button_continue);

        // The current number comes from the encrypted account store; missing keys default to empty
        // strings.
        EncryptedPreferences encPrefs = PrefsHelper.getAccountStore(getContext());
        String dialCode = encPrefs.getString("lp_dial_code", "");
        String mobile = encPrefs.getString("lp_mobile", "");
        // Parts are joined and trimmed so empty parts vanish: "12" and "3456" give "+12 3456",
        // "12" alone gives "+12", and two empty values give "", which leaves the label as
        // inflated.
        String currentNumber = dialCode.concat(" ").concat(mobile).trim();
        if (!currentNumber.isEmpty()) {
            currentNumber = "+".concat(currentNumber);
            currentMobileText.setText(currentNumber);
        }

        newCountrySpinner.setOnItemSelectedListener(this);
        confirmCountrySpinner.setOnItemSelectedListener(this);
        continueButton.setOnClickListener(new SubmitMobileUpdateListener(this));

        // Each input is paired with the TextView beneath it, which serves as its messageView.
        pinInput.messageView = pinError;
        newMobileInput.messageView = newMobileError;
        confirmMobileInput.messageView = confirmMobileError;

        // The presenter is built last, after all views exist, and this fragment is passed in as
        // its ResultCallback.
        ContextProvider context = new ContextProvider(getContext());
        this.presenter = new InboxLoader(this, context);
        return v;
    }

    @Override
    public final void onDestroyView() {
        if (this.presenter != null) {
            // Drops the presenter's activity reference before the view is destroyed.
            this.presenter.activity = null;
            this.presenter.activity = null;
        }
        super.onDestroyView();
    }

    @Override
    public final void showProgress() {
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public final void hideProgress() {
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public final void onItemSelected(AdapterView<?> parent, View view, int position, long id)
    {
        Tracer.onItemSelectedEnter(view, position);
        try{
        LPCountry removeIndicatorEnabled;
        // Both spinners share this listener; the parent's id decides which dial code and which
        // input are updated.
        if (parent.getId() == ViewIds.sp_new_country) {
             removeIndicatorEnabled = (LPCountry) parent.getSelectedItem();
            if (removeIndicatorEnabled != null) {
                // The input is cleared only when the dial code changes; on the first selection
                // newDialCode is null, equalsIgnoreCase(null) is false, and so the field is
                // cleared as well.
                if (!removeIndicatorEnabled.getDialCode().equalsIgnoreCase(newDialCode)) {
                    newMobileInput.setText("");
                }

                newDialCode = removeIndicatorEnabled.getDialCode();
                // Dial code "65" caps the number at 8 characters and any other code at 20;
                // setFilters replaces any earlier filter.
                if ("65".equalsIgnoreCase(newDialCode)) {
                    newMobileInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(8)});
                } else {
                    newMobileInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});
                }
            }
        }

        else if (parent.getId() == ViewIds.sp_cfm_new_country) {
            // Mirrors the branch above for the confirmation spinner and its input, tracked by
            // confirmDialCode.
            removeIndicatorEnabled = (LPCountry) parent.getSelectedItem();
            if (removeIndicatorEnabled != null) {
                if (!removeIndicatorEnabled.getDialCode().equalsIgnoreCase(confirmDialCode)) {
                    confirmMobileInput.setText("");
                }

                confirmDialCode = removeIndicatorEnabled.getDialCode();
                if ("65".equalsIgnoreCase(confirmDialCode)) {
                    confirmMobileInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(8)});
                } else {
                    confirmMobileInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});
                }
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
    public final void onSuccess(Object result) {
        // The result must be an LPResponseOTP; any other type throws ClassCastException here.
        LPResponseOTP response = (LPResponseOTP)result;
        OtpManager manager = OtpManager.getInstance();
        int interval = response.getInterval();
        int expiry = response.getExpiry();
        boolean allowResend = response.isAllowResend();
        // The start time is stamped when the response arrives, before remainingTime() is refreshed
        // below.
        manager.startTime = System.currentTimeMillis();
        // The new number goes into dialCodeValue and mobileValue, read from this fragment's fields
        // at the moment the response is handled.
        manager.dialCodeValue = newDialCode;
        manager.mobileValue = newMobileNo;
        // The chained assignment stores mobileNumber in both dialCode and currentMobileNo.
        manager.dialCode = manager.currentMobileNo = mobileNumber;
        manager.interval = interval;
        manager.expiry = expiry;
        manager.allowResend = allowResend;
        manager.remainingTime = manager.remainingTime();
        // Restart the resend countdown on the OTP screen if one is showing
        BaseFragment activeFragment = manager.callback;
        if (activeFragment != null && allowResend) {
            ((OtpCallback) activeFragment).onStarted();
        }
        replaceFragment(new OtpFragment(), true);
    }

    @Override
    public final void onFailure(String message, long errorCode)
    {
        // Error code 40100001 marks only the PIN input, then falls through to show the server
        // message.
        if (errorCode == 40100001L)
        {
            pinInput.showError();
        }
        else if (errorCode == 40010003L)
        {
            // Both mobile inputs are marked and a support-email message replaces the server text;
            // a feature flag picks which support address string is used.
            newMobileInput.showError();
            confirmMobileInput.showError();
            String email = getString(FeatureFlags.isChangiEnabled() ? StringResourceIds.lp_changi_support_email : StringResourceIds.lp_support_email);
            message = getString(StringResourceIds.lp_specification_msg_003, email);
            statusMessage.setText(message);
            // The email inside the message becomes a clickable span handled by EmailLinkSpan2; the
            // return keeps the final setText from overwriting it.
            TextSpanHelper.applySpans(statusMessage, new String[]{ email }, new ClickableSpan[]{
                    new EmailLinkSpan2(this)
            });
            return;
        }
        else if (errorCode == 40010001L ||
                errorCode == 40010009L)
        {
            // Codes 40010001 and 40010009 mark both mobile inputs; any other code only shows the
            // message.
            newMobileInput.showError();
            confirmMobileInput.showError();
        }
        statusMessage.setText(message);
    }
}
