/*
 * Process-wide OTP session state: the number an OTP went to, its expiry and resend interval in
 * seconds, and its start time. start records these and persists them in the lp_otp_pref
 * preferences, restore reloads them, and clear cancels the countdown and resets them. refresh and
 * startTimer drive an OtpCountDownTimer and report through callback, a fragment that must
 * implement OtpCallback. context must be set before clear, restore or start.
 */
package app.login;

import android.content.Context;
import android.content.SharedPreferences;

import app.midalix.ui.BaseFragment;

public final class OtpManager {

    public static OtpManager instance;
    public OtpCountDownTimer timer;
    public long startTime;
    public String dialCodeValue;
    public String mobileValue;
    public String reference;
    public String message;
    public int interval;
    public int expiry;
    public boolean allowResend;
    public Context context;
    public BaseFragment callback;
    /**
     * Snapshot of remainingTime() used as the countdown length; start and refresh update it.
     */
    public long remainingTime;
    /** The PIN a mobile update was asked with (its new number is dialCodeValue and mobileValue). */
    public String dialCode;
    public String currentMobileNo;
    public static OtpManager getInstance() {
        if (instance == null) {
            instance = new OtpManager();
        }
        return instance;
    }

    public OtpManager() {
        this.dialCodeValue = "";
        this.mobileValue = "";
        this.interval = 0;
        this.expiry = 0;
        this.allowResend = false;
    }

    /**
     * After the preferences are wiped, restore reads only defaults: empty number, interval and
     * expiry 0, no resend, start time 0.
     */
    public final void clear() {

        if (timer != null)
            timer.cancel();
        context.getSharedPreferences("lp_otp_pref", Context.MODE_PRIVATE)
                .edit().clear().apply();
        restore();
    }

    /**
     * remainingTime is not recomputed here; refresh does that and restarts the countdown.
     */
    public final void restore() {
        SharedPreferences pref = context.getSharedPreferences("lp_otp_pref", Context.MODE_PRIVATE);
        dialCodeValue = pref.getString("lp-dialcode-extra", "");
        mobileValue = pref.getString("lp-mobile-extra", "");
        interval = pref.getInt("lp-interval-extra", 0);
        expiry = pref.getInt("lp-expiry-extra", 0);
        allowResend = pref.getBoolean("lp-allowresend-extra", false);
        startTime = pref.getLong("lp-starttime-extra", 0);
    }

    public final void start(String dialCode, String mobile,
                            int interval, int expiry, boolean allowResend) {
        this.startTime = System.currentTimeMillis();
        this.dialCodeValue = dialCode;
        this.mobileValue = mobile;
        this.interval = interval;
        this.expiry = expiry;
        this.allowResend = allowResend;
        // start saves state and notifies, but the countdown itself begins only through startTimer
        // or refresh.
        this.remainingTime = remainingTime();
        SharedPreferences.Editor editor = context.getSharedPreferences("lp_otp_pref", Context.MODE_PRIVATE)
                .edit();
        editor.putString("lp-dialcode-extra", dialCodeValue);
        editor.putString("lp-mobile-extra", mobileValue);
        editor.putInt("lp-interval-extra", interval);
        editor.putInt("lp-expiry-extra", expiry);
        editor.putBoolean("lp-allowresend-extra", allowResend);
        editor.putLong("lp-starttime-extra", startTime);
        editor.apply();
        if (this.callback != null) {
            ((OtpCallback) this.callback).onStarted();
        }
    }

    /**
     * True only for the same dial code and number while the OTP still has time left.
     */
    public final boolean matches(String dialCode, String mobile) {
        return dialCode.contentEquals(this.dialCodeValue) && mobile.contentEquals(this.mobileValue) &&
                remainingTime() > 0;
    }

    public final long remainingTime() {
        // Expiry is in seconds and elapsed time in milliseconds: expiry 120 with 45 s elapsed
        // gives 75,000 ms, and the value goes negative once expired.
        return (expiry * 1000L) - (System.currentTimeMillis() - startTime);
    }

    public final void refresh() {
        this.remainingTime = remainingTime();
        if (this.remainingTime > 0) {
            startTimer();
        } else {
            final BaseFragment otpCallback = this.callback;
            if (otpCallback != null) {
                ((OtpCallback) otpCallback).onExpired();
            }
        }
        // Resend opens once interval seconds have passed or the OTP has expired: with expiry 120
        // and interval 30, anything at or under 90,000 ms remaining qualifies, and interval 0
        // enables it at once. callback is used here without a null check, so it must be set.
        if (remainingTime() <= 0 ||
                remainingTime() <= (expiry - interval) * 1000L) {
            ((OtpCallback) callback).onResendEnabled();
        } else {
            ((OtpCallback) callback).onStarted();
        }
    }

    public final void startTimer() {

        // The old timer is cancelled first so only one countdown ticks.
        if (timer != null)
            timer.cancel();
        timer = new OtpCountDownTimer(this, remainingTime);
        timer.start();
    }
}
