/*
 * Base RecyclerView adapter that holds its Context only weakly and leaves storing and invoking the
 * item-click listener to subclasses.
 */
package com.lanletor.routechooser;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.lang.ref.WeakReference;

public abstract class FrescoRCAdapter extends RecyclerView.Adapter {

    private final WeakReference<Context> ctx; // keep a weakreference to the context

    public FrescoRCAdapter(Context context) {
        ctx = new WeakReference<>(context);
    }

    /**
     * Returns null once the Context has been garbage collected, so callers should check the result
     * before use.
     */
    public Context getContext() {
        return ctx.get();
    }

    public interface OnItemClickListener {
        void onItemClick(View view, RecyclerView.ViewHolder viewHolder, int position);
    }

    public abstract void setOnItemClickListener(OnItemClickListener onItemClickListener);

}
