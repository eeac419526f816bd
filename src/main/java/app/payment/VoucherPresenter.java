package app.payment;

import app.campaign.ResultCallback;
import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.util.TreeMap;
import app.midalix.network.LPApiClient;
import app.session.SessionStore;
import widget.midalix.com.widget.utility.RequestSigner;

/**
 * Saves and lists vouchers, and is itself the callback that receives their results.
 */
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
        // Reset even without a view, so saveVoucher is never left blocked.
        saving = false;
    }

    @Override
    public final void onError(String str, long l)
    {
        if(view != null)
        {
            view.hideProgress();
            if(str == null)
                str = "";
            view.onFailure(str, l);
        }
        saving = false;
    }

    public final void saveVoucher(String str)
    {
        // Ignores calls while a save is pending; onSuccess and onError reset saving.
        if(saving)
            return;
        saving = true;
        if(view != null)
            view.showProgress();
        TreeMap treemap = new TreeMap();
        // All ids go in one "voucher_ids" string, unchanged.
        treemap.put("voucher_ids", str);
        TreeMap temp = signRequest(treemap);
        StatusCallback3 obj_callback = new StatusCallback3(contextHolder, this);
        LPApiClient obj2 = new LPApiClient(null, 3);
        obj2.service.saveVoucher(temp).enqueue(obj_callback);
    }

    public final void marketPlaceVouchers(String merchantId, String category, String outletId, boolean flag, int i, int j)
    {
        if(view != null)
            view.showProgress();
        LPApiClient temp;
        MarketPlaceVoucherCallback obj_callback = new MarketPlaceVoucherCallback(this);
        // flag only chooses client mode 1 or 2; the request itself is identical.
        if(flag) {
            temp = new LPApiClient(null, 1);
        }else {
            temp = new LPApiClient(null, 2);
        }
        
        // The fourth request argument is always true, whatever flag is.
        temp.service.marketPlaceVouchers(merchantId, category, outletId, true, i, j).enqueue(obj_callback);
    }

    public ContextHolder3 contextHolder;
    public boolean saving;
    public ResultCallback view;
}
