/*
 * Runs voucher requests and relays their results to the view. saveVoucher signs its voucher_ids
 * and is guarded by the saving flag, which onSuccess and onError clear. marketPlaceVouchers sends
 * an unsigned listing request. Both report through this presenter, which hides progress and passes
 * the result, or the message and code, to the view.
 */
package app.payment;

import app.campaign.ResultCallback;
import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.util.TreeMap;
import app.midalix.network.LPApiClient;
import app.session.SessionStore;
import widget.midalix.com.widget.utility.RequestSigner;

public final class VoucherPresenter
    implements VoucherCallback
{

    public VoucherPresenter(ResultCallback resultcallback, ContextHolder3 contextholder3)
    {
        view = resultcallback;
        contextHolder = contextholder3;
        saving = false;
    }

    public static TreeMap signRequest(TreeMap treemap) {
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

    @Override
    public final void onSuccess(Object obj)
    {
        if(view != null)
        {
            view.hideProgress();
            view.onSuccess(obj);
        }
        saving = false;
    }

    @Override
    public final void onError(String message, long code)
    {
        if(view != null)
        {
            view.hideProgress();
            if(message == null)
                message = "";
            view.onFailure(message, code);
        }
        saving = false;
    }

    /**
     * voucherIds is sent as one string; a call made while a save is pending returns at once.
     */
    public final void saveVoucher(String voucherIds)
    {
        if(saving)
            return;
        saving = true;
        if(view != null)
            view.showProgress();
        TreeMap treemap = new TreeMap();
        treemap.put("voucher_ids", voucherIds);
        TreeMap signedParams = signRequest(treemap);
        SaveVoucherCallback callback = new SaveVoucherCallback(contextHolder, this);
        LPApiClient client = new LPApiClient(null, 3);
        client.service.saveVoucher(signedParams).enqueue(callback);
    }

    public final void marketPlaceVouchers(String type, String latitude, String longitude, boolean flag, int offset, int limit)
    {
        if(view != null)
            view.showProgress();
        LPApiClient client;
        MarketPlaceVoucherCallback callback = new MarketPlaceVoucherCallback(this);
        // flag only chooses a client built with 1 or with 2 and is not sent as a parameter; the
        // fourth call argument is fixed at true.
        if(flag) {
            client = new LPApiClient(null, 1);
        }else {
            client = new LPApiClient(null, 2);
        }
        
        client.service.marketPlaceVouchers(type, latitude, longitude, true, offset, limit).enqueue(callback);
    }

    public ContextHolder3 contextHolder;
    /**
     * Also cleared when a marketplace listing finishes, since both requests share onSuccess and
     * onError.
     */
    public boolean saving;
    public ResultCallback view;
}
