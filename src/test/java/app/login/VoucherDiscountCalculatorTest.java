/*
 * Builds vouchers with only factor type, factor, rounding type and cap set, and checks the
 * calculator's total against a bill of 99.
 */
package app.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;

import widget.midalix.com.widget.model.LPVoucher;

/** What the vouchers chosen for a payment are worth against the bill (the voucher selection sheet's sum). */
public class VoucherDiscountCalculatorTest {

    private static LPVoucher voucher(String factorType, String factor, String roundType, String maxCap) {
        LPVoucher voucher = new LPVoucher();
        voucher.factor_type = factorType;
        voucher.factor = factor;
        voucher.round_type = roundType;
        voucher.max_cap = maxCap;
        return voucher;
    }

    /**
     * Most checks use a delta of 0.0, so those totals must come out exact.
     */
    private static double worth(double amount, LPVoucher... vouchers) {
        return new VoucherDiscountCalculator(amount, Arrays.asList(vouchers)).getTotalVoucherValue();
    }

    @Test
    public void percentVouchersRoundByTheirTypeAndStopAtTheCapWhileFixedOnesAddTheirValue() {
        // 7% of 99 is 6.93: up, two decimals half-up, two decimals down, down
        assertEquals(7.0, worth(99, voucher("%", "7", "U", "")), 0.0);
        // R and A give the same 6.93 because the product already has two decimals.
        assertEquals(6.93, worth(99, voucher("%", "7", "R", "")), 0.0);
        assertEquals(6.93, worth(99, voucher("%", "7", "A", "")), 0.0);
        assertEquals(6.0, worth(99, voucher("%", "7", "D", "")), 0.0);
        // A cap of 5 cuts the 6.93 share down to 5.0.
        assertEquals(5.0, worth(99, voucher("%", "7", "R", "5")), 0.0);
        // A cap of "0" leaves 6.93 uncut, so zero acts like no cap. The fixed voucher adds its
        // 3.5, and the 1e-9 tolerance absorbs rounding in the double sum.
        assertEquals(6.93 + 3.5, worth(99, voucher("%", "7", "R", "0"), voucher("$", "3.5", "", "")), 1e-9);
        // A fixed factor that cannot be parsed counts as 0 instead of failing.
        assertEquals(0.0, worth(99, voucher("$", "n/a", "", "")), 0.0);
    }

    @Test
    public void anUnknownRoundingTypeIsAnError() {
        VoucherDiscountCalculator calculator =
                new VoucherDiscountCalculator(99, Collections.singletonList(voucher("%", "7", "X", "")));
        // Building the calculator with rounding type X is not expected to throw; only asking for
        // the total is.
        assertThrows(Exception.class, calculator::getTotalVoucherValue);
    }
}
