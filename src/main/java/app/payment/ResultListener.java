/*
 * Receives a key/value result, plus merchant or voucher selection messages as strings.
 */
package app.payment;

public interface ResultListener {
    void onResult(String k, String v);

    void onMerchantSelected(String message);

    void onVoucherSelected(String message);
}
