/*
 * Fetches the messages for one Message Center with an HTTP GET on a background thread, turns the
 * JSON reply into PIOMCMessage objects and reports the outcome to a listener. doInBackground
 * builds the URL from the configuration manager plus the center name. getResult sends the request
 * and retries on status 500 or 429 with growing sleeps, and parseResult maps the "messages" array.
 * Failures found in the background go through notifyMessageListener, which sets mFailureReported
 * and posts onFailure to the main thread. A null result then keeps onPostExecute from also calling
 * onSuccess. The retry count and the failure flag live in the task instance, so each fetch uses a
 * new task.
 */
package com.evdenor.manager.messagecenter;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.evdenor.manager.EvdeNorConfig;
import com.evdenor.manager.EvdeNorConfigurationManager;
import com.evdenor.manager.utils.CommonUtils;
import com.evdenor.manager.utils.EvdeNorHttpRequestType;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The task that is responsible for handling the Request and Response mechanism for the Message Center.
 * It uses HttpURLConnection to make URL connection, parse the response and perform retry if necessary.
 */
class PIOMCMessageHandlerTask extends AsyncTask<Void, Void, List<PIOMCMessage>> {
    /**
     * Keys read from each object in the reply's "messages" array.
     */
    private final String JSON_KEY_MC_ICONURL = "icon_url";
    private final String JSON_KEY_MC_RICHMSGURL = "richmessage_url";
    private final String JSON_KEY_MC_SUBJECT = "subject";
    private final String JSON_KEY_MC_EXPIRY = "expiry_ts";
    private final String JSON_KEY_MC_DEEPLINKURL = "deeplink_url";
    private final String JSON_KEY_MC_RICHMSGHTML= "richmessage_html";
    private final String JSON_KEY_MC_SENT = "sent_ts";
    private final String JSON_KEY_MC_ID = "id";
    private final String JSON_KEY_MC_MESSAGE = "message";
    private final String JSON_KEY_MC_MCNAME = "message_center_name";

    /**
     * Passed only to setConnectTimeout, so it bounds connecting but not reading the body.
     */
    private static final int REQUEST_TIMEOUT = 30 * 1000;
    /**
     * Waits grow as 2^n seconds, and 2^14 s already exceeds the 14400 s cap. So retries 1 to 13
     * wait 2 s up to 8192 s, and retries 14 to 23 wait 4 h each, about 44.5 h in the worst case.
     */
    private static final int MAX_RETRIES = 23;
    private static final long MAX_WAIT_INTERVAL = 1000 * 60 * 60 * 4;

    /**
     * Shared by the recursive getResult calls and never reset, so MAX_RETRIES limits the whole
     * fetch.
     */
    private int mRequestRetries;
    /**
     * Set only when a failure is reported to a non-null listener. doInBackground reads it to skip
     * parsing after getResult has already reported.
     */
    private boolean mFailureReported;
    private String mMessageCenterName;

    private Context mContext;
    private EvdeNorConfig mEvdeNorConfig;
    private PIOMCMessageListener mMessageListener;

    /**
     * Parameterized Constructor
     * @param context Context that is used to Get information which is needed
     *                to prepare the request URL
     * @param evdeNorConfig The config parameters required to prepare the request URL
     * @param messageCenterName The Message Center name for which the Message Request
     *                          is being performed
     * @param messageListener The listener that is to be called to provide callback
     *                        on success and on failure
     */
    PIOMCMessageHandlerTask(final Context context, final EvdeNorConfig evdeNorConfig,
                            final String messageCenterName, final PIOMCMessageListener messageListener) {

        this.mContext = context;
        this.mEvdeNorConfig = evdeNorConfig;
        this.mMessageCenterName = messageCenterName;
        this.mMessageListener = messageListener;

        mRequestRetries = 0;
    }

    @Override
    protected List<PIOMCMessage> doInBackground(final Void... voids) {
        final String request = EvdeNorConfigurationManager.INSTANCE.getURLForRequestType(mContext,
                EvdeNorHttpRequestType.TYPE_MESSAGE_CENTER, mEvdeNorConfig);

        if (!TextUtils.isEmpty(request)) {
            if(TextUtils.isEmpty(mMessageCenterName)) {
                // A null name becomes "" so the URL does not end in the text "null", and callbacks
                // receive "".
                mMessageCenterName = "";
            }
            // The name is appended as is, with no separator or encoding: a base "B" and name
            // "promo" request "Bpromo".
            final String result = getResult(request + mMessageCenterName);
            // A status failure that getResult has already reported is not reported again as empty.
            return mFailureReported ? null : parseResult(result);
        } else {
            // An empty base URL fails at once. The null return stops onPostExecute from reporting
            // success.
            notifyMessageListener(false, null, PIOMCMessageError.ERROR_INVALID_URL);
            return null;
        }
    }

