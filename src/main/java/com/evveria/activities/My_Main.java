/*
 * Hosts a five-tab screen: a NoSwipeableViewPager driven by TabPageAdapter, with a bottom bar of
 * five clickable layouts whose icon and label are tinted orange when selected and white otherwise.
 * The static currentTab index is set to 0 in onCreate and updated by each TabHostClickListener. It
 * decides both the pager page and which container fragment gotoRoot and the back-key handling act
 * on. Tapping the selected tab again clears that tab's back stack, and the back key pops one level
 * inside the current tab or asks before finishing. It also decodes a set of drawables into
 * downsampled bitmaps and exposes the tab bar through a static accessor.
 */
package com.evveria.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galterio.cagapp.R;
import com.evveria.adapter.TabPageAdapter;
import com.evveria.fragments.MyFlightMainFragment;
import com.evveria.model.TransitCounterLocation;
import com.evveria.views.NoSwipeableViewPager;

import java.util.ArrayList;
import java.util.List;

public class My_Main extends FragmentActivity {
    private NoSwipeableViewPager viewPager;
    private TabPageAdapter mAdapter;
    /**
     * Index 0 to 4 of the selected tab. It is static, so TabHostClickListener, gotoRoot and both
     * onBackPressed methods read the same value.
     */
    public static Integer currentTab;

    private ImageView tab_home, tab_profile, tab_myflight, tab_transit,
            tab_alerts;
    private TextView txt_tab_home, txt_tab_profile, txt_tab_myflight,
            txt_tab_transit, txt_tab_alerts;
    private LinearLayout layout_tabHome, layout_tabProfile, layout_tabMyFlight,
            layout_tabTransit;
    private RelativeLayout layout_tabAlerts;

    private AlertDialog.Builder builder;

    public static String AirlineName = "Select Airline";
    public static String BudgetMessage = "";
    public static ArrayList<TransitCounterLocation> TransitCounter = new ArrayList<TransitCounterLocation>();
    public static boolean back = false;

    private SharedPreferences pref;
    private SharedPreferences pref2;
    /**
     * Filled only by AddBgImageBitmap, which replaces the whole list on each call; being static,
     * it outlives any one activity instance.
     */
    private static ArrayList<Bitmap> bgBitmaps;

    private FragmentManager fm;

