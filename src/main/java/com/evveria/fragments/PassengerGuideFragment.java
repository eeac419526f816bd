/*
 * Shows a passenger guide menu in one of two layouts, and picks the layout by whether the inflated
 * view contains a detail container. In the two-pane layout, six category rows drive a detail area.
 * Transit and Travel Advisory swap a fragment into the detail container. The other four load a
 * prebuilt section list into one ListView, and the adapter's data and the shared list field are
 * swapped together. In the single-pane layout, initData builds one two-level tree behind an
 * animated expandable list that keeps at most one group open. Leaf entries open a web view
 * fragment by html name, entries with their own children open a list fragment, and list taps are
 * reported to Adobe Analytics. The mode flag must be set before addWidgets and the data builders
 * run, and initUI runs last because it reads the views and the list they filled.
 */
package com.evveria.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.adobe.mobile.Analytics;
import com.galterio.cagapp.R;
import com.evveria.adapter.PassengerGuideAdapterAnim;
import com.evveria.adapter.PassengerGuideListAdapter;
import com.belnevo.helpers.FlurryHelper;
import com.evveria.helpers.Helpers;
import com.evveria.model.PassengerGuideObj;
import com.evveria.views.AnimatedExpandableListView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Serves as its own click listener for the six category rows, but only the two-pane path registers
 * it, so onClick never runs in single-pane mode.
 */
