/*
 * Shows a points-redemption screen for a member: it reads cached member data from Prefs and a
 * voucher-value JSON passed as a fragment argument, shows total and redeemable points for a chosen
 * programme year, and lists reward categories in a grid. refreshUI parses both JSON sources into
 * fields (year blocks, carpark boxes, web addresses, voucher values).
 * setPointsAccordingToProgrammeYear then fills the point labels and refreshes any value list.
 * Tapping a category either switches the same RecyclerView to a value grid or opens a web page
 * fragment, and tapping a value pushes a detail fragment that carries a serialized CRRedeemObject.
 * The static isShowingValueList flag tells RedeemBackPressed whether to return to the category
 * grid or pop the back stack.
 */
package com.belnevo.changirewards.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.adobe.mobile.Analytics;
import com.esafirm.imagepicker.view.GridSpacingItemDecoration;
import com.belnevo.R;
import com.belnevo.changirewards.adapter.RedeemCategoriesAdapter;
import com.belnevo.changirewards.adapter.RedeemCategoriesValueAdapter;
import com.belnevo.changirewards.models.CRRedeemObject;
import com.belnevo.fragments.RootFragment;
import com.belnevo.fragments.WebViewWithCookiesFragment;
import com.belnevo.helpers.AdobeHelper;
import com.belnevo.helpers.Helpers;
import com.belnevo.helpers.LocalizationHelper;
import com.belnevo.helpers.Prefs;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

/**
 * One RecyclerView serves two modes: a three-column category grid and a two-column value grid. The
 * mode is switched by swapping the layout manager, adapter and spacing decoration.
 */
public class CRRedeemMyPoints extends RootFragment {
    @BindView(R.id.tvProgrammeYear)
    TextView tvProgrammeYear;
    @BindView(R.id.tvTotalPoints)
    TextView tvTotalPoints;
    @BindView(R.id.tvRedeemablePoints)
    TextView tvRedeemablePoints;
    @BindView(R.id.rvRedeemCategories)
    RecyclerView recyclerList;
    @BindView(R.id.txtHeader)
    TextView txtHeader;
    @BindView(R.id.titleBar)
    View titleBar;

    private View view;
    /**
     * Redeemable points, excluding held points, for the displayed year. They are parsed in
     * setPointsAccordingToProgrammeYear and copied into the detail object by showFragment.
     */
    private int pointsAvailable;
    /**
     * Total points including held ones for the displayed year. They feed tvTotalPoints.
     */
    private int pointsInclusiveHolding;
    /**
     * The chosen year label with the localized ProgrammeYear prefix removed and trimmed. It is
     * sent to the detail screen.
     */
    private String PROGRAMME_REDEEM_YEAR = "";
    private RecyclerView.ItemDecoration decoration;

    /**
     * JSON text of the current and previous year blocks and of the carpark array. They are kept as
     * strings and parsed again on every use; all are empty until refreshUI runs.
     */
    private String strCurrentProgramme = "", strPreviousProgramme = "", strCarParkArray = "";
    private String strRedeemValueJSON;
    /**
     * Voucher values from the argument JSON: the results entry at index 0 sets
     * currentRedeemVoucherValue and the one at index 1 sets prevRedeemVoucherValue.
     * RedeemVoucherValue holds the value for the displayed year, but a value-tile tap overwrites
     * it with that tile's point cost.
     */
    private int currentRedeemVoucherValue = 0;
    private int prevRedeemVoucherValue = 0;
    private int RedeemVoucherValue = 0;
    /**
     * Result of setProgrammeYear. It is false only when the list has two years and the second is
     * larger, which means index 0 holds the older year and must map to the previous block.
     */
    private boolean isCurrent = true;
    /**
     * Whether the current-year block is on display; showFragment passes it to the detail screen.
     */
    private boolean isCurrentYearChoosen = false;
    /**
     * Localized prefix plus a trailing space. It is used both to build the year labels and to
     * strip them back to the bare year.
     */
    private String ProgrammeYear = "Programme Year";
    /**
     * Static, so it is shared by every instance of this fragment, not held per screen.
     */
    public static boolean isShowingValueList;
    private String[] arrProgrammeYear;
    private RedeemCategoriesAdapter categoriesAdapter;
    private RedeemCategoriesValueAdapter redeemValueAdapter;
    /**
     * Index of the chosen year label. It survives refreshUI, so a year picked in the dialog stays
     * selected when the screen resumes. It must stay below the label count.
     */
    private int selectedPosition = 0;
    private ArrayList<CRRedeemObject> categoriesList, redeemValueList = null;
    /**
     * ID of the last tapped category (1 parking, 2 e-vouchers, 3 and 4 web pages).
     * setPointsAccordingToProgrammeYear uses it to decide which value list to rebuild.
     */
    private int selectedCategoryID = 0;

