package nz.co.rallavo.zta.action;

import android.support.annotation.NonNull;

import org.json.JSONObject;

/**
 * Callback for trigging action types registered with the
 * RallaVoClient, as these often get trigged after your
 * application has been killed these are asynchronous
 * as they must be split across processes.
 */
public interface RallaVoActionTypeCallback {
    /**
     * Fired when any action type is triggered with the registered action type.
     *
     * @param actionType name of the registered action type.
     * @param userData associated userdata with the action fired.
     */
    void onActionTypeTriggered(@NonNull String actionType, @NonNull JSONObject userData);
}
