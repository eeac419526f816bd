/*
 * An image view that loads pictures through Glide, using placeholder and error drawables read from
 * XML attributes. Both fall back to lp_placeholder_none when the attribute is absent. A null or
 * empty URL loads the placeholder resource itself instead of a URL. loadFitCenter does the same as
 * loadImage but also applies fitCenter.
 */
package widget.midalix.com.widget.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import app.resources.Drawable2;
import app.resources.StyleableResources;

import com.bumptech.glide.Glide;

public class LPLazyImage extends AppCompatImageView {

    /**
     * Both ids are fixed at construction and reused by every load call.
     */
    public final int placeholderResId;
    public final int errorResId;



    public LPLazyImage(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, StyleableResources.LPLazyImage);
        placeholderResId =
                typedArray.getResourceId(StyleableResources.LPLazyImage_lp_placeholder,
                        Drawable2.lp_placeholder_none);
        errorResId =
                typedArray.getResourceId(StyleableResources.LPLazyImage_lp_errorplaceholder,
                        Drawable2.lp_placeholder_none);
        typedArray.recycle();
    }


    public void loadImage(String imageUrl) {
        // Both null and "" take the else branch.
        if (imageUrl != null && !TextUtils.isEmpty(imageUrl)) {
            // When no other params set
            Glide.with(getContext())
                    .load(imageUrl)
                    .placeholder(placeholderResId)
                    .error(errorResId)
                    .into(LPLazyImage.this);
        } else {
            // The placeholder is loaded as the real image, so the view ends up showing it. Any
            // earlier Glide request into this view is replaced.
            Glide.with(getContext())
                    .load(placeholderResId)
                    .placeholder(placeholderResId)
                    .error(errorResId)
                    .into(LPLazyImage.this);

        }
    }

    public void loadFitCenter(String imageUrl) {
        if (imageUrl != null && !TextUtils.isEmpty(imageUrl)) {
            // fitCenter scales the image to fit inside the view while keeping its aspect ratio.
            Glide.with(getContext())
                    .load(imageUrl)
                    .fitCenter()
                    .placeholder(placeholderResId)
                    .error(errorResId)
                    .into(LPLazyImage.this);
         } else {
            Glide.with(getContext())
                    .load(placeholderResId)
                    .fitCenter().placeholder(placeholderResId)
                    .error(errorResId)
                    .into(LPLazyImage.this);
        }
    }


}
