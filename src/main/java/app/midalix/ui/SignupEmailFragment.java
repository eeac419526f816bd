/*
 * Shows the result of an email signup, choosing one of two layouts from the "lp_status" argument.
 * On success it shows a message naming the email, whose wording depends on "activation", wires the
 * continue and resend buttons, and creates an OtpPresenter that reports back through the
 * ResultCallback methods. On failure it wires the retry and skip buttons and creates neither a
 * presenter nor a progress bar, which is why showProgress and hideProgress check the bar for null.
 */
package app.midalix.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import app.campaign.ResultCallback;
import app.payment.OptionalContext;
import app.payment.OtpPresenter;
import app.resources.LayoutResources;
import app.resources.StringResourceIds;
import app.resources.ViewIds;

import widget.midalix.com.widget.model.LPResponseEmail;
import widget.midalix.com.widget.utility.LPUtils;
import widget.midalix.com.widget.view.LPProgressBar;

public class SignupEmailFragment extends BaseFragment implements ResultCallback {
    public boolean isActivation;
    public String email;
    public LPProgressBar progressBar;
    public OtpPresenter presenter;

    @Override
    public void onSuccess(Object result) {
        // The result is cast without a check, so the presenter must only deliver LPResponseEmail
        // here.
        LPResponseEmail responseEmail = (LPResponseEmail) result;
        // Handle type of message
        if (responseEmail.getType().equalsIgnoreCase("service_request")) {
            if (responseEmail.isRequestAccept()) {
                // Request Accepted
                LPUtils.showErrorDialog(getContext(), getString(StringResourceIds.lp_specification_msg_013, email));
            }
        }
    }

    @Override
    public void onFailure(String msg, long eventId) {
        LPUtils.showErrorDialog(getContext(), msg);
    }

    @Override
    public void showProgress() {
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void hideProgress() {
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view;
        // getArguments must be non-null; a missing boolean key reads as false, so with no
        // "lp_status" the failed layout is shown.
        boolean status = getArguments().getBoolean("lp_status");
        isActivation = getArguments().getBoolean("activation");
        if (status) {
            email = getArguments().getString("lp_email");
            view = inflater.inflate(LayoutResources.lp_signup_email_success, container, false);
            progressBar = view.findViewById(ViewIds.lp_progressbar);
            TextView textView = view.findViewById(ViewIds.tv_message);
            Button continueButton = view.findViewById(ViewIds.button_continue);
            continueButton.setOnClickListener(new OpenMainListener(this));
            Button resendButton = view.findViewById(ViewIds.button_resend);
            resendButton.setOnClickListener(new ResendEmailClickListener2(this));
            // Activation shows the msg_013 text, relabels continue and makes resend visible;
            // otherwise the msg_018 text is shown and resend keeps its layout visibility.
            if (isActivation) {
                textView.setText(getString(StringResourceIds.lp_specification_msg_013, email));
                continueButton.setText(StringResourceIds.lp_button_continue);
                resendButton.setVisibility(View.VISIBLE);
            } else {
                textView.setText(getString(StringResourceIds.lp_specification_msg_018, email));
            }

            // The presenter only exists on the success layout, which is also the only layout that
            // sends requests.
            presenter = new OtpPresenter(this, new OptionalContext(getContext()));
        } else {
            view = inflater.inflate(LayoutResources.lp_signup_email_failed, container, false);
            Button retryButton = view.findViewById(ViewIds.button_retry);
            retryButton.setOnClickListener(new ActivationClickListener2(this));
            Button skipButton = view.findViewById(ViewIds.button_skip);
            skipButton.setOnClickListener(new MainActivityClickListener(this));
        }

        return view;
    }
}
