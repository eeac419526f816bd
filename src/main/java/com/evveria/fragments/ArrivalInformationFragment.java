/*
 * Builds the arrival information menu and sends each of its four entries to a detail screen.
 * onCreateView inflates the layout and passes it to addWidgets, which sets the title and labels
 * through the inherited local object, hides the header image on tablets, and attaches one listener
 * class per entry. Two listeners open a TemplateWebViewFragment set up by a Bundle, and two open
 * their own fragments. Each one replaces the content of R.id.experiences and joins the back stack,
 * so Back returns here.
 */
package com.evveria.fragments;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.galterio.cagapp.R;

public class ArrivalInformationFragment extends RootFragment{
	private ImageView imgArrivalInfoHeader;

	
	TextView title;
	TextView txtTipsForASmooth;
	TextView txtImmigrationAndCus;
	TextView txtArrivalService;
	TextView txtBaggageService;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_arrival_information, container,false);
		addWidgets(v);
		return v;
	}
	/**
	 * Lookups must come before every setText and listener call; an id missing from the layout
	 * gives null, and the first use of it throws.
	 */
	private void addWidgets(View v) {

		title=(TextView)v.findViewById(R.id.lblTopbar);
		title.setText(local.getNameLocalized("Arrival Information"));

		txtTipsForASmooth=(TextView)v.findViewById(R.id.txtTipsForSmooth);
		
		txtImmigrationAndCus=(TextView)v.findViewById(R.id.txtImmigrationAndCus);
		
		txtArrivalService=(TextView)v.findViewById(R.id.txtArrivalServices);
		
		txtBaggageService=(TextView)v.findViewById(R.id.txtBaggageService);
		
		imgArrivalInfoHeader = (ImageView)v.findViewById(R.id.imgArrivalInfoHeader);
		
		// GONE, unlike INVISIBLE, also frees the space the header would take in the layout.
		if (isTablet){
			imgArrivalInfoHeader.setVisibility(View.GONE);}
		
		txtTipsForASmooth.setText(local.getNameLocalized("Tips For a Smooth Arrival"));
		txtImmigrationAndCus.setText(local.getNameLocalized("Immigration & customs"));
		txtArrivalService.setText(local.getNameLocalized("Arrival Services"));
		txtBaggageService.setText(local.getNameLocalized("Baggage Services"));
		
		txtTipsForASmooth.setOnClickListener(new TxtTipsForSmoothClick());
		txtImmigrationAndCus.setOnClickListener(new TxtImmigrationAndCusClick());
		txtArrivalService.setOnClickListener(new TxtArrivalServiceClick());
		txtBaggageService.setOnClickListener(new TxtBaggageServiceClick());
	}
	/**
	 * Opens the tips page: the Bundle carries the localized title, the value found for the key
	 * arriving_tips under url, and the generic header drawable id.
	 */
	private class TxtTipsForSmoothClick implements OnClickListener{
		@Override
		public void onClick(View arg0) {
			TemplateWebViewFragment frag = new TemplateWebViewFragment();
			Bundle args = new Bundle();
		    args.putString("title", local.getNameLocalized("Tips For a Smooth Arrival"));
		    args.putString("url", local.getKeyLocalized("arriving_tips"));
		    args.putInt("imgHeader", R.drawable.header_generic);
		    // setArguments must run before commit, while the new fragment is not yet active.
		    frag.setArguments(args);
		    // replace removes whatever fragment occupies R.id.experiences and adds frag there;
		    // addToBackStack lets the Back key undo that.
		    FragmentTransaction ft = getFragmentManager().beginTransaction();
		    ft.replace(R.id.experiences, frag);
		    ft.addToBackStack("Tips");
		    ft.commit();
		}
	}	

	/**
	 * Opens the immigration screen, which needs no arguments.
	 */
	private class TxtImmigrationAndCusClick implements OnClickListener{
		@Override
		public void onClick(View arg0) {
			ImmigrationAndCustomFragment frag = new ImmigrationAndCustomFragment();
			FragmentTransaction ft = getFragmentManager().beginTransaction();
			ft.replace(R.id.experiences, frag);
			ft.addToBackStack("Imm");
			ft.commit();
		}
	}
	/**
	 * Same pattern as the tips listener, with the baggage title and the arriving_baggage key.
	 */
	private class TxtBaggageServiceClick implements OnClickListener{
		@Override
		public void onClick(View arg0) {
			TemplateWebViewFragment frag = new TemplateWebViewFragment();
			Bundle args = new Bundle();
		    args.putString("title", local.getNameLocalized("Baggage Services"));
		    args.putString("url", local.getKeyLocalized("arriving_baggage"));
		    args.putInt("imgHeader", R.drawable.header_generic);
		    frag.setArguments(args);
		    FragmentTransaction ft = getFragmentManager().beginTransaction();
		    ft.replace(R.id.experiences, frag);
		    ft.addToBackStack("bag");
		    ft.commit();
		}
	}	
	/**
	 * Opens the arrival services menu, which has its own click handling.
	 */
	private class TxtArrivalServiceClick implements OnClickListener{
		@Override
		public void onClick(View arg0) {
			ArrivalServicesFragment frag = new ArrivalServicesFragment();
			FragmentTransaction ft = getFragmentManager().beginTransaction();
			ft.replace(R.id.experiences, frag);
			ft.addToBackStack("Imm");
			ft.commit();
		}
	}
}
