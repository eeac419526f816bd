/*
 * Draws a map pin over an image view once it is given an icon: a downward triangle, a
 * border-colored disk with a white inner disk, a center dot in the primary color, and the icon
 * bitmap tinted with the resolved color. Clicks toggle the selected state, and the caller's click
 * listener runs afterwards. Selecting animates the center dot and the icon tint between the
 * primary color and the background color. onMeasure computes the two ring sizes and the triangle
 * path from the measured height and width, and onDraw reads that shared state. Without an icon the
 * view measures and draws as a plain image view.
 */
package com.fenrelio.sdk.maps.internal;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.mapbox.mapboxsdk.annotations.Marker;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.fenrelio.sdk.utils.internal.Utils;

@Deprecated
public class FenrelioMapMarkerView extends AppCompatImageView implements MapboxMap.OnMarkerClickListener {

    /**
     * Holds the caller's listener separately, because setOnClickListener is overridden to store it
     * instead of replacing the internal toggle listener.
     */
    private View.OnClickListener onClickListener;
    /**
     * Set only while a non-null icon is held; it gates custom measuring, custom drawing and
     * animated selection.
     */
    private boolean fenrelioIconEnabled = false;

    private Paint primaryPaint = new Paint();
    private Paint markerPaint = new Paint();
    private Paint backgroundPaint = new Paint();
    private Path path = new Path();
    private Rect rect = new Rect();
    /**
     * Size of the center dot; it is drawn at 0.41 of this value, and 0 while unselected so the dot
     * vanishes.
     */
    private float innerCircle = 0f;
    private float circleSmall = 0f;
    private float circleLarge = 0f;
    /**
     * Current outer disk diameter, set to circleSmall or circleLarge; onDraw halves it to get the
     * radius.
     */
    private float circle = 0f;

    private Paint iconPaint = new Paint();
    private Bitmap fenrelioIconBitmap = null;
    private int fixedWidth;
    private int fixedHeight;

    public FenrelioMapMarkerView(Context context) {
        super(context);
        init();
    }

