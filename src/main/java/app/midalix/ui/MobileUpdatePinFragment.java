/*
 * PIN-entry screen that, on success, passes the profile's mobile number and the entered PIN to an
 * account-info-updated screen. onCreateView binds the views, reads the OTP from the arguments,
 * makes the support email in the help text clickable and wires the continue and forgot-PIN
 * listeners. The OtpPresenter created there reports back through the ResultCallback methods. On
 * failure, one specific error code opens a dialog, and every other error marks the PIN field and
 * shows the server's message.
 */
package app.midalix.ui;

import android.os.Bundle;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import app.campaign.ResultCallback;
import app.payment.OptionalContext;
import app.payment.OtpPresenter;
import app.resources.LayoutResources;
import app.resources.StringResourceIds;
import app.resources.StyleResources;
import app.resources.ViewIds;
import widget.midalix.com.widget.utility.FeatureFlags;

import widget.midalix.com.widget.model.LPGlobalSingleton;
import widget.midalix.com.widget.utility.TextSpanHelper;
import widget.midalix.com.widget.view.LPEditText;
import widget.midalix.com.widget.view.LPProgressBar;

public class MobileUpdatePinFragment extends BaseFragment implements ResultCallback {

    public static final int DEFAULT_VALUE = 0;

    /**
     * Forwarded as extra_pin in onSuccess, so it must hold the entered PIN before a success
     * callback arrives.
     */
    public String pin;

    /**
     * OTP read from the "otp-extra" argument in onCreateView.
     */
    public String otp;

    public LPProgressBar progressBar;

    public LPEditText pinInput;

    public TextView pinError;

    public Button continueButton;

    public TextView statusText;

    public TextView forgotPinLink;

    public OtpPresenter presenter;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(LayoutResources.lp_fragment_verify_pin, container, false);

        progressBar = rootView.findViewById(ViewIds.lp_progressbar);
        continueButton = rootView.findViewById(ViewIds.button_continue);
        pinInput = rootView.findViewById(ViewIds.et_pin);
        pinError = rootView.findViewById(ViewIds.lp_tv_pin_error);
        statusText = rootView.findViewById(ViewIds.lp_tv_status);
        forgotPinLink = rootView.findViewById(ViewIds.et_forgotpin);

        // getArguments() must be non-null here, so the fragment has to be created with an
        // arguments bundle. A missing key leaves otp null.
        this.otp = this.getArguments().getString("otp-extra");

        TextView textView = rootView.findViewById(ViewIds.lp_tv_contact_support);
        // The feature flag picks which support email string is shown and made clickable.
        String support = getString(FeatureFlags.isChangiEnabled() ? StringResourceIds.lp_changi_support_email : StringResourceIds.lp_support_email);
        String contact_sup = getString(StringResourceIds.lp_forgotten_pin, support);
        textView.setText(contact_sup);
        // applySpans receives parallel arrays, so the single support string is paired with the
        // single EmailLinkSpan2.
        TextSpanHelper.applySpans(textView, new String[]{support}, new ClickableSpan[]{new EmailLinkSpan2(this)});
        this.pinInput.messageView = this.pinError;

        forgotPinLink.setOnClickListener(new ResetPinClickListener(this));

        continueButton.setOnClickListener(new MobileUpdateClickListener(this));
        // The presenter is created after every view is bound, so its later calls to showProgress
        // or onFailure find the views in place.
        this.presenter = new OtpPresenter(this, new OptionalContext(this.getContext()));
        return rootView;
    }


    @Override
    public void onDestroyView() {
        // Drops the presenter's references to this fragment and its context once the views are
        // destroyed, so the presenter holds neither past this point.
        if (this.presenter != null) {
            this.presenter.view = null;
            this.presenter.contextHolder = null;
        }
        super.onDestroyView();
    }

    @Override
    public void showProgress() {
        // The continue button stays disabled while a request runs, which blocks a second submit
        // until hideProgress.
        this.progressBar.setVisibility(View.VISIBLE);
        this.continueButton.setEnabled(false);
    }

    @Override
    public void hideProgress() {
        this.progressBar.setVisibility(View.GONE);
        this.continueButton.setEnabled(true);
    }

    @Override
    public void onSuccess(Object result) {
        final Bundle bundle = new Bundle();
        // The bundle carries the action code, the current profile's dialing code and mobile
        // number, and the PIN.
        bundle.putInt("extra_action", 6);
        bundle.putString("extra_dialcode", LPGlobalSingleton.getInstance().getWidgetProfile().getMobileDialingCode());
        bundle.putString("extra_mobile", LPGlobalSingleton.getInstance().getWidgetProfile().getMobileNo());
        bundle.putString("extra_pin", this.pin);
        final Fragment nextFragment = new AccountInfoUpdatedFragment();
        nextFragment.setArguments(bundle);
        this.replaceFragment(nextFragment, true);
    }

    @Override
    public void onFailure(String detailMsg, long errorCode) {
        // Only this one error code gets the modal dialog, whose OK button goes to
        // PinErrorDialogListener. Every other failure is shown inline.
        if (errorCode == 40010013L) {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(getContext(), StyleResources.LPAlertDialogCustom)
                .setTitle(StringResourceIds.lp_specification_msg_title_095)
                .setMessage(StringResourceIds.lp_specification_msg_desc_095)
                .setPositiveButton(StringResourceIds.lp_button_ok_all_caps, new PinErrorDialogListener(this));
            alertDialog.show();
        }
        else {
            this.pinInput.showError();
            this.statusText.setText(detailMsg);
        }
    }
}
