// Stand-in for SwipeBack (com.github.liuguangqiang.swipeback:library, not served by any registry):
// a frame whose content follows a drag in one direction (DragEdge) and reports how far it moved.
package com.liuguangqiang.swipeback;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class SwipeBackLayout extends FrameLayout {

    /** The direction the content is dragged towards; NONE turns dragging off. */
    public enum DragEdge {
        LEFT, TOP, RIGHT, BOTTOM, NONE
    }

    interface SwipeBackListener {
        /** How far the content has moved, as a share of the view's size (0..1). */
        void onViewPositionChanged(float fractionAnchor, float fractionScreen);

        void onSwipedAway();
    }

    private final int touchSlop;
    private DragEdge dragEdge = DragEdge.LEFT;
    private SwipeBackListener listener;
    private float downX, downY;
    private boolean dragging;

    public SwipeBackLayout(Context context) {
        super(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setDragEdge(DragEdge dragEdge) {
        this.dragEdge = dragEdge;
    }

    void setListener(SwipeBackListener listener) {
        this.listener = listener;
    }

    private boolean horizontal() {
        return dragEdge == DragEdge.LEFT || dragEdge == DragEdge.RIGHT;
    }

    /** Distance moved in the drag direction (never negative). */
    private float offset(MotionEvent ev) {
        switch (dragEdge) {
            case LEFT:
                return Math.max(0, downX - ev.getX());
            case RIGHT:
                return Math.max(0, ev.getX() - downX);
            case TOP:
                return Math.max(0, downY - ev.getY());
            case BOTTOM:
                return Math.max(0, ev.getY() - downY);
            default:
                return 0;
        }
    }

    private void move(float offset) {
        float size = horizontal() ? getWidth() : getHeight();
        float signed = dragEdge == DragEdge.LEFT || dragEdge == DragEdge.TOP ? -offset : offset;
        if (getChildCount() > 0) {
            if (horizontal())
                getChildAt(0).setTranslationX(signed);
            else
                getChildAt(0).setTranslationY(signed);
        }
        if (listener != null && size > 0)
            listener.onViewPositionChanged(offset / size, offset / size);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (dragEdge == DragEdge.NONE)
            return false;
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            downY = ev.getY();
            dragging = false;
        } else if (ev.getAction() == MotionEvent.ACTION_MOVE && offset(ev) > touchSlop) {
            dragging = true;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!dragging)
            return super.onTouchEvent(ev);
        float offset = offset(ev);
        if (ev.getAction() == MotionEvent.ACTION_MOVE) {
            move(offset);
        } else if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
            dragging = false;
            float size = horizontal() ? getWidth() : getHeight();
            if (size > 0 && offset > size / 2) {
                move(size);
                if (listener != null)
                    listener.onSwipedAway();
            } else {
                move(0);
            }
        }
        return true;
    }
}
