/*
 * Shows the user's bookmarked items as an alphabetically sorted list, with a text search box and a
 * category filter panel. Bookmarked names come from BookmarkDataHandler and are matched against
 * the item catalogue taken from HomeActivity in onCreate. Every path (first load, search, clearing
 * the search, picking a filter) ends in loadFavList, which builds a fresh FavouriteAdapter. The
 * flag isFilterClicked tracks whether the filter panel is open. Touching the root, focusing the
 * search box or typing all close the panel through closeFilterView.
 */
package com.belnevo.fragments;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.belnevo.R;
import com.belnevo.activities.HomeActivity;
import com.belnevo.adapters.FavouriteAdapter;
import com.belnevo.adapters.SortingAdapter;
import com.belnevo.helpers.BookmarkDataHandler;
import com.belnevo.helpers.FlurryHelper;
import com.belnevo.helpers.Helpers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

import timber.log.Timber;

/**
 * class to display all the user's favourite items
 */
public class MyFavouriteFragment extends RootFragment implements SortingAdapter.ItemClickListener {

    /**
     * Reads bookmark state for search, for the full list and for the "myFav" flag; created in
     * initData, so it is null before onCreateView runs.
     */
    BookmarkDataHandler dataHandler;
    /**
     * Catalogue of item maps keyed by "name", shared with HomeActivity; loadFavList looks up
     * bookmarked names here and changes the matched maps in place.
     */
    ArrayList<HashMap<String, String>> List;
    /**
     * Passed unchanged to each FavouriteAdapter; stays "" when the no-argument constructor is
     * used.
     */
    String fromPage = "";
    /**
     * True while the filter panel is visible; the toggle and closeFilterView read it to decide
     * which style to apply.
     */
    private boolean isFilterClicked = false;
    /**
     * A second handler, used for category lookups, the first full load and removing bookmarks that
     * are no longer in the catalogue.
     */
    private BookmarkDataHandler handler;
    FavouriteAdapter favouriteAdapter;
    SortingAdapter sortingAdapter;
    /**
     * Set to 1 in initData, so the filter options lay out as a single vertical column.
     */
    int numberOfColumns;
    @BindView(R.id.txtSearch)
    EditText txtSearch;
    @BindView(R.id.btnClear)
    ImageButton btnClear;
    @BindView(R.id.lvFavourite)
    ListView lvFavourite;
    @BindView(R.id.filterView)
    LinearLayout filterView;
    @BindView(R.id.btnFilter)
    LinearLayout btnFilter;
    @BindView(R.id.txtFilter)
    TextView txtFilter;
    @BindView(R.id.iconFilter)
    ImageView iconFilter;
    @BindView(R.id.filterListView)
    RecyclerView filterListView;
    @BindView(R.id.titleBar)
    View titleBar;


    public MyFavouriteFragment() {
        // Required empty public constructor
    }

    @SuppressLint("ValidFragment")
    public MyFavouriteFragment(String fromPage) {
        this.fromPage = fromPage;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            // Keeps a reference to the activity's list rather than a copy, so later changes to it
            // are seen here. Any exception is only printed, which leaves List null.
            List = HomeActivity.List;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_my_favourite, container, false);
        ButterKnife.bind(this, view);

        // The title bar gets a top margin equal to the status bar height so it sits below the
        // status bar, since the toolbar background is transparent.
        int statusBarHeight = Helpers.getStatusBarHeight(getActivity());
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(0, statusBarHeight, 0, 0);
        titleBar.setLayoutParams(params);

        setCustomToolbarWithWhiteText(view, getString(R.string.profile_myfavourites),
                ContextCompat.getColor(getContext(), R.color.transparent));

        // Must run after ButterKnife.bind, because it fills lvFavourite and filterListView.
        initData();


