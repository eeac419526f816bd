package nz.co.rallavo.zta.internal.x;

import org.json.JSONException;
import org.json.JSONObject;

import nz.co.rallavo.IRallaVoActionTypeCallback;
import nz.co.rallavo.zta.action.RallaVoActionTypeCallback;

/**
 * Hands an action type fired in the service to the app's callback, with the user data parsed (empty
 * when it is missing or not JSON).
 */
public class ActionTypeCallbackStub extends IRallaVoActionTypeCallback.Stub {
    private final RallaVoActionTypeCallback callback;

    public ActionTypeCallbackStub(RallaVoActionTypeCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onActionTypeTriggered(String actionType, String userData) {
        JSONObject data;
        try {
            data = userData == null ? new JSONObject() : new JSONObject(userData);
        } catch (JSONException e) {
            data = new JSONObject();
        }
        callback.onActionTypeTriggered(actionType, data);
    }
}
