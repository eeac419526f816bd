/*
 * Shows one flight's details. A JSON record, from the arguments or fetched again, is parsed by
 * WSListenerImpl.onFlightDetailReceived into the bound views. That parse decides from the presence
 * of a destination whether the flight leaves from SIN (flow "2") or arrives there (flow "1"), and
 * relabels the belt/row, gate/pickup and car park/drop-off rows to match. After each parse,
 * onRouteDestinationsReceived attaches map links from resultHashMap, and a static Handler
 * schedules another fetch one minute later, so the screen keeps refreshing until
 * removeRefreshHandler runs on destroy or when a map opens. Saving to or removing from My Trips
 * goes through web calls whose replies the addorremove field interprets in onMyAddedFlightList.
 * CheckMarkorNot then compares the flight with the saved list in Prefs to set the save button and
 * the marked flag.
 */
package com.belnevo.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.Constraints;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.NotificationManagerCompat;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.lanletor.LanleTorFragment;
import com.google.android.gms.maps.model.Dash;
import com.google.android.gms.maps.model.Gap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.PatternItem;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.maps.android.SphericalUtil;
import com.belnevo.R;
import com.belnevo.Utils;
import com.belnevo.activities.HomeActivity;
import com.belnevo.activities.MyProfileActivity;
import com.belnevo.activities.RootActivity;
import com.belnevo.adapters.CodeShareFlightAdapter;
import com.belnevo.fcmservices.MyFirebaseInstanceIdService;
import com.belnevo.helpers.AdobeHelper;
import com.belnevo.helpers.Constant;
import com.belnevo.helpers.FileReadWriteHelper;
import com.belnevo.helpers.FlightEventHelper;
import com.belnevo.helpers.FlightHelper;
import com.belnevo.helpers.FlurryHelper;
import com.belnevo.helpers.Helpers;
import com.belnevo.helpers.LocalizationHelper;
import com.belnevo.helpers.LogoHelper;
import com.belnevo.helpers.Prefs;
import com.belnevo.helpers.SmartAlertDataHndler;
import com.belnevo.helpers.SocialShareHelper;
import com.belnevo.views.ExpandableHeightGridView;
import com.belnevo.wshelper.WSHelper;
import com.belnevo.wshelper.WSListener;
import com.loopj.android.image.SmartImageView;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang.WordUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

/**
 * This Fragment class represents the Flight Detail screen.
 */
public class FlightDetailFragment extends RootFragment {
    @BindView(R.id.btn_close)
    ImageView mClose;
    @BindView(R.id.airline_logo)
    SmartImageView mAirLineLogo;
    @BindView(R.id.to_city_code)
    TextView mToCityCode;
    @BindView(R.id.to_city_name)
    TextView mToCityName;
    @BindView(R.id.from_city_code)
    TextView mFromCityCode;
    @BindView(R.id.from_city_name)
    TextView mFromCityName;
    @BindView(R.id.transit_city_code)
    TextView transit_city_code;
    @BindView(R.id.date)
    TextView mDate;
    @BindView(R.id.flight_no)
    TextView mFlightNo;
    @BindView(R.id.transit_city_name)
    TextView transit_city_name;
    @BindView(R.id.direct_flight_icon)
    ImageView direct_flight_icon;
    @BindView(R.id.transit_icon_left)
    ImageView transit_icon_left;
    @BindView(R.id.transit_icon_right)
    ImageView transit_icon_right;
    @BindView(R.id.transit_layout)
    LinearLayout transit_layout;
    @BindView(R.id.scrollView)
    ScrollView scrollView;
    @BindView(R.id.schedule_time)
    TextView mScheduleTime;
    @BindView(R.id.estimated_time)
    TextView mEstimatedTime;
    @BindView(R.id.status)
    TextView mStatus;
    @BindView(R.id.terminal)
    TextView mTerminal;
    @BindView(R.id.belt_or_row)
    TextView mBeltOrRow;
    @BindView(R.id.car_park)
    TextView mCarPark;
    @BindView(R.id.gate)
    TextView mGate;

    @BindView(R.id.pickup_or_dropoff)
    TextView mPickupOrDropOff;

    @BindView(R.id.layoutGate)
    LinearLayout layoutGate;
    @BindView(R.id.buttonView)
    LinearLayout buttonView;
    @BindView(R.id.layoutCarpark)
    LinearLayout layoutCarpark;
    @BindView(R.id.layoutBeltOrRow)
    LinearLayout layoutBeltOrRow;
    @BindView(R.id.layoutPickOrDrop)
    LinearLayout layoutPickOrDrop;
    @BindView(R.id.layoutBoardingMsg)
    LinearLayout layoutBoardingMsg;
    @BindView(R.id.layoutEarlyCheckInMsg)
    LinearLayout layoutEarlyCheckInMsg;

    @BindView(R.id.boarding_call_message)
    TextView mBoardingMessage;
    @BindView(R.id.btn_save_my_trip)
    TextView btnSaveMyTrip;
    @BindView(R.id.lblBeltOrRow)
    TextView lblBeltOrRow;
    @BindView(R.id.lblCarparkOrDropoff)
    TextView lblCarparkOrDropoff;
    @BindView(R.id.lblPickupOrGate)
    TextView lblPickupOrGate;
    /**
     * Grid that receives the code-share flight numbers taken from the record's "slaves" array.
     */
    @BindView(R.id.gv_code_share_flights)
    ExpandableHeightGridView mGridView;
    /**
     * Container whose drawing cache becomes the image attached when the flight is shared.
     */
    @BindView(R.id.moreViewtoShare)
    LinearLayout moreViewtoShare;
    @BindView(R.id.bagStatus)
    ImageView mbagStatus;

    @BindView(R.id.txtBagStatus)
    TextView txtBagStatus;

    @BindView(R.id.txt_updated_time)
    TextView mUpdatedTime;

    @BindView(R.id.txtEarlyCheckIn)
    TextView txtEarlyCheckIn;

    Context mContext;
    FlightHelper flightHelper;
    private LinearLayout viewtoShare;
    /**
     * Stays empty until the first detail parse, so sharing, refresh requests and CheckMarkorNot
     * all depend on that parse having run.
     */
    private String flow = "";// 1 for Inbound, 2 for Outbound
    /**
     * Static, so every instance of this screen shares one handler and one pending runnable;
     * onFlightDetailReceived replaces the runnable each time and removeRefreshHandler cancels it.
     */
    public static Handler handlerFlightDetail;
    public static Runnable runnableFlightDetail;
    /**
     * Maps displayed labels (a gate, a belt, or a check-in key such as "Row 5") to location data
     * whose toString is JSON array text; stays null if building it throws.
     */
    private HashMap<String, Object> resultHashMap;

    private WSListenerImpl impl;
    /**
     * Shared by OnMapIconClick and displayDoor, so a tap on any map link blocks every other map
     * link for two seconds.
     */
    private long lastClickTime = 0;
    /**
     * Request tag for adding a flight; onWSError compares it so that only add failures show a
     * dialog.
     */
    private String ADD_FLIGHT = "AddFlight";
    /**
     * Holds "adding" or "removing" while such a request is in flight, then "getting by adding" or
     * "getting by removing" so the follow-up list fetch is handled by the last branch of
     * onMyAddedFlightList.
     */
    private String addorremove = "";
    private String globalSchedule_date = "";
    private String airlineName = "";
    /**
     * Raw scheduled date and time from the record, reused as keys for refresh, My Trips alerts and
     * CheckMarkorNot.
     */
    private String originalScheduleDate = "";
    private String originalScheduleTime = "";
    /**
     * Display date and time joined by a space; used for the itinerary alert and passed to the
     * share helper.
     */
    private String displayDateTime = "";
    /**
     * The non-SIN end of the route, sent back with each refresh request.
     */
    private String city = "";
    /**
     * True when the current flight is found in the saved list; decides whether the save button
     * adds or removes.
     */
    private boolean marked = false;
    private String device_id = "";
    private FlightEventHelper flightEventHelper;
    private SmartAlertDataHndler smartAlertDataHandler;

