/*
 * Persists account, security, session and event-logging values across several SharedPreferences
 * files. Account and security values go through two lazily created EncryptedPreferences stores,
 * and every write there passes its key through encryptKey and its value through encryptValue.
 * Service id, uid and device id sit in the default preferences. Login counters and the session
 * flag live in the file named by KEY_LOGIN_COUNTER. Member asc status and last event time live in
 * the event logging file. Saving credentials or tokens also resets the session flag to false, and
 * every write uses apply, so it reaches memory at once and disk later.
 */
package widget.midalix.com.widget.utility;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.Objects;

import widget.midalix.com.widget.model.LPCoolDownInfo;
import widget.midalix.com.widget.model.LPMemberAsc;
import widget.midalix.com.widget.model.LPResponseStatus;

public abstract class PrefsHelper {
    public static final String KEY_LOGIN_COUNTER = "lp_login_counter_pref";
    private static final String KEY_CID = "lp_cid";
    private static final String KEY_LAST_EVENT_TIME = "lp_l_l_t";
    private static final String KEY_ETAG = "lp_etag";
    private static final String KEY_SECURITY_SESSION_IDENTIFIER = "lp_t_s";
    private static final String KEY_SECURITY_REFRESH_TOKEN = "lp_r_t";
    private static final String KEY_SECURITY_ACCESS_TOKEN = "lp_a_t";
    private static final String KEY_SESSION_STATE = "lp_s_s";
    private static final String KEY_UID = "lp_userid";
    private static final String KEY_F_ID = "lp_f_id";
    private static final String KEY_F_SEC = "lp_f_sec";
    private static final String KEY_LAST_ACCESSED_TIME = "lp_l_l";
    private static final String KEY_SVC_CID = "lp_svc_cid";
    private static final String KEY_D_ID = "lp_d_id";
    private static final String KEY_USER_EMAIL = "lp_email";
    private static final String KEY_USER_EMAIL_STATUS = "lp_email_stat";
    private static final String KEY_USER_UID = "lp_uid";
    private static final String KEY_DIALCODE = "lp_dial_code";
    private static final String KEY_MOBILENUMBER = "lp_mobile";
    private static final String LIQUID_ACCOUNT_PREF = "lp_account_pref.xml";
    private static final String KEY_USER_INFO = "USERNAME";
    private static final String LIQUID_EVENT_LOGGING_PREF = "lp_event_logging_pref";
    private static final String KEY_MEMBER_ASC_STATUS = "key_memberAscStatus";
    private static final String KEY_MEMBER_ASC_TIER = "key_memberAscTier";
    private static final String LIQUID_SECURITY_PREF = "lp_security_pref.xml";
    private static final String KEY_IS_COOL_DOWN_PERIOD = "lp_is_cooldown_period";
    private static final String KEY_IS_COOL_DOWN_PERIOD_EXP_DATE = "lp_is_cooldown_period_exp_date";
    private static final String KEY_IS_NEW_DEVICE_INSTALLED = "lp_is_new_device_installed";
    /**
     * Cached security store shared by all callers; getSecurityStore replaces it when it or its
     * inner preferences is null.
     */
    public static EncryptedPreferences securityPrefs;
    /**
     * Cached account store shared by all callers; getAccountStore rebuilds it under the same null
     * rule.
     */
    public static EncryptedPreferences accountPrefs;

    /**
     * Stored as a plain long in the event logging file, so clearEventLogging also erases it.
     */
    public static void saveLastEventTime(long time, Context context) {
        SharedPreferences.Editor editor =
                context.getSharedPreferences(PrefsHelper.LIQUID_EVENT_LOGGING_PREF, Context.MODE_PRIVATE).edit();
        editor.putLong(KEY_LAST_EVENT_TIME, time);
        editor.apply();
    }

    // Count the login event under the given key
    public static void incrementLoginCounter(Context context, String fcmToken) {
        // The file named by KEY_LOGIN_COUNTER keeps one int per token, and a token seen for the
        // first time reads as 0 and is stored as 1.
        SharedPreferences prefs = context.getSharedPreferences(KEY_LOGIN_COUNTER, Context.MODE_PRIVATE);
        int counter = prefs.getInt(fcmToken, 0);
        counter++;

        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(fcmToken, counter);
        editor.apply();
    }

    /**
     * Wipes every entry in the account store, which includes the tokens and cid written by
     * saveTokens and the profile and cooldown entries.
     */
    public static void clearAccount(Context context) {
        EncryptedPreferences encryptedStore = getAccountStore(context);
        SharedPreferences.Editor editor = encryptedStore.sharedPreferences.edit();
        editor.clear();
        editor.apply();
    }

