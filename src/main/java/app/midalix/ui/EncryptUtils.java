package app.midalix.ui;

import android.content.Context;

import java.util.TreeMap;

/**
 * Builds the body of the add-card request (POST v1/consumer/wallet/paymentcards) from the card
 * form: pan, expiry_month, expiry_year and cvv; CardPresenter.requestCardToken signs it.
 */
public final class EncryptUtils {
    private EncryptUtils() {
    }

    public static TreeMap<String, Object> makeTokenRequest(String pan, String expiryMonth, String expiryYear, String cvv, Context context) {
        TreeMap<String, Object> params = new TreeMap<>();
        params.put("pan", pan);
        params.put("expiry_month", expiryMonth);
        params.put("expiry_year", expiryYear);
        params.put("cvv", cvv);
        return params;
    }
}
