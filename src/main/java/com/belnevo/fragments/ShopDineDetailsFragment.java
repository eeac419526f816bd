/*
 * Shows the detail page for one shop or dining outlet, held as a string map, with its locations,
 * open status, promotions, favourite toggle and share action. onCreateView parses the item's
 * location JSON into a list of rows, sends analytics, fills the views through setData and
 * setStatus, and wires the buttons. The item and the two caller strings must be set by a
 * constructor, or restored in onCreate, before that runs. A location tracker started in onStart
 * and stopped in onStop calls setStatus again whenever the reported building changes. When
 * point-of-interest data loads, a route is requested for each location row. The route presenter's
 * callbacks then write duration and distance back into those rows, using two static counters that
 * pair each estimate with the destination texts in the order they were collected.
 */
package com.belnevo.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationListener;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.lanletor.LanleTorFragment;
import com.lanletor.helpers.RouteInfoPresenter;
import com.github.mmin18.widget.RealtimeBlurView;
import com.belnevo.R;
import com.belnevo.adapters.ShopLocationAdapter;
import com.belnevo.helpers.AdobeHelper;
import com.belnevo.helpers.BookmarkDataHandler;
import com.belnevo.helpers.FlurryHelper;
import com.belnevo.helpers.Helpers;
import com.belnevo.helpers.LocalizationHelper;
import com.belnevo.helpers.Prefs;
import com.belnevo.helpers.ShopHelper;
import com.belnevo.helpers.SocialShareHelper;
import com.belnevo.smartsearch.MyLocationTracker;
import com.belnevo.views.SelectableRoundedImageView;
import com.fenrelio.sdk.directions.RoutePlan;
import com.fenrelio.sdk.location.FusedLocationProviderApi;
import com.fenrelio.sdk.meta.MetaFeature;
import com.fenrelio.sdk.meta.MetaLoader;
import com.fenrelio.sdk.meta.MetaQuery;
import com.fenrelio.sdk.meta.MetaQueryResult;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import timber.log.Timber;

/**
 * Purpose : On click of Dine or Shop, shows the details page
 * atype : common for both retail and dine
 */

public class ShopDineDetailsFragment extends RootFragment implements ShopLocationAdapter.ItemClickListener, MetaLoader.LoadListener, RouteInfoPresenter.View {

    ShopLocationAdapter shopLocationAdapter;
    BookmarkDataHandler dataHandler;
    SocialShareHelper socialShareHelper;
    String linkToShare;
    /**
     * Sentinel meaning no building is known yet; setStatus treats this exact value as the case
     * that shows the static location text instead of the open status.
     */
    private String building = "no-building";
    /**
     * Attribute map of the shown outlet, read through keys such as name, type, location, promos
     * and img; setStatus writes openStatus into it, so a caller holding the same map object sees
     * that change.
     */
    HashMap<String, String> item;
    ArrayList<HashMap<String, String>> promotionsList;
    public static final String TAG = "shopDineDetailsFragment";
    JSONArray locationArr = null; //Used to process location data
    /**
     * One map per outlet location, built from locationArr; after onCreateView it is never null,
     * because a failed parse is replaced by an empty list, and the route callbacks add duration
     * and distance entries to its rows.
     */
    ArrayList<HashMap<String, String>> locationList;
    private MyLocationTracker myLocationTracker;
    String from, fromPage;
    private RouteInfoPresenter presenter;
    /**
     * Static, so shared by every instance of this fragment; onCreateView resets both to zero, and
     * each counts the route callbacks of its kind to pick the matching entry in KEY_LOCAL_REF.
     */
    private static int durationCount, distanceCount;
    /**
     * Distinct destination texts in the order the route presenter reported them; the nth travel
     * time or distance is written to the row named by the nth entry.
     */
    private static ArrayList<String> KEY_LOCAL_REF;
    private LocalizationHelper localizationHelper;

