/*
 * A frame layout that expects an EditText at child index 0 and an LPCountrySpinner at index 1. On
 * every measure pass it pads the text's start edge past the spinner.
 */
package widget.midalix.com.widget.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import app.resources.DimenRes;

public class LPMobileField extends FrameLayout {
    public LPMobileField(@NonNull Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
    }

    // Pads the field's start so its text clears the country spinner laid over it.
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // A child of another type here throws ClassCastException.
        View editText = (EditText) getChildAt(0);
        View countrySpinner = (LPCountrySpinner) getChildAt(1);

        if (countrySpinner != null && editText != null) {
            // This reads the spinner's width from its previous measure, since super.onMeasure runs
            // after. For example, a 120px spinner and a 32px margin give a padding of 152. Before
            // any measure the width is 0, so the padding is only the margin. setPadding also
            // zeroes the other three sides.
            int spinnerWidth = countrySpinner.getMeasuredWidth();
            int padding = spinnerWidth + getResources().getDimensionPixelSize(DimenRes.lp_margin_16);
            editText.setPadding(padding, 0, 0, 0);
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

    }
}
