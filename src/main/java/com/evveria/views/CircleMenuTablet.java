/*
 * Draws a six-icon circular menu and turns it, either on a timer or under the user's finger. The
 * icons are spaced 60 degrees apart at radius RADIU and rotated by offsetDegrees. A fixed orange
 * wedge marks the left side. mUpdateTimeTask advances the wheel one degree every 10 ms, pauses for
 * 3 s each time an icon reaches a site angle, and reports the slot through
 * CustomMenuListener.onMove. Touch-down hit-tests the icons and reports through MenuCallBack,
 * touch-move turns the wheel to the finger's angle, and touch-up reorders the icons around the
 * active slot. Sizes come from a global-layout listener, scaled bitmaps are built on the first
 * onDraw, and the "FirstTime" preference and HomeFragmentTablet.isHandlerRunning are state shared
 * with the timer.
 */
package com.evveria.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import com.galterio.cagapp.R;
import com.evveria.fragments.HomeFragmentTablet;

import java.util.ArrayList;
import java.util.HashMap;

public class CircleMenuTablet extends View {
	private Resources res;

	private Paint paintOrange;
	private SharedPreferences pref;
	// Size of the View in pixels
	private int mWidth, mHeight;

	// Map of section index to icon
	HashMap<Integer, Bitmap> mapSection;

	// Array used for movement of menu Icons
	private Bitmap[] sectionSet;

	// Array used for movement of icons
	private Bitmap[] menuSet;

	// Rect of oval shape
	private RectF mOvalRect;

	private Paint alphaPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	private static final int MAX_CLICK_DURATION = 800;

	private static final int FADE_MILLISECONDS = 3000;

	private static final int FADE_STEP = 100;

	private static final int ALPHA_STEP = 8;

	/**
	 * Half of the smaller view dimension, set on each global layout; for an 800x600 view it is
	 * 300.
	 */
	private int bigCircleRadius;

	/**
	 * Rotation in degrees added to every site angle when drawing and hit-testing; the timer keeps
	 * it in 0 to 359.
	 */
	private int offsetDegrees = 0;

	private int smallCircleRadius;

	private Bitmap mBigCircle;

	/**
	 * Base rotation set by findOutDeg, drawComplete and state restore, and the only rotation value
	 * saved across instance state.
	 */
	private int offsetHistory = 0;

	private long lastClickTime = 0;

	/**
	 * Index into SITE_ANGLES of the slot most recently found by the findOutArc methods.
	 */
	private int activeAngle = 0;

	private Context context;

	private AlphaAnimation mFadeIn, mFadeOut;

	private Transformation mTransformation;

	private int currentAlpha = 255;
	private Bitmap bitmap1, bitmap2, bitmap3, bitmap4, bitmap5, bitmap6,
			bitmap7;
	private static final int TOOLBAR_H = 56;
	private static final int FADE_MILLI_SEC = 800;
	private final double MathPI = Math.PI / 180;

	// Matrix, clip, alpha layer, full colour layer and clip-to-layer save flags
	private static final int LAYER_FLAGS = 31;

	/**
	 * Static, so all instances share it; it is a third of the scaled background width, so a
	 * bigCircleRadius of 300 gives a 600-px background and RADIU 200.
	 */
	private static int RADIU;
	private Bitmap mMenuCentreIcon, mMenuCentreIcon2;
	/**
	 * Six slots 60 degrees apart; slot i is drawn with menuSet[i] at SITE_ANGLES[i] plus the
	 * offset.
	 */
	private final static int[] SITE_ANGLES = { 0, 60, 120, 180, 240, 300 };

	private static final String TAG = "CircleMenu";

	/**
	 * Filled by AddBgImageBitmap; onDraw reads indices 0 to 5, so all six icons must have decoded.
	 */
	private static ArrayList<Bitmap> menuBitmaps;

	private int offsetinDraw;


	/**
	 * When true, the next timer tick does not rotate and instead restarts the 3-second pause.
	 */
	private boolean isPause = true;

	private boolean isSelectArc = false;

	private boolean isMiddleTouch = false;

	private boolean isMiddleAnimation = true;

	private boolean isMiddleAnimationStart = false;

	private int display_h, display_w;

	private Paint mCharacterPaint;

	private Paint paintLogo;
	private PaintFlagsDrawFilter mPaintFlagsDrawFilter;

	private double initTouchDeg;
	private long startClickTime;

	private Circle circlePoint;// centre of the wheel

	private int centerX, menuX, menuY;

	private int centerY;

	/**
	 * Side of each scaled icon, two thirds of smallCircleRadius; bigCircleRadius 300 gives small
	 * 150 and icons 100 px square.
	 */
	private int menuXY;

