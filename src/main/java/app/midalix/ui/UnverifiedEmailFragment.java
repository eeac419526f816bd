/*
 * Screen for an account whose email is not yet verified. It collects name, email and confirmation,
 * and wires the resend, submit and cancel buttons. It receives OtpPresenter results as a
 * ResultCallback. A "service_request" reply shows a confirmation dialog, and other successful
 * replies move on to SignupEmailFragment. Error 40010002 also goes to SignupEmailFragment with a
 * false status, and any other failure shows its message in statusText.
 */
package app.midalix.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import app.payment.OptionalContext;
import app.payment.OtpPresenter;
import app.campaign.ResultCallback;
import app.resources.LayoutResources;
import app.resources.StringResourceIds;
import app.resources.StyleResources;
import app.resources.ViewIds;
import widget.midalix.com.widget.utility.FeatureFlags;
import widget.midalix.com.widget.model.LPResponseEmail;
import widget.midalix.com.widget.utility.PrefsHelper;
import widget.midalix.com.widget.view.LPEditText;
import widget.midalix.com.widget.view.LPProgressBar;

public class UnverifiedEmailFragment extends BaseFragment implements ResultCallback {

    public LPEditText nameInput;

    public LPEditText emailInput;

    public LPEditText confirmEmailInput;

    public TextView nameError;

    public TextView emailError;

    public TextView confirmEmailError;

    public TextView statusText;

    public LPProgressBar progressBar;

    public String savedName;

    public String savedEmail;

    public String savedConfirmEmail;

    public OtpPresenter presenter;

    public static final int DEFAULT_VALUE = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(LayoutResources.lp_signup_email_unverified, container, false);

        nameInput = root.findViewById(ViewIds.lp_et_name);
        emailInput = root.findViewById(ViewIds.lp_et_email);
        confirmEmailInput = root.findViewById(ViewIds.lp_et_confirm_email);
        nameError = root.findViewById(ViewIds.lp_tv_name_error);
        emailError = root.findViewById(ViewIds.lp_tv_email_error);
        confirmEmailError = root.findViewById(ViewIds.lp_tv_cfmemail_error);
        statusText = root.findViewById(ViewIds.lp_tv_status);
        progressBar = root.findViewById(ViewIds.lp_progressbar);

        Button submitButton = root.findViewById(ViewIds.button_submit);
        Button cancelButton = root.findViewById(ViewIds.button_cancel);
        TextView resendLink = root.findViewById(ViewIds.tv_resend);

        // Each input is paired with the TextView that shows its error message.
        nameInput.messageView = nameError;
        emailInput.messageView = emailError;
        confirmEmailInput.messageView = confirmEmailError;

        TextView tvRecoveryBody = root.findViewById(ViewIds.lp_tv_recovery_body3);

        // The extra recovery paragraph is shown only when FeatureFlags is enabled and hidden
        // otherwise.
        if (FeatureFlags.isEnabled()) {
            tvRecoveryBody.setVisibility(View.VISIBLE);
        }  else {
            tvRecoveryBody.setVisibility(View.GONE);
        }

        resendLink.setOnClickListener(new ResendEmailClickListener(this));
        submitButton.setOnClickListener(new RegisterClickListener(this));
        cancelButton.setOnClickListener(new FinishActivityClickListener(this));
        // The presenter is created last, so it exists before any button click can reach it.
        presenter = new OtpPresenter(this, new OptionalContext(getContext()));
        return root;
    }

    @Override
    public void onSuccess(Object object) {

        // The result is cast directly, so a different result type throws here. A null type from
        // getType() also throws on the next line.
        LPResponseEmail response = (LPResponseEmail) object;

        if (response.getType().equalsIgnoreCase("service_request")){

            // The dialog is skipped when the request was not accepted or the fragment is detached.
            // getContext() is checked first so getActivity() is not dereferenced when detached.
            if (!response.isRequestAccept() || getContext() == null ||
                    getActivity().isFinishing()) {
                return;
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), StyleResources.LPAlertDialogCustom);
            // The message includes the email stored under "lp_email", or an empty string if none
            // is saved.
            builder.setMessage(getString(StringResourceIds.lp_specification_msg_013,
                    PrefsHelper.getAccountStore(getContext()).getString("lp_email", "")));
            // Making the dialog non-cancellable means it can only be closed with OK, which goes
            // through FinishDialogListener.
            builder.setCancelable(false);
            builder.setPositiveButton(getString(android.R.string.ok), new FinishDialogListener(this));

            AlertDialog dialog = builder.create();
            dialog.show();
        } else {
            // Only a successful reply moves on. The next screen receives a true status, the
            // reply's user id as the email, and activation set to true. An unsuccessful reply
            // leaves the screen unchanged.
            if (response.isSucceed()) {
                String email = response.getUserId();
                Bundle args = new Bundle();
                args.putBoolean("lp_status", true);
                args.putString("lp_email", email);
                args.putBoolean("activation", true);
                Fragment fragment = new SignupEmailFragment();
                fragment.setArguments(args);
                replaceFragment(fragment, true);
            }
        }
    }

    @Override
    public void onFailure(String message, long errCode) {

        // This one code opens the same SignupEmailFragment as a success, but with a false status
        // and a null email. Every other code just shows its message in statusText.
        if (errCode == 40010002){

            Bundle args = new Bundle();
            args.putBoolean("lp_status", false);
            args.putString("lp_email", null);
            args.putBoolean("activation", true);
            Fragment fragment = new SignupEmailFragment();
            fragment.setArguments(args);
            replaceFragment(fragment, true);
        } else {
            statusText.setText(message);
        }
    }

    @Override
    public void showProgress() {

        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideProgress() {

        progressBar.setVisibility(View.GONE);
    }
}
