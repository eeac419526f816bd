/*
 * Shows a calendar on which the chosen flight's scheduled dates are marked in orange, and opens
 * the flight's details when the user taps a date. onCreateView reads the flight number, flow,
 * place and a first list of dates from the arguments. When the stored maintenance flag is 1, it
 * shows a maintenance message instead. Each month change asks the server for that month's
 * operating dates, and the reply replaces the orange marks. Each date tap requests flight detail,
 * and the reply swaps in a detail fragment on the back stack. The fields flow, flightNo and
 * DATE_OF_FLIGHT are shared between the calendar callbacks and the web-service listener.
 */
package com.evveria.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.galterio.cagapp.R;
import com.loopj.android.image.SmartImageView;
import com.evveria.decorator.ChangeSelectedDatesColorDecorator;
import com.belnevo.helpers.FlurryHelper;
import com.evveria.helpers.Helpers;
import com.evveria.helpers.LogoHelper;
import com.evveria.helpers.Prefs;
import com.evveria.wshelper.WSHelper;
import com.evveria.wshelper.WSListener;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.prolificinteractive.materialcalendarview.OnDateSelectedListener;
import com.prolificinteractive.materialcalendarview.OnMonthChangedListener;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyTripsDateChooseFragment extends RootFragment implements OnDateSelectedListener,
	OnMonthChangedListener {
	/**
	 * flow is "1" for arrival and "2" for departure, as initData reads it. DATE_OF_FLIGHT holds
	 * the last tapped date as yyyy-MM-dd, or "No Selection", and is later passed on as "schedule".
	 */
	private String flow = "", flightNo = "", DATE_OF_FLIGHT = "", place = "";
	private View rootView;
	private FragmentActivity activity;
	private MaterialCalendarView calendarView;
	/**
	 * Dates are yyyy-MM-dd strings. The list starts empty, is replaced by the caller's list from
	 * the arguments, and is replaced again by each search reply.
	 */
	private ArrayList<String> dateList;
	/**
	 * A single listener serves both the date search and the flight detail request, and writes
	 * their results back into this fragment's views.
	 */
	private WSListenerImpl impl;
	private TextView lblMyTrip, txtFlightNo, txtFlow, txtCity,
		lblFlightScheduled, lblSelecteDate, lblPleaseNote, title;
	private ImageView imgArrOrDep;
	private SmartImageView imgLogo;
	private SharedPreferences prefs;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_mytrip_datechoose,
			container, false);

		prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
		ImageView imgHeader = (ImageView) rootView.findViewById(R.id.imgHeader);
		if (isTablet) {
			imgHeader.setVisibility(View.GONE);
		}
		impl = new WSListenerImpl(getActivity());
		activity = getActivity();
		dateList = new ArrayList<String>();
		// Views must be bound here, before initData writes into them.
		AddWidgets(rootView);

		Bundle bundle = this.getArguments();
		if (bundle != null) {
			dateList = (ArrayList<String>) bundle
				.getSerializable("DateArray");
			flow = bundle.getString("flow");
			flightNo = bundle.getString("flightno");
			place = bundle.getString("place");

			Log.d("MyTripsDate", "date size >> " + dateList.size());
			Log.d("MyTripsDate", "flow >> " + flow);
			Log.d("MyTripsDate", "flightNo >> " + flightNo);
			Log.d("MyTripsDate", "place >> " + place);
			Log.d("MyTripsDate", "today date " + Prefs.getTodayDate());
		}
		// With flag 1, a different layout replaces rootView and initData never runs, so the
		// calendar gets no range, marks or listeners.
		int maintenance = Prefs.getFlightMaintenanceStatus();
		if(maintenance == 1) {
			rootView = inflater.inflate(R.layout.flight_undermaintenance, null);
			TextView txtMsg = (TextView) rootView.findViewById(R.id.txtmsg);
			String myMsg = Prefs.getFlightMaintenanceMsg();
			try {
				// The stored message is JSON with "msg" and "msg_zh", and a "zh" locale picks the
				// second. If parsing fails, the text view keeps its layout text.
				JSONObject jsonObject = new JSONObject(myMsg);
				String langCode = Prefs.getPrefs().getString("LOCAL", "en");
				if (langCode.equalsIgnoreCase("zh")) {
					txtMsg.setText(jsonObject.getString("msg_zh"));
				} else {
					txtMsg.setText(jsonObject.getString("msg"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return rootView;
		} else {
			//初始化选择的日期
			initData();
		}
		rootView.setFocusable(true);
		return rootView;
	}

	private void AddWidgets(View view) {
		title = (TextView) view.findViewById(R.id.lblTopbar);
		title.setText(getString(R.string.MyFlights));


		lblMyTrip = (TextView) view.findViewById(R.id.lblMyTrip);
		txtFlightNo = (TextView) view.findViewById(R.id.txtFlightNo);
		txtFlow = (TextView) view.findViewById(R.id.txtFlow);
		txtCity = (TextView) view.findViewById(R.id.txtCity);
		lblFlightScheduled = (TextView) view
			.findViewById(R.id.lblFlightScheduled);
		lblSelecteDate = (TextView) view.findViewById(R.id.lblSelecteDate);

		imgLogo = (SmartImageView) view.findViewById(R.id.imgLogo);
		imgArrOrDep = (ImageView) view.findViewById(R.id.imgArrOrDep);
		calendarView = (MaterialCalendarView) view.findViewById(R.id.calendarView);
		lblPleaseNote = (TextView) view.findViewById(R.id.lblPleaseNote);
	}

	private void initData() {
		lblMyTrip.setText(local.getNameLocalized("Flight selected"));
		lblPleaseNote.setText(local.getNameLocalized("*Please note that scheduled flights are subject to change at the respective airlines discretion"));
		txtFlightNo.setText(flightNo + "");
		// Any flow value other than "1" or "2" leaves the flow label, the schedule text and the
		// icon as the layout defines them.
		if (flow.equals("1")) {
			txtFlow.setText("ARR");
			lblFlightScheduled
				.setText(local.getNameLocalized("This flight is scheduled* to arrive on dates in orange"));
			lblSelecteDate.setText(local.getNameLocalized("Select Arrival Date"));
			imgArrOrDep.setImageResource(R.drawable.ic_arrival_small);
		} else if (flow.equals("2")) {
			txtFlow.setText("DEP");
			lblFlightScheduled
				.setText(local.getNameLocalized("This flight is scheduled* to depart on dates in orange"));
			lblSelecteDate.setText(local.getNameLocalized("Select Departure Date"));
			imgArrOrDep.setImageResource(R.drawable.ic_departure_small);
		}
		// place is used as a preferences key whose value is a comma-separated city pair. A missing
		// key yields "", which getCityName returns unchanged.
		txtCity.setText(getCityName(prefs.getString(place, "")));
		// The airline logo is looked up by the first two characters of the flight number, so
		// flightNo needs at least two characters.
		checkShowingFlightCompanyIconOrNot(true, imgLogo, flightNo);

		//初始化日历控件显示选中的日期橙色背景
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		ArrayList<CalendarDay> calendarDays = new ArrayList<>();
		CalendarDay day;

		// An unparsable entry is logged and skipped, so one bad string does not drop the other
		// marks.
		for (int i = 0; i < dateList.size(); i++) {
			try {
				day = CalendarDay.from(format.parse(dateList.get(i)));
				Log.d("DateDecorated", ">> " + day);
				calendarDays.add(day);
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}

		calendarView.addDecorators(new ChangeSelectedDatesColorDecorator(getActivity(), R.color.orange_color, calendarDays));

		//设置日历可日期可操作范围
		Calendar fromCalendar = Calendar.getInstance();
		Calendar toCalendar = Calendar.getInstance();
		String fromDate = "", toDate = "";
		Date date = null;
		// If today's date fails to parse, date stays null and fromCalendar keeps the current time.
		try {
			date = format.parse(Prefs.getTodayDate());
			fromCalendar.setTime(date);
			toCalendar.setTime(date);
			toCalendar.set(Calendar.DATE, fromCalendar.getActualMaximum(Calendar.DATE));

			fromDate = format.format(fromCalendar.getTime());
			toDate = format.format(toCalendar.getTime());
			Log.d("MyTripsMonth", "fromDate = " + fromDate);
			Log.d("MyTripsMonth", "toDate = " + toDate);

		} catch (ParseException e) {
			e.printStackTrace();
		}
		// The selectable range runs from today to 365 days later.
		fromCalendar.add(Calendar.DATE, 365);
		CalendarDay maxDay = CalendarDay.from(fromCalendar);

		calendarView.state().edit()
			.setMinimumDate(date)
			.commit();
		calendarView.state().edit()
			.setMaximumDate(maxDay)
			.commit();

		// Listeners are attached last, after the marks and range are in place.
		calendarView.setOnDateChangedListener(this);
		calendarView.setOnMonthChangedListener(this);
	}

	/**
	 * The reply arrives in WSListenerImpl.onSearchFlightDate, which redraws the orange marks.
	 */
	private void LoadFlightForSelectedDate(String fromDate, String toDate) {
		new WSHelper("SearchFlightDate")
			.getSearchFlightDate(impl, true, flightNo, flow, fromDate, toDate);
	}

	@Override
	public void onDateSelected(@NonNull MaterialCalendarView widget,
							   @NonNull CalendarDay date, boolean selected) {
		// The calendar's current selection is read rather than the date argument, so a deselection
		// sends "No Selection" to analytics and to the server.
		DATE_OF_FLIGHT = getSelectedDatesString();
		Log.d("MyTripsDate", "date selected >> " + DATE_OF_FLIGHT);

		HashMap<String, String> articleParams = new HashMap<String, String>();
		articleParams.put("flight no", flightNo);
		articleParams.put("flow", flow);
		articleParams.put("date", DATE_OF_FLIGHT);
		FlurryHelper.sendFlurryEvent("My Trips calendar date choose click",
			articleParams);

		// The reply arrives in onFlightDetailReceived, and failures arrive in onWSError with the
		// API name.
		new WSHelper("GETFLIGHTDETAIL")
			.getFlightDetail(impl, flightNo, flow, DATE_OF_FLIGHT, true);
	}

	/**
	 * Searches the flight dates of the month now shown in the calendar.
	 **/
	@Override
	public void onMonthChanged(MaterialCalendarView widget, CalendarDay date) {
		String fromDate = "", toDate = "";
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
		// The month is used as a java.util month index: it goes into Calendar.set and is compared
		// with Date.getMonth.
		int mDay = date.getMonth();
		Log.d("MyTripsMonth", "month changed >> " + mDay);
		Calendar c = Calendar.getInstance();
		Calendar m = Calendar.getInstance();
		try {
			Date date1 = simpleDateFormat.parse(Prefs.getTodayDate());
			c.setTime(date1);
			m.set(date.getYear(), mDay, 1);
			Log.d("MyTripsMonth", date1.getMonth() + " === " + mDay);
			// For today's month, the search starts today; for any other month, it starts on the
			// 1st. Both end on the month's last day. For example, when today is the 10th, the
			// current month is searched from the 10th, and the next month from the 1st to its end.
			if (c.get(Calendar.YEAR) == date.getYear() && date1.getMonth() == mDay) {
				m.setTime(date1);
			} else {
				m.set(Calendar.DATE, m.getActualMinimum(Calendar.DATE));
			}
			fromDate = simpleDateFormat.format(m.getTime());
			Log.d("MyTripsMonth", "fromDate = " + fromDate);
			m.set(Calendar.DATE, m.getActualMaximum(Calendar.DATE));
			toDate = simpleDateFormat.format(m.getTime());
			Log.d("MyTripsMonth", "toDate = " + toDate);
		} catch (Exception e) {
			e.printStackTrace();
		}
		LoadFlightForSelectedDate(fromDate, toDate);
	}

	private String getSelectedDatesString() {
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
		CalendarDay date = calendarView.getSelectedDate();
		if (date == null) {
			return "No Selection";
		}
		return simpleDateFormat.format(date.getDate());
	}

	/**
	 * Expects "name,name_zh" and picks the half matching the locale key. With fewer than two
	 * parts, the exception path returns the input unchanged.
	 */
	private String getCityName(String return_city_code) {
		try {
			Map<String, String> myCity = new HashMap<String, String>();
			String mCityLine = return_city_code;
			List<String> items = Arrays.asList(mCityLine.split(","));
			myCity.put("cityname", items.get(0).toString());
			myCity.put("cityname_zh", items.get(1).toString());
			return myCity.get(local.getKeyLocalized("cityname"));
		} catch (Exception e) {
			return return_city_code;
		}
	}

	/**
	 * When isFrom is false, the logo is hidden. This fragment only passes true.
	 */
	private void checkShowingFlightCompanyIconOrNot(boolean isFrom, SmartImageView imgLogo, String flightNo) {
		if (isFrom) {
			imgLogo.setVisibility(View.VISIBLE);
			LogoHelper.getInstance().loadAirlineLogo(imgLogo, flightNo.substring(0, 2));
		} else {
			imgLogo.setVisibility(View.GONE);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Callbacks write the outer fragment's fields and views, and they read flow, flightNo and
	 * DATE_OF_FLIGHT as they stand when the reply arrives.
	 */
	private class WSListenerImpl extends WSListener {

		public WSListenerImpl(Context context) {
			super(context);
		}

		@Override
		public void onFlightDetailReceived(String flightDetail) {
			super.onFlightDetailReceived(flightDetail);
			Log.d("MyTripsDate", "onFlightDetail >> " + flightDetail);
			// The detail fragment receives the raw detail JSON, the flow, the flight number and
			// the chosen date, plus a "FromMyFlight" marker.
			FlightDetailFragment fragment = new FlightDetailFragment();
			Bundle bd = new Bundle();
			bd.putString("FLIGHTDATA", flightDetail);
			bd.putString("FromMyFlight", "FromMyFlight");
			bd.putString("flow", flow);
			bd.putString("flightno", flightNo);
			bd.putString("schedule", DATE_OF_FLIGHT);

			fragment.setArguments(bd);
			FragmentTransaction trans = getFragmentManager()
				.beginTransaction();
			// Replaces the content of frmMyTripSearch. Adding to the back stack lets Back return
			// to this calendar.
			trans.replace(R.id.frmMyTripSearch, fragment);
			trans.addToBackStack(null);
			trans.commit();
		}

		@Override
		public void onSearchFlightDate(String searchFlightDate) {
			super.onSearchFlightDate(searchFlightDate);

			Log.d("MyTripsDate", "onSearchFlightDate >> " + searchFlightDate.toString());

			try {
				JSONObject jsonObject = new JSONObject(searchFlightDate);
				JSONArray jArray = jsonObject.getJSONArray("results");
				String date;
				// The reply fully replaces the earlier dates rather than adding to them.
				dateList = new ArrayList<>();
				for (int i = 0; i < jArray.length(); i++) {
					date = jArray.getString(i);
					dateList.add(date);
				}

				Log.d("MyTripsDate", "onSearchFlightDate date size >> " + dateList.size());
				SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
				ArrayList<CalendarDay> calendarDays = new ArrayList<>();
				CalendarDay day;

				for (int i = 0; i < dateList.size(); i++) {
					try {
						day = CalendarDay.from(format.parse(dateList.get(i)));
						Log.d("DateDecorated", ">> " + day);
						calendarDays.add(day);
					} catch (ParseException e) {
						e.printStackTrace();
					}
				}
				// All decorators are cleared first, so only the latest reply's dates stay orange.
				// A JSON failure leaves the earlier marks in place.
				calendarView.removeDecorators();
				calendarView.addDecorators(new ChangeSelectedDatesColorDecorator(getActivity(), R.color.orange_color, calendarDays));

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		/**
		 * Both overloads ignore the message and title and route by the error code and API name
		 * alone.
		 */
		@Override
		public void onWSError(String errorCode, String errorMesage,
							  String errorTitle, String apiName) {
			showErrorDialog(errorCode, apiName);
		}

		@Override
		public void onWSError(String errorCode, String apiName) {
			showErrorDialog(errorCode, apiName);
		}
	}

	private void showErrorDialog(String errorCode, String apiName) {
		// This name must match exactly, while GETFLIGHTDETAIL is matched ignoring case.
		if (apiName.equals("/my-flight-new/")) {
			Helpers.showErrorMessageWihBaseMsg(getActivity(), errorCode, "");
		} else if (apiName.equalsIgnoreCase("GETFLIGHTDETAIL")) {
			String detail = "";
			if (errorCode != null) {
				try {
					// errorCode carries a JSON body whose "detail" is a string or an array. For an
					// array, the loop leaves the last element; for example, ["x","Flight not
					// found."] gives "Flight not found.".
					JSONObject jsonObject = new JSONObject(errorCode);
					detail = jsonObject.getString("detail");
					if (detail != null && detail.length() > 0) {
						if (detail.trim().startsWith("[")
							&& detail.trim().endsWith("]")) {
							JSONArray jsonArray = jsonObject
								.getJSONArray("detail");
							for (int i = 0; i < jsonArray.length(); i++) {
								detail = jsonArray.get(i).toString();
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			// Only the exact text "Flight not found." gets the specific message. Anything else,
			// including "" after a parse failure, gets the general one.
			switch (detail) {
				case "Flight not found.":
					Helpers.showCustomErrorDialog(
						getActivity(),
						getResources()
							.getString(R.string.EvveRia),
						local.getNameLocalized("We have searched the info you've entered, however it is not available at the moment."),
						getResources()
							.getString(R.string.ok_button));
					break;
				default:
					Helpers.showErrorAlertDialogWithGeneralMsg(getActivity());
					break;
			}
		}  else {
			// Any other API name gets the general error dialog.
			Helpers.showErrorAlertDialogWithGeneralMsg(getActivity());
		}
	}
}
