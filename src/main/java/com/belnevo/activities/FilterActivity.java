/*
 * Shows a filter screen where the user picks locations, categories and an area, starting from
 * choices passed in the intent and finishing with those choices saved to shared preferences. The
 * "from" extra decides which sections appear and which JSON file fills the category list. Each
 * choice is a DataStatus whose selected flag lives in lists shared by the checkbox adapters, the
 * Clear and Apply handlers and the segment listener. On Apply the selected items are joined by
 * type into comma-separated strings, stored as JSON, sent as an analytics event, and the activity
 * finishes. The activity registers with EventBus in onCreate and unregisters in onDestroy, and
 * String events toggle the Public and Transit buttons.
 */
package com.belnevo.activities;

import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lanletor.LanleTorFragment;
import com.google.gson.Gson;
import com.belnevo.PrefDB;
import com.belnevo.R;
import com.belnevo.adapters.CheckboxViewAdapter;
import com.belnevo.helpers.FileReadWriteHelper;
import com.belnevo.helpers.FlurryHelper;
import com.belnevo.helpers.Helpers;
import com.belnevo.model.DataStatus;
import com.belnevo.views.SegmentedGroup;

import java.util.ArrayList;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

public class FilterActivity extends RootActivity  {

    public static final String FILTER_AREA = "FILTER_AREA";
    /**
     * Names of the files read through FileReadWriteHelper.readAutoUpdateFile to build the category
     * list for shop and dine screens.
     */
    public static final String DINE_CATEGORY = "dine_category.json";
    public static final String SHOP_CATEGORY = "shop_category.json";

    /**
     * Filled on Apply with the location, category and area lists, in that order, before the
     * selected items are picked out.
     */
    ArrayList<DataStatus> filterItemList = new ArrayList<>();
    ArrayList<DataStatus> categoryList = new ArrayList<>();
    ArrayList<DataStatus> locationList = new ArrayList<>();
    /**
     * Entries of type "area": setArea adds one, and each segment change deselects all existing
     * entries and appends one more.
     */
    ArrayList<DataStatus> areaList = new ArrayList<>();
    PrefDB prefDB;
    /**
     * cbLocationAdapter is only created when the location section is shown; cbCategoryAdapter only
     * when categories are loaded.
     */
    CheckboxViewAdapter cbCategoryAdapter, cbLocationAdapter;
    /**
     * Taken from the "from" extra; it picks the visible sections and is sent as page_name in the
     * analytics event.
     */
    private String typeOfFilter;

