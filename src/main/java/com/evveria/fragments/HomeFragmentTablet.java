/*
 * Runs the tablet home screen, which has a slowly zooming background, a start button that opens a
 * circular menu, and a panel showing one of the user's saved flights. onCreateView binds the views
 * in addWidget, then builds and chains the animations, restarts the background zoom and asks for
 * the flight list. The list comes from WSHelper when online or from the JSON cached in Prefs when
 * offline. ListenerImplementation parses that list, getOneToDisplay picks one flight and
 * refreshFlightInfoView fills the panel. Tapping start brings in the menu and starts a one-second
 * timer; after about a hundred ticks the menu fades out and the start button returns. Views,
 * handlers and flags are static, so the static helpers only work after onCreateView has run.
 */
package com.evveria.fragments;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.util.Linkify;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galterio.cagapp.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.evveria.activities.Main;
import com.evveria.fcmservices.MyFirebaseInstanceIdService;
import com.evveria.helpers.AnimationHelper;
import com.evveria.helpers.Helpers;
import com.evveria.helpers.LocalizationHelper;
import com.evveria.helpers.Prefs;
import com.evveria.views.CircleFlightMenu;
import com.evveria.views.CircleMenuTablet;
import com.evveria.views.FadeView;
import com.evveria.wshelper.WSHelper;
import com.evveria.wshelper.WSListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Random;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Most views and flags are static so that static helpers such as loadRecentFlightInfo,
 * hideCircleMenu and the timer can reach them; each new onCreateView rebinds them to the newest
 * instance.
 */
public class HomeFragmentTablet extends RootFragment {

    /**
     * Placeholder circle that scaleInAnimation reveals while the real menu fades in; it is hidden
     * again when cView's fade-in ends.
     */
    private CircleFlightMenu TempFlightMenu;
    /**
     * Last sector reported by onMove or onClick; onMove plays a tick only when the reported sector
     * differs from this one.
     */
    private int currentSector;

    private LinearLayout mTabHost;
    /**
     * elapsedRealtime of the last accepted search tap; it drives a one-second debounce.
     */
    private long lastClickTime = 0;
    private TextView lblTapWifi;
    private View rootView;
    private boolean mAlreadyLoaded = false;
    private static ImageView imgHomeBg;
    private LinearLayout layoutTapWifi;
    public static RelativeLayout layoutHomeAnimatedBg;
    private ImageView imgHomeAnimatedBg;
    private ImageView imgTapWifi;
    public static CircleMenuTablet cView;
    private FadeView fw;
    /**
     * Both are taken from cView in addWidget; isHandlerRunning keeps callmHandler from posting the
     * runnable twice and lets stopmHandler and onPause remove it only once.
     */
    public static Runnable mUpdateTimeTask;
    public static Handler mhandler;
    public static boolean isHandlerRunning;

    Uri soundUri;
    Ringtone ringtone;

    private static ImageView imgStartMenu;
    private static LinearLayout layoutFlightInfo;
    Animation fadeOutAnimation, zoomInAnimation, zoomOutAnimation,
            fadeInScaleAnimation, startMenuFadeInAnimation, scaleInAnimation, flightStatusFadeIn;

    private RelativeLayout layoutHomeBg;
    private ImageView ivSearch, img_contactus;
    /**
     * True from a start tap until cView's fade-in or fade-out ends; while it is true
     * hideCircleMenu does nothing and refreshFlightInfoView keeps the panel hidden.
     */
    private static boolean isCViewRunning;
    /**
     * Read when the menu fades out, to decide whether the flight panel comes back.
     */
    public static boolean isHasFlightData;
    private static Animation cViewfadeOutAnimation;
    private ArrayList<HashMap<String, Object>> myFlightList;
    /**
     * Holds the application context from onCreate until addWidget replaces it with the activity.
     */
    public static Context ctx;
    /**
     * Registration token sent with the flight-list request.
     */
    private static String device_id;
    /**
     * Current slow background zoom. A posted runnable replaces it each time; the start tap and
     * resetAllAnimation(true) end and cancel it.
     */
    AnimatorSet scaleUp;


    /**
     * One-second inactivity timer for the open menu; count holds the elapsed ticks and
     * isTimeHandlerRunning stops a second chain of posts, which would make the count rise twice as
     * fast.
     */
    private static final Handler timmerHandler = new Handler();
    private static int count;
    public static boolean isTimeHandlerRunning;
    /**
     * Values of the flight in the panel; OnFlightInfoClick sends them in the detail request and
     * onFlightDetailReceived passes them to the detail screen.
     */
    private String schedule;
    private String flightno, flow;
    private TextView txtFlightNo, txtGate, txtStatus, txtGateOrBelt;
    /**
     * Starts at 1 and is overwritten together with flightTitle and flightMsg by
     * onGetMaintenanceMsgFlight.
     */
    Integer flightMaintenanceStatus = 1;
    String flightTitle;
    String flightMsg;
    private TextView txtStart, txtEnd;
    FragmentManager fm;
    WSHelper helper;
    private Resources res;
    private String[] MenuTitles;
    private String[] MenuDescriptions;
    private TextView lblMenuTitle;
    private TextView lblMenuDescription;
    static SharedPreferences prefs;
    /**
     * Static, so one list is shared by every instance. It is set by newInstance or built once by
     * AddBgImageBitmap.
     */
    private static ArrayList<Bitmap> bgBitmaps;
    private Bitmap[] bgBitmapArr;
    /**
     * Drawable names resolved at run time with getIdentifier in AddBgImageBitmap.
     */
    private static String[] imageNames = {"bg_attraction", "bg_highlights",
            "bg_info", "bg_map", "bg_shop", "bg_dine", "bg_flightinfo"};
    /**
     * Static lists shared with other screens; cleanupScreen recreates any that are null.
     */
    public static ArrayList<HashMap<String, Object>> mServiceItems = new ArrayList<>();
    public static ArrayList<HashMap<String, Object>> mShopItems = new ArrayList<>();
    public static ArrayList<HashMap<String, Object>> mDineItems = new ArrayList<>();
    public static ArrayList<HashMap<String, Object>> mAttractionItems = new ArrayList<>();
    public static ArrayList<HashMap<String, Object>> mAmenitiesItems = new ArrayList<>();
    public static ArrayList<HashMap<String, Object>> mRouteDestinations = new ArrayList<>();
    public static ArrayList<HashMap<String, Object>> sShop = new ArrayList<>();
    public static ArrayList<HashMap<String, Object>> sDine = new ArrayList<>();
    public static ArrayList<HashMap<String, Object>> sNear = new ArrayList<>();
    public static ArrayList<HashMap<String, String>> sShopDetails = new ArrayList<>();
    public static ArrayList<View> mCallout = new ArrayList<>();
    public static ArrayList<HashMap<String, Object>> sExperience = new ArrayList<>();
    public static ArrayList<HashMap<String, Object>> sShopPromo = new ArrayList<>();
    public static ArrayList<HashMap<String, Object>> sDinePromo = new ArrayList<>();
    /**
     * Replaced on each onCreateView; the static loadRecentFlightInfo always reports to the newest
     * one.
     */
    static ListenerImplementation impl;
    private ImageLoader loader = ImageLoader.getInstance();
    /**
     * resetAllAnimation picks one of these two at random for the zooming background.
     */
    public static final int[] bgImageUrl = {R.drawable.bg1,
            R.drawable.bg5};
    /**
     * Selected shop and map state; cleanupScreen blanks most of these.
     */
    public static String sShopName="", sShopName_zh="", sShopType="", sShopDesc="", sShopMapName="", sShopHours="", sShopX="", sShopY="", sShopLocation = "";
    public static int selCalloutId;
    /**
     * The flight last chosen for the panel; it may be null when getOneToDisplay finds no past
     * flight.
     */
    HashMap<String, Object> altFlight;

