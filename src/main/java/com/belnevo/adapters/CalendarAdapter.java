/*
 * Shows saved flight events as calendar rows, each with a date, a route and a flight number, and
 * opens a flight detail screen when a row is tapped. Rows come from the FlightModel list passed to
 * the constructor. Each route has the fixed code "SIN" at one end: flow "1" puts it as the
 * destination and any other flow as the origin. A tap asks WSHelper for the flight's details, and
 * WSListenerImpl then either replaces root_layout with a FlightDetailFragment carrying the
 * response or shows a general error dialog.
 */
package com.belnevo.adapters;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.belnevo.R;
import com.belnevo.fragments.FlightDetailFragment;
import com.belnevo.helpers.FlightHelper;
import com.belnevo.helpers.Helpers;
import com.belnevo.helpers.Prefs;
import com.belnevo.model.FlightModel;
import com.belnevo.wshelper.WSHelper;
import com.belnevo.wshelper.WSListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

import me.everything.providers.android.calendar.Event;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

public class CalendarAdapter extends RecyclerView.Adapter<CalendarAdapter.ViewHolder> {

    private static final String TAG = "Calendar Adapter";
    Context mContext;
    FlightHelper mFlightHelper;
    private String flow;
    private FragmentManager fragmentManager;
    /**
     * Formats hours and minutes as four digits in GMT+8, the zone set in the constructor; for
     * example, an instant at 01:30 UTC becomes "0930".
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("HHmm");
    /**
     * Maps a flight number with its whitespace removed to "origin,destination"; for example, "SQ
     * 123" with flow "1" and origin "BKK" gives key "SQ123" and value "BKK,SIN".
     */
    private HashMap<String, String> mapCityCode = new HashMap<>();
    /**
     * Overwritten for each saved event, so after getCityCode these hold the last event's pair.
     */
    private String depCity = "";
    private String arrCity = "";
    private ArrayList<FlightModel> arrSavedEventFlights;

    public CalendarAdapter(Context context, List<Event> events, FragmentManager fragmentManager, ArrayList<FlightModel> arrSavedfFlights) {
        mContext = context;
        mFlightHelper = new FlightHelper(mContext);
        this.fragmentManager = fragmentManager;
        // Set before any formatting so output is in GMT+8 whatever the device's zone.
        sdf.setTimeZone(TimeZone.getTimeZone("GMT+8"));

        this.arrSavedEventFlights = arrSavedfFlights;

        // Runs once, at construction, so saved events that change in Prefs later are not reflected
        // in mapCityCode.
        getCityCode();
    }

    private void getCityCode() {


        String savedFlightEventsJsonArrayString = Prefs.getFlightEvent();
        try {
            // A JSONException is caught below, leaving mapCityCode with only the entries added
            // before the failure.
            JSONArray jsonArray = new JSONArray(savedFlightEventsJsonArrayString);
            GsonBuilder gsonb = new GsonBuilder();

            Gson gson = gsonb.create();
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonobject = jsonArray.getJSONObject(i);
                String jsonString = jsonobject.toString();

                FlightModel tempFlight = gson.fromJson(jsonString, FlightModel.class);
                // \\s+ strips every run of whitespace, so "SQ 123" and "SQ123" give the same key.
                String flightNumber = tempFlight.getEventFlightNo().replaceAll("\\s+","");
                // Flow "1" takes the origin from the event and uses SIN as the arrival end; any
                // other flow uses SIN as the departure end and takes the event's destination.
                if (tempFlight.getFlow().equals("1")) {
                    depCity = tempFlight.getOrigin();
                    arrCity = "SIN";
                    mapCityCode.put(flightNumber, depCity + "," + arrCity);
                } else {
                    depCity = "SIN";
                    arrCity = tempFlight.getDestination();
                    mapCityCode.put(flightNumber, depCity + "," + arrCity);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.cell_calendar, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull CalendarAdapter.ViewHolder holder, final int position) {
        final FlightModel flightModel = arrSavedEventFlights.get(position);

        Timber.d("Alex : calender event flight object >> " + flightModel.toString());

        // Turns the yyyy-MM-dd scheduled date into the day of the month above the abbreviated
        // month name, on two lines.
        holder.date.setText(Helpers.formateDateFromstring("yyyy-MM-dd", "dd\nMMM", flightModel.scheduledDate));

        String flightNo = flightModel.getFlightno();
        // flow is one field shared by all rows and is overwritten on each bind and each tap, so it
        // holds only the latest row's value.
        flow = flightModel.getFlow();
        String destCityCode;
        String origCityCode;
        if (flow.equals("1")) {
            origCityCode = flightModel.getOrigin();
            destCityCode = "SIN";
        } else {
            origCityCode = "SIN";
            destCityCode = flightModel.getDestination();
        }
        // For example, flow "1" with origin "BKK" shows "BKK-SIN", while flow "2" with destination
        // "HKG" shows "SIN-HKG".
        String sinOriginCity = origCityCode + "-" + destCityCode;

        holder.cityCode.setText(sinOriginCity);
        holder.flightNo.setText(flightNo);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                flow = flightModel.getFlow();
                String flightno = flightModel.getFlightno();

                // retrieve city airport.
                String cityAirport = flow.equals("1") ? flightModel.getOrigin() :flightModel.getDestination();

                // A new WSHelper and a new listener are made for every tap; the listener keeps
                // mContext for the error dialog.
                WSHelper helper = new WSHelper("GETFLIGHTDETAIL");
                helper.getFlightDetail(new WSListenerImpl(mContext), flightModel.getFlightno(), flightModel.getFlow(), flightModel.getScheduledDate(), flightModel.getScheduledTime(),
                        cityAirport, true);
            }
        });
    }

    @Override
    public int getItemCount() {
        return arrSavedEventFlights.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        TextView date;
        TextView cityCode;
        TextView flightNo;


        public ViewHolder(View itemView) {
            super(itemView);
            date = itemView.findViewById(R.id.calendar_date);
            cityCode = itemView.findViewById(R.id.calendar_city_code);
            flightNo = itemView.findViewById(R.id.calendar_flight_no);
        }
    }

    public class WSListenerImpl extends WSListener {
        public WSListenerImpl(Context context) {
            super(context);
        }

        @Override
        public void onFlightDetailReceived(String data) {
            super.onFlightDetailReceived(data);

            // The raw response string is passed as the "FlightData" argument for the fragment to
            // read.
            FlightDetailFragment fragment = new FlightDetailFragment();
            Bundle b = new Bundle();
            b.putString("FlightData", data);
            fragment.setArguments(b);
            FragmentTransaction ft = fragmentManager.beginTransaction();
            ft.replace(R.id.root_layout, fragment);
            // Adding the transaction to the back stack under TAG lets Back return to the calendar
            // list.
            ft.addToBackStack(TAG);
            ft.commit();
        }

        @Override
        public void onWSError(String code, String msg) {
            super.onWSError(code, msg);
            // mContext must be an Activity here, since it is cast to one to show the dialog.
            Helpers.showErrorAlertDialogWithGeneralMsg((Activity) mContext);

        }
    }
}
