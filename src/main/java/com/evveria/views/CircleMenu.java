/*
 * Draws a circular menu and turns touches and a timed auto-rotation into section selections
 * reported through CustomMenuListener. A one-shot layout listener sizes the wheel. The first
 * onDraw scales the bitmaps from those sizes, and each draw paints a background, a section
 * highlight rotated by offsetDegrees, a white center wheel under a fading yellow overlay, and six
 * fixed icons on a ring. Touch handlers and the Runnable posted on mHandler both write
 * offsetDegrees and activeAngle, and the static HomeFragment.isHandlerRunning flag guards against
 * scheduling a second tick chain. A FirstTime flag in SharedPreferences is set on init and cleared
 * after a full turn or any touch, and it gates the fade sequence at 180 and 240 degrees.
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
import android.os.Build;
import android.os.Handler;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.SystemClock;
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
import com.evveria.fragments.HomeFragment;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Needs one layout pass before its first draw, because onDraw scales bitmaps by bigCircleRadius
 * and menuXY, which stay zero until the layout listener has run.
 */
public class CircleMenu extends View {

	/**
	 * @param context
	 * @param attrs
	 * @param defStyle
	 */
	public CircleMenu(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// In the layout editor preview, init is skipped, so no bitmaps, paints or animations
		// exist; onDraw returns early there too.
		if (!isInEditMode()){
			init(context);
		}
	}

	/**
	 * @param context
	 * @param attrs
	 */
	public CircleMenu(Context context, AttributeSet attrs) {
		this(context, attrs,0);
	}

	/**
	 * @param context
	 */
	public CircleMenu(Context context) {
		super(context);
		if (!isInEditMode()){
			init(context);
		}
	}

	/**
	 * mHeight is the measured height minus the bar height in pixels, so the wheel is centred in
	 * the area left after that bar.
	 */
	private int mWidth, mHeight;

	private int centerX;
	private int centerY;

	private final double MathPI = Math.PI / 180;

	/**
	 * Held in dp and converted with dp2px only when the layout listener runs.
	 */
	private int  TabWifibarHeight;

	private static final int TOOLBAR_H = 56;
	/**
	 * Takes effect only if called before the first layout pass, since the listener that reads it
	 * removes itself after one call.
	 */
	public void setTabWifibarHeight(int tabWifiHeight)
	{
		TabWifibarHeight=tabWifiHeight;
	}

