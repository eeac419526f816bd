/*
 * Button that reads its font weight and letter spacing from the LPButton styleable attributes.
 * Font style 1, the default, picks a bold face and any other value a regular one; spacing defaults
 * to 0.1.
 */
package widget.midalix.com.widget.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

import app.resources.Font;
import app.resources.StyleableResources;

import androidx.core.content.res.ResourcesCompat;

import widget.midalix.com.widget.utility.ThemeVariant;

public class LPButton extends AppCompatButton {

    public ThemeVariant fontState;

    public LPButton(Context context, AttributeSet attrs) {

        super(context, attrs);
        // Touches are dropped while another visible window covers the button.
        setFilterTouchesWhenObscured(true);

        fontState = new ThemeVariant();

        TypedArray ta = context.obtainStyledAttributes(attrs, StyleableResources.LPButton);


        int fontStyle = ta.getInt(StyleableResources.LPButton_lp_btn_font_style, 1);
        float letterSpacing = ta.getFloat(StyleableResources.LPButton_lp_btn_text_spacing, 0.1f);

        // variant 0 selects the roboto fonts; any other value selects lato.
        Typeface tf = ResourcesCompat.getFont(context,
                fontStyle != 1 ?
                        (fontState.variant == 0 ? Font.roboto_regular : Font.lato_regular) :
                        (fontState.variant == 0 ? Font.roboto_bold : Font.lato_bold));

        setTypeface(tf);
        setLetterSpacing(letterSpacing);
        ta.recycle();

        // The ThemeVariant is used only to choose the font here; the field is null once
        // construction ends.
        fontState = null;
    }


}
