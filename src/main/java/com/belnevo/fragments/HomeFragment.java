/*
 * Runs the home screen. It binds the layout with ButterKnife and routes launch intent extras to a
 * web view, a CRT member check or a flight detail lookup. Each resume rebuilds the list adapter,
 * the greeting, the rewards line and the day or night background from values stored in Prefs.
 * Network calls go through WSHelper and reply to two inner listeners: one handles CRT validation,
 * the dynamic menu and flight detail, and the other handles the user's added flights. The dynamic
 * menu reply fills the static menu lists held on HomeActivity, stores maintenance statuses and
 * then calls refresh. State shared across these paths is CRT_URL, which a validation reply sets
 * before the dialog and web view read it, and homeViewAdapter, which several paths replace or
 * update.
 */
package com.belnevo.fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.NestedScrollView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.common.base.Strings;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.belnevo.R;
import com.belnevo.activities.HomeActivity;
import com.belnevo.activities.RootActivity;
import com.belnevo.adapters.HomeViewAdapter;
import com.belnevo.autoupdate.AutoupdateHelper;
import com.belnevo.fcmservices.MyFirebaseInstanceIdService;
import com.belnevo.helpers.AdobeHelper;
import com.belnevo.helpers.FlightHelper;
import com.belnevo.helpers.FlurryHelper;
import com.belnevo.helpers.Helpers;
import com.belnevo.helpers.Prefs;
import com.belnevo.model.Account;
import com.belnevo.model.FlightModel;
import com.belnevo.wshelper.WSHelper;
import com.belnevo.wshelper.WSListener;
import com.belnevo.wslistenerhelper.CREcardClickHelper;
import com.belnevo.wslistenerhelper.CRHelper;
import com.loopeer.shadow.ShadowView;
import com.nvanbenschoten.motion.ParallaxImageView;

import java.io.File;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

/**
 * The local and context fields used throughout are not declared here and come from RootFragment.
 * The bound views are injected in onCreateView, so they are null before that call.
 */
