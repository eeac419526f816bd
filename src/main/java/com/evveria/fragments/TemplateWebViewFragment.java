/*
 * Shows a local HTML info page in a WebView and turns link taps inside it into app actions:
 * bookmarking, sharing, calls, mail, external browsing, opening another info page or opening a map
 * pin. onCreateView resolves the arguments, picks the header and title, loads the HTML from the
 * autoupdate directory or the bundled assets, and installs a WebViewClient whose
 * shouldOverrideUrlLoading chooses the action from the URL. For the Petalclouds page it also
 * prepares two looping MediaPlayers on one track and a Socket.IO client, and the play button
 * starts both players once the first is prepared. Each server sync message whose position differs
 * from the first player's by more than a second starts a cross-fade: the muted second player is
 * seeked to the server position and faded up, while the first fades down and is then moved to the
 * same position. Player, socket and play-state fields are static, so onDestroyView resets them
 * when the Petalclouds view goes away.
 */
package com.evveria.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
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
import android.widget.Toast;

import com.adobe.mobile.Analytics;
import com.galterio.cagapp.R;
import com.lanletor.LanleTorFragment;
import com.evveria.activities.Main;
import com.evveria.autoupdate.AutoupdateHelper;
import com.evveria.helpers.BookmarkDataHandler;
import com.evveria.helpers.Constant;
import com.evveria.helpers.FileReadWriteHelper;
import com.belnevo.helpers.FlurryHelper;
import com.evveria.main.AppProperties;
import com.evveria.helpers.Helpers;
import com.evveria.helpers.LocalizationHelper;
import com.evveria.helpers.SocialShareHelper;
import com.evveria.wshelper.WSListener;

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
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TemplateWebViewFragment extends RootFragment {
    private final static String TAG = "TemplateWebViewFragment";

    /**
     * The arguments in use, replaced by getAttractionData's bundle when the supplied ones are
     * missing or have no title.
     */
    private Bundle fragmentArgs;
    private ProgressDialog progressDialog;
    /**
     * Raw text of route_destination-nd.json, read on the first link tap that reaches it and kept
     * for later taps; while it is null, no generic link action runs.
     */
    private String route_destination;
    private LinearLayout playPetalClouds;
    private TextView txtPetalClouds;
    /**
     * imgPlayMusic, socket, isPlayingMusic and both players are static. They are shared across
     * instances and released when the Petalclouds page's view is destroyed.
     */
    public static ImageView imgPlayMusic;
    public static Socket socket;
    private LinearLayout layoutPetalClouds;
    private Handler handlerLoadingMusic, handlerFadeOut, handlerFadeIn;

    private ImageView imgHeader;
    private ScrollView scrollView;
    private String title = "web";
    /**
     * Page file name; onCreateView makes it end in .html, and shouldOverrideUrlLoading uses it to
     * recognise links to this same page.
     */
    private String url_to_load = "";
    private TextView titleView;
    /**
     * Key for the bookmark database: every lookup, add and remove uses it, while the alert and
     * share text use title.
     */
    private String name = "";
    String link = "";
    BookmarkDataHandler dataHandler;
    SocialShareHelper socialShareHelper;
    WSListenerImpl impl;
    /**
     * Amenity entries built by WSListenerImpl, loaded on the first tap of one of the three baggage
     * URLs and kept afterwards.
     */
    ArrayList<HashMap<String, Object>> mitems;

    /**
     * Anchor that, when it is in a finished page's URL, makes the fragment scroll back to the top.
     */
    final String CTP_TERMS_CONDS = "#Othertermsconditions";
    final String porterUrl = "http://www.terminal-guide.example/en/airport-experience/attractions-and-services/porter-service.html";
    final String baggageStorageUrl = "http://www.terminal-guide.example/en/airport-experience/attractions-and-services/baggage-storage.html";
    final String lostAndFoundUrl = "http://www.terminal-guide.example/en/airport-experience/attractions-and-services/lost-and-found.html";
    /**
     * Local page names in the same order as porterUrl, baggageStorageUrl and lostAndFoundUrl;
     * shouldOverrideUrlLoading maps each URL to the entry at its index.
     */
    final String[] baggageType = {
            "porter_service.html",
            "baggage_storage.html",
            "lost_and_found.html",
    };
    /**
     * False until the first onResume, so the socket reconnect there runs only on later resumes.
     */
    private boolean pageOnResume = false;
    /**
     * Set by mediaPlayer1's prepared callback; checkingLoadingMusic polls it before starting
     * playback.
     */
    private boolean isMusicLoadingEnd = false;
    public static boolean isPlayingMusic;
    public static long currentLeght;
    public static MediaPlayer mediaPlayer1, mediaPlayer2;
    boolean isGalteRio = false;
    int responsePosition = 0;
    /**
     * Drift threshold in milliseconds: a sync position more than 1000 ms from mediaPlayer1's
     * position starts a cross-fade.
     */
    private int miliSec = 1 * 1000;
    /**
     * Current fade levels: between cross-fades mediaPlayer1 is audible at 1 and mediaPlayer2 is
     * muted at 0.
     */
    private float player1Volume = 1f, player2Volume = 0f;
    private Thread thread1 = null, thread2 = null;
    /**
     * Set while the matching fade runnable is still stepping; doCrossFade checks them so it
     * doesn't post a second copy of a running fade, and increaseVol waits on isFadingOut.
     */
    public boolean isFadingIn = false, isFadingOut = false;
    WebView webView;

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_templatewebview, container, false);
        LocalizationHelper localizationHelper = new LocalizationHelper(getActivity());
        // Its onAttractionListReceived fills mitems when a baggage link is tapped.
        impl = new WSListenerImpl(getActivity());

        imgHeader = (ImageView) rootView.findViewById(R.id.imgHeader);
        scrollView = (ScrollView) rootView.findViewById(R.id.scrollView1);
        fragmentArgs = this.getArguments();

        // Reset on every creation; it is set true again only when playback starts or a cross-fade
        // runs.
        isPlayingMusic = false;
        MyChangiFragment.isBackCheck = false;

        // Falls back to the attraction list when there are no arguments or no title, such as with
        // an empty Bundle; that fallback can itself be empty, which leaves title and url empty.
        if (fragmentArgs == null || fragmentArgs.size() == 0 || fragmentArgs.getString("title", "").length() == 0) {

            fragmentArgs = getAttractionData();
        }
        title = fragmentArgs.getString("title", "");
        url_to_load = fragmentArgs.getString("url", "");

        if (fragmentArgs.containsKey("link")) {
            link = fragmentArgs.getString(localizationHelper.getKeyLocalized("link"));
        }

        if (fragmentArgs.containsKey("name")) {
            name = fragmentArgs.getString("name");
        }

        // Header choice runs in order, and a later match overrides an earlier one: the transit arc
        // image, then an explicit imgHeader resource id, then the two fixed titles compared after
        // localization.
        if (isTablet) {
            imgHeader.setVisibility(View.GONE);
        } else {
            if (fragmentArgs.containsKey("arc") &&
                    fragmentArgs.getString("arc", "").equalsIgnoreCase("transit")) {
                imgHeader.setImageResource(R.drawable.header_passengerguide);
            }

            if (fragmentArgs.containsKey("imgHeader")) {
                imgHeader.setImageResource(fragmentArgs.getInt("imgHeader"));
            }
            Log.e("TemplateWebView", ">>>> " + title);

            if (localizationHelper.getNameLocalized(title).equals(localizationHelper.getNameLocalized("Terms and Conditions"))) {
                imgHeader.setImageResource(R.drawable.header_mychangi);
            }

            if (localizationHelper.getNameLocalized(title).equals(localizationHelper.getNameLocalized("Privacy Policy"))) {
                imgHeader.setImageResource(R.drawable.header_mychangi);
            }
        }

        dataHandler = new BookmarkDataHandler(getActivity());
        dataHandler.getWritableDatabase();
        socialShareHelper = new SocialShareHelper(getActivity());

        webView = (WebView) rootView.findViewById(R.id.webView);
        titleView = (TextView) rootView.findViewById(R.id.lblTopbar);
        layoutPetalClouds = (LinearLayout) rootView.findViewById(R.id.layoutPetalClouds);
        playPetalClouds = (LinearLayout) rootView.findViewById(R.id.playPetalClouds);
        txtPetalClouds = (TextView) rootView.findViewById(R.id.txtPetalClouds);
        imgPlayMusic = (ImageView) rootView.findViewById(R.id.imgPlayMusic);
        layoutPetalClouds.setVisibility(View.GONE);

        // Only this title gets the music panel, the handlers and the socket; onDestroyView checks
        // handlerLoadingMusic to tell whether this setup ran.
        if (title.equals("Petalclouds")) {
            layoutPetalClouds.setVisibility(View.VISIBLE);
            playPetalClouds.setOnClickListener(new onClickBtnServer());
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage("Loading music...");
            handlerFadeOut = new Handler();
            handlerFadeIn = new Handler();
            handlerLoadingMusic = new Handler();
            // Both players start preparing right away, so the track may already be loaded when the
            // user taps play.
            setupMediaPlayer();
            // Asks for a fresh connection without automatic reconnection. The socket is only
            // created here; connectToSocket attaches listeners and connects when playback starts.
            IO.Options opts = new IO.Options();
            opts.forceNew = true;
            opts.reconnection = false;
            try {
                // The static socket may still belong to an earlier instance, so it is disconnected
                // before being replaced.
                if (socket != null && socket.connected())
                    socket.disconnect();
                socket = IO.socket(AppProperties.getHostURL("http://sound-sync.example:8080"), opts);
            } catch (URISyntaxException e) {
                e.printStackTrace();
            }

            if (HomeFragment.mAnimator != null && HomeFragment.mAnimator.isStarted()) {
                HomeFragment.mAnimator.cancel();
                HomeFragment.ShowOnlyTabBar();
            }
        }

        // For a breadcrumb title only the last part is kept, so "Services > Porter" becomes
        // "Porter" before localization.
        if (title.contains(">")) {
            try {
                final List<String> items = Arrays.asList(title.split(" > "));
                title = items.get(items.size() - 1);
            } catch (Exception e) {
                // keep the full title
            }
            title = localizationHelper.getNameLocalized(title);
            titleView.setText(title);
        } else {
            title = localizationHelper.getNameLocalized(title);
            titleView.setText(title);
        }

        // A from argument replaces the shown text, but title keeps the localized name used for
        // sharing and the alert.
        if (fragmentArgs.containsKey("from")) {
            titleView.setText(fragmentArgs.getString("from"));
        }

        webView.getSettings().setJavaScriptEnabled(true);
        // Returning true consumes every long press, so the WebView's default long-press handling
        // never runs.
        webView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });

        // A name without _zh loses its .html, goes through getKeyLocalized and gets .html back, so
        // porter_service.html becomes the key returned for porter_service plus .html; the next
        // check adds .html to a _zh name that lacks it.
        if (!url_to_load.contains("_zh")) {
            url_to_load = localizationHelper.getKeyLocalized(url_to_load.replace(".html", "")) + ".html";
        }

        if (!url_to_load.contains(".html")) {
            url_to_load = url_to_load + ".html";
        }

        if (fragmentArgs.getBoolean("allow_zooming", false)) {
            webView.getSettings().setBuiltInZoomControls(true);
            webView.getSettings().setDisplayZoomControls(false);
        }

        AutoupdateHelper autoupdateHelper = new AutoupdateHelper();

        // A copy in the autoupdate directory's info folder takes precedence over the bundled asset
        // of the same name.
        File urlFile = new File(autoupdateHelper.getAutoupdateDirectory(), "info/" + url_to_load);
        if (urlFile.exists()) {
            webView.loadUrl("file://" + urlFile.getAbsolutePath());
        } else {
            webView.loadUrl("file:///android_asset/autoupdate/info/" + url_to_load);
        }

        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // This runs after every finished load, not only the first: it hides the loading
                // indicator and tells the page's add_remove_bookmark script whether name is
                // bookmarked.
                rootView.findViewById(R.id.progress_indicator).setVisibility(View.GONE);

                Log.d("WebView", url);
                // The scroll to the top happens only for URLs with the terms anchor, and it is
                // posted 100 ms after the page finishes.
                if (url.contains(CTP_TERMS_CONDS))
                    scrollView.postDelayed(new Runnable() {
                        public void run() {
                            scrollView.fullScroll(View.FOCUS_UP);
                        }
                    }, 100);

                if (dataHandler.isInDataBase(name)) {
                    webView.loadUrl("javascript:add_remove_bookmark(true)");
                } else {
                    webView.loadUrl("javascript:add_remove_bookmark(false)");
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                // Every intercepted URL is counted in analytics first, including URLs that end
                // with no action.
                Map<String, Object> map = new HashMap<String, Object>();
                map.put("s.ever18", 1);
                Analytics.trackAction("s.event16", map);

                String sDir = "";

                // The page's own file, or an anchor in it, is left to the WebView's default handling.
                if (url.startsWith("file:") && url.contains("/" + url_to_load)) {
                    return super.shouldOverrideUrlLoading(view, url);
                } else if (url.contains(porterUrl) ||
                        url.contains(baggageStorageUrl) ||
                        url.contains(lostAndFoundUrl)) {

                    // The amenity list is read from the local attraction file once and cached in
                    // mitems through WSListenerImpl.
                    if (mitems == null) {
                        String changiPathDirectory = FileReadWriteHelper.readAutoUpdateFile(Constant.FILE_ATTRACTION);
                        impl.onAttractionListReceived(changiPathDirectory);
                    }

                    if (mitems != null) {

                        // The switch matches the whole URL, while the condition above only checks
                        // containment, so sDir stays empty unless the URL is exactly one of the
                        // three.
                        switch (url) {
                            case porterUrl:
                                sDir = baggageType[0];
                                break;

                            case baggageStorageUrl:
                                sDir = baggageType[1];
                                break;

                            case lostAndFoundUrl:
                                sDir = baggageType[2];
                                break;
                        }

                        // The first amenity whose content_filename equals sDir opens in a new
                        // fragment of this class and ends the tap. With no match, the URL falls
                        // through to the generic handling below, where an http link goes to the
                        // browser.
                        for (HashMap<String, Object> item : mitems) {
                            if (item.get("content_filename").toString().equals(sDir)) {
                                Bundle data = new Bundle();
                                TemplateWebViewFragment fragment = new TemplateWebViewFragment();
                                data.putString("url", item.get("content_filename").toString());
                                data.putString("title", item.get("name").toString());
                                data.putString("Locations", item.get("locations").toString());
                                data.putString("link", item.get("link").toString());
                                data.putString("link_zh", item.get("link_zh").toString());
                                fragment.setArguments(data);
                                FragmentTransaction transaction = getFragmentManager()
                                        .beginTransaction();
                                transaction.replace(R.id.mapContainer, fragment);
                                transaction.addToBackStack(null);
                                transaction.commit();
                                return true;
                            }
                        }
                    }
                }

                // The destinations file is read once per fragment and cached; if it still can't be
                // read, every remaining link is consumed by returning true with no action.
                if (route_destination == null) {
                    route_destination = FileReadWriteHelper.readAutoUpdateFile("route_destination-nd.json");
                }

                if (route_destination == null) return true;
                try {
                    // The checks run in order: a URL containing share or bookmark is an in-page
                    // action even when it is also an http link, and only a URL matching none of
                    // the schemes is treated as a location reference.
                    if (url.contains("share")) {
                        shareExperience();
                        return true;
                    } else if (url.contains("bookmark")) {
                        doBookmarking();
                        return true;
                    } else if (url.startsWith("tel")) {
                        Helpers.callTo(getActivity(), url);
                        return true;
                    } else if (url.startsWith("http://") || url.startsWith("https://")) {
                        try {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse(url));
                            // The flag is cleared before the app hands the URL to an external
                            // activity, and set back if no activity can take the intent.
                            Main.SHOW_BLACK_SCREEN = false;
                            startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            Main.SHOW_BLACK_SCREEN = true;
                            Toast.makeText(getActivity(), "No application can handle this request. Please install a webbrowser", Toast.LENGTH_LONG).show();
                            e.printStackTrace();
                        }
                        return true;
                    } else if (url.startsWith("mailto:")) {
                        Intent intent = new Intent(Intent.ACTION_SENDTO); // it's not ACTION_SEND
                        intent.setData(Uri.parse(url));
                        startActivity(intent);
                        return true;
                    } else {
                        JSONObject json = null;
                        int startPos = route_destination.indexOf(url.replace("location://", ""));
                        if (startPos >= 0) {
                            int endPos = route_destination.indexOf("}", startPos);
                            startPos = route_destination.lastIndexOf("{", startPos);

                            json = new JSONObject(route_destination.substring(
                                    startPos, endPos + 1));

                        } else {
                            // With no text match, entries are compared by mapname plus unit_no
                            // instead; if none matches, the tap ends with no action.
                            json = findObjByLocalRef(route_destination, url.replace("location://", ""));
                            if (json == null) return true;
                        }

                        Iterator<String> itr = json.keys();
                        Bundle bundle = new Bundle();
                        while (itr.hasNext()) {
                            String key = itr.next();
                            bundle.putString(key, json.getString(key));
                        }

                        HashMap<String, String> dropPinFlurryParams = new HashMap<>(1);
                        //Flurry
                        dropPinFlurryParams.put("name", json.getString("name"));
                        dropPinFlurryParams.put("type", json.getString("category"));
                        FlurryHelper.sendFlurryEvent("Counts of people clicking on the drop-pin", dropPinFlurryParams);

                        FragmentTransaction transaction = getFragmentManager()
                                .beginTransaction();
                        // The pin is keyed by id_for_app when the object has that field, otherwise
                        // by mapname_unit_no; mapname T2 with unit_no 045 gives T2_045.
                        transaction.replace(R.id.mapContainer, LanleTorFragment.newPinInstance(json.has("id_for_app")
                                ? json.optString("id_for_app")
                                : String.format("%s_%s", json.optString("mapname"), json.optString("unit_no"))));
                        transaction.addToBackStack(null);
                        transaction.commit();

                        return true;
                    }

                } catch (JSONException e) {
                    // A parse failure, or a missing name or category field, ends up here, and the
                    // tap is still consumed by the return below.
                    e.printStackTrace();
                }
                return true;
            }
        });

        return rootView;
    }

    /**
     * Builds fallback arguments from the attraction entry whose name matches HomeFragment's
     * selected shop name in either language. The loop doesn't stop at a match, so the last
     * matching entry wins. A parse error or a missing field stops the scan and returns what was
     * filled so far, which can be an empty Bundle.
     */
    private Bundle getAttractionData() {
        String changiPathDirectory = FileReadWriteHelper.readAutoUpdateFile(Constant.FILE_ATTRACTION);
        Bundle data = new Bundle();
        try {
            JSONArray jsonArray = null;
            jsonArray = new JSONArray(changiPathDirectory);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject json = jsonArray.getJSONObject(i);
                if (json.get("name").equals(HomeFragment.sShopName) ||
                        json.get("name").equals(HomeFragment.sShopName_zh)) {
                    data.putString("name", json.get("name").toString());
                    data.putString("title", json.get("name").toString());
                    data.putString("name_zh", json.get("name_zh").toString());
                    data.putString("url", json.getString("content_filename"));
                    data.putString("Locations", json.get("locations").toString());
                    data.putString("link", json.get("link").toString());
                    data.putString("link_zh", json.get("link_zh").toString());
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return data;
    }

    /**
     * Returns the first entry whose mapname and unit_no, joined by an underscore, equal category,
     * skipping entries that lack either field. Returns null when none match and throws when values
     * isn't a JSON array.
     */
    private JSONObject findObjByLocalRef(String values, String category) throws JSONException {
        JSONArray jsonArray = new JSONArray(values);
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject json = jsonArray.getJSONObject(i);
            if (json.has("mapname") && json.has("unit_no"))
                if ((json.getString("mapname") + "_" + json.getString("unit_no")).equals(category))
                    return json;
        }

        return null;
    }

    /**
     * Used here as a parser only: shouldOverrideUrlLoading calls onAttractionListReceived directly
     * with the text of the attraction file.
     */
    private class WSListenerImpl extends WSListener {
        public WSListenerImpl(Context context) {
            super(context);
        }

        @Override
        public void onAttractionListReceived(String response) {
            super.onAttractionListReceived(response);
            // The list is created before parsing. After a parse error, mitems holds the amenities
            // added before the failing entry, and the baggage branch does not read the file again.
            mitems = new ArrayList<>();
            String sTerminal1 = "T1", sTerminal2 = "T2", sTerminal3 = "T3";

            try {
                final JSONArray jsonArray = new JSONArray(response);

                for (int i = 0; i < jsonArray.length(); i++) {
                    final JSONObject json = jsonArray.getJSONObject(i);

                    // Only amenities entries are kept; any missing field on such an entry throws
                    // and ends the whole scan.
                    if (json.getString("category").equals("amenities")) {
                        HashMap<String, Object> itemsHashMap = new HashMap<>();
                        itemsHashMap.put("name", json.getString("name"));
                        itemsHashMap.put("name_zh", json.getString("name_zh"));
                        itemsHashMap.put("description", json.getString("description"));
                        itemsHashMap.put("description_zh", json.getString("description_zh"));
                        itemsHashMap.put("img", json.getString("img"));
                        itemsHashMap.put("content_filename", json.getString("content_filename"));
                        itemsHashMap.put("link", json.getString("link"));
                        itemsHashMap.put("link_zh", json.getString("link_zh"));
                        JSONArray jsonArrayLoc = json.getJSONArray("locations");

                        for (int j = 0; j < jsonArrayLoc.length(); j++) {
                            String sMapName = jsonArrayLoc.getJSONObject(j).getString("mapname");
                            // Each location sets at most one terminal flag, the first of T1, T2 or
                            // T3 that its mapname contains; flags from all locations add up on the
                            // item.
                            if (sMapName.contains(sTerminal1))
                                itemsHashMap.put("terminal1", sTerminal1);
                            else if (sMapName.contains(sTerminal2))
                                itemsHashMap.put("terminal2", sTerminal2);
                            else if (sMapName.contains(sTerminal3))
                                itemsHashMap.put("terminal3", sTerminal3);

                            if (jsonArrayLoc.getJSONObject(j).getString("area").equals("transit"))
                                itemsHashMap.put("transit", jsonArrayLoc.getJSONObject(j).getString("area"));

                            if (jsonArrayLoc.getJSONObject(j).getString("area").equals("public"))
                                itemsHashMap.put("public", jsonArrayLoc.getJSONObject(j).getString("area"));
                        }
                        itemsHashMap.put("locations", jsonArrayLoc);
                        itemsHashMap.put("type", "amenities");

                        // Map position comes from the first location only; with no locations,
                        // those keys are present with null values.
                        if (jsonArrayLoc.length() > 0) {
                            itemsHashMap.put("map_item_id", jsonArrayLoc.getJSONObject(0).getString("attraction"));
                            itemsHashMap.put("x", jsonArrayLoc.getJSONObject(0).getString("x"));
                            itemsHashMap.put("y", jsonArrayLoc.getJSONObject(0).getString("y"));
                            itemsHashMap.put("mapname", jsonArrayLoc.getJSONObject(0).getString("mapname"));
                        } else {
                            itemsHashMap.put("map_item_id", null);
                            itemsHashMap.put("x", null);
                            itemsHashMap.put("y", null);
                            itemsHashMap.put("mapname", null);
                        }
                        mitems.add(itemsHashMap);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public void showBookmarksAlert(Context c, String name) {
        // Check if context is a reference to an Activity
        if (!(c instanceof Activity) || ((Activity) c).isFinishing()) return;

        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        String halfString = local.getNameLocalized("You’ve successfully added %@ to ‘My Favourites’.");
        // The localized template uses %@ as its placeholder. Swapping in %s with spaces lets
        // String.format insert name, so "added %@ to" with Garden gives "added  Garden  to".
        halfString = halfString.replace("%@", " %s ");
        String textMessage = String.format(halfString, name);
        LayoutInflater li = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogView = li.inflate(R.layout.layout_additem, null, false);
        TextView tv = (TextView) dialogView.findViewById(R.id.textAddItem);
        tv.setText(textMessage);

        Button btnView = (Button) dialogView.findViewById(R.id.btnViewMyFav);
        Button btnOk = (Button) dialogView.findViewById(R.id.btnDone);

        btnView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

                // Leaving the Petalclouds page for favourites disconnects the socket and releases
                // any player that is playing; a paused player is left as it is.
                if (title.equals("Petalclouds")) {
                    if (socket != null)
                        socket.disconnect();

                    if (mediaPlayer1 != null) {
                        if (mediaPlayer1.isPlaying()) {
                            mediaPlayer1.stop();
                            mediaPlayer1.release();
                            mediaPlayer1 = null;
                            imgPlayMusic.setImageResource(R.drawable.i_play_music);
                        }
                    }
                    if (mediaPlayer2 != null && mediaPlayer2.isPlaying()) {
                        mediaPlayer2.stop();
                        mediaPlayer2.release();
                        mediaPlayer2 = null;
                    }
                }
                MyFavouriteFragment fragment = new MyFavouriteFragment();
                FragmentTransaction trMyFavFragment = getFragmentManager().beginTransaction();
                Bundle data = new Bundle();
                data.putInt("CClicked", 2);
                data.putString("FROM", "experience");
                fragment.setArguments(data);
                // Replaces whatever container holds this fragment's view, and the back stack entry
                // returns here.
                trMyFavFragment.replace(((ViewGroup) (getView().getParent())).getId(), fragment);
                trMyFavFragment.addToBackStack(null);
                trMyFavFragment.commit();
            }
        });

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(dialogView);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // This second call overrides the earlier false, so a touch outside does dismiss the
        // dialog.
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    /**
     * Shares link with the type Share_Attraction for the Attractions title and Share_Service
     * otherwise, then logs the WebView's current URL to analytics; it returns early while a share
     * dialog is still showing.
     */
    private void shareExperience() {
        if (socialShareHelper.isDialogshowing()) {
            return;
        }

        // For this one name, the link comes from the fst key of social_share.json instead of the
        // arguments; on a parse error the previous link stays.
        if (name.equalsIgnoreCase("Free Singapore Tour")) {
            try {
                String jsonContents = FileReadWriteHelper.getInstance().readAutoUpdateFile(
                        "social_share.json");
                JSONObject json = new JSONObject(jsonContents);
                link = json.getString("fst");

            } catch (JSONException ex) {
                ex.printStackTrace();
            }
        }

        String msg = "";

        String halfString = local.getNameLocalized("Check out %@ at Changi Airport! #ChangiExperience");
        halfString = halfString.replace("%@", "%s");
        msg = String.format(halfString, title);
        msg = msg + " \n\n " + getString(R.string.Find_out_more) + ": ";

        if (!"null".equals(link) && link != null) {
            msg += link;
        }

        String type = "Share_Service";
        if (title.equalsIgnoreCase("Attractions")) {
            type = "Share_Attraction";
        }
        socialShareHelper.GeneralShareTextOnly(link, type, title);
        Log.e("ShareDebug", "share url: " + webView.getUrl());
        Map<String, Object> map = new HashMap<String, Object>();
        String val = webView.getUrl();
        map.put("s.ever20", val);
        Analytics.trackAction("s.event6", map);
    }

    /**
     * Toggles name in the bookmark database, refreshes the shared favourite count from it and
     * shows the new state in the page. Only adding shows the alert, and each branch logs its own
     * analytics event.
     */
    private void doBookmarking() {
        if (dataHandler.isInDataBase(name)) {
            dataHandler.removeShop(name);
            Main.myFavouriteCount = dataHandler.getBookMarkCount();
            webView.loadUrl("javascript:add_remove_bookmark(false)");

            Map<String, Object> map = new HashMap<String, Object>();
            map.put("s.ever29", 1);
            Analytics.trackAction("s.event51", map);
        } else {
            dataHandler.addShop(name, "exp");
            webView.loadUrl("javascript:add_remove_bookmark(true)");
            Main.myFavouriteCount = dataHandler.getBookMarkCount();
            showBookmarksAlert(getActivity(), title);

            Map<String, Object> map = new HashMap<String, Object>();
            map.put("s.ever29", 1);
            Analytics.trackAction("s.event50", map);
        }
    }

    @Override
    public void onResume() {
        Log.d("Socket", "TemplateWebView  >> onResume");

        // The page's bookmark state is refreshed on every resume, not only after a load.
        if (dataHandler.isInDataBase(name)) {
            webView.loadUrl("javascript:add_remove_bookmark(true)");
        } else {
            webView.loadUrl("javascript:add_remove_bookmark(false)");
        }

        try {
            // The first onResume follows onCreateView and only sets the flag; later resumes
            // reconnect the socket only while isPlayingMusic is true.
            if (pageOnResume) {
                if (socket != null && isPlayingMusic) {
                    socket.connect();
                }
            } else {
                pageOnResume = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        super.onResume();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Closes the database opened in onCreateView along with the view.
        dataHandler.close();

        // handlerLoadingMusic exists only when the Petalclouds setup ran, so other pages skip this
        // reset of the static players, socket and fade state.
        if (handlerLoadingMusic != null) {
            handlerLoadingMusic.removeCallbacks(checkingLoadingMusic);
            RemoveFadeOutHandler();
            RemoveFadeInHandler();
            isFadingOut = false;
            isFadingIn = false;
            player1Volume = 1f;
            player2Volume = 0f;
            isMusicLoadingEnd = false;
            isPlayingMusic = false;
            if (progressDialog != null && progressDialog.isShowing())
                progressDialog.dismiss();
            if (socket != null) socket.disconnect();
            if (mediaPlayer1 != null) {
                mediaPlayer1.release();
                mediaPlayer1 = null;
            }
            if (mediaPlayer2 != null) {
                mediaPlayer2.release();
                mediaPlayer2 = null;
            }
            // The static view reference is dropped so it doesn't outlive this view.
            imgPlayMusic = null;
        }
    }

    private class onClickBtnServer implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            isGalteRio = true;
            if (progressDialog != null && progressDialog.isShowing())
                progressDialog.dismiss();

            // Playback counts as stopped when mediaPlayer1 is missing or not playing; otherwise
            // the tap pauses both players and disconnects the socket.
            if (mediaPlayer1 == null || !mediaPlayer1.isPlaying()) {
                // Once the track is prepared, the tap connects the socket if needed and resumes
                // both players. A null mediaPlayer1, as after its error handler or the favourites
                // dialog released it, is rebuilt, and playback waits for the poll.
                if (isMusicLoadingEnd) {
                    if (socket != null && !socket.connected()) {
                        connectToSocket();
                    }

                    if (mediaPlayer1 == null) {
                        isMusicLoadingEnd = false;
                        progressDialog.show();
                        setupMediaPlayer();
                        handlerLoadingMusic.postDelayed(checkingLoadingMusic, 0);
                        return;
                    } else {
                        isPlayingMusic = true;
                        imgPlayMusic.setImageResource(R.drawable.i_pause);
                        mediaPlayer1.start();
                        mediaPlayer2.start();
                    }
                } else {
                    // While the track is still preparing, the progress dialog stays up, and
                    // checkingLoadingMusic starts playback when mediaPlayer1 is ready.
                    progressDialog.show();
                    if (mediaPlayer1 == null) {
                        setupMediaPlayer();
                    }
                    handlerLoadingMusic.postDelayed(checkingLoadingMusic, 0);
                }
            } else {
                isPlayingMusic = false;
                mediaPlayer1.pause();
                mediaPlayer2.pause();

                // Disconnecting stops sync messages while paused; the next play connects again.
                if (socket != null && socket.connected()) {
                    socket.disconnect();
                }

                imgPlayMusic.setImageResource(R.drawable.i_play_music);
            }

            FlurryHelper.sendFlurryEvent("PetalClouds play button click", null);
        }
    }

    /**
     * Polls every 10 ms until mediaPlayer1's prepared callback sets isMusicLoadingEnd, then
     * dismisses the dialog, connects the socket if needed and starts both players together; only
     * mediaPlayer1's readiness is checked.
     */
    Runnable checkingLoadingMusic = new Runnable
            () {
        // Wait until music is loaded and play mp3
        @Override
        public void run() {
            Log.d("Loading", "isMusicLoadingEnd " + isMusicLoadingEnd);
            if (isMusicLoadingEnd) {
                handlerLoadingMusic.removeCallbacks(checkingLoadingMusic);
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }

                if(socket != null && !socket.connected())
                    connectToSocket();

                isPlayingMusic = true;
                imgPlayMusic.setImageResource(R.drawable.i_pause);
                mediaPlayer1.start();
                mediaPlayer2.start();
            } else {
                handlerLoadingMusic.postDelayed(this, 10);
            }
        }
    };

    /**
     * Cancels pending decreaseVol steps and logs any exception.
     */
    public void RemoveFadeOutHandler() {
        try {
            handlerFadeOut.removeCallbacks(decreaseVol);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Cancels pending increaseVol steps; exceptions are ignored here.
     */
    public void RemoveFadeInHandler() {
        try {
            handlerFadeIn.removeCallbacks(increaseVol);
        } catch (Exception ex) {
        }
    }

    /**
     * Fades mediaPlayer2 up in 0.05 steps every 10 ms, about 20 steps or 200 ms. At full volume,
     * once any fade-out of mediaPlayer1 has finished, mediaPlayer1 takes over at that volume and
     * mediaPlayer2 is silenced again, so mediaPlayer1 stays the audible player between syncs.
     */
    Runnable increaseVol = new Runnable() {
        @Override
        public void run() {
            try {
                // The volume is applied before stepping, so each run sets the level computed by
                // the previous run.
                mediaPlayer2.setVolume(player2Volume, player2Volume);

                if (player2Volume < 1f) {
                    isFadingIn = true;
                    player2Volume = player2Volume + 0.05f;
                    handlerFadeIn.postDelayed(increaseVol, 10);
                } else if (isFadingOut) {
                    handlerFadeIn.postDelayed(increaseVol, 10);
                } else {
                    Log.d("SoundSync", "Remove Fading in finish !!" + player2Volume);
                    RemoveFadeInHandler();
                    isFadingIn = false;
                    // mediaPlayer1 takes over at mediaPlayer2's final level, about 1 after the
                    // float steps, and mediaPlayer2 is muted until the next cross-fade.
                    player1Volume = player2Volume;
                    mediaPlayer1.setVolume(player1Volume, player1Volume);
                    player2Volume = 0f;
                    mediaPlayer2.setVolume(player2Volume, player2Volume);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                RemoveFadeInHandler();
            }
        }
    };

    /**
     * Fades mediaPlayer1 down by 0.05 every 10 ms, about 20 steps, then moves it to mediaPlayer2's
     * current position and sets it back to full volume.
     */
    Runnable decreaseVol = new Runnable() {
        @Override
        public void run() {
            try {
                mediaPlayer1.setVolume(player1Volume, player1Volume);

                if (player1Volume > 0) {
                    isFadingOut = true;
                    player1Volume = player1Volume - 0.05f;
                    handlerFadeOut.postDelayed(decreaseVol, 10);
                } else {
                    Log.d("SoundSync", "Remove Fading out and start  " + player1Volume);
                    RemoveFadeOutHandler();
                    isFadingOut = false;
                    // mediaPlayer2 was seeked to the server position, so this lines mediaPlayer1
                    // up with it at the bottom of its fade, before its volume is restored.
                    mediaPlayer1.seekTo(mediaPlayer2.getCurrentPosition());
                    player1Volume = 1;
                    mediaPlayer1.setVolume(player1Volume, player1Volume);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                RemoveFadeOutHandler();
            }
        }
    };

    /**
     * Replaces both static players with new looping players on the same track, prepared
     * asynchronously; mediaPlayer2 starts muted and is heard only during cross-fades.
     */
    public void setupMediaPlayer() {
        try {
            if (mediaPlayer1 != null) mediaPlayer1.release();
            if (mediaPlayer2 != null) mediaPlayer2.release();
            mediaPlayer1 = new MediaPlayer();
            mediaPlayer1.setDataSource(AppProperties.getHostURL("http://media-cdn.example/public/musics/track.mp3"));
            mediaPlayer1.setLooping(true);
            mediaPlayer1.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer1.prepareAsync();
            // Only this listener sets isMusicLoadingEnd; mediaPlayer2 has no prepared listener.
            mediaPlayer1.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    isMusicLoadingEnd = true;
                }
            });
            // On a playback error, the poll and the dialog are stopped and the failing player is
            // released. mediaPlayer1 is nulled only if it is still that player, and returning true
            // marks the error as handled, so no completion callback follows.
            mediaPlayer1.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    handlerLoadingMusic.removeCallbacks(checkingLoadingMusic);
                    if (progressDialog != null && progressDialog.isShowing())
                        progressDialog.dismiss();
                    mp.release();
                    if (mediaPlayer1 == mp) mediaPlayer1 = null;
                    return true;
                }
            });

            mediaPlayer2 = new MediaPlayer();
            mediaPlayer2.setDataSource(AppProperties.getHostURL("http://media-cdn.example/public/musics/track.mp3"));
            mediaPlayer2.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer2.setLooping(true);
            mediaPlayer2.setVolume(0f, 0f);
            mediaPlayer2.prepareAsync();

            Log.e("SongDuration", "" + mediaPlayer2.getDuration());
            Log.e("SongDuration in Sec", "" + mediaPlayer2.getDuration());

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes earlier handlers before adding new ones, so repeated calls don't stack duplicate
     * listeners, then connects; the static socket must already have been created in onCreateView.
     */
    public void connectToSocket() {
        socket.off("connect");
        socket.off("sync");
        socket.off("disconnect");
        socket.on("connect", new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                Log.d("SoundSync", "socket connected");
            }
        }).on("sync", new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                try {
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }

                    // The sync payload is a JSON string with position and time. The position is
                    // compared with mediaPlayer1's position: server 65000 against local 63500 is
                    // 1500 ms apart and starts a cross-fade, while 64200 is 800 ms apart and is
                    // ignored.
                    JSONObject responseArgs = new JSONObject((String) args[0]);
                    Log.d("SoundSync", "response >> " + responseArgs.toString());
                    responsePosition = responseArgs.getInt("position");

                    try {
                        int mLength = mediaPlayer1.getCurrentPosition();
                        int abs = Math.abs(responsePosition - mLength);

                        Log.d("soundSync", "milisec >> " + abs);
                        if (abs > miliSec) {
                            Log.e("SoundSync", "Do fade in/out ");
                            Log.e("SoundSync", "ResponsePosition = " + responsePosition);
                            doCrossFade(responsePosition);
                        }

                        int timespent = responseArgs.getInt("time");
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (abs > miliSec) {
                                }
                            }
                        });

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // The server's time value is echoed back in sync_ack whether or not a
                    // cross-fade ran; a failure in the position check is caught above and doesn't
                    // stop the ack.
                    JSONObject sentArgs = new JSONObject();
                    sentArgs.put("time", responseArgs.getLong("time"));
                    socket.emit("sync_ack", sentArgs, new Ack() {
                        @Override
                        public void call(Object... args) {
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }).on("disconnect", new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                // The client socket is disconnected as well; with reconnection turned off in
                // onCreateView, it stays down until connectToSocket runs again.
                socket.disconnect();
            }
        });

        socket.connect();
    }

    /**
     * Called from the socket's event thread. The fade handlers were created on the main thread in
     * onCreateView, so the fade steps run there, while the start and seek calls run on these two
     * threads.
     */
    private void doCrossFade(final int duration) {
        thread1 = new Thread(new Runnable() {
            @Override
            public void run() {
                Log.e(" In Thread1 FadeOut", "************************");
                if (mediaPlayer1 != null && !mediaPlayer1.isPlaying())
                    mediaPlayer1.start();

                isPlayingMusic = true;
                // A fade that is already running isn't posted again, so a sync arriving mid-fade
                // doesn't double the step rate.
                if (!isFadingOut)
                    handlerFadeOut.postDelayed(decreaseVol, 0);
            }
        });

        thread2 = new Thread(new Runnable() {
            @Override
            public void run() {
                Log.e(" In Thread2 FadeIn", "************************");
                if (mediaPlayer2 != null && !mediaPlayer2.isPlaying())
                    mediaPlayer2.start();

                // duration is the server position from the sync message, so mediaPlayer2 fades in
                // from the place the server reported.
                mediaPlayer2.seekTo(duration);
                if (!isFadingIn)
                    handlerFadeIn.postDelayed(increaseVol, 0);
            }
        });

        if (thread2 != null)
            thread2.start();
        if (thread1 != null)
            thread1.start();
    }
}
