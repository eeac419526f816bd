/*
 * Shows a shop or dine directory screen with two tabs: an explore list, and a promotions list that
 * is a grid on tablets. Both lists come from HomeFragment's shared lists or from locally stored
 * JSON files. The "TYPE" argument picks shop or dine data in initData, and the tab handlers pass
 * the stored file text into ListenerImplementation's callbacks, which build or reuse the cached
 * lists and switch which view is visible. Each tab has its own copy of one header, holding a
 * search box, tab buttons and terminal, area and category filters. Typed text goes to a web search
 * whose reply is matched by tag against the latest input, while the filter dialogs and the
 * category result build a "terminal:category:area" string for the explore adapter's filter.
 */
package com.evveria.fragments;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.adobe.mobile.Analytics;
import com.galterio.cagapp.R;
import com.evveria.activities.Main;
import com.evveria.adapter.ShopDinePromotionGridAapter;
import com.evveria.adapter.ShopListAdapter;
import com.evveria.adapter.SimpleListAdapter;
import com.evveria.helpers.FileReadWriteHelper;
import com.belnevo.helpers.FlurryHelper;
import com.evveria.helpers.Helpers;
import com.evveria.helpers.ShopHelper;
import com.evveria.helpers.TerminalMapHelper;
import com.evveria.views.IndexableListView;
import com.evveria.wshelper.WSHelper;
import com.evveria.wshelper.WSListener;

import in.srain.cube.views.GridViewWithHeaderAndFooter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also serves as the touch listener of the explore list and of the promotion list or grid, so a
 * press that only closes the keyboard does not open an item.
 */
public class ShopDineFragment extends RootFragment implements View.OnTouchListener {
    // region private property
    private View rootView;

    EditText txtSearch1;
    private IndexableListView listExplore;
    private GridViewWithHeaderAndFooter gridPromo;
    private ListView listPromo;
    TextView txtExplore1;
    TextView txtPromotion1;
    private TextView txtExplore;
    private TextView txtPromotion;
    /**
     * Public and static, so any class can reach the explore header's search box; it points to the
     * box of the latest created view, and onDestroyView clears it.
     */
    public static EditText txtSearch;
    ImageView img_Search1;
    private ImageView img_Search;
    private ShopListAdapter adapter;
    private ShopDinePromotionGridAapter promoListAdapter;
    ImageView imgHeader1;
    private ImageView imgHeader;
    ImageView imgCloseSearch1;
    private ImageView imgCloseSearch;
    private static final String FRAGMENT_CATEGORY = "fragCategory";
    TextView txtNoResult1;
    private TextView txtNoResult;
    TextView lblCategory1;
    private TextView lblCategory;
    TextView lblTerminal1;
    private TextView lblTerminal;
    TextView lblPublic1;
    private TextView lblPublic;
    /**
     * Category part of every filter string; "All" until a category comes back in onActivityResult.
     */
    private String strFilterCat = "All";
    /**
     * Set by makeSeletionTab; after setProperties both hold the promotion header's tab params,
     * because that call runs last, and the tab click handlers reuse these same objects.
     */
    LinearLayout.LayoutParams selectParems, unselectParems;
    private SharedPreferences pref;
    private Resources res;
    ListenerImplementation impl;
    /**
     * Starts as HomeFragment's promotion list; replaced by a list parsed from strFile only when
     * that list is empty.
     */
    private ArrayList<HashMap<String, Object>> PROMOTION;
    private ArrayList<HashMap<String, Object>> mPromoItems;
    private ArrayList<HashMap<String, Object>> mNear;
    private ArrayList<HashMap<String, Object>> mItems;
    private SimpleListAdapter adapterSmartSearch;
    private ArrayList<HashMap<String, String>> mSmartSearch;
    private static final int RETURN_SELECT_CATEGORY_VALUE = 1;
    private boolean hasCalledPoint = false;
    /**
     * True while the promotions tab is selected; the search watcher ignores typing then, and
     * ChangeSelectionToExploreTab uses it to decide whether to switch.
     */
    private boolean isOfferTab = true;
    /**
     * Used only by the search watcher, where either branch hides the no-result label unless the
     * list is empty.
     */
    private final int MIN_ITEM_COUNT = 10;

    private View listviewheader;
    /**
     * Header added to the explore list; it holds txtSearch, the explore tab buttons and the filter
     * labels whose names do not end in 1.
     */
    private View listHeader;
    /**
     * Second inflation of the same layout, used as the header of the promotion list or grid; its
     * views are the fields ending in 1.
     */
    private View listHeaderPromo;

    /**
     * Text of shop-nd.json or dine-nd.json, read once in onCreateView; both tab handlers pass it
     * to the listener as if it were a service reply.
     */
    private String strFile;
    /**
     * True for shop, false for dine; it chooses the files, hints, header images, analytics names
     * and the catType sent to the category screen.
     */
    boolean checkType;
    static String strTitle = "";

    LinearLayout tabHost;
    public TerminalMapHelper helper;

    /**
     * Set by showKeyboard and cleared by hideKeyboard or a scroll; onTouch reads it to swallow
     * item taps that only close the keyboard.
     */
    private boolean iskeyboardShowing = false;

    /**
     * Full explore list; an empty search box restores it, and search replies are matched against
     * its names.
     */
    private ArrayList<HashMap<String, Object>> EXPLORE;

    private boolean isHideTab;

    /**
     * Cleared by onTouch when a press only dismisses the keyboard, so the item click that follows
     * is ignored.
     */
    private boolean isEnableItemClick = true;

    private View stickyViewSpacer;