	public int getTabWifibarHeight()
	{
		return TabWifibarHeight;
	}
	/*
	 * Set W/H
	 */
	private void setMyWidthMyHeight() {
		// Measured sizes are zero in the constructor, so they are read on the first global layout.
		// Removing the listener at once makes this a one-time computation; later size changes do
		// not resize the wheel.
		getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {

						if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
							getViewTreeObserver()
									.removeGlobalOnLayoutListener(this);
						} else {
							getViewTreeObserver()
									.removeOnGlobalLayoutListener(this);
						}
						mWidth = getMeasuredWidth();
						mHeight = getMeasuredHeight()
								- dp2px(TabWifibarHeight);
						centerX = (mWidth / 2);
						centerY = (mHeight / 2);

						// Example: measured 1080 x 1300 with a 0 dp bar gives centre (540, 650),
						// bigCircleRadius 540, smallCircleRadius 270, menuXY 180 and
						// menuXYForHighlight 216.
						bigCircleRadius = (mWidth > mHeight ? mHeight
								: mWidth) / 2;
						smallCircleRadius = bigCircleRadius / 2;

						menuXY = smallCircleRadius * 2 / 3;
						menuXYForHighlight = smallCircleRadius * 4 / 5;
					}

				});
	}
	
	 /**
	  * Fills the static menuBitmaps in myMenuIcons order, and onDraw reads indices 0 to 5, so all
	  * six icons must decode. Java runs the field initializer for myMenuIcons before the
	  * constructor body calls init, so the array is filled here.
	  */
	 public void AddBgImageBitmap() 
	 {
			 menuBitmaps = new ArrayList<Bitmap>();
				Bitmap bitmap ;
				for(int i=0; i< myMenuIcons.length; i++)
				{
					int icon  = myMenuIcons[i];
					bitmap = BitmapFactory.decodeResource(getResources(), icon);
					
					// The subsampled decode from decodeFile only serves as a null check; the
					// full-size bitmap decoded above is what gets stored, and an icon whose check
					// fails is skipped, shifting later indices.
					Bitmap tnBitMap =  decodeFile(icon);
					if (tnBitMap != null) {
						menuBitmaps.add(bitmap);
					
					} else {
						Log.i("Bitmap"," is null");
					}
		 
				}
	 }
	 
	 
	@SuppressLint("ResourceAsColor")
	private void init(Context context) {
		if (isInEditMode()){
			return;
		}
		
		this.context = context;
		

		this.res = context.getResources();
		
		pref = context.getSharedPreferences("EvveRia",Context.MODE_PRIVATE);
		// While this flag is true, findOutArcInAnimation keeps isAnimation false; it is cleared
		// when auto-rotation reaches 0 degrees or on any touch.
		pref.edit().putBoolean("FirstTime", true).commit();

		DisplayMetrics displayMetrics = new DisplayMetrics();
		((WindowManager)  getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(displayMetrics);
		display_h = displayMetrics.heightPixels;
		display_w = displayMetrics.widthPixels;
		
	
		/** Paint object instance **/

		paintLogo = new Paint();

		mPaintFlagsDrawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

		setMyWidthMyHeight();
		
		AddBgImageBitmap();
		
		mBigCircle = BitmapFactory.decodeResource(this.getResources(), R.drawable.wheelbg);

		whiteWheel = BitmapFactory.decodeResource(res, R.drawable.inner_wheel);
		yellowWheel = BitmapFactory.decodeResource(res, R.drawable.inner_wheel_yellow);

		mCharacterPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		// The yellow overlay starts fully transparent, so only the white wheel shows until a fade
		// drives this alpha.
		mCharacterPaint.setAlpha(0);

		mTransformation = new Transformation();
		// These animations are not attached to any view. onDraw samples them with
		// getTransformation on System.currentTimeMillis, and their listeners fire from those
		// samples, so they only advance while the view keeps redrawing.
		mFadeOut = new AlphaAnimation(1.0f, 0.0f);
		mFadeOut.setDuration(FADE_MILLI_SEC);
		mFadeIn = new AlphaAnimation(0.0f, 1.0f);
		mFadeIn.setDuration(FADE_MILLI_SEC);
		
		mFadeOut.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				
				
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) 
			{
				// In the middle sequence, the end of a fade-out starts one more fade-in and clears
				// both middle flags. That fade-in's end then chains a final fade-out, which
				// reaches the branch below.
				if(isMiddleAnimation)
				{
						mFadeIn.start();
					
					// as there is a condition in onDraw to control the remaining opacity...
						mFadeIn.getTransformation(System.currentTimeMillis(), mTransformation);
						invalidate();
						isMiddleAnimation = false;
						isMiddleAnimationStart = false;
					
				}else {
				
				// Jumps the highlight from 180 to 240 with alpha 0. onDraw then fades it in there,
				// and startPauseHandler resumes rotation after 3 seconds.
				if(getOffsetDegrees() == 180)
				{
					setOffsetDegrees(240);
					
					currentAlpha = 0;
					invalidate();
					
							startPauseHandler();
				
				}
			}
				
			}


		});
		
		
		mFadeIn.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) 
			{
				// Item id 6 reports the center as active, the same id sent on a center press.
				if(isMiddleAnimation)
				{
					Log.d("MiddleBgChange"," changed");
					customMenuListener.onMove(6,false);
				}
				// Each fade-in is followed by a fade-out, so the overlay pulses in and back out.
				mFadeOut.start();
				
				// as there is a condition in onDraw to control the remaining opacity...
				mFadeOut.getTransformation(System.currentTimeMillis(), mTransformation);
				invalidate();
				
			}
		});
		
		
	}

	/**
	 * Returns this view's own Handler, bound to the looper of the thread that constructed the
	 * view, rather than the window's handler. Posts made through it share the rotation task's
	 * queue.
	 */
	@Override
	public Handler getHandler() {
		return mHandler;
	}

	public Runnable getRunnable() {
		return mUpdateTimeTask;
	}


	// Need handler for callbacks to the UI thread
	private final Handler mHandler = new Handler();
	private AlphaAnimation mFadeIn,mFadeOut;
	private PaintFlagsDrawFilter mPaintFlagsDrawFilter;

	// Create runnable for posting
	private final Runnable mUpdateTimeTask = new Runnable() {
		// Each tick either handles a pause, or advances one degree and reposts itself after 10 ms.
		// A 60-degree move between sections therefore takes about 600 ms, followed by a 3-second
		// pause.
		public void run() {
			// EachByEach sets isPause on a section angle; removeHandler then startPauseHandler
			// turn that into a single 3-second delay before ticking resumes.
			if (isPause) {
				removeHandler();
				startPauseHandler();
			}else {
				setOffsetDegrees((getOffsetDegrees() + 1) % 360);

				// Runs before findOutArcInAnimation below, so its onMove carries the section
				// computed on the previous tick.
				EachByEach(getOffsetDegrees());

				// A full turn back to 0 ends the first-run state. Clearing the stored flag lets
				// later ticks enable fades, and resetting isActionUp lifts the block set by a
				// release between 150 and 270 degrees.
				if (getOffsetDegrees() == 0) {
					
					isMiddleAnimationStart = false;
					isMiddleAnimation = true;
					isActionUp = false;
					pref.edit().putBoolean("FirstTime", false).commit();
				}

				mHandler.postDelayed(this, 10);

				findOutArcInAnimation(getOffsetDegrees());

			}

		}

	};
	
	private SharedPreferences pref;
	

	/*
	 * Function will remove the handler from message queue.
	 */
	public void removeHandler() {

		// Acts only while the shared flag marks a chain as running. Setting isPause also makes any
		// tick posted later by callHandler take the pause path.
		if (HomeFragment.isHandlerRunning) {
			HomeFragment.isHandlerRunning = false;
			isPause = true;
			mHandler.removeCallbacks(mUpdateTimeTask);

		}

	}

	/*
	 * Function will add the handler to the message queue.
	 */
	public void startPauseHandler() {
		// Restarts only when no chain is registered, and always with a 3-second delay, so calling
		// it right after removeHandler gives a pause before rotation resumes.
		if (!HomeFragment.isHandlerRunning) {
			HomeFragment.isHandlerRunning = true;
			isPause = false;
			mHandler.postDelayed(mUpdateTimeTask, 3000);
		}

	}

	/**
	 * Posts an immediate tick and sets isHandlerRunning, so removeHandler removes it and no
	 * second tick chain starts.
	 */
	private void callHandler() {
		
		// If isPause is still true, as it is after removeHandler, the immediate tick only
		// reschedules itself through the pause path, so rotation resumes 3 seconds later.
		if (!HomeFragment.isHandlerRunning) {
		HomeFragment.isHandlerRunning = true;
		mHandler.post(mUpdateTimeTask);
		}

	}

	private int offsetinDraw = 0;
	private boolean isPause = true;
	private boolean isSelectArc = false, isMiddleTouch = false;
	/**
	 * Marks that the overlay pulse should run. It is set when rotation reaches 0 degrees or a fade
	 * begins at 180, and cleared by the fade-out listener.
	 */
	private boolean isMiddleAnimation = true;
	/**
	 * Becomes true 3 seconds after the highlight stops at 180 degrees and starts its fade-out in
	 * onDraw; a touch or a draw at another angle clears it.
	 */
	private boolean isMiddleAnimationStart = false;

	  private int currentAlpha = 255;
	  /**
	   * Uptime of the last fade-out step, so the 180-degree fade advances at most once per
	   * FADE_STEP however often onDraw runs.
	   */
	  private long lastAlphaStepTime = 0;
	  private Paint alphaPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	  
	  private boolean isAnimation = false;
	  /**
	   * Set when a ring release leaves the offset between 150 and 270 degrees; while set, ticks do
	   * not re-enable isAnimation.
	   */
	  private boolean isActionUp = false;
	  
	  private int display_w, display_h;

	/**
	 * Paints back to front: background, section highlight, white wheel, yellow overlay, icons. It
	 * is synchronized on the view, like setOffsetDegrees and findOutDeg.
	 */
	@SuppressLint("DrawAllocation")
	@Override
	protected synchronized void onDraw(Canvas canvas) {

		super.onDraw(canvas);
		if (isInEditMode()){
			return;
		}

		if (this.bitmapBgCircle == null) {

			// 大圆背景
			bitmapBgCircle = Bitmap.createScaledBitmap(mBigCircle,
					bigCircleRadius * 2, bigCircleRadius * 2, true);

			// Section

			bitmapSection = Bitmap.createScaledBitmap(
					BitmapFactory
							.decodeResource(getResources(), R.drawable.section),
					bigCircleRadius, bigCircleRadius, true);

			// Seven references to one scaled bitmap, indexed by activeAngle, so every section
			// draws the same image.
			sectionSet = new Bitmap[] { bitmapSection, 
					bitmapSection, 
					bitmapSection,
					bitmapSection, bitmapSection, bitmapSection,
					bitmapSection };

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

			// The sixth icon is scaled to menuXYForHighlight, larger than the other five.
			bitmap6 = Bitmap.createScaledBitmap(menuBitmaps.get(5),
					menuXYForHighlight, menuXYForHighlight, true);

			menuSet = new Bitmap[] { bitmap1, bitmap2, bitmap3, bitmap4,
					bitmap5, bitmap6 };

			// The background is 2 x bigCircleRadius wide, so RADIU is half the big radius. A
			// section bitmap bigCircleRadius wide, placed at RADIU minus half its width, spans
			// from the centre to the rim; with radius 540 that is x = 0 to 540 along the rotated
			// axis.
			RADIU = (this.getBitmapWidth(bitmapBgCircle)) / 4;

			circlePoint = new Circle(centerX, centerY);

		}

		// Touch code swaps whiteWheel and sets these to null, and they are rebuilt here; that is
		// how the white or yellow center state reaches the screen.
		if (this.mMenuCentreIcon == null) {
			mMenuCentreIcon = Bitmap.createScaledBitmap(whiteWheel,
					bigCircleRadius, bigCircleRadius, true);
		}

		if (this.mMenuCentreIcon2 == null) {
			mMenuCentreIcon2 = Bitmap.createScaledBitmap(yellowWheel,
					bigCircleRadius, bigCircleRadius, true);
		}

		canvas.setDrawFilter(mPaintFlagsDrawFilter);

		canvas.drawBitmap(bitmapBgCircle,
				circlePoint.getX() - this.getBitmapWidth(bitmapBgCircle) / 2,
				circlePoint.getY() - this.getBitmapHeight(bitmapBgCircle) / 2,
				paintLogo);

		// 移动画布坐标系到大圆中心

		canvas.translate(circlePoint.getX(), circlePoint.getY());
		// Section
		canvas.save();
		
		canvas.saveLayerAlpha(0, 0, display_w,display_h,255, Canvas.ALL_SAVE_FLAG);
		canvas.restore();
		offsetinDraw = (offsetDegrees + offsetHistory) % 360;

		// 中间滚轮
		if (!isMiddleTouch) {
			// A selection snaps the highlight to its section. It is drawn at the section's fixed
			// angle, then setOffsetDegrees stores that angle and requests a redraw that takes the
			// rotating branch.
			if (isSelectArc) {
				
				canvas.save();

				canvas.rotate(SITE_ANGLES[activeAngle]);

				canvas.drawBitmap(sectionSet[activeAngle], RADIU
						- this.getBitmapWidth(sectionSet[activeAngle]) / 2, 0
						- this.getBitmapHeight(sectionSet[activeAngle]) / 2,
						null);

				canvas.restore();
				
				setOffsetDegrees(SITE_ANGLES[activeAngle]);
				
			} else {
				if (isAnimation) {
					// At 180 the rotation stops, and a 3-second delayed runnable sets
					// isMiddleAnimationStart. A new one is posted on each draw that reaches this
					// point.
					if (getOffsetDegrees() == 180) {
					
						removeHandler();
						new Handler().postDelayed(new Runnable() {
						
						    @Override
						    public void run() {
						    	isMiddleAnimationStart = true;
						    	invalidate();
						    }
						}, 3000);
						
						if(isMiddleAnimationStart)
						{
						// The paint's alpha is set after drawing, so each frame shows the previous
						// step's value.
						if (currentAlpha > 0) {
							
							canvas.save();

							canvas.rotate(SITE_ANGLES[0] + getOffsetDegrees());

							canvas.drawBitmap(sectionSet[activeAngle], RADIU
									- this.getBitmapWidth(sectionSet[activeAngle]) / 2, 0
									- this.getBitmapHeight(sectionSet[activeAngle]) / 2,
									alphaPaint);

							canvas.restore();
							alphaPaint.setAlpha(currentAlpha);
							long now = SystemClock.uptimeMillis();
							// Steps of 8 every 100 ms take 255 down in 32 steps, about 3.2
							// seconds: 255, 247, ..., 7, then -1, which the else branch clamps to
							// 0.
							if (now - lastAlphaStepTime >= FADE_STEP) {
								lastAlphaStepTime = now;
								// The first step, still at full opacity, also starts the center
								// overlay pulse.
								if (currentAlpha == 255) {
									isMiddleAnimation = true;
									MiddleCircleAnimation();
								}
								currentAlpha = currentAlpha - ALPHA_STEP;

								postInvalidateDelayed(FADE_STEP);
							}

						} else {
							currentAlpha = 0;
							alphaPaint.setAlpha(currentAlpha);
						}
						}
						else
						{
							
							canvas.save();

							canvas.rotate(SITE_ANGLES[0] + getOffsetDegrees());

							canvas.drawBitmap(sectionSet[activeAngle], RADIU
									- this.getBitmapWidth(sectionSet[activeAngle]) / 2, 0
									- this.getBitmapHeight(sectionSet[activeAngle]) / 2,
									alphaPaint);

							canvas.restore();
						}

					} else if (getOffsetDegrees() == 240) {

						// The highlight fades back in from 0 after the fade-out listener's jump to
						// 240. Each draw adds 8 with no time check and also reports section 4; the
						// last step goes from 248 to 256 and is clamped below.
						if (currentAlpha < 255) {
							
							canvas.save();

							canvas.rotate(SITE_ANGLES[0] + getOffsetDegrees());

							canvas.drawBitmap(sectionSet[activeAngle], RADIU
									- this.getBitmapWidth(sectionSet[activeAngle]) / 2, 0
									- this.getBitmapHeight(sectionSet[activeAngle]) / 2,
									alphaPaint);

							canvas.restore();
							alphaPaint.setAlpha(currentAlpha);
							currentAlpha = currentAlpha + ALPHA_STEP;
							
							postInvalidateDelayed(FADE_STEP);
							
							activeAngle = 4;
							customMenuListener.onMove(activeAngle, false);

						}
						else
						{
							currentAlpha = 255;
							alphaPaint.setAlpha(currentAlpha);
							canvas.save();

							canvas.rotate(SITE_ANGLES[0] + getOffsetDegrees());

							canvas.drawBitmap(sectionSet[activeAngle], RADIU
									- this.getBitmapWidth(sectionSet[activeAngle]) / 2, 0
									- this.getBitmapHeight(sectionSet[activeAngle]) / 2,
									alphaPaint);
							
							canvas.restore();
						}

					} else {
						
						// At any other angle the fade state resets, so the highlight is opaque and
						// the next stop at 180 waits 3 seconds again.
						isMiddleAnimationStart = false;
						
						currentAlpha = 255;
						alphaPaint.setAlpha(currentAlpha);
						canvas.save();

						canvas.rotate(SITE_ANGLES[0] + getOffsetDegrees());

						canvas.drawBitmap(sectionSet[activeAngle], RADIU
								- this.getBitmapWidth(sectionSet[activeAngle]) / 2, 0
								- this.getBitmapHeight(sectionSet[activeAngle]) / 2,
								alphaPaint);
						
						canvas.restore();

					}
				} else {
					
					isMiddleAnimationStart = false;
					
					currentAlpha = 255;
					alphaPaint.setAlpha(currentAlpha);
					
					canvas.save();

					canvas.rotate(SITE_ANGLES[0] + getOffsetDegrees());

					canvas.drawBitmap(sectionSet[activeAngle], RADIU
							- this.getBitmapWidth(sectionSet[activeAngle]) / 2, 0
							- this.getBitmapHeight(sectionSet[activeAngle]) / 2,
							alphaPaint);
					
					canvas.restore();

				}

			}
		}

		 isSelectArc = false;

		// 第二层
		canvas.save();
		canvas.drawBitmap(mMenuCentreIcon,
				0 - this.getBitmapWidth(mMenuCentreIcon) / 2,
				0 - this.getBitmapHeight(mMenuCentreIcon) / 2, null);

		canvas.restore();

		canvas.save();
		// Drawn over the white wheel with mCharacterPaint, whose alpha is set below; that value
		// applies on the next frame.
		canvas.drawBitmap(mMenuCentreIcon2,
				0 - this.getBitmapWidth(mMenuCentreIcon2) / 2,
				0 - this.getBitmapHeight(mMenuCentreIcon2) / 2, mCharacterPaint);

		canvas.restore();
		
		// With no fade-out running the alpha drops to 0, and a running fade-in below overrides
		// either result.
		if(mFadeOut.hasStarted() && !mFadeOut.hasEnded())
		{
			mFadeOut.getTransformation(System.currentTimeMillis(), mTransformation);
			mCharacterPaint.setAlpha((int)(mTransformation.getAlpha() * 255.0f));
			invalidate(); // this isn't necessary if is being called from another always-running animation
		}
		else
		{
			mCharacterPaint.setAlpha(0);
		}

		
		if(mFadeIn.hasStarted() && !mFadeIn.hasEnded())
		{
			mFadeIn.getTransformation(System.currentTimeMillis(), mTransformation);
			mCharacterPaint.setAlpha((int)(mTransformation.getAlpha() * 255.0f));
			invalidate(); // this isn't necessary if is being called from another always-running animation

		}


		// Icons sit at fixed angles and do not turn with offsetDegrees. Each angle is
		// SITE_ANGLES[i] + 120; with radius 540 the ring radius is 5*540/7 = 385, so icon 0 at 120
		// degrees is centred near (-192, 333), below-left since y grows downward.
		for (int i = 0; i < 6; i++) {

			canvas.save();
			int ANGLES = SITE_ANGLES[i] - 30 + 150;
			int radius = 5*bigCircleRadius/7;
			double xpos = 0 + radius * Math.cos((ANGLES) * MathPI);
			double ypos = 0 + radius * Math.sin((ANGLES) * MathPI);
			menuX = (int) xpos - menuSet[i].getWidth() / 2;
			menuY = (int) ypos - menuSet[i].getHeight() / 2;

			canvas.drawBitmap(menuSet[i], menuX, menuY, null);
			canvas.restore();

		}

		canvas.restore();

	}

	/**
	 * Degrees clockwise from the positive x axis, matching canvas.rotate and findOutDeg; the index
	 * is the section id given to the listener.
	 */
	private final static int SITE_ANGLES[] = { 0, 60, 120, 180, 240, 300 };

	/** Context */
	private Context context;

	private Resources res;

	private Paint paintLogo;

	/** Position menu */
	private Bitmap[] menuSet;

	/** section */
	private Bitmap[] sectionSet;

	private Bitmap bitmap1;
	private Bitmap bitmap2;
	private Bitmap bitmap3;
	private Bitmap bitmap4;
	private Bitmap bitmap5;
	private Bitmap bitmap6;

	private Bitmap bitmapSection;

	// 背景前部
	private Bitmap bitmapBgCircle;

	// 中层
	// 白色轮盘
	private Bitmap whiteWheel;
	private Bitmap yellowWheel;

	// 黄色的滚轮样式
	private Bitmap mMenuCentreIcon2;
	// 外侧-----默认白色
	private Bitmap mMenuCentreIcon;

	private int menuX;

	private int menuY;
	/**
	 * center point
	 */
	private Circle circlePoint;

	/**
	 * 大圆内绘制圆点的半径
	 */
	private static int RADIU;

	private Bitmap mBigCircle;

	private final static int FADE_MILLI_SEC = 800;

	private final static int ALPHA_STEP = 8;
	private final static int FADE_STEP = 100;
	private Paint mCharacterPaint;
	private Transformation mTransformation;

	/**
	 * Wheel centre, set on first draw; the hit tests read it.
	 */
	private class Circle {
		int x;
		int y;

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

	/**
	 * Width of menu
	 */
	private int menuXY, menuXYForHighlight;

	/**
	 * 大圆半径
	 */
	private int bigCircleRadius;
	/**
	 * 小圆半径
	 */
	private int smallCircleRadius;

	int getBitmapWidth(Bitmap bitmap) {
		if (bitmap == null) {
			throw new NullPointerException(
					"[CircleMenu]bitmap is null in method getBitmapWidth(Bitmap b)");
		}
		return (int) (bitmap.getWidth());

	}

	int getBitmapHeight(Bitmap bitmap) {
		if (bitmap == null) {
			throw new NullPointerException(
					"[CircleMenu]bitmap is null in method getBitmapHeight(Bitmap b)");
		}
		return (int) (bitmap.getHeight());
	}

	/**
	 * Returns the shorter side, not half of it: 200 x 300 gives 200.
	 */
	int getMinCircleRadius(Bitmap bitmap) {
		int radius = 0;
		if (bitmap.getHeight() > bitmap.getWidth()) {
			radius = bitmap.getWidth();
		} else {
			radius = bitmap.getHeight();
		}

		return radius;

	}

	/**
	 * Rounds to the nearest pixel: 25 dp at density 2.625 is 65.625 + 0.5, truncated to 66.
	 */
	int dp2px(final int dp) {
		return (int) ((dp * getResources().getDisplayMetrics().density) + 0.5f);
	}

	int getOffsetDegrees() {
		return offsetDegrees;
	}

	int getOffsetHistory() {
		return offsetHistory;
	}

	/**
	 * The tick keeps this in 0..359, while a touch exactly level right of centre can set 360.
	 */
	private int offsetDegrees = 0;

	private int offsetHistory = 0;

	public synchronized void setOffsetDegrees(int offsetDegrees) {

		this.offsetDegrees = offsetDegrees;

		invalidate();

	}

	/**
	 * @return angle of the touch point around the centre, in degrees; also
	 *         updates the offset and the active section
	 */
	public synchronized double findOutDeg(float x, float y) {
		// atan gives -90..90, and with y growing downward the quadrant shift turns it into a
		// clockwise angle. Touch at (cx+100, cy+100) gives 45; at (cx-100, cy+100), -45 + 180 =
		// 135; at (cx+100, cy-100), -45 + 360 = 315.
		double deg;

		deg = Math.toDegrees(Math.atan((centerY - y) / (centerX - x)));

		if (x > centerX && y > centerY) {
			// 第一象限
			deg = 0 + deg;
		} else if (x <= centerX) {
			deg = 180 + deg;
		} else {
			deg = 360 + deg;
		}

		// The offset and activeAngle follow the touch before the angle is returned.
		setOffsetDegrees((int) deg);
		findOutArcByHand(deg);

		return deg;
	}

	/**
	 * @return index of the section that contains the given angle
	 */
	private int findOutArcByHand(double deg) {

		// The +30 shift gives each section 30 degrees either side of its site angle. Offset 45
		// becomes 75, in (60, 120], so section 1; 330 becomes 360, so section 5; 345 becomes 375,
		// which only the wrap test catches, so section 0.
		deg = deg + 30;
		for (int i = 0; i < SITE_ANGLES.length; i++) {

			// This test runs before each range test inside the loop, so a later range match
			// overrides it.
			if (deg >= 330 || deg <= 30) {
				activeAngle = 0;
			}

			if (deg > SITE_ANGLES[i] && deg <= SITE_ANGLES[i] + 60) {

				activeAngle = i;

			}

		}
		

		return activeAngle;
	}

	/**
	 * Uses windows (SITE_ANGLES[i], SITE_ANGLES[i] + 30] with no shift: 45 picks section 1, while
	 * 100 matches none and leaves activeAngle as it was. Returns deg unchanged.
	 */
	private double findOutArc(double deg) {
		

		for (int i = 0; i < SITE_ANGLES.length; i++) {
			
			if (deg <= 30) {
				activeAngle = 0;
			}
			
			if (deg > SITE_ANGLES[i] && deg <= SITE_ANGLES[i] + 30) {

				activeAngle = i;

			}

		}

		return deg;
	}
	
	
	
	private void findOutArcInAnimation(double deg) {
		

		deg = deg + 30;
		for (int i = 0; i < SITE_ANGLES.length; i++) {
			
			if (deg >= 330 || deg <= 30) {
				activeAngle = 0;
			}
			
			if (deg > SITE_ANGLES[i] && deg <= SITE_ANGLES[i] + 60) {

				activeAngle = i;

			}

		}
		
		
		// No fade runs while FirstTime is set. After that, fades are enabled unless isActionUp is
		// set, in which case isAnimation keeps its value from the release.
		if(pref.getBoolean("FirstTime", false))	
			isAnimation = false;
			else if(!isActionUp)
				isAnimation = true;

	}

	/**
	 * On reaching a section angle it sets isPause so the next tick waits, and reports activeAngle
	 * without the click flag. Exceptions from the listener, including a null listener, are
	 * swallowed.
	 */
	private void EachByEach(double deg) {
		
		for (int i = 0; i < SITE_ANGLES.length; i++) {
			
				if (deg == SITE_ANGLES[i]) {
					isPause  = true;
					invalidate();

				try {
					customMenuListener.onMove(activeAngle,false);
				} catch (Exception e) {

				}
				
				}

			}
	
	}

	/**
	 * Starts the overlay fade-in now and a fade-out 1 second later on a new Handler; the init
	 * listeners chain further fades from there.
	 */
	private void MiddleCircleAnimation() {
		mFadeIn.start();
		
		// as there is a condition in onDraw to control the remaining opacity...
		mFadeIn.getTransformation(System.currentTimeMillis(), mTransformation);
		invalidate();
		
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				mFadeOut.start();
				
				// as there is a condition in onDraw to control the remaining opacity...
				mFadeOut.getTransformation(System.currentTimeMillis(), mTransformation);
				invalidate();
				
			}
			
		},1000);
		
					
	}
	
	
	

	private int activeAngle = 0;
	
	/**
	 * Set this before any touch or rotation stop. Most call sites use it without a null check;
	 * only ACTION_MOVE and EachByEach catch exceptions.
	 */
	public void setOnCustomMenuListener(CustomMenuListener l) {
		this.customMenuListener = l;
	}
	
	
	/**
	 * Wall-clock time of ACTION_DOWN; a release within 800 ms counts as a tap.
	 */
	private long startClickTime;
	
	/**
	 * Angle at ACTION_DOWN, or 6 marking a press that began in the center circle.
	 */
	private double initTouchDeg = 0.0;
	private CustomMenuListener customMenuListener;
	 private static final String TAG = "CircleMenu";
	   private static final int FADE_MILLISECONDS = 3000;
	   
	   
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX();
		float y = event.getY();
		
		
		// Each event cancels running overlay fades, stops the 180-degree fade from starting and
		// clears FirstTime.
		if(mFadeOut.hasStarted() && !mFadeOut.hasEnded())
		{
			mFadeOut.cancel();
		}
		isMiddleAnimationStart = false;
		if(mFadeIn.hasStarted() && !mFadeIn.hasEnded())
		{
			mFadeIn.cancel();
		}
		pref.edit().putBoolean("FirstTime", false).commit();
		
		
		if (isInSmallCircle(x, y))
			isMiddleTouch = true;
		else
			isMiddleTouch = false;

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN: {
			HomeFragment.stopTimmerHandler();
			// A press outside the ring hides the menu; returning false means the rest of the
			// gesture is not delivered here.
			if (!isInBigCircle(x, y)) {
				
				HomeFragment.hideCircleMenu();
				
				return false;
			}

			startClickTime = Calendar.getInstance().getTimeInMillis();
			removeHandler();

			// For a center press, whiteWheel gets the yellow image and its scaled copy is dropped
			// so onDraw rebuilds it; item 6 is reported.
			if (isInSmallCircle(x, y)) {

				mMenuCentreIcon = null;
				whiteWheel = BitmapFactory.decodeResource(res,
						R.drawable.inner_wheel_yellow);
				initTouchDeg = 6;	
				customMenuListener.onMove(6,false);
				invalidate();
				return true;
			}

			// For a ring press, findOutDeg moves the highlight to the touch and picks the section,
			// and isSelectArc makes the next draw snap to it.
			isSelectArc = true;
			
			// 点击时时候在大圆内，判断是否在小圆内
			initTouchDeg = findOutDeg(x, y);

			findOutArcByHand(initTouchDeg);

			customMenuListener.onMove(activeAngle,true);
			return true;
		}
		case MotionEvent.ACTION_UP: {
			HomeFragment.callTimmerHandler();
			// On a center release, rotation restarts through callHandler, after the pause delay
			// since ACTION_DOWN set isPause, and the wheel returns to white.
			if (isInSmallCircle(x, y)) {
				callHandler();
				isMiddleTouch = true;
				customMenuListener.onMove(activeAngle,false);

				mMenuCentreIcon = null;
				whiteWheel = BitmapFactory.decodeResource(res,
						R.drawable.inner_wheel);
				
				if(initTouchDeg == 6)
				{
					
					isMiddleTouch = false;
					// A center tap under 800 ms turns the wheel yellow again. Unless another
					// accepted tap came within the last second, it restarts rotation and calls
					// onCenterClick 300 ms later; the early return skips the redraw.
					if (Calendar.getInstance().getTimeInMillis() - startClickTime < MAX_CLICK_DURATION) {

						isSelectArc = true;
						isMiddleTouch = true;

						mMenuCentreIcon = null;
						whiteWheel = BitmapFactory.decodeResource(res,
								R.drawable.inner_wheel_yellow);
						customMenuListener.onMove(6,false);
						
						if (SystemClock.elapsedRealtime() - lastClickTime < 1000){
		        			return true;
		        		}else{
		        			lastClickTime = SystemClock.elapsedRealtime();
		        			removeHandler();
		    				callHandler();
		        		}

						new Handler().postDelayed(new Runnable() {

							@Override
							public void run() {
								customMenuListener.onCenterClick();
							}
						},300);

					}
					else {
						setOffsetDegrees(SITE_ANGLES[activeAngle]);
					}
					
					invalidate();
					return true;

					
				}else {
					
					// A press on the ring released in the center snaps to the section under the
					// current offset.
					isMiddleTouch = false;

					isSelectArc = true;

					findOutArcByHand(getOffsetDegrees());
					invalidate();
					return true;
				}

			} else 
			{
				startPauseHandler();
				isMiddleTouch = false;

				findOutArcByHand(findOutDeg(x, y));

				// Taps are limited to one per second. onClick fires 300 ms later and reads
				// activeAngle at that moment, not at release.
				if (Calendar.getInstance().getTimeInMillis() - startClickTime < MAX_CLICK_DURATION) {

					isSelectArc = true;
					
					if (SystemClock.elapsedRealtime() - lastClickTime < 1000){
	        			return true;
	        		}else{
	        			lastClickTime = SystemClock.elapsedRealtime();
	        		}
					
					 new Handler().postDelayed(new Runnable() {

							@Override
							public void run() {
								customMenuListener.onClick(activeAngle);
								
							}
						}, 300);
				
				}
				
				// A release between 150 and 270 suppresses the fades, which ticks would otherwise
				// enable; a release at 200 keeps isAnimation false until rotation passes 0.
				if (getOffsetDegrees() > 150 && getOffsetDegrees() < 270)
				{
					isAnimation = false;
					isActionUp = true;
				}
				else {
					isAnimation = true;
					isActionUp = false;
				}

				isMiddleTouch = false;

				isSelectArc = true;
				

				customMenuListener.onMove(activeAngle,true);
						
				invalidate();
				return true;
			}

		}
		case MotionEvent.ACTION_MOVE: {
			
			// If a center press slides out of the center circle, the wheel reverts to white
			// without moving the highlight; this path ends at return false.
			if(initTouchDeg == 6)
			{
				
				if(!isInSmallCircle(x, y))
				{
					mMenuCentreIcon = null;
					whiteWheel = BitmapFactory.decodeResource(res,
							R.drawable.inner_wheel);
				
				
				invalidate();
				}
			}
			else
			{
				
			removeHandler();
			isMiddleTouch = false;
			isAnimation = false;
			isSelectArc = false;

			// Read before findOutDeg, which overwrites the offset.
			int prevOffset = getOffsetDegrees();
			int diff = (int) findOutDeg(x, y);

			// Movement within 6 degrees of the press angle is ignored: pressing at 100 and
			// dragging to 104 restores the prior offset. initTouchDeg is not updated while
			// dragging, so the threshold stays relative to the press point.
			if (Math.abs(diff - initTouchDeg) > 6) {
				setOffsetDegrees(diff);
			} else {
				setOffsetDegrees(prevOffset);
			}
			findOutArcByHand(getOffsetDegrees());
			try {
				customMenuListener.onMove(activeAngle,true);
			} catch (Exception e) {

			}
			invalidate();
			return true;

		}
		}
		}

		return false;
	}

	/**
	 * Resets the center to white and snaps the highlight to the active section's angle.
	 */
	public void ChangeMidBtn() {
		Log.d("ChangMidBtn", "getOffsetDegree >> " + getOffsetDegrees() + " active angle " + activeAngle);
		mMenuCentreIcon = null;
		whiteWheel = BitmapFactory.decodeResource(res, R.drawable.inner_wheel);
		if (activeAngle < SITE_ANGLES.length) {
			setOffsetDegrees(SITE_ANGLES[activeAngle]);
		}
		findOutArcByHand(getOffsetDegrees());
		isMiddleTouch = false;
		invalidate();
	}

	private static final int MAX_CLICK_DURATION = 800;
	private long lastClickTime = 0;
	/**
	 * Same steps as the ring branch of ACTION_UP, for the given event.
	 */
	private boolean ActionUp(MotionEvent event)
	{
		
		startPauseHandler();
		HomeFragment.callTimmerHandler();
		isMiddleTouch = false;

		findOutArcByHand(findOutDeg(event.getX(), event.getY()));


		if (Calendar.getInstance().getTimeInMillis() - startClickTime < MAX_CLICK_DURATION) {

			isSelectArc = true;
			
			if (SystemClock.elapsedRealtime() - lastClickTime < 1000){
		        			return true;
		        		}else{
		        			lastClickTime = SystemClock.elapsedRealtime();
		        		}
			
			 new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {
						
						customMenuListener.onClick(activeAngle);
					}
				}, 300);
		
		}
		
		if (getOffsetDegrees() > 150 && getOffsetDegrees() < 270)
		{
			isAnimation = false;
			isActionUp = true;
		}
		else {
			isAnimation = true;
			isActionUp = false;
		}

		isMiddleTouch = false;

		isSelectArc = true;

		customMenuListener.onMove(activeAngle,true);
		invalidate();
		return true;
	
	}

	/**
	 * The hit radius is bigCircleRadius minus 50 px, so radius 540 allows 490 px. Before the first
	 * draw circlePoint is null; the exception is caught and the result is false.
	 */
	private boolean isInBigCircle(float x, float y) {
		boolean bln = false;
		try {

			double big = Math.pow((circlePoint.getX() - x), 2.0)
					+ Math.pow((circlePoint.getY() - y), 2.0);

			if (big <= Math.pow((bigCircleRadius - 50), 2.0)) {
				bln = true;
			}else {
				bln = false;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return bln;
	}

	/**
	 * Uses smallCircleRadius minus 50, so 270 allows 220 px.
	 */
	private boolean isInSmallCircle(float x, float y) {
		boolean bln = false;
		try {

			double small = Math.pow((circlePoint.getX() - x), 2.0)
					+ Math.pow((circlePoint.getY() - y), 2.0);

			if (small <= Math.pow((smallCircleRadius - 50), 2.0)) {
				bln = true;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return bln;
	}

	private synchronized void recoveryOffsetHistory(int h) {
		this.offsetHistory = h;

		invalidate();
	}

	

	/**
	 * The int is written after the superclass state and must be read back in that order.
	 */
	static class SavedState extends View.BaseSavedState {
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

	@Override
	public Parcelable onSaveInstanceState() {
		final Parcelable superState = super.onSaveInstanceState();
		SavedState ss = new SavedState(superState);

		// The rotation offset is saved; activeAngle is recomputed from it on restore.
		ss.progress = getOffsetDegrees();

		return ss;
	}

	@Override
	public void onRestoreInstanceState(Parcelable state) {
		// Expects the state from onSaveInstanceState; any other Parcelable type fails at this
		// cast.
		SavedState ss = (SavedState) state;
		super.onRestoreInstanceState(ss.getSuperState());

		setOffsetDegrees(ss.progress);
		findOutArcByHand(ss.progress);
	}
	 /**
	  * Item ids 0 to 5 are sections and 6 is the center. isClicked is true for direct ring touches
	  * and false for rotation stops and center events.
	  */
	 public interface CustomMenuListener {
	        void onMove(int itemId,boolean isClicked);
	        void onClick(int itemId);
	        void onCenterClick();
	    }

	  /**
	   * Index i is drawn at SITE_ANGLES[i] + 120 degrees, and the last entry gets the larger
	   * highlight size.
	   */
	  private int [] myMenuIcons = {
				R.drawable.mychangi,
				R.drawable.map,
				R.drawable.shop,
				R.drawable.dine,
				R.drawable.attraction,
				R.drawable.highlight
	};
		
		/**
		 * Static, so all instances share one list, and each AddBgImageBitmap call replaces it.
		 */
		private static ArrayList<Bitmap> menuBitmaps;
		
		/**
		 * Returns a subsampled decode, or null when any exception is raised.
		 */
		private Bitmap decodeFile(int bitmapName) {
			try {
				// Decode image size
				BitmapFactory.Options o = new BitmapFactory.Options();
				o.inJustDecodeBounds = true;
			
				BitmapFactory.decodeResource(getResources(), bitmapName, o);
				// The new size we want to scale to
				final int REQUIRED_SIZE = 90;
		
				// Find the correct scale value. It should be the power of 2.
				int width_tmp = o.outWidth, height_tmp = o.outHeight;
				int scale = 1;
				
				
				// Doubles the sample size while both halves stay above 90. For 400 x 300 the
				// halves are 200 and 150; scale 2 gives 100 and 75, so the loop stops at 2 and the
				// decode is 200 x 150.
				if(width_tmp > REQUIRED_SIZE || height_tmp > REQUIRED_SIZE) {
					final int halfHeight = height_tmp / 2;
					final int halfWidth = width_tmp / 2;
		
					// Calculate the largest inSampleSize value that is a power of 2 and keeps both
					// height and width larger than the requested height and width.
					while ((halfHeight / scale) > REQUIRED_SIZE && (halfWidth / scale) > REQUIRED_SIZE) {
						scale *= 2;
					}
				}
		
				// Decode with inSampleSize
				BitmapFactory.Options o2 = new BitmapFactory.Options();
				o2.inSampleSize = scale;
				return BitmapFactory.decodeResource(getResources(), bitmapName, o2);
			} catch (Exception e) {

			}
			return null;

		}

}