	private boolean isAnimation = false;

	private boolean isActionUp = false;
	
	private Bitmap bitmapSection, whiteWheel, yellowWheel;

	private Bitmap bitmapBgCircle;

	private CustomMenuListener customMenuListener;

	private MenuCallBack callBack;

	/**
	 * Icon resources in slot order; AddBgImageBitmap loads them into menuBitmaps in this order.
	 */
	private int[] myMenuIcons = { R.drawable.info, R.drawable.map,
			R.drawable.shop, R.drawable.dine, R.drawable.attraction,
			R.drawable.highlight };

	public enum Menu {
		ACCOUNT, APP_INFO, KEFU, MY_ORDER, NEW_ORDER, SEND_ORDER, SET, WAIT_ORDER
	}

	/**
	 * One-based number of the icon last hit in touchDisplay, used by ACTION_UP to reorder menuSet.
	 */
	private int current_icon = 1;

	/**
	 * Define a callback interface for invoke
	 */
	public interface MenuCallBack {
		/**
		 * call this method when click the menu
		 * 
		 * @param menu
		 *            which menu is be clicked
		 */
		public void clickMenu(Menu menu);
	}

	/**
	 * Rotates the wheel one degree per tick, pausing at each menu position
	 */
	private final Handler mHandler = new Handler();
	private final Runnable mUpdateTimeTask = new Runnable() {
		// Each tick either re-enters the pause cycle or turns one degree, checks for a site angle,
		// reposts itself and updates activeAngle.
		public void run() {
			if (isPause) {
				// removeHandler clears the shared running flag, so startPauseHandler can then post
				// the next rotation 3 s later.
				removeHandler();

				startPauseHandler();
			} else {
				// Wraps at a full turn, so 359 becomes 0.
				setOffsetDegrees((getOffsetDegrees() + 1) % 360);
				EachByEach(getOffsetDegrees());
				// A full turn back to 0 resets the middle-animation flags and clears the FirstTime
				// preference.
				if (getOffsetDegrees() == 0) {
					isMiddleAnimationStart = false;
					isMiddleAnimation = true;
					isActionUp = false;
					pref.edit().putBoolean("FirstTime", false).commit();
				}
				// The tick is reposted even when EachByEach has just set isPause, so the following
				// tick takes the pause path.
				mHandler.postDelayed(this, 10);
				findOutArcInAnimation(getOffsetDegrees());
			}
		}
	};

	/**
	 * Returns this view's own handler, the one that runs the rotation task.
	 */
	@Override
	public Handler getHandler() {
		return mHandler;
	}

	public Runnable getRunnable() {
		return mUpdateTimeTask;
	}

