/*
 * Receives a request result: the response object, or a message with a numeric code.
 */
package app.payment;

public interface PaymentCallback
{
    public abstract void onSuccess(Object obj);

    public abstract void onError(String s, long l);
}
