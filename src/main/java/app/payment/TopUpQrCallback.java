/*
 * Delivers the result of a top-up QR request to the ResultCallback held in ClientConfig.client.
 * Success passes the LPTopUpQRGenerator, and errors pass a message with a numeric code; both paths
 * hide progress first. An expired token opens the sign-in dialog with the requester's context.
 */
package app.payment;

import app.login.LoginManager;
import app.midalix.network.ResponseCallback;
import widget.midalix.com.widget.model.LPError;
import widget.midalix.com.widget.model.LPResponseError;
import widget.midalix.com.widget.model.LPTopUpQRGenerator;

public final class TopUpQrCallback extends ResponseCallback
{
    public final ContextHolder requester;
    public final ClientConfig view;

    public TopUpQrCallback(ContextHolder contextholder, ClientConfig clientconfig)
    {
        requester = contextholder;
        view = clientconfig;
    }

    @Override
    public final void onAccessTokenExpired()
    {
        LoginManager loginmanager = LoginManager.getInstance();
        loginmanager.context = requester.context;
        loginmanager.showSignInDialog();
    }

    @Override
    public final void onSuccess(Object obj)
    {
        // A body of any other type raises ClassCastException here.
        LPTopUpQRGenerator qrGenerator = (LPTopUpQRGenerator)obj;
        qrGenerator.toString();
        ClientConfig clientconfig = view;
        clientconfig.client.hideProgress();
        clientconfig.client.onSuccess(qrGenerator);
    }

    @Override
    public final void onError(Throwable throwable)
    {
        throwable.getMessage();
        ClientConfig clientconfig = view;
        String s = throwable.getMessage();
        // A missing message is sent as an empty string, with code 0 because transport failures
        // carry no server code.
        if(s == null)
            s = "";
        clientconfig.client.hideProgress();
        clientconfig.client.onFailure(s, 0L);
    }

    @Override
    public final void onApiError(LPResponseError lpresponseerror)
    {
        // Only the first error is read, and ErrorHelper may replace it. sub_code must parse as a
        // long, e.g. "1002" becomes 1002L.
        LPError error = lpresponseerror.getErrors().get(0);
        error = ErrorHelper.getErrorItem(error, lpresponseerror, 0);
        ClientConfig clientconfig = view;
        String message = error.message;
        long err_code = Long.parseLong(error.sub_code);
        if(message == null)
            message = "";
        clientconfig.client.hideProgress();
        clientconfig.client.onFailure(message, err_code);
    }
}