        btnFilter.setOnClickListener(new filterButtonClicked());
        btnClear.setOnClickListener(new clearButtonClicked());
        txtSearch.addTextChangedListener(searchTextWatcher);
        txtSearch.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus){
                    closeFilterView();
                }
            }
        });

        // Returns true for every event, so the root consumes all touches that reach it; only
        // ACTION_DOWN closes the filter panel.
        View.OnTouchListener rootOnTouchListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()){
                    case MotionEvent.ACTION_DOWN:
                        closeFilterView();
                        break;
                }
                return true;
            }
        };

        view.setOnTouchListener(rootOnTouchListener);

        return view;
    }

    @OnClick(R.id.frameLayout)
    void rootOnClick(){
        closeFilterView();
    }

    TextWatcher searchTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // Runs before each edit, so typing always hides an open filter panel.
            closeFilterView();
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // A non-empty query searches by name using the trimmed text; an empty one, such as
            // after clearing, shows all bookmarks again.
            if(s.length() > 0){
                btnClear.setVisibility(View.VISIBLE);
                Helpers.checkConnectionAndShowAlert(getContext());
                HashMap<String,String> queryData = new HashMap<>();
                queryData.put("queryData", s.toString());
                requestSearch(s.toString().trim());
            }else if(s.length() == 0){
                btnClear.setVisibility(View.GONE);
                loadFavList(dataHandler.getAllFavList());
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    String inputText = "";

    /**
     * Shows the bookmarks whose names match the query, then logs the trimmed keyword as a
     * "My_Favourites_Search" analytics event.
     */
    private void requestSearch(String s) {

        inputText = s;

        String[] List = dataHandler.getListByName(s);

        loadFavList(List);

        HashMap<String, String> params = new HashMap<>();
        params.put("keyword", inputText);
        FlurryHelper.sendFlurryEvent("My_Favourites_Search", params);

        Timber.e("My_Favourites_Search", params.toString());
    }

    /**
     * Maps the tapped filter position to a category. For example, position 2 loads
     * handler.getListByType("dine") and logs name "dine". Position 0 or any unlisted position
     * keeps the full list and logs an empty name. The panel is then always closed and reset to its
     * unselected style.
     */
    @Override
    public void onSortingItemClick(View view, int position, String s) {

        String name = "";
        // Marks the tapped option as selected in the adapter before the list reloads.
        sortingAdapter.setSelectedIndex(position);

        String[] List = handler.getAllFavList();

        switch (position) {
            case 1://Shop
                List = handler.getListByType("shop");
                name = "shop";
                break;
            case 2://Dine
                List = handler.getListByType("dine");
                name = "dine";
                break;
            case 3://Attraction
                List = handler.getListByType("attraction");
                name = "attraction";
                break;
            case 4://Facilities_Services
                List = handler.getListByType(getString(R.string.facilities_services));
                name = getString(R.string.facilities_services);
                break;
            default://All
                break;
        }

        loadFavList(List);

        isFilterClicked = false;
        filterView.setVisibility(View.GONE);
        btnFilter.setBackground(getResources().getDrawable(R.drawable.rounded_white_background));
        txtFilter.setTextColor(getResources().getColor(R.color.black));
        iconFilter.setColorFilter(getResources().getColor(R.color.gray_AA));

        HashMap<String, String> params = new HashMap<>();
        params.put("name", name);
        FlurryHelper.sendFlurryEvent("My_Favourites_Filter", params);

        Timber.e("My_Favourites_Filter", params.toString());
    }

    /**
     * Both handlers must exist before loadFavList runs, because it calls dataHandler.isClicked and
     * handler.removeShop. The sorting labels follow the same order as the positions handled in
     * onSortingItemClick, with index 0 selected at the start.
     */
    private void initData() {
        handler = new BookmarkDataHandler(getActivity());
        dataHandler = new BookmarkDataHandler(getActivity());

        loadFavList(handler.getAllFavList());

        String[] sortingList = new String[]{
                getString(R.string.all),
                getString(R.string.Shop),
                getString(R.string.Dine),
                getString(R.string.Attraction),
                getString(R.string.facilities_services)
        };

        numberOfColumns = 1;
        sortingAdapter = new SortingAdapter(this, sortingList, 0);
        filterListView.setLayoutManager(new GridLayoutManager(getContext(), numberOfColumns));
        sortingAdapter.setClickListener(this);
        filterListView.setAdapter(sortingAdapter);

    }

    /**
     * For each bookmarked name, scans the catalogue for the first map whose "name" is equal and
     * sets its "myFav" to "1" or "0" from dataHandler.isClicked. Names with no match are removed
     * from bookmarks. For example, bookmarks ["Cafe A", "Old Shop"] with only "Cafe A" in the
     * catalogue show one row and delete "Old Shop". A null array gives an empty list. Any
     * exception is printed and the list view keeps its previous adapter.
     */
    private void loadFavList(String[] List) {
        try {
            //Add matching items into a new list; names with no match are removed from bookmarks
            ArrayList<HashMap<String, String>> MyList = new ArrayList<HashMap<String, String>>();
            HashMap<String, String> map;

            if (List != null) {

                for (int i = 0; i < List.length; i++) {

                    boolean validateItem = false;
                    for (int x = 0; x < this.List.size(); x++) {

                        if (List[i].equals(this.List.get(x).get("name"))) {

                            // This is the catalogue's own map, not a copy, so the "myFav" put
                            // below changes the shared entry as well.
                            map = this.List.get(x);

                            if (dataHandler.isClicked((this.List.get(x).get("name")))) {
                                map.put("myFav", "1");
                            } else {
                                map.put("myFav", "0");
                            }

                            MyList.add(map);
                            validateItem = true;
                            break;

                        } else {
                            validateItem = false;
                        }
                    }

                    if (!validateItem) {
                        handler.removeShop(List[i]);
                    }

                }

            }

            favouriteAdapter = new FavouriteAdapter(this, sortByAscending(MyList), fromPage);
            lvFavourite.setAdapter(favouriteAdapter);

            // Sizes the ListView to the total height of its rows, so it shows every row at once.
            Helpers.setListViewHeightBasedOnChildren(lvFavourite);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns a sorted copy and leaves the argument unchanged. It uses String.compareTo on "name",
     * which is case-sensitive, so "Banana" sorts before "apple". A map with no "name" throws a
     * NullPointerException, which loadFavList catches.
     */
    public static ArrayList<HashMap<String, String>> sortByAscending(ArrayList<HashMap<String, String>> list) {
        ArrayList<HashMap<String, String>> sortedList = new ArrayList<>(list);
        Collections.sort(sortedList, new Comparator<HashMap<String, String>>() {
            @Override
            public int compare(HashMap<String, String> Obj, HashMap<String, String> Obj1) {
                return Obj.get("name").compareTo(Obj1.get("name"));
            }
        });
        return sortedList;
    }


    /**
     * Does nothing when the panel is already closed; otherwise it hides the panel and restores the
     * white button style.
     */
    private void closeFilterView(){
        if (isFilterClicked) {
            isFilterClicked = false;
            filterView.setVisibility(View.GONE);
            btnFilter.setBackground(getResources().getDrawable(R.drawable.rounded_white_background));
            txtFilter.setTextColor(getResources().getColor(R.color.black));
            iconFilter.setColorFilter(getResources().getColor(R.color.gray_AA));
        }
    }

    /**
     * Toggles the filter panel. Opening it gives the button an orange background with white text
     * and icon, and closing it restores the white style.
     */
    private class filterButtonClicked implements android.view.View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (!isFilterClicked) {
                isFilterClicked = true;
                filterView.setVisibility(View.VISIBLE);
                btnFilter.setBackground(getResources().getDrawable(R.drawable.rounded_orange_background));
                txtFilter.setTextColor(getResources().getColor(R.color.white));
                iconFilter.setColorFilter(getResources().getColor(R.color.white));
            } else {
                isFilterClicked = false;
                filterView.setVisibility(View.GONE);
                btnFilter.setBackground(getResources().getDrawable(R.drawable.rounded_white_background));
                txtFilter.setTextColor(getResources().getColor(R.color.black));
                iconFilter.setColorFilter(getResources().getColor(R.color.gray_AA));
            }
        }
    }

    private class clearButtonClicked implements android.view.View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Setting empty text also fires onTextChanged with length 0, which hides the button
            // and reloads the full list too; the two lines below repeat that.
            txtSearch.setText("");
            btnClear.setVisibility(View.GONE);
            loadFavList(dataHandler.getAllFavList());
        }
    }


}
