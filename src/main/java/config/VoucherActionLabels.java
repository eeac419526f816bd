package config;

import android.util.ArrayMap;

/**
 * Labels of the actions in a voucher's history, by the action the wallet API sends. The API
 * sends the label itself, so each action maps to its own text; an action missing here gets no
 * label.
 */
public final class VoucherActionLabels {
    private VoucherActionLabels() {
    }

    public static ArrayMap get() {
        ArrayMap<String, String> labels = new ArrayMap<>();
        for (String label : new String[]{"Issued", "Bought", "Saved to Wallet", "Gifted", "Received from friend", "Redeemed", "Reinstated"}) {
            labels.put(label, label);
        }
        return labels;
    }
}
