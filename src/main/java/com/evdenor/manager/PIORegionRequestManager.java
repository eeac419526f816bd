/*
 * Sends region event payloads as JSON POST requests to the configured geofence/beacon URL through
 * the base request manager. Each request is tagged with a CSV of region id and event type; that
 * tag returns on the response and routes the result, and it also keys the stored payload so a 429
 * can be resent. Retries wait CommonUtils.getWaitTime on a background thread, then resend from the
 * main looper. The retry counter is shared by all requests and reset by any success. init must run
 * before registerCompletionListener.
 */
package com.evdenor.manager;

import android.content.Context;

import com.evdenor.manager.utils.CommonUtils;
import com.evdenor.manager.utils.EvdeNorHttpRequestType;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * {@hide}
 *
 */

class PIORegionRequestManager extends PIORequestManager
{
    /**
     * Used to read the manager's configuration when building the request URL.
     */
    private Context mContext;
    private List<PIORegionRequestCompletionListener> mCompletionListeners;
    /**
     * The last payload sent. A 429 retry falls back to it when the request's own payload is not known.
     */
    private String mPayloadInfo;
    /**
     * Keyed by the request tag. Two sends for the same region and event type share a key, so the
     * second overwrites the stored payload of the first.
     */
    private final Map<String, String> mPendingPayloads = Collections.synchronizedMap(new HashMap<String, String>());
    /**
     * One counter for all requests, so a 429 on one region adds to the retry budget used by every
     * other region.
     */
    private AtomicInteger mRetryCount;
    /**
     * Bound to the main looper, so delayed resends run on the main thread.
     */
    private Handler mThreadHandler;

    /**
     * Creates the listener list that registerCompletionListener needs; registrations made before
     * this are dropped.
     */
    @Override
    public void init(Context context)
    {
        super.init(context);

        this.mContext = context;
        if (mCompletionListeners == null)
        {
            mCompletionListeners = new ArrayList<PIORegionRequestCompletionListener>();
        }

        mRetryCount = new AtomicInteger();
        mRetryCount.set(0);

        mThreadHandler = new Handler(Looper.getMainLooper());
    }

    void registerCompletionListener(PIORegionRequestCompletionListener completionListener)
    {
        if(mCompletionListeners == null)
        {
            // call init first
            PIOLogger.v("PIOCRReqM rCL call init first");
            return;
        }

        if (!mCompletionListeners.contains(completionListener))
        {
            mCompletionListeners.add(completionListener);
        }
    }

    @Override
    public void onConnectivityChanged(boolean connected)
    {
    }

    @Override
    protected String getRequestUrl()
    {
        return EvdeNorConfigurationManager.INSTANCE.getURLForRequestType(EvdeNorHttpRequestType.TYPE_GEOFENCE_BEACON, EvdeNorManager.getInstance(mContext).getConfig());
    }

    /**
     * When the URL is empty, nothing is sent, no payload is stored and no listener is ever called
     * for this event.
     */
    void sendRequest(String payloadInfo, String regionId, PIORegionEventType regionEventType)
    {
        String httpRequestUrl = getRequestUrl();
        // Updated before the URL check, so it holds the latest payload even when nothing was sent.
        mPayloadInfo = payloadInfo;

        PIOLogger.d("PIORRM sR url ::" + httpRequestUrl);
        PIOLogger.d("PIORRM sR payloadInfo ::" + payloadInfo);

        if (!TextUtils.isEmpty(httpRequestUrl))
        {
            Map<String, String> params = new HashMap<String, String>();
            params.put("httpRequestUrl", httpRequestUrl);
            params.put("payload", payloadInfo);
            params.put("httpRequestHeaderAccept", "application/json");
            params.put("httpRequestContentType", "application/json;charset=utf-8");
            params.put("httpRequestType", "POST");
            // For example, region "f1" with a beacon entry gives a two-field CSV, which onResponse
            // splits back into the id and the event type.
            String extraData = CommonUtils.toCSV(new String[]{regionId, regionEventType.toString()});
            mPendingPayloads.put(extraData, payloadInfo);
            params.put("httpRequestExtraData", extraData);
            send(params);
        }
    }

