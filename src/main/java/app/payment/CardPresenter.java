/*
 * Drives the card screens. Each request method shows progress on the view, builds an LPApiClient
 * and enqueues a callback that holds this presenter. The presenter then relays the result through
 * onSuccess or onError, which hide progress and notify the view. The add-card and unlink requests
 * first pass their parameters through signRequest, which adds a seconds-based nonce and a
 * signature made with SessionStore.signingKey. With a null view, progress and results are skipped.
 */
package app.payment;

import app.campaign.ResultCallback;
import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.util.TreeMap;
import app.midalix.network.LPApiClient;
import app.session.SessionStore;
import widget.midalix.com.widget.utility.RequestSigner;

public final class CardPresenter
{
    /**
     * Passed to the card callbacks; retrievePaymentCards and retrieveSvcPaymentCards send nothing
     * when it is null.
     */
    public ContextHolder2 repository;
    public ResultCallback view;

    public CardPresenter(ResultCallback resultcallback, ContextHolder2 cardlivedataobserver)
    {
        view = resultcallback;
        repository = cardlivedataobserver;
    }

    /**
     * Changes and returns the same map: the signature covers the entries present before nonce and
     * sign are added. The nonce is Unix seconds, e.g. 12345678 ms becomes "12345". If hashing or
     * encoding throws, the trace is printed and the map is returned without nonce or sign.
     */
    public static TreeMap signRequest(TreeMap treemap)
    {
        try {
            String access_nonce = String.valueOf(System.currentTimeMillis() / 1000L);
            String signature = RequestSigner.signRequest(treemap, access_nonce, SessionStore.signingKey);
            treemap.put("nonce", access_nonce);
            treemap.put("sign", signature);
            return treemap;
        }
        catch(UnsupportedEncodingException | NoSuchAlgorithmException eMsg){
            eMsg.printStackTrace();
        }
        return treemap;
    }

    public final void onSuccess(Object obj)
    {
        if(view != null)
        {
            view.hideProgress();
            view.onSuccess(obj);
        }
    }

    /**
     * A null message becomes an empty string, so the view receives non-null text.
     */
    public final void onError(String message, long code)
    {
        if(view != null)
        {
            view.hideProgress();
            if(message == null)
                message = "";
            view.onFailure(message, code);
        }
    }

    public final void retrieveTransactions(String source, boolean newest, int offset, int limit)
    {
        if(view != null)
            view.showProgress();
        LPApiClient client = new LPApiClient("retrieve_transactions");
        // The callback gets both the repository and this presenter; unlike the two card listings,
        // this request is sent even when repository is null.
        CardTransactionResponseCallback callback = new CardTransactionResponseCallback(repository, this);
        // Page arguments offset and limit pass straight through; the third argument is always true.
        client.service.cardTransactionList(source, newest, true, offset, limit).enqueue(callback);
    }

    public final void retrievePaymentCards()
    {
        if(view != null)
            view.showProgress();
        // Without a repository no request is sent.
        if(repository != null){
            CardCallback obj = new CardCallback(repository, this);
            LPApiClient lpapiclient = new LPApiClient("retrieve_paymentcards");
            lpapiclient.service.getCardListing().enqueue(obj);
        }
    }

    public final void retrieveSvcPaymentCards()
    {
        if(view != null)
            view.showProgress();
        if(repository != null){
            LiquidCardCallback obj = new LiquidCardCallback(repository, this);
            LPApiClient lpapiclient = new LPApiClient("retrieve_svc_paymentcards");
            lpapiclient.service.getLiquidAccountCard().enqueue(obj);
        }
    }

    /** Adds the card of the add-card form (POST v1/consumer/wallet/paymentcards). */
    public final void requestCardToken(TreeMap params)
    {
        if(view != null)
            view.showProgress();
        // params is signed in place before sending, so the caller's map gains nonce and sign
        // entries.
        new LPApiClient(null, 3).service.addPaymentCard(signRequest(params)).enqueue(new CardResultCallback(repository, this));
    }

    /** Unlinks the linked e-money account (POST v1/consumer/wallet/liquidaccount/{id}/unlink). */
    public final void unlinkCard(String id)
    {
        if(view != null)
            view.showProgress();
        // The context for UnlinkCallback comes from the view only when the view is a Fragment; any
        // other view, or none, gives a null context in a fresh ContextHolder2 rather than the
        // repository.
        android.content.Context context = view instanceof androidx.fragment.app.Fragment ? ((androidx.fragment.app.Fragment) view).getContext() : null;
        // The id is signed as a parameter and also passed separately to the call, so the signature
        // covers it.
        TreeMap params = new TreeMap();
        params.put("id", id);
        new LPApiClient(null, 1).service.unlinkPaymentCard(signRequest(params), id).enqueue(new UnlinkCallback(new ContextHolder2(context), this));
    }
}
