/*
 * Extends the material text-input layout so that the error message uses a bundled Lato font and
 * the wrapped edit field has simple text, colour and focus helpers. Each constructor loads the
 * font from assets; setError(String) wraps the message in a span that uses it. When an error is
 * set and on each drawable state change, the field background's previous color filter is put back
 * after the superclass runs, so the tint the field had before the call is kept.
 */
package com.belnevo.views;

import android.content.Context;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.support.design.widget.TextInputLayout;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;
import android.util.AttributeSet;

import com.belnevo.helpers.FocusChangedListenerHelper;

import javax.annotation.Nullable;

public class EditTextInputLayout  extends TextInputLayout{
    Context mContext;

    /**
     * Loaded from assets by every constructor and used only for error spans.
     */
    Typeface typeface;



    public EditTextInputLayout(Context context) {
        super(context);
        mContext = context;
        this.typeface = Typeface.createFromAsset(mContext.getAssets(), "fonts/Lato-Regular.ttf");
    }

    public EditTextInputLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        this.typeface =Typeface.createFromAsset(mContext.getAssets(), "fonts/Lato-Regular.ttf");
    }

    public EditTextInputLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        this.typeface = Typeface.createFromAsset(mContext.getAssets(), "fonts/Lato-Regular.ttf");
    }




    @Override
    public void setError(@Nullable CharSequence error) {
        // The filter is captured before super runs and put back after it, so any filter the
        // superclass sets on the background during the error change is replaced by the earlier
        // one.
        ColorFilter filter = getBackgroundDefaultColorFilter();
        super.setError(error);
        updateBackgroundColorFilter(filter);
    }

    @Override
    protected void drawableStateChanged() {
        // Same restore as in setError, done on every drawable state change.
        ColorFilter filter = getBackgroundDefaultColorFilter();
        super.drawableStateChanged();
        updateBackgroundColorFilter(filter);
    }

    private void updateBackgroundColorFilter(ColorFilter filter) {
        // Does nothing when there is no edit field or it has no background; a null filter clears
        // any filter on the background.
        if (this.getEditText() != null && this.getEditText().getBackground() != null) {
            this.getEditText().getBackground().setColorFilter(filter);
        }
    }

    @Nullable
    private ColorFilter getBackgroundDefaultColorFilter() {
        return this.getEditText() != null && this.getEditText()
                .getBackground() != null ? DrawableCompat
                .getColorFilter(this.getEditText().getBackground()) : null;
    }

    /**
     * Delegates to the wrapped edit field, so one must be attached before this is called.
     */
    public void setText(String text){
        if (this!=null){
            this.getEditText().setText(text);

        }
    }
    public String getText(){
        if (this!=null){
            return this.getEditText().getText().toString();

        }
        return "";
    }
    public void setOnFocusListener(FocusChangedListenerHelper focusChangedListener){
        this.getEditText().setOnFocusChangeListener(focusChangedListener);
    }


    /**
     * The span covers the whole message; passing a SpannableString makes the call resolve to the
     * CharSequence overload and not back to this method.
     */
    public void setError (String str){
        SpannableString span= new SpannableString(str);
        span.setSpan(new TypefaceSpan(typeface), 0, span.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        this.setError(span);
    }

    public void setTextColor(int color){
        this.getEditText().setTextColor(color);
    }

    private void setFont(){
        Typeface typeface = Typeface.createFromAsset(mContext.getAssets(), "fonts/Lato-Regular.ttf");
        this.getEditText().setTypeface(typeface);
    }
    /**
     * Non-static inner class, so each span holds a reference to its layout.
     */
    public class TypefaceSpan extends MetricAffectingSpan {
        private Typeface mTypeface;

        public TypefaceSpan(Typeface tf) {
            mTypeface = tf;

        }

        @Override
        public void updateMeasureState(TextPaint ds) {
            ds.setTypeface(mTypeface);
            ds.setFlags(ds.getFlags()| Paint.SUBPIXEL_TEXT_FLAG);

        }

        @Override
        public void updateDrawState(TextPaint tp) {
            tp.setTypeface(mTypeface);
            tp.setFlags(tp.getFlags()| Paint.SUBPIXEL_TEXT_FLAG);
        }
    }
}
