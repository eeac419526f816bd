/*
 * FrameLayout whose first child must be a ViewPager, sized as a centred card. The container takes
 * touches across its whole area and forwards them to the pager. It registers as the pager's page
 * listener so it can redraw while a scroll is in progress, and it does not clip its children.
 */
package widget.midalix.com.widget.view;

import widget.midalix.com.widget.utility.Tracer;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import androidx.viewpager.widget.ViewPager;

import app.resources.DimenRes;

import widget.midalix.com.widget.utility.LPUtils;

public class LPCardPagerContainer extends FrameLayout implements ViewPager.OnPageChangeListener {

    public ViewPager viewPager ;

    public boolean scrolling = false ;
    public final Point center = new Point() ;
    public final Point touchDownPoint = new Point();

    public final Context context ;

    public LPCardPagerContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        this.setClipChildren(false);
        this.setLayerType(LAYER_TYPE_SOFTWARE, null);
    }

    @Override
    public final void onPageSelected(int position) {
        Tracer.enter(position);
        try {
            Tracer.exit();
        } catch (Throwable e) {
            Tracer.exit();
            throw e;
        }
    }

    public ViewPager getViewPager(){
        return viewPager ;
    }

    @Override
    public final void onFinishInflate() {
        super.onFinishInflate();

        try{
            viewPager = (ViewPager) getChildAt(0);
            viewPager.addOnPageChangeListener(this);

            // Card width is (screen width minus two 16dp margins) / 1.5, and height keeps a
            // 210:135 ratio. With a 1080px screen and 48px of margins, width is 984 / 1.5 = 656
            // and height is 656 * 135 / 210 = 421.
            final int marginX = context.getResources().getDimensionPixelSize(DimenRes.lp_margin_16) * 2 ;
            int selectCardWidth = (int) (((LPUtils.getScreenWidth(context) - marginX)) / 1.5);
            int selectCardHeight = (selectCardWidth * 135) / 210;

            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(selectCardWidth, selectCardHeight);
            layoutParams.gravity = Gravity.CENTER;

            viewPager.setLayoutParams(layoutParams);
        }
        catch( Exception e ){
            throw new IllegalStateException("The root child of PagerContainer must be a ViewPager");
        }

    }

    @Override
    public final void onSizeChanged(int w, int h, int oldw, int oldh) {
        center.x = w/2;
        center.y = h/2;
    }

    // Forwards the touch to the view pager, shifted by the offset between the centre and the touch-down point
    @Override
    public final boolean onTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            touchDownPoint.x = (int) ev.getX();
            touchDownPoint.y = (int) ev.getY();
        }
        // The offset is fixed at touch-down, so the whole gesture keeps its movement. With centre
        // (540, 300) and a down at (100, 300), the offset is (440, 0), and a move to (150, 300)
        // reaches the pager as (590, 300).
        float offsetX = center.x - touchDownPoint.x;
        float offsetY = center.y - touchDownPoint.y;
        ev.offsetLocation(offsetX, offsetY);
        return viewPager.dispatchTouchEvent(ev);
    }

    @Override
    public final void onPageScrolled(int position, float positionOffset, int positionOffsetPx) {
        // Redraws the unclipping container on each scroll step until the state returns to idle.
        if (scrolling) {
            invalidate();
        }
    }

    @Override
    public final void onPageScrollStateChanged(int state) {
        scrolling = (state != ViewPager.SCROLL_STATE_IDLE);
    }

}
