/*
 * Builds the transit screen. On view creation, addWidgets reads the "from" argument and fills up
 * to five transfer-counter rows from the shared Main.TransitCounter list. It wires each row's
 * image to open a map pin, and wires the other text entries to open web pages, the airline list or
 * the itinerary screen. The "no boarding pass" entry toggles the layout_select_airline panel,
 * which expand and collapse animate by driving its height through slideAnimator. The "from" value,
 * set once in addWidgets, decides which container every click handler replaces, and txtHeight
 * carries txt's height from one collapse to the next expand.
 */
package com.evveria.fragments;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galterio.cagapp.R;
import com.lanletor.LanleTorFragment;
import com.evveria.activities.Main;
import com.evveria.helpers.Constant;
import com.belnevo.helpers.FlurryHelper;
import com.evveria.helpers.LocalizationHelper;

import java.util.HashMap;

public class MyNearByFragment extends RootFragment {

	LinearLayout layout_select_airline, layout_selected_airline;

	LinearLayout layoutTransitTerminal, layoutTransitTerminal1, layoutTransitTerminal2, layoutTransitTerminal3;

	LinearLayout layoutTransitTerminal4;

	ImageView imgTransitTerminal, imgTransitTerminal1, imgTransitTerminal2, imgTransitTerminal3;

	ImageView imgTransitTerminal4;

	LinearLayout layout;

	TextView txtTransitTerminal, txtTransitTerminal1, txtTransitTerminal2, txtTransitTerminal3;

	TextView txtTransitTerminal4, lblTitle, txtNoBoardingPass, txtBudget, txt;

	/**
	 * Default only: addWidgets overwrites it with the "from" argument, or with "1" if reading the
	 * arguments throws. If the key is absent the value becomes null, and the "2".equals checks
	 * below then take their else branch.
	 */
	String from = "2";

	/**
	 * Set to true by NoBoardingClick; addWidgets reads it when the view is rebuilt, so the arrow
	 * icon and panel visibility follow an earlier toggle.
	 */
	public boolean clicked = false;

	TextView txt_Airline, txtFreeSingaporeTour, txtTransitHotel, txtChangiTransit, txtFreetouseRestArea, txtpayparuselounge, txtAttractionService, txtairLineLounges;

	/** Animate expanding and collapsing of the layout of hidden texts when user select/open airline lists */
	ValueAnimator valueAnimator;

	/**
	 * Written by collapse from txt's height and reapplied as txt's minimum height by the next
	 * expand; it is 0 until the first collapse.
	 */
	int txtHeight = 0;

	@Override
	public View onCreateView(LayoutInflater inflater,
	                         ViewGroup container,
	                         Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		View mRootView = inflater.inflate(
				R.layout.mynearbyfragment, container, false);
		addWidgets(mRootView);
		return mRootView;
	}

