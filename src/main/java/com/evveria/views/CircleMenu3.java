/*
 * Draws a wheel menu of 14 icons set 25 degrees apart around a background circle, and turns the
 * whole ring by offsetDegrees. Touches are turned into an angle about the circle centre, which
 * rotates the wheel and maps to a sector index (activeAngle) that is reported through
 * CustomMenuListener. After a touch ends, a Handler-driven runnable takes over; whether it can be
 * posted or removed depends on a static running flag owned by HomeFragment. Sizes come from a
 * global-layout listener, and all scaled bitmaps are built once on the first onDraw, so layout
 * must run before the first draw. The rotation offset survives recreation through SavedState.
 */
package com.evveria.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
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
import com.evveria.fragments.HomeFragment;

import java.util.ArrayList;
import java.util.Calendar;

public class CircleMenu3 extends View {
	/**
	 * Set on the canvas at every draw; its flags (0 cleared, anti-alias and bitmap filtering set)
	 * smooth the scaled and rotated icons.
	 */
	private PaintFlagsDrawFilter mPaintFlagsDrawFilter;
	
	private Paint paintLogo;
	
	/**
	 * Decoded in init and scaled to a bigCircleRadius square on the first draw; ChangeMidBtn
	 * decodes whiteWheel again.
	 */
	private Bitmap whiteWheel, yellowWheel;
	
	private static final String TAG = "CircleMenu3";

	private Context context;
	private Resources res;
	/**
	 * Holds the "FirstTime" flag, which init sets true and the runnable clears once the offset
	 * reaches 0.
	 */
	private SharedPreferences pref ;

	private Bitmap mBigCircle;

	private Bitmap mMenuCentreIcon, mMenuCentreIcon2;

	/**
	 * Screen width
	 */
	private int display_w;

	/**
	 * Screen height
	 */
	private int display_h;

	/**
	 * width
	 */
	private int mWidth, TabWifibarHeight;

	/**
	 * height
	 */
	private int mHeight;

	/**
	 * view center coordinates
	 */
	private int centerX, centerY;

	/**
	 * big circle radius
	 */
	private int bigCircleRadius;

	/**
	 * small circle radius
	 */
	private int smallCircleRadius;

	/**
	 * Recomputed each draw from offsetHistory and used only to choose a sector when a snap is
	 * pending.
	 */
	private int offsetinDraw;

	/**
	 * X or Y Menu draw context
	 */
	private int menuX, menuY;

	/**
	 * Menu fixed size
	 */
	private int menuXY, menuXYForHighlight;

	/***
	 * Start angles of the 14 menu sectors, 25 degrees apart
	 */
	private static final int[] SITE_ANGLES = new int[] { 0, 25, 50, 75, 100, 125,
			150, 175, 200, 225, 250, 275, 300, 325 };
	/**
	 * Same values as SITE_ANGLES; AddBgImageBitmap pre-rotates icon i by SITE_ANGLES_3[i] - 25, so
	 * icon 0 turns -25 degrees and icon 3 turns 50.
	 */
	private static final int[] SITE_ANGLES_3 = new int[] {0, 25, 50, 75, 100, 125,
			150, 175, 200, 225, 250, 275, 300, 325 };
	private static final int[] SITE_ANGLES_2 = new int[] {182, 208, 234, 260, 286, 312, 338, 0,
		26, 52, 78, 104, 130, 156};
	
	/**
	 * Angle of the ACTION_DOWN touch; ACTION_MOVE follows the finger only once it is more than 14
	 * degrees from this value.
	 */
	private double initTouchDeg;

	/**
	 * Current rotation offset in degrees
	 */
	private int offsetDegrees = 0;

	/**
	 * Offset from manual rotation, saved with the instance state
	 */
	private int offsetHistory = 0;

	/**
	 * Static, so it is shared by all instances; set on the first draw to a quarter of the scaled
	 * background width, e.g. 1080 / 4 = 270.
	 */
	private static int RADIU;

	private long lastClickTime = 0;

	/***
	 * Index of the currently selected sector
	 */
	private int activeAngle = 0;

	private float mLastX;
	private float mLastY;

	/**
	 * Must be set before touch input arrives, since ACTION_DOWN calls onMove on it without a null
	 * check.
	 */
	private CustomMenuListener customMenuListener;

