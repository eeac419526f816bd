/*
 * Turns amount text into a display string. Rupiah amounts (the code "IDR", in any letter case) get
 * whole-number formatting with dots as group separators. Every other code, including a null one,
 * is parsed the same way and then passed to the two-decimal Singapore format.
 */
package widget.midalix.com.widget.utility;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.Locale;

public abstract class AmountFormatter {

    /**
     * Uses the en-SG locale with a fixed pattern, so the grouping separator is a comma and the
     * decimal point is a dot. For example, 1234.5 becomes "1,234.50".
     */
    public static String formatSingaporeAmount(double amount) {
        Locale locale = new Locale("en", "SG");
        DecimalFormat formatter = (DecimalFormat) NumberFormat.getNumberInstance(locale);
        formatter.applyPattern("###,##0.00");
        return formatter.format(amount);
    }

    public static String formatAmount(String currencyCode, String amount) {
        if ("IDR".equalsIgnoreCase(currencyCode)) {
            DecimalFormat formatter = (DecimalFormat) NumberFormat.getNumberInstance(Locale.getDefault());
            DecimalFormatSymbols symbols = new DecimalFormatSymbols();
            symbols.setGroupingSeparator('.');
            symbols.setDecimalSeparator(',');
            formatter.setDecimalFormatSymbols(symbols);
            // No fraction digits are kept, so values round to a whole number. With the symbols set
            // above, 1234500 is grouped as 1.234.500.
            formatter.applyPattern("###,###,##0.-");
            // Commas are stripped first, as below, so grouped input such as "1,234,500" parses.
            // Unparseable text formats as 0. A null amount throws, because only
            // NumberFormatException is caught.
            double incomingAmount = 0;
            try {
                incomingAmount = Double.parseDouble(amount.replace(",", ""));
            } catch (NumberFormatException ex) {
                ex.getMessage();
            }
            return formatter.format(incomingAmount);
        } else {
            // This parses the text the same way as the rupiah branch: commas are removed and
            // unparseable text becomes 0. A null amount throws here as well.
            double incomingAmount = 0;
            try {
                incomingAmount = Double.parseDouble(amount.replace(",", ""));
            } catch (NumberFormatException ex) {
                ex.getMessage();
            }
            return formatSingaporeAmount(incomingAmount);
        }
    }
}