	/**
	 * Looks up every view once per inflation and fills it from the static state in Main: transit
	 * counters, airline name and budget message. It also attaches the click listeners that carry
	 * the fragment to other screens.
	 */
	private void addWidgets(View mRootView) {
		Bundle bundle = this.getArguments();
		try {
			// A null arguments bundle makes bundle.get throw, which the catch turns into "1"; the
			// container choices in the listeners then use R.id.container.
			from = (String) bundle.get("from");
			Log.i("From >>>", from + " ");
		} catch (Exception e) {
			from = "1";
		}

		// Slot 0 is left empty so that index i matches TransitCounter index i; row 0 is handled
		// through its own fields. The loop further down writes slots 1 to size-1, so the list must
		// hold at most five entries.
		final TextView views[] = new TextView[5];
		final LinearLayout layouts[] = new LinearLayout[5];

		lblTitle = (TextView) mRootView.findViewById(R.id.lblTopbar);
		lblTitle.setText(local.getNameLocalized("Transit"));

		this.layout_select_airline = (LinearLayout) mRootView.findViewById(R.id.layout_Select_Airline);

		this.txtTransitTerminal = (TextView) mRootView.findViewById(R.id.txtTransitTerminal);
		this.layoutTransitTerminal = (LinearLayout) mRootView.findViewById(R.id.layoutTransitTerminal);

		this.txtTransitTerminal2 = (TextView) mRootView.findViewById(R.id.txtTransitTerminal2);
		this.layoutTransitTerminal2 = (LinearLayout) mRootView.findViewById(R.id.layoutTransitTerminal2);

		this.txtTransitTerminal3 = (TextView) mRootView.findViewById(R.id.txtTransitTerminal3);
		this.layoutTransitTerminal3 = (LinearLayout) mRootView.findViewById(R.id.layoutTransitTerminal3);

		this.txtTransitTerminal4 = (TextView) mRootView.findViewById(R.id.txtTransitTerminal4);
		this.layoutTransitTerminal4 = (LinearLayout) mRootView.findViewById(R.id.layoutTransitTerminal4);

		this.txtTransitTerminal1 = (TextView) mRootView.findViewById(R.id.txtTransitTerminal1);
		this.layoutTransitTerminal1 = (LinearLayout) mRootView.findViewById(R.id.layoutTransitTerminal1);

		views[1] = this.txtTransitTerminal1;
		layouts[1] = this.layoutTransitTerminal1;

		views[2] = this.txtTransitTerminal2;
		layouts[2] = this.layoutTransitTerminal2;

		views[3] = this.txtTransitTerminal3;
		layouts[3] = this.layoutTransitTerminal3;

		views[4] = this.txtTransitTerminal4;
		layouts[4] = this.layoutTransitTerminal4;

		this.imgTransitTerminal = (ImageView) mRootView.findViewById(R.id.imgTransitTerminal);
		this.imgTransitTerminal1 = (ImageView) mRootView.findViewById(R.id.imgTransitTerminal1);
		this.imgTransitTerminal2 = (ImageView) mRootView.findViewById(R.id.imgTransitTerminal2);
		this.imgTransitTerminal3 = (ImageView) mRootView.findViewById(R.id.imgTransitTerminal3);
		this.imgTransitTerminal4 = (ImageView) mRootView.findViewById(R.id.imgTransitTerminal4);

		// An image gets a GoToMap only if the list has an entry at that index. For example, with 2
		// entries, images 0 and 1 open the map and images 2 to 4 get no listener.
		if (Main.TransitCounter.size() > 0) {
			this.imgTransitTerminal.setOnClickListener(new GoToMap(Main.TransitCounter.get(0).getMapname(), Main.TransitCounter.get(0).getX(), Main.TransitCounter.get(0).getY(),
					Main.TransitCounter.get(0).getCheckinat()));
		}
		if (Main.TransitCounter.size() > 1) {
			this.imgTransitTerminal1.setOnClickListener(new GoToMap(Main.TransitCounter.get(1).getMapname(), Main.TransitCounter.get(1).getX(), Main.TransitCounter.get(1).getY(),
					Main.TransitCounter.get(1).getCheckinat()));
		}
		if (Main.TransitCounter.size() > 2) {
			this.imgTransitTerminal2.setOnClickListener(new GoToMap(Main.TransitCounter.get(2).getMapname(), Main.TransitCounter.get(2).getX(), Main.TransitCounter.get(2).getY(),
					Main.TransitCounter.get(2).getCheckinat()));
		}
		if (Main.TransitCounter.size() > 3) {
			this.imgTransitTerminal3.setOnClickListener(new GoToMap(Main.TransitCounter.get(3).getMapname(), Main.TransitCounter.get(3).getX(), Main.TransitCounter.get(3).getY(),
					Main.TransitCounter.get(3).getCheckinat()));
		}
		if (Main.TransitCounter.size() > 4) {
			this.imgTransitTerminal4.setOnClickListener(new GoToMap(Main.TransitCounter.get(4).getMapname(), Main.TransitCounter.get(4).getX(), Main.TransitCounter.get(4).getY(),
					Main.TransitCounter.get(4).getCheckinat()));
		}

		this.layout = (LinearLayout) mRootView.findViewById(R.id.transitLayout);

		this.txtNoBoardingPass = (TextView) mRootView.findViewById(R.id.txtNotBoardingPass);
		this.txtNoBoardingPass.setOnClickListener(new NoBoardingClick());

		this.layout_selected_airline = (LinearLayout) mRootView.findViewById(R.id.layout_selected_Airline);
		txt = (TextView) mRootView.findViewById(R.id.txt);
		this.txtBudget = (TextView) mRootView.findViewById(R.id.txtBudget);
		txtBudget.setVisibility(View.GONE);

		// Runs only when an airline has been chosen, meaning the stored name differs from the
		// "Select Airlines" placeholder. Row 0 starts hidden and is shown only if there is at
		// least one counter.
		if (Main.AirlineName.equals("Select Airlines") == false) {

			this.layout_select_airline.setVisibility(View.VISIBLE);
			this.layoutTransitTerminal.setVisibility(View.GONE);
			if (Main.TransitCounter.size() > 0) {
				this.layoutTransitTerminal.setVisibility(View.VISIBLE);
				this.txtTransitTerminal.setText(Main.TransitCounter.get(0).getCheckinat());

				// With counters and a non-empty budget message, txt gets the lead-in sentence and
				// txtBudget shows the message. With no counters, txt shows the budget message
				// itself, padded.
				if (!Main.BudgetMessage.equalsIgnoreCase("")) {
					txt.setText("If your connection is facilitated by your airline, please collect your boarding pass from:");
					txtBudget.setVisibility(View.VISIBLE);
					txtBudget.setText(Main.BudgetMessage);
				}
			} else {
				txt.setText(Main.BudgetMessage);
				txt.setPadding(30, 10, 20, 30);
			}
			// Shows the rows after the first. For example, 3 entries make rows 1 and 2 visible,
			// each with its counter's checkinat text.
			if (Main.TransitCounter.size() > 1) {
				for (int i = 1; i < Main.TransitCounter.size(); i++) {
					layouts[i].setVisibility(View.VISIBLE);
					views[i].setVisibility(View.VISIBLE);
					views[i].setText(Main.TransitCounter.get(i).getCheckinat());
				}
			}
		} else {
			// With no airline chosen but the panel toggled earlier, the panel is reopened without
			// the selected-airline section.
			if (clicked) {
				this.layout_select_airline.setVisibility(View.VISIBLE);
				this.layout_selected_airline.setVisibility(View.GONE);
			}
		}

		// The arrow points up once the panel has been toggled and down otherwise.
		if (clicked) {
			this.txtNoBoardingPass.setCompoundDrawablesWithIntrinsicBounds(0, 0,
					R.drawable.i_up_grey, 0);
		} else {
			this.txtNoBoardingPass.setCompoundDrawablesWithIntrinsicBounds(0, 0,
					R.drawable.i_down_grey, 0);
		}
		this.txt_Airline = (TextView) mRootView.findViewById(R.id.txt_airLine);
		txt_Airline.setText(Main.AirlineName);
		// Outside English, the placeholder is replaced by the localized resource. Both the English
		// text and the resource text are matched, so either stored form is caught.
		if ((Main.AirlineName.equalsIgnoreCase("Select Airlines") || Main.AirlineName.equalsIgnoreCase(getString(R.string.Select_Airline_Chinse)))
				&& !LocalizationHelper.isEnglish()) {
			txt_Airline.setText(getString(R.string.Select_Airline_Chinse));
		}
		this.txt_Airline.setOnClickListener(new SelectAirline());

		this.txtFreeSingaporeTour = (TextView) mRootView.findViewById(R.id.txtFreeSingTour);
		// Each OnChangeFragment gets an English title, used for analytics and as a localization
		// key, plus a key that is localized into the page URL.
		this.txtFreeSingaporeTour.setOnClickListener(new OnChangeFragment("Free Singapore Tour", "free_singapore_tour"));

		this.txtChangiTransit = (TextView) mRootView.findViewById(R.id.txtTransitProgramme);
		this.txtChangiTransit.setOnClickListener(new OnChangeFragment("Changi Transit Programme", "ctp"));

		this.txtFreetouseRestArea = (TextView) mRootView.findViewById(R.id.txtFreetouseRestArea);
		this.txtFreetouseRestArea.setOnClickListener(new OnChangeFragment("Free-to-use Rest Areas", "napping_areas"));

		this.txtpayparuselounge = (TextView) mRootView.findViewById(R.id.txtPayperuselounges);
		this.txtpayparuselounge.setOnClickListener(new OnChangeFragment("Pay-per-use Lounges", "pay_per_use"));

		this.txtAttractionService = (TextView) mRootView.findViewById(R.id.txtAttractionAndService);
		this.txtAttractionService.setOnClickListener(new AttractionandServiceClick());

		this.txtairLineLounges = (TextView) mRootView.findViewById(R.id.txtAirlineLounges);
		this.txtairLineLounges.setOnClickListener(new OnChangeFragment("Airline Lounges", "airline_lounges"));

		this.txtTransitHotel = (TextView) mRootView.findViewById(R.id.txtTransitHotels);
		this.txtTransitHotel.setOnClickListener(new OnChangeFragment("Transit Hotels", "transit_hotel"));

		// On tablets the header image and the top bar are hidden.
		if (isTablet) {
			mRootView.findViewById(R.id.imgMyNearByHeader).setVisibility(View.GONE);
			mRootView.findViewById(R.id.top).setVisibility(View.GONE);
		}
	}

