/*
 * Shows an HTML info page chosen by a keyword argument and sends the page's link taps to other
 * screens. getInstance stores the keyword. onCreateView binds the views and calls loadWebView,
 * which maps the keyword to a file through getUrl, localizes the name, sets the title, and loads
 * the file from the auto-update directory when it exists, otherwise from the app assets. The
 * WebViewClient handles taps in the app: location links are looked up in a route-destination JSON
 * string read once and cached, one maps link opens the terminal map, and other links open the
 * internal browser. setTag must run before the view is created.
 */
package com.belnevo.fragments;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lanletor.LanleTorFragment;
import com.belnevo.R;
import com.belnevo.autoupdate.AutoupdateHelper;
import com.belnevo.helpers.FileReadWriteHelper;
import com.belnevo.helpers.FlurryHelper;
import com.belnevo.helpers.Helpers;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WebviewFragment extends RootFragment {

    @BindView(R.id.webView)
    WebView webView;
    @BindView(R.id.titleBar)
    View titleBar;
    @BindView(R.id.title)
    TextView title;

    /**
     * Selects page variants in getUrl: 1 gives the arriving or getting-to pages for shared
     * keywords, and any other value, including the default 0, gives the immigration or leaving
     * ones.
     */
    private int tag = 0;
    /**
     * Raw text of the route-destination JSON, loaded on the first location tap and reused for
     * later taps; if the read returns null it stays null and is tried again on the next tap.
     */
    private String route_destination;

    /**
     * Only affects pages loaded after this call, because tag is read when loadWebView runs from
     * onCreateView.
     */
    public void setTag(int i) {
        tag = i;
    }

    /**
     * The keyword is kept in the fragment arguments, so it is still there when the framework
     * recreates the fragment. It is later passed to getUrl and, with underscores turned into
     * spaces, localized for the title.
     */
    public static WebviewFragment getInstance(String i) {
        WebviewFragment fragment = new WebviewFragment();
        Bundle args = new Bundle();
        args.putString("keyword", i);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_webview, container, false);
        ButterKnife.bind(this, view);
        // Top padding equal to the status bar height pushes the title bar's contents down by that
        // amount.
        int statusBarHeight = Helpers.getStatusBarHeight(getActivity());
        titleBar.setPadding(0, statusBarHeight, 0, 0);

        setCustomToolbar(view, local.getNameLocalized(""), ContextCompat.getColor(getContext(), R.color.white));
        // Must run after ButterKnife.bind, because loadWebView uses the bound titleBar and
        // webView.
        loadWebView();
        return view;
    }

    /**
     * Trace for keyword "Visa Requirements": getUrl gives "arriving_visa.html", the extension is
     * stripped to "arriving_visa", that key is localized, and ".html" is appended again before the
     * file is looked up under info/.
     */
    private void loadWebView() {
        Bundle bundle = getArguments();
        String keyword = bundle.getString("keyword", "");
        String fileName = getUrl(keyword);
        String fileName2 = fileName.replace(".html", "");
        String localFileName = local.getKeyLocalized(fileName2);
        localFileName = localFileName + ".html";

        TextView textView = (TextView) titleBar.findViewById(R.id.title);
        // Keywords may contain underscores, such as "De_Automated Clearance System"; these become
        // spaces before the title lookup.
        String key = keyword.replace("_", " ");
        textView.setText(local.getNameLocalized(key));

        if (!localFileName.equals("")) {
            String path;
            AutoupdateHelper autoupdateHelper = new AutoupdateHelper();
            // A copy downloaded into the auto-update directory takes precedence over the asset
            // packaged with the app.
            File file = new File(autoupdateHelper.getAutoupdateDirectory(), "info/" + localFileName);
            if (file.exists()) {
                path = "file://" + file.getAbsolutePath();
            } else {
                path = "file:///android_asset/autoupdate/info/" + localFileName;
            }
            webView.getSettings().setJavaScriptEnabled(true);
            // Final copy so the anonymous client can compare tapped URLs against the page that was
            // loaded.
            final String webViewUrl = path;
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // A null URL or the page's own URL simply reloads the current page.
                    if (url == null || url.equals(webViewUrl)) {
                        view.loadUrl(webViewUrl);
                    } else if (url.contains("location:")) {
                        if (route_destination == null) {
                            route_destination = FileReadWriteHelper.readAutoUpdateFile("route_destination-nd.json");
                        }
                        if (route_destination != null) {
                            JSONObject jsonLoc = null;
                            try {
                                int base = route_destination.indexOf(url.replace("location://", ""));
                                if (base < 0) {
                                    // Fallback for references not found in the text: it matches
                                    // mapname and unit_no joined by an underscore. With no match
                                    // the tap is consumed and nothing opens.
                                    jsonLoc = findObjByLocalRef(route_destination, url.replace("location://", ""));
                                    if (jsonLoc == null)
                                        return true;
                                } else {
                                    // Takes the span from the nearest '{' before the match to the
                                    // first '}' after it and parses it as one object; this holds
                                    // only while location objects contain no nested braces.
                                    int end = route_destination.indexOf("}", base);
                                    int start = route_destination.lastIndexOf("{", base);
                                    jsonLoc = new JSONObject(route_destination.substring(start, end + 1));
                                }
                                Iterator<?> keys = jsonLoc.keys();
                                Bundle bundle = new Bundle();
                                while (keys.hasNext()) {
                                    String key = (String) keys.next();
                                    bundle.putString(key, jsonLoc.getString(key));
                                }

                                // A missing "name" or "category" makes getString throw, which
                                // lands in the catch below and skips navigation.
                                HashMap<String, String> hashMap = new HashMap<>(1);
                                hashMap.put("name", jsonLoc.getString("name"));
                                hashMap.put("type", jsonLoc.getString("category"));
                                FlurryHelper.sendFlurryEvent("Counts of people clicking on the drop-pin", hashMap);

                                FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                                // The pin id is id_for_app when present, otherwise mapname and
                                // unit_no joined, so mapname "T2" and unit_no "01" give "T2_01".
                                String unitNo = jsonLoc.has("id_for_app") ? jsonLoc.optString("id_for_app") : String.format("%s_%s", jsonLoc.optString("mapname"), jsonLoc.optString("unit_no"));
                                // Replacing the container and adding the change to the back stack
                                // lets Back return to this page.
                                fragmentTransaction.replace(R.id.frameLayout, LanleTorFragment.newPinInstance(unitNo));
                                fragmentTransaction.addToBackStack("LanleTorFragment");
                                fragmentTransaction.commit();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    } else if (url.contains("http://www.galterio.com/content/cag/en/maps.html")) {
                        LanleTorFragment lanleTorFragment = LanleTorFragment.newTerminalInstance("Terminal 2");
                        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                        fragmentTransaction.replace(R.id.frameLayout, lanleTorFragment);
                        fragmentTransaction.addToBackStack(lanleTorFragment.getClass().getName());
                        fragmentTransaction.commit();
                    } else {
                        // Any other link opens in the app's internal browser rather than in this
                        // WebView.
                        Helpers.openInternalBrowser(getActivity(), url);
                    }
                    return true;
                }
            });
            webView.loadUrl(path);
        }
    }

    /**
     * Maps a keyword to its HTML file name; an unknown keyword yields an empty string.
     */
    private String getUrl(String keyword) {
        String fileName = "";
        switch (keyword) {
            // Arriving
            case "Immigration Procedures":
                fileName = "arriving_immigration.html";
                break;
            case "Visa Requirements":
                fileName = "arriving_visa.html";
                break;
            case "Automated Clearance System":
                // tag 1 gives "arriving_acs.html"; any other tag gives "immigration_acs.html", the
                // same page as "De_Automated Clearance System".
                fileName = (tag == 1 ? "arriving_acs.html" : "immigration_acs.html");
                break;
            case "Dutiable Goods and Items":
                fileName = "arriving_goods.html";
                break;
            case "Prohibited Items":
                fileName = "arriving_prohibited.html";
                break;
            case "Pay-per-use Lounge":
                fileName = "arriving_lounge.html";
                break;
            case "Baggage Services":
                fileName = "arriving_baggage.html";
                break;
            case "Accommodation":
                fileName = "arriving_hotel.html";
                break;
            case "Transport":
                fileName = "arriving_transport.html";
                break;
            case "Local Attractions":
                fileName = "arriving_attractions.html";
                break;
            case "Mobile Internet":
                fileName = "arriving_internet.html";
                break;
            // Departing
            case "Overseas WiFi Router":
                fileName = "departing_wifi.html";
                break;
            case "Luggage Allowances":
                fileName = "luggage_allowances.html";
                break;
            case "Worldwide Shipping":
                fileName = "departing_shipping.html";
                break;
            case "Check-In Procedures":
                fileName = "departing_checkin.html";
                break;
            case "Check-In Options":
                fileName = "departing_checkinoptions.html";
                break;
            case "Check-In FAQs":
                fileName = "departing_faq.html";
                break;
            // Immigration
            case "De_Automated Clearance System":
                fileName = "immigration_acs.html";
                break;
            case "GST Refund":
                fileName = "gst_refund.html";
                break;
            case "Reporting Cash":
                fileName = "immigration_reportingcash.html";
                break;
            // Security
            case "Security Screening":
                fileName = "security_screening.html";
                break;
            case "Baggage Restrictions":
                fileName = "security_baggagerestrictions.html";
                break;
            case "Liquids, Aerosols & Gels":
                fileName = "security_lag.html";
                break;
            // Transit
            case "Flight Transfer":
                fileName = "flight_transfer.html";
                break;
            case "Exclusive Transit Rewards":
                fileName = "transit_rewards.html";
                break;
            case "Transit Experience by Time":
                fileName = "transit_experience.html";
                break;
            // Special Assistance
            case "Travelling with Children":
                fileName = "sa_travel.html";
                break;
            // Shares its page with "At the Airport".
            case "Assistance for Persons with Reduced Mobility":
                fileName = "sa_airport.html";
                break;
            case "At the Airport":
                fileName = "sa_airport.html";
                break;
            case "Other Assistance":
                fileName = "sa_assistance.html";
                break;
            // Non Departing > Rest & Relax
            case "Free to use Rest Areas":
                fileName = "napping_areas.html";
                break;
            case "Airline Lounges":
                fileName = "airline_lounges.html";
                break;
            case "Pay Per use Lounges":
                fileName = "pay_per_use.html";
                break;
            case "Transit Hotels":
                fileName = "transit_hotel.html";
                break;
            // Non Departing > Singapore Tour
            case "Free Singapore Tour":
                fileName = "free_singapore_tour.html";
                break;
            case "Bus":
                // Bus, Train and Taxi switch on tag: 1 picks the getting-to page, and anything
                // else picks the leaving page, so "Bus" with tag 0 gets the same file as "Public
                // Bus".
                fileName = (tag == 1 ? "getting_to_transport_bus.html" : "leaving_transport_bus.html");
                break;
            case "Train":
                fileName = (tag == 1 ? "getting_to_transport_train.html" : "leaving_transport_train.html");
                break;
            case "Taxi":
                fileName = (tag == 1 ? "getting_to_transport_taxi.html" : "leaving_transport_taxi.html");
                break;
            case "Public Bus":
                fileName = "leaving_transport_bus.html";
                break;
            case "Car":
                fileName = "leaving_transport_car.html";
                break;
            case "Airport Transfer":
                fileName = "leaving_airport_transfer.html";
                break;
            case "Between T1, T2 & T3":
                fileName = "transfer_t1t2t3.html";
                break;
            case "To/From T4":
                fileName = "transfer_t4.html";
                break;
            case "To/From Jewel":
                fileName = "transfer_jewel.html";
                break;
            // Changi Airport Terminal way pages
            case "By Skytrain":
                fileName = "transport_skytrain.html";
                break;
            case "By Shuttle Bus":
                fileName = "transport_bus.html";
                break;
            case "By Foot":
                fileName = "transport_foot.html";
                break;
            case "To the City":
                fileName = "transport_freeshuttle.html";
                break;
            case "To Changi Business Park":
                fileName = "transport_freeshuttle_cbp.html";
                break;
            case "To Tanah Merah Ferry Terminal":
                fileName = "transport_freeshuttle_tmft.html";
                break;
            case "Coach to Johor Bahru":
                fileName = "transport_coach.html";
                break;
            case "Changi Transit Privileges":
                fileName = "ctp.html";
                break;
            // Shares its page with "Free Singapore Tour".
            case "Free Singapore Heritage Tour":
                fileName = "free_singapore_tour.html";
                break;
            // Switch matching is exact and case-sensitive, so this keyword must arrive in lower
            // case.
            case "get free wifi":
                fileName = "internet_connection.html";
                break;
        }
        return fileName;
    }

    /**
     * Parses the whole string as a JSON array and returns the first object whose mapname plus "_"
     * plus unit_no equals base. Objects lacking either field are skipped, and null means no match.
     * Throws JSONException if the text is not an array of objects.
     */
    private JSONObject findObjByLocalRef(String jsonLocString, String base) throws JSONException {
        JSONArray jsonArray = new JSONArray(jsonLocString);
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject obj = jsonArray.getJSONObject(i);
            if (obj.has("mapname") && obj.has("unit_no")) {
                if ((obj.getString("mapname") + "_" + obj.getString("unit_no")).equals(base)) {
                    return obj;
                }
            }
        }
        return null;
    }
}
