// Stand-in for loopingviewpager (com.asksira.android:loopingviewpager, not served by any registry):
// a pager adapter over a list; when infinite, the last and first items are repeated at the ends so
// the pager can wrap around.
package com.asksira.loopingviewpager;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

public abstract class LoopingPagerAdapter<T> extends PagerAdapter {
    protected Context context;
    protected ArrayList<T> itemList;
    protected boolean isInfinite;

    public LoopingPagerAdapter(Context context, ArrayList<T> itemList, boolean isInfinite) {
        this.context = context;
        this.itemList = itemList;
        this.isInfinite = isInfinite;
    }

    protected abstract View inflateView(int viewType, int listPosition);

    protected abstract void bindView(View convertView, int listPosition, int viewType);

    /** The list position shown at a pager position. */
    private int listPosition(int position) {
        int size = itemList.size();
        if (!isInfinite || size <= 1)
            return position;
        return ((position - 1) % size + size) % size;
    }

    @Override
    public int getCount() {
        int size = itemList == null ? 0 : itemList.size();
        return isInfinite && size > 1 ? size + 2 : size;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        int listPosition = listPosition(position);
        View view = inflateView(0, listPosition);
        bindView(view, listPosition, 0);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
