/*
 * Tells DiffUtil how two snapshots of the message list differ. Both the identity check and the
 * content check use LPMessage.equals, so an edited message counts as one removal plus one
 * insertion rather than an in-place change.
 */
package app.midalix.adapter;

import androidx.recyclerview.widget.DiffUtil;

import java.util.ArrayList;

import widget.midalix.com.widget.model.LPMessage;

public final class MessageDiffCallback extends DiffUtil.Callback {
    public final ArrayList<LPMessage> newList;
    public final ArrayList<LPMessage> oldList;

    /**
     * Both lists are kept by reference, and sizes and items are read only when DiffUtil calls
     * back, so neither list should change while the diff runs.
     */
    public MessageDiffCallback(ArrayList<LPMessage> oldList, ArrayList<LPMessage> newList) {
        this.oldList = oldList;
        this.newList = newList;
    }

    @Override
	public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
		return ((LPMessage) this.oldList.get( oldItemPosition )).equals( this.newList.get( newItemPosition ) );
	}

    @Override
	public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
		return ((LPMessage) this.oldList.get( oldItemPosition )).equals( this.newList.get( newItemPosition ) );
	}

    @Override
	public int getNewListSize() {
		return this.newList.size();
	}

    @Override
	public int getOldListSize() {
		return this.oldList.size();
	}
}
