/*
 * Timer task that stamps the service's shared intent with the next page index and broadcasts it.
 */
package widget.midalix.com.widget.utility;

import java.util.TimerTask;

public final class CarouselPageTask extends TimerTask {

    public int pageIndex = 0;
    public final LPCarousellServiceUtil service;

    public CarouselPageTask(final LPCarousellServiceUtil carouselPageService) {
        this.service = carouselPageService;
    }

    @Override
    public final void run() {
        // The page count is read from the service on every run. With pageCount 6, the values sent
        // are 0, 1, 2, 3, 4, 5, 0, and so on.
        if (pageIndex >= service.pageCount)
            pageIndex = 0;
        service.broadcastIntent.putExtra("page_extra", pageIndex++);
        service.sendBroadcast(service.broadcastIntent);
    }
}