    // Remove the stored service id
    public static void clearServiceId(Context context) {
        // The service id lives unencrypted in the default preferences, not in either encrypted
        // store.
        SharedPreferences.Editor editor = PreferenceManager.
                getDefaultSharedPreferences(context).edit();
        editor.remove(KEY_SVC_CID);
        editor.apply();
    }

    public static void saveServiceId(Context context, String cid) {
        SharedPreferences.Editor editor = PreferenceManager.
                getDefaultSharedPreferences(context).edit();
        editor.putString(KEY_SVC_CID, cid);
        editor.apply();
    }

    /**
     * Uses the same keys as saveUserProfile, so whichever call runs last wins.
     */
    public static void saveDialingCodeAndMobile(Context context, String dialCode, String mobileNumber) {
        EncryptedPreferences encryptedStore = getAccountStore(context);
        SharedPreferences.Editor editor = encryptedStore.sharedPreferences.edit();
        editor.putString(EncryptedPreferences.encryptKey(KEY_DIALCODE), EncryptedPreferences.encryptValue(encryptedStore, dialCode));
        editor.putString(EncryptedPreferences.encryptKey(KEY_MOBILENUMBER), EncryptedPreferences.encryptValue(encryptedStore, mobileNumber));
        editor.apply();
    }

    /**
     * creds needs at least two elements, where creds[0] is the id and creds[1] the secret; fewer
     * throws ArrayIndexOutOfBoundsException before anything is applied.
     */
    public static void saveUserCredentials(Context context, String userId, String... creds) {
        EncryptedPreferences encryptedStore = getSecurityStore(context);
        SharedPreferences.Editor editor = encryptedStore.sharedPreferences.edit();
        editor.putString(EncryptedPreferences.encryptKey(KEY_UID), EncryptedPreferences.encryptValue(encryptedStore, userId));
        editor.putString(EncryptedPreferences.encryptKey(KEY_F_ID), EncryptedPreferences.encryptValue(encryptedStore, creds[0]));
        editor.putString(EncryptedPreferences.encryptKey(KEY_F_SEC), EncryptedPreferences.encryptValue(encryptedStore, creds[1]));
        // The credentials are applied before the session flag is reset, and the flag goes to a
        // different file through its own editor.
        editor.apply();
        // Reset session state
        PrefsHelper.saveSessionState(context, false);
    }

    /**
     * A null argument removes both cooldown entries, while a non-null one overwrites both, even if
     * expiryDate is null.
     */
    public static void saveCoolDownInfo(Context context, LPCoolDownInfo lpCoolDownInfo) {
        EncryptedPreferences encryptedStore = getAccountStore(context);
        SharedPreferences.Editor editor = encryptedStore.sharedPreferences.edit();
        if (lpCoolDownInfo == null) {
            editor.remove(EncryptedPreferences.encryptKey(KEY_IS_COOL_DOWN_PERIOD));
            editor.remove(EncryptedPreferences.encryptKey(KEY_IS_COOL_DOWN_PERIOD_EXP_DATE));
        } else {
            editor.putString(EncryptedPreferences.encryptKey(KEY_IS_COOL_DOWN_PERIOD), EncryptedPreferences.encryptValue(encryptedStore, lpCoolDownInfo.reasonCode));
            editor.putString(EncryptedPreferences.encryptKey(KEY_IS_COOL_DOWN_PERIOD_EXP_DATE), EncryptedPreferences.encryptValue(encryptedStore, lpCoolDownInfo.expiryDate));
        }
        editor.apply();
    }

    public static void saveMemberAscStatus(Context context, LPMemberAsc lpMemberAsc) {
        // Member asc fields are stored unencrypted in the event logging file, so clearEventLogging
        // removes them too.
        SharedPreferences.Editor editor =
                context.getSharedPreferences(LIQUID_EVENT_LOGGING_PREF, Context.MODE_PRIVATE).edit();
        editor.putString(KEY_MEMBER_ASC_STATUS, lpMemberAsc.memberAscStatus);
        editor.putString(KEY_MEMBER_ASC_TIER, lpMemberAsc.memberAscTier);
        editor.apply();
    }

