/*
 * Shows a member's account as four lists (transactions, redemptions, active e-vouchers and used
 * e-vouchers) that share one ListView, one progress bar and one load-more button. onCreateView
 * reads cached account data and optional voucher conversion values from the arguments, empties all
 * four lists, starts the first-page request for the opening tab and then calls TabClickListener to
 * show that tab's headers and bind its list. Every request goes through WSHelper with a
 * WSListenerImpl callback, which parses the JSON into string-keyed maps and appends them to the
 * matching list. The callback redraws the list only when that category is still the current tab.
 * Per-category page numbers, loading flags and server totals decide when more pages are offered,
 * and error callbacks roll back the page number of a failed request. Tab indexes are 0
 * transactions, 1 redemptions, 2 active e-vouchers and 3 used e-vouchers.
 */
package com.evveria.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.adobe.mobile.Analytics;
import com.galterio.cagapp.R;
import com.evveria.adapter.CREVoucherAdapter;
import com.evveria.adapter.CREVoucherHistoryAdapter;
import com.belnevo.changirewards.adapter.CRRedemptionAdapter;
import com.evveria.adapter.CRTransactionAdapter;
import com.belnevo.helpers.FlurryHelper;
import com.evveria.helpers.Helpers;
import com.evveria.helpers.Prefs;
import com.evveria.wshelper.WSHelper;
import com.evveria.wshelper.WSListener;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The three top tab labels use this fragment as their click listener. The two e-voucher sub-tab
 * labels and the load-more button get their own anonymous listeners in onCreateView.
 */
public class CRMyAccountFragment extends RootFragment implements View.OnClickListener  {
    private ImageView imgButterfly;
    /**
     * Header rows and containers for each tab. TabClickListener hides all of them first and then
     * shows only the selected tab's set.
     */
    private LinearLayout LayoutTransactionTitle, LayoutRedemptionTitle, LayoutEVouchersTitle, LayoutPointsAndDate, LayoutEVouchersHistoryTitle,layoutTotalPoints,layoutEVoucher;
    private TextView  tvLabel;
    private TextView tvTransactions, tvRedeemptions, tvEVouchers, tvValue2;
    private ImageView transactionTriangle, redeemptionTriangle, eVoucherTriangle;
    private TextView tvPointsDatePrev, tvPointsDateCurrent,tvNoResult;
    /**
     * strPreviousProgramme and strCurrentProgramme hold JSON object text taken from the cached
     * data, or "" if it was never read. ProgrammeYear starts as the English lookup key and is
     * replaced in onCreateView by the localized label plus a space. That prefix is put in front of
     * every year label and removed again to get the bare year.
     */
    private String strPreviousProgramme = "", strCurrentProgramme = "",ProgrammeYear = "Programme Year";
    /**
     * Holds one picker label per year in the cached "my_account" array. Index 0 is the default for
     * both pickers and is the value sent with every e-voucher request.
     */
    private String[] arrProgrammeYear;
    private TextView tvPYearTransaction,tvPYearRedeem;
    /**
     * Holds the bare year text, with the label prefix stripped, that is sent with transaction and
     * redemption requests. setProgrammeYear sets it first and TypeChoose changes it when the user
     * picks a year.
     */
    private String YEAR_TRANSACTION = "", YEAR_REDEEM = "";
    private TextView tvMyEVoucher,tvMyEVoucherHistory,tvMyAccEVoucherLabel;
    private LinearLayout layoutSubEVoucherTab;

    private ListView lvCRMyAccount;
    private CRTransactionAdapter transactionAdapter;
    private CRRedemptionAdapter redemptionAdapter;
    private CREVoucherAdapter eVoucherAdapter;
    private CREVoucherHistoryAdapter eVoucherHistoryAdapter;
    /**
     * Each list grows page by page as responses arrive. clearList empties it and swaps in a new
     * list object, and the adapters are built over whichever list is current when they are
     * created.
     */
    private ArrayList<HashMap<String, Object>> arrTransaction, arrRedemption, arrEVoucher,arrEVoucherHistory;
    CRMyAccountFragment f;
    private MyChangiFragment myChangiFragment;
    private ProgressBar pbMyAccount;
    private TextView title;
    /**
     * totalQty and totalRedeemedQty add up the qty fields of the loaded active and used vouchers.
     * totalRedeemedVoucher, total_transactions and total_redemption are the server totals from the
     * latest response. The Check* methods compare these pairs to decide whether another page
     * exists.
     */
    private int totalRedeemedQty,totalRedeemedVoucher, totalQty, total_transactions, total_redemption;
    private Button btnLoadMore;
    private LinearLayout layoutFooter;