    public FenrelioMapMarkerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public FenrelioMapMarkerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // Registers on super directly so the overridden setOnClickListener cannot displace it;
        // each click flips the selection before forwarding.
        super.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                setSelected(!isSelected());
                if (onClickListener != null) {
                    onClickListener.onClick(view);
                }
            }
        });
    }

    @Override
    public void setOnClickListener(OnClickListener listener) {
        onClickListener = listener;
    }

    /**
     * Passing null only clears the flag and leaves the old paints and bitmap in place. Call this
     * before layout, because fixedWidth and fixedHeight are read only in onMeasure.
     */
    public void setFenrelioIcon(FenrelioIcon fenrelioIcon) {
        fenrelioIconEnabled = fenrelioIcon != null;
        if (fenrelioIconEnabled) {
            backgroundPaint.setColor(ContextCompat.getColor(getContext(), fenrelioIcon.backgroundColor));
            backgroundPaint.setStyle(Paint.Style.FILL);
            // The white SRC_IN filter makes this disk draw white whatever the resource color is,
            // yet getColor still returns the resource color, which later tints the selected icon.
            backgroundPaint.setColorFilter(new PorterDuffColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN));
            backgroundPaint.setAntiAlias(true);
            markerPaint.setColor(ContextCompat.getColor(getContext(), fenrelioIcon.borderColor));
            markerPaint.setStyle(Paint.Style.FILL);
            markerPaint.setAntiAlias(true);
            primaryPaint.setColor(ContextCompat.getColor(getContext(), fenrelioIcon.primaryColor));
            primaryPaint.setStyle(Paint.Style.FILL);
            primaryPaint.setAntiAlias(true);
            iconPaint.setAntiAlias(true);
            // The starting tint follows the current state: the background color when selected, the
            // primary color otherwise.
            iconPaint.setColorFilter(new PorterDuffColorFilter((isSelected() ? backgroundPaint : primaryPaint).getColor(), PorterDuff.Mode.SRC_IN));
            fenrelioIconBitmap = BitmapFactory.decodeResource(this.getResources(), fenrelioIcon.drawableRes);
            // decodeResource yields null for resources it cannot decode as a bitmap, such as
            // vector drawables, so those are rasterized instead.
            if (fenrelioIconBitmap == null) {
                fenrelioIconBitmap = Utils.vectorToBitmap(getContext(), fenrelioIcon.drawableRes);
            }
            fixedWidth = fenrelioIcon.fixedWidth;
            fixedHeight = fenrelioIcon.fixedHeight;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Example: with a fixed size of 120 and an AT_MOST spec of 100, both sides become 100, so
        // circleSmall is 75 and circleLarge is 90.
        if (fenrelioIconEnabled) {
            int viewWidth = fixedWidth;
            int viewHeight = fixedHeight;
            int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
            int widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);
            int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);
            int heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);

            if (widthSpecMode == MeasureSpec.EXACTLY) {
                viewWidth = widthSpecSize;
            } else if (widthSpecMode == MeasureSpec.AT_MOST) {
                viewWidth = Math.min(viewWidth, widthSpecSize);
            }

            if (heightSpecMode == MeasureSpec.EXACTLY) {
                viewHeight = heightSpecSize;
            } else if (heightSpecMode == MeasureSpec.AT_MOST) {
                viewHeight = Math.min(viewHeight, heightSpecSize);
            }

            float width = viewHeight;
            circleSmall = width * 0.75f;
            circleLarge = width * 0.90f;

            // measuring can happen repeatedly; stacked triangles would cancel out under EVEN_ODD
            path.reset();
            path.setFillType(Path.FillType.EVEN_ODD);
            // With a side of 100, integer division puts the apex at (50,100) and the base at y 60,
            // running from x 17 to x 83.
            path.moveTo(viewWidth / 2, viewHeight);
            path.lineTo(viewWidth / 2 - viewWidth / 3, viewHeight * 0.60f);
            path.lineTo(viewWidth / 2 + viewWidth / 3, viewHeight * 0.60f);
            path.close();

            setMeasuredDimension(viewWidth, viewHeight);
            // Refreshes the circle size and icon rect so they match the new measured width.
            setCircle(isSelected() ? circleLarge : circleSmall);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (fenrelioIconEnabled) {
            int width = canvas.getWidth();
            // The center uses width / 2 for both x and y, which places it at the middle of the top
            // square of the view.
            float radius1 = width / 2;
            float radius2 = (circle / 2f);
            // Drawing order matters: the triangle and outer disk, then the white disk at 90% of
            // the radius, then the center dot, then the icon on top.
            canvas.drawPath(path, markerPaint);
            canvas.drawCircle(radius1, radius1, radius2, markerPaint);
            canvas.drawCircle(radius1, radius1, radius2 * 0.9f, backgroundPaint);
            canvas.drawCircle(radius1, radius1, innerCircle * 0.41f, primaryPaint);
            if (fenrelioIconBitmap != null) {
                canvas.drawBitmap(fenrelioIconBitmap, null, rect, iconPaint);
            }
        }
    }

    /**
     * Jumps straight to the end state without animating, and calls super.setSelected so the
     * animated override is skipped.
     */
    void setSelectedWithoutAnimation(boolean selected) {
        if (selected) {
            setCircle(circleLarge);
            innerCircle = circleLarge;
            iconPaint.setColorFilter(new PorterDuffColorFilter(backgroundPaint.getColor(), PorterDuff.Mode.SRC_IN));
        } else {
            setCircle(circleSmall);
            innerCircle = 0;
            iconPaint.setColorFilter(new PorterDuffColorFilter(primaryPaint.getColor(), PorterDuff.Mode.SRC_IN));
        }
        super.setSelected(selected);
        postInvalidate();
    }

    @Override
    public void setSelected(boolean selected) {
        if (fenrelioIconEnabled) {
            boolean wasSelected = isSelected();
            // Returns early on no change so a repeated call does not restart the animation.
            if (wasSelected == selected) {
                return;
            }

            int startColor = (wasSelected ? backgroundPaint : primaryPaint).getColor();
            int endColor = (wasSelected ? primaryPaint : backgroundPaint).getColor();
            // Over 300 ms the center dot grows from 0 to circleLarge when selecting and shrinks
            // back when deselecting; ArgbEvaluator blends the icon tint between the two paint
            // colors, and each step goes to setInnerCircle and setBitmapColor.
            ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(this,
                    PropertyValuesHolder.ofFloat("circle", wasSelected ? circleLarge : circleSmall, wasSelected ? circleSmall : circleLarge),
                    PropertyValuesHolder.ofFloat("innerCircle", wasSelected ? circleLarge : 0, !wasSelected ? circleLarge : 0),
                    PropertyValuesHolder.ofObject("bitmapColor", new ArgbEvaluator(), startColor, endColor));
            animator.setDuration(300);
            animator.setInterpolator(new AccelerateDecelerateInterpolator());
            animator.start();
        }

        // Runs in every case, so the selected flag changes immediately even though the animation
        // is still running.
        super.setSelected(selected);
    }

    private void setCircle(float size) {
        circle = size;
        int width = getMeasuredWidth() / 2;
        // Example: measured width 120 and size 90 give rectSize 67 and left 27, so the icon square
        // runs from (27,27) to (94,94).
        int rectSize = (int) (size * 0.75f);
        int left = width - (rectSize / 2);
        int top = left;
        int right = left + rectSize;
        int bottom = right;
        rect.set(left, top, right, bottom);
        postInvalidate();
    }

    public void setInnerCircle(float innerCircle) {
        this.innerCircle = innerCircle;
        postInvalidate();
    }

    public void setBitmapColor(@ColorInt int filter) {
        iconPaint.setColorFilter(new PorterDuffColorFilter(filter, PorterDuff.Mode.SRC_IN));
        postInvalidate();
    }

    @Override
    public boolean onMarkerClick(@NonNull Marker marker) {
        // Returning false leaves the click unconsumed, so the map's default marker handling still
        // runs.
        return false;
    }

}
