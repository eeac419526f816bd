/*
 * Draws the location-accuracy overlay: a translucent filled circle centered on the screen point
 * given to updateAccuracy and tilted with the map, plus an optional wedge showing heading. The
 * circle's pixel radius is the accuracy in meters divided by metersPerPixel. updateAccuracy
 * supplies position, tilt and scale, setAccuracy or animateAccuracy supply the radius, and
 * setOrientation, animateOrientationAngle and removeOrientation control the wedge. Every setter
 * only stores state and posts an invalidate, and onDraw rebuilds the geometry from that state.
 */
package com.fenrelio.sdk.maps.internal;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;
import android.support.annotation.ColorInt;
import android.support.annotation.IntRange;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.fenrelio.sdk.R;

public class AccuracyView extends View {

    // accuracy
    private PointF screenLocation;
    /**
     * Radius in meters; animateAccuracy drives it by property name through setAccuracy and
     * getAccuracy.
     */
    private float accuracy;
    private double tilt;
    private float metersPerPixel;
    private Paint accuracyPaint;
    private Matrix matrix;
    private Camera camera;

    // orientation
    private int orientationSize = 300;
    private RectF coneRect = new RectF();
    private Paint paint = new Paint();
    /**
     * Angular width of the heading wedge in degrees; drawArc starts at minus half of it, so the
     * wedge is centred on its direction.
     */
    private int orientationWidth = 30;
    private float orientation = 0f;
    /**
     * orientationSet decides whether the wedge is drawn. orientationAnimationCanceled blocks
     * setOrientation from turning it back on after removeOrientation, until
     * animateOrientationAngle clears it.
     */
    private boolean orientationSet = false;
    private boolean orientationAnimationCanceled = false;

    protected int windowWidth;
    protected int windowHeight;

    public AccuracyView(Context context) {
        super(context);
        init();
    }

    public AccuracyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AccuracyView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    @TargetApi(21)
    public AccuracyView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        final DisplayMetrics metrics = getResources().getDisplayMetrics();
        windowWidth = metrics.widthPixels;
        windowHeight = metrics.heightPixels;

        // orientation
        orientationSize = getResources().getDimensionPixelSize(R.dimen.orientation_size);
        // Enlarged by a third with integer division, so for example 90 px becomes 120.
        orientationSize += orientationSize / 3;

        final int alpha = 127;
        final int seethroughFocalPoint = ContextCompat.getColor(getContext(), R.color.accuracy_view);
        // The same color at alpha 127 of 255, used as the gradient's inner color.
        final int seethroughEdge = Color.argb(alpha, Color.red(seethroughFocalPoint), Color.green(seethroughFocalPoint), Color.blue(seethroughFocalPoint));

        paint.setColor(seethroughFocalPoint);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        // The gradient is centered at the origin, which onDraw moves to the location, so the wedge
        // fades to transparent within a third of orientationSize.
        paint.setShader(new RadialGradient(0, 0, orientationSize / 3, seethroughEdge, Color.TRANSPARENT, Shader.TileMode.CLAMP));

        // Setup Paints
        accuracyPaint = new Paint();
        setColor(seethroughFocalPoint);
        // Overrides the alpha carried by the color set just before.
        setAlpha(getResources().getInteger(R.integer.accuracy_view_alpha));

        matrix = new Matrix();
        camera = new Camera();
        camera.setLocation(0, 0, -1000f);


        // In the layout editor, setup stops here, leaving the view enabled and without the
        // full-size layout params.
        if (isInEditMode()) {
            return;
        }

        this.setEnabled(false);
        setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * Sets the base color of the accuracy circle, keeping its alpha
     *
     * @param color the color of the accuracy
     */
    private void setColor(@ColorInt int color) {
        // Paint.setColor also replaces alpha, so the previous alpha is saved and restored.
        int alpha = accuracyPaint.getAlpha();
        accuracyPaint.setColor(color);
        accuracyPaint.setAlpha(alpha);
    }

    /**
     * Setup the fade out alpha for accuracy image
     *
     * @param alpha - value from 0 to 255
     */
    private void setAlpha(@IntRange(from = 0, to = 255) int alpha) {
        accuracyPaint.setAlpha(alpha);
    }