    @BindView(R.id.appBar)
    AppBarLayout appBar;
    @BindView(R.id.blurView)
    RealtimeBlurView blurView;
    @BindView(R.id.headerImageView)
    ImageView headerImageView;
    @BindView(R.id.btnShare)
    FloatingActionButton btnShare;
    @BindView(R.id.btnFav)
    FloatingActionButton btnFav;
    @BindView(R.id.txtStatus)
    TextView txtStatus;
    @BindView(R.id.shopIcon)
    ImageView shopIcon;
    @BindView(R.id.txtTitle)
    TextView txtTitle;
    @BindView(R.id.txtDistance)
    TextView txtDistance;
    @BindView(R.id.txtTravellingTime)
    TextView txtTravellingTime;
    @BindView(R.id.layoutCategory)
    LinearLayout layoutCategory;
    @BindView(R.id.txtHalal)
    TextView txtHalal;
    @BindView(R.id.txtVege)
    TextView txtVege;
    @BindView(R.id.txtDescription)
    TextView txtDescription;
    @BindView(R.id.containerLocations)
    LinearLayout containerLocations;
    @BindView(R.id.txtShowMore)
    TextView txtShowMore;
    @BindView(R.id.shopLocationView)
    RecyclerView shopLocationView;
    @BindView(R.id.layoutPromotions)
    LinearLayout layoutPromotions;
    @BindView(R.id.containerPromotions)
    LinearLayout containerPromotions;
    @BindView(R.id.titleBar)
    View titleBar;
    @BindView(R.id.toolbarView)
    Toolbar toolbarView;

    @BindView(R.id.locationView)
    TextView locationView;
    @BindView(R.id.currentLocationView)
    LinearLayout currentLocationView;

    /**
     * Used when the framework re-creates the fragment; item, from and fromPage are then filled
     * from the saved bundle in onCreate.
     */
    public ShopDineDetailsFragment() {

    }

    /**
     * onCreateView reads item, from and fromPage, so these constructors give a usable
     * instance; the no-argument one leaves them null unless they are restored from saved state.
     */
    @SuppressLint("ValidFragment")
    public ShopDineDetailsFragment(HashMap<String, String> item, String fromPage) {
        this.item = item;
        this.from = "";
        this.fromPage = fromPage;
    }

