/*
 * Carries the result of validating a payment: the amounts before and after discounts, both
 * currencies, the source, an exchange rate kept as text, and the discounts that were applied. The
 * voucher queries pass this object to static helpers in LPPaymentValidateResponseExtKt, so their
 * rules live there.
 */
package widget.midalix.com.widget.model.payvalidate;

import java.util.ArrayList;
import java.util.List;

public class LPPaymentValidateResponse {
    public String id;
    public String type;
    public double original_amount;
    public double final_amount;
    public String final_currency;
    public String original_currency;
    public String source;
    public String exchange_rate;
    public ArrayList<LPDiscountValidateResponse> discounts;

    /**
     * Final minus original, so a drop from 10.00 to 8.50 returns -1.50: a discount comes out
     * negative.
     */
    public double getDiscountAmount() {
        return final_amount - original_amount;
    }

    public boolean isAllVouchersValid() {
        return LPPaymentValidateResponseExtKt.checkAllVouchersValid(this);
    }

    public List<LPDiscountValidateResponse> getAllValidVouchers() {
        return LPPaymentValidateResponseExtKt.allValidVouchers(this);
    }

    public boolean isVouchersOverApplied() {
        return LPPaymentValidateResponseExtKt.isOverApplied(this);
    }

    public String getDiscountIds() {
        return LPPaymentValidateResponseExtKt.discountIds(this);
    }

    public double getOverAppliedAmount() {
        return LPPaymentValidateResponseExtKt.overAppliedAmount(this);
    }
}
