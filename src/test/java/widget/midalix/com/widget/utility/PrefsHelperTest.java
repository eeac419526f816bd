/*
 * Checks that PrefsHelper saves session tokens through EncryptedPreferences, so the raw preference
 * file holds neither the key names nor the token text. It also checks that a tampered entry reads
 * back as missing rather than as a wrong value.
 */
package widget.midalix.com.widget.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

/** The widget's saved session (lp_account_pref.xml): tokens are stored encrypted and read back. */
@RunWith(RobolectricTestRunner.class)
public class PrefsHelperTest {

    @Before
    public void dropStoresOfEarlierApplications() {
        // the stores are cached statically; each test runs in a new application
        PrefsHelper.accountPrefs = null;
        PrefsHelper.securityPrefs = null;
    }

    @Test
    public void savedTokensAreEncryptedAndRestored() {
        Context context = RuntimeEnvironment.getApplication();
        // The expiry goes in as the string "3600" and is expected back unchanged under lp_t_s.
        PrefsHelper.saveTokens(context, "access-1", "refresh-1", "3600", "uid-1");

        assertTrue(PrefsHelper.hasAuthTokens(context));
        EncryptedPreferences store = PrefsHelper.getAccountStore(context);
        assertEquals("access-1", store.getString("lp_a_t", ""));
        assertEquals("3600", store.getString("lp_t_s", "0"));
        // lp_l_l holds a millisecond timestamp written by saveTokens; the test only requires it to
        // be within the last minute.
        assertTrue(System.currentTimeMillis() - store.getLong("lp_l_l", 0L) < 60_000L);

        SharedPreferences raw = context.getSharedPreferences("lp_account_pref.xml", Context.MODE_PRIVATE);
        // The plain key name is absent because keys are stored under their encrypted form, and no
        // stored value contains either token's text.
        assertFalse(raw.contains("lp_a_t"));
        for (Map.Entry<String, ?> entry : raw.getAll().entrySet()) {
            assertFalse(String.valueOf(entry.getValue()).contains("access-1"));
            assertFalse(String.valueOf(entry.getValue()).contains("refresh-1"));
        }

        // After clearAccount, hasAuthTokens must report no session.
        PrefsHelper.clearAccount(context);
        assertFalse(PrefsHelper.hasAuthTokens(context));
    }

    @Test
    public void alteredValueIsNotAccepted() {
        Context context = RuntimeEnvironment.getApplication();
        PrefsHelper.saveTokens(context, "access-2", "refresh-2", "3600", "uid-2");
        SharedPreferences raw = context.getSharedPreferences("lp_account_pref.xml", Context.MODE_PRIVATE);
        String key = EncryptedPreferences.encryptKey("lp_a_t");
        // Stored values split on ':' into three parts. encryptKey maps the same key name to the
        // same stored name, which is how the test finds the raw entry.
        String[] parts = raw.getString(key, "").split(":");
        // another ciphertext under the same iv and mac fails the MAC check
        String forged = parts[0] + ":" + parts[1] + ":" + raw.getString(EncryptedPreferences.encryptKey("lp_r_t"), "").split(":")[2];
        raw.edit().putString(key, forged).commit();

        // A value that fails the check reads as the given default, null here, instead of throwing,
        // and hasAuthTokens then reports no session.
        assertNull(PrefsHelper.getAccountStore(context).getString("lp_a_t", null));
        assertFalse(PrefsHelper.hasAuthTokens(context));
    }
}
