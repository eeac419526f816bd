/*
 * Shows a contact screen: it inflates its layout, sets the top-bar title, hides the header image
 * on tablets and makes the phone label dial the number from string resources.
 */
package com.evveria.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.galterio.cagapp.R;
import com.evveria.helpers.Helpers;

public class ContactFragment extends RootFragment {
	
	private Context context;
	private TextView txttite;
	private TextView title;
	private TextView subTitle;
	private TextView des;
	private TextView des2;
	private TextView phone;
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	public static ContactFragment newInstance() {
		ContactFragment myFrag = new ContactFragment();
		return myFrag;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// Taken once in onCreate; the phone click handler reads the number through it.
		context = getActivity().getApplicationContext();
	}
	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,	
			Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_contactus, container, false);
        addWidgets(view);
        
		return view;
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
	
	private void addWidgets(View view) {
				
		// Call the top bar
		View topbarLayout =  view.findViewById(R.id.incTopbar);
		ImageView imgHeaderContact = (ImageView)view.findViewById(R.id.imgHeaderContact);
		// isTablet is inherited. On tablets the header image is set to GONE, so it also takes no
		// space in the layout.
		if (isTablet) {
			imgHeaderContact.setVisibility(View.GONE);
		}
		
		txttite = (TextView)view.findViewById(R.id.lblTopbar);
		txttite.setText(R.string.ContactUs);
		
		title = (TextView)view.findViewById(R.id.tvContact_Title);
        subTitle = (TextView)view.findViewById(R.id.tvContact_SubTitle);
        des = (TextView)view.findViewById(R.id.tvContact_Des);
        des2 = (TextView)view.findViewById(R.id.tvContact_Des2);
        phone = (TextView)view.findViewById(R.id.tvContact_Phone);
        phone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Passes a tel: URI built from the Contact_Phone string resource to
				// Helpers.callTo.
				Helpers.callTo(getActivity(), "tel:" + context.getResources().getString(R.string.Contact_Phone));
			}
		});
	}
}
