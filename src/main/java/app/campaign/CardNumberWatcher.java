/*
 * Formats a card-number field while the user types. It picks an icon and a cardType label from the
 * leading digits, caps the length, and reports to the field's validation listener whether the
 * number is complete. Each pass strips spaces to classify the digits. Then either the 14-digit or
 * the 16-digit branch sets a length filter, adds or removes one grouping space in the Editable,
 * and calls the listener. Changing the Editable runs afterTextChanged again, and that pass finds a
 * length needing no further edit.
 */
package app.campaign;

import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;

import app.resources.Drawable2;
import widget.midalix.com.widget.utility.LPUtils;
import widget.midalix.com.widget.view.LPCardField;

public final class CardNumberWatcher implements TextWatcher
{
    public final LPCardField cardField;

    public CardNumberWatcher(LPCardField field) { this.cardField = field; }

    @Override
    public final void afterTextChanged(Editable s) {
        LPCardField field = cardField;
        // Removing spaces lets the prefix checks see digits only, so "4111 1111" is tested as
        // "41111111".
        String cardNumber = s.toString().replace(" ", "").trim();
        // The checks run in order and the first match wins. Any number with a leading 4 never
        // reaches the later patterns.
        if (cardNumber.startsWith("4") || cardNumber.matches("^4\\d*")) {
            field.setCompoundDrawablesWithIntrinsicBounds(Drawable2.lp_visa_infield, 0, 0, 0);
            field.cardType = "Visa";
        }
        else if (cardNumber.matches("^(5[1-5]|222[1-9]|22[3-9]|2[3-6]|27[0-1]|2720)\\d*")) {
            field.setCompoundDrawablesWithIntrinsicBounds(Drawable2.lp_master_infield, 0, 0, 0);
            field.cardType = "MasterCard";
        }
        else if (cardNumber.matches("^30[0-5]") || cardNumber.matches("^(36|38|30[0-5])\\d*")) {
            field.setCompoundDrawablesWithIntrinsicBounds(Drawable2.lp_diners_infield, 0, 0, 0);
            field.cardType = "Diners_Club";
        }
        else {
            field.setCompoundDrawablesWithIntrinsicBounds(Drawable2.icon_ccnumber, 0, 0, 0);
            field.cardType = "UNKNOWN";
        }

        // This prefix test (36, 38, 300 to 305) chooses the 4-6-4 grouping and 14-digit
        // completeness.
        boolean isCardAmex = s.toString().replace(" ", "").trim().matches("^(36|38|30[0-5])\\d*");
        String text = cardField.getText().toString().replaceAll(" ", "").trim();
        boolean isLuhnValid = LPUtils.isLuhnValid(text);
        if(isCardAmex) {
            // 16 counts the separators too: 14 digits plus two spaces.
            cardField.setFilters( new InputFilter[]{new InputFilter.LengthFilter( 16 )} );
            // A backspace that leaves a trailing space also removes the space, so "3000 1" becomes
            // "3000".
            if (0 < s.length() && (5 == s.length() || 12 == s.length()) && ' ' == s.charAt(s.length() - 1)) {
                s.delete(s.length() - 1, s.length());
            }
            // At length 5 or 12 the last character is a digit, and a space goes in before it. For
            // example, "30001" becomes "3000 1" and "3000 1234567" becomes "3000 123456 7".
            if( 0 < s.length() && (5 == s.length() || 12 == s.length()))
            {
                boolean insertChar = (' ' != s.charAt(s.length() - 1));
                int length = s.length();
                s.insert((length - 1), String.valueOf(' '));
            }
            LPCardField.CardValidationListener listener = cardField.validationListener;
            if( null != listener )
            {
                // text was read before the edits above; exactly 14 digits with a valid checksum
                // counts as complete.
                if(text.isEmpty() || text.length() < 14 || (text.length() == 14 && !isLuhnValid))
                {
                    // incomplete card number
                    listener.onInValidCardNumberEntered();
                }
                else if(text.length() == 14)
                {
                    // complete card number
                    listener.onValidCardNumberEntered();
                }
            }
        }
        else
        {
            // 19 allows 16 digits plus three spaces in 4-4-4-4 groups.
            cardField.setFilters( new InputFilter[]{new InputFilter.LengthFilter( 19 )} );

            if (0 < s.length() && 0 == s.length() % 5 && ' ' == s.charAt(s.length() - 1)) {
                s.delete(s.length() - 1, s.length());
            }

            // Once the length is a multiple of 5, a space goes in before the last digit, so "1234
            // 56789" becomes "1234 5678 9". The split check inserts only while at most two spaces
            // exist.
            if( 0 < s.length() && 0 == s.length() % 5)
            {
                if( Character.isDigit(s.charAt(s.length() - 1)) )
                {
                    String concat = String.valueOf(' ');
                    int length = s.length();
                    String[] str = TextUtils.split(s.toString(), concat);
                    if (str.length <= 3) {
                        s.insert(length - 1, concat);
                    }
                }
            }
            LPCardField.CardValidationListener listener = cardField.validationListener;
            if( null != listener )
            {
                // Exactly 16 digits with a valid checksum counts as complete; the listener is not
                // called for longer text.
                if(text.isEmpty() || text.length() < 16 || (text.length() == 16 && !isLuhnValid))
                {
                    // incomplete card number
                    listener.onInValidCardNumberEntered();
                }
                else if(text.length() == 16)
                {
                    // complete card number
                    listener.onValidCardNumberEntered();
                }
            }

        }
    }
    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after){}
    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {}

}
