/*
 * Holds one Android Context, fixed at construction, for payment callbacks.
 */
package app.payment;

import android.content.Context;

public final class PaymentContext
{
    public final Context context;

    public PaymentContext(Context context)
    {
        this.context = context;
    }
}