    /**
     * Filled by refreshUI only when the optional keys exist; otherwise they stay empty and the web
     * fragment gets an empty url.
     */
    private String URL_JEWEL = "", URL_REWARDS_OTHERS = "";
    public static String CR_REDEEM_JEWEL = "CR_REDEEM_JEWEL", CR_REDEEM_OTHER = "CR_REDEEM_OTHER";

    public CRRedeemMyPoints() {
        // Required empty public constructor
    }

    /**
     * refreshUI expects the string to be an object whose "results" array has at least one entry
     * with an int "value". The key name must match the one refreshUI checks.
     */
    public static CRRedeemMyPoints newInstance(String strRedeemValueJSON) {
        CRRedeemMyPoints f = new CRRedeemMyPoints();
        Bundle args = new Bundle();
        args.putString("RedeemVoucherValueJSON", strRedeemValueJSON);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.cr_redeem_layout, container, false);
        // Binds the @BindView fields, so it must run before any of them are touched below.
        ButterKnife.bind(this, view);

        // Two columns, spacing of 44, no outer edge. The same instance is added in the value grid
        // and removed in the category grid, so removal matches what was added.
        decoration = new GridSpacingItemDecoration(2, 44, false);
        int statusBarHeight = Helpers.getStatusBarHeight(getActivity());
        // Pads the title bar down by the status bar height so its content sits below the status
        // bar.
        titleBar.setPadding(0, statusBarHeight, 0, 0);
        ProgrammeYear = local.getNameLocalized("Programme Year") + " ";
        // This runs before onResume calls refreshUI, so strCarParkArray is still empty and
        // RedeemVoucherValue is still 0 here. The empty string fails JSON parsing, which is
        // caught, so the parking list built here is empty.
        setCategoriesList();
        // Resets to category mode before the grid is built; setCategoriesGrid does not touch the
        // flag itself.
        isShowingValueList = false;
        setCategoriesGrid();
        Timber.d("RedeemLog", "onCreateView called " + pointsInclusiveHolding);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        Timber.d("RedeemLog", "CRRedeemMyPoints OnResume !!");
        // Every resume reparses the cached data, so coming back from the detail or web fragment
        // shows fresh points and keeps the chosen year.
        refreshUI();
    }


    /*
    * grid Categories
    * */
    private void setCategoriesGrid() {
        // categoriesList is normally built by setCategoriesList; this only guards against a null
        // list.
        if (categoriesList == null) {
            categoriesList = new ArrayList<>();
        }

        txtHeader.setText(local.getNameLocalized("Categories"));
        categoriesAdapter = new RedeemCategoriesAdapter(local, categoriesList);
        recyclerList.setLayoutManager(new GridLayoutManager(getActivity().getApplicationContext(), 3));
        // Drops the value grid's spacing when returning from it. Removing a decoration that was
        // never added leaves the list unchanged.
        recyclerList.removeItemDecoration(decoration);
        recyclerList.setAdapter(categoriesAdapter);
        categoriesAdapter.setItemClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The click handler expects each tapped view's tag to be its
                // RedeemCategoriesAdapter.MyViewHolder.
                int pos = ((RedeemCategoriesAdapter.MyViewHolder) view.getTag()).getAdapterPosition();
                CRRedeemObject current = categoriesList.get(pos);
                selectedCategoryID = current.getCategoryID();
                String strTitle = "";
                // Cleared first so a web category leaves the grid unchanged instead of reusing the
                // last value list.
                redeemValueList = null;
                // Branches on grid position, not on category ID. Positions 0 to 3 match the order
                // setCategoriesList adds IDs 1 to 4, so reordering that list changes what each
                // tile does.
                if (pos == 0) {
                    isShowingValueList = true;
                    strTitle = local.getNameLocalized("Parking Rebates");
                    redeemValueList = getCarParkRedeemValueArray(strCarParkArray);
                } else if (pos == 1) {
                    isShowingValueList = true;
                    strTitle = local.getNameLocalized("Changi Rewards E-Vouchers");
                    // Builds a single e-voucher tile priced at the displayed year's voucher value.
                    redeemValueList = getVoucherRedeemValueArray(RedeemVoucherValue);
                } else if (pos == 2) {
                    strTitle = local.getNameLocalized("JEWEL Exclusives");
                    GotoWebViewPage(strTitle, URL_JEWEL, CR_REDEEM_JEWEL);
                } else if (pos == 3) {
                    strTitle = local.getNameLocalized("Other Rewards");
                    GotoWebViewPage(strTitle, URL_REWARDS_OTHERS, CR_REDEEM_OTHER);
                }

                // Only positions 0 and 1 set a list, so only they switch the grid; positions 2 and
                // 3 navigate away instead.
                if (redeemValueList != null) {
                    setValueCategoryGrid(redeemValueList, selectedCategoryID, strTitle);
                }

                // Sent for every tap. strTitle is empty if the position falls outside 0 to 3.
                AdobeHelper.AddRewardsInteractionAA("Home:CRMain:REDEEM MY POINTS|" + strTitle);
            }
        });
    }

    /**
     * Replaces the frmCRRedeem container with a web fragment that receives title, url and the
     * source tag under "From". The back stack entry lets back return to this screen.
     */
    private void GotoWebViewPage(String strTitle, String strURL, String fromScr) {
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        Fragment newFragment = new WebViewWithCookiesFragment();
        Bundle arguments = new Bundle();
        arguments.putString("title", strTitle);
        arguments.putString("From", fromScr);
        arguments.putString("url", strURL);

        newFragment.setArguments(arguments);

        ft.addToBackStack(newFragment.getClass().getName());

        // Replace whatever is in the fragment_container view with this fragment,
        // and add the transaction to the back stack
        ft.replace(R.id.frmCRRedeem, newFragment);

        // commit schedules the transaction asynchronously rather than running it at once.
        ft.commit();
    }

    /*
    * value grid
    * */
    private void setValueCategoryGrid(ArrayList<CRRedeemObject> redeemValueList, final int categoryId, String strTitle) {
        // The title passed in is already localized by the caller and goes through getNameLocalized
        // a second time here.
        txtHeader.setText(local.getNameLocalized(strTitle));
        redeemValueAdapter = new RedeemCategoriesValueAdapter(getActivity(), local, redeemValueList);
        recyclerList.setLayoutManager(new GridLayoutManager(getActivity().getApplicationContext(), 2));
        // Adds spacing for two columns. setCategoriesGrid removes it on the way back, so each
        // visit adds it once.
        recyclerList.addItemDecoration(decoration);
        recyclerList.setAdapter(redeemValueAdapter);
        redeemValueAdapter.setItemClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int pos = ((RedeemCategoriesValueAdapter.MyViewHolder) view.getTag()).getAdapterPosition();
                // Reads from the adapter's current list, not the list passed in, because
                // setPointsAccordingToProgrammeYear may swap it through setUpdateList after a year
                // change.
                CRRedeemObject current = redeemValueAdapter.getUpdateList().get(pos);
                // Stamps the source category on the tapped item so the detail screen knows whether
                // it is a parking rebate or a voucher.
                current.setCategoryID(categoryId);
                // The tapped tile's point cost replaces the year's voucher value until the next
                // setPointsAccordingToProgrammeYear call restores it.
                RedeemVoucherValue = current.getRedeemValue();
                Timber.d("RedeemLog", "redeem category click !" + categoryId);
                // ID 1 opens parking detail; every other ID, in practice 2, opens e-voucher
                // detail.
                if (categoryId == 1) {
                    showFragment(CRRedeemMyPointsDetail.newInstance("REDEEM PARKING REBATES"), current);

                    // adobe analytic
                    AdobeHelper.AddStateActionAA("Redeem Parking Rebates", "Redeem My Points", "Home:CRMain:REDEEM MY POINTS:REDEEM PARKING REBATES", "REDEEM MY POINTS");
                } else {
                    showFragment(CRRedeemMyPointsDetail.newInstance("REDEEM E-VOUCHER"), current);

                    // adobe analytic
                    AdobeHelper.AddStateActionAA("Redeem E-Voucher", "Redeem My Points", "Home:CRMain:REDEEM MY POINTS:REDEEM E-VOUCHER", "REDEEM MY POINTS");
                }

            }
        });

    }


    /**
     * Public hook that reparses cached data and restores the toolbar title and colour. It leaves
     * the grid mode as it is.
     */
    public void backCLick() {
        // re-set;
        refreshUI();

        // set toolbar again
        setCustomToolbar(view, local.getNameLocalized("REDEEM MY POINTS"), ContextCompat.getColor(getContext(), R.color.background_blue));
    }


    /**
     * Two-level back: from a value grid it rebuilds the category grid in place; from the category
     * grid it pops the fragment manager's back stack.
     */
    public void RedeemBackPressed() {
        Timber.d("RedeemLog", "backpressed " + isShowingValueList);
        // The toolbar is reset in both branches, before any state changes.
        setCustomToolbar(view, local.getNameLocalized("REDEEM MY POINTS"), ContextCompat.getColor(getContext(), R.color.background_blue));
        if (isShowingValueList) {
            refreshUI();
            // The flag is cleared before setCategoriesGrid so later back presses pop the stack
            // instead.
            isShowingValueList = false;
            setCategoriesGrid();
        } else {
            android.support.v4.app.FragmentManager manager = getFragmentManager();
            manager.popBackStackImmediate();
        }
    }

    /**
     * Mutates the tapped object from the adapter's list in place, adding the points available,
     * year and current-year flag. It then serializes it under "CRRedeemObj" for the detail
     * fragment.
     */
    private void showFragment(Fragment detailFragment, CRRedeemObject current) {
        Timber.d("RedeemLog", "click point avaliable value = " + pointsAvailable + ", redeem value = " + RedeemVoucherValue);

        Bundle bundle = new Bundle();

        // set data
        current.setPointsAvailable(pointsAvailable);
        current.setProgrammeYear(PROGRAMME_REDEEM_YEAR);
        current.setCurrentYear(isCurrentYearChoosen);
        bundle.putSerializable("CRRedeemObj", current);

        detailFragment.setArguments(bundle);

        // Reverts the status bar styling before the detail screen replaces this one.
        clearLightStatusBar(view);
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.replace(R.id.frmCRRedeem, detailFragment);

        // Back-stack entry named after the detail class, so back returns to this screen, whose
        // onResume then refreshes.
        transaction.addToBackStack(detailFragment.getClass().getName());
        transaction.commit();

    }


    private ArrayList<CRRedeemObject> getRedeemValueArray() {
        ArrayList<CRRedeemObject> arr = new ArrayList<CRRedeemObject>();

        CRRedeemObject crRedeemObj1 = new CRRedeemObject();
        crRedeemObj1.setValue("$5");
        crRedeemObj1.setRedeemName(local.getNameLocalized("$5 Changi Rewards e-Voucher"));
        crRedeemObj1.setRedeemPoints("500 " + local.getNameLocalized("points"));
        crRedeemObj1.setRedeemValue(500);

        CRRedeemObject crRedeemObj2 = new CRRedeemObject();
        crRedeemObj2.setValue("$10");
        crRedeemObj2.setRedeemName(local.getNameLocalized("$10 Changi Rewards e-Voucher"));
        crRedeemObj2.setRedeemPoints("900 " + local.getNameLocalized("points"));
        crRedeemObj2.setRedeemValue(900);

        CRRedeemObject crRedeemObj3 = new CRRedeemObject();
        crRedeemObj3.setValue("$15");
        crRedeemObj3.setRedeemName(local.getNameLocalized("$15 Changi Rewards e-Voucher"));
        crRedeemObj3.setRedeemPoints("1300 " + local.getNameLocalized("points"));
        crRedeemObj3.setRedeemValue(1300);

        CRRedeemObject crRedeemObj4 = new CRRedeemObject();
        crRedeemObj4.setValue("$20");
        crRedeemObj4.setRedeemName(local.getNameLocalized("$20 Changi Rewards e-Voucher"));
        crRedeemObj4.setRedeemPoints("1700 " + local.getNameLocalized("points"));
        crRedeemObj4.setRedeemValue(1700);

        arr.add(crRedeemObj1);
        arr.add(crRedeemObj2);
        arr.add(crRedeemObj3);
        arr.add(crRedeemObj4);

        return arr;
    }

    /**
     * Always returns exactly one tile, with redeemValue used as both its price and its label. For
     * example, 500 becomes "500 points".
     */
    private ArrayList<CRRedeemObject> getVoucherRedeemValueArray(int redeemValue) {
        ArrayList<CRRedeemObject> arr = new ArrayList<CRRedeemObject>();
        try {
            CRRedeemObject crRedeemObj = new CRRedeemObject();
            crRedeemObj.setValue("$5");
            crRedeemObj.setRedeemName(local.getNameLocalized("$5 Changi Rewards e-Voucher"));
            crRedeemObj.setRedeemPoints(redeemValue + " " + local.getNameLocalized("points"));
            crRedeemObj.setRedeemValue(redeemValue);
            crRedeemObj.setRedeemImage(R.drawable.cr_redeem_detail);

            arr.add(crRedeemObj);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return arr;
    }

    /**
     * Each element must hold "duration", "format", an int "points" and "rebate_value". A
     * JSONException stops the loop but keeps the tiles already built, so a bad third element still
     * returns the first two.
     */
    private ArrayList<CRRedeemObject> getCarParkRedeemValueArray(String strCarPark) {
        ArrayList<CRRedeemObject> arr = new ArrayList<CRRedeemObject>();
        try {
            JSONArray arrCarPark = new JSONArray(strCarPark);
            for (int i = 0; i < arrCarPark.length(); i++) {
                JSONObject jsonObject = arrCarPark.getJSONObject(i);
                // The unit is translated through translateTimeFormat for the long name, while the
                // tile text below localizes the raw key.
                String strFormat = translateTimeFormat(jsonObject.getString("format"));
                String strDuration = jsonObject.getString("duration") + " " + local.getNameLocalized(strFormat);
                // Tile text puts the number and the unit on two lines. In English, duration "2"
                // with format "hours" gives "2" over the localized "hours", while the name above
                // becomes "2 Hours".
                String strValue = jsonObject.getString("duration") + "\n" + local.getNameLocalized(jsonObject.getString("format"));

                int point = jsonObject.getInt("points");
                CRRedeemObject crRedeemObj = new CRRedeemObject();
                crRedeemObj.setValue(strValue);
                // The localized pattern must contain a %s for the duration text.
                crRedeemObj.setRedeemName(String.format(local.getNameLocalized("%s Parking Duration"), strDuration));
                crRedeemObj.setRedeemPoints(point + " " + local.getNameLocalized("points"));
                crRedeemObj.setRedeemImage(R.drawable.cr_redeem_carpark_detail);
                crRedeemObj.setRedeemValue(point);
                // Goes through toString before parseDouble, so both a JSON number and a numeric
                // string are accepted.
                crRedeemObj.setRebateValue(Double.parseDouble(jsonObject.get("rebate_value").toString()));

                arr.add(crRedeemObj);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return arr;
    }


    /**
     * Maps the four unit keys to display words. In English, singular and plural differ ("hour"
     * gives "Hour", "mins" gives "Minutes"). Otherwise each unit kind gets one fixed word for both
     * forms. Any other key gives an empty string, leaving only the number in the name.
     */
    private String translateTimeFormat(String strTimeFormat) {
        //hour,hours,min,mins
        if (!LocalizationHelper.isEnglish()) {
            switch (strTimeFormat) {
                case "hour":
                    strTimeFormat = "小时";
                    break;
                case "hours":
                    strTimeFormat = "小时";
                    break;
                case "min":
                    strTimeFormat = "分钟";
                    break;
                case "mins":
                    strTimeFormat = "分钟";
                    break;
                default:
                    strTimeFormat = "";
                    break;
            }
        } else {
            switch (strTimeFormat) {
                case "hour":
                    strTimeFormat = "Hour";
                    break;
                case "hours":
                    strTimeFormat = "Hours";
                    break;
                case "min":
                    strTimeFormat = "Minute";
                    break;
                case "mins":
                    strTimeFormat = "Minutes";
                    break;
                default:
                    strTimeFormat = "";
                    break;
            }
        }


        return strTimeFormat;
    }


    /**
     * Builds four categories with IDs 1 to 4 in the order the click handler's positions assume.
     * Their value lists come from whatever field values exist at the time of the call.
     */
    private void setCategoriesList() {
        categoriesList = new ArrayList<>();
        CRRedeemObject crCategoryObj1 = new CRRedeemObject();
        crCategoryObj1.setCategoryID(1);
        crCategoryObj1.setCategoryName(local.getNameLocalized("Parking Rebates"));
        crCategoryObj1.setCategoryIcon(R.drawable.ic_cr_parking);
        crCategoryObj1.setRedeemValueList(getCarParkRedeemValueArray(strCarParkArray));

        CRRedeemObject crCategoryObj2 = new CRRedeemObject();
        crCategoryObj2.setCategoryID(2);
        crCategoryObj2.setCategoryName(local.getNameLocalized("Changi Rewards e-Vouchers"));
        crCategoryObj2.setCategoryIcon(R.drawable.ic_cr_evoucher);
        crCategoryObj2.setRedeemValueList(getVoucherRedeemValueArray(RedeemVoucherValue));

        CRRedeemObject crCategoryObj3 = new CRRedeemObject();
        crCategoryObj3.setCategoryID(3);
        crCategoryObj3.setCategoryName(local.getNameLocalized("JEWEL Exclusives"));
        crCategoryObj3.setCategoryIcon(R.drawable.ic_cr_jewel);
        crCategoryObj3.setRedeemValueList(null);

        CRRedeemObject crCategoryObj4 = new CRRedeemObject();
        crCategoryObj4.setCategoryID(4);
        crCategoryObj4.setCategoryName(local.getNameLocalized("Other Rewards"));
        crCategoryObj4.setCategoryIcon(R.drawable.ic_rewards_others);
        crCategoryObj3.setRedeemValueList(null);

        categoriesList.add(crCategoryObj1);
        categoriesList.add(crCategoryObj2);
        categoriesList.add(crCategoryObj3);
        categoriesList.add(crCategoryObj4);
    }

    /**
     * Click listener for the year label. It shows a list dialog of the given labels and applies
     * the chosen year.
     */
    private class TypeChoose implements View.OnClickListener {
        private String[] items;

        public TypeChoose(String[] items) {
            this.items = items;
        }

        @Override
        public void onClick(View v) {
            Helpers.hideKeyboard(getActivity(), v);
            try {
                // Captured outside the dialog callback; it decides whether the one-year or
                // two-year mapping applies.
                final int size = items.length;
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle(local.getNameLocalized("Please Select One")).setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        tvProgrammeYear.setText(items[which]);
                        selectedPosition = which;
                        // Strips the localized prefix to leave the bare year text.
                        PROGRAMME_REDEEM_YEAR = items[which].replace(ProgrammeYear, "").trim();
                        // With a single year, any choice shows the current block.
                        if (size == 1) {
                            setPointsAccordingToProgrammeYear(strCurrentProgramme, currentRedeemVoucherValue, true);
                        } else {
                            // size is 2
                            switch (which) {
                                case 0: //current year
                                    if (isCurrent) {
                                        setPointsAccordingToProgrammeYear(strCurrentProgramme, currentRedeemVoucherValue, true);
                                    } else {
                                        //when get list from web service, prev year is the latest
                                        setPointsAccordingToProgrammeYear(strPreviousProgramme, prevRedeemVoucherValue, false);
                                    }
                                    break;
                                case 1: //past year
                                    if (isCurrent) {
                                        setPointsAccordingToProgrammeYear(strPreviousProgramme, prevRedeemVoucherValue, false);
                                    } else {
                                        setPointsAccordingToProgrammeYear(strCurrentProgramme, currentRedeemVoucherValue, true);
                                    }
                                    break;
                            }
                        }
                        // Analytics for the chosen year; it runs after the labels and points are
                        // updated.
                        HashMap<String, Object> contextData = new HashMap<String, Object>();
                        contextData.put("s.evar46", items[which]);
                        contextData.put("s.prop46", items[which]);
                        Analytics.trackAction("s.event61", contextData);


                    }
                }).setNegativeButton(R.string.cancel_button, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
                AlertDialog alert = builder.create();
                alert.show();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            // Analytics for opening the picker. It sits outside the try, so it is sent even if
            // building the dialog fails.
            HashMap<String, Object> contextData = new HashMap<String, Object>();
            contextData.put("s.evar16", "YEAR_REDEEM");
            contextData.put("s.prop16", "YEAR_REDEEM");
            Analytics.trackAction("s.event29", contextData);


        }

    }

    /**
     * Reads Prefs' cached JSON: a "results" object with "previous" and "current" year blocks, a
     * "redeem_my_points" year array, a "carpark_boxes" array and optional web addresses. A
     * JSONException skips the rest of the parsing, but the year-to-points mapping below still runs
     * on whatever the fields hold.
     */
    public void refreshUI() {
        try {

            setCustomToolbar(view, local.getNameLocalized("REDEEM MY POINTS"), ContextCompat.getColor(getContext(), R.color.background_blue));

            Timber.d("RedeemLog refresh >> " + Prefs.getCrOfflineData());
            JSONObject mainJson = new JSONObject(Prefs.getCrOfflineData());
            JSONObject jsonResults = mainJson.getJSONObject("results");
            DecimalFormat df = new DecimalFormat("#,###,###");
            // These blocks are kept as JSON text; setPointsAccordingToProgrammeYear parses them
            // later.
            strPreviousProgramme = jsonResults.getString("previous");
            strCurrentProgramme = jsonResults.getString("current");

            Bundle args = getArguments();

            // Argument values are reparsed on every refresh. If "results" has only one entry,
            // prevRedeemVoucherValue keeps its earlier value, 0 at first.
            if (args.containsKey("RedeemVoucherValueJSON")) {
                strRedeemValueJSON = args.getString("RedeemVoucherValueJSON");
                JSONObject jsonObject = new JSONObject(strRedeemValueJSON);
                JSONArray arrResults = jsonObject.getJSONArray("results");
                JSONObject jsonObject1 = (JSONObject) arrResults.get(0);
                currentRedeemVoucherValue = jsonObject1.getInt("value");
                if (arrResults.length() > 1) {
                    JSONObject jsonObject2 = (JSONObject) arrResults.get(1);
                    prevRedeemVoucherValue = jsonObject2.getInt("value");
                }
                Timber.d("RedeemLog", " strRedeemValueJSON is " + strRedeemValueJSON);
                Timber.d("RedeemLog", " prev is " + prevRedeemVoucherValue + " current is " + currentRedeemVoucherValue);
            }
            // Also rebuilds the year labels and resets PROGRAMME_REDEEM_YEAR to the first label,
            // even when a different index is selected.
            isCurrent = setProgrammeYear(jsonResults.getJSONArray("redeem_my_points").toString());

            // Shows the previously chosen label; this relies on selectedPosition still being a
            // valid index.
            tvProgrammeYear.setText(this.arrProgrammeYear[selectedPosition]);
            strCarParkArray = jsonResults.getJSONArray("carpark_boxes").toString();

            if (jsonResults.has("jewel_exclusives"))
                URL_JEWEL = jsonResults.getString("jewel_exclusives");

            if (jsonResults.has("other_rewards"))
                URL_REWARDS_OTHERS = jsonResults.getString("other_rewards");

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Position 0 means the current block unless setProgrammeYear found the years in ascending
        // order. For example, with isCurrent false and selectedPosition 0, the previous block is
        // shown.
        if (isCurrent) {
            if (selectedPosition == 0)
                setPointsAccordingToProgrammeYear(strCurrentProgramme, currentRedeemVoucherValue, true);
            else
                setPointsAccordingToProgrammeYear(strPreviousProgramme, prevRedeemVoucherValue, false);
        } else {
            if (selectedPosition == 0)
                setPointsAccordingToProgrammeYear(strPreviousProgramme, prevRedeemVoucherValue, false);
            else
                setPointsAccordingToProgrammeYear(strCurrentProgramme, currentRedeemVoucherValue, true);
        }
    }

    /**
     * Turns the JSON year array into prefixed labels and attaches the picker to the year label. It
     * returns false only for exactly two entries where the second parses to a larger number than
     * the first. Every entry is expected to be an integer string.
     */
    private boolean setProgrammeYear(String strProgramme) {

        boolean isSingleYear = true;
        try {
            JSONArray JsonProgremmeYear = new JSONArray(strProgramme);
            arrProgrammeYear = new String[JsonProgremmeYear.length()];

            for (int i = 0; i < JsonProgremmeYear.length(); i++) {
                arrProgrammeYear[i] = ProgrammeYear + JsonProgremmeYear.getString(i);
            }
            //Click
            tvProgrammeYear.setOnClickListener(new TypeChoose(arrProgrammeYear));

            //let's compare the year from arrProgrammeYear

            int year = Integer.parseInt(arrProgrammeYear[0].replace(ProgrammeYear, "").trim());
            PROGRAMME_REDEEM_YEAR = "" + year;

            // Any count other than two, including one, counts as single-year order.
            if (arrProgrammeYear.length == 2) {
                int year2 = Integer.parseInt(arrProgrammeYear[1].replace(ProgrammeYear, "").trim());
                if (year2 > year)
                    isSingleYear = false;
            } else {
                isSingleYear = true;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return isSingleYear;
    }


    /**
     * Parses one year block for "without_holding_points", "total_point_expiring" and
     * "expired_date". A missing or empty value becomes "0", so a failed parse shows zero points.
     */
    private void setPointsAccordingToProgrammeYear(String strProgrammeYearPoint, int redeemValue, boolean isCurrentYear) {
        isCurrentYearChoosen = isCurrentYear;
        String strPts_WithoutHold = "";
        String strPts_IncludeHold = "";
        String strExpiredDate = "";

        try {
            JSONObject jsonObjectProgramme = new JSONObject(strProgrammeYearPoint);
            Timber.d("RedeemLog", "programme year point string > " + strProgrammeYearPoint);
            strPts_WithoutHold = jsonObjectProgramme.getString("without_holding_points");
            strPts_IncludeHold = jsonObjectProgramme.getString("total_point_expiring");
            strExpiredDate = jsonObjectProgramme.getString("expired_date");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        //pointAvailable , pointsInclusiveHolding
        if (strPts_WithoutHold == null || strPts_WithoutHold.equals("")) {
            strPts_WithoutHold = "0";
        }

        strPts_WithoutHold = strPts_WithoutHold.trim();
        // The value must be a plain integer string after trimming; grouping commas in the source
        // text would not parse.
        pointsAvailable = Integer.parseInt(strPts_WithoutHold);


        if (strPts_IncludeHold == null || strPts_IncludeHold.equals("")) {
            strPts_IncludeHold = "0";
        }
        strPts_IncludeHold = strPts_IncludeHold.trim();
        pointsInclusiveHolding = Integer.parseInt(strPts_IncludeHold);


        // Groups thousands for display. For example, 12345 becomes "12,345", giving "12,345
        // points" and "(… redeemable points)" through the localized pattern.
        DecimalFormat df = new DecimalFormat("#,###,###");
        String strTotalPoints = df.format(pointsInclusiveHolding) + " " + local.getNameLocalized("points");
        tvTotalPoints.setText(strTotalPoints);
        String text2 = String.format(local.getNameLocalized("(%s redeemable points)"), df.format(pointsAvailable));
        tvRedeemablePoints.setText(text2);
        // Restores the voucher value for the displayed year, undoing any price set by a value-tile
        // tap.
        RedeemVoucherValue = redeemValue;

        // dynamic CR record
        if (redeemValueAdapter != null) {
            if (selectedCategoryID == 1) {
                redeemValueAdapter.setUpdateList(getCarParkRedeemValueArray(strCarParkArray));
            } else {
                if (selectedCategoryID == 2)
                    redeemValueAdapter.setUpdateList(getVoucherRedeemValueArray(RedeemVoucherValue));
            }
        }

        Timber.d("RedeemLog", "point avaliable value = " + pointsAvailable + ", redeem value = " + RedeemVoucherValue);

    }
}