    /**
     * Returns the body text only for status 200 and null in every other case. A retry calls this
     * method again and passes the inner result up.
     */
    private String getResult(final String request) {
        Log.d("evdenor", "PIOMCMHT gR " + request);

        String result = null;

        try {
            final URL url = new URL(request);

            final HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setRequestProperty("Content-Type", "application/json");
            urlConnection.setRequestProperty("Accept", "application/json");
            urlConnection.setConnectTimeout(REQUEST_TIMEOUT);
            urlConnection.setRequestMethod("GET");

            // This call sends the request. A network failure here goes straight to the catch
            // block.
            final int responseCode = urlConnection.getResponseCode();
            Log.d("evdenor", "PIOMCMH " + responseCode);

            switch (responseCode) {
                case HttpURLConnection.HTTP_OK:
                    // Only 200 is read; other 2xx codes such as 204 fall to the default case and
                    // are reported as an invalid status.
                    InputStream in = new BufferedInputStream(urlConnection.getInputStream());
                    result = convertInputStreamToString(in);
                    break;

                // Server error or too many requests: retry with exponential back-off
                case HttpURLConnection.HTTP_INTERNAL_ERROR:
                // 429 is written as a literal because HttpURLConnection defines no constant for
                // it.
                case 429:
                    if (mRequestRetries < MAX_RETRIES) {
                        mRequestRetries = mRequestRetries + 1;
                        Log.d("evdenor", "PIOMCMHT Retry.. " + mRequestRetries);
                        // For example, the third retry gives 2^3 * 1000 = 8000 ms, well under the
                        // cap.
                        final long waitTime = getWaitTime(mRequestRetries);
                        long boundTime = Math.min(waitTime, MAX_WAIT_INTERVAL);
                        Log.d("evdenor", "PIOMCMHT Waiting.. " + boundTime);
                        // Sleeps on the task's worker thread, so this fetch blocks that thread for
                        // the whole wait.
                        Thread.sleep(boundTime);
                        result = getResult(request);
                    } else {
                        // Reached after 23 retries. result stays null, and the flag set here makes
                        // doInBackground skip parsing.
                        notifyMessageListener(false, null, PIOMCMessageError.ERROR_MAX_RETRY_COUNT_REACHED);
                    }
                    break;
                default:
                    Log.d("evdenor", "DEF:: "+responseCode+": "+ urlConnection.getResponseMessage());
                    // Any other status, including redirects and 4xx codes other than 429, is
                    // reported once and gives a null result.
                    notifyMessageListener(false, null, PIOMCMessageError.ERROR_INVALID_RESPONSE_STATUS);
                    break;
            }

        } catch (final IOException | InterruptedException exception) {
            // These errors are only printed, with no failure reported. doInBackground then passes
            // null to parseResult, which reports ERROR_EMPTY_RESPONSE.
            exception.printStackTrace();
        }

        return result;
    }

    /**
     * Returns a list that may be empty when "messages" is an empty array; that case still counts
     * as success. It returns null only after it has reported a failure, or when the task is
     * cancelled.
     */
    private List<PIOMCMessage> parseResult(final String result) {
        final List<PIOMCMessage> piomcMessagesList = new ArrayList<>();
        if (!TextUtils.isEmpty(result)) {
            printToLog(result);
            try {
                final JSONObject responseObject = new JSONObject(result);
                final JSONArray messageArray = responseObject.optJSONArray("messages");

                if (messageArray != null) {
                    for (int index = 0; index < messageArray.length(); index++) {
                        // Cancelling stops the loop and returns null without any callback.
                        if(this.isCancelled()){
                            return null;
                        }
                        PIOMCMessage message;
                        final JSONObject messageObject = messageArray.optJSONObject(index);
                        // A JSON null for icon_url becomes a Java null here. The other optString
                        // calls return "" for a missing key, and the checks below also treat the
                        // text "null" as absent.
                        final String iconUrl = messageObject.isNull(JSON_KEY_MC_ICONURL) ? null : messageObject.optString(JSON_KEY_MC_ICONURL);
                        final String richMessageUrl = messageObject.optString(JSON_KEY_MC_RICHMSGURL);
                        final String subject = messageObject.optString(JSON_KEY_MC_SUBJECT);
                        final String expiryTimestamp = messageObject.optString(JSON_KEY_MC_EXPIRY);
                        final String deepLinkUrl = messageObject.optString(JSON_KEY_MC_DEEPLINKURL);
                        final String richMessage = messageObject.optString(JSON_KEY_MC_RICHMSGHTML);
                        final String messageId = messageObject.optString(JSON_KEY_MC_ID);
                        final String sentTimestamp = messageObject.optString(JSON_KEY_MC_SENT);
                        final String messageBody = messageObject.optString(JSON_KEY_MC_MESSAGE);
                        final String messageCenterName = messageObject.optString(JSON_KEY_MC_MCNAME);

                        message = new PIOMCMessage();
                        message.setId(messageId);
                        message.setMessage(messageBody);
                        message.setSubject(subject);

                        // Each optional field is set only when it is non-empty and not "null" in
                        // any letter case, so otherwise the field stays null.
                        if (!TextUtils.isEmpty(iconUrl) && !"null".equalsIgnoreCase(iconUrl)) {
                            message.setIconUrl(iconUrl);
                        }

                        if (!TextUtils.isEmpty(richMessage) && !"null".equalsIgnoreCase(richMessage)) {
                            message.setRichMessageHtml(richMessage);
                        }

                        if (!TextUtils.isEmpty(richMessageUrl) && !"null".equalsIgnoreCase(richMessageUrl)) {
                            message.setRichMessageUrl(richMessageUrl);
                        }

                        if (!TextUtils.isEmpty(deepLinkUrl) && !"null".equalsIgnoreCase(deepLinkUrl)) {
                            message.setDeeplinkUrl(deepLinkUrl);
                        }

                        // A trailing "Z" becomes an explicit offset, for example "10:15:30Z"
                        // becomes "10:15:30+00:00", before parsing with the pattern.
                        final String sentTSString = sentTimestamp.replaceAll("Z$", "+00:00");

                        // The sent time is parsed with no emptiness check. A ParseException from
                        // either date fails the whole batch with ERROR_INVALID_PAYLOAD, not just
                        // this entry.
                        final Date sentTimestampDate = CommonUtils.getDate(sentTSString, "yyyy-MM-dd'T'HH:mm:ssz");
                        message.setSentTimestamp(sentTimestampDate);

                        if (!TextUtils.isEmpty(expiryTimestamp) && !"null".equalsIgnoreCase(expiryTimestamp)) {
                            final String expTSString = expiryTimestamp.replaceAll("Z$", "+00:00");
                            final Date expiryTimestampDate = CommonUtils.getDate(expTSString, "yyyy-MM-dd'T'HH:mm:ssz");
                            message.setExpiryTimestamp(expiryTimestampDate);
                        }

                        // The name comes from each entry in the reply, not from the name used in
                        // the request.
                        message.setMessageCenterName(messageCenterName);

                        piomcMessagesList.add(message);
                    }
                } else {
                    // A reply without a "messages" array is reported as an empty response, not as
                    // a bad payload.
                    notifyMessageListener(false, null, PIOMCMessageError.ERROR_EMPTY_RESPONSE);
                    return null;
                }

            } catch (final JSONException | ParseException exception) {
                exception.printStackTrace();
                // Malformed JSON and unparsable dates both end here.
                notifyMessageListener(false, null, PIOMCMessageError.ERROR_INVALID_PAYLOAD);
                return null;
            }

        } else {
            notifyMessageListener(false, null, PIOMCMessageError.ERROR_EMPTY_RESPONSE);
            return null;
        }

        // Entries keep the order of the JSON array.
        return piomcMessagesList;
    }

