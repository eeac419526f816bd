/*
 * Clickable text inside OtpFragment that asks for a new OTP for a mobile number update. A click
 * clears the OTP field's state and the status message, shows progress through the presenter's
 * fragment, and sends a signed request with the dialing code, number and session token.
 * OtpResultCallback then passes the response to the fragment's InboxLoader. updateDrawState draws
 * the span without an underline, in the theme's accent colour.
 */
package app.midalix.ui;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import androidx.fragment.app.Fragment;

import app.campaign.ResultCallback;
import app.midalix.network.LPApiClient;
import app.payment.ContextProvider;
import app.payment.InboxLoader;
import app.payment.OtpResultCallback;
import app.resources.ThemeSelector;

import java.util.TreeMap;

public final class UpdateMobileOtpSpan extends ClickableSpan {
    public final OtpFragment host;

    public UpdateMobileOtpSpan(OtpFragment host) {
        this.host = host;
    }

    @Override
    public void onClick(View widget) {
        host.otpInput.resetState();
        host.statusMessage.setText("");
        InboxLoader presenter = host.presenter;
        Fragment fragment = presenter.activity;
        // The presenter's fragment is cast to ResultCallback, so whatever fragment it holds must
        // implement that interface.
        if (fragment != null) {
            ((ResultCallback) fragment).showProgress();
        }
        TreeMap<String, String> params = new TreeMap<>();
        params.put("dialing_code", host.dialingCode);
        params.put("mobile_number", host.mobileNumber);
        // The "pin" parameter is filled from sessionToken, not from the OTP input.
        params.put("pin", host.sessionToken);
        ContextProvider context = presenter.holder;
        TreeMap request = InboxLoader.signRequest(params);
        LPApiClient client = new LPApiClient(null, 3);
        client.api.sendUpdateMobileOtp(request).enqueue(new OtpResultCallback(context, presenter));
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        super.updateDrawState(ds);
        ds.setUnderlineText(false);
        // getColor with a theme argument needs API 23 or newer; passing null resolves the colour
        // without a theme.
        ds.setColor(host.getContext().getResources().getColor(ThemeSelector.getInstance().accentColor, null));
    }
}
