/*
 * Shows the details of one order. The order's fields arrive as fragment arguments, fill the header
 * text views, and the order JSON becomes a list of item maps for a RecyclerView adapter, along
 * with subtotal, discount and grand total. Calls run in order: newInstance stores the web URL,
 * onCreate reads it back, then onCreateView binds views, reads the arguments and calls setData.
 * setData must run before the item count and adapter are built, because it creates allOrderItems.
 * The buttons swap the frameLayoutISC container's content for a web view or a map fragment, and
 * route destinations reach the map through the WSListenerimpl callback.
 */
package com.belnevo.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.lanletor.LanleTorFragment;
import com.belnevo.R;
import com.belnevo.adapters.ISCOrdersDetailAdapter;
import com.belnevo.helpers.FileReadWriteHelper;
import com.belnevo.helpers.FlurryHelper;
import com.belnevo.helpers.Helpers;
import com.belnevo.helpers.Prefs;
import com.belnevo.model.ISCCollectionPoint;
import com.belnevo.model.ISCOrderModel;
import com.belnevo.wshelper.WSHelper;
import com.belnevo.wshelper.WSListener;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

/**
 * This screen shows details of a particular order.
 */

public class ISCOrdersDetailFragment extends RootFragment {

    /**
     * data holds the raw order JSON taken from the "DATA" argument; terminal is a copy of the
     * departure location and is matched against map names in the route destination list.
     */
    String data, terminal;

    @BindView(R.id.titleBar)
    View titleBar;

    @BindView(R.id.txtDateTitle)
    TextView txtDateTitle;

    @BindView(R.id.layoutHomeDeli)
    LinearLayout layoutHomeDeli;

    @BindView(R.id.txtOrderno)
    TextView txtOrderno;
    @BindView(R.id.txtCollectionDate)
    TextView txtCollectionDate;

    @BindView(R.id.txtOrderDate)
    TextView txtOrderDate;
    @BindView(R.id.recyclerOrders)
    RecyclerView recyclerOrders;
    @BindView(R.id.txtTotal)
    TextView txtTotal;
    @BindView(R.id.txtCollectionPoint)
    TextView txtCollectionPoint;
    @BindView(R.id.txtSubTotal)
    TextView txtSubTotal;
    @BindView(R.id.txtTotalItem)
    TextView txtTotalItem;
    @BindView(R.id.txtDiscount)
    TextView txtDiscount;
    @BindView(R.id.txtGrandTotal)
    TextView txtGrandTotal;
    @BindView(R.id.layoutDeparture)
    LinearLayout layoutDeparture;
    @BindView(R.id.layoutArrival)
    LinearLayout layoutArrival;
    @BindView(R.id.layoutArrivalStatic)
    LinearLayout layoutArrivalStatic;
    /**
     * type is the flight type used to pick order rows, and "A" takes the arrival branch in
     * setData; OSA, OSD and OSH are the arrival, departure and delivery status strings that choose
     * which date is shown.
     */
    String type, OSA, OSD, OSH, depColDate, arrCollDate;

    @BindView(R.id.txtHomeDeliDesc)
    TextView txtHomeDeliDesc;
    @BindView(R.id.txtTerminal)
    TextView txtTerminal;
    @BindView(R.id.txtLevel)
    TextView txtLevel;
    @BindView(R.id.txtArea)
    TextView txtArea;
    @BindView(R.id.btnMapDept)
    ImageView btnMapDept;
    /**
     * Receives the web-service callbacks; it is created in onCreateView and created again on each
     * GotoMap click.
     */
    private WSListenerimpl impl;

    @BindView(R.id.layoutAlcoholLocation)
    LinearLayout layoutAlcoholLocation;

    @BindView(R.id.layoutBeautyLocation)
    LinearLayout layoutBeautyLocation;
    /**
     * Departure and arrival locations read from the "ColDept" and "ColArr" arguments.
     */
    String deptLocation;
    String arrLocation;
    /**
     * One map per order row whose flight_type matches type, with keys item, qty, unit_SGD and
     * subTotal; it stays null until setData runs and is rebuilt on every call.
     */
    private ArrayList<HashMap<String, Object>> allOrderItems;
    /**
     * JSON text of the collection points; an empty string or "{}" hides the matching panel in
     * setData.
     */
    private String strCollectionPoints = "";
    /**
     * Argument key under which newInstance stores the URL that the view-on-website button opens.
     */
    private static final String ISC_URL = "ISC_URL";
    private String iscURL = "";

    public ISCOrdersDetailFragment() {

    }

