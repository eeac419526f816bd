/*
 * Reacts to page changes in a ViewPager2 carousel. It restarts the owner's auto-scroll timer and
 * mirrors the selected page onto a second pager.
 */
package app.midalix.adapter;

import androidx.viewpager2.widget.ViewPager2;

public final class CarouselPageListener extends ViewPager2.OnPageChangeCallback {
    public final BannerAutoScroller owner;

    public CarouselPageListener(BannerAutoScroller bannerAutoScroller) {
        owner = bannerAutoScroller;
    }

    @Override
    public final void onPageSelected(int position) {
        super.onPageSelected(position);
        // Drops pending scroll callbacks and nulls the handler before rescheduling, so each page
        // change restarts the delay from zero.
        if (owner.handler != null)
            owner.handler.removeCallbacksAndMessages(null);
        owner.handler = null;
        owner.scheduleAutoScroll();

        // Wraps the position into the item range, so position 7 with 3 items selects 1. An empty
        // list selects 0, which avoids dividing by zero.
        owner.fakeViewPager.setCurrentItem(owner.adapter.getItems().size() == 0 ? 0 : position % owner.adapter.getItems().size());
    }
}
