/*
 * Names the states a voucher can take in a selection list, two of which count as blocked.
 */
package widget.midalix.com.widget.model.voucherselection;

public enum LpVoucherItemStatus {
    Selected, Disabled, Default, Exceeded;

    public boolean isDisabledOrExceeded() {
        return this == Exceeded || this == Disabled;
    }
}