    public static void saveUserProfile(Context context, LPResponseStatus userProfile) {
        String userName = userProfile.getName();
        String emailAddress = userProfile.getEmailAddress();
        String dialCode = userProfile.getDialingCode();
        String mobileNumber = userProfile.getMobileNumber();
        String uid = userProfile.getmId();
        // The boolean is saved as the string "true" or "false", since the encrypted store only
        // holds strings.
        boolean status = userProfile.isEmailVerified();
        LPCoolDownInfo responseStatus = userProfile.getCooldownInfo();

        EncryptedPreferences encryptedStore = getAccountStore(context);
        SharedPreferences.Editor editor = encryptedStore.sharedPreferences.edit();
        editor.putString(EncryptedPreferences.encryptKey(KEY_USER_INFO),
                EncryptedPreferences.encryptValue(encryptedStore, userName));
        editor.putString(EncryptedPreferences.encryptKey(KEY_USER_EMAIL_STATUS),
                EncryptedPreferences.encryptValue(encryptedStore, Boolean.toString(status)));
        editor.putString(EncryptedPreferences.encryptKey(KEY_USER_EMAIL),
                EncryptedPreferences.encryptValue(encryptedStore, emailAddress));

        editor.putString(EncryptedPreferences.encryptKey(KEY_DIALCODE),
                EncryptedPreferences.encryptValue(encryptedStore, dialCode));
        editor.putString(EncryptedPreferences.encryptKey(KEY_MOBILENUMBER),
                EncryptedPreferences.encryptValue(encryptedStore, mobileNumber));
        // A null id leaves any cid already stored, for example by saveTokens, unchanged rather
        // than clearing it.
        if (uid != null) {
            editor.putString(EncryptedPreferences.encryptKey(KEY_CID),
                    EncryptedPreferences.encryptValue(encryptedStore, uid));
        }
        editor.apply();
        // Runs after apply with its own editor; a profile without cooldown info therefore clears
        // any saved cooldown.
        saveCoolDownInfo(context, responseStatus);
    }

    public static void saveNewDeviceInstalled(Context context, boolean isNewDeviceInstalled) {
        EncryptedPreferences encryptedStore = getAccountStore(context);
        SharedPreferences.Editor editor = encryptedStore.sharedPreferences.edit();
        // Saved as the text "true" or "false" under an encrypted key.
        editor.putString(EncryptedPreferences.encryptKey(KEY_IS_NEW_DEVICE_INSTALLED), EncryptedPreferences.encryptValue(encryptedStore, Boolean.toString(isNewDeviceInstalled)));
        editor.apply();
    }

    /**
     * tokens must hold at least four values, in order access token, refresh token, session
     * identifier and cid; fewer throws before apply.
     */
    public static void saveTokens(Context context, String... tokens) {
        EncryptedPreferences encryptedStore = getAccountStore(context);
        SharedPreferences.Editor editor = encryptedStore.sharedPreferences.edit();
        editor.putString(EncryptedPreferences.encryptKey(KEY_SECURITY_ACCESS_TOKEN), EncryptedPreferences.encryptValue(encryptedStore, tokens[0]));
        editor.putString(EncryptedPreferences.encryptKey(KEY_SECURITY_REFRESH_TOKEN), EncryptedPreferences.encryptValue(encryptedStore, tokens[1]));
        editor.putString(EncryptedPreferences.encryptKey(KEY_SECURITY_SESSION_IDENTIFIER), EncryptedPreferences.encryptValue(encryptedStore, tokens[2]));
        editor.putString(EncryptedPreferences.encryptKey(KEY_CID), EncryptedPreferences.encryptValue(encryptedStore, tokens[3]));
        // Stamps the current epoch milliseconds as a decimal string, for example 1000 ms becomes
        // "1000".
        editor.putString(EncryptedPreferences.encryptKey(KEY_LAST_ACCESSED_TIME), EncryptedPreferences.encryptValue(encryptedStore, Long.toString(System.currentTimeMillis())));
        editor.apply();
        PrefsHelper.saveSessionState(context, false);
    }

    public static void clearEventLogging(Context context) {
        // Clears the whole event logging file, which holds the last event time and member asc
        // status.
        SharedPreferences prefs = context.getSharedPreferences(LIQUID_EVENT_LOGGING_PREF, Context.MODE_PRIVATE);
        prefs.edit().clear().apply();
    }

    /**
     * The etag sits in the security store, so clearSecurityStore removes it along with the
     * credentials.
     */
    public static void saveEtag(Context context, String value) {
        EncryptedPreferences encryptedStore = getSecurityStore(context);
        SharedPreferences.Editor editor = encryptedStore.sharedPreferences.edit();
        editor.putString(EncryptedPreferences.encryptKey(KEY_ETAG), EncryptedPreferences.encryptValue(encryptedStore, value));
        editor.apply();
    }