    /**
     * Puts the URL into the caller's own bundle, which is changed in place rather than copied, and
     * uses that bundle as the arguments; infoBundle must not be null.
     */
    public static ISCOrdersDetailFragment newInstance(String url, Bundle infoBundle) {
        ISCOrdersDetailFragment fragment = new ISCOrdersDetailFragment();

        Timber.d("NayChi", "isc url >> " + url);
        infoBundle.putString(ISC_URL, url);
        fragment.setArguments(infoBundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires arguments to have been set, as newInstance does; the empty default covers a
        // bundle that lacks the key.
        iscURL = getArguments().getString(ISC_URL, "");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without a parent, so the caller attaches the view; ButterKnife then fills every
        // @BindView field and wires the btnViewOnISC click.
        View view = inflater.inflate(R.layout.isc_orders_detail, null, false);
        ButterKnife.bind(this, view);

        setCustomToolbarWithWhiteText(view, local.getNameLocalized("ISHOPCHANGI ORDER NO."),
                ContextCompat.getColor(getContext(), R.color.transparent));
        // The status bar height becomes the title bar's top margin, so a transparent toolbar does
        // not sit under the status bar.
        final int statusBarHeight = Helpers.getStatusBarHeight(getActivity());
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        //Push the title bar below the status bar
        layoutParams.setMargins(0, statusBarHeight, 0, 0);
        titleBar.setLayoutParams(layoutParams);

        impl = new WSListenerimpl(getActivity());
        Bundle bn = getArguments();
        if (null != bn) {

            type = bn.getString("type");
            OSA = bn.getString("OrderStatusArrival");
            OSD = bn.getString("OrderStatusDeparture");
            OSH = bn.getString("OrderStatusDelivery");
            // Order dates arrive as yyyy-MM-dd and are reformatted for the current language.
            txtOrderDate.setText(timeConverterOrderDate(bn.getString("OrderDate")));
            txtOrderno.setText(bn.getString("OrderNo"));

            // The delivery date is shown only when both arrival and departure statuses are empty
            // and the delivery status is not; for example OSA "", OSD "" and a non-empty OSH give
            // DeliveryDate. Every other mix shows the collection date. OSA and OSD must be
            // present, because equals is called on them.
            if (OSA.equals("") && OSD.equals("")) {
                if (!OSH.equals("")) {
                    txtDateTitle.setText(getString(R.string.DeliveryDate));
                    txtCollectionDate.setText(timeConverterOrderDate(bn.getString("DeliveryDate")));
                } else {
                    txtDateTitle.setText(getString(R.string.CollectionDate));
                    txtCollectionDate.setText(timeConverterOrderDate(bn.getString("CollectionDate")));
                }
            } else {
                txtDateTitle.setText(getString(R.string.CollectionDate));
                txtCollectionDate.setText(timeConverterOrderDate(bn.getString("CollectionDate")));
            }

            txtCollectionPoint.setText(bn.getString("CollectionPoint"));
            deptLocation = bn.getString("ColDept");
            // terminal mirrors the departure location and is used later when matching map names.
            terminal = deptLocation;
            arrLocation = bn.getString("ColArr");
            data = bn.getString("DATA");
            // Must be present, since setData calls equals on this string.
            strCollectionPoints = bn.getString("CollectionPoints");
            Timber.d("NayChi", "depColDate >> " + depColDate);
            Timber.d("NayChi", "arrColDate >> " + arrCollDate);
            Timber.d("NayChi", "OSD >> " + OSD);
            Timber.d("NayChi", "OSA >> " + OSA);
            Timber.d("NayChi", "strCollectionPoints >> "+ strCollectionPoints);
        }

        // Must come before the item count below, which reads the list this call creates.
        setData(data);

        // Picks the plural pattern only above one item: 2 rows give "(2 Items)", while 0 or 1 rows
        // use the "%s Item" pattern.
        if (allOrderItems.size() > 1) {
            txtTotalItem.setText("("
                    + String.format(local.getNameLocalized("%s Items"), allOrderItems.size()) + ")");
        } else {
            txtTotalItem.setText("("
                    + String.format(local.getNameLocalized("%s Item"), allOrderItems.size()) + ")");
        }

        // The adapter shares the same list object that setData filled.
        ISCOrdersDetailAdapter iscOrdersDetailAdapter = new ISCOrdersDetailAdapter(local, allOrderItems);
        RecyclerView.LayoutManager recyclerLayoutManager = new LinearLayoutManager(getActivity().getApplicationContext());
        recyclerOrders.setLayoutManager(recyclerLayoutManager);
        recyclerOrders.setAdapter(iscOrdersDetailAdapter);

        return view;
    }

    /**
     * Builds one detached row for a collection point, which the caller must add to a container.
     * The telephone and opening-hours rows are hidden when their value is null, empty or "no" in
     * any letter case, so "NO" hides them too. Unlike the departure map button in setData, the map
     * transaction here is not added to the back stack.
     */
    private View addCollectionPointView(final ISCCollectionPoint collectionPointObj) {

        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View convertView;
        convertView = inflater.inflate(R.layout.isc_collection_location_layout, null, false);
        ImageView btnArrMap = convertView.findViewById(R.id.btnArrMap);
        TextView txtArrTerminal, txtArrLevel, txtArrArea, txtTelephone, txtOpenHour;
        txtArrTerminal = convertView.findViewById(R.id.txtArrTerminal);
        txtArrLevel = convertView.findViewById(R.id.txtArrLevel);
        txtArrArea = convertView.findViewById(R.id.txtArrArea);
        txtTelephone = convertView.findViewById(R.id.txtTelephone);
        txtOpenHour = convertView.findViewById(R.id.txtOpenHour);
        LinearLayout layoutArrTelephone, layoutOpenHour;
        layoutArrTelephone = convertView.findViewById(R.id.layoutTelephone);
        layoutOpenHour = convertView.findViewById(R.id.layoutOpenHour);

        txtArrTerminal.setText(collectionPointObj.getTerminal());
        txtArrLevel.setText(collectionPointObj.getLevel());
        txtArrArea.setText(collectionPointObj.getCollectionName());
        String tel, op_hrs;
        tel = collectionPointObj.getTel();
        if (tel != null && !tel.equalsIgnoreCase("no") && !tel.equals("")) {
            layoutArrTelephone.setVisibility(View.VISIBLE);
            txtTelephone.setText(tel);
        } else {
            layoutArrTelephone.setVisibility(View.GONE);
        }
        op_hrs = collectionPointObj.getHours();
        if (op_hrs != null && !op_hrs.equalsIgnoreCase("no") && !op_hrs.equals("")) {
            layoutOpenHour.setVisibility(View.VISIBLE);
            txtOpenHour.setText(op_hrs);
        } else {
            layoutOpenHour.setVisibility(View.GONE);
        }

        btnArrMap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LanleTorFragment lanleTorFragment = LanleTorFragment.newPinInstance(collectionPointObj.getIdForApp());
                FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                fragmentTransaction.replace(R.id.frameLayoutISC, lanleTorFragment);
                fragmentTransaction.commit();
            }
        });

        return convertView;
    }

    /**
     * Opens iscURL in a cookie-aware web view inside frameLayoutISC; the URL is empty when the
     * fragment was created without one.
     */
    @OnClick(R.id.btnViewOnISC)
    void onClickViewOnISCButton() {
        WebViewWithCookiesFragment webViewWithCookiesFragment = new WebViewWithCookiesFragment();
        Bundle bundle = new Bundle();
        bundle.putString("title", "ISHOPCHANGI");
        bundle.putString("From", "ISC");
        bundle.putString("url", iscURL);
        webViewWithCookiesFragment.setArguments(bundle);
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.replace(R.id.frameLayoutISC, webViewWithCookiesFragment);
        transaction.commit();
    }


    /**
     * Parses the "results" array and adds each row whose flight_type equals type, ignoring case. A
     * line price is the unit price rounded to two decimals, then multiplied by qty: unit 4.999 and
     * qty 2 give 5.00 × 2 = 10.00. Rows are summed into the subtotal, and the grand total is
     * subtotal minus discount, for example 10.00 − 1.50 shown as "$ 8.50" and "S$ 8.50".
     */
    private void setData(String json) {
        DecimalFormat df = new DecimalFormat("0.00");
        // usDf always uses '.' as the decimal sign so its output can be read back by parseDouble;
        // df follows the device locale and is used only for display text.
        DecimalFormat usDf = new DecimalFormat("0.00", new DecimalFormatSymbols(Locale.US));
        Double ovrsPrice = 0.0, totalPrice = 0.0;
        allOrderItems = new ArrayList<>();

        try {
            JSONObject jsonObject = new JSONObject(json);
            JSONArray jsonArray = jsonObject.getJSONArray("results");
            Timber.d("NayChi : isc order detail >> " + json);
            for (int i = 0; i < jsonArray.length(); i++) {
                jsonObject = jsonArray.getJSONObject(i);
                // Overwritten on every row, so the discount shown is the last row's
                // OrderDiscountAmount. A missing key here or below throws JSONException and skips
                // the rest of setData, leaving totals and panels unset.
                ovrsPrice = jsonObject.getDouble("OrderDiscountAmount");
                String credit_card = jsonObject.getString("credit_card");
                String flight_type = jsonObject.getString("flight_type");
                String flightNo;
                if (jsonObject.has("departure_order_number")) {
                    flightNo = jsonObject.getString("departure_order_number");
                } else if (jsonObject.has("arrival_order_number")) {
                    flightNo = jsonObject.getString("arrival_order_number");
                }

                Timber.d("NayChi : item type >> " + type);
                // A null type makes equalsIgnoreCase return false, so no rows are added.
                if (flight_type.equalsIgnoreCase(type)) {

                    // Both values arrive as strings; a non-numeric one throws
                    // NumberFormatException, which the JSONException handler does not catch.
                    double unit_sgd = Double.parseDouble(jsonObject.getString("unit_SGD"));
                    double qty = Double.parseDouble(jsonObject.getString("qty"));

                    HashMap<String, Object> orderDetailMap = new HashMap<>();
                    orderDetailMap.put("item", jsonObject.getString("item"));
                    orderDetailMap.put("qty", jsonObject.getString("qty"));
                    Double ttlPrice = qty * Double.parseDouble(usDf.format(unit_sgd));
                    totalPrice = totalPrice + ttlPrice;
                    orderDetailMap.put("unit_SGD", "$ " + df.format(unit_sgd));
                    orderDetailMap.put("subTotal", "$ " + df.format(ttlPrice));
                    allOrderItems.add(orderDetailMap);

                }

            }

            Timber.d("NayChi : item count " + allOrderItems.size());
            txtSubTotal.setText("$ " + df.format(totalPrice));

            txtDiscount.setText("$ " + df.format(ovrsPrice));
            txtGrandTotal.setText("$ " + df.format(totalPrice - ovrsPrice));
            // Prefixes "S" to the grand total text, turning "$ 8.50" into "S$ 8.50".
            txtTotal.setText("S" + txtGrandTotal.getText().toString());

            if (type.equals("A")) {
                if (strCollectionPoints.equalsIgnoreCase("{}") || strCollectionPoints.equals("")) {
                    layoutArrival.setVisibility(View.GONE);
                } else {
                    layoutArrival.setVisibility(View.VISIBLE);
                }
                // This runs after the check above, so in this branch both the arrival and
                // departure panels end up hidden.
                layoutArrival.setVisibility(View.GONE);
                layoutDeparture.setVisibility(View.GONE);
            } else {
                if (strCollectionPoints.equalsIgnoreCase("{}") || strCollectionPoints.equals("")) {
                    layoutDeparture.setVisibility(View.GONE);
                } else {
                    layoutDeparture.setVisibility(View.VISIBLE);
                }

                layoutArrivalStatic.setVisibility(View.GONE);
                layoutArrival.setVisibility(View.GONE);
                // Any failure while parsing or reading the collection point is printed and
                // ignored, so the text views keep their layout defaults and the map button gets no
                // listener.
                try {
                    final ISCCollectionPoint collectionPointObj = new ISCOrderModel().getDepartureCollectionPointList(strCollectionPoints);
                    Timber.d("NayChi", "strCollectionPoints >> " + collectionPointObj.getCollectionName());
                    txtTerminal.setText(collectionPointObj.getTerminal());
                    txtLevel.setText(collectionPointObj.getLevel());
                    txtArea.setText(collectionPointObj.getCollectionName());
                    btnMapDept.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            LanleTorFragment lanleTorFragment = LanleTorFragment.newPinInstance(collectionPointObj.getIdForApp());
                            FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                            fragmentTransaction.replace(R.id.frameLayoutISC, lanleTorFragment);
                            // Added to the back stack so Back returns to this order screen.
                            fragmentTransaction.addToBackStack(null);
                            fragmentTransaction.commit();
                        }
                    });

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            String url = "https://www.dutyfree-shop.example";
            String shopName = "here";
            String fullstring = "You may choose a delivery date and time that is at least 2 days to 30 days " +
                    "after your scheduled arrival flight back in Singapore. Find out more about our delivery " +
                    "service here.";
            // Puts a link on the word given in shopName inside fullstring; the section is hidden
            // right after this, so the text is not shown.
            Helpers.setSpannableString(getActivity(), txtHomeDeliDesc, fullstring, shopName, url, false);

            layoutHomeDeli.setVisibility(View.GONE);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Parses "dd MMM yyyy" with the default locale and compares year, month and day against the
     * current instant. Date's getters read both values in the device's default zone, so the GMT+8
     * calendar only supplies the current time. Unparseable input returns false.
     */
    private boolean isToday(String dateString) {
        boolean isToday = false;
        try {
            Date date = new SimpleDateFormat("dd MMM yyyy").parse(dateString);
            Date todayDate = Calendar.getInstance(TimeZone.getTimeZone("GMT+8")).getTime();
            if (date.getYear() == todayDate.getYear()) {
                if (date.getMonth() == todayDate.getMonth()) {
                    if (date.getDate() == todayDate.getDate()) {
                        isToday = true;
                    }
                }
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return isToday;
    }

    /**
     * The parsed date is midnight at the start of that day in the default zone, so a string naming
     * today already returns true once the day has begun. Unparseable input returns false.
     */
    private boolean isPassed(String dateString) {
        boolean isPassed = false;
        try {
            Date date = new SimpleDateFormat("dd MMM yyyy").parse(dateString);
            long timeStamp = date.getTime();
            long todayTmstamp = System.currentTimeMillis();
            if (todayTmstamp > timeStamp) {
                isPassed = true;
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return isPassed;
    }

    /**
     * Converts yyyy-MM-dd into the pattern with 年, 月 and 日 characters when the saved LOCAL
     * preference is "zh", and into "dd MMMM yyyy" otherwise. If any exception occurs, the input
     * string is returned unchanged.
     */
    private String timeConverterOrderDate(String oDate) {
        try {
            String orderDate = "";

            if (Prefs.getPrefs().getString("LOCAL", "en").equals("zh")) {
                orderDate = Helpers.formateDateFromstring("yyyy-MM-dd", "yyyy年M月d日",
                        oDate);
            } else {
                orderDate = Helpers.formateDateFromstring("yyyy-MM-dd", "dd MMMM yyyy",
                        oDate);
            }
            return orderDate;
        } catch (Exception e) {
            e.printStackTrace();

        }
        return oDate;
    }

    /**
     * Click handler that reads route destinations from the cached file when it is non-empty and
     * feeds them straight to impl; otherwise it asks the web-service helper for them, passing impl
     * as the listener.
     */
    private class GotoMap implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            impl = new WSListenerimpl(getActivity());
            FileReadWriteHelper frwHelper = FileReadWriteHelper.getInstance();
            String data = frwHelper.readAutoUpdateFile("route_destination-nd.json");
            if (data != null && !data.equals("")) {
                impl.onRouteDestinationsReceived(data);
            } else {
                new WSHelper("GetRoutdestionationForFlight").getRouteDestinations(impl, true);

            }
        }
    }

    /**
     * Web-service callback bound to this fragment; it reads the fragment's terminal and fragment
     * manager, so it needs the fragment attached when it fires.
     */
    private class WSListenerimpl extends WSListener {
        public WSListenerimpl(Context context) {
            super(context);
        }

        @Override
        public void onRouteDestinationsReceived(String json) {
            super.onRouteDestinationsReceived(json);
            String mapname = null;
            HashMap<String, String> params = new HashMap<>();
            try {
                JSONArray jsonObject = new JSONArray(json);
                String shopname = "iShopChangi".replace(":", "");

                for (int i = 0; i < jsonObject.length(); i++) {
                    JSONObject jsonObject1 = jsonObject.getJSONObject(i);
                    if (jsonObject1.has("name")) {
                        if (jsonObject1.getString("name").equals("iShopChangi")) {
                            if (jsonObject1.getString("mapname").contains(terminal.trim())) {
                                mapname = jsonObject1.getString("mapname");
                            }
                        }
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
            // With no match nothing happens. With a match, it logs an analytics event carrying
            // mapname and saves two preferences with a synchronous commit. It then shows the map
            // fragment in the ishopMap container, with an empty bundle, on the back stack.
            if (mapname != null) {
                //send parameters map name
                params.put("mapname", mapname);
                FlurryHelper.sendFlurryEvent("iShopChangi Collection map click", params);
                SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getActivity());
                SharedPreferences.Editor editor = settings.edit();
                editor.putString("selShopName", "iShopChangi");
                editor.putString("fromService", "belt");
                editor.commit();

                FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                Bundle bundle = new Bundle();
                LanleTorFragment lanleTorFragment = LanleTorFragment.newBundleInstance(bundle);
                fragmentTransaction.replace(R.id.ishopMap, lanleTorFragment);
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();
            }
        }

        @Override
        public void onCollectionPointReceived(String json) {
            super.onCollectionPointReceived(json);

            try {
                JSONObject jsonObject = new JSONObject(json);
                jsonObject = jsonObject.getJSONObject("results");

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

}
