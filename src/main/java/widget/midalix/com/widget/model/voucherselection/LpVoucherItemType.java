/*
 * Classifies a voucher as featured or default from a type string.
 */
package widget.midalix.com.widget.model.voucherselection;

public enum LpVoucherItemType {
    Featured, Default;

    public static LpVoucherItemType fromString(String value) {
        // Only an exact, case-sensitive "CASH" gives Default, every other value gives Featured,
        // and null throws NullPointerException.
        if (value.equals("CASH")) {
            return Default;
        }
        return Featured;
    }
}
