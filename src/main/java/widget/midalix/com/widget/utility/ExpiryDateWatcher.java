/*
 * Formats card expiry input as MM/YY while the user types. It pads single-digit months with a zero
 * and inserts the slash automatically. beforeTextChanged records the length so that
 * afterTextChanged can tell deletions from insertions. Each setText call fires this watcher again,
 * and the nested call re-checks the new text.
 */
package widget.midalix.com.widget.utility;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

public final class ExpiryDateWatcher implements TextWatcher {

    public final EditText editText;
    public int previousLength;

    public ExpiryDateWatcher(EditText editText) {
        this.editText = editText;
    }

    @Override
    public final void afterTextChanged(Editable editable) {
        // The length recorded in beforeTextChanged is compared with the current length. A shorter
        // text means a character was deleted.
        boolean isBackDeletePressed = editText.getText().length() < previousLength;
        if (isBackDeletePressed && editable.toString().startsWith("/")) {
            return;
        }
        // A first character that is not a digit becomes "01/".
        if (editable.length() == 1
                && !String.valueOf(editable.charAt(0)).matches(".*\\d.*")) {
            editText.setText("01/");
        } else if (editable.length() == 1 && !isFirstCharLessThanTwo(editable.charAt(0))) {
            editText.setText("0" + String.valueOf(editable.charAt(0)) + "/");
        } else if (editable.length() == 2 &&
                String.valueOf(editable.charAt(editable.length() - 1)).equals("/")) {
            editText.setText("0" + String.valueOf(editable));
        } else if (!isBackDeletePressed
                && editable.length() == 2
                && !String.valueOf(editable.charAt(editable.length() - 1)).equals("/")) {
            editText.setText(editText.getText().toString() + "/");
        } else if (editable.length() == 3 &&
                (!String.valueOf(editable.charAt(editable.length() - 1)).equals("/") &&
                        !isBackDeletePressed)) {
            // The slash is inserted after the month. For example, "123" becomes "12/3".
            editable.insert(2, "/");
            editText.setText(String.valueOf(editable));
        } else if (editable.length() > 3 && !isFirstCharLessThanTwo(editable.charAt(0))) {
            editText.setText("0" + editable);
        }
        // The cursor moves to the end only when typing forward, so a deletion keeps the cursor
        // where it was.
        if (!isBackDeletePressed) {
            editText.setSelection(editText.getText().toString().length());
        }
    }

    @Override
    public final void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
        previousLength = editText.getText().length();
    }

    @Override
    public final void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        // Clears any error shown on the field as soon as the text changes.
        editText.setError(null);
    }

    /**
     * A non-digit counts as 0, so this returns true for characters such as '/'.
     */
    private boolean isFirstCharLessThanTwo(char c) {
        int i = 0;
        if (Character.isDigit(c)) {
            i = Integer.parseInt(String.valueOf(c));
        }
        return i <= 1;
    }
}