	/**
	 * Converts density-independent pixels to pixels with the activity's display density,
	 * truncating to int; for example, 10 dp at density 2.0 gives 20. The fragment must be
	 * attached, because getActivity() is used.
	 */
	public int DpToPx(int dp) {
		int px = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, dp, this.getActivity().getResources().getDisplayMetrics());
		return px;
	}

	/**
	 * Opens the panel. It resets txt to the budget message unless txt is empty or already holds
	 * the collect-boarding-pass text, and restores the minimum height saved by collapse. It then
	 * measures the panel's natural height and animates its height from 0 up to that value.
	 */
	@SuppressWarnings("deprecation")
	private void expand() {
		layout_select_airline.setVisibility(View.VISIBLE);

		if (txt.getText().toString().equalsIgnoreCase("") == false &&
				txt.getText().toString().equalsIgnoreCase(getString(R.string.collectyourboardingpass)) == false) {
			txt.setText(Main.BudgetMessage);
			txt.setPadding(30, 10, 20, 30);
			txt.setMinimumHeight(txtHeight);
		}

		// The selected-airline section is shown only when a real airline name is stored.
		if (Main.AirlineName.equals("Select Airlines")) {
			layout_selected_airline.setVisibility(View.GONE);
		} else {
			layout_selected_airline.setVisibility(View.VISIBLE);
		}

		// UNSPECIFIED specs with size 0 let the panel report the full height of its content,
		// whatever the parent's bounds.
		int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		layout_select_airline.measure(widthSpec, heightSpec);

		valueAnimator = slideAnimator(0, layout_select_airline.getMeasuredHeight());
		valueAnimator.start();
	}

	/**
	 * Animates the panel from its current on-screen height down to 0, saving txt's height first
	 * for the next expand. Visibility becomes GONE only when the animation ends, and GONE is the
	 * state NoBoardingClick checks to decide between expand and collapse.
	 */
	private void collapse() {
		int finalHeight = layout_select_airline.getHeight();
		txtHeight = txt.getHeight();

		ValueAnimator mAnimator = slideAnimator(finalHeight, 0);

		mAnimator.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationEnd(Animator animator) {
				//Height=0, but it set visibility to GONE
				layout_select_airline.setVisibility(View.GONE);
			}

			@Override
			public void onAnimationStart(Animator animator) {
			}

			@Override
			public void onAnimationCancel(Animator animator) {
			}

			@Override
			public void onAnimationRepeat(Animator animator) {
			}
		});
		mAnimator.start();
	}

	/**
	 * Creates an int animator between the two heights. Each frame writes the current value into
	 * layout_select_airline's height, and no duration is set, so ValueAnimator's default applies.
	 * The caller must start the returned animator.
	 */
	private ValueAnimator slideAnimator(int start, int end) {
		ValueAnimator animator = ValueAnimator.ofInt(start, end);

		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator valueAnimator) {
				//Update Height
				int value = (Integer) valueAnimator.getAnimatedValue();

				ViewGroup.LayoutParams layoutParams = layout_select_airline.getLayoutParams();
				layoutParams.height = value;
				// Reassigning the params requests a new layout; changing the height field alone
				// would not redraw the panel.
				layout_select_airline.setLayoutParams(layoutParams);
			}
		});
		return animator;
	}

	/**
	 * Holds one transit counter's map name, coordinates and checkinat text, all captured when
	 * addWidgets binds it. On click it logs an analytics event, stores the pin in HomeFragment's
	 * static fields and opens a LanleTorFragment pin view for that map.
	 */
	private class GoToMap implements View.OnClickListener {

		String mapname;

		String x;
		String y;
		String name;

		GoToMap(String mapname, String x, String y, String name) {
			this.mapname = mapname;
			this.x = x;
			this.y = y;
			this.name = name;
		}

		@Override
		public void onClick(View view) {
			HashMap<String, String> params = new HashMap<>();
			params.put("airline", Main.AirlineName);
			params.put("transfer counter", name);
			FlurryHelper.sendFlurryEvent("Transit Airline listing go map", params);

			// The counter's name goes into both sShopName and sShopName_zh, so both fields hold
			// the same checkinat text.
			HomeFragment.sShopX = x;
			HomeFragment.sShopY = y;
			HomeFragment.sShopName = name;
			HomeFragment.sShopName_zh = name;
			HomeFragment.sShopMapName = mapname;
			Log.d("Morgan", "Gotomap >> mapname = " + mapname);

			String mapName = mapname;
			FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
			// When from is "2" the map replaces R.id.transitfragment; otherwise it replaces
			// R.id.container. Both paths add to the back stack so Back returns here.
			if ("2".equalsIgnoreCase(from)) {
				fragmentTransaction.replace(R.id.transitfragment, LanleTorFragment.newPinInstance(mapName));
			} else {
				fragmentTransaction.replace(R.id.container,
						LanleTorFragment.newPinInstance(mapName));
			}
			fragmentTransaction.addToBackStack(null);
			fragmentTransaction.commit();
		}
	}

	/**
	 * Toggles the panel based on its visibility: GONE leads to expand and an up arrow, anything
	 * else leads to collapse and a down arrow. It sets clicked first so a rebuilt view keeps the
	 * toggled state.
	 */
	private class NoBoardingClick implements View.OnClickListener {

		@Override
		public void onClick(View v) {

			FlurryHelper.sendFlurryTransitEvent("don't have boarding pass");

			clicked = true;
			if (layout_select_airline.getVisibility() == View.GONE) {
				expand();

				getResources().getDrawable(
						R.drawable.i_arrow_up);
				txtNoBoardingPass.setCompoundDrawablesWithIntrinsicBounds(0, 0,
						R.drawable.i_up_grey, 0);
			} else {
				collapse();

				getResources().getDrawable(
						R.drawable.i_down_grey);
				txtNoBoardingPass.setCompoundDrawablesWithIntrinsicBounds(0, 0,
						R.drawable.i_down_grey, 0);
			}

		}
	}

	/**
	 * Opens the airline list with an empty analytics label. When from is "2" it replaces
	 * R.id.frmPassengerGuide; otherwise it replaces R.id.container.
	 */
	private class SelectAirline implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			AirlineListFragment airlineListFragment = new AirlineListFragment();

			FlurryHelper.sendFlurryTransitEvent("");

			FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
			if ("2".equals(from)) {
				fragmentTransaction.replace(R.id.frmPassengerGuide, airlineListFragment);
			} else {
				fragmentTransaction.replace(R.id.container, airlineListFragment);
			}

			fragmentTransaction.addToBackStack(null);
			fragmentTransaction.commit();

		}
	}

	/**
	 * Opens a TemplateWebViewFragment for one transit topic. The title is localized for display,
	 * the URL key is localized into the page address, and the raw title is passed as "name" with
	 * the "arc" value "transit".
	 */
	private class OnChangeFragment implements View.OnClickListener {
		private final String title;
		private final String url;

		public OnChangeFragment(String title, String url) {
			this.title = title;
			this.url = url;
		}

		@Override
		public void onClick(View v) {
			TemplateWebViewFragment fragment = new TemplateWebViewFragment();

			FlurryHelper.sendFlurryTransitEvent(title);

			Bundle bundle = new Bundle();
			bundle.putString("title", local.getNameLocalized(title));
			bundle.putString(Constant.Url, local
					.getKeyLocalized(url));
			bundle.putString("name", title);
			bundle.putString("arc", "transit");
			fragment.setArguments(bundle);

			FragmentTransaction fragmentTransaction = MyNearByFragment.this.getFragmentManager().beginTransaction();
			// Any fragment currently in R.id.container is hidden before the replace, in the same
			// transaction.
			Fragment fragmen = MyNearByFragment.this.getFragmentManager().findFragmentById(R.id.container);
			if (fragmen != null) {
				fragmentTransaction.hide(fragmen);
			}
			// When from is "2" the page replaces R.id.frmPassengerGuide; for any other value it
			// replaces R.id.container.
			if ("2".equalsIgnoreCase(from)) {
				fragmentTransaction.replace(R.id.frmPassengerGuide, fragment);
			} else if ("2".equalsIgnoreCase(from) && isTablet) {
				fragmentTransaction.replace(R.id.passenger_detail_container, fragment);
			} else {
				fragmentTransaction.replace(R.id.container, fragment);
			}
			fragmentTransaction.addToBackStack(null);
			fragmentTransaction.commit();

		}

	}

	/**
	 * Logs "Things To Do" and opens ItineraryFragment. Like OnChangeFragment, it hides the
	 * fragment in R.id.container and picks R.id.frmPassengerGuide when from is "2".
	 */
	private class AttractionandServiceClick implements View.OnClickListener {

		@Override
		public void onClick(View v) {

			FlurryHelper.sendFlurryTransitEvent("Things To Do");

			ItineraryFragment itineraryFragment = new ItineraryFragment();
			FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
			Fragment fragmen = getFragmentManager().findFragmentById(R.id.container);
			if (fragmen != null) {
				fragmentTransaction.hide(fragmen);
			}
			if ("2".equalsIgnoreCase(from)) {
				fragmentTransaction.replace(R.id.frmPassengerGuide, itineraryFragment);
			} else {
				fragmentTransaction.replace(R.id.container, itineraryFragment);
			}
			fragmentTransaction.addToBackStack(null);
			fragmentTransaction.commit();

		}

	}
}