    /**
     * Resolved once in onCreate and reused for every recolouring of the tab bar.
     */
    private int tabSelectedColor, tabNotSelectedColor;

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // A My_Main created later may already have stored its own bar in the static field, so the
        // comparison with this activity's view clears the field only while it still holds this
        // instance's bar.
        if (tab_layout == findViewById(R.id.tab_layout)) {
            tab_layout = null;
        }
        super.onDestroy();
    }

    /**
     * Drawable names resolved by AddBgImageBitmap, in this order.
     */
    private static String imageNames[] = { "bg_attraction", "bg_highlights",
            "bg_info", "bg_map", "bg_shop", "bg_dine" };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_main3);
        Log.i("Click", "OnCreate Call");

        fm = getSupportFragmentManager();
        pref = getApplicationContext().getSharedPreferences("IsLogin", MODE_PRIVATE);
        pref2 = getApplicationContext().getSharedPreferences("isFirstInstall",
                0);

        tabSelectedColor = getResources().getColor(R.color.orange);
        tabNotSelectedColor = getResources().getColor(R.color.white);
        // Initialization
        viewPager = (NoSwipeableViewPager) findViewById(R.id.pager);
        // With five tab pages, a limit of five keeps every page attached while another tab is
        // shown, so each tab keeps its fragments and back stack while the user is elsewhere.
        viewPager.setOffscreenPageLimit(5);
        currentTab = 0;

        layout_tabHome = (LinearLayout) findViewById(R.id.layout_tabHome);
        layout_tabProfile = (LinearLayout) findViewById(R.id.layout_tabScan);
        layout_tabMyFlight = (LinearLayout) findViewById(R.id.layout_tabMyFlight);
        // The transit tab is the tab bar's one other slot, layout_chatbot.
        layout_tabTransit = (LinearLayout) findViewById(R.id.layout_chatbot);
        layout_tabAlerts = (RelativeLayout) findViewById(R.id.layout_tabAlerts);
        tab_layout = (LinearLayout) findViewById(R.id.tab_layout);
        // Publishes this activity's bar in the static field that getTabHost returns.
        setTabHost(tab_layout);

        mAdapter = new TabPageAdapter(getSupportFragmentManager(),
                getApplicationContext(), viewPager);
        viewPager.setAdapter(mAdapter);

        txt_tab_home = (TextView) findViewById(R.id.tvTabHome);
        tab_home = (ImageView) findViewById(R.id.ivTabHome);
        tab_home.setImageResource(R.drawable.home);

        txt_tab_profile = (TextView) findViewById(R.id.tvTabScan);
        tab_profile = (ImageView) findViewById(R.id.ivTabScan);
        tab_profile.setImageResource(R.drawable.profile);

        txt_tab_myflight = (TextView) findViewById(R.id.tvTabMyFlight);
        tab_myflight = (ImageView) findViewById(R.id.ivTabMyFlight);
        tab_myflight.setImageResource(R.drawable.myflights);

        txt_tab_transit = (TextView) findViewById(R.id.tvTabChatbot);
        tab_transit = (ImageView) findViewById(R.id.ivTabChatbot);

        txt_tab_alerts = (TextView) findViewById(R.id.tvTabAlerts);
        tab_alerts = (ImageView) findViewById(R.id.ivTabAlerts);
        tab_alerts.setImageResource(R.drawable.alerts);
        // Home starts tinted as selected to match currentTab = 0; the other slots stay untinted
        // until the first click recolours them.
        tab_home.setColorFilter(tabSelectedColor);
        txt_tab_home.setTextColor(tabSelectedColor);

        // Each listener carries a fixed index, 0 to 4, that is both the pager position and the
        // branch taken in gotoRoot and onBackPressed(FragmentManager).
        layout_tabHome.setOnClickListener(new TabHostClickListener(0));
        layout_tabProfile.setOnClickListener(new TabHostClickListener(1));
        layout_tabMyFlight.setOnClickListener(new TabHostClickListener(2));
        layout_tabTransit.setOnClickListener(new TabHostClickListener(3));
        layout_tabAlerts.setOnClickListener(new TabHostClickListener(4));
        checkForUpdates();
    }

    @Override
    protected void onResume() {
        super.onResume();

        pref2 = getApplicationContext().getSharedPreferences("isFirstInstall",
                0);
    }

    /*
     * check for update data
     */
    private void checkForUpdates() {
    }

    /**
     * Handles a tap on one tab slot. It selects that pager page without animation and recolours
     * all five slots so only the tapped one shows the selected colour.
     */
    private class TabHostClickListener implements View.OnClickListener {

        /**
         * The fixed index of this listener's tab; it shadows the static field, which is why that
         * one is written as My_Main.currentTab.
         */
        int currentTab;

        TabHostClickListener(int cur) {
            currentTab = cur;
        }

        @Override
        public void onClick(View v) {
            // A tap on the tab already shown resets it to its root; gotoRoot reads the static
            // index, which here already equals this tab.
            if (My_Main.currentTab == currentTab) {
                gotoRoot();
            } else {
                My_Main.currentTab = currentTab;
            }


            // false jumps straight to the page with no scroll animation.
            viewPager.setCurrentItem(My_Main.currentTab, false);

            if (currentTab == 0) {
                currentTab = 0;

                tab_home.setColorFilter(tabSelectedColor);
                txt_tab_home.setTextColor(tabSelectedColor);
            } else {
                tab_home.setColorFilter(tabNotSelectedColor);
                txt_tab_home.setTextColor(tabNotSelectedColor);

            }
            if (currentTab == 1) {
                currentTab = 1;

                tab_profile.setColorFilter(tabSelectedColor);
                txt_tab_profile.setTextColor(tabSelectedColor);
            } else {
                tab_profile.setColorFilter(tabNotSelectedColor);
                txt_tab_profile.setTextColor(tabNotSelectedColor);
            }

            if (currentTab == 2) {
                // Builds the tag in the form "android:switcher:<pager id>:<position>" that the
                // support FragmentPagerAdapter gives its pages, using the position just set. The
                // My Flight page is therefore refreshed on every tap of its tab, including a
                // repeat tap.
                Fragment page = fm.findFragmentByTag("android:switcher:"
                        + R.id.pager + ":" + viewPager.getCurrentItem());
                // The page is null if the pager has not created it yet, and only a
                // MyFlightMainFragment there is refreshed.
                if (page instanceof MyFlightMainFragment) {
                    MyFlightMainFragment f = (MyFlightMainFragment) page;
                    f.refresh();
                }
                currentTab = 2;
                tab_myflight.setColorFilter(tabSelectedColor);
                txt_tab_myflight.setTextColor(tabSelectedColor);
            } else {
                tab_myflight.setColorFilter(tabNotSelectedColor);
                txt_tab_myflight.setTextColor(tabNotSelectedColor);

            }

            if (currentTab == 3) {
                currentTab = 3;

                tab_transit.setColorFilter(tabSelectedColor);
                txt_tab_transit.setTextColor(tabSelectedColor);
            } else {
                tab_transit.setColorFilter(tabNotSelectedColor);
                txt_tab_transit.setTextColor(tabNotSelectedColor);
            }

            if (currentTab == 4) {
                currentTab = 4;
                tab_alerts.setColorFilter(tabSelectedColor);
                txt_tab_alerts.setTextColor(tabSelectedColor);
            } else {
                tab_alerts.setColorFilter(tabNotSelectedColor);
                txt_tab_alerts.setTextColor(tabNotSelectedColor);
            }
        }
    }

    public void setCurrentTab(int current) {
    }

    /**
     * Pops every entry from the back stack of the manager that holds the current tab's container
     * fragment, using a null name with POP_BACK_STACK_INCLUSIVE. It does nothing unless the
     * activity's own manager has at least one back stack entry, or when the tab's container is not
     * found. Tabs map to containers as 0 realtabcontent, 1 myprofile, 2 myflight, 3
     * transitfragment, 4 alertfragment.
     */
    public void gotoRoot() {
        fm = getSupportFragmentManager();
        if (fm.getBackStackEntryCount() > 0) {

            if (currentTab == 0) {
                Fragment frag = fm.findFragmentById(R.id.realtabcontent);
                if (frag != null) {
                    // getFragmentManager is the manager the container was added to, not its child
                    // manager, so that manager's stack is the one cleared.
                    FragmentManager childFm = frag.getFragmentManager();
                    childFm.popBackStack(null,
                            FragmentManager.POP_BACK_STACK_INCLUSIVE);
                }
            } else if (currentTab == 1) {
                Fragment frag = fm.findFragmentById(R.id.myprofile);
                if (frag != null) {
                    FragmentManager childFm = frag.getFragmentManager();
                    childFm.popBackStack(null,
                            FragmentManager.POP_BACK_STACK_INCLUSIVE);
                }
            } else if (currentTab == 2) {
                Fragment frag = fm.findFragmentById(R.id.myflight);
                if (frag != null) {
                    FragmentManager childFm = frag.getFragmentManager();
                    childFm.popBackStack(null,
                            FragmentManager.POP_BACK_STACK_INCLUSIVE);
                }
            } else if (currentTab == 3) {
                Fragment frag = fm.findFragmentById(R.id.transitfragment);
                if (frag != null) {
                    FragmentManager childFm = frag.getFragmentManager();
                    childFm.popBackStack(null,
                            FragmentManager.POP_BACK_STACK_INCLUSIVE);
                }
            } else if (currentTab == 4) {
                Fragment frag = fm.findFragmentById(R.id.alertfragment);
                if (frag != null) {
                    FragmentManager childFm = frag.getFragmentManager();
                    childFm.popBackStack(null,
                            FragmentManager.POP_BACK_STACK_INCLUSIVE);
                }
            }

        }
    }

    // Performing action when the back key is pressed
    @Override
    public void onBackPressed() {
        // If the activity's manager has back stack entries, one level is popped inside the current
        // tab. Otherwise a dialog offers Cancel, which only dismisses it, or Ok, which finishes
        // the activity.
        fm = getSupportFragmentManager();

        if (fm.getBackStackEntryCount() > 0) {
            onBackPressed(fm);
        } else {
            builder = new AlertDialog.Builder(this);
            builder.setTitle("SkyPort")
                    .setMessage("Exit SkyPort?").setNegativeButton("Cancel",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    dialog.dismiss();

                                }
                            }).setPositiveButton("Ok",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    finish();

                                }
                            });
            AlertDialog dialog = builder.create();
            dialog.show();
        }
    }

    /**
     * Pops one level for the current tab. It walks the container's child fragments from last to
     * first and pops through the first non-null one, then returns. For a child list [A, null],
     * index 1 is null, so A at index 0 is used. With no non-null child it pops the container's own
     * manager, and with no container it pops the activity's manager.
     */
    private void onBackPressed(FragmentManager fm) {
        if (fm != null) {
            Fragment frag = null;
            if (currentTab == 0) {
                frag = fm.findFragmentById(R.id.realtabcontent);
            } else if (currentTab == 1) {
                frag = fm.findFragmentById(R.id.myprofile);
            } else if (currentTab == 2) {
                frag = fm.findFragmentById(R.id.myflight);
            } else if (currentTab == 3) {
                frag = fm.findFragmentById(R.id.transitfragment);
            } else if (currentTab == 4) {
                frag = fm.findFragmentById(R.id.alertfragment);
            }

            if (frag != null) {
                FragmentManager childFm = frag.getChildFragmentManager();
                List<Fragment> fragList = childFm.getFragments();
                if (fragList != null) {
                    for (int i = 0; i < fragList.size(); i++) {
                        int tmp = (fragList.size() - (1 + i));
                        if (fragList.get(tmp) != null) {
                            // For a child fragment, getFragmentManager is the container's child
                            // manager, so one child back stack entry is popped.
                            FragmentManager childFMTmp = fragList.get(tmp)
                                    .getFragmentManager();
                            childFMTmp.popBackStack();
                            return;
                        }
                    }
                }
                frag.getFragmentManager().popBackStack();
            } else {
                fm.popBackStack();
            }

        }
    }

    /**
     * Rebuilds bgBitmaps from the six names in imageNames, each downsampled by decodeFile.
     * getIdentifier turns a name into a drawable id in this package, and a name that resolves to
     * nothing decodes to no image. Images that fail to decode are logged and left out, so the list
     * can hold fewer than six entries.
     */
    public void AddBgImageBitmap() {
        bgBitmaps = new ArrayList<Bitmap>();
        Bitmap bgBitmap;
        for (int i = 0; i < imageNames.length; i++) {
            int drawableID = getResources().getIdentifier(imageNames[i],
                    "drawable", getPackageName());
            bgBitmap = decodeFile(drawableID);
            if (decodeFile(drawableID) != null)
                bgBitmaps.add(bgBitmap);
            else
                Log.i("Bitmap", " is null");
        }
    }

    /**
     * Decodes a drawable in two passes: the first reads only its size, the second decodes pixels
     * at a power-of-two sample size. The scale doubles while both half-dimensions divided by it
     * stay above 300. For 1200x900 the halves are 600 and 450, so scale becomes 2, then 300 is not
     * above 300 and the image decodes at about 600x450. For 700x200 the half height of 100 stops
     * the loop at scale 1. Any exception gives null.
     */
    private Bitmap decodeFile(int id) {
        Bitmap bitmap = null;
        try {

            final int REQUIRED_SIZE = 300;
            // Decode image size
            BitmapFactory.Options o = new BitmapFactory.Options();
            // Only outWidth and outHeight are filled; no pixel memory is allocated and the
            // returned bitmap is null.
            o.inJustDecodeBounds = true;
            BitmapFactory.decodeResource(getResources(), id, o);
            // Find the correct scale value. It should be the power of
            // 2.
            int scale = 1;
            if (o.outWidth > REQUIRED_SIZE || o.outHeight > REQUIRED_SIZE) {
                int halfHeight = o.outHeight / 2;
                int halfWidth = o.outWidth / 2;
                while (halfHeight / scale > REQUIRED_SIZE
                        && halfWidth / scale > REQUIRED_SIZE) {
                    scale *= 2;
                }
            }

            BitmapFactory.Options o2 = new BitmapFactory.Options();
            o2.inSampleSize = scale;
            bitmap = BitmapFactory.decodeResource(getResources(), id, o2);

        } catch (Exception e) {
        }
        return bitmap;
    }

    /**
     * A static view reference, replaced by every onCreate through setTabHost and cleared when
     * the owning activity is destroyed.
     */
    private static LinearLayout tab_layout;

    /**
     * Static, so callers need no activity reference. It returns null before the first onCreate and
     * after the activity that stored the bar is destroyed.
     */
    public static LinearLayout getTabHost() {
        return tab_layout;
    }

    public void setTabHost(LinearLayout tab) {
        tab_layout = tab;
    }
}
