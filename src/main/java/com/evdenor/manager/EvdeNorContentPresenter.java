/*
 * Opens the message view activity for an in-app message, passing its content, URL and view type as
 * string extras on the launching intent.
 */
package com.evdenor.manager;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.evdenor.manager.iam.EvdeNorMessageAction;
import com.evdenor.manager.iam.EvdeNorMessageViewType;
import com.evdenor.manager.iam.ui.EvdeNorMessageViewActivity;

import java.net.URL;

class EvdeNorContentPresenter {
    private static final String TAG = "evdenor";
    private Context mContext;

    public EvdeNorContentPresenter(Context context) {
        Log.d(TAG, "CP init");
        mContext = context;
    }

    protected void showMessageView(EvdeNorMessageAction messageAction) {
        showMessageView(messageAction.getContent(), messageAction.getUrl(), messageAction.getViewType());
    }

    protected void showMessageView(String content, URL url, EvdeNorMessageViewType type) {
        Log.d(TAG, "CP showMessageView: " + content + ", " + url + ", " + type);
        Intent messageViewIntent = new Intent(mContext, EvdeNorMessageViewActivity.class);
        // NEW_TASK lets the start work from a context that is not an Activity, such as the
        // application; NO_HISTORY and EXCLUDE_FROM_RECENTS keep the message off the back stack and
        // the recents list.
        messageViewIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        messageViewIntent.putExtra("content", content);
        // A null URL becomes a null extra, but the type must be non-null or toString throws.
        messageViewIntent.putExtra("url", (url != null) ? url.toString() : null);
        messageViewIntent.putExtra("type", type.toString());
        mContext.startActivity(messageViewIntent);
    }
}