    /**
     * The success path is called from onPostExecute, which already runs on the main thread, so
     * onSuccess is called directly. The failure path runs in doInBackground and must post to the
     * main looper.
     */
    private void notifyMessageListener(boolean success, final List<PIOMCMessage> messages, final PIOMCMessageError error){
        if (mMessageListener != null) {
            if (success) {
                mMessageListener.onSuccess(mMessageCenterName, messages);
            } else {
                // Set before posting, on the worker thread, so doInBackground sees it as soon as
                // getResult or parseResult returns.
                mFailureReported = true;
                // Failures are found in doInBackground, so they are handed to the main thread,
                // where onSuccess is called too.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        mMessageListener.onFailure(mMessageCenterName,error);
                    }
                });
            }
        }
    }

    /**
     * This method is used to read the InputStream and convert it to String which can be used
     * to parse the response of the Request in JSON format.
     *
     * @param inputStream The InputStream which is received from the URL Connection response
     * @return The converted String response
     * @throws IOException Thrown if InputStream is unable to get read
     */
    private String convertInputStreamToString(final InputStream inputStream) throws IOException {
        // Rejoins lines with "\n", so the result gains a trailing newline and "\r\n" endings
        // become "\n", which does not affect JSON parsing.
        final BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));

        final StringBuilder result = new StringBuilder();
        String line;

        while ((line = bufferedReader.readLine()) != null) {
            result.append(line).append("\n");
        }
        inputStream.close();

        return result.toString();
    }

    /**
     * This method is used to get the waiting time in multiples of 1000 based on the retry count
     *
     * @param retryCount The retry count for which the waiting time is to be calculated
     * @return The waiting time in milliseconds
     */
    private long getWaitTime(final int retryCount) {
        // The cast applies to the power before the multiply, which is done in long: retry 1 gives
        // 2000 ms, and retry 23 gives 8388608000 ms, which is beyond int range and is then capped
        // by the caller.
        return (long) Math.pow(2, retryCount) * 1000;
    }

    @Override
    protected void onPostExecute(final List<PIOMCMessage> piomcList) {
        // A null list means a failure was already reported, so nothing more is sent.
        if (piomcList != null) {
            notifyMessageListener(true, piomcList, null);
        }
    }

    // Logs the string in chunks of 1000 characters
    private void printToLog(final String longString) {
        // Example: 2500 characters log as chunks 0–999, 1000–1999 and 2000–2499; Math.min keeps
        // the last substring in bounds.
        for (int index = 0; index < longString.length();) {
            Log.d("evdenor", longString.substring(index,
                    Math.min(longString.length(), index + 1000)));
            index += 1000;
        }
    }
}
