/*
 * Answers two session questions from the account store: whether a non-empty access token is saved,
 * and whether the saved token lifetime is about to run out.
 */
package app.login;

import android.content.Context;

import widget.midalix.com.widget.utility.PrefsHelper;

public final class SessionChecker
{
    public final Context context;

    public SessionChecker(Context context) { this.context = context; }

    public final boolean hasSessionToken() {
        String token = PrefsHelper.hasAuthTokens(context) ?
            PrefsHelper.getAccountStore(context).getString("lp_a_t", "") : "";
        return !token.isEmpty();
    }

    // true during the last five minutes before the stored token lifetime runs out
    public final boolean isNearExpiry() {
        // Expiry is stored as a seconds string and last login as epoch millis. With 3600 s,
        // expiryMillis is 3,600,000, so the result is true when 3,300,000 < elapsed < 3,600,000.
        // With nothing stored, both defaults are 0 and the result is false.
        long expirySeconds = Long.parseLong(
            PrefsHelper.getAccountStore(context).getString("lp_t_s", "0"));
        long lastLoginMillis = PrefsHelper.getAccountStore(context).getLong("lp_l_l", 0);
        long current = System.currentTimeMillis();
        long expiryMillis = expirySeconds * 1000L;
        long elapsed = current - lastLoginMillis;
        long fiveMinutes = 300000;
        return elapsed > expiryMillis - fiveMinutes && elapsed < expiryMillis;
    }
}
