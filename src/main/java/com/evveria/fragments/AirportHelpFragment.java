/*
 * Builds a help menu as an expandable list of four fixed entries: contact us, special assistance,
 * rate experience and feedback. A tap on an entry opens a web page, a sub-list, a feedback form or
 * a rating screen in the realtabcontent container. onCreateView runs addWidgets, initData and
 * initUI in that order: the list view must be found and given its header, and the entries built,
 * before the adapter wraps them. mTabHost is set only through newInstance, and makevisibleTab
 * depends on it.
 */
package com.evveria.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.adobe.mobile.Analytics;
import com.galterio.cagapp.R;
import com.evveria.adapter.PassengerGuideAdapter;
import com.evveria.helpers.Helpers;
import com.evveria.model.PassengerGuideObj;

import java.util.ArrayList;
import java.util.HashMap;

public class AirportHelpFragment extends RootFragment {

    /**
     * Assigned only by newInstance; a fragment built any other way leaves it null, so
     * makevisibleTab requires the factory.
     */
    private LinearLayout mTabHost;
    private ImageView imgBack;
    private TextView txttite;
    private ImageView imgExpandListHeader;

    private ExpandableListView explistPassengerGuide;
    private ArrayList<PassengerGuideObj> list;
    private PassengerGuideAdapter adapter;
    private Context context;

    public void makevisibleTab() {
        Log.e("TabTest", "AirportFragment");
        mTabHost.setVisibility(View.VISIBLE);
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    /**
     * Stores the tab layout reference directly on the new instance rather than in the arguments
     * bundle.
     */
    public static AirportHelpFragment newInstance(LinearLayout mTabHost) {

        AirportHelpFragment fragment = new AirportHelpFragment();
        fragment.mTabHost = mTabHost;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The application context is kept for building the adapter and the header image.
        context = getActivity().getApplicationContext();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = null;
        rootView = inflater.inflate(R.layout.fragment_passengerguidelist, container, false);

        HomeFragment.ShowTabBar();
        // Order matters: addWidgets finds the list view that initUI later gives the adapter, and
        // initData fills the list the adapter wraps.
        addWidgets(rootView);
        initData();
        initUI();
        return rootView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Each entry's idx is the routing key read in onGroupClick and is separate from its list
     * position. The list holds contact (idx 0), special assistance (2), rate (3) and feedback (1),
     * so list position 3 holds idx 1.
     */
    private void initData() {

        list = new ArrayList<>();

        PassengerGuideObj contactus = new PassengerGuideObj();
        contactus.idx = 0;
        contactus.title = "Contact Us";
        contactus.title_zh = "联系我们";
        contactus.isHasChild = false;
        contactus.htmlName = "contactus";

        PassengerGuideObj feedback = new PassengerGuideObj();
        feedback.idx = 1;
        feedback.title = getString(R.string.FeedbackTitle);
        feedback.title_zh = getString(R.string.FeedbackTitle);
        feedback.isHasChild = false;
        feedback.childList = new ArrayList<>();
        feedback.htmlName = "";

        PassengerGuideObj specialassistance = new PassengerGuideObj();
        specialassistance.idx = 2;
        specialassistance.title = "Special Assistance";
        specialassistance.title_zh = "特殊帮助";
        specialassistance.isHasChild = false;

        ArrayList<PassengerGuideObj> specialassistance_childitems = new ArrayList<>();

        // isHasChild was set to false just above, so this block always runs and builds the three
        // special-assistance children.
        if (!specialassistance.isHasChild) {

            PassengerGuideObj attheairport = new PassengerGuideObj();
            attheairport.idx = 0;
            attheairport.title = "At The Airport";
            attheairport.title_zh = "在机场";
            attheairport.isHasChild = false;
            attheairport.subChildList = new ArrayList<>();
            attheairport.htmlName = "sa_airport";

            PassengerGuideObj travellingwithchildren = new PassengerGuideObj();
            travellingwithchildren.idx = 1;
            travellingwithchildren.title = "Travelling With Children";
            travellingwithchildren.title_zh = "携带儿童旅行";
            travellingwithchildren.isHasChild = false;
            travellingwithchildren.htmlName = "sa_travel";

            PassengerGuideObj airclinieassistance = new PassengerGuideObj();
            airclinieassistance.idx = 2;
            airclinieassistance.title = "Airline Assistance";
            airclinieassistance.title_zh = "航线帮助";
            airclinieassistance.isHasChild = false;
            airclinieassistance.subChildList = new ArrayList<>();
            airclinieassistance.htmlName = "sa_assistance";

            specialassistance_childitems.add(attheairport);
            specialassistance_childitems.add(travellingwithchildren);
            specialassistance_childitems.add(airclinieassistance);
        }

        // These children are not shown by expanding the group; onGroupClick passes them to
        // PassengerGuideListFragment.
        specialassistance.childList = specialassistance_childitems;

        PassengerGuideObj rateexperienes = new PassengerGuideObj();
        rateexperienes.idx = 3;
        rateexperienes.title = getString(R.string.RateChangiExpTitle);
        rateexperienes.title_zh = getString(R.string.RateChangiExpTitle);
        rateexperienes.isHasChild = false;
        rateexperienes.htmlName = "";

        // The order in which entries are added here fixes their group positions in the list.
        list.add(contactus);
        list.add(specialassistance);
        list.add(rateexperienes);
        list.add(feedback);

    }

    private void initUI() {

        adapter = new PassengerGuideAdapter(context, list);
        explistPassengerGuide.setAdapter(adapter);

        // keep only one group expanded at a time
        explistPassengerGuide.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition) {
                int count = adapter.getGroupCount();
                for (int i = 0; i < count; i++) {
                    // Every group except the one just expanded is collapsed.
                    if (i != groupPosition) {
                        explistPassengerGuide.collapseGroup(i);
                    }
                }
            }
        });

