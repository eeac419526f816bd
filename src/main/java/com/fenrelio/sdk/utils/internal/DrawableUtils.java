/*
 * Builds tinted drawables in a chain: withContext makes the builder, withColor stores a colour
 * resource id, withDrawable loads the drawable, tint applies the colour, and get returns the
 * result. tint needs withDrawable to have run first, because until then drawable is null. The
 * static toBitmap methods stand apart from the builder and turn a drawable into a bitmap.
 */
package com.fenrelio.sdk.utils.internal;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.ColorRes;
import android.support.annotation.DrawableRes;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;

/**
 * Tints drawable resources with a colour resource ({@code withContext(c).withColor(..).withDrawable(..).tint().get()})
 * and draws drawables into bitmaps.
 */
public class DrawableUtils {
    private final Context context;
    @ColorRes
    private int color;
    private Drawable drawable;

    private DrawableUtils(Context context) {
        this.context = context;
    }

    public static DrawableUtils withContext(Context context) {
        return new DrawableUtils(context);
    }

    public DrawableUtils withColor(@ColorRes int color) {
        this.color = color;
        return this;
    }

    public DrawableUtils withDrawable(@DrawableRes int drawable) {
        this.drawable = ContextCompat.getDrawable(context, drawable);
        return this;
    }

    public DrawableUtils tint() {
        // mutate() gives this drawable its own state, so the tint does not spread to other
        // drawables loaded from the same resource; wrapping lets DrawableCompat tint it.
        drawable = DrawableCompat.wrap(drawable.mutate());
        // The colour resource is resolved only here, at tint time, using the builder's context.
        DrawableCompat.setTint(drawable, ContextCompat.getColor(context, color));
        return this;
    }

    public Drawable get() {
        return drawable;
    }

    public static Bitmap toBitmap(Resources resources, @DrawableRes int drawableRes) {
        return toBitmap(resources.getDrawable(drawableRes, null));
    }

    public static Bitmap toBitmap(Drawable drawable) {
        // A bitmap drawable gives back the very bitmap it holds, not a copy.
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // Drawables with no intrinsic size report -1, so the floor of 1 makes, for example, a
        // plain colour drawable into a 1×1 bitmap.
        int width = Math.max(1, drawable.getIntrinsicWidth());
        int height = Math.max(1, drawable.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // This sets the drawable's own bounds, and they stay changed after the call.
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }
}
