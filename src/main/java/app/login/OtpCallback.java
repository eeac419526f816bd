/*
 * Events an OTP countdown reports: start, each tick, expiry and resend availability.
 */
package app.login;

public interface OtpCallback {
    void onStarted();

    void onTick(long millis);

    void onExpired();

    void onResendEnabled();
}