public class HomeFragment extends RootFragment {
    @BindView(R.id.panoramaImageView)
    ParallaxImageView panoramaImageView;
    @BindView(R.id.stickyView)
    CoordinatorLayout stickyView;
    @BindView(R.id.titleBar)
    LinearLayout titleBar;
    @BindView(R.id.tv_welcome)
    TextView tvWelcome;
    @BindView(R.id.listView)
    ListView listView;
    @BindView(R.id.txtCRRedeemLabel)
    TextView txtCRRedeemLabel;
    @BindView(R.id.txtCRPoints)
    TextView txtCRPoints;
    @BindView(R.id.contentView)
    NestedScrollView homeScrollView;
    /**
     * Read by the CRT validation reply as the active flag passed to the adapter's CRT icon.
     */
    private boolean isActiveUser = false;
    /**
     * Holds the url from the last CRT validation reply that carried one. GoToCRTWebView passes
     * this value to the web view, so it stays empty until such a reply arrives.
     */
    private String CRT_URL = "";
    @BindView(R.id.cloudView)
    ImageView cloudView;
    @BindView(R.id.txtSearch)
    TextView txtSearch;
    @BindView(R.id.btnEcard)
    LinearLayout btnEcard;
    @BindView(R.id.searchView)
   ShadowView searchView;
    @BindView(R.id.staticImageView)
    ImageView staticImageView;
    @BindView(R.id.appbar)
    AppBarLayout appbar;
    @BindView(R.id.txtEcard)
    TextView txtEcard;
    @BindView(R.id.imgEcard)
    ImageView imgEcard;
    @BindView(R.id.layoutChangiRewardsText)
    LinearLayout layoutChangiRewardsText;
    @BindView(R.id.layoutToGoCR)
    LinearLayout layoutToGoCR;
    /**
     * The single CRT notice dialog. showCRTAlertDialog dismisses any instance that is showing
     * before it builds a new one, so two copies never stack.
     */
    private Dialog dialog;
    /**
     * Recreated on every onResume. onClickCR does nothing while this is null, which is the case
     * before the first resume.
     */
    private CRHelper crHelper;
    /**
     * Replaced by onResume and refresh, and created by refreshForCRT when null.
     * getArrayFlightsAndShow uses it without a check, so each of its callers sets an adapter
     * first.
     */
    HomeViewAdapter homeViewAdapter;
    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Extras are read from the hosting activity's launch intent, not from fragment arguments.
        Bundle intentData = getActivity().getIntent().getExtras();
        if (intentData!=null){
            // The first key wins over crt. Message is checked separately below, so a notification
            // can also be handled on a launch that navigates.
            if (intentData.containsKey("PetalClouds")){
                Timber.d("Ari : home fragment intent >> "+intentData.getString("PetalClouds"));
                GoToPetalClouds();
            }else if (intentData.containsKey("crt")){
                Timber.d("Ari : home fragment intent >> "+intentData.getString("crt"));
                // A CRT check needs a stored login, so a crt extra has no effect when no login is
                // stored.
                if (!Prefs.getCommonLoginDetails().equals("")){
                    Account mAccount = Account.getDeviceUserDetailsJSON(getActivity(), Prefs.getCommonLoginDetails());
                    // Passes refresh true and background-only false. A "Member exist" reply may
                    // therefore show the CRT notice dialog once both permissions are held.
                    CheckForCRTMember(true,mAccount.getEmail(),false);
                }
            }

            // The Extra value is parsed as JSON in showNotificationMessage to find the flight to
            // look up.
            if (intentData.containsKey("Message")){
                showNotificationMessage(intentData.getString("Message",""),intentData.getString("Extra",""));
                Timber.d("Ari : showNotification Message on Act >> "+intentData.getString("Message"));
                Timber.d("Ari : showNotification Message on Act >> "+intentData.getString("Extra"));

            }
        }

}

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_home, container, false);
        ButterKnife.bind(this, rootView);
        // The status bar is cleared of its light style before the layout margins are applied.
        clearLightStatusBar(getActivity());
        // The title bar and the sticky view get the same top margin: the status bar height plus a
        // fixed 30. For example, a status bar height of 63 gives a margin of 93.
        int statusBarHeight = Helpers.getStatusBarHeight(getActivity());
        int actionBar = 30;
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(0, statusBarHeight + actionBar, 0, 0);
        titleBar.setLayoutParams(params);
        FrameLayout.LayoutParams crtParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        crtParams.setMargins(0, statusBarHeight + actionBar, 0, 0);
        stickyView.setLayoutParams(crtParams);
        // Search opens SearchExploreFragment in the activity's frameLayout with from=smartsearch.
        // It is added to the back stack under its class name, so Back returns here.
        txtSearch.setOnClickListener(view -> {
            AdobeHelper.AddHomeInterActionAdobeAnalytic("Home:Search");
            Bundle bundle = new Bundle();
            bundle.putString("from","smartsearch");
            SearchExploreFragment searchExploreFragment = new SearchExploreFragment();
            searchExploreFragment.setArguments(bundle);
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            ft.replace(R.id.frameLayout, searchExploreFragment);
            ft.addToBackStack(searchExploreFragment.getClass().getName());
            ft.commit();
            AdobeHelper.AddStateActionAA("Search","Search","Home:Search","Home");

        });
        // Moves the cloud overlay with the app bar. The offset is 0 when the bar is fully expanded
        // and negative while it collapses, so an offset of -120 puts the cloud at y -90.
        appbar.addOnOffsetChangedListener((appBarLayout, offset) -> {
            Timber.i("tag_scroll", "recycler_view current offset: " + offset);
            cloudView.setY(offset + 30);
        });

        // Applies the logged-out defaults. onResume runs after this and overwrites the greeting
        // and points when a login is stored.
        initUI();
        return rootView;
    }

    /**
     * Starts the CRT member validation. The reply arrives in onReceivedValidateCRTMember, where
     * isBackgroundOnly decides whether the notice dialog may appear.
     */
    private void CheckForCRTMember(boolean isRefresh, String email, boolean isBackgroundOnly) {
        new WSHelper("crt-validate-member/").validateCRTMember(new WSListenerImpl(getActivity(),isBackgroundOnly), isRefresh, email);
    }


    @OnClick(R.id.btnEcard)
    void onClickECard() {
        // The e-card helper is built only when three conditions hold: a login is stored, the
        // account is linked to CR, and the CR maintenance status is 1. The helper receives the
        // account's active flag and this fragment, and no reference to it is kept.
        if (!Prefs.getCommonLoginDetails().equalsIgnoreCase("")&&Prefs.isLinkedEvveRiaIDWithCR()&&Prefs.getCRMaintenanceStatus()==1){
            Account mAccount = Account.getDeviceUserDetailsJSON(getActivity(), Prefs.getCommonLoginDetails());
            if (mAccount!= null){
                CREcardClickHelper crEcardClickHelper = new CREcardClickHelper(getActivity(),"HomeFragment",mAccount.isActive(),this);
            }
        }
        // The analytics calls below run on every tap, including taps where the checks above fail.
        AdobeHelper.AddHomeInterActionAdobeAnalytic("Home:MY E-CARD");
        AdobeHelper.AddStateActionAA("MY E-CARD","MY E-CARD","Home:MY E-CARD","Home");
        HashMap<String, String> eventParams = new HashMap<String, String>();
        FlurryHelper.sendFlurryEvent("Home_ecard_clicked", eventParams);
        Timber.d("Home_ecard_clicked",eventParams.toString());
    }
    @OnClick(R.id.layoutToGoCR)
    void onClickCR() {
        // This guard covers taps before the first onResume has created crHelper. The analytics
        // label depends on whether a login is stored, and the login state is read again for the
        // state label after crHelper.onClickCR has run.
        if (crHelper != null) {
            if (!Prefs.getCommonLoginDetails().equalsIgnoreCase("")) {
                AdobeHelper.AddHomeInterActionAdobeAnalytic("Home:Redeem Link");
                FlurryHelper.sendFlurryEvent("Home_CR_Clicked",null);
            }else{
                AdobeHelper.AddHomeInterActionAdobeAnalytic("Home:Login");
                FlurryHelper.sendFlurryEvent("Home_CR_Login_Clicked",null);
            }
            crHelper.onClickCR();
            AdobeHelper.AddStateActionAA("CR Login","CR Login","Home:"+(!Prefs.getCommonLoginDetails().equalsIgnoreCase("") ? "Redeem Link" : "CR Login"),"Home");
            AdobeHelper.StartJourney("Login");

            }

    }

    /**
     * Picks the panorama view or the static view from HomeActivity.isLandingPano, then switches to
     * the night image when Helpers.isDay is false. For example, the panorama at night loads
     * landing_pano_night.png. A file of that name under the autoupdate directory's
     * info/landing_images is used first; otherwise the same name is decoded from the bundled
     * assets under autoupdate/.
     */
    private void setBackgroundImage(){
        String imageName = HomeActivity.isLandingPano ? "landing_pano_day" : "landing_static_day";
        if (HomeActivity.isLandingPano) {
            staticImageView.setVisibility(View.GONE);
            panoramaImageView.setVisibility(View.VISIBLE);
            try {
                // If isDay throws ParseException, the day image name is kept and the error is only
                // logged.
                if (!Helpers.isDay())imageName = "landing_pano_night";
            } catch (ParseException e) {
                e.printStackTrace();
            }

            AutoupdateHelper autoupdateHelper = new AutoupdateHelper();
            File file = new File(autoupdateHelper.getAutoupdateDirectory(), "info/landing_images/" + imageName + ".png");
            // A copy already in the autoupdate directory takes precedence over the packaged asset.
            if (file.exists()) {
                Bitmap photoBitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                panoramaImageView.setImageBitmap(photoBitmap);
            } else {
                Bitmap photoBitmap = Helpers.decodeAssetBitmap(getContext(), "autoupdate/info/landing_images/" + imageName + ".png");
                panoramaImageView.setImageBitmap(photoBitmap);
            }

        } else {
            staticImageView.setVisibility(View.VISIBLE);
            panoramaImageView.setVisibility(View.GONE);
            try {
                // Same night switch as the panorama branch, applied to the static image name.
                if (!Helpers.isDay())imageName = "landing_static_night";
            } catch (ParseException e) {
                e.printStackTrace();
            }
            AutoupdateHelper autoupdateHelper = new AutoupdateHelper();
            File file = new File(autoupdateHelper.getAutoupdateDirectory(), "info/landing_images/" + imageName + ".png");
            if (file.exists()) {
                Bitmap photoBitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                staticImageView.setImageBitmap(photoBitmap);
            } else {
                Bitmap photoBitmap = Helpers.decodeAssetBitmap(getContext(), "autoupdate/info/landing_images/" + imageName + ".png");
                staticImageView.setImageBitmap(photoBitmap);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Timber.d("Ari : Home fragment onresume !");
        // A new CRHelper is created on each resume and bound to the list view. onClickCR and the
        // refresh calls below use this instance.
        crHelper = new CRHelper(getActivity(),this,"HomeFragment",listView);
        if (getActivity() instanceof HomeActivity) ((HomeActivity) getActivity()).showMainMenu();

        // Paired with onPause, which unregisters the sensors, so the parallax only follows device
        // motion while the fragment is resumed.
        panoramaImageView.registerSensorManager();

        // A new adapter is created on each resume. Both height helpers measure the adapter's rows,
        // so they must run after setAdapter.
        homeViewAdapter = new HomeViewAdapter(getContext(), this);

        listView.setAdapter(homeViewAdapter);
        Helpers.setListViewHeightBasedOnChildren(listView);
        Helpers.getTotalHeightofListView(listView);


        // Logged-in branch. The account is parsed from the stored login JSON, and the greeting
        // fills the localized pattern with the first name: "Hi, %s!" with Sam gives "Hi, Sam!".
        if (!Prefs.getCommonLoginDetails().equalsIgnoreCase("")) {
            //  GET USER INFO
            Account mAccount = Account.getDeviceUserDetailsJSON(getActivity(), Prefs.getCommonLoginDetails());
            String mFirstName = mAccount.getFirstName();
            tvWelcome.setText(String.format(local.getNameLocalized("Hi, %s!"), mFirstName));
            // A null or empty image url is passed as an empty string. The call is still flagged as
            // a logged-in user.
            if (mAccount.getImg() != null && mAccount.getImg().length() > 0) {
                setMenuProfile(mAccount.getImg(), true);
            } else {
                setMenuProfile("", true);
            }
            // The points line is shown only for accounts linked to CR, using the points value
            // cached in Prefs.
            if (Prefs.isLinkedEvveRiaIDWithCR()) {
                setChangiRewards(Prefs.getCRPoints());
            }
            crHelper.refresh();
        }
        // The CR message is refreshed for both logged-in and logged-out users.
        crHelper.refreshCRMsg();
        setBackgroundImage();
        try {
            // The tutorial is shown at most once while HomeActivity.isTutoShowed is true. The flag
            // is set before the 8000 ms delay. If the fragment is no longer visible when the delay
            // ends, the flag is reset so a later resume can try again.
            if (Prefs.getPrefTutoHome() && !HomeActivity.isTutoShowed) {
                HomeActivity.isTutoShowed = true;
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (HomeFragment.this.isVisible()) {
                                ((RootActivity) getActivity()).showLongTuto("home");
                            } else {
                                HomeActivity.isTutoShowed = false;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, 8000);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Applies the stored CR maintenance status now. The dynamic menu reply applies it again
        // after new statuses are saved.
        CheckCRMaintenanceMsg();

        // The dynamic menu is requested only when a connection is available. Its reply goes to
        // onGetDynamicMenu, which rebuilds the menu lists and the adapter.
        if (Helpers.checkConnectionAndShowAlert(getActivity().getApplicationContext())) {
            WSListenerImpl wsListenerImpl = new WSListenerImpl(getActivity());
            WSHelper wsHelper = new WSHelper("GetMenuItems");
            wsHelper.getDynamicMenu(wsListenerImpl);
        }
        // Flights are loaded only when push notifications are enabled. Offline, the last stored
        // flight JSON is replayed through the same method the online reply uses. If nothing is
        // stored, the method returns early.
        if (Helpers.isPushNotiEnable(getActivity(),local)) {
            FlightListenerImplementation wsListener = new FlightListenerImplementation(getActivity());
            if (!Helpers.checkConnection(getActivity())) {
                String flightList = Prefs.getMyFlight();
                if (flightList.equals(""))return;
                wsListener.onMyAddedFlightList(flightList);
            } else {
                // The online reply arrives in onMyAddedFlightList, which stores it so a later
                // offline resume can replay it.
                new WSHelper("GetFlightAdded").getMyAddedFlights(wsListener, MyFirebaseInstanceIdService.getRegisteredToken(), false);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the sensor listening that onResume started.
        panoramaImageView.unregisterSensorManager();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public boolean onBackPressed() {
        // Reports the back press as handled after the base class has processed it.
        super.onBackPressed();
        return true;
    }

    /**
     * A menu entry may carry a keyword naming one of three maintenance flags. Its status string is
     * parsed to an int and stored in Prefs. For example, keyword cr with status "2" stores 2, and
     * CheckCRMaintenanceMsg then shows the rewards line in grey. A status that is not numeric
     * throws NumberFormatException; the catch logs it and the redisplay below is skipped.
     */
    private void checkMaintenanceStatus(JSONObject jObject) {
        try {

            // Keywords are matched without regard to case.
            if (jObject.optString("keyword").equalsIgnoreCase("ocid_maintenance")) {
                int OCIDMaintenanceStatus = Integer.parseInt(jObject.optString("status"));
                Timber.d("Ari : add OCID maintenance status is " + OCIDMaintenanceStatus);
                Prefs.setOCIDMaintenanceStatus(OCIDMaintenanceStatus);

            }else if (jObject.optString("keyword").equalsIgnoreCase("cr")) {
                int CRMaintenanceStatus = Integer.parseInt(jObject.optString("status"));
                Timber.d("Ari : add CR maintenance status is " + CRMaintenanceStatus);
                Prefs.setCRMaintenanceStatus(CRMaintenanceStatus);

            }else if (jObject.optString("keyword").equalsIgnoreCase("crt")) {
                int CRTMaintenanceStatus = Integer.parseInt(jObject.optString("status"));
                Timber.d("Ari : add CRT maintenance status is " + CRTMaintenanceStatus);
                Prefs.setCRTMaintenanceStatus(CRTMaintenanceStatus);
            }
                // Runs for every entry passed in, whether or not its keyword matched.
                CheckCRMaintenanceMsg();

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Logged-out defaults: an empty profile image flagged as logged out, the generic welcome text,
     * the e-card button and redeem label hidden, and a sign-up prompt in the points line.
     */
    public void initUI() {
        setMenuProfile("", false);
        tvWelcome.setText(local.getNameLocalized("Welcome to belneVo"));
        txtCRRedeemLabel.setVisibility(View.GONE);
        btnEcard.setVisibility(View.GONE);
        txtCRPoints.setText(local.getNameLocalized("Login / sign up now to earn points >"));
    }

    public void setUserName(String name) {
        // Uses the same localized pattern as the greeting set in onResume.
        tvWelcome.setText(String.format(local.getNameLocalized("Hi, %s!"),name));
    }

    /**
     * Shows the e-card button and the long points label. If that label is ellipsized, the shorter
     * one is used instead: "1200 rewards points | Redeem >" becomes "1200 points | Redeem >".
     */
    public void setChangiRewards(String point) {
        txtCRRedeemLabel.setVisibility(View.GONE);
        btnEcard.setVisibility(View.VISIBLE);
        txtCRPoints.setText(String.format(local.getNameLocalized("%s rewards points | Redeem >"), point));
        if (Helpers.isTextEllipsized(txtCRPoints)){
            txtCRPoints.setText(String.format(local.getNameLocalized("%s points | Redeem >"), point));
        }
    }


    /**
     * Stores the url for GoToCRTWebView first. If no adapter exists yet, one is created and
     * attached. Otherwise the adapter updates its CRT icon and the list height is measured again.
     */
    public void refreshForCRT(boolean isUserAvailable, String url, boolean isActive) {
        CRT_URL = url;
        if (homeViewAdapter==null){
            homeViewAdapter = new HomeViewAdapter(getContext(), this);
            listView.setAdapter(homeViewAdapter);

        }else{
            homeViewAdapter.setActiveCRTIcon(isUserAvailable, url,isActive);
            Helpers.getTotalHeightofListView(listView);
        }
    }

    /**
     * Does nothing unless the fragment is hosted by HomeActivity.
     */
    private void setMenuProfile(String profileImageUrl, boolean isUserLogin) {
        if (getActivity() instanceof HomeActivity)
            ((HomeActivity) getActivity()).setProfileMenuImage(profileImageUrl, isUserLogin);
    }

    /**
     * One listener class serves three reply types. Only the CRT validation reply reads isRefresh.
     */
    private class WSListenerImpl extends WSListener {
        private int type = 0;

        private  boolean isRefresh = false;
        public WSListenerImpl(Context context) {
            super(context);
        }
        /**
         * isBackgroundOnly is stored as isRefresh; when true, it stops the CRT notice dialog from
         * being shown.
         */
        public WSListenerImpl(Context context,boolean isBackgroundOnly) {
            super(context);
            this.isRefresh = isBackgroundOnly;
        }

        @Override
        public void onReceivedValidateCRTMember(String result) {
            super.onReceivedValidateCRTMember(result);
            if (result != null) {
                try {
                    Timber.d("Ari", "CRT validate >> " + result);
                    JSONObject mJsonObject = new JSONObject(result);
                    if (mJsonObject.getString("results").equalsIgnoreCase("Member exist")) {
                        if (mJsonObject.has("url"))
                            CRT_URL = mJsonObject.getString("url");
                        refreshForCRT(true, CRT_URL, isActiveUser);
                        // The dialog needs three things: the call must not be background-only,
                        // storage permission must be held, and camera permission must be held.
                        // Request code 3001 matches onRequestPermissionsResult, which shows the
                        // dialog when that request is granted.
                        if (!isRefresh&&Helpers.checkStoragePermission(getActivity().getApplicationContext(),getActivity(),3001)&&Helpers.checkCameraPermission(getContext(), getActivity()))showCRTAlertDialog();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onGetDynamicMenu(String response) {
            super.onGetDynamicMenu(response);
            HomeActivity.menuItemList = new ArrayList<>();
            HomeActivity.menuItemList2 = new ArrayList<>();
            HomeActivity.profileItemList = new ArrayList<>();
            HomeActivity.dynamicItineraryItemList = new ArrayList<>();
            HomeActivity.jewelMenuItemList  = new ArrayList<>();
            HomeActivity.quickLinkMenuItemList = new ArrayList<>();
            Prefs.setDynamicMenuList(response);
            try {
                Timber.d("Bex : onGetDynamicMenu >> " + response);
                JSONObject object = new JSONObject(response);
                JSONArray aryJSONMenu = new JSONArray(object.getString("results").toString());
                for (int i = 0; i < aryJSONMenu.length(); i++) {
                    JSONObject jObject = aryJSONMenu.getJSONObject(i);
                    HashMap<String, String> map = new HashMap<String, String>();
                    // Entries with status "0" are left out of every list, but they still pass
                    // through checkMaintenanceStatus below.
                    if (!jObject.optString("status").equals("0")) {
                        // menu_type is matched by substring in a fixed order, so the first
                        // matching branch decides the list. A type containing both quicklink_btn
                        // and main_btn1 goes to the quick links.
                        if (jObject.optString("menu_type").contains("quicklink_btn")){
                            map.put("status", jObject.optString("status"));
                            map.put("link", jObject.optString("link"));
                            map.put("link_zh", jObject.optString("link_zh"));
                            map.put("description", jObject.optString("description"));
                            map.put("description_zh", jObject.optString("description_zh"));
                            map.put("menu_type", jObject.optString("menu_type"));
                            map.put("img_link", jObject.optString("img_link"));
                            map.put("order", jObject.optString("order"));
                            // Quick links also get order_to_show, which starts as a copy of order,
                            // and isAssigned set to "false".
                            map.put("order_to_show", jObject.optString("order"));
                            map.put("isAssigned", "false");
                            map.put("keyword", jObject.optString("keyword"));
                            HomeActivity.quickLinkMenuItemList.add(map);
                        }else if (jObject.optString("menu_type").contains("jewel_btn")){
                            map.put("status", jObject.optString("status"));
                            map.put("link", jObject.optString("link"));
                            map.put("link_zh", jObject.optString("link_zh"));
                            map.put("description", jObject.optString("description"));
                            map.put("description_zh", jObject.optString("description_zh"));
                            map.put("menu_type", jObject.optString("menu_type"));
                            map.put("img_link", jObject.optString("img_link"));
                            map.put("order", jObject.optString("order"));
                            map.put("keyword", jObject.optString("keyword"));
                            HomeActivity.jewelMenuItemList.add(map);
                    }else if (jObject.optString("menu_type").contains("main_btn1")){
                            map.put("status", jObject.optString("status"));
                            map.put("link", jObject.optString("link"));
                            map.put("link_zh", jObject.optString("link_zh"));
                            map.put("description", jObject.optString("description"));
                            map.put("description_zh", jObject.optString("description_zh"));
                            map.put("menu_type", jObject.optString("menu_type"));
                            map.put("img_link", jObject.optString("img_link"));
                            map.put("order", jObject.optString("order"));
                            map.put("keyword", jObject.optString("keyword"));
                            HomeActivity.menuItemList.add(map);
                        }else if (jObject.optString("menu_type").contains("main_btn2")){
                            map.put("status", jObject.optString("status"));
                            map.put("link", jObject.optString("link"));
                            map.put("link_zh", jObject.optString("link_zh"));
                            map.put("description", jObject.optString("description"));
                            map.put("description_zh", jObject.optString("description_zh"));
                            map.put("menu_type", jObject.optString("menu_type"));
                            map.put("img_link", jObject.optString("img_link"));
                            map.put("order", jObject.optString("order"));
                            map.put("keyword", jObject.optString("keyword"));
                            HomeActivity.menuItemList2.add(map);
                        }else if (jObject.optString("menu_type").contains("profile_btn")){
                            map.put("status", jObject.optString("status"));
                            map.put("link", jObject.optString("link"));
                            map.put("link_zh", jObject.optString("link_zh"));
                            map.put("description", jObject.optString("description"));
                            map.put("description_zh", jObject.optString("description_zh"));
                            map.put("menu_type", jObject.optString("menu_type"));
                            map.put("img_link", jObject.optString("img_link"));
                            map.put("order", jObject.optString("order"));
                            map.put("keyword", jObject.optString("keyword"));
                            HomeActivity.profileItemList.add(map);
                        }else if (jObject.optString("menu_type").contains("dynamic_itinerary_btn")) {
                            map.put("status", jObject.optString("status"));
                            map.put("link", jObject.optString("link"));
                            map.put("link_zh", jObject.optString("link_zh"));
                            map.put("description", jObject.optString("description"));
                            map.put("description_zh", jObject.optString("description_zh"));
                            map.put("menu_type", jObject.optString("menu_type"));
                            map.put("img_link", jObject.optString("img_link"));
                            map.put("order", jObject.optString("order"));
                            map.put("keyword", jObject.optString("keyword"));
                            // Only itinerary entries get an isSelected flag, which starts as
                            // "false".
                            map.put("isSelected", "false");
                            HomeActivity.dynamicItineraryItemList.add(map);
                        }
                    }
                    // Every entry is checked for a maintenance keyword, including disabled ones
                    // and entries that matched no menu type.
                    checkMaintenanceStatus(jObject);

                }

                // Rebuilds the adapter so it reads the new lists, and replays the stored flights
                // into it.
                HomeFragment.this.refresh();

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFlightDetailReceived(String result) {
            // Opens FlightDetailFragment with the raw reply under FlightData. This is reached
            // through the flight detail request made in showNotificationMessage.
            super.onFlightDetailReceived(result);
            FlightDetailFragment fragment = new FlightDetailFragment();

            Bundle bundle = new Bundle();
            bundle.putString("FlightData",result);
            fragment.setArguments(bundle);

            FragmentTransaction ft = getFragmentManager().beginTransaction();
            ft.addToBackStack(fragment.getClass().getName());
            ft.replace(R.id.frameLayout, fragment);
            ft.commit();
        }
    }

    /**
     * The dialog cannot be cancelled by touching outside it and has a transparent window dimmed to
     * 50 percent. The close icon only dismisses it. PROCEED dismisses it and opens the CRT web
     * view if the storage and camera permissions are both held.
     */
    private void showCRTAlertDialog(){
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
        }
        dialog = new Dialog(getActivity(), R.style.CustomDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.cr_crt_alert_dialog, null, false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setDimAmount(0.50f);
        dialog.setContentView(view);
        ImageView imgClose = dialog.findViewById(R.id.imgClose);
        imgClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        TextView alertTitle = dialog.findViewById(R.id.txtAlertTitle);
        alertTitle.setText(local.getNameLocalized("Please Note"));
        TextView alertMsg = dialog.findViewById(R.id.txtAlertMsg);
        alertMsg.setText(local.getNameLocalized("The Changi Rewards Travel section of the belneVo app will only be available in English and Bahasa Indonesia."));
        Button btnDismiss = dialog.findViewById(R.id.btnAlert);
        btnDismiss.setText(local.getNameLocalized("PROCEED"));
        btnDismiss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (Helpers.checkStoragePermission(getActivity().getApplicationContext(),getActivity(),3001)&&Helpers.checkCameraPermission(getContext(), getActivity())){
                    GoToCRTWebView();
                }
            }
        });

        dialog.show();
    }

    public void UpdateLandingBtn(ArrayList<HashMap<String, String> > menuList){
        // Landing button lists that arrive before the first adapter exists are ignored.
        if (homeViewAdapter!=null)homeViewAdapter.updateLandingButton(menuList);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only request 3001 with its first result granted shows the CRT dialog. Empty
        // grantResults, as returned for a cancelled request, are skipped by the length check.
        switch (requestCode) {
            case 3001: {
                if (grantResults.length != 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    showCRTAlertDialog();
                }
            }
            default: {
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    public void GoToCRTWebView(){
        // Opens WebViewWithCookiesFragment with a title, From=CRT and CRT_URL as last set, and
        // adds it to the back stack.
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        Fragment WebViewFragment = new WebViewWithCookiesFragment();
        Bundle bundle = new Bundle();
        bundle.putString("title","Changi Rewards Travel");
        bundle.putString("From","CRT");
        bundle.putString("url",CRT_URL);
        WebViewFragment.setArguments(bundle);
        ft.addToBackStack(WebViewFragment.getClass().getName());
        ft.replace(R.id.frameLayout, WebViewFragment);
        ft.commit();
    }


    public void GoToPetalClouds() {
        // Opens TemplateWebViewFragment on a local html page name and adds it to the back stack.
        // onCreate calls this before this fragment's own view exists.
        Fragment petalCloudFrag = new TemplateWebViewFragment();
        Bundle b = new Bundle();
        b.putString("title", "Petalclouds");
        b.putString("url","petalclouds.html");
        petalCloudFrag.setArguments(b);
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.addToBackStack(petalCloudFrag.getClass().getName());
        ft.replace(R.id.frameLayout, petalCloudFrag);
        ft.commit();
    }

    public void CheckCRMaintenanceMsg(){
        // Maps the stored status to the rewards block. Status 2 uses gray_AA text and icon tint,
        // status 1 uses member_text_color, and status 0 hides the block while keeping its space.
        // Any other value leaves the views unchanged. The try also covers calls from network
        // replies, where getResources throws if the fragment is no longer attached.
        try {
            Timber.d("Ari : Check CR maintenance status " + Prefs.getCRMaintenanceStatus());
            if (Prefs.getCRMaintenanceStatus() == 2) {
                layoutChangiRewardsText.setVisibility(View.VISIBLE);
                txtCRPoints.setTextColor(getResources().getColor(R.color.gray_AA));
                txtEcard.setTextColor(getResources().getColor(R.color.gray_AA));
                imgEcard.setColorFilter(context.getResources().getColor(R.color.gray_AA));

            }else if (Prefs.getCRMaintenanceStatus() == 1){
                layoutChangiRewardsText.setVisibility(View.VISIBLE);
                txtCRPoints.setTextColor(getResources().getColor(R.color.member_text_color));
                txtEcard.setTextColor(getResources().getColor(R.color.member_text_color));
                imgEcard.setColorFilter(context.getResources().getColor(R.color.member_text_color));

            }else if (Prefs.getCRMaintenanceStatus() == 0){
                layoutChangiRewardsText.setVisibility(View.INVISIBLE);

            }

        }catch (Exception e){
            e.printStackTrace();
        }
    }


    private void getArrayFlightsAndShow(String response) {
        // Parses results with Gson into FlightModel objects. Each flight gets flow "1" when it has
        // an origin and "2" otherwise, and only flights with show "1" are kept. Only the first
        // kept flight is displayed: results with show values 0, 1, 1 display the second entry. On
        // a JSONException, the flights collected so far are still shown.
        ArrayList<FlightModel> lstFlights = new ArrayList<FlightModel>();
        try {
            Gson gson = new GsonBuilder().create();
            JSONArray mArrayFlights = null;
            JSONObject object = new JSONObject(response);
            if (object.has("results"))
                mArrayFlights = object.getJSONArray("results");
            if (mArrayFlights != null) {
                for (int i = 0; i < mArrayFlights.length(); i++) {
                    FlightModel mFlight = gson.fromJson(mArrayFlights.getJSONObject(i).toString(), FlightModel.class);
                    if (mFlight.getOrigin() != null)
                        mFlight.setFlow("1");
                    else
                        mFlight.setFlow("2");

                    if (mFlight.getShow().equals("1"))
                        lstFlights.add(mFlight);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (lstFlights != null && lstFlights.size() > 0){
            homeViewAdapter.updateFlightView(lstFlights.get(0));
            Helpers.getTotalHeightofListView(listView);
        }
    }

    /**
     * Handles added-flights replies. The empty onWSError override means a failed call leaves the
     * displayed flight unchanged.
     */
    private class FlightListenerImplementation extends WSListener {
        public FlightListenerImplementation(Context context) {
            super(context);
        }
        @Override
        public void onMyAddedFlightList(String result) {
            // The reply is stored before it is displayed, so an offline resume can replay it. The
            // alerts badge count comes from FlightHelper and is set only on HomeActivity.
            super.onMyAddedFlightList(result);
            Timber.d("Ari my added flight list result on home >> "+result);
            Prefs.setMyFlight(result);
            getArrayFlightsAndShow(result);
            final FlightHelper fh = new FlightHelper(getActivity());
            int FlightUpdate = fh.getAlertsNotificationCount();
            if (getActivity() instanceof HomeActivity)
                ((HomeActivity) getActivity()).setAletsNoti(FlightUpdate);


        }
        @Override
        public void onWSError(String result, String fieldErrors, String errorCode, String fieldErrors1) {}
    }
    private void showNotificationMessage(String message,String extra){
        Timber.d("Ari : showNotification Message > "+extra);
        try {
            // getString throws when link_type is missing, and that exception skips the flight
            // lookup.
            JSONObject jsonObject = new JSONObject(extra);
            jsonObject.getString("link_type");
            String ArrMessage="";
            String flightNum="",fromDate="",airlineCode="";
            if (jsonObject.has("link_id"))ArrMessage=jsonObject.getString("link_id");
            // With the format noted below, "AB-Y-M-D-12" gives airline AB, date "Y-M-D" and flight
            // number 12.
            if (!Strings.isNullOrEmpty(ArrMessage)){
                // link_id is "<airline>-<yyyy>-<mm>-<dd>-<flight number>"
                String [] fsplit = ArrMessage.split("-");
                airlineCode = fsplit[0];
                fromDate = String.format("%s-%s-%s",fsplit[1],fsplit[2],fsplit[3]);
                flightNum = fsplit[4];
                WSListenerImpl wsListener = new WSListenerImpl(context);
                WSHelper wsHelper = new WSHelper("GETFLIGHTDETAIL");
                // The reply returns through onFlightDetailReceived, which opens the detail screen.
                wsHelper.getFlightDetail(wsListener, airlineCode, flightNum,fromDate,"","",true);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    public void refresh() {
        // The stored flights are fed into the new adapter before it is attached, then the list
        // height is measured again. This runs after each dynamic menu reply.
        homeViewAdapter = new HomeViewAdapter(getContext(), this);
        getArrayFlightsAndShow(Prefs.getMyFlight());
        listView.setAdapter(homeViewAdapter);
        Helpers.setListViewHeightBasedOnChildren(listView);
        Helpers.getTotalHeightofListView(listView);
    }
}
