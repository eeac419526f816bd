/*
 * Holds one Android Context, set once at construction, for callbacks that need it.
 */
package app.payment;

import android.content.Context;

public final class ContextHolder3
{
    public final Context context;
    
    public ContextHolder3(Context context)
    {
        this.context = context;
    }
}
