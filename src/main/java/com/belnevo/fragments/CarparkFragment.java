/*
 * Builds the car park screen. It has a tabbed pager, a toolbar stretched under the status bar, and
 * a blur layer whose opacity follows the app bar's collapse. onCreateView binds the views, sizes
 * the title bar and toolbar, and registers the scroll and tab listeners. onResume then builds a
 * new pager adapter every time, rebuilds the tabs from it, restyles them and turns off swiping.
 * Each tab selection is logged to Flurry and Adobe analytics, and FROM prefixes the Adobe path.
 * onDestroyView empties three saved car preferences.
 */
package com.belnevo.fragments;

import android.annotation.SuppressLint;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.github.mmin18.widget.RealtimeBlurView;
import com.belnevo.R;
import com.belnevo.adapters.CarparkPagerAdapter;
import com.belnevo.helpers.AdobeHelper;
import com.belnevo.helpers.FlurryHelper;
import com.belnevo.helpers.Helpers;
import com.belnevo.helpers.Prefs;
import com.belnevo.views.NonSwipeableViewPager;

import java.util.HashMap;

import timber.log.Timber;

public class CarparkFragment extends RootFragment {

    public CarparkFragment() {
    }

    /**
     * Lint warns about fragment constructors that take arguments. If the system recreates this
     * fragment, it uses the empty constructor, so FROM stays "".
     */
    @SuppressLint("ValidFragment")
    public CarparkFragment(String from) {
        this.FROM = from;

    }

    private View view;
    /**
     * Set by the tab listener and read back right away to look up the selected tab's text.
     */
    private int mCurrentTab = 0;
    /**
     * Prefixes the Adobe path in the tab listener. A tab "Find My Car" with FROM "X" logs "X:Find
     * My Car".
     */
    private String FROM = "";

    @BindView(R.id.toolbarView)
    Toolbar toolbarView;

    @BindView(R.id.blurView)
    RealtimeBlurView blurView;

