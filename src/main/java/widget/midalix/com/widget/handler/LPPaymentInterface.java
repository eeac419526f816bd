/*
 * Callback contract for whether a payment failed, succeeded or was cancelled.
 */
package widget.midalix.com.widget.handler;

public interface LPPaymentInterface {

    void onPaymentFailure();

    void onPaymentSuccess();

    void onPaymentCancelled();
}
