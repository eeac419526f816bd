/*
 * Validates a change-PIN form and submits it. Each click clears earlier error marks and the status
 * text, copies the three field values into the owning fragment, then either marks the failing
 * fields or sends the current and new PIN through a signed, asynchronous update request. The
 * fragment owns all the views and saved texts, and this listener only reads and writes them. The
 * request's reply goes to a StatusResultCallback built from the fragment's presenter and its
 * context holder.
 */
package app.midalix.ui;

import app.payment.InboxLoader;

import android.text.TextUtils;
import android.view.View;

import widget.midalix.com.widget.utility.Tracer;

import app.campaign.ResultCallback;
import app.payment.ContextProvider;
import app.payment.StatusResultCallback;
import app.midalix.network.LPApiClient;
import app.resources.StringResourceIds;

import androidx.fragment.app.Fragment;

import java.util.TreeMap;

public final class ChangePinClickListener
        implements View.OnClickListener {

    /**
     * The fragment whose views, saved field texts and presenter every click reads and writes.
     */
    public final ChangePinFragment owner;

    public ChangePinClickListener(ChangePinFragment fragment) {
        this.owner = fragment;
    }

    @Override
    public final void onClick(View view)
    {
        Tracer.enter(view);
        // Tracer.exit sits in finally, so every enter is paired with an exit even when a step
        // throws.
        try {
            // Reset UI state
            owner.oldPinField.resetState();
            owner.newPinField.resetState();
            owner.confirmPinField.resetState();
            owner.statusMessage.setText("");

            // Values are copied after the reset, so the checks below see exactly what was typed at
            // the moment of the click.
            owner.savedText1 = owner.oldPinField.getText().toString();
            owner.savedText2 = owner.newPinField.getText().toString();
            owner.savedText3 = owner.confirmPinField.getText().toString();

            boolean isValid = !TextUtils.isEmpty(owner.savedText1) &&
                !TextUtils.isEmpty(owner.savedText2) &&
                !TextUtils.isEmpty(owner.savedText3);
            if (isValid)
            {
                // Only the new PIN has a minimum length. For example, "12345" fails here even when
                // the confirmation matches, while the current PIN is only checked for being
                // non-empty.
                if (owner.savedText2.length() < 6)
                {
                    owner.newPinField.showError();
                    owner.newPinError.setText(StringResourceIds.lp_specification_msg_057);
                } else if (!TextUtils.equals(owner.savedText2, owner.savedText3))
                {
                    owner.confirmPinField.showError();
                    owner.confirmPinError.setText(StringResourceIds.lp_specification_msg_002);
                }
                else
                {
                    InboxLoader presenter = owner.presenter;
                    String currentPin = owner.savedText1;
                    String newPin = owner.savedText2;
                    // The presenter's activity field is a Fragment that is cast to ResultCallback,
                    // and progress is shown only while it is still set.
                    Fragment resultView = presenter.activity;
                    if (resultView != null) {
                        ((ResultCallback) resultView).showProgress();
                    }
                    // The TreeMap keeps current_pin before new_pin in sorted key order when it is
                    // passed to signRequest.
                    TreeMap map = new TreeMap<>();
                    map.put("current_pin", currentPin);
                    map.put("new_pin", newPin);
                    ContextProvider contextProvider = presenter.holder;
                    TreeMap params = InboxLoader.signRequest(map);
                    LPApiClient client = new LPApiClient(null, 3);
                    StatusResultCallback listener = new StatusResultCallback(contextProvider, presenter);
                    client.service.updatePin(params).enqueue(listener);
                }
            }
            else
            {
                // Each empty field is reported on its own, so all three can show the
                // mandatory-field message at once.
                if (TextUtils.isEmpty(owner.savedText1))
                {
                    owner.oldPinField.showError();
                    owner.oldPinError.setText(StringResourceIds.lp_mandatory_field_message);
                }

                if (TextUtils.isEmpty(owner.savedText2))
                {
                    owner.newPinField.showError();
                    owner.newPinError.setText(StringResourceIds.lp_mandatory_field_message);
                }

                if (TextUtils.isEmpty(owner.savedText3))
                {
                    owner.confirmPinField.showError();
                    owner.confirmPinError.setText(StringResourceIds.lp_mandatory_field_message);
                }
            }
        } finally {
            Tracer.exit();
        }
    }
}
