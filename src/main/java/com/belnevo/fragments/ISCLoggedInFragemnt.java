/*
 * Turns a JSON document of orders into row maps, sorts them into per-status lists and shows the
 * list for the chosen category in a RecyclerView, with a paged load-more button and a category
 * picker dialog. Data enters through the DATA argument, update(), or a purchased-data response.
 * cleanAndReloadList resets the lists and page counter. RefreshDisplayData appends each parsed
 * page, rebuilds the category-to-list map and reapplies the current filter. Tapping a row copies
 * that row's fields into instance fields and requests the order's details; the response listener
 * reads those same fields to build the arguments for the detail fragment it swaps in. The
 * categories must exist before any parsing, because the map is keyed by their five types in order.
 */
package com.belnevo.fragments;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.belnevo.R;
import com.belnevo.adapters.ISCOrdersAdapter;
import com.belnevo.helpers.CalculateTimeAgoHelper;
import com.belnevo.helpers.LocalizationHelper;
import com.belnevo.helpers.Prefs;
import com.belnevo.model.ISCCategoryItem;
import com.belnevo.wshelper.WSHelper;
import com.belnevo.wshelper.WSListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

public class ISCLoggedInFragemnt extends RootFragment {

    /**
     * One list per status bucket, plus allOrderItems, which holds one row per non-empty status leg
     * of each order. The ready, uncollected, cancelled and collected lists hold the same row
     * objects as allOrderItems. notificationItems holds the shared base map once per ready arrival
     * or departure leg.
     */
    private ArrayList<HashMap<String, Object>> uncollectedItems, cancelledItems, notificationItems, readyItems, allOrderItems, collectedItems;
    /**
     * Maps each category type from arrISCCategories to its list. It is rebuilt after every parse
     * and read by filterByType, which returns early while it is null.
     */
    private HashMap<String, ArrayList<HashMap<String, Object>>> listDataChild;
    private ArrayList<ISCCategoryItem> arrISCCategories;

    /**
     * Visible only while CheckToCallLoadMore reports more pages. It must be bound before the first
     * parse, since RefreshDisplayData sets its visibility.
     */
    private Button btnLoadMore;

    @BindView(R.id.recyclerOrders)
    RecyclerView recyclerOrders;

    /**
     * Shows the chosen category name; tapping it opens the category picker.
     */
    @BindView(R.id.tvType)
    TextView tvType;
    /**
     * Created once, then fed new lists through UpdateData when the filter or data changes.
     */
    private ISCOrdersAdapter adapter;
    private View footerView;
    /**
     * Taken from the last parsed document that carries isc_link, and passed unchanged to the
     * detail fragment.
     */
    private String isc_link = "";


    /**
     * Category type whose list is shown. It must match a type set in createCategories, otherwise
     * filterByType hands the adapter a null list.
     */
    private String CHOOSEN_TYPE = "All";

    /**
     * Snapshot of the last tapped row, filled by the row click handler and read later by
     * WSListenerImpl.onGetOrderInfo. type is also written by the parse loop for each order.
     */
    private String orderNotopass, orderDatetoPass, colPtArrtoShare, colPtDettoshare,
            strCollectionPoints, orderStatusArrival = "", orderStatusDeparture = "",
            orderStatusDelivery = "", collectionPoint, type, collectionDate, deliveryDate,credit_card;

    /**
     * pageCount is the page size, totalCount is the server total from the latest document, and
     * pageNumberTransaction is the 1-based page last requested. With 10 per page and a total of
     * 25, pages 1 to 3 can be fetched.
     */
    private int pageCount = 10, totalCount = 0, pageNumberTransaction = 1;

    Gson gson;

    /**
     * Called with a fresh document; the lists are cleared rather than appended to, so the screen
     * shows only the new data.
     */
    @Override
    public void update(String data) {
        super.update(data);
        cleanAndReloadList(data);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.isc_loggedin_fragment, null, false);
        ButterKnife.bind(this, v);
        gson = new GsonBuilder().create();

