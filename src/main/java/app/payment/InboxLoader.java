/*
 * Drives the inbox screen. fetchInbox shows progress and enqueues a request whose InboxCallback
 * reports back to onSuccess or onError here, and both hide progress before notifying the screen.
 * The screen is held as a Fragment and cast to ResultCallback on each call; while it is null,
 * those calls are skipped. signRequest is a separate static helper.
 */
package app.payment;

import androidx.fragment.app.Fragment;
import app.campaign.ResultCallback;
import app.midalix.network.LPApiClient;
import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.util.TreeMap;
import app.session.SessionStore;
import widget.midalix.com.widget.utility.RequestSigner;

/**
 * Bridges API callbacks to a screen that must be both Fragment and ResultCallback, or the casts throw.
 */
public final class InboxLoader implements StatusListener {
    public Fragment activity = null;
    public ContextProvider holder;

    public InboxLoader(ResultCallback resultCallback, ContextProvider contextProvider) {
        this.activity = (Fragment) resultCallback;
        this.holder = contextProvider;
    }

    /**
     * Signs the map first and adds nonce and sign afterwards, so the signature covers neither key;
     * the same map is mutated and returned. The nonce is whole seconds, e.g. 5999 ms gives "5". If
     * signing throws, the map comes back without either key.
     */
    public static TreeMap signRequest(TreeMap map) {
        try {
            String nonce = String.valueOf(System.currentTimeMillis() / 1000);
            String signedHash = RequestSigner.signRequest(map, nonce, SessionStore.sessionKey);
            map.put("nonce", nonce);
            map.put("sign", signedHash);
        } catch (UnsupportedEncodingException | NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return map;
    }

    @Override
    public final void onSuccess(Object response) {

        if (activity != null) {
            ((ResultCallback) activity).hideProgress();
            ((ResultCallback) activity).onSuccess(response);
        }

    }

    @Override
    public final void onError(String message, long errorCode) {

        // Progress is hidden first, and a null message is delivered as an empty string.
        if (activity != null) {
            ((ResultCallback) activity).hideProgress();
            ((ResultCallback) activity).onFailure(message != null ? message : "", errorCode);
        }
    }


    public final void fetchInbox(int page, int pageSize) {

        if (activity != null) {
            ((ResultCallback) activity).showProgress();
        }
        // The request is enqueued even when no screen is attached.
        LPApiClient lpApiClient = new LPApiClient(null, 3);
        InboxCallback inboxCallback = new InboxCallback(holder, this);
        lpApiClient.service.getInboxMessage(true, page, pageSize).enqueue(inboxCallback);
    }

}
