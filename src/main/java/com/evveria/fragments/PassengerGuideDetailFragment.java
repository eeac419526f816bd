/*
 * Shows one passenger guide entry, either as a local HTML page in a WebView or, when content is
 * empty, as the stored travel advisory text. In page mode, a WebViewClient intercepts every link:
 * the three baggage service pages open an in-app template fragment built from the attraction list,
 * and phone, web and mail links go to the dialer, a Custom Tab or a mail app. Any other link is
 * looked up as a location id in a route destination file and pinned on the terminal map. The
 * attraction list and route file are read from auto-update files on the first link that needs them
 * and then cached in fields. Lifecycle order matters: impl and multi are created, then addWidgets
 * finds the views and builds the Custom Tab intent, then initUI picks the mode.
 */
package com.evveria.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.customtabs.CustomTabsIntent;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.galterio.cagapp.R;
import com.evveria.helpers.Constant;
import com.evveria.helpers.FileReadWriteHelper;
import com.evveria.helpers.Helpers;
import com.evveria.helpers.LocalizationHelper;
import com.evveria.helpers.Prefs;
import com.evveria.wshelper.WSListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PassengerGuideDetailFragment extends RootFragment {

    private TextView txttitle, tvTravelAdvisory, tvTravelAdvisoryUrl, tvTravelAdvisoryTime;
    private WebView webView;
    private ImageView imgHeader, imgBack;
    private Context context;
    private ArrayList<String[]> arrAdv;
    private String actionBarTitle, content;
    private String route_destination;
    private ArrayList<HashMap<Integer, Object>> list;
    /**
     * The last advisory that getTravelAdvisory applied; msg starts empty so that, with nothing
     * stored, the no-advisory text is shown.
     */
    private String timestamp = "";
    private String msg = "";
    private String msg_zh = "";
    private String url = "";
    private String url_zh = "";
    /**
     * Amenity entries filled by WSListenerImpl.onAttractionListReceived; stays null until a
     * baggage service link is first clicked.
     */
    ArrayList<HashMap<String, Object>> mitems;
    LocalizationHelper multi;
    WSListenerImpl impl;

    /**
     * These three constant strings also serve as switch case labels in the link handler, which
     * Java allows only because they are final fields with literal values.
     */
    final String porterUrl = "http://www.transitgate.example/en/airport-experience/attractions-and-services/porter-service.html";
    final String baggageStorageUrl = "http://www.transitgate.example/en/airport-experience/attractions-and-services/baggage-storage.html";
    final String lostAndFoundUrl = "http://www.transitgate.example/en/airport-experience/attractions-and-services/lost-and-found.html";


    /**
     * File names matched against an attraction's content_filename; index 0, 1 and 2 pair with the
     * porter, storage and lost-and-found URLs.
     */
    final String[] baggageType = {"porter_service.html", "baggage_storage.html", "lost_and_found.html"};


    /**
     * Built once in addWidgets and reused by both web link handling and the advisory URL click.
     */
    CustomTabsIntent customTabsIntent;

    @Override
    public void onResume() {
        super.onResume();

        // The view must be focusable and focused to receive key events; the listener consumes only
        // the back key's release and pops this fragment off the back stack.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if( event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK ) {
                    getFragmentManager().popBackStack();
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * The arguments are kept in fields and in the argument bundle. content must be non-null,
     * because initUI calls equalsIgnoreCase on it, and an empty string selects advisory mode.
     */
    public static PassengerGuideDetailFragment newInstance(Context context, String content, String actionbarTitle) {
        PassengerGuideDetailFragment f = new PassengerGuideDetailFragment();
        f.context = context;
        f.content = content;
        f.actionBarTitle = actionbarTitle;
        Bundle args = new Bundle();
        args.putString("content", content);
        args.putString("actionBarTitle", actionbarTitle);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A fragment the system makes again loses the fields set in newInstance, so content and
        // title are read back from the arguments here.
        if (getArguments() != null) {
            content = getArguments().getString("content");
            actionBarTitle = getArguments().getString("actionBarTitle");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_passengerguiddetail, container, false);

        // Created before initUI because the link handler calls impl to parse the attraction file.
        impl = new WSListenerImpl(getActivity());

        // Used by getTravelAdvisory to load the localized no-advisory string.
        multi = new LocalizationHelper(getActivity().getApplicationContext());
        addWidgets(view);
        initUI();
        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    private void addWidgets(View view) {
        view.findViewById(R.id.incTopbar);

        tvTravelAdvisory = (TextView) view.findViewById(R.id.tvTravelAdvisory);

        tvTravelAdvisoryUrl = (TextView) view.findViewById(R.id.tvTravelAdvisoryUrl);

        tvTravelAdvisoryTime = (TextView) view.findViewById(R.id.tvTravelAdvisoryTime);
        // The time view is hidden here and is not made visible anywhere in this class.
        tvTravelAdvisoryTime.setVisibility(View.GONE);


        txttitle = (TextView) view.findViewById(R.id.lblTopbar);
        // Concatenating with an empty string turns a null title into the text "null", so
        // getNameLocalized never receives null.
        txttitle.setText(local.getNameLocalized("" + actionBarTitle));

        webView = (WebView) view.findViewById(R.id.webViewPassengerGuide);
        imgHeader = (ImageView) view.findViewById(R.id.imgHeader);

        // The tab gets the app's colors and slide-in and slide-out animations; it is stored for
        // later link clicks, not launched here.
        CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
        builder.setToolbarColor(ContextCompat.getColor(getActivity(), R.color.primary_orange));
        builder.setSecondaryToolbarColor(ContextCompat.getColor(getActivity(), com.fenrelio.sdk.R.color.colorPrimaryDark));
        builder.setStartAnimations(getActivity(), R.anim.slide_in_right, R.anim.slide_out_left);
        builder.setExitAnimations(getActivity(), android.R.anim.slide_in_left, android.R.anim.slide_out_right);
        customTabsIntent = builder.build();
    }

    private void initUI() {

        // Empty content means advisory mode: the text view replaces the WebView and nothing is
        // loaded from assets.
        if (content.equalsIgnoreCase("")) {
            tvTravelAdvisory.setVisibility(View.VISIBLE);
            webView.setVisibility(View.GONE);

            // isTablet and local are inherited from RootFragment.
            if (isTablet) {
                imgHeader.setVisibility(View.GONE);
            }

            getTravelAdvisory();
        } else {
            tvTravelAdvisory.setVisibility(View.GONE);
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setLoadWithOverviewMode(true);
            webView.getSettings().setUseWideViewPort(true);
            webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
            webView.setScrollbarFadingEnabled(false);

            // The page file name comes from the localized key for content, and the page is loaded
            // from the autoupdate/info folder of the app assets.
            final String htmlname = local.getKeyLocalized(content) + ".html";
            webView.loadUrl("file:///android_asset/autoupdate/info/" + htmlname);
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // Only a URL equal to the bare file name gets default loading; every other
                    // path in this method returns true, so the WebView itself never navigates
                    // away.
                    if (url.equals(htmlname)) {
                        return super.shouldOverrideUrlLoading(view, url);
                    } else {
                        Log.e("tobin", "URL  = " + url);
                        if (url.contains("http://www.transitgate.example/en/airport-experience/attractions-and-services/porter-service.html") ||
                                url.contains("http://www.transitgate.example/en/airport-experience/attractions-and-services/baggage-storage.html") ||
                                url.contains("http://www.transitgate.example/en/airport-experience/attractions-and-services/lost-and-found.html")) {
                            // The attraction file is parsed through the listener's own callback,
                            // which fills mitems as a side effect.
                            if (mitems == null) {
                                String carpend = FileReadWriteHelper.readAutoUpdateFile(Constant.FILE_ATTRACTION);
                                impl.onAttractionListReceived(carpend);
                            }
                            if (mitems != null) {
                                String baggageTypeStr = "";
                                // This switch needs an exact match; a URL that only contains one
                                // of the pages leaves the string empty, no attraction matches, and
                                // handling falls through to the general cases below.
                                switch (url) {
                                    case porterUrl:
                                        baggageTypeStr = baggageType[0];
                                        break;
                                    case baggageStorageUrl:
                                        baggageTypeStr = baggageType[1];
                                        break;
                                    case lostAndFoundUrl:
                                        baggageTypeStr = baggageType[2];
                                        break;
                                }
                                // The first attraction whose file name matches opens in
                                // TemplateWebViewFragment, replacing the tab content; the back
                                // stack entry lets back return here, and returning true ends the
                                // handling.
                                for (HashMap attraction : mitems) {
                                    if (attraction.get("content_filename").toString().equals(baggageTypeStr)) {
                                        Bundle args = new Bundle();
                                        TemplateWebViewFragment fragment = new TemplateWebViewFragment();
                                        args.putString("url", attraction.get("content_filename").toString());
                                        args.putString("title", attraction.get("name").toString());
                                        args.putString("Locations", attraction.get("locations").toString());
                                        args.putString("link", attraction.get("link").toString());
                                        args.putString("link_zh", attraction.get("link_zh").toString());
                                        fragment.setArguments(args);
                                        FragmentTransaction ft = getFragmentManager().beginTransaction();
                                        ft.replace(R.id.realtabcontent, fragment);
                                        ft.addToBackStack(null);
                                        ft.commit();
                                        return true;
                                    }
                                }
                            }
                        }
                        // Read once and cached; when the file can't be read it stays null and the
                        // link is dropped, because the method still returns true.
                        if (route_destination == null) {
                            route_destination = FileReadWriteHelper.readAutoUpdateFile("route_destination-nd.json");
                        }
                        if (route_destination != null) {
                            Intent intent;
                            try {

                                if (url.startsWith("tel")) {
                                    // Dialing is offered only on devices with telephony; others
                                    // get a short toast.
                                    if(getActivity().getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY)) {
                                        intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                                        startActivity(intent);
                                    }else {
                                        Toast.makeText(getActivity(), "Phone call is not supported.", Toast.LENGTH_SHORT).show();
                                    }
                                } else if (url.startsWith("http://") || url.startsWith("https://")) {
                                    customTabsIntent.launchUrl(getActivity(), Uri.parse(url));
                                } else if (url.startsWith("mailto:")) {
                                    intent = new Intent(android.content.Intent.ACTION_SENDTO);
                                    intent.setData(Uri.parse(url));
                                    startActivity(intent);
                                } else {
                                    int searchIndex = route_destination.indexOf(url.replace("location://", ""));
                                    if (searchIndex < 0) {
                                        return true;
                                    }
                                    // Cut out the JSON object that encloses the matched location id
                                    int endIndex = route_destination.indexOf("}", searchIndex);
                                    int pos = route_destination.lastIndexOf("{", searchIndex);
                                    JSONObject json = new JSONObject(route_destination.substring(pos, endIndex + 1));

                                    // Every key of the matched object is copied into the bundle as
                                    // a string, which is the form PlotPin reads.
                                    Iterator<String> iter = json.keys();
                                    Bundle bundle = new Bundle();
                                    while (iter.hasNext()) {
                                        String key = iter.next();
                                        bundle.putString(key, json.getString(key));
                                    }
                                    // A missing key and a JSON null both read as "null" here, so
                                    // an outlet without a position shows an alert instead of a
                                    // pin.
                                    if (bundle.getString("x", "null").equals("null")
                                            || bundle.getString("y", "null").equals("null")) {
                                        Helpers.showSimpleDialogAlert(getActivity(), R.string.msgNoOutletPosition, com.fenrelio.sdk.R.string.app_name);
                                        return true;
                                    }
                                    TerminalMapFragment.PlotPin(bundle, getFragmentManager());
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }
                    }
                    return true;
                }
            });
        }
    }


    /**
     * Only the first result is used, and only when it is active and its msg is non-empty. The
     * message and URL are then read from the localized key names.
     */
    private void getTravelAdvisory() {
        try {
            // Reads the advisory JSON kept in preferences; an empty string skips parsing and
            // leaves the current fields.
            String str = Prefs.getTravelAdvisory();
            String msgStr = null;
            String timeStr = "";
            String url = null;
            if (!str.equalsIgnoreCase("")) {
                JSONObject jsonObject = new JSONObject(str);
                JSONArray jsonResult = jsonObject.getJSONArray("results");
                for (int i = 0; i < jsonResult.length(); i++) {
                    JSONObject item = jsonResult.optJSONObject(i);
                    if (item != null) {
                        String id = item.optString("id", "");
                        String msg = item.optString("msg", "");
                        String msg_zh = item.optString("msg_zh", "");

                        // getBoolean throws when "active" is missing, and the outer catch then
                        // skips all display updates below.
                        boolean isEnable = item.getBoolean("active");

                        if (i == 0) {
                            if (isEnable && msg.length() > 0) {
                                // The field name to read comes from the localized form of "msg"
                                // and "url", so the language decides which message and link field
                                // is used.
                                String tmp_url = local.getKeyLocalized("msg");
                                msgStr = item.optString(tmp_url);

                                tmp_url = local.getKeyLocalized("url");
                                url = item.optString(tmp_url);

                                timeStr = item.optString("timestamp", "");
                            }
                        }
                    }
                }
            }

            // Fields change only when the first result qualified, so an earlier message stays in
            // place otherwise.
            if(msgStr!=null) {
                this.msg = msgStr;
                this.url = url;
                this.timestamp = timeStr;
            }
            if(!this.msg.equalsIgnoreCase("")){
                tvTravelAdvisory.setText(this.msg + "");
                // The link is shown only when CheckString accepts it; the click reads the url
                // field at click time and opens it in the Custom Tab.
                if(Helpers.CheckString(this.url)) {
                    tvTravelAdvisoryUrl.setText(this.url + "");
                    tvTravelAdvisoryUrl.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            customTabsIntent.launchUrl(getActivity(), Uri.parse(PassengerGuideDetailFragment.this.url));
                        }
                    });
                }else{
                    tvTravelAdvisoryUrl.setVisibility(View.GONE);
                }

            }else{
                tvTravelAdvisory.setText(multi.getResource().getString(R.string.NoAdvisoryWebView));
            }


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reuses the web service listener callback as a parser so that mitems can be filled from a
     * file as well as from a service response.
     */
    private class WSListenerImpl extends WSListener {

        public WSListenerImpl(Context context) {
            super(context);
        }

        @Override
        public void onAttractionListReceived(String response) {
            super.onAttractionListReceived(response);
            // The list is replaced before parsing, so a JSON error partway through leaves the
            // entries parsed so far.
            mitems = new ArrayList<>();
            try {
                JSONArray jsonArr = new JSONArray(response);
                for (int i = 0; i < jsonArr.length(); i++) {
                    JSONObject jsonObj = jsonArr.getJSONObject(i);
                    // Only entries in the amenities category are kept.
                    if (jsonObj.getString("category").equals("amenities")) {
                        HashMap<String, Object> data = new HashMap<>();
                        data.put("name", jsonObj.getString("name"));
                        data.put("name_zh", jsonObj.getString("name_zh"));
                        data.put("description", jsonObj.getString("description"));
                        data.put("description_zh", jsonObj.getString("description_zh"));
                        data.put("img", jsonObj.getString("img"));
                        data.put("content_filename", jsonObj.getString("content_filename"));
                        data.put("link", jsonObj.getString("link"));
                        data.put("link_zh", jsonObj.getString("link_zh"));
                        JSONArray locationsArr = jsonObj.getJSONArray("locations");
                        for (int j = 0; j < locationsArr.length(); j++) {
                            String mapname = locationsArr.getJSONObject(j).getString("mapname");
                            // The checks form an else-if chain, so a map name containing both T1
                            // and T2 sets only terminal1.
                            if (mapname.contains("T1")) {
                                data.put("terminal1", "T1");
                            } else if (mapname.contains("T2")) {
                                data.put("terminal2", "T2");
                            } else if (mapname.contains("T3")) {
                                data.put("terminal3", "T3");
                            }
                            if(locationsArr.getJSONObject(j).getString("area").equals("transit")) {
                                data.put("transit", locationsArr.getJSONObject(j).getString("area"));
                            }
                            if(locationsArr.getJSONObject(j).getString("area").equals("public")) {
                                data.put("public", locationsArr.getJSONObject(j).getString("area"));
                            }
                        }
                        // The whole locations array is stored too; the detail handler passes it on
                        // as text.
                        data.put("locations", locationsArr);
                        data.put("type", "amenities");
                        // The first location supplies the map item and position; with no locations
                        // these keys are present but null.
                        if (locationsArr.length() > 0) {
                            data.put("map_item_id", locationsArr.getJSONObject(0).getString("attraction"));
                            data.put("x", locationsArr.getJSONObject(0).getString("x"));
                            data.put("y", locationsArr.getJSONObject(0).getString("y"));
                            data.put("mapname", locationsArr.getJSONObject(0).getString("mapname"));
                        } else {
                            data.put("map_item_id", null);
                            data.put("x", null);
                            data.put("y", null);
                            data.put("mapname", null);
                        }
                        mitems.add(data);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

}
