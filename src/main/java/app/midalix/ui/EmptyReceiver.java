/*
 * Broadcast receiver that accepts any intent and does nothing with it.
 */
package app.midalix.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public final class EmptyReceiver extends BroadcastReceiver
{
    @Override
    public final void onReceive(Context context, Intent intent)
    {
    }
}
