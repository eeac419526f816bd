/*
 * Validates a three-field registration form when its button is clicked and, if the form passes,
 * asks the server to register the email. The entered name, email and confirmation are stored on
 * the fragment, and errors are shown on each failing field. A valid form leads the fragment's
 * OtpPresenter to show progress and send a signed registerEmail request whose reply goes to
 * EmailResponseCallback.
 */
package app.midalix.ui;

import android.text.TextUtils;
import android.view.View;

import app.midalix.network.LPApiClient;
import app.payment.EmailResponseCallback;
import app.payment.OptionalContext;
import app.payment.OtpPresenter;
import app.resources.StringResourceIds;

import java.util.TreeMap;

import widget.midalix.com.widget.utility.LPUtils;
import widget.midalix.com.widget.utility.Tracer;

public final class SubmitClickListener implements View.OnClickListener {
    public final RegisterEmailFragment fragment;

    public SubmitClickListener(RegisterEmailFragment registerEmailFragment) {
        this.fragment = registerEmailFragment;
    }

    @Override
    public final void onClick(View view) {
        // Every return below and the throw path call Tracer.onClickExit to pair with this call; any new exit
        // must call it too.
        Tracer.onClickEnter(view);
        try {
            RegisterEmailFragment form = this.fragment;
            // Clears earlier error states and the status line so only this click's results show.
            form.nameInput.resetState();
            form.emailInput.resetState();
            form.confirmEmailInput.resetState();
            form.statusText.setText("");
            // pendingUserId takes the email field and pendingEmail the confirmation field; the
            // later checks compare these two.
            form.pendingName = form.nameInput.getText().toString();
            form.pendingUserId = form.emailInput.getText().toString();
            form.pendingEmail = form.confirmEmailInput.getText().toString();
            // Each field is tested again inside so every empty one is flagged on the same click,
            // not just the first.
            if (TextUtils.isEmpty(form.pendingName) || TextUtils.isEmpty(form.pendingUserId) || TextUtils.isEmpty(form.pendingEmail)) {
                if (TextUtils.isEmpty(form.pendingName)) {
                    form.nameInput.showError();
                    form.nameError.setText(StringResourceIds.lp_mandatory_field_message);
                }
                if (TextUtils.isEmpty(form.pendingUserId)) {
                    form.emailInput.showError();
                    form.emailError.setText(StringResourceIds.lp_mandatory_field_message);
                }
                if (TextUtils.isEmpty(form.pendingEmail)) {
                    form.confirmEmailInput.showError();
                    form.confirmEmailError.setText(StringResourceIds.lp_mandatory_field_message);
                }
                Tracer.onClickExit();
                return;
            }
            // Only the first email is format-checked; the confirmation need only equal it.
            if (!LPUtils.validateEmailFormat(form.pendingUserId)) {
                form.emailInput.requestFocus();
                form.emailInput.showError();
                form.emailError.setText(StringResourceIds.lp_specification_msg_059);
                Tracer.onClickExit();
                return;
            }
            // TextUtils.equals compares exactly, so a difference in case alone fails the match.
            if (!TextUtils.equals(form.pendingUserId, form.pendingEmail)) {
                form.confirmEmailInput.requestFocus();
                form.confirmEmailInput.showError();
                form.confirmEmailError.setText(StringResourceIds.lp_specification_msg_019);
                Tracer.onClickExit();
                return;
            }
            RegisterEmailFragment owner = this.fragment;
            OtpPresenter presenter = owner.presenter;
            String email = owner.pendingUserId;
            String name = owner.pendingName;
            // Progress shows only while a view is attached, but the request is sent either way.
            if (presenter.view != null) {
                presenter.view.showProgress();
            }
            // TreeMap keeps keys sorted, so email_address comes before first_name when the map
            // reaches signRequest.
            TreeMap map = new TreeMap();
            map.put("email_address", email);
            map.put("first_name", name);
            OptionalContext context = presenter.contextHolder;
            TreeMap signRequest = OtpPresenter.signRequest(map);
            // Throws NullPointerException here if contextHolder is null, before any request is
            // built.
            context.getClass();
            LPApiClient apiClient = new LPApiClient(null, 3);
            EmailResponseCallback emailResponseCallback = new EmailResponseCallback(context, presenter);
            apiClient.service.registerEmail(signRequest).enqueue(emailResponseCallback);
            Tracer.onClickExit();
        } catch (Throwable th) {
            // Called before rethrowing so the pairing with Tracer.onClickEnter also holds on failure.
            Tracer.onClickExit();
            throw th;
        }
    }
}
