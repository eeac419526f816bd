/*
 * Shows an attraction's info page in a WebView, under a title bar with a bookmark toggle and a
 * share button. With a "fromMap" argument it takes the name from HomeFragment's static fields,
 * reads the cached attraction list or fetches it through WSHelper, and loads the matching entry's
 * page. Otherwise it loads a localized asset page named by the arguments. Taps on other URLs
 * inside the page are looked up in a cached route JSON text and copied into HomeFragment's static
 * shop fields. Bookmarks are stored in BookmarkDataHandler, keyed by the title text.
 */
package com.evveria.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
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
import android.widget.TextView;

import com.galterio.cagapp.R;
import com.evveria.activities.Main;
import com.evveria.helpers.BookmarkDataHandler;
import com.evveria.helpers.FileReadWriteHelper;
import com.evveria.helpers.LocalizationHelper;
import com.evveria.helpers.SocialShareHelper;
import com.evveria.wshelper.WSHelper;
import com.evveria.wshelper.WSListener;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AttractionDetailWeb extends RootFragment {
	private WebView webView;
	private TextView title;
	private String name;
	/**
	 * The page file name; the WebView client compares tapped URLs against it, and the list
	 * callback replaces it with the matching entry's content_filename.
	 */
	private String url_to_load;
	ImageView btnShare;
	BookmarkDataHandler dataHandler;
	SocialShareHelper socialShareHelper;
	LinearLayout linLocation;
	private String strLocations = "";
	ImageView btnAddToFavourite;

	/**
	 * Shared text appended to the share message; it may hold null or the literal "null", and both
	 * are skipped when sharing.
	 */
	String link = "";

	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_attractionweb, null);
		Bundle bundle = getArguments();

		dataHandler = new BookmarkDataHandler(getActivity());
		socialShareHelper = new SocialShareHelper(getActivity());
		dataHandler.getWritableDatabase();

		title = (TextView) view.findViewById(R.id.lblTopbar);
		webView = (WebView) view.findViewById(R.id.webView);
		btnShare = (ImageView) view.findViewById(R.id.btnShare);
		btnAddToFavourite = (ImageView) view.findViewById(R.id.btnAddFavourite);
		btnAddToFavourite.setOnClickListener(new OnAddToFavouriteClicked());
		btnShare.setOnClickListener(new OnShareClicked());
		// Stays only until the argument handling below ends, when the title is replaced by name,
		// even when name is null.
		title.setText(local.getNameLocalized("Info"));
		LocalizationHelper localizationHelper = new LocalizationHelper(
				getActivity());
		if (bundle != null) {
			if (bundle.containsKey("fromMap")) {
				name = HomeFragment.sShopName;
				ListenerImplementation li = new ListenerImplementation(getActivity());
				String strGetAttractionList = FileReadWriteHelper.getInstance().readFromFile("fileattractionservices.json");
				// A non-empty cached file is parsed at once through the same callback a network
				// fetch would reach, so both sources follow one path.
				if(strGetAttractionList.length()>0){
					li.onAttractionListReceived(strGetAttractionList);
				}else {
					WSHelper obj = new WSHelper("GETATTRACTIONLIST");
					obj.getAttractionList(li, true);
				}


			} else {
				// The keys themselves are localized, so the caller must store link and name under
				// the key for the current language.
				link = bundle.getString(localizationHelper.getKeyLocalized("link"));
				name = bundle.getString(localizationHelper.getKeyLocalized("name"));
				// Drops ".html", localizes the bare name and adds ".html" again: "park.html"
				// becomes whatever getKeyLocalized gives for "park", followed by ".html".
				url_to_load = localizationHelper.getKeyLocalized(bundle.getString("url", "").replace(".html", "")) + ".html";
				webView.loadUrl("file:///android_asset/autoupdate/info/" + url_to_load);
				strLocations = bundle.getString("Locations");
			}
		}
		title.setText(name);
		// The icon is set from the stored state before the controls are hidden, so it is already
		// correct when they reappear.
		if (dataHandler.isInDataBase(name)) {
			btnAddToFavourite.setImageResource(R.drawable.btn_bookmark_select);
		} else {
			btnAddToFavourite.setImageResource(R.drawable.btn_bookmark);
		}
		linLocation = (LinearLayout) view
				.findViewById(R.id.AttractionLocationsViewList);
		// These controls are shown again only in onPageFinished, so no share or bookmark action
		// can run before the page loads.
		linLocation.setVisibility(View.GONE);
		btnShare.setVisibility(View.GONE);
		btnAddToFavourite.setVisibility(View.GONE);
		webView.setWebViewClient(new WebViewClient() {
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if(url.equals(url_to_load)) {
					return super.shouldOverrideUrlLoading(view, url);
				}else {
					String json = FileReadWriteHelper.getInstance().readFromFile("route_destination-nd.json");
					if (json != null) {

						int location = json.indexOf(url.replace("location://",""));
						if (location < 0) {
							return true;
						}
						// Looking for next json chunk
						int locationNext = json.indexOf("}", location);

						// The nearest "{" before the match and the first "}" after it mark the
						// enclosing object, so this works only for objects without nested braces.
						// For example, in {"name":"Gate A","x":"1"} the match is at 9, "{" is at
						// 0, and the substring runs through the final "}".
						int lastJsonSignLoc = json.lastIndexOf("{", location);
						// chunk json and convert it to JSondata
						String jsonKMPText = json.substring(lastJsonSignLoc, locationNext + 1);
						JSONObject obj = null;
						try {
							obj = new JSONObject(jsonKMPText);
							Iterator<String> iter = obj.keys();
							Bundle bundle = new Bundle();
							while (iter.hasNext()) {
								String key = iter.next();
								String valueStr = obj.getString(key);

								bundle.putString(key, valueStr);
							}
							// getString throws on a missing key. Fields assigned before the
							// missing one keep their new values, and the rest keep their old ones.
							HomeFragment.sShopX = obj.getString("x");
							HomeFragment.sShopY = obj.getString("y");
							HomeFragment.sShopName = obj.getString("name");
							HomeFragment.sShopName_zh = obj.getString("name");
							HomeFragment.sShopMapName = obj.getString("mapname");
							HomeFragment.sShopDesc = obj.getString("description");
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					// Returning true keeps the WebView from navigating to the tapped URL, whether
					// or not a location was found.
					return true;
				}
			}
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				btnShare.setVisibility(View.VISIBLE);
				btnAddToFavourite.setVisibility(View.VISIBLE);
				linLocation.setVisibility(View.VISIBLE);
			}
		});
		webView.getSettings().setJavaScriptEnabled(true);
		return view;
	}
	String locationToShare="Location \n";
	boolean redirect=false;
	/**
	 * Receives the attraction list as JSON text, either from the cache file or from WSHelper, and
	 * loads the page for the entry whose name matches name.
	 */
	private class ListenerImplementation extends WSListener {

		public ListenerImplementation(Context context) {
			super(context);
		}

		@Override
		public void onAttractionListReceived(String result) {
			super.onAttractionListReceived(result);
			try {
				JSONObject obj = new JSONObject(result);
				JSONArray array = obj.getJSONArray("results");
				for (int i = 0; i < array.length(); i++) {
					JSONObject tmpObj = array.getJSONObject(i);
					Log.e("map", "============== tmpObj=" + tmpObj.toString());
					// The match ignores case, and the first matching entry wins because of the
					// break.
					if (tmpObj.getString("name").equalsIgnoreCase(name)) {
						url_to_load = tmpObj.getString("content_filename");
						strLocations = tmpObj.getJSONArray("locations").toString();
						break;
					}
				}

				url_to_load = url_to_load.replace(".html","");
				// This branch loads from the info asset folder, while the argument branch loads
				// from autoupdate/info.
				webView.loadUrl("file:///android_asset/info/" + local.getKeyLocalized(url_to_load) + ".html");

			} catch (Exception e) {
				// a malformed list or no matching entry leaves the page as it is
			}
		}
	}

	public void showBookmarksAlert(Context context, String name) {
		// The dialog needs a live Activity window, so a non-Activity context or a finishing one
		// shows nothing.
		if (!(context instanceof Activity) || ((Activity) context).isFinishing()) {
			return;
		}
		final Dialog dialog = new Dialog(getActivity());
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		final String message = "You are successfully added " + name + " to 'My favourite'.";
		LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View dialog_view = inflater.inflate(R.layout.layout_additem, null, false);
		((TextView) dialog_view.findViewById(R.id.textAddItem)).setText(message);
		Button buttonSet = (Button) dialog_view.findViewById(R.id.btnViewMyFav);
		Button buttoncancel = (Button) dialog_view.findViewById(R.id.btnDone);
		buttonSet.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				dialog.dismiss();
				MyFavouriteFragment myfavouriteObj = new MyFavouriteFragment();

				FragmentTransaction fTransaction1 = getFragmentManager().beginTransaction();
				Bundle bundle = new Bundle();
				bundle.putInt("CClicked",2);

				myfavouriteObj.setArguments(bundle);
				// Replaces the attractiondetail container and adds the change to the back stack,
				// so Back returns to this page.
				fTransaction1.replace(R.id.attractiondetail, myfavouriteObj);
				fTransaction1.addToBackStack(null);
				fTransaction1.commit();
			}
		});
		buttoncancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				dialog.dismiss();
			}
		});
		dialog.setCanceledOnTouchOutside(false);
		dialog.setContentView(dialog_view);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		// This second call overrides the false set earlier, so a touch outside the dialog
		// dismisses it.
		dialog.setCanceledOnTouchOutside(true);

		dialog.show();
	}

	/**
	 * The positive button, labelled with itemName, toggles the bookmark for the current title and
	 * then refreshes the icon from the database.
	 */
	public void showBookmarksAlert(final Context context, String initialMessage, String itemName, String title) {
		if (!(context instanceof Activity) || ((Activity) context).isFinishing()) {
			return;
		}
		AlertDialog alertDialog = new AlertDialog.Builder(context).setTitle(title + "").setMessage(initialMessage)
				.setPositiveButton(itemName, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// The title text, not the name field, is the bookmark key, matching what
						// OnAddToFavouriteClicked uses.
						if (dataHandler.isInDataBase(AttractionDetailWeb.this.title.getText().toString())) {
							dataHandler.removeShop(AttractionDetailWeb.this.title.getText().toString());
						} else {
							dataHandler.addShop(AttractionDetailWeb.this.title.getText().toString(),"experience");
							Main.myFavouriteCount++;
						}

						if (dataHandler.isInDataBase(AttractionDetailWeb.this.title.getText().toString())) {
							btnAddToFavourite.setImageResource(R.drawable.btn_bookmark_select);
						} else {
							btnAddToFavourite.setImageResource(R.drawable.btn_bookmark);
						}

					}
				}).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();

					}
				}).create();
		alertDialog.show();
	}

	private class OnAddToFavouriteClicked implements View.OnClickListener {
		@Override
		public void onClick(View v) {

				// Toggles the bookmark. The confirmation dialog appears only when an item is
				// added.
				if (dataHandler.isInDataBase(title.getText().toString())) {
					dataHandler.removeShop(title.getText().toString());
					btnAddToFavourite.setImageResource(R.drawable.btn_bookmark);
				} else {
					dataHandler.addShop(title.getText().toString(),"experience");
					Main.myFavouriteCount++;
					showBookmarksAlert(getActivity(),title.getText().toString());
				}

			// The icon is set from a fresh database lookup, so it reflects the stored state after
			// the add or remove.
			if (dataHandler.isInDataBase(title.getText().toString())) {
				btnAddToFavourite.setImageResource(R.drawable.btn_bookmark_select);
			} else {
				btnAddToFavourite.setImageResource(R.drawable.btn_bookmark);
			}

		}
	}

	class OnShareClicked implements View.OnClickListener {

		@Override
		public void onClick(View v) {

			// Returns early while a share dialog is already open, so repeated taps do not stack
			// dialogs.
			if(socialShareHelper.isDialogshowing()==true){
				return;
			}

			String shareTitle = "Check this out" + " " + "-" + " " + title.getText().toString()+"\n";
			String shareContents = shareTitle;
			// The link is added after a blank line only when it is neither null nor the text
			// "null": title "Zoo" with link "x" gives "Check this out - Zoo", a newline, a blank
			// line, then "x".
			if (!"null".equals(link) && link != null) {
				shareContents = shareContents + "\n\n"+link;
			}
			socialShareHelper.ShareTextOnly(shareContents,link,"Attraction",name,shareContents);
		}
	}
}
