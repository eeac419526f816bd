/*
 * Checks the name and email form on UnverifiedEmailFragment and, if it passes, registers the email
 * address through the API. Each click clears earlier errors and copies the field texts into the
 * fragment's saved fields. It then stops at the first failing check: empty fields, then email
 * format, then a mismatched confirmation. A passing form sends a signed request with the email and
 * first name, and EmailResponseCallback passes the response to the fragment's OtpPresenter.
 */
package app.midalix.ui;

import android.text.TextUtils;
import android.view.View;

import app.campaign.ResultCallback;
import app.payment.EmailResponseCallback;
import app.payment.OptionalContext;
import app.payment.OtpPresenter;
import app.midalix.network.LPApiClient;
import app.resources.StringResourceIds;
import widget.midalix.com.widget.utility.Tracer;

import java.util.TreeMap;

import widget.midalix.com.widget.utility.LPUtils;

public final class RegisterClickListener implements View.OnClickListener {
    public final UnverifiedEmailFragment form;

    public RegisterClickListener(UnverifiedEmailFragment form) {
        this.form = form;
    }

    @Override
    public void onClick(View v) {
        Tracer.onClickEnter(v);
        try {
            form.nameInput.resetState();
            form.emailInput.resetState();
            form.confirmEmailInput.resetState();
            form.statusText.setText("");
            form.savedName = form.nameInput.getText().toString();
            // savedConfirmEmail holds the main email field and savedEmail the confirmation field;
            // the checks and the request below rely on this pairing.
            form.savedConfirmEmail = form.emailInput.getText().toString();
            form.savedEmail = form.confirmEmailInput.getText().toString();
            // All three emptiness checks run, so every empty field is flagged in one pass rather
            // than only the first.
            if (TextUtils.isEmpty(form.savedName) || TextUtils.isEmpty(form.savedConfirmEmail) || TextUtils.isEmpty(form.savedEmail)) {
                if (TextUtils.isEmpty(form.savedName)) {
                    form.nameInput.showError();
                    form.nameError.setText(StringResourceIds.lp_mandatory_field_message);
                }
                if (TextUtils.isEmpty(form.savedConfirmEmail)) {
                    form.emailInput.showError();
                    form.emailError.setText(StringResourceIds.lp_mandatory_field_message);
                }
                if (TextUtils.isEmpty(form.savedEmail)) {
                    form.confirmEmailInput.showError();
                    form.confirmEmailError.setText(StringResourceIds.lp_mandatory_field_message);
                }
                return;
            }

            // Only the main email's format is checked; the confirmation just has to equal it,
            // compared exactly and case-sensitively.
            if (!LPUtils.validateEmailFormat(form.savedConfirmEmail)) {
                form.emailInput.requestFocus();
                form.emailInput.showError();
                form.emailError.setText(StringResourceIds.lp_specification_msg_059);
                return;
            }

            if (!TextUtils.equals(form.savedConfirmEmail, form.savedEmail)) {
                form.confirmEmailInput.requestFocus();
                form.confirmEmailInput.showError();
                form.confirmEmailError.setText(StringResourceIds.lp_specification_msg_019);
                return;
            }

            OtpPresenter presenter = form.presenter;
            ResultCallback view = presenter.view;
            // The presenter's view can be null, in which case no progress is shown but the request
            // is still sent.
            if (view != null) {
                view.showProgress();
            }
            TreeMap<String, String> params = new TreeMap<>();
            // Only the main email and the name are sent, and TreeMap orders them by key before
            // signing.
            params.put("email_address", form.savedConfirmEmail);
            params.put("first_name", form.savedName);
            OptionalContext context = presenter.contextHolder;
            TreeMap request = OtpPresenter.signRequest(params);
            LPApiClient client = new LPApiClient(null, 3);
            client.api.registerEmail(request).enqueue(new EmailResponseCallback(context, presenter));
        } finally {
            Tracer.onClickExit();
        }
    }
}
