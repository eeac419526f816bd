/*
 * Shows an e-reader library as a three-column grid with three tabs (all catalog items, downloaded
 * items and favourites), backed by APXManager. When the view is built online and the manager is
 * unregistered, autoLogin signs in. onRegister then calls refreshCatalog, whose asynchronous
 * result reaches onCatalogRefresh and reloads whichever tab is selected. Offline, the cached items
 * are loaded and an offline dialog is shown. Every load method first calls showCurrentItems to
 * copy the manager's items into the static shared lists, then refills mItems and installs a fresh
 * CatalogRVAdapter. EventBus events, received between onCreate and onDestroy, deliver download
 * progress, newspaper taps, and string commands that reload the tab, show the wifi dialog, or
 * start and stop a connection poll during a download.
 */
package com.evveria.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.customtabs.CustomTabsIntent;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tornemex.pax.sdk.APXDownloadableItem;
import com.tornemex.pax.sdk.APXItem;
import com.tornemex.pax.sdk.APXManager;
import com.tornemex.pax.sdk.APXRefreshCatalogAsyncTaskResult;
import com.tornemex.pax.sdk.APXRefreshCatalogListener;
import com.tornemex.pax.sdk.APXRegisterAsyncTaskResult;
import com.tornemex.pax.sdk.APXRegisterListener;
import com.tornemex.pax.sdk.exceptions.APXException;
import com.adobe.mobile.Analytics;
import com.galterio.cagapp.R;
import com.evveria.activities.Main;
import com.evveria.adapter.HighLightAdapter;
import com.evveria.ereader.catalog.CatalogRVAdapter;
import com.evveria.ereader.catalog.CatalogRVSpacerDecoration;
import com.evveria.ereader.catalog.Newspaper;
import com.evveria.ereader.dialog.DownloadDialog;
import com.evveria.helpers.BookmarkDataHandler;
import com.evveria.helpers.Constant;
import com.evveria.helpers.FileReadWriteHelper;
import com.evveria.helpers.Prefs;
import com.evveria.main.Application;
import com.evveria.wshelper.WSHelper;

import in.srain.cube.views.GridViewWithHeaderAndFooter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as its own listener for sign-in results (onRegister), catalog refresh results
 * (onCatalogRefresh) and grid taps (onItemClick), so those callbacks all land back on this
 * fragment.
 */
public class MyLibraryFragment extends RootFragment implements APXRegisterListener, APXRefreshCatalogListener, CatalogRVAdapter.OnItemClickListener {

    /**
     * Application context stored in onCreate; showWifiDialog inflates its layout with it and
     * loadURL launches the custom tab from it.
     */
    public static Context ctx;
    TextView txtAll, txtDownloaded, txtFavourites;
    LinearLayout mRootLayout;
    TextView title;
    WebView mWebView;
    /**
     * Holds whichever of the three tab views was last passed to selectTab. onCatalogRefresh
     * compares it by reference, while onEvent(String) compares its visible text.
     */
    TextView selectedTab;
    /**
     * These are the LayoutParams objects taken from txtAll, txtDownloaded and txtFavourites in
     * makeSeletionTab. selectTab then hands the same instances to whichever tab takes each role,
     * so selectParems carries the selected height and the other two the unselected height.
     */
    LinearLayout.LayoutParams selectParems,unselectParems, unselectParems2;
    View mRootView;
    RecyclerView mRvCatalog, mRvDownloaded, mRvFavourite;
    /**
     * Set by newInstance and again by onAttach; onRegister builds its error AlertDialog with it.
     */
    private Context context;
    /**
     * Created once and reused: each showWifiDialog call dismisses it if showing and replaces its
     * content view.
     */
    private Dialog dialog;
    private ArrayList<HashMap<String, Object>> dList;
    private GridViewWithHeaderAndFooter gridLibrary;
    private View listHeader;
    private HighLightAdapter adapter;
    private WSHelper wsHelperNew;
    private ArrayList<String> nameArray;
    private BookmarkDataHandler dataHandler;
    private ArrayList<HashMap<String, Object>> highlightList;
    private ArrayList<HashMap<String, Object>> whatNewList;
    private ArrayList<HashMap<String, Object>> retailList;
    private ArrayList<HashMap<String, Object>> travelList;
    private ArrayList<HashMap<String, Object>> sList;
    private TextView txtHightlights;
    private TextView txtNewspaper;
    private TextView txtWhatNew;
    private TextView txtTravelDetail;
    private int mCurrentTab;
    private View stickyViewSpacer;
    private TextView txtNoResultFound;
    private TextView txttite;
    private OnCatalogFragmentInteractionListener mListener;
    /**
     * Built in onItemClick; dismissed by the connection poll when the network drops and by the
     * DOWNLOAD_COMPLETE event.
     */
    private Dialog downloadDialog;
    /**
     * The list handed to every CatalogRVAdapter; the load methods clear and refill it in place for
     * the selected tab.
     */
    private ArrayList<APXItem> mItems;
    /**
     * When false, the wifi dialog's button stops before opening the web view fragment.
     */
    public static boolean enableToClickMenu = true;
    /**
     * Header entries for the All tab: two newspapers plus a blank third entry with resource 0. The
     * Downloaded and Favourites tabs get an empty list instead.
     */
    private ArrayList<Newspaper> headerData;
    /**
     * Static, so the items survive across fragment instances; showCurrentItems refills both lists
     * from APXManager, and all tabs read from them.
     */
    public static ArrayList<APXItem>mPressItems = new ArrayList<>();
    public static ArrayList<APXItem>mPressDownloadedItems = new ArrayList<>();

