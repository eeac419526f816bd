/*
 * Hosts the app's bottom tab bar and a pager of tab pages, and keeps the highlighted tab in step
 * with the page that is shown. onCreateView inflates the layout and gives each tab a
 * TabHostClickListener that holds that tab's position, from 0 to 4. It also attaches a
 * TabPageAdapter to the pager. Each click stops media from TemplateWebViewFragment, then either
 * resets the active tab's back stack or switches pages, refreshes fragments inside the new page,
 * recolours the tabs and sends analytics events. Several fields are static and shared with other
 * screens: currentTab, previousTab, the tab bar layout and the alert badge. Pages are found by
 * tags of the form android:switcher:<pager id>:<position>, so a lookup returns null until that
 * page exists.
 */
package com.evveria.fragments;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.adobe.mobile.Analytics;
import com.galterio.cagapp.R;
import com.lanletor.LanleTorFragment;
import com.evveria.activities.Main;
import com.evveria.adapter.TabPageAdapter;
import com.belnevo.helpers.FlurryHelper;
import com.evveria.helpers.Helpers;
import com.evveria.helpers.LocalizationHelper;
import com.evveria.helpers.OnBackPressListener;
import com.evveria.main.AppProperties;
import com.evveria.model.TransitCounterLocation;
import com.evveria.smartsearch.SmartSearchPresenter;
import com.evveria.views.NoSwipeableViewPager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Root-level fragment that passes back presses and activity results on to the page now shown in
 * the pager; its static fields outlive any one instance and are overwritten by the next
 * onCreateView.
 */
public class CarouselFragment extends RootFragment {

    /**
     * Broadcast action that mFeedbackReceiver is registered for through LocalBroadcastManager
     * while the fragment is resumed.
     */
    public static final String ACTION_OPEN_HOCKEY_FEEDBACK = "action_open_hockey_feedback_form";
    public static String AirlineName = "Select Airline";
    private static final String TAG = "CarouselFragment";
    /**
     * Tab index stored at the end of each full click; the Home branch compares it with the clicked
     * index so that the HomeFragment reset runs only when the user arrives from another tab.
     */
    public static int previousTab;
    private ImageView tab_transit;
    LinearLayout layout_tabHome, layout_tabScan, layout_tabMyFlight, layout_tabChatbot;
    private BroadcastReceiver mFeedbackReceiver;
    private FragmentManager fm;
    private NoSwipeableViewPager viewPager;
    private SharedPreferences pref;
    private TextView txt_tab_home, txt_tab_myflight, txt_tab_scan, txt_tab_alerts,txt_tab_chatbot, txt_tab_transit;
    private ImageView tab_home, tab_myflight, tab_scan, tab_alerts, tab_chatbot;
    /**
     * Read once in onCreateView and used both as icon colour filters and as label text colours.
     */
    private int tabSelectedColor, tabNotSelectedColor;
    /**
     * Static, so the Alerts tab and its badge can be reached without an instance; replaced on each
     * onCreateView.
     */
    public static RelativeLayout layout_tabAlerts;

    public static ArrayList<TransitCounterLocation> TransitCounter = new ArrayList<>();
    public static boolean back;
    private ImageView imgInfo;
    private TextView txtMessage, txtCaption;
    private ImageView imgClose;
    private View beaconAlertView;
    private AlertDialog.Builder builder;
    private Resources res;
    private LocalizationHelper local;
    /**
     * Index of the highlighted, visible tab, shared statically; set to 0 in onCreateView and
     * updated by every click that switches pages, but not by a reselect that pops a back stack.
     */
    public static Integer currentTab;
    private TabPageAdapter mAdapter;
    /**
     * Static holder for the tab bar so that static makevisibleTab and getTabHost can reach it;
     * null until setTabHost runs in onCreateView.
     */
    private static LinearLayout tab_layout;
    /**
     * Badge on the Alerts tab that shows Main.alertCount.
     */
    public static TextView txtAlertCount;

