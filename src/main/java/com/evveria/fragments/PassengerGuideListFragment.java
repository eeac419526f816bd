/*
 * Lists passenger guide entries in an expandable list, with a header image on phones, and opens a
 * template web page when a group without children is tapped. The entries, title and type are
 * handed over in fields rather than arguments, so onSaveInstanceState serializes them with Gson
 * and onCreate restores them when the system makes the fragment again. A DEPTINFO argument chooses
 * which container the detail page is added to. A tap also sends analytics events before the page
 * opens.
 */
package com.evveria.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.adobe.mobile.Analytics;
import com.galterio.cagapp.R;
import com.evveria.adapter.PassengerGuideAdapter;
import com.belnevo.helpers.FlurryHelper;
import com.evveria.helpers.Helpers;
import com.evveria.model.PassengerGuideObj;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;

public class PassengerGuideListFragment extends RootFragment {

	private TextView txttitle;
	private ExpandableListView explistPassengerGuide;
	private ImageView imgBack,imgExpandListHeader;
	private Context context;
	private String actionbarTitle;
	private ArrayList<PassengerGuideObj> list;
	private PassengerGuideAdapter adapter;
	/**
	 * Defaults to 1, which selects the passenger guide header; 2 selects the generic one.
	 */
	private int type=1;

	/**
	 * When true, detail pages go into the deptInfo container instead of this fragment's parent.
	 */
	Boolean fromDeptFlightInfo=false;


	@Override
	public void onResume() {
		super.onResume();

		// Focus is needed for key events; the back key's release pops the back stack.
		getView().setFocusableInTouchMode(true);
		getView().requestFocus();
		getView().setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if( event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK )
				{
					getFragmentManager().popBackStack();
					return true;
				}
				return false;
			}
		});
	}

	/**
	 * The arguments live in fields, not in the argument bundle; onSaveInstanceState keeps them for
	 * a fragment that the system makes again. A type of 2 selects the generic header image, and any
	 * other value selects the passenger guide header.
	 */
	public static PassengerGuideListFragment newInstance(Context context, ArrayList<PassengerGuideObj> list, String actionbarTitle, int type) {
		PassengerGuideListFragment f = new PassengerGuideListFragment();
		f.context = context;
		f.list = list;
		f.actionbarTitle = actionbarTitle;
		f.type =  type;
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Made again by the system (a rotation, a restored process): the fields come back from
		// the state onSaveInstanceState kept.
		if (list == null && savedInstanceState != null) {
			// The context given to newInstance is lost on recreation, so the application context
			// stands in for it.
			context = getActivity().getApplicationContext();
			// The TypeToken carries the generic list type that Gson needs to build
			// PassengerGuideObj items.
			list = new Gson().fromJson(savedInstanceState.getString("list"), new TypeToken<ArrayList<PassengerGuideObj>>() {}.getType());
			actionbarTitle = savedInstanceState.getString("actionbarTitle");
			type = savedInstanceState.getInt("type");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_passengerguidelist, container, false);
		Bundle bundle = this.getArguments();
		if (bundle != null) {
			fromDeptFlightInfo = bundle.getBoolean("DEPTINFO");

		}
		// initUI uses the list view that addWidgets finds, so this order must stay.
		addWidgets(view);
		initUI();
		return view;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState); 
		// A null list is saved as the JSON text null and restored as null.
		outState.putString("list", new Gson().toJson(list));
		outState.putString("actionbarTitle", actionbarTitle);
		outState.putInt("type", type);
	}

	private void initUI() {
		adapter = new PassengerGuideAdapter(context, list);
		explistPassengerGuide.setAdapter(adapter);

		explistPassengerGuide.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
										int groupPosition, long id) {
				PassengerGuideObj obj = list.get(groupPosition);
				// Groups with children are not handled here; returning false at the end lets the
				// list expand or collapse them as usual.
				if (!obj.isHasChild) {
					HashMap<String, String> parameters = new HashMap<>();
					parameters.put("name", obj.title);
					FlurryHelper.sendFlurryEvent(obj.title + "click", parameters);

					HashMap<String, Object> data = new HashMap<>();
					data.put("s.ever14",1);
					data.put("s.prop14",1);
					Analytics.trackAction("s.event29", data);

					FragmentTransaction ft = getFragmentManager().beginTransaction();
					TemplateWebViewFragment fragment = new TemplateWebViewFragment();
					Bundle restore = new Bundle();
					restore.putString("title", obj.title);
					restore.putString("url", obj.htmlName);
					if (type == 2) {
						restore.putInt("imgHeader", R.drawable.header_generic);
					} else
						restore.putInt("imgHeader", R.drawable.header_passengerguide);
					fragment.setArguments(restore);
					ft.addToBackStack(null);
					// The page is added on top rather than replacing this list, so popping the
					// back stack shows the list again.
					if(fromDeptFlightInfo) {
						ft.add(R.id.deptInfo, fragment);
					}else {
						ft.add(((ViewGroup) getView().getParent()).getId(), fragment);
					}
					ft.commit();
				}

				return false;
			}
		});
	}

	private void addWidgets(View view) {
		view.findViewById(R.id.incTopbar);
		txttitle = (TextView) view.findViewById(R.id.lblTopbar);
		txttitle.setText(local.getNameLocalized(""+actionbarTitle));

		explistPassengerGuide = (ExpandableListView) view.findViewById(R.id.explistPassengerGuide);

		// On phones only, the header image is added as a list header, so it scrolls with the
		// entries.
		if (!isTablet) {
			if (type == 2) {
				explistPassengerGuide.addHeaderView(Helpers.createHeaderImageView(context,
						R.drawable.header_generic, 0));
			} else {
				explistPassengerGuide.addHeaderView(Helpers.createHeaderImageView(context,
						R.drawable.header_passengerguide, 0));
			}
		}
	}

}
