/*
 * One-second countdown that forwards ticks and expiry to the OtpManager's callback fragment, which
 * must implement OtpCallback.
 */
package app.login;

import android.os.CountDownTimer;

public final class OtpCountDownTimer extends CountDownTimer {

    public final OtpManager timer;

    public OtpCountDownTimer(OtpManager timer, long millisInFuture) {
        super(millisInFuture, 1000);
        this.timer = timer;
    }

    @Override
    public final void onFinish() {

        if (timer.callback != null) {
            ((OtpCallback) timer.callback).onExpired();
        }
    }

    @Override
    public final void onTick(long millisUntilFinished) {

        if (timer.callback != null) {
            ((OtpCallback) timer.callback).onTick(millisUntilFinished);

            // Resend is offered when the remaining whole seconds are a multiple of interval: with
            // interval 30, 30,400 ms gives 30 and fires, and 59,800 ms gives 59 and does not;
            // interval 0 turns this off.
            if (timer.interval > 0 &&
                    ((int) (millisUntilFinished / 1000)) % timer.interval == 0) {
                ((OtpCallback) timer.callback).onResendEnabled();
            }
        }
    }
}
