/*
 * Builds the detail screen for one shop or dining outlet picked elsewhere. onCreateView reads the
 * outlet's name and type from static fields on HomeFragment, loads its JSON record through
 * ShopHelper, and fills in the title, description, caption, category icons, image, an optional
 * reservation row and one row per location. Each location's drop-pin either passes a
 * "mapname_unit" key to the MapInteractionListener given through setMapInteractionListener or,
 * when none was given, swaps a pin-showing LanleTorFragment into the map container. The bookmark
 * and share listeners read strName, strType and linkToShare, which onCreateView sets, so they only
 * work once the view has been built. The bookmark handler opened there is closed in onDestroyView.
 */
package com.evveria.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galterio.cagapp.R;
import com.lanletor.LanleTorFragment;
import com.google.common.base.CaseFormat;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.evveria.activities.Main;
import com.evveria.helpers.BookmarkDataHandler;
import com.belnevo.helpers.FlurryHelper;
import com.evveria.helpers.LocalizationHelper;
import com.evveria.helpers.ShopHelper;
import com.evveria.helpers.SocialShareHelper;
import com.evveria.helpers.TerminalMapHelper;
import com.evveria.model.FlightAddRemoveEvent;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TerminalMapShopDetailsFragment extends RootFragment implements LanleTorFragment.MapInteacor {

	public String mapName;
	BookmarkDataHandler dataHandler;
	ImageView btnBookmark, btnShare;
	/**
	 * Holds the "from" argument when one is given. Without it, the literal text "null" is what
	 * TerminalMapHelper.getInstance receives.
	 */
	String stringtoreplace = "null";
	/**
	 * Gets one "terminal(area Area), description" line per location added in onCreateView, after
	 * this header line.
	 */
	String locationToShare = "Location\n";
	TextView lblTitle;
	ImageView imgShop;
	long lastClickTime = 0;
	private Resources res;
	SocialShareHelper socialShareHelper;
	private ImageLoader imageLoader;
    /**
     * Set from "link" in English and from "link_zh" otherwise. It stays null if the record lookup
     * fails before that point, and the share text then shows "null".
     */
    String linkToShare;
    private LanleTorFragment.MapInteractionListener mMapListener;
    private TerminalMapHelper helper;
    /**
     * Bookmark key and lookup name, copied from HomeFragment.sShopName when the view is built.
     */
    private String strName = "";
    private String strName_zh = "";
    private String strType = "";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.activity_terminal_map_shop_details, container, false);
		String description = "";
		String description_zh = "";
		String iconurl = "";
		String chopeUrl = "";
		String caption = "";
		String JSONObject = "";
		String JSONCategory = "";


		dataHandler = new BookmarkDataHandler(getActivity());
		// Opens the bookmark store before the isInDataBase check below; onDestroyView closes it.
		dataHandler.getWritableDatabase();
		socialShareHelper = new SocialShareHelper(getActivity());
		res = getResources();
		
        HomeFragment.selCalloutId = 0;

		imageLoader = ImageLoader.getInstance();
		Bundle bundle = getArguments();
		if (bundle != null && bundle.containsKey("from")) {
			stringtoreplace = bundle.getString("from");
		}

		helper = TerminalMapHelper.getInstance(getActivity(), stringtoreplace);

		strName = HomeFragment.sShopName;
		strType = HomeFragment.sShopType;

        // One try covers every read, so the first missing key ends all later reads. For example, a
        // record without "description_zh" also leaves the icon, links, locations and category
        // empty.
        try{
            JSONObject jsonObj = ShopHelper.getOutletDetails(strName);
            Log.d("Detail", "jsonObj---> " + jsonObj.toString());
            strName_zh = jsonObj.getString("name_zh");
            description = jsonObj.getString("description");
            description_zh = jsonObj.getString("description_zh");
            iconurl = jsonObj.getString("icon");
            // Only the reservation URL is optional, and its key is localized through
            // local.getKeyLocalized. The other keys are read with getString, which throws when a
            // key is absent.
            if (jsonObj.has(local.getKeyLocalized("chope_url"))) {
                chopeUrl = jsonObj.getString(local.getKeyLocalized("chope_url"));
            }

            if (LocalizationHelper.isEnglish()){
                linkToShare = jsonObj.getString("link");
            }
            else{
                linkToShare = jsonObj.getString("link_zh");
            }

            // The locations array is kept as text and parsed again after the try. If it stays
            // empty, new JSONArray fails on "", and no location rows are added.
            JSONObject = jsonObj.getJSONArray("locations").toString();

            if (LocalizationHelper.isEnglish()){
                caption = ShopHelper.getCaption(jsonObj.getString("category"));
            }
            else{
                caption = ShopHelper.getCaptionZh(jsonObj.getString("category"));
            }
            // join quotes each entry, so ["Halal","Cafe"] becomes "\"Halal\",\"Cafe\"". The
            // substring checks below still work on that text.
            JSONCategory = jsonObj.getJSONArray("category").join(",").toString();

        }
        catch (Exception ex){
            // fields not read before the failure keep their empty defaults
        }

        // Converts the type into a localization key. For example, "SHOP" or "shop" becomes "Shop",
        // and "TERMINAL_MAP" becomes "TerminalMap".
        String displayAsUpperCamel = CaseFormat.UPPER_UNDERSCORE.to(CaseFormat.UPPER_CAMEL,
                strType);
		TextView lblTopbar = (TextView) view.findViewById(R.id.lblTopbar);
		lblTopbar.setText(local.getNameLocalized(displayAsUpperCamel));

		ImageView imgHeader = (ImageView) view.findViewById(R.id.imgHeader);
		// The match ignores case. Any type other than shop or dine gets the terminal map header.
		if (strType.equalsIgnoreCase("shop")) {
			imgHeader.setImageResource(R.drawable.header_shop);
		} else if (strType.equalsIgnoreCase("dine")) {
			imgHeader.setImageResource(R.drawable.header_dine);
		} else {
			imgHeader.setImageResource(R.drawable.header_terminalmap);
		}

		TextView lblCaption = (TextView) view.findViewById(R.id.lblCaption);
		lblCaption.setText(caption);

		// Show the halal and vegan icon from the category string
		if (JSONCategory.toLowerCase().contains("halal")) {
			ImageView imgHalal = (ImageView) view.findViewById(R.id.imgHalal);
			imgHalal.setVisibility(View.VISIBLE);
		}

		// The match is on a lowercased substring, so "Vegetarian" and "Vegan" both turn the icon
		// on.
		if (JSONCategory.toLowerCase().contains("veg")) {
			ImageView imgVegan = (ImageView) view.findViewById(R.id.imgVegan);
			imgVegan.setVisibility(View.VISIBLE);
		}

		lblTitle = (TextView) view.findViewById(R.id.lblTitle);
		TextView lblDes = (TextView) view.findViewById(R.id.lblDes);

		// If the lookup failed, these fields may be empty strings, and the labels are then blank.
		if (LocalizationHelper.isEnglish()){
			lblTitle.setText(strName);
			lblDes.setText(description);
		}
		else{
			lblTitle.setText(strName_zh);
			lblDes.setText(description_zh);
		}


		btnBookmark = (ImageView) view.findViewById(R.id.btnBookmark);
		btnShare = (ImageView) view.findViewById(R.id.btnShare);

		// reflect the current bookmark state
		// Bookmarks are keyed by the English name, so both languages share one bookmark.
		if (dataHandler.isInDataBase(strName)) {
			btnBookmark.setImageResource(R.drawable.i_favourites_red);
		} else {
			btnBookmark.setImageResource(R.drawable.i_favourites);
		}

		btnBookmark.setOnClickListener(new OnBookMarkClicked());
		// The listener captures the title as shown now, English or Chinese, and that title goes
		// into the share message.
		btnShare.setOnClickListener(new OnShareClicked(lblTitle.getText().toString()));

		imgShop = (ImageView) view.findViewById(R.id.imgShop);

		LinearLayout layoutChope = (LinearLayout) view.findViewById(R.id.layoutChope);
		// The "null" check covers a JSON null read back as text. When no usable URL is found, the
		// reservation row stays hidden.
		if (chopeUrl.equals("") || chopeUrl.equals(null) || chopeUrl.equals("null")) {

			layoutChope.setVisibility(View.GONE);

		} else {
			layoutChope.setVisibility(View.VISIBLE);
			layoutChope.setOnClickListener(new onClickReserveNow(chopeUrl));
		}

		// The placeholder is shown while loading, for an empty URL and on failure. An empty
		// iconurl left by a failed lookup therefore shows the placeholder.
		DisplayImageOptions options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.placeholder)
				.showImageForEmptyUri(R.drawable.placeholder).showImageOnFail(R.drawable.placeholder).cacheInMemory(true)
				.cacheOnDisk(true).build();
		imageLoader.displayImage(iconurl, imgShop, options);

		LinearLayout linLocation = (LinearLayout) view.findViewById(R.id.linLocation);

		Log.d("Locations", "---> " + JSONObject);

		try {
			// A parse error anywhere stops the loop. Rows added before the error stay on screen.
			JSONArray transArr = new JSONArray(JSONObject);
			for (int i = 0; i < transArr.length(); i++) {
				String nameSpecies = transArr.get(i).toString();
                // Each element is read twice. obj, built from its text form, feeds the row helper
                // and the pin, and locationObj feeds the share text.
                final JSONObject obj = new JSONObject(nameSpecies);
                final JSONObject locationObj = transArr.getJSONObject(i);
				// For terminal "T3", area "Transit" and description "Level 2", this adds
				// "T3(Transit Area), Level 2". A missing key throws and ends the loop.
				locationToShare += locationObj.getString("terminal") + "("
						+ locationObj.getString("area") + " Area), " + locationObj.getString("description") + "\n";

                // TerminalMapHelper builds the row for this location inside linLocation and
                // attaches the drop-pin handler given here.
                helper.addViewsToScreen(obj, linLocation, this, strType, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // drop pin
                        HashMap<String, String> extras = new HashMap<>(1);
                        extras.put("name", strName);
                        extras.put("type", strType);
                        FlurryHelper.sendFlurryEvent("Counts of people clicking on the drop-pin", extras);

                        if(mMapListener != null){
                            // optString returns "" for a missing key. So mapname "T3L1" with unit
                            // "023" gives "T3L1_023", and a missing unit gives "T3L1_".
                            mMapListener.onLocate(String.format("%s_%s", obj.optString("mapname"), obj.optString("unit_no")));
                        }
                        else{
                            // With no listener set, the fragment hides any fragment already in
                            // mapContainer and replaces it with a pin view. It adds the change to
                            // the back stack, so Back returns here.
                            FragmentTransaction ft = getFragmentManager().beginTransaction();
                            Fragment prev = getFragmentManager().findFragmentById(R.id.mapContainer);
                            if (prev != null)
                                ft.hide(prev);
                            LanleTorFragment newFragment = LanleTorFragment.newPinInstance(obj.optString("mapname"), obj.optString("unit_no"));
                            ft.replace(R.id.mapContainer, newFragment);
                            ft.addToBackStack(null);
                            ft.commit();
                        }

                    }
                });
			}

		} catch (JSONException e) {
			// malformed locations are skipped
		}

		return view;

	}

    @Override
    public void setMapInteractionListener(LanleTorFragment.MapInteractionListener listener) {
        mMapListener = listener;
    }


    private class onClickReserveNow implements View.OnClickListener {
		private String link;

		public onClickReserveNow(String stringUrl) {
			link = stringUrl;
		}

		@Override
		public void onClick(View v) {

			HashMap<String, String> extras = new HashMap<>();
			extras.put("name", strName);
			extras.put("type", strType);
			FlurryHelper.sendFlurryEvent("ShopDine chope click", extras);

			if (link.startsWith("http://") || link.startsWith("https://")) {

				try {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.parse(link));
					// Main.SHOW_BLACK_SCREEN is cleared before leaving for the browser. It is set
					// back to true when no activity can take the intent.
					Main.SHOW_BLACK_SCREEN = false;
					startActivity(intent);
				} catch (ActivityNotFoundException ex) {

					Main.SHOW_BLACK_SCREEN = true;
					Toast.makeText(getActivity(),
							"No application can handle this request."
									+ " Please install a webbrowser",
							Toast.LENGTH_LONG).show();
					ex.printStackTrace();

				}
			}

		}

	}

	/**
	 * Toggles the bookmark for strName and refreshes Main.myFavouriteCount from the stored count
	 * after each change. The confirmation dialog appears only when a bookmark is added.
	 */
	private class OnBookMarkClicked implements View.OnClickListener {


		@Override
		public void onClick(View v) {

			// remove bookmark
			if (dataHandler.isInDataBase(strName)) {
				dataHandler.removeShop(strName);
				FlurryHelper.sendFlurryFavouriteRemoveEvent(HomeFragment.sShopType, strName);
				Main.myFavouriteCount = dataHandler.getBookMarkCount();
				btnBookmark.setImageResource(R.drawable.i_favourites);
			} else {
				dataHandler.addShop(strName, HomeFragment.sShopType);
				FlurryHelper.sendFlurryFavouriteAddEvent(HomeFragment.sShopType, strName);
				Main.myFavouriteCount = dataHandler.getBookMarkCount();
				showBookmarksAlert(getActivity(), lblTitle.getText().toString());
			}
			

			// The icon comes from a fresh lookup rather than from the branch taken, so it shows
			// what the store now holds.
			if (dataHandler.isInDataBase(strName)) {
				btnBookmark.setImageResource(R.drawable.i_favourites_red);
			} else {
				btnBookmark.setImageResource(R.drawable.i_favourites);
			}

		}

	}

	/**
	 * Builds the share text for shop or dine outlets and hands it to SocialShareHelper. Nothing
	 * happens while a share dialog is already showing.
	 */
	private class OnShareClicked implements View.OnClickListener {
		private String shopName;

		public OnShareClicked(String text) {
			shopName = text;
		}

		@Override
		public void onClick(View v) {
            // avoid double share popups
            boolean isDialogShown = socialShareHelper.isDialogshowing();
            if (isDialogShown){
                return;
            }

            lastClickTime = SystemClock.elapsedRealtime();

			imgShop.buildDrawingCache();
			String stringTemplate = "";
            String stringTemplateE = "";
            String stringTemplateT = "";
			String text = "";
			// The type is read again from HomeFragment at click time. For any type other than shop
			// or dine, both texts stay empty, but ShareTextOnly is still called.
			if (HomeFragment.sShopType.equalsIgnoreCase("shop")) {

                stringTemplate = local.getNameLocalized("I'm shopping at %@ in Changi Airport.");
                stringTemplate = stringTemplate.replace("%@", "%s");
                stringTemplateT = local.getNameLocalized("I'm shopping at %@ in @GalteRio").replace("%@", "%s");
                stringTemplateE = String.format(stringTemplate, shopName);
                stringTemplateT = String.format(stringTemplateT, shopName);

				text = stringTemplateE + "\n\n" + getResources().getString(R.string.shop_text_to_share_e) + " "
                        + linkToShare;


			} else if (HomeFragment.sShopType.equalsIgnoreCase("dine")) {

                stringTemplate = local.getNameLocalized("I'm dining at %@ in Changi Airport.");
                stringTemplate = stringTemplate.replace("%@", "%s");
                // stringTemplateT holds the shorter message and is passed separately as the last
                // argument. The full text adds the resource line, the link and, for dine, a
                // hashtag.
                stringTemplateT = local.getNameLocalized("I'm dining at %@ in @GalteRio").replace("%@", "%s");
                stringTemplateE = String.format(stringTemplate, shopName);
                stringTemplateT = String.format(stringTemplateT, shopName);

				text = stringTemplateE + "\n\n" + getResources().getString(R.string.dine_text_to_share_e) + " "
                        + linkToShare + "\n\n" +  "#ChangiYummy";
			}

			socialShareHelper.ShareTextOnly(text, linkToShare, HomeFragment.sShopType, HomeFragment.sShopMapName, stringTemplateT);
		}

	}

	/**
	 * Shows the confirmation dialog after a shop has been bookmarked.
	 */
	public void showBookmarksAlert(final Context context,String name) {
		String contents;
        // The same "%@" to "%s" swap fills the name into the localized confirmation text.
        String str_template = local.getNameLocalized("You’ve successfully added %@ to ‘My Favourites’.");
        str_template = str_template.replace("%@", "%s");
        contents = String.format(str_template, name);



		// The dialog is shown only when the context is an Activity that is not finishing.
		// Otherwise the method does nothing.
		if (context instanceof Activity) {
			if (!((Activity) context).isFinishing()) {
				//show dialog
				final Dialog dialog = new Dialog(getActivity());
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE); 
				LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View layout = inflater.inflate(R.layout.layout_additem, null, false);
				
				TextView textAddItem = (TextView) layout.findViewById(R.id.textAddItem);

				textAddItem.setText(contents);

				Button btnViewMyFav = (Button) layout.findViewById(R.id.btnViewMyFav);
				Button btnDone = (Button) layout.findViewById(R.id.btnDone);


				btnViewMyFav.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
                        dialog.dismiss();
                        MyFavouriteFragment fragment = new MyFavouriteFragment();

                        FragmentTransaction transaction = getFragmentManager().beginTransaction();
                        Bundle bundle = new Bundle();
                        // Unlike the case-insensitive checks elsewhere, this comparison is exact.
                        // "shop" gives 0, while "dine" or "Shop" gives 1.
                        bundle.putInt("CClicked", !HomeFragment.sShopType.equals("shop")?1:0);
                        bundle.putString("FROM", "shop");
                        fragment.setArguments(bundle);
                        // The favourites screen replaces whatever container holds this fragment's
                        // view, and Back returns to the details.
                        ViewGroup parent = (ViewGroup) getView().getParent();
                        transaction.replace(parent.getId(), fragment);
                        transaction.addToBackStack(null);
                        transaction.commit();

					}
				});
				
				btnDone.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});

				dialog.setCanceledOnTouchOutside(false);
				dialog.setContentView(layout);
				dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
				// This later call overrides the false set above, so a touch outside the dialog
				// does close it.
				dialog.setCanceledOnTouchOutside(true);
				dialog.show();
			}
		}
	}

    public void onEvent(FlightAddRemoveEvent event){

        event.getAction().equals("remove");

    }

    @Override
    public void onDestroyView() {
        // Closes the handler opened in onCreateView. A new one is created if the view is built
        // again.
        if (dataHandler != null) {
            dataHandler.close();
        }
        super.onDestroyView();
    }

    @Override
    public boolean onBackPressed() {
        // Runs RootFragment's back handling and then always reports the press as handled.
        super.onBackPressed();
        return true;
    }
}