@SuppressWarnings("ResourceType")
public class PassengerGuideFragment extends RootFragment implements
        View.OnClickListener {
    private ImageView imgBack;
    /**
     * These rows are found and wired only in two-pane mode and stay null in single-pane mode.
     * onClick sets the background on all six every time, so each must be present in the two-pane
     * layout.
     */
    private LinearLayout layoutTransit, layoutDeparting, layoutArriving,
            layoutTransportOpt, layoutTravelAdv, layoutSpecialAssit;
    /**
     * Set to true only when the inflated layout has passenger_detail_container and never set back
     * to false. A fresh instance starts false, so each onCreateView decides the mode again from
     * the layout.
     */
    private boolean mTwoPane;

    /**
     * Two-pane adapter. It is created once over whatever list holds at initUI time, and showList
     * later replaces its data through setData instead of creating a new adapter.
     */
    private PassengerGuideListAdapter listAdapter;
    /**
     * Single-pane adapter over the initData tree. Its group count bounds the loop that collapses
     * the other groups when one expands.
     */
    private PassengerGuideAdapterAnim adapter;
    private ListView listPassengerGuide;
    private AnimatedExpandableListView explistPassengerGuide;
    private TextView txttitle;
    /**
     * The four section lists are built only in two-pane mode and kept, so showList can switch
     * sections without building them again.
     */
    private ArrayList<PassengerGuideObj> listDeparting;
    private ArrayList<PassengerGuideObj> listArriving;
    private ArrayList<PassengerGuideObj> listTransportOpt;
    private ArrayList<PassengerGuideObj> listSpecialAssit;
    /**
     * The entries that the click handlers index by position. The two-pane handler reads this field
     * when the tap happens, so it must always be the same list that the visible adapter shows, or
     * a tapped row would resolve to a different entry.
     */
    private ArrayList<PassengerGuideObj> list;

    private FrameLayout detailContainer;
    private ImageView imgExpandListHeader;

    /**
     * Application context captured in onCreate. The single-pane adapter and the header image view
     * are built with it.
     */
    private Context context;

    /**
     * Fragments need a public no-argument constructor, because the framework calls it when it
     * recreates the fragment.
     */
    public PassengerGuideFragment() {
    }

    public void onResume() {
        super.onResume();
    }

    /**
     * Passes no arguments bundle. Everything the fragment shows is rebuilt in onCreateView.
     */
    public static PassengerGuideFragment newInstance() {
        return new PassengerGuideFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getActivity() is attached by the time onCreate runs, so it is not null here. The stored
        // value is the application context, which is not tied to this activity's lifecycle.
        context = getActivity().getApplicationContext();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.fragment_passengerguide,
                container, false);

        // Only the two-pane layout variant holds a detail container, so finding one is how the
        // mode is chosen. A layout without it leaves mTwoPane false.
        if (rootView.findViewById(R.id.passenger_detail_container) != null) {
            mTwoPane = true;
        }

        // addWidgets branches on mTwoPane, so it has to run after the check above, or it would
        // look up the wrong list view.
        addWidgets(rootView);
        if (mTwoPane) {
            // Each category row gets this fragment as its click listener, and onClick tells the
            // rows apart by view id.
            layoutDeparting = (LinearLayout) rootView
                    .findViewById(R.id.layoutDeparting);
            layoutDeparting.setOnClickListener(this);
            layoutArriving = (LinearLayout) rootView
                    .findViewById(R.id.layoutArriving);
            layoutArriving.setOnClickListener(this);
            layoutTransit = (LinearLayout) rootView
                    .findViewById(R.id.layoutTransit);
            layoutTransit.setOnClickListener(this);
            layoutTransportOpt = (LinearLayout) rootView
                    .findViewById(R.id.layoutTransportOptions);
            layoutTransportOpt.setOnClickListener(this);
            layoutTravelAdv = (LinearLayout) rootView
                    .findViewById(R.id.layoutTravelAdvisory);
            layoutTravelAdv.setOnClickListener(this);
            layoutSpecialAssit = (LinearLayout) rootView
                    .findViewById(R.id.layoutSpecialAssistance);
            layoutSpecialAssit.setOnClickListener(this);

            // The detail container is the same view whose presence selected two-pane mode, so this
            // lookup cannot return null here.
            detailContainer = (FrameLayout) rootView
                    .findViewById(R.id.passenger_detail_container);

            // init list
            initDepartingList();
            // The section lists are built up front, so a later tap only swaps references. list
            // starts empty, so the two-pane adapter made in initUI shows no rows until a section
            // is picked.
            initArrivingList();
            initTransportOptionsList();
            initSpecialAssistanceList();
            list = new ArrayList<PassengerGuideObj>();
            // Transit is the first detail shown. showTransit hides listPassengerGuide, which
            // addWidgets has already found, so this call must stay after addWidgets.
            showTransit();
        } else
            initData();
        // initUI runs last because both of its branches bind an adapter to list and to a view that
        // must already exist.
        initUI();

        return rootView;
    }

    @Override
    public void onClick(View view) {
        // Each case first changes the detail area and then marks only the tapped row with
        // layout_round. The other five get resource 0, which removes their background. For
        // example, tapping Arriving calls showList(2), which loads the four arriving rows, and
        // leaves only that row highlighted.
        switch (view.getId()) {
            case R.id.layoutTransit:
                showTransit();
                layoutTransit.setBackgroundResource(R.drawable.layout_round);
                layoutDeparting.setBackgroundResource(0);
                layoutArriving.setBackgroundResource(0);
                layoutTransportOpt.setBackgroundResource(0);
                layoutTravelAdv.setBackgroundResource(0);
                layoutSpecialAssit.setBackgroundResource(0);
                break;
            case R.id.layoutDeparting:
                // showList takes the codes 1, 2, 3 and 5. Transit and Travel Advisory do not use
                // the ListView, so they have their own methods and there is no code 4.
                showList(1);
                layoutTransit.setBackgroundResource(0);
                layoutDeparting.setBackgroundResource(R.drawable.layout_round);
                layoutArriving.setBackgroundResource(0);
                layoutTransportOpt.setBackgroundResource(0);
                layoutTravelAdv.setBackgroundResource(0);
                layoutSpecialAssit.setBackgroundResource(0);
                break;
            case R.id.layoutArriving:
                showList(2);
                layoutTransit.setBackgroundResource(0);
                layoutDeparting.setBackgroundResource(0);
                layoutArriving.setBackgroundResource(R.drawable.layout_round);
                layoutTransportOpt.setBackgroundResource(0);
                layoutTravelAdv.setBackgroundResource(0);
                layoutSpecialAssit.setBackgroundResource(0);
                break;
            case R.id.layoutTransportOptions:
                showList(3);
                layoutTransit.setBackgroundResource(0);
                layoutDeparting.setBackgroundResource(0);
                layoutArriving.setBackgroundResource(0);
                layoutTransportOpt.setBackgroundResource(R.drawable.layout_round);
                layoutTravelAdv.setBackgroundResource(0);
                layoutSpecialAssit.setBackgroundResource(0);
                break;
            case R.id.layoutTravelAdvisory:
                showTravelAdvisory();
                layoutTransit.setBackgroundResource(0);
                layoutDeparting.setBackgroundResource(0);
                layoutArriving.setBackgroundResource(0);
                layoutTransportOpt.setBackgroundResource(0);
                layoutTravelAdv.setBackgroundResource(R.drawable.layout_round);
                layoutSpecialAssit.setBackgroundResource(0);
                break;
            case R.id.layoutSpecialAssistance:
                showList(5);
                layoutTransit.setBackgroundResource(0);
                layoutDeparting.setBackgroundResource(0);
                layoutArriving.setBackgroundResource(0);
                layoutTransportOpt.setBackgroundResource(0);
                layoutTravelAdv.setBackgroundResource(0);
                layoutSpecialAssit.setBackgroundResource(R.drawable.layout_round);
                break;
        }
    }

    /**
     * Nothing of this fragment's own is saved. A recreated two-pane view starts again at Transit,
     * whichever section was chosen before.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    // Data

    private void initData() {
        // Builds the single-pane tree of six groups. Leaf groups carry an html name, and groups
        // with children carry a child list whose entries may hold their own subChildList. The idx
        // values are not the group positions: the add order at the end gives Transit position 0
        // (idx 4), Departing 1 (idx 2), Arriving 2 (idx 3), Transport 3 (idx 1), Travel 4 (idx 0)
        // and Special 5 (idx 5). The group click handler branches on idx, not on position.
        list = new ArrayList<PassengerGuideObj>();
        // Travel Advisory
        PassengerGuideObj travelObj = new PassengerGuideObj();
        // idx 0 on a group without children is what makes the group click handler open a
        // PassengerGuideDetailFragment instead of a web view.
        travelObj.idx = 0;
        travelObj.title = getString(R.string.TravelAdvisory);
        travelObj.isHasChild = false;
        // A leaf group still gets an empty child list rather than none.
        travelObj.childList = new ArrayList<PassengerGuideObj>();
        // Transport Options
        PassengerGuideObj transportObj = new PassengerGuideObj();
        transportObj.idx = 1;
        transportObj.title = getString(R.string.TransportOptions);
        transportObj.isHasChild = true;
        ArrayList<PassengerGuideObj> transportChildList = new ArrayList<PassengerGuideObj>();
        // isHasChild is set to true just above, so this block always runs. The same holds for the
        // other guarded blocks in this method.
        if (transportObj.isHasChild) {
            // Public Transport
            PassengerGuideObj publicTransportObj = new PassengerGuideObj();
            publicTransportObj.idx = 0;
            // Sub-entries are built by GetChildObj from the same three strings that the two-pane
            // lists assign by hand to title, title_zh and htmlName.
            publicTransportObj.title = local.getNameLocalized("Public transport");
            publicTransportObj.isHasChild = true;
            publicTransportObj.subChildList = new ArrayList<PassengerGuideObj>();
            publicTransportObj.subChildList.add(publicTransportObj.GetChildObj("Train", "火车", "transport_train"));
            publicTransportObj.subChildList.add(publicTransportObj.GetChildObj("Bus", "巴士", "transport_bus"));
            publicTransportObj.subChildList.add(publicTransportObj.GetChildObj("Taxi", "计程车", "transport_taxi"));
            publicTransportObj.subChildList.add(publicTransportObj.GetChildObj("Limousine Taxi", "豪华的士", "transport_limousinetaxi"));
            // Transfer Between Terminals
            PassengerGuideObj transferObj = new PassengerGuideObj();
            transferObj.idx = 1;
            transferObj.title = local.getNameLocalized("Transfer Between Terminals");
            transferObj.isHasChild = true;
            transferObj.subChildList = new ArrayList<PassengerGuideObj>();
            transferObj.subChildList.add(transferObj.GetChildObj("Skytrain", "高架轻轨列车", "transport_skytrain"));
            transferObj.subChildList.add(transferObj.GetChildObj("By Foot", "步行", "transport_foot"));
            transferObj.subChildList.add(transferObj.GetChildObj("Terminal 4 Shuttle", "Terminal 4 Shuttle", "transport_t4shuttle"));
            // Rental Services
            PassengerGuideObj rentalObj = new PassengerGuideObj();
            rentalObj.idx = 2;
            rentalObj.title = local.getNameLocalized("Rental Services");
            rentalObj.isHasChild = false;
            // A child without its own children carries htmlName instead of a subChildList. The
            // child click handler passes htmlName to the web view as its url.
            rentalObj.htmlName = "transport_carrental";
            // Shuttle Services
            PassengerGuideObj shuttleObj = new PassengerGuideObj();
            shuttleObj.idx = 3;
            shuttleObj.title = local.getNameLocalized("Shuttle Services");
            shuttleObj.isHasChild = true;
            shuttleObj.subChildList = new ArrayList<PassengerGuideObj>();
            // These three sub-entries get an empty string as their second title.
            shuttleObj.subChildList.add(shuttleObj.GetChildObj("Airport shuttle", "", "transport_freeshuttle"));
            shuttleObj.subChildList.add(shuttleObj.GetChildObj("Free Shuttle - Changi Business Park", "", "transport_freeshuttle_cbp"));
            shuttleObj.subChildList.add(shuttleObj.GetChildObj("Shuttle Service to Tanah Merah Ferry Terminal (TMFT)", "", "transport_freeshuttle_tmft"));
            // Coach To Johor Bahru
            PassengerGuideObj coachObj = new PassengerGuideObj();
            coachObj.idx = 4;
            coachObj.title = local.getNameLocalized("Coach to Johor Bahru");
            coachObj.isHasChild = false;
            coachObj.htmlName = "transport_coach";
            // Airport Parking
            PassengerGuideObj parkingObj = new PassengerGuideObj();
            parkingObj.idx = 5;
            parkingObj.title = local.getNameLocalized("Airport Parking");
            parkingObj.isHasChild = false;
            parkingObj.htmlName = "transport_parking";
            // The add order, not idx, decides the child positions: public transport 0, parking 1,
            // transfer 2, rental 3, shuttle 4, coach 5. The child click handler never reads a
            // child's idx.
            transportChildList.add(publicTransportObj);
            transportChildList.add(parkingObj);
            transportChildList.add(transferObj);
            transportChildList.add(rentalObj);
            transportChildList.add(shuttleObj);
            transportChildList.add(coachObj);
        }
        transportObj.childList = transportChildList;
        // Departing
        PassengerGuideObj departingObj = new PassengerGuideObj();
        departingObj.idx = 2;
        departingObj.title = local.getNameLocalized("Departing");
        // Departing has four children. Pre-flight Check, Security and Immigration open sub-lists,
        // and Check-in & Baggage drop opens a web view.
        departingObj.isHasChild = true;
        ArrayList<PassengerGuideObj> departChildList = new ArrayList<PassengerGuideObj>();
        if (departingObj.isHasChild) {
            // Pre flight Check
            PassengerGuideObj preFlightObj = new PassengerGuideObj();
            preFlightObj.idx = 0;
            preFlightObj.title = local.getNameLocalized("Pre-flight Check");
            preFlightObj.isHasChild = true;
            preFlightObj.subChildList = new ArrayList<PassengerGuideObj>();
            preFlightObj.subChildList.add(preFlightObj.GetChildObj("Check-in procedures", "登机手续", "departing_checkin"));
            preFlightObj.subChildList.add(preFlightObj.GetChildObj("Online Duty Free shopping", "在线免税购物", "departing_dutyfree"));
            preFlightObj.subChildList.add(preFlightObj.GetChildObj("Overseas WiFi router", "海外WiFi路由器", "departing_wifi"));
            preFlightObj.subChildList.add(preFlightObj.GetChildObj("Worldwide shipping", "全球航运", "departing_shipping"));
            preFlightObj.subChildList.add(preFlightObj.GetChildObj("FAQ", "常见问题解答", "departing_faq"));
            // Checkin & baggage drop
            PassengerGuideObj baggageDropObj = new PassengerGuideObj();
            baggageDropObj.idx = 1;
            baggageDropObj.title = local.getNameLocalized("Check-in & Baggage drop");
            baggageDropObj.isHasChild = false;
            baggageDropObj.htmlName = "departing_baggagedrop";
            // Security
            PassengerGuideObj securityObj = new PassengerGuideObj();
            securityObj.idx = 2;
            securityObj.title = local.getNameLocalized("Security");
            securityObj.isHasChild = true;
            securityObj.subChildList = new ArrayList<PassengerGuideObj>();
            securityObj.subChildList.add(securityObj.GetChildObj("Security screening", "安检", "security_screening"));
            securityObj.subChildList.add(securityObj.GetChildObj("Baggage restrictions", "行李限制", "security_baggagerestrictions"));
            securityObj.subChildList.add(securityObj.GetChildObj("Liquids, Aerosols & Gels", "液体、摩丝和发胶", "security_lag"));
            // Immigration & Customs
            PassengerGuideObj immigrationObj = new PassengerGuideObj();
            immigrationObj.idx = 4;
            immigrationObj.title = local.getNameLocalized("Immigration & customs");
            immigrationObj.isHasChild = true;
            immigrationObj.subChildList = new ArrayList<PassengerGuideObj>();
            immigrationObj.subChildList.add(securityObj.GetChildObj("GST refund", "退税", "immigration_gst"));
            immigrationObj.subChildList.add(securityObj.GetChildObj("Automated clearance system", "自动通关系统", "immigration_acs"));
            immigrationObj.subChildList.add(securityObj.GetChildObj("Reporting cash", "申报现金", "immigration_reportingcash"));
            // Child positions under Departing follow this order, so child 0 is Pre-flight Check
            // even though Immigration carries idx 4 at position 3.
            departChildList.add(preFlightObj);
            departChildList.add(baggageDropObj);
            departChildList.add(securityObj);
            departChildList.add(immigrationObj);
        }
        departingObj.childList = departChildList;
        // Arriving
        PassengerGuideObj arrivingObj = new PassengerGuideObj();
        arrivingObj.idx = 3;
        arrivingObj.title = local.getNameLocalized("Arriving");
        // Arriving has four children. The middle two have sub-lists, and the first and last are
        // leaves with their own html names.
        arrivingObj.isHasChild = true;
        ArrayList<PassengerGuideObj> arrivingChildList = new ArrayList<PassengerGuideObj>();
        if (arrivingObj.isHasChild) {
            // Arriving > Tip for Smooth Arrival
            PassengerGuideObj tipsObj = new PassengerGuideObj();
            tipsObj.idx = 0;
            tipsObj.title = local.getNameLocalized("Tips For a Smooth Arrival");
            tipsObj.isHasChild = false;
            tipsObj.htmlName = "arriving_tips";
            // Arriving > Immigration & Customs
            PassengerGuideObj arrivingImmigrationObj = new PassengerGuideObj();
            arrivingImmigrationObj.idx = 1;
            arrivingImmigrationObj.title = local.getNameLocalized("Immigration & customs");
            arrivingImmigrationObj.isHasChild = true;
            arrivingImmigrationObj.subChildList = new ArrayList<PassengerGuideObj>();
            arrivingImmigrationObj.subChildList.add(arrivingImmigrationObj.GetChildObj("Visa Requirements", "签证要求", "arriving_visa"));
            arrivingImmigrationObj.subChildList.add(arrivingImmigrationObj.GetChildObj("Immigration Procedures", "入境程序", "arriving_immigration"));
            arrivingImmigrationObj.subChildList.add(arrivingImmigrationObj.GetChildObj("Automated clearance system", "自动通关系统", "arriving_acs"));
            arrivingImmigrationObj.subChildList.add(arrivingImmigrationObj.GetChildObj("Dutiable Goods & Items", "应税商品与物品", "arriving_goods"));
            arrivingImmigrationObj.subChildList.add(arrivingImmigrationObj.GetChildObj("Prohibited & controlled items", "禁止和受限物品", "arriving_prohibited"));
            // Arriving > Arrival services
            PassengerGuideObj arrivalServicesObj = new PassengerGuideObj();
            arrivalServicesObj.idx = 2;
            arrivalServicesObj.title = local.getNameLocalized("Arrival Services");
            arrivalServicesObj.isHasChild = true;
            arrivalServicesObj.subChildList = new ArrayList<PassengerGuideObj>();
            arrivalServicesObj.subChildList.add(arrivalServicesObj.GetChildObj("Hotel Services", "酒店服务", "arriving_hotel"));
            arrivalServicesObj.subChildList.add(arrivalServicesObj.GetChildObj("Local SIM Card Purchase", "当地SIM卡购买", "arriving_localsim"));
            arrivalServicesObj.subChildList.add(arrivalServicesObj.GetChildObj("Singapore WiFi Router", "新加坡WiFi路由器", "arriving_wifi"));
            arrivalServicesObj.subChildList.add(arrivalServicesObj.GetChildObj("Local Attractions", "当地景点", "arriving_attractions"));
            arrivalServicesObj.subChildList.add(arrivalServicesObj.GetChildObj("Pay-per-use Lounges", "付费贵宾室", "arriving_lounge"));
            // Arriving > Baggage Services
            PassengerGuideObj baggageServicesObj = new PassengerGuideObj();
            baggageServicesObj.idx = 3;
            baggageServicesObj.title = local.getNameLocalized("Baggage Services");
            baggageServicesObj.isHasChild = false;
            baggageServicesObj.htmlName = "arriving_baggage";
            // Order gives tips 0, immigration 1, arrival services 2 and baggage 3 as child
            // positions under the Arriving group.
            arrivingChildList.add(tipsObj);
            arrivingChildList.add(arrivingImmigrationObj);
            arrivingChildList.add(arrivalServicesObj);
            arrivingChildList.add(baggageServicesObj);
        }
        arrivingObj.childList = arrivingChildList;

        // Transit
        PassengerGuideObj transitObj = new PassengerGuideObj();
        // idx 4 on this leaf group sends a group tap to MyNearByFragment instead of to a web view
        // or a detail fragment.
        transitObj.idx = 4;
        transitObj.title = local.getNameLocalized("Transit");
        transitObj.isHasChild = false;
        // Transit has no children, so a group tap never expands it. The handler routes it by idx.
        transitObj.childList = new ArrayList<PassengerGuideObj>();

        //Special Assistance
        PassengerGuideObj specialObj = new PassengerGuideObj();
        // idx 5 together with isHasChild makes a group tap open a separate list fragment of these
        // children instead of expanding the group in place.
        specialObj.idx = 5;
        specialObj.title = local.getNameLocalized("Special Assistance");
        specialObj.isHasChild = true;
        ArrayList<PassengerGuideObj> specialChildList = new ArrayList<PassengerGuideObj>();
        if (specialObj.isHasChild) {
            //special_childs_special 1
            PassengerGuideObj specialAirportObj = new PassengerGuideObj();
            specialAirportObj.idx = 1;
            // These titles are assigned directly, with title_zh set alongside, rather than passed
            // through local.getNameLocalized.
            specialAirportObj.title = "At The Airport";
            specialAirportObj.title_zh = "在机场";
            specialAirportObj.isHasChild = false;
            specialAirportObj.htmlName = "sa_airport";
            //special_childs_special 2
            PassengerGuideObj specialChildrenObj = new PassengerGuideObj();
            specialChildrenObj.idx = 2;
            specialChildrenObj.title = "Travelling With Children";
            specialChildrenObj.title_zh = "携带儿童旅行";
            specialChildrenObj.isHasChild = false;
            specialChildrenObj.htmlName = "sa_travel";
            //special_childs_special 3
            PassengerGuideObj specialAirlineObj = new PassengerGuideObj();
            specialAirlineObj.idx = 3;
            specialAirlineObj.title = "Airline Assistance";
            specialAirlineObj.title_zh = "航线帮助";
            specialAirlineObj.isHasChild = false;
            specialAirlineObj.htmlName = "sa_assistance";
            specialChildList.add(specialAirportObj);
            specialChildList.add(specialChildrenObj);
            specialChildList.add(specialAirlineObj);
        }
        specialObj.childList = specialChildList;
        // ADD
        list.add(transitObj);
        list.add(departingObj);
        list.add(arrivingObj);
        list.add(transportObj);
        list.add(travelObj);
        list.add(specialObj);
    }

    // UI
    private void initUI() {

        // Two-pane branch: one plain ListView whose rows are the entries of the current section.
        if (mTwoPane) {

            // At this point list is the empty list from onCreateView, so the adapter starts empty
            // until showList calls setData.
            listAdapter = new PassengerGuideListAdapter(getActivity(), list);
            listPassengerGuide.setAdapter(listAdapter);
            listPassengerGuide.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> arg0, View view, int position, long arg3) {
                    // Reads the field, not the list the adapter was created with, so the lookup
                    // follows whichever section showList assigned last. With Departing shown,
                    // position 2 is the Security row.
                    PassengerGuideObj obj = (PassengerGuideObj) list.get(position);
                    // Adobe Mobile Analytics records the action "s.event29" with this context data
                    // map. The single-pane group taps send the same keys, and the child taps send
                    // different ones.
                    HashMap<String, Object> contextDataDFD = new HashMap<String, Object>();
                    contextDataDFD.put("s.ever14", 1);
                    contextDataDFD.put("s.prop14", 1);
                    Analytics.trackAction("s.event29", contextDataDFD);
                    // A row without children opens its page directly. Flurry gets the row title
                    // before the fragment is shown.
                    if (!obj.isHasChild) {
                        FlurryHelper.sendFlurryPassengerGuideEvent(obj.title);

                        // The web view fragment receives the title, the row's htmlName as "url",
                        // and a header drawable through its arguments bundle.
                        TemplateWebViewFragment test = new TemplateWebViewFragment();
                        Bundle bundle = new Bundle();
                        FragmentManager fragmentManager = getFragmentManager();
                        FragmentTransaction ft = fragmentManager.beginTransaction();
                        bundle.putString("title", obj.title);
                        bundle.putString("url", obj.htmlName);
                        bundle.putInt("imgHeader", R.drawable.header_passengerguide);
                        test.setArguments(bundle);
                        // Adding to the back stack lets the back key pop the web view. add keeps
                        // this fragment in place underneath.
                        ft.addToBackStack(null);
                        ft.add(R.id.frmPassengerGuide, test);
                        ft.commit();
                    } else {
                        FlurryHelper.sendFlurryPassengerGuideEvent(obj.title);

                        // Only rows with children and idx 5 open a sub-list. In the section lists
                        // every row with children carries idx 5, so idx works here as a flag and
                        // not as a position. A row with children and any other idx would only be
                        // tracked.
                        if (obj.idx == 5) {
                            FragmentManager fragmentManager = getFragmentManager();
                            FragmentTransaction ft = fragmentManager.beginTransaction();
                            // Passes the row's child list and title so the new fragment lists the
                            // sub-entries, for example the three Security entries.
                            PassengerGuideListFragment test = PassengerGuideListFragment.newInstance(getActivity().getApplicationContext(), obj.childList, obj.title, 1);
                            ft.addToBackStack(null);
                            ft.add(R.id.frmPassengerGuide, test);
                            ft.commit();
                        }
                    }
                }
            });

        } else {
            // Single-pane branch: the animated expandable list over the initData tree, using the
            // context stored in onCreate.
            adapter = new PassengerGuideAdapterAnim(context, list);
            explistPassengerGuide.setAdapter(adapter);
            explistPassengerGuide.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

                @Override
                public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                    // groupPosition indexes the same list the adapter was given, so the group's
                    // childList holds the tapped child at childPosition.
                    ArrayList<PassengerGuideObj> childList = list.get(groupPosition).childList;
                    HashMap<String, Object> contextDataDFD = new HashMap<String, Object>();
                    contextDataDFD.put("s.ever32", 1);
                    contextDataDFD.put("s.prop32", 1);
                    Analytics.trackAction("s.event29", contextDataDFD);
                    // A child with its own sub-entries opens a list fragment of its subChildList.
                    // Group 1 child 0, Pre-flight Check, opens a list of five entries. Group 1
                    // child 1 has none, so it falls to the web view branch with
                    // "departing_baggagedrop".
                    if (childList.get(childPosition).isHasChild) {
                        FragmentManager fragmentManager = getFragmentManager();
                        FragmentTransaction ft = fragmentManager.beginTransaction();
                        PassengerGuideListFragment test = PassengerGuideListFragment
                                .newInstance(getActivity().getApplicationContext(), childList.get(childPosition).subChildList, childList.get(childPosition).title, 1);
                        ft.addToBackStack(null);
                        ft.add(R.id.frmPassengerGuide, test);
                        ft.commit();
                    } else {
                        TemplateWebViewFragment test = new TemplateWebViewFragment();
                        Bundle bundle = new Bundle();
                        FragmentManager fragmentManager = getFragmentManager();
                        FragmentTransaction ft = fragmentManager.beginTransaction();
                        bundle.putString("title", childList.get(childPosition).title);
                        bundle.putString("url", childList.get(childPosition).htmlName);
                        bundle.putInt("imgHeader", R.drawable.header_passengerguide);
                        test.setArguments(bundle);
                        ft.addToBackStack(null);
                        ft.add(R.id.frmPassengerGuide, test);
                        ft.commit();
                    }
                    // Returning false reports the child click as not handled, so the list's own
                    // default handling still runs after the fragment transaction is queued.
                    return false;
                }
            });

            // explist listener

            explistPassengerGuide.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {

                @Override
                public void onGroupExpand(int groupPosition) {
                    // Keeps at most one group open. Expanding group 2 walks all six groups and
                    // calls the animated collapse on 0, 1, 3, 4 and 5.
                    int groupCount = adapter.getGroupCount();
                    for (int i = 0; i < groupCount; i++) {
                        if (i != groupPosition) {
                            explistPassengerGuide
                                    .collapseGroupWithAnimation(i);
                        }
                    }
                }
            });

            explistPassengerGuide.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

                @Override
                public boolean onGroupClick(ExpandableListView listView, View groupView, int position, long id) {

                    // position maps straight into list. Position 0 is Transit (idx 4), position 4
                    // is Travel Advisory (idx 0) and position 5 is Special Assistance (idx 5).
                    PassengerGuideObj obj = list.get(position);
                    HashMap<String, Object> contextDataDFD = new HashMap<String, Object>();
                    contextDataDFD.put("s.ever14", 1);
                    contextDataDFD.put("s.prop14", 1);
                    Analytics.trackAction("s.event29", contextDataDFD);
                    if (!obj.isHasChild) {
                        FlurryHelper.sendFlurryPassengerGuideEvent(obj.title);
                        // Transit opens the nearby fragment with "from" set to "2", the same
                        // argument showTransit passes in two-pane mode. replace, unlike the other
                        // branches, removes the fragments already in frmPassengerGuide before
                        // adding this one.
                        if (obj.idx == 4) {
                            MyNearByFragment fmrNearby = new MyNearByFragment();
                            Bundle arg = new Bundle();
                            arg.putString("from", "2");
                            fmrNearby.setArguments(arg);
                            FragmentManager fragmentManager = getFragmentManager();
                            FragmentTransaction ft = fragmentManager.beginTransaction();
                            ft.replace(R.id.frmPassengerGuide, fmrNearby);
                            ft.addToBackStack(null);
                            ft.commit();
                        } else {
                            // idx 0, the travel advisory group, opens a detail fragment with an
                            // empty string and the group title.
                            if (obj.idx == 0) {
                                FragmentManager fragmentManager = getFragmentManager();
                                FragmentTransaction ft = fragmentManager.beginTransaction();
                                PassengerGuideDetailFragment test = PassengerGuideDetailFragment.newInstance(getActivity().getApplicationContext(), "", obj.title);
                                ft.addToBackStack(null);
                                ft.add(R.id.frmPassengerGuide, test);
                                ft.commit();
                            } else {
                                // Any other group without children opens a web view on its
                                // htmlName. In the initData tree both leaf groups carry idx 0 or 4
                                // and take the branches above.
                                TemplateWebViewFragment test = new TemplateWebViewFragment();
                                Bundle bundle = new Bundle();
                                FragmentManager fragmentManager = getFragmentManager();
                                FragmentTransaction ft = fragmentManager.beginTransaction();
                                bundle.putString("title", obj.title);
                                bundle.putString("url", obj.htmlName);
                                bundle.putInt("imgHeader", R.drawable.header_passengerguide);
                                test.setArguments(bundle);
                                ft.addToBackStack(null);
                                ft.add(R.id.frmPassengerGuide, test);
                                ft.commit();
                            }
                        }
                        // Returning false leaves the default group-click handling to run for
                        // groups without children.
                        return false;
                    } else {
                        FlurryHelper.sendFlurryPassengerGuideEvent(obj.title);

                        // Special Assistance opens its three entries as a separate list. Returning
                        // true stops the group from also expanding.
                        if (obj.idx == 5) {
                            FragmentManager fragmentManager = getFragmentManager();
                            FragmentTransaction ft = fragmentManager.beginTransaction();
                            PassengerGuideListFragment test = PassengerGuideListFragment.newInstance(getActivity().getApplicationContext(), obj.childList, obj.title, 1);
                            ft.addToBackStack(null);
                            ft.add(R.id.frmPassengerGuide, test);
                            ft.commit();
                            return true;
                        } else {
                            // Toggles the group through the animated calls. Returning true keeps
                            // ExpandableListView from toggling it a second time with its own
                            // non-animated expand or collapse.
                            if (explistPassengerGuide.isGroupExpanded(position)) {
                                explistPassengerGuide.collapseGroupWithAnimation(position);
                            } else {
                                explistPassengerGuide.expandGroupWithAnimation(position);
                            }

                            return true;
                        }
                    }
                }
            });
        }

    }

    private void addWidgets(View view) {
        view.findViewById(R.id.incTopbar);
        // Sets the top bar title in both modes.
        txttitle = (TextView) view.findViewById(R.id.lblTopbar);
        txttitle.setText(R.string.PassengerGuide);

        // Only one of the two list views is looked up, so the field for the other mode stays null.
        // Code that touches them must check mTwoPane first.
        if (mTwoPane) {
            listPassengerGuide = (ListView) view
                    .findViewById(R.id.listPassengerGuide);
        } else {
            explistPassengerGuide = (AnimatedExpandableListView) view
                    .findViewById(R.id.AnimExplistPassengerGuide);
            // The header is added here, before initUI sets the adapter. Older ListView versions
            // accept header views only before an adapter is set.
            explistPassengerGuide.addHeaderView(Helpers.createHeaderImageView(context, R.drawable.header_generic, 0));
        }
    }

    private void initDepartingList() {
        // Builds the four Departing rows for the two-pane list. Rows with children get idx 5,
        // which the two-pane click handler needs to open their sub-lists. The idx values 1 to 5 on
        // the leaf entries are not read by any handler in this class.
        listDeparting = new ArrayList<PassengerGuideObj>();
        PassengerGuideObj departingPreFlightCheckObj = new PassengerGuideObj();
        departingPreFlightCheckObj.idx = 5;
        departingPreFlightCheckObj.title = local.getNameLocalized("Pre-flight Check");
        departingPreFlightCheckObj.isHasChild = true;
        ArrayList<PassengerGuideObj> departingPreFlightCheckList = new ArrayList<PassengerGuideObj>();
        if (departingPreFlightCheckObj.isHasChild) {
            PassengerGuideObj checkinObj = new PassengerGuideObj();
            checkinObj.idx = 1;
            checkinObj.title = "Check-in procedures";
            checkinObj.title_zh = "登机手续";
            checkinObj.isHasChild = false;
            checkinObj.htmlName = "departing_checkin";
            departingPreFlightCheckList.add(checkinObj);
            PassengerGuideObj dutyFreeObj = new PassengerGuideObj();
            dutyFreeObj.idx = 2;
            dutyFreeObj.title = "Online Duty Free shopping";
            dutyFreeObj.title_zh = "在线免税购物";
            dutyFreeObj.isHasChild = false;
            dutyFreeObj.htmlName = "departing_dutyfree";
            departingPreFlightCheckList.add(dutyFreeObj);
            PassengerGuideObj wiFiObj = new PassengerGuideObj();
            wiFiObj.idx = 3;
            wiFiObj.title = "Overseas WiFi router";
            wiFiObj.title_zh = "海外WiFi路由器";
            wiFiObj.isHasChild = false;
            wiFiObj.htmlName = "departing_wifi";
            departingPreFlightCheckList.add(wiFiObj);
            PassengerGuideObj shippingObj = new PassengerGuideObj();
            shippingObj.idx = 4;
            shippingObj.title = "Worldwide shipping";
            shippingObj.title_zh = "全球航运";
            shippingObj.isHasChild = false;
            shippingObj.htmlName = "departing_shipping";
            departingPreFlightCheckList.add(shippingObj);
            PassengerGuideObj faqObj = new PassengerGuideObj();
            faqObj.idx = 5;
            faqObj.title = "FAQ";
            faqObj.title_zh = "常见问题解答";
            faqObj.isHasChild = false;
            faqObj.htmlName = "departing_faq";
            departingPreFlightCheckList.add(faqObj);
        }
        departingPreFlightCheckObj.childList = departingPreFlightCheckList;

        // isHasChild is not assigned here, so which branch a tap on this row takes depends on the
        // field's initial value in PassengerGuideObj. htmlName is set for the web view branch.
        PassengerGuideObj departingCheckInObj = new PassengerGuideObj();
        departingCheckInObj.idx = 2;
        departingCheckInObj.title = local.getNameLocalized("Check-in procedures");
        departingCheckInObj.htmlName = "departing_checkin";

        PassengerGuideObj departingSecurityObj = new PassengerGuideObj();
        departingSecurityObj.idx = 5;
        departingSecurityObj.title = local.getNameLocalized("Security");
        departingSecurityObj.isHasChild = true;
        ArrayList<PassengerGuideObj> departingSecurityList = new ArrayList<PassengerGuideObj>();
        if (departingSecurityObj.isHasChild) {
            PassengerGuideObj screeningObj = new PassengerGuideObj();
            screeningObj.idx = 1;
            screeningObj.title = "Security screening";
            screeningObj.title_zh = "安检";
            screeningObj.isHasChild = false;
            screeningObj.htmlName = "security_screening";
            departingSecurityList.add(screeningObj);
            PassengerGuideObj baggageObj = new PassengerGuideObj();
            baggageObj.idx = 2;
            baggageObj.title = "Baggage restrictions";
            baggageObj.title_zh = "行李限制";
            baggageObj.isHasChild = false;
            baggageObj.htmlName = "security_baggagerestrictions";
            departingSecurityList.add(baggageObj);
            PassengerGuideObj lagObj = new PassengerGuideObj();
            lagObj.idx = 3;
            lagObj.title = "Liquids, Aerosols & Gels";
            lagObj.title_zh = "液体、摩丝和发胶";
            lagObj.isHasChild = false;
            lagObj.htmlName = "security_lag";
            departingSecurityList.add(lagObj);
        }
        departingSecurityObj.childList = departingSecurityList;

        PassengerGuideObj departingImmigrationObj = new PassengerGuideObj();
        departingImmigrationObj.idx = 5;
        departingImmigrationObj.title = local.getNameLocalized("Immigration & customs");
        departingImmigrationObj.isHasChild = true;
        ArrayList<PassengerGuideObj> departingImmigrationList = new ArrayList<PassengerGuideObj>();
        if (departingImmigrationObj.isHasChild) {
            PassengerGuideObj gstObj = new PassengerGuideObj();
            gstObj.idx = 1;
            gstObj.title = "GST refund";
            gstObj.title_zh = "退税";
            gstObj.isHasChild = false;
            gstObj.htmlName = "immigration_gst";
            departingImmigrationList.add(gstObj);
            PassengerGuideObj acsObj = new PassengerGuideObj();
            acsObj.idx = 2;
            acsObj.title = "Automated clearance system";
            acsObj.title_zh = "自动通关系统";
            acsObj.isHasChild = false;
            acsObj.htmlName = "immigration_acs";
            departingImmigrationList.add(acsObj);
            PassengerGuideObj reportingCashObj = new PassengerGuideObj();
            reportingCashObj.idx = 3;
            reportingCashObj.title = "Reporting cash";
            reportingCashObj.title_zh = "申报现金";
            reportingCashObj.isHasChild = false;
            reportingCashObj.htmlName = "immigration_reportingcash";
            departingImmigrationList.add(reportingCashObj);
        }
        departingImmigrationObj.childList = departingImmigrationList;

        // List order gives the two-pane positions: pre-flight 0, check-in 1, security 2,
        // immigration 3.
        listDeparting.add(departingPreFlightCheckObj);
        listDeparting.add(departingCheckInObj);
        listDeparting.add(departingSecurityObj);
        listDeparting.add(departingImmigrationObj);
    }

    private void initArrivingList() {
        // Builds the four Arriving rows. Immigration and Arrival Services carry idx 5 because they
        // have sub-entries, and the two leaves have html names.
        listArriving = new ArrayList<PassengerGuideObj>();
        PassengerGuideObj tipObj = new PassengerGuideObj();
        tipObj.idx = 1;
        tipObj.title = local.getNameLocalized("Tips For a Smooth Arrival");
        tipObj.isHasChild = false;
        tipObj.htmlName = "arriving_tips";

        PassengerGuideObj arrivingImmigrationObj = new PassengerGuideObj();
        arrivingImmigrationObj.idx = 5;
        arrivingImmigrationObj.title = local.getNameLocalized("Immigration & customs");
        arrivingImmigrationObj.isHasChild = true;
        ArrayList<PassengerGuideObj> arrivingImmigrationList = new ArrayList<PassengerGuideObj>();
        if (arrivingImmigrationObj.isHasChild) {
            PassengerGuideObj visaObj = new PassengerGuideObj();
            visaObj.idx = 1;
            visaObj.title = "Visa Requirements";
            visaObj.title_zh = "签证要求";
            visaObj.isHasChild = false;
            visaObj.htmlName = "arriving_visa";
            arrivingImmigrationList.add(visaObj);
            PassengerGuideObj immigrationObj = new PassengerGuideObj();
            immigrationObj.idx = 2;
            immigrationObj.title = "Immigration Procedures";
            immigrationObj.title_zh = "入境程序";
            immigrationObj.isHasChild = false;
            immigrationObj.htmlName = "arriving_immigration";
            arrivingImmigrationList.add(immigrationObj);
            PassengerGuideObj acsObj = new PassengerGuideObj();
            acsObj.idx = 3;
            acsObj.title = "Automated clearance system";
            acsObj.title_zh = "自动通关系统";
            acsObj.isHasChild = false;
            acsObj.htmlName = "arriving_acs";
            arrivingImmigrationList.add(acsObj);
            PassengerGuideObj goodsObj = new PassengerGuideObj();
            goodsObj.idx = 4;
            goodsObj.title = "Dutiable Goods & Items";
            goodsObj.title_zh = "应税商品与物品";
            goodsObj.isHasChild = false;
            goodsObj.htmlName = "arriving_goods";
            arrivingImmigrationList.add(goodsObj);
            PassengerGuideObj prohibitedObj = new PassengerGuideObj();
            prohibitedObj.idx = 5;
            prohibitedObj.title = "Prohibited & controlled items";
            prohibitedObj.title_zh = "禁止和受限物品";
            prohibitedObj.isHasChild = false;
            prohibitedObj.htmlName = "arriving_prohibited";
            arrivingImmigrationList.add(prohibitedObj);
        }
        // The five immigration sub-entries become this row's child list, and the two-pane handler
        // passes that list to the list fragment.
        arrivingImmigrationObj.childList = arrivingImmigrationList;

        PassengerGuideObj arrivalServicesObj = new PassengerGuideObj();
        arrivalServicesObj.idx = 5;
        arrivalServicesObj.title = local.getNameLocalized("Arrival Services");
        arrivalServicesObj.isHasChild = true;
        ArrayList<PassengerGuideObj> arrivalServicesList = new ArrayList<PassengerGuideObj>();
        if (arrivalServicesObj.isHasChild) {
            PassengerGuideObj hotelObj = new PassengerGuideObj();
            hotelObj.idx = 1;
            hotelObj.title = "Hotel Services";
            hotelObj.title_zh = "酒店服务";
            hotelObj.isHasChild = false;
            hotelObj.htmlName = "arriving_hotel";
            arrivalServicesList.add(hotelObj);
            PassengerGuideObj simCardObj = new PassengerGuideObj();
            simCardObj.idx = 2;
            simCardObj.title = "Local SIM Card Purchase";
            simCardObj.title_zh = "当地SIM卡购买";
            simCardObj.isHasChild = false;
            simCardObj.htmlName = "arriving_localsim";
            arrivalServicesList.add(simCardObj);
            PassengerGuideObj wifiObj = new PassengerGuideObj();
            wifiObj.idx = 3;
            wifiObj.title = "Singapore WiFi Router";
            wifiObj.title_zh = "新加坡WiFi路由器";
            wifiObj.isHasChild = false;
            wifiObj.htmlName = "arriving_wifi";
            arrivalServicesList.add(wifiObj);
            PassengerGuideObj attracionsObj = new PassengerGuideObj();
            attracionsObj.idx = 4;
            attracionsObj.title = "Local Attractions";
            attracionsObj.title_zh = "当地景点";
            attracionsObj.isHasChild = false;
            attracionsObj.htmlName = "arriving_attractions";
            arrivalServicesList.add(attracionsObj);
            PassengerGuideObj paidLoungesObj = new PassengerGuideObj();
            paidLoungesObj.idx = 5;
            paidLoungesObj.title = "Pay-per-use Lounges";
            paidLoungesObj.title_zh = "付费贵宾室";
            paidLoungesObj.isHasChild = false;
            paidLoungesObj.htmlName = "arriving_lounge";
            arrivalServicesList.add(paidLoungesObj);
        }
        arrivalServicesObj.childList = arrivalServicesList;

        PassengerGuideObj baggageServicesObj = new PassengerGuideObj();
        baggageServicesObj.idx = 4;
        baggageServicesObj.title = local.getNameLocalized("Baggage Services");
        baggageServicesObj.isHasChild = false;
        baggageServicesObj.htmlName = "arriving_baggage";

        // Positions: tips 0, immigration 1, arrival services 2, baggage 3.
        listArriving.add(tipObj);
        listArriving.add(arrivingImmigrationObj);
        listArriving.add(arrivalServicesObj);
        listArriving.add(baggageServicesObj);
    }

    private void initTransportOptionsList() {
        // Builds the six Transport Options rows. Public transport, the transfer between terminals
        // and the shuttle services have sub-entries and idx 5. The others are leaves with html
        // names.
        listTransportOpt = new ArrayList<PassengerGuideObj>();
        PassengerGuideObj publicTransportObj = new PassengerGuideObj();
        publicTransportObj.idx = 5;
        publicTransportObj.title = local.getNameLocalized("Public transport");
        publicTransportObj.isHasChild = true;
        ArrayList<PassengerGuideObj> publicTransportList = new ArrayList<PassengerGuideObj>();
        if (publicTransportObj.isHasChild) {
            PassengerGuideObj trainObj = new PassengerGuideObj();
            trainObj.idx = 1;
            trainObj.title = "Train";
            trainObj.title_zh = "火车";
            trainObj.isHasChild = false;
            trainObj.htmlName = "transport_train";
            publicTransportList.add(trainObj);
            PassengerGuideObj busObj = new PassengerGuideObj();
            busObj.idx = 2;
            busObj.title = "Bus";
            busObj.title_zh = "巴士";
            busObj.isHasChild = false;
            busObj.htmlName = "transport_bus";
            publicTransportList.add(busObj);
            PassengerGuideObj taxiObj = new PassengerGuideObj();
            taxiObj.idx = 3;
            taxiObj.title = "Taxi";
            taxiObj.title_zh = "计程车";
            taxiObj.isHasChild = false;
            taxiObj.htmlName = "transport_taxi";
            publicTransportList.add(taxiObj);
            PassengerGuideObj limoObj = new PassengerGuideObj();
            limoObj.idx = 4;
            limoObj.title = "Limousine Taxi";
            limoObj.title_zh = "豪华的士";
            limoObj.isHasChild = false;
            limoObj.htmlName = "transport_limousinetaxi";
            publicTransportList.add(limoObj);
        }
        publicTransportObj.childList = publicTransportList;

        // The object held in transTerminalsObj is the Airport Parking leaf, which opens
        // "transport_parking".
        PassengerGuideObj transTerminalsObj = new PassengerGuideObj();
        transTerminalsObj.idx = 2;
        transTerminalsObj.title = local.getNameLocalized("Airport Parking");
        transTerminalsObj.isHasChild = false;
        transTerminalsObj.htmlName = "transport_parking";

        // The transfer row here has two sub-entries, Skytrain and By Foot.
        PassengerGuideObj betterTerminalsObj = new PassengerGuideObj();
        betterTerminalsObj.idx = 5;
        betterTerminalsObj.title = local.getNameLocalized("Transfer Between Terminals");
        betterTerminalsObj.isHasChild = true;
        ArrayList<PassengerGuideObj> betterTerminalsList = new ArrayList<PassengerGuideObj>();
        if (betterTerminalsObj.isHasChild) {
            PassengerGuideObj skytrainObj = new PassengerGuideObj();
            skytrainObj.idx = 1;
            skytrainObj.title = "Skytrain";
            skytrainObj.title_zh = "高架轻轨列车";
            skytrainObj.isHasChild = false;
            skytrainObj.htmlName = "transport_skytrain";
            betterTerminalsList.add(skytrainObj);
            PassengerGuideObj footObj = new PassengerGuideObj();
            footObj.idx = 2;
            footObj.title = "By Foot";
            footObj.title_zh = "步行";
            footObj.isHasChild = false;
            footObj.htmlName = "transport_foot";
            betterTerminalsList.add(footObj);
        }
        betterTerminalsObj.childList = betterTerminalsList;

        PassengerGuideObj carRentalObj = new PassengerGuideObj();
        carRentalObj.idx = 4;
        carRentalObj.title = local.getNameLocalized("Rental Services");
        carRentalObj.isHasChild = false;
        carRentalObj.htmlName = "transport_carrental";

        PassengerGuideObj freeShuttleObj = new PassengerGuideObj();
        freeShuttleObj.idx = 5;
        freeShuttleObj.title = local.getNameLocalized("Shuttle Services");
        freeShuttleObj.isHasChild = true;
        ArrayList<PassengerGuideObj> freeShuttleList = new ArrayList<PassengerGuideObj>();
        if (freeShuttleObj.isHasChild) {
            PassengerGuideObj airshuttleObj = new PassengerGuideObj();
            airshuttleObj.idx = 1;
            airshuttleObj.title = "Airport shuttle";
            airshuttleObj.title_zh = "机场班车";
            airshuttleObj.isHasChild = false;
            airshuttleObj.htmlName = "transport_freeshuttle";
            freeShuttleList.add(airshuttleObj);
            PassengerGuideObj cbpObj = new PassengerGuideObj();
            cbpObj.idx = 2;
            cbpObj.title = "Free Shuttle - Changi Business Park";
            cbpObj.title_zh = "免费班车 - 樟宜商业区";
            cbpObj.isHasChild = false;
            cbpObj.htmlName = "transport_freeshuttle_cbp";
            freeShuttleList.add(cbpObj);
            PassengerGuideObj tmObj = new PassengerGuideObj();
            tmObj.idx = 3;
            tmObj.title = "Shuttle Service to Tanah Merah Ferry Terminal (TMFT)";
            // title_zh for this entry comes from local.getNameLocalized, not from a literal as its
            // siblings do.
            tmObj.title_zh = local.getNameLocalized("Shuttle Service to Tanah Merah Ferry Terminal (TMFT)");
            tmObj.isHasChild = false;
            tmObj.htmlName = "transport_freeshuttle_tmft";
            freeShuttleList.add(tmObj);
        }
        freeShuttleObj.childList = freeShuttleList;

        PassengerGuideObj coachObj = new PassengerGuideObj();
        coachObj.idx = 6;
        coachObj.title = local.getNameLocalized("Coach to Johor Bahru");
        coachObj.isHasChild = false;
        coachObj.htmlName = "transport_coach";

        // Order sets the positions after showList(3): position 0 opens the four public transport
        // entries, and position 1 opens the parking web page.
        listTransportOpt.add(publicTransportObj);
        listTransportOpt.add(transTerminalsObj);
        listTransportOpt.add(betterTerminalsObj);
        listTransportOpt.add(carRentalObj);
        listTransportOpt.add(freeShuttleObj);
        listTransportOpt.add(coachObj);
    }

    /**
     * Shows the travel advisory detail in the right pane. Any fragment already in the detail
     * container is removed in its own committed transaction first. Then the ListView is hidden and
     * replaced by a PassengerGuideDetailFragment with an empty string and the fixed title "Travel
     * Advisory".
     */
    private void showTravelAdvisory() {
        if (getFragmentManager().findFragmentById(
                R.id.passenger_detail_container) != null) {
            getFragmentManager().beginTransaction()
                    .remove(getFragmentManager().findFragmentById(R.id.passenger_detail_container)).commit();
        }
        listPassengerGuide.setVisibility(View.GONE);
        FragmentManager fragmentManager = this.getFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        PassengerGuideDetailFragment test = PassengerGuideDetailFragment.newInstance(getActivity().getApplicationContext(), "", "Travel Advisory");
        // This replace goes on the back stack, so the back key undoes it. showTransit does not do
        // this.
        ft.addToBackStack(null);
        ft.replace(R.id.passenger_detail_container, test);
        ft.commit();
    }

    /**
     * Puts the nearby fragment in the detail pane and hides the ListView. It runs once from
     * onCreateView as the starting view and again on each Transit tap.
     */
    private void showTransit() {
        if (getFragmentManager().findFragmentById(R.id.passenger_detail_container) != null) {
            getFragmentManager().beginTransaction().remove(getFragmentManager().findFragmentById(R.id.passenger_detail_container)).commit();
        }
        listPassengerGuide.setVisibility(View.GONE);
        MyNearByFragment fmrNearby = new MyNearByFragment();
        Bundle arg = new Bundle();
        arg.putString("from", "2");
        fmrNearby.setArguments(arg);
        // Not added to the back stack, so the back key does not reverse this replace.
        getFragmentManager().beginTransaction().replace(R.id.passenger_detail_container, fmrNearby).commit();
    }

    private void initSpecialAssistanceList() {
        // Builds the three Special Assistance rows. All of them are leaves with html names, so
        // every two-pane tap in this section opens a web view.
        listSpecialAssit = new ArrayList<PassengerGuideObj>();
        PassengerGuideObj airportObj = new PassengerGuideObj();
        airportObj.idx = 1;
        airportObj.title = local.getNameLocalized("At The Airport");
        airportObj.title_zh = "在机场";
        airportObj.isHasChild = false;
        airportObj.htmlName = "sa_airport";
        PassengerGuideObj childrenObj = new PassengerGuideObj();
        childrenObj.idx = 2;
        childrenObj.title = local.getNameLocalized("Travelling With Children");
        childrenObj.title_zh = "携带儿童旅行";
        childrenObj.isHasChild = false;
        childrenObj.htmlName = "sa_travel";
        PassengerGuideObj airlineObj = new PassengerGuideObj();
        airlineObj.idx = 3;
        airlineObj.title = local.getNameLocalized("Airline Assistance");
        airlineObj.title_zh = "航线帮助";
        airlineObj.isHasChild = false;
        airlineObj.htmlName = "sa_assistance";
        listSpecialAssit.add(airportObj);
        listSpecialAssit.add(childrenObj);
        listSpecialAssit.add(airlineObj);
    }

    /**
     * Switches the two-pane list to one section. The adapter data and the list field are set
     * together, so the item click handler keeps indexing the rows on screen. Any id other than 1,
     * 2, 3 or 5 changes neither, but the list is still made visible and notified.
     */
    private void showList(int id) {
        listPassengerGuide.setVisibility(View.VISIBLE);
        switch (id) {
            case 1:
                listAdapter.setData(listDeparting);
                list = listDeparting;
                break;
            case 2:
                listAdapter.setData(listArriving);
                list = listArriving;
                break;
            case 3:
                listAdapter.setData(listTransportOpt);
                list = listTransportOpt;
                break;
            case 5:
                listAdapter.setData(listSpecialAssit);
                list = listSpecialAssit;
                break;
        }
        // Tells the ListView to redraw its rows from the data just set.
        listAdapter.notifyDataSetChanged();
    }

}
