/*
 * Single-instance hub that forwards each tracked event name to every registered listener, in
 * registration order, and makes random event ids.
 */
package com.evdenor.manager;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

enum EvdeNorEventManager {

    INSTANCE;

    public interface EvdeNorEventListener {

        public  void onEventTracked(Context context, String eventName);
    }

    private static final String TAG = "evdenor";

    /**
     * Null until the first registration, so trackEvent reaches no one before that.
     */
    private List<EvdeNorEventListener> mCallbackList;

    public void trackEvent(Context context, String eventName){

        Log.d(TAG, "EM trackEvent");

        if(mCallbackList!=null){

            Log.d(TAG, "mCallbackList not null");

            for (EvdeNorEventListener callback : mCallbackList) {

                // Listeners run one after another on the caller's thread.
                callback.onEventTracked(context, eventName);
            }
        }
    }

    /** A new id for each event sent. */
    public String generateEventID() {
        return java.util.UUID.randomUUID().toString();
    }

    public void registerEvdeNorEventListener(EvdeNorEventListener evdeNorEventListener){

        Log.d(TAG, "EM registerEvdeNorEventListener");

        if(mCallbackList==null){

            mCallbackList =  new ArrayList<EvdeNorEventListener>();
        }

        // Duplicates are kept: a listener added twice gets each event twice, and one unregister
        // call removes just one copy.
        mCallbackList.add(evdeNorEventListener);
    }

    public void unregisterEvdeNorEventListener(EvdeNorEventListener evdeNorEventListener){

        if(mCallbackList!=null){

            mCallbackList.remove(evdeNorEventListener);
        }

    }
}