    @BindView(R.id.tabLayoutCarpark)
    TabLayout tabLayoutCarpark;
    @BindView(R.id.appBar)
    AppBarLayout appBar;
    @BindView(R.id.titleBar)
    View titleBar;
    @BindView(R.id.pagerCarpark)
    NonSwipeableViewPager pagerCarpark;
    CarparkPagerAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.carpark_main_fragment, container, false);

        ButterKnife.bind(this, view);

        // The toolbar background is transparent, so the blur view behind it shows through.
        setCustomToolbarWithWhiteText(view, local.getNameLocalized("CAR PARK"), ContextCompat.getColor(getContext(), R.color.transparent));

        int statusBarHeight = Helpers.getStatusBarHeight(getActivity());


        // The top margin equal to the status bar height moves the title bar down, clear of the
        // status bar.
        FrameLayout.LayoutParams rlp = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);

        rlp.setMargins(0, statusBarHeight, 0, 0);

        titleBar.setLayoutParams(rlp);

        ViewGroup.LayoutParams params = toolbarView.getLayoutParams();
        // The toolbar grows by the status bar height, so its background also covers the strip
        // under the status bar. For example, 50dp at 3x density is 150px, plus a 72px status bar
        // gives 222px.
        params.height = Helpers.convertDpToPixel(50) + statusBarHeight; //50 is toolbar height
        toolbarView.setLayoutParams(params);

        appBar.addOnOffsetChangedListener((appBarLayout, verticalOffset) -> {
            // getY is 0 when the bar is expanded and goes negative as it scrolls up, so the ratio
            // runs from 0 down to -1. For example, y -100 over a range of 200 gives -0.5, and the
            // blur gets alpha 0.5.
            float alpha = appBarLayout.getY() / (float) appBar.getTotalScrollRange();
            blurView.setAlpha(-1 * alpha);
        });


        tabLayoutCarpark.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                mCurrentTab = tab.getPosition();
                Timber.d("May >> tab position " + tab.getPosition());
                HashMap<String, String> mContent = new HashMap<>();
                // getText returns the tab's own text, which setupWithViewPager took from the
                // adapter. It is not the custom view label set in setCustomFont.
                mContent.put("tab_name", tabLayoutCarpark.getTabAt(mCurrentTab).getText().toString());
                FlurryHelper.sendFlurryEvent("Carpark_Tab_Changed", mContent);
                Timber.d("Carpark_Tab_Changed", mContent.toString());

                // Converts the tab text to title case for Adobe, so "FIND MY CAR" becomes "Find My
                // Car".
                String stateEvent = capitalizeText(tabLayoutCarpark.getTabAt(mCurrentTab).getText().toString());

                AdobeHelper.AddStateActionAA(stateEvent, "belneVo", FROM + ":" + stateEvent, "Car Park");
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }

            // Lowercases the trimmed text, splits it on runs of whitespace, uppercases the first
            // letter of each word and joins the words with single spaces. An empty or all-blank
            // string gives one "" token, so the method returns "".
            public String capitalizeText(String string) {
                String temp = "";
                for (String retval : string.trim().toLowerCase().split("\\s+")) {
                    if (retval.equals("")) {
                        return temp;
                    }
                    temp += retval.substring(0, 1).toUpperCase() + retval.substring(1) + " ";
                }
                return temp.trim();
            }
        });


        return view;
    }

    /**
     * Replaces each tab's view with a TextView styled in Lato at 12sp and gray. Tabs 0 to 2 get
     * localized uppercase labels; any later tab keeps the layout's own text. The tabs must already
     * exist, so this runs after setupWithViewPager.
     */
    public void setCustomFont() {

        ViewGroup vg = (ViewGroup) tabLayoutCarpark.getChildAt(0);
        int tabsCount = tabLayoutCarpark.getTabCount();

        // The font is loaded from assets again on every call, that is, on every resume.
        Typeface face = Typeface.createFromAsset(context.getAssets(), "fonts/Lato-Regular.ttf");

        for (int j = 0; j < tabsCount; j++) {

            LayoutInflater mInflater = LayoutInflater.from(getActivity());
            View v = mInflater.inflate(R.layout.tab_text, null);

            TextView tabTextView = (TextView) v;
            tabTextView.setTypeface(face);
            tabTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            tabTextView.setTextColor(ContextCompat.getColor(context, R.color.gray_88));
            tabTextView.setSingleLine(true);

            // setLetterSpacing exists only from API 21, so older devices keep the default spacing.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                tabTextView.setLetterSpacing(Float.parseFloat("0.15"));
            }

            switch (j) {
                case 0:
                    tabTextView.setText(local.getNameLocalized("AVAILABILITY").toUpperCase());
                    break;
                case 1:
                    tabTextView.setText(local.getNameLocalized("CALCULATOR").toUpperCase());
                    break;
                case 2:
                    tabTextView.setText(local.getNameLocalized("FIND MY CAR").toUpperCase());
                    break;
            }


            tabLayoutCarpark.getTabAt(j).setCustomView(tabTextView);

        }

        // Tab 0 gets the darker color, marking it as the first selected tab. The other tabs keep
        // gray_88.
        TextView tabTxtView = (TextView) tabLayoutCarpark.getTabAt(0).getCustomView();
        tabTxtView.setTextColor(ContextCompat.getColor(context, R.color.gray_11));
    }

    @Override
    public boolean onBackPressed() {
        return super.onBackPressed();
    }


    @Override
    public void onResume() {
        super.onResume();
        // A new adapter is made on each resume, using the child fragment manager so the pages are
        // tied to this fragment.
        adapter = new CarparkPagerAdapter(getActivity(), getChildFragmentManager());
        pagerCarpark.setAdapter(adapter);
        tabLayoutCarpark.setupWithViewPager(pagerCarpark);
        // setupWithViewPager made the tabs anew from the adapter, so they are styled after it.
        setCustomFont();
        pagerCarpark.setSwipeable(false);
        pagerCarpark.beginFakeDrag();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // The saved car list, car data and location are reset to "" each time this view is
        // destroyed, which also happens when it is replaced on the back stack.
        Prefs.setCarListData("");
        Prefs.setCarData("");
        Prefs.setCarLocation("");

    }

}