    @BindView(R.id.titleBar) View titleBar;
    @BindView(R.id.toolbar) Toolbar toolbar;
    @BindView(R.id.title) TextView textView;
    @BindView(R.id.layoutLocation) LinearLayout layoutLocation;
    @BindView(R.id.lvLocation) ListView lvLocation;
    @BindView(R.id.lvCategory) ListView lvCategory;
    @BindView(R.id.segmentedArea) SegmentedGroup segmentedArea;
    @BindView(R.id.btnAll) RadioButton btnAll;
    @BindView(R.id.btnPublic) RadioButton btnPublic;
    @BindView(R.id.btnTransit) RadioButton btnTransit;
    @BindView(R.id.btnApply) Button btnApply;
    @BindView(R.id.clear_all) TextView btnClear;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filter);
        EventBus.getDefault().register(this);
        ButterKnife.bind(this);

        prefDB = new PrefDB(this);
        // Pads the title bar by the status bar height so its content sits below the status bar.
        int height = Helpers.getStatusBarHeight(this);
        titleBar.setPadding(0, height, 0, 0);

        toolbar.setBackgroundColor(getResources().getColor(R.color.blue));
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);

        // Set toolbar title/app title
        textView.setText(local.getNameLocalized("FILTER"));
        textView.setTextColor(getResources().getColor(R.color.white));
        toolbar.setNavigationIcon(R.drawable.ic_back_white);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Timber.d("Tester", "back press");
                // Resets this static flag on LanleTorFragment before leaving the screen.
                LanleTorFragment.isOnRouteChooserView = false;
                FilterActivity.this.onBackPressed();
            }
        });

        // setLayoutDirection exists only from API 17, hence the guard; it keeps the screen
        // left-to-right in any locale.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            Window window = getWindow();
            View decorView = window.getDecorView();
            //set layout direction to LTR
            decorView.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        }

        // The map may be absent, and so may any of its keys; each missing value stays "", so
        // nothing is preselected. Values are comma-joined titles, the same form getFilterKeywords
        // produces.
        HashMap<String, String> filterKeywordList = (HashMap<String, String>) getIntent().getSerializableExtra("filterKeywordList");
        String filterLocation = "";
        String filterCategory = "";
        String filterArea = "";

        if(filterKeywordList != null) {
            if (filterKeywordList.get("location") != null) {
                filterLocation = filterKeywordList.get("location");
            }

            if (filterKeywordList.get("category") != null) {
                filterCategory = filterKeywordList.get("category");
            }

            if (filterKeywordList.get("area") != null) {
                filterArea = filterKeywordList.get("area");
            }
        }

        // The intent must carry a "from" string, since it is dereferenced straight away.
        typeOfFilter = getIntent().getExtras().getString("from");
        Timber.d("Tester : type of filter view = " + typeOfFilter);

        // This test is separate from the category chain below, so "jewel_shop" would hide location
        // and area and still load shop categories.
        if (typeOfFilter.contains("jewel")) {
            hideLocationLayout();
        } else {
            setLocation(filterLocation);
            setArea(filterArea);
        }

        if (typeOfFilter.contains("shop")) {
            setCategory(SHOP_CATEGORY, filterCategory);
        } else if (typeOfFilter.contains("dine")) {
            setCategory(DINE_CATEGORY, filterCategory);
        } else if (typeOfFilter.equals("promos")) {

            // Promos use two fixed categories whose title and display name are the same.
            categoryList.add(new DataStatus("Shop", "Shop", "category"));
            categoryList.add(new DataStatus("Dining", "Dining", "category"));

            cbCategoryAdapter = new CheckboxViewAdapter(getApplicationContext(), categoryList);
            lvCategory.setAdapter(cbCategoryAdapter);
            Helpers.setListViewHeightBasedOnChildren(lvCategory);

        } else if (typeOfFilter.equals("events")) {
            hideCategoryLayout();
        }

        // Clear deselects every checkbox and puts the area back to All, without closing the
        // screen.
        btnClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // For a jewel screen locationList is empty, so this body never runs. That matters
                // because cbLocationAdapter is only set by setLocation.
                for (DataStatus tmplocation : locationList) {
                    tmplocation.setSelected(false);
                    cbLocationAdapter.notifyDataSetChanged();
                }

                for (DataStatus tmpcategory : categoryList) {
                    tmpcategory.setSelected(false);
                    cbCategoryAdapter.notifyDataSetChanged();
                }

                // Checking btnAll can fire checkedChanged, which appends an All entry. The loop
                // runs afterwards, so that entry ends up selected and every other area entry
                // deselected.
                segmentedArea.check(R.id.btnAll);
                for (DataStatus tmpArea : areaList) {
                    if (tmpArea.getTitle().equals("All"))
                         tmpArea.setSelected(true);
                    else tmpArea.setSelected(false);
                }
            }
        });

        btnApply.setOnClickListener(new applyButtonClicked());
        // Attached after setArea has called check(), so the initial selection made there does not
        // go through this listener.
        segmentedArea.setOnCheckedChangeListener(new checkedChanged(filterArea));

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Any String posted on EventBus arrives here. "JEWEL_SELECT", matched ignoring case, disables
     * Public and Transit; any other string enables them again.
     */
    @Subscribe
    public void onEvent(java.lang.String data){
        if(data.equalsIgnoreCase("JEWEL_SELECT")){
            btnPublic.setEnabled(false);
            btnTransit.setEnabled(false);
        }else{
            btnPublic.setEnabled(true);
            btnTransit.setEnabled(true);
        }
    }

    /**
     * Keeps areaList in step with the segment buttons, using the area string the screen was opened
     * with to decide whether to mark the new entry selected.
     */
    private class checkedChanged implements RadioGroup.OnCheckedChangeListener {

        String areaCheckList;

        public checkedChanged(String areaCheckList) {
            this.areaCheckList = areaCheckList;
        }

        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {

            for (DataStatus tmpArea : areaList) {
                tmpArea.setSelected(false);
            }

            // RadioGroup reports -1 when no button is checked; then the entries stay deselected
            // and none is appended.
            if (checkedId != -1) {
                Timber.e("Segment ID: " + ((RadioButton)findViewById(checkedId)).getText().toString());

                if (checkedId == R.id.btnPublic) {
                    DataStatus tmpPublic = new DataStatus("Public", local.getNameLocalized("Public"), true, "area");
                    // Matching is by substring: an initial value of "Public,Transit" marks both a
                    // new Public and a new Transit entry selected.
                    if (areaCheckList.contains(tmpPublic.getTitle()) && areaCheckList != "") {
                        tmpPublic.setSelected(true);
                    }
                    areaList.add(tmpPublic);
                } else if (checkedId == R.id.btnTransit) {
                    DataStatus tmpTransit = new DataStatus("Transit", local.getNameLocalized("Transit"), true, "area");
                    if (areaCheckList.contains(tmpTransit.getTitle()) && areaCheckList != "") {
                        tmpTransit.setSelected(true);
                    }
                    areaList.add(tmpTransit);

                } else {
                    DataStatus tmpAll = new DataStatus("All", local.getNameLocalized("All"), true, "area");
                    if (areaCheckList.contains(tmpAll.getTitle()) && areaCheckList != "") {
                        tmpAll.setSelected(true);
                    }
                    areaList.add(tmpAll);
                }
            }
        }
    }

    private class applyButtonClicked implements View.OnClickListener {
        @Override
        public void onClick(View view) {

            // Within each type the joined string follows list order, because getFilterKeywords
            // appends titles in the order they occur here.
            filterItemList.addAll(locationList);
            filterItemList.addAll(categoryList);
            filterItemList.addAll(areaList);

            HashMap<String, String> filterKeywords = getFilterKeywordList(filterItemList);

            SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            SharedPreferences.Editor editor = sharedPrefs.edit();
            // Stored as a JSON object with the keys location, category and area. commit() writes
            // synchronously, so the value is saved before finish() runs.
            editor.putString("filterKeywordList", new Gson().toJson(filterKeywords));
            editor.commit();

            Timber.d("Tester : filter KeywordList = " + filterKeywords.toString());

            HashMap<String, String> params = new HashMap<>();
            // These are never null: getFilterKeywords always puts all three keys, using "" when
            // nothing of a type is selected.
            params.put("location", filterKeywords.get("location"));
            params.put("category", filterKeywords.get("category"));
            params.put("area", filterKeywords.get("area"));
            params.put("page_name", typeOfFilter);
            FlurryHelper.sendFlurryEvent("Filter_Clicked", params);

            finish();

        }
    }

    /**
     * Used for jewel screens; hides the divider together with the location and area sections.
     */
    private void hideLocationLayout() {

        View divider = findViewById(R.id.categoryDivider);
        divider.setVisibility(View.GONE);

        LinearLayout llLocation = (LinearLayout) findViewById(R.id.layoutLocation);
        llLocation.setVisibility(View.GONE);

        LinearLayout llArea = (LinearLayout) findViewById(R.id.layoutArea);
        llArea.setVisibility(View.GONE);

    }

    /**
     * Used for events screens; hides the divider and the category section.
     */
    private void hideCategoryLayout() {
        View divider = findViewById(R.id.categoryDivider);
        divider.setVisibility(View.GONE);

        LinearLayout llCategory = (LinearLayout) findViewById(R.id.layout_category);
        llCategory.setVisibility(View.GONE);
    }

    /**
     * Builds a category item from each object's "name" and "name_zh". An item is preselected only
     * when its name exactly equals one comma-split entry, so "Bags,Toys" selects "Toys" but not
     * "Toy". On a JSONException the items parsed so far are kept and the adapter is still set.
     */
    private void setCategory(String str, String strCheckList) {

        String jsonString = FileReadWriteHelper.readAutoUpdateFile(str);
        JSONArray array = null;
        try {
            array = new JSONArray(jsonString);
            for (int i=0; i<array.length(); i++) {
                JSONObject jsonObject = array.getJSONObject(i);

                DataStatus tmpCategory = new DataStatus(jsonObject.get("name").toString(), jsonObject.get("name_zh").toString(), "category");

                String[] array1 = strCheckList.split(",");
                for (int j=0; j<array1.length; j++) {
                    if (array1[j].equals(tmpCategory.getTitle()) && strCheckList != "")
                        tmpCategory.setSelected(true);
                }

                categoryList.add(tmpCategory);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        cbCategoryAdapter = new CheckboxViewAdapter(this, categoryList);
        lvCategory.setAdapter(cbCategoryAdapter);
        Helpers.setListViewHeightBasedOnChildren(lvCategory);
    }

    /**
     * Reads location.json and keeps the raw "name" as the title, which is what gets saved and
     * matched. The display text is that name localized.
     */
    private void setLocation(String strCheckList) {

        String jsonString = FileReadWriteHelper.readAutoUpdateFile("location.json");
        JSONArray array = null;
        try {
            array = new JSONArray(jsonString);
            for (int i=0; i<array.length(); i++) {
                JSONObject jsonObject = array.getJSONObject(i);

                DataStatus tmpLocation = new DataStatus(jsonObject.get("name").toString(), local.getNameLocalized(jsonObject.get("name").toString()), "location");
                // Unlike categories, this uses substring matching, so a title "A" counts as chosen
                // when the list holds "AB".
                if (strCheckList.contains(tmpLocation.getTitle()) && strCheckList != "") tmpLocation.setSelected(true);

                locationList.add(tmpLocation);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The location adapter also receives the area segment group, unlike the category adapters.
        cbLocationAdapter = new CheckboxViewAdapter(this, locationList, segmentedArea);
        lvLocation.setAdapter(cbLocationAdapter);
        Helpers.setListViewHeightBasedOnChildren(lvLocation);
    }

    /**
     * Checks Public or Transit when the saved value is exactly that word; any other value,
     * including "" or null, checks All. In onCreate areaList is still empty, so contains() is
     * false and the new entry is always appended.
     */
    private void setArea(String filterArea) {

        if (filterArea != null) {
            Timber.d("Tester : filterArea in filter view = " + filterArea);

            // A joined value such as "Public,Transit" matches neither case and falls to All.
            switch (filterArea) {
                case "Public":
                    DataStatus tmpPublic = new DataStatus("Public", local.getNameLocalized("Public"), true, "area");
                    if (areaList.contains(tmpPublic) && filterArea != "")
                        tmpPublic.setSelected(true);
                    else areaList.add(tmpPublic);
                    segmentedArea.check(R.id.btnPublic);
                    break;

                case "Transit":
                    DataStatus tmpTransit = new DataStatus("Transit", local.getNameLocalized("Transit"), true, "area");
                    if (areaList.contains(tmpTransit) && filterArea != "")
                        tmpTransit.setSelected(true);
                    else areaList.add(tmpTransit);
                    segmentedArea.check(R.id.btnTransit);
                    break;

                default:
                    segmentedArea.check(R.id.btnAll);

                    DataStatus tmpAll = new DataStatus("All", local.getNameLocalized("All"), true, "area");
                    if (areaList.contains(tmpAll) && filterArea != "")
                        tmpAll.setSelected(true);
                    else areaList.add(tmpAll);
                    break;
            }
        } else {
            segmentedArea.check(R.id.btnAll);

            DataStatus tmpAll = new DataStatus("All", local.getNameLocalized("All"), true, "area");
            if (areaList.contains(tmpAll) && filterArea != "")
                tmpAll.setSelected(true);
            else areaList.add(tmpAll);
        }
    }

    /**
     * Marks every item selected in place and returns the same list.
     */
    private ArrayList<DataStatus> setSelected(ArrayList<DataStatus> itemList) {
        for (DataStatus checkedStatus : itemList) {
            checkedStatus.setSelected(true);
        }
        return itemList;
    }

    /**
     * Clears the selected flag on every item in place and returns the same list.
     */
    private ArrayList<DataStatus> removeSelected(ArrayList<DataStatus> itemList) {
        for (DataStatus checkedStatus : itemList) {
            checkedStatus.setSelected(false);
        }
        return itemList;
    }

    /**
     * Returns the selected state of the first item titled "JEWEL", ignoring case, or false when no
     * such item exists.
     */
    private boolean isJewelSelected(ArrayList<DataStatus> itemlist) {
        for (DataStatus checkedStatus : itemlist) {
            if (checkedStatus.getTitle().equalsIgnoreCase("JEWEL")) {
                return checkedStatus.isSelected();
            }
        }
        return false;
    }

    /**
     * Keeps only the selected items, then groups them by type.
     */
    private HashMap<String, String> getFilterKeywordList(ArrayList<DataStatus> itemList) {
        ArrayList<DataStatus> save = new ArrayList<>();

        for (DataStatus tmpKeyword : itemList) {
            if (tmpKeyword.isSelected()) save.add(tmpKeyword);
        }

        return getFilterKeywords(save);
    }

    /**
     * Joins selected titles per type with commas and ignores other types; all three keys are
     * always present. For example, selected locations A and B with no category or area give
     * location "A,B", category "" and area "".
     */
    private HashMap<String, String> getFilterKeywords(ArrayList<DataStatus> filterKeywords) {

        HashMap<String, String> filters = new HashMap<String, String>();
        String filterLocation = "";
        String filterCategory = "";
        String filterArea = "";

        for (DataStatus keyword : filterKeywords) {
            String filterType = keyword.getType();

            switch (filterType) {
                case "location":
                    if (filterLocation.equals("")) {
                        filterLocation += keyword.getTitle();
                    } else
                        filterLocation += "," + keyword.getTitle();
                    break;

                case "category":
                    if (filterCategory.equals("")) {
                        filterCategory += keyword.getTitle();
                    } else
                        filterCategory += "," + keyword.getTitle();
                    break;

                case "area":
                    if (filterArea.equals("")) {
                        filterArea += keyword.getTitle();
                    } else
                        filterArea += "," + keyword.getTitle();
                    break;

                default:
                    break;
            }
        }

        filters.put("location", filterLocation);
        filters.put("category", filterCategory);
        filters.put("area", filterArea);

        return filters;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
