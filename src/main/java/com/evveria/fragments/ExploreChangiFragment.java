/*
 * Shows a menu screen with two tappable rows. Each tap reports a page-click event to FlurryHelper
 * and an action to Analytics, then replaces the R.id.scanfragment container with the next fragment
 * and adds the change to the back stack. The itinerary row opens ItineraryFragment. The transit
 * row opens TemplateWebViewFragment with a localized title and URL key.
 */
package com.evveria.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.adobe.mobile.Analytics;
import com.galterio.cagapp.R;
import com.evveria.helpers.Constant;
import com.belnevo.helpers.FlurryHelper;
import com.evveria.helpers.SmartAlertDataHndler;

import java.util.HashMap;

public  class ExploreChangiFragment extends RootFragment{
	private LinearLayout linChangiItinerary;
	private LinearLayout linCTP;

	/**
	 * Created on every view inflation.
	 */
	private SmartAlertDataHndler smartalerthandler;

	/**
	 * Reused by both click listeners. Each click replaces it with a new map holding the current
	 * page_name.
	 */
	private HashMap<String, String> hashMap;
	private FragmentActivity activity;

	private ItineraryFragment itineraryFragment;
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_explore_changi, container,false);

		smartalerthandler=new SmartAlertDataHndler(getActivity());

		addWidgets(v);

		activity = getActivity();
		return v;
	}

	private void addWidgets(View v){
		((TextView) v.findViewById(R.id.lblTopbar)).setText(getResources().getString(R.string.ExploreChangi));
		linCTP=(LinearLayout)v.findViewById(R.id.linCTP);
		linChangiItinerary=(LinearLayout)v.findViewById(R.id.linChangiItinerary);
		ImageView headerImageView = (ImageView)v.findViewById(R.id.imgHeaderExpChangi);
		// On tablets the header image is removed from layout entirely, so it takes no space.
		if(isTablet)
			headerImageView.setVisibility(View.GONE);


		// "ctp" is not a URL itself. It is a key that the listener resolves through
		// local.getKeyLocalized when clicked.
		linCTP.setOnClickListener(new GoToTemplateWebView("Changi Transit Programme", "ctp"));
		linChangiItinerary.setOnClickListener(new GotoItinerary());
	}

	private class GotoItinerary implements View.OnClickListener
	{
		@Override
		public void onClick(View v) {
			// The same event name is used for both rows and only the page_name differs, so this
			// row reports under "Things to Do".
			hashMap = new HashMap<>();
			hashMap.put("page_name", "Things to Do");
			FlurryHelper.sendFlurryEvent("Explore Changi Airport page click", hashMap);

			HashMap<String, Object> aAnalyticsEvents = new HashMap<String, Object>();
			aAnalyticsEvents.put("s.evar6", "Things to Do");
			aAnalyticsEvents.put("s.prop6", "Things to Do");
			Analytics.trackAction("s.event19", aAnalyticsEvents);


			itineraryFragment = new ItineraryFragment();
			FragmentTransaction ft = getFragmentManager().beginTransaction();
			ft.replace(R.id.scanfragment, itineraryFragment);
			ft.addToBackStack(null);
			ft.commit();
		}
	}


	private class GoToTemplateWebView implements View.OnClickListener {
		private final String url;
		private final String title;

		/**
		 * The second argument is stored as url but holds a localization key. title serves three
		 * roles: it is localized for the displayed title, sent raw as "name", and sent raw to
		 * analytics.
		 */
		public GoToTemplateWebView(String title, final String discoverCategoryName) {
			this.title = title;
			this.url = discoverCategoryName;
		}

		@Override
		public void onClick(View view) {
			hashMap = new HashMap<>();
			hashMap.put("page_name", title);
			FlurryHelper.sendFlurryEvent("Explore Changi Airport page click", hashMap);

			HashMap<String, Object> aAnalyticsEvents = new HashMap<String, Object>();
			aAnalyticsEvents.put("s.evar6", title);
			aAnalyticsEvents.put("s.prop6", title);
			Analytics.trackAction("s.event19", aAnalyticsEvents);

			TemplateWebViewFragment templogonWebviewfragmnet = new TemplateWebViewFragment();
			Bundle arguments = new Bundle();
			// The web view fragment receives the localized title and the resolved URL. "arc" is
			// fixed to "transit" for this entry point.
			arguments.putString("title", local.getNameLocalized(title));
			arguments.putString(Constant.Url, local.getKeyLocalized(url));
			arguments.putString("name", title);
			arguments.putString("arc", "transit");

			templogonWebviewfragmnet.setArguments(arguments);
			FragmentTransaction trans = getFragmentManager().beginTransaction();
			// If another fragment sits in the SDK container, it is hidden as part of the same
			// transaction. Because the transaction is on the back stack, popping it shows that
			// fragment again.
			Fragment mHeaderListFragment = getFragmentManager().findFragmentById(com.fenrelio.sdk.R.id.container);
			if (mHeaderListFragment != null) {
				trans.hide(mHeaderListFragment);
			}
			trans.replace(R.id.scanfragment, templogonWebviewfragmnet);
			trans.addToBackStack(null);
			trans.commit();
		}}
}