    @Override
    public void onResponse(PIOInternalResponse response)
    {
        if(response != null && mCompletionListeners != null)
        {
            // Removed once per response, before the listener loop, so every listener and any retry
            // share this one lookup.
            String payloadInfo = mPendingPayloads.remove(response.getExtra());
            boolean retryScheduled = false;
            for(PIORegionRequestCompletionListener listener: mCompletionListeners)
            {
                String regionId = null;
                PIORegionEventType regionEventType = null;

                if(!TextUtils.isEmpty(response.getExtra()))
                {
                    // Anything other than exactly two fields leaves regionId and the event type
                    // null for listeners.
                    String[] data = CommonUtils.csvToArray(response.getExtra());

                    if(data != null && data.length == 2)
                    {
                        regionId = data[0];
                        String str = data[1];
                        if(str.startsWith("$"))
                        {
                            str = str.substring(1);
                        }
                        // valueOf throws IllegalArgumentException if the text is not a constant
                        // name.
                        regionEventType = PIORegionEventType.valueOf(str);
                    }
                }

                // 200 and 202 count as success. 429 schedules a retry while the limit allows, and
                // any other code is reported as an error.
                if(response.getResponseCode() != HttpURLConnection.HTTP_OK && response.getResponseCode() != HttpURLConnection.HTTP_ACCEPTED)
                {
                    PIOLogger.v("PIORReqM oF " + response.getResponse());

                    // Once a retry is scheduled for this response, later listeners also skip, so
                    // no listener hears about the 429.
                    if(response.getResponseCode() == 429 && (retryScheduled || mRetryCount.get() <= 3))
                    {
                        if(!retryScheduled)
                        {
                            retryFetch(payloadInfo != null ? payloadInfo : mPayloadInfo, regionId, regionEventType);
                            retryScheduled = true;
                        }
                        // No callback happens for a retried 429. retryFetch runs once per response.
                        continue;
                    }
                    else
                    {
                        PIORegionException.ERROR_INVALID_RESPONSE_STATUS.setErrorDescription("Error Response: " + response.getResponse());
                        listener.onRegionRequestComplete(response, regionId, regionEventType, PIORegionException.ERROR_INVALID_RESPONSE_STATUS);
                    }
                }
                else
                {
                    PIOLogger.v("PIORReqM oS " + response.getResponse());
                    // Any success resets the shared counter, restoring the full retry budget for
                    // later 429s.
                    mRetryCount.set(0);
                    listener.onRegionRequestComplete(response, regionId, regionEventType, null);
                }
            }
        }
    }

    private void retryFetch(final String finalPayloadInfo, final String regionId, final PIORegionEventType regionEventType)
    {
        // Retries are allowed while the count is 0 to 3, so up to four until a success sets it back
        // to 0. incrementAndGet passes 1 to 4 to getWaitTime. After that onResponse reports a 429 as
        // an error.
        if(mRetryCount.get() <= 3)
        {
            // The counter is incremented inside the new thread, so a second 429 arriving before
            // that thread runs still sees the old count.
            new Thread(new Runnable()
            {
                @Override
                public void run()
                {
                    final long waitTime = CommonUtils.getWaitTime(mRetryCount.incrementAndGet());
                    PIOLogger.d("PIORRM rF waiting " + waitTime + "...");
                    mThreadHandler.postDelayed(new Runnable()
                    {
                            @Override
                            public void run()
                            {
                                // The resend goes through sendRequest again, so it is re-tagged
                                // and its payload stored again for any further retry.
                                sendRequest(finalPayloadInfo, regionId, regionEventType);
                            }
                        }, waitTime);
                }
            }).start();
        }
    }
}
