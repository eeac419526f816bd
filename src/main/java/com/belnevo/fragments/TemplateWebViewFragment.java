/*
 * Shows one information or attraction page in a WebView, and for one particular page also plays
 * looping music that is kept in step with a Socket.IO server. onCreateView reads the fragment
 * arguments, or falls back to attraction data, then settles the title and the page file name,
 * loads a downloaded copy of the page or a bundled asset, and installs a WebViewClient. That
 * client turns link clicks into app actions: sharing, bookmarking, calls, mail, store launches and
 * opening other fragments or map pins. The music path keeps two MediaPlayers, a socket, fade
 * handlers and flags in fields, and some of these are static so they outlive the fragment. Their
 * flow is play button, then the load poll, then socket sync, then the cross-fade, and
 * onDestroyView releases them.
 */
package com.belnevo.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.adobe.mobile.Analytics;
import com.lanletor.LanleTorFragment;
import com.facebook.FacebookSdk;
import com.belnevo.R;
import com.belnevo.activities.HomeActivity;
import com.belnevo.activities.MyProfileActivity;
import com.belnevo.autoupdate.AutoupdateHelper;
import com.belnevo.helpers.AdobeHelper;
import com.belnevo.helpers.BookmarkDataHandler;
import com.belnevo.helpers.Constant;
import com.belnevo.helpers.FileReadWriteHelper;
import com.belnevo.helpers.FlurryHelper;
import com.belnevo.helpers.Helpers;
import com.belnevo.helpers.LocalizationHelper;
import com.belnevo.helpers.Prefs;
import com.belnevo.helpers.SocialShareHelper;
import com.belnevo.smartsearch.MyLocationTracker;
import com.belnevo.wshelper.WSListener;

import io.socket.client.Ack;
import io.socket.client.IO;
import io.socket.client.Socket;
import io.socket.emitter.Emitter;

import java.io.File;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

public class TemplateWebViewFragment extends RootFragment
{

    @BindView(R.id.webView)
    WebView webView;
    BookmarkDataHandler dataHandler;
    WSListenerImpl impl;
    private String title = "web";
    /**
     * Normalised page file name or full URL, which is also compared against each navigation so
     * that the page's own URL loads normally.
     */
    private String url_to_load = "";
    private String name = "";
    SocialShareHelper socialShareHelper;
    private Bundle arguments;
    private MyLocationTracker myLocationTracker;
    private String route_destination;
    private static final String TAG = "TemplateWebViewFragment";

    private String sShopName;
    private String sShopName_zh;
    /**
     * Share link taken from the arguments; it can hold the text "null" when it was copied from a
     * JSON null with toString().
     */
    String link = "";
    boolean isGalteRio = false;

    /**
     * Anchor fragment; a page whose URL contains it is scrolled back to the top once it has
     * finished loading.
     */
    final String CTP_TERMS_CONDS = "#Othertermsconditions";

    /**
     * These three web addresses are intercepted in shouldOverrideUrlLoading and opened as local
     * pages instead.
     */
    final String porterUrl = "http://www.hub-portal.example/en/airport-experience/attractions-and-services/porter-service.html";
    final String baggageStorageUrl = "http://www.hub-portal.example/en/airport-experience/attractions-and-services/baggage-storage.html";
    final String lostAndFoundUrl = "http://www.hub-portal.example/en/airport-experience/attractions-and-services/lost-and-found.html";

    /**
     * Index-aligned with the three intercepted addresses above: 0 is porter, 1 is baggage storage
     * and 2 is lost and found, matched against each item's content_filename.
     */
    final String[] baggageType = {"porter_service.html", "baggage_storage.html", "lost_and_found.html"};


    /**
     * Amenity items parsed on demand by WSListenerImpl; it stays null until the first intercepted
     * service link, and afterwards it is never null, though it can be empty.
     */
    ArrayList<HashMap<String, Object>> mitems;

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    /**
     * Music controls; they are made visible only when the title is "Petalclouds".
     */
    @BindView(R.id.layoutPetalClouds) LinearLayout layoutPetalClouds;
    /**
     * Static, so the player, the socket and the flags below are shared by every instance and must
     * be released or nulled in onDestroyView, or an older player keeps running.
     */
    public static MediaPlayer mediaPlayer1;
    public static Socket socket;
    /**
     * Second player on the same track at volume 0, so it can be seeked ahead of time and used as
     * the target of the cross-fade.
     */
    public static MediaPlayer mediaPlayer2;
    /**
     * Last server playback position in milliseconds, taken from a "sync" message.
     */
    int responsePosition = 0;
    /**
     * Drift limit in milliseconds; a cross-fade runs only when the local and server positions
     * differ by more than this.
     */
    private int miliSec = 1000;
    /**
     * Current fade volumes; player 1 starts at full and player 2 starts silent, and onDestroyView
     * restores these starting values.
     */
    private float player1Volume = 1.0f;
    private float player2Volume = 0.0f;

    /**
     * These handlers are created on the main thread in onCreateView, so the runnables posted to
     * them run there even when they are posted from the cross-fade threads.
     */
    private Handler handlerFadeOut;
    private Handler handlerFadeIn;
    private Handler handlerLoadingMusic;

    private Thread thread1 = null;
    private Thread thread2 = null;

    public boolean isFadingIn = false;
    public boolean isFadingOut = false;
    /**
     * False until the first onResume, so only later resumes try to reconnect the socket.
     */
    private boolean pageOnResume = false;

    private ProgressDialog progressDialog;
    /**
     * Set by player 1's prepared listener; checkingLoadingMusic polls it.
     */
    private boolean isMusicLoadingEnd = false;
    public static boolean isPlayingMusic;
    public static ImageView imgPlayMusic;

