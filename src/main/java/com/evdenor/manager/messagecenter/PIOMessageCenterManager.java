package com.evdenor.manager.messagecenter;

import android.content.Context;

import com.evdenor.manager.EvdeNorConfig;
import com.evdenor.manager.exception.PIOMCMessageException;

/**
 * The PIOMessageCenterManager is responsible for fetching messages from EvdeNor servers
 * for the respective Message Center. The respective success and failure callbacks are
 * provided through the PIOMCMessageListener Interface.
 *
 */
public enum PIOMessageCenterManager {
    /**
     * Single enum constant, so there is exactly one shared manager.
     */
    INSTANCE;

    /**
     * This method is called to perform network request and fetch the messages for the Message Center.
     * The result of the request would be communicated to the calling party
     * through the PIOMCMessageListener interface which accepts the callbacks.
     *
     * @param context The Context from where this call is originating. This is used for getting
     *                information which is needed to prepare the request URL and perform network
     *                operations
     * @param evdeNorConfig Holds the config parameters which would be needed to prepare the request URL
     * @param messageCenterName The name of the Message Center which is to be used for querying purpose
     * @param callback The listener which is called to receive callback for success or failure
     */
    public void fetchMessagesForMessageCenter(final Context context, final EvdeNorConfig evdeNorConfig,
                                              final String messageCenterName, final PIOMCMessageListener callback) throws PIOMCMessageException {

        // Results are delivered only through the listener, so a null one is rejected before any
        // network work starts.
        if (callback == null) {
            throw new PIOMCMessageException("Callback for Message Center is missing");
        }

        // Each call starts a new task. execute() must be called from the main thread. Tasks run
        // one after another, so a task waiting to retry delays later fetches.
        new PIOMCMessageHandlerTask(context, evdeNorConfig, messageCenterName, callback).execute();
    }

}