    @Override
    public View onCreateView(LayoutInflater inflator, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View v = inflator.inflate(R.layout.my_main3, container, false);
        Log.d(TAG, "onCreateView");

        // The same manager is given to TabPageAdapter below, and every tag lookup in this class
        // searches it.
        fm = getActivity().getSupportFragmentManager();
        pref = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());

        tabSelectedColor = getResources().getColor(R.color.tab_selected_color);
        tabNotSelectedColor = getResources().getColor(R.color.tab_color);

        viewPager = (NoSwipeableViewPager) v.findViewById(R.id.pager);
        // The tab listeners use positions 0 to 4, so a limit of 5 keeps every page retained while
        // another is shown, and their fragments stay findable by tag.
        viewPager.setOffscreenPageLimit(5);

        local = new LocalizationHelper(getActivity());
        res = local.getResource();


        // Each new view starts on Home, so the switch below highlights tab 0 and the pager opens
        // on page 0.
        currentTab = 0;
        layout_tabHome = (LinearLayout) v.findViewById(R.id.layout_tabHome);
        layout_tabScan = (LinearLayout) v.findViewById(R.id.layout_tabScan);
        layout_tabMyFlight = (LinearLayout) v.findViewById(R.id.layout_tabMyFlight);
        layout_tabAlerts = (RelativeLayout) v.findViewById(R.id.layout_tabAlerts);
        layout_tabChatbot = (LinearLayout) v.findViewById(R.id.layout_chatbot);

        beaconAlertView = v.findViewById(R.id.beaconAlertView);
        imgInfo = (ImageView) v.findViewById(R.id.imgInfo);
        txtCaption = (TextView) v.findViewById(R.id.txtCaption);
        txtMessage = (TextView) v.findViewById(R.id.txtMessage);

        txtAlertCount = (TextView) layout_tabAlerts.findViewById(R.id.txtAlertCount);
        // The badge mirrors the count kept in Main: a count of 3 shows "3", and a count of 0 hides
        // the badge.
        if (Main.alertCount == 0) {
            txtAlertCount.setVisibility(View.GONE);
        } else {
            txtAlertCount.setVisibility(View.VISIBLE);
            txtAlertCount.setText(Main.alertCount + "");
        }

        tab_layout = (LinearLayout) v.findViewById(R.id.tab_layout);

        // Stores the bar in the static field that makevisibleTab and getTabHost read.
        setTabHost(tab_layout);

        mAdapter = new TabPageAdapter(fm, getActivity().getApplicationContext(), viewPager);

        viewPager.setAdapter(mAdapter);

        // Opens the page for currentTab without going through a click, so no analytics event is
        // sent for this first page.
        viewPager.setCurrentItem(currentTab);

        txt_tab_home = (TextView) v.findViewById(R.id.tvTabHome);
        tab_home = (ImageView) v.findViewById(R.id.ivTabHome);
        tab_home.setImageResource(R.drawable.home);
        // All icons start greyed out, and the switch below colours only the active one.
        tab_home.setColorFilter(tabNotSelectedColor);

        txt_tab_myflight = (TextView) v.findViewById(R.id.tvTabMyFlight);
        tab_myflight = (ImageView) v.findViewById(R.id.ivTabMyFlight);
        tab_myflight.setImageResource(R.drawable.guide);
        tab_myflight.setColorFilter(tabNotSelectedColor);

        txt_tab_scan = (TextView) v.findViewById(R.id.tvTabScan);
        tab_scan = (ImageView) v.findViewById(R.id.ivTabScan);
        tab_scan.setImageResource(R.drawable.explore);
        tab_scan.setColorFilter(tabNotSelectedColor);

        txt_tab_alerts = (TextView) v.findViewById(R.id.tvTabAlerts);
        tab_alerts = (ImageView) v.findViewById(R.id.ivTabAlerts);
        tab_alerts.setImageResource(R.drawable.alerts);
        tab_alerts.setColorFilter(tabNotSelectedColor);