    /**
     * Parses transaction and redemption dates that the server sends as day, abbreviated English
     * month, year and 12-hour time with an AM/PM marker.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyyy hh:mma", Locale.ENGLISH);
    /**
     * The display formats put the time on a second line. The Chinese pattern uses the US locale so
     * that its AM/PM marker comes out in English and can then be swapped by a plain string
     * replace.
     */
    private SimpleDateFormat newDateFormat = new SimpleDateFormat("dd MMM yyyy\nhh:mma",Locale.ENGLISH);
    private SimpleDateFormat newDateFormatZH = new SimpleDateFormat("yyyy年M月d日\nhh:mma", Locale.US);
    /**
     * sdfValidTill parses the day-month-year dates of e-vouchers. The two formats below re-render
     * them without a time, in English or with the Chinese year-month-day pattern.
     */
    private SimpleDateFormat sdfValidTill = new SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH);
    private SimpleDateFormat newDateFormatValidTill = new SimpleDateFormat("dd MMM yyyy",Locale.ENGLISH);
    private SimpleDateFormat newDateFormatZHValidTill = new SimpleDateFormat("yyyy年M月d日", Locale.US);


    /**
     * Inflated once and re-added under the list after each adapter change. Its inner layout is set
     * INVISIBLE, so it takes up space at the bottom of the list without showing anything.
     */
    private View footerView;

    /**
     * The tab shown at the moment, 0 to 3. Response callbacks, load-more dispatch and error
     * handling all branch on it.
     */
    private int mCurrentTab;

    /**
     * Points-per-unit divisors for the voucher-worth line. They stay at 1 unless the
     * RedeemVoucherValueJSON argument supplies values. Only the current value is passed to
     * setPointsAccordingToProgrammeYear; the previous one is only logged.
     */
    private int currentRedeemVoucherValue = 1,prevRedeemVoucherValue=1;

    /**
     * Stores the parent fragment and a self reference. Arguments that onCreateView reads later,
     * such as CurrentTab and RedeemVoucherValueJSON, are not set here.
     */
    public static CRMyAccountFragment newInstance(MyChangiFragment parent){
        CRMyAccountFragment fragment = new  CRMyAccountFragment();
        fragment.f = fragment;
        fragment.myChangiFragment =parent;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without a parent, so the layout's root layout parameters are not applied
        // against the container.
        View v = inflater.inflate(R.layout.fragment_cr_myaccount, null, false);
        pbMyAccount = (ProgressBar)v.findViewById(R.id.pbMyAccount);
        tvNoResult = (TextView)v.findViewById(R.id.tvNoResult);

        title = (TextView) v.findViewById(R.id.lblTopbar);
        title.setText(local.getNameLocalized("My Account"));

        // Localizes the prefix and adds a trailing space so that a year can follow it.
        // setProgrammeYear and TypeChoose strip exactly this string back off with replace().
        ProgrammeYear = local.getNameLocalized(ProgrammeYear)+" ";
        tvPYearTransaction = (TextView) v.findViewById(R.id.tvPYearTransaction);
        tvPYearRedeem = (TextView) v.findViewById(R.id.tvPYearRedeem);
        tvLabel = (TextView)v.findViewById(R.id.tvLabel);
        tvValue2 = (TextView)v.findViewById(R.id.tvValue2);
        tvPointsDatePrev = (TextView) v.findViewById(R.id.tvPointsDatePrev);
        tvPointsDateCurrent = (TextView) v.findViewById(R.id.tvPointsDateCurrent);

        tvTransactions = (TextView) v.findViewById(R.id.tvTransactions);
        tvTransactions.setOnClickListener(this);
        tvRedeemptions = (TextView) v.findViewById(R.id.tvRedeemptions);
        tvRedeemptions.setOnClickListener(this);
        tvEVouchers = (TextView) v.findViewById(R.id.tvEVouchers);
        tvEVouchers.setOnClickListener(this);

        tvMyEVoucher = (TextView)v.findViewById(R.id.tvMyEVoucher);
        tvMyEVoucher.setText(local.getNameLocalized("Active"));
        tvMyEVoucherHistory = (TextView) v.findViewById(R.id.tvMyEVoucherHistory);
        tvMyEVoucherHistory.setText(local.getNameLocalized("Used"));
        tvMyAccEVoucherLabel = (TextView)v.findViewById(R.id.tvMyAccEVoucherLabel);
        tvMyAccEVoucherLabel.setText(local.getNameLocalized("To use your CR e-Vouchers, simply present your CR e-Card or physical card before payment, and inform the cashier the amount of CR e-Vouchers to be used to offset your purchases for instant savings."));

        LayoutTransactionTitle = (LinearLayout) v.findViewById(R.id.LayoutTransactionTitle);
        LayoutRedemptionTitle = (LinearLayout) v.findViewById(R.id.LayoutRedemptionTitle);
        LayoutEVouchersTitle = (LinearLayout) v.findViewById(R.id.LayoutEVouchersTitle);
        LayoutPointsAndDate = (LinearLayout) v.findViewById(R.id.LayoutPointsAndDate);
        layoutSubEVoucherTab = (LinearLayout) v.findViewById(R.id.layoutSubEVoucherTab);
        LayoutEVouchersHistoryTitle = (LinearLayout) v.findViewById(R.id.LayoutEVouchersHistoryTitle);
        layoutTotalPoints = (LinearLayout)v.findViewById(R.id.layoutTotalPoints);
        layoutEVoucher = (LinearLayout)v.findViewById(R.id.layoutEVoucher);
        transactionTriangle = (ImageView) v.findViewById(R.id.transactionTriangle);
        redeemptionTriangle = (ImageView) v.findViewById(R.id.redeemptionsTriangle);
        eVoucherTriangle = (ImageView) v.findViewById(R.id.eVoucherTriangle);
        lvCRMyAccount = (ListView) v.findViewById(R.id.lvCRMyAccount);
        btnLoadMore = (Button) v.findViewById(R.id.btnLoadMore);
        btnLoadMore.setText(local.getNameLocalized("Load More Transactions"));
        imgButterfly = (ImageView) v.findViewById(R.id.imgButterfly);

        // The footer's inner layout is set invisible right away. It only reserves space below the
        // last row, which keeps the rows clear of anything below the list.
        footerView = inflater.inflate(R.layout.cr_myaccount_footerview, null, false);
        layoutFooter=(LinearLayout)footerView.findViewById(R.id.layoutFooter);
        layoutFooter.setVisibility(View.INVISIBLE);

        Bundle bundle = getArguments();

        // The argument is expected to be {"results":[{"value":n},...]}, where the first entry is
        // the current conversion value and an optional second entry is the previous one. An empty
        // array or a missing key throws JSONException, which is caught here, so both values stay
        // at their default of 1. Only a missing second entry leaves prevRedeemVoucherValue at 1
        // while the current value is still read.
        if(bundle  != null && bundle.containsKey("RedeemVoucherValueJSON")){
            String result = bundle.getString("RedeemVoucherValueJSON");

            try {
                JSONArray arrCurrentProgram = new JSONObject(result).getJSONArray("results");
                JSONObject jsonCurrent = (JSONObject) arrCurrentProgram.get(0);
                currentRedeemVoucherValue = jsonCurrent.getInt("value");



                if(arrCurrentProgram.length() > 1){
                    JSONObject jsonPrevious = (JSONObject) arrCurrentProgram.get(1);
                    prevRedeemVoucherValue = jsonPrevious.getInt("value");
                }



            } catch (JSONException e) {
                e.printStackTrace();
            }

            Log.d("RedeemValue", " prev is " + prevRedeemVoucherValue + " current is " + currentRedeemVoucherValue);

        }


        // Must run after the view lookups above, because it writes to the year labels and the
        // points line. It must also run after the argument parse, because it divides by
        // currentRedeemVoucherValue.
        initData();

        // The Active and Used sub-tab labels switch directly inside the e-voucher section. They
        // bypass onClick, so they send no tab analytics action.
        tvMyEVoucher.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {



                EvoucherTabClickListener(2);
            }
        });
        tvMyEVoucherHistory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {



                EvoucherTabClickListener(3);
            }
        });


        // The load-more button dispatches on mCurrentTab, so it always loads the next page of
        // whichever list is visible.
        btnLoadMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onClickLoadMore();
            }
        });



        // Defaults to the transactions tab. A CurrentTab argument chooses another tab, and the
        // switch below starts a fetch only for values 0, 1 and 2.
        mCurrentTab = 0;
        if(bundle !=null && bundle.containsKey("CurrentTab")){
            mCurrentTab = bundle.getInt("CurrentTab");
        }

        // A view recreated from the back stack starts again from page 1 of the first programme year.
        for (int category = 0; category < 4; category++) {
            clearList(category);
        }
        // These sums are not reset by clearList. getAllEVoucher and getAllEVoucherHistory add to
        // them, so they must start at zero before the first pages arrive.
        totalQty = 0;
        totalRedeemedQty = 0;

        // The fetch is started before TabClickListener so that the loading flag is already true.
        // TabClickListener then only shows the spinner. If the order were swapped, it would see an
        // empty, idle list and start its own request, and the same page would be appended twice.
        switch(mCurrentTab) {
            case 0: //  Transactions
                getTransactionData();
                break;
            case 1: // Redemptions
                getRedemptionData();
                break;
            case 2: // e-Voucher
                getEVouchers();
                break;
        }



        // Binds the chosen tab's stored (still empty) list and sets up its headers. The rows
        // appear when the response callback updates the adapter.
        TabClickListener(mCurrentTab);

        return v;
    }

    /**
     * Maps the three top labels to tab indexes, sends an analytics action naming the tab and then
     * redraws. For any other view id, mCurrentTab is unchanged and the action is sent with an
     * empty map.
     */
    @Override
    public void onClick(View view) {
        //Analytics
        int id = view.getId();
        HashMap<String, Object> actionData = new HashMap<>();

        switch (id) {

            case R.id.tvTransactions:
                mCurrentTab = 0;
                actionData.put("s.evar31", "Transactions");
                actionData.put("s.prop31", "Transactions");
                break;
            case R.id.tvRedeemptions:
                mCurrentTab = 1;
                actionData.put("s.evar31", "Redemptions");
                actionData.put("s.prop31", "Redemptions");
                break;
            case R.id.tvEVouchers:
            case R.id.tvMyEVoucher:
                mCurrentTab = 2;
                actionData.put("s.evar31", "e-Vouchers");
                actionData.put("s.prop31", "e-Vouchers");
                break;
            default: break;
        }

        Analytics.trackAction("s.event27", actionData);

        TabClickListener(mCurrentTab);
    }

    /**
     * The only place that writes mCurrentTab apart from onClick and onCreateView. The callbacks
     * read it later to decide whether their list is on screen.
     */
    private void setCurrentItem(int item){
        mCurrentTab = item;

    }


    /**
     * Resets every tab-specific view to hidden and then turns on only the selected tab's parts.
     * For tabs 0 and 1 it rebinds the stored list, so switching back to a tab shows its pages
     * without refetching. The spinner is shown while that tab's request is still in flight;
     * otherwise an empty list triggers a fresh page-1 fetch. A tab whose server result was empty
     * therefore fetches again every time it is selected. Tab 2 is handed to
     * EvoucherTabClickListener.
     */
    public void TabClickListener(int item) {
        setCurrentItem(item);



        imgButterfly.setVisibility(View.VISIBLE);

        LayoutTransactionTitle.setVisibility(View.GONE);
        LayoutRedemptionTitle.setVisibility(View.GONE);
        LayoutEVouchersTitle.setVisibility(View.GONE);
        LayoutEVouchersHistoryTitle.setVisibility(View.GONE);
        layoutSubEVoucherTab.setVisibility(View.GONE);
        LayoutPointsAndDate.setVisibility(View.GONE);
        btnLoadMore.setVisibility(View.GONE);

        transactionTriangle.setVisibility(View.INVISIBLE);
        redeemptionTriangle.setVisibility(View.INVISIBLE);
        eVoucherTriangle.setVisibility(View.INVISIBLE);

        tvPYearTransaction.setVisibility(View.GONE);
        tvPYearRedeem.setVisibility(View.GONE);
        tvNoResult.setVisibility(View.GONE);

        layoutTotalPoints.setVisibility(View.GONE);

        layoutEVoucher.setVisibility(View.GONE);

        tvPointsDateCurrent.setVisibility(View.GONE);


        HashMap<String, String> params = new HashMap<>();

        // Transactions tab. The analytics event records which tab was chosen before the tab's
        // headers and list are shown.
        if (item == 0) {

            params.put("value","transcations");
            FlurryHelper.sendFlurryEvent("Changi Rewards Detail My Account tab click", params);


            tvPYearTransaction.setVisibility(View.VISIBLE);
            LayoutTransactionTitle.setVisibility(View.VISIBLE);

            LayoutPointsAndDate.setVisibility(View.VISIBLE);


            transactionTriangle.setVisibility(View.VISIBLE);

            tvPointsDateCurrent.setVisibility(View.VISIBLE);

            try
            {
                // Any exception while building the adapter is swallowed, so the loading and fetch
                // logic below still runs.
                setAdapterByCategory(arrTransaction, 0);
            }
            catch (Exception e)
            {

            }

            if(isTransactionLoading)
            {
                pbMyAccount.setVisibility(View.VISIBLE);
            }else
            {
                pbMyAccount.setVisibility(View.GONE);
                if(arrTransaction == null || arrTransaction.size() == 0){ // Not loaded yet
                    getTransactionData();
                }else
                {
                    tvNoResult.setVisibility(View.GONE);
                }
            }


        }else{
            // Tabs that are not selected get the plain background colour. This method does not set
            // the selected tab's own background.
            tvTransactions.setBackgroundColor(getResources().getColor(R.color.cr_background));
        }

        if (item == 1) {

            params.put("value", "redemptions");
            FlurryHelper.sendFlurryEvent("Changi Rewards Detail My Account tab click", params);

            tvPYearRedeem.setVisibility(View.VISIBLE);
            LayoutRedemptionTitle.setVisibility(View.VISIBLE);

            LayoutPointsAndDate.setVisibility(View.VISIBLE);


            redeemptionTriangle.setVisibility(View.VISIBLE);

            tvPointsDateCurrent.setVisibility(View.VISIBLE);
            try
            {
                setAdapterByCategory(arrRedemption, 1);
            }
            catch (Exception e)
            {

            }
            if(isRedemptionLoading)
            {
                pbMyAccount.setVisibility(View.VISIBLE);
            }else
            {
                pbMyAccount.setVisibility(View.GONE);
                if(arrRedemption == null || arrRedemption.size() == 0){ // Not loaded yet
                    getRedemptionData();
                }else
                {
                    tvNoResult.setVisibility(View.GONE);
                }

            }


        }else{
            tvRedeemptions.setBackgroundColor(getResources().getColor(R.color.cr_background));
        }

        // The e-voucher tab shows its Active sub-tab first. EvoucherTabClickListener sets
        // mCurrentTab to 2 again and handles the list binding.
        if (item == 2) {

            params.put("value", "e_vouchers");
            FlurryHelper.sendFlurryEvent("Changi Rewards Detail My Account tab click", params);




            EvoucherTabClickListener(2);



        }else{
            tvEVouchers.setBackgroundColor(getResources().getColor(R.color.cr_background));
        }



    }

    /**
     * Switches between the Active (2) and Used (3) sub-lists inside the e-voucher section. It
     * stores 2 or 3 in mCurrentTab, so load-more and the response callbacks target the right list.
     * The sub-tab strip is always made visible, and the selected label is drawn in black while the
     * other is drawn grey.
     */
    public void EvoucherTabClickListener(int item){

        setCurrentItem(item);

        LayoutEVouchersHistoryTitle.setVisibility(View.GONE);
        layoutEVoucher.setVisibility(View.GONE);
        LayoutEVouchersTitle.setVisibility(View.GONE);


        btnLoadMore.setVisibility(View.GONE);

        layoutSubEVoucherTab.setVisibility(View.VISIBLE);

        HashMap<String, String> params = new HashMap<>();

        if (item == 2) {

            imgButterfly.setVisibility(View.VISIBLE);
            layoutEVoucher.setVisibility(View.VISIBLE);


            // A total of "0" leaves the value label blank; any other text is shown after a dollar
            // sign, so "25" becomes "$25". The value is compared as text, so "0.0" would not count
            // as zero.
            if(totalVoucherValue.equals("0")){
                tvValue2.setText("");
            }else{
                tvValue2.setText("$" + totalVoucherValue);
            }


            tvMyEVoucher.setTextColor(getResources().getColor(R.color.cr_black_text));

            LayoutEVouchersTitle.setVisibility(View.VISIBLE);



            eVoucherTriangle.setVisibility(View.VISIBLE);


            try
            {
                setAdapterByCategory(arrEVoucher, 2);
            }
            catch (Exception e)
            {

            }
            // Uses the same rule as the other tabs. A request in flight shows the spinner, and an
            // idle empty list starts getEVouchers, which also refetches the used list.
            if(isEVoucherLoading)
            {
                pbMyAccount.setVisibility(View.VISIBLE);
                tvNoResult.setVisibility(View.GONE);
            }else
            {
                pbMyAccount.setVisibility(View.GONE);
                if(arrEVoucher == null || arrEVoucher.size() == 0){
                    getEVouchers();
                }else
                {
                    tvNoResult.setVisibility(View.GONE);
                }

            }



        }else{
            tvMyEVoucher.setTextColor(getResources().getColor(R.color.dark_gray_bg));
        }

        // The used-voucher view hides the butterfly image and the active total, and shows only the
        // history header row.
        if (item == 3) {

            imgButterfly.setVisibility(View.GONE);





            LayoutEVouchersHistoryTitle.setVisibility(View.VISIBLE);


            tvMyEVoucherHistory.setTextColor(getResources().getColor(R.color.cr_black_text));


            try
            {
                setAdapterByCategory(arrEVoucherHistory, 3);
            }
            catch (Exception e)
            {

            }
            if(isEVoucherHistoryLoading)
            {
                pbMyAccount.setVisibility(View.VISIBLE);
                tvNoResult.setVisibility(View.GONE);
            }else
            {
                pbMyAccount.setVisibility(View.GONE);
                // Fetches page 1 of used vouchers without clearing the list first. This branch
                // only runs when the list is already empty.
                if(arrEVoucherHistory == null || arrEVoucherHistory.size() == 0){
                    getEVoucherHistory();
                }else
                {
                    tvNoResult.setVisibility(View.GONE);
                }

            }



        }else{
            tvMyEVoucherHistory.setTextColor(getResources().getColor(R.color.dark_gray_bg));
        }

    }

    /**
     * Builds a new adapter over the given list for the category and binds it. It then shows
     * load-more when the server total is larger than what is loaded. The footer is removed before
     * it is added, so switching tabs never stacks a second footer below the list.
     */
    private void setAdapterByCategory(final ArrayList<HashMap<String, Object>> arrTempValue, int pos){

        switch(pos) {
            case 0: // Transactions

                transactionAdapter = new CRTransactionAdapter(CRMyAccountFragment.this,getActivity(), arrTempValue);
                lvCRMyAccount.setAdapter(transactionAdapter);

                // For example, a total of 23 with 10 rows loaded shows the button, while 10 of 10
                // hides it.
                if(CheckToCallLoadMore(total_transactions,transactionAdapter.getCount()))
                {
                    btnLoadMore.setVisibility(View.VISIBLE);
                    btnLoadMore.setText(local.getNameLocalized("Load More Transactions"));
                }else{
                    btnLoadMore.setVisibility(View.GONE);
                }
                break;
            case 1: // Redemption

                redemptionAdapter = new CRRedemptionAdapter(getActivity(), arrTempValue);
                lvCRMyAccount.setAdapter(redemptionAdapter);

                if(CheckToCallLoadMore(total_redemption,redemptionAdapter.getCount()))
                {
                    btnLoadMore.setVisibility(View.VISIBLE);
                    btnLoadMore.setText(local.getNameLocalized("Load More Redemptions"));
                }else{
                    btnLoadMore.setVisibility(View.GONE);
                }
                break;
            case 2: // e-Voucher
                eVoucherAdapter = new CREVoucherAdapter(CRMyAccountFragment.this,getActivity(), arrTempValue);
                lvCRMyAccount.setAdapter(eVoucherAdapter);



                // E-voucher paging compares summed voucher quantities rather than row counts; see
                // CheckToCallLoadMoreForEVoucher.
                if(CheckToCallLoadMoreForEVoucher())
                {
                    btnLoadMore.setVisibility(View.VISIBLE);
                    btnLoadMore.setText(local.getNameLocalized("Load More e-Vouchers"));
                }else{
                    btnLoadMore.setVisibility(View.GONE);
                }

                break;

            case 3: // Evoucher History
                eVoucherHistoryAdapter = new CREVoucherHistoryAdapter(CRMyAccountFragment.this,getActivity(), arrTempValue);
                lvCRMyAccount.setAdapter(eVoucherHistoryAdapter);



                if(CheckToCallLoadMoreForEVoucherHistory())
                {
                    btnLoadMore.setVisibility(View.VISIBLE);
                    btnLoadMore.setText(local.getNameLocalized("Load More e-Vouchers"));
                }else{
                    btnLoadMore.setVisibility(View.GONE);
                }



                break;
            default:
                break;
        }
        // removeFooterView does nothing if the footer is not attached, so this pair always leaves
        // exactly one footer.
        lvCRMyAccount.removeFooterView(footerView);
        lvCRMyAccount.addFooterView(footerView);

    }

    /**
     * Parses one page of the transaction response, appends its rows to arrTransaction and returns
     * that same list. It also overwrites total_transactions with the total from this page. A
     * JSONException partway through the array keeps the rows already appended and drops the rest
     * of the page.
     */
    private ArrayList<HashMap<String, Object>> getAllTransaction(String result){
        if(arrTransaction == null)
            arrTransaction = new ArrayList<>();

        try {

            JSONObject jsonObj = new JSONObject(result);
            total_transactions = jsonObj.getInt("total_transactions");
            JSONArray arrResult = jsonObj.getJSONArray("results");

            for (int i=0; i<arrResult.length(); i++){

                JSONObject jsonData = arrResult.getJSONObject(i);
                HashMap<String, Object> hashMap = new HashMap<String, Object>();

                // A date that sdf cannot parse is logged and stored as an empty string, and the
                // row is still added.
                String originalDate = jsonData.getString("date");

                Date myDate = null;
                String não = "";
                try {
                    myDate = sdf.parse(originalDate);

                    if(local.isEnglish()) {
                        não = newDateFormat.format(myDate);
                    }else{
                        // The Chinese format is built in the US locale, so it prints English AM/PM
                        // markers. These two replaces swap them for the Chinese markers.
                        não = newDateFormatZH.format(myDate);
                        não = não.replace("AM", "上午");
                        não = não.replace("PM", "下午");
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }


                hashMap.put("date", não);
                // The values are stored with mixed types: amount_spent as a Double, nett_spent and
                // outlet as Strings and point as an Integer. CRTransactionAdapter reads each key
                // with its stored type.
                hashMap.put("amount_spent", jsonData.getDouble("amount_spent"));
                hashMap.put("nett_spent", jsonData.getString("nett_spent"));
                hashMap.put("outlet", jsonData.getString("outlet"));
                hashMap.put("point", jsonData.getInt("point"));
                arrTransaction.add(hashMap);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return arrTransaction;
    }

    /**
     * Works like getAllTransaction for redemptions. The server total is also read from the
     * "total_transactions" key and stored in total_redemption.
     */
    private ArrayList<HashMap<String, Object>> getAllRedemption(String result){
        if(arrRedemption == null)
            arrRedemption = new ArrayList<>();

        try {
            JSONObject jsonObj = new JSONObject(result);
            total_redemption = jsonObj.getInt("total_transactions");
            JSONArray arrResult = jsonObj.getJSONArray("results");
            for (int i=0; i<arrResult.length(); i++){
                JSONObject jsonData = arrResult.getJSONObject(i);
                HashMap<String, Object> hashMap = new HashMap<>();

                String originalDate = jsonData.getString("date");

                Date myDate = null;
                String não = "";
                try {
                    myDate = sdf.parse(originalDate);

                    if(local.isEnglish()) {
                        não = newDateFormat.format(myDate);
                    }else{
                        não = newDateFormatZH.format(myDate);
                        não = não.replace("AM", "上午");
                        não = não.replace("PM", "下午");
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                hashMap.put("date", não);
                hashMap.put("point_redeemed", jsonData.getInt("point_redeemed"));
                hashMap.put("description", jsonData.getString("description"));
                // qty is converted with toString, so the server may send it as either a number or
                // a string.
                hashMap.put("qty", jsonData.get("qty").toString());
                arrRedemption.add(hashMap);
            }


        } catch (JSONException e) {
            e.printStackTrace();
        }

        return arrRedemption;
    }

    /**
     * The response nests everything under a "results" object. It saves total_active_voucher to
     * Prefs for CheckToCallLoadMoreForEVoucher, refreshes totalVoucherValue and its label, and
     * appends each "my_evoucher" entry to arrEVoucher. Every qty is added to totalQty, even when
     * it is hidden. For example, quantities 3 and 2 against 8 active vouchers give totalQty 5, so
     * load-more is offered.
     */
    private ArrayList<HashMap<String, Object>> getAllEVoucher(String result){

        if(arrEVoucher == null)
            arrEVoucher = new ArrayList<>();

        try {
            JSONObject jsonObj = new JSONObject(result);
            JSONObject resObj = jsonObj.getJSONObject("results");

            int totalActiveEvoucher = resObj.getInt("total_active_voucher");

            // Saved to preferences rather than a field, so the load-more check reads the total
            // from the most recent e-voucher response.
            Prefs.setCRTotalActiveEVoucher(totalActiveEvoucher);

            totalVoucherValue = resObj.get("total_voucher_value").toString();

            // Updates the visible total label as soon as any e-voucher page arrives, whichever tab
            // is showing.
            if(totalVoucherValue.equals("0")){
                tvValue2.setText("");
            }else{
                tvValue2.setText("$" + totalVoucherValue);
            }


            JSONArray arrResult = resObj.getJSONArray("my_evoucher");
            for (int i=0; i<arrResult.length(); i++){
                JSONObject jsonData = arrResult.getJSONObject(i);
                HashMap<String, Object> hashMap = new HashMap<>();

                String originalDate = jsonData.getString("valid_till");

                Date myDate = null;
                String não = "";
                try {
                    myDate = sdfValidTill.parse(originalDate);
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                // The Chinese date pattern has no time part, so the AM/PM replaces below leave the
                // text unchanged.
                if(local.isEnglish()) {
                    não = newDateFormatValidTill.format(myDate);
                }else{
                    não = newDateFormatZHValidTill.format(myDate);
                    não = não.replace("AM", "上午");
                    não = não.replace("PM", "下午");
                }
                hashMap.put("valid_till", não);




                hashMap.put("voucher", jsonData.getString("voucher"));
                hashMap.put("value", jsonData.getString("value"));



                // voucher_value is optional, so rows without it carry no such key.
                if(jsonData.has("voucher_value")){
                    hashMap.put("voucher_value", jsonData.getString("voucher_value"));
                }

                // A row shows its quantity only when the server sends show_qty as true. Otherwise
                // qty is stored as "" for display, but the raw quantity is still counted below.
                boolean isShowQty = false;

                if(jsonData.has("show_qty")) {
                    isShowQty = jsonData.getBoolean("show_qty");
                }



                String tempQty = jsonData.get("qty").toString();


                if(isShowQty == false) {
                    hashMap.put("qty", "");

                }
                else {
                    hashMap.put("qty", tempQty);

                }

                int tempIntQty=0;
                // An empty qty counts as zero. Any other value is parsed as an int and added to
                // the running total used for paging.
                if(!tempQty.equals(""))
                {
                    tempIntQty = Integer.parseInt(tempQty);

                }

                totalQty = totalQty + tempIntQty;
                arrEVoucher.add(hashMap);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return arrEVoucher;
    }

    /**
     * Parses one page of used vouchers from "results". It records total_redeemed_voucher, appends
     * each "redeemed_voucher" entry and adds its qty to totalRedeemedQty in the same way
     * getAllEVoucher does.
     */
    private ArrayList<HashMap<String, Object>> getAllEVoucherHistory(String result){

        if(arrEVoucherHistory == null)
            arrEVoucherHistory = new ArrayList<>();

        try {
            JSONObject jsonObj = new JSONObject(result);
            JSONObject resObj = jsonObj.getJSONObject("results");

            totalRedeemedVoucher = resObj.getInt("total_redeemed_voucher");



            JSONArray arrResult = resObj.getJSONArray("redeemed_voucher");
            for (int i=0; i<arrResult.length(); i++){
                JSONObject jsonData = arrResult.getJSONObject(i);
                HashMap<String, Object> hashMap = new HashMap<>();

                String originalDate = jsonData.getString("redeemed_date");

                Date myDate = null;
                String não = "";
                try {
                    // Redemption dates share the valid-till day-month-year format and are shown
                    // without a time.
                    myDate = sdfValidTill.parse(originalDate);
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                if(local.isEnglish()) {
                    não = newDateFormatValidTill.format(myDate);
                }else{
                    não = newDateFormatZHValidTill.format(myDate);
                    não = não.replace("AM", "上午");
                    não = não.replace("PM", "下午");
                }
                // The date goes under the "date" key here, not "valid_till" as in the active list,
                // and each entry also carries its "sn" value.
                hashMap.put("sn", jsonData.getString("sn"));
                hashMap.put("date", não);

                hashMap.put("voucher", jsonData.getString("voucher"));
                hashMap.put("outlet", jsonData.getString("outlet"));

                hashMap.put("voucher_value", jsonData.getString("voucher_value"));

                boolean isShowQty = false;

                if(jsonData.has("show_qty")) {
                    isShowQty = jsonData.getBoolean("show_qty");
                }



                String tempQty = jsonData.get("qty").toString();


                if(isShowQty == false) {
                    hashMap.put("qty", "");

                }
                else {
                    hashMap.put("qty", tempQty);

                }

                int tempIntQty=0;
                if(!tempQty.equals(""))
                {
                    tempIntQty = Integer.parseInt(tempQty);

                }

                totalRedeemedQty = totalRedeemedQty + tempIntQty;
                arrEVoucherHistory.add(hashMap);

            }



        } catch (JSONException e) {
            e.printStackTrace();
        }
        return arrEVoucherHistory;
    }

    /**
     * Seeded from the cached account data in initData and replaced by every e-voucher response.
     * The value is kept as raw text and shown with a dollar sign unless it is "0".
     */
    private String totalVoucherValue = "";

    /**
     * Reads the cached account JSON from Prefs. "results" holds the previous and current programme
     * objects as text, the list of years for the pickers and the total voucher value. If parsing
     * fails, the fields keep their defaults; with an empty current programme the points line is
     * simply hidden.
     */
    private void initData() {

        try {
            JSONObject jsonObject = new JSONObject(Prefs.getCrOfflineData());
            JSONObject jsonData = jsonObject.getJSONObject("results");

            DecimalFormat formatNumber = new DecimalFormat("#,###,###");

            strPreviousProgramme = jsonData.getString("previous");
            strCurrentProgramme = jsonData.getString("current");
            setProgrammeYear(jsonData.getJSONArray("my_account"));
            totalVoucherValue = jsonData.get("total_voucher_value").toString();

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Only the current programme's expiring points are shown. The previous-year line is always
        // hidden.
        tvPointsDatePrev.setVisibility(View.GONE);
        setPointsAccordingToProgrammeYear(strCurrentProgramme, tvPointsDateCurrent, currentRedeemVoucherValue);
    }

    /**
     * Builds one label per year as the localized prefix plus the year, and gives each picker its
     * own TypeChoose tied to tab 0 or 1. Both pickers start on the first entry. For example, a
     * year "Y" becomes the label prefix+"Y", and YEAR_TRANSACTION becomes "Y" again once the
     * prefix is stripped.
     */
    private void setProgrammeYear(JSONArray results) {
        try {
            arrProgrammeYear = new String[results.length()];
            for (int i = 0; i < results.length(); i++){
                arrProgrammeYear[i] = ProgrammeYear + results.getString(i);
            }
            tvPYearTransaction.setOnClickListener(new TypeChoose(arrProgrammeYear, 0));
            tvPYearTransaction.setText(arrProgrammeYear[0]);
            YEAR_TRANSACTION = arrProgrammeYear[0].replace(ProgrammeYear, "").trim();

            tvPYearRedeem.setOnClickListener(new TypeChoose(arrProgrammeYear, 1));
            tvPYearRedeem.setText(arrProgrammeYear[0]);
            YEAR_REDEEM = arrProgrammeYear[0].replace(ProgrammeYear, "").trim();

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows expiring points and what they are worth, or hides the line when the programme text is
     * "" or "{}". The worth is the number of whole conversion units times 5, because the int cast
     * applies before the multiplication. For example, 1234 points with a divisor of 250 gives
     * 4.936, truncated to 4 and shown as "$20". Missing or empty point strings count as "0".
     */
    private void setPointsAccordingToProgrammeYear(String strByPrgDated, TextView tv, int redeemVoucherValue) {
        if (!strByPrgDated.equalsIgnoreCase("") && !strByPrgDated.equals("{}")) {
            tv.setVisibility(View.VISIBLE);

            String totalExpiredPoint = "", withoutholdingpoint = "";
            String expired_date = "";
            try {
                JSONObject jsonObject = new JSONObject(strByPrgDated);
                withoutholdingpoint = jsonObject.getString("without_holding_points");
                totalExpiredPoint = jsonObject.getString("total_point_expiring");

                expired_date = jsonObject.getString("expired_date");

                // The language code comes from the "LOCAL" preference, with "en" as the default.
                // Only "zh" selects the Chinese year-month-day pattern; every other value uses the
                // English day-month-year form.
                String strLang = Prefs.getPrefs().getString("LOCAL", "en");


                if(strLang.equals("zh"))
                {

                    expired_date = Helpers.phyoFormateDateFromstring("dd-MMM-yyyy", "yyyy年M月d日", expired_date);

                }else
                {
                    expired_date = Helpers.phyoFormateDateFromstring("dd-MMM-yyyy","dd MMMM yyyy",expired_date);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

            // A missing value falls back to "0" so that the parse below cannot fail on empty text.
            withoutholdingpoint = (withoutholdingpoint == null || withoutholdingpoint.equals("")) ? "0" : withoutholdingpoint;
            // Parsed only as a check; the value itself is not shown
            Integer.parseInt(withoutholdingpoint.trim());

            totalExpiredPoint = (totalExpiredPoint == null || totalExpiredPoint.equals("")) ? "0" : totalExpiredPoint;
            Integer point2 = Integer.parseInt(totalExpiredPoint.trim());

            Log.d("RedeemValue", " calculate value " + redeemVoucherValue);
            double totalPointExpiring = point2;
            double value = totalPointExpiring / redeemVoucherValue;
            setPointsText(tv, getString(R.string.PointsWorthExpiringOn), point2 + "", "$" + (int)value * 5, expired_date);

        } else {
            tv.setVisibility(View.GONE);
        }
    }

    /**
     * Passes the point count, the dollar worth and the expiry date in that order as the format
     * arguments of the resource string. The result is rendered as HTML so that the string can
     * carry markup.
     */
    private void setPointsText(TextView tv, String string, String point, String totalHoldingPoint2, String expiredDate) {
        String text = String.format(string, point, totalHoldingPoint2, expiredDate);
        tv.setText(Html.fromHtml(text));
    }

    /**
     * Returns true only when the server total is strictly greater than the number of rows loaded.
     * Equal or smaller counts mean there is no further page.
     */
    private boolean CheckToCallLoadMore(int value1 , int value2)
    {
        Log.d("Check", value1 + " > " + value2);

        if(value1 > value2)
            return true;
        else
            return false;
    }

    /**
     * Compares the saved active-voucher total with the summed quantity of loaded vouchers, not
     * with the row count. When the summed quantity is zero, no more pages are offered, even if the
     * total is positive.
     */
    private boolean CheckToCallLoadMoreForEVoucher()
    {

        int totalActiveEVoucher = Prefs.getCRTotalActiveEVoucher();
        Log.d("Check", totalActiveEVoucher + " > " + totalQty);

        if(totalQty == 0){

            return false;

        }else {

            if (totalActiveEVoucher > totalQty)
                return true;
            else
                return false;
        }

    }

    /**
     * Works the same way for used vouchers: the server's redeemed total is compared with the
     * summed quantity, and a sum of zero means no further page.
     */
    private boolean CheckToCallLoadMoreForEVoucherHistory()
    {

        Log.d("Check", totalRedeemedVoucher + " > " + totalRedeemedQty);

        if(totalRedeemedQty == 0){

            return false;

        }else {

            if (totalRedeemedVoucher > totalRedeemedQty)
                return true;
            else
                return false;
        }

    }

    /**
     * Scroll-based paging. When the last visible position reaches the total item count, it calls
     * the current tab's load-more once for that position. prelastItem stops the same end position
     * from firing again on every scroll event.
     */
    private class ListOnScroll implements AbsListView.OnScrollListener{

        int previousFirst = -1;

        @Override
        public void onScrollStateChanged(AbsListView absListView, int i) {

        }

        @Override
        public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            if (previousFirst != firstVisibleItem) {
                previousFirst = firstVisibleItem;
                View firstChildView = lvCRMyAccount.getChildAt(firstVisibleItem);
                if (firstChildView != null) {
                    Log.d("OnScrolling", "first view>> " + firstChildView.getBottom());
                }
            }


            // The footer counts as an item, so the end is reached when the footer is in view.
            int lastItem = firstVisibleItem + visibleItemCount;

            if(lastItem == totalItemCount)
            {



                if(prelastItem!=lastItem){

                    prelastItem=lastItem;
                    switch(mCurrentTab) {
                        case 0: //  Transactions
                            ClickLoadMoreTransaction();
                            break;
                        case 1: // Redemptions
                            ClickLoadMoreRedemption();
                            break;
                        case 2: // e-Voucher
                            ClickLoadMoreEVoucher();
                            break;
                        case 3: //e-Voucher History
                            ClickLoadMoreEVoucherHistory();
                            break;
                    }

                }
            }

        }

    }

    /**
     * The end-of-list position that last triggered a load. A new request is made only after the
     * list has grown and a different end position is reached.
     */
    int prelastItem;

    /**
     * Opens a dialog listing the programme years for the transactions (0) or redemptions (1) tab.
     * Picking a year updates the label and the bare year, empties that list and fetches page 1 for
     * the new year. Both the opening and the choice send analytics actions.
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
            Helpers.hideKeyboard(getActivity(), view);

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(local.getNameLocalized("Please Select One"))
                    .setItems(years, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            if (currentTab == 0) {
                                tvPYearTransaction.setText(years[which]);
                                YEAR_TRANSACTION = years[which].replace(ProgrammeYear, "").trim();
                                // The list is cleared before the fetch so that the new year's rows
                                // do not append to the old year's rows. This also resets the page
                                // number to 1 and drops the adapter, so the callback binds a new
                                // one.
                                clearList(currentTab);
                                getTransactionData();
                            } else if (currentTab == 1) {
                                tvPYearRedeem.setText(years[which]);
                                YEAR_REDEEM = years[which].replace(ProgrammeYear, "").trim();
                                clearList(currentTab);
                                getRedemptionData();
                            }

                            // Analytics
                            HashMap<String, Object> map = new HashMap<>();
                            map.put("s.evar46", years[which]);
                            map.put("s.prop46", years[which]);
                            Analytics.trackAction("s.event61", map);
                        }
                    })
                    .setNegativeButton(R.string.cancel_button, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    });
            AlertDialog openDialog = builder.create();
            openDialog.show();

            // Analytics
            HashMap<String, Object> map = new HashMap<>();
            // Records which picker was opened, whether or not a year is then chosen.
            map.put("s.evar16", currentTab == 0 ? "YEAR_TRANSACTION" : "YEAR_REDEEM");
            map.put("s.prop16", currentTab == 0 ? "YEAR_TRANSACTION" : "YEAR_REDEEM");
            Analytics.trackAction("s.event29", map);
        }
    }

    /**
     * Runs only when an adapter exists and rows remain. The page number is raised before the
     * request, and onWSError lowers it again if that request fails, so a retry asks for the same
     * page.
     */
    private void ClickLoadMoreTransaction()
    {
        if(transactionAdapter != null && CheckToCallLoadMore(total_transactions,transactionAdapter.getCount()))
        {
            pageNumberTransaction++;
            new WSHelper("changi-rewards-transaction/").getChangiRewardsTransaction(new WSListenerImpl(getActivity()), true, YEAR_TRANSACTION + "", pageNumberTransaction, pageCount);
        }
    }

    private void ClickLoadMoreRedemption()
    {
        if(redemptionAdapter != null && CheckToCallLoadMore(total_redemption,redemptionAdapter.getCount()))
        {
            pageNumberRedemption++;
            new WSHelper("changi-rewards-redemption/").getChangiRewardsRedemption(new WSListenerImpl(getActivity()), true, YEAR_REDEEM + "", pageNumberRedemption, pageCount);

        }
    }

    /**
     * Unlike the transaction and redemption requests, the e-voucher requests send
     * arrProgrammeYear[0] as stored, with its localized prefix.
     */
    private void ClickLoadMoreEVoucher()
    {
        if(CheckToCallLoadMoreForEVoucher())
        {
            pageNumberEVocher++;
            new WSHelper("changi-rewards-evoucher/").getChangiRewardsEVoucher(new WSListenerImpl(getActivity()), true, arrProgrammeYear[0] + "", pageNumberEVocher, pageCount);

        }
    }

    private void ClickLoadMoreEVoucherHistory()
    {
        if(CheckToCallLoadMoreForEVoucherHistory())
        {
            pageNumberEVocherHistory++;
            new WSHelper("changi-rewards-redeemed-voucher/").getChangiRewardsRedeemVoucher(new WSListenerImpl(getActivity()),true,arrProgrammeYear[0]+"",pageNumberEVocherHistory,pageCount);

        }
    }

    /**
     * The page size sent with every request of every category.
     */
    int pageCount = 10;

    /**
     * Empties the old list, which also empties it for any adapter still holding it, and installs a
     * new list object. It resets the page number to 1 and drops the adapter so that the next
     * callback builds a fresh one and re-attaches the footer. It does not reset the quantity sums;
     * callers do that themselves.
     */
    public void clearList(int category){


        tvNoResult.setVisibility(View.GONE);

        switch(category)
        {
            case 0: // Transactions
                if(arrTransaction!=null){

                    arrTransaction.clear();

                }
                arrTransaction = new ArrayList<HashMap<String, Object>>();
                pageNumberTransaction=1;
                transactionAdapter = null;
                break;
            case 1://Redemption
                if(arrRedemption!=null){

                    arrRedemption.clear();

                }
                arrRedemption = new ArrayList<HashMap<String, Object>>();
                pageNumberRedemption=1;
                redemptionAdapter = null;
                break;
            case 2://E-Voucher
                if(arrEVoucher!=null){

                    arrEVoucher.clear();

                }
                arrEVoucher = new ArrayList<HashMap<String, Object>>();
                pageNumberEVocher=1;
                eVoucherAdapter=null;
                break;
            case 3://E-Voucher History
                if(arrEVoucherHistory!=null){

                    arrEVoucherHistory.clear();

                }
                arrEVoucherHistory = new ArrayList<HashMap<String, Object>>();
                pageNumberEVocherHistory=1;
                eVoucherHistoryAdapter=null;
                break;
        }



    }


    /**
     * The next page to request for each category. Load-more raises it and a failed page request
     * lowers it again.
     */
    int pageNumberEVocherHistory=1,pageNumberEVocher=1,pageNumberTransaction=1,pageNumberRedemption=1;
    /**
     * Each flag is true from the moment a page-1 fetch starts until its response or matching error
     * arrives. TabClickListener uses it to show the spinner instead of starting a duplicate
     * request.
     */
    boolean isRedemptionLoading =false,isTransactionLoading =false,isEVoucherLoading=false,isEVoucherHistoryLoading = false;

    /**
     * Always requests page 1 for the selected year and shows the spinner until the callback clears
     * it.
     */
    private void getTransactionData()
    {
        pbMyAccount.setVisibility(View.VISIBLE);
        isTransactionLoading =true;
        new WSHelper("changi-rewards-transaction/").getChangiRewardsTransaction(new WSListenerImpl(getActivity()), false, YEAR_TRANSACTION+"",1,pageCount);
    }

    private void getRedemptionData()
    {
        pbMyAccount.setVisibility(View.VISIBLE);
        isRedemptionLoading =true;
        new WSHelper("changi-rewards-redemption/").getChangiRewardsRedemption(new WSListenerImpl(getActivity()), false, YEAR_REDEEM+"",1,pageCount);
    }

    /**
     * Starts the active-voucher request and also restarts the used-voucher list from page 1. The
     * used list is cleared and its quantity sum reset first, so the history rows are not appended
     * twice. arrEVoucher and totalQty are left as they are; callers clear them.
     */
    private void getEVouchers()
    {
        pbMyAccount.setVisibility(View.VISIBLE);
        isEVoucherLoading=true;

        new WSHelper("changi-rewards-evoucher/").getChangiRewardsEVoucher(new WSListenerImpl(getActivity()), false, arrProgrammeYear[0]+"",1,pageCount);

        clearList(3);
        totalRedeemedQty = 0;
        getEVoucherHistory();
    }

    /**
     * Sets the history loading flag; the Used sub-tab shows the spinner until the redeemed-voucher
     * callback or its error clears it.
     */
    private void getEVoucherHistory()
    {
        pbMyAccount.setVisibility(View.VISIBLE);
        isEVoucherHistoryLoading =true;

        new WSHelper("changi-rewards-redeemed-voucher/").getChangiRewardsRedeemVoucher(new WSListenerImpl(getActivity()), false, arrProgrammeYear[0]+"",1,pageCount);

    }

    /**
     * The button's version of the scroll dispatch, using the same tab-to-category mapping.
     */
    private void onClickLoadMore() {
        switch(mCurrentTab) {
            case 0: //  Transactions
                ClickLoadMoreTransaction();
                break;
            case 1: // Redemptions
                ClickLoadMoreRedemption();
                break;
            case 2: // e-Voucher
                ClickLoadMoreEVoucher();
                break;
            case 3: // e-Voucher History
                ClickLoadMoreEVoucherHistory();
                break;
        }
    }

    /**
     * A new instance is created for every request. Each success callback ignores a null result, so
     * the spinner stays visible. Otherwise it hides the spinner, clears the loading flag and
     * always appends the parsed page, but it redraws only when its category is the current tab. A
     * list fetched in the background shows its rows when the user switches to it.
     */
    private class WSListenerImpl extends WSListener
    {
        public WSListenerImpl(Context context){
            super(context);
        }

        @Override
        public void onCRTransactionReceived(String result) {
            super.onCRTransactionReceived(result);

            if(result!=null)
            {
                pbMyAccount.setVisibility(View.GONE);
                isTransactionLoading =false;
                // Appending happens before the tab check, so a response for a hidden tab is still
                // stored for later.
                getAllTransaction(result);

                if(mCurrentTab==0) {
                    // A null adapter means this is the first page after clearList, so a new
                    // adapter is bound and the footer re-attached. Otherwise the existing adapter
                    // is given the same, now longer list.
                    if (transactionAdapter == null) {

                        transactionAdapter = new CRTransactionAdapter(CRMyAccountFragment.this, getActivity(), arrTransaction);
                        lvCRMyAccount.setAdapter(transactionAdapter);

                        lvCRMyAccount.removeFooterView(footerView);
                        lvCRMyAccount.addFooterView(footerView);

                        transactionAdapter.notifyDataSetChanged();
                    } else {
                        transactionAdapter.UpdateData(arrTransaction);
                    }
                    // This check runs after the adapter update, so getCount already includes the
                    // page just appended.
                    if (CheckToCallLoadMore(total_transactions, transactionAdapter.getCount())) {
                        btnLoadMore.setVisibility(View.VISIBLE);
                        btnLoadMore.setText(local.getNameLocalized("Load More Transactions"));
                    } else {
                        btnLoadMore.setVisibility(View.GONE);
                    }


                    if(arrTransaction.size()==0){
                        tvNoResult.setText(local.getNameLocalized("You do not have any transaction"));
                        tvNoResult.setVisibility(View.VISIBLE);
                    }else
                    {
                        tvNoResult.setVisibility(View.GONE);
                    }
                }


            }

        }

        @Override
        public void onCRRedemptionReceived(String result) {
            super.onCRRedemptionReceived(result);

           if(result!=null)
           {
               pbMyAccount.setVisibility(View.GONE);
               isRedemptionLoading =false;
               // Also overwrites total_redemption, which the load-more check below compares
               // against the redemption adapter's count.
               getAllRedemption(result);

               if(mCurrentTab==1) {
                   if (redemptionAdapter == null) {

                       redemptionAdapter = new CRRedemptionAdapter(getActivity(), arrRedemption);
                       lvCRMyAccount.setAdapter(redemptionAdapter);

                       lvCRMyAccount.removeFooterView(footerView);
                       lvCRMyAccount.addFooterView(footerView);

                       redemptionAdapter.notifyDataSetChanged();
                   } else {
                       redemptionAdapter.UpdateData(arrRedemption);
                   }

                   if(arrRedemption.size()==0){
                       tvNoResult.setText(local.getNameLocalized("You do not have any redemption"));
                       tvNoResult.setVisibility(View.VISIBLE);
                   }else
                   {
                       tvNoResult.setVisibility(View.GONE);
                   }


                   if (CheckToCallLoadMore(total_redemption,redemptionAdapter.getCount())) {
                       btnLoadMore.setVisibility(View.VISIBLE);
                       btnLoadMore.setText(local.getNameLocalized("Load More Redemptions"));
                   } else {
                       btnLoadMore.setVisibility(View.GONE);
                   }
               }
            }
        }

        @Override
        public void onCREVoucherReceived(String result) {
            super.onCREVoucherReceived(result);

            if(result!=null)
            {
                pbMyAccount.setVisibility(View.GONE);
                isEVoucherLoading =false;
                Log.d("Jorvan","eVoucher result >> "+result);
                // Also refreshes totalQty and the saved active total, which
                // CheckToCallLoadMoreForEVoucher reads below.
                getAllEVoucher(result);

                if(mCurrentTab==2) {

                    if (eVoucherAdapter == null) {

                        eVoucherAdapter = new CREVoucherAdapter(CRMyAccountFragment.this,getActivity(), arrEVoucher);
                        lvCRMyAccount.setAdapter(eVoucherAdapter);

                        lvCRMyAccount.removeFooterView(footerView);
                        lvCRMyAccount.addFooterView(footerView);

                        eVoucherAdapter.notifyDataSetChanged();
                    } else {
                        eVoucherAdapter.UpdateData(arrEVoucher);
                    }

                    // The no-result text shows only when every loaded page together has no rows.
                    if(arrEVoucher.size()==0){
                        tvNoResult.setText(local.getNameLocalized("You do not have any e-Voucher"));
                        tvNoResult.setVisibility(View.VISIBLE);
                    }else
                    {
                        tvNoResult.setVisibility(View.GONE);
                    }


                    if (CheckToCallLoadMoreForEVoucher()) {
                        btnLoadMore.setVisibility(View.VISIBLE);
                        btnLoadMore.setText(local.getNameLocalized("Load More e-Vouchers"));
                    } else {
                        btnLoadMore.setVisibility(View.GONE);
                    }
                }
            }
        }

        @Override
        public void onCRREdeemVoucherReceived(String result) {
            super.onCRREdeemVoucherReceived(result);

            Log.d("Jorvan","CR E voucher history >> "+result);

            if(result!=null)
            {
                pbMyAccount.setVisibility(View.GONE);
                isEVoucherHistoryLoading =false;

                // Also refreshes totalRedeemedVoucher and totalRedeemedQty, which
                // CheckToCallLoadMoreForEVoucherHistory reads below.
                getAllEVoucherHistory(result);

                if(mCurrentTab==3) {

                    if (eVoucherHistoryAdapter == null) {
                        Log.d("onCREVoucherReceived","null >>> "+arrEVoucherHistory.size());
                        eVoucherHistoryAdapter = new CREVoucherHistoryAdapter(CRMyAccountFragment.this,getActivity(), arrEVoucherHistory);
                        lvCRMyAccount.setAdapter(eVoucherHistoryAdapter);

                        lvCRMyAccount.removeFooterView(footerView);
                        lvCRMyAccount.addFooterView(footerView);

                        eVoucherHistoryAdapter.notifyDataSetChanged();
                    } else {
                        Log.d("onCREVoucherReceived","lstContent for not null adp>>> "+arrEVoucherHistory.size());
                        eVoucherHistoryAdapter.UpdateData(arrEVoucherHistory);
                    }

                    if(arrEVoucherHistory.size()==0){
                        tvNoResult.setText(local.getNameLocalized("You do not have any used e-Voucher"));
                        tvNoResult.setVisibility(View.VISIBLE);
                    }else
                    {
                        tvNoResult.setVisibility(View.GONE);
                    }

                    if (CheckToCallLoadMoreForEVoucherHistory()) {
                        btnLoadMore.setVisibility(View.VISIBLE);
                        btnLoadMore.setText(local.getNameLocalized("Load More e-Vouchers"));
                    } else {
                        btnLoadMore.setVisibility(View.GONE);
                    }
                }
            }
        }

        /**
         * Both error overloads share one handler. reason is compared there against the same path
         * strings that were given to WSHelper.
         */
        @Override
        public void onWSError(String result, String reason) {
            super.onWSError(result, reason);
            ErrorMessageDialog(result,reason);
        }

        @Override
        public void onWSError(String result, String reason, String success, String failed) {
            super.onWSError(result, reason, success, failed);
            ErrorMessageDialog(result,reason);
        }

        /**
         * Builds the message from the response's "detail" field, which may be a string or a JSON
         * array; for an array the last element wins, so ["a","b"] gives "b". A re-login message
         * goes to the standard error dialog. Any other error hides the spinner and, when the
         * failing path belongs to the current tab, clears its loading flag, shows an alert and
         * rolls the page back.
         */
        private void ErrorMessageDialog(String result,String reason)
        {
            String message="";
            try {

                if(result!=null)
                {
                    JSONObject jsonResponse = new JSONObject(result);
                    // getString returns an array value as its JSON text, which is why the bracket
                    // check below can detect an array.
                    String detail= jsonResponse.getString("detail");
                    if(detail!=null && detail.length()>0)
                    {

                        message = detail;

                        if(detail.trim().startsWith("[") && detail.trim().endsWith("]")){
                            JSONArray array = jsonResponse.getJSONArray("detail");
                            for (int j = 0; j < array.length(); ++j) {
                                String value = array.get(j).toString();
                                message = value;
                            }
                        }

                    }


                }
            }catch (JSONException e)
            {
                e.printStackTrace();
            }

                // Matches the three re-login wordings without regard to case, then shows the
                // standard dialog instead of the tab-specific alert.
                if (message.equalsIgnoreCase("Please re-login.") || message.equalsIgnoreCase("re-login") || message.equalsIgnoreCase("Please re-login")) {

                    Helpers.showErrorAlertDialogWithStandardMsg(getActivity(), message, null, getFragmentManager()); // Please re-login

                }else
                {

                    switch(mCurrentTab) {
                        case 0: //  Transactions
                            pbMyAccount.setVisibility(View.GONE);
                            // Loading state is reset only when the failing endpoint matches the
                            // current tab's endpoint. An error from another tab's request only
                            // hides the progress bar and leaves that tab's loading flag set, except
                            // that the Active e-voucher tab also resets the used-voucher flag,
                            // because both are fetched together.
                            if (reason.equalsIgnoreCase("changi-rewards-transaction/")) {
                                isTransactionLoading = false;
                                Helpers.showDialogAlertWithLocalize(getActivity(), "Fail to get Transactions.");
                                // Undoes the raise made by load-more. A failed page 3 returns the
                                // counter to 2, so the next load-more asks for page 3 again. The
                                // counter never drops below 1.
                                if(pageNumberTransaction>1)
                                {
                                    pageNumberTransaction--;
                                }
                            }
                            break;
                        case 1: // Redemptions
                            pbMyAccount.setVisibility(View.GONE);
                            if (reason.equalsIgnoreCase("changi-rewards-redemption/")) {
                                isRedemptionLoading = false;
                                Helpers.showDialogAlertWithLocalize(getActivity(), "Fail to get Redemptions.");
                                if(pageNumberRedemption>1)
                                {
                                    pageNumberRedemption--;
                                }
                            }
                            break;
                        case 2: // E-Voucher
                            pbMyAccount.setVisibility(View.GONE);
                            // On the Active sub-tab, an active-voucher failure is reported and
                            // rolled back. A used-voucher failure only clears its flag, with no
                            // alert.
                            if (reason.equalsIgnoreCase("changi-rewards-evoucher/")) {
                                isEVoucherLoading = false;
                                Helpers.showDialogAlertWithLocalize(getActivity(), "Fail to get e-Vouchers.");
                                if(pageNumberEVocher>1)
                                {
                                    pageNumberEVocher--;
                                }
                            } else if (reason.equalsIgnoreCase("changi-rewards-redeemed-voucher/")) {
                                isEVoucherHistoryLoading = false;
                            }
                            break;
                        case 3: //Used e-Voucher
                            pbMyAccount.setVisibility(View.GONE);
                            // On the Used sub-tab, only a used-voucher failure is reported and
                            // rolled back.
                            if(reason.equalsIgnoreCase("changi-rewards-redeemed-voucher/"))
                            {
                                isEVoucherHistoryLoading = false;
                                Helpers.showDialogAlertWithLocalize(getActivity(), "Fail to get e-Vouchers history.");
                                if(pageNumberEVocherHistory>1)
                                {
                                    pageNumberEVocherHistory--;
                                }
                            }
                            break;
                    }

                }
        }

    }

}
