/*
 * Final stage of swipe-to-delete. On release of the gesture after a row was opened, it snaps the
 * row back and restores normal touch and click handling. If the release lands inside the wrapper's
 * delete area after a left swipe, it removes the message from the list and asks the server to
 * delete it. The wrapper's swipe state is reset whatever the outcome.
 */
package app.login;

import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import java.util.TreeMap;

import app.midalix.adapter.MessageAdapter;
import app.midalix.network.LPApiClient;
import app.midalix.ui.NotificationsFragment;
import app.payment.ContextProvider;
import app.payment.InboxLoader;
import app.payment.VerifyStatusCallback;

import widget.midalix.com.widget.model.LPMessage;

public final class SwipeDeleteTouchListener implements View.OnTouchListener {

    public final Canvas canvas;
    public final RecyclerView recyclerView;
    public final RecyclerView.ViewHolder viewHolder;
    public final float dY;
    public final int actionState;
    public final boolean isCurrentlyActive;
    public final SwipeToDeleteCallback wrapper;

    public SwipeDeleteTouchListener(SwipeToDeleteCallback wrapper, Canvas canvas, RecyclerView recyclerView,
                             RecyclerView.ViewHolder viewHolder, float dY, int actionState, boolean isCurrentlyActive) {
        this.wrapper = wrapper;
        this.canvas = canvas;
        this.recyclerView = recyclerView;
        this.viewHolder = viewHolder;
        this.dY = dY;
        this.actionState = actionState;
        this.isCurrentlyActive = isCurrentlyActive;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event) {

        if (event.getAction() == MotionEvent.ACTION_UP) {
            // Draws the row at zero horizontal offset through the base drawing path, so the
            // held-open clamp does not apply.
            SwipeToDeleteCallback.drawSwipeBack(wrapper, canvas, this.recyclerView, viewHolder, dY, actionState, isCurrentlyActive);

            // A no-op listener ends the chain of swipe listeners.
            this.recyclerView.setOnTouchListener(new NoOpTouchListener());

            ViewGroup cont = this.recyclerView;
            int size = cont.getChildCount();
            for (int i = 0; i < size; i++) {
                // Undoes the click blocking that SwipeTouchListener set when the swipe locked
                // open.
                cont.getChildAt(i).setClickable(true);
            }

            wrapper.swiped = false;

            // Nothing is deleted unless deleteArea is set and contains the release point.
            if (wrapper.adapter != null && wrapper.deleteArea != null && wrapper.deleteArea
                    .contains(event.getX(), event.getY())) {
                if (wrapper.swipeDirection == SwipeToDeleteCallback.SWIPE_DIRECTION_RIGHT) {
                    // a right swipe has no action
                    viewHolder.getAdapterPosition();

                } else if (wrapper.swipeDirection == SwipeToDeleteCallback.SWIPE_DIRECTION_LEFT) {
                    // delete
                    int position = viewHolder.getAdapterPosition();
                    NotificationsFragment fragment = wrapper.adapter.presenter;
                    fragment.pendingInsert = true;
                    fragment.pendingPosition = position;
                    // The message is read before removal, because removing shifts later items
                    // down; position, message and pendingInsert are kept on the fragment.
                    fragment.pendingMessage = (LPMessage) fragment.adapter.messages.get(position);
                    String id = fragment.pendingMessage.id;
                    MessageAdapter messageAdapter = fragment.adapter;
                    // The row leaves the list at once, before the server answers;
                    // VerifyStatusCallback handles the reply.
                    messageAdapter.messages.remove(position);
                    messageAdapter.notifyItemRemoved(position);

                    InboxLoader inboxLoader = fragment.presenter;
                    Fragment loaderFragment = inboxLoader.activity;
                    // Progress shows only when the loader's fragment is present, and that fragment
                    // must implement app.campaign.ResultCallback.
                    if (loaderFragment != null) {
                        ((app.campaign.ResultCallback) loaderFragment).showProgress();
                    }
                    // TreeMap keeps the parameter keys in sorted order before they pass through
                    // InboxLoader.signRequest.
                    TreeMap params = new TreeMap<>();
                    params.put("cust_notification_id", id);
                    ContextProvider contextProvider = inboxLoader.holder;
                    TreeMap requestParams = InboxLoader.signRequest(params);
                    LPApiClient apiClient = new LPApiClient(null, 3);
                    VerifyStatusCallback callback = new VerifyStatusCallback(contextProvider, inboxLoader);
                    apiClient.service.deleteSingleMessage(requestParams, id).enqueue(callback);
                }
            }
            // Reset on every release, delete or not, so the next swipe starts unlocked.
            wrapper.swipeDirection = SwipeToDeleteCallback.SWIPE_DIRECTION_NONE;
            wrapper.lastViewHolder = null;
        }

        return false;
    }
}
