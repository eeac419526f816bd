/*
 * Routes a user into the widget after authentication, based on the account saved on the device.
 * launch first copies the credentials and profile into SessionStore and LPGlobalSingleton, and
 * clears the security store when the saved email and phone both differ from the profile. It then
 * picks a screen: onboarding when no matching saved tokens exist, when the saved token has
 * expired, or when partner mode sees a different phone number. When expiry is less than five
 * minutes away it starts an asynchronous token refresh through AccountLoginCallback, and otherwise
 * it opens the main screen. Whatever the choice, it then registers a StatusReceiver for
 * "WIDGET_STATUS" broadcasts.
 */
package widget.auth;

import android.content.Context;
import android.content.Intent;

import app.resources.ThemeSelector;

import com.iap.android.mppclient.basic.AlipayPlusClient;
import com.iap.android.mppclient.basic.model.Configuration;

import java.util.TreeMap;

import app.midalix.network.LPApiClient;

import widget.midalix.com.widget.utility.FeatureFlags;
import app.session.SessionStore;

import widget.midalix.com.widget.activity.LPCAGOnboardingActivity;
import widget.midalix.com.widget.activity.LPLiquidMainActivity;
import widget.midalix.com.widget.activity.LPOnBoardingActivity;
import widget.midalix.com.widget.handler.LPWidgetInterface;
import widget.midalix.com.widget.model.LPGlobalSingleton;
import widget.midalix.com.widget.model.LPWidgetProfile;
import widget.midalix.com.widget.utility.EncryptedPreferences;
import widget.midalix.com.widget.utility.LPUtils;
import widget.midalix.com.widget.utility.PrefsHelper;
import widget.midalix.com.widget.utility.SharedInstance;

public final class WidgetLauncher {
    public final LPWidgetInterface widgetInterface;
    public final AuthManager authManager;
    public StatusReceiver receiver;

    public WidgetLauncher(LPWidgetInterface widgetInterface, AuthManager authManager) {
        this.widgetInterface = widgetInterface;
        this.authManager = authManager;
    }

