/*
 * attach() must come before any touch handling, because until then content is null and the frame
 * intercepts nothing. onInterceptTouchEvent records the finger's start and decides when a downward
 * drag takes over. After that, onTouchEvent turns the finger's distance into a vertical offset of
 * the content and a state. Between events the two methods share downY and dragging. The listener
 * is told of every offset change and of each change of state.
 */
package com.evveria.views;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Pull-to-refresh frame: attach() wraps a view; pulling it down past its top shows the header
 * space (STATE_SHOW, then STATE_OVER past the threshold); letting go over the threshold holds it
 * there (STATE_FIT_EXTRAS) until resetState(), otherwise it springs back (STATE_FIT_CONTENT).
 */
public class BounceScroller extends FrameLayout {

    public enum State {
        STATE_FIT_CONTENT, STATE_SHOW, STATE_OVER, STATE_FIT_EXTRAS
    }

    private static final float THRESHOLD_DP = 64;
    private final int touchSlop;
    private final float threshold;
    private View content;
    private BounceListener listener;
    private boolean headerEnabled = true;
    private boolean footerEnabled;
    private float downY;
    private boolean dragging;
    private State state = State.STATE_FIT_CONTENT;

    public BounceScroller(Context context) {
        super(context);
        // The finger must move down more than this many pixels before the drag starts, so taps and
        // small moves still reach the content.
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // 64dp converted to pixels; at a density of 2 the threshold is 128px.
        threshold = THRESHOLD_DP * context.getResources().getDisplayMetrics().density;
    }

    public BounceScroller setListener(BounceListener listener) {
        this.listener = listener;
        return this;
    }

    public BounceScroller enableHeader(boolean enable) {
        headerEnabled = enable;
        return this;
    }

    public BounceScroller enableFooter(boolean enable) {
        footerEnabled = enable;
        return this;
    }

    /** Puts this frame where the view was in its parent, with the view inside. */
    public void attach(View view) {
        content = view;
        // With no parent the frame does not place itself, and the caller has to add it to a
        // layout.
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null) {
            int index = parent.indexOfChild(view);
            ViewGroup.LayoutParams params = view.getLayoutParams();
            parent.removeView(view);
            // The frame takes the view's old index and layout params, so it fills the same slot
            // the view had.
            parent.addView(this, index, params);
        }
        addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void resetState() {
        setOffset(0);
        setState(State.STATE_FIT_CONTENT);
    }

    private void setState(State newState) {
        // Only a real change is reported, so moving within one band does not call onState again.
        if (state != newState) {
            state = newState;
            if (listener != null)
                listener.onState(true, state);
        }
    }

    private void setOffset(float offset) {
        // Translation moves only where the content is drawn, not its layout, so putting the offset
        // back to 0 restores it exactly.
        content.setTranslationY(offset);
        if (listener != null)
            listener.onOffset(true, (int) offset);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // With the header off or nothing attached, every touch goes on to the children.
        if (!headerEnabled || content == null)
            return false;
        // Each gesture starts fresh: a new down clears any earlier drag.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
            dragging = false;
        } else if (ev.getAction() == MotionEvent.ACTION_MOVE && !content.canScrollVertically(-1)
                && ev.getY() - downY > touchSlop) {
            // The drag begins only when the content is already at its top (it cannot scroll up)
            // and the finger has moved down past the slop.
            dragging = true;
        }
        // Once this returns true, the rest of the gesture goes to onTouchEvent.
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!dragging)
            return super.onTouchEvent(ev);
        // The offset is half the finger's travel and never below 0; for example, from downY 100 to
        // y 400 it is 150px, and a finger above its start gives 0.
        float offset = Math.max(0, (ev.getY() - downY) / 2);
        switch (ev.getAction()) {
            case MotionEvent.ACTION_MOVE:
                setOffset(offset);
                // With a 128px threshold, an offset of 150 gives STATE_OVER and an offset of 100
                // gives STATE_SHOW.
                setState(offset >= threshold ? State.STATE_OVER : State.STATE_SHOW);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                // The release position decides the result: past the threshold the content is held
                // at exactly the threshold until resetState(), otherwise it returns to 0.
                if (offset >= threshold) {
                    setOffset(threshold);
                    setState(State.STATE_FIT_EXTRAS);
                } else {
                    resetState();
                }
                return true;
            default:
                return true;
        }
    }
}
