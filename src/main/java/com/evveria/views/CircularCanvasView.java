/*
 * Draws a six-sector menu wheel: a background disc, a highlight wedge centred on moveDeg, a hub
 * whose yellow layer fades in and out over a white one, and six icons around the ring.
 * mUpdateTimeTask, posted on mHandler every 10 ms, advances moveDeg by one degree, maps it to a
 * sector in findOutArcForTimmer and reports it through CustomMenuListener.onMove. Each time the
 * wedge centres on a sector, the wait flag makes the next run pause for 3 seconds. Touches stop
 * that timer, select the sector under the finger and restart it on release or cancel, and short
 * taps are delivered as onClick or onCenterClick after 500 ms. Whether the timer runs is kept in
 * the static HomeFragment.isHandlerRunning, and all geometry comes from a global layout listener,
 * so onDraw relies on layout having happened first. When fades are enabled, onDraw and the fade
 * listeners fade the wedge out at 180 degrees, animate the hub, then jump the wedge to 240 and
 * fade it back in.
 */
package com.evveria.views;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.ShapeDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.Transformation;

import com.galterio.cagapp.R;
import com.evveria.fragments.HomeFragment;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Circular menu wheel drawn on a canvas. A highlighted sector moves around the
 * wheel on a timer and can be selected by touch.
 */
public class CircularCanvasView extends View {

    private static final String TAG = "CircularCanvasView";
    private static String[] imageNames = {"info", "map", "shop", "dine", "attraction", "highlight"};
    /**
     * Scaled-down icon bitmaps in myMenuIcons order; the list is static, so every new instance
     * rebuilds the one list shared by all instances.
     */
    private static ArrayList<Bitmap> menuBitmaps;
    /**
     * Longest press, in milliseconds between ACTION_DOWN and ACTION_UP, that still counts as a
     * tap; longer presses only select.
     */
    private static final int MAX_CLICK_DURATION = 200;
    /**
     * The wedge fades in onDraw step currentAlpha by ALPHA_STEP once every FADE_STEP ms, so going
     * from 255 to 0 takes about 32 steps, roughly 3.2 seconds.
     */
    final private static int FADE_STEP = 100;  // ms
    private static final int ALPHA_STEP = 8;
    private static final int FADE_MILLISECONDS = 3000;
    /**
     * Duration of each hub fade-in and fade-out AlphaAnimation.
     */
    private static final int FADE_MILLI_SEC = 800;

    /**
     * Translation applied by update() to the section bitmap's matrix.
     */
    private float x;
    private float y;

    /**
     * The geometry below stays zero until the global layout listener registered in
     * setMyWidthMyHeight fills it in.
     */
    private int centerX;
    private int centerY;
    private int bigCircleRadius;
    private int smallCircleRadius;
    /**
     * Side length in pixels that each ring icon is scaled to, 3/7 of bigCircleRadius.
     */
    private int menuXY;
    private int mWidth;
    private int mHeight;

    private int itemCount;
    /**
     * Each of the six sectors spans 60 degrees; halfSweepAngle (30) offsets the wedge so that it
     * is centred on moveDeg.
     */
    private float mSweepAngle;
    private float halfSweepAngle;
    /**
     * Canvas start angle of each sector, i*60-30: -30, 30, 90, 150, 210, 270. Angles follow
     * drawArc, measured clockwise from the positive x axis, so sector 0 is centred on the
     * right-hand side.
     */
    private ArrayList<Integer> startAngles;

    private int[] myMenuIcons = {R.drawable.info, R.drawable.map, R.drawable.shop, R.drawable.dine,
            R.drawable.attraction, R.drawable.highlight};
    private ArcTranslate arcTranslate;
    private RectF mOvalRect = null;

    private Context context;
    private Resources res;
    private CustomMenuListener customMenuListener;
    private int orange;
    private int default_color;

    private int currentSector;
    /**
     * activeSector is the index reported to the listener, with -1 meaning the hub; activeAngle is
     * the index onDraw paints orange when a touch selects, and -1 matches no sector.
     */
    private int activeSector;
    private int activeAngle;
    /**
     * Angle of the ACTION_DOWN point, or -1 when the gesture began inside the hub.
     */
    private double initTouchDeg;
    /**
     * Centre angle of the moving wedge; the timer keeps it within 1..360.
     */
    private float moveDeg = 360;
    private long startClickTime;

    private final Handler mHandler = new Handler();

    /**
     * Paint for the orange selection wedge.
     */
    Paint mPaint;

    private Bitmap section;
    private Bitmap bigCircle;
    private Bitmap menuCentreIcon;

    private boolean isSelectArc = false;
    /**
     * When set, the next timer run pauses rotation for 3 seconds instead of advancing.
     */
    private boolean isWait = false;