    /**
     * Updates the position and tilt of the location accuracy circle
     *
     * @param screenLocation       location as pixels in OpenGlView
     * @param tilt                 tilt angle of the MapboxMap
     * @param accuracy             not used
     * @param metersPerPixel       in the current zoom level
     */
    protected void updateAccuracy(
            PointF screenLocation,
            double tilt,
            float accuracy,
            float metersPerPixel) {
        this.tilt = tilt;
        this.screenLocation = screenLocation;
        this.metersPerPixel = metersPerPixel;
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (this.screenLocation == null) {
            return;
        }

        final PointF center = this.screenLocation;
        // For example, 10 m at 0.5 m per pixel gives a 20 px radius.
        final float radius = accuracy / metersPerPixel;

        // The camera rotates about the x-axis by the map tilt, and the result is translated to the
        // screen point, so everything below is drawn around a local origin at the location. The
        // camera state is restored so rotations do not accumulate between frames.
        matrix.reset();
        camera.save();
        camera.rotate((float) tilt, 0, 0);
        camera.getMatrix(matrix);
        matrix.postTranslate(center.x, center.y);
        canvas.concat(matrix);
        camera.restore();

        // draw orientation cone
        if (orientationSet) {
            // With orientationSize 120: startAngle is -60, startHor is -70, and the square spans
            // (-70,-60) to (50,60), so the arc center sits 10 px behind the location along the
            // wedge direction.
            final int startAngle = -orientationSize / 2;
            final int startHor = startAngle - (orientationSize / 12);
            coneRect.set(startHor, startAngle, startHor + orientationSize, startAngle + orientationSize);
            canvas.save(Canvas.MATRIX_SAVE_FLAG);
            // Arc angle 0 points along +x, so subtracting 90 makes orientation 0 point up the
            // screen.
            canvas.rotate(orientation - 90);
            canvas.drawArc(coneRect, -orientationWidth / 2, orientationWidth, true, paint);
            canvas.restore();
        }

        canvas.drawCircle(0, 0, radius, accuracyPaint);
    }

    /**
     * Animates the accuracy circle to the target value
     *
     * @param accuracy in meters
     */
    public void animateAccuracy(float accuracy) {
        // Animates from the current radius to the target over one second, each frame going through
        // setAccuracy and posting a redraw.
        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(this, PropertyValuesHolder.ofFloat("accuracy", this.accuracy, accuracy));
        animator.setDuration(1000);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.start();
    }

    public void setAccuracy(float accuracy) {
        this.accuracy = accuracy;
        postInvalidate();
    }

    public float getAccuracy() {
        return this.accuracy;
    }

    /**
     * Set the direction
     *
     * @param orientation equals to degrees from top (north)
     */
    public void setOrientation(float orientation) {
        this.orientation = orientation;

        // only set orientation once if removed animation was not canceled
        if (!orientationAnimationCanceled) {
            this.orientationSet = true;
        }

        postInvalidate();
    }

    public void removeOrientation() {
        this.orientationSet = false;
        this.orientationAnimationCanceled = true;
        postInvalidate();
    }

    public boolean hasOrientation() {
        return this.orientationSet;
    }

    /**
     * Animates accuracy's orientation angle to target angle.
     * If orientation was not set,
     * then this method ignores the animation and sets the angle
     * to be targetOrientation.
     *
     * @param targetOrientation 0 equals to north. Any other angle will point to another orientation
     */
    public void animateOrientationAngle(final float targetOrientation) {
        orientationAnimationCanceled = false;

        if (!orientationSet) {
            setOrientation(targetOrientation);
        } else {
            // Java's remainder keeps the dividend's sign, so delta first lies in (-360, 360) and
            // is then folded into [-180, 180] to turn the short way. From 350 to 10, -340 becomes
            // 20, so the animation runs 350 to 370 and orientation may leave the 0 to 360 range.
            float delta = (targetOrientation - this.orientation) % 360f;
            if (delta > 180f) {
                delta -= 360f;
            } else if (delta < -180f) {
                delta += 360f;
            }
            final ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(this, PropertyValuesHolder.ofFloat("orientation", this.orientation, this.orientation + delta));
            animator.setDuration(500);
            animator.setInterpolator(new AccelerateDecelerateInterpolator());
            animator.start();
        }
    }

}