        btnLoadMore = (Button) v.findViewById(R.id.btnLoadMore);
        btnLoadMore.setText(local.getNameLocalized("Load More").toUpperCase());
        btnLoadMore.setVisibility(View.GONE);
        btnLoadMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ClickLoadMoreTransactions();
            }
        });

        // Categories must exist before cleanAndReloadList below, because createExpandlistData
        // reads all five of them by index.
        createCategories();

        // The first category is All, so the initial filter shows every row.
        if (arrISCCategories != null && arrISCCategories.size() > 0) {
            tvType.setText(local.getNameLocalized(arrISCCategories.get(0).getName()));
            CHOOSEN_TYPE = arrISCCategories.get(0).getType();
        }


        tvType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onClickType(arrISCCategories);
            }
        });

        // show the data passed in the arguments
        Bundle b = getArguments();
        // Parsing here can already create an adapter through filterByType; the adapter built below
        // replaces it and shows the full list, matching the All filter chosen above.
        if(b != null) {
            String savedDocument = b.getString("DATA");
            cleanAndReloadList(savedDocument);
        }


        footerView = inflater.inflate(R.layout.isc_exp_footerview, null, false);
        footerView.setVisibility(View.INVISIBLE);


        adapter = new ISCOrdersAdapter(local, allOrderItems);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity().getApplicationContext());
        recyclerOrders.setLayoutManager(mLayoutManager);
        recyclerOrders.setAdapter(adapter);
        adapter.setItemClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The adapter stores each row's view holder as the view's tag. The adapter
                // position indexes the list currently shown, which may be a filtered one.
                ISCOrdersAdapter.MyViewHolder holder = (ISCOrdersAdapter.MyViewHolder) v.getTag();
                int position = holder.getAdapterPosition();
                WSListenerImpl wsl = new WSListenerImpl(getActivity());
                WSHelper mWSHelper;
                HashMap<String, Object> map = adapter.getItem(position);
                // Every key read here is put for each row by RefreshDisplayData, so no lookup
                // returns null. The collection date key is built from the row's type: for example,
                // type D reads CollectionDateD.
                orderNotopass = map.get("OrderNo").toString();
                orderDatetoPass = map.get("Date").toString();
                colPtArrtoShare = map.get("ColArr").toString();
                colPtDettoshare = map.get("ColDept").toString();
                orderStatusDeparture = map.get("OrderStatusDeparture").toString();
                orderStatusArrival = map.get("OrderStatusArrival").toString();
                orderStatusDelivery = map.get("OrderStatusDelivery").toString();
                deliveryDate = map.get("DeliveryDate").toString();
                collectionPoint = map.get("CollectionPoint").toString();
                type = map.get("type").toString();
                collectionDate = map.get("CollectionDate" + type).toString();
                strCollectionPoints = map.get("CollectionPoints").toString();
                // The response arrives in WSListenerImpl.onGetOrderInfo, which reads the fields
                // set above; a second tap before it arrives overwrites them.
                mWSHelper = new WSHelper("GETDATATOCOLLECT");
                // The language code follows the stored LOCAL preference, which defaults to en when
                // unset; any other value requests zh-CN.
                if (Prefs.getPrefs().getString("LOCAL", "en").equalsIgnoreCase("en")) {
                    mWSHelper.getOrderInfo(wsl, orderNotopass, "en-US");
                } else {
                    mWSHelper.getOrderInfo(wsl, orderNotopass, "zh-CN");
                }
            }
        });
        return v;
    }


    /**
     * Order matters: indexes 0 to 4 are read by createExpandlistData, and index 0 sets the initial
     * filter. Names are localized when shown, while types serve as the keys of listDataChild.
     */
    private void createCategories(){
        arrISCCategories = new ArrayList<>();

        ISCCategoryItem all = new ISCCategoryItem();
        all.setType("All");
        all.setName("All orders");
        all.setIcon(R.drawable.ic_fav_pink);
        arrISCCategories.add(all);

        ISCCategoryItem ready = new ISCCategoryItem();
        ready.setType("Ready");
        ready.setName("Ready for collection");
        ready.setIcon(R.drawable.ic_fav_pink);
        arrISCCategories.add(ready);

        ISCCategoryItem uncollected = new ISCCategoryItem();
        uncollected.setType("Uncollected");
        uncollected.setName("Processed");
        uncollected.setIcon(R.drawable.ic_fav_pink);
        arrISCCategories.add(uncollected);

        ISCCategoryItem cancelled = new ISCCategoryItem();
        cancelled.setType("Cancelled");
        cancelled.setName("Cancelled");
        cancelled.setIcon(R.drawable.ic_fav_pink);
        arrISCCategories.add(cancelled);

        ISCCategoryItem collected = new ISCCategoryItem();
        collected.setType("Collected");
        collected.setName("Collected");
        collected.setIcon(R.drawable.ic_fav_pink);
        arrISCCategories.add(collected);
    }

    /**
     * Builds a dialog with one row per category. Touching outside does not close it, so choosing a
     * row is the normal way out.
     */
    private void onClickType(ArrayList<ISCCategoryItem> arrISCCategories) {
        final Dialog listtypes = new Dialog(getActivity(), R.style.CustomDialog);
        LayoutInflater li_1 = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View adddialog_1 = li_1.inflate(R.layout.layout_cr_dialog, null);
        LinearLayout layoutContainer = (LinearLayout) adddialog_1.findViewById(R.id.layoutContainer);

        for (ISCCategoryItem item : arrISCCategories) {
            layoutContainer.addView(getPopupView(item, listtypes));
        }

        listtypes.requestWindowFeature(Window.FEATURE_NO_TITLE);
        listtypes.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        listtypes.getWindow().setDimAmount(0.5f);
        listtypes.setCanceledOnTouchOutside(false);
        listtypes.setContentView(adddialog_1);
        listtypes.show();

    }

    /**
     * Choosing the row updates the label and CHOOSEN_TYPE, filters the list, then closes the
     * dialog passed in.
     */
    private View getPopupView(final ISCCategoryItem category, final Dialog listtypes) {

        LayoutInflater li_2 = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View adddialog_2 = li_2.inflate(R.layout.cell_onelabel_selectedmark, null, false);
        TextView txtLabel = (TextView) adddialog_2.findViewById(R.id.txtLabel);
        txtLabel.setText(local.getNameLocalized(category.getName()));
        adddialog_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CHOOSEN_TYPE = category.getType();
                tvType.setText(local.getNameLocalized(category.getName()));
                filterByType(CHOOSEN_TYPE);
                listtypes.dismiss();
            }
        });
        return adddialog_2;
    }

    /**
     * Looks up the list for the type and either creates the adapter on first use or swaps its
     * data. It does nothing until a document has been parsed.
     */
    private void filterByType(String type) {
        if (listDataChild == null)
            return;
        ArrayList<HashMap<String, Object>> orders = listDataChild.get(type);
        if(adapter == null) {
            adapter = new ISCOrdersAdapter(local, orders);
            RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity().getApplicationContext());
            recyclerOrders.setLayoutManager(mLayoutManager);
            recyclerOrders.setAdapter(adapter);
        } else {
            adapter.UpdateData(orders);
        }
    }

    /**
     * Resets paging to page 1 and replaces every list with an empty one, so the following parse
     * starts from nothing; calling RefreshDisplayData alone appends instead.
     */
    public void cleanAndReloadList(String strDocument) {

        pageNumberTransaction = 1;
        collectedItems = new ArrayList<>();
        uncollectedItems = new ArrayList<>();
        cancelledItems = new ArrayList<>();
        notificationItems = new ArrayList<>();
        readyItems = new ArrayList<>();
        allOrderItems = new ArrayList<>();

        RefreshDisplayData(strDocument);

    }


    /**
     * Parses one page of orders, appends rows to the existing lists, then rebuilds the category
     * map and reapplies the current filter. Null lists are created here so that a first call
     * without cleanAndReloadList works. A missing required key (order_no, date, the three status
     * fields or collection_points) ends parsing at that order. Rows already added are kept, and
     * the list is still refreshed.
     */
    public void RefreshDisplayData(String strDocument) {

        if (collectedItems == null)
            collectedItems = new ArrayList<>();

        if (uncollectedItems == null)
            uncollectedItems = new ArrayList<>();

        if (cancelledItems == null)
            cancelledItems = new ArrayList<>();

        if (notificationItems == null)
            notificationItems = new ArrayList<>();

        if (readyItems == null)
            readyItems = new ArrayList<>();

        if (allOrderItems == null)
            allOrderItems = new ArrayList<>();

        try {
            Timber.d("Tolan : ISC data str >> " + strDocument);
            JSONObject mainObj = new JSONObject(strDocument);
            // totalCount keeps its previous value when total_count is absent.
            if (mainObj.has("total_count"))
                totalCount = mainObj.getInt("total_count");

            // Example: a total of 25 on page 1 gives 25 > 10, so the button shows; after page 3,
            // 25 > 30 fails and the button hides.
            if(CheckToCallLoadMore(totalCount, pageNumberTransaction))
                btnLoadMore.setVisibility(View.VISIBLE);
            else
                btnLoadMore.setVisibility(View.GONE);

            if(mainObj.has("isc_link"))
                isc_link = mainObj.getString("isc_link");

            JSONArray notifyArray = mainObj.getJSONArray("results");
            Timber.d("Tolan IShopChangiData >>> " + notifyArray.toString());

            for (int i = 0; i < notifyArray.length(); i++) {
                HashMap<String, Object> map = new HashMap<>();
                JSONObject obj = notifyArray.getJSONObject(i);
                if(obj.has("item_count"))
                    map.put("item_count", obj.getString("item_count"));
                map.put("OrderNo", obj.getString("order_no"));
                map.put("Date", obj.getString("date"));
                if(obj.has("delivery_date"))
                    map.put("DeliveryDate", obj.getString("delivery_date"));
                else
                    map.put("DeliveryDate", "");
                String collecttionPoint = "";
                String colPtArr = "", colPtDept = "";

                String strStatusArr = obj.getString("order_status_arrival");
                String strStatusDept = obj.getString("order_status_departure");
                String strStatusDeli = obj.getString("order_status_delivery");

                // Statuses are normalized to ready, completed, uncollected or cancelled, or
                // lowercased if unknown. An empty status stays empty and marks a leg the order
                // does not have.
                String orderStatusArr = orderStatus(strStatusArr);
                String orderStatusDept = orderStatus(strStatusDept);
                String orderStatusDeli = orderStatus(strStatusDeli);

                // Later legs override earlier ones, so an order with both arrival and departure
                // statuses gets type D, and any delivery status gives H. The result picks the
                // CollectionDate key read on tap.
                if (!obj.getString("order_status_arrival").equals("")) {
                    type = "A";
                }
                if (!obj.getString("order_status_departure").equals("")) {
                    type = "D";
                }
                if (!obj.getString("order_status_delivery").equals("")) {
                    type = "H";
                }

                map.put("type", type);


                // A cancelled arrival or departure leaves the collection point empty.
                if (orderStatusArr.equalsIgnoreCase("cancelled") || orderStatusDept.equalsIgnoreCase("cancelled")) {

                    // cancelled orders keep an empty collection point
                    LocalizationHelper.isEnglish();
                    LocalizationHelper.isEnglish();

                } else {
                    // With collection_point_arrive set to T1 and English active, the label becomes
                    // T1 Arrival. Without that key, only the suffix word in the active language is
                    // used.
                    if (obj.has("collection_point_arrive")) {
                        colPtArr = obj.getString("collection_point_arrive");
                        if (!LocalizationHelper.isEnglish()) {
                            collecttionPoint = colPtArr + " 入境厅";
                        } else {
                            collecttionPoint = colPtArr + " Arrival";
                        }
                    } else {
                        if (!LocalizationHelper.isEnglish()) {
                            collecttionPoint = "入境厅";
                        } else {
                            collecttionPoint = "Arrival";
                        }

                    }
                    String collecttionPointDept;
                    if (obj.has("collection_point_depart")) {
                        colPtDept = obj.getString("collection_point_depart");
                        if (!LocalizationHelper.isEnglish()) {
                            collecttionPointDept = colPtDept + " 离境厅";
                        } else {
                            collecttionPointDept = colPtDept + " Departure";
                        }

                    } else {
                        if (!LocalizationHelper.isEnglish()) {
                            collecttionPointDept = "离境厅";
                        } else {
                            collecttionPointDept = "Departure";
                        }

                    }

                    // The arrival label wins when its key exists, then the departure label. With
                    // neither key, the localized word Delivery is shown.
                    if (obj.has("collection_point_arrive")) {
                        collecttionPoint = collecttionPoint;
                    } else if (obj.has("collection_point_depart")) {
                        collecttionPoint = collecttionPointDept;
                    } else {
                        collecttionPoint = local.getNameLocalized("Delivery");
                    }
                }
                map.put("OrderStatusDeparture", obj.getString("order_status_departure"));
                map.put("OrderStatusArrival", obj.getString("order_status_arrival").toString());
                map.put("OrderStatusDelivery", obj.getString("order_status_delivery").toString());
                map.put("ColArr", colPtArr);
                map.put("ColDept", colPtDept);
                map.put("CollectionPoint", collecttionPoint);
                // Stored as JSON text so the detail screen can receive it as a bundle string.
                JSONObject colPts = obj.getJSONObject("collection_points");
                map.put("CollectionPoints", colPts.toString());

                String array = "";
                // A missing flight list is stored as an empty string.
                if(obj.has("flight"))
                    array = obj.getJSONArray("flight").toString();

                map.put("flight", array);

                String dateTime = "";
                String strCollectionDateArr = "";
                String strCollectionDateDept = "";

                // a broken or missing flight list is logged and the order is still listed
                try {
                    // Each flight with a non-empty collection_date fills the date for its leg, D
                    // or A. TimeToCheck joins the collection date and flight time, and the last
                    // such flight wins. Without a flight key, getJSONArray throws, the catch below
                    // logs it, and the dates stay empty.
                    JSONArray flightArray = new JSONArray(obj.getJSONArray("flight").toString());
                    for (int j = 0; j < flightArray.length(); j++) {
                        JSONObject flightObj = flightArray.getJSONObject(j);
                        String date = flightObj.getString("collection_date");
                        String timesss = flightObj.getString("flight_type");


                        if (!date.equalsIgnoreCase("")) {
                            if (timesss.equals("D")) {
                                flightObj.getString("flight_number");
                                strCollectionDateDept = date;
                            }
                            if (timesss.equals("A")) {
                                flightObj.getString("flight_number");
                                strCollectionDateArr = date;
                            }

                            if (flightObj.has("collection_date") && flightObj.has("flight_time")) {
                                String collectionDate = flightObj.getString("collection_date");
                                String flightTime = flightObj.getString("flight_time");
                                dateTime = collectionDate + flightTime;
                                map.put("TimeToCheck", dateTime);
                            }

                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // A cancelled leg shows its cancel date instead of the flight date, and the cancel
                // date key is then required.
                if (orderStatusArr.equalsIgnoreCase("cancelled")) {
                    strCollectionDateArr = obj.getString("arrival_cancel_date");
                }
                if (orderStatusDept.equalsIgnoreCase("cancelled")) {
                    strCollectionDateDept = obj.getString("departure_cancel_date");
                }

                // All three keys are set for every row, so the tap handler's lookup by type finds
                // a value; delivery orders get an empty date.
                map.put("CollectionDateA", strCollectionDateArr);
                map.put("CollectionDateD", strCollectionDateDept);
                map.put("CollectionDateH", "");

                // Ready arrival and departure legs are counted separately, so an order ready on
                // both is counted twice.
                if (orderStatusArr.equalsIgnoreCase("ready")) {
                    notificationItems.add(map);
                    if(!dateTime.equalsIgnoreCase("") && CalculateTimeAgoHelper.getTimeDistance(map.get("TimeToCheck").toString()) >= 90)
                        CalculateTimeAgoHelper.getTimeDistance(map.get("TimeToCheck").toString());
                }

                if (orderStatusDept.equalsIgnoreCase("ready")) {
                    notificationItems.add(map);
                    if(!dateTime.equalsIgnoreCase("") && CalculateTimeAgoHelper.getTimeDistance(map.get("TimeToCheck").toString()) >= 90)
                        CalculateTimeAgoHelper.getTimeDistance(map.get("TimeToCheck").toString());
                }

                // Each non-empty leg becomes its own row with its own status. An order with a
                // ready arrival and a completed departure therefore shows twice under All, once
                // under Ready and once under Collected.
                if (!obj.getString("order_status_arrival").equals("")) {

                    addMapToArrayList(map, allOrderItems, 1, orderStatusArr);
                }
                if (!obj.getString("order_status_departure").equals("")) {

                    addMapToArrayList(map, allOrderItems, 2, orderStatusDept);
                }
                if (!obj.getString("order_status_delivery").equals("")) {

                    addMapToArrayList(map, allOrderItems, 3, orderStatusDeli);
                }

            }

            // Records the refresh time in preferences.
            ISCLoggedInFragemnt.setCurrentTimeStamp();

            // The stored count is the number of ready legs gathered so far across pages, or 0.
            if (notificationItems != null && notificationItems.size() > 0)
                Prefs.setIshopChangiPoints("" + notificationItems.size());
            else
                Prefs.setIshopChangiPoints("0");


        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Runs even after a parse error, so the view shows whatever rows were collected.
        createExpandlistData();

        filterByType(CHOOSEN_TYPE);


    }

    /**
     * Copies the shared base map for each leg so each row's status label is independent. The copy
     * goes into allItems and into its status bucket; every value of type takes the same steps.
     */
    private void addMapToArrayList(HashMap<String, Object> map, ArrayList<HashMap<String, Object>> allItems, int type, String status) {

        if (type == 1) {
            HashMap<String, Object> orderItem = new HashMap<>();
            orderItem.putAll(map);
            orderItem.put("status", getDisplayStatus(status));
            allItems.add(orderItem);
            addByStatus(status, orderItem);

        } else if (type == 2) {
            HashMap<String, Object> orderItem = new HashMap<>();
            orderItem.putAll(map);
            orderItem.put("status", getDisplayStatus(status));
            allItems.add(orderItem);
            addByStatus(status, orderItem);

        } else {
            HashMap<String, Object> orderItem = new HashMap<>();
            orderItem.putAll(map);
            orderItem.put("status", getDisplayStatus(status));
            allItems.add(orderItem);
            addByStatus(status, orderItem);
        }

    }

    /**
     * Unknown or empty statuses leave the row only in the All list.
     */
    private void addByStatus(String status, HashMap<String, Object> map) {

        switch (status) {
            case "ready": {
                readyItems.add(map);
            }
            break;

            case "completed": {
                collectedItems.add(map);
            }
            break;

            case "uncollected": {
                uncollectedItems.add(map);
            }
            break;

            case "cancelled": {
                cancelledItems.add(map);
            }
            break;

            default: {
            }
            break;
        }
    }

    /**
     * Returns the display label, which is localized later; unknown statuses get an empty label.
     */
    private String getDisplayStatus(String status) {

        switch (status) {
            case "ready": {
                return "Ready for collection";
            }

            case "completed": {
                return "Collected";
            }

            case "uncollected": {
                return "Processed";
            }

            case "cancelled": {
                return "Cancelled";
            }

            default: {
                return "";
            }
        }
    }


    /**
     * Puts the current list objects, not copies, under each category type. The map must be rebuilt
     * whenever cleanAndReloadList replaces the lists, and it relies on exactly five categories in
     * createCategories order.
     */
    private void createExpandlistData() {

        if (listDataChild == null)
            listDataChild = new HashMap<>();

        listDataChild.put(arrISCCategories.get(0).getType(), allOrderItems);
        listDataChild.put(arrISCCategories.get(1).getType(), readyItems);
        listDataChild.put(arrISCCategories.get(2).getType(), uncollectedItems);
        listDataChild.put(arrISCCategories.get(3).getType(), cancelledItems);
        listDataChild.put(arrISCCategories.get(4).getType(), collectedItems);


    }

    /**
     * Stores the current epoch milliseconds as a string in preferences.
     */
    public static void setCurrentTimeStamp() {
        long tsLong = System.currentTimeMillis();
        SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyyy HH:MM:ss a");
        Date resultdate = new Date();
        String time = sdf.format(resultdate);
        Prefs.setIshopTimeStamp(String.valueOf(System.currentTimeMillis()));
    }

    private String getOrderType(String strOrderNo) {
        String strType = "";
        if (strOrderNo.startsWith("D")) {
            strType = "D";
        } else if (strOrderNo.startsWith("A")) {
            strType = "A";
        } else {
            strType = "H";
        }
        return strType;
    }

    /**
     * Matching is case-insensitive against English and Chinese spellings. For example, Refunded
     * maps to cancelled and Paid maps to uncollected, so paid and unpaid orders fall in the
     * Processed category. Null or empty input gives an empty string.
     */
    public static String orderStatus(String strStatus) {
        String strOrderStatus = "";
        if (strStatus != null && !strStatus.equalsIgnoreCase("")) {
            String strStatsLowerCase = strStatus.toLowerCase();
            if (strStatsLowerCase.equalsIgnoreCase("completed") || strStatsLowerCase.equalsIgnoreCase("完成") || strStatsLowerCase.equalsIgnoreCase("已完成") || strStatsLowerCase.equalsIgnoreCase("已领取")) {
                strOrderStatus = "completed";
            } else if (strStatsLowerCase.equalsIgnoreCase("processed") || strStatsLowerCase.equalsIgnoreCase("paid") || strStatsLowerCase.equalsIgnoreCase("已处理") || strStatsLowerCase.equalsIgnoreCase("已付款") || strStatsLowerCase.equalsIgnoreCase("unpaid") || strStatsLowerCase.equalsIgnoreCase("未付款")) {
                strOrderStatus = "uncollected";
            } else if (strStatsLowerCase.equalsIgnoreCase("refund processed") || strStatsLowerCase.equalsIgnoreCase("cancelled") || strStatsLowerCase.equalsIgnoreCase("refund initiated") || strStatsLowerCase.equalsIgnoreCase("refund request received") || strStatsLowerCase.equalsIgnoreCase("refunded") || strStatsLowerCase.equalsIgnoreCase("退款已处理") || strStatsLowerCase.equalsIgnoreCase("取消") || strStatsLowerCase.equalsIgnoreCase("发起退款") || strStatsLowerCase.equalsIgnoreCase("退款要求已收到") || strStatsLowerCase.equalsIgnoreCase("已退款") || strStatsLowerCase.equalsIgnoreCase("pay failure") || strStatsLowerCase.equalsIgnoreCase("付款失败") || strStatsLowerCase.equalsIgnoreCase("已取消")) {
                strOrderStatus = "cancelled";
            } else if (strStatsLowerCase.equalsIgnoreCase("可以领取") || strStatsLowerCase.equalsIgnoreCase("ready for collection") || strStatsLowerCase.equalsIgnoreCase("Ready for Delivery") || strStatsLowerCase.equalsIgnoreCase("可以送货")) {
                strOrderStatus = "ready";
            } else {
                strOrderStatus = strStatsLowerCase;
            }
        }

        return strOrderStatus;
    }

    /**
     * Handles the responses to both the order-detail request and the paging request, with the
     * fragment's activity as context.
     */
    private class WSListenerImpl extends WSListener {

        public WSListenerImpl(Context context) {
            super(context);
        }

        /**
         * Passes the raw detail result and the tapped row's fields to the detail fragment. It
         * swaps that fragment into frameLayoutISC on the back stack, so back returns to this list.
         */
        @Override
        public void onGetOrderInfo(String strResult) {
            super.onGetOrderInfo(strResult);

            Timber.d("Tolan isc order info result >> " + strResult);


            Bundle bundle = new Bundle();
            bundle.putString("DATA", strResult);
            bundle.putString("OrderNo", orderNotopass);
            bundle.putString("OrderDate", orderDatetoPass);
            bundle.putString("ColArr", colPtArrtoShare);
            bundle.putString("ColDept", colPtDettoshare);
            bundle.putString("CollectionDate", collectionDate);
            bundle.putString("OrderStatusArrival", orderStatusArrival);
            bundle.putString("OrderStatusDeparture", orderStatusDeparture);
            bundle.putString("OrderStatusDelivery", orderStatusDelivery);
            bundle.putString("DeliveryDate", deliveryDate);
            bundle.putString("CollectionPoint", collectionPoint);
            bundle.putString("type", type);
            bundle.putString("CollectionPoints", strCollectionPoints);

            ISCOrdersDetailFragment mISCOrderContainerFragment = ISCOrdersDetailFragment.newInstance(isc_link,bundle);

            FragmentManager fm = getFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            ft.replace(R.id.frameLayoutISC, mISCOrderContainerFragment);
            ft.addToBackStack(null);
            ft.commit();
        }

        /**
         * Caches the raw page in preferences, then appends its orders to the lists without
         * clearing them, so paged results accumulate.
         */
        @Override
        public void onGetPurchasedData(String strResult) {
            super.onGetPurchasedData(strResult);
            Prefs.setiShopOfflineData(strResult);
            Timber.d("Tolan ISC purchase detail ----> " + strResult);
            try {
                RefreshDisplayData(strResult);

                JSONObject mainObj = new JSONObject(strResult);
                if (mainObj.has("total_count"))
                    totalCount = mainObj.getInt("total_count");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        /**
         * Undoes the page increment when a paging request fails, so the next tap asks for the same
         * page again; page 1 is never decremented.
         */
        @Override
        public void onWSError(String strMessage, String strMethodName) {
            super.onWSError(strMessage, strMethodName);

            if (strMethodName.equalsIgnoreCase("ishopchangi-transaction-reskin-api/") && pageNumberTransaction > 1) {
                pageNumberTransaction--;
            }
        }
    }

    /**
     * Advances the page before the request is sent; onWSError rolls it back on failure.
     */
    private void ClickLoadMoreTransactions() {
        if (CheckToCallLoadMore(totalCount, pageNumberTransaction)) {
            pageNumberTransaction++;

            Timber.d("CallingApi", " with page number " + pageNumberTransaction);

            WSHelper mWSHelper = new WSHelper("ishopchangi-transaction-reskin-api/");
            WSListenerImpl wsl = new WSListenerImpl(getActivity());
            mWSHelper.getISCTransaction(wsl, true, LocalizationHelper.isEnglish() ? "en-US" : "zh-CN", pageNumberTransaction);
        }
    }

    /**
     * True while the pages fetched so far cover fewer than totalCount orders. Page 2 at 10 per
     * page covers 20, so a total of 21 returns true and a total of 20 returns false.
     */
    private boolean CheckToCallLoadMore(int totalCount, int pageNum) {
        int k = (pageNum * pageCount);
        Timber.d("Tolan CheckToCallLoadMore " + pageNum + " * " + pageCount + " = " + k);
        Timber.d("Tolan " + totalCount + " > " + k);
        if (totalCount > k)
            return true;
        else
            return false;
    }

}
