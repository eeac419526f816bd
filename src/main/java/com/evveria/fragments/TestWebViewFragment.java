/*
 * Shows web content in a WebView, with a localized title and, on phones, a header image taken from
 * the arguments. Before loading, it clears all WebView cookies, pauses one second, then copies
 * each cookie from WSHelper.cookieStore into CookieManager, so the page's requests carry those
 * cookies. Every link the page opens loads in the same WebView, and the progress indicator is
 * hidden when a page finishes. Arguments must be set before the view is created.
 */
package com.evveria.fragments;

import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.annotation.RequiresApi;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.galterio.cagapp.R;
import com.loopj.android.http.PersistentCookieStore;
import com.evveria.helpers.LocalizationHelper;
import com.evveria.main.Application;
import com.evveria.wshelper.WSHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.cookie.Cookie;

/**
* WebViewFragment used to display webviews. Used for web-based contents in the app.
*/

public class TestWebViewFragment extends RootFragment {
	
	private static final String TAG = "TestWebViewFragment";
	private String title = "web";
	private String url_to_load = "";
    private Bundle b;
    private ScrollView scrollView;
    private ImageView imgHeader;
    private String route_destination;
    private String name = "";
    String link = "";
    private TextView titleView;
    public static PersistentCookieStore cookieStore = new PersistentCookieStore(Application.getInstance());
    ArrayList<HashMap<String,Object>> mitems;
    WebView webView;

	@Override
	@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_templatewebview, container, false);
		LocalizationHelper local = new LocalizationHelper(getActivity());

		imgHeader = (ImageView) rootView.findViewById(R.id.imgHeader);
		scrollView = (ScrollView) rootView.findViewById(R.id.scrollView1);

		// The arguments must not be null, because the reads below call methods on them directly.
		b = getArguments();
		// Clears a static flag on MyChangiFragment each time this view is created.
		MyChangiFragment.isBackCheck=false;
		title = b.getString("title", "");
		url_to_load = b.getString("url","");

		// On tablets the header is hidden and none of the header rules below run.
		if(isTablet)
            imgHeader.setVisibility(View.GONE);
        else {

			// The header rules apply in order and later ones win: arc "transit" first, then an
			// explicit imgHeader resource id, then the title checks.
			if (b.containsKey("arc"))
				if (b.getString("arc", "").equalsIgnoreCase("transit"))
					imgHeader.setImageResource(R.drawable.header_passengerguide);

            if(b.containsKey("imgHeader"))
                imgHeader.setImageResource(b.getInt("imgHeader"));

			Log.e("TemplateWebView",">>>> "+title);

            // Both sides go through getNameLocalized, so the match is on localized names.
            if(local.getNameLocalized(title).equals(local.getNameLocalized("Terms and Conditions")))
                imgHeader.setImageResource(R.drawable.header_mychangi);

			if(local.getNameLocalized(title).equals(local.getNameLocalized("Privacy Policy")))
				imgHeader.setImageResource(R.drawable.header_mychangi);
        }

		webView = (WebView)rootView.findViewById(R.id.webView);
		titleView = (TextView)rootView.findViewById(R.id.lblTopbar);
		// The raw title was kept for the header checks above; from here on only the localized form
		// is used.
		title = local.getNameLocalized(title);

		titleView.setText(title);

		webView.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				// Returning true consumes the long press, so the WebView's default long-press
				// handling never starts.
				return true;
			}
		});

		boolean allowZooming = b.getBoolean("allow_zooming", false);

		// Pinch zoom is enabled only when asked for, and the on-screen zoom buttons stay hidden.
		if(allowZooming) {
			webView.getSettings().setBuiltInZoomControls(true);
			webView.getSettings().setDisplayZoomControls(false);
		}

        if (url_to_load.isEmpty())
            url_to_load = "https://portal.example/login/";

		// CookieSyncManager.createInstance must run before CookieSyncManager.getInstance is used
		// in the older-platform branch below.
		CookieSyncManager.createInstance(webView.getContext());
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);

		// setAcceptThirdPartyCookies exists only from Lollipop.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
			cookieManager.setAcceptThirdPartyCookies(webView, true);

		//remove cookies
		if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1 ) {
			// With a null callback, removeAllCookies runs without waiting for the removal; flush
			// then writes the cookie store to storage.
			cookieManager.removeAllCookies(null);
			cookieManager.flush();
		} else {
			cookieManager.removeAllCookie();
			CookieSyncManager.getInstance().sync();
		}

		// Blocks the calling thread for one second so the cookie removal can finish before new
		// cookies are set; otherwise the removal could also wipe them.
		SystemClock.sleep(1000);

		//set cookies
		List<Cookie> cookies = WSHelper.cookieStore.getCookies();
		if(cookies != null) {
			for (Cookie cookie : cookies) {
				// Builds a header-style string such as "sid=abc; Domain=.example". "Secure" is
				// added only for secure cookies, and path and expiry are not copied.
				String cookieString = cookie.getName()+"="+cookie.getValue() + "; Domain=" + cookie.getDomain() ;
				if (cookie.isSecure())
					cookieString += "; Secure";

				// The cookie's domain is passed as the URL the cookie belongs to.
				cookieManager.setCookie(cookie.getDomain(), cookieString);
				// Logs only the name and domain, never the value.
				Log.d("TestWebView", cookie.getName() + "; Domain=" + cookie.getDomain());
			}
		}

		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Every navigation is loaded here, and returning true stops it from being handed
				// to another app.
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// Runs after every finished page, redirects included, so the indicator hides on
				// the first one.
				rootView.findViewById(R.id.progress_indicator).setVisibility(View.GONE);
				Log.d("WebView", url);
			}
		});

		webView.loadUrl(url_to_load);
		return rootView;
	}

	@Override
	public void onResume() {
		// Nothing is reloaded on resume, so the page keeps the state it had before the pause.
		super.onResume();

	}
}