    CatalogRVAdapter catalogAdapter;

    public static boolean isHandlerRunning = false;
    /**
     * Created lazily by the two stop methods when still null; count is the number of one-second
     * ticks of mTimer.
     */
    private static Handler timmerHandler;
    private static int count;
    /**
     * Time of the last accepted tap on the wifi dialog button, used for a one-second debounce.
     */
    private long lastClickTime = 0;
    private boolean isItemClick = false;
    public static boolean isTimeHandlerRunning = false;
    /**
     * Re-posts itself every second, re-posting before the count check. On the run that raises
     * count to 10, it calls stopTimmerHandlerAndHideCircle, which removes the just-posted callback
     * and resets count, but only while isTimeHandlerRunning is true.
     */
    private static Runnable mTimer = new Runnable() {

        @Override
        public void run() {
            count++;
            timmerHandler.postDelayed(this, 1000);
            if (count > 9) {
                stopTimmerHandlerAndHideCircle();
                return;
            }
        }
    };

    static String CONST_BOOK_FAV = "BOOK_FAV";
    int currentClicked = 0;

    /**
     * Created with no Looper argument, so it is bound to the looper of the thread that constructs
     * the fragment, and updateTimerThread runs there.
     */
    private Handler connectionHandler = new Handler();
    // Polls the connection while a download runs and reports when it drops
    private Runnable updateTimerThread = new Runnable() {
        @Override
        public void run() {
            // Re-posted before the check so polling continues while online; when offline,
            // stopConnectionTimer removes this just-posted callback, so the loop ends after one
            // report.
            // Every 2 s, as the first check (a 0 ms re-post kept the main thread busy).
            connectionHandler.postDelayed(this, 2000);

            if(!isOnline()) {

                stopConnectionTimer();

                // The download dialog is closed before the offline dialog opens; passing true
                // gives that dialog the download-failed title and button text.
                downloadDialog.dismiss();

                showWifiDialog(R.string.Pax_Offline_Dialog, true);
            }
        }
    };

    /**
     * Kept as a field so onEvent(HashMap) can push progress into the builder created by the last
     * onItemClick.
     */
    DownloadDialog.Builder download;

    public MyLibraryFragment() {
        // Required empty public constructor
    }

