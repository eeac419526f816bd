/*
 * Lets a passenger add a flight leaving SIN by scanning a boarding pass, or opens a separate
 * transit screen. Tapping the departing option first fetches a maintenance message, whose reply
 * starts the scanner with request 101. The scanned text returns through onActivityResult, and
 * generateFlightInfo cuts it into route, flight number and day of year, then asks the server for
 * flight details. The listener stores smart alerts and asks the server to register the flight, and
 * the registration reply opens the summary page. If a scan cannot be used, the error dialog lets
 * the user type a flight number, and that search reply goes through the same alert and
 * registration steps, with fields such as flow, fdFlightno, fdSchedule, status and isManual filled
 * by one step and read by the next.
 */
package com.evveria.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.adobe.mobile.Analytics;
import com.galterio.cagapp.R;
import com.evveria.activities.Main;
import com.evveria.activities.ScannerViewActivity;
import com.evveria.fcmservices.MyFirebaseInstanceIdService;
import com.belnevo.helpers.FlurryHelper;
import com.evveria.helpers.Helpers;
import com.evveria.helpers.Prefs;
import com.evveria.helpers.SmartAlertDataHndler;
import com.evveria.wshelper.WSHelper;
import com.evveria.wshelper.WSListener;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ScanBoardingPassFragment extends RootFragment {

	private LinearLayout layoutDeparting, layoutTransit;
	private ImageView imgDeparting, imgTransiting;
	private FragmentActivity activity;
	private ScanTransitFragment transitFragment;
	/**
	 * impl is the listener handed to each web-service request, and it is recreated before most new
	 * requests instead of being reused.
	 */
	private WSListenerImpl impl,impl2;
	private boolean flightingadding=false;
	/**
	 * Set by addFlightToTrackingList: true for the typed-flight path and false for the scanned
	 * path; sentFlurryEvent uses it to pick the event name.
	 */
	private boolean isManual = false;
	/**
	 * Read once in onCreateView and sent with each flight registration.
	 */
	private String device_id;
	SharedPreferences prefs;
	/**
	 * These three are filled by the flight-detail or flight-list reply and read later by
	 * onMyAddedFlightList to build the summary page.
	 */
	private String flightData = "";
	private String resultTerminal = "";
	private String resultIty = "";
	private SmartAlertDataHndler smartalerthandler;

	/**
	 * Holds the last status string from the server; addFlightToTrackingList reads it to decide
	 * whether to register the flight.
	 */
	private String status = "";

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_scanboardingpass, container, false);
		prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
		device_id = MyFirebaseInstanceIdService.getRegisteredToken();
		smartalerthandler= new SmartAlertDataHndler(getActivity());

		Helpers.checkConnectionAndShowAlert(getActivity());
		addWidgets(view);
		activity =getActivity();

		return view;
	}

	private void addWidgets(View view){

		TextView lblTopbar = (TextView)view.findViewById(R.id.lblTopbar);
		lblTopbar.setText(R.string.ScanBoardingPass);
		layoutDeparting=(LinearLayout)view.findViewById(R.id.layoutDepartingPassenger);
		layoutTransit=(LinearLayout)view.findViewById(R.id.layoutTransitPassenger);
		imgDeparting= (ImageView)view.findViewById(R.id.imgDeparting);
		imgTransiting= (ImageView)view.findViewById(R.id.imgTransiting);

		imgDeparting.setColorFilter(getResources().getColor(R.color.orange_color));
		imgDeparting.setImageResource(R.drawable.i_flightnumber);
		imgTransiting.setColorFilter(getResources().getColor(R.color.orange_color));
		imgTransiting.setImageResource(R.drawable.i_transferlounge);
		layoutDeparting.setOnClickListener(new OnDepartingPassengerScan());
		layoutTransit.setOnClickListener(new OnTransitPassengerScan());

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Only an OK result for request 101 is handled; any other result is dropped without a
		// message.
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == 101) {
				Bundle extras = data.getExtras();
				Bundle imageBundle = new Bundle();
				if (extras.containsKey("SCAN_TYPE")) {
					// DEPT results are parsed here. Any other scan type goes to the transit
					// fragment, which is only assigned in OnTransitPassengerScan, so that screen
					// must have been opened first.
					if (extras.getString("SCAN_TYPE", "").equals("DEPT")) {
						if (extras.containsKey("FLIGHT_MSG"))
							generateFlightInfo(extras.getString("FLIGHT_MSG"));

					} else {
						transitFragment.onActivityResult(requestCode, resultCode, data);
					}
				}
			}
		}
	}

	/**
	 * Route text, flow code, flight number and schedule date for the current flight.
	 * generateFlightInfo or the flight-list reply sets them, and the summary page and the tracking
	 * request read them.
	 */
	String fdtoShare;
	String flow;
	String fdFlightno;
	String fdSchedule;

	/**
	 * Cuts the scanned message at fixed character positions: 30–33 and 33–36 hold two airport
	 * codes, 36–39 the carrier, 39–44 the flight number and 44–47 a day of year.
	 */
	private void generateFlightInfo(String msg) {

		try {
			String fdto = msg.substring(30, 33);
			String fdfrom = msg.substring(33, 36);
			String fdCarrier = msg.substring(36, 39);

			// Characters 33–36 are treated as where the flight goes. SIN there means an arriving
			// flight (flow "1"), which is rejected below. For example, ABC at 33–36 gives flow "2"
			// and fdtoShare "SIN > ABC".
			if (fdfrom.equals("SIN")) {
				flow = "1";
				fdtoShare = fdto+" > SIN";
			} else {
				flow = "2";
				fdtoShare = "SIN > "+fdfrom;
			}

			// Padding is trimmed from both parts, so carrier "XY " and number "0123 " give
			// "XY0123".
			fdFlightno = fdCarrier.trim()+msg.substring(39, 44).trim();
			String fday = msg.substring(44, 47);

			// day of year from the boarding pass, in the current year
			Calendar mycalendar = new GregorianCalendar();
			// GregorianCalendar is lenient by default, so an out-of-range day rolls over instead
			// of failing. For example, "032" becomes 1 February of the current year, while 366 in
			// a non-leap year lands on 1 January of the next year. If that date is out of range,
			// the previous and next years are tried.
			mycalendar.set(Calendar.DAY_OF_YEAR, Integer.parseInt(fday));

			// The current-year date is tried first. The loop then tries the previous year and,
			// only if that also fails, the next year, stopping at the first date
			// Helpers.isTodayTomorrowYesterdayCheck accepts. For example, day "365" scanned on 1
			// January, after a non-leap year, gives 31 December of this year and then 31 December
			// of last year. If no date passes, the next-year date is kept.
			String currentYear = new SimpleDateFormat("yyyy-MM-dd").format(mycalendar.getTime());
			for (int yearOffset = -1; yearOffset <= 1 && !Helpers.isTodayTomorrowYesterdayCheck(currentYear); yearOffset += 2) {
				Calendar other = new GregorianCalendar();
				other.add(Calendar.YEAR, yearOffset);
				other.set(Calendar.DAY_OF_YEAR, Integer.parseInt(fday));
				currentYear = new SimpleDateFormat("yyyy-MM-dd").format(other.getTime());
			}

			fdSchedule = currentYear;

			impl = new WSListenerImpl(getActivity());
			impl2 = new WSListenerImpl(getActivity());

			Log.d("ScanBoardingPass", "check range >> "+Helpers.isTodayTomorrowYesterdayCheck(fdSchedule));

			// A date that is still out of range gets the same dialog as a landed or cancelled
			// flight.
			if (!Helpers.isTodayTomorrowYesterdayCheck(fdSchedule)){
				showLandedDialog();
				return;
			}

			// throw error, prompt to scan again
			if (flow.equals("1")) {
				Log.d("ScanBoardingPass", ">>> generateFlightInfo arrival flight error");
				showErrorDialog();
			}else {
					// A flight number and date already in the local store end with the
					// already-added dialog; otherwise the detail reply arrives in
					// WSListenerImpl.onFlightDetailReceived.
					if(new SmartAlertDataHndler(getActivity()).isInDataBase(fdFlightno,fdSchedule)) {
					showFlightAddedDialog();
				}else{
					new WSHelper("SCANFLIGHTDETAIL").getFlightDetail(impl, fdFlightno,flow, fdSchedule,true);
				}
			}
		} catch (Exception e) {
			Log.d("ScanBoardingPass", ">>> generateFlightInfo error");
			showErrorDialog();
		}


	}

	/**
	 * Opens the scanner only once the maintenance message arrives. The status and the raw message
	 * are saved to Prefs, a progress dialog is kept in Main.scanDialog, and the scanner is started
	 * from the activity with request 101 and SCAN_TYPE DEPT. If the reply is not JSON or has no
	 * integer status, the exception is only logged and no scanner opens.
	 */
	private class MaintenanceMsgListener extends WSListener {
		public MaintenanceMsgListener(Context context) {
			super(context);
		}

		@Override
		public void onGetMaintenanceMsgFlight(String cmp_maintenancesMsg) {
			super.onGetMaintenanceMsgFlight(cmp_maintenancesMsg);
			try {
				JSONObject object = new JSONObject(cmp_maintenancesMsg);
				Prefs.setFlightMaintenanceStatus(object.getInt("status"));
				Prefs.setFlightMaintenanceMsg(cmp_maintenancesMsg);
				Main.scanDialog = ProgressDialog.show(getActivity(), "", getActivity().getString(R.string.pleasewait));
				Intent intent = new Intent(getActivity(), ScannerViewActivity.class);
				intent.putExtra("SCAN_TYPE", "DEPT");
				getActivity().startActivityForResult(intent, 101);
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
	}

	public class WSListenerImpl2 extends WSListener {

		public WSListenerImpl2(Context context) {
			super(context);
		}
	}

	/**
	 * The parameter shadows the status field and only sets success to "1" or "0". The event name
	 * follows isManual as the last addFlightToTrackingList call left it; it starts false.
	 */
	private void sentFlurryEvent(boolean status) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("flightno", fdFlightno);
		params.put("flow", flow);
		params.put("success", status ? "1" : "0");
		if(isManual)
			FlurryHelper.sendFlurryEvent("Boarding Pass Scan Departing manual entry", params);
		else
			FlurryHelper.sendFlurryEvent("Boarding Pass Scan Departing scan", params);
	}
	
    private class OnDepartingPassengerScan implements View.OnClickListener
	{
		@Override
		public void onClick(View arg0)
		{
			if (!Helpers.checkConnection(getActivity()))
				return;
			else
			{
				// At or above the limit only a dialog is shown, and the analytics action below is
				// sent either way.
				if (MyFlightMainFragment.FLIGHT_COUNT>=MyFlightMainFragment.FLIGHT_MAX_COUNT){
					showRemoveFlightDialog(getActivity(),local.getNameLocalized("My Flights already "+MyFlightMainFragment.FLIGHT_MAX_COUNT+" flights."), getString(R.string.ScanningError));
				}else{
					// The scanner is launched from MaintenanceMsgListener once this request
					// answers.
					MaintenanceMsgListener maintenanceListener = new MaintenanceMsgListener(getActivity());
					WSHelper helper = new WSHelper("Check Maintenacne");
					helper.getMaintenanceMsgForFlight(maintenanceListener);

				}



				HashMap<String, Object> extraData = new HashMap<String, Object>();
				extraData.put("s.evar24",  "Scan Departing Board Pass");
				extraData.put("s.props24", "Scan Departing Board Pass");
				Analytics.trackAction("s.event34", extraData);
			}

		}
	}

    /**
     * Handles the replies to the flight-detail, flight-list and add-flight requests. It shares
     * results with the fragment through its fields, and each successful reply starts the next
     * request.
     */
    private class WSListenerImpl extends WSListener {

		public WSListenerImpl(Context context) {
			super(context);
		}
		@Override
		public void onWSError(String type, String result,
				String errorMessage, String errorDetails) {
			super.onWSError(type, result, errorMessage, errorDetails);
		}

		/**
		 * A two-argument error counts as a failed add for analytics and shows the detail text from
		 * the server.
		 */
		@Override
		public void onWSError(String type, String result) {
			super.onWSError(type, result);
			sentFlurryEvent(false);
			showAPIErrorDialog(type, result);

		}

		@Override
		public void onFlightDetailReceived(String flightDetail) {
			super.onFlightDetailReceived(flightDetail);
			// The raw reply is kept so the summary page can show it later.
			flightData = flightDetail;

			try {
				JSONObject JobJ = new JSONObject(flightDetail);
				status =JobJ.get("status").toString();
				String terminal="terminal "+JobJ.get("display_terminal").toString();
				// The server's flight number replaces the one built from the scan.
				fdFlightno = JobJ.getString("flightno");
				resultTerminal = terminal;

				// Landed, departed or cancelled flights, in any letter case, stop here with no
				// alert stored and no registration.
				if (status.equalsIgnoreCase("landed") || status.equalsIgnoreCase("departed") || status.equalsIgnoreCase("Cancelled")){
					showLandedDialog();
					return;
				}
				else {
					String displayDateTime=JobJ.get("display_date").toString() +" "+ JobJ.get("display_time").toString();
					String itamessage=Main.setItineraryAlert(displayDateTime);
					resultIty = itamessage;
					// alertCount counts this flight's alerts: 2 when the terminal's promo alert is
					// new, otherwise 1, plus 1 when the itinerary message is not "no" and not yet
					// stored. For example, a new terminal and a new message give 3, while
					// Main.alertCount rises by 2.
					int alertCount=0;
					if(!new SmartAlertDataHndler(getActivity()).isPROMOInDataBase(terminal))
					{
						Main.alertCount++;
						alertCount=alertCount+2;
					}
					else
					{
						alertCount=alertCount+1;
					}
					if(!itamessage.equals("no"))
					{
						if(!smartalerthandler.isITYInDataBase(itamessage)){
							Main.alertCount++;
							alertCount=alertCount+1;
						}
					}
					String nowtime=String.valueOf(System.currentTimeMillis());
					// The stored alert holds the flight, the date, flow "2", the terminal text,
					// the itinerary message, the current time in milliseconds and the count as
					// text.
					new SmartAlertDataHndler(getActivity()).addALERT(fdFlightno, fdSchedule,"2","0","0","terminal "+JobJ.get("display_terminal").toString(),itamessage,nowtime,""+alertCount);
					Main.addFlightToPref(fdFlightno, fdSchedule,"2",1);
					Main.setAlertCount();

				}
			} catch (JSONException e) {
				e.printStackTrace();
				sentFlurryEvent(false);
				showErrorDialog();
				return;
			}

			// Tracking is attempted only after the reply parsed without a JSONException.
			impl=new WSListenerImpl(getActivity());
			addFlightToTrackingList(false);
		}

		/**
		 * Reached when registration succeeds: it counts one more flight and one more alert, stores
		 * the returned list, and opens the summary with the values kept from the detail or list
		 * reply.
		 */
		@Override
		public void onMyAddedFlightList(String flightlist) {
			super.onMyAddedFlightList(flightlist);
			sentFlurryEvent(true);
			Main.myFlightCount++;
			Log.e("alertcountbeforeadded",""+Main.alertCount);
			Main.alertCount++;
			Log.e("alertcountafteradded",""+Main.alertCount);
			Main.setAlertCount();
			Prefs.setMyFlight(flightlist);
			goToSummaryPage(flightData, resultTerminal, resultIty);
		}

		/**
		 * Reply to the typed flight-number search. Only the first result is used; an empty list or
		 * bad JSON shows the not-found dialog.
		 */
		@Override
		public void onGetFlightListReceived(String response) {
			super.onGetFlightListReceived(response);
			try {
				JSONObject jObj = new JSONObject(response);
				JSONArray arr = jObj.getJSONArray("results");
				if(arr.length()>0)
				{
					JSONObject JobJ = arr.getJSONObject(0);
					flightData = JobJ.toString();
					// A typed flight is always treated as leaving SIN, so flow is forced to "2"
					// and the route is built from the destination field.
					fdtoShare = "SIN > "+JobJ.get("destination").toString();
					flow = "2";

					status =JobJ.get("status").toString();
					fdFlightno = JobJ.get("flightno").toString();
					// The schedule date here comes from the server, not from a scan.
					fdSchedule = JobJ.get("scheduled_date").toString();
					String terminal="terminal "+JobJ.get("display_terminal").toString();
					resultTerminal = terminal;
					// Only landed or departed skip the alert step here, and no dialog is shown;
					// addFlightToTrackingList then sends nothing for those statuses.
					if(status.equalsIgnoreCase("landed") || status.equalsIgnoreCase("departed")){

					}else{
						String displayDateTime=JobJ.get("display_date").toString() +" "+ JobJ.get("display_time").toString();
						String itamessage=Main.setItineraryAlert(displayDateTime);
						resultIty = itamessage;
						int alertCount=0;
						if(!new SmartAlertDataHndler(getActivity()).isPROMOInDataBase(terminal))
						{
							Main.alertCount++;
							alertCount=alertCount+2;
						}
						else
						{
							alertCount=alertCount+1;
						}
						if(!itamessage.equals("no"))
						{
							if(!smartalerthandler.isITYInDataBase(itamessage)){
								Main.alertCount++;
								alertCount=alertCount+1;
							}
						}
						String nowtime=String.valueOf(System.currentTimeMillis());
						new SmartAlertDataHndler(getActivity()).addALERT(fdFlightno, fdSchedule,"2","0","0","terminal "+JobJ.get("display_terminal").toString(),itamessage,nowtime,""+alertCount);
						Main.addFlightToPref(fdFlightno, fdSchedule,"2",1);
						Main.setAlertCount();

					}
					impl=new WSListenerImpl(getActivity());
					// true marks this as a manual entry for the analytics event.
					addFlightToTrackingList(true);


				}
				else
				{
					showFlightNotFoundDialog2();
				}
			} catch (JSONException e) {
				e.printStackTrace();
				showFlightNotFoundDialog2();
			}
		}
	}

	/**
	 * Replaces the scan container with the flight detail page and adds it to the back stack, so
	 * Back returns here. commitAllowingStateLoss lets the commit run when this is reached from a
	 * network reply after the activity saved its state; in that case the change is left out of the
	 * saved state.
	 */
	private void goToSummaryPage(String resultJson, String terminal, String ity) {
		FlightDetailFragment newfrg = new FlightDetailFragment();
		Bundle extras = new Bundle();
		extras.putString("FLIGHTDATA", resultJson);
		extras.putString("flow", flow);
		extras.putString("flightno", fdFlightno);
		extras.putString("schedule", fdSchedule);
		extras.putString("FromWhichFlow", "Summary");
		extras.putString("terminal", terminal);
		extras.putString("ity", ity);
		extras.putString("FT", fdtoShare);
		newfrg.setArguments(extras);
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		ft.replace(R.id.scanfragment, newfrg);
		ft.addToBackStack(null);
		ft.commitAllowingStateLoss();
	}
	private class OnTransitPassengerScan implements View.OnClickListener
	{
		@Override
		public void onClick(View arg0)
		{
			if (!Helpers.checkConnection(getActivity()))
				return;
			else
			{
				if(MyFlightMainFragment.FLIGHT_COUNT == MyFlightMainFragment.FLIGHT_MAX_COUNT){
					showRemoveFlightDialog(getActivity(), local.getNameLocalized("You already added "+MyFlightMainFragment.FLIGHT_MAX_COUNT+" flights, please remove first"), local.getNameLocalized("EvveRia"));
				}
				else{
					// The reference is kept so onActivityResult can pass non-DEPT scan results on
					// to this fragment.
					transitFragment = new ScanTransitFragment();
					FragmentTransaction ft =
							getFragmentManager().beginTransaction();
					ft.replace( R.id.scanfragment,
							transitFragment);
					ft.addToBackStack(null);
					ft.commit();
				}




				// Sent whenever there is a connection, even when the flight limit blocked the
				// screen change.
				HashMap<String, Object> extraData = new HashMap<String, Object>();
				extraData.put("s.evar24", "Transiting Passenger");
				extraData.put("s.props24","Transiting Passenger");
				Analytics.trackAction("s.event35", extraData);
			}

		}
	}

	/**
	 * Shows nothing unless the context is an Activity that is not finishing, since a dialog cannot
	 * be attached to a closing window.
	 */
	public void showRemoveFlightDialog(Context remove_ctx, String remove_msg, String remove_title) {
		if (remove_ctx instanceof Activity) {
			Activity removeActivity = (Activity) remove_ctx;
			if (!removeActivity.isFinishing()) {
				AlertDialog.Builder adb = new AlertDialog.Builder(remove_ctx);
				adb.setTitle("" + remove_title);
				adb.setMessage(remove_msg);
				adb.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
					public void onClick(final DialogInterface dialog, int which) {

						dialog.dismiss();
					}
				});
				adb.create().show();
			}
		}
	}

	/**
	 * Reads the detail from the first argument, not from result. A plain string detail is shown as
	 * it is. A detail that is a JSON array leaves its last element in message, so ["a","b"] shows
	 * "b". If type is null or has no detail, message stays empty and the dialog still opens.
	 */
	private void showAPIErrorDialog(String type,String result)
	{
		String message="";
		if(type!=null){
			try {
				JSONObject j = new JSONObject(type);
				message=j.getString("detail");

				if (message!=null){
					if (message.length()>0){
						if(message.trim().startsWith("[") && message.trim().endsWith("]"))
						{
							JSONArray   array = (JSONArray) j.getJSONArray("detail");
							for(int x=0;x <array.length();x++)
							{
								message = array.get(x).toString();
							}
						}
					}
				}



			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		Helpers.showCustomErrorDialog(getActivity(), getResources().getString(R.string.EvveRia), local.getNameLocalized(message), getResources().getString(R.string.ok_button));

	}

	private void showFlightNotFoundDialog2(){
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
		alertDialog.setTitle(com.fenrelio.sdk.R.string.app_name).setMessage(local.getNameLocalized("Flight Not Found"))
				.setNegativeButton(R.string.lblOk, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.dismiss();
							}
						}
				);
		AlertDialog alert = alertDialog.create();
		alert.show();
	}

	private void showFlightAddedDialog(){
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(R.string.ScanningError).setMessage(local.getNameLocalized("This flight has already been added to My Trips."))
		.setPositiveButton(getString(R.string.OKAY).toUpperCase(), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id)
			{

				dialog.dismiss();
			}
		});
		builder.create().show();		
	}

	/**
	 * Registers the flight with the server unless status mentions landed, cancelled or departed.
	 * The reply arrives on impl in onMyAddedFlightList or onWSError, so impl must be set before
	 * this call.
	 */
	private void addFlightToTrackingList(boolean flag){
		isManual = flag;
		// These matches ignore case, as the callers do.
		if (status.toLowerCase().contains("landed") || status.toLowerCase().contains("cancelled") || status.toLowerCase().contains("departed")){

		}else{
			// With no connection the flight is not registered, and nothing here retries.
			if (Helpers.checkConnectionAndShowAlert(getActivity())) {
				new WSHelper("REgisterSCAN").addFlight(impl, device_id, fdFlightno, fdSchedule, flow, false);
			}
		}


	}

	private void showLandedDialog(){
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(com.fenrelio.sdk.R.string.app_name).setMessage(local.getNameLocalized("Flight has departed or landed or has been cancelled."))
				.setNegativeButton(R.string.lblOk, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
						return;
					}
				});
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Shown after a scan that cannot be used: Cancel closes it, and OK searches by the flight
	 * number typed into txtFlightNo.
	 */
	private void showErrorDialog(){

		final AlertDialog dialog = new AlertDialog.Builder( getActivity() ) .create();
		dialog.requestWindowFeature( Window.FEATURE_NO_TITLE );
		// Get the layout inflater
		LayoutInflater inflater = (LayoutInflater) this.getActivity().getSystemService( this.getActivity().LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate( R.layout.scan_error,null, false);

		Button btnOk = (Button) view.findViewById( R.id.btnOk );
		Button btnCancel = (Button) view.findViewById( R.id.btnCancel);
		btnCancel.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		final TextView txtFlightno = (TextView) view.findViewById(R.id.txtFlightNo);

		btnOk.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();

				WSHelper wsHelper1 = new WSHelper("GETFLIGHTAGAIN");
				impl=new WSListenerImpl(getActivity());
				// The search asks for flow "2" with the typed number, and its reply reaches
				// onGetFlightListReceived on the fresh impl.
				wsHelper1.getFlightList(impl, "2","", txtFlightno.getText().toString(), "", "1","", true);

			}
		});

		dialog.setCanceledOnTouchOutside(true);
		dialog.setView(view);
		dialog.show();

	}

	/**
	 * Sets the itinerary alert to "nodata" and shows a not-found message. The view's minimum width
	 * is 90% of the visible frame, so a frame 1080 pixels wide gives 972.
	 */
	private void showDateNotInRange(){

		final AlertDialog dialog = new AlertDialog.Builder( getActivity() ) .create();
		dialog.requestWindowFeature( Window.FEATURE_NO_TITLE );
		Main.setItineraryAlert("nodata");
		Rect displayRectangle = new Rect();
		Window window = getActivity().getWindow();
		window.getDecorView().getWindowVisibleDisplayFrame(displayRectangle);
		LayoutInflater inflater = (LayoutInflater) this.getActivity().getSystemService( this.getActivity().LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate( R.layout.flightnotfound_error, null, false);
		((TextView) view.findViewById(R.id.text)).setText(getString(R.string.ScanNotFound));
		view.setMinimumWidth((int)(displayRectangle.width() * 0.9f));

		Button btnOk = (Button) view.findViewById( R.id.btnOk );
		btnOk.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		dialog.setCanceledOnTouchOutside(true);
		dialog.setView(view);
		dialog.show();

	}

	/**
	 * Only repeats the connection check; no fields are reset.
	 */
	public void refresh() {
		Helpers.checkConnectionAndShowAlert(getActivity());
	}
}
