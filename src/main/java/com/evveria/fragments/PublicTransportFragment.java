/*
 * Shows a public transport menu with four localized entries: train, bus, taxi and limousine taxi.
 * The fragment is the single click listener for all of them. By view id, it opens a
 * TemplateWebViewFragment with a title, an HTML file name and the generic header image as
 * arguments. Each page replaces the experiences container and goes on the back stack, so Back
 * returns to this menu; the header image is hidden on tablets.
 */
package com.evveria.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.galterio.cagapp.R;

public class PublicTransportFragment extends RootFragment implements View.OnClickListener{
	TextView title;
	TextView txtTrain;
	TextView txtBus;
	TextView txtTaxi;
	TextView txtLimousineTaxi;
	private ImageView imgPublicTransportHeader;

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_publictransport, container, false);

		title = (TextView) rootView.findViewById(R.id.lblTopbar);
        // The English phrase is passed as the key, and the localized name comes back for the top
        // bar.
        title.setText(local.getNameLocalized( "Public transport"));

        // Must run after inflation, because it looks up every menu view inside rootView.
        addWidgets(rootView);
		
        return rootView;
	}

	private void addWidgets(View v) {
		txtTrain = (TextView) v.findViewById(R.id.txtTrain);
        txtBus = (TextView) v.findViewById(R.id.txtBus);
        txtTaxi = (TextView) v.findViewById(R.id.txtTaxi);
        txtLimousineTaxi = (TextView) v.findViewById(R.id.txtLimousineTaxi);
        imgPublicTransportHeader = (ImageView) v.findViewById(R.id.imgPublicTransportHeader);
        // Tablets hide the header image, while phones keep it.
        if (isTablet) {
            imgPublicTransportHeader.setVisibility(View.GONE);
        }

		// Each label is localized from its English key, but the page title passed on a click below
		// is the English word itself.
		txtTrain.setText(local.getNameLocalized( "Train"));
        txtBus.setText(local.getNameLocalized( "Bus"));
        txtTaxi.setText(local.getNameLocalized( "Taxi"));
        txtLimousineTaxi.setText(local.getNameLocalized( "Limousine Taxi"));
		
		// One listener serves all four views, and onClick tells them apart by id.
		txtTrain.setOnClickListener(this);
		txtBus.setOnClickListener(this);
		txtTaxi.setOnClickListener(this);
		txtLimousineTaxi.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Ids not listed fall to the default branch and do nothing.
		switch (v.getId()) {
		case R.id.txtTrain:
			// The four cases differ only in the title and the HTML file name; each passes the
			// generic header as an image resource id.
			Bundle bnTrain = new Bundle();
			bnTrain.putString( "title", "Train");
	        bnTrain.putString( "url", "transport_train.html");
	        bnTrain.putInt( "imgHeader", R.drawable.header_generic);
            TemplateWebViewFragment trainwebview = new TemplateWebViewFragment();
            trainwebview.setArguments(bnTrain);
            FragmentTransaction fragmentTransactionTrain = getFragmentManager().beginTransaction();
            // Replacing the experiences container and adding the transaction to the back stack
            // lets Back return to this menu.
            fragmentTransactionTrain.replace(R.id.experiences, trainwebview);
            fragmentTransactionTrain.addToBackStack(null);
            fragmentTransactionTrain.commit();
			break;
			
		case R.id.txtBus:
			Bundle bnBus = new Bundle();
            bnBus.putString( "title", "Bus");
            bnBus.putString( "url", "transport_bus.html");
            bnBus.putInt( "imgHeader", R.drawable.header_generic);
            TemplateWebViewFragment buswebview = new TemplateWebViewFragment();
            buswebview.setArguments(bnBus);
            FragmentTransaction fragmentTransactionBus = getFragmentManager().beginTransaction();
            fragmentTransactionBus.replace(R.id.experiences, buswebview);
            fragmentTransactionBus.addToBackStack(null);
            fragmentTransactionBus.commit();
			break;
		
		case R.id.txtTaxi:
			Bundle bnTaxi = new Bundle();
            bnTaxi.putString( "title", "Taxi");
            bnTaxi.putString( "url", "transport_taxi.html");
            bnTaxi.putInt( "imgHeader", R.drawable.header_generic);
            TemplateWebViewFragment taxiwebview = new TemplateWebViewFragment();
            taxiwebview.setArguments(bnTaxi);
            FragmentTransaction fragmentTransactionTaxi = getFragmentManager().beginTransaction();
            fragmentTransactionTaxi.replace(R.id.experiences, taxiwebview);
            fragmentTransactionTaxi.addToBackStack(null);
            fragmentTransactionTaxi.commit();
			break;
			
		case R.id.txtLimousineTaxi:
			Bundle bnLimousine = new Bundle();
            bnLimousine.putString( "title", "Limousine Taxi");
            bnLimousine.putString( "url", "transport_limousinetaxi.html");
            bnLimousine.putInt( "imgHeader", R.drawable.header_generic);
            TemplateWebViewFragment limousinewebview = new TemplateWebViewFragment();
            limousinewebview.setArguments(bnLimousine);
            FragmentTransaction fragmentTransactionLimousine = getFragmentManager().beginTransaction();
            fragmentTransactionLimousine.replace(R.id.experiences, limousinewebview);
            fragmentTransactionLimousine.addToBackStack(null);
            fragmentTransactionLimousine.commit();
			break;
			
		default:
			break;
		}
			
	}

	
}
