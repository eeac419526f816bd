/*
 * Pairs a payment code view binder with a mutable bitmap. The bitmap stays null until it is
 * assigned.
 */
package widget.midalix.com.widget.utility;

import app.midalix.ui.PaymentCodeViewBinder;

import android.graphics.Bitmap;

public final class ThumbnailHolder {

    public final PaymentCodeViewBinder source;
    public Bitmap bitmap;

    public ThumbnailHolder(final PaymentCodeViewBinder source) {
        this.source = source;
    }
}
