/*
 * Binder returned by the carousel service, which gives bound clients a direct reference to the
 * running service instance.
 */
package widget.midalix.com.widget.utility;

import android.os.Binder;

public final class CarouselBinder extends Binder {

    public final LPCarousellServiceUtil service;

    public CarouselBinder(final LPCarousellServiceUtil service) {
        this.service = service;
    }
}