	/**
	 * Stays null until the first onDraw; that null test is what triggers building every scaled
	 * bitmap.
	 */
	private Bitmap bitmapBgCircle;
	private Bitmap bitmapSection;
	/**
	 * Scaled from menuBitmaps: indexes 0 and 7 at half of menuXY, 2 and 9 at menuXYForHighlight,
	 * the rest at menuXY.
	 */
	private Bitmap bitmap1;
	private Bitmap bitmap2;
	private Bitmap bitmap3;
	private Bitmap bitmap4;
	private Bitmap bitmap5;
	private Bitmap bitmap6;
	private Bitmap bitmap7;
	private Bitmap bitmap8;
	private Bitmap bitmap9;
	private Bitmap bitmap10;
	private Bitmap bitmap11;
	private Bitmap bitmap12;
	private Bitmap bitmap13;
	private Bitmap bitmap14;

	/**
	 * Fourteen references to one shared scaled bitmap.
	 */
	private Bitmap[] sectionSet;
	/**
	 * Index i is drawn at sector SITE_ANGLES[i].
	 */
	private Bitmap[] menuSet;

	/**
	 * Created on the first draw; before that, hit tests throw internally and isInBigCircle reports
	 * false.
	 */
	private Circle circlePoint;

	/**
	 * Degrees-to-radians factor (pi / 180), so 180 * MathPI equals pi.
	 */
	private final double MathPI = 3.1415926535897932 / 180;

	/**
	 * Returned by the getHandler override, so callers remove mUpdateTimeTask from the same queue
	 * it was posted to.
	 */
	private final Handler mHandler = new Handler();
	
	//Animation Variables.
	
	private Paint mCharacterPaint;

	/**
	 * Milliseconds it takes for the fading in/out animation.
	 */
	private static final int FADE_MILLI_SEC = 800;

	private static final int FADE_STEP = 100;

	private static final int ALPHA_STEP = 8;

	/**
	 * Filled by each getTransformation call made when a fade starts.
	 */
	private Transformation mTransformation;

	/**
	 * Chained with mFadeIn through their end listeners.
	 */
	private AlphaAnimation mFadeOut;

	private AlphaAnimation mFadeIn;	 
	 
	// period of pause in milliseconds
	private static final int FADE_MILLISECONDS = 3000;

	/**
	 * Starts true; while true, the runnable only re-arms the 3-second pause and does not loop.
	 */
	private boolean isPause=true;
	 
	/**
	 * When true and no middle touch is active, the next onDraw snaps the wheel to a sector; every
	 * draw clears it.
	 */
	private boolean isSelectArc=false;
	
	private boolean isMiddleTouch = false;
	
	/**
	 * Chooses the branch taken when the fade-out ends; while true, the end of the fade-in reports
	 * sector 6 to the listener.
	 */
	private boolean isMiddleAnimation = true;
	
	private boolean isMiddleAnimationStart = false;
	
	/**
	 * Set to 0 when a fade-out ends with the wheel at 180 degrees.
	 */
	private int currentAlpha = 255;
	
	private static final int MAX_CLICK_DURATION = 800;
	
	private long startClickTime;
	
	private Paint alphaPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	
	/**
	 * Set by findOutArcInAnimation: false while "FirstTime" is stored, otherwise true unless
	 * isActionUp is set.
	 */
	private boolean isAnimation=false;
	
	private boolean isActionUp= false;
	
	private static final int TOOLBAR_H= 56;
	
	//EvveRia images
	private int[] myMenuIcons = {R.drawable.attraction, R.drawable.attraction, R.drawable.highlight, R.drawable.mychangi, R.drawable.map, R.drawable.shop, R.drawable.dine,
								R.drawable.attraction, R.drawable.attraction, R.drawable.highlight, R.drawable.mychangi, R.drawable.map, R.drawable.shop, R.drawable.dine};
	
	/**
	 * Static list shared by all instances and replaced on each init; onDraw reads indexes 0 to 13,
	 * so all 14 entries must exist.
	 */
	private static ArrayList<Bitmap> menuBitmaps;
	
	
	/**
	 * Reused by RotateBitmap, which resets it before every call.
	 */
	private Matrix matrix = new Matrix();
	
	/**
	 * Callbacks for clicks and rotation of the menu.
	 */
	public interface CustomMenuListener {
		public void onClick(int angles);
		/**
		 * angles is a sector index; isFromActionDown is true from the touch path and false from
		 * animation callbacks.
		 */
		public void onMove(int angles, boolean isFromActionDown);
		public void onCenterClick();
	}
	
	/**
	 * Overrides View.getHandler to return this view's own Handler, not the one of the attached
	 * window.
	 */
	@Override
	public android.os.Handler getHandler() {
		return mHandler;
	}

	public Runnable getRunnable() {
		return mUpdateTimeTask;
	}

	/**
	 * Passes defStyle 0 to the three-argument constructor, so init runs once.
	 */
	public CircleMenu3(Context context, AttributeSet attrs) {
		this(context, attrs,0);
	}

