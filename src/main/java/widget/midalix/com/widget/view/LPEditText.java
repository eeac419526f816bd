/*
 * An edit text that listens to its own focus and text changes and picks its typeface from the
 * lp_et_font_style attribute and a new ThemeVariant. It shows validation by swapping the end
 * compound drawable and the background tint. showError, showValid and clearValidation each set
 * defaultState to false. The next keystroke while focused then runs resetState, which drops the
 * end icon, restores the tint captured in init and blanks messageView if one is attached.
 */
package widget.midalix.com.widget.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;

import android.text.TextWatcher;
import app.resources.ColorRes;
import app.resources.Drawable2;
import app.resources.Font;
import app.resources.StyleableResources;
import app.resources.ThemeSelector;

import androidx.core.content.res.ResourcesCompat;

import widget.midalix.com.widget.utility.ThemeVariant;

public class LPEditText extends AppCompatEditText implements TextWatcher, View.OnFocusChangeListener {

    /**
     * Stays true while no validation look is applied; onTextChanged only resets the field when it
     * is false.
     */
    public boolean defaultState = true;
    /**
     * An optional companion label that resetState clears; this class never assigns it.
     */
    public TextView messageView;
    public ThemeVariant fontSettings;
    /**
     * The caller's listener. It stays null until setOnFocusChangeListener is called and is invoked
     * from onFocusChange.
     */
    public View.OnFocusChangeListener focusListener;
    /**
     * The tint captured in init, so that resetState can put back the themed look after a red or
     * valid tint.
     */
    public ColorStateList defaultTint;

    public LPEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public void init(Context context, AttributeSet attrs) {
        // This must call super, because the override below only stores its argument. Storing this
        // as focusListener would make onFocusChange call itself without end.
        super.setOnFocusChangeListener(this);
        this.addTextChangedListener(this);
        defaultTint = getResources().getColorStateList(ThemeSelector.getInstance().colorStateList);
        fontSettings = new ThemeVariant();
        TypedArray typedArray =
                context.obtainStyledAttributes(attrs, StyleableResources.LPEditText);
        // Font style 1 means bold and any other value means regular. variant 0 picks Roboto,
        // otherwise Lato.
        this.setTypeface(ResourcesCompat.getFont(context, typedArray.getInt(
                StyleableResources.LPEditText_lp_et_font_style, 0) == 1 ?
                (fontSettings.variant == 0 ? Font.roboto_bold : Font.lato_bold) :
                (fontSettings.variant == 0 ? Font.roboto_regular : Font.lato_regular)));

        typedArray.recycle();
    }

    /**
     * The view stays registered with super as its own listener, so callers never replace it; their
     * listener is kept and forwarded instead.
     */
    @Override
    public void setOnFocusChangeListener(OnFocusChangeListener onFocusChangeListener) {
        focusListener = onFocusChangeListener;
    }

    @Override
    public void setError(CharSequence text) {
        super.setError(text);
    }

    public void setCustomTextChangedListener(TextWatcher textChangedListener) {
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        if (focusListener != null) {
            focusListener.onFocusChange(view, hasFocus);
        }
    }

    // Opts this field out of autofill.
    @Override
    @TargetApi(26)
    public int getAutofillType() {
        return 0;
    }

    // Typing into the focused field clears any shown validation state.
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (isFocused()) {
            if (!defaultState) {
                resetState();
            }
        }
    }

    public void showError() {
        // setCompoundDrawables uses the drawable's bounds as they are, so the bounds must be set
        // to the intrinsic size or the icon would have no size.
        Drawable icon = getResources().getDrawable(Drawable2.lp_warning, null);
        icon.setBounds(0, 0, icon.getIntrinsicWidth(), icon.getIntrinsicHeight());
        // Keeps the start drawable at index 0, puts the icon at the end and clears top and bottom.
        setCompoundDrawables(getCompoundDrawables()[0], null, icon, null);
        setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(ColorRes.lp_textbox_outline_red)));
        defaultState = false;

    }

    /**
     * Puts the field back to its plain look; onTextChanged calls it after a validation state was
     * shown.
     */
    public void resetState() {
        Drawable[] icons = getCompoundDrawables();
        if (icons.length > 1) {
            setCompoundDrawables(icons[0], null, null, null);
            setBackgroundTintList(defaultTint);
            defaultState = true;
        }
        // The label is cleared whether or not the drawables were reset.
        if (messageView != null) {
            messageView.setText("");
        }
    }

    public void showValid() {
        Drawable icon = getResources().getDrawable(Drawable2.lp_ticked, null);
        icon.setBounds(0, 0, icon.getIntrinsicWidth(), icon.getIntrinsicHeight());
        setCompoundDrawables(getCompoundDrawables()[0], null, icon, null);
        setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(ColorRes.lp_edittext_valid_color)));
        defaultState = false;
    }

    /**
     * Sets the tint to null, not to defaultTint. Because defaultState becomes false, the next
     * focused keystroke runs resetState and applies defaultTint.
     */
    public void clearValidation() {
        setCompoundDrawables(getCompoundDrawables()[0], null, null, null);
        setBackgroundTintList(null);
        defaultState = false;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
