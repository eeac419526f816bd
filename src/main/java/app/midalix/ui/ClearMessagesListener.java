/*
 * Clears every notification when the confirm dialog's button is clicked. It sends a delete-all
 * request for the customer number of the first listed message, with InboxLoader as the response
 * handler. Without waiting for the reply, it empties the adapter, shows the empty layout and hides
 * the clear-all button.
 */
package app.midalix.ui;

import android.content.DialogInterface;
import android.view.View;

import app.campaign.ResultCallback;
import app.midalix.network.LPApiClient;
import app.payment.CancelStatusCallback;
import app.payment.InboxLoader;

import java.util.ArrayList;
import java.util.TreeMap;

import widget.midalix.com.widget.model.LPMessage;

public final class ClearMessagesListener implements DialogInterface.OnClickListener {
    public final NotificationsFragment host;

    public ClearMessagesListener(NotificationsFragment host) {
        this.host = host;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Flags the fragment for a refresh and keeps the current message list in host.messages
        // before the adapter's list is replaced below.
        this.host.pendingRefresh = true;
        this.host.messages = this.host.adapter.messages;
        InboxLoader inboxLoader = this.host.presenter;
        // The customer number comes from the first message, so this needs at least one message; an
        // empty list throws here before any request is sent.
        String str = ((LPMessage) this.host.messages.get(0)).custNo;
        if (inboxLoader.activity != null) {
            ((ResultCallback) inboxLoader.activity).showProgress();
        }
        // The request parameters go into a TreeMap so they are kept in sorted key order when
        // signRequest builds the signed map.
        TreeMap<String, String> requestMap = new TreeMap();
        requestMap.put("custNo", str);
        TreeMap signedRequest = InboxLoader.signRequest(requestMap);
        LPApiClient client = new LPApiClient(null, 3);
        CancelStatusCallback callback = new CancelStatusCallback(inboxLoader.holder, inboxLoader);
        client.api.deleteAllMessage(signedRequest).enqueue(callback);
        // The removal range is taken from the old list's size before the list is swapped. For
        // example, with 4 messages this reports positions 0 to 3 as removed, and then the new
        // empty list matches that count.
        this.host.adapter.notifyItemRangeRemoved(0, this.host.adapter.messages.size());
        this.host.adapter.messages = new ArrayList();
        this.host.emptyLayout.setVisibility(View.VISIBLE);
        this.host.clearAllButton.setVisibility(View.GONE);
    }
}
