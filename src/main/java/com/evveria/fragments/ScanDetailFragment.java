/*
 * Shows a flight summary built from a JSON string passed in the arguments under "FLIGHTDATA", with
 * a grid of follow-up options under it. onCreateView copies the arguments into string fields,
 * binds the views in addWidgets, fills them in LoadFlightDetailResult and then builds the grid in
 * generateInformation. That order matters, because each step reads what the one before it wrote.
 * Tapping refresh sends a new request whose reply, in WSListenerNewImpl, stamps the update time
 * and runs LoadFlightDetailResult again. Each navigation replaces the R.id.scanDetail container
 * and goes on the back stack. Map taps on door, gate or check-in row share one two-second guard
 * and record the selection in shared preferences and HomeFragment static fields before opening a
 * LanleTorFragment pin.
 */
package com.evveria.fragments;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.galterio.cagapp.R;
import com.lanletor.LanleTorFragment;
import com.lanletor.models.Metadata;
import com.loopj.android.image.SmartImageView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.evveria.activities.Main;
import com.evveria.adapter.ScanDetailAdapter;
import com.evveria.helpers.DestinationImageHelper;
import com.belnevo.helpers.FlurryHelper;
import com.evveria.helpers.Helpers;
import com.evveria.helpers.LocalizationHelper;
import com.evveria.helpers.ShopHelper;
import com.evveria.views.BounceListener;
import com.evveria.views.BounceScroller;
import com.evveria.wshelper.WSHelper;
import com.evveria.wshelper.WSListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * `local`, used throughout for localized names and keys, is not declared here, so it is inherited
 * from RootFragment.
 */