	private void setMyWidthMyHeight() {
		// The listener fires on every layout pass, but onDraw builds its scaled bitmaps only once,
		// so later size changes do not rescale them.
		ViewTreeObserver vto = getViewTreeObserver();
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				mWidth = getMeasuredWidth();
				mHeight = getMeasuredHeight();

				// Example: a 800x600 view gives centre (400, 300), bigCircleRadius 300,
				// smallCircleRadius 150 and menuXY 100.
				centerX = mWidth / 2;
				centerY = mHeight / 2;
				// height<width?height/2:width/2

				bigCircleRadius = mWidth > mHeight ? mHeight / 2 : mWidth / 2;

				smallCircleRadius = bigCircleRadius / 2;
				menuXY = 2 * smallCircleRadius / 3;
				mOvalRect = new RectF(centerX - bigCircleRadius, centerY
						- bigCircleRadius, centerX + bigCircleRadius, centerY
						+ bigCircleRadius);
			}
		});
	}

	/**
	 * Each icon is decoded twice: the sampled decodeFile result only decides whether the full-size
	 * decode is kept.
	 */
	public void AddBgImageBitmap() {
		menuBitmaps = new ArrayList<Bitmap>();

		for (int i = 0; i < myMenuIcons.length; i++) {
			Bitmap emptyBitmap = BitmapFactory.decodeResource(getResources(),
					myMenuIcons[i]);
			Bitmap tempBitmap = null;
			tempBitmap = decodeFile(myMenuIcons[i]);
			if (tempBitmap != null) {

				menuBitmaps.add(emptyBitmap);
			} else {
				Log.i("Bitmap", " is null");
			}
		}

	}

	public CircleMenuTablet(Context context) {
		super(context);
		// Nothing is loaded in the layout editor, and every later method relies on init having
		// run.
		if (!isInEditMode()) {
			init(context);
		}

	}

	public CircleMenuTablet(Context context, AttributeSet attr) {
		this(context, attr, 0);
	}

	public CircleMenuTablet(Context context, AttributeSet attr, int defStyle) {
		super(context, attr, defStyle);
		if (!isInEditMode()) {
			init(context);
		}

	}

	@SuppressWarnings("deprecation")
	@SuppressLint("ResourceAsColor")
	private void init(Context context) {
		if (isInEditMode()) {
			return;

		}
		this.context = context;
		res = context.getResources();
		pref = context.getSharedPreferences("EvveRia", Context.MODE_PRIVATE);
		// commit writes synchronously; FirstTime stays true until a touch or a completed turn
		// clears it.
		pref.edit().putBoolean("FirstTime", true).commit();

		paintOrange = new Paint();
		paintOrange.setColor(getResources().getColor(R.color.orange_color));
		paintOrange.setStrokeWidth(10);
		paintOrange.setStyle(Paint.Style.FILL);

		// Get the display width and height
		DisplayMetrics dm = new DisplayMetrics();
		((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE))
				.getDefaultDisplay().getMetrics(dm);
		display_h = dm.heightPixels;
		display_w = dm.widthPixels;

		paintLogo = new Paint();

		// This alpha applies to the background and every icon, since they are all drawn with
		// paintLogo.
		paintLogo.setAlpha(245);
		// Installed on the canvas in onDraw, so every draw there gets anti-aliasing and bitmap
		// filtering.
		mPaintFlagsDrawFilter = new PaintFlagsDrawFilter(0,
				Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

		// Registers the layout listener only; the sizes it sets are still zero until the first
		// layout.
		setMyWidthMyHeight();

		AddBgImageBitmap();
		mBigCircle = BitmapFactory.decodeResource(getResources(),
				R.drawable.wheelbg);
		whiteWheel = BitmapFactory.decodeResource(res, R.drawable.inner_wheel);
		yellowWheel = BitmapFactory.decodeResource(res,
				R.drawable.inner_wheel_yellow);
		mCharacterPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mCharacterPaint.setAlpha(0);
		mTransformation = new Transformation();

		mFadeOut = new AlphaAnimation(1.0f, 0.0f);
		mFadeOut.setDuration(FADE_MILLI_SEC);

		mFadeIn = new AlphaAnimation(0.0f, 1.0f);
		mFadeIn.setDuration(FADE_MILLI_SEC);

		mFadeOut.setAnimationListener(new Animation.AnimationListener() {
			// When fade-out ends in the middle-animation phase it starts fade-in and clears both
			// flags; otherwise, at offset 180, it jumps to 240, zeroes currentAlpha and restarts
			// the pause timer.
			public void onAnimationEnd(Animation animation) {
				if (isMiddleAnimation) {

					mFadeIn.start();
					mFadeIn.getTransformation(System.currentTimeMillis(),
							mTransformation);
					invalidate();

					isMiddleAnimation = false;
					isMiddleAnimationStart = false;

				} else {

					if (getOffsetDegrees() == 180) {
						setOffsetDegrees(240);
						currentAlpha = 0;
						invalidate();
						startPauseHandler();
					}
				}
			}

			public void onAnimationRepeat(Animation animation) {
			}

			public void onAnimationStart(Animation animation) {
			}
		});

		mFadeIn.setAnimationListener(new Animation.AnimationListener() {

			// In the middle-animation phase, index 6, one past the last slot, is sent to onMove;
			// the listener must be set because this call is not guarded. Fade-out always starts
			// next.
			public void onAnimationEnd(Animation animation) {
				if (isMiddleAnimation) {
					Log.d("MiddleBgChange", " changed");

					customMenuListener.onMove(6, false);

				}

				
				
				mFadeOut.start();
				mFadeOut.getTransformation(System.currentTimeMillis(),
						mTransformation);
				invalidate();
				
			}

			public void onAnimationRepeat(Animation animation) {
			}

			public void onAnimationStart(Animation animation) {
			}
		});
	}

	/**
	 * Acts only while the shared flag says the ticker runs; it clears the flag, marks the ticker
	 * paused and drops pending ticks.
	 */
	public void removeHandler() {
		if (HomeFragmentTablet.isHandlerRunning) {

			HomeFragmentTablet.isHandlerRunning = false;
			isPause = true;
			mHandler.removeCallbacks(mUpdateTimeTask);
		}
	}

	/**
	 * The guard stops a second call from posting another delayed tick while one is scheduled;
	 * rotation resumes 3 s later.
	 */
	public void startPauseHandler() {
		if (!HomeFragmentTablet.isHandlerRunning) {
			HomeFragmentTablet.isHandlerRunning = true;
			isPause = false;

			mHandler.postDelayed(mUpdateTimeTask, 3000);
		}
	}

	/**
	 * Posts a tick at once without touching the flag or isPause, so with isPause true that tick
	 * goes through the pause path.
	 */
	private void callHandler() {
		if (!HomeFragmentTablet.isHandlerRunning) {
			mHandler.post(mUpdateTimeTask);
		}

	}

	/**
	 * Draw CircleMenu
	 */
	@Override
	@SuppressLint("DrawAllocation")
	protected synchronized void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (isInEditMode()) {
			return;
		}

		// Built on the first draw because the sizes exist only after layout; every later draw and
		// hit test reuses these bitmaps, circlePoint and RADIU.
		if (bitmapBgCircle == null) {
			bitmapBgCircle = Bitmap.createScaledBitmap(mBigCircle,
					bigCircleRadius * 2, bigCircleRadius * 2, true);
			bitmapSection = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(),
					R.drawable.section), bigCircleRadius, bigCircleRadius, true);

			bitmap1 = Bitmap.createScaledBitmap(menuBitmaps.get(0), menuXY,
					menuXY, true);
			bitmap2 = Bitmap.createScaledBitmap(menuBitmaps.get(1), menuXY,
					menuXY, true);
			bitmap3 = Bitmap.createScaledBitmap(menuBitmaps.get(2), menuXY,
					menuXY, true);
			bitmap4 = Bitmap.createScaledBitmap(menuBitmaps.get(3), menuXY,
					menuXY, true);
			bitmap5 = Bitmap.createScaledBitmap(menuBitmaps.get(4), menuXY,
					menuXY, true);
			bitmap6 = Bitmap.createScaledBitmap(menuBitmaps.get(5), menuXY,
					menuXY, true);

			// bitmap6 appears twice, giving seven entries, while menuSet holds six.
			sectionSet = new Bitmap[] { bitmap1, bitmap2, bitmap3, bitmap4,
					bitmap5, bitmap6, bitmap6 };

			menuSet = new Bitmap[] { bitmap1, bitmap2, bitmap3, bitmap4,
					bitmap5, bitmap6 };

			RADIU = getBitmapWidth(bitmapBgCircle) / 3;
			circlePoint = new Circle(centerX, centerY);
		}

		if (mMenuCentreIcon == null) {

			mMenuCentreIcon = Bitmap.createScaledBitmap(whiteWheel,
					bigCircleRadius, bigCircleRadius, true);
		}
		if (mMenuCentreIcon2 == null) {

			mMenuCentreIcon2 = Bitmap.createScaledBitmap(yellowWheel,
					bigCircleRadius, bigCircleRadius, true);

		}

		canvas.setDrawFilter(mPaintFlagsDrawFilter);

		canvas.drawBitmap(bitmapBgCircle, circlePoint.getX()
				- bitmapBgCircle.getWidth() / 2, circlePoint.getY()
				- bitmapBgCircle.getHeight() / 2, paintLogo);
		// Fixed wedge from 150 to 210 degrees measured clockwise from the right, so it centres on
		// the left side of the wheel and does not rotate.
		canvas.drawArc(mOvalRect, 150, 60, true, paintOrange);

		// Move the canvas to the centre of the view
		canvas.translate(circlePoint.getX(), circlePoint.getY());

		canvas.save();

		// The following restore pops this layer at once, leaving the earlier save for the final
		// restore to pop.
		canvas.saveLayerAlpha(0, 0, display_w, display_h, 255, LAYER_FLAGS);

		canvas.restore();

		offsetinDraw = (offsetDegrees + offsetHistory) % 360;
		// Snaps the offset to the active slot's angle; setOffsetDegrees invalidates, so a later
		// draw, with the flag reset below, paints the icons.
		if (isSelectArc) {

			Log.i("OnDraw", "---- " + getOffsetDegrees());
			canvas.save();
			
			 setOffsetDegrees(SITE_ANGLES[activeAngle]);
		} else {
			Log.i("OnDraw", "offsetDegree-- " + getOffsetDegrees());

			// Each icon is drawn at (RADIU, 0) in a frame rotated by its site angle plus the
			// offset; with offset 30, slot 1 rotates 90 degrees and lands straight below the
			// centre. The clip adds a 2-px margin.
			for (int i = 0; i < menuSet.length; i++) {
				canvas.save();
				canvas.rotate(SITE_ANGLES[i] + getOffsetDegrees());
				canvas.clipRect(RADIU - getBitmapWidth(menuSet[i]) / 2 - 2,
						0 - getBitmapHeight(menuSet[i]) / 2 - 2, RADIU
								+ getBitmapWidth(menuSet[i]) / 2 + 2,
						getBitmapHeight(menuSet[i]) / 2 + 2);
				
				canvas.drawBitmap(menuSet[i], RADIU
						- getBitmapWidth(menuSet[i]) / 2, 0
						- getBitmapHeight(menuSet[i]) / 2, paintLogo);
				canvas.restore();
				
			}

		}
		isSelectArc = false;
		canvas.restore();

	}

	/**
	 * Throws with a named message instead of failing later on a null bitmap.
	 */
	int getBitmapWidth(Bitmap b) {
		if (b != null) {
			return b.getWidth();
		} else {
			throw new NullPointerException(
					"[CircleMenu]bitmap is null in method getBitmapWidth(Bitmap b)");
		}
	}

	int getBitmapHeight(Bitmap b) {
		if (b != null) {
			return b.getHeight();
		} else {
			throw new NullPointerException(
					"[CircleMenu]bitmap is null in method getBitmapHeight(Bitmap b)");
		}
	}

	/**
	 * Returns the smaller side, which isMenuTouched uses as the hit radius.
	 */
	int getMinCircleRadius(Bitmap b) {

		return b.getHeight() > b.getWidth() ? b.getWidth() : b.getHeight();
	}

	int dp2px(float dp) {
		float scale = this.getContext().getResources().getDisplayMetrics().density;
		// Rounds to the nearest pixel: 3 dp at density 1.5 gives 4.5 plus 0.5, which is 5.
		return (int) (dp * scale + 0.5f);
	}

	int getOffsetDegrees() {

		return offsetDegrees;

	}

	int getOffsetHistory() {

		return offsetHistory;

	}

	/**
	 * Synchronized with onDraw and always schedules a redraw.
	 */
	public synchronized void setOffsetDegrees(int offsetDegrees) {

		this.offsetDegrees = offsetDegrees;

		invalidate();
	}

	/**
	 * Returns the touch angle clockwise from the right in screen coordinates, and as a side effect
	 * sets both offsetDegrees and offsetHistory to it. A point 100 px right of and below the
	 * centre gives atan(1), which is 45. A point 100 px left of and below it gives -45 plus 180,
	 * which is 135. A point 100 px right of and above it gives -45 plus 360, which is 315. A touch
	 * exactly at the centre gives NaN, which the int cast turns into 0.
	 */
	public synchronized double findOutDeg(float x, float y) {

		double a, bc, ac;

		ac = centerY - y;
		bc = centerX - x;
		a = Math.atan(ac / bc);

		a = Math.toDegrees(a);
		if (x > centerX && y > centerY) {
			Log.d("Touch", "1. " + a);
		} else if (x <= centerX) {
			a = a + 180;
			Log.d("Touch", "2. " + a);
		} else {

			a = a + 360;
			Log.d("Touch", "3. " + a);
		}
		setOffsetDegrees((int) a);
		offsetHistory = getOffsetDegrees();
		return a;

	}

	/**
	 * Shifting by 30 makes each slot cover 30 degrees on either side of its site: 100 becomes 130,
	 * which falls in (120, 180], giving slot 2, and 340 becomes 370, which matches no range but is
	 * at least 330, giving slot 0.
	 */
	private int findOutArcByHand(double b) {

		Log.d(TAG, "Touch degreee " + b);

		b = b + 30;
		for (int i = 0; i < SITE_ANGLES.length; i++) {
			if (b >= 330 || b <= 30) {
				activeAngle = 0;
			}

			if (b > SITE_ANGLES[i] && b <= SITE_ANGLES[i] + 60) {
				activeAngle = i;
			}
		}
		Log.i("FindOurArcByHand", "activeAngle = " + activeAngle);
		return activeAngle;

	}

	/**
	 * Uses 30-degree windows after each site with no shift, so 45 matches nothing and leaves
	 * activeAngle unchanged; b is returned as given.
	 */
	private double findOutArc(double b) {
		for (int i = 0; i < SITE_ANGLES.length; i++) {
			if (b <= 30) {
				activeAngle = 0;
			}
			if (b > SITE_ANGLES[i] && b <= SITE_ANGLES[i] + 30) {
				activeAngle = i;
			}
		}
		Log.i("FindOurArc", "activeAngle = " + activeAngle);
		return b;
	}

	/**
	 * Uses the same slot mapping as findOutArcByHand. isAnimation is false while FirstTime is set
	 * and otherwise becomes true unless isActionUp is set.
	 */
	private void findOutArcInAnimation(double b) {

		b = b + 30;
		for (int i = 0; i < SITE_ANGLES.length; i++) {
			if (b >= 330 || b <= 30) {
				activeAngle = 0;
			}

			if (b > SITE_ANGLES[i] && b <= SITE_ANGLES[i] + 60) {
				activeAngle = i;
			}
		}
		if (pref.getBoolean("FirstTime", false)) {
			isAnimation = false;
		} else {
			if (!isActionUp) {
				isAnimation = true;
			}

		}

	}

	/**
	 * Exact matches are reliable because the timer steps in whole degrees. activeAngle still comes
	 * from the previous tick: arriving at 60, offset 59 shifted to 89 gave slot 1. Exceptions,
	 * including a missing listener, are swallowed.
	 */
	private void EachByEach(double b) {
		for (int i = 0; i < SITE_ANGLES.length; i++) {
			if (b == SITE_ANGLES[i]) {
				isPause = true;
				invalidate();
				try {
					customMenuListener.onMove(activeAngle, false);
				} catch (Exception e) {
				}
			}
		}

	}

	private void MiddleCircleAnimation() {

		// Starts fade-in now and posts fade-out one second later on a new Handler bound to the
		// calling thread's looper.
		mFadeIn.start();
		mFadeIn.getTransformation(System.currentTimeMillis(), mTransformation);
		invalidate();

		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {

				mFadeOut.start();
				mFadeOut.getTransformation(System.currentTimeMillis(),
						mTransformation);
				invalidate();

			}
		}, 1000);
	}

	public void setOnCustomMenuListener(CustomMenuListener l) {
		customMenuListener = l;
	}

	/**
	 * Receives slot changes from the timer and the middle animation.
	 */
	public interface CustomMenuListener {

		public void onClick(int index);

		public void onMove(int index, boolean selector);

		public void onCenterClick();
	}

	// Center dot
	private class Circle {
		int x, y;

		Circle(int x, int y) {
			this.x = x;
			this.y = y;
		}

		public int getX() {
			return x;
		}

		public int getY() {
			return y;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		float x = event.getX();
		float y = event.getY();

		// Any touch cancels running fades and clears FirstTime before the action is handled.
		if (mFadeOut.hasStarted() && !mFadeOut.hasEnded()) {
			mFadeOut.cancel();
		}
		isMiddleAnimationStart = false;
		if (mFadeIn.hasStarted() && !mFadeIn.hasEnded()) {
			mFadeIn.cancel();
		}
		pref.edit().putBoolean("FirstTime", false).commit();
		if (isInSmallCircle(x, y)) {
			isMiddleTouch = true;
		} else {
			isMiddleTouch = false;
		}

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:

			// Returning true for the down event is what makes the view receive the move and up
			// events; touchDisplay throws if no MenuCallBack was added.
			touchDisplay((int) x, (int) y);
			return true;
		case MotionEvent.ACTION_UP:

			isMiddleTouch = false;
			// Moves the last tapped icon into the active slot.
			setIconsforCurrentPosition(current_icon, activeAngle);
			return true;
		case MotionEvent.ACTION_MOVE:
			// findOutDeg has already set the offset and offsetHistory to this angle before the
			// threshold check.
			int intAngle = (int) findOutDeg(event.getX(), event.getY());
			
			if (Math.abs(intAngle - initTouchDeg) > 6) {
				setOffsetDegrees(intAngle);
			}
			
			// Updates activeAngle from the new offset, so the up event reorders around the slot
			// under the finger.
			findOutArcByHand(getOffsetDegrees());

			return true;
		default:
			return false;
		}
	}

	/**
	 * Checks whether a point lies inside the big circle
	 * 
	 * @param x
	 *            x coordinate
	 * @param y
	 *            y coordinate
	 * @return true if the point is inside the big circle
	 */
	private boolean isInBigCircle(float x, float y) {

		// Compares squared distances to avoid a square root; the usable radius is 50 px inside the
		// wheel.
		double radius = bigCircleRadius - 50;
		double value = Math.pow(circlePoint.getX() - x, 2)
				+ Math.pow(circlePoint.getY() - y, 2);
		return value <= Math.pow(radius, 2) ? true : false;
	}

	/**
	 * Checks whether a point lies inside the small circle
	 * 
	 * @param x
	 *            x coordinate
	 * @param y
	 *            y coordinate
	 * @return true if the point is inside the middle circle
	 */
	private boolean isInSmallCircle(float x, float y) {
		// With smallCircleRadius 150, a touch counts as central within 100 px of the centre.
		double radius = smallCircleRadius - 50;
		double value = Math.pow(circlePoint.getX() - x, 2)
				+ Math.pow(circlePoint.getY() - y, 2);
		return value <= Math.pow(radius, 2) ? true : false;
	}

	/**
	 * Folds the current offset into offsetHistory
	 */
	public synchronized void drawComplete() {
		// Positive totals wrap, so 725 becomes 5; negative totals are raised only until they lie
		// in [-360, 0], so -725 becomes -5. It does not invalidate.
		offsetHistory += offsetDegrees;
		if (offsetHistory > 0) {
			offsetHistory %= 360;
		} else {
			while (offsetHistory + 360 < 0)
				offsetHistory += 360;
		}
		offsetDegrees = 0;
	}

	private synchronized void recoveryOffsetHistory(int degree) {
		offsetHistory = degree;
		invalidate();

	}

	/**
	 * Registers the menu callback
	 * 
	 * @param callBack
	 */
	public void addMenuCallBack(MenuCallBack callBack) {
		this.callBack = callBack;
	}

	/**
	 * Dispatches a touch at the given point to the menu it hits
	 * 
	 * @param x
	 * @param y
	 * @return true if a menu was hit
	 */
	public boolean touchDisplay(int x, int y) {
		if (callBack == null) {
			throw new NullPointerException(
					"MenuCallBack is null,you should call addMenuCallBack() method");
		}
		if (isMenuTouched(x, y, bitmap1, siteAngleOf(bitmap1))) {
			current_icon = 1;
			callBack.clickMenu(Menu.ACCOUNT);
			return true;
		}

		if (isMenuTouched(x, y, bitmap2, siteAngleOf(bitmap2))) {
			current_icon = 2;
			callBack.clickMenu(Menu.APP_INFO);
			return true;
		}

		if (isMenuTouched(x, y, bitmap3, siteAngleOf(bitmap3))) {
			current_icon = 3;
			callBack.clickMenu(Menu.KEFU);
			return true;
		}
		if (isMenuTouched(x, y, bitmap4, siteAngleOf(bitmap4))) {
			current_icon = 4;
			callBack.clickMenu(Menu.MY_ORDER);
			return true;
		}

		if (isMenuTouched(x, y, bitmap5, siteAngleOf(bitmap5))) {
			current_icon = 5;
			callBack.clickMenu(Menu.NEW_ORDER);
			return true;
		}

		if (isMenuTouched(x, y, bitmap6, siteAngleOf(bitmap6))) {
			current_icon = 6;
			callBack.clickMenu(Menu.SEND_ORDER);
			return true;
		}

		return false;
	}

	/**
	 * Matches by reference, so it follows menuSet after setIconsforCurrentPosition reorders it,
	 * and it falls back to slot 0's angle when the bitmap is absent.
	 */
	private int siteAngleOf(Bitmap b) {
		for (int i = 0; i < menuSet.length; i++) {
			if (menuSet[i] == b) {
				return SITE_ANGLES[i];
			}
		}
		return SITE_ANGLES[0];
	}

	/**
	 * Checks whether the touched point falls within a round menu icon
	 * 
	 * @param x
	 *            x coordinate
	 * @param y
	 *            y coordinate
	 * @param b
	 *            the menu icon
	 * @param angle
	 *            angle of the icon
	 * @return true if the point is inside the icon's circle
	 */
	private boolean isMenuTouched(int x, int y, Bitmap b, int angle) {
		// Icon centre = centre + RADIU at angle offsetDegrees + site. For example, RADIU 200,
		// angle 90 and centre (400, 300) give (400, 500). The hit radius is the icon's full
		// smaller side. Bitmaps and circlePoint exist only after the first draw.
		int angle1 = getOffsetDegrees() + angle;
		double xx = RADIU * Math.cos(Math.toRadians(angle1))
				+ circlePoint.getX();
		double yy = RADIU * Math.sin(Math.toRadians(angle1))
				+ circlePoint.getY();

		double c = (xx - x) * (xx - x) + (yy - y) * (yy - y);
		return c <= getMinCircleRadius(b) * getMinCircleRadius(b) ? true
				: false;
	}

	/**
	 * Rotates the wheel to the given angle; always reports no hit
	 * 
	 * @param x
	 *            x coordinate
	 * @param y
	 *            y coordinate
	 * @param b
	 *            the menu icon
	 * @param angle
	 *            angle of the icon
	 * @return always false
	 */
	private boolean isRectMenuTouched(int x, int y, Bitmap b, int angle) {
		setOffsetDegrees(getOffsetHistory() + angle);
		return false;
	}

	@Override
	public Parcelable onSaveInstanceState() {
		// Only offsetHistory is saved; offsetDegrees and the icon order start fresh after restore.
		final Parcelable superState = super.onSaveInstanceState();
		SavedState ss = new SavedState(superState);
		ss.progress = offsetHistory;
		return ss;
	}

	@Override
	public void onRestoreInstanceState(Parcelable state) {
		// The cast assumes the state came from this view's onSaveInstanceState.
		SavedState ss = (SavedState) state;
		super.onRestoreInstanceState(ss.getSuperState());
		recoveryOffsetHistory(ss.progress);
	}

	/**
	 * The parcel order is superclass data and then progress, and the Parcel constructor reads back
	 * in that same order.
	 */
	static class SavedState extends BaseSavedState {
		int progress;

		SavedState(Parcelable superState) {
			super(superState);
		}

		SavedState(Parcel in) {
			super(in);
			progress = in.readInt();
		}

		@Override
		public void writeToParcel(Parcel out, int flags) {
			super.writeToParcel(out, flags);
			out.writeInt(progress);
		}

		public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>() {
			public SavedState createFromParcel(Parcel in) {
				return new SavedState(in);
			}

			public SavedState[] newArray(int size) {
				return new SavedState[size];
			}
		};
	}

	/**
	 * A bounds-only decode reads the size first. Scale doubles until half of either side divided
	 * by it is at most 90: 400x300 gives halves 200 and 150, scale 1 fails, and scale 2 gives 100
	 * and 75, so it stops at 2. Any exception yields null.
	 */
	private Bitmap decodeFile(int uri1) {
		try {
			// Decode image size
			BitmapFactory.Options o = new BitmapFactory.Options();
			o.inJustDecodeBounds = true;
			BitmapFactory.decodeResource(getResources(), uri1, o);
			// The new size we want to scale to
			final int REQUIRED_SIZE = 90;

			// Find the correct scale value. It should be the power of 2.
			int scale = 1;

			if (o.outWidth > REQUIRED_SIZE || o.outHeight > REQUIRED_SIZE) {
				int scaleW = o.outWidth / 2;
				int scaleH = o.outHeight / 2;

				while (true) {
					if ((scaleW / scale) <= REQUIRED_SIZE
							|| (scaleH / scale) <= REQUIRED_SIZE)
						break;
					scale *= 2;
				}

			}
			// Decode with inSampleSize
			BitmapFactory.Options o2 = new BitmapFactory.Options();

			o2.inSampleSize = scale;
			return BitmapFactory.decodeResource(getResources(), uri1, o2);
		} catch (Exception e) {
		}
		return null;
	}

	/**
	 * sectionPosition is 0 to 5 and current_position is 1 to 6, so the difference is -6 to 4. Each
	 * case rotates menuSet so the tapped icon sits in slot sectionPosition: icon 3 with slot 0
	 * gives -3, putting bitmap3 first, and icon 2 with slot 5 gives 3, putting bitmap2 last.
	 */
	private void setIconsforCurrentPosition(int current_position,
			int sectionPosition) {

		int totalPosition = sectionPosition - current_position;

		if (totalPosition == 0 || totalPosition == -6) {

			menuSet = new Bitmap[] { bitmap6, bitmap1, bitmap2, bitmap3,
					bitmap4, bitmap5 };

		}
		if (totalPosition == 1 || totalPosition == -5) {

			menuSet = new Bitmap[] { bitmap5, bitmap6, bitmap1, bitmap2,
					bitmap3, bitmap4 };

		}
		if (totalPosition == 2 || totalPosition == -4) {
			menuSet = new Bitmap[] { bitmap4, bitmap5, bitmap6, bitmap1,
					bitmap2, bitmap3 };
		}
		if (totalPosition == 3 || totalPosition == -3) {
			menuSet = new Bitmap[] { bitmap3, bitmap4, bitmap5, bitmap6,
					bitmap1, bitmap2 };
		}
		if (totalPosition == 4 || totalPosition == -2) {
			menuSet = new Bitmap[] { bitmap2, bitmap3, bitmap4, bitmap5,
					bitmap6, bitmap1 };
		}
		if (totalPosition == -1) {
			menuSet = new Bitmap[] { bitmap1, bitmap2, bitmap3, bitmap4,
					bitmap5, bitmap6 };
		}

	}

	private void ChangeArrayIcons() {
	}

	/**
	 * Array showing sequencing of icons near the section
	 * 
	 * @param newIconSet
	 */
	private void changeIconPosition(Bitmap[] newIconSet) {
		mapSection = new HashMap<Integer, Bitmap>();

		for (int cnt = 0; cnt < newIconSet.length; cnt++) {
			mapSection.put(cnt, newIconSet[cnt]);

		}

	}

}
