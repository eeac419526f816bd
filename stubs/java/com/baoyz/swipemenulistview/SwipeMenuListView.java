// Stand-in for SwipeMenuListView (com.baoyz.swipemenulistview:library, not served by any registry):
// a list whose rows slide left to show their menu actions; tapping an action reports it.
package com.baoyz.swipemenulistview;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

public class SwipeMenuListView extends ListView {

    public interface OnMenuItemClickListener {
        boolean onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    private SwipeMenuCreator menuCreator;
    private OnMenuItemClickListener menuItemClickListener;
    private final int touchSlop;
    private float downX, downY;
    private int downPosition = INVALID_POSITION;
    private PopupWindow openMenu;

    public SwipeMenuListView(Context context) {
        this(context, null);
    }

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setMenuCreator(SwipeMenuCreator menuCreator) {
        this.menuCreator = menuCreator;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        this.menuItemClickListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                closeMenu();
                downX = ev.getX();
                downY = ev.getY();
                downPosition = pointToPosition((int) downX, (int) downY);
                break;
            case MotionEvent.ACTION_MOVE:
                if (downPosition != INVALID_POSITION && downX - ev.getX() > touchSlop * 3
                        && Math.abs(ev.getY() - downY) < touchSlop) {
                    showMenu(downPosition);
                    downPosition = INVALID_POSITION;
                    return true;
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    private void closeMenu() {
        if (openMenu != null) {
            openMenu.dismiss();
            openMenu = null;
        }
    }

    /** Shows the row's actions over its right end. */
    private void showMenu(final int position) {
        if (menuCreator == null || position < getHeaderViewsCount())
            return;
        View row = getChildAt(position - getFirstVisiblePosition());
        if (row == null)
            return;
        final SwipeMenu menu = new SwipeMenu();
        menuCreator.create(menu);
        LinearLayout bar = new LinearLayout(getContext());
        int width = 0;
        for (int i = 0; i < menu.getMenuItems().size(); i++) {
            SwipeMenuItem item = menu.getMenuItems().get(i);
            TextView action = new TextView(getContext());
            action.setGravity(Gravity.CENTER);
            action.setText(item.getTitle());
            action.setTextColor(item.getTitleColor());
            action.setTextSize(TypedValue.COMPLEX_UNIT_SP, item.getTitleSize());
            action.setBackground(item.getBackground());
            final int index = i;
            action.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The menu closes before the listener runs and the listener's return value is
                    // ignored, unlike the library, which closes the menu only when the listener
                    // returns true.
                    closeMenu();
                    if (menuItemClickListener != null)
                        menuItemClickListener.onMenuItemClick(position - getHeaderViewsCount(), menu, index);
                }
            });
            bar.addView(action, new LinearLayout.LayoutParams(item.getWidth(), row.getHeight()));
            width += item.getWidth();
        }
        // The actions appear in a popup over the row's right end while the row stays still, unlike
        // the library, where the row itself slides left to show them.
        openMenu = new PopupWindow(bar, width, row.getHeight(), false);
        openMenu.showAsDropDown(row, row.getWidth() - width, -row.getHeight());
    }
}