    /**
     * Where the screen was opened from; when it equals FlightHelper.MY_TRIPS, add and remove show
     * a dialog offering a way back.
     */
    private String from = "";
    private SocialShareHelper socialShareHelper;
    /**
     * English key "Row N" built from the check-in counter, used to look up resultHashMap; the
     * screen shows a localized form instead.
     */
    private String checkinRowVal = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_flight_detail, container, false);
        // Views must be bound before anything below writes to them, including the parse of the
        // FlightData argument.
        ButterKnife.bind(this, view);

        // Shows the flight-details tutorial when the stored preference asks for it.
        if (Prefs.getPrefTutoFlightDetails()) {
            ((RootActivity) getActivity()).showTuto("flight_details");
        }

        // The push token doubles as the device id for fetching the saved-flight list further down.
        device_id = MyFirebaseInstanceIdService.getRegisteredToken();
        flightEventHelper = new FlightEventHelper(getActivity(), this, FlightEventHelper.FlightType.FLIGHT_EVENT);

        // The status bar is made transparent, so the scroll view gets a top margin equal to the
        // status bar height to keep content from sliding under it.
        Helpers.setLightStatusBar(view, getActivity(), getResources().getColor(R.color.transparent));
        int statusbarheight = Helpers.getStatusBarHeight(getActivity());
        Constraints.LayoutParams params = new Constraints.LayoutParams(Constraints.LayoutParams.MATCH_PARENT, Constraints.LayoutParams.WRAP_CONTENT);
        params.setMargins(0, statusbarheight, 0, 0);
        scrollView.setLayoutParams(params);

        mContext = getActivity();
        flightHelper = new FlightHelper(mContext);

        // If building the map throws, resultHashMap stays null. onRouteDestinationsReceived then
        // falls into its outer catch and sets no map icons.
        try {
            resultHashMap = flightHelper.getRouteMapByName();
        } catch (Exception ignored) {
        }

        socialShareHelper = new SocialShareHelper(getActivity());
        smartAlertDataHandler = new SmartAlertDataHndler(getActivity());

        // The listener must exist before the arguments are parsed, because the initial record goes
        // through its onFlightDetailReceived, the same path a refresh reply takes.
        impl = new WSListenerImpl(getActivity());
        // Either host activity may contain this screen; both hide their main menu while it is
        // shown.
        if (getActivity() instanceof HomeActivity) {
            ((HomeActivity) getActivity()).hideMainMenu();
        }
        if (getActivity() instanceof MyProfileActivity) {
            ((MyProfileActivity) getActivity()).hideMainMenu();
        }

        Bundle args = getArguments();
        // With no FlightData argument nothing is filled in, the flow stays empty, and the flight
        // number read just below is blank.
        if (args != null && args.containsKey("FlightData")) {

            impl.onFlightDetailReceived(args.getString("FlightData"));
        }

        // Reads the flight number only after the argument parse has written it into mFlightNo, so
        // the analytics event carries the real number.
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("flight_no", mFlightNo.getText().toString());
        FlurryHelper.sendFlurryEvent("Flight_Detail_Opened", hashMap);

        if (args != null && args.containsKey("from")) {
            from = args.getString("from");
        }

        viewtoShare = new LinearLayout(getActivity());
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        viewtoShare.setLayoutParams(layoutParams);

        // Fetches the saved-flight list. addorremove is still empty, so the reply reaches the last
        // branch of onMyAddedFlightList, which stores it in Prefs and sets the save button.
        new WSHelper("GETFlightlist").getMyAddedFlights(impl, device_id);

        // The localized sentence is first set as HTML, then replaced further down by a
        // SpannableString in which only the localized phrase "Early Check-in." is a link.
        String early_check_in = local.getNameLocalized("Find out if your flight offers Early Check-in.");

        String uloaion = local.getNameLocalized("Early Check-in.");
        txtEarlyCheckIn.setText(Html.fromHtml(early_check_in));
        SpannableStringBuilder spanTxt = new SpannableStringBuilder();
        SpannableString ss = new SpannableString(early_check_in);

        // Opens the early check-in page in the internal browser: the English URL for English, the
        // _zh URL for any other language.
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View textView) {

                if (local.isEnglish())
                    Helpers.openInternalBrowser(getActivity(),
                            Constant.early_check_in_url);
                else
                    Helpers.openInternalBrowser(getActivity(),
                            Constant.early_check_in_url_zh);

            }
        };

        // The link range runs from start minus the phrase length up to start, so start is used as
        // the end offset of the phrase. A -1 result leaves the text unstyled.
        int start = Helpers.isInString(uloaion, early_check_in);
        int end = start - uloaion.length();
        if (start != -1) {


            UnderlineSpan corSpan = new UnderlineSpan();
            ss.removeSpan(corSpan);
            // The clickable, bold and purple spans share one range; SPAN_EXCLUSIVE_EXCLUSIVE keeps
            // them from growing when text is inserted at either edge.
            ss.setSpan(clickableSpan, end, start, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ss.setSpan(new StyleSpan(Typeface.BOLD), end, start, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ss.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.default_purple)), end, start, 0);

        }

        txtEarlyCheckIn.setText(ss);
        // LinkMovementMethod makes the ClickableSpan respond to taps; without it the phrase would
        // only look styled.
        txtEarlyCheckIn.setMovementMethod(LinkMovementMethod.getInstance());


        return view;
    }

    /**
     * Builds "initialText hyperTextString" joined by one space and styles the second part as a
     * bold, underlined, purple link. The range comes from indexOf, so it marks the first
     * occurrence. For "Tap" and "here" the text is "Tap here", start 4 and end 8. If initialText
     * already contains hyperTextString, the styling lands on that earlier copy.
     */
    public SpannableStringBuilder getSpannablableClickFor(CharSequence initialText, ClickableSpan clickable, String hyperTextString) {

        SpannableStringBuilder mySpannableStringBuilder = new SpannableStringBuilder(String.format("%s %s", initialText, hyperTextString));
        String text = String.format("%s %s", initialText, hyperTextString);
        int start = text.indexOf(hyperTextString);
        int end = start + hyperTextString.length();
        // Apply clickable span to hyperText
        mySpannableStringBuilder.setSpan(clickable, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        mySpannableStringBuilder.setSpan(new android.text.style.StyleSpan(Typeface.BOLD), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Apply underline span to hyperText
        mySpannableStringBuilder.setSpan(new android.text.style.UnderlineSpan(), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Apply color span to hyperText
        mySpannableStringBuilder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.default_purple)), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return mySpannableStringBuilder;
    }

    @OnClick(R.id.btn_close)
    public void btnCloseOnClick() {
        // Pops this screen off the back stack; onDestroy then cancels the refresh timer.
        getFragmentManager().popBackStack();
    }

    /**
     * The reply to this request passes through onFlightDetailReceived, which reposts the timer, so
     * a manual refresh also restarts the one-minute countdown.
     */
    @OnClick(R.id.btn_refresh)
    public void OnClickRefresh() {
        refreshFlightDetail();
    }

    /**
     * Only logs the car park text and its resultHashMap entry; the car park map link itself is
     * attached in onFlightDetailReceived.
     */
    @OnClick(R.id.car_park)
    public void onClickCarpark() {
        Timber.d("NayChi", "carpark click >> " + mCarPark.getText().toString());
        Timber.d("NayChi", "carpark click >> " + resultHashMap.get(mCarPark.getText().toString()));
    }

    /**
     * Re-requests the flight using the number, flow, original schedule date and time, and city
     * saved by the last parse; before any parse these are empty strings.
     */
    public void refreshFlightDetail() {
        Timber.d("NayChi", "call flight detail api ");
        new WSHelper("GETFLIGHTDETAIL").getFlightDetail(impl, mFlightNo.getText().toString(), flow, originalScheduleDate, originalScheduleTime, city, true);
    }

    /**
     * marked picks the action: an unsaved flight gets a confirmation dialog first, while a saved
     * one is removed at once without asking.
     */
    @OnClick(R.id.btn_save_my_trip)
    void onClickSaveMyTrip() {

        if (!marked) {
            showAddToMyTripsAlert();
        } else
            removeFromMyTrackingFlight(mFlightNo.getText().toString(), originalScheduleDate, flow);
    }

    @OnClick(R.id.btn_share)
    void onCLickShare() {

        // Returns while the share dialog is still open, so repeated taps don't stack dialogs.
        if (socialShareHelper.isDialogshowing())
            return;

        viewtoShare.setBackgroundColor(Color.parseColor("#efeff4"));
        String Beginning_text = "";
        String mySharetest = "";
        String mySharetestWTrack = "";
        String Itinenary_text = "" + getString(R.string.My_Itinerary);
        // English shares show the weekday and full month name; other languages use the
        // year-month-day pattern.
        String formatedDate = "EEEE dd MMMM yyyy";
        if (!LocalizationHelper.isEnglish()) {
            formatedDate = "yyyy年M月d日";
        }

        Timber.d("NayChi : share date = " + originalScheduleDate);
        // The stored schedule date is in yyyy-MM-dd. Non-English uses the year-month-day pattern
        // above.
        String date = Helpers.formateDateFromstring("yyyy-MM-dd", formatedDate, originalScheduleDate);

        // Arrivals (flow "1") name the origin city and departures (flow "2") the destination; with
        // flow still empty both texts stay empty. Each template takes seven values in order:
        // itinerary title, flight number, airline, city, an empty string for the fifth slot, date
        // and estimated time.
        if (flow.equals("1")) {


            // Localized templates use "%@" placeholders, turned into "%s" for String.format. Two
            // variants are built, each with its own trailing text, and ShareFlight receives both.
            Beginning_text = local.getNameLocalized("%@\n\nFlight %@ %@ to Singapore\n\nArriving from %@\n%@ %@ at %@.");

            mySharetest = String.format(Beginning_text.replace("%@", "%s"), Itinenary_text, mFlightNo.getText().toString(),
                    WordUtils.capitalizeFully(airlineName), WordUtils.capitalizeFully(mFromCityName.getText().toString()), "", date, mEstimatedTime.getText().toString()) + "\n\nTrack my flight: www.galterio.com/en/download-app.html";

            Beginning_text = local.getNameLocalized("%@\n\nFlight %@ %@ to @GalteRio\n\nArriving from %@\n%@ %@ at %@.");

            mySharetestWTrack = String.format(Beginning_text.replace("%@", "%s"), Itinenary_text, mFlightNo.getText().toString(),
                    WordUtils.capitalizeFully(airlineName), WordUtils.capitalizeFully(mFromCityName.getText().toString()), "", date, mEstimatedTime.getText().toString()) + "\n\nwww.galterio.com/en/download-app.html";

        } else if (flow.equals("2")) {

            Beginning_text = local.getNameLocalized("%@\n\nFlight %@ %@ from Singapore\n\nDeparture to %@\n%@ %@ at %@.");

            mySharetest = String.format(Beginning_text.replace("%@", "%s"), Itinenary_text, mFlightNo.getText().toString(),
                    WordUtils.capitalizeFully(airlineName), WordUtils.capitalizeFully(mToCityName.getText().toString()), "", date, mEstimatedTime.getText().toString()) + "\n\nTrack my flight: www.galterio.com/en/download-app.html";

            Beginning_text = local.getNameLocalized("%@\n\nFlight %@ %@ from @GalteRio\n\nDeparture to %@\n%@ %@ at %@.");
            mySharetestWTrack = String.format(Beginning_text.replace("%@", "%s"), Itinenary_text, mFlightNo.getText().toString(),
                    WordUtils.capitalizeFully(airlineName), WordUtils.capitalizeFully(mToCityName.getText().toString()), "", date, mEstimatedTime.getText().toString()) + "\n\nwww.galterio.com/en/download-app.html";

        }

        // buildDrawingCache must run before getDrawingCache so the bitmap handed to the share
        // helper reflects the current layout.
        moreViewtoShare.buildDrawingCache();
        socialShareHelper.ShareFlight(moreViewtoShare.getDrawingCache(), flow, mySharetest, mFlightNo.getText().toString(), mySharetestWTrack, displayDateTime);
    }

    /**
     * Receives web-service replies for this screen. Its callbacks write straight into the outer
     * fragment's views and fields, so they assume the views are still bound.
     */
    public class WSListenerImpl extends WSListener {

        public WSListenerImpl(Context context) {
            super(context);
        }

        /**
         * Shows the server's "detail" text only when the failed request carries the AddFlight tag;
         * other tags, or errors without detail, get only the base handling. A non-JSON error body
         * throws JSONException, which is only logged.
         */
        @Override
        public void onWSError(String error, String tag) {
            super.onWSError(error, tag);
            try {

                JSONObject object = new JSONObject(error);
                if (object.has("detail") && tag.equalsIgnoreCase(ADD_FLIGHT)) {

                    new AlertDialog.Builder(getActivity())
                            .setTitle(getString(R.string.app_name))
                            .setPositiveButton(getString(R.string.OKAY), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    dialog.dismiss();
                                }
                            }).setMessage(local.getNameLocalized("" + object.getString("detail"))).create().show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        /**
         * Four-tag variant with the same rule; only the first tag is compared with ADD_FLIGHT.
         */
        @Override
        public void onWSError(String error, String tag, String tag1, String tag2) {
            super.onWSError(error, tag, tag1, tag2);
            try {

                JSONObject object = new JSONObject(error);
                if (object.has("detail") && tag.equalsIgnoreCase(ADD_FLIGHT)) {

                    new AlertDialog.Builder(getActivity())
                            .setTitle(getString(R.string.app_name))
                            .setPositiveButton(getString(R.string.OKAY), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    dialog.dismiss();
                                }
                            }).setMessage(local.getNameLocalized("" + object.getString("detail"))).create().show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        /**
         * Adds a map icon and click handler to the gate, belt or check-in row when resultHashMap
         * knows the displayed text. The result argument goes only to super. The lookups use
         * resultHashMap and the texts set by onFlightDetailReceived, so this must run after that
         * parse.
         */
        @Override
        public void onRouteDestinationsReceived(String result) {
            super.onRouteDestinationsReceived(result);
            try {
                Timber.d("NayChi", "map resultHashMap " + resultHashMap.size());
                String locationCheckin = "";
                String locationStr = "";
                if (flow.equals("2")) {
                    Timber.d("NayChi : check in row " + checkinRowVal);
                    Timber.d("NayChi : check in row " + mBeltOrRow.getText().toString());
                    // Icons are cleared first so a label whose location is no longer known doesn't
                    // keep an icon from an earlier pass.
                    mBeltOrRow.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    mGate.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    // Uses the "Row N" key built during the parse, not the localized text shown in
                    // mBeltOrRow, because the map is keyed in English.
                    if (resultHashMap.containsKey(checkinRowVal))
                        locationCheckin = resultHashMap.get(checkinRowVal).toString();
                    if (resultHashMap.containsKey(mGate.getText().toString()))
                        locationStr = resultHashMap.get(mGate.getText().toString()).toString();
                } else {

                    mBeltOrRow.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

                    // Arrivals look up the belt. The car park entry is only read and logged; its
                    // link is attached in onFlightDetailReceived.
                    if (resultHashMap.containsKey(mBeltOrRow.getText().toString()))
                        locationStr = resultHashMap.get(mBeltOrRow.getText().toString()).toString();

                    String carparkStr = "";
                    if (resultHashMap.containsKey(mCarPark.getText().toString()))
                        carparkStr = resultHashMap.get(mCarPark.getText().toString()).toString();

                    Timber.d("NayChi", "location carpark " + carparkStr);
                }
                Timber.d("NayChi : locationCheckin " + locationCheckin);

                Timber.d("NayChi", "location " + resultHashMap.size());
                try {

                    // The stored value is JSON array text; only its first entry is used for the
                    // gate or belt link, and an empty array adds nothing.
                    if (!locationStr.equalsIgnoreCase("")) {

                        JSONArray jsonArr = new JSONArray(locationStr);

                        if (jsonArr.length() > 0) {

                            JSONObject jsonObj = jsonArr.getJSONObject(0);
                            String localRef = jsonObj.getString("localRef");
                            String category = jsonObj.getString("category");
                            // The flow picks the target: departures link the gate row, arrivals
                            // the belt row.
                            if (flow.equals("2")) {
                                mGate.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_map, 0);
                                layoutGate.setOnClickListener(new OnMapIconClick(localRef, mGate.getText().toString(), category));
                            } else {
                                mBeltOrRow.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_map, 0);
                                layoutBeltOrRow.setOnClickListener(new OnMapIconClick(localRef, mBeltOrRow.getText().toString(), category));
                            }

                        }
                    }

                    if (flow.equals("2")) {

                        Timber.d("NayChi : checkin " + locationCheckin);
                        if (!locationCheckin.equalsIgnoreCase("")) {

                            JSONArray jsonArr = new JSONArray(locationCheckin);

                            // For the check-in row, the first entry whose mapname contains "T"
                            // plus the shown terminal wins. With terminal "2", an entry whose
                            // mapname contains "T2" matches; if none matches, the row gets no
                            // icon.
                            for (int i = 0; i < jsonArr.length(); i++) {
                                Timber.d("FlightDetail", "location " + locationCheckin);
                                JSONObject jsonObj = jsonArr.getJSONObject(i);

                                if (!jsonObj.getString("mapname").contains("T" + mTerminal.getText())) {

                                } else {

                                    mBeltOrRow.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_map, 0);
                                    layoutBeltOrRow.setOnClickListener(new OnMapIconClick(jsonObj.getString("localRef"), checkinRowVal, jsonObj.getString("category")));
                                    break;
                                }
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Parses one flight record into every view, then attaches map links and schedules the next
         * refresh. A JSONException from a missing required key skips every step after it inside
         * the try, but the map lookup and the refresh scheduling below the catch still run.
         */
        @Override
        public void onFlightDetailReceived(String result) {
            super.onFlightDetailReceived(result);
            Timber.d("NayChi : flight detail result >> " + result);

            try {
                // Stamps the screen with the time of this update in dd/MM/yy, HH:mm form; a
                // failure only leaves the old stamp.
                mUpdatedTime.setText(Utils.getUpdateDateTime("dd/MM/yy, HH:mm", local));
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                JSONObject jsonObj = new JSONObject(result);

                String fromCode = "";
                String toCode = "";

                String flightNoVal = jsonObj.get("flightno").toString();
                String airline = jsonObj.get("display_airline").toString();

                String status = "";

                // Both optional rows are hidden first, and only the one matching the flow is shown
                // again below.
                layoutCarpark.setVisibility(View.GONE);
                layoutGate.setVisibility(View.GONE);

                // A "destination" key marks a departure from SIN (flow "2"); otherwise the record
                // is an arrival from "origin" (flow "1"). city keeps the far end, which
                // refreshFlightDetail sends back.
                if (jsonObj.has("destination")) {
                    flow = "2";
                    fromCode = "SIN";
                    toCode = jsonObj.get("destination").toString();
                    city = toCode;
                    layoutBoardingMsg.setVisibility(View.VISIBLE);
                    layoutEarlyCheckInMsg.setVisibility(View.VISIBLE);
                    lblBeltOrRow.setText(local.getNameLocalized("CHECK IN ROW"));
                    lblPickupOrGate.setText(local.getNameLocalized("GATE"));
                    lblCarparkOrDropoff.setText(local.getNameLocalized("DROP OFF"));
                    layoutGate.setVisibility(View.VISIBLE);
                } else {
                    flow = "1";
                    fromCode = jsonObj.get("origin").toString();
                    toCode = "SIN";
                    city = fromCode;
                    layoutBoardingMsg.setVisibility(View.GONE);
                    layoutEarlyCheckInMsg.setVisibility(View.GONE);
                    lblBeltOrRow.setText(local.getNameLocalized("BELT"));
                    lblPickupOrGate.setText(local.getNameLocalized("PICK UP"));
                    lblCarparkOrDropoff.setText(local.getNameLocalized("NEAREST CAR PARK"));
                    layoutCarpark.setVisibility(View.VISIBLE);
                }

                // Must run after flow and the boarding-message visibility are set above, because
                // it reads flow and may override that visibility and the save button state.
                setFCSUMsg();

                mFromCityCode.setText(fromCode);
                flightHelper.setTextCityName(mFromCityName, flightHelper.getCityName(fromCode));
                mToCityCode.setText(toCode);
                flightHelper.setTextCityName(mToCityName, flightHelper.getCityName(toCode));

                String time = jsonObj.get("display_time").toString();
                // The raw scheduled values are kept for refresh, alerts and CheckMarkorNot;
                // display_date and display_time carry the possibly updated values shown to the
                // user.
                originalScheduleTime = jsonObj.get("scheduled_time").toString();
                String scheduledTime = jsonObj.get("scheduled_time").toString();
                originalScheduleDate = jsonObj.get("scheduled_date").toString();
                String date = jsonObj.get("display_date").toString();
                String terminal = jsonObj.get("display_terminal").toString();

                displayDateTime = date + " " + time;

                if (jsonObj.has("status"))
                    status = jsonObj.get("status").toString();

                String statusZH = "";
                if (jsonObj.has("status_zh"))
                    statusZH = jsonObj.get("status_zh").toString();

                // Only "firstbag" or "lastbag" inside bag_status shows the indicator; any other
                // value, or a missing key, hides both views.
                if (jsonObj.has("bag_status")) {

                    String bagStatus = jsonObj.get("bag_status").toString();

                    txtBagStatus.setVisibility(View.VISIBLE);
                    mbagStatus.setVisibility(View.VISIBLE);

                    if (bagStatus.contains("firstbag")) {
                        txtBagStatus.setText(local.getNameLocalized("First Bag"));
                        mbagStatus.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_firstbag));
                    } else if (bagStatus.contains("lastbag")) {
                        txtBagStatus.setText(local.getNameLocalized("Last Bag"));
                        mbagStatus.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_lastbag));
                    } else {

                        txtBagStatus.setVisibility(View.GONE);
                        mbagStatus.setVisibility(View.GONE);
                    }

                } else {// no bag status: hide this section
                    txtBagStatus.setVisibility(View.GONE);
                    mbagStatus.setVisibility(View.GONE);
                }


                // A display_belt key selects the arrival rows (belt and car park); without it,
                // gate and check-in row are read instead.
                if (jsonObj.has("display_belt")) {
                    String display_belt = jsonObj.get("display_belt").toString();

                    mBeltOrRow.setText(display_belt);
                    // An empty belt shows localized N/A and drops the map icon.
                    if (display_belt.equals("")) {
                        mBeltOrRow.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                        mBeltOrRow.setText(local.getNameLocalized("N/A"));
                    }

                    // inbound only
                    if (flow.equals("1")) {


                        // The car park name is read under a localized key from getKeyLocalized.
                        // The raw "carpark" value becomes the map reference for the row's click
                        // handler, and an empty name shows N/A without an icon.
                        if (jsonObj.has("carpark")) {

                            String carparkName = jsonObj.get(local.getKeyLocalized("carpark_name")).toString();
                            final String carparkRef = jsonObj.getString("carpark");

                            if (!carparkName.equalsIgnoreCase("")) {

                                mCarPark.setText(carparkName);

                                layoutCarpark.setOnClickListener(new OnMapIconClick(carparkRef, carparkName, "carpark"));

                            } else {
                                mCarPark.setText(local.getNameLocalized("N/A"));
                                mCarPark.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                            }

                        }
                    }

                } else {
                    String display_gate = jsonObj.get("display_gate").toString();

                    mGate.setText(display_gate);
                    if (display_gate.equals("")) {
                        mGate.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                        mGate.setText(local.getNameLocalized("N/A"));
                    }

                    // Only departures with a non-empty counter build a check-in row; getString
                    // here requires the key, otherwise the JSONException ends the parse.
                    if (flow.equals("2") && jsonObj.getString("display_checkinrowctr").length() > 0) {

                        try {
                            // Takes the first two characters as the row: "05..." becomes "05",
                            // then 5 through parseInt, so the key has no leading zero. A
                            // non-numeric pair such as "A1" stays as is. A one-character value
                            // makes substring throw, which clears both the key and the text.
                            checkinRowVal = jsonObj.getString("display_checkinrowctr").substring(0, 2);
                            try {
                                int row = Integer.parseInt(checkinRowVal);
                                checkinRowVal = "" + row;
                            } catch (Exception e) {

                                e.printStackTrace();
                            }
                            // The screen shows the localized word "Row", but checkinRowVal is
                            // rewritten with the English "Row N" so it matches resultHashMap keys.
                            mBeltOrRow.setText(local.getNameLocalized("Row") + " " + checkinRowVal);
                            checkinRowVal = "Row " + checkinRowVal;
                        } catch (Exception e) {
                            checkinRowVal = "";
                            mBeltOrRow.setText("");
                        }
                    }


                    // An empty check-in counter shows N/A without the map icon; this read also
                    // needs the key to be present.
                    if (jsonObj.getString("display_checkinrowctr").equals("")) {
                        mBeltOrRow.setText(local.getNameLocalized("N/A"));
                        mBeltOrRow.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    }
                }

                // The door name uses a localized key and falls back to N/A. The click handler
                // passes the unlocalized "name" and "mapname" to displayDoor, which compares them
                // with entries of the route file.
                if (jsonObj.has("door")) {

                    final JSONObject doorJObj = jsonObj.getJSONObject("door");
                    String doorName = "";


                    if (doorJObj.has(local.getKeyLocalized("name")))
                        doorName = doorJObj.getString(local.getKeyLocalized("name"));
                    mPickupOrDropOff.setText("" + doorName);

                    if (doorName.equals("")) {
                        mPickupOrDropOff.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                        mPickupOrDropOff.setText(local.getNameLocalized("N/A"));
                    }

                    layoutPickOrDrop.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            try {
                                displayDoor(doorJObj.getString("name"), doorJObj.getString("mapname"));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                } else {
                    mPickupOrDropOff.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    mPickupOrDropOff.setText(local.getNameLocalized("N/A"));
                }


                mFlightNo.setText(flightNoVal);
                String transitCode = "";
                // transit1 is required; an empty value shows the direct-flight icon, otherwise the
                // transit row with its code and city name.
                transitCode = jsonObj.get("transit1").toString();
                if (transitCode.isEmpty()) {

                    direct_flight_icon.setVisibility(View.VISIBLE);
                    transit_icon_left.setVisibility(View.GONE);
                    transit_icon_right.setVisibility(View.GONE);
                    transit_layout.setVisibility(View.GONE);
                } else {
                    direct_flight_icon.setVisibility(View.GONE);
                    transit_icon_left.setVisibility(View.VISIBLE);
                    transit_icon_right.setVisibility(View.VISIBLE);
                    transit_layout.setVisibility(View.VISIBLE);

                    transit_city_code.setText(transitCode);
                    flightHelper.setTextCityName(transit_city_name, flightHelper.getCityName(transitCode));
                }

                // Turns "0930" into "09:30". A value shorter than four characters makes substring
                // throw and is kept unformatted, and an empty one falls through to N/A below.
                try {
                    scheduledTime = scheduledTime.substring(0, 2) + ":" + scheduledTime.substring(2, 4);
                } catch (Exception e) {
                }

                if (scheduledTime.equals("")) {
                    mScheduleTime.setText(local.getNameLocalized("N/A"));
                } else {
                    mScheduleTime.setText(scheduledTime);
                }


                // The estimated time is blanked when it equals the formatted schedule (with no
                // status or "Delayed"), always blanked for "Cancelled", and shown for any other
                // status. Example: schedule "0930" becomes "09:30", so a display_time of "09:30"
                // with status "Delayed" leaves the field empty.
                if (time.equals("")) {
                    mEstimatedTime.setText(local.getNameLocalized("N/A"));
                } else {
                    if (status.equals("")) {
                        if (scheduledTime.equalsIgnoreCase(time))
                            mEstimatedTime.setText("");
                        else
                            mEstimatedTime.setText("" + time);
                    } else if (status.equalsIgnoreCase("Delayed")) {

                        if (scheduledTime.equalsIgnoreCase(time))
                            mEstimatedTime.setText("");
                        else
                            mEstimatedTime.setText("" + time);
                    } else if (status.equalsIgnoreCase("Cancelled")) {
                        mEstimatedTime.setText("");
                    } else {
                        mEstimatedTime.setText("" + time);

                        // For other statuses, a display_date that differs from the scheduled date
                        // adds a second line with the converted date, unless timeConverter2
                        // returns an empty string.
                        if (!date.equals(originalScheduleDate)) {
                            if (!Helpers.timeConverter2(date).equalsIgnoreCase("")) {
                                mEstimatedTime.setText(mEstimatedTime.getText() + "\n(" + Helpers.timeConverter2(date) + ")");

                            }

                        }


                    }
                }


                // Non-English shows status_zh and English the upper-cased status; the colour
                // always comes from the English status.
                if (!local.isEnglish()) {
                    mStatus.setText(statusZH);
                    mStatus.setTextColor(FlightHelper.getFlightStatusColor(status));

                } else {
                    mStatus.setText(status.toUpperCase());
                    mStatus.setTextColor(FlightHelper.getFlightStatusColor(status));
                }

                // A terminal of "0", empty or a single space is shown as N/A.
                if (terminal.equals("0") || terminal.equals("") || terminal.equals(" ")) {
                    mTerminal.setText(local.getNameLocalized("N/A"));
                } else {
                    mTerminal.setText(terminal);
                }

                // globalSchedule_date keeps an English rendering while mDate follows the current
                // locale.
                globalSchedule_date = Helpers.timeConverter(originalScheduleDate, "en");
                mDate.setText(Helpers.timeConverter(originalScheduleDate, local.getLocal()));

                // The logo is chosen by the first two characters of the flight number, for example
                // "AB" from "AB123".
                LogoHelper.getInstance().loadAirlineLogo(mAirLineLogo, flightNoVal.substring(0, 2));

                // airlineName is set only from the first parsed record, so later refreshes keep
                // that name.
                if ("".equalsIgnoreCase(airlineName)) {
                    airlineName = airline;
                }


                /*code sharing flight*/
                JSONArray slaves_array = jsonObj.getJSONArray("slaves");
                // Each "slaves" entry becomes one code-share flight number in the grid; a missing
                // array throws and skips the save-button update below.
                String[] code_share_flights = new String[slaves_array.length()];
                for (int i = 0; i < slaves_array.length(); i++) {
                    code_share_flights[i] = slaves_array.getString(i);

                }
                mGridView.setExpanded(true);
                mGridView.setAdapter(new CodeShareFlightAdapter(mContext, code_share_flights));


                // Flight number, original scheduled date and flow together identify the saved
                // flight.
                if (CheckMarkorNot(flightNoVal, originalScheduleDate, flow)) {
                    btnSaveMyTrip.setText(local.getNameLocalized("Remove from My Trips").toUpperCase());
                    marked = true;
                } else {
                    marked = false;
                    btnSaveMyTrip.setText(local.getNameLocalized("Save to My Trips").toUpperCase());
                }


            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Runs even when the parse failed partway, so map icons reflect whatever labels were
            // set.
            onRouteDestinationsReceived(FileReadWriteHelper.readAutoUpdateFile("route_destination-nd.json"));

            // The static handler is shared across instances; removing the pending runnable before
            // posting a new one keeps a single refresh queued. Each refresh reply returns here and
            // posts the next, so a fetch happens every 60 * 1000 ms = 60 s until
            // removeRefreshHandler runs.
            if (handlerFlightDetail == null) {
                handlerFlightDetail = new Handler();
            } else {
                handlerFlightDetail.removeCallbacks(runnableFlightDetail);
            }
            runnableFlightDetail = new Runnable() {
                @Override
                public void run() {
                    Timber.d("NayChi", "flight detail runable is running");
                    refreshFlightDetail();
                    handlerFlightDetail.removeCallbacks(this);
                }
            };
            handlerFlightDetail.postDelayed(runnableFlightDetail, 60 * 1000);

        }

        /**
         * Interprets the reply according to addorremove. "adding" creates the local alert and
         * "removing" deletes it; each then re-fetches the list. Any other value stores the list
         * and refreshes the button.
         */
        @Override
        public void onMyAddedFlightList(String str) {
            super.onMyAddedFlightList(str);
            Timber.d("NayChi", "onMyAddedFLight >>> str " + str);

            // Set by addFlightToTrackingList just before its request. The state moves on at once
            // so the follow-up fetch lands in the last branch.
            if ("adding".equals(addorremove)) {

                marked = true;
                addorremove = "getting by adding";

                // The itinerary alert ("no" when none applies) and the promotion decision both
                // derive from the flight's schedule and flow.
                String itineraryAlert = FlightHelper.setItineraryAlert(displayDateTime);

                boolean isShowPromo = FlightHelper.showPromotionOrNot(flow, originalScheduleDate + " " + mScheduleTime.getText().toString());

                Timber.d("NayChi", "isShowPromo = " + isShowPromo + "ity = " + itineraryAlert);

                // modeAlert is 1 by default and becomes 2 only when a promotion applies, an
                // itinerary alert exists and that alert is not yet in the database.
                int modeAlert = 1;
                if (isShowPromo && !itineraryAlert.equalsIgnoreCase("no")) {
                    if (!smartAlertDataHandler.isITYInDataBase(itineraryAlert)) {
                        modeAlert = 2;
                    }
                }

                Timber.d("NayChi", "alert count = " + modeAlert);

                if (mScheduleTime.getText() != null) {
                    if (isShowPromo) {
                        String promocode = FlightHelper.getTerminalLongName(mTerminal.getText().toString());

                        Timber.d("NayChi", "promo = " + promocode + " alert count " + modeAlert);
                        // Both calls store an alert keyed by flight number, scheduled date and
                        // flow with the current time; without a promotion, the promo and itinerary
                        // slots hold "null" and "no".
                        new SmartAlertDataHndler(getActivity()).addALERT(mFlightNo.getText().toString(), originalScheduleDate, flow, "0", "0", promocode, itineraryAlert, Long.toString(System.currentTimeMillis()), modeAlert + "");
                    } else
                        new SmartAlertDataHndler(getActivity()).addALERT(mFlightNo.getText().toString(), originalScheduleDate, flow, "0", "0", "null", "no", Long.toString(System.currentTimeMillis()), modeAlert + "");
                }

                // addorremove is now "getting by adding", so this reply reaches the last branch
                // and updates Prefs and the button.
                new WSHelper("GETFlightlist").getMyAddedFlights(impl, device_id);

                // Only a screen opened from My Trips offers the shortcut back.
                if (from.equalsIgnoreCase(FlightHelper.MY_TRIPS)) {

                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
                    String messageAdded = String.format(local.getNameLocalized("%@ is added to 'My Trips'. You will now receive alerts for this flight.").replace("%@", "%s"), mFlightNo.getText().toString());

                    alertDialogBuilder
                            .setTitle(R.string.app_name)
                            .setMessage(messageAdded)
                            .setNegativeButton(local.getNameLocalized("Cancel"), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialogInterface, int id) {
                                    dialogInterface.dismiss();
                                }
                            })
                            .setPositiveButton(local.getNameLocalized("Back to My Trips"), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    dialogInterface.dismiss();
                                    String backStackName = "ProfileMenuFragment";
                                    // popBackStack with flag 0 pops the entries above
                                    // "ProfileMenuFragment" but keeps that entry, and only when
                                    // the back stack is non-empty.
                                    if (getFragmentManager().getBackStackEntryCount() > 0)
                                        getFragmentManager().popBackStack(backStackName, 0);
                                }
                            });

                    // create alert dialog
                    alertDialogBuilder.create().show();
                }

                // Records the saved flight for analytics and may offer the app-rating prompt.
                AdobeHelper.ViewMySavedFlightOnMyTrip(mFlightNo.getText().toString());
                HomeActivity.showAppRateView(getActivity());

            } else if ("removing".equals(addorremove)) {

                // Removal drops the stored flight event and the alert for the same number, date
                // and flow before re-fetching the list.
                marked = false;
                addorremove = "getting by removing";

                // first delete from flightEvent Table
                flightEventHelper.deleteFlightEvent(mFlightNo.getText().toString());
                new SmartAlertDataHndler(getActivity()).removeALERT(mFlightNo.getText().toString(), originalScheduleDate, flow);

                new WSHelper("GETFlightlist").getMyAddedFlights(impl, device_id);

                if (from.equalsIgnoreCase(FlightHelper.MY_TRIPS)) {

                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
                    String messageAdded = String.format(local.getNameLocalized("%@ is removed from 'My Trips'.").replace("%@", "%s"), mFlightNo.getText().toString());

                    alertDialogBuilder
                            .setTitle(R.string.app_name)
                            .setMessage(messageAdded)
                            .setNegativeButton(local.getNameLocalized("Cancel"), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialogInterface, int id) {
                                    dialogInterface.dismiss();
                                }
                            })
                            .setPositiveButton(local.getNameLocalized("Back to My Trips"), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    dialogInterface.dismiss();
                                    String backStackName = "ProfileMenuFragment";
                                    if (getFragmentManager().getBackStackEntryCount() > 0)
                                        getFragmentManager().popBackStack(backStackName, 0);
                                }
                            });

                    // create alert dialog
                    alertDialogBuilder.create().show();
                }

            } else {
                // Covers the first fetch and the follow-up fetches after add or remove. The raw
                // reply is stored before CheckMarkorNot runs, because that check reads the list
                // back from Prefs.
                String myFlightNo = mFlightNo.getText().toString();
                Prefs.setMyFlight(str); //set my flight list here
                if (CheckMarkorNot(myFlightNo, originalScheduleDate, flow)) {
                    btnSaveMyTrip.setText(local.getNameLocalized("Remove from My Trips").toUpperCase());
                    marked = true;
                } else {
                    marked = false;
                    btnSaveMyTrip.setText(local.getNameLocalized("Save to My Trips").toUpperCase());
                }
            }
        }
    }

    /**
     * Reports whether the list saved in Prefs holds this flight number, scheduled date and flow.
     * An empty stored string, an empty "results" array or a JSON error all give false.
     */
    private boolean CheckMarkorNot(String flightNoMARK, String SchedulePath, String flow) {
        String FlightList = Prefs.getMyFlight();
        Timber.d("NayChi", "my flight array >> " + FlightList);
        if (FlightList.equals(""))
            return false;
        else {
            try {

                JSONObject stringObject = new JSONObject(FlightList);
                JSONArray jsonArray = null;
                // The stored list is either an object with a "results" array or a single flight
                // object; the second case is handled in the else branch.
                if (stringObject.has("results"))
                    jsonArray = stringObject.getJSONArray("results");

                if (jsonArray != null) {
                    if (jsonArray.length() == 0)
                        return false;

                    for (int i = 0; i < jsonArray.length(); i++) {

                        JSONObject obj = jsonArray.getJSONObject(i);
                        Timber.d("NayChi", "flight obj >>" + obj.toString());
                        String flightno = obj.getString("flightno");
                        String scheduled_date = obj.getString("scheduled_date");
                        // A saved entry's flow is inferred: an entry with display_checkinrowctr
                        // counts as "2" (departure), any other as "1". A departure saved without
                        // that key would therefore not match flow "2".
                        String flowNo = "1";
                        if (obj.has("display_checkinrowctr"))
                            flowNo = "2";

                        if (flightno.equals(flightNoMARK) && scheduled_date.equals(SchedulePath) && flowNo.equals(flow))
                            return true;
                    }

                } else {
                    JSONObject obj = new JSONObject(FlightList);

                    if (obj != null) {
                        Timber.d("NayChi", "flight obj >>" + obj.toString());
                        String flightno = obj.getString("flightno");
                        String scheduled_date = obj.getString("scheduled_date");
                        String flowNo = "1";
                        if (obj.has("display_checkinrowctr"))
                            flowNo = "2";

                        if (flightno.equals(flightNoMARK) && scheduled_date.equals(SchedulePath) && flowNo.equals(flow))
                            return true;
                    }
                }


            } catch (JSONException e) {
                e.printStackTrace();
            }
            return false;
        }
    }

    /**
     * Opens the indoor map pinned at a location reference. name and type go only into the
     * analytics event.
     */
    private class OnMapIconClick implements View.OnClickListener {

        private String localref, name, type;

        public OnMapIconClick(String localRef, String name, String type)
        {
            this.localref = localRef;
            this.name = name;
            this.type = type;
        }

        @Override
        public void onClick(View v) {

            // Ignores taps within 2000 ms of the last map open.
            if (SystemClock.elapsedRealtime() - lastClickTime < 2000) {
                return;
            }
            lastClickTime = SystemClock.elapsedRealtime();

            HashMap<String, String> hashMap = new HashMap<>();
            hashMap.put("type", type);
            hashMap.put("name", name);
            FlurryHelper.sendFlurryEvent("Flight Detail go map", hashMap);

            Timber.d("NayChi : map icon click : " + localref);

            // The map is added over frameLayout rather than replacing this screen, and
            // addToBackStack lets Back return here.
            FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
            fragmentTransaction.add(R.id.frameLayout, LanleTorFragment.newPinInstance(localref, false));
            fragmentTransaction.addToBackStack(null);
            // This screen stays underneath the map, so the refresh timer is stopped before the map
            // opens.
            removeRefreshHandler();
            fragmentTransaction.commit();
        }
    }

    /**
     * Finds the route-file entry whose name and mapname both equal the door's, then opens the map
     * at its localRef.
     */
    private void displayDoor(String doorname, String mapName) {

        if (SystemClock.elapsedRealtime() - lastClickTime < 2000) {
            return;
        }
        lastClickTime = SystemClock.elapsedRealtime();

        String localRef = "";
        String categoryStr = "";
        try {
            // The route file must be a JSON array; any parse error ends the method through the
            // JSONException catch, and no map opens.
            String doorJson = FileReadWriteHelper.readAutoUpdateFile("route_destination-nd.json");
            JSONArray jsonArray = new JSONArray(doorJson);

            for (int i = 0; i < jsonArray.length(); i++) {

                JSONObject jsonObj = jsonArray.getJSONObject(i);
                String name = jsonObj.get("name").toString();
                String entryMapName = jsonObj.get("mapname").toString();

                if (name.equals(doorname) && entryMapName.equals(mapName)) {
                    localRef = jsonObj.get("localRef").toString();
                    categoryStr = jsonObj.get("category").toString();
                    break;
                }

            }

            // If no entry matches, localRef stays empty: the analytics event is skipped, but the
            // map still opens with an empty reference.
            if (!localRef.equals("")) {

                HashMap<String, String> hashMap = new HashMap<>();
                hashMap.put("type", categoryStr);
                hashMap.put("name", doorname);
                FlurryHelper.sendFlurryEvent("Flight Detail go map", hashMap);
            }

            FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
            fragmentTransaction.add(R.id.frameLayout, LanleTorFragment.newPinInstance(localRef, false));
            fragmentTransaction.addToBackStack(null);
            removeRefreshHandler();
            fragmentTransaction.commit();

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Computes the points of a curved polyline between two positions.
     */
    private void showCurvedPolyline(LatLng p1, LatLng p2, double k) {
        //Calculate distance and heading between two points
        double d = SphericalUtil.computeDistanceBetween(p1, p2);
        // d is in metres and h is in degrees from north; both feed computeOffset below.
        double h = SphericalUtil.computeHeading(p1, p2);

        //Midpoint position
        LatLng p = SphericalUtil.computeOffset(p1, d * 0.5, h);

        //Apply some mathematics to calculate position of the circle center
        double x = (1 - k * k) * d * 0.5 / (2 * k);
        // The circle through p1 and p2 has r² = x² + (d/2)², and the arc bulges r - x = k·d/2 off
        // the chord. For d = 1000 m and k = 0.5, x = 375 m and r = 625 m, giving a 250 m bulge. k
        // must be non-zero because both values divide by it.
        double r = (1 + k * k) * d * 0.5 / (2 * k);

        // The centre lies x metres from the midpoint, perpendicular to the chord at heading h +
        // 90.
        LatLng c = SphericalUtil.computeOffset(p, x, h + 90.0);

        PolylineOptions polylineOptions = new PolylineOptions();
        List<PatternItem> pattern = Arrays.asList(new Dash(6), new Gap(0));

        // Headings from the centre to each end bound the arc that is sampled.
        double h1 = SphericalUtil.computeHeading(c, p1);
        double h2 = SphericalUtil.computeHeading(c, p2);

        //Calculate positions of points on circle border and add them to polyline options
        int numpoints = 20000;
        // The arc is sampled in 20000 equal heading steps from h1 toward h2, each point at
        // distance r from the centre.
        double step = (h2 - h1) / numpoints;
        for (int i = 0; i < numpoints; i++) {
            LatLng pi = SphericalUtil.computeOffset(c, r, h1 + i * step);
            polylineOptions.add(pi);

        }
    }

    /**
     * Asks before adding. The add itself still has to pass the notification, connection, status
     * and push checks that follow.
     */
    private void showAddToMyTripsAlert() {

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
        String messageAdded = String.format(local.getNameLocalized("You are adding %@ to 'My Trips'. You will now receive alerts for this flight.").replace("%@", "%s"), mFlightNo.getText().toString());

        alertDialogBuilder
                .setTitle(R.string.app_name)
                .setMessage(messageAdded)
                .setNegativeButton(getResources().getString(R.string.cancel_button), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int id) {
                        dialogInterface.dismiss();

                    }
                })
                .setPositiveButton(getResources().getString(R.string.lblAdd), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // check if the notification has been disabled by the user
                        boolean isNotEnable = NotificationManagerCompat.from(getActivity()).areNotificationsEnabled();
                        Timber.d("NayChi", "noti enable = " + isNotEnable);
                        // With notifications blocked at system level, the flight is not added and
                        // a dialog that can't be dismissed by tapping outside explains why.
                        // Otherwise the add goes ahead with the current status text.
                        if (!isNotEnable) {

                            Helpers.showCustomDialogUntouchableOutside(getActivity(),
                                    local.getNameLocalized("Unable to add flight to My Trips - Please enable push notifications under My Settings to use the feature."),
                                    getString(R.string.EvveRia));

                        } else
                            addFlightToTrackingList(mStatus.getText().toString(), mFlightNo.getText().toString(), originalScheduleDate, flow);
                    }
                });

        // create alert dialog
        alertDialogBuilder.create().show();
    }

    /**
     * Adds the flight only if there is a connection, the status allows it and push is enabled;
     * each failed check returns without a request.
     */
    private void addFlightToTrackingList(String status, String FlightNo, String date, String flow) {

        if (!Helpers.checkConnectionAndShowAlert(getActivity()))
            return;

        if (isFlightStatusCanAdd(status)) {

            HashMap<String, String> hashMap = new HashMap<>();
            hashMap.put("flightno", FlightNo);
            hashMap.put("flow", flow);
            FlurryHelper.sendFlurryEvent("Flight added to My Trips click", hashMap);

            if (Helpers.isPushNotiEnable(getActivity(), local)) {
                // The button text flips before the reply arrives, and "adding" tells
                // onMyAddedFlightList to create the alert when the reply comes.
                addorremove = "adding";
                String FCMID = MyFirebaseInstanceIdService.getRegisteredToken();
                btnSaveMyTrip.setText(local.getNameLocalized("Remove from My Trips").toUpperCase());

                boolean isOverAll = false;
                new WSHelper(ADD_FLIGHT).addFlight(impl, FCMID, FlightNo, date, flow, isOverAll);
            }
        }
    }

    /**
     * Needs push enabled; the button flips to "Save" at once and "removing" makes the reply delete
     * the alert and stored event.
     */
    private void removeFromMyTrackingFlight(String FlightNo, String date, String flow) {
        if (Helpers.isPushNotiEnable(getActivity(), local)) {
            addorremove = "removing";

            String FCMID = MyFirebaseInstanceIdService.getRegisteredToken();
            btnSaveMyTrip.setText(local.getNameLocalized("Save to My Trips").toUpperCase());

            new WSHelper("RemoveFLight").removeFlight(impl, FCMID, FlightNo, date, flow);
        }
    }

    /**
     * Rejects any status containing "landed", "cancelled" or "departed" in any case and shows why.
     * For example, "Landed" gives false and the message "Your flight has landed and cannot be
     * added."
     */
    public boolean isFlightStatusCanAdd(String STATUS) {
        boolean result = true;

        if (STATUS.toLowerCase().contains("landed") || STATUS.toLowerCase().contains("cancelled") || STATUS.toLowerCase().contains("departed")) {
            result = false;
            Helpers.showSimpleDialogAlert(getActivity(), local.getNameLocalized("Your flight has " + STATUS.toLowerCase() + " and cannot be added."));
        }

        return result;
    }


    /**
     * Cancels the pending refresh runnable on the shared static handler; with no handler yet it
     * does nothing.
     */
    public void removeRefreshHandler() {

        try {
            if (handlerFlightDetail != null) {
                handlerFlightDetail.removeCallbacks(runnableFlightDetail);
                Timber.d("NayChi", "removed flight detail refresh handler");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Reads a stored JSON notice from Prefs. Status 1 shows its localized "msg" in the boarding
     * area and disables the save button with a gray background. Any other status re-enables the
     * button (orange), hiding the area for arrivals and otherwise showing a fixed no-boarding
     * note. A missing or unparseable notice throws JSONException and leaves the views unchanged.
     */
    public void setFCSUMsg() {
        try {
            JSONObject object = new JSONObject(Prefs.getFCSUMsg());
            if (object.getInt("status") == 1) {
                layoutBoardingMsg.setVisibility(View.VISIBLE);
                mBoardingMessage.setText(object.getString(local.getKeyLocalized("msg")));
                btnSaveMyTrip.setEnabled(false);
                btnSaveMyTrip.setBackgroundResource(R.drawable.rounded_dark_gray_background);
            } else {
                if (flow.equals("1")) {
                    layoutBoardingMsg.setVisibility(View.GONE);
                } else {
                    layoutBoardingMsg.setVisibility(View.VISIBLE);
                    mBoardingMessage.setText(getActivity().getResources().getString(R.string.PleaseNoteNoBoarding));
                }
                btnSaveMyTrip.setEnabled(true);
                btnSaveMyTrip.setBackgroundResource(R.drawable.rounded_orange_background);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the one-minute refresh so the shared handler doesn't fire for a destroyed screen.
        removeRefreshHandler();
    }
}
