/*
 * Shows a member's rewards in one list with two tabs: active vouchers (tab 0) and used ones (tab
 * 1), each narrowed by a dialog to all, e-voucher or parking entries. Each tab fetches pages of
 * JSON through WSHelper. WSListenerImpl callbacks parse each page with getAllEVoucher or
 * getAllEVoucherHistory into per-category lists, rebuild the combined list, and pass the list
 * picked by the tab's filter to that tab's adapter through setCurrentFilterList and
 * setAdapterByCategory. Both tabs share one ListView, progress bar, empty-text view and load-more
 * footer, so each tab switch redraws them from per-tab loading flags, filter positions, page
 * numbers and running quantity counts. Every request sends the first programme year taken from
 * cached offline data, so initData must run before any fetch.
 */
package com.belnevo.changirewards;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.content.ContextCompat;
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

import com.belnevo.R;
import com.belnevo.changirewards.adapter.CREVoucherAdapter;
import com.belnevo.changirewards.adapter.CREVoucherHistoryAdapter;
import com.belnevo.fragments.RootFragment;
import com.belnevo.helpers.Helpers;
import com.belnevo.helpers.Prefs;
import com.belnevo.wshelper.WSHelper;
import com.belnevo.wshelper.WSListener;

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

import timber.log.Timber;

public class CRMyRewardsFragment extends RootFragment {
    @BindView(R.id.lvCRMyAccount)
    ListView lvCRMyAccount;
    @BindView(R.id.tvPYearTransaction)
    TextView tvPYearTransaction;
    @BindView(R.id.pbMyAccount)
    ProgressBar pbMyAccount;
    @BindView(R.id.tvNoResult)
    TextView tvNoResult;
    @BindView(R.id.tabs)
    TabLayout tabs;
    @BindView(R.id.layoutEVoucher)
    LinearLayout layoutEVoucher;
    @BindView(R.id.tvRebatesValue)
    TextView tvRebatesValue;
    @BindView(R.id.tvRebatesValidTill)
    TextView tvRebatesValidTill;
    @BindView(R.id.titleBar)
    View titleBar;
    /**
     * footerView is inflated once and re-attached after each adapter change so the load-more
     * button always sits at the end of the list; btnLoadMore lives inside it.
     */
    private View view, footerView;
    /**
     * mCurrentTab is 0 for active vouchers and 1 for used ones. Each tab keeps its own filter
     * index into filterArray (0 all, 1 e-vouchers, 2 parking). totalQty is the sum of qty over
     * every active row parsed so far, compared with the server's active total to decide whether
     * more pages exist.
     */
    private int mCurrentTab = 0, eVoucherFilterPosition = 0, eParkingFilterPosition = 0, totalQty;
    private String[] arrProgrammeYear, filterArray;
    private String totalVoucherValue = "";
    /**
     * Each tab keeps one list per category plus a combined list that is rebuilt as e-voucher rows
     * first, then parking rows. The map keys are the ones the adapters read, such as voucher,
     * voucher_value, qty, subtitle and isSubtitleShow.
     */
    private ArrayList<HashMap<String, Object>> arrAllEVoucher, arrEVoucher, arrEVoucherParking, arrAllEVoucherHistory, arrEVoucherHistory, arrEVoucherParkingHistory;