    /**
     * Takes the shop or dine lists from HomeFragment by reference, so the in-place sort by
     * Helpers.OrderComparator reorders HomeFragment's promotion list itself. Any type other than
     * "shop", compared without case, is treated as dine. EXPLORE may come out null, which
     * onCreateView replaces with an empty list.
     */
    private void initData(String type) {

        EXPLORE = new ArrayList<>();
        PROMOTION = new ArrayList<>();

        if (type.equalsIgnoreCase("shop")) {
            checkType = true;
            EXPLORE = HomeFragment.sShop;
            Collections.sort(HomeFragment.sShopPromo, Helpers.OrderComparator);
            PROMOTION = HomeFragment.sShopPromo;
        } else {
            checkType = false;
            EXPLORE = HomeFragment.sDine;
            Collections.sort(HomeFragment.sDinePromo, Helpers.OrderComparator);
            PROMOTION = HomeFragment.sDinePromo;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Reads beacon.json off the main thread. Only when its "results" array has at least one
        // entry is startBeacon called on the Main activity, posted back to the UI thread. A
        // missing file or bad JSON is printed and otherwise ignored.
        new Thread(new Runnable() {

            @Override
            public void run() {

                try {
                    JSONObject json = new JSONObject(FileReadWriteHelper.readAutoUpdateFile("beacon.json"));
                    JSONArray jArrayBeacon = json.getJSONArray("results");

                    if (jArrayBeacon.length() > 0) {
                        getActivity().runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                ((Main) getActivity()).startBeacon();
                            }
                        });
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The static field must not keep this destroyed view, and the activity with it.
        if (listHeader != null && txtSearch == listHeader.findViewById(R.id.txtSearch)) {
            txtSearch = null;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.activity_shopsearch_normal, container, false);
        // The carousel's tab bar is made visible each time this view is created.
        tabHost = CarouselFragment.getTabHost();
        tabHost.setVisibility(View.VISIBLE);

        pref = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
        res = getResources();
        impl = new ListenerImplementation(this.getActivity().getApplicationContext());
        pref.getString("prefMacAddress", "");
        Bundle mBundle = getArguments();
        // TYPE decides shop or dine. initData must run before setProperties and before the file
        // read below, because both read checkType.
        TYPE = mBundle.getString("TYPE");
        Log.e("TYPE", ">>>> " + TYPE);

        initData(TYPE);

        if (checkType) {
            strFile = FileReadWriteHelper.readAutoUpdateFile("shop-nd.json");
        } else {
            strFile = FileReadWriteHelper.readAutoUpdateFile("dine-nd.json");
        }

        // Keeps the explore list non-null for the size checks in the listener callbacks.
        if (EXPLORE == null) {
            EXPLORE = new ArrayList<>();
        }

        setProperties(rootView);

        // When HomeFragment has no route destinations yet, they are parsed from the local file
        // through the same callback a service reply would use.
        if (HomeFragment.mRouteDestinations.size() == 0) {
            impl.onRouteDestinationsReceived(FileReadWriteHelper.readAutoUpdateFile("route_destination-nd.json"));
        }

        // Chooses the first tab: "HomeFragmentTicker" opens Explore, and any other "From" value,
        // or none, opens Promotions. performClick runs the tab handler, which loads its list from
        // strFile.
        if (mBundle != null && mBundle.containsKey("From")) {
            if (mBundle.getString("From").equals("HomeFragmentTicker")) {
                txtExplore.performClick();
            } else {
                txtPromotion.performClick();
            }
        } else {
            txtPromotion.performClick();
        }

        // Attaches onTouch so that a press made while the keyboard is up only dismisses it.
        listExplore.setOnTouchListener(this);

        if (isTablet) {
            gridPromo.setOnTouchListener(this);
        } else {
            listPromo.setOnTouchListener(this);
        }

        // A touch on an empty part of the screen closes the keyboard when released; returning true
        // there consumes the up event.
        rootView.setFocusableInTouchMode(true);
        rootView.setOnTouchListener(new View.OnTouchListener() {

            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    hideKeyboard();
                    return true;
                }
                return false;
            }
        });

        return rootView;
    }

    /**
     * Runs on each press of the explore list or promotion view. If the keyboard is up, the press
     * only closes it: search focus is dropped, item clicks are disabled and the selector made
     * transparent so no row lights up. Otherwise clicks and the white selector come back. It
     * returns false so the list still scrolls and receives clicks.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {

        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (iskeyboardShowing) {
                hideKeyboard();
                txtSearch.clearFocus();
                isEnableItemClick = false;
                listExplore.setSelector(new ColorDrawable(Color.TRANSPARENT));
            } else {
                isEnableItemClick = true;
                listExplore.setSelector(R.drawable.list_selector_white);
            }
        }

        return false;
    }

    String TYPE;

    /**
     * Converts dp to px by density, rounding to the nearest pixel: at density 2.0 a selected phone
     * tab is (int)(45*2+0.5) = 90 px and an unselected one 80 px, while tablets use 65 and 57 dp,
     * giving 130 and 114 px. The first view becomes the taller, centred selected tab, and the
     * second sits shorter at the bottom.
     */
    private void makeSeletionTab(TextView mExplore, TextView mOffer) {
        final float scale = getResources().getDisplayMetrics().density;
        int pixSelect = (int) (45 * scale + 0.5f);
        int pixUnSelect = (int) (40 * scale + 0.5f);
        if (isTablet) {
            pixSelect = (int) (65 * scale + 0.5f);
            pixUnSelect = (int) (57 * scale + 0.5f);
        }

        // set height for 2 tabs
        selectParems = (android.widget.LinearLayout.LayoutParams) mExplore.getLayoutParams();
        selectParems.gravity = Gravity.CENTER;
        selectParems.height = pixSelect;
        mExplore.setLayoutParams(selectParems);

        unselectParems = (android.widget.LinearLayout.LayoutParams) mOffer.getLayoutParams();
        unselectParems.gravity = Gravity.BOTTOM;
        unselectParems.height = pixUnSelect;
        mOffer.setLayoutParams(unselectParems);
    }

    /**
     * Finds and wires the views of both tabs. It must run after initData, since the title, hints
     * and header images depend on checkType.
     */
    private void setProperties(View rootView) {
        isHideTab = false;

        TextView lblTopbar = (TextView) rootView.findViewById(R.id.lblTopbar);
        // strTitle is static, so it holds the title of the most recently created view.
        strTitle = (checkType) ? res.getString(R.string.Shop) : res.getString(R.string.Dine);
        lblTopbar.setText(strTitle);

        gridPromo = (GridViewWithHeaderAndFooter) rootView.findViewById(R.id.gridPromotion);

        listPromo = (ListView) rootView.findViewById(R.id.listShopPromo);

        listExplore = (IndexableListView) rootView.findViewById(R.id.listShop);

        // A view can have only one parent, so each list needs its own inflated copy of the header.
        listHeader = View.inflate(getActivity(), R.layout.shopdine_header, null);
        listHeaderPromo = View.inflate(getActivity(), R.layout.shopdine_header, null);

        imgHeader = (ImageView) listHeader.findViewById(R.id.imgShopDineHeader);
        img_Search = (ImageView) listHeader.findViewById(R.id.img_Search);

        // Tapping the magnifier focuses the search box and shows the keyboard after a short delay.
        img_Search.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                txtSearch.requestFocus();
                showKeyboard();
            }
        });

        img_Search.setColorFilter(getResources().getColor(R.color.white));

        // Overwrites the static field with this view's search box.
        txtSearch = (EditText) listHeader.findViewById(R.id.txtSearch);

        imgCloseSearch = (ImageView) listHeader.findViewById(R.id.imgCloseSearch);

        txtExplore = (TextView) listHeader.findViewById(R.id.txtShopList);
        txtPromotion = (TextView) listHeader.findViewById(R.id.txtShopOffers);
        txtNoResult = (TextView) listHeader.findViewById(R.id.txtNoResult);

        lblCategory = (TextView) listHeader.findViewById(R.id.lblCategory);
        lblTerminal = (TextView) listHeader.findViewById(R.id.lblTerminal);
        lblPublic = (TextView) listHeader.findViewById(R.id.lblPublic);

        if (isTablet) {
            imgHeader.setVisibility(View.GONE);
        } else {
            if (checkType) {
                imgHeader.setImageResource(R.drawable.header_shop);
            } else {
                imgHeader.setImageResource(R.drawable.header_dine);
            }
        }

        // Measures the header with no size limits to get its natural height before layout.
        // IndexableListView receives that height through setHeaderHeight, and the scroll listener
        // later switches it between this value and 0.
        int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);

        listHeader.measure(widthSpec, heightSpec);

        listExplore.setHeaderHeight(listHeader.getMeasuredHeight());

        if (checkType) {
            txtSearch.setHint(res.getString(R.string.hntSearchShop));
        } else {
            txtSearch.setHint(res.getString(R.string.hntSearchDine));
        }

        txtExplore.setText(res.getString(R.string.Explore));
        txtPromotion.setText(res.getString(R.string.Promotions));

        lblCategory.setText(res.getString(R.string.Category));
        lblTerminal.setText(res.getString(R.string.Terminal));
        lblPublic.setText(res.getString(R.string.Area));
        lblCategory.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                displayCategories();
            }
        });
        lblTerminal.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                displayTerminal();
            }
        });

        lblPublic.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                displayArea();
            }
        });

        makeSeletionTab(txtExplore, txtPromotion);

        imgCloseSearch.setOnClickListener(new OnCloseClicked());

        txtSearch.addTextChangedListener(searchTextWatcher);

        // getColor returns an ARGB int. For an opaque colour, toHexString gives eight digits
        // starting with "ff", and substring(2) drops the alpha, leaving "#RRGGBB".
        listExplore.setTextColor("#" + Integer.toHexString(getResources().getColor(R.color.darkPurple)).substring(2));
        listExplore.setOnItemClickListener(new OnExploreDetailClickListener());

        txtExplore.setOnClickListener(new ExploreTabClick());

        txtPromotion.setOnClickListener(new PromotionTabClick());

        listExplore.setOnScrollListener(new ONSCrolling());

        if (isTablet) {
            gridPromo.setOnItemClickListener(new OnPromoDetailClickListener());
            gridPromo.setOnScrollListener(new ONSCrolling());
        } else {
            listPromo.setOnItemClickListener(new OnPromoDetailClickListener());
            listPromo.setOnScrollListener(new ONSCrolling());
        }

        // Wires the promotion header last, so its makeSeletionTab call decides the shared tab
        // params.
        newInstanceForPromoHeader(listHeaderPromo);
    }

    /**
     * Watches the explore header's search box. Every change resets the three filter labels, since
     * search results replace any filtered list. Typing is acted on only in the explore tab:
     * non-empty text is logged, shows both close icons and sends a trimmed search, while empty
     * text restores the full EXPLORE list and hides the close icons.
     */
    TextWatcher searchTextWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            lblCategory.setText(R.string.Category);
            lblTerminal.setText(R.string.Terminal);
            lblPublic.setText(R.string.lblArea);
            if (!isOfferTab) {
                if (s.length() > 0) {
                    // The connection check and alert run before every search request.
                    Helpers.checkConnectionAndShowAlert(getActivity());
                    HashMap<String, String> map = new HashMap<>();
                    map.put("queryData", s.toString());
                    FlurryHelper.sendFlurryEvent(checkType ? "Shop Search" : "Dine Search", map);

                    imgCloseSearch1.setVisibility(View.VISIBLE);
                    imgCloseSearch.setVisibility(View.VISIBLE);

                    requestSearch(s.toString().trim());
                } else if (s.length() == 0) {
                    // Clearing inputText means a search reply still on its way no longer matches
                    // its tag and is dropped.
                    inputText = "";
                    try {
                        adapter.changedata(EXPLORE);
                        imgCloseSearch.setVisibility(View.INVISIBLE);
                        imgCloseSearch1.setVisibility(View.INVISIBLE);
                        // Both branches give the same outcome: the no-result label shows only when
                        // EXPLORE is empty. For example, 0 items shows it, while 5 or 12 items
                        // hide it.
                        if (EXPLORE.size() < MIN_ITEM_COUNT) {
                            if (EXPLORE.size() == 0) {
                                txtNoResult.setVisibility(View.VISIBLE);
                            } else {
                                txtNoResult.setVisibility(View.GONE);
                            }
                        } else {
                            txtNoResult.setVisibility(View.GONE);
                        }
                    } catch (Exception e) {
                    }
                }
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    /**
     * Wires the promotion header's copy of the views, the fields ending in 1. Searches are not run
     * from this box: when it gains focus, OnFocusChanged1 switches to the explore tab and moves
     * focus to txtSearch.
     */
    private void newInstanceForPromoHeader(View rootView) {
        imgHeader1 = (ImageView) rootView.findViewById(R.id.imgShopDineHeader);

        img_Search1 = (ImageView) rootView.findViewById(R.id.img_Search);
        img_Search1.setColorFilter(getResources().getColor(R.color.white));
        img_Search1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Only focuses the box; the focus listener then switches the tab and shows the
                // keyboard.
                txtSearch1.requestFocus();
            }
        });

        txtSearch1 = (EditText) rootView.findViewById(R.id.txtSearch);

        imgCloseSearch1 = (ImageView) rootView.findViewById(R.id.imgCloseSearch);

        txtExplore1 = (TextView) rootView.findViewById(R.id.txtShopList);
        txtPromotion1 = (TextView) rootView.findViewById(R.id.txtShopOffers);

        txtNoResult1 = (TextView) rootView.findViewById(R.id.txtNoResult);

        lblCategory1 = (TextView) rootView.findViewById(R.id.lblCategory);
        lblTerminal1 = (TextView) rootView.findViewById(R.id.lblTerminal);
        lblPublic1 = (TextView) rootView.findViewById(R.id.lblPublic);

        if (isTablet) {
            imgHeader1.setVisibility(View.GONE);
        } else {
            if (checkType) {
                imgHeader1.setImageResource(R.drawable.header_shop);
            } else {
                imgHeader1.setImageResource(R.drawable.header_dine);
            }
        }

        if (checkType) {
            txtSearch1.setHint(res.getString(R.string.hntSearchShop));
        } else {
            txtSearch1.setHint(res.getString(R.string.hntSearchDine));
        }

        txtExplore1.setText(res.getString(R.string.Explore));
        txtPromotion1.setText(res.getString(R.string.Promotions));

        lblCategory1.setText(res.getString(R.string.Category));
        lblTerminal1.setText(res.getString(R.string.Terminal));
        lblPublic1.setText(res.getString(R.string.Area));

        // These labels open the same dialogs as the explore header, and those dialogs filter the
        // explore adapter.
        lblCategory1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                displayCategories();

            }
        });
        lblTerminal1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                displayTerminal();
            }
        });

        lblPublic1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                displayArea();

            }
        });

        makeSeletionTab(txtExplore1, txtPromotion1);

        txtExplore1.setOnClickListener(new ExploreTabClick());

        txtPromotion1.setOnClickListener(new PromotionTabClick());

        imgCloseSearch1.setOnClickListener(new OnCloseClicked1());

        txtSearch1.setOnFocusChangeListener(new OnFocusChanged1());

        if (isTablet) {
            gridPromo.setOnItemClickListener(new OnPromoDetailClickListener());
            gridPromo.setOnScrollListener(new ONSCrolling());
        } else {
            listPromo.setOnItemClickListener(new OnPromoDetailClickListener());
            listPromo.setOnScrollListener(new ONSCrolling());
        }
    }

    /**
     * Receives WSHelper replies as JSON text. The tab handlers also call onShopListReceived and
     * onShopPromotionReceived directly with strFile, so those two methods handle local file
     * contents as well as service replies.
     */
    class ListenerImplementation extends WSListener {

        public ListenerImplementation(Context context) {
            super(context);
        }

        /**
         * Stores the "mac" value from the nested "results" JSON string in preferences; commit
         * writes it synchronously. Parse errors are ignored and leave the old value in place.
         */
        @Override
        public void onGetMacAddressReceived(String results) {
            super.onGetMacAddressReceived(results);
            try {
                JSONObject jResponse = new JSONObject(results);
                JSONObject jResult = new JSONObject(jResponse.getString("results"));
                String mac = jResult.getString("mac");
                SharedPreferences.Editor editor = pref.edit();
                editor.putString("prefMacAddress", mac);
                editor.commit();

            } catch (Exception e) {
            }
        }

        /**
         * Parses the text only while EXPLORE is empty, into a distinct, sorted list that is then
         * cached in EXPLORE. Later calls reuse the cache and ignore results. Afterwards it shows
         * the explore list in place of the promotion view.
         */
        @Override
        public void onShopListReceived(String results) {
            super.onShopListReceived(results);

            Log.e("onShopListReceived", "--> " + results.toString());
            try {
                mItems = new ArrayList<>();

                if (EXPLORE.size() == 0) {
                    JSONArray jArr = new JSONArray(results);
                    mItems = ShopHelper.getDistinctShopList(jArr, TYPE);
                    mItems = ShopHelper.sortShoplist(mItems);
                    EXPLORE = mItems;
                } else {
                    mItems = EXPLORE;
                }

                // show it.
                listExplore.setVisibility(View.VISIBLE);

                if (isTablet) {
                    gridPromo.setVisibility(View.GONE);
                } else {
                    listPromo.setVisibility(View.GONE);
                }

                // The adapter and header are set up only once. Removing the header first keeps it
                // from being added twice.
                if (adapter == null) {
                    adapter = new ShopListAdapter(ShopDineFragment.this, mItems);

                    listExplore.removeHeaderView(listHeader);
                    listExplore.addHeaderView(listHeader);
                    listExplore.setAdapter(adapter);
                } else {
                    adapter.changedata(mItems);
                }

                if (mItems.size() == 0) {
                    txtNoResult.setVisibility(View.VISIBLE);
                } else {
                    txtNoResult.setVisibility(View.GONE);
                }

                // isHideTab becomes true once the explore list is shown.
                isHideTab = true;

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Uses the same caching as the shop list: PROMOTION is parsed from results and sorted by
         * Helpers.OrderComparator only while it is empty. The adapter and header are attached on
         * the first call; later calls only make the promotion view visible again.
         */
        @Override
        public void onShopPromotionReceived(String results) {
            super.onShopPromotionReceived(results);
            Log.e("map", "==================== on ShopPromoRcvd: " + results);
            try {
                mPromoItems = new ArrayList<>();
                if (PROMOTION.size() == 0) {
                    mPromoItems =
                            ShopHelper.getAllShopPromotion(ShopHelper.getPromotionJSONArray(new JSONArray(results)),
                                    TYPE);
                    Collections.sort(mPromoItems, Helpers.OrderComparator);
                    PROMOTION = mPromoItems;
                } else {
                    mPromoItems = PROMOTION;
                }

                Log.d("PromoList", "" + mPromoItems.size());

                if (promoListAdapter == null) {
                    promoListAdapter = new ShopDinePromotionGridAapter(ShopDineFragment.this, mPromoItems);
                    if (isTablet) {
                        gridPromo.setVisibility(View.VISIBLE);
                        gridPromo.addHeaderView(listHeaderPromo);
                        gridPromo.setAdapter(promoListAdapter);
                    } else {
                        listPromo.setVisibility(View.VISIBLE);
                        listPromo.removeHeaderView(listHeaderPromo);
                        listPromo.addHeaderView(listHeaderPromo);
                        listPromo.setAdapter(promoListAdapter);
                    }
                } else {
                    if (isTablet) {
                        gridPromo.setVisibility(View.VISIBLE);
                    } else {
                        listPromo.setVisibility(View.VISIBLE);
                    }
                }

                if (mPromoItems.size() == 0) {
                    txtNoResult1.setVisibility(View.VISIBLE);
                } else {
                    txtNoResult1.setVisibility(View.GONE);
                }

                // Hides the explore list so that only the promotion view shows.
                listExplore.setVisibility(View.GONE);

                isHideTab = true;

            } catch (Exception e) {

                e.printStackTrace();
            }
        }

        /**
         * Takes x, y and map from the reply's "results" object and requests the nearby list at
         * that point; that reply also comes back to impl. Missing keys or bad JSON end the chain
         * without notice.
         */
        @Override
        public void onPoint1Received(String results) {
            super.onPoint1Received(results);
            try {
                JSONObject jResponse = new JSONObject(results);
                JSONObject jSelf = jResponse.getJSONObject("results");
                String x = jSelf.get("x").toString();
                String y = jSelf.get("y").toString();
                String mapId = jSelf.get("map").toString();
                WSHelper wsHealper = new WSHelper("getNearbyList");
                wsHealper.getNearbyExperience(impl, mapId, x, y, false);
            } catch (Exception e) {
            }
        }

        /**
         * Only errors from getMacAddress, getPosition and getNearbyList set isHideTab; errors from
         * other methods are ignored here.
         */
        @Override
        public void onWSError(String errorCode, String errorMsg, String errorDescription, String method) {
            if (method.equalsIgnoreCase("getMacAddress") || method.equalsIgnoreCase("getPosition")
                    || method.equalsIgnoreCase("getNearbyList")) {
                isHideTab = true;
            }
        }

        /**
         * Each reply is tagged with the search text it answers, and a reply that does not match
         * the latest inputText is stale and dropped. For example, typing "ca" then "cat" sends two
         * searches, and the reply tagged "SmartSearch#ca" is ignored once inputText is "cat".
         */
        @Override
        public void onSmartSearchReceived(String tag, String results) {
            super.onSmartSearchReceived(tag, results);

            if (!tag.equals("SmartSearch#" + inputText)) {
                return;
            }

            Log.e("onSearch", results.toString());
            ArrayList<HashMap<String, Object>> ex = new ArrayList<>();
            try {
                JSONObject jResponse = new JSONObject(results);
                JSONArray jSearchs = jResponse.getJSONArray("results");
                // Results keep the reply's order. Each result id is compared with the name of
                // every EXPLORE item, so every item with that name is added, and an id that
                // matches none adds nothing.
                for (int i = 0; i < jSearchs.length(); i++) {
                    JSONObject jObj = jSearchs.getJSONObject(i);
                    String id = jObj.getString("id");
                    for (int ii = 0; ii < EXPLORE.size(); ii++) {
                        if (id.equals(EXPLORE.get(ii).get("name").toString())) {
                            Log.e("onSearchReceived", id + " = " + EXPLORE.get(ii).get("name").toString());
                            ex.add(EXPLORE.get(ii));
                        }
                    }
                }

                Log.e("onSearch", "--> " + ex.size());
                adapter.changedata(ex);
                if (ex.size() == 0) {
                    txtNoResult.setVisibility(View.VISIBLE);
                } else {
                    txtNoResult.setVisibility(View.GONE);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onRouteDestinationsReceived(String results) {
            super.onRouteDestinationsReceived(results);

            // Parses the route destinations with ShopHelper, passing local along with the text.
            ShopHelper.getDestinationListByType(results, local);
        }
    }

    /**
     * Handles the Explore button in both headers. When the explore list is already showing, the
     * click resets the search instead, because clearing the text makes the watcher restore the
     * full list. Otherwise it logs the tab change, marks the explore tab active so the watcher
     * handles typing again, styles the explore header's tabs and shows the list built from
     * strFile.
     */
    private class ExploreTabClick implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            if (listExplore != null && listExplore.getVisibility() == View.VISIBLE) {
                Log.e("onFocusChange", "--> ExploreTabClick - list is visible");
                txtSearch.setText("");
                txtSearch.clearFocus();

                hideKeyboard();
                return;
            }

            Log.e("onFocusChange", "--> ExploreTabClick - list isn't visible");

            HashMap<String, String> map = new HashMap<>();
            map.put("value", "List");
            if (checkType) {
                FlurryHelper.sendFlurryEvent("Shop tab click", map);
            } else {
                FlurryHelper.sendFlurryEvent("Dine tab click", map);
            }

            isOfferTab = false;

            hideKeyboard();
            txtExplore.setBackgroundResource(R.drawable.my_bordering);
            // selectParems and unselectParems are the shared params objects set up by
            // makeSeletionTab.
            txtExplore.setLayoutParams(selectParems);

            txtExplore.setTextColor(Color.parseColor("#ffffff"));
            txtPromotion.setTextColor(Color.parseColor("#000000"));

            txtPromotion.setBackgroundResource(R.drawable.my_bording_white);
            txtPromotion.setLayoutParams(unselectParems);

            impl.onShopListReceived(strFile);
        }
    }

    /**
     * Returns at once if the grid is already showing. isOfferTab is set before the boxes are
     * cleared, so the setText calls below only reset the filter labels through the watcher and do
     * not reload the explore list. It then styles the promotion header's tabs and loads the
     * promotions from strFile.
     */
    private class PromotionTabClick implements View.OnClickListener {

        @Override
        public void onClick(View v) {

            if (gridPromo != null && gridPromo.getVisibility() == View.VISIBLE) {

                return;
            }

            HashMap<String, String> map = new HashMap<>();
            map.put("value", "Offers");
            if (checkType) {
                FlurryHelper.sendFlurryEvent("Shop tab click", map);
            } else {
                FlurryHelper.sendFlurryEvent("Dine tab click", map);
            }

            isOfferTab = true;

            hideKeyboard();

            txtSearch1.setText("");
            imgCloseSearch1.setVisibility(View.INVISIBLE);
            txtSearch1.clearFocus();

            txtSearch.setText("");
            imgCloseSearch.setVisibility(View.INVISIBLE);
            txtSearch.clearFocus();

            txtPromotion1.setBackgroundResource(R.drawable.my_bordering);
            txtPromotion1.setTextColor(Color.parseColor("#ffffff"));
            txtPromotion1.setLayoutParams(selectParems);

            txtExplore1.setTextColor(Color.parseColor("#000000"));

            txtExplore1.setBackgroundResource(R.drawable.my_bording_white);
            txtExplore1.setLayoutParams(unselectParems);

            impl.onShopPromotionReceived(strFile);
        }
    }

    /**
     * Position 0 is the header added in onShopListReceived, so rows start at 1, and position - 1
     * indexes the adapter's current list, which may be searched or filtered. The chosen item is
     * saved with ShopHelper.saveSimpleSelShop first, because the details fragment is created with
     * no arguments.
     */
    private class OnExploreDetailClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            if (!isEnableItemClick) {
                return;
            }

            if (position == 0) {
                return;
            }

            InputMethodManager imm = (InputMethodManager) getActivity().getApplicationContext().getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(txtSearch.getWindowToken(), 0);

            HashMap<String, Object> mInfo = (HashMap<String, Object>) adapter.getList().get(position - 1);
            ShopHelper.saveSimpleSelShop(mInfo);

            HashMap<String, String> map = new HashMap<>();
            map.put("name", mInfo.containsKey("name") ? mInfo.get("name").toString() : "");
            if (!txtSearch.getText().toString().equalsIgnoreCase("")) {
                map.put("queryData", txtSearch.getText().toString());
            }
            HashMap<String, Object> map1 = new HashMap<>();
            // These action strings are sent to Analytics.trackAction with the item name appended,
            // or with nothing appended when the item has no name.
            String s1 = (checkType) ? "shope - " : "dine - ";
            s1 += mInfo.containsKey("name") ? mInfo.get("name").toString() : "";
            map1.put("s.evar19", s1);
            map1.put("s.prop19", s1);
            Analytics.trackAction("s.event1", map1);
            if (checkType) {
                FlurryHelper.sendFlurryEvent("Shop cell click", map);
            } else {
                FlurryHelper.sendFlurryEvent("Dine cell click", map);
            }
            TerminalMapShopDetailsFragment newFragment = new TerminalMapShopDetailsFragment();
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            // The details screen goes into frmShopContainer, and addToBackStack lets Back return
            // to this list.
            transaction.replace(R.id.frmShopContainer, newFragment);
            transaction.addToBackStack(null);
            transaction.commit();

        }
    }

    private void goToiShop(final String strlink) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
        dialog.setTitle("belneVo").setMessage(getString(R.string.ISCToExternalAlertMsg))
                .setPositiveButton(getString(R.string.Yes), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        String url = strlink;
                        if (url.startsWith("http://") || url.startsWith("https://")) {
                            try {
                                Intent i = new Intent(Intent.ACTION_VIEW);
                                i.setData(Uri.parse(url));
                                Main.SHOW_BLACK_SCREEN = false;
                                startActivity(i);

                            } catch (ActivityNotFoundException e) {
                                Main.SHOW_BLACK_SCREEN = true;
                                Toast.makeText(getActivity(),
                                        "No application can handle this request. Please install a webbrowser",
                                        Toast.LENGTH_LONG).show();
                                e.printStackTrace();
                            }
                        }
                    }
                }).setNegativeButton(getString(R.string.No), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

        dialog.create().show();
    }

    /**
     * Shares isEnableItemClick with the explore list, so a press that only closed the keyboard
     * opens nothing here either.
     */
    private class OnPromoDetailClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            if (!isEnableItemClick) {
                return;
            }

            // the phone list has a header row in front of the promotions; the header opens nothing
            int pos = isTablet ? 0 : 1;
            if (position < pos) {
                return;
            }

            InputMethodManager imm = (InputMethodManager) getActivity().getApplicationContext().getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(txtSearch.getWindowToken(), 0);

            HashMap<String, Object> mInfo = (HashMap<String, Object>) promoListAdapter.getList().get(position - pos);
            HashMap<String, Object> map1 = new HashMap<>();
            String s1 = (checkType) ? "shope - " : "dine - ";
            s1 += mInfo.containsKey("name") ? mInfo.get("name").toString() : "";
            map1.put("s.evar40", s1);
            map1.put("s.prop40", s1);
            Analytics.trackAction("s.event4", map1);

            // A promotion whose integration_id equals this fixed value opens its localized "link"
            // through goToiShop and returns early, sending the FlurryHelper event only for shop.
            // Every other promotion is logged and opens PromotionDetailsFragment.
            if (mInfo.containsKey("integration_id")
                    && mInfo.get("integration_id").toString().equalsIgnoreCase("999999999")) {

                String link = mInfo.get(local.getKeyLocalized("link")).toString();

                HashMap<String, String> map = new HashMap<>();
                map.put("name", mInfo.containsKey("name") ? mInfo.get("name").toString() : "");
                map.put("shop", mInfo.containsKey("shop") ? mInfo.get("shop").toString() : "");
                if (checkType)
                    FlurryHelper.sendFlurryEvent("shop Offer Promotion Banner click", map);

                goToiShop(link);
                return;
            } else {
                HashMap<String, String> map = new HashMap<>();
                map.put("name", mInfo.containsKey("name") ? mInfo.get("name").toString() : "");
                map.put("shop", mInfo.containsKey("shop") ? mInfo.get("shop").toString() : "");
                if (checkType) {
                    FlurryHelper.sendFlurryEvent("shop Offer cell click", map);
                } else {
                    FlurryHelper.sendFlurryEvent("dine Offer cell click", map);
                }

            }

            // The selection is saved before the details fragment opens, because the fragment gets
            // no arguments.
            ShopHelper.saveSimpleSelShop(mInfo);
            PromotionDetailsFragment newFragment = new PromotionDetailsFragment();
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            transaction.replace(R.id.frmShopContainer, newFragment);
            transaction.addToBackStack(null);
            transaction.commit();
        }
    }

    /**
     * Posts the request with an 8 ms delay so it runs after the focus request just made has been
     * handled. If the fragment is detached, getActivity returns null, and the resulting exception
     * is printed.
     */
    public void showKeyboard() {
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                try {
                    InputMethodManager imm =
                            (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(txtSearch, 0);
                    iskeyboardShowing = true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 8);
    }

    /**
     * Hides the keyboard only when some view in the activity has focus; iskeyboardShowing is reset
     * only in that case.
     */
    public void hideKeyboard() {
        if (getActivity().getCurrentFocus() != null) {
            InputMethodManager inputManager =
                    (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

            inputManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
            iskeyboardShowing = false;
        }
    }

    /**
     * Clearing the text lets the watcher restore the full list and hide both close icons; the
     * pressed icon is then set to GONE.
     */
    private class OnCloseClicked implements View.OnClickListener {

        @Override
        public void onClick(View v) {

            hideKeyboard();
            txtSearch.setText("");
            txtSearch.clearFocus();
            v.setVisibility(View.GONE);

            hideKeyboard();
        }
    }

    private class OnFocusChanged implements View.OnFocusChangeListener {

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
        }
    }

    /**
     * Does the same for the promotion header's box; clearing it starts no search, because that box
     * has no text watcher.
     */
    private class OnCloseClicked1 implements View.OnClickListener {

        @Override
        public void onClick(View v) {

            hideKeyboard();
            txtSearch1.setText("");
            txtSearch1.clearFocus();
            v.setVisibility(View.GONE);

            hideKeyboard();
        }
    }

    /**
     * Moves the user from the promotion header's box to the explore header's box: it switches
     * tabs, lets the explore list's children take focus, focuses txtSearch and shows the keyboard.
     */
    private class OnFocusChanged1 implements View.OnFocusChangeListener {

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (hasFocus) {
                ChangeSelectionToExploreTab();

                listExplore.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);

                txtSearch.requestFocus();
                showKeyboard();
            }
        }
    }

    /**
     * Clicks the promotion header's Explore button, but only while promotions are showing, so that
     * filters and searches always act on the explore adapter.
     */
    private void ChangeSelectionToExploreTab() {
        if (isOfferTab) {
            txtExplore1.performClick();
        }
    }

    /**
     * Opens the category screen with this fragment as its target and request code
     * RETURN_SELECT_CATEGORY_VALUE, so the choice comes back in onActivityResult. The back stack
     * entry is named fragCategory.
     */
    public void displayCategories() {

        ShopByCategoryFragment categoryFragment = new ShopByCategoryFragment();
        categoryFragment.setTargetFragment(this, RETURN_SELECT_CATEGORY_VALUE);
        Bundle bundle = new Bundle();
        if (checkType)
            bundle.putString("catType", "shop");
        else
            bundle.putString("catType", "dine");
        categoryFragment.setArguments(bundle);

        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.replace(R.id.frmShopContainer, categoryFragment);
        transaction.addToBackStack(FRAGMENT_CATEGORY);
        transaction.commit();

        HashMap<String, Object> map1 = new HashMap<>();
        map1.put("s.evar14", "Category");
        map1.put("s.prop14", "Category");
        Analytics.trackAction("s.event23", map1);
    }

    /**
     * Builds the tail of the filter value as category:area and lets the dialog put the terminal in
     * front. For example, strFilterCat "All" and area position 1 give "All:public", and picking
     * row 2 then filters with "T2:All:public", in the same order as "groupTerminal:caption:area".
     */
    public void displayTerminal() {
        HashMap<String, Object> map1 = new HashMap<>();
        map1.put("s.evar14", "Terminal");
        map1.put("s.prop14", "Terminal");
        Analytics.trackAction("s.event23", map1);

        // Terminal Popup
        ChangeSelectionToExploreTab();
        hideKeyboard();
        String srea = getSelectedArea(seleAreaPosition);
        if (srea.equalsIgnoreCase("transit")) {
            srea = "transit";
        } else if (srea.toLowerCase().contains("public")) {
            srea = "public";
        } else {
            srea = "all";
        }
        // "groupTerminal:caption:area"
        // (Terminal,filtertype,:->category,:->region
        displayDialogFilter(lblTerminal, 1, "groupTerminal:caption:area", strFilterCat.concat(":").concat(srea));
    }

    /**
     * Here the head of the value is terminal:category, and the dialog appends the area. For
     * example, terminal position 2 and category "All" give "T2:All", and picking row 2 then
     * filters with "T2:All:transit".
     */
    public void displayArea() {
        HashMap<String, Object> map1 = new HashMap<>();
        map1.put("s.evar14", "Area");
        map1.put("s.prop14", "Area");
        Analytics.trackAction("s.event23", map1);

        // Area Popup
        ChangeSelectionToExploreTab();
        hideKeyboard();
        displayDialogFilter(lblPublic, 2, "groupTerminal:caption:area", getSelTerminal().concat(":").concat(
                strFilterCat));
    }

    /**
     * Maps the stored area position to a filter word: "transit", anything containing "public", or
     * "all".
     */
    public String getSelArea() {

        String srea = getSelectedArea(seleAreaPosition);
        if (srea.equalsIgnoreCase("transit")) {
            srea = "transit";
        } else if (srea.toLowerCase().contains("public")) {
            srea = "public";
        } else {
            srea = "all";
        }

        return srea;
    }

    /**
     * Maps the stored terminal position to "T1" through "T4"; position 0, or any unknown text,
     * gives "All". For example, position 3 gives "terminal 3" and then "T3".
     */
    public String getSelTerminal() {

        String sT = getSelectedTerminal(seleTerminalPosition);
        if (sT.equalsIgnoreCase("terminal 1")) {
            sT = "T1";
        } else if (sT.equalsIgnoreCase("terminal 2")) {
            sT = "T2";
        } else if (sT.equalsIgnoreCase("terminal 3")) {
            sT = "T3";
        } else if (sT.equalsIgnoreCase("terminal 4")) {
            sT = "T4";
        } else if (sT.equalsIgnoreCase("terminal")) {
            sT = "All";
        } else {
            sT = "All";
        }

        return sT;
    }

    /**
     * Index of the last row picked in the area dialog; the default 0 means all areas.
     */
    int seleAreaPosition = 0;

    /**
     * Index of the last row picked in the terminal dialog; the default 0 means all terminals.
     */
    int seleTerminalPosition = 0;

    /**
     * Shows a pick list of terminals from R.array.arrTerminal2 for type 1, or of areas from
     * R.array.arrArea for type 2. The picked row is stored, the label renamed, and the explore
     * adapter filtered with strMultiFilter and a value built from strFilterValue; FilterCount then
     * shows or hides the no-result label. Row meanings are fixed by index, so the string arrays
     * must keep this order.
     */
    public void displayDialogFilter(final TextView txtLabel, final int type, final String strMultiFilter,
            final String strFilterValue) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        String[] arrFilter;
        if (type == 1) {
            arrFilter = getResources().getStringArray(R.array.arrTerminal2);
        } else {
            arrFilter = getResources().getStringArray(R.array.arrArea);
        }

        final String[] finalArrFilter = arrFilter;

        builder.setItems(arrFilter, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                String selText = finalArrFilter[which];

                if (type == 1) {
                    seleTerminalPosition = which;
                    // Rows 1 to 4 filter by T1 to T4, and row 0 or any other row filters by "all".
                    if (which == 1) {
                        txtLabel.setText("Terminal 1");
                        adapter.getFilter(strMultiFilter).filter("T1:".concat(strFilterValue), new FilterCount());
                    } else if (which == 2) {
                        txtLabel.setText("Terminal 2");
                        adapter.getFilter(strMultiFilter).filter("T2:".concat(strFilterValue), new FilterCount());
                    } else if (which == 3) {
                        txtLabel.setText("Terminal 3");
                        adapter.getFilter(strMultiFilter).filter("T3:".concat(strFilterValue), new FilterCount());
                    } else if (which == 4) {
                        txtLabel.setText("Terminal 4");
                        adapter.getFilter(strMultiFilter).filter("T4:".concat(strFilterValue), new FilterCount());
                    } else {
                        txtLabel.setText(R.string.Terminal);
                        adapter.getFilter(strMultiFilter).filter("all:".concat(strFilterValue), new FilterCount());
                    }
                } else if (type == 2) {
                    seleAreaPosition = which;
                    String locStr = "";
                    String locValue = "";
                    String lbl = "";
                    // Row 1 is public, row 2 is transit and any other row is all; the area word is
                    // appended last.
                    if (which == 1) {
                        locStr = "public";// all,public,transit
                        lbl = local.getResource().getString(R.string.Public);
                    } else if (which == 2) {
                        locStr = "transit";// all,public,transit
                        lbl = local.getResource().getString(R.string.Transit);
                    } else {
                        locStr = "all";// all,public,transit
                        lbl = local.getResource().getString(R.string.Area);
                    }

                    locValue = strFilterValue.concat(":").concat(locStr);
                    txtLabel.setText(lbl);
                    adapter.getFilter(strMultiFilter).filter(locValue, new FilterCount());
                }
                // Logs the combined category, terminal and area after the new position has been
                // stored, so the event reflects this choice.
                HashMap<String, Object> map1 = new HashMap<>();
                map1.put("s.evar16", strFilterCat + " - " + getSelTerminal() + " - " + getSelArea());
                map1.put("s.prop16", strFilterCat + " - " + getSelTerminal() + " - " + getSelArea());
                Analytics.trackAction("s.event29", map1);

                dialog.dismiss();
            }
        });

        if (type == 2)
            builder.setTitle(R.string.ChooseLocation);
        else if (type == 1)
            builder.setTitle(R.string.ChooseTerminal);

        // The cancel handler does nothing; the dialog closes by itself and the current filter
        // stays.
        builder.setNegativeButton(R.string.lblCancel, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });

        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Positions other than 0, 1 and 2 keep the initial "all".
     */
    private String getSelectedArea(int position) {
        String value = "all";
        switch (position) {
            case 0:
                value = "all";
                break;
            case 1:
                value = "public";
                break;
            case 2:
                value = "transit";
                break;
        }

        return value;
    }

    /**
     * Positions outside 0 to 4 keep the initial "terminal", which getSelTerminal turns into "All".
     */
    private String getSelectedTerminal(int position) {
        String value = "terminal";
        switch (position) {
            case 0:
                value = "terminal";
                break;
            case 1:
                value = "terminal 1";
                break;
            case 2:
                value = "terminal 2";
                break;
            case 3:
                value = "terminal 3";
                break;
            case 4:
                value = "terminal 4";
                break;
        }

        return value;
    }

    /**
     * Switches to the explore tab first so the filter applies to the visible list. For the
     * category request with RESULT_OK, it stores the category code, shows its localized caption,
     * or the default label for "All", and filters by terminal:category:area. For example, terminal
     * position 3, area position 2 and category "All" give "T3:All:transit".
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ChangeSelectionToExploreTab();
        hideKeyboard();

        switch (requestCode) {
            case RETURN_SELECT_CATEGORY_VALUE:
                if (resultCode == getActivity().RESULT_OK) {

                    strFilterCat = data.getStringExtra("category");

                    String selText = data.getStringExtra(local.getKeyLocalized("category"));

                    if (strFilterCat.equalsIgnoreCase("All")) {
                        selText = local.getResource().getString(R.string.Category);
                    }

                    lblCategory.setText(selText);
                    String srea = getSelArea();
                    if (srea.equalsIgnoreCase("area"))
                        srea = "all";

                    // The adapter exists only after the explore list has been shown at least once.
                    if (adapter != null)
                        adapter.getFilter("groupTerminal:caption:area").filter(
                                getSelTerminal().concat(":").concat(strFilterCat).concat(":").concat(srea),
                                new FilterCount());

                    HashMap<String, Object> map1 = new HashMap<>();
                    map1.put("s.evar16", strFilterCat + " - " + getSelTerminal() + " - " + srea);
                    map1.put("s.prop16", strFilterCat + " - " + getSelTerminal() + " - " + srea);
                    Analytics.trackAction("s.event29", map1);
                }
        }

    }

    /**
     * Receives the number of rows left after filtering; a count of 0 shows the explore header's
     * no-result label.
     */
    private class FilterCount implements Filter.FilterListener {

        @Override
        public void onFilterComplete(int count) {
            if (count == 0) {
                txtNoResult.setVisibility(View.VISIBLE);
            } else {
                txtNoResult.setVisibility(View.GONE);
            }

        }
    }

    /**
     * Shared by the explore list and the promotion view.
     */
    private class ONSCrolling implements AbsListView.OnScrollListener {

        /**
         * Any change of scroll state closes the keyboard and drops search focus, so
         * iskeyboardShowing is false and the next press is treated as a normal tap.
         */
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            if (getActivity().getCurrentFocus() != null) {

                InputMethodManager inputManager =
                        (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

                inputManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
                iskeyboardShowing = false;
                txtSearch.clearFocus();
            }

        }

        /**
         * Tells the IndexableListView how much of its top the header takes. On phones it gets the
         * measured header height while the scrolled view's first row is visible, and 0 otherwise.
         * On tablets it gets the full height while the grid shows with its first row at the top,
         * and 0 while the grid is hidden.
         */
        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            if (isTablet) {
                if (gridPromo != null && gridPromo.isShown()) {

                    View v = gridPromo.getChildAt(0);

                    if (gridPromo.getFirstVisiblePosition() == 0) {
                        int offset = (v == null) ? 0 : v.getTop();
                        listExplore.setHeaderHeight(listHeader.getMeasuredHeight());
                    }
                } else {
                    listExplore.setHeaderHeight(0);
                }
            } else {
                if (view.getFirstVisiblePosition() == 0) {

                    View v = view.getChildAt(0);
                    int offset = (v == null) ? 0 : v.getTop();
                    listExplore.setHeaderHeight(listHeader.getMeasuredHeight());
                } else {
                    listExplore.setHeaderHeight(0);
                }
            }
        }
    }

    /**
     * Latest trimmed search text; onSmartSearchReceived accepts only the reply tagged with it.
     */
    String inputText = "";

    /**
     * Tags the WSHelper request with "SmartSearch#" followed by the text, such as
     * "SmartSearch#tea", and sends it as a shop or dine search. The reply comes back to
     * impl.onSmartSearchReceived with that tag.
     */
    private void requestSearch(String search) {
        inputText = search;
        WSHelper mWSHealper = new WSHelper("SmartSearch#" + search);
        if (checkType) {
            // shop
            mWSHealper.getSearchResultFromSearchString(impl, search, "shop");
        } else {
            // dine
            mWSHealper.getSearchResultFromSearchString(impl, search, "dine");
        }
    }

}