        txt_tab_chatbot = (TextView) v.findViewById(R.id.tvTabChatbot);
        tab_chatbot = (ImageView) v.findViewById(R.id.ivTabChatbot);
        tab_chatbot.setImageResource(R.drawable.chat);
        tab_chatbot.setColorFilter(tabNotSelectedColor);


        // Only the active tab gets the selected colour; the others keep the grey set above.
        switch (currentTab) {
            case 0:
                tab_home.setColorFilter(tabSelectedColor);
                txt_tab_home.setTextColor(tabSelectedColor);
                break;
            case 1:
                tab_myflight.setColorFilter(tabSelectedColor);
                txt_tab_myflight.setTextColor(tabSelectedColor);
                break;
            case 2:
                tab_scan.setColorFilter(tabSelectedColor);
                txt_tab_scan.setTextColor(tabSelectedColor);
                break;
            case 3:
                tab_alerts.setColorFilter(tabSelectedColor);
                txt_tab_alerts.setTextColor(tabSelectedColor);
                break;
            case 4:
                tab_chatbot.setColorFilter(tabSelectedColor);
                txt_tab_chatbot.setTextColor(tabSelectedColor);
                break;
        }

        // Each listener keeps its own index, which serves both as the pager position and as the
        // case that onClick handles.
        layout_tabHome.setOnClickListener(new TabHostClickListener(0));

        layout_tabMyFlight.setOnClickListener(new TabHostClickListener(1));

        layout_tabScan.setOnClickListener(new TabHostClickListener(2));

        layout_tabAlerts.setOnClickListener(new TabHostClickListener(3));

        layout_tabChatbot.setOnClickListener(new TabHostClickListener(4));

