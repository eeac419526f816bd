/*
 * Click handler for the change-mobile form. It checks three fields and two dial codes, then either
 * reuses a one-time code that is still valid or asks the server to send a new one. Field text is
 * copied into the fragment's mobileNumber, newMobileNo and pendingPin before the checks. Errors
 * appear beside each field or in a shared status line. When a request is sent, progress shows on
 * the presenter's attached fragment, and the response goes to an OTP callback that holds the
 * presenter.
 */
package app.midalix.ui;

import android.text.TextUtils;
import android.view.View;

import app.login.OtpManager;
import app.payment.ContextProvider;
import app.payment.InboxLoader;
import app.payment.OtpResultCallback;
import app.midalix.network.LPApiClient;
import app.resources.StringResourceIds;

import androidx.fragment.app.Fragment;

import app.campaign.ResultCallback;

import widget.midalix.com.widget.utility.Tracer;

import java.util.TreeMap;

//update mobile number
public final class SubmitMobileUpdateListener implements View.OnClickListener {
    public final ChangeMobileFragment fragment;

    public SubmitMobileUpdateListener(ChangeMobileFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        Tracer.onClickEnter(view);
        try {
            // Every error state and the status line are cleared first, so each click shows only
            // the errors from this attempt.
            fragment.pinInput.resetState();
            fragment.newMobileInput.resetState();
            fragment.confirmMobileInput.resetState();
            fragment.statusMessage.setText("");
            // Note the mapping: pinInput text goes into mobileNumber and is later sent as the pin.
            // confirmMobileInput text goes into pendingPin and is compared with newMobileNo.
            fragment.mobileNumber = fragment.pinInput.getText().toString();
            fragment.newMobileNo = fragment.newMobileInput.getText().toString();
            fragment.pendingPin = fragment.confirmMobileInput.getText().toString();
            // If any field is empty, each empty field gets the mandatory-field error and the click
            // stops with no further checks. All three fields can be flagged in one pass.
            if (TextUtils.isEmpty(fragment.mobileNumber) || TextUtils.isEmpty(fragment.newMobileNo) || TextUtils.isEmpty(fragment.pendingPin)) {
                if (TextUtils.isEmpty(fragment.mobileNumber)) {
                    fragment.pinInput.showError();
                    fragment.pinError.setText(StringResourceIds.lp_mandatory_field_message);
                }
                if (TextUtils.isEmpty(fragment.newMobileNo)) {
                    fragment.newMobileInput.showError();
                    fragment.newMobileError.setText(StringResourceIds.lp_mandatory_field_message);
                }
                if (TextUtils.isEmpty(fragment.pendingPin)) {
                    fragment.confirmMobileInput.showError();
                    fragment.confirmMobileError.setText(StringResourceIds.lp_mandatory_field_message);
                    return;
                }
                return;
            }
            // The checks run in order and stop at the first failure: a pin shorter than 6, then
            // different dial codes, then different numbers. For example, a 4-character pin shows
            // only msg_057, even if the numbers also differ.
            if (fragment.mobileNumber.length() < 6) {
                fragment.pinInput.showError();
                fragment.pinError.setText(StringResourceIds.lp_specification_msg_057);
            } else if (!TextUtils.equals(fragment.newDialCode, fragment.confirmDialCode)) {
                fragment.confirmMobileInput.showError();
                fragment.confirmMobileError.setText(StringResourceIds.lp_specification_msg_025);
            } else if (TextUtils.equals(fragment.newMobileNo, fragment.pendingPin)) {
                // Matching numbers under 5 characters mark both number fields and use the shared
                // status line rather than a field error.
                if (fragment.newMobileNo.length() < 5) {
                    fragment.newMobileInput.showError();
                    fragment.confirmMobileInput.showError();
                    fragment.statusMessage.setText(StringResourceIds.lp_specification_msg_050);
                    return;
                }
                OtpManager otpManager = OtpManager.getInstance();
                String newNumberCode = fragment.newDialCode;
                String newNumber = fragment.newMobileNo;
                String pin = fragment.mobileNumber;
                // If the dial code, number and pin (checked against the manager's dialCode field)
                // match the values OtpManager holds and remainingTime is still positive, the user
                // goes straight to the OTP screen and no new request is sent.
                if (newNumberCode.contentEquals(otpManager.dialCodeValue) && newNumber.contentEquals(otpManager.mobileValue) && pin.contentEquals(otpManager.dialCode) && otpManager.remainingTime() > 0) {
                    fragment.replaceFragment(new OtpFragment(), true);
                    return;
                }
                InboxLoader presenter = fragment.presenter;
                // The attached fragment may be null. In that case the progress call is skipped,
                // but the request is still sent.
                Fragment attachedFragment = presenter.activity;
                if (attachedFragment != null) {
                    ((ResultCallback) attachedFragment).showProgress();
                }
                // The keys go in sorted order into the map that signRequest prepares for
                // sendUpdateMobileOtp.
                TreeMap params = new TreeMap();
                params.put("dialing_code", fragment.newDialCode);
                params.put("mobile_number", fragment.newMobileNo);
                params.put("pin", fragment.mobileNumber);
                ContextProvider contextProvider = presenter.holder;
                TreeMap preparedParams = InboxLoader.signRequest(params);
                LPApiClient client = new LPApiClient(null, 3);
                client.service.sendUpdateMobileOtp(preparedParams).enqueue(new OtpResultCallback(contextProvider, presenter));
            } else {
                // Different numbers report the mismatch on the confirm field, using the same
                // msg_025 as different dial codes.
                fragment.confirmMobileInput.showError();
                fragment.confirmMobileError.setText(StringResourceIds.lp_specification_msg_025);
            }
        } finally {
            // The finally block also runs on each early return above, so every enter trace gets
            // its exit.
            Tracer.onClickExit();
        }
    }
}
