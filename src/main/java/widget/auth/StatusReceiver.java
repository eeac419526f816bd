/*
 * Listens for the widget status broadcast that WidgetLauncher registers, and ends the session when
 * the broadcast carries a listed action code. It clears the SessionStore credentials and tells
 * both the builder and the widget interface about the exit. It reports any non-success status as
 * an error, then unregisters the receiver held by its owner.
 */
package widget.auth;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.session.SessionStore;

import widget.midalix.com.widget.handler.LPWidgetStatus;
import widget.midalix.com.widget.utility.LPUtils;

public final class StatusReceiver extends BroadcastReceiver {
    public final WidgetLauncher owner;
    public final Context context;

    public StatusReceiver(WidgetLauncher owner, Context context) {
        this.owner = owner;
        this.context = context;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        int action = intent.getIntExtra("ACTION", 0);
        // A missing ACTION extra defaults to 0, which is in the list, so such a broadcast also
        // ends the session; codes outside the list are ignored.
        if (action == 0 || action == 200 || action == 100 || action == 402 || action == 401 || action == 403 || action == 400 || action == 500 || action == 404) {
            SessionStore.applicationId = "";
            SessionStore.apiKey = "";
            SessionStore.apiSecret = "";
            SessionStore.deviceToken = "";
            SessionStore.billId = "";
            SessionStore.qrData = "";
            this.owner.authManager.builder.onExit();

            this.owner.widgetInterface.onExit();
            LPWidgetStatus status = (LPWidgetStatus) intent.getSerializableExtra("STATUS");
            if (status != LPWidgetStatus.Success) {
                this.owner.widgetInterface.onError(status);
            }

            (new LPUtils()).unRegisterReceiver(this.context, this.owner.receiver);
        }

    }
}