    /**
     * profile and context are read at once and must be non-null; mpmLinx must be non-null in
     * partner mode, where its length is read.
     */
    public final void launch(String apiKey, String apiSecret, String appId, String deviceToken, String mpmLinx, LPWidgetProfile profile, Context context) {
        SessionStore.apiKey = apiKey;
        SessionStore.apiSecret = apiSecret;
        SessionStore.applicationId = appId;
        SessionStore.deviceToken = deviceToken;
        SessionStore.qrData = profile.getQrData();
        SessionStore.billId = profile.getBillId();
        LPGlobalSingleton.getInstance().setApplicationContext(context);
        LPGlobalSingleton.getInstance().setWidgetProfile(profile);
        ThemeSelector.getInstance().applyVariant(FeatureFlags.isPartnerMode() ? 1 : 0);
        if (!PrefsHelper.getAccountStore(context).getString("lp_email", "").equals(profile.getEmail())) {
            EncryptedPreferences accountStore = PrefsHelper.getAccountStore(context);
            if (!accountStore.getString("lp_dial_code", "").concat(" ").concat(accountStore.getString("lp_mobile", "")).equals(profile.getMobileDialingCode() + " " + profile.getMobileNo())) {
                PrefsHelper.clearSecurityStore(context);
            }
        }

        // A failure while configuring AlipayPlusClient is swallowed, so launch continues either
        // way.
        try {
            Configuration configuration = new Configuration();
            configuration.envType = "PROD";
            configuration.clientId = "YOUR_CLIENT_ID";
            configuration.siteName = "EXAMPLEPAY";
            AlipayPlusClient.getInstance().setConfiguration(configuration);
        } catch (Exception e) {
            e.getMessage();
        }
        if (FeatureFlags.isPartnerMode() && mpmLinx.length() > 0) {
            SharedInstance.getInstance();
        }

        EncryptedPreferences savedStore;
        // The saved session is reused only when tokens exist and both the saved email and the
        // saved dial code plus space plus number match the profile; for example, saved "65" and
        // "1234" compare as "65 1234".
        if (PrefsHelper.hasAuthTokens(context) && PrefsHelper.getAccountStore(context).getString("lp_email", "").equals(profile.getEmail()) && (savedStore = PrefsHelper.getAccountStore(context)).getString("lp_dial_code", "").concat(" ").concat(savedStore.getString("lp_mobile", "")).equals(profile.getMobileDialingCode() + " " + profile.getMobileNo())) {
            String[] savedNumber = new String[2];
            EncryptedPreferences numberStore = PrefsHelper.getAccountStore(context);
            savedNumber[0] = numberStore.getString("lp_dial_code", "");
            savedNumber[1] = numberStore.getString("lp_mobile", "");
            // lp_t_s holds seconds and is scaled to milliseconds; a missing value gives 0, so any
            // positive elapsed time counts as expired, and a non-numeric value throws
            // NumberFormatException.
            long expiryTimeMillis = Long.parseLong(PrefsHelper.getAccountStore(context).getString("lp_t_s", "0")) * 1000L;
            // Expired means more time has passed since the lp_l_l timestamp than the lifetime; for
            // example, lp_t_s "3600" gives 3,600,000 ms, so one hour and one millisecond later is
            // expired.
            boolean expired = System.currentTimeMillis() - PrefsHelper.getAccountStore(context).getLong("lp_l_l", 0L) > expiryTimeMillis;
            if (expired) {
                PrefsHelper.saveSessionState(context, true);
                PrefsHelper.clearAccount(context.getApplicationContext());
                SessionStore.accessToken = "";
                Intent intent = null;
                if (FeatureFlags.isPartnerMode()) {
                    intent = new Intent(context, LPCAGOnboardingActivity.class);
                    intent.putExtra("profile_extra", profile);
                } else {
                    intent = new Intent(context, LPOnBoardingActivity.class);
                }

                intent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                context.startActivity(intent);
            } else if (FeatureFlags.isPartnerMode() && (!savedNumber[0].equals(profile.getMobileDialingCode()) || !savedNumber[1].equals(profile.getMobileNo()))) {
                PrefsHelper.saveSessionState(context, true);
                PrefsHelper.clearAccount(context.getApplicationContext());
                SessionStore.accessToken = "";
                Intent intent = new Intent(context, LPCAGOnboardingActivity.class);
                intent.putExtra("profile_extra", profile);
                intent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                context.startActivity(intent);
            } else {
                expiryTimeMillis = Long.parseLong(PrefsHelper.getAccountStore(context).getString("lp_t_s", "0")) * 1000L;
                long timeSinceLastLogin = System.currentTimeMillis() - PrefsHelper.getAccountStore(context).getLong("lp_l_l", 0L);
                // refresh the token during the last five minutes before it expires
                SessionStore.refreshToken = PrefsHelper.getAccountStore(context).getString("lp_r_t", "");
                // For example, with a 3,600,000 ms lifetime, an elapsed time strictly between
                // 3,300,000 and 3,600,000 ms triggers a refresh, and any shorter time reuses the
                // stored access token.
                if (timeSinceLastLogin > expiryTimeMillis - 300000L && timeSinceLastLogin < expiryTimeMillis) {
                    TreeMap<String, Object> params = new TreeMap<>();
                    params.put("refresh_token", SessionStore.refreshToken);
                    // The refresh is enqueued asynchronously, and AccountLoginCallback later opens
                    // the main screen or onboarding, so no activity starts here.
                    LPApiClient apiClient = new LPApiClient(null, 4);
                    AccountLoginCallback accountLoginCallback = new AccountLoginCallback(context, profile);
                    apiClient.service.refreshAccessToken(params).enqueue(accountLoginCallback);
                } else {
                    // The stored access token becomes the session token before the main screen
                    // opens.
                    SessionStore.accessToken = PrefsHelper.getAccountStore(context).getString("lp_a_t", "");
                    Intent intent = new Intent(context, LPLiquidMainActivity.class);
                    context.startActivity(intent);
                }
            }
        } else {
            // Without matching saved tokens the user always starts at onboarding, either the
            // partner screen or the regular one.
            Intent intent = null;
            if (FeatureFlags.isPartnerMode()) {
                intent = new Intent(context, LPCAGOnboardingActivity.class);
                intent.putExtra("profile_extra", profile);
            } else {
                intent = new Intent(context, LPOnBoardingActivity.class);
            }

            intent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            context.startActivity(intent);
        }

        // The receiver is registered after every branch, including the asynchronous refresh, so a
        // status broadcast ends the session whichever screen opened; StatusReceiver unregisters it
        // through this field.
        this.receiver = new StatusReceiver(this, context);
        (new LPUtils()).registerReceiver(context, this.receiver, "WIDGET_STATUS");
    }

}
