/*
 * Describes one discount read from JSON with unknown keys ignored. Every field is a string,
 * including amount and factor, and no values are parsed or checked.
 */
package widget.midalix.com.widget.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.Comparator;

/**
 * All the important information about a discount
 */

@JsonIgnoreProperties(ignoreUnknown = true)
public class LPDiscount {
    public String discount_type;
    public String amount;
    public String factor_type;
    public String factor;
    public String name;
    public String discription;
    public String voucher_id;

    /**
     * Despite its name, this comparator orders by factor_type using plain ascending string
     * comparison, not by any numeric percentage. factor_type must be non-null on both discounts,
     * or compareTo throws.
     */
    public static Comparator<LPDiscount> SORT_BY_PERCENT = new Comparator<LPDiscount>() {
        @Override
        public int compare(LPDiscount o1, LPDiscount o2) {
            return o1.factor_type.compareTo(o2.factor_type);
        }
    };

    @Override
    public String toString() {
        return "LPDiscount{" +
                "discount_type='" + discount_type + '\'' +
                ", amount='" + amount + '\'' +
                ", factor_type='" + factor_type + '\'' +
                ", factor='" + factor + '\'' +
                ", name='" + name + '\'' +
                ", discription='" + discription + '\'' +
                ", voucher_id='" + voucher_id + '\'' +
                '}';
    }
}
