// Stand-in for SignSeekBar (com.zhouyou:signseekbar), not served by Maven Central: a SeekBar that reports its
// progress through the library's listener and formats the shown value through a ValueFormatListener.
package com.zhouyou.view.seekbar;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

public class SignSeekBar extends SeekBar {
    private OnProgressChangedListener listener;
    private OnValueFormatListener formatListener;

    public SignSeekBar(Context context) {
        this(context, null);
    }

    public SignSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (formatListener != null) {
                    // Here the formatted value only becomes the view's content description; the
                    // library draws it as a sign above the thumb.
                    setContentDescription(formatListener.format(progress));
                }
                if (listener != null) {
                    listener.onProgressChanged(SignSeekBar.this, progress, progress, fromUser);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (listener != null) {
                    listener.getProgressOnActionUp(SignSeekBar.this, getProgress(), getProgress());
                    listener.getProgressOnFinally(SignSeekBar.this, getProgress(), getProgress(), true);
                }
            }
        });
    }

    public float getProgressFloat() {
        // Here this is just the whole-number SeekBar progress; the library keeps a float progress
        // between its own float minimum and maximum.
        return getProgress();
    }

    public void setOnProgressChangedListener(OnProgressChangedListener listener) {
        this.listener = listener;
    }

    public void setValueFormatListener(OnValueFormatListener formatListener) {
        this.formatListener = formatListener;
    }

    public interface OnProgressChangedListener {
        void onProgressChanged(SignSeekBar signSeekBar, int progress, float progressFloat, boolean fromUser);

        void getProgressOnActionUp(SignSeekBar signSeekBar, int progress, float progressFloat);

        void getProgressOnFinally(SignSeekBar signSeekBar, int progress, float progressFloat, boolean fromUser);
    }

    public interface OnValueFormatListener {
        String format(int progress);
    }
}
