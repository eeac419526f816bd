/*
 * Fades the whole list in when a group is expanded, and gives adapters a base class that sends the
 * framework's child-row calls to two abstract methods. expandGroupWithAnimation starts an alpha
 * animation on the list view itself and then expands the group. collapseGroupWithAnimation only
 * collapses it.
 */
package com.evveria.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;

/**
 * An expandable list whose groups open and close with their rows fading in. Adapters give their
 * rows through getRealChildView/getRealChildrenCount.
 */
public class AnimatedExpandableListView extends ExpandableListView {
    private static final long FADE_MS = 250;

    public AnimatedExpandableListView(Context context) {
        super(context);
    }

    public AnimatedExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean expandGroupWithAnimation(int groupPos) {
        // The fade covers the whole list, not only the new rows, and runs from fully transparent
        // to opaque over FADE_MS.
        AlphaAnimation fade = new AlphaAnimation(0f, 1f);
        fade.setDuration(FADE_MS);
        startAnimation(fade);
        // The fade starts before the group expands, so the rows added by the expansion appear
        // while it runs.
        return expandGroup(groupPos);
    }

    public boolean collapseGroupWithAnimation(int groupPos) {
        return collapseGroup(groupPos);
    }

    public static abstract class AnimatedExpandableListAdapter extends BaseExpandableListAdapter {
        public abstract View getRealChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent);

        public abstract int getRealChildrenCount(int groupPosition);

        /**
         * Marked final so that subclasses supply rows only through getRealChildView and
         * getRealChildrenCount.
         */
        @Override
        public final View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            return getRealChildView(groupPosition, childPosition, isLastChild, convertView, parent);
        }

        @Override
        public final int getChildrenCount(int groupPosition) {
            return getRealChildrenCount(groupPosition);
        }
    }
}
