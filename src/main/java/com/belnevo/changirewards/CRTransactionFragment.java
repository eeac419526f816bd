/*
 * Shows a member's rewards points summary and two paged lists for one programme year: tab 0 holds
 * transactions and tab 1 holds redemptions. onCreateView reads the voucher value from the
 * arguments and the stored account data from Prefs. It then calls initData to pick the default
 * year and fill the points line, and requests the first page for the active tab through WSHelper.
 * WSListenerImpl receives each response and turns the JSON into row maps, which are appended to
 * arrTransaction or arrRedemption and handed to the list adapters. The page counters, totals,
 * loading flags, selected month and adapters are fields shared by the UI handlers and the web
 * service callbacks, so each path must keep them consistent.
 */
package com.belnevo.changirewards;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.adobe.mobile.Analytics;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.belnevo.R;
import com.belnevo.changirewards.adapter.CRRedemptionAdapter;
import com.belnevo.changirewards.adapter.CRTransactionAdapter;
import com.belnevo.changirewards.models.CRTransactionObject;
import com.belnevo.fragments.RootFragment;
import com.belnevo.helpers.Helpers;
import com.belnevo.helpers.Prefs;
import com.belnevo.wshelper.WSHelper;
import com.belnevo.wshelper.WSListener;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

/**
 * Tab index 0 means transactions and tab index 1 means redemptions everywhere in this class,
 * including mCurrentTab, setAdapterByCategory, clearList and both chooser dialogs.
 */
public class CRTransactionFragment extends RootFragment {

    @BindView(R.id.lvCRMyAccount)
    ListView lvCRMyAccount;

    @BindView(R.id.tvFilterMonth)
    TextView tvFilterMonth;

    @BindView(R.id.tvPYearTransaction)
    TextView tvPYearTransaction;

    @BindView(R.id.tvTotalPoints)
    TextView tvTotalPoints;

    @BindView(R.id.tvPointsDateCurrent)
    TextView tvPointsDateCurrent;

    @BindView(R.id.titleBar)
    View titleBar;

    @BindView(R.id.layoutLoadMore)
    LinearLayout layoutLoadMore;

    @BindView(R.id.btnLoadMore)
    Button btnLoadMore;

    @BindView(R.id.pbMyAccount)
    ProgressBar pbMyAccount;

    @BindView(R.id.tvNoResult)
    TextView tvNoResult;

    /**
     * Holds the month-year subtitles already given to a row, and it lives across pages, so only
     * the first row of each month-year ever gets isSubtitleShow set to true.
     */
    private HashSet<String> setTranByMonthAndYear;
    /**
     * Keyed by the three-letter English month alone, without the year, so rows from the same month
     * of different years share one list; updateTransactionList uses it to filter by month.
     */
    private HashMap<String, ArrayList<HashMap<String, Object>>> mapTranByMonth;
    /**
     * Every transaction row received so far, in arrival order; each loaded page is appended to the
     * end.
     */
    private ArrayList<HashMap<String, Object>> arrTransaction;

    /**
     * Parses the date strings the server sends; the sort comparator in getAllTransaction keeps its
     * own instance with the same pattern.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyyy hh:mma", Locale.ENGLISH);
    private SimpleDateFormat sdfMonth = new SimpleDateFormat("MMM", Locale.ENGLISH);
    private SimpleDateFormat sdfMonthYear = new SimpleDateFormat("MMMM yyyy", Locale.ENGLISH);
    private SimpleDateFormat newDateFormat = new SimpleDateFormat("d MMM yyyy, hh:mma", Locale.ENGLISH);
    /**
     * Locale.US keeps the AM/PM markers in Latin letters, so the later replace calls can swap them
     * for the Chinese markers.
     */
    private SimpleDateFormat newDateFormatZH = new SimpleDateFormat("yyyy年M月d日, hh:mma", Locale.US);
    private SimpleDateFormat sdfMonthYearZH = new SimpleDateFormat("yyyy年M月", Locale.ENGLISH);

    /**
     * Redemption rows in server order, with pages appended.
     */
    private ArrayList<HashMap<String, Object>> arrRedemption;
    private String[] arrMonths;
    private String[] arrProgrammeYear;

    /**
     * The year value sent to the transaction service (and YEAR_REDEEM to the redemption service);
     * setProgrammeYear sets both to the first programme year and TypeChoose changes them.
     */
    private String YEAR_TRANSACTION = "";
    private String YEAR_REDEEM = "";

    private String strCurrentProgramme = "";
    private int total_transactions;
    private int total_redemption;
    /**
     * "Month" is the no-filter sentinel; it equals arrMonths[0], and updateTransactionList shows
     * all rows for it.
     */
    private String selectedMonth = "Month";
    private CRTransactionAdapter transactionAdapter;
    private CRRedemptionAdapter redemptionAdapter;

    /**
     * Becomes the localized label plus a trailing space in onCreateView; year labels are built by
     * prefixing it and the year is recovered by stripping it, so both steps must see the same
     * string.
     */
    private String ProgrammeYear = "Programme Year";
    /**
     * Points per voucher unit used as the divisor in the dollar estimate; both values stay 1 when
     * the arguments are missing or their JSON cannot be read.
     */
    private int currentRedeemVoucherValue = 1;
    private int prevRedeemVoucherValue = 1;