        // Returning false leaves the long press unconsumed, so releasing it is still handled as an
        // ordinary click on the Alerts tab.
        layout_tabAlerts.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                return false;
            }
        });

        // Created here but registered only in onResume and unregistered in onPause.
        mFeedbackReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
            }
        };

        initHockey();

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d("OnResume","in CarouselFragment");
        // Preferences are fetched again on each resume, replacing the instance taken in
        // onCreateView.
        pref = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
        checkForCrashes();
        // Matched by the unregister call in onPause, so repeated resume and pause cycles don't
        // stack extra registrations of the same receiver.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(
                mFeedbackReceiver, new IntentFilter(ACTION_OPEN_HOCKEY_FEEDBACK));
    }

    private void checkForCrashes() {
        // Only logs the app id from AppProperties.
        Log.d("", "checkForCrashes() called with: " + AppProperties.getHockeyAppID());
    }

    private void initHockey() {
    }

    /**
     * Finds a pager page by position using the pager tag format; for example, position 2 gives
     * "android:switcher:<pager id>:2", and the result is null if that page has not been created.
     */
    public Fragment getPageByPosition(int pagePosition) {
        return fm.findFragmentByTag("android:switcher:" + R.id.pager + ":" + pagePosition);
    }

    /**
     * Fills the beacon banner with a title, a type text and an icon resource id, then slides it in
     * from above.
     */
    public void setBeaconNotiText(String zoneTitle, String zoneType, final int id) {
        txtMessage.setText(zoneType);
        txtCaption.setText(zoneTitle);
        imgInfo.setImageResource(id);

        // Posted so the banner is laid out and getHeight is its real height; a banner 120 px tall
        // starts at -120, fully above its slot, and animates down to 46 dp converted to pixels by
        // Helpers.
        beaconAlertView.post(new Runnable() {
            @Override
            public void run() {
                beaconAlertView.setTranslationY(0 - beaconAlertView.getHeight());
                beaconAlertView.setVisibility(View.VISIBLE);
                beaconAlertView.animate().translationY(Helpers.getPixelFromDips(46));
            }
        });

    }

    /**
     * Shows the shared tab bar and stops HomeFragment's timer handler; being static, it relies on
     * tab_layout having been set by an earlier onCreateView.
     */
    public static void makevisibleTab() {
        Log.e("TabTest","CarouselFragment");
        tab_layout.setVisibility(View.VISIBLE);
        HomeFragment.stopTimmerHandler();

    }

    public static LinearLayout getTabHost(){
        return tab_layout;
    }
    public void setTabHost(LinearLayout layout){
        tab_layout = layout;
    }

    /**
     * Passes the back press to the fragment the adapter registered for the current page, which
     * must implement OnBackPressListener; if no fragment is registered it returns false and the
     * press stays unhandled here.
     */
    @Override
    public boolean onBackPressed() {
        OnBackPressListener currentFragment = (OnBackPressListener) mAdapter.getRegisteredFragment(viewPager.getCurrentItem());
        if (currentFragment != null){
            Log.e("BackPressed CF","current Fragment Not Null"+currentFragment.toString());
            return currentFragment.onBackPressed();}
        else
            return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Forwards the result to the fragment registered for the visible page, so that page sees
        // results delivered to this fragment.
        mAdapter.getRegisteredFragment(viewPager.getCurrentItem()).onActivityResult(requestCode, resultCode, data);

    }

    @Override
    public void onPause() {
        super.onPause();
        unregisterManagers();
        // Pairs with the registration in onResume.
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mFeedbackReceiver);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterManagers();
    }

    private void unregisterManagers() {
    }

    /**
     * Same tag lookup as getPageByPosition, for the pager's current item; returns the page, or
     * null if none is found.
     */
    public Fragment getCurrent() {
        Fragment page = fm.findFragmentByTag("android:switcher:" + R.id.pager + ":" + viewPager.getCurrentItem());
        if (page != null) {
            return page;
        }

        return null;
    }

    /**
     * Click handler for one tab. Its field currentTab shadows CarouselFragment.currentTab, so
     * inside onClick the bare name means this listener's index, and the static field is written
     * with the class prefix.
     */
    private class TabHostClickListener implements View.OnClickListener {
        int currentTab;

        TabHostClickListener(int current) {
            currentTab = current;
        }

        @Override
        public void onClick(View v) {

            // Stops any socket or media player started by TemplateWebViewFragment before
            // switching; exceptions are printed and swallowed so the tab change still goes ahead.
            try {
                if (TemplateWebViewFragment.socket != null) {
                    TemplateWebViewFragment.socket.disconnect();
                }

                // A player is stopped, released and set to null only while it is playing; player 1
                // also resets its play icon.
                if (TemplateWebViewFragment.mediaPlayer1 != null && TemplateWebViewFragment.mediaPlayer1.isPlaying()) {
                    TemplateWebViewFragment.mediaPlayer1.stop();
                    TemplateWebViewFragment.mediaPlayer1.release();
                    TemplateWebViewFragment.mediaPlayer1 = null;
                    TemplateWebViewFragment.imgPlayMusic.setImageResource(R.drawable.i_play_music);
                }

                if (TemplateWebViewFragment.mediaPlayer2 != null && TemplateWebViewFragment.mediaPlayer2.isPlaying()) {
                    TemplateWebViewFragment.mediaPlayer2.stop();
                    TemplateWebViewFragment.mediaPlayer2.release();
                    TemplateWebViewFragment.mediaPlayer2 = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Re-selecting the active tab resets that tab's back stack
            if (CarouselFragment.currentTab == currentTab) {

                try {
                    // Removes FlightDetailFragment's pending refresh runnable from its shared
                    // handler before the stack is cleared.
                    if (FlightDetailFragment.handlerFlightDetail != null) {
                        FlightDetailFragment.handlerFlightDetail.removeCallbacks(FlightDetailFragment.runnableFlightDetail);
                        Log.d("Tester", "removed flight detail refresh handler");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // If the page is missing or popping throws, control falls through to the switch
                // path below, which selects the same page again.
                Fragment page = fm.findFragmentByTag("android:switcher:" + R.id.pager + ":" + viewPager.getCurrentItem());
                if (page != null) {
                    try {
                        if (page instanceof HomeFragmentContainer) {
                            ((HomeFragmentContainer) page).refreshHomePage();
                        }
                        // A null name with POP_BACK_STACK_INCLUSIVE pops every entry in the page's
                        // child back stack, returning it to its root; the early return skips
                        // recolouring and analytics.
                        page.getChildFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                        return;

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            // From here the click counts as a switch; the static index is updated before the page
            // change.
            CarouselFragment.currentTab = currentTab;

            String eventName = "Tab Button - Home";

            // Passing false switches pages without the scroll animation.
            viewPager.setCurrentItem(CarouselFragment.currentTab, false);
            SmartSearchPresenter.isSelected = true;
            // Whichever tab was picked, the Home page's inner fragments are scanned and each
            // LanleTorFragment hides its notification; the list read is that of the manager
            // holding the page's first child.
            List<Fragment> fragments1 = fm.findFragmentByTag("android:switcher:" + R.id.pager + ":" + 0).getChildFragmentManager().getFragments().get(0).getFragmentManager().getFragments();
            for (int p = 0; p < fragments1.size(); p++) {
                if (fragments1.get(p) instanceof LanleTorFragment) {
                    LanleTorFragment mapFragment = (LanleTorFragment) fragments1.get(p);
                    mapFragment.hideNotification();
                }
            }

            // One check per tab follows; only one matches the static index, so exactly one tab is
            // coloured as selected and the rest are greyed.
            if (CarouselFragment.currentTab == 0) {
                eventName  = "Tab Button - Home";
                HashMap<String, String> args = new HashMap<>();
                args.put("tab name", "Home");
                FlurryHelper.sendFlurryEvent("Main Tab Click", args);
                Fragment currentFragment = fm.findFragmentByTag("android:switcher:" + R.id.pager + ":" + viewPager.getCurrentItem());

                List<Fragment> fragments = currentFragment.getChildFragmentManager().getFragments();

                fragments = fragments.get(0).getFragmentManager().getFragments();
                // Most fragment types found on the Home page just bring back the tab bar through
                // makevisibleTab; some are also refreshed.
                for (int i = 0; i < fragments.size(); i++) {
                    if (fragments.get(i) instanceof FlightDetailFragment) {
                        makevisibleTab();
                        FlightDetailFragment flightFragment = (FlightDetailFragment) fragments.get(i);
                        flightFragment.refreshFlightDetail();

                    }
                    else if (fragments.get(i) instanceof HomeFragment && previousTab != currentTab) {
                        FragmentManager manager = currentFragment.getChildFragmentManager().getFragments().get(0).getFragmentManager();
                        if(manager.getBackStackEntryCount() == 0){
                            Main.isHome = true;
                            ((HomeFragment) fragments.get(i)).resetAllAnimation(true);
                            HomeFragment.ShowTopBar();
                            HomeFragment.hideCircleMenu();

                        }

                    }
                    else if (fragments.get(i) instanceof  AirportHelpFragment){
                        makevisibleTab();

                    }

                    else if (fragments.get(i) instanceof  ShopDineFragment){
                        makevisibleTab();

                    }

                    else if(fragments.get(i) instanceof MyMainFragment){
                        makevisibleTab();
                    }
                    else if (fragments.get(i) instanceof  AirportExperiencesFragment){
                        makevisibleTab();
                    }
                    else if(fragments.get(i) instanceof HighlightFragment){
                        makevisibleTab();

                    }
                    else if(fragments.get(i) instanceof PassengerGuideFragment){
                        makevisibleTab();

                    }
                    else if(fragments.get(i) instanceof MapOverallViewFragment){
                        makevisibleTab();

                    }
                    else if(fragments.get(i) instanceof MapOverallViewFragmentV2){
                        makevisibleTab();

                    }
                    else if(fragments.get(i) instanceof MyChangiFragment){
                        ((MyChangiFragment) fragments.get(i)).refresh();
                        makevisibleTab();

                    } else if(fragments.get(i) instanceof MyFlightMainFragment){
                        ((MyFlightMainFragment) fragments.get(i)).refresh();
                        makevisibleTab();

                    } else if(fragments.get(i) instanceof MyFavouriteFragment){
                        ((MyFavouriteFragment) fragments.get(i)).refresh();
                        makevisibleTab();

                    }

                }

                // Assigns this listener's own field, not the static index, which already holds 0
                // here.
                currentTab = 0;

                tab_home.setColorFilter(tabSelectedColor);
                txt_tab_home.setTextColor(tabSelectedColor);
            } else {
                tab_home.setColorFilter(tabNotSelectedColor);
                txt_tab_home.setTextColor(tabNotSelectedColor);
            }



            if (CarouselFragment.currentTab == 1) {
                eventName = "Tab Button - Guide";
                // Marks the app as away from the home screen; the Explore, Alerts and chatbot
                // branches do the same.
                Main.isHome = false;


                HashMap<String, String> args = new HashMap<>();
                args.put("tab name", "Guide");
                FlurryHelper.sendFlurryEvent("Main Tab Click", args);


                Fragment page = fm.findFragmentByTag("android:switcher:" + R.id.pager + ":" + viewPager.getCurrentItem());
                List<Fragment> fragments = page.getChildFragmentManager().getFragments();
                fragments = fragments.get(0).getFragmentManager().getFragments();


                currentTab = 1;
                tab_myflight.setColorFilter(tabSelectedColor);
                txt_tab_myflight.setTextColor(tabSelectedColor);


                // Leaving Home mid-animation cancels HomeFragment's animator and shows only the
                // tab bar; this step and the timer stop are repeated for tabs 2, 3 and 4.
                if (HomeFragment.mAnimator != null) {
                    if (HomeFragment.mAnimator.isStarted()) {
                        HomeFragment.mAnimator.cancel();
                        HomeFragment.ShowOnlyTabBar();
                    }
                }

                HomeFragment.stopTimmerHandler();
            } else {
                tab_myflight.setColorFilter(tabNotSelectedColor);
                txt_tab_myflight.setTextColor(tabNotSelectedColor);
            }


            if (CarouselFragment.currentTab == 2) {
                eventName = "Tab Button - Explore";

                Main.isHome = false;

                HashMap<String, String> args = new HashMap<>();
                args.put("tab name", "Explore");
                FlurryHelper.sendFlurryEvent("Main Tab Click", args);

                currentTab = 2;
                tab_scan.setColorFilter(tabSelectedColor);
                txt_tab_scan.setTextColor(tabSelectedColor);

                // Refreshes the first ScanBoardingPassFragment found on the Explore page and stops
                // looking.
                List<Fragment> fragments = fm.findFragmentByTag("android:switcher:" + R.id.pager + ":" + viewPager.getCurrentItem()).getChildFragmentManager().getFragments();
                fragments = fragments.get(0).getFragmentManager().getFragments();
                for (int i = 0; i < fragments.size(); i++) {
                    if (fragments.get(i) instanceof ScanBoardingPassFragment) {
                        ScanBoardingPassFragment fragment = (ScanBoardingPassFragment) fragments.get(i);
                        fragment.refresh();
                        break;
                    }
                }

                if (HomeFragment.mAnimator != null) {
                    if (HomeFragment.mAnimator.isStarted()) {
                        HomeFragment.mAnimator.cancel();
                        HomeFragment.ShowOnlyTabBar();
                    }
                }

                HomeFragment.stopTimmerHandler();
            } else {
                tab_scan.setColorFilter(tabNotSelectedColor);
                txt_tab_scan.setTextColor(tabNotSelectedColor);
            }

            if (CarouselFragment.currentTab == 3) {
                eventName = "Tab Button - Alerts";
                // Opening Alerts clears both counters in Main and hides the badge, so counting
                // starts again from 0.
                Main.notiCount = 0;
                Main.isHome = false;

                HashMap<String, String> args = new HashMap<>();
                args.put("tab name", "Alerts");
                FlurryHelper.sendFlurryEvent("Main Tab Click", args);

                Main.alertCount = 0;
                txtAlertCount.setVisibility(View.GONE);
                Fragment page = fm.findFragmentByTag("android:switcher:" + R.id.pager + ":" + viewPager.getCurrentItem());
                // The alerts container is refreshed only when its inner back stack is empty, which
                // leaves a pushed screen as it is; the cast requires page 3 to be an
                // AlertsContainer.
                if (page.getChildFragmentManager().getFragments().get(0).getFragmentManager().getBackStackEntryCount() == 0) {
                    ((AlertsContainer) page).refresh();
                }

                List<Fragment> fragments = page.getChildFragmentManager().getFragments();
                fragments = fragments.get(0).getFragmentManager().getFragments();
                // Every FlightDetailFragment on the Alerts page is refreshed, not just the first
                // one.
                for (int i = 0; i < fragments.size(); i++) {
                    if (fragments.get(i) instanceof FlightDetailFragment) {
                        FlightDetailFragment fragment = (FlightDetailFragment) fragments.get(i);
                        fragment.refreshFlightDetail();
                    }
                }
                currentTab = 3;
                tab_alerts.setColorFilter(tabSelectedColor);
                txt_tab_alerts.setTextColor(tabSelectedColor);


                if (HomeFragment.mAnimator != null) {
                    if (HomeFragment.mAnimator.isStarted()) {
                        HomeFragment.mAnimator.cancel();
                        HomeFragment.ShowOnlyTabBar();
                    }
                }

                HomeFragment.stopTimmerHandler();

            } else {
                tab_alerts.setColorFilter(tabNotSelectedColor);
                txt_tab_alerts.setTextColor(tabNotSelectedColor);
            }

            if (CarouselFragment.currentTab == 4) {
                Main.isHome = false;

                HashMap<String, String> args = new HashMap<>();
                args.put("tab name", "Chatbot");
                // Chatbot clicks send their own event name through FlurryHelper rather than the
                // shared Main Tab Click event.
                FlurryHelper.sendFlurryEvent("Chatbot Tab Click", args);

                currentTab = 4;
                tab_chatbot.setColorFilter(tabSelectedColor);
                txt_tab_chatbot.setTextColor(tabSelectedColor);

                // As in the Explore branch, refreshes the first ScanBoardingPassFragment found,
                // here among the chatbot page's fragments.
                List<Fragment> fragments = fm.findFragmentByTag("android:switcher:" + R.id.pager + ":" + viewPager.getCurrentItem()).getChildFragmentManager().getFragments();
                fragments = fragments.get(0).getFragmentManager().getFragments();
                for (int i = 0; i < fragments.size(); i++) {
                    if (fragments.get(i) instanceof ScanBoardingPassFragment) {
                        ScanBoardingPassFragment fragment = (ScanBoardingPassFragment) fragments.get(i);
                        fragment.refresh();
                        break;
                    }
                }

                if (HomeFragment.mAnimator != null) {
                    if (HomeFragment.mAnimator.isStarted()) {
                        HomeFragment.mAnimator.cancel();
                        HomeFragment.ShowOnlyTabBar();
                    }
                }

                HomeFragment.stopTimmerHandler();
            } else {
                tab_chatbot.setColorFilter(tabNotSelectedColor);
                txt_tab_chatbot.setTextColor(tabNotSelectedColor);
            }

            // Stores this listener's index, which the next Home click reads at the HomeFragment
            // check.
            previousTab = currentTab;

            // Sends the Adobe Analytics action s.event21 with eventName in both s.evar5 and
            // s.prop5: "Tab Button - Home" unless the Guide, Explore or Alerts branch replaced it.
            HashMap<String, Object> analyticsData = new HashMap<>();
            analyticsData.put("s.evar5", eventName);
            analyticsData.put("s.prop5", eventName);
            com.adobe.mobile.Analytics.trackAction("s.event21", analyticsData);

        }
    }

}
