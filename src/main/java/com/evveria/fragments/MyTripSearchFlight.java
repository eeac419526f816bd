/*
 * Runs a flight search screen: the user types a flight number or city, picks a suggested flight,
 * picks one of its available dates, and the fragment then fetches the flight detail and replaces
 * itself with FlightDetailFragment. Typing starts a debounced search whose reply fills the
 * suggestion list. Picking a flight stores its flow and number and requests that flight's dates.
 * The date reply fills the date list and enables the date field. Picking or confirming a date
 * calls GetFlightDetailAndGotoDetail. The view listeners and the WSListenerImpl callbacks share
 * state through fields (flow, flightNo, DATE_OF_FLIGHT, inputText, iskeyboardShowing), and a
 * layout listener that detects the keyboard drives focus and visibility.
 */
package com.evveria.fragments;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galterio.cagapp.R;
import com.evveria.activities.Main;
import com.evveria.adapter.DateSearchAdapter;
import com.evveria.adapter.FlightAllSearchAdapter;
import com.evveria.adapter.SearchFlightAdapter;
import com.belnevo.helpers.FlurryHelper;
import com.evveria.helpers.Helpers;
import com.evveria.helpers.Prefs;
import com.evveria.helpers.SmartAlertDataHndler;
import com.evveria.views.CustomListView;
import com.evveria.wshelper.WSHelper;
import com.evveria.wshelper.WSListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * flow and flightNo stay empty until a suggestion is picked or the arrival or departure button is
 * pressed, and GetFlightDetailAndGotoDetail uses an empty flow to decide whether to ask for that
 * choice.
 */
public class MyTripSearchFlight extends RootFragment {

	private SharedPreferences prefs;
	private ImageView btnCross,btnCrossDate;
	private TextView title,lblMyTrip;
	private LinearLayout layoutSearchFlight,layoutToScroll,layoutMyTrip, layoutSuggestion, layoutDateSuggestion,layoutClose;
	private CustomListView listSuggesstion, listDateSuggesstion;
	private String[] formattedDateArray;
	SearchFlightAdapter adapter;
	private DateSearchAdapter dateSearchAdapter;
	private RelativeLayout loadingBar, layoutConfirm;
	private ArrayList<HashMap<String, Object>> myFlightList;
	/**
	 * addorremove is compared with "adding" in onMyAddedFlightList. flow becomes "1" from the
	 * arrival button, "2" from the departure button, or the value in the chosen suggestion.
	 * DATE_OF_FLIGHT holds the date in yyyy-MM-dd form.
	 */
	private String addorremove, flow = "", flightNo = "", DATE_OF_FLIGHT = "";
	private ArrayList<JSONObject> listFlightJSONObj;
	private ArrayList<String> dateList;
	private WSListenerImpl impl;
	private TextView txtFlightNoValue,txtDateOfFLightValue,txtAddToArrivalBtn,txtAddToDepartureBtn;
	private AutoCompleteTextView txtFlightNoOrCity;
	private EditText edDateOfFlight;
	private SmartAlertDataHndler smartAlertDataHandler;
	private ImageView imgFlightCorrect,imgDateCorrect;
	private View footer,rootView;
	String device_id;
	/**
	 * Set by the layout listener in detectKeyboard; both text watchers search or filter only while
	 * this is true.
	 */
	private boolean iskeyboardShowing;
	/**
	 * Posts and cancels the debounced flight search held in workRunnable.
	 */
	private Handler handler = new Handler();
	/**
	 * Holds the last query sent to the search service. It forms part of the request tag, so
	 * onSearchAllFlight drops replies to older queries. For example, typing "AB" then "AB1" makes
	 * the expected tag search-all-flight/#AB1, so a late reply tagged #AB is ignored.
	 */
	private String inputText = "";
	private Runnable workRunnable;
	private FragmentActivity activity;
	private LinearLayout layoutDateCorrect;

	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	ImageView flight_header;
	rootView = inflater.inflate (R.layout.fragment_mytrip_searchflight, container,false);
	footer=inflater.inflate(R.layout.addbutton,null);
	flight_header=(ImageView)rootView.findViewById(R.id.imgHeader);
	if(isTablet) { flight_header.setVisibility(View.GONE);} 


	impl = new WSListenerImpl(getActivity());
	activity = getActivity();
	