    private CREVoucherAdapter eVoucherAdapter;
    private CREVoucherHistoryAdapter eVoucherHistoryAdapter;
    private Button btnLoadMore;
    private SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyyy hh:mma", Locale.ENGLISH);
    /**
     * sdfValidTill parses every date the server sends. The other formats render those dates, and
     * local.isEnglish() chooses between the English and the non-English patterns.
     */
    private SimpleDateFormat sdfValidTill = new SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH), newDateFormatValidTill = new SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH), newDateFormatValidTill2 = new SimpleDateFormat("dd MMMM yyyy", Locale.ENGLISH), newDateFormatZHValidTill = new SimpleDateFormat("yyyy年M月d日", Locale.US), newDateFormatZHValidTill2 = new SimpleDateFormat("M月d日yyyy年", Locale.US);
    /**
     * onCreateView replaces this with its localized form plus a trailing space. The prefix is put
     * before each year in arrProgrammeYear and removed again, then trimmed, before each request,
     * so the server gets back the bare value it sent.
     */
    private String ProgrammeYear = "Programme Year";
    private String IU = "";
    /**
     * When true, setAdapterByCategory sets an existing adapter on the list again, which is needed
     * because both tabs share lvCRMyAccount. When false it only refreshes the adapter's data.
     */
    private boolean isTabChange = false;
    /**
     * pageCount is the page size of every request. Page numbers start at 1; a load-more request
     * raises its page number first, and an error for that request lowers it again.
     * totalRedeemedVoucher is the server's used total, and totalRedeemedQty is the qty sum parsed
     * so far.
     */
    int pageCount = 10, pageNumberEVoucherHistory = 1, pageNumberEVoucher = 1, totalRedeemedVoucher, totalRedeemedQty;
    /**
     * Each flag is set when its tab's request goes out and cleared by its response or by an error
     * carrying its tag. A tab switch reads it to show the spinner instead of starting a second
     * request.
     */
    boolean isEVoucherLoading = false, isEVoucherHistoryLoading = false;
    /**
     * Renders voucher values with two decimals, so 12.5 becomes 12.50.
     */
    private DecimalFormat formatter = new DecimalFormat("0.00");

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.cr_myrewards_fragment, container, false);
        ButterKnife.bind(this,view);
        setCustomToolbar(view, local.getNameLocalized("My Rewards"),ContextCompat.getColor(getContext(), R.color.white));
        int statusHeight = Helpers.getStatusBarHeight(getActivity());
        // Pads the title bar by the status bar height so its content sits below the status bar.
        titleBar.setPadding(0, statusHeight, 0, 0);
        
        ProgrammeYear = local.getNameLocalized(ProgrammeYear) + " ";
        // Inflated without a parent so it can be added to the ListView as a footer. The button
        // starts hidden until a count check finds more pages.
        footerView = ((LayoutInflater) getActivity().getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.cr_loadmore_footer, null, false);
        btnLoadMore = footerView.findViewById(R.id.btnLoadMore);
        btnLoadMore.setText(local.getNameLocalized("Load More").toUpperCase());
        btnLoadMore.setVisibility(View.GONE);
        try {
            // IU comes from cached member information; on a JSONException it keeps its empty
            // default, and history requests send that value.
            JSONObject jsonObject = new JSONObject(Prefs.getCRMyInformation());
            IU = jsonObject.getJSONObject("results").getString("IU") + "";
        } catch (JSONException e) {
            e.printStackTrace();
        }
        initData();
        btnLoadMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickLoadMore();
            }
        });
        // The tab listener is added after this first fetch, so the starting tab is loaded once
        // here and not again through onTabSelected.
        mCurrentTab = tabs.getSelectedTabPosition();
        Timber.d("Alex initial mCurrentTab " + mCurrentTab);
        switch (mCurrentTab) {
            case 0:
                getEVouchers();
                break;
            case 1:
                getEVoucherHistory();
                break;
        }
        tabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                mCurrentTab = tab.getPosition();
                TabClickListener(mCurrentTab);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        setCustomFont();
        // The three labels match filter positions 0, 1 and 2 in setCurrentFilterList, and one
        // dialog serves both tabs.
        filterArray = new String[3];
        filterArray[0] = local.getNameLocalized("All E-Rewards");
        filterArray[1] = local.getNameLocalized("E-Vouchers");
        filterArray[2] = local.getNameLocalized("Parking Rebates");
        tvPYearTransaction.setOnClickListener(new TypeChoose(filterArray));
        tvPYearTransaction.setText(filterArray[0]);
        return view;
    }

    /**
     * Replaces each tab's label with an inflated TextView in the bundled regular font, with
     * upper-cased localized text for tabs 0 and 1. It needs the layout to define at least two
     * tabs, since it sets text on tab 1 directly.
     */
    public void setCustomFont() {
        ViewGroup vg = (ViewGroup) tabs.getChildAt(0);
        int tabsCount = vg.getChildCount();

        Typeface typeface = Typeface.createFromAsset(context.getAssets(), "fonts/Lato-Regular.ttf");
        tabs.getTabAt(0).setText(local.getNameLocalized("Active"));
        tabs.getTabAt(1).setText(local.getNameLocalized("Used"));
        for (int i = 0; i < tabs.getTabCount(); i++) {
            TextView tv = (TextView) LayoutInflater.from(getActivity()).inflate(R.layout.tab_text, null);

            tv.setTypeface(typeface);
            switch (i) {
                case 0:
                    tv.setText(local.getNameLocalized("Active").toUpperCase());
                    break;
                case 1:
                    tv.setText(local.getNameLocalized("Used").toUpperCase());
                    break;
            }
            tabs.getTabAt(i).setCustomView(tv);
        }
    }

    private void setCurrentItem(int mCurrentTab) {
        this.mCurrentTab = mCurrentTab;

    }

    /**
     * Runs on every tab selection. It resets the shared views, restores the tab's filter label and
     * shows whatever that tab already holds. It then shows the spinner if the tab's request is
     * still pending, or starts the tab's first request if its combined list is empty. isTabChange
     * is set so the shared ListView gets this tab's adapter back.
     */
    private void TabClickListener(int currentTab) {
        setCurrentItem(currentTab);
        // These shared views still show the tab being left; hiding them first avoids stale state,
        // and the adapter step turns the button back on when a count check allows.
        btnLoadMore.setVisibility(View.GONE);
        tvNoResult.setVisibility(View.GONE);
        layoutEVoucher.setVisibility(View.GONE);

        if (currentTab == 0) {
            tvPYearTransaction.setText(filterArray[eVoucherFilterPosition]);
            isTabChange = true;
            setCurrentFilterList(currentTab,eVoucherFilterPosition);
            if (isEVoucherLoading) {
                // A request for this tab is still pending and its response will fill the list, so
                // no new request is started.
                pbMyAccount.setVisibility(View.VISIBLE);
                tvNoResult.setVisibility(View.GONE);
            } else {
                pbMyAccount.setVisibility(View.GONE);

                // An empty combined list means nothing has loaded yet or the last load returned no
                // rows, so each visit in that state repeats the request.
                if (arrAllEVoucher == null || arrAllEVoucher.size() == 0) {
                    getEVouchers();
                } else {
                    tvNoResult.setVisibility(View.GONE);
                }
            }
        }
        if (currentTab == 1) {
            tvPYearTransaction.setText(filterArray[eParkingFilterPosition]);
            isTabChange = true;
            setCurrentFilterList(currentTab,eParkingFilterPosition);
            if (isEVoucherHistoryLoading) {
                pbMyAccount.setVisibility(View.VISIBLE);
                tvNoResult.setVisibility(View.GONE);
            } else {
                pbMyAccount.setVisibility(View.GONE);

                if (arrAllEVoucherHistory == null || arrAllEVoucherHistory.size() == 0){
                    getEVoucherHistory();
                }
                else {
                    tvNoResult.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Maps a tab and filter position to one of the six lists; positions outside 0 to 2 fall back
     * to the tab's combined list. The adapter kind comes from mCurrentTab rather than currentTab,
     * and the callers always pass the current tab.
     */
    private void setCurrentFilterList(int currentTab,int filterPosition){
        if (currentTab == 0){
            switch (filterPosition){
                case 0:
                    setAdapterByCategory(arrAllEVoucher,mCurrentTab);
                    break;
                case 1:
                    setAdapterByCategory(arrEVoucher,mCurrentTab);
                    break;
                case 2:
                    setAdapterByCategory(arrEVoucherParking,mCurrentTab);
                    break;
                default:
                    setAdapterByCategory(arrAllEVoucher,mCurrentTab);
            }
        }else if (currentTab == 1){
            switch (filterPosition){
                case 0:
                    setAdapterByCategory(arrAllEVoucherHistory,mCurrentTab);
                    break;
                case 1:
                    setAdapterByCategory(arrEVoucherHistory,mCurrentTab);
                    break;
                case 2:
                    setAdapterByCategory(arrEVoucherParkingHistory,mCurrentTab);
                    break;
                default:
                    setAdapterByCategory(arrAllEVoucherHistory,mCurrentTab);
            }
        }
    }


    /**
     * Opens the filter picker. The chosen index is stored for the current tab only, so each tab
     * remembers its own filter. If that tab has no rows yet, a fresh request is made; otherwise
     * the chosen list is shown at once without setting the adapter on the list again.
     */
    private class TypeChoose implements View.OnClickListener {
        private String[] str = {};

        public TypeChoose(String[] str) {
            this.str = str;
        }

        @Override
        public void onClick(View v) {
            AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
            dialog.setTitle(local.getNameLocalized("Please Select One"))
                    .setItems(str, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            tvPYearTransaction.setText(str[which]);
                            Timber.d("Alex update data " + which + " currentTab = " + mCurrentTab);
                            if (mCurrentTab == 0) {
                                eVoucherFilterPosition = which;
                                if (arrAllEVoucher == null || arrAllEVoucher.size() == 0)
                                    getEVouchers();
                                else {
                                    isTabChange = false;
                                    setCurrentFilterList(mCurrentTab,eVoucherFilterPosition);
                                }
                            } else if (mCurrentTab == 1) {
                                eParkingFilterPosition = which;
                                if (arrAllEVoucherHistory == null || arrAllEVoucherHistory.size() == 0)
                                    getEVoucherHistory();
                                else {
                                    isTabChange = false;
                                    setCurrentFilterList(mCurrentTab,eParkingFilterPosition);
                                }
                            }
                        }
                    }).setNegativeButton(R.string.cancel_button, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.dismiss();
                        }
                    });
            AlertDialog alert = dialog.create();
            alert.show();
        }
    }

    /**
     * Shows arr_Data with the adapter for aType (0 active, 1 used). The adapter is created on
     * first use and updated after that. When isTabChange is true, the existing adapter is set on
     * the list again, since the other tab's adapter may be there. Any exception is logged and
     * swallowed.
     */
    private void setAdapterByCategory(ArrayList<HashMap<String, Object>> arr_Data,int aType) {
        try {
            switch (aType) {
                case 0:
                    if (eVoucherAdapter == null) {
                        eVoucherAdapter = new CREVoucherAdapter(getActivity(), arr_Data, totalVoucherValue);
                        lvCRMyAccount.setAdapter(eVoucherAdapter);
                    } else {
                        if (isTabChange)
                            lvCRMyAccount.setAdapter(eVoucherAdapter);
                        eVoucherAdapter.UpdateData(arr_Data, totalVoucherValue);
                    }
                    // The button follows the count check for the tab, whatever filter is shown, so
                    // it can appear under a filtered list as well.
                    if (CheckToCallLoadMoreForEVoucher()) {
                        btnLoadMore.setVisibility(View.VISIBLE);
                        btnLoadMore.setText(local.getNameLocalized("Load More").toUpperCase());
                    } else {
                        btnLoadMore.setVisibility(View.GONE);
                    }
                    break;
                case 1:
                    if (eVoucherHistoryAdapter == null) {
                        eVoucherHistoryAdapter = new CREVoucherHistoryAdapter(getActivity(), arr_Data);
                        lvCRMyAccount.setAdapter(eVoucherHistoryAdapter);
                    } else {
                        if (isTabChange)
                            lvCRMyAccount.setAdapter(eVoucherHistoryAdapter);
                        eVoucherHistoryAdapter.UpdateData(arr_Data);
                    }
                    if (CheckToCallLoadMoreForEVoucherHistory()) {
                        btnLoadMore.setVisibility(View.VISIBLE);
                        btnLoadMore.setText(local.getNameLocalized("Load More").toUpperCase());
                    } else {
                        btnLoadMore.setVisibility(View.GONE);
                    }
                    break;
            }
            // Removing the footer before adding it keeps the list from ever holding two copies
            // after repeated adapter changes.
            lvCRMyAccount.removeFooterView(footerView);
            lvCRMyAccount.addFooterView(footerView);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Reads the programme years from cached offline account data; every request uses only the
     * first entry.
     */
    private void initData() {
        try {
            JSONObject jsonObject = new JSONObject(Prefs.getCrOfflineData());
            setProgrammeYear(jsonObject.getJSONObject("results").getJSONArray("my_account"));
        } catch (JSONException e) {
            e.printStackTrace();
            // Without readable account data the requests go out with an empty programme year.
            arrProgrammeYear = new String[]{ProgrammeYear};
        }
    }

    /**
     * Builds one entry per JSON element: the localized prefix followed by the element's string. If
     * an element throws, the loop ends and the remaining slots stay null.
     */
    private void setProgrammeYear(JSONArray arr) {
        try {
            arrProgrammeYear = new String[arr.length()];
            for (int i = 0; i < arr.length(); i++) {
                arrProgrammeYear[i] = ProgrammeYear + arr.getString(i);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the footer button to the load-more path of the current tab; any other tab value does
     * nothing.
     */
    private void onClickLoadMore() {
        switch (mCurrentTab) {
            case 0:
                ClickLoadMoreEVoucher();
                break;
            case 1:
                ClickLoadMoreEVoucherHistory();
                break;
        }
    }


    /**
     * Returns true only when some active quantity has been counted and the server's active total,
     * which getAllEVoucher stores in Prefs, is larger than that count. Example: a total of 25 with
     * 10 counted gives true, and once 25 are counted it gives false. A zero count gives false, so
     * an empty first page shows no button.
     */
    private boolean CheckToCallLoadMoreForEVoucher() {
        int totalActiveEVoucher = Prefs.getCRTotalActiveEVoucher();

        Timber.d("Check " + totalActiveEVoucher + " > " + totalQty);
        if (totalQty == 0)
           return false;
        else {
            if (totalActiveEVoucher > totalQty)
                return true;
            else
                return false;
        }
    }

    /**
     * Same rule for used vouchers: with totalRedeemedVoucher 12 and totalRedeemedQty 10 it returns
     * true, with 12 counted false, and with nothing counted false.
     */
    private boolean CheckToCallLoadMoreForEVoucherHistory() {
        Timber.d("Check " + totalRedeemedVoucher + " > " + totalRedeemedQty);
        if (totalRedeemedQty == 0)
            return false;
        else {
            if (totalRedeemedVoucher > totalRedeemedQty)
                return true;
            else
                return false;
        }
    }

    private void ClickLoadMoreEVoucher() {
        // The count is checked again, so a click that comes after every page has loaded sends
        // nothing.
        if (CheckToCallLoadMoreForEVoucher()) {
            pageNumberEVoucher = pageNumberEVoucher + 1;
            WSHelper helper = new WSHelper("changi-rewards-evoucher-reskin/");
            // Sends the same programme year as the first-page request, so every page belongs to
            // one year.
            helper.getChangiRewardsEVoucher(new WSListenerImpl(getActivity()), true,arrProgrammeYear[0].replace(ProgrammeYear,"").trim()+"", pageNumberEVoucher, pageCount);
        }
    }

    private void ClickLoadMoreEVoucherHistory() {
        if (CheckToCallLoadMoreForEVoucherHistory()) {
            pageNumberEVoucherHistory = pageNumberEVoucherHistory + 1;
            WSHelper helper = new WSHelper("changi-rewards-redeemed-voucher/");
            // Uses the same programme year and IU as getEVoucherHistory, with the raised page
            // number.
            helper.getChangiRewardsRedeemVoucher(new WSListenerImpl(getActivity()), true,arrProgrammeYear[0].replace(ProgrammeYear,"").trim()+"", pageNumberEVoucherHistory, pageCount,IU);
        }
    }

    /**
     * Resets one tab to its empty first-page state. The category and combined lists are replaced,
     * the page number returns to 1, and the adapter is dropped so the next response builds a new
     * one.
     */
    public void clearList(int aType) {
        tvNoResult.setVisibility(View.GONE);
        switch (aType) {
            case 0:
                if (arrAllEVoucher != null) arrAllEVoucher.clear();
                if (arrEVoucher != null) arrEVoucher.clear();
                if (arrEVoucherParking != null) arrEVoucherParking.clear();
                arrAllEVoucher = new ArrayList<>();
                arrEVoucher = new ArrayList<>();
                arrEVoucherParking = new ArrayList<>();
                pageNumberEVoucher = 1;
                eVoucherAdapter=null;
                break;
            case 1:
                if (arrAllEVoucherHistory != null) arrAllEVoucherHistory.clear();
                if (arrEVoucherHistory != null) arrEVoucherHistory.clear();
                if (arrEVoucherParkingHistory != null) arrEVoucherParkingHistory.clear();

                arrAllEVoucherHistory = new ArrayList<>();
                arrEVoucherHistory = new ArrayList<>();
                arrEVoucherParkingHistory = new ArrayList<>();
                pageNumberEVoucherHistory = 1;
                eVoucherHistoryAdapter = null;
                break;
        }
    }


    private void getEVouchers() {
        // Always asks for page 1. The spinner and loading flag are cleared by
        // onCREVoucherReceived, or by the error handler when the tag matches.
        pbMyAccount.setVisibility(View.VISIBLE);
        isEVoucherLoading = true;
        WSHelper helper = new WSHelper("changi-rewards-evoucher-reskin/");
        helper.getChangiRewardsEVoucher(new WSListenerImpl(getActivity()), false, arrProgrammeYear[0].replace(ProgrammeYear,"").trim()+"", 1, pageCount);
    }

    private void getEVoucherHistory() {
        // Always asks for page 1 and sends IU, which the active-voucher request does not.
        pbMyAccount.setVisibility(View.VISIBLE);
        isEVoucherHistoryLoading = true;
        WSHelper helper = new WSHelper("changi-rewards-redeemed-voucher/");
        helper.getChangiRewardsRedeemVoucher(new WSListenerImpl(getActivity()), false, arrProgrammeYear[0].replace(ProgrammeYear,"").trim()+"", 1, pageCount,IU);
    }

    /**
     * Handles responses for both tabs. Each response updates its own tab's lists and flags even
     * while the other tab is showing, but it touches the shared list only when its tab is current.
     */
    private class WSListenerImpl extends WSListener {
        public WSListenerImpl(Context context) {
            super(context);
        }

        @Override
        public void onCREVoucherReceived(String data) {
            super.onCREVoucherReceived(data);

            // A null body leaves the spinner and the loading flag as they were.
            if (data != null) {
                pbMyAccount.setVisibility(View.GONE);
                isEVoucherLoading = false;
                // Appends the page to the category lists and rebuilds arrAllEVoucher before any
                // view reads it; it also raises totalQty for the count check below.
                getAllEVoucher(data);

                if (mCurrentTab == 0) {
                    // The adapter is created on the first response or after clearList drops it.
                    // After that, the same adapter is refreshed with the accumulated list for the
                    // selected filter.
                    if (eVoucherAdapter == null) {
                        eVoucherAdapter = new CREVoucherAdapter(getActivity(), arrAllEVoucher,totalVoucherValue);
                        lvCRMyAccount.setAdapter(eVoucherAdapter);
                        lvCRMyAccount.removeFooterView(footerView);
                        lvCRMyAccount.addFooterView(footerView);
                    } else {
                        isTabChange = false;
                        setCurrentFilterList(mCurrentTab, eVoucherFilterPosition);
                    }

                    // The empty text depends on the combined list, whatever filter is selected.
                    if (arrAllEVoucher.size() == 0) {
                        tvNoResult.setText(local.getNameLocalized("You do not have any e-Voucher"));
                        tvNoResult.setVisibility(View.VISIBLE);
                    } else {
                        tvNoResult.setVisibility(View.GONE);
                    }

                    if (CheckToCallLoadMoreForEVoucher()) {
                        btnLoadMore.setVisibility(View.VISIBLE);
                        btnLoadMore.setText(local.getNameLocalized("Load More").toUpperCase());
                    } else {
                        btnLoadMore.setVisibility(View.GONE);
                    }
                }
            }
        }

        @Override
        public void onCRREdeemVoucherReceived(String data) {
            super.onCRREdeemVoucherReceived(data);

            if (data != null) {
                pbMyAccount.setVisibility(View.GONE);
                isEVoucherHistoryLoading = false;
                // Appends the page to the used-voucher lists and raises totalRedeemedQty before
                // the adapter and count check read them.
                getAllEVoucherHistory(data);
                if (mCurrentTab == 1) {
                    if (eVoucherHistoryAdapter == null) {
                        eVoucherHistoryAdapter = new CREVoucherHistoryAdapter(getActivity(), arrAllEVoucherHistory);
                        lvCRMyAccount.setAdapter(eVoucherHistoryAdapter);
                        lvCRMyAccount.removeFooterView(footerView);
                        lvCRMyAccount.addFooterView(footerView);
                    } else {
                        isTabChange = false;
                        setCurrentFilterList(mCurrentTab, eParkingFilterPosition);
                    }
                    // As on the active tab, the empty text looks only at the combined list.
                    if (arrAllEVoucherHistory.size() == 0) {
                        tvNoResult.setText(local.getNameLocalized("You do not have any used e-Voucher"));
                        tvNoResult.setVisibility(View.VISIBLE);
                    } else {
                        tvNoResult.setVisibility(View.GONE);
                    }
                    if (CheckToCallLoadMoreForEVoucherHistory()) {
                        btnLoadMore.setVisibility(View.VISIBLE);
                        btnLoadMore.setText(local.getNameLocalized("Load More").toUpperCase());
                    } else {
                        btnLoadMore.setVisibility(View.GONE);
                    }
                }
            }
        }

        @Override
        public void onWSError(String message, String strTag) {
            super.onWSError(message, strTag);
            ErrorMessageDialog(message, strTag);
        }

        @Override
        public void onWSError(String message, String strTag, final String errorCode, String errorMsg) {
            super.onWSError(message, strTag, errorCode, errorMsg);
            ErrorMessageDialog(message, strTag);
        }


        /**
         * Extracts the detail text and error_code from a JSON error body. When detail is an array,
         * the loop keeps the last element, so details [a, b] give b. A non-JSON message, or a body
         * with no detail, ends the try block early, leaving error_code empty, and falls through to
         * the per-tab handling.
         */
        private void ErrorMessageDialog(String message, String strTag) {
            String error_message = "", error_code = "";

            if (message != null) {
                JSONObject jsonObject;
                try {
                    jsonObject = new JSONObject(message);
                    error_message = jsonObject.getString("detail");

                    if (error_message != null && error_message.length() > 0) {
                        if (error_message.trim().startsWith("[") && error_message.trim().endsWith("]")) {
                            JSONArray jsonArray = jsonObject.getJSONArray("detail");

                            for (int i = 0; i < jsonArray.length(); i++) {
                                error_message = jsonArray.get(i).toString();
                            }
                        }
                    }

                    if (jsonObject.has("error_code")) {
                        error_code = jsonObject.optString("error_code");
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // The three re-login texts, compared without regard to case, go to the standard dialog
            // and skip the per-tab handling below.
            if (error_message.equalsIgnoreCase("Please re-login.") || error_message.equalsIgnoreCase("re-login") || error_message.equalsIgnoreCase("Please re-login")) {
                Helpers.showErrorAlertDialogWithStandardMsg(getActivity(), error_message, error_code, local);
            }else {

                // An error dialog is shown only when its tag matches the request type of the
                // current tab; a failed request of the other tab still clears its loading state.
                // The page number is rolled back but never below 1.
                switch (mCurrentTab) {
                    case 0:
                        // The shared spinner is hidden whatever the tag is.
                        pbMyAccount.setVisibility(View.GONE);
                        if (strTag.equalsIgnoreCase("changi-rewards-evoucher-reskin/")) {
                            isEVoucherLoading = false;
                            Helpers.showCustomMsgWithCodeErrorDialog(getActivity(),getResources().getString(R.string.EvveRia),local.getNameLocalized("Fail to get e-Vouchers."),error_code,getResources().getString(R.string.ok_button));
                            if (pageNumberEVoucher > 1) pageNumberEVoucher = pageNumberEVoucher - 1;
                        } else if (strTag.equalsIgnoreCase("changi-rewards-redeemed-voucher/")) {
                            isEVoucherHistoryLoading = false;
                            if (pageNumberEVoucherHistory > 1) pageNumberEVoucherHistory = pageNumberEVoucherHistory - 1;
                        }
                        break;
                    case 1:
                        pbMyAccount.setVisibility(View.GONE);
                        if (strTag.equalsIgnoreCase("changi-rewards-redeemed-voucher/")) {
                            isEVoucherHistoryLoading = false;
                            Helpers.showCustomMsgWithCodeErrorDialog(getActivity(),getResources().getString(R.string.EvveRia),local.getNameLocalized("Fail to get e-Vouchers history."),error_code,getResources().getString(R.string.ok_button));
                            if (pageNumberEVoucherHistory > 1) pageNumberEVoucherHistory = pageNumberEVoucherHistory - 1;
                        } else if (strTag.equalsIgnoreCase("changi-rewards-evoucher-reskin/")) {
                            isEVoucherLoading = false;
                            if (pageNumberEVoucher > 1) pageNumberEVoucher = pageNumberEVoucher - 1;
                        }
                        break;
                }
            }
        }

    }

    /**
     * Parses one page of active vouchers. The server's active total goes to Prefs for
     * CheckToCallLoadMoreForEVoucher, the parking rebate total and its date go straight to the
     * rebate views, total_voucher_value is kept for the adapter, and each voucher becomes a map
     * appended to its category list. A JSONException stops parsing where it happens: rows parsed
     * before it stay in their lists, but the combined list is not rebuilt.
     */
    private ArrayList<HashMap<String, Object>> getAllEVoucher(String data) {
        String strKey;
        String strValue;

        if (arrAllEVoucher == null) arrAllEVoucher = new ArrayList<>();
        if (arrEVoucher == null) arrEVoucher = new ArrayList<>();
        if (arrEVoucherParking == null) arrEVoucherParking = new ArrayList<>();

        try {
            JSONObject mainObject = new JSONObject(data);
            JSONObject jsonObject = mainObject.getJSONObject("results");
            // getInt throws if the key is missing, which abandons the whole page before any row is
            // read.
            Prefs.setCRTotalActiveEVoucher(jsonObject.getInt("total_active_voucher"));
            if (jsonObject.has("total_carpark_rebate_value")) {
                String totalCarparkRebateValue = jsonObject.get("total_carpark_rebate_value").toString();

                // Values other than 0, empty or the text null are reformatted with two decimals,
                // so 7.5 becomes 7.50.
                if(!totalCarparkRebateValue.equals("") && !totalCarparkRebateValue.equals("null") && !totalCarparkRebateValue.equals("0")) {
                    float qtyFloat = (Float.parseFloat(totalCarparkRebateValue));
                    totalCarparkRebateValue = String.format("%.02f", qtyFloat);
                }
					
                // A zero or empty total clears both rebate views instead of showing an amount.
                if(totalCarparkRebateValue.equals("0") || totalCarparkRebateValue.equals("")) {
                    tvRebatesValue.setText("");
                    tvRebatesValidTill.setText("");
                }
                else{
                    tvRebatesValue.setText("$" + totalCarparkRebateValue);

                    // The expiry date is shown again with the full month name in English, or with
                    // the non-English pattern otherwise; a parse failure leaves the date view
                    // unchanged.
                    strValue = jsonObject.getString("valid_till");
                    try {
                        Date d = sdfValidTill.parse(strValue);

                        String strValidTill= "";
                        if (local.isEnglish())
                            strValidTill = "valid till " + newDateFormatValidTill2.format(d);
                        else
                            strValidTill = "有效期至 " + newDateFormatZHValidTill2.format(d);

                        tvRebatesValidTill.setText("("+ strValidTill + ")");
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
            }

            totalVoucherValue = jsonObject.get("total_voucher_value").toString();
            // An exact 0 is handed to the adapter as an empty string.
            if (totalVoucherValue.equals("0")) totalVoucherValue = "";

            // Rows are appended to the existing category lists, so each load-more page extends
            // what is already shown.
            JSONArray jsonArray = jsonObject.getJSONArray("my_evoucher");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jObject = jsonArray.getJSONObject(i);
                HashMap<String, Object> hashMap = new HashMap<String, Object>();
                // Dates are parsed with the short day-month-year pattern of sdfValidTill. In the
                // non-English branch, AM and PM markers are replaced with localized text.
                strValue = jObject.getString("valid_till");
                Date d = null;
                try {
                    d = sdfValidTill.parse(strValue);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                String strDate = "";
                if (local.isEnglish()) {
                    strDate = newDateFormatValidTill.format(d);
                } else {
                    strDate = newDateFormatZHValidTill.format(d).replace("AM","上午").replace("PM","下午");
                }
                hashMap.put("valid_till", local.getNameLocalized("Valid until") + " " + strDate);

                strKey = "voucher";
                strValue = jObject.getString(strKey);
                hashMap.put("voucher", strValue);

                strKey = "voucher_value";
                // The value is shown with two decimals and a dollar sign only when the key exists;
                // an unparsable value shows as 0.00. Example: 20 gives $20.00.
                float qtyFloat=0;
                String strQty = "0.00";
                try {
                    qtyFloat = (Float.parseFloat(jObject.getString(strKey)));
                    strQty = formatter.format(qtyFloat);
                }catch (Exception e){}

                if (jObject.has(strKey))
                {
                    hashMap.put(strKey, "$" + strQty);
                }

                // show_qty decides whether a quantity label is built; a missing or empty value
                // counts as false.
                boolean isQtyShow=false;
                strKey = "show_qty";
                if (jObject.has(strKey) && !jObject.getString(strKey).equals(""))
                {
                    isQtyShow = jObject.getBoolean(strKey);
                }

                strKey = "qty";

                // qty is read with get, so a row without it throws a JSONException and ends
                // parsing of the page.
                String strQtyNo = jObject.get(strKey).toString();

                if (!isQtyShow){
                    hashMap.put(strKey, "");
                }else{

                    try {
                        // The label is qty times a per-unit value in whole dollars, from integer
                        // division of the truncated total. Examples: qty 3 with value 20 gives 3 x
                        // $6, and qty 2 with value 19.9 gives 2 x $9. A qty of 0 or one that is
                        // not a number gives an empty label.
                        int qty = Integer.parseInt(strQtyNo);
                        if(qty != 0) {
                            strQty = strQtyNo + " x $" + (((int)qtyFloat) / qty);
                            hashMap.put(strKey, strQty);
                        }else
                            hashMap.put(strKey, "");

                    }catch (Exception e){
                        hashMap.put(strKey, "");
                    }
                }

                // Each row adds its qty to totalQty even when its label is hidden; an empty qty
                // counts as 0.
                int qBought = 0;

                if(!strQtyNo.equals("")) qBought = Integer.parseInt(strQtyNo);
                totalQty = totalQty + qBought;

                // A voucher_type containing parking, in any letter case, sends the row to the
                // parking list, and any other type to the e-voucher list. Rows with no
                // voucher_type are counted in totalQty but not listed. Only the first row of each
                // category gets isSubtitleShow true, so the adapter shows one section header per
                // category, even across pages.
                if(jObject.has("voucher_type")) {
                    if (jObject.getString("voucher_type").toLowerCase().contains("parking")) {
                        hashMap.put("subtitle", local.getNameLocalized("PARKING"));

                        if (arrEVoucherParking.size() == 0)
                            hashMap.put("isSubtitleShow", true);
                        else
                            hashMap.put("isSubtitleShow", false);

                        arrEVoucherParking.add(hashMap);
                    } else {
                        hashMap.put("subtitle", local.getNameLocalized("E-VOUCHERS"));

                        if (arrEVoucher.size() == 0)
                            hashMap.put("isSubtitleShow", true);
                        else
                            hashMap.put("isSubtitleShow", false);
                        arrEVoucher.add(hashMap);
                    }
                }

            }

            // the category lists hold every page loaded so far, so rebuild the combined list from them
            arrAllEVoucher.clear();

            if (arrEVoucher.size() > 0)
                arrAllEVoucher.addAll(arrEVoucher);

            if (arrEVoucherParking.size() > 0)
                arrAllEVoucher.addAll(arrEVoucherParking);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return arrAllEVoucher;
    }


    /**
     * Mirrors getAllEVoucher for used vouchers. The server's redeemed total is kept in
     * totalRedeemedVoucher, the redeemed date takes the place of the expiry date, sn is stored
     * with each row, and each row gets an outlet suffix. This parser touches no rebate views and
     * no Prefs.
     */
    private ArrayList<HashMap<String, Object>> getAllEVoucherHistory(String data) {
        String strKey;
        String strValue;

        if (arrAllEVoucherHistory == null) arrAllEVoucherHistory = new ArrayList<>();
        if (arrEVoucherHistory == null) arrEVoucherHistory = new ArrayList<>();
        if (arrEVoucherParkingHistory == null) arrEVoucherParkingHistory = new ArrayList<>();

        try {
            JSONObject mainObject = new JSONObject(data);
            JSONObject jsonObject = mainObject.getJSONObject("results");
            // getInt throws if the total is missing, which abandons the page and leaves
            // totalRedeemedQty unchanged.
            totalRedeemedVoucher = jsonObject.getInt("total_redeemed_voucher");
            JSONArray jsonArray = jsonObject.getJSONArray("redeemed_voucher");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObj = jsonArray.getJSONObject(i);
                HashMap<String, Object> hashMap = new HashMap<String, Object>();
                strValue = jsonObj.getString("redeemed_date");
                Date d = null;
                try {
                    d = sdfValidTill.parse(strValue);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                String strDate = "";
                if (local.isEnglish())
                    strDate = newDateFormatValidTill.format(d);
                else
                    strDate = newDateFormatZHValidTill.format(d).replace("AM","上午").replace("PM","下午");
                // sn is read with getString, so a row without it throws and stops parsing of the
                // page.
                hashMap.put("sn", jsonObj.getString("sn"));

                hashMap.put("date", local.getNameLocalized("Redeemed") + " " + strDate);

                strKey = "voucher";
                strValue = jsonObj.getString(strKey);
                hashMap.put("voucher", strValue);

                strKey = "voucher_value";
                float qtyFloat=0;
                String strQty = "0.00";
                try {
                    qtyFloat = (Float.parseFloat(jsonObj.getString(strKey)));
                    strQty = formatter.format(qtyFloat);
                }catch (Exception e){}

                if (jsonObj.has(strKey))
                {
                    hashMap.put(strKey, "$" + strQty);
                }

                boolean isQtyShow=false;
                strKey = "show_qty";
                if (jsonObj.has(strKey) && !jsonObj.getString(strKey).equals(""))
                {
                    isQtyShow = jsonObj.getBoolean(strKey);
                }

                strKey = "qty";

                String strQtyNo = jsonObj.get(strKey).toString();

                if (!isQtyShow){
                    hashMap.put(strKey, "");
                }else{

                    try {
                        int qty = Integer.parseInt(strQtyNo);
                        if(qty != 0) {
                            strQty = strQtyNo + " x $" + (((int)qtyFloat) / qty);
                            hashMap.put(strKey, strQty);
                        }else
                            hashMap.put(strKey, "");

                    }catch (Exception e){
                        hashMap.put(strKey, "");
                    }
                }

                int qBought = 0;

                if(!strQtyNo.equals("")) qBought = Integer.parseInt(strQtyNo);
                // This running sum is what CheckToCallLoadMoreForEVoucherHistory compares with
                // totalRedeemedVoucher.
                totalRedeemedQty = totalRedeemedQty + qBought;


                if(jsonObj.has("voucher_type")) {
                    if (jsonObj.getString("voucher_type").toLowerCase().contains("parking")) {
                        // On parking rows the outlet is labelled with the localized location word,
                        // so outlet X gives " | Location: X" in English. On e-voucher rows the
                        // outlet appears bare, and an empty outlet gives an empty suffix.
                        strValue = jsonObj.getString("outlet");
                        hashMap.put("outlet", strValue != null && !strValue.equals("") ? " | " + local.getNameLocalized("Location") + ": " + strValue : "");
                        hashMap.put("subtitle", local.getNameLocalized("PARKING"));

                        if (arrEVoucherParkingHistory.size() == 0)
                            hashMap.put("isSubtitleShow", true);
                        else
                            hashMap.put("isSubtitleShow", false);

                        arrEVoucherParkingHistory.add(hashMap);
                    } else {
                        strValue = jsonObj.getString("outlet");
                        hashMap.put("outlet", strValue != null && !strValue.equals("") ? " | " + strValue : "");
                        hashMap.put("subtitle", local.getNameLocalized("E-VOUCHERS"));

                        if (arrEVoucherHistory.size() == 0)
                            hashMap.put("isSubtitleShow", true);
                        else
                            hashMap.put("isSubtitleShow", false);
                        arrEVoucherHistory.add(hashMap);
                    }
                }

            }

            // the category lists hold every page loaded so far, so rebuild the combined list from them
            arrAllEVoucherHistory.clear();

            if (arrEVoucherHistory.size() > 0)
                arrAllEVoucherHistory.addAll(arrEVoucherHistory);

            if (arrEVoucherParkingHistory.size() > 0)
                arrAllEVoucherHistory.addAll(arrEVoucherParkingHistory);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return arrAllEVoucherHistory;
    }
}
