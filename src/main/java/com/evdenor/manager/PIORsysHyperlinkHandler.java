package com.evdenor.manager;

import android.content.ActivityNotFoundException;
import android.content.Context;

import com.evdenor.manager.utils.CommonUtils;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Process-wide singleton that turns a clicked link into either a direct launch or listener
 * callbacks, and receives the server result for pub-web links through PIOCompletionListener.
 */
public class PIORsysHyperlinkHandler implements PIOCompletionListener {

    private static PIORsysHyperlinkHandler INSTANCE;
    private List<PIORsysIAMHyperlinkListener> mHyperlinkListeners;
    private Context mContext;
    private EvdeNorPersistenceManager mPersistenceManager;
    private String mDeeplinkUrl, mWeblinkUrl, mErrorReason;
    private String mRequestUrl;

    private PIORsysHyperlinkHandler(Context context) {
        this.mContext = context;
        this.mPersistenceManager = new EvdeNorPersistenceManager(context);

        // After construction the list is always non-null, so the null checks in notifyListeners
        // and registerIAMHyperlinkListener do not fire for an instance built here.
        if (this.mHyperlinkListeners == null)
            this.mHyperlinkListeners = new ArrayList<>();
    }

    /**
     * The context from the first call is kept for the life of the process, and later calls return
     * that instance whatever context they pass.
     */
    public static PIORsysHyperlinkHandler getInstance(Context context) {
        if (INSTANCE == null)
            INSTANCE = new PIORsysHyperlinkHandler(context);

        return INSTANCE;
    }

    public void fetchDeeplinkUrlForWebUrl(final String webUrl) {
        if (TextUtils.isEmpty(webUrl)) {
            PIOLogger.e("PIORHH fDFWU Url is empty");
            return;
        }

        // Stored before branching so that both the immediate callbacks and the later asynchronous
        // server callbacks report the URL that started the request.
        this.mRequestUrl = webUrl;
        // External links are custom uri's and no deeplink is applicable here
        // Only pub-web(pacc/pcc) links require full treatment
        // Separate internal and external links
        if (isCustomUri(webUrl)) {
            PIOLogger.d("PIORHH fDUFW custom uri: " + webUrl);
            mDeeplinkUrl = webUrl;
            mWeblinkUrl = null;
            // Notify listeners if the host App handles links itself, else open the link.
            if(getExecuteRsysWebUrl())
                notifyListeners(true);
            else
                openUrl(webUrl);
        } else {
            PIOLogger.d("PIORHH fDUFW non-custom uri: " + webUrl);
            fetchDeeplinkForUrl(webUrl);
        }
    }

    private void fetchDeeplinkForUrl(String webUrl) {
        // Only pub-web links are resolved by the server. Any other http(s) URL is reported to
        // listeners as a failure, or opened as it is.
        if (isPubWebUrl(webUrl)) {
            PIOLogger.d("PIORHH fDFWU Resolving pub-web url: " + webUrl);
            // Registration must come before the fetch so that the response reaches this handler.
            // Repeated registration is ignored by the request manager, so the handler is never
            // called twice per response.
            PIORsysLinkRequestManager.getInstance(mContext).registerCompletionListener(this);
            PIORsysLinkRequestManager.getInstance(mContext).fetchMobilelinkForWebUrl(webUrl);
        } else {
            PIOLogger.d("PIORHH fDFWU " + webUrl + " is not a Responsys pub-web Url");
            mErrorReason = "Not a Responsys pub-web Url";
            // Notify listeners if the host App handles links itself, else open the link.
            if(getExecuteRsysWebUrl())
                notifyListeners(false);
            else
                openUrl(webUrl);
        }
    }

