/*
 * Wraps an already inflated banner view so callers can reach its ImageView without their own
 * lookup. bind is the only entry point, and it guarantees a non-null image field.
 */
package app.midalix.databinding;

import android.view.View;
import android.widget.ImageView;

import androidx.viewbinding.ViewBinding;

import app.resources.R;

/** View binding of lp_item_banner_carousel: the banner image. */
public final class BannerItemBinding implements ViewBinding {
    public final View root;
    public final ImageView banner;

    private BannerItemBinding(View root, ImageView banner) {
        this.root = root;
        this.banner = banner;
    }

    public static BannerItemBinding bind(View root) {
        ImageView banner = root.findViewById(R.id.banner);
        // A missing id throws here, whereas the other bindings here store null for a missing view.
        if (banner == null) {
            throw new NullPointerException("Missing required view with ID: banner");
        }
        return new BannerItemBinding(root, banner);
    }

    @Override
    public View getRoot() {
        return root;
    }
}
