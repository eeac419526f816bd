/*
 * Opens the detail screen for one message when its row is clicked. The message is packed into a
 * Bundle under "extra_message" and set as the arguments of a new NotificationDetailsFragment. That
 * fragment is then shown through the adapter's BaseFragment listener.
 */
package app.midalix.adapter;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import widget.midalix.com.widget.utility.Tracer;
import app.midalix.ui.BaseFragment;
import app.midalix.ui.NotificationDetailsFragment;
import widget.midalix.com.widget.model.LPMessage;

public final class MessageClickListener implements View.OnClickListener {
    public final MessageViewHolder holder;
    public final MessageAdapter adapter;
    public final LPMessage message;

    public MessageClickListener(MessageAdapter adapter, LPMessage message, MessageViewHolder holder) {
        this.adapter = adapter;
        this.message = message;
        this.holder = holder;
    }

    @Override
    public void onClick(View view) {
        Tracer.enter(view);
        try {
            BaseFragment listener = this.adapter.listener;
            // With no listener nothing is opened, and the Tracer exit still runs.
            if (listener != null) {
                this.holder.getAdapterPosition();
                Bundle bundle = new Bundle();
                // putParcelable requires LPMessage to be Parcelable.
                bundle.putParcelable("extra_message", message);
                Fragment fragment = new NotificationDetailsFragment();
                fragment.setArguments(bundle);
                listener.replaceFragment(fragment, true);
            }
            Tracer.exit();
        } catch (Throwable th) {
            Tracer.exit();
            throw th;
        }
    }
}
