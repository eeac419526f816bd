/*
 * Runs OTP, account, biometric and logout requests for the onboarding and account screens. Each
 * method except logout shows progress on the view and enqueues a callback that reports back
 * through onSuccess or onError. Those two hide progress and pass the result, or the message and
 * code, to the view. Every request except retrieveAccountDetails signs its parameters first. The
 * busy flag lets only one sendOtp be in flight, and either result path clears it. contextHolder
 * supplies the Context that the biometric and status callbacks use.
 */
package app.payment;

import app.campaign.ResultCallback;
import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.util.TreeMap;
import app.midalix.network.LPApiClient;
import app.session.SessionStore;
import widget.midalix.com.widget.activity.LPCAGOnboardingActivity;
import widget.midalix.com.widget.utility.RequestSigner;

public final class OtpPresenter
{
    public LPCAGOnboardingActivity activity;
    /**
     * True from the start of a sendOtp until onSuccess or onError runs; any request that completes
     * through this presenter clears it.
     */
    public boolean busy;
    public OptionalContext contextHolder;
    public ResultCallback view;

    /**
     * Both activity parameters are stored, the second as the view, so LPCAGOnboardingActivity must
     * be assignable to ResultCallback.
     */
    public OtpPresenter(LPCAGOnboardingActivity lpcagonboardingactivity, LPCAGOnboardingActivity resultcallback, OptionalContext optionalcontext)
    {
        activity = lpcagonboardingactivity;
        view = resultcallback;
        contextHolder = optionalcontext;
    }

    /**
     * Leaves activity null.
     */
    public OtpPresenter(ResultCallback resultcallback, OptionalContext optionalcontext)
    {
        view = resultcallback;
        contextHolder = optionalcontext;
    }
    /**
     * Signs the entries present, then adds nonce (Unix seconds) and sign to the same map; on a
     * hashing or encoding error the map is returned without them.
     */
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

    public final void onSuccess(Object obj)
    {
        if(view != null)
        {
            view.hideProgress();
            view.onSuccess(obj);
        }
        busy = false;
    }

    public final void onError(String message, long code)
    {
        if(view != null)
        {
            view.hideProgress();
            if(message == null)
                message = "";
            view.onFailure(message, code);
        }
        busy = false;
    }

    public final void sendOtp(String dialCode, String mobile, String type)
    {
        // A second call while one is pending is dropped without any view update.
        if(busy)
            return;
        busy = true;
        if(view != null)
            view.showProgress();
        // TreeMap keeps keys sorted (channel, dialing_code, mobile_number), so the signer sees
        // them in a fixed order.
        TreeMap treemap = new TreeMap();
        treemap.put("dialing_code", dialCode);
        treemap.put("mobile_number", mobile);
        treemap.put("channel", type);
        TreeMap signedParams = signRequest(treemap);
        SendOtpCallback callback = new SendOtpCallback(this);
        LPApiClient client = new LPApiClient(null, 1);
        client.service.sendOtpVerification(signedParams).enqueue(callback);
    }

    public final void validateOtp(String dialCode, String mobile, String otp, String channel)
    {
        // There is no busy check here, but its result still clears busy through onSuccess or
        // onError.
        if(view != null)
            view.showProgress();
        TreeMap treemap = new TreeMap();
        treemap.put("dialing_code", dialCode);
        treemap.put("mobile_number", mobile);
        treemap.put("otp", otp);
        treemap.put("channel", channel);
        TreeMap signedParams = signRequest(treemap);
        ValidateOtpCallback callback = new ValidateOtpCallback(this);
        LPApiClient client = new LPApiClient(null, 1);
        client.service.validateOtp(signedParams).enqueue(callback);
    }

    public final void enrollFingerprint(TreeMap payload)
    {
        if(view != null)
            view.showProgress();
        // The caller's map is signed in place, so it gains nonce and sign entries.
        TreeMap signedPayload = signRequest(payload);
        BiometricCallback callback = new BiometricCallback(contextHolder, this);
        LPApiClient client = new LPApiClient(null, 3);
        client.service.enrollFingerPrint(signedPayload).enqueue(callback);
    }

    /** Loads the signed-in account (GET v1/consumer/account); the view gets the LPResponseStatus. */
    public final void retrieveAccountDetails()
    {
        if(view != null)
            view.showProgress();
        // A null contextHolder yields a ContextProvider with a null context; the anonymous
        // listener forwards both outcomes to this presenter, so busy is cleared and the view is
        // updated.
        new LPApiClient("retrieve_accountdetails").service.getAccountDetail().enqueue(new StatusCallback(new ContextProvider(contextHolder == null ? null : contextHolder.context), new StatusListener() {
            @Override
            public void onSuccess(Object response) {
                OtpPresenter.this.onSuccess(response);
            }

            @Override
            public void onError(String message, long code) {
                OtpPresenter.this.onError(message, code);
            }
        }));
    }

    /** Removes this device's biometric sign-in (POST v1/consumer/device/withdraw); the view gets the LPResponseBiometric. */
    public final void deleteFingerprint(TreeMap payload)
    {
        if(view != null)
            view.showProgress();
        // Shares BiometricCallback with enrollFingerprint, so both report through the same
        // presenter paths.
        new LPApiClient(null, 3).service.withdrawFingerPrint(signRequest(payload)).enqueue(new BiometricCallback(contextHolder, this));
    }

    /** Signs this device out on the server (POST v1/auth/consumer/logout); the app clears its session at once, whatever the reply. */
    public final void logout(TreeMap payload)
    {
        // No progress is shown and both listener methods are empty, so the reply touches neither
        // the view nor busy.
        new LPApiClient(null, 3).service.logoutAccount(signRequest(payload)).enqueue(new StatusCallback(new ContextProvider(contextHolder == null ? null : contextHolder.context), new StatusListener() {
            @Override
            public void onSuccess(Object response) {
            }

            @Override
            public void onError(String message, long code) {
            }
        }));
    }
}