    /**
     * Decides which tab's callbacks touch the list and which endpoint an error is matched against.
     */
    private int mCurrentTab;
    private View footerView;
    private String IU = "";
    private ArrayList<CRTransactionObject> orderedAllList;
    private View view;

    /**
     * The bundle carries only the voucher-value JSON. onCreateView also looks for an optional
     * CurrentTab key that this factory never sets, so fragments built here open on tab 0.
     */
    public static CRTransactionFragment newInstance(String RedeemVoucherValueJSON) {
        CRTransactionFragment frag = new CRTransactionFragment();
        Bundle b = new Bundle();
        b.putString("RedeemVoucherValueJSON", RedeemVoucherValueJSON);
        frag.setArguments(b);
        return frag;
    }

    /**
     * Builds the screen, reads its inputs, and starts the first request for the chosen tab. The
     * order matters: initData must set the year fields before any request sends them.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.cr_transactions_fragment, container, false);
        ButterKnife.bind(this, view);

        setCustomToolbar(view, local.getNameLocalized("TRANSACTIONS"), ContextCompat.getColor(getContext(), R.color.background_blue));

        int statusBarHeight = Helpers.getStatusBarHeight(getActivity());
        // Pads the custom title bar by the status bar height so its content sits below the status
        // bar.
        titleBar.setPadding(0,statusBarHeight,0,0);

        // From here on ProgrammeYear is the localized prefix used by setProgrammeYear and
        // TypeChoose.
        ProgrammeYear = local.getNameLocalized(ProgrammeYear) + " ";

        LayoutInflater inflaterLoadMore = (LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
        btnLoadMore.setText(local.getNameLocalized("Load More").toUpperCase());
        // Stays hidden until setAdapterByCategory or the redemption callback compares the total
        // against the pages already loaded.
        layoutLoadMore.setVisibility(View.GONE);

        Bundle bd = getArguments();
        if (bd != null) {
            String RedeemVoucherValueJSON = bd.getString("RedeemVoucherValueJSON");
            Timber.d("TxnDebug", "RedeemVoucherValueJSON >> " + RedeemVoucherValueJSON);
            try {
                JSONObject obj = new JSONObject(RedeemVoucherValueJSON);
                JSONArray results = obj.getJSONArray("results");
                // results[0].value is the current voucher value, and results[1].value is the
                // previous one only when a second entry exists. On a JSON error, the values read
                // so far are kept.
                currentRedeemVoucherValue = ((JSONObject)results.get(0 )).getInt("value");
                if (results.length() > 1) {
                    prevRedeemVoucherValue = ((JSONObject)results.get(1)).getInt("value");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            Timber.d("RedeemValue"," prev is " + prevRedeemVoucherValue + " current is " + currentRedeemVoucherValue);
        }

        try {
            // The IU value comes from the stored member information; if that JSON cannot be read,
            // IU stays empty.
            JSONObject myobj = new JSONObject(Prefs.getCRMyInformation());
            JSONObject objectMyInfo = myobj.getJSONObject("results");
            IU = "" + objectMyInfo.getString("IU");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Must run before the fetch below because it fills YEAR_TRANSACTION and YEAR_REDEEM, which
        // the requests send as the year.
        initData();

        btnLoadMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickLoadMore();

            }
        });
        mCurrentTab = 0;
        if (bd != null && bd.containsKey("CurrentTab")) {
             mCurrentTab = bd.getInt("CurrentTab");
        }
        // The request starts before TabClickListener runs, so the loading flag is already true
        // there; TabClickListener then shows the progress bar instead of sending a second request.
        switch (mCurrentTab) {
            case 0:
                getTransactionData();
                break;
            case 1:
                getRedemptionData();
                break;
            default:
                break;
        }
        TabClickListener(mCurrentTab);
        return view;
    }

    private void setCurrentItem (int item) {
        this.mCurrentTab = item;
    }

    /**
     * Switches the visible tab. It resets the shared views, shows what is already loaded for that
     * tab, and fetches page 1 only when the tab is neither loading nor already holding rows.
     */
    private void TabClickListener(int index) {
        setCurrentItem(index);
        layoutLoadMore.setVisibility(View.GONE);
        tvPYearTransaction.setVisibility(View.GONE);
        tvNoResult.setVisibility(View.GONE);
        tvPointsDateCurrent.setVisibility(View.GONE);
        if (index == 0) {
            tvPYearTransaction.setVisibility(View.VISIBLE);
            tvPointsDateCurrent.setVisibility(View.VISIBLE);
            // Shows the rows that exist now, filtered by selectedMonth; the response callback
            // calls updateTransactionList again once data arrives.
            updateTransactionList(0, selectedMonth);
            if (isTransactionLoading) {
                pbMyAccount.setVisibility(View.VISIBLE);
            } else {
                pbMyAccount.setVisibility(View.GONE);
                if (arrTransaction == null || arrTransaction.size() == 0) {
                    getTransactionData();
                } else {
                    tvNoResult.setVisibility(View.GONE);
                }
            }
        }
        if (index == 1) {
            tvPointsDateCurrent.setVisibility(View.VISIBLE);
            setAdapterByCategory(arrRedemption, 1);
            if (isRedemptionLoading) {
                pbMyAccount.setVisibility(View.VISIBLE);
            } else {
                pbMyAccount.setVisibility(View.GONE);
                if (arrRedemption == null || arrRedemption.size() == 0) {
                    getRedemptionData();
                } else {
                    tvNoResult.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Puts a row list on the ListView for one category, creating or updating that category's
     * adapter and setting the load-more row from the matching total and page counter.
     */
    private void setAdapterByCategory(ArrayList<HashMap<String, Object>> alList, int category) {
        switch (category) {
            case 0:
                try {
                    if (CheckToCallLoadMore(total_transactions, pageNumberTransaction)) {
                        layoutLoadMore.setVisibility(View.VISIBLE);
                    } else {
                        layoutLoadMore.setVisibility(View.GONE);
                    }

                    // True exactly when the load-more row is hidden, meaning every page for this
                    // year has already been loaded; the transaction adapter receives it with the
                    // rows.
                    boolean isCheckLayoutLoadMore = false;
                    if (layoutLoadMore.getVisibility() == View.GONE) {
                        isCheckLayoutLoadMore = true;
                    } else {
                        isCheckLayoutLoadMore = false;
                    }

                    // The adapter is reused only while it is the list's current adapter. After the
                    // redemption tab has been shown, or after clearList set it to null, a new
                    // adapter is built and attached.
                    if (transactionAdapter == null || lvCRMyAccount.getAdapter() != transactionAdapter) {
                        transactionAdapter = new CRTransactionAdapter(getActivity(), alList, isCheckLayoutLoadMore);
                        lvCRMyAccount.setAdapter(transactionAdapter);
                    } else {
                        transactionAdapter.UpdateData(alList, isCheckLayoutLoadMore);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 1:
                try {
                    // Unlike case 0, an existing redemption adapter is only given new data here
                    // and is not set on the list again.
                    if (redemptionAdapter == null) {
                        redemptionAdapter = new CRRedemptionAdapter(getActivity(), alList);
                        lvCRMyAccount.setAdapter(redemptionAdapter);
                    } else {
                        redemptionAdapter.UpdateData(alList);
                    }
                    if (CheckToCallLoadMore(total_redemption, pageNumberRedemption)) {
                        layoutLoadMore.setVisibility(View.VISIBLE);
                    } else {
                        layoutLoadMore.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }
    }


    /**
     * Reads the stored offline account JSON to get the current programme points and the list of
     * programme years, then prepares the month filter.
     */
    private void initData() {
        try {
            JSONObject obj = new JSONObject(Prefs.getCrOfflineData());
            JSONObject objResult = obj.getJSONObject("results");

            DecimalFormat decimalFormat = new DecimalFormat("#,###,###");

            // The "current" value is read as a string that holds nested JSON;
            // setPointsAccordingToProgrammeYear parses it again and hides the points line when it
            // is empty or "{}".
            strCurrentProgramme = objResult.getString("current");
            setProgrammeYear(objResult.getJSONArray("my_account"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Runs outside the try block, so it still runs, and hides the line, when the stored JSON
        // could not be read and strCurrentProgramme stayed empty.
        setPointsAccordingToProgrammeYear(strCurrentProgramme, tvPointsDateCurrent, currentRedeemVoucherValue);

        arrMonths = setMonthArray();
        // The chooser is built for tab 0, so picking a month filters the transaction list.
        tvFilterMonth.setOnClickListener(new MonthsChoose(arrMonths, 0));
        tvFilterMonth.setText(arrMonths[0]);
        tvFilterMonth.setVisibility(View.GONE);

    }

    /**
     * Index 0 is the no-filter sentinel. The other entries equal what sdfMonth produces (English,
     * MMM), so they work directly as keys into mapTranByMonth.
     */
    private String[] setMonthArray() {
        return new String[]{
                "Month",
                "Jan",
                "Feb",
                "Mar",
                "Apr",
                "May",
                "Jun",
                "Jul",
                "Aug",
                "Sep",
                "Oct",
                "Nov",
                "Dec"
        };
    }

    /**
     * Builds the year labels from the JSON array and selects the first one. An entry e becomes the
     * localized prefix followed by e, and stripping the prefix and trimming gives e back as the
     * year for both services.
     */
    private void setProgrammeYear(JSONArray jsonArray) {
        try {
            arrProgrammeYear = new String[jsonArray.length()];
            for (int i = 0; i < jsonArray.length(); i++) {
                arrProgrammeYear[i] = ProgrammeYear + jsonArray.getString(i);
            }
            tvPYearTransaction.setText(arrProgrammeYear[0]);

            YEAR_TRANSACTION = arrProgrammeYear[0].replace(ProgrammeYear, "").trim();
            YEAR_REDEEM = arrProgrammeYear[0].replace(ProgrammeYear, "").trim();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills tvTotalPoints with the expiring points and txtPoints with their dollar worth and
     * expiry date. Missing numbers count as 0.
     */
    private void setPointsAccordingToProgrammeYear(String strPoints, TextView txtPoints, int redeemPointValue){
        String remain_point = "";
        String without_holding_points = "";
        String expired_date = "";

        // An empty value or "{}" hides the line and returns early, so tvTotalPoints is not updated
        // in that case.
        if(!strPoints.equalsIgnoreCase("") && !strPoints.equalsIgnoreCase("{}")){
            txtPoints.setVisibility(View.VISIBLE);
        }else{
            txtPoints.setVisibility(View.GONE);
            return;
        }

        try {
            JSONObject obj = new JSONObject(strPoints);
            without_holding_points = obj.getString("without_holding_points");

            remain_point = obj.getString("total_point_expiring");
            String expired_day = obj.getString("expired_date");

            // The display pattern depends on the stored LOCAL preference, which defaults to "en";
            // only "zh" gets the year-month-day Chinese pattern.
            if((Prefs.getPrefs().getString("LOCAL", "en")).equals("zh")){
                expired_date = Helpers.formateDateFromstring("dd-MMM-yyyy", "yyyy年M月d日", expired_day);
            }else{
                expired_date = Helpers.formateDateFromstring("dd-MMM-yyyy", "dd MMM yyyy", expired_day);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // A JSON failure partway through keeps the values read before it; anything still empty or
        // null becomes "0".
        if(without_holding_points == null || without_holding_points.equals("")) {
            without_holding_points = "0";
        }

        if(remain_point == null || remain_point.equals("")) {
            remain_point = "0";
        }

        // parsed only to validate the value; the result is not used
        Integer.parseInt(without_holding_points.trim());
        int remainPoints = Integer.parseInt(remain_point.trim());

        setTotalPoints(tvTotalPoints, remainPoints);
        Timber.d("RedeemValue"," calculate value " + redeemPointValue );
        // The cast applies to the quotient before the multiply by 5. For example, 2300 points with
        // a voucher value of 500 gives 4.6, truncated to 4, times 5 is 20, shown as "$20".
        setPointsText(txtPoints,
                getString(R.string.CRWorthAbdExpiringDate),
                "$"+(int) ((double) remainPoints / redeemPointValue) * 5,
                expired_date);
    }

    /**
     * Uses the singular label for any count up to 1, which includes 0 and negative counts; larger
     * counts get the plural label.
     */
    public void setTotalPoints(TextView tvTotalPoints, int totalPoints) {
        if(totalPoints <=1) {
            tvTotalPoints.setText(totalPoints+" "+local.getNameLocalized("point"));
        } else {
            tvTotalPoints.setText(totalPoints+" "+local.getNameLocalized("points"));
        }
    }

    /**
     * pointText is a format string filled in order with the dollar text and the expiry date, then
     * rendered as HTML so markup in the resource takes effect.
     */
    private void setPointsText(TextView txtPoints, String pointText, String totalPoint, String expiredDate) {
        txtPoints.setText(Html.fromHtml(String.format(pointText, totalPoint, expiredDate)));
    }

    /**
     * Loads the next page for the visible tab.
     */
    private void onClickLoadMore() {
        switch (mCurrentTab){
            case 0:
                ClickLoadMoreTransaction();
                break;
            case 1:
                ClickLoadMoreRedemption();
                break;
            default:
                break;
        }
    }

    /**
     * Page size; it matches the 10 passed as page size in every request, and the load-more check
     * depends on that match.
     */
    int pageCount = 10;
    /**
     * Page counters are 1-based and hold the last page requested, so they drop back by one when
     * that request fails.
     */
    int pageNumberTransaction = 1;
    int pageNumberRedemption = 1;
    /**
     * More pages exist when the total exceeds the rows covered so far. With a total of 25 and a
     * page size of 10, page 2 covers 20 (25 > 20 is true) and page 3 covers 30 (false).
     */
    private boolean CheckToCallLoadMore(int Count, int pageNumber) {
        int compareNext = pageCount * pageNumber;
        Timber.d("CheckToCallLoadMore", pageNumber + " * " + pageCount + " = " + compareNext);
        Timber.d("Check", Count + " > " + compareNext);
        return Count > compareNext;
    }

    /**
     * Set only by getTransactionData and cleared by a non-null response or a transaction-endpoint
     * error; load-more requests do not set it.
     */
    boolean isTransactionLoading = false;
    /**
     * The page number goes up before the request so the callback sees the new page count; the
     * error handler rolls it back so a retry asks for the same page.
     */
    private void ClickLoadMoreTransaction() {
        if  (CheckToCallLoadMore(total_transactions, pageNumberTransaction)) {
            pageNumberTransaction++;
            new WSHelper("changi-rewards-transaction-reskin/").getChangiRewardsTransaction(new WSListenerImpl(getActivity()), true, "" + YEAR_TRANSACTION, pageNumberTransaction, 10);
        }
    }
    boolean isRedemptionLoading = false;
    private void ClickLoadMoreRedemption() {
        if (CheckToCallLoadMore(total_redemption, pageNumberRedemption)) {
            pageNumberRedemption++;
            new WSHelper("changi-rewards-redemption/").getChangiRewardsRedemption(new WSListenerImpl(getActivity()), true, "" + YEAR_REDEEM, pageNumberRedemption, 10);
        }
    }

    /**
     * Drops the rows, resets the page counter to 1, and nulls the adapter so the next
     * setAdapterByCategory builds a fresh one. The transaction month map and subtitle set are left
     * as they are.
     */
    public void clearList(int currentTab) {
        tvNoResult.setVisibility(View.GONE);
        switch (currentTab) {
            case 0:
                if (arrTransaction != null) {
                    arrTransaction.clear();
                }
                arrTransaction = new ArrayList<HashMap<String, Object>>();
                pageNumberTransaction = 1;
                transactionAdapter = null;
                break;
            case 1:
                if (arrRedemption != null) {
                    arrRedemption.clear();
                }
                arrRedemption = new ArrayList<HashMap<String, Object>>();
                pageNumberRedemption = 1;
                redemptionAdapter = null;
                break;
            default:
                break;
        }
    }

    /**
     * Always requests page 1 for YEAR_TRANSACTION; rows from the response are appended to whatever
     * arrTransaction already holds.
     */
    private void getTransactionData() {
        pbMyAccount.setVisibility(View.VISIBLE);
        isTransactionLoading = true;
        new WSHelper("changi-rewards-transaction-reskin/").getChangiRewardsTransaction(new WSListenerImpl(getActivity()),false, "" + YEAR_TRANSACTION, 1, 10);
    }

    private void getRedemptionData() {
        pbMyAccount.setVisibility(View.VISIBLE);
        isRedemptionLoading = true;
        new WSHelper("changi-rewards-redemption/").getChangiRewardsRedemption(new WSListenerImpl(getActivity()),false, "" + YEAR_REDEEM, 1, 10);
    }

    /**
     * Receives the web service results on behalf of the fragment. Each handler calls the
     * superclass first and then updates the shared lists, counters and views.
     */
    private class WSListenerImpl extends WSListener {

        public WSListenerImpl(Context context) {
            super(context);
        }

        @Override
        public void onCRTransactionReceived(String result) {
            super.onCRTransactionReceived(result);
            // A null result is ignored, so the progress bar and loading flag stay as they were.
            if (result != null) {
                pbMyAccount.setVisibility(View.GONE);
                isTransactionLoading = false;
                // Rows are merged even when tab 0 is not visible, so TabClickListener can show
                // them later without a new request.
                getAllTransaction(result);
                if (mCurrentTab == 0) {
                    updateTransactionList(mCurrentTab, selectedMonth);
                    if (arrTransaction.size() == 0) {
                        // Replaces the message updateTransactionList has just set, so an empty
                        // result shows this text instead.
                        tvNoResult.setText(local.getNameLocalized("You do not have any transaction"));
                        tvNoResult.setVisibility(View.VISIBLE);
                    } else {
                        tvNoResult.setVisibility(View.GONE);
                    }

                }
            }
        }

        @Override
        public void onCRRedemptionReceived(String result) {
            super.onCRRedemptionReceived(result);
            if (result != null) {
                pbMyAccount.setVisibility(View.GONE);
                isRedemptionLoading = false;
                Timber.d("TxnDebug", "onCRRedemptionReceived >> " + result);
                getAllRedemption(result);
                if (mCurrentTab == 1) {
                    // Mirrors setAdapterByCategory for case 1, and likewise only updates an
                    // existing adapter without setting it on the list again.
                    if(redemptionAdapter == null) {
                        redemptionAdapter = new CRRedemptionAdapter(getActivity(), arrRedemption);
                        lvCRMyAccount.setAdapter(redemptionAdapter);
                    }else{
                        redemptionAdapter.UpdateData(arrRedemption);
                    }
                    if (arrRedemption.size() == 0) {
                        tvNoResult.setText(local.getNameLocalized("You do not have any redemption"));
                        tvNoResult.setVisibility(View.VISIBLE);
                    } else {
                        tvNoResult.setVisibility(View.GONE);
                    }

                    if (CheckToCallLoadMore(total_redemption, pageNumberRedemption)) {
                        layoutLoadMore.setVisibility(View.VISIBLE);
                    } else {
                        layoutLoadMore.setVisibility(View.GONE);
                    }
                }
            }
        }

        @Override
        public void onWSError(String result, String endPoint) {
            super.onWSError(result, endPoint);
            ErrorMessageDialog(result,endPoint);
        }

        @Override
        public void onWSError(String url, String endPoint, String endPointcall, String result) {
            super.onWSError(url, endPoint, endPointcall, result);
            ErrorMessageDialog(url, endPoint);
        }

        /**
         * Shows an error for a failed request. Re-login messages use the standard dialog; any
         * other error shows a per-tab dialog, but only if the failing endpoint belongs to the
         * visible tab.
         */
        private void ErrorMessageDialog(String result, String endPoint) {
            String errorMessage = "";
            String error_code = "";
            if (result != null) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // If "detail" is missing, the JSONException skips the error_code lookup too,
                    // and errorMessage stays empty, which leads to the per-tab dialog.
                    errorMessage = jsonObject.getString("detail");
                    if (errorMessage != null && errorMessage.length() > 0) {
                        // When detail holds a JSON array, the loop keeps overwriting errorMessage,
                        // so the last element is shown.
                        if (errorMessage.trim().startsWith("[") && errorMessage.trim().endsWith("]")) {
                            JSONArray jsonArray = jsonObject.getJSONArray("detail");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                String message = jsonArray.get(i).toString();
                                errorMessage = message;
                            }
                        }
                    }
                    if (jsonObject.has("error_code"))
                        error_code = jsonObject.optString("error_code");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // Only these three exact texts count as a re-login request, compared ignoring case.
            if (errorMessage.equalsIgnoreCase("Please re-login.") || errorMessage.equalsIgnoreCase("re-login") || errorMessage.equalsIgnoreCase("Please re-login")) {
                Helpers.showErrorAlertDialogWithStandardMsg(getActivity(), errorMessage, error_code, local);
            } else {
                switch (mCurrentTab) {
                    case 0:
                        pbMyAccount.setVisibility(View.GONE);
                        // An error from the other tab's endpoint only hides the progress bar; its
                        // loading flag and page counter are not touched.
                        if (endPoint.equalsIgnoreCase("changi-rewards-transaction-reskin/")) {
                            isTransactionLoading = false;
                            Helpers.showCustomMsgWithCodeErrorDialog(getActivity(), getResources().getString(R.string.EvveRia), local.getNameLocalized("Fail to get Transactions."), error_code, getResources().getString(R.string.ok_button));
                            // Undoes the increment made in ClickLoadMoreTransaction; page 1 is
                            // never rolled back.
                            if (pageNumberTransaction > 1) {
                                pageNumberTransaction--;
                            }
                        }
                        break;
                    case 1:
                        pbMyAccount.setVisibility(View.GONE);
                        if (endPoint.equalsIgnoreCase("changi-rewards-redemption/")) {
                            isRedemptionLoading = false;
                            Helpers.showCustomMsgWithCodeErrorDialog(getActivity(), getResources().getString(R.string.EvveRia), local.getNameLocalized("Fail to get Redemptions."), error_code, getResources().getString(R.string.ok_button));
                            if (pageNumberRedemption > 1) {
                                pageNumberRedemption--;
                            }
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Parses one response page, sorts it newest first, and appends one display map per item to
     * arrTransaction while also filing it under its month. Each map holds month, subtitle, date,
     * outlet, point and nett_spent keys, plus amount_spent for non-redemption rows.
     */
    private ArrayList<HashMap<String, Object>> getAllTransaction(String result) {
        if (setTranByMonthAndYear == null) {
            setTranByMonthAndYear = new HashSet<String>();
        }
        if (mapTranByMonth == null) {
            mapTranByMonth = new HashMap<String, ArrayList<HashMap<String, Object>>>();
        }
        if (arrTransaction == null) {
            arrTransaction = new ArrayList<HashMap<String, Object>>();
        }


        try {
            JSONObject objTransaction = new JSONObject(result);
            total_transactions = objTransaction.getInt("total_transactions");
            JSONArray results = objTransaction.getJSONArray("results");

            Gson gson = new GsonBuilder().create();
            // Rebuilt for each response, so sorting orders only the rows within this page; earlier
            // pages keep their place ahead of it.
            orderedAllList = new ArrayList<CRTransactionObject>();

            for (int i = 0; i < results.length(); i++) {
                CRTransactionObject transactionObject = gson.fromJson(results.getJSONObject(i).toString(), CRTransactionObject.class);
                orderedAllList.add(transactionObject);
            }

            try {
                // Compares the parsed dates and treats a pair as equal when either date is empty.
                // An unparsable date throws IllegalArgumentException, which ends the sort; the
                // exception is caught and logged just below.
                Comparator<CRTransactionObject> comparator = new Comparator<CRTransactionObject>() {
                    DateFormat f = new SimpleDateFormat("dd MMM yyyy hh:mma", Locale.ENGLISH);
                    @Override
                    public int compare(CRTransactionObject o1, CRTransactionObject o2) {
                        try {
                            if (o1.getDate().isEmpty())
                                return 0;
                            if (o2.getDate().isEmpty())
                                return 0;
                            return f.parse(o1.getDate()).compareTo(f.parse(o2.getDate()));
                        } catch (ParseException e) {
                            throw new IllegalArgumentException(e);
                        }
                    }
                };
                // Reversing the ascending date order puts the newest items first.
                Collections.sort(orderedAllList, Collections.reverseOrder(comparator));
            } catch (Exception e) {
                e.printStackTrace();
            }

            for (int i = 0; i < orderedAllList.size(); i++) {
                CRTransactionObject aTransaction = orderedAllList.get(i);
                HashMap<String, Object> map  = new HashMap<String, Object>();

                String txtSubtitle = "";
                String strMonth = "";
                String date ="";

                try {
                    // If parsing fails, month, subtitle and date all stay empty, and the row is
                    // filed under an empty month key.
                    Date createdDate = sdf.parse(aTransaction.getDate());
                    strMonth = sdfMonth.format(createdDate);

                    if(local.isEnglish()) {
                        date = newDateFormat.format(createdDate);
                        txtSubtitle = sdfMonthYear.format(createdDate);
                    }
                    else {
                        // Chinese display uses the year-month-day pattern and then swaps the AM/PM
                        // markers for their Chinese forms.
                        date = newDateFormatZH.format(createdDate);
                        date = date.replace("AM", "上午");
                        date = date.replace("PM", "下午");
                        txtSubtitle = sdfMonthYearZH.format(createdDate);
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                Timber.d("TxnDebug", "month = " + strMonth);
                map.put("month", strMonth);
                map.put("subtitle", txtSubtitle);

                // Rows of type "redemption" (any case) show quantity, description and points
                // redeemed; all other types show spend, outlet and points earned.
                if(aTransaction.getType().toLowerCase().equalsIgnoreCase("redemption")) {
                    map.put("nett_spent", aTransaction.getQty()+" "+ local.getNameLocalized("Redeemed"));
                    map.put("outlet", aTransaction.getDescription());
                    map.put("point", aTransaction.getPointRedeemed()+" "+local.getNameLocalized("points"));
                    map.put("date", date);

                }else {
                    map.put("amount_spent", aTransaction.getAmountSpent());
                    map.put("nett_spent", aTransaction.getNett_spent()+" "+ local.getNameLocalized("Nett Spend"));
                    map.put("outlet", aTransaction.getOutlet());
                    map.put("point", aTransaction.getPoint()+" "+local.getNameLocalized("points"));
                    // The terminal, when present, is joined in front of the date with " | ".
                    if (aTransaction.getTerminal()== null || aTransaction.getTerminal().equals("")) {
                        map.put("date", date);
                    } else {
                        map.put("date", aTransaction.getTerminal()+" | "+ date);
                    }
                }

                // The header flag is set only the first time this month-year appears in the
                // fragment's lifetime, so later pages do not repeat it.
                if (!setTranByMonthAndYear.contains(txtSubtitle)) {
                    map.put("isSubtitleShow", true);
                } else {
                    map.put("isSubtitleShow", false);
                }
                setTranByMonthAndYear.add(txtSubtitle);

                // Both branches append this row to its month's list; the put in the else branch
                // stores the same list object again.
                if (!mapTranByMonth.containsKey(strMonth)) {
                    ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
                    list.add(map);
                    mapTranByMonth.put(strMonth, list);
                } else {
                    ArrayList<HashMap<String, Object>> list = mapTranByMonth.get(strMonth);
                    list.add(map);
                    mapTranByMonth.put(strMonth, list);
                }
                arrTransaction.add(map);
                Timber.d("TxnDebug", "map with month and year = " + strMonth + " >> " + mapTranByMonth.get(strMonth));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Timber.d("TxnDebug", "hasSet " + mapTranByMonth.size());
        return arrTransaction;
    }

    /**
     * Chooses the rows to show, either all of arrTransaction for "Month" or the stored list for
     * one month key (empty if none), then sends them to setAdapterByCategory and sets the
     * no-result message. Exceptions are caught and logged here.
     */
    private void updateTransactionList(int currentTab, String strMonth) {
        try {
            ArrayList<HashMap<String, Object>> newArrTransaction = new ArrayList<HashMap<String, Object>>();
            if(!strMonth.equals("Month")) {
                if (mapTranByMonth != null) {
                    newArrTransaction = mapTranByMonth.get(strMonth);

                    if (newArrTransaction == null) {
                        newArrTransaction = new ArrayList<>();
                    }
                }
            } else {
                // Copies arrTransaction into a new list so the adapter does not receive the field
                // list itself.
                newArrTransaction.addAll(arrTransaction);
            }
            Timber.d("TxnDebug", "newArrTransaction size = " + newArrTransaction.size());

            setAdapterByCategory(newArrTransaction, currentTab);
            if(newArrTransaction.size() == 0) {
                tvNoResult.setText(local.getNameLocalized("There are no available transactions"));
                tvNoResult.setVisibility(View.VISIBLE);
            } else {
                tvNoResult.setVisibility(View.GONE);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Appends one map per redemption, in server order, with date, point_redeemed, description and
     * qty. A missing field throws JSONException out of the loop, which leaves the rest of that
     * page unread and keeps the rows already added.
     */
    private ArrayList<HashMap<String, Object>> getAllRedemption(String result) {
        if (arrRedemption == null) {
            arrRedemption = new ArrayList<HashMap<String, Object>>();
        }

        try {
            JSONObject objResRedemption = new JSONObject(result);
            // The redemption response reports its total under the same total_transactions key as
            // the transaction response.
            total_redemption = objResRedemption.getInt("total_transactions");
            JSONArray objArrRedemption = objResRedemption.getJSONArray("results");

            for (int i = 0; i < objArrRedemption.length(); i++) {
                JSONObject jsonObject = objArrRedemption.getJSONObject(i);
                HashMap<String, Object> map = new HashMap<String, Object>();

                String date = "";
                try{
                    Date thisDate = sdf.parse(jsonObject.getString("date"));
                    if(local.isEnglish()) {
                        date = newDateFormat.format(thisDate);
                    }else {
                        date = newDateFormatZH.format(thisDate);
                        date = date.replace("AM", "上午");
                        date = date.replace("PM", "下午");
                    }

                } catch (ParseException e) {
                    e.printStackTrace();
                }

                map.put("date", date);
                map.put("point_redeemed", jsonObject.getInt("point_redeemed"));
                map.put("description", jsonObject.getString("description"));
                // toString accepts qty whether the JSON holds it as a number or as a string.
                map.put("qty", jsonObject.get("qty").toString());
                arrRedemption.add(map);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return arrRedemption;
    }

    /**
     * Click handler that shows the month list in a dialog. For tab 0, a choice becomes
     * selectedMonth and re-filters the transactions; for tab 1, it only changes the label.
     */
    private class MonthsChoose implements View.OnClickListener {
        private String[] months;
        private int currentTab = 0;

        public MonthsChoose(String[] months, int currentTab) {
            this.months = months;
            this.currentTab = currentTab;
        }

        @Override
        public void onClick(View view) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(local.getNameLocalized("Please Select One"))
                    .setItems(months, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            switch (currentTab) {
                                case 0:
                                    selectedMonth = months[which];
                                    tvFilterMonth.setText(selectedMonth);
                                    updateTransactionList(currentTab, selectedMonth);
                                    break;
                                case 1:
                                    tvFilterMonth.setText(months[which]);
                                    break;
                                default:
                                    break;
                            }
                            // Reports the chosen entry to Analytics for every tab, after the label
                            // and list have been updated.
                            HashMap<String,Object> eVar = new HashMap<String,Object>();
                            eVar.put("s.evar46", months[which]);
                            eVar.put("s.prop46", months[which]);
                            Analytics.trackAction("s.event61", eVar);
                        }
                    })
                    .setNegativeButton(R.string.cancel_button, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });

            builder.create().show();

            // Sent as soon as the dialog opens, before any choice; currentTab is reported as a
            // fixed string, not as the year value.
            HashMap<String,Object> eVar = new HashMap<String,Object>();
            eVar.put("s.evar16", currentTab == 0 ? "YEAR_TRANSACTION" : "YEAR_REDEEM");
            eVar.put("s.prop16", currentTab == 0 ? "YEAR_TRANSACTION" : "YEAR_REDEEM");
            Analytics.trackAction("s.event29", eVar);
        }

    }

    /**
     * Click handler for choosing a programme year. A choice updates the year label and the
     * matching year field, clears that tab's rows and page counter, and requests page 1 for the
     * new year.
     */
    private class TypeChoose implements View.OnClickListener {
        private String[] years = new String[0];
        private int currentTab = 0;
        public TypeChoose(String[] years, int currentTab) {
            this.years = years;
            this.currentTab = currentTab;
        }

        @Override
        public void onClick(View view) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(local.getNameLocalized("Please Select One"))
                    .setItems(years, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            switch (currentTab) {
                                case 0:
                                    Timber.d("TxnDebug", "year =  " + years[which]);
                                    tvPYearTransaction.setText(years[which]);
                                    // Strips the localized prefix to recover the raw year, the
                                    // reverse of how setProgrammeYear built the label.
                                    YEAR_TRANSACTION = years[which].replace(ProgrammeYear, "").trim();
                                    // Clearing first makes the new year's first page replace the
                                    // old rows instead of being appended to them.
                                    clearList(currentTab);
                                    getTransactionData();
                                    break;
                                case 1:
                                    tvPYearTransaction.setText(years[which]);
                                    YEAR_REDEEM = years[which].replace(ProgrammeYear, "").trim();
                                    clearList(currentTab);
                                    getRedemptionData();
                                    break;
                                default:
                                    break;
                            }

                            HashMap<String,Object> eVar = new HashMap<String,Object>();
                            eVar.put("s.evar46", years[which]);
                            eVar.put("s.prop46", years[which]);
                            Analytics.trackAction("s.event61", eVar);
                        }
                    })
                    .setNegativeButton(R.string.cancel_button, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });

            // The year choice is reported through the same Analytics events as the month chooser,
            // both on selection and when the dialog opens.
            builder.create().show();


            HashMap<String,Object> eVar = new HashMap<String,Object>();
            eVar.put("s.evar16", currentTab == 0 ? "YEAR_TRANSACTION" : "YEAR_REDEEM");
            eVar.put("s.prop16", currentTab == 0 ? "YEAR_TRANSACTION" : "YEAR_REDEEM");
            Analytics.trackAction("s.event29", eVar);
        }

    }
}
