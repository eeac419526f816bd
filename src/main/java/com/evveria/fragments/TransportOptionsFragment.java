/*
 * Shows a menu of six transport topics and turns a tap on one of them into a fragment swap.
 * onCreateView inflates the layout, sets the top bar title and hands the root view to addWidgets.
 * addWidgets looks up the six labels, sets their text through local.getNameLocalized and registers
 * this fragment as the one click listener for all of them. onClick picks a target by view id and
 * replaces the contents of R.id.experiences with it, adding the transaction to the back stack so
 * Back returns to this menu.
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

/**
 * The class is its own OnClickListener, so one onClick serves every label and tells them apart
 * only by view id.
 */
public class TransportOptionsFragment extends RootFragment implements View.OnClickListener {
	TextView title;
	TextView txtPublictransport;
	TextView txtAirportparking;
	TextView txtTransferbt;
	TextView txtRentalservices;
	TextView txtShuttleservices;
	TextView txtCoachtoJB;
	private ImageView imgTransportHeader;
 
	/**
	 * Public no-argument constructor, which the framework uses to re-create the fragment.
	 */
	public TransportOptionsFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(
				R.layout.fragment_transportoptions, container, false);
		title = (TextView) rootView.findViewById(R.id.lblTopbar);
		// The top bar text is whatever local.getNameLocalized returns for the English key
		// "Transport Options".
		title.setText(local.getNameLocalized("Transport Options"));
		// addWidgets must run after inflation, because it finds every child view inside rootView.
		addWidgets(rootView);
		return rootView;
	}
	private void addWidgets(View v)
	{
		txtPublictransport = (TextView)v.findViewById(R.id.txtPublicTransport);
		txtAirportparking = (TextView)v.findViewById(R.id.txtAirportParking);
		txtTransferbt = (TextView)v.findViewById(R.id.txtTransferBetweenT);
		txtRentalservices = (TextView)v.findViewById(R.id.txtRentalService);
		txtShuttleservices = (TextView)v.findViewById(R.id.txtShuttleservices);
		txtCoachtoJB = (TextView)v.findViewById(R.id.txtCoachtoJB);
		imgTransportHeader = (ImageView)v.findViewById(R.id.imgTransportHeader); 
		// On tablets the header image is set to GONE, which also frees its space; on other devices
		// it keeps the visibility set in the layout.
		if (isTablet)
			imgTransportHeader.setVisibility(View.GONE);
		
		// Each label shows the getNameLocalized result for its English key, not a string resource.
		txtPublictransport.setText(local.getNameLocalized("Public transport"));
		txtAirportparking.setText(local.getNameLocalized("Airport Parking"));
		txtTransferbt.setText(local.getNameLocalized("Transfer Between Terminals"));
		txtRentalservices.setText(local.getNameLocalized("Rental Services"));
		txtShuttleservices.setText(local.getNameLocalized("Shuttle Services"));
		txtCoachtoJB.setText(local.getNameLocalized("Coach to Johor Bahru"));
		
		// All six labels share this listener; a label left out here would still show its text but
		// do nothing on tap.
		txtPublictransport.setOnClickListener(this);
		txtAirportparking.setOnClickListener(this);
		txtTransferbt.setOnClickListener(this);
		txtRentalservices.setOnClickListener(this);
		txtShuttleservices.setOnClickListener(this);
		txtCoachtoJB.setOnClickListener(this);
		
		
	}
 
	@Override
	public void onClick(View v) {
		// A view id with no matching case falls through the switch and nothing happens.
		switch (v.getId()) {
		case R.id.txtPublicTransport:
			PublicTransportFragment fmg = new PublicTransportFragment();
	        FragmentTransaction ft = getFragmentManager().beginTransaction();
	        // replace removes whatever fragment sits in R.id.experiences and shows the new one
	        // there; addToBackStack(null) records the swap under no name so Back undoes it.
	        ft.replace(R.id.experiences, fmg);
	        ft.addToBackStack(null); 
	        ft.commit();
			break;
		case R.id.txtAirportParking:
            // Three entries open the same TemplateWebViewFragment, told apart only by their
            // arguments: title, url naming an HTML page, and imgHeader as a drawable id. The title
            // here is the English text as written, not passed through getNameLocalized.
            Bundle bdl = new Bundle();
            bdl.putString("title", "Airport Parking");
            bdl.putString("url", "transport_parking.html");
            bdl.putInt("imgHeader", R.drawable.header_generic);
			TemplateWebViewFragment fmg1 = new TemplateWebViewFragment();
			// Arguments are set before the transaction commits, while the new fragment is not yet
			// added.
			fmg1.setArguments(bdl);
	        FragmentTransaction ft1 = getFragmentManager().beginTransaction();
	        ft1.replace(R.id.experiences, fmg1);
	        ft1.addToBackStack(null); 
	        ft1.commit();
	        break;
		case R.id.txtTransferBetweenT:
	        TransferBetweenTsFragment fmg2 = new TransferBetweenTsFragment();
	        FragmentTransaction ft2 = getFragmentManager().beginTransaction();
	        ft2.replace(R.id.experiences, fmg2);
	        ft2.addToBackStack(null); 
	        ft2.commit();
        break;
		case R.id.txtRentalService:
    		// Same argument keys as Airport Parking, pointing at the car rental page.
    		Bundle bdl3 = new Bundle();
    		bdl3.putString("title", "Rental Services");
    		bdl3.putString("url", "transport_carrental.html");
            bdl3.putInt("imgHeader", R.drawable.header_generic);

    		TemplateWebViewFragment fmg3 = new TemplateWebViewFragment();
    		fmg3.setArguments(bdl3);
	        FragmentTransaction ft3 = getFragmentManager().beginTransaction();
	        ft3.replace(R.id.experiences, fmg3);
	        ft3.addToBackStack(null); 
	        ft3.commit();
        break;
		case R.id.txtShuttleservices:
            ShuttleServicesFragment fmg4 = new ShuttleServicesFragment();
	        FragmentTransaction ft4 = getFragmentManager().beginTransaction();
	        ft4.replace(R.id.experiences, fmg4);
	        ft4.addToBackStack(null); 
	        ft4.commit();
        break;
		case R.id.txtCoachtoJB:
            // Same argument keys again, pointing at the coach page with the shared generic header.
            Bundle bdl5 = new Bundle();
            bdl5.putString("title", "Coach to Johor Bahru");
            bdl5.putString("url", "transport_coach.html");
            bdl5.putInt("imgHeader", R.drawable.header_generic);
			TemplateWebViewFragment fmg5 = new TemplateWebViewFragment();
			fmg5.setArguments(bdl5);
	        FragmentTransaction ft5 = getFragmentManager().beginTransaction();
	        ft5.replace(R.id.experiences, fmg5);
	        ft5.addToBackStack(null); 
	        ft5.commit();
        break;
		}
	}
	
}