    /**
     * Shares the file named by KEY_LOGIN_COUNTER with the per-token login counters.
     */
    public static void saveSessionState(Context context, boolean status) {
        SharedPreferences.Editor editor =
                context.getSharedPreferences(KEY_LOGIN_COUNTER, Context.MODE_PRIVATE).edit();
        editor.putBoolean(KEY_SESSION_STATE, status);
        editor.apply();
    }

    /**
     * Synchronized so concurrent first calls create only one account store instance.
     */
    public static synchronized EncryptedPreferences getAccountStore(Context context) {
        if (PrefsHelper.accountPrefs == null || PrefsHelper.accountPrefs.sharedPreferences == null) {
            PrefsHelper.accountPrefs  = new EncryptedPreferences(context, LIQUID_ACCOUNT_PREF);
        }
        return PrefsHelper.accountPrefs;
    }

    /**
     * The uid is kept unencrypted in the default preferences and is separate from the encrypted
     * cid.
     */
    public static void saveUid(Context context, String uid) {
        SharedPreferences.Editor editor = PreferenceManager.
                getDefaultSharedPreferences(context).edit();
        editor.putString(KEY_USER_UID, uid);
        editor.apply();
    }

    /**
     * Returns null when no reason code is stored; if only the reason exists, the result carries a
     * null expiryDate.
     */
    public static LPCoolDownInfo loadCoolDownInfo(Context context) {
        EncryptedPreferences encryptedStore = getAccountStore(context);
        String reasonCode = encryptedStore.getString(KEY_IS_COOL_DOWN_PERIOD, null);
        if (reasonCode == null) {
            return null;
        }
        String expDate = encryptedStore.getString(KEY_IS_COOL_DOWN_PERIOD_EXP_DATE, null);
        LPCoolDownInfo lpCoolDownInfo = new LPCoolDownInfo();
        lpCoolDownInfo.reasonCode = reasonCode;
        lpCoolDownInfo.expiryDate = expDate;
        return lpCoolDownInfo;
    }

    /**
     * Same lazy creation as getAccountStore, but backed by the security preferences file.
     */
    public static synchronized EncryptedPreferences getSecurityStore(Context context) {
        if (PrefsHelper.securityPrefs == null || PrefsHelper.securityPrefs.sharedPreferences == null) {
            PrefsHelper.securityPrefs = new EncryptedPreferences(context, LIQUID_SECURITY_PREF);
        }
        return PrefsHelper.securityPrefs;
    }

    /**
     * Overwrites the email written by saveUserProfile under the same key.
     */
    public static void saveEmail(Context context, String userEmail) {
        EncryptedPreferences encryptedStore = getAccountStore(context);
        SharedPreferences.Editor editor = encryptedStore.sharedPreferences.edit();
        editor.putString(EncryptedPreferences.encryptKey(KEY_USER_EMAIL), EncryptedPreferences.encryptValue(encryptedStore, userEmail));
        editor.apply();
    }

    // Check if we already have auth tokens
    public static boolean hasAuthTokens(Context context) {
        // Returns true only when both the access and refresh tokens are present; the session
        // identifier and cid are not checked, and any exception gives false.
        try {
            Objects.toString(context);
            String a_t = getAccountStore(context).getString(KEY_SECURITY_ACCESS_TOKEN, null);
            String r_t = getAccountStore(context).getString(KEY_SECURITY_REFRESH_TOKEN, null);

            return !(a_t == null || r_t == null);
        } catch (Exception e) {
            e.getMessage();
        }
        return false;
    }

    public static void clearSecurityStore(Context context) {
        EncryptedPreferences encryptedStore = getSecurityStore(context);
        SharedPreferences.Editor editor = encryptedStore.sharedPreferences.edit();
        editor.clear();
        editor.apply();
    }

    public static String getDeviceId(Context context) {
        String deviceId = PreferenceManager
                .getDefaultSharedPreferences(context).getString(KEY_D_ID, null);
        // The id is generated once and cached in the default preferences, so later calls return
        // the stored value without asking LPUtils again.
        if (deviceId == null) {
            // No device id was available, lets create one and save it
            deviceId = LPUtils.getAndroidDeviceId(context);
            // Store this device id
            SharedPreferences.Editor
                    editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
            editor.putString(KEY_D_ID, deviceId);
            editor.apply();
        }
        return deviceId;
    }
}
