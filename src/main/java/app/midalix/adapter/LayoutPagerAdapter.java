/*
 * Feeds a ViewPager with pages built from a fixed list of layout resource ids. Each page is
 * inflated when the pager asks for it, added to the container, and removed again when destroyed.
 * The inflated view itself is returned as the page key, which is why isViewFromObject compares by
 * identity.
 */
package app.midalix.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import androidx.viewpager.widget.PagerAdapter;

public final class LayoutPagerAdapter extends PagerAdapter {
    public final Activity activity;
    public final ArrayList layoutIds;

    public LayoutPagerAdapter(Activity activity, ArrayList layoutIds) {
        this.activity = activity;
        // Copies the ids, so later edits to the caller's list cannot change getCount behind the
        // pager's back.
        this.layoutIds = new ArrayList();
        this.layoutIds.addAll(layoutIds);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        LayoutInflater inflater = (LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Elements must be Integer resource ids. The page is inflated unattached and then added
        // exactly once by the next line.
        View layout = inflater.inflate((int) this.layoutIds.get(position), container, false);
        container.addView(layout);
        return layout;

    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return this.layoutIds.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

}