public class ScanDetailFragment extends RootFragment {
    /**
     * The fragment arguments, kept in a field so that click handlers can read "ity", "FLIGHTDATA",
     * "flow", "flightno" and "schedule" from them long after creation.
     */
    Bundle bundle;
    LinearLayout fstLayout, ctpLayout;
    TextView title, txtFlight, txtDoor, btnItinerary;
    TextView detailFlight, detailFST, detailCTP;
    ScanDetailAdapter adapter;
    ListView proList;
    View footerView;
    TextView txtCTP, txtFST;
    ArrayList<HashMap<String, Object>> promotionList;
    GridView lstInformations;
    /**
     * Entries for the information grid. Each map holds "key", "title" and "type", and
     * OnInformationClickListener dispatches on "type".
     */
    ArrayList<HashMap<String, Object>> list;
    SharedPreferences prefs;
    /**
     * Holds the "ity" argument only when it is neither empty nor "no" (case-insensitive).
     * Otherwise it stays "" and the grid gets no things-to-do entry.
     */
    String ity_type = "";
    private LinearLayout layoutTapHereRefresh;
    private ImageView imgRefresh;
    private TextView txtLastUpdateTime;
    private BounceScroller scroller;
    /**
     * When the scroller reports STATE_FIT_EXTRAS, the header is reset after a delay so it does not
     * stay pulled out. Offset changes are ignored.
     */
    private BounceListener bl = new BounceListener() {
        @Override
        public void onState(boolean headerShown, BounceScroller.State state) {
            if (state == BounceScroller.State.STATE_FIT_EXTRAS) {
                // Posting on the scroller runs the reset on the UI thread 1200 ms later, after the
                // user has seen the header.
                scroller.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        scroller.resetState();
                    }
                }, 1200);
            }
        }
        @Override
        public void onOffset(boolean headerShown, int offset) {
        }
    };

    View bounceView;
    /**
     * promotion holds the "terminal" argument. ctp and fst only serve as flags: they are non-empty
     * exactly when the "CTP" or "FST" argument key is present, whatever its value.
     */
    String promotion = "", ctp = "", fst = "";
    private LinearLayout transit1Container;
    private SmartImageView imgDestination;
    private TextView lblstart_tile;
    private TextView lblstart;
    private TextView lblend_tile;
    private TextView lblend;
    private TextView lblflightno;
    private TextView lblTransit1Key;
    private TextView lblTransit2Key;
    private LinearLayout transit2Container;
    private ImageView imgTransit1;
    private TextView lblTransit1;
    private ImageView imgTransit2;
    private TextView lblTransit2;
    private TextView txtTerminal;
    private TextView txcheckInRow;
    private TextView lblBelt_;
    private TextView lblStatus;
    private TextView lblTerminalValue;
    private TextView lblDate;
    private TextView lblBeltValue;
    private ImageView imageLogo;
    private TextView lblDoorValue;
    private TextView txtcheckInRowValue;
    /**
     * The "door" object from the most recently loaded flight data. The door click listener reads
     * this field when tapped, so a refresh changes what displayDoor receives.
     */
    private JSONObject doorJObj = null;
    private TextView lblEstimated;
    private TextView lblEstimatedValue;

    /**
     * Opens the promotion listing filtered by the terminal from the arguments, passed under
     * "terminal".
     */
    private void gotoPromotion() {
        final PromotionListingFragment promotionListingFragment = new PromotionListingFragment();
        Bundle bundle = new Bundle();
        bundle.putString("terminal", promotion);
        promotionListingFragment.setArguments(bundle);
        FragmentTransaction ft = getFragmentManager()
                .beginTransaction();
        ft.replace(R.id.scanDetail, promotionListingFragment);
        ft.addToBackStack(null);
        ft.commit();
    }

    /**
     * Opens the nearby-experiences screen with the gate sent as "belt" and flow fixed to "2", but
     * only when a gate is known. The alert shows only when the gate is empty and the belt label
     * text is empty too.
     */
    private void gotoExperienceNearMe() {
        if (gate != null && !gate.equalsIgnoreCase("")) {
            ExperienceNearMeFragment experienceNearMeFragment = new ExperienceNearMeFragment();
            Bundle addCategoryBundle = new Bundle();
            addCategoryBundle.putString("belt", gate);
            addCategoryBundle.putString("flow", "2");
            experienceNearMeFragment.setArguments(addCategoryBundle);
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            ft.replace(R.id.scanDetail, experienceNearMeFragment);
            ft.addToBackStack(null);
            ft.commit();
        } else if (!lblBeltValue.getText().toString().equalsIgnoreCase("")){
        }else{
            // Plain informational dialog with a single OK button that only dismisses it.
            new AlertDialog.Builder(getActivity())
                    .setTitle(getString(com.fenrelio.sdk.R.string.app_name))
                    .setPositiveButton(getString(R.string.OKAY), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).setMessage(getString(R.string.NoExperienceNearMe)).create().show();
        }

    }

    /**
     * display_gate from the latest flight data. It stays null until LoadFlightDetailResult parses
     * it.
     */
    String gate;


    /**
     * display_belt from the flight data, or display_gate when that key is absent. It fills the
     * second slot of the gate pin name in OnGotomap.
     */
    String display_belt = "";
    /**
     * Route direction from the arguments. "1" puts the JSON city code at the start of the route
     * and "SIN" at the end, and any other value reverses them. "2" also relabels the belt as GATE
     * and enables the check-in row.
     */
    private String flow;
    /**
     * Sent with refresh requests. It stays "" when there are no arguments.
     */
    private String schedule = "";

    /**
     * Builds the view and wires every listener. Besides the null guards here, "terminal" and "ity"
     * must be present (empty is fine) and "flow" must be non-null, because they are dereferenced
     * directly and addWidgets calls flow.equals.
     */
    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without a parent; the fragment manager attaches the returned view.
        View view = inflater.inflate(R.layout.fragment_scandetail, null, false);
        list = new ArrayList<HashMap<String, Object>>();
        imgDestination = (SmartImageView) view.findViewById(R.id.imgDestination);
        footerView = inflater.inflate(R.layout.alert_footerview, null, false);
        bundle = getArguments();
        title = (TextView) view.findViewById(R.id.lblTopbar);
        title.setText(R.string.Summary);
        txtFlight = (TextView) view.findViewById(R.id.flight);
        txtDoor = (TextView) view.findViewById(R.id.txtDoor);
        txtDoor.setText(local.getNameLocalized("DROP-OFF"));
        btnItinerary = (TextView) view.findViewById(R.id.btnItinerary);
        proList = (ListView) view.findViewById(R.id.promotionList);
        lstInformations = (GridView) view.findViewById(R.id.lstInformations);
        // Grid taps are resolved through the adapter's map at that position, so the handler
        // follows whatever list generateInformation last installed.
        lstInformations.setOnItemClickListener(new OnInformationClickListener());
        prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        ArrayList<String> options = new ArrayList<>();
        if (bundle != null) {
            schedule = bundle.getString("schedule");
        }
        // A non-empty terminal is what later adds the Promotions entry to the grid.
        if (!bundle.getString("terminal").equalsIgnoreCase("")) {
            promotion = bundle.getString("terminal");
        }

        flow = bundle.getString("flow");
        // Only the presence of the key counts; its value is ignored.
        if (bundle.containsKey("CTP")) {
            ctp = "ctp";
        }

        if (bundle.containsKey("FST")) {
            fst = "fst";
        }

        // For example, "ity" = "no" leaves ity_type at "", while any other non-empty value such as
        // "abc" is copied and enables the things-to-do entry.
        if (!bundle.getString("ity").equalsIgnoreCase("") && !bundle.getString("ity").equalsIgnoreCase("no")) {
            ity_type = bundle.getString("ity");
        }
        // Views must be bound before LoadFlightDetailResult writes into them, and flow must
        // already be set because addWidgets reads it.
        addWidgets(view);
        // Has to come before generateInformation, which decides the nearby-experiences entry from
        // the belt label text this call sets.
        LoadFlightDetailResult(bundle.getString("FLIGHTDATA"));
        generateInformation();

        imgRefresh = (ImageView) view.findViewById(R.id.imgRefresh);
        imgRefresh.setVisibility(View.VISIBLE);
        // Tints the refresh icon with the app's brown color so it matches the theme.
        imgRefresh.setColorFilter(getResources().getColor(R.color.brown_color));
        imgRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("FlightDetail", "refresh clicked!!");
                // The icon and the "tap here" layout below trigger the same refresh.
                refreshFlightDetail();
            }
        });
        txtLastUpdateTime = (TextView) view.findViewById(R.id.txtLastUpdateTime);

        layoutTapHereRefresh = (LinearLayout) view.findViewById(R.id.layoutTapHereRefresh);
        layoutTapHereRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                refreshFlightDetail();
            }
        });

        // Stores the chosen promotion through ShopHelper before opening the details screen. That
        // screen gets no arguments, so it depends on this saved selection.
        proList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ShopHelper.saveSimpleSelShop(promotionList.get(position));
                PromotionDetailsFragment promotionDetailFragment = new PromotionDetailsFragment();
                FragmentTransaction ft = getFragmentManager().beginTransaction();
                ft.replace(R.id.scanDetail, promotionDetailFragment);
                ft.addToBackStack(null);
                ft.commit();
            }
        });
        btnItinerary.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final ItineraryFragment itineraryFragment = new ItineraryFragment();
                Bundle itineraryBundle = new Bundle();
                // Passes the raw "ity" argument, "no" included, whereas gotoItinerary passes the
                // filtered ity_type.
                itineraryBundle.putString("ityType", bundle.getString("ity"));
                itineraryFragment.setArguments(itineraryBundle);
                FragmentTransaction ft = getFragmentManager()
                        .beginTransaction();
                ft.replace(R.id.scanDetail, itineraryFragment);
                ft.addToBackStack(null);
                ft.commit();
            }
        });
        fstLayout = (LinearLayout) view.findViewById(R.id.fstLayout);
        ctpLayout = (LinearLayout) view.findViewById(R.id.ctpLayout);
        // Both sections start hidden and are shown below only when their argument key exists.
        fstLayout.setVisibility(View.GONE);
        ctpLayout.setVisibility(View.GONE);
        detailFlight = (TextView) view.findViewById(R.id.flightDetail);
        detailFST = (TextView) view.findViewById(R.id.fstDetail);
        detailCTP = (TextView) view.findViewById(R.id.ctpDetail);
        if (bundle != null) {
            txtFlight.setText(bundle.getString("FT"));
            if (bundle.containsKey("FST"))
                fstLayout.setVisibility(View.VISIBLE);
            if (bundle.containsKey("CTP"))
                ctpLayout.setVisibility(View.VISIBLE);
        }
        // Forwards the original arguments. The detail screen therefore gets the creation-time
        // FLIGHTDATA, not data from a later refresh.
        detailFlight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FlightDetailFragment fdf = new FlightDetailFragment();
                Bundle flightDetailBundle = new Bundle();
                flightDetailBundle.putString("FLIGHTDATA", bundle.getString("FLIGHTDATA"));
                flightDetailBundle.putString("flow", bundle.getString("flow"));
                flightDetailBundle.putString("flightno", bundle.getString("flightno"));
                flightDetailBundle.putString("schedule", bundle.getString("schedule"));
                fdf.setArguments(flightDetailBundle);
                FragmentTransaction ft = getFragmentManager()
                        .beginTransaction();
                ft.replace(R.id.scanDetail, fdf);
                ft.addToBackStack(null);
                ft.commit();
            }
        });
        // Same target as the grid's ctp entry, but without the imgHeader extra and with a null
        // back-stack name.
        detailCTP.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final TemplateWebViewFragment templateWebViewFragment = new TemplateWebViewFragment();
                Bundle bundle = new Bundle();
                bundle.putString("title", local.getNameLocalized("Changi Transit Programme"));
                bundle.putString("url", local.getKeyLocalized("ctp"));
                templateWebViewFragment.setArguments(bundle);
                FragmentTransaction ft = getFragmentManager()
                        .beginTransaction();
                ft.replace(R.id.scanDetail, templateWebViewFragment);
                ft.addToBackStack(null);
                ft.commit();

            }
        });
        // Uses the "fst_main" URL key, while the grid's fst entry in gotoFreeSingaporeTour uses
        // "free_singapore_tour" and adds a header image.
        detailFST.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final TemplateWebViewFragment templateWebViewFragment = new TemplateWebViewFragment();
                Bundle bundle = new Bundle();
                bundle.putString("title", local.getNameLocalized("Free Singapore Tour"));
                bundle.putString("url", local.getKeyLocalized("fst_main"));
                templateWebViewFragment.setArguments(bundle);
                FragmentTransaction ft = getFragmentManager()
                        .beginTransaction();
                ft.replace(R.id.scanDetail, templateWebViewFragment);
                ft.addToBackStack(null);
                ft.commit();
            }
        });

        bounceView = view.findViewById(R.id.bounceView);
        scroller = new BounceScroller(getActivity());
        // Only the header can be pulled out; bl resets it once it settles on its extras.
        scroller.setListener(bl).enableHeader(true).enableFooter(false);
        scroller.attach(bounceView);
        return view;
    }


    /**
     * Requests fresh flight data for the flight number currently shown, using flow and schedule.
     * The reply goes to WSListenerNewImpl.onFlightDetailReceived, which reloads the views.
     */
    public void refreshFlightDetail(){
        Log.d("Jordan", "Flight Detail refreshing...");
        WSListener wsl = new WSListenerNewImpl(getActivity());
        new WSHelper("GETFLIGHTDETAIL").getFlightDetail(wsl, lblflightno.getText().toString(), flow, schedule, true);
    }

    /**
     * Rebuilds the grid from scratch each time, in a fixed order: tour, transit programme,
     * promotions, shop (always present), things to do, nearby experiences. The first three depend
     * on fst, ctp and promotion being non-empty.
     */
    private void generateInformation() {
        list = new ArrayList<HashMap<String, Object>>();
        if (!fst.equals("")) {
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("key", "Free Singapore Tours");
            map.put("title", getString(R.string.FreeSgTour));
            map.put("type", "fst");
            list.add(map);

        }
        if (!ctp.equals("")) {
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("key", "Changi Transit Programme");
            map.put("title", getString(R.string.ChangiTransitProgramme));
            map.put("type", "ctp");
            list.add(map);

        }
        if (!promotion.equals("")) {
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("key", "Promotions");
            map.put("title", getString(R.string.Promotions));
            map.put("type", "promotions");
            list.add(map);
        }
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("key", "iShopChangi");
        map.put("title", getString(R.string.iShopChangi));
        map.put("type", "iShopChangi");
        list.add(map);
        // ity_type is already filtered in onCreateView, so "no" never reaches this point.
        if (!ity_type.equals("")) {
            map = new HashMap<String, Object>();
            map.put("key", "Things to do");
            map.put("title", getString(R.string.ThingsToDo));
            map.put("type", "thingstodo");
            list.add(map);
        }
        // Added only when the belt label has a value other than the localized "N/A". It is
        // evaluated once, so a later refresh that changes the belt does not add or remove it.
        if (!lblBeltValue.getText().toString().equalsIgnoreCase("") && !lblBeltValue.getText().toString().equalsIgnoreCase(local.getNameLocalized("N/A"))) {
            map = new HashMap<String, Object>();
            map.put("key", "Experience Near Me");
            map.put("title", getString(R.string.ExperienceNearMe));
            map.put("type", "nearme");
            list.add(map);
        }
        // Both arguments are the activity: one is used as a context and one as the activity for
        // the adapter.
        adapter = new ScanDetailAdapter(getActivity(), getActivity(), list, local);
        lstInformations.setAdapter(adapter);
        // With more than three entries, the grid scrolls toward index 4 (the fifth entry) so the
        // lower options come into view.
        if (list != null && list.size() > 3) {
            lstInformations.smoothScrollToPosition(4);
        }
    }

    /**
     * Sends one analytics event per grid tap, tagged with the entry name and the flight number
     * currently displayed.
     */
    private void setFlurry(String name) {
        HashMap<String, String> flurryParams = new HashMap<>();
        flurryParams.put("name", name);
        flurryParams.put("flightno", lblflightno.getText().toString());
        FlurryHelper.sendFlurryEvent("Summary Page item click", flurryParams);
    }

    /**
     * Dispatches a grid tap on the entry's "type". A type not listed in the switch does nothing.
     */
    private class OnInformationClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            HashMap<String, Object> map = adapter.getMap(position);
            switch (map.get("type").toString()) {
                case "ctp":
                    setFlurry("ctp");
                    gotoChangiTransitProgram();
                    break;
                case "fst":
                    setFlurry("fst");
                    gotoFreeSingaporeTour();
                    break;
                case "nearme":
                    setFlurry("Experience Near Me");
                    gotoExperienceNearMe();
                    break;
                case "thingstodo":
                    setFlurry("Things To Do");
                    gotoItinerary();
                    break;
                case "promotions":
                    setFlurry("Promotions");
                    gotoPromotion();
                    break;
                case "iShopChangi":
                    setFlurry("iShopChangi");
                    gotoIshopChangi();
                    break;
            }
        }
    }

    /**
     * Unlike the other navigations, this one adds the transaction under a named back-stack entry,
     * so it can be popped back to by that name.
     */
    private void gotoChangiTransitProgram() {
        final TemplateWebViewFragment templateWebViewFragment = new TemplateWebViewFragment();
        Bundle bundle = new Bundle();
        bundle.putString("title", local.getNameLocalized("Changi Transit Programme"));
        bundle.putString("url", local.getKeyLocalized("ctp"));
        bundle.putInt("imgHeader", R.drawable.header_generic);
        templateWebViewFragment.setArguments(bundle);
        FragmentTransaction ft = getFragmentManager()
                .beginTransaction();
        ft.replace(R.id.scanDetail, templateWebViewFragment);
        ft.addToBackStack("ChangiTransit");
        ft.commit();
    }

    /**
     * Opens the departure information screen without arguments.
     */
    private void gotoDepartureInfo() {
        final DepartureInformationFragment departureInformationFragmentFragment = new DepartureInformationFragment();
        FragmentTransaction ft = getFragmentManager()
                .beginTransaction();
        ft.replace(R.id.scanDetail, departureInformationFragmentFragment);
        ft.addToBackStack(null);
        ft.commit();
    }

    /**
     * Opens the shop website in an external app, choosing the English or Chinese host from
     * LocalizationHelper.isEnglish.
     */
    private void gotoIshopChangi() {
        Intent intent;

        try {
            if (LocalizationHelper.isEnglish()) {
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.ishopchangi.com/"));
            } else {
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://zh.ishopchangi.com/"));
            }
            HashMap<String, String> flurryiShopChangiGoShop = new HashMap<>();
            flurryiShopChangiGoShop.put("page name", "main");
            FlurryHelper.sendFlurryEvent("iShopChangi Go Shopping click", flurryiShopChangiGoShop);
            // The flag is cleared before leaving the app and set back to true if no app could take
            // the intent.
            Main.SHOW_BLACK_SCREEN = false;
            this.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Main.SHOW_BLACK_SCREEN = true;
            Toast.makeText(getActivity(), "No application can handle this request."
                    + " Please install a webbrowser", Toast.LENGTH_LONG).show();
            e.printStackTrace();
        }
    }

    /**
     * Passes the filtered ity_type, which is non-empty whenever this grid entry exists.
     */
    private void gotoItinerary() {
        final ItineraryFragment itineraryFragment = new ItineraryFragment();
        Bundle itineraryBundle = new Bundle();
        itineraryBundle.putString("ityType", ity_type);
        itineraryFragment.setArguments(itineraryBundle);
        FragmentTransaction ft = getFragmentManager()
                .beginTransaction();
        ft.replace(R.id.scanDetail, itineraryFragment);
        ft.addToBackStack(null);
        ft.commit();
    }

    private void gotoFreeSingaporeTour() {
        final TemplateWebViewFragment templateWebViewFragment = new TemplateWebViewFragment();
        Bundle bundle = new Bundle();
        bundle.putString("title", local.getNameLocalized("Free Singapore Tour"));
        bundle.putString("url", local.getKeyLocalized("free_singapore_tour"));
        bundle.putInt("imgHeader", R.drawable.header_generic);
        templateWebViewFragment.setArguments(bundle);
        FragmentTransaction ft = getFragmentManager()
                .beginTransaction();
        ft.replace(R.id.scanDetail, templateWebViewFragment);
        ft.addToBackStack(null);
        ft.commit();
    }

    /**
     * Parses the flight JSON and writes every summary view. Keys read with get or getString are
     * required, so a missing one throws JSONException and stops the fill there. Views set before
     * that point keep their new values, and later ones keep their old values. The destination
     * image is loaded after the try in every case.
     */
    private void LoadFlightDetailResult(String data) {
        String display_terminal = "";
        String destinationIco="";
        try {
            JSONObject jsonObject = new JSONObject(data);
            String flightno = jsonObject.get("flightno").toString();
            String airlogo = jsonObject.get("display_airline").toString();

            // Uses "destination" when present, otherwise "origin". The same choice is repeated for
            // the route text.
            if (jsonObject.has("destination")) {
                destinationIco = jsonObject.get("destination").toString();
            } else {
                destinationIco = jsonObject.get("origin").toString();
            }

            // Falls back to the gate value when the JSON has no belt field.
            if (jsonObject.has("display_belt")) {
                display_belt = jsonObject.get("display_belt").toString();
            } else {
                display_belt = jsonObject.get("display_gate").toString();
            }

            // A non-empty gate shows the belt caption and a trailing map icon. An empty gate hides
            // the caption, keeping its space (INVISIBLE), and removes the icon.
            gate = jsonObject.get("display_gate").toString();
            if (gate != null && !gate.equalsIgnoreCase("")) {
                lblBelt_.setVisibility(View.VISIBLE);
                lblBeltValue.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_map, 0);
            } else {
                lblBelt_.setVisibility(View.INVISIBLE);
                lblBeltValue.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            }
            lblBeltValue.setText(display_belt);

            String destinationText = "";
            if (jsonObject.has("destination"))
                destinationText = jsonObject.get("destination").toString();
            else {
                destinationText = jsonObject.get("origin").toString();
            }
            String display_time = jsonObject.get("display_time").toString();
            String schedule_time = jsonObject.get("display_time").toString();
            String scheduledtime = jsonObject.get("scheduled_time").toString();
            String scheduledate = jsonObject.get("scheduled_date").toString();

            String scheduledate2 = jsonObject.get("display_date").toString();

            display_terminal = jsonObject.get("display_terminal").toString();
            String flightstatus = jsonObject.get("status").toString();
            String flightstatus_zh = jsonObject.get("status_zh").toString();
            // Helpers.timeConverter formats the scheduled date for the current locale.
            String displaydate = Helpers.timeConverter(scheduledate, local.getLocal());
            lblDate.setText(displaydate);
            // The listener captures the belt text at this moment as its lookup key, so each load
            // installs a fresh listener with the current value.
            lblBeltValue.setOnClickListener(new OnGotomap(lblBeltValue.getText().toString(), "gate", lblBeltValue));
            lblflightno.setText(flightno);

            // With flow "1", the JSON city code goes in the start slot and SIN in the end slot.
            if (flow.equals("1")) {
                lblstart_tile.setText(destinationText);
                try {
                    HashMap<String, Object> map = new HashMap<String, Object>();
                    // Preferences map a city code to "name,name_zh". For example, "Paris,巴黎"
                    // splits into two items, and the localized "cityname" key picks one. A missing
                    // entry gives [""], so items.get(1) throws and the catch shows the uppercased
                    // code.
                    List<String> items = Arrays.asList(prefs.getString(destinationText, "").split(","));
                    map.put("cityname", items.get(0).toString());
                    map.put("cityname_zh", items.get(1).toString());
                    lblstart.setText(map.get(local.getKeyLocalized("cityname")).toString().toUpperCase());
                } catch (Exception e) {
                    lblstart.setText(destinationText.toUpperCase());
                }
                lblend_tile.setText("SIN");
                lblend.setText(local.getNameLocalized("Singapore").toUpperCase());

            } else {
                lblstart_tile.setText("SIN");
                lblstart.setText(local.getNameLocalized("Singapore").toUpperCase());
                lblend_tile.setText(destinationText);
                try {
                    HashMap<String, Object> map = new HashMap<String, Object>();
                    // Here the default is the code itself. A missing entry therefore splits into a
                    // single item, and the catch again shows the uppercased code.
                    List<String> items = Arrays.asList(prefs.getString(destinationText, destinationText).split(","));
                    map.put("cityname", items.get(0).toString());
                    map.put("cityname_zh", items.get(1).toString());
                    lblend.setText(map.get(local.getKeyLocalized("cityname")).toString().toUpperCase());

                } catch (Exception e) {
                    lblend.setText(destinationText.toUpperCase());
                }
            }


            // Transit stops are optional (optString), so flights without stops skip both blocks.
            String transit1 = jsonObject.optString("transit1", "");
            if (!transit1.equals("")) {
                // The whole stored string is uppercased before splitting, so both name variants
                // come out in capitals.
                String transit1_city = prefs.getString(transit1, "").toUpperCase();
                lblTransit1Key.setText(transit1);
                try {
                    HashMap<String, Object> map = new HashMap<String, Object>();
                    List<String> items = Arrays.asList(transit1_city.split(","));
                    map.put("cityname", items.get(0).toString());
                    map.put("cityname_zh", items.get(1).toString());
                    lblTransit1.setText(map.get(local.getKeyLocalized("cityname")).toString().toUpperCase());
                } catch (Exception e) {
                    lblTransit1.setText(transit1);

                }
                // An empty stored name, as in ",xyz", falls back to showing the code.
                if (lblTransit1.getText().toString().equals(""))
                    lblTransit1.setText(transit1);

                // With one stop, the codes are 20sp and the names 15sp so that three route points
                // fit.
                lblstart_tile.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
                lblstart.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);

                lblTransit1Key.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
                lblTransit1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);

                lblTransit2Key.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
                lblTransit2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);

                lblend_tile.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
                lblend.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);

                imgTransit1.setVisibility(View.VISIBLE);
                transit1Container.setVisibility(View.VISIBLE);
            }
            String transit2 = jsonObject.optString("transit2", "");
            if (!transit2.equals("")) {
                String transit2_city = pref.getString(transit2, "").toUpperCase();

                lblTransit2Key.setText(transit2);
                try {
                    HashMap<String, Object> map = new HashMap<String, Object>();
                    List<String> items = Arrays.asList(transit2_city.split(","));
                    map.put("cityname", items.get(0).toString());
                    map.put("cityname_zh", items.get(1).toString());
                    lblTransit2.setText(map.get(local.getKeyLocalized("cityname")).toString().toUpperCase());
                } catch (Exception e) {
                    lblTransit2.setText(transit2);

                }
                if (lblTransit2.getText().toString().equals(""))
                    lblTransit2.setText(transit2);


                // A second stop shrinks every code to 15sp and every name to 10sp. This runs after
                // the first block, so it overrides those sizes.
                lblstart_tile.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                lblstart.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);

                lblTransit1Key.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                lblTransit1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);

                lblTransit2Key.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                lblTransit2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);

                lblend_tile.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                lblend.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);

                imgTransit2.setVisibility(View.VISIBLE);
                transit2Container.setVisibility(View.VISIBLE);
            }

            // A name containing a space gets two lines, for example "NEW YORK", and a single word
            // gets one.
            if (!lblstart.getText().toString().contains(" ")) {
                lblstart.setLines(1);
            } else {
                lblstart.setLines(2);
            }
            if (!lblTransit1.getText().toString().contains(" ")) {
                lblTransit1.setLines(1);
            } else {
                lblTransit1.setLines(2);
            }
            if (!lblTransit2.getText().toString().contains(" ")) {
                lblTransit2.setLines(1);
            } else {
                lblTransit2.setLines(2);
            }
            if (!lblend.getText().toString().contains(" ")) {
                lblend.setLines(1);
            } else {
                lblend.setLines(2);
            }

            // The time label depends on the status text, which is matched case-sensitively with
            // contains. For example, scheduled "10:00", display "10:20" and status "Landed" give
            // LANDED / 10:20. Cancelled clears the value, and an empty display time shows
            // ESTIMATED / N/A.
            if (!scheduledtime.equals("")) {
                lblEstimated.setText(local.getNameLocalized("Scheduled").toUpperCase());
                if (!display_time.equals("") && flightstatus.contains("Landed")) {
                    lblEstimated.setText(local.getNameLocalized("Landed").toUpperCase());
                    lblEstimatedValue.setText("" + display_time);
                } else if (!display_time.equals("") && flightstatus.contains("Departed")) {
                    lblEstimated.setText(local.getNameLocalized("Departed").toUpperCase());
                    lblEstimatedValue.setText("" + display_time);
                } else if (!display_time.equals("") && flightstatus.contains("Cancelled")) {
                    lblEstimated.setText(local.getNameLocalized("Cancelled").toUpperCase());
                    lblEstimatedValue.setText("");
                } else if (!display_time.equals("")) {
                    lblEstimated.setText(local.getNameLocalized("Estimated").toUpperCase());
                    lblEstimatedValue.setText("" + display_time);
                } else {
                    lblEstimated.setText(local.getNameLocalized("Estimated").toUpperCase());
                    lblEstimatedValue.setText(local.getNameLocalized("N/A"));
                }
            } else {
                // If scheduled_time is empty but display_time is not, both labels keep whatever
                // they showed before.
                if (display_time.equals("")) {
                    lblEstimated.setText("Estimated".toUpperCase());
                    lblEstimatedValue.setText(local.getNameLocalized("N/A"));
                }
            }

            // Shows the Chinese status text whenever the app language is not English, otherwise
            // the English status in capitals.
            if (!LocalizationHelper.isEnglish()) {
                lblStatus.setText(flightstatus_zh);
            } else {
                lblStatus.setText(flightstatus.toUpperCase());
            }
            // Background color by lowercased status: black for routine states, green for
            // landed/gate open/boarding, red for last call/cancelled, yellow for
            // special/testing/charter. Any other status hides the label with GONE.
            switch (flightstatus.toLowerCase()) {
                case "gate closed":
                case "gate closing":
                case "new gate":
                case "on_time":
                case "re-timed":
                case "confirmed":
                case "delayed":
                case "diverted":
                    lblStatus.setBackgroundColor(Color.BLACK);
                    break;
                case "landed":
                case "gate open":
                case "boarding":
                    lblStatus.setBackgroundColor(Color.parseColor("#009d66"));
                    break;
                case "last call":
                case "cancelled":
                    lblStatus.setBackgroundColor(Color.RED);
                    break;
                case "special":
                case "testing":
                case "charter":
                    lblStatus.setBackgroundColor(Color.YELLOW);
                    break;
                default:
                    lblStatus.setVisibility(View.GONE);
            }

            if (!airlogo.equals("")) {
                // The logo URL is the airlogo string resource, plus the preference value stored
                // under the airline key, plus ".gif". Universal Image Loader fetches it into
                // imageLogo.
                ImageLoader.getInstance().displayImage(this.getResources().getString(R.string.airlogo) + prefs.getString(airlogo, "") + ".gif", imageLogo);
            }
            // "0" means no terminal and shows N/A. Any other value is prefixed, so "2" becomes
            // "T2", which OnGotomap later matches against map names.
            if (display_terminal.equals("0")) {
                lblTerminalValue.setText(local.getNameLocalized("N/A"));
            } else {
                lblTerminalValue.setText(String.format("T%s", display_terminal));
            }

            String scheduledateTime = Helpers.timeConverter(displaydate, local.getLocal());

            // Only for flow "2". getString on a missing "display_checkinrowctr" throws and ends
            // the fill, but the flow check comes first, so other flows never read the key.
            if (flow.equals("2") && !jsonObject.getString("display_checkinrowctr").equals("") && jsonObject.getString("display_checkinrowctr").length() > 0) {
                String rowResult = "";
                try {
                    // The first two characters are parsed as a number to drop a leading zero, so
                    // "05-08" gives "Row 5". A shorter value makes substring throw and leaves "Row
                    // ". A non-numeric pair such as "A1" is kept as is.
                    rowResult = jsonObject.getString("display_checkinrowctr").substring(0, 2);
                    rowResult = "" + Integer.parseInt(rowResult);
                } catch (Exception e) {
                }
                txtcheckInRowValue.setText(String.format("Row %s", rowResult));

                txtcheckInRowValue.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_map, 0);
                // The tap is keyed by the full "Row N" text, and that text is what OnGotomap looks
                // up in Main.resultHashMap.
                txtcheckInRowValue.setOnClickListener(new OnGotomap(txtcheckInRowValue.getText().toString(), "checkin", txtcheckInRowValue));
            } else {
                lblBeltValue.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            }

            // The door name is read under the localized "name" key. If it is missing or empty, the
            // value shows N/A without a map icon, but it stays clickable.
            if (jsonObject.has("door")) {
                doorJObj = jsonObject.getJSONObject("door");
                String doorName = "";
                if (doorJObj.has(local.getKeyLocalized("name"))) {
                    doorName = doorJObj.getString(local.getKeyLocalized("name"));
                }
                lblDoorValue.setText("" + doorName);
                if (doorName.equals("")) {
                    lblDoorValue.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    lblDoorValue.setText(local.getNameLocalized("N/A"));
                }
                lblDoorValue.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        displayDoor(doorJObj);
                    }
                });
            } else {
                lblDoorValue.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                lblDoorValue.setText(local.getNameLocalized("N/A"));
            }

        } catch (JSONException e) {
            e.printStackTrace();

        }

        // Runs even after a parse failure. With neither destination nor origin read,
        // destinationIco is "".
        DestinationImageHelper.getInstance().loadDestinationImage(imgDestination, destinationIco);
    }

    /**
     * Binds the summary views and must run before LoadFlightDetailResult. It reads flow, so flow
     * has to be assigned first.
     */
    public void addWidgets(View view) {
        lblflightno = (TextView) view.findViewById(R.id.txtFlightNoValue);

        lblstart_tile = (TextView) view.findViewById(R.id.start_key);

        lblend_tile = (TextView) view.findViewById(R.id.end_key);

        lblend = (TextView) view.findViewById(R.id.end);

        transit1Container = (LinearLayout) view.findViewById(R.id.transit1Container);

        imgTransit1 = (ImageView) view.findViewById(R.id.imgTransit1);

        lblTransit1 = (TextView) view.findViewById(R.id.lblTransit1);

        lblTransit1Key = (TextView) view.findViewById(R.id.lblTransit1Key);

        transit2Container = (LinearLayout) view.findViewById(R.id.transit2Container);

        imgTransit2 = (ImageView) view.findViewById(R.id.imgTransit2);

        lblTransit2 = (TextView) view.findViewById(R.id.lblTransit2);

        lblTransit2Key = (TextView) view.findViewById(R.id.lblTransit2Key);

        title = (TextView) view.findViewById(R.id.lblTopbar);
        txcheckInRow = (TextView) view.findViewById(R.id.txtCheckInRow);
        txtTerminal = (TextView) view.findViewById(R.id.txtTerminal);
        txtcheckInRowValue = (TextView) view.findViewById(R.id.txtCheckInRowValue);
        lblBelt_ = (TextView) view.findViewById(R.id.txtBelt);
        // For flow "2" the belt caption reads GATE, matching the gate value shown under it.
        if (flow.equals("2")) {
            lblBelt_.setText(local.getNameLocalized("GATE"));
        }
        lblEstimated = (TextView) view.findViewById(R.id.txtEstimated);
        lblEstimatedValue = (TextView) view.findViewById(R.id.txtEstimatedValue);
        lblStatus = (TextView) view.findViewById(R.id.txtStatus);
        lblTerminalValue = (TextView) view.findViewById(R.id.txtTerminalValue);
        lblDate = (TextView) view.findViewById(R.id.txtDateValue);
        imageLogo = (ImageView) view.findViewById(R.id.imageLogo);
        lblBeltValue = (TextView) view.findViewById(R.id.txtBeltValue);
        lblstart = (TextView) view.findViewById(R.id.start);
        lblDoorValue = (TextView) view.findViewById(R.id.txtDoorValue);
    }

    /**
     * One timestamp is shared by displayDoor and every OnGotomap, so any map tap blocks all other
     * map taps for two seconds.
     */
    private long lastClickTime = 0;

    /**
     * Opens the map pinned on the door. The analytics event uses the displayed text, then the
     * localized name and "mapname" are read again from the door JSON. If either is missing,
     * JSONException stops the method before any preference or static field is written.
     */
    private void displayDoor(JSONObject door) {
        // mis-clicking prevention, using threshold of 2000 ms
        if (SystemClock.elapsedRealtime() - lastClickTime < 2000) {
            return;
        }
        lastClickTime = SystemClock.elapsedRealtime();

        try {
            SharedPreferences.Editor prefed = PreferenceManager.getDefaultSharedPreferences(getActivity()).edit();
            String type = "Door";
            String name = lblDoorValue.getText().toString();
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("type", type);
            params.put("name", name);

            FlurryHelper.sendFlurryEvent("Flight Detail go map", params);

            name = door.getString(local.getKeyLocalized("name"));
            String mapName = door.getString("mapname");
            // selShopName, fromService and the HomeFragment statics are how the map side learns
            // what was picked. Coordinates are blanked so the pin comes from the location section
            // instead.
            prefed.putString("selShopName", name);
            prefed.putString("fromService", "belt");
            prefed.apply();
            HomeFragment.sShopX = "";
            HomeFragment.sShopY = "";
            HomeFragment.sShopName = name;
            HomeFragment.sShopName_zh = name;
            HomeFragment.sShopMapName = mapName;
            String locAlias;
            String locationSection = "door";

            // a name like "Exit 3" or "Entrance 2" pins a specific exit/entrance, otherwise the door itself
            String[] allDoors = name.split(" ");
            // For example, "Exit 3" gives locType "exit" and alias "exit3", which is formatted
            // with the map name. "North Door" gives "entranceDoor". A one-word name uses the
            // "door" format with the map name only. Words after the second are ignored.
            if (allDoors.length > 1){
                String locType = "entrance";

                if (allDoors[0].equalsIgnoreCase("exit")){
                    locType = "exit";
                }

                locAlias = String.format("%s%s", locType, allDoors[1]);
                locationSection = String.format(Metadata.getStringFormat(locType), mapName, locAlias);
            } else{
                locationSection = String.format(Metadata.getStringFormat(locationSection), mapName);
            }

            FragmentTransaction ft = getFragmentManager().beginTransaction();
            // LanleTorFragment.newPinInstance receives the formatted location section and replaces
            // the summary, so back returns here.
            ft.replace(R.id.scanDetail, LanleTorFragment.newPinInstance(locationSection));
            ft.addToBackStack(null);
            ft.commit();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Map tap for the gate/belt value or the check-in row. data is the label text captured when
     * the listener was made and serves as the key into Main.resultHashMap. type is "gate" or
     * "checkin".
     */
    private class OnGotomap implements View.OnClickListener {
        private final String data;
        private String type;
        private TextView textView;

        public OnGotomap(String data, String type, TextView txtview) {
            this.data = data;
            this.type = type;
            this.textView = txtview;
        }

        @Override
        public void onClick(View v) {
            // mis-clicking prevention, using threshold of 2000 ms
            if (SystemClock.elapsedRealtime() - lastClickTime < 2000) {
                return;
            }
            lastClickTime = SystemClock.elapsedRealtime();
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("type", type);
            params.put("name", data);
            FlurryHelper.sendFlurryEvent("Summary Page map click", params);
            String doorStr = "";
            // A value not found in the map leaves doorStr empty, and the tap then only sends the
            // analytics event.
            if (Main.resultHashMap.containsKey(data)) {
                doorStr = Main.resultHashMap.get(data).toString();
            }
            JSONObject jobj;
            JSONArray jArray;
            try {
                if (!doorStr.equalsIgnoreCase("")) {
                    // The stored value is a JSON array of locations. The first one whose "mapname"
                    // contains the terminal label (such as "T2") is used, and the loop stops
                    // there. If none match, nothing opens.
                    jArray = new JSONArray(doorStr);
                    for (int i = 0; i < jArray.length(); i++) {

                        Log.d("ScanDetail", "location " + doorStr);

                        jobj = jArray.getJSONObject(i);
                        if (jobj.getString("mapname").contains(lblTerminalValue.getText())) {
                            if (type.equals("gate")) {
                                HomeFragment.sShopName = "Gate ";
                            } else {
                                HomeFragment.sShopName = "Checkin ";
                            }
                            // For example, a gate "B5" gives "Gate B5" and a check-in tap gives
                            // "Checkin Row 5".
                            HomeFragment.sShopName = HomeFragment.sShopName + data;
                            HomeFragment.sShopMapName = jobj.getString("mapname");
                            SharedPreferences.Editor prefed = PreferenceManager.getDefaultSharedPreferences(getActivity()).edit();
                            // The saved name is built from the label's current text, not from the
                            // captured data.
                            String name = textView.getText().toString();
                            if (type.equals("gate")) {
                                name = "Gate " + name;
                            } else {
                                name = "Checkin " + name;
                            }
                            prefed.putString("selShopName", name);
                            prefed.putString("fromService", "belt");
                            prefed.apply();
                            HomeFragment.sShopMapName = jobj.getString("mapname");

                            String mapName = jobj.getString("mapname");

                            FragmentTransaction ft = getFragmentManager().beginTransaction();

                            // type is "gate" in this branch, so the gate pattern is chosen and
                            // filled with the map name and display_belt.
                            if (type.equals("gate")){
                                String pinName = type.toLowerCase().equals("belt") ? "belt-%s-transit-%s" : "gate-%s-transit-%s";
                                ft.replace(R.id.scanDetail, LanleTorFragment.newPinInstance(String.format(pinName, mapName,
                                        display_belt)));
                            } else{
                                // Check-in rows use a dedicated pin built from the map name and
                                // the "Row N" label text.
                                ft.replace(R.id.scanDetail, LanleTorFragment.newCheckinRowPinInstance(mapName, textView.getText().toString()));
                            }

                            ft.addToBackStack(null);
                            ft.commit();
                            break;
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Receives the refresh reply. It stamps the update time and reloads the summary on this
     * fragment's views.
     */
    private class WSListenerNewImpl extends WSListener {
        public WSListenerNewImpl(Context ctx) {
            super(ctx);
        }

        @Override
        public void onFlightDetailReceived(String result) {
            // The base handler runs first, before any of this fragment's views change.
            super.onFlightDetailReceived(result);
            String stringResult = "";
            Log.d("FlightDetail", result);

            Calendar current = Calendar.getInstance();

            SimpleDateFormat sdf = new SimpleDateFormat("M月dd日");
            SimpleDateFormat enSdf = new SimpleDateFormat("dd MMMM");
            SimpleDateFormat currentTime = new SimpleDateFormat("HH:mm");

            // English gives "Last updated" followed by "dd MMMM at HH:mm". Other languages use the
            // Chinese month/day pattern after a colon, then HH:mm. The time is set before parsing,
            // so a bad reply still updates it.
            String lastUpdateString = local.isEnglish() ?
                    local.getNameLocalized("Last updated") + " " + enSdf.format(current.getTime()) + " at " + currentTime.format(current.getTime()) :
                    local.getNameLocalized("Last updated") + ": " + sdf.format(current.getTime()) + " " + currentTime.format(current.getTime());

            txtLastUpdateTime.setText(lastUpdateString);

            try {
                JSONObject resultObject;
                // Parsing into a JSONObject first means a reply that is not a JSON object throws
                // here and skips the reload. The grid is not rebuilt, so its entries stay as they
                // were at creation.
                resultObject = new JSONObject(result);
                stringResult = resultObject.toString();
                LoadFlightDetailResult(stringResult);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