    public void openUrl(String uriString) {
        // NB! Resolving a pub-web url will typically open the browser automatically
        // As the url will be of https or http type which cannot be handled by
        // the application directly.
        // However, for custom URIs, OS starts the appropriate App's Activity having
        // an <intent-filter> with the same URI scheme as that of the custom URI.
        Intent linkActivityIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(uriString));
        // NEW_TASK is required because mContext need not be an Activity, and starting an activity
        // from a non-Activity context needs it.
        linkActivityIntent.setFlags(
                Intent.FLAG_ACTIVITY_NEW_TASK |
                        Intent.FLAG_ACTIVITY_CLEAR_TOP |
                        Intent.FLAG_ACTIVITY_SINGLE_TOP
        );
        // FLAG_ACTIVITY_RETAIN_IN_RECENTS exists only from API 21.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            linkActivityIntent.addFlags(Intent.FLAG_ACTIVITY_RETAIN_IN_RECENTS);
        }
        // When no app handles the URI, the failure is only logged and the caller gets no signal.
        try {
            mContext.startActivity(linkActivityIntent);
        } catch (ActivityNotFoundException e) {
            PIOLogger.e("Incorrect Custom URI link: " + uriString);
            PIOLogger.d("PIORHH oU No application found to handle " + uriString);
            PIOLogger.d("PIORHH oU " + e.getMessage());
        }
    }

    // Identify Responsys pub-web (pacc/pcc) urls that need to be resolved by the server
    private boolean isPubWebUrl(String webUrl) {
        Uri uri = Uri.parse(webUrl);
        PIOLogger.d("PIORHH iPWU url: " + webUrl);

        if (uri == null) return false;

        String path = uri.getPath();
        PIOLogger.d("PIORHH iPWU url path: " + path);

        if (TextUtils.isEmpty(path)) return false;

        return "/pub/pacc".equalsIgnoreCase(path) || "/pub/pcc".equalsIgnoreCase(path);
    }

    private boolean isCustomUri(String webUrl) {
        Uri uri = Uri.parse(webUrl);

        if (uri == null) return false;

        String scheme = uri.getScheme();
        PIOLogger.d("PIORHH iCU uri: " + uri + ", scheme: " + scheme);

        // A string without a scheme, such as "example.com/pub/pcc", gives a null scheme and is
        // treated as non-custom.
        return !TextUtils.isEmpty(scheme) &&
                !"http".equalsIgnoreCase(scheme) &&
                !"https".equalsIgnoreCase(scheme);
    }

    /**
     * Mark to enable host application to handle all url requests from SDK. When enabled,
     * host application developer will need to listen and respond on the link request callbacks.
     * <p>
     * Default false. In this case, the SDK will execute the link request by:
     * - launching the mobileDeepLinkUrl
     * OR,
     * - opening the webLinkUrl
     *
     * @param execute         If the host application handle link requests
     */
    void setExecuteRsysWebUrl(boolean execute) {
        // Stored through the persistence manager under "executeRsysWebUrl", so the choice is read
        // back on every link instead of being held in memory.
        this.mPersistenceManager.putBoolean("executeRsysWebUrl", execute);
    }

    public boolean getExecuteRsysWebUrl() {
        return this.mPersistenceManager.getBoolean("executeRsysWebUrl");
    }

    /**
     * Success callbacks pass the current mDeeplinkUrl and mWeblinkUrl, and failure callbacks pass
     * mErrorReason. These are whatever values were last assigned to the fields.
     */
    private void notifyListeners(boolean success) {
        PIOLogger.v("PIORHH nL success: " + success);

        if(this.mHyperlinkListeners == null) {
            PIOLogger.e("PIORHH nL call init first");
            return;
        }

        PIOLogger.v("PIORHH nL listener count: " + this.mHyperlinkListeners.size());

        for(PIORsysIAMHyperlinkListener listener : this.mHyperlinkListeners) {
            PIOLogger.v("PIORHH nL listener: " + listener);
            if(success)
                listener.onSuccess(mRequestUrl, mDeeplinkUrl, mWeblinkUrl);
            else
                listener.onFailure(mRequestUrl, mErrorReason);
        }
    }

    // Fetch deeplinkUrl from server response to populate the callback methods
    @Override
    public void onSuccess(String response) {
        // Unregistering first means each registration handles one response. The request manager
        // iterates over a copy, so removing this listener during the callback is allowed.
        PIORsysLinkRequestManager.getInstance(mContext).unregisterCompletionListener(PIORsysHyperlinkHandler.this);

        // An empty payload is a failure only for host-handled links. Otherwise nothing is opened
        // and nothing is reported.
        if (TextUtils.isEmpty(response)) {
            PIOLogger.d("PIORHH oS empty response received");
            mErrorReason = "Empty Response Payload";
            // Execute only if allowed by host App. Else skip.
            if (getExecuteRsysWebUrl())
                notifyListeners(false);
            return;
        }

        try {
            JSONObject jsonPayload = new JSONObject(response);
            mDeeplinkUrl = CommonUtils.optString(jsonPayload, "mobileDeepLinkUrl");
            mWeblinkUrl = CommonUtils.optString(jsonPayload, "webLinkUrl");

            PIOLogger.v("PIORHH oS Deeplink: " + mDeeplinkUrl + ", Weblink: " + mWeblinkUrl);

            // Notify listeners if the host App handles links itself, else open the link.
            if(getExecuteRsysWebUrl()) {
                notifyListeners(true);
            } else {
                // First attempt to open the deeplink in the app
                if (!TextUtils.isEmpty(mDeeplinkUrl))
                    openUrl(mDeeplinkUrl);
                // Else, open the webLink
                else if (!TextUtils.isEmpty(mWeblinkUrl))
                    openUrl(mWeblinkUrl);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // The parse error message becomes the reason passed to onFailure.
            mErrorReason = e.getMessage();
            // Execute only if allowed by host App. Else skip.
            if(getExecuteRsysWebUrl())
                notifyListeners(false);
        }
    }

    @Override
    public void onFailure(String reason) {
        PIOLogger.d("PIORHH oF reason: " + reason);
        PIORsysLinkRequestManager.getInstance(mContext).unregisterCompletionListener(PIORsysHyperlinkHandler.this);
        mErrorReason = reason;
        // Execute only if allowed by host App. Else skip.
        if(getExecuteRsysWebUrl())
            notifyListeners(false);
    }

    /**
     * Duplicates are detected with equals and are ignored.
     */
    public void registerIAMHyperlinkListener(PIORsysIAMHyperlinkListener listener) {
        if(this.mHyperlinkListeners != null) {
            if(!this.mHyperlinkListeners.contains(listener)) {
                this.mHyperlinkListeners.add(listener);
            } else {
                PIOLogger.v("PIORHH rIAMHL " + listener + " is already registered");
            }
        } else {
            PIOLogger.e("PIORHH rIAMHL call init first");
        }
    }
}
