/*
 * Plain holder whose single public field keeps a CheckedTextView reference.
 */
package app.midalix.adapter;

import android.widget.CheckedTextView;

public final class CheckedTextHolder {
    
    public CheckedTextView checkedText;
}
