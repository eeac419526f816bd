package app.payment;

/**
 * Key/value results plus plain success and failure messages, with no error code.
 */
public interface ResultListener {
    void onResult(String k, String v);

    void onSuccess(String message);

    void onFailure(String message);
}