    /**
     * Stores the context before the fragment is attached; onAttach overwrites it with the
     * attaching context.
     */
    public static MyLibraryFragment newInstance(Context context) {
        MyLibraryFragment f = new MyLibraryFragment();
        f.context = context;
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ctx = getActivity().getApplicationContext();

        // Registration here pairs with unregister in onDestroy, so the three @Subscribe methods
        // receive events for the whole fragment lifetime, including while its view is destroyed.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.fragment_mylibrary, container, false);
        dataHandler = new BookmarkDataHandler(getActivity());
        pref = PreferenceManager.getDefaultSharedPreferences(getActivity()
                .getApplicationContext());
        // Resets the shared favourite counter in Main every time this view is built.
        Main.myFavouriteCount = 0;

        title = (TextView) v.findViewById(R.id.lblTopbar);
        title.setText(R.string.MyLibrary);
        mWebView = (WebView) v.findViewById(R.id.web_view);
        mRootLayout = (LinearLayout) v.findViewById(R.id.layout_MyLibrary);

        ImageView imgHeader= (ImageView)v.findViewById(R.id.imgHeader);

        if(isTablet)
            imgHeader.setVisibility(View.GONE);
        txtNoResultFound = (TextView) v.findViewById(R.id.txtNoResultFound);

        txtAll = (TextView) v.findViewById(R.id.txtAll);
        txtDownloaded = (TextView) v.findViewById(R.id.txtDownloaded);
        txtFavourites = (TextView) v.findViewById(R.id.txtFavourites);

        // Must run before any selectTab call, because it fills the three LayoutParams fields that
        // selectTab applies.
        makeSeletionTab(txtAll, txtDownloaded, txtFavourites);


        txtAll.setOnClickListener(new AllOnClick());

        txtDownloaded.setOnClickListener(new DownloadedOnClick());

        txtFavourites.setOnClickListener(new FavouritesOnClick());

        mRootView=v;


        mItems = new ArrayList<>();


        mRvCatalog = (RecyclerView) mRootView.findViewById(R.id.rvCatalog);
        mRvCatalog.setHasFixedSize(true);
        mRvCatalog.addItemDecoration(new CatalogRVSpacerDecoration(8));
        // Three items per grid row, with CatalogRVSpacerDecoration adding spacing of 8 between
        // them.
        GridLayoutManager catalogLayoutManager = new GridLayoutManager(getActivity(), 3);
        mRvCatalog.setLayoutManager(catalogLayoutManager);
        mRvCatalog.setItemAnimator(new DefaultItemAnimator());



        headerData=new ArrayList<>();
        headerData.add(new Newspaper("TODAY","http://www.todayonline.com/singapore",R.drawable.today));
        headerData.add(new Newspaper("The New York Times","https://www.nytimes.com",R.drawable.newyorktimes));

        headerData.add(new Newspaper("","",0));

        catalogAdapter = new CatalogRVAdapter(headerData,mItems, getActivity());
        catalogAdapter.setOnItemClickListener(this);
        mRvCatalog.setAdapter(catalogAdapter);

        // The grid starts with whatever the static list already holds; it stays empty on a first
        // launch until a refresh or loadAll fills it.
        mItems.clear();
        mItems.addAll(mPressItems);


        mRvCatalog.getAdapter().notifyDataSetChanged();
        txtNoResultFound.setVisibility(mItems.size()<=0?View.VISIBLE:View.GONE);
        selectTab(txtAll, txtDownloaded, txtFavourites);


        // Online and already registered: nothing is refreshed here, so the grid shows the items
        // copied above. Online and unregistered: the sign-in chain reloads the tab later through
        // onCatalogRefresh.
        if(isOnline() == true){

            if(!APXManager.Singleton.get().isRegistered())
                autoLogin();

        }
        else
        {
            // Offline: loadAll reads the items APXManager already holds, then the offline dialog
            // is shown without the download-failed texts.
            loadAll();
            showWifiDialog(R.string.Pax_Offline_Dialog,false);
        }

        return v;
    }


    /**
     * Stops mTimer only if isTimeHandlerRunning is set; it clears the flag and resets count to 0
     * so a later start counts from zero.
     */
    public static void stopTimmerHandlerAndHideCircle() {

        if (timmerHandler == null) {
            timmerHandler = new Handler();
        }
        if (isTimeHandlerRunning) {
            isTimeHandlerRunning = false;
            timmerHandler.removeCallbacks(mTimer);
            count = 0;
        }
    }

    /**
     * Same effect as stopTimmerHandlerAndHideCircle, with a log of the flag first; the wifi dialog
     * button calls this one.
     */
    public static void stopTimmerHandler() {
        Log.d("HomeFragment", "handler stop from smartsearch " + isTimeHandlerRunning);
        if (timmerHandler == null) {
            timmerHandler = new Handler();
        }
        if (isTimeHandlerRunning) {
            isTimeHandlerRunning = false;
            timmerHandler.removeCallbacks(mTimer);
            count = 0;
        }
    }

