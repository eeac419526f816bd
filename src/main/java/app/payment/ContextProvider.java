/*
 * Wraps a single Android Context that callbacks assign to LoginManager when the access token
 * expires.
 */
package app.payment;

import android.content.Context;

public final class ContextProvider {
    public final Context context;

    public ContextProvider(Context context) {
        this.context = context;
    }
}
