/*
 * Shows a menu of five immigration and customs topics and opens the chosen one as a web page.
 * onCreateView inflates the layout, fills the topbar and each row with text looked up through
 * local by its English phrase, and registers the fragment itself as the click listener for all
 * five rows. onClick maps the tapped view id to a localized title and a URL fetched by key. It
 * packs both, with a header drawable, into the arguments of a new TemplateWebViewFragment and
 * swaps that into the experiences container on the back stack.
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

public class ImmigrationAndCustomFragment extends RootFragment implements View.OnClickListener {

	/**
	 * Topic rows and the topbar label, bound in onCreateView; onClick tells the rows apart by view
	 * id rather than through these references.
	 */
	TextView txtVisaRequirement, txtImmigrationProcedure, txtAutomatedClearance, txtDutiableGood,
				txtProhibited, title;
    private ImageView imgImmigrationHeader;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,	Bundle savedInstanceState) {
		// Passing false for attachToRoot returns the inflated tree unattached, because the
		// fragment manager adds it to the container itself.
		View view = inflater.inflate(R.layout.fragment_immigrationandcustoms, container, false);
		
		title = (TextView)view.findViewById(R.id.lblTopbar);
		// Each label is localized by passing its English text as the lookup key, so reusing the
		// same phrase in onClick gives the web page a title that matches the tapped row.
		title.setText(local.getNameLocalized("Immigration & customs"));
				
		txtVisaRequirement = (TextView) view.findViewById(R.id.txtVisaRequirement);
		txtImmigrationProcedure = (TextView) view.findViewById(R.id.txtImmigrationProcedure);
		txtAutomatedClearance = (TextView) view.findViewById(R.id.txtAutomatedClearanceSystem);
		txtDutiableGood = (TextView) view.findViewById(R.id.txtDutiableGoodItems);
		txtProhibited = (TextView) view.findViewById(R.id.txtProhibitedAndControlled);
        imgImmigrationHeader = (ImageView) view.findViewById(R.id.imgImmigrationHeader);


        // On tablets the header image is removed with GONE, which also releases its layout space,
        // unlike INVISIBLE.
        if (isTablet){
            imgImmigrationHeader.setVisibility(View.GONE);
        }

		txtVisaRequirement.setText(local.getNameLocalized("Visa Requirements"));
		txtImmigrationProcedure.setText(local.getNameLocalized("Immigration Procedures"));
		txtAutomatedClearance.setText(local.getNameLocalized("Automated clearance system"));
		txtDutiableGood.setText(local.getNameLocalized("Dutiable Goods & Items"));
		txtProhibited.setText(local.getNameLocalized("Prohibited & controlled items"));
		
		// One listener serves all five rows, so adding a row needs both a listener here and a
		// matching case in onClick.
		txtVisaRequirement.setOnClickListener(this);
		txtImmigrationProcedure.setOnClickListener(this);
		txtAutomatedClearance.setOnClickListener(this);
		txtDutiableGood.setOnClickListener(this);
		txtProhibited.setOnClickListener(this);
		return view;
		
	}

	@Override
	public void onClick(View v) {
		
		// Every case follows one pattern and differs only in the title phrase and the URL key;
		// tapping the visa row, for example, gives a title from "Visa Requirements", a url from
		// the key arriving_visa and the generic header.
		switch (v.getId()) {
		case R.id.txtVisaRequirement:
		{
			TemplateWebViewFragment fragment = new TemplateWebViewFragment();
			Bundle args = new Bundle();
			args.putString("title", local.getNameLocalized("Visa Requirements"));
			// getKeyLocalized resolves a key to the page address, whereas getNameLocalized
			// translates a display phrase.
			args.putString("url", local.getKeyLocalized("arriving_visa"));
			args.putInt("imgHeader", R.drawable.header_generic);
			fragment.setArguments(args);
			
			FragmentTransaction transaction = getFragmentManager().beginTransaction();
			// replace removes whatever fragment sits in the experiences container, and
			// addToBackStack lets the back button undo the swap and bring this menu back.
			transaction.replace(R.id.experiences, fragment);
			transaction.addToBackStack(null);
			transaction.commit();
			break;
		}
		case R.id.txtImmigrationProcedure:
		{
			TemplateWebViewFragment fragment = new TemplateWebViewFragment();
			Bundle args = new Bundle();
			args.putString("title", local.getNameLocalized("Immigration Procedures"));
			args.putString("url", local.getKeyLocalized("arriving_immigration"));
			args.putInt("imgHeader", R.drawable.header_generic);
			fragment.setArguments(args);
			
			FragmentTransaction transaction = getFragmentManager().beginTransaction();
			transaction.replace(R.id.experiences, fragment);
			transaction.addToBackStack(null);
			transaction.commit();
			break;
		}
		case R.id.txtAutomatedClearanceSystem:
		{
			TemplateWebViewFragment fragment = new TemplateWebViewFragment();
			Bundle args = new Bundle();
			args.putString("title", local.getNameLocalized("Automated clearance system"));
			args.putString("url", local.getKeyLocalized("immigration_acs"));
			args.putInt("imgHeader", R.drawable.header_generic);
			fragment.setArguments(args);
			
			FragmentTransaction transaction = getFragmentManager().beginTransaction();
			transaction.replace(R.id.experiences, fragment);
			transaction.addToBackStack(null);
			transaction.commit();
			break;
		}
		case R.id.txtDutiableGoodItems:
		{
			TemplateWebViewFragment fragment = new TemplateWebViewFragment();
			Bundle args = new Bundle();
			args.putString("title", local.getNameLocalized("Dutiable Goods & Items"));
			args.putString("url", local.getKeyLocalized("arriving_goods"));
			args.putInt("imgHeader", R.drawable.header_generic);
			fragment.setArguments(args);
			
			FragmentTransaction transaction = getFragmentManager().beginTransaction();
			transaction.replace(R.id.experiences, fragment);
			transaction.addToBackStack(null);
			transaction.commit();
			break;
		}
		case R.id.txtProhibitedAndControlled:
		{
			TemplateWebViewFragment fragment = new TemplateWebViewFragment();
			Bundle args = new Bundle();
			args.putString("title", local.getNameLocalized("Prohibited & controlled items"));
			args.putString("url", local.getKeyLocalized("arriving_prohibited"));
			args.putInt("imgHeader", R.drawable.header_generic);
			fragment.setArguments(args);
			
			FragmentTransaction transaction = getFragmentManager().beginTransaction();
			transaction.replace(R.id.experiences, fragment);
			transaction.addToBackStack(null);
			transaction.commit();
			break;
		}

		// Clicks from any other view are ignored.
		default:
			break;
		}
		
	}


}