	public CircleMenu3(Context context) {
		super(context);
		if (!isInEditMode()) {
			init(context);
		}
	}
	
	public CircleMenu3(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		if (!isInEditMode()) {
			init(context);
		}
	}
	
	/**
	 * Value in dp; the layout listener converts it and subtracts it from the measured height at
	 * the next layout pass.
	 */
	public void setTabWifibarHeight(int height){
		TabWifibarHeight = height; 
	}

	public int getTabWifibarHeight(){
		return TabWifibarHeight;
	}
	
	/**
	 * Set the width and height of the custom view
	 */
	private void setMyWidthMyHeight() {
		// Registered once and never removed, so sizes are recomputed on every layout, but onDraw
		// scales bitmaps only once. Example: 1080x1400 with a 0 dp bar gives centre (540, 700),
		// bigCircleRadius 540, smallCircleRadius 270, menuXY 180, menuXYForHighlight 216.
		getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				mWidth = getMeasuredWidth();
				mHeight = getMeasuredHeight()-dp2px(TabWifibarHeight);
				centerX = mWidth / 2;
				centerY = mHeight / 2;
				bigCircleRadius = mWidth > mHeight ? (mHeight / 2): (mWidth / 2);	 			
				smallCircleRadius = bigCircleRadius / 2;
				menuXY = smallCircleRadius * 2 / 3;
				menuXYForHighlight = smallCircleRadius * 4 / 5;
			}
		});
	}
	
	/**
	 * Decodes each of the 14 icons at full size and rotates it into its sector. decodeFile is used
	 * only to check that a sampled decode succeeds; on failure that icon is skipped, so later
	 * icons move down one index and fewer than 14 remain.
	 */
	public void AddBgImageBitmap() {
		menuBitmaps = new ArrayList<Bitmap>();
		
		for(int i=0;i<myMenuIcons.length;i++) {
			int drawableID = myMenuIcons[i];
			Bitmap bgBitmap = BitmapFactory.decodeResource(getResources(), drawableID);
			Bitmap menu = RotateBitmap(bgBitmap, SITE_ANGLES_3[i]-25);	
			Bitmap decodedMenu = decodeFile(drawableID);
			if(decodedMenu!= null) {
				menuBitmaps.add(menu);
			} else {
				Log.i("Bitmap", " is null");
			}
			
		}
		
	}
	

	@SuppressLint("ResourceAsColor")
	private void init(Context context) {
		if (!isInEditMode()) {
			this.context = context;
			this.res = context.getResources();
			// commit writes synchronously, so every construction sets "FirstTime" true before any
			// handler runs.
			this.pref = context.getSharedPreferences("EvveRia", Context.MODE_PRIVATE);
			this.pref.edit().putBoolean("FirstTime", true).commit();
			
			DisplayMetrics displaymetrics = new DisplayMetrics();
			WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
			// The display size later bounds the saveLayerAlpha call in onDraw.
			wm.getDefaultDisplay().getMetrics(displaymetrics);
			display_h = displaymetrics.heightPixels;
			display_w = displaymetrics.widthPixels;

			paintLogo = new Paint();
			mPaintFlagsDrawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

			
			// Runs before layout, so the sizes stay 0 until the listener fires.
			setMyWidthMyHeight();
			
			// All icon decoding and rotating happens here in the constructor, not on the first
			// draw.
			AddBgImageBitmap();
			
			mBigCircle = BitmapFactory.decodeResource(getResources(), R.drawable.wheelbg);
			
			whiteWheel = BitmapFactory.decodeResource(res, R.drawable.inner_wheel);
			yellowWheel = BitmapFactory.decodeResource(res, R.drawable.inner_wheel_yellow);
			
			
			//Animation code.
			
			mCharacterPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			mCharacterPaint.setAlpha(0);
			mTransformation = new Transformation();
			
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
				public void onAnimationEnd(Animation animation) {
					// When the fade-out end is reported with isMiddleAnimation still set, a
					// fade-in starts and both middle flags clear. Otherwise the wheel jumps from
					// exactly 180 to 240 degrees, alpha drops to 0 and the 3-second pause is
					// armed.
					if(isMiddleAnimation) {
				
						mFadeIn.start();
						// Samples the first frame at the current time into mTransformation.
						mFadeIn.getTransformation(System.currentTimeMillis(), mTransformation);
						invalidate();
						
						isMiddleAnimation = false;
						isMiddleAnimationStart = false;
					
					}  
					else {			
						if(getOffsetDegrees()==180) {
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
				public void onAnimationEnd(Animation animation) {
					// Trace: a first fade-out end with the flag true starts the fade-in and clears
					// the flag, so this end skips onMove and starts a fade-out, whose end takes
					// the else branch.
					if(isMiddleAnimation) {
						Log.d("MiddleBgChange", " changed");
						customMenuListener.onMove(6, false);
					}
					mFadeOut.start();
					mFadeOut.getTransformation(System.currentTimeMillis(), mTransformation);
					invalidate();
				}
			});
			
		}
	}
	
	/**
	 * Acts only when the shared flag is set: it clears the flag, marks paused and drops every
	 * pending mUpdateTimeTask, including the 10 ms loop.
	 */
	public void removeHandler() {
		if (HomeFragment.isHandlerRunning) {
			HomeFragment.isHandlerRunning = false;
			isPause = true;
			mHandler.removeCallbacks(mUpdateTimeTask);
		}
	} 
	
	/**
	 * Acts only when the shared flag is clear; it sets the flag, unpauses and posts the runnable
	 * after FADE_MILLISECONDS (3000 ms).
	 */
	public void startPauseHandler() {
		if (!HomeFragment.isHandlerRunning) {
			HomeFragment.isHandlerRunning = true;
			isPause = false;
			mHandler.postDelayed(mUpdateTimeTask, FADE_MILLISECONDS);
		}
	}
	
	private void callHandler() {
		if (!HomeFragment.isHandlerRunning) {
			mHandler.post(mUpdateTimeTask);
		}
	}

	/**
	 * When paused, it clears and re-arms the 3-second post. Otherwise it reposts itself every 10
	 * ms and classifies the current offset without changing it, so only removeHandler ends the
	 * loop.
	 */
	private final Runnable mUpdateTimeTask = new Runnable() {
		@Override
		public void run() {
			if(isPause) {
				removeHandler();
				startPauseHandler();
			}
			else {
				// When the wheel is at 0, the middle-animation flags reset and "FirstTime" is
				// stored false, so findOutArcInAnimation can then set isAnimation.
				if(getOffsetDegrees()==0) {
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

	@SuppressLint("DrawAllocation")
	@Override
	protected synchronized void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		if (!isInEditMode()) {
			// Building here relies on the layout listener having run first; a zero bigCircleRadius
			// gives zero sizes, which createScaledBitmap rejects.
			if (bitmapBgCircle == null) {

				bitmapBgCircle = Bitmap.createScaledBitmap(mBigCircle, bigCircleRadius * 2, bigCircleRadius * 2, true);

				bitmapSection = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.section), bigCircleRadius, bigCircleRadius, true);
				
				sectionSet = new Bitmap[] { bitmapSection, bitmapSection, bitmapSection, bitmapSection, bitmapSection, bitmapSection,
						bitmapSection, bitmapSection, bitmapSection, bitmapSection, bitmapSection, bitmapSection, bitmapSection, bitmapSection };
				
				
				bitmap1 = Bitmap.createScaledBitmap(menuBitmaps.get(0), menuXY/2, menuXY/2, true);
				bitmap2 = Bitmap.createScaledBitmap(menuBitmaps.get(1), menuXY, menuXY, true);
				bitmap3 = Bitmap.createScaledBitmap(menuBitmaps.get(2), menuXYForHighlight, menuXYForHighlight, true);
				bitmap4 = Bitmap.createScaledBitmap(menuBitmaps.get(3), menuXY, menuXY, true);
				bitmap5 = Bitmap.createScaledBitmap(menuBitmaps.get(4), menuXY, menuXY, true);
				bitmap6 = Bitmap.createScaledBitmap(menuBitmaps.get(5), menuXY, menuXY, true);
				bitmap7 = Bitmap.createScaledBitmap(menuBitmaps.get(6), menuXY, menuXY, true);
				bitmap8 = Bitmap.createScaledBitmap(menuBitmaps.get(7), menuXY/2, menuXY/2, true);
				bitmap9 = Bitmap.createScaledBitmap(menuBitmaps.get(8), menuXY, menuXY, true);
				bitmap10 = Bitmap.createScaledBitmap(menuBitmaps.get(9), menuXYForHighlight, menuXYForHighlight, true);
				bitmap11 = Bitmap.createScaledBitmap(menuBitmaps.get(10), menuXY, menuXY, true);
				bitmap12 = Bitmap.createScaledBitmap(menuBitmaps.get(11), menuXY, menuXY, true);
				bitmap13 = Bitmap.createScaledBitmap(menuBitmaps.get(12), menuXY, menuXY, true);
				bitmap14 = Bitmap.createScaledBitmap(menuBitmaps.get(13), menuXY, menuXY, true);
		
				
				menuSet = new Bitmap[] {bitmap1, bitmap2, bitmap3, bitmap4, bitmap5, bitmap6, bitmap7, bitmap8, bitmap9, bitmap10, bitmap11, bitmap12, bitmap13, bitmap14 };

				RADIU = getBitmapWidth(bitmapBgCircle) * 1 / 4;

				// locate the middle keys
				circlePoint = new Circle(centerX, centerY);
				
			}

			// Rebuilt on the next draw after ChangeMidBtn sets it to null.
			if (mMenuCentreIcon == null) {

				mMenuCentreIcon = Bitmap.createScaledBitmap(whiteWheel, bigCircleRadius, bigCircleRadius, true);

			}
			if (mMenuCentreIcon2 == null) {

				mMenuCentreIcon2 = Bitmap.createScaledBitmap(yellowWheel, bigCircleRadius, bigCircleRadius, true);
					
			}

			canvas.setDrawFilter(mPaintFlagsDrawFilter);
			canvas.drawBitmap(bitmapBgCircle, circlePoint.getX() - bitmapBgCircle.getWidth() / 2, circlePoint.getY()
					- bitmapBgCircle.getHeight() / 2, paintLogo);
			
			
			
			// center coordinates
			canvas.translate(circlePoint.getX(), circlePoint.getY());
			// The restore right after saveLayerAlpha pops only that layer; the restore at the end
			// of onDraw pops this save, keeping the translation to the centre for the icon loops.
			canvas.save();
			canvas.saveLayerAlpha(0, 0, display_w, display_h, 0xFF, Canvas.ALL_SAVE_FLAG);

			canvas.restore();

			// Example: offsetHistory 400 gives 400 % 359.8 = 40.2, truncated to 40.
			offsetinDraw = (int) (offsetHistory % 359.8);
			

			// selected sector
			if (!isMiddleTouch && isSelectArc) {
				// resetDegreeTodestination writes offsetDegrees directly, so the rotate calls
				// below use the snapped angle in this same pass.
				int degree = findOutArcByHand(offsetinDraw);
				resetDegreeTodestination(0, degree);
			}

			isSelectArc = false;

			Log.d("onDraw", "Active angle "+activeAngle);
			// draw from the active sector to the end, then the sectors before it
			for (int i = activeAngle; i < menuSet.length; i++) {

				canvas.save();

				double diff =  90+77;
				// Example: i = 0 gives 0 - 12.5 + 167 = 154.5 degrees; with bigCircleRadius 540, r
				// = 385, x1 = (int)(385 * cos 154.5°) = -347 and y1 = 165.
				double tdeg = (SITE_ANGLES[i] - 12.5)+ diff;

				int r = bigCircleRadius * 5 / 7;

				double trad = tdeg * MathPI;// degrees to radians

				int x1 = (int) (0 + r * Math.cos(trad));
				int y1 = (int) (0 + r * Math.sin(trad));

				menuX = x1 - menuSet[i].getWidth() / 2;
				menuY = y1 - menuSet[i].getHeight() / 2;

				// Rotation is about the translated origin, the circle centre, so every icon turns
				// by the same offset; the per-icon save and restore stop rotations from adding up.
				canvas.rotate(getOffsetDegrees());

				canvas.drawBitmap(menuSet[i], menuX, menuY, null);
				
				canvas.restore();
			}
			
			for (int i = 0; i < activeAngle; i++) {

				canvas.save();

				double diff = 90 +77;
				double tdeg = (SITE_ANGLES[i] - 12.5)+ diff;
				int r = bigCircleRadius * 5 / 7;

				double trad = tdeg * MathPI;// degrees to radians

				int x1 = (int) (0 + r * Math.cos(trad));
				int y1 = (int) (0 + r * Math.sin(trad));

				menuX = x1 - menuSet[i].getWidth() / 2;
				menuY = y1 - menuSet[i].getHeight() / 2;

				canvas.rotate(getOffsetDegrees());

				canvas.drawBitmap(menuSet[i], menuX, menuY, null);
				
				canvas.restore();
			}
			
			
			// Pops the save made just after the translation.
			canvas.restore();
			
		}

	}
	
	/**
	 * Returns a new filtered bitmap sized to the bounding box of the rotated source; resetting the
	 * shared matrix first keeps earlier rotations from being added in.
	 */
	public Bitmap RotateBitmap(Bitmap source, float angle)
	{
	      matrix.reset();
	      matrix.postRotate(angle);
	      return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
	}

	/**
	 * Throws NullPointerException with a descriptive message for a null bitmap instead of
	 * returning a size.
	 */
	int getBitmapWidth(Bitmap b) {
		if (null == b) {
			throw new NullPointerException("[CircleMenu3]bitmap is null in method getBitmapWidth(Bitmap b)");
		}
		return b.getWidth();
	};

	int getBitmapHeight(Bitmap b) {
		if (null == b) {
			throw new NullPointerException("[CircleMenu3]bitmap is null in method getBitmapHeight(Bitmap b)");
		}
		return b.getHeight();
	};

	int getMinCircleRadius(Bitmap b) {
		return (b.getHeight() > b.getWidth() ? b.getWidth() : b.getHeight());
	}

	/**
	 * Adds 0.5 before truncating to round to the nearest pixel, e.g. 3 dp at density 1.5 gives 4.5
	 * + 0.5 = 5 px.
	 */
	int dp2px(int dp) {
		final float scale = getResources().getDisplayMetrics().density;
		int px = (int) (dp * scale + 0.5f);
		return px;
	}

	/**
	 * Current rotation offset in degrees
	 * @return
	 */
	int getOffsetDegrees() {
		return offsetDegrees;
	}

	/**
	 * Offset saved from manual rotation
	 * @return
	 */
	int getOffsetHistory() {
		return offsetHistory;
	}
	
	

	/**
	 * Sets the rotation angle in degrees and redraws
	 *
	 * @param offsetDegrees
	 *
	 * @see #invalidate()
	 */
	public synchronized void setOffsetDegrees(int offsetDegrees) {
		this.offsetDegrees = offsetDegrees;

		invalidate();
	}

	/**
	 * Returns the touch angle clockwise from the centre's right-hand side in screen coordinates,
	 * in [0, 360). It also rotates the wheel there and updates activeAngle. With centre (540,
	 * 700): (640, 800) gives 45, (440, 800) gives -45 + 180 = 135, (640, 600) gives -45 + 360 =
	 * 315. Float division by zero yields ±90 when touchX equals centerX.
	 */
	public synchronized double findOutDeg(float touchX, float touchY) {

		double radian = Math.atan((centerY - touchY) / (centerX - touchX));
		double degree = Math.toDegrees(radian);

		if (!(touchX > centerX && touchY > centerY)) {
			if (touchX <= centerX) {
				degree += 180;
			} else {
				degree += 360;
			}
		}
		
		setOffsetDegrees((int)degree);
		
		findOutArcByHand(degree);

		return degree;
	}
	
	/**
	 * Shifts by half a sector and matches 25-degree windows; any shifted value maps to 0–13.
	 * Example: 100 gives 112.5, in (100, 125], so sector 4; 340 gives 352.5, above 350, so sector
	 * 0.
	 */
	private int findOutArcByHand(double degree) {
		
		double tmpDegree = degree + 12.5;
		
		for (int i = 0; i < SITE_ANGLES.length; i++) {
			// Wrap-around: shifted angles past 350, or up to 24, belong to sector 0.
			if (tmpDegree > 350 || tmpDegree <= 24) {
				activeAngle = 0;
			}

			if (tmpDegree > SITE_ANGLES[i] && tmpDegree <= (SITE_ANGLES[i] + 25)) {
				activeAngle = i;
			}
		}
		Log.i("FindOurArcByHand", "activeAngle = " + activeAngle);
		
		return activeAngle;
	}
	
	/**
	 * In this method, we find out which range does the current degree resides.
	 * After that set activeAngle
	 * 
	 * @param degree
	 *            - the current degree after clicking
	 * @return the degree that was passed in
	 */
	private double findOutArc(double degree) {
		double newDegree = degree;
		for (int i = 0; i < SITE_ANGLES.length; i++) {
			if (newDegree <= 30) {
				activeAngle = 0;
			}

			if (newDegree > SITE_ANGLES[i] && newDegree <= (SITE_ANGLES[i] + 30)) {
				activeAngle = i;
			}
		}
		
		return degree;
	}
	
	/**
	 * Windows are 60 degrees wide and overlap, so the highest index whose start is below the
	 * shifted angle wins. Example: 100 + 30 = 130 matches starts 75, 100 and 125, giving sector 5.
	 */
	private void findOutArcInAnimation(double degree) {
		double newDegree = degree + 30;
		for (int i = 0; i < SITE_ANGLES.length; i++) {
			if (newDegree >= 330 || newDegree <= 30) {
				activeAngle = 0;
			}

			if (newDegree > SITE_ANGLES[i] && newDegree <= (SITE_ANGLES[i] + 60)) {
				activeAngle = i;
			}
		}
		
		if(pref.getBoolean("FirstTime", false)) {
			isAnimation = false;
		} else if(!isActionUp){
			isAnimation = true;
		}
	}
	
	private void EachByEach(double degree) {
		for (int i = 0; i < SITE_ANGLES.length; i++) {
			if (degree == SITE_ANGLES[i]) {
				isPause = true;
				invalidate();
				try {
					customMenuListener.onMove(activeAngle, false);
				} catch(Exception ex) {
					
				}
			}
		}
	}
	
	private void MiddleCircleAnimation() {
		mFadeIn.start();
		mFadeIn.getTransformation(System.currentTimeMillis(), mTransformation);
		invalidate();
		
		Handler handler2 = new Handler();
		handler2.postDelayed(new Runnable() {
			@Override
			public void run() {
				mFadeOut.start();
				mFadeOut.getTransformation(System.currentTimeMillis(), mTransformation);
				invalidate();
				
			}
		}, 1000);
		
	}

	public void setOnCustomMenuListener(CustomMenuListener l) {
		customMenuListener = l;
	}

	/**
	 * Returning false on ACTION_DOWN means this view receives no further events from that gesture.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX();
		float y = event.getY();

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN: {
			HomeFragment.stopTimmerHandler();
			mLastX = x;
			mLastY = y;
			
			// touches outside the wheel close the menu
			if (!isInBigCircle(x, y)) {
				HomeFragment.hideCircleMenu();
				return false;
			}
			startClickTime = Calendar.getInstance().getTimeInMillis(); 
			
			
			// stop the automatic rotation while touching
			removeHandler();
			// Besides returning the angle, findOutDeg has already rotated the wheel to the touch
			// and set activeAngle.
			this.initTouchDeg = findOutDeg(x, y);
			
			invalidate();
			Log.d("ActiveAngle", "initTouchDeg = "+initTouchDeg);
			customMenuListener.onMove(activeAngle, true);
			
			break;
		}
		case MotionEvent.ACTION_CANCEL:
		// Lifting or cancelling re-arms the runnable 3 seconds later, as long as the shared flag
		// is clear.
		case MotionEvent.ACTION_UP: {// finger upwards
			HomeFragment.callTimmerHandler();
			startPauseHandler();
			break;
		}
		case MotionEvent.ACTION_MOVE: {// fingers move
			removeHandler();
			isMiddleTouch = false;
			isAnimation=false;
			isSelectArc = false;
			int prevOffset = getOffsetDegrees();
			int nextTouchDeg = (int)findOutDeg(x, y);
			
			// findOutDeg has already moved the offset, so inside the 14-degree dead zone the
			// previous offset is put back. Example: with initTouchDeg 100, a finger at 110 leaves
			// the wheel where it was.
			if(Math.abs(nextTouchDeg-initTouchDeg)>14)
				setOffsetDegrees(nextTouchDeg);
			else
				setOffsetDegrees(prevOffset);
			
			// Recomputes the sector from the offset that was finally kept.
			findOutArcByHand(getOffsetDegrees());
			
			try {
				customMenuListener.onMove(activeAngle, true);
			} catch(Exception ex) {
				
			}
			
			invalidate();
			break;
		}
		default:
			// Other actions are not handled.
			return false;
		}

		return true;
	}
	/**
	 * Angle of the touch point (x, y) relative to the circle, from its arcsine.
	 */
	private float getAngle(float xTouch, float yTouch) {
		double x = xTouch - (bigCircleRadius / 2d);
		double y = yTouch - (bigCircleRadius / 2d);

		return (float) (Math.asin(y / Math.hypot(x, y)) * 180 / Math.PI);
	}

	/**
	 * Returns the quadrant of view has been touched.
	 */
	private int getQuadrant(float x, float y) {
		int tmpX = (int) (x - (bigCircleRadius / 2));
		int tmpY = (int) (y - (bigCircleRadius / 2));

		if (tmpX >= 0) {
			return tmpY >= 0 ? 4 : 1;
		} else {
			return tmpY >= 0 ? 3 : 2;
		}
	}

	/**
	 * Indexes 0–6 map to 25 × index and 7–13 to 25 × index + 10 (7 gives 185); other values leave
	 * the offset unchanged. It clears offsetHistory and does not call invalidate.
	 */
	private void resetDegreeTodestination(int pos, int activeAngle) {

		Log.e("mActiveAngle","--> "+activeAngle);
		offsetHistory = 0;

		switch (activeAngle) {
		case 0: {
			offsetDegrees = 0;
		} 
		break;
		case 1:
			offsetDegrees =25;
			break;
		case 2:
			offsetDegrees = 50;
			break;
		case 3:
			offsetDegrees = 75;
			break;
		case 4:
			offsetDegrees = 100;
			break;
		case 5:
			offsetDegrees =125;
			break;
		case 6:
			offsetDegrees = 150;
			break;
		case 7:
			offsetDegrees =185;
			break;
		case 8:
			offsetDegrees =210;
			break;
		case 9:
			offsetDegrees = 235;
			break;
		case 10:
			offsetDegrees = 260;
			break;
		case 11:
			offsetDegrees = 285;
			break;
		case 12:
			offsetDegrees = 310;
			break;
		case 13:
			offsetDegrees = 335;
			break;
		default:
			break;	
		}

	}

	/**
	 * Snaps the wheel to 25 × activeAngle and recomputes the sector; the round trip keeps the
	 * index, e.g. 4 gives 100, then 112.5, then 4 again.
	 */
	public void ChangeMidBtn() {
		Log.d("ChangMidBtn", "getOffsetDegree >> "+getOffsetDegrees()+" active angle "+activeAngle);
		mMenuCentreIcon = null;

		whiteWheel = BitmapFactory.decodeResource(res, R.drawable.inner_wheel);
		if(activeAngle <SITE_ANGLES.length)
			setOffsetDegrees(SITE_ANGLES[activeAngle]);	
		
		findOutArcByHand(getOffsetDegrees());
		isMiddleTouch = false;
		invalidate();
		
		
	}

	/**
	 * Whether the point (x, y) lies inside the big circle, less a 50px margin.
	 */
	private boolean isInBigCircle(float touchX, float touchY) {
		boolean isInBigCircle = false;

		try {
			if (Math.pow((circlePoint.getX() - touchX), 2)
					+ Math.pow((circlePoint.getY() - touchY), 2) <= Math
					.pow((bigCircleRadius - 50), 2)) {
				isInBigCircle = true;
			} else {
				isInBigCircle = false;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return isInBigCircle;
	}

	/**
	 * Whether the point (x, y) lies inside the small circle, less a 50px margin.
	 */
	@SuppressWarnings("unused")
	private boolean isInSmallCircle(float touchX, float touchY) {
		boolean isInSmallCircle = false;

		try {
			if (Math.pow((circlePoint.getX() - touchX), 2)
					+ Math.pow((circlePoint.getY() - touchY), 2) <= Math
					.pow((smallCircleRadius - 50), 2)) {
				isInSmallCircle = true;
			} else {
				isInSmallCircle = false;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return isInSmallCircle;
	}

	/**
	 * Restores the saved rotation offset and redraws.
	 * 
	 * @param progress
	 *            The saved offset.
	 * 
	 * @see #getOffsetHistory()
	 */
	private synchronized void recoveryOffsetHistory(int progress) {
		offsetHistory = progress;
		invalidate();
	}

	/**
	 * Return the state that needs to be saved.
	 */
	@Override
	public Parcelable onSaveInstanceState() {
		// The rotation offset is saved; activeAngle is recomputed from it on restore.
		final Parcelable superState = super.onSaveInstanceState();
		final SavedState ss = new SavedState(superState);
		ss.progress = getOffsetDegrees();
		return ss;
	}

	/**
	 * Restores the state of the views.
	 */
	@Override
	public void onRestoreInstanceState(Parcelable state) {
		SavedState ss = (SavedState) state;
		super.onRestoreInstanceState(ss.getSuperState());
		setOffsetDegrees(ss.progress);
		findOutArcByHand(ss.progress);
	}

	/**
	 * Save the state of the view and the custom data.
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

		/**
		 * Required by Parcelable so the framework can rebuild the state from a Parcel.
		 */
		public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>() {
			@Override
			public SavedState createFromParcel(Parcel in) {
				return new SavedState(in);
			}

			@Override
			public SavedState[] newArray(int size) {
				return new SavedState[size];
			}
		};

	}
	
	/**
	 * The first pass reads only the bounds; the second decodes with a power-of-two sample size.
	 * Example: 400x300 has halves 200 and 150; scale 2 fails 75 > 90, so the image decodes at
	 * about 200x150. Any exception yields null.
	 */
	private Bitmap decodeFile(int id) {
        Bitmap b = null;
        try {
            //Decode image size
            BitmapFactory.Options o = new BitmapFactory.Options();
            o.inJustDecodeBounds = true;

            BitmapFactory.decodeResource(getResources(), id, o);

            int scale = 1;
            if (o.outWidth > 90 || o.outHeight > 90) {
                int halfHeight = o.outHeight / 2;
                int halfWidth = o.outWidth / 2;
                // largest power of two that keeps both halves above 90px
                while (halfHeight / scale > 90 && halfWidth / scale > 90) {
                    scale *= 2;
                }
            }

            //Decode with inSampleSize
            BitmapFactory.Options o2 = new BitmapFactory.Options();
            o2.inSampleSize = scale;
            b = BitmapFactory.decodeResource(getResources(), id, o2);
        } catch(Exception ex) {
        	
        }
        return b;
            }
	
	/**
	 * Holds the circle centre fixed on the first draw; the hit tests and drawing offsets read it.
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
	
	
}
