package com.evdenor.manager;

/**
 * Told of a link of an in-app message resolved to its deep link and web link, or why it was not.
 */
public interface PIORsysIAMHyperlinkListener {
    void onSuccess(String requestUrl, String deeplinkUrl, String weblinkUrl);

    void onFailure(String requestUrl, String reason);
}
