package com.evdenor.manager;

/**
 * Told of the server's reply to a request: its body, or the reason it failed.
 */
interface PIOCompletionListener {
    void onSuccess(String response);

    void onFailure(String reason);
}
