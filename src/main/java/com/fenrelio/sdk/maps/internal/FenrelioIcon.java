/*
 * Describes how a map marker looks: a drawable resource, three color resources and a fixed width
 * and height. Six preset categories are built by the four-argument constructor and always use 120
 * by 120. The Builder lets callers set any field and then snapshots it into a new immutable icon.
 * Parcelable support writes the six ints in a fixed order and reads them back in that same order,
 * so icons can be passed through Android bundles.
 */
package com.fenrelio.sdk.maps.internal;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.ColorRes;
import android.support.annotation.DrawableRes;

import com.fenrelio.sdk.R;

public class FenrelioIcon implements Parcelable {

    /**
     * Rebuilds an icon by calling the Parcel constructor, which reads the fields in the order
     * writeToParcel wrote them; newArray only allocates an empty typed array.
     */
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {

        @Override
        public FenrelioIcon createFromParcel(Parcel source) {
            return new FenrelioIcon(source);
        }

        @Override
        public FenrelioIcon[] newArray(int size) {
            return new FenrelioIcon[size];
        }
    };

    /**
     * All presets share the icon and border colors and get the 120 by 120 size from the
     * four-argument constructor; they differ in category color and in which drawable they use.
     */
    public static final FenrelioIcon SHOPPING = new FenrelioIcon(R.drawable.sdk_l_black_shopping_48dp,
            R.color.cat_shopping, R.color.icon, R.color.marker_border);

    public static final FenrelioIcon FUN = new FenrelioIcon(R.drawable.sdk_l_black_fun_48dp,
            R.color.cat_fun, R.color.icon, R.color.marker_border);

    public static final FenrelioIcon FOOD_AND_DRINK = new FenrelioIcon(R.drawable.sdk_l_black_fun_48dp,
            R.color.cat_food_and_drink, R.color.icon, R.color.marker_border);

    public static final FenrelioIcon TRAVEL = new FenrelioIcon(R.drawable.sdk_l_black_shopping_48dp,
            R.color.cat_travel, R.color.icon, R.color.marker_border);

    public static final FenrelioIcon PREMIUM = new FenrelioIcon(R.drawable.sdk_l_black_shopping_48dp,
            R.color.cat_premium, R.color.icon, R.color.marker_border);

    public static final FenrelioIcon OTHER = new FenrelioIcon(R.drawable.sdk_l_black_fun_48dp,
            R.color.cat_other, R.color.icon, R.color.marker_border);

    @DrawableRes
    public final int drawableRes;
    @ColorRes
    public final int primaryColor;
    @ColorRes
    public final int backgroundColor;
    @ColorRes
    public final int borderColor;
    /**
     * The marker view takes these as its preferred size when measuring, before any parent
     * constraint is applied.
     */
    public final int fixedWidth;
    public final int fixedHeight;

    /**
     * Size is fixed at 120 by 120 here; only the Builder can produce any other size.
     */
    private FenrelioIcon(@DrawableRes int drawableRes,
                          @ColorRes int primaryColor,
                          @ColorRes int backgroundColor,
                          @ColorRes int borderColor) {
        this.drawableRes = drawableRes;
        this.primaryColor = primaryColor;
        this.backgroundColor = backgroundColor;
        this.borderColor = borderColor;
        this.fixedWidth = 120;
        this.fixedHeight = 120;
    }

    private FenrelioIcon(Builder builder) {
        this.drawableRes = builder.drawableRes;
        // The Builder's iconColor becomes primaryColor; the names differ but they hold the same
        // value.
        this.primaryColor = builder.iconColor;
        this.backgroundColor = builder.backgroundColor;
        this.borderColor = builder.borderColor;
        this.fixedWidth = builder.fixedWidth;
        this.fixedHeight = builder.fixedHeight;
    }

    /**
     * The field order must match writeToParcel exactly, because a Parcel holds only a sequence of
     * ints; reordering either method without the other shifts every value.
     */
    public FenrelioIcon(Parcel source) {
        drawableRes = source.readInt();
        primaryColor = source.readInt();
        backgroundColor = source.readInt();
        borderColor = source.readInt();
        fixedWidth = source.readInt();
        fixedHeight = source.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(drawableRes);
        dest.writeInt(primaryColor);
        dest.writeInt(backgroundColor);
        dest.writeInt(borderColor);
        dest.writeInt(fixedWidth);
        dest.writeInt(fixedHeight);
    }

    @Override
    public int describeContents() {
        // Zero says the parcel holds no file descriptors, which is true because all six fields are
        // plain ints.
        return 0;
    }

    /**
     * Fields are public and mutable and can be set directly or through the chained setters; build
     * copies their current values, so later changes to the Builder do not reach icons already
     * built.
     */
    public static final class Builder {

        @DrawableRes
        public int drawableRes = R.drawable.sdk_l_black_fun_48dp;
        @ColorRes
        public int iconColor = R.color.colorPrimary;
        @ColorRes
        public int backgroundColor = R.color.icon;
        @ColorRes
        public int borderColor = R.color.colorPrimary;
        public int fixedWidth = 120;
        public int fixedHeight = 120;

        public Builder drawable(@DrawableRes int drawableRes) {
            this.drawableRes = drawableRes;
            return this;
        }

        public Builder iconColor(@ColorRes int iconColor) {
            this.iconColor = iconColor;
            return this;
        }

        public Builder backgroundColor(@ColorRes int backgroundColor) {
            this.backgroundColor = backgroundColor;
            return this;
        }

        public Builder borderColor(@ColorRes int borderColor) {
            this.borderColor = borderColor;
            return this;
        }

        /**
         * Nothing is checked here, so zero or negative sizes pass through to the marker view's
         * measuring unchanged.
         */
        public Builder size(int width, int height) {
            this.fixedWidth = width;
            this.fixedHeight = height;
            return this;
        }

        public FenrelioIcon build() {
            return new FenrelioIcon(this);
        }
    }
}
