/*
 * Backs a RecyclerView of inbox messages, with an optional loading row at the end. The view type
 * decides between a message row and an animated progress row. onCreateViewHolder and
 * onBindViewHolder both branch on the same type.
 */
package app.midalix.adapter;

import android.graphics.drawable.AnimationDrawable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import app.resources.LayoutResources;
import app.midalix.ui.NotificationsFragment;
import widget.midalix.com.widget.model.LPMessage;
import widget.midalix.com.widget.utility.DateFormatUtils;

public final class MessageAdapter extends RecyclerView.Adapter {

    /**
     * Untyped and may be null, which counts as empty. Elements are cast to LPMessage when bound.
     */
    public ArrayList messages;
    /**
     * While true, the last position is drawn as the progress row instead of a message.
     */
    public boolean showProgress = false;
    /**
     * Exposed for MessageClickListener, which receives this adapter on every bind.
     */
    public NotificationsFragment listener;

    public MessageAdapter(ArrayList messages) {
        this.messages = messages;
    }

    @Override
    public final int getItemCount() {
        return messages == null ? 0 : messages.size();
    }

    @Override
    public final int getItemViewType(int position) {
        // Type 1 only for the last index with showProgress set. With 5 messages and showProgress
        // true, position 4 gets the spinner.
        return position == (messages == null ? 0 : messages.size()) - 1 && showProgress ? 1 : 0;
    }

    @Override
    public final void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position) == 1) {
            // Progress container item
            final LoadMoreViewHolder3 loadMoreHolder = (LoadMoreViewHolder3) holder;
            // The progress row's drawable must be an AnimationDrawable or this cast throws.
            // Starting only when it is stopped avoids restarting it on every rebind.
            AnimationDrawable animGif = (AnimationDrawable) loadMoreHolder.gifImage.getDrawable();
            if (!animGif.isRunning()) animGif.start();
        } else {
            final MessageViewHolder messageHolder = (MessageViewHolder) holder;
            final LPMessage message = ((LPMessage) messages.get(position));

            // Indicate if it's been read
            if (message.read == null || message.read.isEmpty())
                messageHolder.stripImage.setVisibility(View.VISIBLE);
            else messageHolder.stripImage.setVisibility(View.GONE);

            // Explicitly set the text
            messageHolder.messageTitle.setText(message.title);
            // Turns literal backslash-n pairs into HTML breaks and stores the result back into the
            // message. A later rebind then finds nothing left to replace. A null body throws here.
            message.message = message.message.replace("\\n", "<br/>");
            messageHolder.messageBody.setText(Html.fromHtml(message.message));
            // Shows day, short month and year, then 12-hour time with an AM/PM marker.
            messageHolder.messageDate.setText(DateFormatUtils.format(message.created_date, "dd MMM yyyy, hh:mm a"));
            // A new listener is attached on every bind, so it always holds the message bound to
            // this holder.
            messageHolder.itemView.setOnClickListener((new MessageClickListener(this, message, messageHolder)));
        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // View type 0 inflates a message row; any other value inflates the progress row.
        if (i == 0) {
            return new MessageViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(LayoutResources.lp_inbox_message_item, viewGroup, false));
        } else {
            return new LoadMoreViewHolder3(LayoutInflater.from(viewGroup.getContext()).inflate(LayoutResources.lp_item_progress, viewGroup, false));
        }
    }
}
