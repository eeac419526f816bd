/*
 * Keeps a custom toast view on screen for a chosen time by showing it again each second. Every
 * tick cancels the toast held in LPUtils.toast and shows a new long toast built from
 * LPUtils.toastView. Finishing cancels the last toast, and nothing is shown while toastView is
 * null.
 */
package widget.midalix.com.widget.utility;

import android.content.Context;
import android.os.CountDownTimer;
import android.widget.Toast;

@SuppressWarnings("deprecation")
public final class ToastCountdownTimer extends CountDownTimer {
    public final Context context;

    public ToastCountdownTimer(long millisInFuture, Context context) {
        // Ticks every 1000 ms, so a 5000 ms timer shows a fresh toast about five times.
        super(millisInFuture, 1000l);
        this.context = context;
    }

    @Override
    public final void onFinish() {
        if (LPUtils.toast != null) {
            LPUtils.toast.cancel();
        }
    }

    @Override
    public final void onTick(long millisUntilFinished) {
        if (LPUtils.toastView != null) {
            if (LPUtils.toast != null) {
                LPUtils.toast.cancel();
            }
            LPUtils.toast = new Toast(context);

            // set the duration of the toast
            LPUtils.toast.setDuration(Toast.LENGTH_LONG);
            LPUtils.toast.setView(LPUtils.toastView);
            LPUtils.toast.show();
        }
    }
}
