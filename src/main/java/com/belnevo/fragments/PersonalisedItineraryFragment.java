/*
 * Shows a tabbed pager of itinerary list pages, one tab per entry in
 * HomeActivity.dynamicItineraryItemList, with a continue button that swaps in the consolidate
 * fragment. In onCreate it reads a locally stored JSON file and passes the text straight to the
 * nested listener, which parses it into the static list. That list and selectedPI are static, so
 * every instance of this fragment shares them. onCreateView binds the views, may show a tutorial,
 * moves the title bar below the status bar and builds the pager, and onDestroyView releases the
 * bindings.
 */
package com.belnevo.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.belnevo.PrefDB;
import com.belnevo.R;
import com.belnevo.activities.HomeActivity;
import com.belnevo.activities.RootActivity;
import com.belnevo.helpers.FileReadWriteHelper;
import com.belnevo.helpers.Helpers;
import com.belnevo.helpers.Prefs;
import com.belnevo.helpers.ShopHelper;
import com.belnevo.wshelper.WSListener;
import com.ogaclejapan.smarttablayout.SmartTabLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;

import timber.log.Timber;

public class PersonalisedItineraryFragment extends RootFragment {

    /**
     * Parsed itinerary rows; each onCreate assigns a new list, so a newer instance replaces the
     * data that an older one filled.
     */
    static public ArrayList<HashMap<String, String>> list;
    /**
     * Static, so it is shared by all instances and outlives any one of them.
     */
    static public ArrayList<HashMap<String, String>> selectedPI =new ArrayList();

    WSListenerImpl impl;
    PrefDB prefDB;

    @BindView(R.id.viewpager) ViewPager viewPager;
    @BindView(R.id.PI_tab) SmartTabLayout tabLayout;
    @BindView(R.id.titleBar) View titleBar;

    private Unbinder unbinder;

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The empty list is assigned before parsing, so if the JSON fails to parse, list stays
        // empty instead of keeping a previous instance's rows.
        list = new ArrayList<HashMap<String, String>>();

        impl = new WSListenerImpl(getContext());

        // The file is read synchronously and handed directly to the listener callback with no
        // request made, so list is already filled before onCreateView runs.
        String content = FileReadWriteHelper.readAutoUpdateFile("personalised_itineraries.json");
        impl.onGetPersonalisedItineraryList(content);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_personalised_itinerary, container, false);
        unbinder = ButterKnife.bind(this, v);

        // The tutorial appears only while the preference flag is set; the cast requires the host
        // activity to be a RootActivity.
        if (Prefs.getPrefTutoCustomisedItinerary()) {
            ((RootActivity) getActivity()).showTuto("customised_itinerary");
        }

        // The title bar gets a top margin equal to the status bar height, e.g. a 72 px status bar
        // gives a 72 px margin.
        int SBHeight = Helpers.getStatusBarHeight(getActivity());

        FrameLayout.LayoutParams frameParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        frameParams.setMargins(0, SBHeight, 0, 0);
        titleBar.setLayoutParams(frameParams);

        // The localized title is upper-cased with the device's default locale and shown over a
        // transparent toolbar background.
        setCustomToolbarWithWhiteText(v, local.getNameLocalized("Customised Itinerary").toUpperCase(Locale.getDefault()), ContextCompat.getColor(getContext(), R.color.transparent));

        setupViewPager(viewPager);
        // The tab strip reads its count and titles from the pager's adapter, so it must be
        // attached after setupViewPager has set that adapter.
        tabLayout.setViewPager(viewPager);

        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The null check and reset make a second onDestroyView harmless, because the binding's
        // unbind throws if it has already been cleared.
        if (unbinder != null) {
            unbinder.unbind();
            unbinder = null;
        }
    }



    /**
     * Adds one page per dynamic itinerary item. The page receives the plain "description" value,
     * while its tab title uses the key returned by local.getKeyLocalized("description").
     */
    private void setupViewPager(ViewPager viewPager) {
        ViewPagerAdapter adapter = new ViewPagerAdapter(getChildFragmentManager());


        for (HashMap<String, String> data : HomeActivity.dynamicItineraryItemList) {
            // Both description lookups call toString, so an item missing either key throws
            // NullPointerException here.
            Timber.d("NayChi : DI menu desc = "+data.get("description").toString());
            adapter.addFragment(ItineraryListFragment.getInstance(this, data.get("description").toString()), data.get(local.getKeyLocalized("description")).toString());
        }

        // If the item list is empty, the adapter's count is zero and the pager shows no pages.
        viewPager.setAdapter(adapter);
    }

    /**
     * Replaces the content of R.id.frameLayout without adding to the back stack, so Back does not
     * return to this screen.
     */
    @OnClick(R.id.btnContinue)
    void btnContinueOnClick(View v) {
        PersonalisedItineraryConsolidateFragment frag = new PersonalisedItineraryConsolidateFragment();

        FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.replace(R.id.frameLayout, frag);
        ft.commit();
    }

    /**
     * Pages and their titles sit in two parallel lists indexed by position; addFragment is the
     * only writer and keeps both lists the same length.
     */
    private class ViewPagerAdapter extends FragmentPagerAdapter {

        List<Fragment> fragmentList = new ArrayList<>();
        List<String> fragmentTitles = new ArrayList<>();

        public ViewPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public Fragment getItem(int position) {
            return fragmentList.get(position);
        }

        @Override
        public int getCount() {
            return fragmentList.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return fragmentTitles.get(position);
        }

        public void addFragment(Fragment fragment, String title) {
            fragmentList.add(fragment);
            fragmentTitles.add(title);
        }
    }

    private class WSListenerImpl extends WSListener {

        public WSListenerImpl(Context context) {
            super(context);
        }

        @Override
        public void onGetPersonalisedItineraryList(String content) {
            super.onGetPersonalisedItineraryList(content);
            JSONArray arr = null;
            try {

                Timber.d("May: onGetPersonalisedItineraryList >> %s", content);

                arr = new JSONArray(content);
                // On JSONException the stack trace is printed and list keeps the empty list
                // assigned in onCreate.
                list = ShopHelper.getPIItemList(arr);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        /**
         * Errors are only logged by code; nothing is shown to the user and list is left as it is.
         */
        @Override
        public void onWSError(String errorCode, String error) {
            Timber.d("May: error: %s", errorCode);
        }

        @Override
        public void onWSError(String errorCode, String error, String reason, String module) {
            Timber.d("May: error: %s", errorCode);
        }
    }
}