    @SuppressLint("ValidFragment")
    public ShopDineDetailsFragment(HashMap<String, String> item, String from, String fromPage) {
        this.item = item;
        this.from = from;
        this.fromPage = fromPage;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saves the constructor arguments so a re-created instance can restore them in onCreate;
        // item is stored as a Serializable HashMap.
        super.onSaveInstanceState(outState);
        outState.putSerializable("item", item);
        outState.putString("from", from);
        outState.putString("fromPage", fromPage);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores only when no constructor supplied the item, so a freshly built instance keeps
        // its arguments while one made through the empty constructor gets them back from the
        // bundle.
        if (savedInstanceState != null && item == null) {
            item = (HashMap<String, String>) savedInstanceState.getSerializable("item");
            from = savedInstanceState.getString("from");
            fromPage = savedInstanceState.getString("fromPage");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_shop_dine_details, container, false);
        // Binding must happen before any of the annotated views below are touched.
        ButterKnife.bind(this, view);

        localizationHelper = new LocalizationHelper(getActivity());

        int statusBarHeight = Helpers.getStatusBarHeight(getActivity());
        FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        // Pushes the title bar below the status bar; the toolbar is grown by the same height plus
        // 50dp so its content stays clear of it.
        param.setMargins(0, statusBarHeight, 0, 0);
        titleBar.setLayoutParams(param);

        ViewGroup.LayoutParams toolbarViewParams = toolbarView.getLayoutParams();
        toolbarViewParams.height = statusBarHeight + Helpers.convertDpToPixel(50);
        toolbarView.setLayoutParams(toolbarViewParams);
        setCustomToolbarWithWhiteText(view, local.getNameLocalized(""), ContextCompat.getColor(getContext(), R.color.transparent));

        appBar.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // With the bar at the top of its parent, its Y runs from 0 toward minus the scroll
                // range as it collapses, so with a 300 px range and Y of -150 the ratio is -0.5
                // and the blur alpha 0.5; expanded gives 0, fully collapsed 1.
                float ratio = appBarLayout.getY() / appBar.getTotalScrollRange();
                blurView.setAlpha(ratio * -1);
            }
        });

        //to hide keyboard, if open
        Helpers.hideKeyboard(getActivity());

        // The check is only made from Android 6.0 up, where location access is granted at run
        // time.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Helpers.checkLocationPermission(getContext(), getActivity());
        }

        /**************** process the location data *********************/
        try {
            // Any exception while parsing leaves locationList null and is only logged; the null
            // branch below then puts an empty list in its place.
            locationArr = new JSONArray(item.get("location"));
            locationList = ShopHelper.getShopLocationList(locationArr, item);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        /****************************************************************/

        String shopOrDine = "";
        // from must be non-null here; the two-argument constructor sets it to an empty string,
        // which counts as Shop.
        if (from.equalsIgnoreCase("dine")) {
            shopOrDine = "Dine";
        } else {
            shopOrDine = "Shop";
        }
        String from_page = "Shop";
        // The analytics source page is Search or Map when fromPage names one of them, ignoring
        // case, and otherwise Dine or Shop; for example, fromPage MapView does not equal Map, so a
        // shop page reports Shop.
        if (fromPage.equalsIgnoreCase("Search"))
            from_page = "Search";
        else if (fromPage.equalsIgnoreCase("Map"))
            from_page = "Map";
        else
            from_page = shopOrDine;

        if (locationList != null) {
            AdobeHelper.AddShopDetailsJewelAA(item.get("name"), setLocationData(locationList));
            if (fromPage.equalsIgnoreCase("MapView"))
                AdobeHelper.ViewMapLocation(setLocationData(locationList));
        } else {
            AdobeHelper.AddShopDetailsJewelAA(item.get("name"), "location is not found");
            locationList = new ArrayList<>();
        }
        AdobeHelper.AddStateActionAA(shopOrDine + "Detail", shopOrDine, fromPage + ":Detail", from_page);

        // setStatus runs only when the reported building differs from the one last stored in the
        // building field, not on every location fix.
        myLocationTracker = new MyLocationTracker("shopDineFragment") {

            @Override
            public void onLocationChanged(Location location) {
                super.onLocationChanged(location);
                if (!myLocationTracker.getBuilding().equals(ShopDineDetailsFragment.this.building)) {
                    ShopDineDetailsFragment.this.building = myLocationTracker.getBuilding();
                    setStatus(ShopDineDetailsFragment.this.building);
                }
            }
        };

        // On a first render building still holds no-building, so the static location text shows
        // until the tracker reports a building.
        setStatus(building); //sets the location view

        // setData reads locationList, which the branch above has made non-null.
        setData();
        // The counters and destination list are cleared here; in this fragment routes are
        // requested only from onLoaded, which comes later.
        durationCount = 0;
        distanceCount = 0;
        KEY_LOCAL_REF = new ArrayList<>();

        dataHandler = new BookmarkDataHandler(getActivity());
        dataHandler.getWritableDatabase();
        socialShareHelper = new SocialShareHelper(getActivity());

        //sets the fav/unfav icon while loading the view
        if (dataHandler.isInDataBase(item.get("name")))
            btnFav.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.ic_fav_pink));
        else
            btnFav.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.ic_fav_gray));

        btnFav.setOnClickListener(new OnFavClicked());
        btnShare.setOnClickListener(new OnShareClicked(item.get("name")));
        txtShowMore.setOnClickListener(new onShowMoreClicked());
        return view;
    }

    /**
     * Chooses between two displays: with no building known it shows the static location string
     * built from locationArr; otherwise it shows the open status of the first location row only,
     * mapping Open, Closing and Closed to openStatus 1, 2 and 3 with green, yellow and red dots.
     * With a known building but no rows, only the static text is hidden.
     */
    private void setStatus(String building) {
        if (building.equals("no-building")) {
            locationView.setText(ShopHelper.getShopLocationString(locationArr, context));
            locationView.setVisibility(View.VISIBLE);
            currentLocationView.setVisibility(View.GONE);
        } else {
            locationView.setVisibility(View.GONE);

            if (locationList.size() > 0) {
                String status = ShopHelper.getShopOpenHourStatus(locationList.get(0));
                switch (status) {
                    case "Open":
                        item.put("openStatus", "1");
                        txtStatus.setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(R.drawable.ic_dot_green), null, null, null);
                        break;
                    case "Closing":
                        item.put("openStatus", "2");
                        txtStatus.setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(R.drawable.ic_dot_yellow), null, null, null);
                        break;
                    case "Closed":
                        item.put("openStatus", "3");
                        txtStatus.setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(R.drawable.ic_dot_red), null, null, null);
                        break;
                    // Uses openStatus 1 and a green dot, like Open, so an unrecognised status
                    // reads as open.
                    default:
                        // unknown status: show the opening hours instead
                        status = locationList.get(0).get(localizationHelper.getKeyLocalized("hours"));
                        item.put("openStatus", "1");
                        txtStatus.setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(R.drawable.ic_dot_green), null, null, null);
                        break;
                }

                // status, which may be the hours text from the default branch, goes through the
                // localizer before it is shown.
                txtStatus.setText(localizationHelper.getNameLocalized(status));
                currentLocationView.setVisibility(View.VISIBLE);

            }
        }
    }

    /**
     * Fills the header, text, category badges, the first three location rows and the promotion
     * cards from item; linkToShare, set here, is what the share button sends later.
     */
    private void setData() {
        //Setting up top header image
        Glide.with(getContext()).load(item.get("img")).into(headerImageView);

        //Setting up top icon image
        Glide.with(getContext()).load(item.get("icon")).into(shopIcon);

        // English uses the link value, any other language link_zh.
        if (LocalizationHelper.isEnglish())
            linkToShare = item.get("link");
        else
            linkToShare = item.get("link_zh");

        //Setting up the text data
        txtTitle.setText(item.get(localizationHelper.getKeyLocalized("name"))); //title

        txtDescription.setText(item.get(localizationHelper.getKeyLocalized("description"))); //description

        //assigning the categories to the Category layout view
        String type = item.get("type");
        // Shops never show badges; for other types category must be present and is split on
        // commas, where halal must equal a whole trimmed entry but vegetarian need only appear
        // inside one: "halal, vegetarian" shows both, while "halal vegetarian" shows only the
        // vegetarian badge.
        if (type.equals("shop"))
            layoutCategory.setVisibility(View.GONE);
        else {
            String[] categoryArray = item.get("category").split(",");
            for (int i = 0; i < categoryArray.length; i++) {
                if (categoryArray[i].trim().equals("halal"))
                    txtHalal.setVisibility(View.VISIBLE);
                else if (categoryArray[i].contains("vegetarian"))
                    txtVege.setVisibility(View.VISIBLE);
            }
        }

        //Setting up the Locations
        if (locationList.size() == 0) {
            // No locations hides the whole section; one to three need no show-more link, and four
            // or more show it.
            containerLocations.setVisibility(View.GONE);
        } else if (locationList.size() < 4)
            txtShowMore.setVisibility(View.GONE);
        else
            txtShowMore.setVisibility(View.VISIBLE);

        // Only the first three rows go to the adapter: count starts at 1 and stops adding at 4, so
        // with five locations fedList holds rows 0 to 2, and the full list is handed over only by
        // show more or a route update.
        ArrayList<HashMap<String, String>> fedList = new ArrayList<>();
        int count = 1;
        for (HashMap<String, String> listItem : locationList) {
            if (count < 4) {
                fedList.add(listItem);
                count++;
            }
        }

        // A single-column grid, so rows stack vertically.
        shopLocationView.setLayoutManager(new GridLayoutManager(getContext(), 1));
        shopLocationAdapter = new ShopLocationAdapter(ShopDineDetailsFragment.this, getContext(), type, fedList);
        shopLocationAdapter.setClickListener(this);
        shopLocationView.setAdapter(shopLocationAdapter);

        //Setting up the Promotions and/or Event data
        try {
            // Promotions come from the item's promos JSON, with the whole item converted to a JSON
            // object for the helper; a parse exception hides the section just as an empty list
            // does.
            promotionsList = ShopHelper.getShopPromotionList(new JSONArray(item.get("promos")), new JSONObject(item));
            if (promotionsList.size() > 0) {
                for (HashMap<String, String> promotion : promotionsList) {
                    containerPromotions.addView(getPromotionView(promotion));
                }
            } else
                layoutPromotions.setVisibility(View.GONE);
        } catch (Exception ex) {
            ex.printStackTrace();
            layoutPromotions.setVisibility(View.GONE);
        }
    }

    /**
     * For each location row, looks up the map feature tagged mapname_unit_no and requests a route
     * to it from the user's current fix, or from the first fix to arrive if none is known yet;
     * rows with no matching feature are skipped. A new presenter is made on each pass, so the
     * field ends up holding the one from the last row.
     */
    private void setCalculatedData(final MetaQueryResult result) {
        for (HashMap<String, String> singleRow : locationList) {
            presenter = new RouteInfoPresenter(getContext(), ShopDineDetailsFragment.this);
            final MetaFeature destination = selectDestination(result, singleRow.get("mapname") + "_" + singleRow.get("unit_no"));
            if (destination != null) {
                if (FusedLocationProviderApi.Api.get().getUserLocation() == null) {
                    waitForLocation(destination);
                } else {
                    presenter.calculateRouteTo(FusedLocationProviderApi.Api.get().getUserLocation(), destination);
                }
            }
        }
    }

    /**
     * Each pass overwrites location, so the result describes only the last row, as the upper-cased
     * terminal, description and area joined by '|', for example T2|Level 2|North for a last row
     * with terminal t2; a null or empty list gives an empty string.
     */
    private String setLocationData(ArrayList<HashMap<String, String>> locationList) {
        String location = "";
        if (locationList != null) {
            for (HashMap<String, String> singleRow : locationList) {
                location = singleRow.get("terminal").toUpperCase() + "|" + singleRow.get("description") + "|" + singleRow.get("area");
            }
        }
        return location;
    }

    @Override
    public void onItemClick(View view, int position) {
        // Only logs the tapped row; nothing navigates.
        Timber.i("You clicked number " + shopLocationAdapter.getItem(position) + ", which is at cell position " + position);
    }

    private void loadPois() {
        // Requests point-of-interest metadata with this fragment as the listener; the result
        // arrives in onLoaded.
        MetaLoader.load(new MetaQuery.Builder(getContext(), MetaQuery.DataType.POINTS_OF_INTEREST).build(), ShopDineDetailsFragment.this);
    }

    @Override
    public void onLoaded(final MetaQueryResult metaQueryResult) {
        // Unregisters first so this fragment handles one result per load, then runs the route
        // setup on the UI thread, where its callbacks change TextViews such as txtDistance.
        MetaLoader.removeListener(this);
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setCalculatedData(metaQueryResult);
            }
        });
    }

    @Nullable
    private MetaFeature selectDestination(final MetaQueryResult metaQueryResult, String tag) {
        // A failed or empty result gives null for every tag, after the error message is passed to
        // setErrorText.
        if (metaQueryResult.hasError() || metaQueryResult.getMetaFeatures().size() <= 0) {
            setErrorText("load failed: " + metaQueryResult.getErrorMessage());
        } else {
            // Select the first feature whose tags contain the given tag
            for (MetaFeature metaFeature : metaQueryResult.getMetaFeatures()) {
                // The match is a substring test on the string form of the feature's tags, and the
                // first feature in result order wins.
                if (metaFeature.getTags().toString().contains(tag)) {
                    return metaFeature;
                }
            }
        }
        return null;
    }

    /**
     * Registers a one-shot listener: the first fix removes it before the route is computed, so
     * each call leads to at most one route request.
     */
    private void waitForLocation(final MetaFeature destination) {
        LocationListener listener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                FusedLocationProviderApi.Api.get().removeLocationUpdates(this);
                presenter.calculateRouteTo(location, destination);
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {

            }

            @Override
            public void onProviderEnabled(String provider) {

            }

            @Override
            public void onProviderDisabled(String provider) {

            }
        };

        FusedLocationProviderApi.Api.get().requestLocationUpdates(listener);
    }

    @Override
    public void setWaypointText(String text) {

    }

    @Override
    public void setDestinationText(String text) {
        // Keeps first-seen order and drops repeats, so rows that report the same destination text
        // share one entry and one counter slot.
        if (!KEY_LOCAL_REF.contains(text))
            KEY_LOCAL_REF.add(text);
    }

    @Override
    public void setErrorText(String text) {

    }

    @Override
    public void onRouteInfoAvailable(RouteInfoPresenter.RouteInfo routeInfo, RoutePlan plan) {

    }

    @Override
    public void setOriginText(String text) {

    }

    @Override
    public void setTravelTimeEstimation(String text) {
        txtTravellingTime.setText(text);
        // Pairs this estimate with the destination text at the same position, which relies on
        // estimates arriving in the same order as their destination texts; KEY_LOCAL_REF must
        // already hold more than durationCount entries. The header shows whichever estimate came
        // last.
        setDurationToLocation(KEY_LOCAL_REF.get(durationCount), text);
        durationCount++;
    }

    @Override
    public void setTravelDistanceText(String text) {
        txtDistance.setText(text);
        // Same pairing as for travel time, using distanceCount; the header shows the latest
        // distance.
        setDistanceToLocation(KEY_LOCAL_REF.get(distanceCount), text);
        distanceCount++;
    }

    @Override
    public void setProgressBarVisible(boolean visible) {

    }

    /**
     * Writes duration into the first row whose mapname_unit_no equals mapRef; an unmatched ref
     * changes no row. Either way the adapter is handed the full location list, not the three-row
     * fedList.
     */
    private void setDurationToLocation(String mapRef, String duration) {
        for (HashMap<String, String> singleRow : locationList) {
            if (mapRef.equals(singleRow.get("mapname") + "_" + singleRow.get("unit_no"))) {
                singleRow.put("duration", duration);
                break;
            }
        }
        shopLocationAdapter.updateData(locationList);
    }

    /**
     * Same lookup as setDurationToLocation, storing distance instead.
     */
    private void setDistanceToLocation(String mapRef, String distance) {
        for (HashMap<String, String> singleRow : locationList) {
            if (mapRef.equals(singleRow.get("mapname") + "_" + singleRow.get("unit_no"))) {
                singleRow.put("distance", distance);
                break;
            }
        }
        shopLocationAdapter.updateData(locationList);
    }

    /**
     * Builds one promotion card; inflating with a null parent means the layout attributes of the
     * card's XML root are not applied, and a tap on the card goes to onPromotionCellClicked.
     */
    private View getPromotionView(HashMap<String, String> item) {
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);
        View modifyView = inflater.inflate(R.layout.layout_shop_dine_promotion, null, false);

        SelectableRoundedImageView imageView = (SelectableRoundedImageView) modifyView.findViewById(R.id.imageView);
        TextView txtTitle = (TextView) modifyView.findViewById(R.id.txtTitle);
        TextView txtDescription = (TextView) modifyView.findViewById(R.id.txtDescription);

        Glide.with(getContext()).load(item.get("img")).into(imageView);

        txtTitle.setText(item.get(localizationHelper.getKeyLocalized("name")));
        txtDescription.setText(item.get(localizationHelper.getKeyLocalized("description")));

        modifyView.setOnClickListener(new onPromotionCellClicked(item));
        return modifyView;
    }

    private class onShowMoreClicked implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Hides the link and hands the adapter the full list in place of the first three rows.
            txtShowMore.setVisibility(View.GONE);
            shopLocationAdapter.updateData(locationList);
        }
    }

    /**
     * Opens the map fragment pinned at the row's mapname and unit_no, replacing the main frame and
     * adding it to the back stack so Back returns here.
     */
    private class onMapIconClicked implements View.OnClickListener {

        HashMap<String, String> objLocation;

        public onMapIconClicked(HashMap<String, String> objLocation) {
            this.objLocation = objLocation;
        }

        @Override
        public void onClick(View v) {
            LanleTorFragment lanleTorFragment = LanleTorFragment.newPinInstance(objLocation.get("mapname"), objLocation.get("unit_no"));
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            ft.replace(R.id.frameLayout, lanleTorFragment);
            ft.addToBackStack(lanleTorFragment.getClass().getName());
            ft.commit();
        }
    }

    private class onPromotionCellClicked implements View.OnClickListener {
        HashMap<String, String> data;

        public onPromotionCellClicked(HashMap<String, String> data) {
            this.data = data;
        }

        @Override
        public void onClick(View v) {
            // With from equal to promodetails (case-sensitive), a tap pops the back stack instead
            // of pushing a new promotion page; otherwise the promotion page is pushed with
            // shopdetails as its source.
            if (from.equals("promodetails")) {
                getFragmentManager().popBackStack();
            } else {
                PromotionEventDetailsFragment objDetailsFragment = new PromotionEventDetailsFragment(data, "shopdetails");
                FragmentTransaction ft = getFragmentManager().beginTransaction();
                ft.replace(R.id.frameLayout, objDetailsFragment);
                ft.addToBackStack(objDetailsFragment.getClass().getName());
                ft.commit();

                // item here is the fragment's outlet map, not the promotion, so analytics records
                // the outlet name.
                AdobeHelper.GoToPromotionDetail(item.get("name"));
            }
        }
    }

    private class OnFavClicked implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Toggles the bookmark keyed by name: removes it if stored, or otherwise adds it
            // together with from and shows the confirmation dialog; in both cases the bookmark
            // count is written back to preferences.
            if (dataHandler.isInDataBase(item.get("name"))) {
                dataHandler.removeShop(item.get("name"));
                AdobeHelper.RemoveFavouriteInAdobeAnalytic(item.get("name"));
                FlurryHelper.sendFlurryFavouriteRemoveEvent(item.get("type"), item.get("name"));
                Prefs.getPrefs().edit().putString("myFavouriteCount", String.valueOf(dataHandler.getBookMarkCount())).apply();
                btnFav.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.ic_fav_gray));
            } else {
                dataHandler.addShop(item.get("name"), from);
                AdobeHelper.AddFavouriteInAdobeAnalytic(item.get("name"));
                FlurryHelper.sendFlurryFavouriteAddEvent(item.get("type"), item.get("name"));
                Prefs.getPrefs().edit().putString("myFavouriteCount", String.valueOf(dataHandler.getBookMarkCount())).apply();

                showBookmarksAlert(getActivity(),item.get("name"));
            }

            // The icon is read back from the database after the change, so it shows what was
            // actually stored.
            if (dataHandler.isInDataBase(item.get("name")))
                btnFav.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.ic_fav_pink));
            else
                btnFav.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.ic_fav_gray));

            // The tag depends on from, so an empty from counts as a shop favourite.
            String eventTag = (from.equalsIgnoreCase("dine")) ? "Dine_Detail_Favourite" : "Shop_Detail_Favourite";

            HashMap<String, String> params = new HashMap<String, String>();
            // Reports the displayed, localized title, while the bookmark uses the raw name value.
            params.put("name", txtTitle.getText().toString());
            FlurryHelper.sendFlurryEvent(eventTag, params);
            Timber.d(eventTag, params.toString());
        }
    }

    public void showBookmarksAlert(Context context, String shop_name) {
        // Shows nothing when the context is not a live Activity, which includes a detached
        // fragment whose getActivity returns null.
        if (!(context instanceof Activity) || ((Activity) context).isFinishing()) {
            return;
        }
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        String msg1 = "";
        msg1 += local.getNameLocalized("You’ve successfully added %@ to ‘My Favourites’.");

        // Localized strings use %@ placeholders, converted to %s for String.format; "added %@ to"
        // with the name Cafe gives "added Cafe to", and a localized string without %@ stays
        // unchanged.
        msg1 = msg1.replace("%@", "%s");

        msg1 = String.format(msg1, shop_name);

        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);
        View inlaidView = inflater.inflate(R.layout.layout_additem, null, false);

        TextView mTextAddItem = (TextView) inlaidView.findViewById(R.id.textAddItem);
        mTextAddItem.setText(msg1);
        Button btnViewmyFav = (Button) inlaidView.findViewById(R.id.btnViewMyFav);
        Button btnDone = (Button) inlaidView.findViewById(R.id.btnDone);

        btnViewmyFav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // The favourites page is opened with Dine or Shop, chosen by from in the same way
                // as the analytics tags.
                String fav_shopDineType = (from.equalsIgnoreCase("dine")) ? "Dine" : "Shop";
                MyFavouriteFragment objFavoriteFragment = new MyFavouriteFragment(fav_shopDineType);
                FragmentTransaction ft = getFragmentManager().beginTransaction();
                ft.replace(R.id.frameLayout, objFavoriteFragment);
                ft.addToBackStack(objFavoriteFragment.getClass().getName());
                ft.commit();

                AdobeHelper.AddStateActionAA("Favourite", "favourite", fromPage + ":Favourite", "Detail");
            }
        });
        btnDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(inlaidView);
        // A transparent window background, so only the inflated layout's own shape shows.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // This later call replaces the earlier false, so a tap outside does close the dialog.
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }


    private class OnShareClicked implements View.OnClickListener {

        private String shopName;

        public OnShareClicked(String shopName) {
            this.shopName = shopName;
        }

        @Override
        public void onClick(View view) {
            // Ignores taps while a share dialog is already open.
            if (socialShareHelper.isDialogshowing()) {
                return;
            }

            String msg = "";
            String twittermsg = "";
            String eventTag = "";
            // Builds a long message with the localized sentence, the share text, the
            // language-specific link and, for dine, a hashtag, plus a shorter Twitter message with
            // only the sentence and name; a type other than shop or dine leaves both empty.
            if (item.get("type").equalsIgnoreCase("shop")) {
                msg += local.getNameLocalized("I'm shopping at %@ in Changi Airport.");
                msg = msg.replace("%@", "%s");
                msg = String.format(msg, shopName);
                msg += "\n\n";
                msg += getResources().getString(R.string.shop_text_to_share_e);
                msg += " " + linkToShare;

                twittermsg += local.getNameLocalized("I'm shopping at %@ in @GalteRio");
                twittermsg = twittermsg.replace("%@", "%s");
                twittermsg = String.format(twittermsg, shopName);
            } else if (item.get("type").equalsIgnoreCase("dine")) {
                msg += local.getNameLocalized("I'm dining at %@ in Changi Airport.");
                msg = msg.replace("%@", "%s");
                msg = String.format(msg, shopName);
                msg += "\n\n";
                msg += getResources().getString(R.string.dine_text_to_share_e);
                msg += " " + linkToShare;
                msg += "\n\n#ChangiYummy";

                twittermsg += local.getNameLocalized("I'm dining at %@ in @GalteRio");
                twittermsg = twittermsg.replace("%@", "%s");
                twittermsg = String.format(twittermsg, shopName);
            }

            socialShareHelper.ShareTextOnly(msg, linkToShare, item.get("type"), item.get("name"), twittermsg);
            eventTag = (from.equalsIgnoreCase("dine")) ? "Dine_Detail_Share" : "Shop_Detail_Share";
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("name", txtTitle.getText().toString());
            FlurryHelper.sendFlurryEvent(eventTag, params);
            Timber.d(eventTag, params.toString());
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stops the tracker started in onStart, so updates flow only while the fragment is
        // started.
        FusedLocationProviderApi.Api.get().removeLocationUpdates(myLocationTracker);
    }

    @Override
    public void onStart() {
        super.onStart();
        // onCreateView runs before onStart, so the tracker exists by this point.
        FusedLocationProviderApi.Api.get().requestLocationUpdates(myLocationTracker);
    }
}
