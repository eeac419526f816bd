/*
 * Shows search items in a full-width popup list and reports which item the user taps. showWindow
 * fills the RouteDestinationAdapter and opens the window when there is at least one item, or
 * closes it when the list is empty. A tap sets MapSmartSearchPresenter.isSelected and passes the
 * tapped IMetaItem to the registered listener. The layout's myLocationButton is published through
 * a static field, which destroy clears only if it still refers to this window's button.
 */
package com.lanletor.widgets;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lanletor.routechooser.FrescoRCAdapter;
import com.lanletor.routechooser.PostItemDecorator;
import com.lanletor.routechooser.RouteDestinationAdapter;
import com.belnevo.R;
import com.belnevo.activities.HomeActivity;
import com.belnevo.helpers.Helpers;
import com.belnevo.smartsearch.IMetaItem;
import com.belnevo.smartsearch.MapSmartSearchPresenter;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.List;

public class RecyclerPopupWindow {

    /**
     * Held weakly so the window does not keep the context alive; getContext throws once it has
     * been collected.
     */
    private WeakReference<Context> mWeakContext;
    private PopupWindow mPopupWindow;
    private RouteDestinationAdapter mAdapter;
    private int[] loc = new int[2];
    private OnItemClickListener listener;
    /**
     * Static, so every instance shares it and the most recently constructed window's button wins.
     */
    public static TextView myLocationButton;

    public RecyclerPopupWindow(@NonNull Context context) {
        mWeakContext = new WeakReference<>(context);
        mPopupWindow = new PopupWindow(getContext());

        LayoutInflater inflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View contentView = inflater.inflate(R.layout.layout_recycler_view, null, false);
        myLocationButton=(TextView) contentView.findViewById(R.id.myLocationButton);
        RecyclerView mRecyclerView = (RecyclerView) contentView.findViewById(R.id.lst_features);

        mAdapter = new RouteDestinationAdapter(getContext(), Collections.EMPTY_LIST);
        mAdapter.setOnItemClickListener(new FrescoRCAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder viewHolder, int position) {
                // With no listener a tap does nothing and isSelected stays unchanged.
                if (RecyclerPopupWindow.this.listener != null) {
                    MapSmartSearchPresenter.isSelected=true;
                    RecyclerPopupWindow.this.listener.onItemClick(mAdapter.getItem(position));
                }
            }
        });

        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mRecyclerView.addItemDecoration(new PostItemDecorator(ContextCompat.getDrawable(
                getContext(), R.drawable.list_divider), false));
        mRecyclerView.setAdapter(mAdapter);

        mPopupWindow.setContentView(contentView);
        // Outside touches dismiss the window because a background is set below. Not being
        // focusable leaves key input with the underlying window.
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setFocusable(false);
        mPopupWindow.setBackgroundDrawable(ContextCompat.getDrawable(
                getContext(), R.color.transparent));
        mPopupWindow.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    private Context getContext() {
        Context context = mWeakContext.get();
        if (context == null) {
            throw new NullPointerException("Context can not be null!");
        }

        return context;
    }

    /**
     * items must be non-null. The list is refreshed even while the window is open, but height and
     * position are set only when it opens.
     */
    public void showWindow(View anchor, List<IMetaItem> items) {
        mAdapter.setData(items);

        if (items.size() > 0) {
            if (!mPopupWindow.isShowing()) {
                anchor.getLocationOnScreen(loc);

                mPopupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
                mPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
                // The window opens at a fixed y of 800 from the screen's top-left. Its height is
                // HomeActivity.height minus the pixel value that Helpers.convertDpToPixel returns
                // for 200; loc is filled but not used for placement.
                mPopupWindow.setHeight(HomeActivity.height- Helpers.convertDpToPixel(200f));
                mPopupWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, 0, 800);

            }
        } else {
            closeWindow();
        }
    }

    public void closeWindow() {
        if (mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
        }
    }

    /**
     * After destroy the instance cannot be shown again, because mPopupWindow is null. The identity
     * check keeps it from clearing another instance's button.
     */
    public void destroy() {
        closeWindow();
        if (myLocationButton == mPopupWindow.getContentView().findViewById(R.id.myLocationButton)) {
            myLocationButton = null;
        }
        this.listener = null;
        this.mPopupWindow = null;
    }

    /*
    * Interface to listen item click event
    * */
    public interface OnItemClickListener {
        void onItemClick(IMetaItem item);
    }
}
