package com.evdenor.manager.messagecenter;

import java.util.List;

/**
 * Result of PIOMessageCenterManager.fetchMessagesForMessageCenter.
 */
public interface PIOMCMessageListener {
    void onSuccess(String messageCenterName, List<PIOMCMessage> messages);

    void onFailure(String messageCenterName, PIOMCMessageError error);
}
