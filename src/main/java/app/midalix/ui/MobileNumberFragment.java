/*
 * Shows the mobile-number step that leads into OTP verification and acts as the ResultCallback for
 * its OtpPresenter. When a registered mobile exists, it displays the stored number read-only;
 * otherwise the user types a number whose length limit follows the country spinner. The continue
 * button is handled by ChangeContactClickListener, while showProgress and onFailure toggle that
 * button. onSuccess records the number and OTP timing in the shared OtpManager, then shows a
 * dialog that leads to ResetPinOtpFragment and carries the "ismobilenochanged" argument forward.
 */
package app.midalix.ui;

import android.os.Bundle;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.campaign.ResultCallback;
import app.login.OtpManager;
import app.payment.OptionalContext;
import app.payment.OtpPresenter;
import app.resources.LayoutResources;
import app.resources.StringResourceIds;
import app.resources.StyleResources;
import app.resources.ViewIds;
import widget.midalix.com.widget.utility.FeatureFlags;
import widget.midalix.com.widget.utility.Tracer;
import widget.midalix.com.widget.model.LPCountry;
import widget.midalix.com.widget.model.LPGlobalSingleton;
import widget.midalix.com.widget.model.LPResponseOTP;
import widget.midalix.com.widget.utility.SharedInstance;
import widget.midalix.com.widget.view.LPEditText;
import widget.midalix.com.widget.view.LPProgressBar;

public class MobileNumberFragment extends BaseFragment implements AdapterView.OnItemSelectedListener, ResultCallback {
    public Button continueButton;
    public String dialingCode;
    public LPEditText mobileInput;
    public TextView currentMobile;
    public TextView fieldTitle;
    public TextView mobileError;
    public String mobileNo;
    /**
     * Holds the flag read from the "ismobilenochanged" argument. It starts as false and is only
     * reassigned from a primitive boolean, so it is never null when unboxed later.
     */
    public Boolean mobileNoUnchanged = Boolean.valueOf(false);
    public OtpPresenter presenter;
    public LPProgressBar progressBar;
    public TextView screenTitle;
    public TextView statusText;

    @Override
    public final void hideProgress() {
        this.progressBar.setVisibility(View.GONE);
    }

    @Override
    public final void onNothingSelected(AdapterView adapterView) {
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // The OtpManager singleton keeps the application context rather than the activity, so it
        // can outlive this screen.
        OtpManager.getInstance().context = getActivity().getApplicationContext();
        OtpManager.instance.restore();
    }

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View inflate = layoutInflater.inflate(LayoutResources.lp_resetpin_home, viewGroup, false);
        SharedInstance instance = SharedInstance.getInstance();
        instance.getClass();
        // getArguments() must be non-null, so callers have to set arguments; a missing key reads
        // as false.
        this.mobileNoUnchanged = Boolean.valueOf(getArguments().getBoolean("ismobilenochanged"));
        SharedInstance.getInstance().getClass();
        this.mobileInput = (LPEditText) inflate.findViewById(ViewIds.et_mobile_no);
        this.mobileError = (TextView) inflate.findViewById(ViewIds.lp_tv_mobile_error);
        this.statusText = (TextView) inflate.findViewById(ViewIds.lp_tv_status);
        this.currentMobile = (TextView) inflate.findViewById(ViewIds.lp_tv_current_mobile);
        this.screenTitle = (TextView) inflate.findViewById(ViewIds.lp_tv_screen_title);
        this.fieldTitle = (TextView) inflate.findViewById(ViewIds.lp_tv_field_title);
        this.progressBar = (LPProgressBar) inflate.findViewById(ViewIds.lp_progressbar);
        ((Spinner) inflate.findViewById(ViewIds.sp_country)).setOnItemSelectedListener(this);
        this.continueButton = (Button) inflate.findViewById(ViewIds.button_continue);
        // With a registered mobile, the input field is hidden and dialingCode and mobileNo come
        // from the widget profile. They are shown as "+", the code, a space and the number.
        if (FeatureFlags.hasRegisteredMobile()) {
            inflate.findViewById(ViewIds.lp_mobileno_field).setVisibility(View.GONE);
            this.currentMobile.setVisibility(View.VISIBLE);
            this.screenTitle.setText(StringResourceIds.lp_mobile_number);
            this.fieldTitle.setText(StringResourceIds.lp_current_mobile_title);
            this.dialingCode = LPGlobalSingleton.getInstance().getWidgetProfile().getMobileDialingCode();
            this.mobileNo = LPGlobalSingleton.getInstance().getWidgetProfile().getMobileNo();
            this.currentMobile.setText("+" + this.dialingCode + " " + this.mobileNo);
        } else {
            this.currentMobile.setVisibility(View.GONE);
            // Only in manual entry does the input route its error messages to mobileError.
            this.mobileInput.messageView = this.mobileError;
        }
        this.continueButton.setOnClickListener(new ChangeContactClickListener(this));
        this.presenter = new OtpPresenter(this, new OptionalContext());
        return inflate;
    }

    @Override
    public final void onFailure(String responseMessage, long errorCode) {
        SharedInstance instance = SharedInstance.getInstance();
        instance.getClass();
        // Only error code 40010001 marks the input field as wrong. Every failure shows the server
        // message and re-enables the continue button that showProgress disabled.
        if (errorCode == 40010001) {
            this.mobileInput.showError();
        }
        this.statusText.setText(responseMessage);
        this.continueButton.setEnabled(true);
    }

    @Override
    public final void onItemSelected(AdapterView<?> adapterView, View view, int i, long j) {
        Tracer.onItemSelectedEnter(view, i);
        try {
            LPCountry lPCountry = (LPCountry) adapterView.getSelectedItem();
            if (lPCountry != null) {
                // The input is cleared whenever the selected dial code differs from the stored
                // one. This includes the first selection, when dialingCode is still null.
                if (!lPCountry.getDialCode().equalsIgnoreCase(this.dialingCode)) {
                    this.mobileInput.setText("");
                }
                this.dialingCode = lPCountry.getDialCode();
                String str = "65";
                // setFilters replaces any existing filters. Dial code "65" caps input at 8
                // characters and any other code at 20, so switching away from "65" raises the cap
                // from 8 to 20.
                if (str.equalsIgnoreCase(this.dialingCode)) {
                    this.mobileInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(8)});
                } else {
                    this.mobileInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});
                }
            }
        } finally {
            Tracer.onItemSelectedExit();
        }
    }

    @Override
    public final void onSuccess(Object result) {
        // The result must be an LPResponseOTP; the cast throws otherwise.
        LPResponseOTP lPResponseOTP = (LPResponseOTP) result;
        // Stores the number and the server's interval, expiry and resend flag in OtpManager so the
        // next OTP screen can read them.
        OtpManager.getInstance().start(this.dialingCode, this.mobileNo, lPResponseOTP.getInterval(), lPResponseOTP.getExpiry(), lPResponseOTP.isAllowResend());
        lPResponseOTP.getExpiry();
        lPResponseOTP.isAllowResend();
        // Tapping the dialog's continue button runs OtpDialogOkListener, which opens
        // ResetPinOtpFragment.
        new AlertDialog.Builder(getContext(), StyleResources.LPAlertDialogCustom).setTitle((CharSequence) null).setMessage(StringResourceIds.lp_specification_msg_title_023).setPositiveButton(StringResourceIds.lp_button_continue, new OtpDialogOkListener(this)).show();
    }

    @Override
    public final void showProgress() {
        // hideProgress does not re-enable the button; in this class only onFailure does.
        this.continueButton.setEnabled(false);
        this.progressBar.setVisibility(View.VISIBLE);
    }
}
