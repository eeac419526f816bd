/*
 * Connects the payment activity to the Alipay+ MPM SDK by acting as both its OAuth and MPM
 * service. handleAction registers the instance on the two SDK singletons, reads the action payload
 * and, for an OPEN_URL action with a redirect URL, launches the SDK with a LaunchCallback. The
 * SDK's decode parameters are kept in decodeParams for the launch callbacks to pass on, while a
 * getAuthCode request is handed to the activity and its callback waits in pendingCallback.
 */
package app.payment;

import android.text.TextUtils;

import com.iap.android.mppclient.basic.AlipayPlusClient;
import com.iap.android.mppclient.basic.callback.Callback;
import com.iap.android.mppclient.basic.log.ACLogEvent;
import com.iap.android.mppclient.basic.model.CommonOAuthServiceParams;
import com.iap.android.mppclient.basic.model.DecodeServiceParams;
import com.iap.android.mppclient.basic.model.DecodeServiceResult;
import com.iap.android.mppclient.basic.service.CommonOAuthService;
import com.iap.android.mppclient.mpm.AlipayPlusClientMPM;
import com.iap.android.mppclient.mpm.model.ActionParams;
import com.iap.android.mppclient.mpm.model.LaunchParams;
import com.iap.android.mppclient.mpm.service.MPMService;
import com.iap.android.mppclient.mpm.utils.ActionParamsModel;

import widget.midalix.com.widget.activity.LPPaymentActivity;
import widget.midalix.com.widget.model.LPQRData;

public final class MpmOAuthHandler implements CommonOAuthService, MPMService {
    /**
     * Set by getAuthCode and never invoked in this class; whoever answers the OAuth request must
     * call it.
     */
    public Callback pendingCallback;
    /**
     * Starts as an empty DecodeServiceParams and is replaced in decode's non-SDK branch; read by
     * LaunchCallback and LaunchResultCallback.
     */
    public DecodeServiceParams decodeParams;
    public final LPPaymentActivity context;
    public final LPPaymentActivity resultListener;
    /**
     * May be null; decode then takes the non-SDK branch.
     */
    public final LPQRData qrData;

    public MpmOAuthHandler(LPPaymentActivity context, LPPaymentActivity resultListener, LPQRData qrData) {
        decodeParams = new DecodeServiceParams();
        this.context = context;
        this.resultListener = resultListener;
        this.qrData = qrData;
    }

    public final void handleAction(ActionParams params) {
        // Registration comes first so that decode and getAuthCode requests raised during the
        // launch reach this instance; the singletons hold only the latest handler.
        AlipayPlusClientMPM.getInstance().mpmService = this;
        AlipayPlusClient.getInstance().commonOAuthService = this;
        AlipayPlusClientMPM mpmClient = AlipayPlusClientMPM.getInstance();
        ACLogEvent.newLogger("mpp_mpm_handle_action_start").event();
        String sdkActionPayload = params.sdkActionPayload;
        if (sdkActionPayload != null) {
            ActionParamsModel actionParamsModel = ActionParamsModel.parseParamsModel(sdkActionPayload);
            String sdkActionType = actionParamsModel.sdkActionType;
            // Any other action type only logs a failure; an OPEN_URL with a null or empty redirect
            // URL does nothing.
            if ("OPEN_URL".equals(sdkActionType)) {
                String redirectUrl = actionParamsModel.redirectUrl;
                if (!TextUtils.isEmpty(redirectUrl)) {
                    LaunchParams launchParams = new LaunchParams();
                    launchParams.url = redirectUrl;
                    mpmClient.launch(params.context, launchParams, new LaunchCallback(this));
                }
            } else {
                ACLogEvent.newLogger("mpp_mpm_handle_action_fail").event();
            }
        } else {
            ACLogEvent.newLogger("mpp_mpm_handle_action_invalid_params").event();
        }
    }

    @Override
    public final void decode(DecodeServiceParams params, Callback callback) {
        // getAlipay_plus_info and getActionType must not be null here, since methods are called on
        // both.
        if (qrData != null && qrData.getAlipay_plus_info().getAction_form() != null && qrData.getAlipay_plus_info().getAction_form().getActionType().equals("HANDLE_BY_SDK")) {
            ActionParams actionParams = new ActionParams();
            actionParams.sdkActionPayload = qrData.getAlipay_plus_info().getAction_form().getSdkActionPayload();
            DecodeServiceResult decodeResult = new DecodeServiceResult();
            decodeResult.sdkActionPayload = qrData.getAlipay_plus_info().getAction_form().getSdkActionPayload();
            callback.onSuccess(decodeResult);

        } else {
            String codeValue = params.codeValue;
            DecodeServiceResult result = new DecodeServiceResult();
            // Stored before answering so that the launch callbacks can forward these parameters
            // after a successful launch.
            this.decodeParams = params;
            callback.onSuccess(result);
        }
    }

    @Override
    public final void getAuthCode(CommonOAuthServiceParams params, Callback callback) {
        String authClientId = params.authClientId;
        resultListener.handleAlipayEvent(params);
        // Assigned after handleAlipayEvent returns, so a reply produced synchronously inside that
        // call would not find this callback.
        this.pendingCallback = callback;
    }
}
