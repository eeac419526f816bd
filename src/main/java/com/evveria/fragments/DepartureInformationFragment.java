/*
 * Builds the departure information screen, which inflates its layout, sets the top bar title,
 * hides the header image on tablets and wires four text rows to open detail screens inside the
 * deptInfo container. The check-in and baggage-drop row opens a web view fragment whose title and
 * URL come from the inherited local helper. The other three rows share CustomClickListener, which
 * opens a passenger guide list built from a fixed list of entries. Every opened screen is pushed
 * onto the back stack, so Back returns here.
 */
package com.evveria.fragments;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.galterio.cagapp.R;
import com.evveria.model.PassengerGuideObj;

import java.util.ArrayList;

public class DepartureInformationFragment extends RootFragment {

	private ImageView imgDepInfoHeader;
	TextView title;
	TextView txtPreFlightCheckIn, txtChkBagDrop, txtSecurity,txtImmCustoms;

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
			final Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager attaches the returned view itself;
		// attaching here would add it to the container twice.
		final View view = inflater.inflate(R.layout.fragment_departure_information,
				container, false);

		// Widgets and listeners must be bound before the view is returned, so the rows respond as
		// soon as the screen appears.
		addWidgets(view);

		return view;
	}

	private void addWidgets(View view) {
		title = (TextView) view.findViewById(R.id.lblTopbar);
		title.setText(getString(R.string.departure_information));
		txtPreFlightCheckIn = (TextView) view.findViewById(R.id.txtPreFlightCheckIn);
		txtChkBagDrop = (TextView) view.findViewById(R.id.txtChkBagDrop);
		txtSecurity = (TextView) view.findViewById(R.id.txtSecurity);
		txtImmCustoms = (TextView) view.findViewById(R.id.txtImmCustoms);
		imgDepInfoHeader = (ImageView) view.findViewById(R.id.imgDepInfoHeader);
		// isTablet is inherited from RootFragment; the header image is hidden only when it is
		// true.
		if (isTablet) {
			imgDepInfoHeader.setVisibility(View.GONE);
		}
		
		txtChkBagDrop.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				TemplateWebViewFragment templateWebViewFragment = new TemplateWebViewFragment();
				Bundle bundle = new Bundle();
				// Both values go through the inherited local helper, the title by its display name
				// and the URL by a key name.
				bundle.putString("title", local.getNameLocalized("Check-in & Baggage drop"));					
				bundle.putString("url", local.getKeyLocalized("departing_baggagedrop"));
				templateWebViewFragment.setArguments(bundle);		
				
				FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
				// replace removes whatever fragments currently sit in deptInfo, unlike the list
				// rows below, which add on top of them.
				fragmentTransaction.replace(R.id.deptInfo, templateWebViewFragment);
				fragmentTransaction.addToBackStack(null);
				fragmentTransaction.commit();
			}
		});
		
		// SECURITY
		ArrayList<PassengerGuideObj> securityArray = new ArrayList<PassengerGuideObj>();
		// Each entry holds two display labels and a key name in the same form as the key passed to
		// getKeyLocalized above.
		securityArray.add(new PassengerGuideObj("Security screening", "安检", "security_screening"));
		securityArray.add(new PassengerGuideObj("Baggage restrictions", "行李限制", "security_baggagerestrictions"));
		securityArray.add(new PassengerGuideObj("Liquids, Aerosols & Gels", "液体、摩丝和发胶", "security_lag"));
		
		// IMMIGRATION & CUSTOMS
		ArrayList<PassengerGuideObj> immigrationAndCustomsArray = new ArrayList<PassengerGuideObj>();
		immigrationAndCustomsArray.add(new PassengerGuideObj("GST refund", "退税", "immigration_gst"));
		immigrationAndCustomsArray.add(new PassengerGuideObj("Automated clearance system", "自动通关系统", "immigration_acs"));
		immigrationAndCustomsArray.add(new PassengerGuideObj("Reporting cash", "申报现金", "immigration_reportingcash"));

		// PRE FLIGHT CHECK IN
		ArrayList<PassengerGuideObj> preFlightCheckInArray = new ArrayList<PassengerGuideObj>();
		preFlightCheckInArray.add(new PassengerGuideObj("Check-in procedures", "登机手续", "departing_checkin"));
		preFlightCheckInArray.add(new PassengerGuideObj("Online Duty Free shopping", "在线免税购物", "departing_dutyfree"));
		preFlightCheckInArray.add(new PassengerGuideObj("Overseas WiFi router", "海外WiFi路由器", "departing_wifi"));
		preFlightCheckInArray.add(new PassengerGuideObj("Worldwide shipping", "全球航运", "departing_shipping"));
		preFlightCheckInArray.add(new PassengerGuideObj("FAQ", "常见问题解答", "departing_faq"));

		// Each row gets its own listener holding its own list, so this pairing decides which
		// entries each row shows.
		txtPreFlightCheckIn.setOnClickListener(new CustomClickListener(preFlightCheckInArray));
		txtSecurity.setOnClickListener(new CustomClickListener(securityArray));
		txtImmCustoms.setOnClickListener(new CustomClickListener(immigrationAndCustomsArray));
	}

	// Opens the passenger guide list for the given entries on top of this screen
	private class CustomClickListener implements View.OnClickListener {

		/**
		 * Kept by reference, so every click hands the same list instance to a new fragment.
		 */
		private final ArrayList<PassengerGuideObj> list;

		public CustomClickListener(ArrayList<PassengerGuideObj> list) {
			this.list = list;
		}

		@Override
		public void onClick(View v) {
			FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
			// The heading is the clicked row's text, so this listener must only be attached to
			// TextViews, as all three registrations are.
			PassengerGuideListFragment fragment = PassengerGuideListFragment.newInstance(getActivity().getApplicationContext(), list,
					((TextView) v).getText().toString(), 2);
			Bundle b = new Bundle();
			// The DEPTINFO flag is set as the new fragment's arguments after newInstance has built
			// it.
			b.putBoolean("DEPTINFO", true);
			fragment.setArguments(b);
			fragmentTransaction.addToBackStack(null);
			// add leaves this screen's views underneath; the "HomeFragment" tag allows later
			// lookup by findFragmentByTag.
			fragmentTransaction.add(R.id.deptInfo, fragment, "HomeFragment");
			fragmentTransaction.commit();
		}
	}

}