    private ScrollView scrollView;

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState)
    {
        // ButterKnife must bind before webView and layoutPetalClouds are used further down.
        final View rootView = inflater.inflate(R.layout.fragment_templatewebview, container, false);
        ButterKnife.bind(this, rootView);

        imgPlayMusic = rootView.findViewById(R.id.imgPlayMusic);
        LocalizationHelper localizationObj = new LocalizationHelper(getActivity());

        impl  = new WSListenerImpl(getActivity());
        scrollView = rootView.findViewById(R.id.scrollView);
        arguments = getArguments();
        // Reset for each new view because the flag is static and an earlier instance may have left
        // it set to true.
        isPlayingMusic = false;

        RelativeLayout layout = rootView.findViewById(R.id.titleBar);
        // Top padding equal to the status bar height keeps the title bar below the status bar.
        layout.setPadding(0, Helpers.getStatusBarHeight(getActivity()), 0, 0);

        // Missing, empty or title-less arguments are replaced by getAttractionData, which returns
        // an empty bundle when nothing matches, so later getString calls fall back to their
        // defaults.
        if (arguments == null || arguments.size() == 0 || arguments.getString("title", "").length() == 0) arguments = getAttractionData();

        title = arguments.getString("title", "");

        url_to_load = arguments.getString("url", "");
        if(arguments.containsKey("link")){
            // The key read here comes from getKeyLocalized("link"), while the presence check above
            // uses the plain "link" key.
            link = arguments.getString(localizationObj.getKeyLocalized("link"));
        }

        if(arguments.containsKey("name")){
            name = arguments.getString("name");
        }

        dataHandler = new BookmarkDataHandler(getActivity());
        // Opens, or creates, the bookmark database now, so the later isInDataBase calls in
        // onPageFinished and onResume can use it.
        dataHandler.getWritableDatabase();

        socialShareHelper = new SocialShareHelper(getActivity());

        // Only this page gets the music controls, the fade handlers, the players and a socket; all
        // other pages leave these fields null.
        if(title.equals("Petalclouds")){
           layoutPetalClouds.setVisibility(View.VISIBLE);
           imgPlayMusic.setOnClickListener(new TemplateWebViewFragment.onClickBtnServer());
           progressDialog = new ProgressDialog(getActivity());
           progressDialog.setMessage("Loading music...");
            handlerFadeOut = new Handler();
            handlerFadeIn = new Handler();
            handlerLoadingMusic = new android.os.Handler();

            setupMediaPlayer();

            IO.Options opts = new IO.Options();
            // forceNew gives a new connection instead of a shared one, and with reconnection off a
            // dropped connection stays down until connectToSocket or onResume connects it again.
            opts.forceNew = true;
            opts.reconnection = false;

            try {
                // The static socket from an earlier instance is disconnected before it is
                // replaced, so two connections never receive "sync" at the same time.
                if(socket!=null&&socket.connected()){
                    socket.disconnect();
                }
                socket = IO.socket("http://mobilesound.hub-portal.example:8080", opts);
            } catch (URISyntaxException e) {
                e.printStackTrace();
            }
        }

        // A breadcrumb title keeps only its last part; for example "Attractions > Porter Service"
        // splits on " > " into two parts and "Porter Service" is localized. Without the spaced
        // separator the split returns the whole title.
        if(title.contains(">")){
            String[] titles;
            String shortTitle;
            try {
                titles = title.split(" > ");

                List<String> stringList = Arrays.asList(titles);

                shortTitle = stringList.get(stringList.size()-1);
            } catch (Exception e) {
                shortTitle = title;
            }

            title = localizationObj.getNameLocalized(shortTitle);
        }
        else {
            title = localizationObj.getNameLocalized(title);
        }

        // "from" overrides the title after localization, so the share text, the bookmark category
        // and the alert all use it.
        if (arguments.containsKey("from")) title = arguments.getString("from");

        // The toolbar prefers the "jewel" argument when present; whichever text is used is
        // localized and upper-cased in the default locale.
        setCustomToolbar(rootView, localizationObj.getNameLocalized(arguments.containsKey("jewel") ? arguments.getString("jewel") : title).toUpperCase(Locale.getDefault()), ContextCompat.getColor(getContext(), R.color.white));

        webView.getSettings().setJavaScriptEnabled(true);
        // Returning true consumes long presses, so the WebView shows no text selection or context
        // menu.
        webView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });


        // The path is lower-cased before the "_zh" check, so that check and the localized lookup
        // both see lower-case text.
        if(!url_to_load.isEmpty())
            url_to_load = url_to_load.toLowerCase();

        // A name without "_zh" has ".html" stripped, is localized through getKeyLocalized and gets
        // ".html" back; a name that already has "_zh" is kept as it is.
        if(!url_to_load.contains("_zh"))
            url_to_load = localizationObj.getKeyLocalized(url_to_load.replace(".html","")) + ".html";

        if (!url_to_load.contains(".html")) url_to_load = url_to_load + ".html";

        if (arguments.getBoolean("allow_zooming", false))
        {
            webView.getSettings().setBuiltInZoomControls(true);
            webView.getSettings().setDisplayZoomControls(false);
        }

        // These two full URLs load directly from the network; every other value is treated as a
        // file name.
        if(url_to_load.contains("https://cityshuttle.com.sg/") || url_to_load.contains("http://nowboarding.hub-portal.example/go-global.html?utm_source=belnevo.html"))
            webView.loadUrl(url_to_load);
        else {
            if (!url_to_load.contains(".html")) url_to_load = url_to_load + ".html";
            AutoupdateHelper autoupdateHelper = new AutoupdateHelper();
            // A downloaded copy under the autoupdate "info" directory wins over the copy bundled
            // in the assets, so updated pages show without a new build.
            File f = new File(autoupdateHelper.getAutoupdateDirectory(), "info/" + url_to_load);
            if (f.exists())
                webView.loadUrl("file://" + f.getAbsolutePath());
            else
                webView.loadUrl("file:///android_asset/autoupdate/info/" + url_to_load);
        }

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, final String url) {
                // An analytics action is sent for every navigation, including the page's own URL.
                HashMap<String,Object> AnalyticsData = new HashMap<>();
                AnalyticsData.put("s.ever18",1);
                Analytics.trackAction("s.event16", AnalyticsData);

                // Only an exact match with url_to_load is left to the WebView; every other URL
                // ends in one of the branches below, which all return true.
                if (url.equals(url_to_load)) {
                    return super.shouldOverrideUrlLoading(view, url);
                }

                if (url.contains(porterUrl) || url.contains(baggageStorageUrl) || url.contains(lostAndFoundUrl)) {
                    // The attraction file is parsed here on first use, and
                    // onAttractionListReceived fills mitems as a side effect.
                    if (mitems == null) {
                        final String attractionResponse = FileReadWriteHelper.readAutoUpdateFile(Constant.FILE_ATTRACTION);
                        impl.onAttractionListReceived(attractionResponse);
                    }

                    if (mitems != null) {
                        String contentFilename = "";

                        // Picks the content_filename for each exact address; a URL that only
                        // contains one of them leaves the name empty, finds no item and falls
                        // through to the checks below.
                        switch (url) {
                            case porterUrl:
                                contentFilename = baggageType[0];
                                break;

                            case baggageStorageUrl:
                                contentFilename = baggageType[1];
                                break;

                            case lostAndFoundUrl:
                                contentFilename = baggageType[2];
                                break;
                        }

                        // The first item whose content_filename matches opens in a new instance of
                        // this fragment in mapContainer, with its link fields passed on for
                        // sharing; Back returns here.
                        for (HashMap<String, Object> map : mitems) {
                            if (map.get("content_filename").toString().equals(contentFilename)) {
                                final Bundle args = new Bundle();
                                Fragment fragment;

                                fragment = new TemplateWebViewFragment();

                                args.putString("url", map.get("content_filename").toString());
                                args.putString("title", map.get("name").toString());
                                args.putString("location", map.get("location").toString());
                                args.putString("link", map.get("link").toString());
                                args.putString("link_zh", map.get("link_zh").toString());
                                fragment.setArguments(args);

                                FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                                fragmentTransaction.replace(R.id.mapContainer, fragment);
                                fragmentTransaction.addToBackStack(null);
                                fragmentTransaction.commit();
                                return true;
                            }
                        }
                    }
                }

                // The privacy page replaces whatever sits in this fragment's own parent container,
                // not mapContainer.
                if (url.contains("privacy_policy"))
                {
                    Fragment fragment;
                    fragment = new TemplateWebViewFragment();
                    Bundle args = new Bundle();
                    args.putString("title", "Privacy Policy");
                    args.putString("url", "policy.html");
                    fragment.setArguments(args);
                    FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                    fragmentTransaction.replace(((ViewGroup) getView().getParent()).getId(), fragment);
                    fragmentTransaction.addToBackStack(null);
                    fragmentTransaction.commit();

                    return true;
                }

                // The destination JSON is read once and cached per instance; if it cannot be read,
                // every remaining URL is consumed and nothing happens.
                if (route_destination == null) route_destination = FileReadWriteHelper.readAutoUpdateFile("route_destination-nd.json");

                if (route_destination != null)
                {
                    JSONObject value;
                    try
                    {
                        // These checks are substring and prefix tests run in this order, so any
                        // URL containing "share" or "bookmark", even an http one, runs those
                        // actions and never reaches the browser branch.
                        if (url.contains("share")){
                            shareExperience();
                            return true;
                        }
                        else if (url.contains("bookmark"))
                        {
                            doBookmarking();
                            return true;
                        }
                        else if (url.startsWith("tel") ) {
                            Helpers.callTo(getActivity(), url);
                            return true;
                        }
                        else if (url.equals("http://www.hub-portal.example/content/cag/en/maps.html"))
                        {
                            final Fragment fragment;
                            fragment = LanleTorFragment.newTerminalInstance("Terminal 2");
                            final FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                            fragmentTransaction.replace(R.id.frameLayout, fragment);
                            fragmentTransaction.addToBackStack(fragment.getClass().getName());
                            fragmentTransaction.commit();
                            return true;
                        } else if (url.startsWith("http://") || url.startsWith("https://")) {
                            Helpers.openInternalBrowser(getActivity(), url);
                            return true;
                        } else if (url.startsWith("mailto:")) {
                            Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
                            emailIntent.setData(Uri.parse(url));

                            startActivity(emailIntent);
                            return true;
                        } else if(url.contains("location://getting-to-jewel")){
                            // The tracker is created before DirectMeToJEWEL, which reads
                            // getBuilding() from it.
                            myLocationTracker = new MyLocationTracker("shopDineFragment") {
                                @Override
                                public void onLocationChanged(Location location) {
                                    super.onLocationChanged(location);

                                }
                            };
                            DirectMeToJEWEL();
                            return true;
                        } else if(url.contains("location://book-ticket-now")){

                            startApplication(getActivity(),"com.jewelchangiairport.ijewel");
                            return true;

                        } else { //Choose in local json

                            int index = route_destination.indexOf(url.replace("location://", ""));

                            if (index < 0)
                            {
                                //try find local reference
                                value = findObjByLocalRef(route_destination, url.replace("location://", ""));
                                // A key that matches neither the raw text nor a mapname_unit_no
                                // reference is consumed without any action.
                                if (value == null)
                                    return true;
                            }
                            else
                            {
                                // The nearest "}" after the match and the nearest "{" before it
                                // cut out the enclosing object; for example, key "T3_01-23" inside
                                // {"name":"A","ref":"T3_01-23"} gives that whole object. This
                                // holds only when the match lies in an object with no nested
                                // braces.
                                int index1 = route_destination.indexOf("}", index);
                                int index2 = route_destination.lastIndexOf("{", index);
                                String sValue = route_destination.substring(index2, index1 + 1);

                                value = new JSONObject(sValue);
                            }

                            // Every field is copied with getString, which throws JSONException for
                            // a missing key; the catch below swallows it, so the click does
                            // nothing.
                            Iterator it_src_d = value.keys();
                            Bundle data_d = new Bundle();
                            while (it_src_d.hasNext()) {
                                String key = (String) it_src_d.next();
                                data_d.putString(key, value.getString(key));
                            }

                            String experience_and_amenities = "Services & Amenities";
                            // Both analytics calls need "name" and "category"; an object without
                            // either throws before the map fragment opens.
                            AdobeHelper.AddJewelInterActionAdobeAnalytic(experience_and_amenities + value.getString("name") + value.getString("category"));

                            HashMap<String, String> flurry_data = new HashMap<>(1);
                            flurry_data.put("name", value.getString("name"));
                            flurry_data.put("type", value.getString("category"));
                            FlurryHelper.sendFlurryEvent("Counts of people clicking on the drop-pin", flurry_data);

                            FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();

                            // The pin id is id_for_app when present, otherwise mapname and unit_no
                            // joined by "_"; for example "T3" and "01-23" give "T3_01-23".
                            String unitNo = value.has("id_for_app") ? value.optString("id_for_app") : String.format("%s_%s",value.optString("mapname"), value.optString("unit_no"));
                            fragmentTransaction.replace(R.id.mapContainer, LanleTorFragment.newMapInstance(unitNo));
                            fragmentTransaction.addToBackStack(null);
                            fragmentTransaction.commit();
                        }

                    } catch (JSONException e)
                    {
                        e.printStackTrace();
                    }

                }
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // The progress indicator is hidden after every page load, including a load that
                // failed.
                rootView.findViewById(R.id.progress_indicator).setVisibility(View.GONE);
                Timber.d("WebView", url);

                if (url.contains(CTP_TERMS_CONDS)){
                    // The 100 ms delay lets the page settle before the ScrollView is scrolled to
                    // the top.
                    scrollView.postDelayed(new  Runnable() {
                        public void run() {
                            scrollView.fullScroll(ScrollView.FOCUS_UP);
                        }
                    }, 100);
                }

                // The page's JavaScript is told the bookmark state after each load, because the
                // HTML cannot read the database.
                if (dataHandler.isInDataBase(name))
                    webView.loadUrl("javascript:add_remove_bookmark(true)");
                else
                    webView.loadUrl("javascript:add_remove_bookmark(false)");
            }
        });

        return rootView;
    }

    private void shareExperience() {

        // Returns early so a second tap does not open another share dialog while one is showing.
        if (socialShareHelper.isDialogshowing())
            return;

        if(name.equalsIgnoreCase("Free Singapore Tour")){
            // For one specific name, the link is replaced with the "fst" entry of
            // social_share.json; a parse failure keeps the earlier link.
            try{
                // send the social data as link if name is FST
                FileReadWriteHelper.getInstance();
                final String TempDataResponse = FileReadWriteHelper.readAutoUpdateFile("social_share.json");
                JSONObject obj = new JSONObject(TempDataResponse);
                link = String.valueOf(obj.getString("fst"));

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        String fbsharetitle;

        fbsharetitle = String.format(local.getNameLocalized("Check out %@ at Changi Airport! #ChangiExperience").replace("%@", "%s"), title);
        fbsharetitle = fbsharetitle + " \n\n " + getString(R.string.Find_out_more) + ": ";

        // The literal text "null" is skipped, because link can be copied from a JSON null through
        // toString().
        if (!"null".equals(link) && link != null) {
            fbsharetitle = fbsharetitle + link;
        }

        // The share type depends on the final title, which may be localized or taken from "from",
        // compared without regard to case.
        final String shareTitle = title.equalsIgnoreCase("Attractions") ? "Share_Attraction" : "Share_Service";
        final String screenName = title;
        socialShareHelper.GeneralShareTextOnly(link, shareTitle, screenName);
        Timber.d("ShareLog", "share url: " + webView.getUrl());
        HashMap<String,Object> AnalyticsData = new HashMap<>();
        // The analytics record uses the URL the WebView currently shows, not url_to_load.
        AnalyticsData.put("s.ever20",webView.getUrl());
        Analytics.trackAction("s.event6", AnalyticsData);
    }


    private void doBookmarking()
    {
        // Toggles the bookmark keyed by name, so pages with the same name share one bookmark.
        if (dataHandler.isInDataBase(name))
        {
            dataHandler.removeShop(name);

            //Update bookmark count
            SharedPreferences pret = Prefs.getPrefs();
            // The count is read after the removal, so the stored value already reflects it; it is
            // stored as a string.
            pret.edit().putString("myFavouriteCount", String.valueOf(dataHandler.getBookMarkCount())).apply();

            webView.loadUrl("javascript:add_remove_bookmark(false)");

            HashMap<String,Object> AnalyticsData = new HashMap<>();
            AnalyticsData.put("s.ever29",1);
            Analytics.trackAction("s.event51", AnalyticsData);
        } else
        {
            // This comparison ignores case and uses the possibly localized or "from" title.
            // Anything else is stored under the facilities category.
            if (title.equalsIgnoreCase("attractions"))
            {
                dataHandler.addShop(name, "attraction");
            }
            else
            {
                dataHandler.addShop(name, getString(R.string.facilities_services));
            }

            // The page's bookmark icon is updated straight away, without waiting for a reload.
            webView.loadUrl("javascript:add_remove_bookmark(true)");

            //Update bookmark count
            SharedPreferences pret = Prefs.getPrefs();
            pret.edit().putString("myFavouriteCount", String.valueOf(dataHandler.getBookMarkCount())).apply();

            // The confirmation shows the title, while the bookmark itself is stored under name.
            showBookmarksAlert(getActivity(), title);

            HashMap<String,Object> AnalyticsData = new HashMap<>();
            AnalyticsData.put("s.ever29",1);
            Analytics.trackAction("s.event50", AnalyticsData);

        }
    }


    /**
     * This method work as alertview
     */
    public void showBookmarksAlert(final Context mActivity, String shopName) {

        // Without a live Activity the dialog has no window to attach to, so nothing is shown.
        if (!(mActivity instanceof Activity) || ((Activity) mActivity).isFinishing()) {
            return;
        }

        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        LayoutInflater inflater = (LayoutInflater)getActivity().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);

        // The localized template's "%@" becomes " %s " for String.format; for example, "Added %@
        // to X" with "Foo" becomes "Added  Foo  to X", with a space on each side added.
        final String sucessText = "" + local.getNameLocalized("You\u2019ve successfully added %@ to \u2018My Favourites\u2019.").replace("%@", " %s ");
        String displayText = String.format(sucessText, shopName);
        final View view = inflater.inflate(R.layout.layout_additem, null, false);
        ((TextView) view.findViewById(R.id.textAddItem)).setText(displayText);

        Button buttonViewFav = (Button) view.findViewById(R.id.btnViewMyFav);
        Button buttonDone = (Button) view.findViewById(R.id.btnDone);
        buttonViewFav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // On the music page, the socket and any playing player are stopped before leaving,
                // since the statics would otherwise keep running; a paused player is left for
                // onDestroyView to release.
                if(title.equals("Petalclouds")){

                    if(socket!=null){
                        socket.disconnect();
                    }

                    if(mediaPlayer1!=null&& mediaPlayer1.isPlaying()){
                        mediaPlayer1.stop();
                        mediaPlayer1.release();
                        mediaPlayer1 = null;
                        imgPlayMusic.setImageResource(R.drawable.ic_play_music);
                    }
                    if(mediaPlayer2!=null && mediaPlayer2.isPlaying()){
                        mediaPlayer2.stop();
                        mediaPlayer2.release();
                        mediaPlayer2 = null;

                    }
                }

                Fragment fragment;
               final String fromPage = "Webview";

                fragment = new MyFavouriteFragment(fromPage);
                FragmentManager fragmentManager = getFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                final Bundle args = new Bundle();
                // The "CClicked" value 2 and "FROM" tell the favourites screen which tab to show
                // and where it was opened from.
                args.putInt("CClicked",2); // show My Favourite
                args.putString("FROM","experience");
                fragment.setArguments(args);
                // The favourites screen replaces this fragment inside its own parent container and
                // can be popped back.
                fragmentTransaction.replace(((ViewGroup) getView().getParent()).getId(), fragment);
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();

            }
        });

        buttonDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(view);

        // The transparent window background lets the inflated layout draw its own shape, with no
        // default dialog frame.
        dialog.getWindow().setBackgroundDrawable(
                new ColorDrawable(Color.TRANSPARENT));
        dialog.setCanceledOnTouchOutside(true);

        dialog.show();


    }

    /**
     * Matches on mapname and unit_no joined by "_" and returns the first hit, or null; objects
     * without both keys are skipped. A text that is not a JSON array throws JSONException to the
     * caller.
     */
    private JSONObject findObjByLocalRef(String json, String local_ref) throws JSONException {
        JSONObject value = null;

        JSONArray json_array = new JSONArray(json);

        for (int i = 0; i < json_array.length(); i++) {
            JSONObject src = json_array.getJSONObject(i);

            if (src.has("mapname") && src.has("unit_no")) {
                String ref = src.getString("mapname") + "_" + src.getString("unit_no");

                if (ref.equals(local_ref)) {
                    value = src;
                    break;
                }
            }
        }

        return value;
    }


    // Get data which is taken from Attraction Json
    private Bundle getAttractionData() {

        Bundle bundle = null;
        // The bundle is built even if parsing fails, so the caller always gets a non-null,
        // possibly empty, bundle.
        String result = FileReadWriteHelper.readAutoUpdateFile(Constant.FILE_ATTRACTION);
        bundle = new Bundle();
        try {
            JSONArray json = new JSONArray(result);

            for (int i = 0; i < json.length(); i++) {
                JSONObject src = json.getJSONObject(i);

                // The name is compared with both shop-name fields; the loop does not stop, so the
                // last matching entry wins.
                if (src.get("name").equals(sShopName) || src.get("name").equals(sShopName_zh)) {
                    bundle.putString("name", src.get("name").toString());
                    bundle.putString("title", src.get("name").toString());
                    bundle.putString("name_zh", src.get("name_zh").toString());
                    bundle.putString("url", src.getString("content_filename"));
                    bundle.putString("location", src.get("location").toString());
                    bundle.putString("link", src.get("link").toString());
                    bundle.putString("link_zh", src.get("link_zh").toString());
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return bundle;
    }

    /**
     * Reuses WSListener's callback to parse the local attraction file; it is called directly here,
     * not in answer to a network request.
     */
    private class WSListenerImpl extends WSListener {

        public WSListenerImpl(Context context) {
            super(context);
        }

        @Override
        public void onAttractionListReceived(String attractionJson) {
            super.onAttractionListReceived(attractionJson);
            // mitems gets a new list before parsing, so after a parse error it holds the items
            // read so far and is never null again.
            mitems = new ArrayList<>();
            try {
                JSONArray attractionObject = new JSONArray(attractionJson);

                for (int i = 0; i < attractionObject.length(); i++) {
                    JSONObject obj = attractionObject.getJSONObject(i);
                    HashMap<String, Object> item;
                    // Only entries whose category is "amenities" are kept, because the three
                    // intercepted service links look only in this list.
                    if (obj.getString("category").equals("amenities")) {
                        item = new HashMap<>();
                        item.put("name", obj.getString("name"));
                        item.put("name_zh", obj.getString("name_zh"));
                        item.put("description", obj.getString("description"));
                        item.put("description_zh", obj.getString("description_zh"));
                        item.put("img", obj.getString("img"));
                        item.put("content_filename", obj.getString("content_filename"));
                        item.put("link", obj.getString("link"));
                        item.put("link_zh", obj.getString("link_zh"));

                        JSONArray temp = obj.getJSONArray("location");
                        for (int l = 0; l < temp.length(); l++) {
                            String mapname = temp.getJSONObject(l).getString("mapname");
                            // The else-if order means a mapname containing "T1" sets only
                            // terminal1, even if it also contains "T2" or "T3".
                            if (mapname.contains("T1")) {
                                item.put("terminal1", "T1");
                            } else if (mapname.contains("T2")) {
                                item.put("terminal2", "T2");
                            } else if (mapname.contains("T3")) {
                                item.put("terminal3", "T3");
                            }
                            if (temp.getJSONObject(l).getString("area").equals("transit"))
                                item.put("transit", temp.getJSONObject(l).getString("area"));

                            if (temp.getJSONObject(l).getString("area").equals("public"))
                                item.put("public", temp.getJSONObject(l).getString("area"));

                        }
                        item.put("location", temp);
                        item.put("type", "amenities");
                        // The first location gives the map id and the coordinates; without
                        // locations these are stored as null, and the entry is still added.
                        if (temp.length() > 0) {
                            item.put("map_item_id", temp.getJSONObject(0).getString("attraction"));
                            item.put("x", temp.getJSONObject(0).getString("x"));
                            item.put("y", temp.getJSONObject(0).getString("y"));
                            item.put("mapname", temp.getJSONObject(0).getString("mapname"));

                        }else{
                            item.put("map_item_id",null);
                            item.put("x",null);
                            item.put("y",null);
                            item.put("mapname",null);
                        }
                        mitems.add(item);

                    }
                }
            } catch (JSONException error) {
                error.printStackTrace();
            }
        }
    }

    /**
     * Errors are swallowed because the handler is null on pages other than the music page.
     */
    public void RemoveFadeOutHandler() {
        try {
            handlerFadeOut.removeCallbacks(decreaseVol);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void RemoveFadeInHandler() {
        try {
            handlerFadeIn.removeCallbacks(increaseVol);
        } catch (Exception e) {
        }
    }

    /**
     * Releases any existing static players first, then builds two looping players for one stream.
     * Player 1 is the audible one, and player 2 stays muted until a cross-fade. Both prepare
     * asynchronously, and only player 1 reports readiness.
     */
    public void setupMediaPlayer() {

        try {
            if (mediaPlayer1 != null) mediaPlayer1.release();
            if (mediaPlayer2 != null) mediaPlayer2.release();
            mediaPlayer1 = new MediaPlayer();
            mediaPlayer1.setDataSource("http://media-cdn.example/public/musics/artcom.mp3");
            mediaPlayer1.setLooping(true);
            mediaPlayer1.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer1.prepareAsync();
            // The prepared listener is set after prepareAsync; it only sets the flag that
            // checkingLoadingMusic polls.
            mediaPlayer1.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    isMusicLoadingEnd = true;
                }
            });
            mediaPlayer1.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    // On a player 1 error, the polling stops and the dialog closes; the player is
                    // released and its static field cleared only if it is still the same player,
                    // so the next play click rebuilds it.
                    handlerLoadingMusic.removeCallbacks(checkingLoadingMusic);
                    if (progressDialog != null && progressDialog.isShowing())
                        progressDialog.dismiss();
                    mp.release();
                    if (mediaPlayer1 == mp) mediaPlayer1 = null;
                    return true;
                }
            });

            mediaPlayer2 = new MediaPlayer();
            mediaPlayer2.setDataSource("http://media-cdn.example/public/musics/artcom.mp3");
            mediaPlayer2.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer2.setLooping(true);
            mediaPlayer2.setVolume(0f, 0f);
            mediaPlayer2.prepareAsync();

            Timber.d("SongDuration",mediaPlayer2.getDuration()+"");
            Timber.d("SongDuration in Sec",mediaPlayer2.getDuration()+"");

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void connectToSocket(){

        // Old listeners are removed first because the same static socket can be connected many
        // times, and each on() would add another handler.
        socket.off(Socket.EVENT_CONNECT);
        socket.off("sync");
        socket.off(Socket.EVENT_DISCONNECT);
        socket.on(Socket.EVENT_CONNECT, new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                Timber.d("SyncLog", "socket connected");
            }
        }).on("sync", new Emitter.Listener() {
            @Override
            public void call(Object... args) {

                // The first "sync" message closes the loading dialog.
                if (progressDialog.isShowing())
                    progressDialog.dismiss();

                JSONObject data;
                try {
                    // The payload is a JSON string with "position" and "time".
                    data = new JSONObject((String) args[0]);
                    Timber.d("SyncLog", "response >> " + data.toString());
                    responsePosition = data.getInt("position");

                    try {
                        // Drift is the server position minus player 1's position, taken as an
                        // absolute value; for example, server 61500 and local 60200 give 1300 >
                        // 1000, so a cross-fade runs, while 60800 gives 700 and nothing happens.
                        final int abs = Math.abs(responsePosition - mediaPlayer1.getCurrentPosition());
                        Timber.d("syncLog", "milisec >> " + abs);

                        if (abs > miliSec) {
                            Timber.d("SyncLog", "Do fade in/out ");
                            Timber.d("SyncLog", "ResponsePosition = " + responsePosition);
                            doCrossFade(responsePosition);
                        }

                        final int responseTime = data.getInt("time");
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    JSONObject response = new JSONObject();
                    // The server's "time" value is echoed back unchanged in "sync_ack".
                    response.put("time", data.getLong("time"));
                    socket.emit("sync_ack", response, new Ack() {
                        @Override
                        public void call(Object... args) {
                        }
                    });

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }).on(Socket.EVENT_DISCONNECT, new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                // With reconnection turned off, a disconnect event just closes the socket;
                // onResume or the play button connects it again.
                socket.disconnect();
            }
        });

        socket.connect();
    }

    /**
     * Lowers player 1 by 0.05 every 10 ms, about 20 steps from 1.0 to 0. It then seeks player 1 to
     * player 2's position and restores full volume, so the audible player jumps to the synced
     * position while it is silent.
     */
    Runnable decreaseVol = new Runnable() {
        @Override
        public void run() {
            try {
                mediaPlayer1.setVolume(player1Volume, player1Volume);

                // isFadingOut stays true while the fade runs, so doCrossFade does not post a
                // second fade-out.
                if (player1Volume > 0f) {
                    isFadingOut = true;
                    player1Volume = player1Volume - 0.05f;
                    handlerFadeOut.postDelayed(decreaseVol, 10);
                } else {
                    Timber.d("SyncLog","Remove Fading out and start  "+player1Volume);
                    RemoveFadeOutHandler();
                    isFadingOut = false;
                    mediaPlayer1.seekTo(mediaPlayer2.getCurrentPosition());
                    player1Volume = 1f;
                    mediaPlayer1.setVolume(player1Volume, player1Volume);
                }
            } catch (Exception e) {
                e.printStackTrace();
                RemoveFadeOutHandler();
            }
        }
    };

    /**
     * Raises player 2 from 0 by 0.05 every 10 ms until it reaches 1. Player 1 then gets player 2's
     * final volume, and player 2 is muted again, so only one player stays audible after a
     * cross-fade.
     */
    Runnable increaseVol = new Runnable() {
        @Override
        public void run() {

            try {
                mediaPlayer2.setVolume(player2Volume, player2Volume);

                if (player2Volume < 1f) {
                    isFadingIn = true;
                    player2Volume = player2Volume + 0.05f;
                    handlerFadeIn.postDelayed(increaseVol, 10);
                } else {
                    Timber.d("SyncLog","Remove Fading in finish !!"+player2Volume);
                    RemoveFadeInHandler();
                    isFadingIn = false;
                    player1Volume = player2Volume;
                    mediaPlayer1.setVolume(player1Volume, player1Volume);

                    player2Volume = 0f;
                    mediaPlayer2.setVolume(player2Volume, player2Volume);

                }

            } catch (Exception e) {
                e.printStackTrace();
                RemoveFadeInHandler();

            }
        }
    };

    /**
     * The value passed as duration is the server position to seek player 2 to. Player 2 starts
     * first, at that position, and fades in while player 1 fades out and then seeks to player 2.
     */
    private void doCrossFade(final int duration) {

        thread1 = new Thread(new Runnable() {
            @Override
            public void run() {
                Timber.d(" In Thread1 FadeOut", "************************");

                // The worker threads only start the players and post the fade runnables; the
                // volume changes themselves run on the main thread through the handlers.
                if (mediaPlayer1 != null && !mediaPlayer1.isPlaying()) {
                    mediaPlayer1.start();
                }

                isPlayingMusic = true;

                if (!isFadingOut) {
                    handlerFadeOut.postDelayed(decreaseVol, 0);
                }
            }
        });

        thread2 = new Thread(new Runnable() {
            @Override
            public void run() {
                Timber.d(" In Thread2 FadeIn", "************************");

                if (mediaPlayer2 != null && !mediaPlayer2.isPlaying()) {
                    mediaPlayer2.start();
                }

                // Player 2 is seeked after start, so its position at the end of the fade-out is
                // close to the server position plus the fade time.
                mediaPlayer2.seekTo(duration);

                if (!isFadingIn) {
                    handlerFadeIn.postDelayed(increaseVol, 0);
                }
            }
        });

        if (thread2 != null) {
            thread2.start();
        }

        if (thread1 != null) {
            thread1.start();
        }
    }

    /**
     * Opens the app's launch activity when the package is installed, otherwise its store page.
     */
    public void startApplication(Activity mActivity, String packageName) {
        PackageManager manager = mActivity.getPackageManager();
        Intent i = manager.getLaunchIntentForPackage(packageName);
        if (i == null) {
            showInMarket(packageName);
        } else {
            startActivity(i);
        }
    }

    private void showInMarket(String packageName) {
        // The market: URI with NEW_TASK opens the store app's details page for the package.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    private void DirectMeToJEWEL() {

        // Without fine-location permission it asks for it on API 23 and later, and on older
        // versions it does nothing.
        if (ContextCompat.checkSelfPermission(context, "android.permission.ACCESS_FINE_LOCATION") != PackageManager.PERMISSION_GRANTED) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                Helpers.checkLocationPermission(FacebookSdk.getApplicationContext(), getActivity());
            }
        } else {

            // Inside a known building the pin opens on the in-app map with a fixed building and
            // type; otherwise an external maps app is tried.
            if(!myLocationTracker.getBuilding().equals("no-building")){

                Fragment fragment;
                FragmentManager fragmentManager;
                FragmentTransaction fragmentTransaction;

                String building, type;
                building = "J1L1";
                type = "01-rain_vortex";

                fragment = LanleTorFragment.newPinInstance(building, type);
                fragmentManager = getFragmentManager();
                fragmentTransaction =  fragmentManager.beginTransaction();
                fragmentTransaction.replace(R.id.frameLayout, fragment);
                fragmentTransaction.addToBackStack(fragment.getClass().getName());
                fragmentTransaction.commit();
            }else {
                Uri gmmIntentUri = Uri.parse("geo:1.4528404,103.8001893?q=Changi Airport T1");
                Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                mapIntent.setPackage("com.google.android.apps.maps");
                // The maps intent starts only if that app resolves it, so nothing happens when the
                // app is missing.
                if (mapIntent.resolveActivity(getActivity().getPackageManager()) != null) {
                    startActivity(mapIntent);
                }

            }
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
        Timber.d("Socket","TemplateWebView  >> onResume");

        // The bookmark state is set again on resume, since it may have changed on another screen,
        // such as the favourites list.
        if (dataHandler.isInDataBase(name))
            webView.loadUrl("javascript:add_remove_bookmark(true)");
        else
            webView.loadUrl("javascript:add_remove_bookmark(false)");

        try{
            // The first resume comes right after creation and is skipped; later resumes reconnect
            // the socket only if music was playing.
            if(pageOnResume){
                if(socket!=null&& isPlayingMusic == true){
                    socket.connect();
                }
            }else{
                pageOnResume = true;
            }

        }catch (Exception e){
            e.printStackTrace();
        }

        if(getActivity() instanceof HomeActivity) ((HomeActivity)getActivity()).hideMainMenu();
        if(getActivity() instanceof MyProfileActivity) ((MyProfileActivity)getActivity()).hideMainMenu();

    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();

        // The main menu is restored here for HomeActivity only.
        if(getActivity() instanceof HomeActivity) ((HomeActivity)getActivity()).showMainMenu();

        // Closes the database opened in onCreateView.
        dataHandler.close();

        // handlerLoadingMusic is non-null only on the music page, so the music cleanup runs only
        // there.
        if (handlerLoadingMusic != null) {
            handlerLoadingMusic.removeCallbacks(checkingLoadingMusic);
            RemoveFadeOutHandler();
            RemoveFadeInHandler();
            isFadingOut = false;
            isFadingIn = false;
            player1Volume = 1.0f;
            player2Volume = 0.0f;
            isMusicLoadingEnd = false;
            isPlayingMusic = false;
            if (progressDialog != null && progressDialog.isShowing())
                progressDialog.dismiss();
            // Disconnecting and releasing the statics here stops the audio and the sync once the
            // view is gone, and lets the next instance start clean.
            if (socket != null) socket.disconnect();
            if (mediaPlayer1 != null) {
                mediaPlayer1.release();
                mediaPlayer1 = null;
            }
            if (mediaPlayer2 != null) {
                mediaPlayer2.release();
                mediaPlayer2 = null;
            }
            imgPlayMusic = null;
        }
    }

    /**
     * Toggles playback. If player 1 is playing, both players pause and the socket disconnects.
     * Otherwise it resumes when player 1 is prepared, or rebuilds the players and polls until they
     * are ready.
     */
    private class onClickBtnServer implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            isGalteRio = true;

            if (progressDialog != null && progressDialog.isShowing())
                progressDialog.dismiss();

            if (mediaPlayer1 != null && mediaPlayer1.isPlaying()) {
                isPlayingMusic = false;

                mediaPlayer1.pause();
                // Both players pause together so that their positions stay close for a later
                // cross-fade.
                mediaPlayer2.pause();

                if (socket != null && socket.connected()) {
                    socket.disconnect();
                }

                imgPlayMusic.setImageResource(R.drawable.ic_play_music);
            } else {

                if (isMusicLoadingEnd) {

                    if (socket != null && !socket.connected()) {
                        connectToSocket();
                    }

                    // A null player 1 means it was released after an error or by the favourites
                    // path, so it is rebuilt behind the dialog; this return also skips the
                    // analytics event below.
                    if (mediaPlayer1 == null) {

                        isMusicLoadingEnd = false;

                        progressDialog.show();
                        setupMediaPlayer();
                        handlerLoadingMusic.postDelayed(checkingLoadingMusic, 0);
                        return;

                    } else {
                        imgPlayMusic.setImageResource(R.drawable.ic_pause);
                        mediaPlayer1.start();
                        mediaPlayer2.start();
                    }

                } else {

                    progressDialog.show();

                    if (mediaPlayer1 == null) {
                        setupMediaPlayer();
                    }

                    // The poll starts at once and repeats every 10 ms until player 1 reports that
                    // it is prepared.
                    handlerLoadingMusic.postDelayed(checkingLoadingMusic, 0);
                }
            }
            FlurryHelper.sendFlurryEvent("PetalClouds play button click",null);

        }
    }

    /**
     * Polls every 10 ms until player 1 is prepared. There is no timeout, so the loading dialog
     * stays until then or until player 1 reports an error.
     */
    Runnable checkingLoadingMusic = new Runnable() {
        @Override
        public void run() {
            Timber.d("Loading","isMusicLoadingEnd "+isMusicLoadingEnd);

            if (isMusicLoadingEnd) {
                handlerLoadingMusic.removeCallbacks(checkingLoadingMusic);

                if (progressDialog != null && progressDialog.isShowing())
                    progressDialog.dismiss();

                // The socket connects only after the music is ready, so "sync" messages never
                // arrive before player 1 can be seeked.
                if (socket != null) {
                    if (!socket.connected()) {
                        connectToSocket();
                    }
                }

                imgPlayMusic.setImageResource(R.drawable.ic_pause);
                // Both players start; player 2 is still at volume 0, so only player 1 is heard.
                mediaPlayer1.start();
                mediaPlayer2.start();

            } else {
                handlerLoadingMusic.postDelayed(checkingLoadingMusic, 10);
            }
        }
    };

}