    /**
     * The list is kept in the static field, so a non-null argument, even an empty list, makes
     * AddBgImageBitmap skip decoding for every later instance.
     */
    public static HomeFragmentTablet newInstance(ArrayList<Bitmap> bgBitmapArr) {
        HomeFragmentTablet fragment = new HomeFragmentTablet();
        bgBitmaps = bgBitmapArr;
        return fragment;
    }

    /**
     * CheckToShowLatestMaintenance only posts an empty runnable to the UI thread.
     */
    @Override
    public void onResume() {
        super.onResume();
        CheckToShowLatestMaintenance();
        Log.d("HomeFragment", "On Resume");
    }

    /**
     * Ticks once a second. The first run comes one second after callTimmerHandler, and count
     * reaches 101 at about 101 seconds, which fades the menu out.
     */
    private static Runnable mTimer = new Runnable() {

        @Override
        public void run() {
            count++;
            // Reposts before the limit check, so the removeCallbacks in
            // stopTimmerHandlerAndHideCircle cancels this pending post and the chain ends.
            timmerHandler.postDelayed(this, 1000);
            if (count > 100) {
                stopTimmerHandlerAndHideCircle();
            }
        }
    };

    /**
     * Starts cView's runnable at once. It does nothing before addWidget has set mhandler, or while
     * the flag says it is already posted.
     */
    public static void callmHandler() {
        Log.d("HomeFragment", "handler call from smartsearch");
        if (mhandler != null) {
            if (!HomeFragmentTablet.isHandlerRunning) {
                HomeFragmentTablet.isHandlerRunning = true;
                mhandler.postDelayed(mUpdateTimeTask, 0);
            }
        }
    }

    /**
     * Mirrors callmHandler: the runnable is removed only if the flag says it was posted.
     */
    public static void stopmHandler() {
        Log.d("HomeFragment", "handler stop from smartsearch");
        if (mhandler != null) {
            if (HomeFragmentTablet.isHandlerRunning) {
                HomeFragmentTablet.isHandlerRunning = false;
                mhandler.removeCallbacks(HomeFragmentTablet.mUpdateTimeTask);
            }
        }
    }


    /**
     * Same stop as stopmHandler, so cView's runnable does not keep running while the fragment is
     * paused.
     */
    @Override
    public void onPause() {
        Log.i("HomeFragment", "On Pause");
        if (mhandler != null) {
            if (HomeFragmentTablet.isHandlerRunning) {
                HomeFragmentTablet.isHandlerRunning = false;
                mhandler.removeCallbacks(HomeFragmentTablet.mUpdateTimeTask);
            }
        }
        super.onPause();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i("HomeFragment", "On create");
        ctx = getActivity().getApplicationContext();
        // commit writes synchronously, so FirstTime is true before any view is built.
        pref.edit().putBoolean("FirstTime",true).commit();
    }

    /**
     * The order matters: addWidget must bind the views before initAllAnimation attaches listeners
     * that use them, and before resetAllAnimation and loadRecentFlightInfo touch imgStartMenu,
     * imgHomeAnimatedBg and layoutFlightInfo.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Clears the window background, leaving the layout's own background images to fill the
        // screen.
        getActivity().getWindow().setBackgroundDrawable(null);
        Main.isHome = true;
        prefs = PreferenceManager
                .getDefaultSharedPreferences(getActivity());
        res = getResources();
        device_id = MyFirebaseInstanceIdService.getRegisteredToken();
        // A new listener for each view creation, bound to the current activity for its web-service
        // callbacks.
        impl = new ListenerImplementation(getActivity());


        mAlreadyLoaded = true;
        Log.i("HomeFragment", "On create view");

        rootView = inflater.inflate(R.layout.fragment_home_tablet, container, false);
        fm = getActivity().getSupportFragmentManager();

        MenuTitles = res.getStringArray(R.array.MenuTitles);

        MenuDescriptions = res.getStringArray(R.array.MenuDescriptions);
        getSoundFile();

        AddBgImageBitmap();
        addWidget(rootView);
        // The tab bar may have been hidden by another screen, so it is made visible again on
        // returning home.
        mTabHost = CarouselFragment.getTabHost();
        if (mTabHost != null) {
            mTabHost.setVisibility(View.VISIBLE);
        }
        initAllAnimation();
        // false skips the reset of the menu, the timer and scaleUp, which only have state to undo
        // after the screen has been used.
        resetAllAnimation(false);
        loadRecentFlightInfo();
        return rootView;
    }

    /**
     * Loads the animations and chains them. A start tap runs scaleInAnimation on TempFlightMenu
     * and fadeInScaleAnimation on cView, and the end of the latter starts the timer. When the
     * timer runs out, hideCircleMenu runs cViewfadeOutAnimation; its end fades the start button
     * in, and that end restarts the zoom.
     */
    private void initAllAnimation() {
        scaleInAnimation = AnimationUtils.loadAnimation(getActivity(),
                R.anim.scale_in);
        // cView gets its own fade_out instance so its end listener is not shared with
        // fadeOutAnimation.
        cViewfadeOutAnimation = AnimationUtils.loadAnimation(ctx,
                R.anim.fade_out);
        fadeOutAnimation = AnimationUtils.loadAnimation(ctx,
                R.anim.fade_out);
        zoomInAnimation = AnimationHelper.zoomInAnimation(ctx);
        zoomOutAnimation = AnimationHelper.zoomOutAnimation(ctx);
        fadeInScaleAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.scale_in_cview);
        startMenuFadeInAnimation = AnimationUtils.loadAnimation(ctx,
                R.anim.fade_in_startmenu);
        // Same resource as startMenuFadeInAnimation but a separate instance, so each can have its
        // own end listener.
        flightStatusFadeIn = AnimationUtils.loadAnimation(ctx,
                R.anim.fade_in_startmenu);

        scaleInAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                layoutFlightInfo.setVisibility(View.GONE);

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                TempFlightMenu.setVisibility(View.VISIBLE);
            }
        });

        fadeInScaleAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

                // Clearing the flag here is what lets hideCircleMenu fade the menu out once the
                // timer expires.
                isCViewRunning = false;
                TempFlightMenu.setVisibility(View.INVISIBLE);
                cView.setClickable(true);
                cView.startPauseHandler();
                // Starts the inactivity countdown only once the menu is fully shown and clickable.
                callTimmerHandler();


            }
        });

        cViewfadeOutAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation arg0) {

            }

            @Override
            public void onAnimationRepeat(Animation arg0) {

            }

            @Override
            public void onAnimationEnd(Animation arg0) {
                isCViewRunning = false;

                // The panel comes back only if refreshFlightInfoView last had a flight.
                if (isHasFlightData)
                    layoutFlightInfo.setVisibility(View.VISIBLE);
                else
                    layoutFlightInfo.setVisibility(View.GONE);
                imgStartMenu.startAnimation(startMenuFadeInAnimation);

            }
        });

        startMenuFadeInAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                imgStartMenu.setVisibility(View.VISIBLE);

                // The button stays disabled until the new scaleUp exists, because a start tap ends
                // and cancels whatever scaleUp holds.
                imgStartMenu.setEnabled(false);
                final Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        // Zooms to 1.32 over 5.5 seconds; resetAllAnimation zooms to 1.35 instead.
                        ObjectAnimator scaleDownX = ObjectAnimator.ofFloat(imgHomeAnimatedBg, "scaleX", 1.32f);
                        ObjectAnimator scaleDownY = ObjectAnimator.ofFloat(imgHomeAnimatedBg, "scaleY", 1.32f);
                        scaleDownX.setDuration(5500);
                        scaleDownY.setDuration(5500);
                        scaleUp = new AnimatorSet();
                        scaleUp.play(scaleDownX).with(scaleDownY);
                        scaleUp.start();

                        imgStartMenu.setEnabled(true);
                    }
                }, 100);

            }
        });

        // When this animation ends the panel is shown.
        flightStatusFadeIn.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                layoutFlightInfo.setVisibility(View.VISIBLE);
            }
        });


        isCViewRunning = false;


    }

    /**
     * With true it also clears the flight state, reloads the flights, stops the timer, hides both
     * menus and stops scaleUp, and uses a 400 ms delay instead of 1000 ms. Both paths reset the
     * background scale to 1, pick a random background and post a zoom to 1.35 over 5.5 seconds.
     */
    public void resetAllAnimation(boolean isFromOnresume) {

        isCViewRunning = false;
        // The start button stays disabled until the posted runnable has created scaleUp.
        imgStartMenu.setEnabled(false);
        int timerValue = 1000;
        if (isFromOnresume == true) {

            // Cleared before the reload, so the panel stays hidden until refreshFlightInfoView
            // gets a flight and sets it true again.
            isHasFlightData = false;
            loadRecentFlightInfo();

            cView.clearAnimation();
            stopTimmerHandler();
            cView.setClickable(false);
            cView.setVisibility(View.INVISIBLE);
            TempFlightMenu.clearAnimation();
            TempFlightMenu.setVisibility(View.INVISIBLE);
            imgStartMenu.clearAnimation();
            imgStartMenu.setVisibility(View.VISIBLE);
            timerValue = 400;
            scaleUp.removeAllListeners();
            scaleUp.end();
            scaleUp.cancel();
        }
        imgHomeAnimatedBg.clearAnimation();
        imgHomeAnimatedBg.setScaleX(1.0f);
        imgHomeAnimatedBg.setScaleY(1.0f);

        Random random = new Random();
        // bgImageUrl has two entries, so the index is 0 or 1.
        int ranIndex = random.nextInt(bgImageUrl.length);
        Bitmap pic = loader.loadImageSync("drawable://" + bgImageUrl[ranIndex]);
        imgHomeAnimatedBg.setImageBitmap(pic);

        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {

                ObjectAnimator scaleDownX = ObjectAnimator.ofFloat(imgHomeAnimatedBg, "scaleX", 1.35f);
                ObjectAnimator scaleDownY = ObjectAnimator.ofFloat(imgHomeAnimatedBg, "scaleY", 1.35f);
                scaleDownX.setDuration(5500);
                scaleDownY.setDuration(5500);
                scaleUp = new AnimatorSet();
                scaleUp.play(scaleDownX).with(scaleDownY);
                scaleUp.start();

                imgStartMenu.setEnabled(true);
            }
        }, timerValue);


    }

    /**
     * Decodes each named drawable at reduced size. A null decode is logged and skipped, so the
     * list can hold fewer than seven bitmaps and the later positions shift. Nothing happens once
     * the static list exists.
     */
    public void AddBgImageBitmap() {
        if (bgBitmaps == null) {
            bgBitmaps = new ArrayList<>();

            for (int i = 0; i < imageNames.length; i++) {
                int id = ctx.getResources().getIdentifier(
                        imageNames[i], "drawable", getActivity().getPackageName());
                Bitmap b = this.decodeFile(id);

                if (decodeFile(id) != null) {
                    bgBitmaps.add(b);
                } else {
                    Log.i("Bitmap", " is null");
                }
            }

        }
    }

    /**
     * Builds an android.resource URI from the package name and a fixed resource id and gets a
     * Ringtone for it, which onMove plays as the sector tick. On an exception the trace is printed
     * and ringtone keeps its old value.
     */
    public void getSoundFile() {
        try {
            soundUri = Uri.parse("android.resource://" + ctx.getPackageName() + "/2131492880");
            ringtone = RingtoneManager.getRingtone(ctx, soundUri);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Binds every view and listener. It must run before anything touches the static views, the
     * handlers or cView.
     */
    private void addWidget(View view) {
        TempFlightMenu = (CircleFlightMenu) view.findViewById(R.id.tempFlightMenu);
        imgStartMenu = (ImageView) view.findViewById(R.id.imgStartMenu);
        ivSearch = (ImageView) view.findViewById(R.id.img_nav_search);
        img_contactus = (ImageView) view.findViewById(R.id.img_contactus);
        layoutTapWifi = (LinearLayout) view.findViewById(R.id.layoutTapWifi);
        layoutHomeBg = (RelativeLayout) view.findViewById(R.id.layoutHomeBg);
        layoutHomeAnimatedBg = (RelativeLayout) view.findViewById(R.id.layoutHomeAnimatedBg);

        txtStart = (TextView) view.findViewById(R.id.txtStart);
        txtEnd = (TextView) view.findViewById(R.id.txtEnd);
        txtFlightNo = (TextView) view.findViewById(R.id.txtFlightNo);
        txtGate = (TextView) view.findViewById(R.id.txtGate);
        txtStatus = (TextView) view.findViewById(R.id.txtStatus);
        txtGateOrBelt = (TextView) view.findViewById(R.id.txtGateOrBelt);
        layoutFlightInfo = (LinearLayout) view.findViewById(R.id.layoutFlightInfo);
        layoutFlightInfo.setOnClickListener(new OnFlightInfoClick());
        fw = (FadeView) view.findViewById(R.id.imgHomeBg);
        cView = (CircleMenuTablet) view.findViewById(R.id.circularCanvas);
        cView.setVisibility(View.INVISIBLE);
        // cView's handler and runnable are read here, before removeHandler below, and kept for
        // callmHandler and stopmHandler.
        mhandler = cView.getHandler(); // get the handler object
        mUpdateTimeTask = cView.getRunnable(); // get the runnable object
        imgHomeAnimatedBg = (ImageView) view.findViewById(R.id.imgHomeAnimatedBg);

        cView.setOffsetDegrees(180);
        cView.setVisibility(View.INVISIBLE);
        cView.removeHandler();

        TempFlightMenu.setVisibility(View.INVISIBLE);
        cView.addMenuCallBack(new OnMenuClick());
        cView.setOnCustomMenuListener(new OnCircleMenuClick());
        ivSearch.setOnClickListener(new OnSearchClickListener());
        img_contactus.setOnClickListener(new OnContactUsClickListener());
        layoutTapWifi.setOnTouchListener(new OnWifiTapListener());


        imgStartMenu.setOnClickListener(new OnStartMenuClickListener());

        // From here ctx is the activity, so showWifiDialog's inflater and the menu toasts use the
        // activity context.
        ctx = getActivity();
    }

    /**
     * The first tick comes one second after the call; while a chain is running, a second call does
     * nothing.
     */
    public static void callTimmerHandler() {
        if (timmerHandler != null) {
            if (!isTimeHandlerRunning) {
                isTimeHandlerRunning = true;
                timmerHandler.postDelayed(mTimer, 1000);
            }
        }
    }

    /**
     * Resets count to 0 so the next open counts from zero, then fades the menu out.
     */
    public static void stopTimmerHandlerAndHideCircle() {
        if (timmerHandler != null) {
            if (isTimeHandlerRunning) {
                isTimeHandlerRunning = false;
                timmerHandler.removeCallbacks(mTimer);
                count = 0;
                hideCircleMenu();

            }
        }
    }

    /**
     * Stops the countdown without hiding anything; hideCircleMenu and resetAllAnimation(true) use
     * it.
     */
    public static void stopTimmerHandler() {
        Log.d("HomeFragment", "handler stop from smartsearch");
        if (timmerHandler != null) {
            if (isTimeHandlerRunning) {
                isTimeHandlerRunning = false;
                timmerHandler.removeCallbacks(mTimer);
                count = 0;
            }
        }
    }

    /**
     * Does nothing while a start-tap animation is running. Otherwise the fade-out's end listener
     * brings back the panel and the start button.
     */
    public static void hideCircleMenu() {
        if (!isCViewRunning) {
            //stop timmer handler
            stopTimmerHandler();
            cView.removeHandler();
            cView.startAnimation(cViewfadeOutAnimation);
        }
    }

    /**
     * Hides the panel first. Offline, the cached JSON from Prefs is parsed directly by
     * impl.onMyAddedFlightList, and an empty cache leaves the panel hidden. Online, WSHelper
     * fetches the list and delivers it to the same callback.
     */
    public static void loadRecentFlightInfo() {
        layoutFlightInfo.setVisibility(View.GONE);
        Log.d("LoadRecentFlightInfo", "load" + device_id);
        if (!Helpers.checkConnection(ctx)) {
            String flight = Prefs.getMyFlight();
            if (!flight.equals("")) {
                impl.onMyAddedFlightList(flight);
            }
            else {
                layoutFlightInfo.setVisibility(View.GONE);
                isHasFlightData = false;
            }
        } else {
            new WSHelper("GETFLIGHTLIST").getMyAddedFlights(impl, device_id);
        }

    }


    /**
     * Two passes. The first reads only the bounds; the second decodes with a power-of-two sample
     * size. Any exception returns null.
     */
    private Bitmap decodeFile(int resId) {

        try {

            // decode image size
            BitmapFactory.Options o = new BitmapFactory.Options();
            o.inJustDecodeBounds = true;
            BitmapFactory.decodeResource(getResources(), resId, o);

            // Find the correct scale value. It should the power of 2.
            final int REQUIRED_WIDTH = 300;
            final int REQUIRED_HEIGHT = 300;
            int scale = 1;
            if (o.outWidth > REQUIRED_WIDTH || o.outHeight > REQUIRED_HEIGHT) {
                // For a 1200-wide, 800-high image, halfWidth is 400 and halfHeight is 600. The
                // loop runs while both halves divided by scale exceed 300: 400 and 600 pass, so
                // scale becomes 2; 200 fails, so the image decodes at 600 by 400.
                final int halfWidth = o.outHeight / 2;
                final int halfHeight = o.outWidth / 2;

                // Calculate the largest scale value that is a power of 2 and
                // keeps both
                // height and width smaller than the requested height and width.
                while (halfWidth / scale > REQUIRED_WIDTH
                        && halfHeight / scale > REQUIRED_HEIGHT) {
                    scale *= 2;
                }
            }

            // decode with scale
            BitmapFactory.Options o2 = new BitmapFactory.Options();
            o2.inSampleSize = scale;
            return BitmapFactory.decodeResource(getResources(), resId, o2);
        } catch (Exception e) {

            return null;
        }

    }

    /**
     * Shows a borderless dialog with a transparent background. Its button opens the link from the
     * Free_Wifi_Internet_Link string in a browser, and the dialog closes whether or not that
     * works.
     */
    private void showWifiDialog() {
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogView = inflater.inflate(R.layout.wifi_dialog, null, false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(dialogView);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        // The last setting wins, so a touch outside the dialog does cancel it.
        dialog.setCanceledOnTouchOutside(true);
        // Looked up in the fragment's rootView, not in the dialog.
        lblTapWifi = (TextView) rootView.findViewById(R.id.lblTapWifi);

        Button btnGetWifi = (Button) dialog.findViewById(R.id.btnGetFreeWifi);
        btnGetWifi.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    String url = getResources().getString(R.string.Free_Wifi_Internet_Link).toString();
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    // The flag is cleared before leaving for the browser and set back to true when
                    // no browser can take the intent.
                    Main.SHOW_BLACK_SCREEN = false;
                    startActivity(i);
                } catch (ActivityNotFoundException e) {

                    Main.SHOW_BLACK_SCREEN = true;
                    Toast.makeText(getActivity(),
                            "No application can handle this request."
                                    + " Please install a webbrowser", Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                }
                dialog.dismiss();
            }
        });

        ImageView imgCancel = (ImageView) dialog.findViewById(R.id.imgCancel);
        imgCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    private void CheckToShowLatestMaintenance() {
        getActivity().runOnUiThread(new Runnable() {

            @Override
            public void run() {

            }
        });
    }

    /**
     * Fills the panel from a map built in onMyAddedFlightList. A null map clears isHasFlightData
     * and hides the panel. The panel is shown on the UI thread unless a start-tap animation is
     * running.
     */
    private void refreshFlightInfoView(final HashMap<String, Object> map) {

        if (map != null) {
            isHasFlightData = true;
            if (isCViewRunning) {
                layoutFlightInfo.setVisibility(View.GONE);
            } else {
                getActivity().runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        layoutFlightInfo.setVisibility(View.VISIBLE);
                    }
                });
            }

            flightno = map.get("flightno").toString();
            schedule = map.get("scheduled_date").toString();
            txtFlightNo.setText(flightno);

            String status = map.get(local.getKeyLocalized("status")).toString();
            // An empty status shows N/A; any other status is shown in upper case.
            if (status.equalsIgnoreCase("")) {
                txtStatus.setText("N/A");
            } else {
                txtStatus.setText(status.toUpperCase());
            }

            String flowtmp = map.get("flow").toString();
            // Flow "1" is an arrival: the route reads city to home and the label is BELT.
            // Otherwise the route is reversed and the label is GATE.
            if (flowtmp.equals("1")) {
                flow = "1";
                txtStart.setText(map.get("city").toString().toUpperCase());
                txtEnd.setText(local.getNameLocalized("SINGAPORE"));
                txtGateOrBelt.setText(local.getNameLocalized("BELT"));
            } else {
                flow = "2";
                txtEnd.setText(map.get("city").toString().toUpperCase());
                txtStart.setText(local.getNameLocalized("SINGAPORE"));
                txtGateOrBelt.setText(local.getNameLocalized("GATE"));
            }

            // For departures display_belt holds the gate, and it is already "N/A" when empty.
            txtGate.setText(map.get("display_belt").toString());
        } else {
            isHasFlightData = false;
            layoutFlightInfo.setVisibility(View.GONE);
        }

    }

    /**
     * Returns the flight whose display_time is the latest one already passed in GMT+8. For
     * example, at 14:07 with times 09:30 and 13:15, both have passed and 09:30 is not later, so
     * index 1 is returned. It returns null when no flight has passed, or when the list does not
     * hold exactly two or three flights.
     */
    private HashMap<String, Object> getOneToDisplay(ArrayList<HashMap<String, Object>> myFlightList) {
        Calendar c = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
        // The hour and the minute are both read in GMT+8 and appended unpadded:
        // 14:07 becomes "14:7", which parses the same.
        String localTime = String.valueOf(c.get(Calendar.HOUR_OF_DAY))
                + ":" + String.valueOf(c.get(Calendar.MINUTE));//get the current time

        Log.e("current time", localTime);
        if (myFlightList.size() == 2) {
            String time_0 = myFlightList.get(0).get("display_time").toString();
            String time_1 = myFlightList.get(1).get("display_time").toString();


            // Equal times make CompareTimeString false, so a tie between two passed flights picks
            // the second.
            if (CompareTimeString(localTime, time_0) && CompareTimeString(localTime, time_1)) {
                if (CompareTimeString(time_0, time_1)) {
                    return myFlightList.get(0);
                }else
                return myFlightList.get(1);

            }else if(CompareTimeString(localTime, time_0))
                return myFlightList.get(0);
            else if(CompareTimeString(localTime, time_1))
                return myFlightList.get(1);

        } else if (myFlightList.size() == 3) {
            String time_0 = myFlightList.get(0).get("display_time").toString();
            String time_1 = myFlightList.get(1).get("display_time").toString();
            String time_2 = myFlightList.get(2).get("display_time").toString();


            // With all three passed, the latest wins. For 08:00, 12:00 and 10:00, index 0 is not
            // later than index 1, and index 1 is later than index 2, so index 1 is returned.
            if (CompareTimeString(localTime, time_0) && CompareTimeString(localTime, time_1) && CompareTimeString(localTime, time_2)) {
                if (CompareTimeString(time_0, time_1)){
                    if(CompareTimeString(time_0,time_2)){
                        return myFlightList.get(0);
                    }else{
                        return myFlightList.get(2);
                    }

                }else if(CompareTimeString(time_1,time_2)){
                    return myFlightList.get(1);
                }
                return myFlightList.get(2);

            } else if (CompareTimeString(localTime, time_0) && CompareTimeString(localTime, time_1)) {
                if (CompareTimeString(time_0, time_1)) {
                    return myFlightList.get(0);
                }
                else
                    return myFlightList.get(1);
            } else if (CompareTimeString(localTime, time_0) && CompareTimeString(localTime, time_2)) {
                if (CompareTimeString(time_0, time_2)) {
                    return myFlightList.get(0);
                } else
                    return myFlightList.get(2);

            } else if (CompareTimeString(localTime, time_1) && CompareTimeString(localTime, time_2)) {
                if (CompareTimeString(time_1, time_2)) {
                    return myFlightList.get(1);
                }
                else
                    return myFlightList.get(2);
            }
            else if (CompareTimeString(localTime, time_0))
                return myFlightList.get(0);
            else if (CompareTimeString(localTime, time_1))
                return myFlightList.get(1);
            else if (CompareTimeString(localTime, time_2))
                return myFlightList.get(2);

        }
        return null;
    }

    /**
     * Returns true only if localValue is strictly later, comparing the hour and then the minute.
     * "14:7" against "14:05" is true because 7 > 5, and equal times give false. Both strings need
     * an integer before and after a colon, or parseInt throws.
     */
    public boolean CompareTimeString(String localValue, String time) {//localtime > flightTime return true

        String[] local = localValue.split(":");
        String[] flight = time.split(":");

        if (Integer.parseInt(local[0]) > Integer.parseInt(flight[0])) {
            return true;
        } else if (Integer.parseInt(local[0]) == Integer.parseInt(flight[0])
                && Integer.parseInt(local[1]) > Integer.parseInt(flight[1])) {
            return true;
        }
        return false;
    }


    /**
     * Inner class, so its callbacks read and write the fragment's flight fields directly.
     */
    class ListenerImplementation extends WSListener {

        public ListenerImplementation(Context context) {
            super(context);
        }

        @Override
        public void onWSError(String message, String url) {
            super.onWSError(message, url);
        }

        /**
         * Opens the detail screen with the raw JSON and the panel flight's fields. Adding to the
         * back stack lets back return to home.
         */
        @Override
        public void onFlightDetailReceived(String results) {
            super.onFlightDetailReceived(results);
            Log.i("FlightDetail", results.toString());
            FlightDetailFragment frag = new FlightDetailFragment();
            Bundle bundle = new Bundle();
            bundle.putString("FLIGHTDATA", results);
            bundle.putString("flow", flow);
            bundle.putString("flightno", flightno);
            bundle.putString("schedule", schedule);
            bundle.putString("FromWhichFlow", "Home Panel");
            frag.setArguments(bundle);
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            ft.replace(R.id.realtabcontent, frag);
            ft.addToBackStack(null);
            ft.commit();
        }

        @Override
        public void onMyAddedFlightList(String results) {
            super.onMyAddedFlightList(results);
            // GET JSON
            try {
                // The raw response is cached before parsing, so an offline reload parses the
                // latest list.
                Prefs.setMyFlight(results);
                ArrayList<HashMap<String, Object>> listOfFlights = new ArrayList<>();
                JSONObject root = new JSONObject(results.toString());
                Log.i("onMyAddedFlight", results.toString());
                // Created only after the JSON parses; if parsing fails earlier, the previous list
                // is kept.
                myFlightList = new ArrayList<>();
                JSONArray jsonRecipes = root.getJSONArray("results");

                for (int i = 0; i < jsonRecipes.length(); i++) {
                    JSONObject jsonRecipe = jsonRecipes.getJSONObject(i);
                    String flightno = jsonRecipe.get("flightno").toString();
                    String display_terminal = jsonRecipe.get("display_terminal").toString();
                    String airline = jsonRecipe.get("display_airline").toString();

                    String display_time = jsonRecipe.get("display_time").toString();
                    String scheduled_time = jsonRecipe.get("scheduled_time").toString();
                    // scheduled_time needs at least four characters; "1430" becomes "Scheduled:
                    // 14:30".
                    String estimatetime = "Scheduled: " + scheduled_time.substring(0, 2) + ":" + scheduled_time.substring(2, 4);
                    String display_date = jsonRecipe.get("display_date").toString();
                    String status = jsonRecipe.get("status").toString();
                    String status_zh = jsonRecipe.get("status_zh").toString();
                    String scheduled_date = jsonRecipe.get("scheduled_date").toString();
                    String flow = "";
                    String belt = "";
                    String location = "";

                    String checkinrowctr = "";
                    // Having display_checkinrowctr marks a departure (flow 2), shown to its
                    // destination with the gate; otherwise it is an arrival (flow 1) from its
                    // origin, shown with the belt.
                    if (jsonRecipe.has("display_checkinrowctr")) {
                        // departures show the gate in the belt slot
                        checkinrowctr = jsonRecipe.get("display_checkinrowctr").toString();
                        belt = jsonRecipe.get("display_gate").toString();
                        location = jsonRecipe.getString("destination");
                        flow = "2";
                    } else {
                        belt = jsonRecipe.get("display_belt").toString();
                        location = jsonRecipe.getString("origin");

                        flow = "1";
                    }

                    String display_belt;
                    if (belt.equals("")) {

                        display_belt = "N/A";
                    } else {
                        display_belt = belt;
                    }
                    String display_checkinrowctr = checkinrowctr;
                    // An empty counter is stored as the text "null"; otherwise only its first two
                    // characters are kept.
                    if (checkinrowctr.equals(""))
                        display_checkinrowctr = "null";
                    else
                        display_checkinrowctr = checkinrowctr.substring(0, 2);


                    HashMap<String, Object> myFlightData = new HashMap<>();
                    myFlightData.put("display_date", display_date);

                    myFlightData.put("scheduled_date", scheduled_date);
                    // "Scheduled: " is 11 characters long, so "Scheduled: 14:30" gives "14:30" and
                    // then "1430".
                    String schstring = estimatetime.substring(11).replace(":", "");
                    Log.e("schstring", schstring);
                    myFlightData.put("scheduled_time", schstring);



                    myFlightData.put("display_time", display_time);
                    myFlightData.put("estimated_time", estimatetime);
                    // The prefs entry for the location code is split on a comma into an English
                    // and a Chinese name, and the localized key picks one. If there is no entry or
                    // no comma, get(1) throws and location stays the raw code.
                    String cityFullName = prefs.getString(location, location);

                    try {
                        List<String> strCityInfo = Arrays.asList(cityFullName.split(","));

                        HashMap<String, String> cityItems = new HashMap<>();
                        cityItems.put("cityname", strCityInfo.get(0).toString());
                        cityItems.put("cityname_zh", strCityInfo.get(1).toString());

                        location = cityItems.get(local.getKeyLocalized("cityname")).toUpperCase();
                    } catch (Exception e) {
                        // keep the raw code as the city name
                    }

                    myFlightData.put("city", location);
                    myFlightData.put("flightno", flightno);
                    myFlightData.put("display_terminal", display_terminal);

                    myFlightData.put("display_airline", airline);
                    myFlightData.put("display_belt", display_belt);
                    myFlightData.put("display_checkinrowctr", display_checkinrowctr);
                    myFlightData.put("status", status);
                    myFlightData.put("status_zh", status_zh);
                    myFlightData.put("flow", flow);
                    myFlightData.put("slaves", null);
                    myFlightList.add(myFlightData);
                }

            } catch (JSONException e) {
                e.printStackTrace();
                Log.e("Error Here", e.toString());
            }
            // A single flight is shown as is. Two or three go through getOneToDisplay, which may
            // return null and so hide the panel.
            if (myFlightList != null) {
                if (myFlightList.size() != 0) {
                    if(myFlightList.size()==1){
                        altFlight = myFlightList.get(0);

                        refreshFlightInfoView(myFlightList.get(0));

                    }else{
                        altFlight = getOneToDisplay(myFlightList);
                        refreshFlightInfoView(altFlight);
                    }
                }
            } else {
                layoutFlightInfo.setVisibility(View.GONE);
            }
        }


        /**
         * Status "1" fills and shows the shared maintenance dialog; any other status dismisses it
         * if it is showing.
         */
        @Override
        public void onGetMaintenanceMsg(String result) {
            super.onGetMaintenanceMsg(result);
            Log.d("getmsg in home", result);
            JSONObject root = null;
            try {
                root = new JSONObject(result);

                if (root.getString("status").equals("1")) {
                    showMaintenanceMessage2(result);
                } else {
                    if (Main.maintenanceDialog != null
                            && Main.maintenanceDialog.isShowing()) {
                        Main.maintenanceDialog.dismiss();
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        /**
         * Keeps the status and the raw JSON in Prefs and copies the title and message into fields;
         * a parse error leaves them unchanged.
         */
        @Override
        public void onGetMaintenanceMsgFlight(String result) {
            super.onGetMaintenanceMsgFlight(result);
            JSONObject root = null;
            try {
                root = new JSONObject(result);
                flightMaintenanceStatus = root.getInt("status");
                flightTitle = root.getString("title");
                flightMsg = root.getString("msg");
                Prefs.setFlightMaintenanceStatus(flightMaintenanceStatus);
                Prefs.setFlightMaintenanceMsg(result);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }


        /**
         * Builds an AlertDialog from the msg and title keys that local.getKeyLocalized chooses,
         * only when status is "1"; any exception is printed.
         */
        private void showMaintenanceMessage(String result) {
            String title = "";
            String title_zh = "";
            String msg = "";
            String msg_zh = "";

            try {
                JSONObject root = new JSONObject(result);

                if (root.getString("status").equals("1")) {
                    title = root.getString("title");
                    title_zh = root.getString("title_zh");
                    msg = root.getString("msg");
                    msg_zh = root.getString("msg_zh");

                    if (msg != null) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        builder.setMessage(root.getString(local.getKeyLocalized("msg")));
                        builder.setTitle(root.getString(local.getKeyLocalized("title")));
                        builder.setCancelable(false);
                        builder.setPositiveButton(android.R.string.ok, null);
                        AlertDialog alert = builder.create();
                        alert.show();
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Fills the shared Main.maintenanceDialog in English or Chinese. If parsing fails the
         * texts stay empty, but the dialog is still shown and cannot be cancelled; only its OK
         * button closes it.
         */
        private void showMaintenanceMessage2(String result) {

            String title = "";
            String title_zh = "";
            String msg = "";
            String msg_zh = "";

            try {
                JSONObject root = new JSONObject(result.toString());
                title = root.getString("title");
                title_zh = root.getString("title_zh");
                msg = root.getString("msg");
                msg_zh = root.getString("msg_zh");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            Main.maintenanceDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View dialogView = inflater.inflate(R.layout.maintenancedialog, null, false);
            TextView msgTextView = (TextView) dialogView.findViewById(R.id.txtMaintenancemsg);
            TextView titleTextView = (TextView) dialogView.findViewById(R.id.txtTitle);
            Linkify.addLinks(msgTextView, Linkify.WEB_URLS);
            if (LocalizationHelper.isEnglish() == true) {
                msgTextView.setText(msg);
                titleTextView.setText(title);
            } else {
                msgTextView.setText(msg_zh);
                titleTextView.setText(title_zh);
            }

            Main.maintenanceDialog.setContentView(dialogView);
            Main.maintenanceDialog.setCancelable(false);
            Main.maintenanceDialog.show();
            Button btnOk2 = (Button) dialogView.findViewById(R.id.btnOk);
            btnOk2.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Main.maintenanceDialog.dismiss();
                }
            });
        }

    }

    /**
     * Shows a short toast label for each CircleMenuTablet.Menu value.
     */
    private class OnMenuClick implements CircleMenuTablet.MenuCallBack {

        @Override
        public void clickMenu(CircleMenuTablet.Menu menu) {
            switch (menu) {
                case ACCOUNT:
                    Toast.makeText(ctx, "Attraction", Toast.LENGTH_SHORT).show();
                    break;
                case APP_INFO:
                    Toast.makeText(ctx, "Highlight", Toast.LENGTH_SHORT).show();
                    break;
                case KEFU:
                    Toast.makeText(ctx, "Info", Toast.LENGTH_SHORT).show();
                    break;
                case MY_ORDER:
                    Toast.makeText(ctx, "Map", Toast.LENGTH_SHORT).show();
                    break;
                case NEW_ORDER:
                    Toast.makeText(ctx, "Shop", Toast.LENGTH_SHORT).show();
                    break;
                case SEND_ORDER:
                    Toast.makeText(ctx, "Dine", Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }
        }
    }

    private class OnCircleMenuClick implements CircleMenuTablet.CustomMenuListener {

        /**
         * Ticks only when the finger moves into a different sector while mIsOnCenter is true.
         */
        @Override
        public void onMove(int sector, boolean mIsOnCenter) {

            // play a tick when moving into another sector
            if ((sector != currentSector) && (mIsOnCenter == true)) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        new SoundAsynctask(ctx, ringtone).execute();
                    }
                });
            }

            Log.d("Touch", "Current Sector " + sector);
            // Updated even without a tick, so the next move compares against the latest sector.
            currentSector = sector;
        }

        @Override
        public void onClick(int sector) {
            int prevSector = currentSector;
            currentSector = sector;

        }


        /**
         * Resets the shared search date to today and opens MyMainFragment with flow "1", on the
         * back stack.
         */
        @Override
        public void onCenterClick() {
            Main.SEARCH_DATE = "";
            Main.DATE_TO_SHOW = "today";
            MyMainFragment frag = new MyMainFragment();
            Bundle bundle = new Bundle();
            bundle.putString("flow", "1");
            bundle.putString("from", "here");
            frag.setArguments(bundle);
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            ft.replace(R.id.realtabcontent, frag);
            ft.addToBackStack(null);
            ft.commit();


        }

        /**
         * Blanks the selected shop fields and the stored prefMacAddress, and empties sNear and
         * mCallout. The other lists are only recreated when null and keep their contents.
         */
        public boolean cleanupScreen() {
            sNear.clear();
            sShopHours="";
            sShopY="";
            sShopX="";
            sShopMapName="";
            sShopDesc="";
            sShopType="";
            sShopName="";
            sShopName_zh="";
            selCalloutId = 0;
            mCallout.clear();
            if (mServiceItems == null)
                mServiceItems = new ArrayList<>();
            if (mShopItems == null)
                mShopItems = new ArrayList<>();
            if (mDineItems == null)
                mDineItems = new ArrayList<>();
            if (mAttractionItems == null)
                mAttractionItems = new ArrayList<>();
            if (mAmenitiesItems == null)
                mAmenitiesItems = new ArrayList<>();
            if (mRouteDestinations == null)
                mRouteDestinations = new ArrayList<>();
            if (sShop == null)
                sShop = new ArrayList<>();
            if (sDine == null)
                sDine = new ArrayList<>();
            if (sShopDetails == null)
                sShopDetails = new ArrayList<>();

            SharedPreferences.Editor prefEditor = PreferenceManager.getDefaultSharedPreferences(getActivity()).edit();
            prefEditor.putString("prefMacAddress", "");
            prefEditor.commit();

            return true;
        }
    }

    /**
     * Asks for details of the panel's flight; the reply arrives in onFlightDetailReceived.
     */
    private class OnFlightInfoClick implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            new WSHelper("GETFLIGHTDETAIL").getFlightDetail(impl, flightno, flow, schedule, true);
        }
    }

    /**
     * Hides the panel and the button, shrinks the background back to scale 1 over 450 ms, stops
     * the slow zoom and starts the menu's two entry animations together.
     */
    private class OnStartMenuClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            isCViewRunning = true;

            layoutFlightInfo.clearAnimation();
            layoutFlightInfo.setVisibility(View.GONE);
            imgStartMenu.setVisibility(View.INVISIBLE);

            Log.e("HomeAnim", "After Scale (b4 cancel)- " + imgHomeAnimatedBg.getScaleX());

            // With no start value, the animator starts from the current scale, so a zoom that had
            // reached 1.2 shrinks from 1.2 to 1.0.
            ObjectAnimator scaleDownX = ObjectAnimator.ofFloat(imgHomeAnimatedBg, "scaleX", 1f);
            ObjectAnimator scaleDownY = ObjectAnimator.ofFloat(imgHomeAnimatedBg, "scaleY", 1f);
            scaleDownX.setDuration(450);
            scaleDownY.setDuration(450);

            AnimatorSet scaleDown = new AnimatorSet();
            scaleDown.play(scaleDownX).with(scaleDownY);
            scaleDown.start();

            // Stops the slow zoom so it no longer animates the same scale properties as scaleDown.
            scaleUp.removeAllListeners();
            scaleUp.end();
            scaleUp.cancel();
            layoutFlightInfo.setVisibility(View.GONE);
            isCViewRunning = true;
            TempFlightMenu.startAnimation(scaleInAnimation);

            isCViewRunning = true;
            cView.startAnimation(fadeInScaleAnimation);

        }

    }

    /**
     * Opens the Wi-Fi dialog on ACTION_UP. Returning false leaves the touch unconsumed.
     */
    private class OnWifiTapListener implements View.OnTouchListener {
        @Override
        public boolean onTouch(View arg0, MotionEvent arg1) {
            Log.i("HomeFragment", "layout tap wifi");
            switch (arg1.getAction()) {
                case MotionEvent.ACTION_UP:
                    showWifiDialog();
                    break;
            }
            return false;

        }

    }

    /**
     * Replaces the content with the help screen and adds it to the back stack, so back returns
     * here.
     */
    private class OnContactUsClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            AirportHelpFragment mFragment = new AirportHelpFragment();
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            ft.replace(R.id.realtabcontent, mFragment);
            ft.addToBackStack(null);
            ft.commit();
        }

    }

    private class OnSearchClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // A tap within 1000 ms of the last accepted tap is ignored; an accepted tap only
            // updates lastClickTime.
            if (SystemClock.elapsedRealtime() - lastClickTime
                    < 1000) {
                return;
            }
            lastClickTime = SystemClock.elapsedRealtime();
            CircleMenuTablet circleMenu = cView;
        }
    }
}