    /**
     * resourceId is the message text. When enableClickForDelete is true, the title and button text
     * switch to the download-failed versions; otherwise the layout's own texts stay.
     */
    public void showWifiDialog(final int resourceId, boolean enableClickForDelete) {

        // Returns quietly when the fragment is detached, since the Dialog needs an Activity.
        if(getActivity()==null)
            return;
        Log.e("ShowDialog", "show dialog");
        if (dialog == null) {
            dialog = new Dialog(getActivity());
        }
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
        LayoutInflater inflater = (LayoutInflater) ctx
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View layout = inflater.inflate(R.layout.wifi_dialog, null, false);

        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(layout);
        // A ColorDrawable with colour 0 is fully transparent, so only the inflated layout is
        // drawn.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        // This later call is the one that takes effect, so touching outside the dialog cancels it.
        dialog.setCanceledOnTouchOutside(true);

        TextView txt_dialog_title = (TextView) dialog.findViewById(R.id.txt_dialog_title);
        TextView txt_dialog_message = (TextView) dialog.findViewById(R.id.txt_dialog_message);
        Button btnGetFreeWifi = (Button) dialog.findViewById(R.id.btnGetFreeWifi);


        if(enableClickForDelete == true){

            txt_dialog_title.setText(getResources().getText(R.string.Lib_Download_Failed));
            btnGetFreeWifi.setText(getResources().getText(R.string.Pax_Wifi_Dialog_Button_Text));

        }

        txt_dialog_message.setText(getResources().getText(resourceId));




        btnGetFreeWifi.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Example: with the previous tap accepted at 5000 ms, a tap at 5600 ms is ignored
                // (600 < 1000), while a tap at 6000 ms goes through.
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();
                // The entry to open comes from a cached JSON array file: the first loop compares
                // each object's name case-insensitively with "Internet connection".
                String json = FileReadWriteHelper.readAutoUpdateFile(Constant.FILE_ATTRACTION);
                if (!(json == null || json.equals(""))) {
                    try {

                        JSONArray jsonArray = new JSONArray(json);
                        for (int i = 0; i < jsonArray.length(); i++) {

                            JSONObject jObject = jsonArray.getJSONObject(i);
                            if (jObject.get("name").toString().toLowerCase().equalsIgnoreCase("Internet connection")) {

                                Main.isHome = false;
                                stopTimmerHandler();
                                // Returning here also skips the dismiss below, so the dialog stays
                                // open.
                                if (!enableToClickMenu)
                                    return;
                                String url = jObject.getString("content_filename");
                                TemplateWebViewFragment wifiFragment = new TemplateWebViewFragment();

                                String loadWifiUrl = url;
                                Bundle bundle = new Bundle();
                                bundle.putString("name", jObject.get("name").toString());
                                String localizedName = local.getNameLocalized("Services");
                                bundle.putString("title", localizedName);
                                bundle.putString("name_zh", jObject.get("name_zh").toString());
                                bundle.putString("url", loadWifiUrl);
                                bundle.putString("Locations", jObject.get("locations").toString());
                                bundle.putString("link", jObject
                                        .get("link").toString());
                                bundle.putString("link_zh", jObject
                                        .get("link_zh").toString());
                                bundle.putString("arc", "transit");
                                wifiFragment.setArguments(bundle);
                                // Replaces the contents of the frmMyLib container and adds the
                                // change to the back stack, so Back returns to the library.
                                FragmentTransaction ft = getFragmentManager().beginTransaction();
                                ft.replace(R.id.frmMyLib, wifiFragment);
                                ft.addToBackStack(null);
                                ft.commit();
                            }
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                // Runs whether or not a matching entry was found, and also when the file is empty
                // or null.
                dialog.dismiss();

            }
        });

        ImageView imgCancel = (ImageView) dialog.findViewById(R.id.imgCancel);
        imgCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();

            }
        });
        dialog.show();
    }

    /**
     * getActiveNetworkInfo returns null when no network is active, so the call on it throws and
     * the catch reports offline. A detached fragment (null Activity) also ends up returning false.
     */
    private boolean isOnline() {
        try {

            ConnectivityManager cm = (ConnectivityManager) getActivity()
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo netInfo = cm.getActiveNetworkInfo();
            return netInfo.isConnectedOrConnecting();

        } catch (Exception ex) {
            return false;
        }
    }

    /**
     * Hides the library layout and the WebView while the page loads; only onPageFinished makes the
     * WebView visible, so a page that never finishes leaves both hidden.
     */
    private void loadWebViewURL(Newspaper m){

        mRootLayout.setVisibility(View.GONE);
        mWebView.setVisibility(View.VISIBLE);

        title.setText(m.getTitle());
        WebSettings webSettings = mWebView.getSettings();
        mWebView.setVisibility(View.GONE);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setAllowFileAccessFromFileURLs(true);
        webSettings.setAllowUniversalAccessFromFileURLs(true);
        // This later call overrides the false set above, so zoom controls end up enabled.
        webSettings.setBuiltInZoomControls(true);
        mWebView.setInitialScale(100);
        mWebView.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                mRootLayout.setVisibility(View.GONE);
                mWebView.setVisibility(View.VISIBLE);
            }
        });
        mWebView.loadUrl(m.getUrl());
    }

    // Opens the newspaper's URL in a custom tab
    private void loadURL(Newspaper m) {


        // Main.SHOW_BLACK_SCREEN is cleared before leaving the app for the custom tab.
        Main.SHOW_BLACK_SCREEN = false;
        CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
        builder.enableUrlBarHiding()
                .setStartAnimations(getActivity(), R.anim.slide_in_right, R.anim.slide_out_left)
                .setExitAnimations(getActivity(), R.anim.slide_in_left, R.anim.slide_out_right);
        CustomTabsIntent customTabsIntent = builder.addDefaultShareMenuItem().setToolbarColor(getResources().getColor(R.color.colorPrimary))
                .setShowTitle(true)
                .build();
        // FLAG_ACTIVITY_NEW_TASK is needed because launchUrl below starts the activity from the
        // application context in ctx rather than from an Activity.
        customTabsIntent.intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        customTabsIntent.launchUrl(ctx, Uri.parse(m.getUrl()));
    }


    @Override
    public void onCatalogRefresh(APXRefreshCatalogAsyncTaskResult result) {
        // A failed refresh is ignored, and the grid keeps its current items.
        if(result.success){
            APXManager.Singleton.get().flushCovers();
            // With no view (mRvCatalog null), only the shared lists are refilled. Otherwise the
            // tab is matched by reference, with All as the fallback when selectedTab is null or
            // txtAll.
            if (mRvCatalog == null) showCurrentItems();
            else if (selectedTab == txtDownloaded) loadDownloaded();
            else if (selectedTab == txtFavourites) loadFavourites();
            else loadAll();
        }
    }

    @Override
    public void onRegister(APXRegisterAsyncTaskResult result) {

        // Success starts the catalog refresh, whose result comes back through onCatalogRefresh.
        if(result.success)
        {
            refreshCatalog();
        }
        else
        {
            // Uses the stored context rather than getActivity().
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle("Error");
            builder.setMessage("There was an error while registering, please try again later");
            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                }
            });
            builder.show();
        }
    }

    private void refreshCatalog(){
        try {
            // Without a public catalog, an unregistered manager has nothing new to fetch, so the
            // cached items are shown straight away. Any exception from the manager is printed and
            // the grid is left as it was.
            if(!Application.HAS_PUBLIC_CATALOG && !APXManager.Singleton.get().isRegistered())
                showCurrentItems();
            else
                APXManager.Singleton.get().refreshCatalogAsync(this);
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Both shared lists are cleared before refilling. If getAllDownloadedItems throws IOException,
     * mPressDownloadedItems stays empty while mPressItems is already refilled.
     */
    public void showCurrentItems(){
        mPressItems.clear();
        mPressItems.addAll(APXManager.Singleton.get().getItems());
        try {
            mPressDownloadedItems.clear();
            mPressDownloadedItems.addAll( APXManager.Singleton.get().getAllDownloadedItems());
            if (mRvCatalog != null) mRvCatalog.getAdapter().notifyDataSetChanged();
        }catch (IOException e){
            e.printStackTrace();
        }
        // Main signs in through an instance that has no view: it only fills the shared lists.
        if (mRvCatalog != null) mRvCatalog.getAdapter().notifyDataSetChanged();
    }


    public void autoLogin(){
        // Tab clicks call this only while unregistered; refresh results arrive in
        // onCatalogRefresh.
        if(APXManager.Singleton.get().isRegistered()){
            try {
                // When already registered, it deregisters and refreshes, with onCatalogRefresh as
                // the callback.
                APXManager.Singleton.get().deregister();
                APXManager.Singleton.get().refreshCatalogAsync(this);
            } catch (Exception e){
                e.printStackTrace();
            }
        } else {

            Map<String, String> credentials = new HashMap<>();
            credentials.put("username", Application.PAX_USER_LOGIN);
            credentials.put("password",Application.PAX_USER_PASSWORD);

            try {
                // Signs in with the app-wide credentials from Application; this fragment receives
                // the result as the register listener.
                APXManager.Singleton.get().signInAsync(credentials, this);
            }catch (APXException e){
                e.printStackTrace();
            }
        }
    }

    /**
     * The first view gets the selected style (white text on the bordered drawable, selectParems).
     * The second gets unselectParems and the third unselectParems2, both with black text on the
     * white drawable.
     */
    private void selectTab(TextView selected, TextView n, TextView c) {
        selectedTab = selected;
        selected.setBackgroundResource(R.drawable.my_bordering);
        selected.setLayoutParams(selectParems);
        selected.setTextColor(Color.parseColor("#ffffff"));

        n.setTextColor(Color.parseColor("#000000"));
        n.setBackgroundResource(R.drawable.my_bording_white);
        n.setLayoutParams(unselectParems);

        c.setTextColor(Color.parseColor("#000000"));
        c.setBackgroundResource(R.drawable.my_bording_white);
        c.setLayoutParams(unselectParems2);

    }

    /**
     * Converts dp heights to pixels with +0.5 rounding. Example at density 2.0: 45 dp gives (int)
     * 90.5 = 90 px and 40 dp gives 80 px. On a tablet, 65 dp gives 130 px and 57 dp gives 114 px.
     */
    private void makeSeletionTab(TextView selectedTabTV, TextView nonselctedTab1, TextView nonselctedTab2){

        float scale = getResources().getDisplayMetrics().density;
        int selectedHeight = (int) (45 * scale + 0.5f);
        int nonSelectedHeight=(int) (40 * scale + 0.5f);

        if (isTablet) {
            selectedHeight = (int) (65 * scale + 0.5f);
            nonSelectedHeight = (int) (57 * scale + 0.5f);
        }


        selectParems = (LinearLayout.LayoutParams) selectedTabTV.getLayoutParams();
        selectParems.gravity=Gravity.CENTER;
        selectParems.height=selectedHeight;
        selectedTabTV.setLayoutParams(selectParems);

        unselectParems = (LinearLayout.LayoutParams) nonselctedTab1.getLayoutParams();
        unselectParems.gravity=Gravity.BOTTOM;
        unselectParems.height=nonSelectedHeight;
        nonselctedTab1.setLayoutParams(unselectParems);

        unselectParems2 = (LinearLayout.LayoutParams) nonselctedTab2.getLayoutParams();
        unselectParems2.gravity=Gravity.BOTTOM;
        unselectParems2.height=nonSelectedHeight;
        nonselctedTab2.setLayoutParams(unselectParems2);

    }

    private void setCurrentItem(int currentItem) {
        mCurrentTab = currentItem;
    }

    /**
     * Installs a new HighLightAdapter on gridLibrary for the given list and tab index.
     */
    private void setAdapterByCategory(ArrayList<HashMap<String, Object>> highlightList, int CurrentItem) {
        adapter = new HighLightAdapter(getActivity(), highlightList,
                CurrentItem);
        gridLibrary.setAdapter(adapter);

    }

    /**
     * Rebuilds the header list and the adapter on every call, so the grid is recreated with the
     * three header entries plus every catalog item; the no-result text shows only when the item
     * list is empty.
     */
    private void loadAll(){
        showCurrentItems();
        mItems.clear();
        mItems.addAll(mPressItems);
        headerData=new ArrayList<>();
        headerData.add(new Newspaper("TODAY","http://www.todayonline.com/singapore",R.drawable.today));
        headerData.add(new Newspaper("The New York Times","https://www.nytimes.com",R.drawable.newyorktimes));
        headerData.add(new Newspaper("","",0));



        catalogAdapter = new CatalogRVAdapter(headerData,mItems, getActivity());
        catalogAdapter.setOnItemClickListener(this);
        mRvCatalog.setAdapter(catalogAdapter);
        mRvCatalog.getAdapter().notifyDataSetChanged();
        txtNoResultFound.setVisibility(mItems.size()>0?View.GONE:View.VISIBLE);

    }
    /**
     * Uses an empty header list, so only downloaded items appear, with no newspaper entries.
     */
    private void loadDownloaded(){
        showCurrentItems();
        mItems.clear();
        mItems.addAll(mPressDownloadedItems);
        headerData=new ArrayList<>();
        catalogAdapter = new CatalogRVAdapter(headerData,mItems, getActivity());
        catalogAdapter.setOnItemClickListener(this);
        mRvCatalog.setAdapter(catalogAdapter);
        mRvCatalog.getAdapter().notifyDataSetChanged();
        txtNoResultFound.setVisibility(mItems.size()>0?View.GONE:View.VISIBLE);

    }

    /**
     * Favourites are one stored string, and an item is kept when its UUID occurs anywhere in it.
     * For example, with "a1,b2" stored, an item with UUID b2 is shown and one with c3 is not.
     */
    private void loadFavourites(){
        showCurrentItems();

        mItems.clear();
        String favList = Prefs.getEReaderFavList();
        for(APXItem item: mPressItems){
            if(favList.contains(item.getUuid()))
                mItems.add(item);
        }
        headerData=new ArrayList<>();
        catalogAdapter = new CatalogRVAdapter(headerData,mItems, getActivity());
        catalogAdapter.setOnItemClickListener(this);
        mRvCatalog.setAdapter(catalogAdapter);
        mRvCatalog.getAdapter().notifyDataSetChanged();
        txtNoResultFound.setVisibility(mItems.size()>0?View.GONE:View.VISIBLE);


    }

    @Override
    public void onItemClick(APXItem item) {
        // Only downloadable items open the download dialog; taps on other items do nothing.
        if(item instanceof APXDownloadableItem) {
            APXDownloadableItem downloadableItem = (APXDownloadableItem) item;
            download = new DownloadDialog.Builder(getActivity());
            download.setItem(downloadableItem);


            downloadDialog = download.create();
            downloadDialog.show();


            HashMap<String, Object> eventdata = new HashMap<String, Object>();
            // The item title goes into both analytics variables of the s.event70 action.
            eventdata.put("s.evar52", downloadableItem.getTitle());
            eventdata.put("s.prop52", downloadableItem.getTitle());
            Analytics.trackAction("s.event70",eventdata);

        }
    }

    /**
     * Each tab index 0, 1 or 2 highlights the matching view, loads its list into gridLibrary, and
     * resets the other two to the unselected style. Any exception while building the adapter is
     * swallowed.
     */
    private class TabClickListener implements View.OnClickListener {
        int currentTab;

        public TabClickListener(int currentTab) {
            this.currentTab = currentTab;
        }

        @Override
        public void onClick(View v) {
            setCurrentItem(currentTab);
            HashMap<String, Object> data = new HashMap<>();
            if (currentTab == 0) {
                currentTab = 0;
                txtHightlights.setBackgroundResource(R.drawable.my_bordering);
                txtHightlights.setTextColor(Color.parseColor("#ffffff"));
                txtHightlights.setLayoutParams(selectParems);
                try {
                    setAdapterByCategory(highlightList, currentTab);

                } catch (Exception e) {

                }
            } else {
                txtHightlights.setTextColor(Color.parseColor("#000000"));
                txtHightlights.setBackgroundResource(R.drawable.my_bording_white);
                txtHightlights.setLayoutParams(unselectParems);

            }
            if (currentTab == 1) {
                currentTab = 1;
                txtWhatNew.setBackgroundResource(R.drawable.my_bordering);
                txtWhatNew.setTextColor(Color.parseColor("#ffffff"));
                txtWhatNew.setLayoutParams(selectParems);
                try {
                    setAdapterByCategory(whatNewList, currentTab);
                } catch (Exception e) {

                }
            } else {
                txtWhatNew.setTextColor(Color.parseColor("#000000"));
                txtWhatNew.setBackgroundResource(R.drawable.my_bording_white);
                txtWhatNew.setLayoutParams(unselectParems);

            }
            if (currentTab == 2) {

                currentTab = 2;
                txtTravelDetail.setBackgroundResource(R.drawable.my_bordering);
                txtTravelDetail.setTextColor(Color.parseColor("#ffffff"));
                txtTravelDetail.setLayoutParams(selectParems);
                // For index 2, the no-result text is shown regardless of how many items travelList
                // holds.
                txtNoResultFound.setVisibility(View.VISIBLE);

                try {
                    setAdapterByCategory(travelList, currentTab);
                } catch (Exception e) {

                }
            } else {
                txtTravelDetail.setTextColor(Color.parseColor("#000000"));
                txtTravelDetail.setBackgroundResource(R.drawable.my_bording_white);
                txtTravelDetail.setLayoutParams(unselectParems);

            }
        }

    }
    private class FavouritesOnClick implements  View.OnClickListener{
        @Override
        public void onClick(View v) {
            // Each tab click runs autoLogin while unregistered before reloading its list.
            if(!APXManager.Singleton.get().isRegistered())
                autoLogin();

            selectTab(txtFavourites, txtDownloaded, txtAll);
            loadFavourites();

            HashMap<String, Object> data = new HashMap<>();
            data.put("s.evar5", "Favourites");
            data.put("s.prop5", "Favourites");
            Analytics.trackAction("s.event27",data);
        }
    }

    private class DownloadedOnClick implements View.OnClickListener{

        @Override
        public void onClick(View v) {
            // As with Favourites, an unregistered manager triggers autoLogin; the reload below
            // uses the items already held, and the refreshed ones arrive later through
            // onCatalogRefresh.
            if(!APXManager.Singleton.get().isRegistered())
                autoLogin();

            // selectTab runs before loading, so a later onCatalogRefresh finds this tab selected
            // and reloads it.
            selectTab(txtDownloaded, txtAll, txtFavourites);
            loadDownloaded();

            HashMap<String, Object> data = new HashMap<>();
            data.put("s.evar5", "Downloaded");
            data.put("s.prop5", "Downloaded");
            // Each tab click records an s.event27 action whose two variables carry the tab name.
            Analytics.trackAction("s.event27",data);
        }
    }

    private class AllOnClick implements View.OnClickListener{

        @Override
        public void onClick(View v) {
            if(!APXManager.Singleton.get().isRegistered())
                autoLogin();
            // Selecting All gives txtDownloaded unselectParems and txtFavourites unselectParems2.
            selectTab(txtAll, txtDownloaded, txtFavourites);
            loadAll();
            HashMap<String, Object> data = new HashMap<>();
            data.put("s.evar5", "All");
            data.put("s.prop5", "All");
            Analytics.trackAction("s.event27",data);
        }
    }

    private void startConnectionTimer() {
        // The first connection check happens 2 s after a START_DOWNLOAD event; updateTimerThread
        // then repeats every 2 s.
        connectionHandler.postDelayed(updateTimerThread, 2000);
    }

    private void stopConnectionTimer() {

        // Does nothing when no check is pending, so DOWNLOAD_COMPLETE and onDetach can call it at
        // any time.
        connectionHandler.removeCallbacks(updateTimerThread);
    }

    /**
     * EventBus routes events by parameter type, so this HashMap handler, the Newspaper handler and
     * the String handler are separate subscriptions; with no thread mode given, each runs on the
     * posting thread.
     */
    @Subscribe
    public void onEvent(HashMap<String, Integer> download) {

        // Forwards the progress map to the builder that the last onItemClick created and stored in
        // the download field.
        this.download.updateProgress(download);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;

        // Stops the connection poll so updateTimerThread does not run after the fragment leaves
        // its Activity.
        stopConnectionTimer();
    }

    public interface OnCatalogFragmentInteractionListener {

        void onCatalogItemInteraction(APXItem item);
    }

    @Subscribe
    public void onEvent(Newspaper m) {

        // A tapped newspaper entry is logged by title, then opened in a custom tab rather than the
        // in-fragment WebView.
        Log.e("Newspaper",m.getTitle());

        loadURL(m);

    }

    @Subscribe
    public void onEvent(String m) {

        // The tab to reload is chosen by its visible text, case-insensitively, so it only matches
        // while the tab labels read All, Downloaded or Favourites.
        if(m.equalsIgnoreCase("FAV_LIST_CHANGE")){
            if(selectedTab.getText().toString().equalsIgnoreCase("Favourites"))
                loadFavourites();
            if(selectedTab.getText().toString().equalsIgnoreCase("All"))
                loadAll();
            if(selectedTab.getText().toString().equalsIgnoreCase("Downloaded"))
                loadDownloaded();
        }

        // Each command is tested with its own if, so every string passes through all of the checks
        // and is logged at the end.
        if(m.equalsIgnoreCase("SHOW_WIFI_DIALOG")){
            showWifiDialog(R.string.Pax_Free_Wifi_Dialog,false);
        }

        if(m.equalsIgnoreCase("SHOW_OFFLINE_DIALOG")){
            showWifiDialog(R.string.Pax_Offline_Dialog,false);
        }

        if(m.equalsIgnoreCase("START_DOWNLOAD")){
            // START_DOWNLOAD only starts the 2-second poll; the dialog itself was opened in
            // onItemClick.
            startConnectionTimer();


        }
        if(m.equalsIgnoreCase("DOWNLOAD_COMPLETE")){
            stopConnectionTimer();
            // DOWNLOAD_COMPLETE stops the poll before closing the download dialog, so no later
            // check can open the offline dialog for a finished download.
            downloadDialog.dismiss();
        }

        Log.e("Event Buss : ",m.toString());

    }

    @Override
    public boolean onBackPressed()
    {
        // Back handling is left entirely to RootFragment.
        return super.onBackPressed();
    }
}
