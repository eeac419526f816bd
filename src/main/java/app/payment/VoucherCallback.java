/*
 * Receives a voucher request result: the response, or a message with a numeric code.
 */
package app.payment;

public interface VoucherCallback
{
    public abstract void onSuccess(Object obj);

    public abstract void onError(String s, long l);
}