	device_id = PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("registration_token", "");
	listFlightJSONObj = new ArrayList<JSONObject>();
	dateList = new ArrayList<String>();
	prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
	smartAlertDataHandler = new SmartAlertDataHndler(getActivity());
	inputText = "";
	AddWidgets(rootView);
	// Makes the root focusable so it can receive the key events handled by the OnKeyListener set
	// in AddWidgets.
	rootView.setFocusable(true);
	return rootView;
	}
	
	@SuppressLint("ClickableViewAccessibility")
	private void AddWidgets(View view){
		title = (TextView)view.findViewById(R.id.lblTopbar);
		title.setText(getString(R.string.MyFlights));
		lblMyTrip = (TextView)view.findViewById(R.id.lblMyTrip);
		layoutSearchFlight = (LinearLayout)view.findViewById(R.id.layoutSearchFlight);
		layoutToScroll = (LinearLayout)view.findViewById(R.id.layoutToScroll);
		layoutMyTrip = (LinearLayout)view.findViewById(R.id.layoutMyTrip);
		layoutSuggestion = (LinearLayout)view.findViewById(R.id.layoutSuggestion);
		layoutSuggestion.setVisibility(View.GONE);
		layoutDateSuggestion = (LinearLayout)view.findViewById(R.id.layoutDateSuggestion);
		layoutDateSuggestion.setVisibility(View.GONE);
		listSuggesstion = ((CustomListView)view.findViewById(R.id.listSuggesstion));
		listSuggesstion.setChildId(R.id.listSuggesstion);
		listDateSuggesstion = ((CustomListView)view.findViewById(R.id.listDateSuggesstion));
		listDateSuggesstion.setChildId(R.id.listDateSuggesstion);
		loadingBar = (RelativeLayout)view.findViewById(R.id.loadingPanel);
		loadingBar.setVisibility(View.GONE);
		layoutConfirm = (RelativeLayout)view.findViewById(R.id.layoutConfirm);
		layoutConfirm.setVisibility(View.GONE);
		layoutClose = (LinearLayout)view.findViewById(R.id.layoutClose);
		txtFlightNoValue = (TextView)view.findViewById(R.id.txtFlightNoValue);
		txtDateOfFLightValue = (TextView)view.findViewById(R.id.txtDateOfFLightValue);
		txtAddToArrivalBtn = (TextView)view.findViewById(R.id.txtAddToArrivalBtn);
		txtAddToDepartureBtn = (TextView)view.findViewById(R.id.txtAddToDepartureBtn);
		imgFlightCorrect = (ImageView) view.findViewById(R.id.imgFlightCorrect);
		imgFlightCorrect.setVisibility(View.GONE);
		imgDateCorrect = (ImageView) view.findViewById(R.id.imgDateCorrect);
		imgDateCorrect.setVisibility(View.GONE);
		
		txtFlightNoOrCity = (AutoCompleteTextView)view.findViewById(R.id.txtFlightNoOrCity);
		txtFlightNoOrCity.addTextChangedListener(new FlightSearchTextWatcher());
		edDateOfFlight = (EditText)view.findViewById(R.id.edDateOfFlight);
		edDateOfFlight.addTextChangedListener(new DateTextWatcher());
		edDateOfFlight.setEnabled(false);
		edDateOfFlight.setBackground(getResources().getDrawable(R.drawable.edittext_lightgray_line));
		
		layoutDateCorrect = (LinearLayout) view.findViewById(R.id.layoutDateCorrect);
		layoutDateCorrect.setBackground(getResources().getDrawable(R.drawable.edittext_lightgray_line));
		// When the flight field gains focus, an open date list is hidden so only one suggestion
		// panel shows at a time. requestFocus keeps focus on the field after the layout change.
		txtFlightNoOrCity.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View view, boolean hasFocus) {
				if(view.hasFocus()){
					Log.d("TripSearchDebug", "has Focus >> "+hasFocus);
					if(layoutDateSuggestion.getVisibility() == View.VISIBLE){
						layoutDateSuggestion.setVisibility(View.GONE);
						view.requestFocus();
					}
				}else{
					Log.d("TripSearchDebug", "has not Focus >> "+hasFocus);
				}
				
			}
		});
		// On gaining focus, the date field hides the flight list and cancels any pending flight
		// search. On losing focus, it shows the date list if the adapter still has entries. Only
		// when the list stays hidden does it go on to fetch the flight detail.
		edDateOfFlight.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View view, boolean hasFocus) {
				if(view.hasFocus()){
					Log.d("TripSearchDebug", "date of flight has Focus >> "+hasFocus);
					if(layoutSuggestion.getVisibility() == View.VISIBLE){
						layoutSuggestion.setVisibility(View.GONE);
						view.requestFocus();
					}
					handler.removeCallbacks(workRunnable);
				}else{
					Log.d("TripSearchDebug", "date of flight has not Focus >> "+(edDateOfFlight.getText().toString()));
					// The count reflects the filter set by DateTextWatcher, so a typed date that
					// matches no entry leaves the list hidden and leads straight to the detail
					// lookup.
					if(dateSearchAdapter.getCount()>0){
						layoutDateSuggestion.setVisibility(View.VISIBLE);
					}else{
						layoutDateSuggestion.setVisibility(View.GONE);
					}
					
					if(layoutDateSuggestion.getVisibility() == View.GONE){
						GetFlightDetailAndGotoDetail();
					}
				}
				
			}
		});
		btnCross = (ImageView)view.findViewById(R.id.btnCross);
		// Clear button for the flight field. When the field holds text, it wipes that text and the
		// date, resets the chosen flight through ClearFlightData and hides the spinner. In every
		// case it closes the flight list and the keyboard.
		btnCross.setOnClickListener(new View.OnClickListener() 
		{                
			public void onClick(View vi)
			{     
				if(txtFlightNoOrCity!=null)
				{
					if(!txtFlightNoOrCity.getText().toString().equalsIgnoreCase(""))
					{
					txtFlightNoOrCity.getText().clear();
					btnCross.setVisibility(View.GONE);
					
					edDateOfFlight.getText().clear();
					ClearFlightData();
					
					//Stop calling suggestion list API
					if(loadingBar.getVisibility()==View.VISIBLE)
						loadingBar.setVisibility(View.GONE);
					}
					
					
				}
				layoutSuggestion.setVisibility(View.GONE);
				hideKeyboard(vi);
			}                
		});
		btnCross.setVisibility(View.GONE);

		btnCrossDate = (ImageView)view.findViewById(R.id.btnCrossDate);
		// Clears only the date and its tick and keeps the chosen flight and its date list, so the
		// user can pick another date of the same flight.
		btnCrossDate.setOnClickListener(new View.OnClickListener() 
		{                
			public void onClick(View vi)
			{     
				if(edDateOfFlight!=null)
				{
					if(!edDateOfFlight.getText().toString().equalsIgnoreCase(""))
					{
					edDateOfFlight.getText().clear();
					btnCrossDate.setVisibility(View.GONE);
					imgDateCorrect.setVisibility(View.GONE);
					}
					
					
				}
				layoutDateSuggestion.setVisibility(View.GONE);
				hideKeyboard(vi);
			}                
		});
		btnCrossDate.setVisibility(View.GONE);
		
		// Touching the background or either list hides the keyboard. Returning false lets the
		// touch go on to normal handling, so scrolling and item taps still work.
		layoutSearchFlight.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				hideKeyboard(v);
				return false;
			}
		});
		layoutToScroll.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				hideKeyboard(v);
				return false;
			}
		});
		listSuggesstion.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				hideKeyboard(v);
				return false;
			}
		});
		listDateSuggesstion.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				hideKeyboard(v);
				return false;
			}
		});
		// Must run after the layouts and fields above are bound, because the layout callback uses
		// them at once.
		detectKeyboard(view);
		// The Done key hides the keyboard and the date list. It then fetches the detail unless the
		// focus listener has already done so.
		edDateOfFlight.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView view, int actionId, KeyEvent keyEvent) {
				boolean handled = false;
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					boolean hadFocus = edDateOfFlight.hasFocus();
					hideKeyboard(edDateOfFlight);
					// Losing focus may already have fetched the detail in the focus listener.
					boolean alreadyFetched = hadFocus && !edDateOfFlight.hasFocus() && layoutDateSuggestion.getVisibility() == View.GONE;
					layoutDateSuggestion.setVisibility(View.GONE);
					Log.d("TripSearchDebug", "IME_ACTION_DONE >> "+(edDateOfFlight.getText().toString()));
					if(!alreadyFetched){
						GetFlightDetailAndGotoDetail();
					}
					
				    // Returning true consumes the Done action so the editor does not handle it
				    // again.
				    handled = true;
				}
				return handled;
			}
		});
		
		if (rootView != null) {
			// Every key event that reaches the root view is consumed by returning true. Back
			// collapses the scroll layout and shows the label again.
			rootView.setOnKeyListener( new View.OnKeyListener()
            {
                @Override
                public boolean onKey( View v, int keyCode, KeyEvent event )
                {
                	Log.e("SmartSearch","back1");
                	if( keyCode == KeyEvent.KEYCODE_BACK)
                    {
                		layoutToScroll.setVisibility(View.GONE);
    					lblMyTrip.setVisibility(View.VISIBLE);
                    }        
                	return true;
                }
            } );
    }
				
}
	
	/**
	 * Infers the soft keyboard from layout changes by comparing the root view height with the
	 * visible window frame. For example, a 1920 px root with a 1100 px visible frame gives 820 >
	 * 100, so the keyboard counts as shown. A 20 px difference counts as closed.
	 */
	private void detectKeyboard(View v) {
		final View activityRootView = v.findViewById(R.id.layoutMyTrip);
		activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
		    @Override
		    public void onGlobalLayout() {
		        Rect r = new Rect();
		        activityRootView.getWindowVisibleDisplayFrame(r);
		        int heightDiff = activityRootView.getRootView().getHeight() - (r.bottom - r.top);
		        if (heightDiff > 100) { // if more than 100 pixels, its probably a keyboard...
		        	
		        	Log.d("TripSearchDebug", "Keyboard showing ###");
		        	//Here is when the keyboard is opened
		        	iskeyboardShowing = true;
		        	lblMyTrip.setVisibility(View.GONE);
		        	
		        }else{
		        	Log.d("TripSearchDebug", "Keyboard not show ###");
		        	//Here is when the keyboard is closed
		        	iskeyboardShowing = false;
		        	layoutToScroll.setVisibility(View.GONE);
					lblMyTrip.setVisibility(View.VISIBLE);
					if(txtFlightNoOrCity.isFocused()){
						txtFlightNoOrCity.clearFocus();
					}
					if(edDateOfFlight.isFocused()){
						edDateOfFlight.clearFocus();
					}
					layoutMyTrip.requestFocus();
		        }
		   }
		});
	}
	
	/**
	 * Hides the keyboard using the window token of the view that currently has focus, then clears
	 * focus from v. When no view has focus, nothing happens and v keeps its state.
	 */
	public void hideKeyboard(View v) {
	    View view = getActivity().getCurrentFocus();
	    if (view != null) {
	        InputMethodManager mgr = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
	    	mgr.hideSoftInputFromWindow(getActivity().getCurrentFocus()
	                      .getWindowToken(), 0);
	        v.clearFocus();
	    }
	      
	}
	
	/**
	 * Resets the chosen flight: it empties the date arrays, flightNo and flow, hides and empties
	 * both suggestion lists, and grays out and disables the date field. Because flow is emptied, a
	 * later GetFlightDetailAndGotoDetail shows the arrival/departure choice again.
	 */
	private void ClearFlightData(){
		formattedDateArray = new String[0];
		dateList.clear();
		flightNo = "";
		flow = "";
		imgDateCorrect.setVisibility(View.GONE);
		//Clear Suggestion flight list
		layoutSuggestion.setVisibility(View.GONE);
		if(adapter!=null)
		adapter.clear();
		
		//Clear Suggestion date list
		layoutDateSuggestion.setVisibility(View.GONE);
		if(dateSearchAdapter!=null)
		dateSearchAdapter.clear();
		
		
		if(formattedDateArray.length == 0){
			imgFlightCorrect.setVisibility(View.GONE);
			edDateOfFlight.setEnabled(false);
			edDateOfFlight.setBackground(getResources().getDrawable(R.drawable.edittext_lightgray_line));
			layoutDateCorrect.setBackground(getResources().getDrawable(R.drawable.edittext_lightgray_line));
		}
	}
	
	/**
	 * Handles a picked suggestion. A missing flow or flightno key throws JSONException, which is
	 * only printed and leaves the screen unchanged. The dates request goes out first, and its
	 * reply arrives in onSearchFlightDate.
	 */
	private void LoadDataForSearchedFlight(JSONObject obj){
		if(obj != null){
			try {
				flow = obj.getString("flow");
				flightNo = obj.getString("flightno");
				
				WSHelper hel = new WSHelper("SearchFlightDate");
				hel.getSearchFlightDate(impl, true, flightNo,flow);
				
				Log.d("TripSearchDebug", "dismmissDropdown");
				// setText fires FlightSearchTextWatcher, which may post a new search while the
				// keyboard is up. The removeCallbacks below cancels that search, which would
				// otherwise call ClearFlightData and wipe the flow just read, so these two steps
				// must stay in this order.
				txtFlightNoOrCity.setText(flightNo);
				txtFlightNoOrCity.clearFocus();
				layoutMyTrip.requestFocus();
				Log.d("TripSearchDebug", "clearFocus");
				hideKeyboard(txtFlightNoOrCity);
				layoutSuggestion.setVisibility(View.GONE);
				layoutToScroll.setVisibility(View.GONE);
				lblMyTrip.setVisibility(View.VISIBLE);
				
				//Stop calling suggestion list API
				handler.removeCallbacks(workRunnable);
				if(loadingBar.getVisibility()==View.VISIBLE)
					loadingBar.setVisibility(View.GONE);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Does nothing unless both fields hold text, and skips when both suggestion panels are
	 * visible. With an empty flow it opens the confirm panel, whose buttons set flow and call this
	 * method again so the second pass sends the detail request. For example, flight "AB123" and a
	 * date shown as dd MMMM yyyy become a request with flow "1" and the date as yyyy-MM-dd.
	 */
	public void GetFlightDetailAndGotoDetail(){
		final String strFlightNo = ""+txtFlightNoOrCity.getText().toString();
		final String strDateOfFlight = ""+edDateOfFlight.getText().toString();
		
		if(!strFlightNo.equals("") && !strDateOfFlight.equals("")){
			if(layoutSuggestion.getVisibility() == View.VISIBLE && layoutDateSuggestion.getVisibility() == View.VISIBLE){
				
			}else{
				DATE_OF_FLIGHT = Helpers.phyoFormateDateFromstring("dd MMMM yyyy", "yyyy-MM-dd", strDateOfFlight);
				if(flow.equals("")){
					layoutConfirm.setVisibility(View.VISIBLE);
					
					// These listeners are set again on each call and capture this call's
					// strFlightNo, so the buttons use the flight text present when the panel
					// opened.
					layoutClose.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							layoutConfirm.setVisibility(View.GONE);
						}
					});
					txtFlightNoValue.setText(""+strFlightNo);
					txtDateOfFLightValue.setText(""+strDateOfFlight);
					txtAddToArrivalBtn.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							flightNo = strFlightNo;
							flow = "1";
							GetFlightDetailAndGotoDetail();
						}
					});
					txtAddToDepartureBtn.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							flightNo = strFlightNo;
							flow = "2";
							GetFlightDetailAndGotoDetail();
						}
					});
				}else{
					Log.d("TripSearchDebug", "date of flight >>> "+DATE_OF_FLIGHT);
					DATE_OF_FLIGHT = Helpers.phyoFormateDateFromstring("dd MMMM yyyy", "yyyy-MM-dd", strDateOfFlight);
					// An empty conversion result is treated as a wrong date format and reported in
					// a dialog instead of sending the request. A successful request replies in
					// onFlightDetailReceived.
					if (!DATE_OF_FLIGHT.equals("")) {
						WSHelper helper = new WSHelper("GETFLIGHTDETAIL");
						helper.getFlightDetail(impl, flightNo,flow, DATE_OF_FLIGHT);
					}
					else
				    {
						Helpers.showCustomErrorDialog(getActivity(), getActivity().getString(R.string.EvveRia), "Date format wrong", getActivity().getString(R.string.ok_button));	
				    }
				}

			}
		}
	}

	

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Chooses the dialog by request tag. The add-flight tag shows the server reason. A failed
	 * detail lookup parses reason as JSON and reads detail; if detail is an array, the last
	 * element is kept. For example, {"detail":["x","Flight not found."]} yields "Flight not
	 * found." and the not-available text.
	 */
	private void showErrorDialog(String reason, String tag) {
		if (tag.equals("/my-flight-new/"))
			Helpers.showErrorMessageWihBaseMsg(getActivity(), reason, "");
		else if(tag.equalsIgnoreCase("GETFLIGHTDETAIL")) {
			
			String message="";
			if(reason!=null) {
				try {
					JSONObject obj = new JSONObject(reason);

					String detail=obj.getString("detail");
					if(detail!=null && detail.length()>0) {
						message=detail;
						
						// getString returns an array's JSON text, so the bracket check detects an
						// array-valued detail.
						if(message.trim().startsWith("[") && message.trim().endsWith("]")) {
							JSONArray jsonArray=obj.getJSONArray("detail");

							for(int i=0;i<jsonArray.length();i++) {
								message=jsonArray.get(i).toString();
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			// Only the exact text "Flight not found." gets the localized not-available message. An
			// empty message from a missing or unparseable reason falls to the standard error.
			switch (message) {
			case "Flight not found.":
				message = "We have searched the info you've entered, however it is not available at the moment.";
				Helpers.showCustomErrorDialog(getActivity(), getResources().getString(R.string.EvveRia), local.getNameLocalized(message) , getResources().getString(R.string.ok_button));
				break;
			default:
				Helpers.showErrorAlertDialogWithStandardMsg(getActivity());
				break;
			}
		} else
			Helpers.showErrorAlertDialogWithStandardMsg(getActivity());
	}
	
	/**
	 * Listener for web service call backs.
	 * 
	 */
	private class WSListenerImpl extends WSListener { 
	
		/**
		 * Receives the web service replies that move the screen along: search results go to the
		 * suggestion list, dates go to the date list, and the added-flight and detail replies lead
		 * to the detail screen. onSearchAllFlight builds its adapter inside runOnUiThread; the
		 * other callbacks update views directly.
		 */
		public WSListenerImpl(Context ctx) { 	super(ctx);  	}

		@Override
		public void onSearchAllFlight(String data, String tag) {
			super.onSearchAllFlight(data, tag);
			if(tag.equals("search-all-flight/#"+inputText)){
				Log.d("TripSearchDebug", data.toString());
				listFlightJSONObj = new ArrayList<JSONObject>();
				HashMap<String, JSONObject> map = getHashMapFromJSONObj(data);
				for (Map.Entry<String, JSONObject> e : map.entrySet()) {
				    String key = e.getKey();
				    JSONObject value = e.getValue();
				    listFlightJSONObj.add(value);
				}
				
				//Clear Suggestion flight list
				if(adapter!=null)
				adapter.clear();
				
				
				//Update Suggestion flight list
				getActivity().runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						listFlightJSONObj = sortSuggestionList(listFlightJSONObj);
						FlightAllSearchAdapter flightSearchAdapter= new FlightAllSearchAdapter(getActivity(), listFlightJSONObj);
						listSuggesstion.setAdapter(flightSearchAdapter);
						Helpers.setListViewHeightBasedOnChildren(listSuggesstion,flightSearchAdapter.getCount(),8);
						// The listener receives the same sorted list the adapter shows, so a
						// clicked index maps to the entry displayed at that position. An empty
						// result leaves the panel hidden.
						listSuggesstion.setOnItemClickListener(new OnItemClickListener(listFlightJSONObj));
						if(listFlightJSONObj.size() != 0){
							layoutSuggestion.setVisibility(View.VISIBLE);
						}
					}
				});
				loadingBar.setVisibility(View.GONE);
			}
			
			
		}
		
		/**
		 * Sorts the list in place by flightno, lower-cased with the default locale, and returns
		 * the same list. An entry without flightno compares as the empty string and sorts first.
		 * For example, "ab12", "AB1", "Ab3" sort to "AB1", "ab12", "Ab3".
		 */
		private ArrayList<JSONObject> sortSuggestionList(ArrayList<JSONObject> arrayList) {
			Comparator<JSONObject> mComparator = new Comparator<JSONObject>() {
				

				@Override
				public int compare(JSONObject o1, JSONObject o2) {
					String strName1 = "";
					String strName2 = "";
					try {
						strName1 = o1.getString("flightno").toString().toLowerCase(Locale.getDefault());
						strName2 = o2.getString("flightno").toString().toLowerCase(Locale.getDefault());
						
					} catch (JSONException e) {
						e.printStackTrace();
					}
					if(strName1.equals(strName2)){
						return 0;
					}
					
					return strName1.compareTo(strName2);
				}
			};
			Collections.sort(arrayList, mComparator);
			return arrayList;
		}



		@Override
		public void onSearchFlightDate(String data) {
			super.onSearchFlightDate(data);
				Log.d("TripSearchDebug", "onSearchFlightDate >> " + data.toString());
				try {
					JSONObject jObj = new JSONObject(data);
					JSONArray jsonArray=jObj.getJSONArray("results");
					dateList = new ArrayList<>();
					formattedDateArray = new String[jsonArray.length()];
					
					for (int i = 0; i < formattedDateArray.length; i++) {
						String dateFormatted = Helpers.phyoFormateDateFromstring("yyyy-MM-dd", "dd MMMM yyyy", jsonArray.getString(i));
						dateList.add(dateFormatted);
						formattedDateArray[i] = Helpers.phyoFormateDateFromstring("yyyy-MM-dd", "dd MMMM yyyy", jsonArray.getString(i));
					}
					
					callDateSeggestionList();
					
					if(formattedDateArray.length == 0){
						imgFlightCorrect.setVisibility(View.GONE);
						edDateOfFlight.setEnabled(false);
						edDateOfFlight.setBackground(getResources().getDrawable(R.drawable.edittext_lightgray_line));
						layoutDateCorrect.setBackground(getResources().getDrawable(R.drawable.edittext_lightgray_line));
						
					}else{
						btnCross.setVisibility(View.GONE);
						imgFlightCorrect.setVisibility(View.VISIBLE);
						edDateOfFlight.setEnabled(true);
						edDateOfFlight.setBackground(getResources().getDrawable(R.drawable.editext_gray_line));
						layoutDateCorrect.setBackground(getResources().getDrawable(R.drawable.editext_gray_line));
						
					}
					Log.d("TripSearchDebug", "onSearchFlightDate date size >> "+formattedDateArray.length);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			
			
		}
		/**
		 * Builds a new adapter over dateList on each call, so any earlier filter is dropped. The
		 * click listener reads the adapter's current items rather than dateList.
		 */
		private final void callDateSeggestionList(){
			Log.d("TripSearchDebug", "DateList size = "+dateList.size());
			dateSearchAdapter = new DateSearchAdapter(getActivity(),R.layout.fragment_nationality,dateList);
			listDateSuggesstion.setAdapter(dateSearchAdapter);
			Helpers.setListViewHeightBasedOnChildren(listDateSuggesstion,dateSearchAdapter.getCount(),8);
			listDateSuggesstion.setOnItemClickListener(new OnItemClickDateListener());
		}
		

		@Override
		public void onMyAddedFlightList(String data) {
			super.onMyAddedFlightList(data);
			Log.d("TripSearchDebug", "onMyAddedFlightList >> " + data);
			if ("adding".equals(addorremove)) {

				Main.myFlightCount++;
				int alertCount = 0;
				alertCount++;
				Main.setAlertCount();
				MyFlightMainFragment.FLIGHT_COUNT++;

				try {

					String display_terminal = "";
					String checkpromo_Schedule_time = "";
				    String checkpromo_Schedule_date = "";
					String disTime = "";
					try {
						JSONObject json = new JSONObject(data);
						display_terminal = json.get("display_terminal").toString();
						checkpromo_Schedule_time = json.get("scheduled_time").toString();
						checkpromo_Schedule_date = json.get("scheduled_date").toString();
						disTime = json.getString("display_date") + " "+ (String) json.get("display_time").toString();

					} catch (JSONException e) {
						e.printStackTrace();
					}

					// A display_terminal of "1" gives "terminal 1" and "2" gives "terminal 2". Any
					// other value, including an empty one left by a parse failure, gives "terminal
					// 3".
					String promotion = String.format("T%s", display_terminal);
					if (promotion.equals("T1"))
						promotion = "terminal 1";
					else if (promotion.equals("T2"))
						promotion = "terminal 2";
					else
						promotion = "terminal 3";
					
					// Joins the first two and the next two characters of scheduled_time with a
					// colon, so "0930" becomes "09:30". A value shorter than four characters
					// throws, and the outer catch prints it, so the flight and its alert are not
					// stored.
					final String sch_time = (checkpromo_Schedule_time.substring(0, 2)+":"+checkpromo_Schedule_time.substring(2, 4));
					String ity = Main.setItineraryAlert(disTime);
					
					// The count rises once more only when showPromotionOrNot passes, ity is not
					// "no", and that itinerary value is not already in the alert database.
					if(Helpers.showPromotionOrNot(flow, checkpromo_Schedule_date+" "+sch_time))
					if (!ity.equalsIgnoreCase("no"))
						if (!smartAlertDataHandler.isITYInDataBase(ity))
							alertCount++;
					// For departures (flow "2"), the computed count is added to Main.alertCount.
					// Otherwise the global count goes up by one and the stored count is fixed at
					// 1.
					if ("2".equals(flow)) {
						Main.alertCount += alertCount;
						Main.setAlertCount();
					} else {
						alertCount = 1;
						Main.alertCount++;
						Main.setAlertCount();
					}
					Main.addFlightToPref(flightNo, DATE_OF_FLIGHT, flow, 2);
					
				// The alert record carries the terminal text and itinerary value only when
				// showPromotionOrNot passes; otherwise it stores "null" and "no".
				if(Helpers.showPromotionOrNot(flow, checkpromo_Schedule_date+" "+sch_time))	
					(new SmartAlertDataHndler(getActivity())).addALERT(flightNo, DATE_OF_FLIGHT, flow, "0","0",promotion, ity, Long.toString(System.currentTimeMillis()),alertCount+"");
					else (new SmartAlertDataHndler(getActivity())).addALERT(flightNo, DATE_OF_FLIGHT, flow,"0", "0", "null","no", Long .toString(System.currentTimeMillis()),alertCount+"");

				} catch (Exception e) {
					e.printStackTrace();
				}

				addorremove = "getting";
				WSHelper helper = new WSHelper("GETFlightlist");
				helper.getMyAddedFlights(impl, device_id);
			} else {
				
				
				
				imgDateCorrect.setImageResource(R.drawable.correct);
				imgDateCorrect.setVisibility(View.VISIBLE);
				btnCrossDate.setVisibility(View.GONE);
				Prefs.setMyFlight(data);
				Log.d("TripSearchDebug", "Flight detail >> onMyAddedFlight >>"+data);
				
				
				WSHelper helper = new WSHelper("GETFLIGHTDETAIL");
				helper.getFlightDetail(impl, flightNo,flow, DATE_OF_FLIGHT);
			}
		}
		

		@Override
		public void onFlightDetailReceived(String data) {
			super.onFlightDetailReceived(data);
			
				imgDateCorrect.setImageResource(R.drawable.correct);
				imgDateCorrect.setVisibility(View.VISIBLE);
				btnCrossDate.setVisibility(View.GONE);
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("flight no", flightNo);
				params.put("flow", flow);
				FlurryHelper.sendFlurryEvent("My Flight flight cell click", params);
				Log.d("TripSearchDebug", "onFlightDetail >> "+data);
				FlightDetailFragment fra = new FlightDetailFragment();
				Bundle b = new Bundle();
				b.putString("FLIGHTDATA", data);
				b.putString("FromMyFlight","FromMyFlight");
				b.putString("flow", flow);
				b.putString("flightno",flightNo);
				b.putString("schedule", DATE_OF_FLIGHT);
				fra.setArguments(b);				
				FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
				fragmentTransaction.replace(R.id.frmMyTripSearch, fra);
				fragmentTransaction.commit();
				
			
		}
		

		@Override
		public void onWSError(String errorView, String msg, String title, String tag) {
			showErrorDialog(errorView, tag);
			if(loadingBar.getVisibility()==View.VISIBLE)
				loadingBar.setVisibility(View.GONE);
		}


		@Override
		public void onWSError(String errorView, String tag) {
			showErrorDialog(errorView, tag);
			if(loadingBar.getVisibility()==View.VISIBLE)
				loadingBar.setVisibility(View.GONE);
		}
		
		
	}
	
	/**
	 * Maps each key of the reply's results object, or of the top-level object when there is no
	 * results key, to its object value. Any failure is only printed and the map built so far is
	 * returned, so a value that is not an object ends the loop and drops the keys after it.
	 */
	public static HashMap<String, JSONObject> getHashMapFromJSONObj(String json){
		HashMap<String, JSONObject> pairs = null;
		try { 
			  pairs = new HashMap<String, JSONObject>(); 
			  
			  // Parse the string 
			  JSONObject jObject = new JSONObject(json);
			  if(jObject.has("results"))
				  jObject = jObject.getJSONObject("results");
			  @SuppressWarnings("unchecked")
			  // Get all keys 
			  Iterator<String> keys = jObject.keys(); 
			  
			  while( keys.hasNext() ){ 
				  // Loop through all keys 
				  String key = (String)keys.next(); 
			  
				  // Get the value for the current key 
				  JSONObject value = (JSONObject)jObject.getJSONObject(key);
				  
				  // Add to HashMap 
				  pairs.put(key, value); 
			  } 
		} catch (Exception e) { 
			  e.printStackTrace(); 
		} 
		return pairs; 
	}
	
	/**
	 * Keeps the date clear button and tick in step with the text. While the keyboard is up, it
	 * filters the date list by the typed text and shows the panel when entries remain.
	 */
	private class DateTextWatcher implements TextWatcher{

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			if(s.length() > 0){
				btnCrossDate.setVisibility(View.VISIBLE);
				imgDateCorrect.setVisibility(View.GONE);
			}else{
				imgDateCorrect.setVisibility(View.GONE);
				btnCrossDate.setVisibility(View.GONE);
				
				//Stop calling suggestion list API
				if(loadingBar.getVisibility()==View.VISIBLE)
					loadingBar.setVisibility(View.GONE);
			}
		}

		@Override
		public void afterTextChanged(Editable s) {
			if(iskeyboardShowing){
				if(dateSearchAdapter!=null){
					Log.d("TripSearchDebug", "Date text watcher "+s.toString());
					dateSearchAdapter.getFilter().filter(s.toString());
					if(dateSearchAdapter.getCount()>0){
						layoutDateSuggestion.setVisibility(View.VISIBLE);
					}else{
						layoutDateSuggestion.setVisibility(View.GONE);
					}
				}			
			}
			// Empty text always hides the date list, even when the keyboard is down.
			if(s.toString().length() == 0){
				layoutDateSuggestion.setVisibility(View.GONE);
			}
			
		}
		
	}
	
	/**
	 * Keeps the flight clear button and tick in step with the text, and schedules the suggestion
	 * search while the keyboard is up.
	 */
	private class FlightSearchTextWatcher implements TextWatcher{

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			if(s.length() > 0){
				btnCross.setVisibility(View.VISIBLE);
				imgFlightCorrect.setVisibility(View.GONE);
			}else{
				btnCross.setVisibility(View.GONE);
				
				//Stop calling suggestion list API
				if(loadingBar.getVisibility()==View.VISIBLE)
					loadingBar.setVisibility(View.GONE);
			}
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Each keystroke cancels the pending search and posts a new one 500 ms later, so
			// typing "AB12" quickly sends one request. The runnable reads the live Editable when
			// it fires, so it searches the text the field holds at that moment.
			if(iskeyboardShowing){
				handler.removeCallbacks(workRunnable);
				// Debounce: query suggestions only after typing pauses
				workRunnable = new Runnable() {
					public void run() {
						// Blank or whitespace-only text sends nothing. When there is no
						// connection, the helper shows its alert and the search is skipped.
						if(s.toString().trim().length()==0) return;
						if(!Helpers.checkConnectionAndShowAlert(getActivity())){
						      return;
						   }
						loadingBar.setVisibility(View.VISIBLE);
						callSeggestionList(s.toString());
					}
				};
				handler.postDelayed(workRunnable, 500);
			}else{
				//Stop calling suggestion list API
				handler.removeCallbacks(workRunnable);
			}
			
			
			// Resetting inputText makes the tag of any reply still in flight stop matching, so
			// that reply is ignored.
			if(s.toString().length() == 0){
				inputText = "";
				if(loadingBar.getVisibility()==View.VISIBLE)
					loadingBar.setVisibility(View.GONE);
			}
			
		}
		
		/**
		 * Stores the query before sending so the reply tag can match. The tag keeps the untrimmed
		 * text while the request sends the trimmed, URL-encoded text; for example, "AB1 " gives
		 * tag search-all-flight/#AB1 and query AB1. A new search invalidates the earlier
		 * selection, so the date and flight data are cleared.
		 */
		private final void callSeggestionList(String text){
			inputText = text;
			WSHelper hel = new WSHelper("search-all-flight/#"+inputText);
			hel.getSearchAllFlight(impl, false, Helpers.encodedURL(text.trim()));
			
			edDateOfFlight.getText().clear();
			ClearFlightData();
		}
	}
	
	/**
	 * Keeps the exact list the adapter displays so a tapped index resolves to the same entry.
	 */
	private class OnItemClickListener implements AdapterView.OnItemClickListener{
        ArrayList<JSONObject> list;
		
		OnItemClickListener(ArrayList<JSONObject> array){
			list = array;
		}
		
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
			InputMethodManager in = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
    		in.hideSoftInputFromWindow(txtFlightNoOrCity.getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
			JSONObject jObj = list.get(index);
			LoadDataForSearchedFlight(jObj);
		}
		
	}
	
	/**
	 * Reads the adapter's current, possibly filtered, items so the index matches the tapped row.
	 * It writes the date into the field and stores it as yyyy-MM-dd, closes the keyboard and
	 * panel, then runs the detail lookup.
	 */
	private class OnItemClickDateListener implements AdapterView.OnItemClickListener{
        ArrayList<String> list = new ArrayList<String>();
		
		OnItemClickDateListener(){
			
		}
		
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
			InputMethodManager in = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
    		in.hideSoftInputFromWindow(txtFlightNoOrCity.getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
			list = dateSearchAdapter.getMenuItems();
			String str = list.get(index);
			edDateOfFlight.setText(str);
			DATE_OF_FLIGHT = Helpers.phyoFormateDateFromstring("dd MMMM yyyy", "yyyy-MM-dd", edDateOfFlight.getText().toString());
			edDateOfFlight.clearFocus();
			layoutMyTrip.requestFocus();
			Log.d("TripSearchDebug", "clearFocus");
			hideKeyboard(edDateOfFlight);
			layoutDateSuggestion.setVisibility(View.GONE);
			layoutToScroll.setVisibility(View.GONE);
			lblMyTrip.setVisibility(View.VISIBLE);
			GetFlightDetailAndGotoDetail();
		}
		
	}
	
	/**
	 * Opens a dialog listing the current formattedDateArray. Choosing an entry writes it into the
	 * date field, which fires DateTextWatcher; Cancel only dismisses. Any failure while building
	 * the dialog is printed.
	 */
	private class DateChoose implements View.OnClickListener
	{
		
		private String[] dates;
		private String[] formattedStr;
		
		public DateChoose(String[] dates, String[] formattedStr){
			this.dates = dates;
			this.formattedStr = formattedStr;
		}
		@Override
		public void onClick(View v) {
			hideKeyboard(v);
			try
			{
		    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle(getResources().getString(R.string.PleaseSelect)).setItems(formattedDateArray, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                	edDateOfFlight.setText(formattedDateArray[which]);
                }
            }).setNegativeButton(R.string.cancel_button, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.create().show();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	
	}
}
