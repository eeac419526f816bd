package com.evveria.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

/**
 * A suggestion list placed inside a scrolling form: while the finger is on it, the list and not the
 * form scrolls. setChildId names the list (its own id) for that check.
 */
public class CustomListView extends ListView {
    private int childId;

    public CustomListView(Context context) {
        super(context);
    }

    public CustomListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setChildId(int id) {
        childId = id;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (getId() == childId && getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(ev.getAction() != MotionEvent.ACTION_UP
                    && ev.getAction() != MotionEvent.ACTION_CANCEL);
        }
        return super.onTouchEvent(ev);
    }
}
