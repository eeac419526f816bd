/*
 * A text view that picks a bold or regular typeface from the lp_font_style attribute and the
 * variant of a new ThemeVariant.
 */
package widget.midalix.com.widget.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import app.resources.Font;
import app.resources.StyleableResources;

import androidx.core.content.res.ResourcesCompat;

import widget.midalix.com.widget.utility.ThemeVariant;

public class LPTextView extends AppCompatTextView {
    public ThemeVariant fontSettings;

    /**
     * This constructor reads no attributes, so it keeps the default typeface and fontSettings
     * stays null.
     */
    public LPTextView(Context context) {
        super(context);
    }

    public LPTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        fontSettings = new ThemeVariant();
        TypedArray typedArray =
                context.obtainStyledAttributes(attrs,
                        StyleableResources.LPTextView);
        int textStyle = typedArray.getInt(
                StyleableResources.LPTextView_lp_font_style
                , 0);

        // Style 1 is bold. variant 0 selects Roboto, otherwise Lato.
        this.setTypeface(ResourcesCompat.getFont(context, textStyle == 1 ?
                (fontSettings.variant == 0 ? Font.roboto_bold : Font.lato_bold) :
                (fontSettings.variant == 0 ? Font.roboto_regular : Font.lato_regular)));
        typedArray.recycle();
        // fontSettings is only used to choose the font, so it ends up null after either
        // constructor.
        fontSettings = null;
    }
}