    /**
     * isAnimation enables the fade sequence in onDraw; isActionUp stops the timer from re-enabling
     * it after a release in the 150..270 range.
     */
    private boolean isAnimation = false;
    private boolean isActionUp = false;

    /**
     * Elapsed-realtime of the last accepted tap, used to ignore taps less than a second apart.
     */
    long lastClickTime = 0;

    private int timeToPost = 0;

    private int rotation = 0;
    /**
     * Degrees-to-radians factor used when placing icons.
     */
    private final double MathPI = Math.PI / 180;
    private Bitmap menuIcon;
    private Matrix position;

    /**
     * Repeating diagonal gradient: solid green up to the halfway point, blending to white by 55%,
     * then white to the end.
     */
    ShapeDrawable.ShaderFactory shaderFactory = new ShapeDrawable.ShaderFactory() {
        @Override
        public Shader resize(int width, int height) {
            LinearGradient linearGradient = new LinearGradient(0, 0, width, height,
                    new int[]{
                            Color.GREEN,
                            Color.GREEN,
                            Color.WHITE,
                            Color.WHITE,
                    },
                    new float[]{
                            0, 0.5f, 0.55f, 1
                    },
                    Shader.TileMode.REPEAT);
            return linearGradient;
        }
    };
    /**
     * Hub fades: mCharacterPaint's alpha follows whichever of these is running, sampled into
     * mTransformation on each draw.
     */
    private AlphaAnimation mFadeOut;
    private AlphaAnimation mFadeIn;
    private Transformation mTransformation;
    private Paint mCharacterPaint;
    /**
     * Scaled copies are cached on the first draw; setting mMenuCentreIcon to null makes onDraw
     * rescale whiteWheel after it has been swapped.
     */
    private Bitmap mBigCircle;
    private Bitmap mMenuIcon;
    private Paint bigCirclePaint;
    private Bitmap mMenuCentreIcon;
    private Bitmap whiteWheel;
    private Bitmap yellowWheel;
    private Bitmap mMenuCentreIcon2;
    private Paint alphaPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * Alpha of the wedge during its fades; isMiddleAnimation and isMiddleAnimationStart stage the
     * hub animation around 180 degrees.
     */
    private int currentAlpha = 255;
    private boolean isMiddleAnimation = true;
    private boolean isMiddleAnimationStart = false;
    private SharedPreferences pref;
    /**
     * True while the current touch event lies inside the hub, which hides the wedge.
     */
    boolean isMiddleTouch = false;

    public CircularCanvasView(Context context) {
        this(context, null);
    }

    public CircularCanvasView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircularCanvasView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        Log.d("CircularView", "On create");
        this.context = context;
        pref = context.getSharedPreferences("ONE_CHANGI", Context.MODE_PRIVATE);
        // Each new instance marks the session as first-time, which keeps the timer from enabling
        // the fade sequence until a touch or a full turn clears the flag.
        pref.edit().putBoolean("FIRST_TIME", true).commit();
        itemCount = 6;
        mSweepAngle = 360.0f / itemCount;
        halfSweepAngle = mSweepAngle / 2;
        startAngles = new ArrayList<Integer>();
        for (int i = 0; i < itemCount; i++) {
            // For i = 1 this gives 30, so that sector covers 30..90 degrees.
            int st = (int) (i * mSweepAngle) - 30;
            startAngles.add(st);
        }
        if (mPaint == null) {
            mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        }
        // Icons are decoded before res is assigned; decodeFile reads resources through
        // getResources() instead.
        AddBgImageBitmap();
        res = context.getResources();
        default_color = getResources().getColor(R.color.main_color);
        orange = getResources().getColor(R.color.orange);
        menuCentreIcon = BitmapFactory.decodeResource(res, R.drawable.inner_wheel);
        bigCircle = BitmapFactory.decodeResource(res, R.drawable.wheelbg);
        section = BitmapFactory.decodeResource(res, R.drawable.section);

        alphaPaint.setColor(orange);

        alphaPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        setMyWidthMyHeight();
        // The wedge starts on the left, at 180 degrees.
        moveDeg = 180;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // Forces software rendering for this view on API 11 and above.
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        getHandler();
        // init must run after res is set, since it decodes the hub bitmaps through it.
        init(context);

    }

    /**
     * Decodes each icon through decodeFile so that large drawables are subsampled; icons that fail
     * to decode are logged and left out.
     */
    public void AddBgImageBitmap() {
        menuBitmaps = new ArrayList<>();
        for (int i = 0; i < myMenuIcons.length; i++) {
            int id = myMenuIcons[i];
            Bitmap bmp = decodeFile(id);
            bmp = decodeFile(id);
            if (bmp != null) {
                menuBitmaps.add(bmp);
            } else {
                Log.i("Bitmap", " is null");
            }
        }
    }

    /**
     * onClick and onCenterClick fire 500 ms after a short tap on a sector or on the hub; onMove
     * reports the current sector, or -1 for the hub, with isTouch true when a finger drives it.
     */
    public interface CustomMenuListener {
        public void onClick(int index);

        public void onCenterClick();

        public void onMove(int index, boolean isTouch);

        public void getViewHandler(Handler viewHandler);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();

        // The scaled disc and the arc bounds are built once, on the first draw after layout, and
        // reused; later size changes do not rebuild them.
        if (mBigCircle == null) {
            mBigCircle = Bitmap.createScaledBitmap(bigCircle, bigCircleRadius * 2, bigCircleRadius * 2, true);
        }

        if (mOvalRect == null) {
            mOvalRect = new RectF(centerX - bigCircleRadius,
                    centerY - bigCircleRadius,
                    centerX + bigCircleRadius,
                    centerY + bigCircleRadius);
        }

        //Big Circle
        int bigCircleLeft = centerX - (mBigCircle.getWidth() / 2);
        int bigCircleTop = centerY - (mBigCircle.getHeight() / 2);
        canvas.drawBitmap(mBigCircle, bigCircleLeft, bigCircleTop, bigCirclePaint);

        // No wedge is painted while the finger rests in the hub.
        if (!isMiddleTouch) {
            // A touch selection paints the chosen sector orange and snaps moveDeg to its centre,
            // e.g. sector 2 gives 90 + 30 = 120, which keeps moveDeg on whole degrees for the
            // equality checks below and in the timer.
            if (isSelectArc) {
                for (int i = 0; i < itemCount; i++) {
                    if (activeAngle == i) {
                        mPaint.setColor(orange);
                        mPaint.setStyle(Paint.Style.FILL);
                        canvas.drawArc(mOvalRect, startAngles.get(i), mSweepAngle, true, mPaint);
                        moveDeg = startAngles.get(i) + (mSweepAngle / 2);
                    }
                }
            }


            // Without fades the wedge is drawn opaque at moveDeg; with fades, special handling
            // applies at exactly 180 and 240 degrees.
            if (!isSelectArc && moveDeg > 0) {
                if (!isAnimation) {
                    currentAlpha = 255;
                    alphaPaint.setAlpha(currentAlpha);
                    canvas.drawArc(mOvalRect, (float) (moveDeg - halfSweepAngle), mSweepAngle, true, alphaPaint);

                } else {
                    canvas.drawArc(mOvalRect, (float) (moveDeg - halfSweepAngle), mSweepAngle, true, alphaPaint);

                    // At 180 the timer is stopped and, three seconds later, isMiddleAnimationStart
                    // is set; every draw at 180 posts another such delay.
                    if (moveDeg == 180) {
                        stop();
                        android.os.Handler handler = new android.os.Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                isMiddleAnimationStart = true;
                                invalidate();
                            }
                        }, 3000); // Three seconds

                        // Once started, each frame lowers the wedge alpha by 8, schedules the next
                        // frame 100 ms later and restarts the hub animation, until alpha reaches
                        // zero.
                        if (isMiddleAnimationStart) {
                            if (currentAlpha > 0) {
                                canvas.drawArc(mOvalRect, (float) (moveDeg - halfSweepAngle), mSweepAngle, true, alphaPaint);
                                alphaPaint.setAlpha(currentAlpha);
                                currentAlpha = currentAlpha - ALPHA_STEP;
                                postInvalidateDelayed(FADE_STEP);
                                Log.i("CurrentAlpha", currentAlpha + " ");
                                isMiddleAnimation = true;
                                CustomAnimation();
                            } else {
                                currentAlpha = 0;
                                alphaPaint.setAlpha(currentAlpha);
                            }
                        } else {
                            canvas.drawArc(mOvalRect, (float) (moveDeg - halfSweepAngle), mSweepAngle, true, alphaPaint);
                        }
                    } else if (moveDeg == 240) {

                        // At 240 the wedge fades back in by 8 per 100 ms frame while sector 4
                        // (210..270) is reported; when a step carries alpha past 255, the next
                        // draw sets it back to 255.
                        if (currentAlpha <= 255) {
                            canvas.drawArc(mOvalRect, (float) (moveDeg - halfSweepAngle), mSweepAngle, true, alphaPaint);
                            alphaPaint.setAlpha(currentAlpha);
                            currentAlpha = currentAlpha + ALPHA_STEP;
                            postInvalidateDelayed(FADE_STEP);
                            Log.i("CurrentAlpha", currentAlpha + " ");
                            activeSector = 4;
                            customMenuListener.onMove(activeSector, false);
                        } else {
                            currentAlpha = 255;
                            alphaPaint.setAlpha(currentAlpha);
                        }
                    } else if (moveDeg < 180 || moveDeg > 240) {
                        isMiddleAnimationStart = false;
                        currentAlpha = 255;
                        alphaPaint.setAlpha(currentAlpha);
                        canvas.drawArc(mOvalRect, (float) (moveDeg - halfSweepAngle), mSweepAngle, true, alphaPaint);
                        invalidate();
                    }
                }
            }
        }
        // The selection highlight lasts a single frame; touch handling must set isSelectArc again
        // for it to reappear.
        isSelectArc = false;

        // The hub image is half the disc's diameter; the yellow layer is drawn over the white one
        // with the fading paint.
        if (mMenuCentreIcon == null) {
            mMenuCentreIcon = Bitmap.createScaledBitmap(whiteWheel, bigCircleRadius, bigCircleRadius, true);
        }
        if (mMenuCentreIcon2 == null) {
            mMenuCentreIcon2 = Bitmap.createScaledBitmap(yellowWheel, bigCircleRadius, bigCircleRadius, true);
        }
        int menuCentreIconLeft = centerX - (mMenuCentreIcon.getWidth() / 2);
        int menuCentreIconTop = centerY - (mMenuCentreIcon.getHeight() / 2);

        canvas.drawBitmap(mMenuCentreIcon, menuCentreIconLeft, menuCentreIconTop, null);
        canvas.drawBitmap(mMenuCentreIcon2, menuCentreIconLeft, menuCentreIconTop, mCharacterPaint);

        // Both animations are sampled with wall-clock time, matching the time passed right after
        // each start() call; the fade-in check comes second, so its alpha wins whenever it is
        // running.
        if (mFadeOut.hasStarted() && !mFadeOut.hasEnded()) {
            mFadeOut.getTransformation(System.currentTimeMillis(), mTransformation);
            mCharacterPaint.setAlpha((int) (mTransformation.getAlpha() * 255));
            invalidate();
        } else {
            mCharacterPaint.setAlpha(0);
        }
        if (mFadeIn.hasStarted() && !mFadeIn.hasEnded()) {
            mFadeIn.getTransformation(System.currentTimeMillis(), mTransformation);
            mCharacterPaint.setAlpha((int) (mTransformation.getAlpha() * 255));
            invalidate();
        }

        for (int i = 0; i < itemCount; i++) {
            menuIcon = menuBitmaps.get(i);
            mMenuIcon = Bitmap.createScaledBitmap(menuIcon, menuXY, menuXY, true);
            // Each icon is rescaled every frame and placed at angle startAngles[i] + 150 on a ring
            // at 5/7 of the disc radius; for i = 0 that is 120 degrees, and with a 300 px radius r
            // is 214 px.
            double beta = (360 - mSweepAngle) / 2;
            double rad = (((startAngles.get(i) + beta)) * MathPI);
            int r = (bigCircleRadius * 5) / 7;
            int menuIconX = (int) (centerX + r * Math.cos(rad));
            int menuIconY = (int) (centerY + r * Math.sin(rad));
            int left = menuIconX - (mMenuIcon.getWidth() / 2);
            int top = menuIconY - (mMenuIcon.getHeight() / 2);
            canvas.drawBitmap(mMenuIcon, left, top, null);
        }
        canvas.restore();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Log.i("Circular", "OnTouch");
        // Any touch cancels running hub fades and the pending middle fade, and clears the
        // first-time flag so that later timer runs may enable fades.
        if (mFadeOut.hasStarted() && !mFadeOut.hasEnded()) {
            mFadeOut.cancel();
        }
        isMiddleAnimationStart = false;
        if (mFadeIn.hasStarted() && !mFadeIn.hasEnded()) {
            mFadeIn.cancel();
        }
        pref.edit().putBoolean("FIRST_TIME", false).commit();

        float x = event.getX();
        float y = event.getY();


        // isMiddleTouch is recomputed for every event, so the wedge is hidden whenever the finger
        // is inside the hub.
        boolean isOnSmallCircleBefore = isInSmallCircle(centerX, centerY, event.getX(), event.getY());
        if(isOnSmallCircleBefore){
            isMiddleTouch = true;
        }else{
            isMiddleTouch = false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:

                startClickTime = Calendar.getInstance().getTimeInMillis();
                // A touch halts rotation; the static flag is cleared so that ACTION_UP or
                // ACTION_CANCEL can restart it.
                if (HomeFragment.isHandlerRunning) {
                    HomeFragment.isHandlerRunning = false;
                    mHandler.removeCallbacks(mUpdateTimeTask);
                }

                boolean isOnSmallCircle = isInSmallCircle(centerX, centerY, event.getX(), event.getY());
                // Touching the hub shows the yellow hub image and marks the gesture with
                // initTouchDeg = -1 for MOVE and UP.
                if (isOnSmallCircle) {
                    mMenuCentreIcon = null;
                    whiteWheel = BitmapFactory.decodeResource(res, R.drawable.inner_wheel_yellow);
                    initTouchDeg = -1;
                    invalidate();

                    activeSector = -1;
                    customMenuListener.onMove(activeSector, false);
                } else {
                    isSelectArc = true;
                    // Elsewhere the angle picks the sector, e.g. a touch straight below the centre
                    // is at 90 degrees, which falls in sector 1 (30..90).
                    initTouchDeg = findOutDeg(centerX, centerY, event.getX(), event.getY());
                    findOutArc(initTouchDeg);
                    customMenuListener.onMove(activeSector, true);
                    invalidate();
                }

                return true;
            case MotionEvent.ACTION_MOVE:
                // A gesture begun in the hub only restores the white hub image once the finger
                // leaves the hub; it never selects a sector.
                if (initTouchDeg == -1) {
                    boolean isOnSmallCircle2 = isInSmallCircle(centerX, centerY, event.getX(), event.getY());
                    if (!isOnSmallCircle2) {
                        mMenuCentreIcon = null;
                        whiteWheel = BitmapFactory.decodeResource(res, R.drawable.inner_wheel);
                    }
                    break;
                } else {
                    // Dragging keeps the timer stopped and disables fades, then selects the sector
                    // under moveDeg.
                    if (HomeFragment.isHandlerRunning) {
                        HomeFragment.isHandlerRunning = false;
                        mHandler.removeCallbacks(mUpdateTimeTask);
                    }
                    isAnimation = false;
                    double findOutDeg = findOutDeg(centerX, centerY, event.getX(), event.getY());
                    // Ignore small movements around the initial touch point
                    if (Math.abs(findOutDeg - initTouchDeg) > 6) {
                        moveDeg = (float) findOutDeg;
                    }

                    // While the finger stays within 6 degrees of the down angle, moveDeg keeps its
                    // previous value.
                    findOutArc(moveDeg);
                    try {
                        customMenuListener.onMove(activeSector, true);

                    } catch (Exception e) {
                    }
                    invalidate();

                }


                return true;
            case MotionEvent.ACTION_UP:
                isMiddleTouch = false;
                // Release restarts the timer 10 ms later unless it is already marked running.
                if (!HomeFragment.isHandlerRunning) {
                    HomeFragment.isHandlerRunning = true;
                    mHandler.postDelayed(mUpdateTimeTask, 10);
                }
                boolean isOnSmallCircle3 = isInSmallCircle(centerX, centerY, event.getX(), event.getY());

                // Releasing inside the hub reports no sector and restores the white hub image.
                if (isOnSmallCircle3) {

                    activeSector = -1;
                    customMenuListener.onMove(activeSector, false);
                    mMenuCentreIcon = null;
                    whiteWheel = BitmapFactory.decodeResource(res, R.drawable.inner_wheel);

                    // A hub tap counts only if it is shorter than 200 ms and comes at least a
                    // second after the previously accepted tap; it pauses the timer, then 500 ms
                    // later resumes it and calls onCenterClick.
                    if (initTouchDeg == -1) {
                        if (Calendar.getInstance().getTimeInMillis() - startClickTime < MAX_CLICK_DURATION) {
                            if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                                return true;
                            }

                            lastClickTime = SystemClock.elapsedRealtime();
                            if (HomeFragment.isHandlerRunning) {
                                HomeFragment.isHandlerRunning = false;
                                mHandler.removeCallbacks(mUpdateTimeTask);
                            }
                            android.os.Handler handler = new android.os.Handler();
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    lastClickTime = SystemClock.elapsedRealtime();
                                    if (!HomeFragment.isHandlerRunning) {
                                        HomeFragment.isHandlerRunning = true;
                                        mHandler.postDelayed(mUpdateTimeTask, 10);
                                    }
                                    customMenuListener.onCenterClick();

                                }
                            }, 500);

                        }
                        // With activeAngle at -1, no sector matches in onDraw's selection loop.
                        activeAngle = -1;
                        invalidate();
                        return true;
                    } else {
                        // A drag that began on the ring and ended in the hub still selects the
                        // sector at the release angle and pauses the timer for 3 seconds.
                        findOutArc(findOutDeg(centerX, centerY, event.getX(), event.getY()));
                        isSelectArc = true;

                        setIsWait(true);
                        invalidate();
                        return true;
                    }
                } else {
                    // On the ring, a short tap schedules onClick 500 ms later; activeSector is
                    // read when the runnable runs, not when it is posted.
                    findOutArc(findOutDeg(centerX, centerY, event.getX(), event.getY()));
                    if (Calendar.getInstance().getTimeInMillis() - startClickTime < MAX_CLICK_DURATION) {
                        if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                            return true;
                        }
                        lastClickTime = SystemClock.elapsedRealtime();
                        android.os.Handler handler = new android.os.Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                customMenuListener.onClick(activeSector);
                            }
                        }, 500);


                    }
                    // moveDeg here is its value from before this release is drawn; outside
                    // 150..270 the fade sequence is re-enabled, while inside it isActionUp keeps
                    // the timer from enabling it.
                    if (moveDeg <= 150 || moveDeg >= 270) {
                        isAnimation = true;
                        isActionUp = false;
                    } else {
                        isAnimation = false;
                        isActionUp = true;
                    }
                    isSelectArc = true;
                    customMenuListener.onMove(activeSector, true);
                    // The next timer run, 10 ms after release, sees the wait flag and pauses for 3
                    // seconds before rotating again.
                    setIsWait(true);
                    invalidate();
                }
                return true;
            // Cancel only restarts the timer; the selection state is left as it was.
            case MotionEvent.ACTION_CANCEL:
                isMiddleTouch = false;
                if (!HomeFragment.isHandlerRunning) {
                    HomeFragment.isHandlerRunning = true;
                    mHandler.postDelayed(mUpdateTimeTask, 10);
                }
                return true;
        }
        return false;
    }

    private void init(Context context) {
        bigCirclePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        bigCirclePaint.setAlpha(245);

        whiteWheel = BitmapFactory.decodeResource(res, R.drawable.inner_wheel);
        yellowWheel = BitmapFactory.decodeResource(res, R.drawable.inner_wheel_yellow);
        mCharacterPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // The yellow hub layer starts invisible until a fade runs.
        mCharacterPaint.setAlpha(0);
        mTransformation = new Transformation();
        mFadeOut = new AlphaAnimation(1.0f, 0.0f);
        mFadeOut.setDuration(FADE_MILLI_SEC);
        mFadeIn = new AlphaAnimation(0.0f, 1.0f);
        mFadeIn.setDuration(FADE_MILLI_SEC);

        // After a fade-out during the middle animation, a fade-in starts and the middle flags are
        // cleared. Otherwise, at 180 degrees, the wedge moves to 240 with alpha 0 so that onDraw
        // fades it in, and the timer restarts after 3 seconds.
        mFadeOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                // Apply invalidate canvas after ending animation.
                if (isMiddleAnimation) {
                    mFadeIn.start();
                    mFadeIn.getTransformation(
                            System.currentTimeMillis(), mTransformation);
                    invalidate();
                    isMiddleAnimation = false;
                    isMiddleAnimationStart = false;
                } else if (moveDeg == 180) {
                    moveDeg = 240;
                    currentAlpha = 0;
                    invalidate();
                    startTimmerAgain();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationStart(Animation animation) {
            }

        });


        // After a fade-in, no sector is reported if the middle animation is still flagged, and a
        // fade-out always follows; the chain ends at a fade-out that finds neither of its
        // conditions true.
        mFadeIn.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                if (isMiddleAnimation) {
                    Log.d("MiddleBgChange", " changed");
                    activeSector = -1;
                    customMenuListener.onMove(activeSector, false);
                }
                mFadeOut.start();
                mFadeOut.getTransformation(
                        System.currentTimeMillis(), mTransformation);
                invalidate();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationStart(Animation animation) {
            }

        });

        // Animation from moveDeg (180 at this point) to 360 over one second; its
        // applyTransformation writes moveDeg directly.
        arcTranslate = new ArcTranslate(moveDeg, moveDeg + 180, 1000);


    }

    long mMovieStart = 0;

    /**
     * Starts the hub fade-in at once and a fade-out one second later; onDraw calls this on every
     * fading frame at 180 degrees, so each call restarts the fade-in.
     */
    private void CustomAnimation() {
        mFadeIn.start();
        mFadeIn.getTransformation(
                System.currentTimeMillis(), mTransformation);
        invalidate();

        android.os.Handler handler = new android.os.Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mFadeOut.start();
                mFadeOut.getTransformation(
                        System.currentTimeMillis(), mTransformation);
                invalidate();

            }
        }, 1000); // One second
    }

    /**
     * Angle of the point measured clockwise from straight up, in whole degrees, e.g. a point
     * directly right of the centre gives 90.
     */
    private void updateRotation(float x, float y) {
        double roate = Math.atan2(x - centerX, centerY - y);
        roate = Math.toDegrees(roate);
        rotation = (int) roate;
    }

    /**
     * Angle of the point around the centre in drawArc convention, within (0, 360]: atan2 results
     * of zero or below get 360 added, so a point directly right maps to 360 and one directly above
     * maps to 270.
     */
    private double findOutDeg(int cx, int cy, float x, float y) {
        double o = Math.toDegrees(Math.atan2(y - cy, x - cx));
        Log.d("RealDegree", "--> " + o);

        if (o > 0) {
            return o;
        } else {
            return (360 + o);
        }
    }

    /**
     * Maps an angle to a sector: 330 and above or 30 and below give sector 0, and other angles
     * give the sector whose (start, start + 60] range holds them, e.g. 150 gives sector 2
     * (90..150).
     */
    private double findOutArc(double touchDegree) {

        for (int i = 0; i < startAngles.size(); i++) {
            if (touchDegree >= 330 || touchDegree <= 30) {
                activeSector = 0;
                activeAngle = 0;
            }
            if ((touchDegree > startAngles.get(i) && touchDegree <= (startAngles.get(i) + mSweepAngle))) {
                activeSector = i;
                activeAngle = i;
            }
        }
        return touchDegree;
    }

    /**
     * Maps the timer angle to a sector using ad, the wedge's start angle moveDeg - 30. For moveDeg
     * = 60, ad = 30 matches sector 1's start, so sector 1 is chosen and EachByEach sets the wait
     * flag.
     */
    private void findOutArcForTimmer(double arcDegree) {

        for (int i = 0; i < startAngles.size(); i++) {
            double ad = arcDegree - halfSweepAngle;
            // At 360 no range test passes, so sector 0 is set directly.
            if (arcDegree == 360) {
                activeSector = 0;
                activeAngle = 0;
            }
            if (ad >= startAngles.get(i)) {
                if ((arcDegree <= (startAngles.get(i) + mSweepAngle))) {
                    activeSector = i;
                    activeAngle = i;
                }
                EachByEach(ad);


                // Each pass also decides whether fades run: never while FIRST_TIME is set,
                // otherwise unless a release in the 150..270 range has set isActionUp.
                if (pref.getBoolean("FIRST_TIME", false)) {

                    isAnimation = false;

                } else {

                    if (!isActionUp) {
                        isAnimation = true;
                    }

                }
            }
        }
    }

    /**
     * Replaces View.getHandler(), so callers get mHandler, the Handler that runs mUpdateTimeTask.
     */
    @Override
    public Handler getHandler() {
        return mHandler;
    }

    public Runnable getRunnable() {
        return mUpdateTimeTask;
    }

    /**
     * Squared-distance test against a circle 50 px smaller than smallCircleRadius: in a 600 px
     * wide view, bigCircleRadius 300 gives smallCircleRadius 150 and a hit radius of 100 px.
     */
    private boolean isInSmallCircle(int x, int y, float To_x, float To_y) {
        boolean result = false;
        double dis = 0;
        dis = Math.pow(x - To_x, 2) + Math.pow(y - To_y, 2);
        result = dis <= Math.pow(smallCircleRadius - 50, 2);
        return result;
    }


    public void setOnCustomMenuListener(CustomMenuListener customMenuListener) {
        this.customMenuListener = customMenuListener;
    }

    /**
     * Rotates the section bitmap about its own centre, translates it by (x, y), copies the result
     * into position and advances rotation by 2 degrees for the next call.
     */
    public void update() {
        Matrix matrix = new Matrix();
        matrix.postRotate(rotation, section.getWidth() / 2, section.getHeight() / 2);
        matrix.postTranslate(x, y);
        position.set(matrix);
        rotation += 2;
    }

    /**
     * Sets the wait flag when subVal lands exactly on a sector start or on 330, that is, when the
     * wedge is centred on a sector; the test uses exact float equality, so it only matches while
     * moveDeg holds whole-degree values.
     */
    private void EachByEach(double subVal) {
        for (int i = 0; i < startAngles.size(); i++) {
            if (subVal == 330) {
                setIsWait(true);
            }
            if (subVal == startAngles.get(i)) {
                setIsWait(true);
            }
        }

    }

    /**
     * Timer body: pauses for 3 seconds when the wait flag is set; otherwise it advances the wedge
     * one degree, reposts itself after 10 ms, maps the angle to a sector and reports it. A full
     * turn takes about 3.6 seconds of stepping plus a pause at each sector.
     */
    private final Runnable mUpdateTimeTask = new Runnable() {

        public void run() {

            if (getIsWait()) {
                stop();
                startTimmerAgain();
            } else {
                long nextFrameTime = SystemClock.uptimeMillis();
                long mCurrentTime = nextFrameTime;
                if (mMovieStart == 0) { // first time
                    mMovieStart = mCurrentTime;
                }
                moveDeg += 1;
                moveDeg = moveDeg % 360;
                Log.d("Move", "---> " + moveDeg);
                // The modulo maps 360 to 0, which is replaced by 360 so that moveDeg stays in
                // 1..360; completing a turn re-arms the middle animation, clears isActionUp and
                // ends the first-time state.
                if (moveDeg == 0) {
                    moveDeg = 360;
                    isMiddleAnimationStart = false;
                    isMiddleAnimation = true;
                    isActionUp = false;
                    pref.edit().putBoolean("FIRST_TIME", false).commit();
                }

                if (moveDeg > 360) {
                    moveDeg = 1;
                }

                // Sets the shared flag that stop(), startTimmerAgain() and touch handling check.
                HomeFragment.isHandlerRunning = true;

                mHandler.postDelayed(this, 10);
                findOutArcForTimmer(moveDeg);
                try {
                    customMenuListener.onMove(activeSector, false);
                } catch (Exception e) {
                }
                invalidate();
            }
        }
    };

    /**
     * Acts only while the shared flag says the timer runs; it clears that flag and the wait flag,
     * and removes pending runs.
     */
    public void stop() {
        if (HomeFragment.isHandlerRunning) {
            HomeFragment.isHandlerRunning = false;
            setIsWait(false);
            mHandler.removeCallbacks(mUpdateTimeTask);
        }
    }

    /**
     * Resumes rotation 3 seconds later if the timer is not already marked running; clearing isWait
     * first keeps the resumed run from pausing again at once.
     */
    private void startTimmerAgain() {
        if (!HomeFragment.isHandlerRunning) {
            HomeFragment.isHandlerRunning = true;
            setIsWait(false);
            mHandler.postDelayed(mUpdateTimeTask, 3000);
        }
    }

    public void setIsWait(boolean isWait) {
        this.isWait = isWait;
    }

    public boolean getIsWait() {
        return isWait;
    }

    /**
     * Registers a global layout listener that recomputes the centre and radii after each layout: a
     * 600x800 view gives centre (300, 400), bigCircleRadius 300, smallCircleRadius 150 and menuXY
     * 128.
     */
    private void setMyWidthMyHeight() {
        ViewTreeObserver vto = getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                mWidth = getMeasuredWidth();
                mHeight = getMeasuredHeight();
                centerX = mWidth / 2;
                centerY = mHeight / 2;
                int radius = mWidth > mHeight ? mHeight : mWidth;
                bigCircleRadius = radius / 2;
                Log.i("BigCircleRadius", " " + bigCircleRadius);

                smallCircleRadius = bigCircleRadius / 2;
                menuXY = (bigCircleRadius * 3) / 7;
            }
        });
    }

    /**
     * Decodes a drawable subsampled by a power of two so that icons come out near 90 px; null is
     * returned when decoding throws.
     */
    private Bitmap decodeFile(int id) {
        try {
            // Decode image size
            BitmapFactory.Options o = new BitmapFactory.Options();
            // Bounds-only pass that fills outWidth and outHeight without allocating pixels.
            o.inJustDecodeBounds = true;
            BitmapFactory.decodeResource(getResources(), id, o);
            // The new size we want to scale to
            int REQUIRED_SIZE = 90;

            // Find the correct scale value. It should be the power of 2.
            int width_tmp = o.outWidth, height_tmp = o.outHeight;
            int scale = 1;
            if (o.outWidth > REQUIRED_SIZE || o.outHeight > REQUIRED_SIZE) {
                final int halfHeight = height_tmp / 2;
                final int halfWidth = width_tmp / 2;

                // Doubles scale while both halved sides divided by it exceed 90: a 400x400 image
                // gives halves of 200, scale goes 1, 2, 4, and decoding at inSampleSize 4 yields
                // about 100x100.
                while ((halfHeight / scale) > REQUIRED_SIZE
                        && (halfWidth / scale) > REQUIRED_SIZE) {
                    scale *= 2;
                }
            }

            // Decode with inSampleSize
            BitmapFactory.Options o2 = new BitmapFactory.Options();
            o2.inSampleSize = scale;
            return BitmapFactory.decodeResource(getResources(), id, o2);
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Animation that moves the wedge by writing moveDeg directly; mSweepAngle is used as the end
     * angle.
     */
    public class ArcTranslate extends Animation {
        float mStartAngle;
        float mSweepAngle;

        public ArcTranslate(float startAngle, float sweepAngle, long duration) {
            this.mStartAngle = startAngle;
            this.mSweepAngle = sweepAngle;
            setDuration(duration);
            this.setInterpolator(new LinearInterpolator());
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            // Linear interpolation: going from 180 to 360, the halfway point gives 270.
            float currentAngle = mStartAngle + (mSweepAngle - mStartAngle) * interpolatedTime;
            moveDeg = currentAngle;
        }
    }


}
