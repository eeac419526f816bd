/*
 * Shows search items in a full-width popup placed at the anchor view's vertical screen position.
 * showWindow loads the items into the RouteDestinationAdapter, then either opens the window sized
 * to its content or closes it when the list is empty. The context is held weakly, and getContext
 * throws once the context has been collected. After destroy the instance cannot be shown again.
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

import com.lanletor.routechooser.FrescoRCAdapter;
import com.lanletor.routechooser.RouteDestinationAdapter;
import com.belnevo.R;
import com.belnevo.smartsearch.IMetaItem;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.List;

public class SmartSearchPopupWindow {

    private WeakReference<Context> mWeakContext;
    private PopupWindow mPopupWindow;
    private RouteDestinationAdapter mAdapter;
    /**
     * Reused buffer for getLocationOnScreen; loc[1] receives the anchor's top edge in screen
     * pixels.
     */
    private int[] loc = new int[2];
    private OnItemClickListener listener;

    public SmartSearchPopupWindow(@NonNull Context context) {
        mWeakContext = new WeakReference<>(context);
        mPopupWindow = new PopupWindow(getContext());

        LayoutInflater inflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View contentView = inflater.inflate(R.layout.layout_smart_search_recycler_view, null, false);
        RecyclerView mRecyclerView = (RecyclerView) contentView.findViewById(R.id.lst_features);
        mAdapter = new RouteDestinationAdapter(getContext(), Collections.EMPTY_LIST);
        mAdapter.setOnItemClickListener(new FrescoRCAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder viewHolder, int position) {
                if (listener != null) {
                }
            }
        });

        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mRecyclerView.setAdapter(mAdapter);

        mPopupWindow.setContentView(contentView);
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
     * items must be non-null. Data is refreshed even while the window is open, but the position is
     * read only when it opens, so moving the anchor later does not move the window.
     */
    public void showWindow(View anchor, List<IMetaItem> items) {
        mAdapter.setData(items);

        if (items.size() > 0) {
            if (!mPopupWindow.isShowing()) {
                anchor.getLocationOnScreen(loc);

                mPopupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
                mPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
                mPopupWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
                // With NO_GRAVITY the offsets count from the screen's top-left, so an anchor whose
                // top is at y 300 puts the window's top at y 300.
                mPopupWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, 0, loc[1]);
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
     * Dismisses the window and drops the listener; the weak context reference is left as is.
     */
    public void destroy() {
        closeWindow();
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
