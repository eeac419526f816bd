/*
 * Holds a changeable Android Context, left null by the no-argument constructor.
 */
package app.payment;

import android.content.Context;

public final class OptionalContext
{
    public Context context;

    public OptionalContext()
    {
        context = null;
    }

    public OptionalContext(Context context)
    {
        this.context = context;
    }
}
