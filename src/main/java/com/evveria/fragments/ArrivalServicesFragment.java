/*
 * Shows the arrival services menu, whose six localized entries each open a web page in a
 * TemplateWebViewFragment. onCreateView inflates the layout, sets the title and labels through the
 * inherited local object, hides the header image when isTablet is set, and registers the fragment
 * itself as the click listener of every entry. onClick picks the entry by the clicked view's id
 * and builds its Bundle of title, url key and header drawable. It then replaces the content of
 * R.id.experiences and pushes an unnamed back-stack entry.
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

/**
 * Implements OnClickListener itself, so one onClick serves all six entries instead of one listener
 * class per entry.
 */
public class ArrivalServicesFragment extends RootFragment implements
		OnClickListener {
	TextView title;
	TextView txtHotelService;
	TextView txtTransport;
	TextView txtLocalSIM;
	TextView txtSingaporeWifi;
	TextView txtLocalAttraction;
	TextView txtPayperuse;
	private ImageView imgArrivalServicesHeader;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated without attaching, since the fragment manager attaches the returned view;
		// container only supplies layout parameters.
		View v = inflater.inflate(R.layout.fragment_arrival_services, container, false);

		title = (TextView) v.findViewById(R.id.lblTopbar);
		title.setText(local.getNameLocalized("Arrival Services"));

		// Each id used here must match a case in onClick, since that switch is how a tap is traced
		// back to its entry.
		txtHotelService = (TextView) v.findViewById(R.id.txtHotelServices);
		
		txtTransport = (TextView) v.findViewById(R.id.txtTransport);
		
		txtLocalSIM = (TextView) v.findViewById(R.id.txtLocalSimCard);
		
		txtSingaporeWifi = (TextView) v.findViewById(R.id.txtSingaporeWifi);
		
		txtLocalAttraction = (TextView) v.findViewById(R.id.txtLocalAttractions);
		
		txtPayperuse = (TextView) v.findViewById(R.id.txtPayeruseLounge);
		
		imgArrivalServicesHeader = (ImageView)v.findViewById(R.id.imgArrivalServicesHeader);
		
		// On tablets the header image is removed from the layout with GONE, so it takes no space.
		if (isTablet){
			imgArrivalServicesHeader.setVisibility(View.GONE);
		}
		
		txtHotelService.setText(local.getNameLocalized("Hotel Services"));
		txtTransport.setText(local.getNameLocalized("Transport"));
		txtLocalSIM.setText(local.getNameLocalized("Local SIM Card Purchase"));
		txtSingaporeWifi.setText(local.getNameLocalized("Singapore WiFi Router"));
		txtLocalAttraction.setText(local.getNameLocalized("Local Attractions"));
		txtPayperuse.setText(local.getNameLocalized("Pay-per-use Lounges"));
		
		// Registering must come after the lookups; a null view here would throw before the screen
		// is returned.
		txtHotelService.setOnClickListener(this);
		txtTransport.setOnClickListener(this);
		txtLocalSIM.setOnClickListener(this);
		txtSingaporeWifi.setOnClickListener(this);
		txtLocalAttraction.setOnClickListener(this);
		txtPayperuse.setOnClickListener(this);

		return v;
	}

	/**
	 * Example: a tap on the Transport entry gives getId() equal to R.id.txtTransport, so the
	 * second case runs and opens a page titled with the localized Transport label and the url
	 * value found for arriving_transport.
	 */
	@Override
	public void onClick(View arg0) {
		// each entry opens its localized page in a web view
		switch (arg0.getId()) {
		// Each case sits in its own braces so frag, args and ft can be declared again in the next
		// case.
		case R.id.txtHotelServices: {
			TemplateWebViewFragment frag = new TemplateWebViewFragment();
			Bundle args = new Bundle();
		    args.putString("title", local.getNameLocalized("Hotel Services"));
		    args.putString("url", local.getKeyLocalized("arriving_hotel"));
		    args.putInt("imgHeader", R.drawable.header_generic);
		    // Arguments are set before the transaction commits, while the new fragment is not yet
		    // active.
		    frag.setArguments(args);
		    FragmentTransaction ft = getFragmentManager().beginTransaction();
		    ft.replace(R.id.experiences, frag);
		    // A null name still lets Back pop this entry, but it cannot be popped by name later.
		    ft.addToBackStack(null);
		    ft.commit();
		    // Without break, control would fall into the next case and commit a second fragment
		    // over this one.
		    break;
		}
		case R.id.txtTransport: {
			TemplateWebViewFragment frag = new TemplateWebViewFragment();
			Bundle args = new Bundle();
		    args.putString("title", local.getNameLocalized("Transport"));
		    args.putString("url", local.getKeyLocalized("arriving_transport"));
		    args.putInt("imgHeader", R.drawable.header_generic);
		    frag.setArguments(args);
		    FragmentTransaction ft = getFragmentManager().beginTransaction();
		    ft.replace(R.id.experiences, frag);
		    ft.addToBackStack(null);
		    ft.commit();
		    break;
		}
		case R.id.txtLocalSimCard: {
			TemplateWebViewFragment frag = new TemplateWebViewFragment();
			Bundle args = new Bundle();
		    args.putString("title", local.getNameLocalized("Local SIM Card Purchase"));
		    args.putString("url", local.getKeyLocalized("arriving_localsim"));
		    args.putInt("imgHeader", R.drawable.header_generic);
		    frag.setArguments(args);
		    FragmentTransaction ft = getFragmentManager().beginTransaction();
		    ft.replace(R.id.experiences, frag);
		    ft.addToBackStack(null);
		    ft.commit();
		    break;
		}
		case R.id.txtSingaporeWifi: {
			TemplateWebViewFragment frag = new TemplateWebViewFragment();
			Bundle args = new Bundle();
		    args.putString("title", local.getNameLocalized("Singapore WiFi Router"));
		    args.putString("url", local.getKeyLocalized("arriving_wifi"));
		    args.putInt("imgHeader", R.drawable.header_generic);
		    frag.setArguments(args);
		    FragmentTransaction ft = getFragmentManager().beginTransaction();
		    ft.replace(R.id.experiences, frag);
		    ft.addToBackStack(null);
		    ft.commit();
			break;
		}
		case R.id.txtLocalAttractions: {
			TemplateWebViewFragment frag = new TemplateWebViewFragment();
			Bundle args = new Bundle();
		    args.putString("title", local.getNameLocalized("Local Attractions"));
		    args.putString("url", local.getKeyLocalized("arriving_attractions"));
		    args.putInt("imgHeader", R.drawable.header_generic);
		    frag.setArguments(args);
		    FragmentTransaction ft = getFragmentManager().beginTransaction();
		    ft.replace(R.id.experiences, frag);
		    ft.addToBackStack(null);
		    ft.commit();
			break;
		}
		// Last entry: the pay-per-use lounge page, keyed by arriving_lounge.
		case R.id.txtPayeruseLounge: {
			TemplateWebViewFragment frag = new TemplateWebViewFragment();
			Bundle args = new Bundle();
		    args.putString("title", local.getNameLocalized("Pay-per-use Lounges"));
		    args.putString("url", local.getKeyLocalized("arriving_lounge"));
		    args.putInt("imgHeader", R.drawable.header_generic);
		    frag.setArguments(args);
		    FragmentTransaction ft = getFragmentManager().beginTransaction();
		    ft.replace(R.id.experiences, frag);
		    ft.addToBackStack(null);
		    ft.commit();
			break;
		}

		// Only the six registered views call this method, so this branch just ignores any other
		// id.
		default:
			break;
		}
	}
}
