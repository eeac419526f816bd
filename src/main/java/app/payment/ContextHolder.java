/*
 * Carries one Android Context in a final field; ClientConfig hands it to TopUpQrCallback.
 */
package app.payment;

import android.content.Context;

public final class ContextHolder {
    public final Context context;

    public ContextHolder(Context context) {
        this.context = context;
    }
}
