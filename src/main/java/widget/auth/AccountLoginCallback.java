/*
 * Handles the response to the access-token refresh that WidgetLauncher enqueues. On success it
 * stores the new access and refresh tokens both in SessionStore and through PrefsHelper, then
 * opens LPLiquidMainActivity. On token expiry, a transport error or an API error it runs one
 * reset: it marks the session state, clears the saved account, blanks the in-memory access token
 * and sends the user back to onboarding. When FeatureFlags reports partner mode, it picks the
 * partner onboarding screen and attaches the profile.
 */
package widget.auth;

import android.content.Context;
import android.content.Intent;

import java.util.Objects;

import app.midalix.network.ResponseCallback;

import widget.midalix.com.widget.utility.FeatureFlags;
import app.session.SessionStore;

import widget.midalix.com.widget.activity.LPCAGOnboardingActivity;
import widget.midalix.com.widget.activity.LPLiquidMainActivity;
import widget.midalix.com.widget.activity.LPOnBoardingActivity;
import widget.midalix.com.widget.model.LPGlobalSingleton;
import widget.midalix.com.widget.model.LPResponseAccount;
import widget.midalix.com.widget.model.LPResponseError;
import widget.midalix.com.widget.model.LPWidgetProfile;
import widget.midalix.com.widget.utility.LPUtils;
import widget.midalix.com.widget.utility.PrefsHelper;

public final class AccountLoginCallback extends ResponseCallback {
    public final Context context;
    public final LPWidgetProfile profile;

    public AccountLoginCallback(Context context, LPWidgetProfile profile) {
        this.context = context;
        this.profile = profile;
    }

    @Override
    public final void onAccessTokenExpired() {
        PrefsHelper.saveSessionState(this.context, true);
        PrefsHelper.clearAccount(this.context.getApplicationContext());
        // Blanking the token in SessionStore makes the in-memory session match the account just
        // cleared from storage.
        SessionStore.accessToken = "";
        Intent intent = null;
        // Partner mode passes the profile as "profile_extra" to its onboarding screen; the regular
        // onboarding screen gets no extra.
        if (FeatureFlags.isPartnerMode()) {
            intent = new Intent(this.context, LPCAGOnboardingActivity.class);
            intent.putExtra("profile_extra", this.profile);
        } else {
            intent = new Intent(this.context, LPOnBoardingActivity.class);
        }

        intent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        this.context.startActivity(intent);
    }

    @Override
    public final void onSuccess(Object response) {
        // The cast requires the refresh response to be an LPResponseAccount; any other type throws
        // ClassCastException here, before any token is stored.
        LPResponseAccount account = (LPResponseAccount) response;
        Objects.toString(account);
        SessionStore.accessToken = account.getAccessToken();
        SessionStore.refreshToken = account.getRefreshToken();
        // Tokens are saved through the global singleton's application context, not this.context,
        // in the order access token, refresh token, expiry as a string, then the uid LPUtils
        // derives from the access token.
        PrefsHelper.saveTokens(LPGlobalSingleton.getInstance().getApplicationContext(), new String[]{account.getAccessToken(), account.getRefreshToken(), String.valueOf(account.getTokenExpiryMillis()), LPUtils.getUid(account.getAccessToken())});
        Intent intent = new Intent(this.context, LPLiquidMainActivity.class);
        this.context.startActivity(intent);
    }

    @Override
    public final void onError(Throwable error) {
        // The three failure callbacks repeat one reset sequence, so a change to it has to be made
        // in each of them.
        PrefsHelper.saveSessionState(this.context, true);
        PrefsHelper.clearAccount(this.context.getApplicationContext());
        SessionStore.accessToken = "";
        Intent intent = null;
        if (FeatureFlags.isPartnerMode()) {
            intent = new Intent(this.context, LPCAGOnboardingActivity.class);
            intent.putExtra("profile_extra", this.profile);
        } else {
            intent = new Intent(this.context, LPOnBoardingActivity.class);
        }

        intent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        this.context.startActivity(intent);
    }

    @Override
    public final void onApiError(LPResponseError error) {
        PrefsHelper.saveSessionState(this.context, true);
        PrefsHelper.clearAccount(this.context.getApplicationContext());
        SessionStore.accessToken = "";
        Intent intent = null;
        if (FeatureFlags.isPartnerMode()) {
            intent = new Intent(this.context, LPCAGOnboardingActivity.class);
            intent.putExtra("profile_extra", this.profile);
        } else {
            intent = new Intent(this.context, LPOnBoardingActivity.class);
        }

        intent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        this.context.startActivity(intent);
    }
}
