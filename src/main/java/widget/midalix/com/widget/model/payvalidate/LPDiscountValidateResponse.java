/*
 * Holds one entry of the discounts list in a payment validation response, as plain public fields.
 */
package widget.midalix.com.widget.model.payvalidate;

import widget.midalix.com.widget.model.LPVoucher;

public class LPDiscountValidateResponse {
    public String discount_id;
    public String type;
    public String state;
    public String discount_type;
    public double discount_amount;
    public double voucher_amount;
    public String state_info;
    public LPVoucher discount_item;
}
