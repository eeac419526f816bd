/*
 * Draws a six-sector circular menu that turns on its own and follows the finger, and reports which
 * sector faces the pointer to a CustomMenuListener. Sizes are computed in a global-layout
 * callback, and onDraw builds the scaled bitmaps and the centre point once from them, so the view
 * must be laid out before its first draw. A Handler task advances offsetDegrees by one degree
 * every 10 ms. Every change goes through setOffsetDegrees, which invalidates, and the find-arc
 * helpers turn that offset into activeAngle. Touch handling stops and restarts the task through
 * the static HomeFragment.isHandlerRunning flag. Fades of the centre wheel and the sector
 * highlight are stepped frame by frame inside onDraw.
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
import android.graphics.RectF;
import android.os.Handler;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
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

public class CircleMenu2 extends View {

	/**
	 * Degrees-to-radians factor: multiplying 90 by it gives PI/2.
	 */
	private final double MathPI = Math.PI / 180;

	private final static String TAG = "CircleMenu";
	/**
	 * Centre of the usable area in view coordinates, recomputed on every layout pass.
	 */
	private int centerX, centerY;

	private final static int TOOLBAR_H  = 56;

	/**
	 * Static, so all instances share it. onDraw sets it to a quarter of the scaled background
	 * width, which is half of bigCircleRadius: a radius of 300 gives a 600 px background and RADIU
	 * 150. It is the x offset of the highlighted sector from the centre.
	 */
	private static int RADIU  = 0;
	/**
	 * display size in pixels
	 */
	private int display_h, display_w;

	/**
	 * Given in dp and subtracted from the measured height at each layout. The bitmaps built in
	 * onDraw keep the sizes from the first draw.
	 */
	private int TabWifibarHeight;

	/**
	 * calculate 6 sites angle
	 */
	private static final int[] SITE_ANGLES = new int[] { 0, 60, 120, 180, 240,
			300 };

	/**
	 * offset angles which coordinate has changed
	 */
	private int offsetDegrees = 0;
	/**
	 * Usable area: the measured width, and the measured height minus the converted bar height.
	 */
	private int mWidth, mHeight;
	/**
	 * angles which based on angle 0 per time
	 */
	private int offsetHistory = 0;


	/**
	 * Centre captured on the first draw. Until then the hit tests fail on it, catch the exception
	 * and return false.
	 */
	private Circle circlePoint;
	/**
	 * Side of Icons
	 */
	private Bitmap menuSet[], sectionSet[];
	/**
	 * coordinate of every item of Icon
	 */
	private int menuX, menuY, menuXY, menuXYForHighlight;
	/**
	 * big circle's radius
	 */
	private int bigCircleRadius;
	/**
	 * small circle's radius
	 */

	private int smallCircleRadius;
	/**
	 * offset angles in draw
	 */
	private int offsetinDraw;
	/**
	 * Stroke paint for the ring behind the sectors. onDraw sets its width to twice centerX/5.
	 */
	private Paint paintLogo;
	private Paint  mCharacterPaint;
	private Bitmap bitmapSection, bitmap1, bitmap2, bitmap3, bitmap4, bitmap5, bitmap6;
	/**
	 * Null until the first draw. Its null check makes onDraw build all scaled bitmaps and the
	 * geometry exactly once.
	 */
	private Bitmap bitmapBgCircle;

	/* click action */
	private long startClickTime;

	/* time of the last accepted click, used to ignore repeated clicks */
	private long lastClickTime = 0;

	/**
	 * activeAngle:which Side is active now?
	 */
	private int activeAngle = 0;
	private final Handler mHandler = new Handler();
	/**
	 * isSelectArc is cleared at the end of every onDraw, so a fresh selection is drawn for one
	 * frame only. isMiddleTouch hides the sector highlight entirely.
	 */
	private boolean isPause = false, isSelectArc = false, isMiddleTouch = false;
	private Context context;

	private CustomMenuListener customMenuListener;
	/**
	 * The fades are not attached to the view. onDraw samples them with getTransformation, so they
	 * advance and fire their listeners only while frames keep being invalidated.
	 */
	private AlphaAnimation mFadeOut, mFadeIn;
	private Transformation mTransformation;

	private static final int FADE_MILLI_SEC = 800;

	private static final int FADE_MILLISECONDS = 3000;

	/**
	 * Delay in ms between highlight fade frames. With steps of 8, fading from 255 to 0 takes 32
	 * frames, about 3.2 s.
	 */
	private static final int FADE_STEP = 100;

	public int getTabWifibarHeight() {
		return TabWifibarHeight;
	}

	public void setTabWifibarHeight(int tabWifibarHeight) {
		TabWifibarHeight = tabWifibarHeight;
	}

	private Bitmap mMenuCentreIcon;
	private Bitmap mMenuCentreIcon2;

	private Bitmap whiteWheel;
	private Bitmap yellowWheel;

	private Bitmap mBigCircle;

	/**
	 * Order matters: icon i is drawn relative to SITE_ANGLES[i], and the sixth one is scaled to
	 * the larger highlight size.
	 */
	private int myMenuIcons[] = { R.drawable.mychangi, R.drawable.map,
			R.drawable.shop, R.drawable.dine, R.drawable.attraction,
			R.drawable.highlight };

	private RectF mOvalRect;
	private Resources res;

	/**
	 * Overrides View.getHandler to return this view's own handler, which callers can pair with
	 * getRunnable to post or remove the rotation task.
	 */
	public Handler getHandler()
	{
		return mHandler;
	}

	public Runnable getRunnable()
	{
		return mUpdateTimeTask;
	}

	/**
	 * Registers a layout listener that is not removed here, so the geometry is recomputed on every
	 * layout. Example: 1080x1920 measured with a bar of 0 gives centre (540,960), bigCircleRadius
	 * 540, smallCircleRadius 270, menuXY 180 and menuXYForHighlight 216.
	 */
	private void setMyWidthMyHeight() {
		ViewTreeObserver vto = getViewTreeObserver();
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {
				mWidth = getMeasuredWidth();
				mHeight = getMeasuredHeight() - dp2px(getTabWifibarHeight());

				centerX = mWidth / 2;
				centerY = mHeight / 2;

				// Half the shorter side, so the wheel fits in both directions.
				bigCircleRadius = (mWidth > mHeight ? mHeight : mWidth)  / 2;
				smallCircleRadius = bigCircleRadius / 2 ;
				menuXY = smallCircleRadius * 2 / 3;
				menuXYForHighlight = smallCircleRadius * 4/5 ;
			}
		});
	}


	/**
	 * Stores the full-size decode of each icon, and only when decodeFile also succeeds. A failed
	 * icon is skipped, which shifts the later indices, but onDraw always reads indices 0 to 5.
	 */
	public void AddBgImageBitmap() {
		menuBitmaps = new ArrayList<Bitmap>();
		for (int i = 0; i < myMenuIcons.length; i++) {
			int img=myMenuIcons[i];
			Bitmap bmp = BitmapFactory.decodeResource(getResources(),
					img);

			if (decodeFile(img) != null) {
				menuBitmaps.add(bmp);
			} else {
				Log.i("Bitmap", " is null");
			}
		}

	}

	/**
	 * Static, so each new instance replaces the list that all instances share.
	 */
	private static ArrayList<Bitmap> menuBitmaps;

	public CircleMenu2(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * In the layout editor this returns before init, so pref, the paints and the animations stay
	 * null. onDraw checks isInEditMode before it uses them.
	 */
	public CircleMenu2(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		if (this.isInEditMode())
			return;
		init(context);

	}

	public CircleMenu2(Context context) {
		super(context);
		if (this.isInEditMode())
			return;
		this.init(context);
	}

	private SharedPreferences pref;

	/**
	 * Highlight alpha for the fade-out at 180 degrees and the fade-in at 240. The else branches in
	 * onDraw clamp it back into 0..255.
	 */
	private int currentAlpha = 255;

	private Paint alphaPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	/**
	 * While true, the end of mFadeIn reports onMove(6), and the end of mFadeOut starts another
	 * fade-in and clears this flag. Once it is false, a fade-out that ends at 180 degrees jumps
	 * the wheel to 240. isMiddleAnimationStart is set 3 s after the wheel reaches 180 and gates
	 * the highlight fade-out.
	 */
	private boolean isMiddleAnimation=true;
	private boolean isMiddleAnimationStart=false;

	/**
	 * initialize
	 *
	 * @param context
	 */
	@SuppressLint("ResourceAsColor")
	private void init(Context context) {

		if (this.isInEditMode()) {
			return;
		}
		this.context = context;
		res = context.getResources();
		pref = context.getSharedPreferences("EvveRia", Context.MODE_PRIVATE);
		// Marks first-run state. findOutArcInAnimation keeps isAnimation false until a full turn
		// completes or a touch clears this flag.
		pref.edit().putBoolean("FirstTime", true).commit();

		WindowManager wm = (WindowManager) getContext().getSystemService(
				Context.WINDOW_SERVICE);
		Display dd = wm.getDefaultDisplay();

		DisplayMetrics metrics = new DisplayMetrics();

		dd.getMetrics(metrics);
		// Screen size, used as the bounds of the alpha layer in onDraw.
		display_h = metrics.heightPixels;
		display_w = metrics.widthPixels;

		paintLogo = new Paint();
		// set anti-alias
		paintLogo.setAntiAlias(true);
		paintLogo.setStyle(Paint.Style.STROKE);

		paintLogo.setColor(getResources().getColor(R.color.dark_gray_bg));
		paintLogo.setStrokeCap(Paint.Cap.ROUND);
		mPaintFlagsDrawFilter = new PaintFlagsDrawFilter(0,
				Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
		/* Init width and height */
		setMyWidthMyHeight();

		/* Add BitmapList */
		AddBgImageBitmap();

		mBigCircle = BitmapFactory.decodeResource(getResources(),
				R.drawable.wheelbg);

		whiteWheel = BitmapFactory.decodeResource(res,
				R.drawable.inner_wheel);

		yellowWheel = BitmapFactory.decodeResource(res,
				R.drawable.inner_wheel_yellow);

		mCharacterPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		// Starts fully transparent, so the yellow inner wheel stays hidden until a fade runs.
		mCharacterPaint.setAlpha(0);
		mTransformation = new Transformation();

		mFadeOut = new AlphaAnimation(1f, 0f);
		mFadeOut.setDuration(FADE_MILLI_SEC);

		mFadeIn = new AlphaAnimation(0, 1f);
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
				if(isMiddleAnimation){
					mFadeIn.start();
					mFadeIn.getTransformation(System.currentTimeMillis(), mTransformation);
					invalidate();
					isMiddleAnimation=false;
					isMiddleAnimationStart=false;
				}else {
					// Only at exactly 180. The wheel skips to the 240 sector and the highlight
					// alpha restarts at 0, so onDraw fades it in there. Rotation resumes after 3
					// s.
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
				if(isMiddleAnimation) {
					Log.d("MiddleBgChange"," changed");
					// Index 6 lies past the six sectors and stands for the centre, as in the touch
					// code.
					customMenuListener.onMove(6, false);
				}
					// Every fade-in is followed by a fade-out, so the yellow wheel pulses.
					mFadeOut.start();
					mFadeOut.getTransformation(System.currentTimeMillis(), mTransformation);
					invalidate();
			}
		});
	}

	/**
	 * Acts only while the shared flag says a task is pending, so repeated calls do nothing.
	 */
	public void removeHandler() {

		if (HomeFragment.isHandlerRunning) {
			HomeFragment.isHandlerRunning = false;
			isPause = false;
			mHandler.removeCallbacks(mUpdateTimeTask);
		}
	}

	/**
	 * Resumes rotation after a 3 s pause. While the flag is set it does not post a second time.
	 */
	public void startPauseHandler() {
		if (!HomeFragment.isHandlerRunning) {
			HomeFragment.isHandlerRunning = true;
			isPause = false;
			mHandler.postDelayed(mUpdateTimeTask, 3000);
		}
	}

	/**
	 * Posts the tick at once and sets HomeFragment.isHandlerRunning, so removeHandler,
	 * which checks that flag first, removes this post.
	 */
	private void callHandler() {
		if (!HomeFragment.isHandlerRunning) {
			HomeFragment.isHandlerRunning = true;
			mHandler.post(mUpdateTimeTask);
		}
	}

	/**
	 * auto rotate view
	 */
	private final Runnable mUpdateTimeTask = new Runnable() {
		// Each tick adds one degree modulo 360 and reposts itself after 10 ms, so a full turn
		// takes at least 3.6 s. A paused tick clears the flag and reposts with the 3 s delay
		// instead.
		public void run() {
			if (isPause) {
				removeHandler();
				startPauseHandler();
			} else {
				setOffsetDegrees((getOffsetDegrees() + 1) % 360);
				EachByEach(getOffsetDegrees());
				// A completed turn ends first-run state and re-arms the centre animation for the
				// next pass through 180.
				if(getOffsetDegrees()==0){
					isMiddleAnimationStart=false;
					isMiddleAnimation=true;
					isActionUp=false;
					pref.edit().putBoolean("FirstTime", false).commit();
				}
				mHandler.postDelayed(this, 10);
				// Updates activeAngle and isAnimation, which onDraw reads on the next frame.
				findOutArcInAnimation(getOffsetDegrees());
			}
		}
	};

	/**
	 * After translating to the centre, draws the ring, the sector highlight, both inner wheels and
	 * the six icons, in that order. For the highlight, a fresh selection snaps to its sector.
	 * During the automatic turn, the highlight fades out at 180 degrees and in at 240. Otherwise
	 * it is drawn opaque at offsetDegrees. Several branches change state and invalidate, so one
	 * frame can schedule the next.
	 */
	@SuppressLint("DrawAllocation")
	@Override
	protected synchronized void onDraw(Canvas canvas) {

		super.onDraw(canvas);

		// nothing to draw in the layout editor
		if (this.isInEditMode()) {
			return;
		}



		// Before draw, init bitmap sides.
		if (bitmapBgCircle == null) {
			/* BackCircle */
			bitmapBgCircle = Bitmap.createScaledBitmap(mBigCircle,
					bigCircleRadius * 2, bigCircleRadius * 2, true);

			/* section of piece */
			bitmapSection = Bitmap.createScaledBitmap(
					BitmapFactory.decodeResource(getResources(),
							R.drawable.section), bigCircleRadius,
					bigCircleRadius, true);

			// Seven references to one bitmap, so the index only picks the rotation, not the image.
			sectionSet = new Bitmap[] { bitmapSection, bitmapSection,
					bitmapSection, bitmapSection, bitmapSection,
					bitmapSection, bitmapSection };

			/* ImageView */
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
			bitmap6 = Bitmap.createScaledBitmap(menuBitmaps.get(5), menuXYForHighlight,
					menuXYForHighlight, true);

			menuSet = new Bitmap[] { bitmap1, bitmap2, bitmap3, bitmap4,
					bitmap5, bitmap6};

			// Quarter of the background width, i.e. half of bigCircleRadius.
			RADIU = getBitmapWidth(bitmapBgCircle) / 4;

			circlePoint = new Circle(centerX, centerY);

			/* Middle Circle */
			int offsetMiddleCircle = bigCircleRadius
					- ((centerX / 5));
			// Example: bigCircleRadius 540 and centerX 540 give an oval radius of 540-108 = 432.
			// The 216 px stroke straddles it, so the ring spans 324 to 540.
			mOvalRect = new RectF(circlePoint.getX() - offsetMiddleCircle,
					circlePoint.getY() - offsetMiddleCircle,
					circlePoint.getX() + offsetMiddleCircle,
					circlePoint.getY() + offsetMiddleCircle);

			paintLogo.setStrokeWidth((centerX / 5)*2);
		}

		/* Center Circle */
		if (mMenuCentreIcon == null) {
			// Touch code nulls this after swapping whiteWheel, and it is rescaled here. That is
			// how the centre colour changes.
			mMenuCentreIcon = Bitmap.createScaledBitmap(whiteWheel,
					bigCircleRadius, bigCircleRadius, true);
		}

		if (mMenuCentreIcon2 == null) {
			mMenuCentreIcon2 = Bitmap.createScaledBitmap(yellowWheel,
					bigCircleRadius, bigCircleRadius, true);
		}

		/* Make sure canvas draw animation smooth */
		canvas.setDrawFilter(mPaintFlagsDrawFilter);

		/* Draw Middle Circle */
		canvas.drawArc(mOvalRect, 0, 360, true, paintLogo);

		/* Translate to center point */
		canvas.translate(circlePoint.getX(), circlePoint.getY());

		// Balanced by the final restore of onDraw. The layer saved next is popped at once by the
		// following restore.
		canvas.save();

		canvas.saveLayerAlpha(0, 0, display_w, display_h, 0xff, LAYER_FLAGS);
		canvas.restore();

		/* Draw Section */
		/* find out how many degrees relative activeAngle 0 */

		offsetinDraw = (offsetDegrees + offsetHistory) % 360;

		// A touch in the centre circle hides the sector highlight for this frame.
		if (!isMiddleTouch) {
			// Draws the sector at its fixed site angle and snaps the offset there.
			// setOffsetDegrees invalidates, and the next frame takes the regular path because
			// isSelectArc is cleared below.
			if (isSelectArc) {
				canvas.save();
				canvas.rotate(SITE_ANGLES[activeAngle]);
				canvas.drawBitmap(
						sectionSet[activeAngle],
						RADIU
								- CircleMenu2.this.getBitmapWidth(sectionSet[activeAngle])
								/ 2,
						0
								- CircleMenu2.this.getBitmapHeight(sectionSet[activeAngle])
								/ 2, null);
				canvas.restore();

				setOffsetDegrees(SITE_ANGLES[activeAngle]);
			} else {
				if (isAnimation) {

					// At 180 the rotation stops, and 3 s later isMiddleAnimationStart is set to
					// begin the fade-out. Each frame drawn at 180 posts another such delayed
					// runnable.
					if(getOffsetDegrees()==180){
						removeHandler();
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								isMiddleAnimationStart=true;
								invalidate();
							}
						}, 3000);
						if(isMiddleAnimationStart) {
							// Alpha drops by 8 every FADE_STEP ms, for example 255, 247, ... 7,
							// then -1, which the else branch clamps to 0. The first frame at 255
							// also starts the centre wheel pulse.
							if (currentAlpha > 0) {
								canvas.save();
								canvas.rotate(SITE_ANGLES[0] + getOffsetDegrees());
								canvas.drawBitmap(
										sectionSet[activeAngle],
										RADIU
												- CircleMenu2.this.getBitmapWidth(sectionSet[activeAngle])
												/ 2,
										0
												- CircleMenu2.this.getBitmapHeight(sectionSet[activeAngle])
												/ 2, alphaPaint);

								canvas.restore();
								// The paint takes the value after drawing, so each frame shows the
								// alpha stored on the previous frame.
								alphaPaint.setAlpha(currentAlpha);
								if (currentAlpha == 255) {
									isMiddleAnimation=true;
									MiddleCircleAnimation();
								}
								currentAlpha -= 8;
								postInvalidateDelayed(FADE_STEP);
							} else {

								currentAlpha = 0;
								alphaPaint.setAlpha(currentAlpha);
							}
						}else{
							canvas.save();
							canvas.rotate(SITE_ANGLES[0] + getOffsetDegrees());
							canvas.drawBitmap(
									sectionSet[activeAngle],
									RADIU
											- CircleMenu2.this.getBitmapWidth(sectionSet[activeAngle])
											/ 2,
									0
											- CircleMenu2.this.getBitmapHeight(sectionSet[activeAngle])
											/ 2, alphaPaint);
							canvas.restore();
						}
					}else{
						// At 240, reached when the fade-out ends, the highlight fades in. Each
						// step reports sector 4, since SITE_ANGLES[4] is 240.
						if (getOffsetDegrees() == 240) {

							if (currentAlpha < 255) {
								canvas.save();
								canvas.rotate(SITE_ANGLES[0] + getOffsetDegrees());
								canvas.drawBitmap(
										sectionSet[activeAngle],
										RADIU
												- CircleMenu2.this.getBitmapWidth(sectionSet[activeAngle])
												/ 2,
										0
												- CircleMenu2.this.getBitmapHeight(sectionSet[activeAngle])
												/ 2, alphaPaint);

								canvas.restore();
								alphaPaint.setAlpha(currentAlpha);
								// Example: 0, 8, ... 248, then 256 goes to the else branch, which
								// clamps it to 255.
								currentAlpha += 8;
								postInvalidateDelayed(FADE_STEP);
								activeAngle = 4;
								customMenuListener.onMove(activeAngle, false);
							} else {

								currentAlpha = 255;
								alphaPaint.setAlpha(currentAlpha);

								canvas.save();
								canvas.rotate(SITE_ANGLES[0] + getOffsetDegrees());
								canvas.drawBitmap(
										sectionSet[activeAngle],
										RADIU
												- CircleMenu2.this.getBitmapWidth(sectionSet[activeAngle])
												/ 2,
										0
												- CircleMenu2.this.getBitmapHeight(sectionSet[activeAngle])
												/ 2, alphaPaint);

								canvas.restore();

							}
						}else{
							// Any other angle resets the fade state and draws the highlight
							// opaque.
							isMiddleAnimationStart=false;
							currentAlpha = 255;
							alphaPaint.setAlpha(currentAlpha);

							canvas.save();
							canvas.rotate(SITE_ANGLES[0] + getOffsetDegrees());
							canvas.drawBitmap(
									sectionSet[activeAngle],
									RADIU
											- CircleMenu2.this.getBitmapWidth(sectionSet[activeAngle])
											/ 2,
									0
											- CircleMenu2.this.getBitmapHeight(sectionSet[activeAngle])
											/ 2, alphaPaint);

							canvas.restore();
						}
					}

				} else {
					Log.i("Test","isAnimation false and active angle is " + activeAngle);
					isMiddleAnimationStart=false;
					currentAlpha = 255;
					alphaPaint.setAlpha(currentAlpha);

					canvas.save();
					canvas.rotate(SITE_ANGLES[0] + getOffsetDegrees());
					canvas.drawBitmap(
							sectionSet[activeAngle],
							RADIU
									- CircleMenu2.this.getBitmapWidth(sectionSet[activeAngle])
									/ 2,
							0
									- CircleMenu2.this.getBitmapHeight(sectionSet[activeAngle])
									/ 2, alphaPaint);

					canvas.restore();
				}
			}
		}
		// Ends the one-frame snap to a selected sector.
		isSelectArc = false;

		/* Draw Center Circle */
		canvas.save();
		canvas.drawBitmap(mMenuCentreIcon,
				0 - CircleMenu2.this.getBitmapWidth(mMenuCentreIcon) / 2,
				0 - CircleMenu2.this.getBitmapHeight(mMenuCentreIcon) / 2, null);

		canvas.restore();

		/* Draw Center Circle */
		canvas.save();
		// Yellow overlay drawn with the fading paint over the white wheel.
		canvas.drawBitmap(mMenuCentreIcon2, 0
						- CircleMenu2.this.getBitmapWidth(mMenuCentreIcon2) / 2, 0
						- CircleMenu2.this.getBitmapHeight(mMenuCentreIcon2) / 2,
				mCharacterPaint);
		canvas.restore();

		// Fades are sampled against wall-clock time. While one runs, invalidate keeps frames
		// coming so the alpha keeps moving. The fade-in check runs second, so it wins if both are
		// active.
		if (mFadeOut.hasStarted() && !mFadeOut.hasEnded()) {
			mFadeOut.getTransformation(System.currentTimeMillis(), mTransformation);
			mCharacterPaint.setAlpha((int) (mTransformation.getAlpha() * 255));
			invalidate();
		} else {
			// Outside a fade-out the overlay is hidden, unless the fade-in check below sets it.
			mCharacterPaint.setAlpha(0);
		}
		if (mFadeIn.hasStarted() && !mFadeIn.hasEnded()) {
			mFadeIn.getTransformation(System.currentTimeMillis(), mTransformation);
			mCharacterPaint.setAlpha((int) (mTransformation.getAlpha() * 255));
			invalidate();
		}

		/* Draw ImageView */
		for (int i = 0; i < SITE_ANGLES.length; i++) {

			canvas.save();
			int anglesite = SITE_ANGLES[i];
			// Icons sit on 5/7 of the big radius: 540 gives 385.
			int r = bigCircleRadius * 5 / 7;
			// Net shift of 120 degrees, so icon 0 sits at 120 and icon 1 at 180.
			anglesite = anglesite - 30 + 150;
			// Example: r 385 at 120 degrees gives xc -192 and yc 333, with y growing downward.
			int xc = (int) 0
					+ (int) ((double) r * Math.cos(MathPI * anglesite));

			int yc = (int) 0
					+ (int) ((double) r * Math.sin(MathPI * anglesite));

			menuX = xc - menuSet[i].getWidth() / 2;
			menuY = yc - menuSet[i].getHeight() / 2;

			// Rotates each icon about the centre by the current offset, so the icons turn with the
			// wheel.
			canvas.rotate(getOffsetDegrees());
			canvas.drawBitmap(menuSet[i], menuX, menuY, null);

			canvas.restore();

		}
		canvas.restore();
	}



	/**
	 * Returns a new bitmap rotated about its centre. For angles that are not multiples of 90,
	 * createBitmap enlarges the result to hold the rotated bounds.
	 */
	public static Bitmap RotateBitmap(Bitmap source, float angle) {
		Matrix matrix = new Matrix();
		matrix.postRotate(angle, source.getWidth() / 2, source.getHeight() / 2);
		return Bitmap.createBitmap(source, 0, 0, source.getWidth(),
				source.getHeight(), matrix, true);
	}

	/**
	 * Throws a NullPointerException with a message naming this method instead of failing inside
	 * Bitmap.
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
	 *
	 * @return min radius of if it is an ellipse, return short radius
	 */
	int getMinCircleRadius(Bitmap b) {
		return b.getHeight() > b.getWidth() ? b.getWidth() : b.getHeight();
	}

	/* transform from dip to px */
	int dp2px(int dp) {
		// Rounds to the nearest pixel: 25 dp at density 2.625 gives 65.625 + 0.5, which is 66.
		return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
	}

	int getOffsetDegrees() {
		return offsetDegrees;
	}

	int getOffsetHistory() {
		return offsetHistory;
	}

	/**
	 * ONLY ONE PLACE OF ACCESS TO THIS VARIABLE!
	 *
	 * @param offsetDegrees
	 */
	public synchronized void setOffsetDegrees(int offsetDegrees) {
		// Stores the angle unwrapped and invalidates, so every change is redrawn.
		this.offsetDegrees = offsetDegrees;
		invalidate();
	}

	/*
	 * find out how many degree current finger relative to center oD,use this
	 * method when finger in action
	 *
	 * @param float x, y
	 *
	 * @return degree
	 */
	public synchronized double findOutDeg(float x, float y) {
		/* find initial angle */
		double initAngle= 0;
		// Vector from the touch to the centre, so both signs are flipped. The ratio passed to atan
		// is unaffected.
		float xD= (centerX - x);
		float yD= (centerY - y);

		// atan of yD/xD only gives -90..90, so the quadrant is fixed up afterwards. Angles are in
		// screen coordinates with y growing downwards: a touch below-right of centre keeps 0..90,
		// above-right gets +360 (270..360), and anything left of or directly above or below
		// centre gets +180. This method
		// also moves the wheel and updates activeAngle as side effects.
		initAngle= Math.toDegrees(Math.atan(yD/xD));
		if(!(x > centerX && y > centerY)){
			if(x<= centerX){
				initAngle+=180;
			}else{
				initAngle+=360;
			}
		}

		setOffsetDegrees((int)initAngle);

		// activeAngle is taken from the unrounded angle.
		findOutArcByHand(initAngle);

		// find initial angle end
		return initAngle;
	}

	/*
	 * from current angle offsetDegrees to find which activeAngle was focused
	 */
	private int findOutArcByHand(double offsetDegrees) {



		// The 30-degree shift centres each 60-degree window on a site angle. Raw (-30,30] maps to
		// 0, (30,90] to 1, up to (270,330] to 5, and above 330 back to 0. Example: raw 240 becomes
		// 270, which falls in (240,300], so sector 4.
		offsetDegrees=offsetDegrees+30;
		for (int i = 0; i < SITE_ANGLES.length; i++) {
			if (offsetDegrees >= 330 || offsetDegrees <= 30) {
				activeAngle = 0;
			}
			if (offsetDegrees > SITE_ANGLES[i]
					&& offsetDegrees <= SITE_ANGLES[i] + 60) {
				activeAngle = i;
			}
		}
		return activeAngle;
	}

	/*
	 * from current angle offsetDegrees to find which activeAngle was focused
	 */
	private double findOutArc(double offsetDegrees) {
		// Unshifted 30-degree windows: 15 maps to 0 and 75 to 1. A value such as 45 matches no
		// window and leaves activeAngle unchanged. Returns its argument as given.
		for (int i = 0; i < SITE_ANGLES.length; i++) {
			if (offsetDegrees <= 30) {
				activeAngle = 0;
			}
			if (offsetDegrees > SITE_ANGLES[i]
					&& offsetDegrees <= SITE_ANGLES[i] + 30) {
				activeAngle = i;
			}
		}
		return offsetDegrees;
	}

	/**
	 * Same sector mapping as findOutArcByHand. Then isAnimation is false in first-run state,
	 * otherwise true unless the last release set isActionUp.
	 */
	private void findOutArcInAnimation(double offsetDegrees) {

		offsetDegrees = offsetDegrees + 30;
		for (int i = 0; i < SITE_ANGLES.length; i++) {
			if (offsetDegrees >= 330 || offsetDegrees <= 30) {
				activeAngle = 0;
			}
			if (offsetDegrees > SITE_ANGLES[i]
					&& offsetDegrees <= SITE_ANGLES[i] + 60) {
				activeAngle = i;
			}
		}
		if(pref.getBoolean("FirstTime", false)) {
			isAnimation=false;
		}
		else{
			if(!isActionUp){
				isAnimation=true;
			}
		}

	}

	/**
	 * Reports only when the offset lands exactly on a site angle. activeAngle still holds the
	 * value from the previous tick (59 + 30 = 89 gives sector 1 at offset 60). Listener failures,
	 * including an unset listener, are swallowed.
	 */
	private void EachByEach(double offsetDegree){
		for (int i = 0; i < SITE_ANGLES.length; i++) {
			if(offsetDegree==SITE_ANGLES[i]){
				isPause=false;
				invalidate();
				try{
					customMenuListener.onMove(activeAngle,false);
				}catch(Exception e){

				}
			}
		}
	}

	/**
	 * Starts a fade-in now and a fade-out 1 s later through a new Handler on the calling thread.
	 * The fade-in listener also starts the fade-out when it ends after 800 ms, so the later start
	 * restarts it.
	 */
	private  void MiddleCircleAnimation(){
		mFadeIn.start();
		mFadeIn.getTransformation(System.currentTimeMillis(), mTransformation);
		invalidate();
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				mFadeOut.start();
				mFadeOut.getTransformation(System.currentTimeMillis(), mTransformation);
				invalidate();
			}
		}, 1000);
	}

	public void setOnCustomMenuListener(
			CustomMenuListener customMenuListener)
	{
		this.customMenuListener = customMenuListener;
	}


	/**
	 * isActionUp is set by a release between 150 and 270 degrees. It keeps the automatic turn from
	 * re-enabling the highlight fades until a full turn clears it.
	 */
	private boolean isAnimation=false,isActionUp=false;
	/**
	 * Any touch cancels running fades and ends first-run state. A DOWN outside the big circle
	 * hides the menu and returns false, so the rest of that gesture is not delivered here. A
	 * centre press is marked by initTouchDeg 6, and a sector press snaps to its sector. A move
	 * drags the wheel. An UP posts a centre or sector click 300 ms later, at most once per second.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent e) {
		float x = e.getX();
		float y = e.getY();

		if (mFadeOut.hasStarted() && !mFadeOut.hasEnded()) {
			mFadeOut.cancel();
		}
		isMiddleAnimationStart=false;
		if (mFadeIn.hasStarted() && !mFadeIn.hasEnded())
			mFadeIn.cancel();

		pref.edit().putBoolean("FirstTime", false).commit();
		if(isInSmallCircle(x, y)){
			isMiddleTouch=true;
		}else{
			isMiddleTouch=false;
		}

		switch (e.getAction()) {
		case MotionEvent.ACTION_DOWN:
			HomeFragment.stopTimmerHandler();
			if(!isInBigCircle(x, y)){
				HomeFragment.hideCircleMenu();
				return false;
			}

			startClickTime = Calendar.getInstance().getTimeInMillis();
			removeHandler();

			if (isInSmallCircle(x, y)) {
				// Swaps in the yellow image. Nulling the scaled copy makes onDraw rescale it.
				mMenuCentreIcon = null;
				whiteWheel = BitmapFactory.decodeResource(res,
						R.drawable.inner_wheel_yellow);
				initTouchDeg = 6;
				customMenuListener.onMove(6,false);
				invalidate();
			} else {
				isSelectArc = true;
				// findOutDeg already turns the wheel and sets activeAngle. The next call repeats
				// the same mapping.
				initTouchDeg=findOutDeg(x, y);
				findOutArcByHand(initTouchDeg);
				customMenuListener.onMove(activeAngle,true);
				return true;
			}

			return true;
		case MotionEvent.ACTION_MOVE:
			// A drag that starts in the centre only restores the white wheel once it leaves. It
			// never turns the wheel.
			if (initTouchDeg==6) {

				if (!isInSmallCircle(x, y)) {
					mMenuCentreIcon = null;
					whiteWheel = BitmapFactory.decodeResource(res,
							R.drawable.inner_wheel);
					invalidate();
				}
				break;

			} else {

				removeHandler();
				isMiddleTouch = false;
				isAnimation=false;
				isSelectArc = false;
				int prevOffset = getOffsetDegrees();
				int currentDeg = (int)findOutDeg(x, y);
				// findOutDeg has already moved the wheel, so this puts it back unless the finger
				// is more than 6 degrees from the press angle. Example: a press at 100 and the
				// finger at 105 keeps the old offset.
				if (Math.abs(currentDeg - initTouchDeg)>6) {
					setOffsetDegrees((int)currentDeg);
				} else {
					setOffsetDegrees(prevOffset);
				}

				findOutArcByHand(getOffsetDegrees());

				try {
					customMenuListener.onMove(activeAngle, true);
				} catch (Exception ex) {

				}

				invalidate();
			}
			return true;

		case MotionEvent.ACTION_UP:
			HomeFragment.callTimmerHandler();
			if (isInSmallCircle(x, y)) {
				callHandler();
				isMiddleTouch = true;
				customMenuListener.onMove(activeAngle, false);
				mMenuCentreIcon = null;
				whiteWheel = BitmapFactory.decodeResource(res,
						R.drawable.inner_wheel);
				// Both press and release happened in the centre.
				if ((initTouchDeg ==6)) {

					isMiddleTouch = false;
					// A press shorter than 800 ms counts as a click.
					if ((Calendar.getInstance().getTimeInMillis()
							- startClickTime) < MAX_CLICK_DURATION) {
						isSelectArc = true;
						isMiddleTouch = true;
						mMenuCentreIcon = null;
						whiteWheel = BitmapFactory.decodeResource(res,
								R.drawable.inner_wheel_yellow);

						customMenuListener.onMove(6, false);

						// A click within 1 s of the last accepted one is dropped here, after the
						// yellow wheel and onMove(6) have already been applied.
						if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
							return true;
						}
						lastClickTime = SystemClock.elapsedRealtime();
						removeHandler();
						lastClickTime = SystemClock.elapsedRealtime();
						callHandler();

						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								customMenuListener.onCenterClick();
							}
						}, 300);

					} else {
						// A long centre press snaps back to the current sector.
						setOffsetDegrees(SITE_ANGLES[activeAngle]);
					}
					invalidate();
					return true;
				}else{
					// A drag that started on a sector and ended in the centre re-derives the
					// sector from the current offset.
					isMiddleTouch = false;
					isSelectArc = true;

					findOutArcByHand(getOffsetDegrees());
					invalidate();
					return true;
				}
			} else {
				// A release on the ring resumes rotation after 3 s.
				startPauseHandler();
				isMiddleTouch = false;
				findOutArcByHand(findOutDeg(x, y));

				if ((Calendar.getInstance().getTimeInMillis() - startClickTime) < MAX_CLICK_DURATION) {
					isSelectArc = true;
					if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
						return true;
					}
					lastClickTime = SystemClock.elapsedRealtime();
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							customMenuListener.onClick(activeAngle);
						}
					}, 300);
				}
				// A release between 150 and 270, for example 200, disables the automatic-turn
				// fades until the next full turn. Elsewhere they are re-enabled.
				if(getOffsetDegrees()>150 && getOffsetDegrees()<270){
					isAnimation=false;
					isActionUp=true;
				}else{
					isAnimation=true;
					isActionUp=false;
				}

				isMiddleTouch=false;
				isSelectArc = true;
				customMenuListener.onMove(activeAngle,true);
				invalidate();
				return true;
			}
		}
		return false;
	}

	/**
	 * Restores the white centre wheel and snaps the offset to the current sector's site angle. The
	 * bounds check keeps an index outside 0..5 from reaching SITE_ANGLES.
	 */
	public void ChangeMidBtn(){
		Log.d("ChangMidBtn", "getOffsetDegree >> " + getOffsetDegrees() + " active angle " + activeAngle);
		mMenuCentreIcon = null;
		whiteWheel = BitmapFactory.decodeResource(res,R.drawable.inner_wheel);
		// revise offset degrees
	if(activeAngle<SITE_ANGLES.length) {
		setOffsetDegrees(SITE_ANGLES[activeAngle]);
	}
		findOutArcByHand(getOffsetDegrees());
		isMiddleTouch=false;

		invalidate();
	}

	/**
	 * Repeats the ring-release path of ACTION_UP, including the HomeFragment timer call.
	 */
	private boolean ActionUp(MotionEvent e){
		startPauseHandler();
		HomeFragment.callTimmerHandler();
		isMiddleTouch = false;
		findOutArcByHand(findOutDeg(e.getX(), e.getY()));

		if ((Calendar.getInstance().getTimeInMillis() - startClickTime) < MAX_CLICK_DURATION) {
			isSelectArc = true;
			if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
				return true;
			}
			lastClickTime = SystemClock.elapsedRealtime();
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					customMenuListener.onClick(activeAngle);
				}
			}, 300);
		}
		if(getOffsetDegrees()>150 && getOffsetDegrees()<270){
			isAnimation=false;
			isActionUp=true;
		}else{
			isAnimation=true;
			isActionUp=false;
		}

		isMiddleTouch=false;
		isSelectArc = true;
		customMenuListener.onMove(activeAngle,true);
		invalidate();
		return true;
	}

	/**
	 * Compares squared distances, so no square root is needed. The 50 px margin shrinks the hit
	 * area: a radius of 540 accepts touches within 490 px.
	 */
	private boolean isInBigCircle(float x, float y) {
		try {
			double distance = Math.pow(circlePoint.getX() - x, 2) + Math
					.pow(circlePoint.getY() - y, 2);
			return (distance <= Math.pow((bigCircleRadius - 50), 2));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * The margin is squared, so a smallCircleRadius of 30 still gives a positive bound of 20 px.
	 */
	private boolean isInSmallCircle(float x, float y) {
		try {
			double distance = Math.pow(circlePoint.getX() - x, 2) + Math
					.pow(circlePoint.getY() - y, 2);
			return (distance <= Math.pow((smallCircleRadius - 50), 2));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * offsetHistory feeds only offsetinDraw in onDraw.
	 */
	private synchronized void recoveryOffsetHistory(int offsetHistory) {
		this.offsetHistory = offsetHistory;
		invalidate();
	}

	@Override
	public Parcelable onSaveInstanceState() {
		Parcelable superState = super.onSaveInstanceState();
		SavedState ss = new SavedState(superState);
		// The rotation offset is saved; activeAngle is recomputed from it on restore.
		ss.progress = getOffsetDegrees();
		return ss;
	}

	@Override
	public void onRestoreInstanceState(Parcelable state) {
		// Casts without a check, so the state must come from onSaveInstanceState.
		SavedState ss = (SavedState) state;
		super.onRestoreInstanceState(ss.getSuperState());
		setOffsetDegrees(ss.progress);
		findOutArcByHand(ss.progress);
	}

	/**
	 * The Parcel constructor must read fields in the order writeToParcel writes them.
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
		 * Parcelable requires this so the framework can rebuild the state.
		 */
		public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>() {
			public SavedState createFromParcel(Parcel in) {
				return new SavedState(in);
			}

			public SavedState[] newArray(int size) {
				return new SavedState[size];
			}
		};
	}

	/* decode a resource with a sample size that keeps it near 90px */
	private Bitmap decodeFile(int img) {
		try {

			BitmapFactory.Options o = new BitmapFactory.Options();
			int scale = 1;
			// The first pass reads only the dimensions, no pixels.
			o.inJustDecodeBounds = true;

			BitmapFactory.decodeResource(getResources(), img, o);

			final int REQUIRED_SIZE = 90;

			if (o.outWidth > REQUIRED_SIZE || o.outHeight > REQUIRED_SIZE) {
				int halfHeight = o.outHeight / 2;
				int halfWidth = o.outWidth / 2;

				// Doubles scale while both half-sides, divided by it, still exceed 90. Example: a
				// 400x400 image has halves of 200; scale 2 gives 100, scale 4 gives 50 and stops,
				// so the decode is 100x100.
				while (halfHeight / scale > REQUIRED_SIZE
						&& halfWidth / scale > REQUIRED_SIZE) {
					scale *= 2;
				}
			}

			BitmapFactory.Options o2 = new BitmapFactory.Options();
			o2.inSampleSize = scale;

			return BitmapFactory.decodeResource(getResources(), img, o2);

		} catch (Exception e) {
		}
		// Any failure returns null, which AddBgImageBitmap treats as a missing icon.
		return null;
	}

	/**
	 * Holds the centre as captured on the first draw.
	 */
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

	/**
	 * onMove gets 0..5 for a sector or 6 for the centre. fromTouchMove is true for updates from
	 * the sector touch code and false from rotation, fades and centre handling. onClick and
	 * onCenterClick are posted 300 ms after a short release.
	 */
	public interface CustomMenuListener {
		public void onClick(int activeAngle);
		public void onCenterClick();
		public void onMove(int activeAngle, boolean fromTouchMove);
	}

	private PaintFlagsDrawFilter mPaintFlagsDrawFilter;
	private static final int ALPHA_STEP = 8;

	/**
	 * Timed from ACTION_DOWN. A shorter press counts as a click.
	 */
	private static final int MAX_CLICK_DURATION = 800;
	private static final int LAYER_FLAGS = 31;

	/* 6 marks a touch that started inside the centre circle */
	private double initTouchDeg;

}
