/*
 * Handles the button on AccountInfoUpdatedFragment by branching on the fragment's action code.
 * Code 1 reopens sign-in, 5 restarts the main activity, and 6 logs in again with the fragment's
 * dialing code, mobile number and PIN; 7 and any unlisted code finish the activity. The login
 * request is built as a sorted parameter map and signed by OtpPresenter. LPApiClient then sends
 * it, with AccountResponseAltCallback carrying the response back to the presenter.
 */
package app.midalix.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.preference.PreferenceManager;
import android.view.View;

import app.campaign.ResultCallback;
import app.midalix.network.LPApiClient;
import app.payment.AccountResponseAltCallback;
import app.payment.OtpPresenter;
import app.session.SessionStore;
import widget.midalix.com.widget.utility.Tracer;

import java.util.TreeMap;

import widget.midalix.com.widget.activity.LPLiquidMainActivity;
import widget.midalix.com.widget.activity.LPSigninActivity;
import widget.midalix.com.widget.utility.PrefsHelper;

public final class NavigationClickListener implements View.OnClickListener {
    public final AccountInfoUpdatedFragment fragment;

    public NavigationClickListener(AccountInfoUpdatedFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        Tracer.onClickEnter(v);
        try {
            if (fragment.action == 1) {
                Activity activity = fragment.getActivity();
                Intent intent = new Intent(activity, LPSigninActivity.class);
                // FLAG_ACTIVITY_CLEAR_TOP means that if sign-in already exists in the task, the
                // activities above it are closed and that instance comes to the front.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                activity.startActivity(intent);
            } else if (fragment.action == 7) {
                fragment.getActivity().finish();
            } else if (fragment.action == 5) {
                LPLiquidMainActivity.restartInMainTask(fragment.getActivity());
            } else if (fragment.action == 6) {
                // here need to login
                OtpPresenter presenter = fragment.presenter;
                // Without a presenter no login can be sent, so the user is sent to sign-in and
                // this activity is finished instead.
                if (presenter != null) {
                    // TreeMap keeps keys sorted, so the parameters reach signRequest in a fixed
                    // alphabetical order whatever the insertion order.
                    TreeMap<String, String> params = new TreeMap<>();
                    params.put("dialing_code", fragment.dialCode);
                    params.put("mobile_number", fragment.mobile);
                    params.put("pin", fragment.pin);
                    params.put("device_id", PrefsHelper.getDeviceId(fragment.getContext()));
                    // device_uid comes from the default shared preferences under "lp_uid" and is
                    // null when that key was never stored.
                    params.put("device_uid", PreferenceManager.getDefaultSharedPreferences(
                            fragment.getContext()).getString("lp_uid", null));
                    params.put("device_token", SessionStore.deviceToken);
                    params.put("device_type", "A");
                    params.put("device_model", Build.MODEL);
                    params.put("device_os", Build.VERSION.RELEASE);
                    params.put("app_ver", "1.16.2");
                    ResultCallback view = presenter.view;
                    // The presenter's view can be null, in which case no progress is shown but the
                    // request is still sent.
                    if (view != null) {
                        view.showProgress();
                    }
                    TreeMap request = OtpPresenter.signRequest(params);
                    LPApiClient client = new LPApiClient(null, 1);
                    client.api.loginAccount(request).enqueue(new AccountResponseAltCallback(presenter));
                } else {
                    Activity activity = fragment.getActivity();
                    Intent intent = new Intent(activity, LPSigninActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    activity.startActivity(intent);
                    this.fragment.getActivity().finish();
                }
            } else {
                fragment.getActivity().finish();
            }
        } finally {
            Tracer.onClickExit();
        }
    }
}