        explistPassengerGuide.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition,
                    long id) {

                // Every group click is reported to Adobe Analytics before routing.
                HashMap<String, Object> contextData = new HashMap<String, Object>();
                contextData.put("s.ever14", 1);
                contextData.put("s.prop14", 1);
                Analytics.trackAction("s.event29", contextData);

                PassengerGuideObj obj = list.get(groupPosition);
                // All four entries have isHasChild false, so every click reaches the idx routing
                // below.
                if (!obj.isHasChild) {
                    // idx 0 opens a web view with the localized contactus URL and the generic
                    // header, replacing realtabcontent. It uses "HomeFragment" as both the
                    // back-stack name and the tag.
                    if (obj.idx == 0) {
                        FragmentManager fm = getFragmentManager();
                        FragmentTransaction ft = fm.beginTransaction();
                        TemplateWebViewFragment frag = new TemplateWebViewFragment();
                        Bundle bundle = new Bundle();
                        bundle.putString("title",
                                getActivity().getResources().getString(R.string.ContactUs));
                        bundle.putString("url", local.getKeyLocalized("contactus"));
                        bundle.putInt("imgHeader", R.drawable.header_generic);
                        frag.setArguments(bundle);
                        ft.addToBackStack("HomeFragment");
                        ft.replace(R.id.realtabcontent, frag, "HomeFragment");
                        ft.commit();

                    }
                    // idx 2 opens a list screen over the special-assistance children, passing the
                    // English title and the value 2.
                    if (obj.idx == 2) {
                        ArrayList<PassengerGuideObj> arr = list.get(groupPosition).childList;
                        FragmentManager fm = getFragmentManager();
                        FragmentTransaction ft = fm.beginTransaction();
                        PassengerGuideListFragment newFrag = PassengerGuideListFragment
                                .newInstance(getActivity().getApplicationContext(), arr,
                                        obj.title, 2);
                        ft.addToBackStack("HomeFragment");
                        ft.replace(R.id.realtabcontent, newFrag, "HomeFragment");
                        ft.commit();
                    }
                    if (obj.idx == 1) {
                        FragmentManager fm = getFragmentManager();
                        FragmentTransaction ft = fm.beginTransaction();
                        FeedbackFragment newFrag = new FeedbackFragment();
                        ft.addToBackStack("HomeFragment");
                        ft.replace(R.id.realtabcontent, newFrag, "HomeFragment");
                        ft.commit();
                    }
                    if (obj.idx == 3) {
                        FragmentManager fm = getFragmentManager();
                        FragmentTransaction ft = fm.beginTransaction();
                        RateFragment newFrag = RateFragment.newInstance();
                        ft.addToBackStack("HomeFragment");
                        ft.replace(R.id.realtabcontent, newFrag, "HomeFragment");
                        ft.commit();
                    }
                }

                // Returning true marks the click as handled, so a tap never triggers the list's
                // default expand or collapse.
                return true;
            }
        });

    }

    /**
     * The header is added only on phones, and before initUI sets the adapter, which older platform
     * levels require for addHeaderView.
     */
    private void addWidgets(View rootView) {

        txttite = (TextView) rootView.findViewById(R.id.lblTopbar);
        txttite.setText(R.string.AirportHelp);

        explistPassengerGuide = (ExpandableListView) rootView
                .findViewById(R.id.explistPassengerGuide);

        if(!isTablet)
        explistPassengerGuide.addHeaderView(Helpers.createHeaderImageView(context,R.drawable.header_generic, 0) );



    }
}
