/*
 * Edit field that reformats the amount on every text change. For IDR the digits are whole units
 * grouped with '.'; for other currencies the typed digits are read as cents and shown with two
 * decimals in the en-SG format. configureFormat builds the format and input settings and then sets
 * ready. After that, onTextChanged rewrites the text, pins the caret to the end, and may clear the
 * attached AmountFragment's selected button.
 */
package widget.midalix.com.widget.view;

import app.campaign.AmountChangeListener;
import app.midalix.ui.AmountFragment;

import android.content.Context;
import android.text.InputFilter;
import android.text.InputType;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.annotation.NonNull;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.Locale;

import androidx.appcompat.widget.AppCompatEditText;

import widget.midalix.com.widget.utility.LPUtils;

public class LPAmountEditText extends AppCompatEditText {

    public AmountChangeListener changeListener;
    /**
     * Holds the last text this view wrote itself; a change equal to it ends the recursion started
     * by onTextChanged's own setText.
     */
    public String lastFormatted = "";
    public DecimalFormat format;
    public DecimalFormatSymbols formatSymbols;
    public String currencyCode = "SGD";
    public String groupingRegex = "";
    /**
     * Stays false until configureFormat ends, so the setText("0.00") inside it and any earlier
     * text events are not reformatted.
     */
    public boolean ready = false ;

    public LPAmountEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        configureFormat();
    }

    /**
     * Reads currencyCode when it runs. setCurrencyCode only stores the code, so the format stays
     * as built here until this method runs again.
     */
    public final void configureFormat() {
        if ("IDR".equalsIgnoreCase(currencyCode)) {
            format = (DecimalFormat) NumberFormat.getNumberInstance(Locale.getDefault());
            groupingRegex = "[.]";
            formatSymbols = new DecimalFormatSymbols();
            formatSymbols.setGroupingSeparator('.');
            format.setDecimalFormatSymbols(formatSymbols);
            format.applyPattern("###,###,###,##0");
        }
        else {
            format = (DecimalFormat) NumberFormat.getNumberInstance(new Locale("en", "SG"));
            groupingRegex = "[.,]";
            formatSymbols = format.getDecimalFormatSymbols();
            format.applyPattern("###,##0.00");
        }

        setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        setText("0.00");
        setSelection(getText().length());

        setSingleLine();

        InputFilter[] filters = getFilters();
        InputFilter[] newInputFilter = new InputFilter[filters.length + 1];
        System.arraycopy(filters, 0, newInputFilter, 0, filters.length);
        // The existing filters are kept and a 14-character limit is added; the limit also counts
        // grouping separators and the decimal point.
        newInputFilter[filters.length] = new InputFilter.LengthFilter(14);
        setFilters(newInputFilter);

        ready = true ;
    }

    public double getAmount() {
        if (getText() != null) {
            return LPUtils.safeParseDouble(getText().toString());
        }
        return 0.00;
    }

    public String getDoubleString() {
        String text = getText().toString();
        if (text.isEmpty()) {
            text = "0.00";
        }

        // Non-IDR text has the locale's grouping separator stripped and keeps its decimal point:
        // 1,234.50 gives 1234.50. IDR text has '.' removed and ',' turned into '.': 1.234,5 gives
        // 1234.5.
        String regexToReplace = "IDR".equalsIgnoreCase(currencyCode) ? "[.]" : "[" + formatSymbols.getGroupingSeparator() + "]";
        String resultString = text.replaceAll(regexToReplace, "");
        if ("IDR".equalsIgnoreCase(currencyCode)) {
            resultString = resultString.replace(',', '.');
        }

        return resultString;
    }

    @Override
    public final void onSelectionChanged(int selStart, int selEnd) {
        CharSequence text = getText();
        if (text != null) {
            // Any caret position other than the end is replaced by a caret at the end. That
            // setSelection calls back here with end positions, which then reach super.
            if (selStart != text.length() || selEnd != text.length()) {
                setSelection(text.length(), text.length());
                return;
            }
        }

        super.onSelectionChanged(selStart, selEnd);
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {

        if(!ready)
            return;

        if (s.toString().equals(lastFormatted)) {
            //Stop infinite loop
            return;
        }

        String cleanString = s.toString();


        String rootString = cleanString;
        // With no '.', lastIndexOf returns -1 and mod is length + 1. mod is 3 when the last '.'
        // has two characters after it, e.g. 12.34. For IDR, if text was added, everything from
        // that '.' on is dropped, giving 12.
        int mod = cleanString.length() - cleanString.lastIndexOf(".");

        if (mod == 3 && "IDR".equalsIgnoreCase(currencyCode)) {
            if (before < count) {
                rootString = cleanString.substring(0, cleanString.lastIndexOf("."));
            }
        }

        rootString = rootString.replaceAll(groupingRegex, "");


        BigDecimal value = new BigDecimal(rootString.isEmpty() ? "0" : rootString);
        BigDecimal parsed = value;
        if (!"IDR".equalsIgnoreCase(currencyCode)) {
            // Non-IDR digits count as cents: typing 1 after 0.00 gives 0.001, which is stripped to
            // 0001, so 1 / 100 = 0.01 and the text becomes 0.01.
            parsed = value.divide(new BigDecimal("100"), 2, BigDecimal.ROUND_HALF_UP);
        }

        String formatted = format.format(parsed);
        lastFormatted = formatted;

        setText(formatted);
        setSelection(formatted.length());

        if(changeListener != null){
            double currentAmount = parsed.doubleValue();
            // changeListener must be an AmountFragment, or this cast throws ClassCastException.
            AmountFragment fragment = (AmountFragment) changeListener;
            TextView selectedView = fragment.selectedButton;
            // Deselects the chosen amount view once it no longer matches the typed amount
            if (selectedView != null && Double.parseDouble(selectedView.getText().toString().substring(3)) != currentAmount) {
                fragment.selectedButton.setSelected(false);
                fragment.selectedButton = null;
            }
        }

    }

    //Used to attach amount change listener
    public void setTextChangedListener(AmountChangeListener listener){
        changeListener = listener;
    }

    public void setCurrencyCode(@NonNull String currencyCode) {
        this.currencyCode = currencyCode;
    }

}
