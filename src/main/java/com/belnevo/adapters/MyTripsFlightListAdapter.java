/*
 * Shows the user's saved flights as a RecyclerView list and opens a flight's detail screen when a
 * row is tapped. setFlightList swaps in the data, and onBindViewHolder fills each ItemViewHolder
 * with the route, airline logo, date, scheduled time, status and transit stop. Each row's click
 * listener asks WSHelper for that flight's detail. The reply reaches WSListenerImpl, which either
 * places a FlightDetailFragment holding the raw JSON into R.id.frameLayout through the
 * FragmentManager given to the constructor, or shows a general error dialog. The route codes are
 * adapter fields that every bind rewrites, so they hold the values of the row bound last.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.belnevo.R;
import com.belnevo.fragments.FlightDetailFragment;
import com.belnevo.helpers.FlightHelper;
import com.belnevo.helpers.FlurryHelper;
import com.belnevo.helpers.Helpers;
import com.belnevo.helpers.LocalizationHelper;
import com.belnevo.helpers.LogoHelper;
import com.belnevo.model.FlightModel;
import com.belnevo.wshelper.WSHelper;
import com.belnevo.wshelper.WSListener;
import com.loopj.android.image.SmartImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import timber.log.Timber;

public class MyTripsFlightListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final String TAG = "MyTripsFragment";
    private Activity mContext;
    /**
     * Starts as an empty list, so getItemCount is zero until setFlightList is called.
     */
    private ArrayList<FlightModel> mFlightList;
    private String fromCityCode = "", toCityCode = "", transitCityCode = "";
    private LocalizationHelper local;
    String mStatus = "Estimated";
    String mStatus_en = "Estimated";


    /**
     * Keeps the caller's list itself, not a copy, and redraws every row. Later edits to that list
     * only appear after another notify call.
     */
    public void setFlightList(ArrayList<FlightModel> flightList) {
        this.mFlightList = flightList;
        notifyDataSetChanged();
    }

    private FlightHelper flightHelper;
    private FragmentManager fragmentManager;

    /**
     * Builds the FlightHelper and LocalizationHelper once from the activity. The fragment manager
     * is kept so that WSListenerImpl can show the detail screen.
     */
    public MyTripsFlightListAdapter(Activity context, FragmentManager _fragmentManager) {
        mFlightList = new ArrayList<>();
        mContext = context;
        flightHelper = new FlightHelper(mContext);
        fragmentManager = _fragmentManager;
        local = new LocalizationHelper(context);

    }

    /**
     * Returns the position itself, so each row has its own view type and RecyclerView only reuses
     * a holder for the same position. onCreateViewHolder ignores the type and always inflates the
     * same layout.
     */
    @Override
    public int getItemViewType(int position) {

        switch (position) {

            default:
                return position;

        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View v;
        RecyclerView.ViewHolder vh = null;
        LayoutInflater inflater = LayoutInflater.from(mContext);
        // Passing the parent with false gives the row the parent's layout params without attaching
        // it; RecyclerView attaches the row itself.
        v = inflater.inflate(R.layout.mytrip_flightlist_item, parent, false);// Flight list item layout
        vh = new ItemViewHolder(v);

        return vh;
    }


    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {

        ItemViewHolder itemHolder = (ItemViewHolder) holder;
        final FlightModel flight = mFlightList.get(position);
        // Flow must be numeric, or NumberFormatException is thrown before any view is set. Flow 1
        // shows origin to SIN, and flow 2 shows SIN to destination.
        int flow = Integer.parseInt(flight.getFlow());
        if (flow == 1) {
            fromCityCode = flight.getOrigin();
            toCityCode = "SIN";
        }

        if (flow == 2) {
            fromCityCode = "SIN";
            toCityCode = flight.getDestination();
        }

        // The logo key is the first two characters of the flight number plus "_s", for example
        // "AB123" gives "AB_s". A flight number shorter than two characters throws here.
        LogoHelper.getInstance().loadAirlineLogo(itemHolder.airlineLogo, flight.getFlightno().substring(0, 2) + "_s");

        itemHolder.fromCity.setText(fromCityCode);
        flightHelper.setTextCityName(itemHolder.fromCityName, flightHelper.getCityName(fromCityCode));

        itemHolder.toCity.setText(toCityCode);
        flightHelper.setTextCityName(itemHolder.toCityName, flightHelper.getCityName(toCityCode));

        String ScheduledTime = "";
        try {
            ScheduledTime = flight.getScheduledTime();
            // Turns an HHmm time into HH:mm, for example "0930" gives "09:30". If the value is
            // shorter than four characters, the exception is swallowed and the raw value from the
            // previous line is kept.
            ScheduledTime = ScheduledTime.substring(0, 2)
                    + ":"
                    + ScheduledTime.substring(2, 4);

        } catch (Exception e) {

        }

        itemHolder.scheduled_time.setText(ScheduledTime);

        try {
            if (!local.isEnglish()) {
                // The input is parsed with the pattern yyy-MM-dd. Non-English uses a
                // Chinese-locale weekday with year, month and day markers, and English uses
                // weekday, day, short month and year. Both results are upper-cased, and any
                // failure logs the error and blanks the date.
                String strDateFormate = Helpers.formateDateFromStringLocale("yyy-MM-dd", "EEEE, yyyy年 M月 d日",  flight.getDisplayDate(), Locale.CHINESE);
                itemHolder.tvDate.setText(strDateFormate.toUpperCase());
            } else {
                String strDateFormateEn = Helpers.formateDateFromStringLocale("yyy-MM-dd", "EEEE, dd MMM yyyy",  flight.getDisplayDate(), Locale.ENGLISH);
                itemHolder.tvDate.setText(strDateFormateEn.toUpperCase());
            }
        } catch (Exception e) {
            Timber.e(e, "Could not format display date");
            itemHolder.tvDate.setText("");
        }

        Helpers.timeConverter(flight.getDisplayDate(), local.getLocal());

        try {
            // An empty status and Delayed both compare the formatted scheduled time with the
            // display time. Equal times mean nothing changed, so the status is left blank.
            // Otherwise the row shows a label plus the display time.
            if (flight.getStatus().toString().equalsIgnoreCase("")) {
                if (ScheduledTime.equals(flight.getDisplayTime())) {
                    itemHolder.status.setText("");
                } else {
                    itemHolder.status.setTextColor(FlightHelper.getFlightStatusColor("Estimated"));
                    // With no status from the data, the localized word Estimated is shown in the
                    // Estimated colour.
                    itemHolder.status.setText(String.format("%s %s", local.getNameLocalized("Estimated"), flight.getDisplayTime()));
                }
            } else if (flight.getStatus_en().equalsIgnoreCase("Delayed")) {

                if (ScheduledTime.equals(flight.getDisplayTime())) {
                    itemHolder.status.setText("");
                } else {
                    itemHolder.status.setTextColor(FlightHelper.getFlightStatusColor(flight.getStatus_en()));
                    itemHolder.status.setText(String.format("%s %s", flight.getStatus(), flight.getDisplayTime()));
                }

            } else if (flight.getStatus_en().equalsIgnoreCase("Cancelled")) {
                itemHolder.status.setTextColor(FlightHelper.getFlightStatusColor(flight.getStatus_en()));
                itemHolder.status.setText(flight.getStatus());
            } else {
                itemHolder.status.setTextColor(FlightHelper.getFlightStatusColor(flight.getStatus_en()));
                itemHolder.status.setText(String.format("%s %s", flight.getStatus(), flight.getDisplayTime()));
                // For flow 2 rows, any other status drops the time unless it is Re-timed.
                if (flight.getFlow().equalsIgnoreCase("2")) {
                    if (!flight.getStatus_en().equalsIgnoreCase("Re-timed")) {
                        itemHolder.status.setText(flight.getStatus());
                    }
                }
            }
        } catch (Exception e) {
            // Any exception in the status logic, such as a null status field, leaves the status
            // blank.
            itemHolder.status.setText("");
        }

        itemHolder.flightNo.setText(flight.getFlightno());
        // Code-share flight numbers from getSlaves are shown through the row's flipper and
        // splitter views.
        flightHelper.showCodeShareFlipper(flight.getSlaves(), itemHolder.viewFlipper, itemHolder.spliter);

        transitCityCode = flight.getTransit1();
        // getTransit1 must not be null, since isEmpty would throw. An empty value means a direct
        // flight. Both branches set all four visibilities so a reused holder keeps nothing from an
        // earlier binding.
        if (transitCityCode.isEmpty()) {
            itemHolder.directFlightImage.setVisibility(View.VISIBLE);
            itemHolder.transitFlightImageLeft.setVisibility(View.GONE);
            itemHolder.transitFlightImageRight.setVisibility(View.GONE);
            itemHolder.transitLayout.setVisibility(View.GONE);


        } else {
            itemHolder.directFlightImage.setVisibility(View.GONE);
            itemHolder.transitFlightImageLeft.setVisibility(View.VISIBLE);
            itemHolder.transitFlightImageRight.setVisibility(View.VISIBLE);
            itemHolder.transitLayout.setVisibility(View.VISIBLE);

            itemHolder.transitCity.setText(transitCityCode);
            flightHelper.setTextCityName(itemHolder.transitCityName, flightHelper.getCityName(transitCityCode));
        }


        // A new listener is set on each bind and captures this row's final flight object.
        itemHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String origin = "";
                // The origin sent is the flight's origin for flow "1" and its destination for any
                // other flow.
                if (flight.getFlow().equals("1")) {
                    origin = flight.getOrigin();
                } else {
                    origin = flight.getDestination();
                }

                // The request answers asynchronously through WSListenerImpl, so the detail screen
                // opens only when the reply arrives.
                new WSHelper("GETFLIGHTDETAIL").getFlightDetail(new WSListenerImpl(mContext), flight.getFlightno(), flight.getFlow(), flight.getScheduledDate(), flight.getScheduledTime(), origin, true);

                // Logs an analytics event keyed by flight number, so each tap is counted along
                // with the flight opened.
                HashMap<String, String> params = new HashMap<>();
                params.put("flight_no", flight.getFlightno());
                FlurryHelper.sendFlurryEvent("My_Trips_Detail_Opened", params);
                Timber.e("My_Trips_Detail_Opened",params.toString());
            }
        });

    }

    /**
     * Inner class so that it can reach the adapter's fragmentManager and mContext when the reply
     * arrives.
     */
    public class WSListenerImpl extends WSListener {

        public WSListenerImpl(Context context) {
            super(context);
        }

        @Override
        public void onFlightDetailReceived(String jsonData) {
            // The base handling runs first, before navigating.
            super.onFlightDetailReceived(jsonData);

            FlightDetailFragment flightDetailFragment = new FlightDetailFragment();
            Bundle bundle = new Bundle();
            bundle.putString("FlightData", jsonData);
            bundle.putString("from", FlightHelper.MY_TRIPS);
            flightDetailFragment.setArguments(bundle);
            // replace plus addToBackStack lets Back return to the list. commitAllowingStateLoss
            // still commits after the activity has saved its state, where commit would throw
            // IllegalStateException, at the cost that the transaction may not be restored.
            FragmentTransaction ft = fragmentManager.beginTransaction();
            ft.replace(R.id.frameLayout, flightDetailFragment);
            ft.addToBackStack("MyTripsFragment");
            ft.commitAllowingStateLoss();
        }

        /**
         * Both error overloads show the same general message dialog.
         */
        @Override
        public void onWSError(String webservice, String errorMessage) {
            super.onWSError(webservice, errorMessage);
            Helpers.showErrorAlertDialogWithGeneralMsg(mContext);
        }

        @Override
        public void onWSError(String webservice, String rawObject, String errorSource, String errorSourceUrl) {
            super.onWSError(webservice, rawObject, errorSource, errorSourceUrl);
            Helpers.showErrorAlertDialogWithGeneralMsg(mContext);
        }
    }

    @Override
    public int getItemCount() {
        return mFlightList.size();
    }

    private void showHideTransitLayout(@NonNull RecyclerView.ViewHolder holder, String transitCity) {
    }

    /**
     * Static holder that looks up the row's views once per inflated layout, so binding only sets
     * values.
     */
    public static class ItemViewHolder extends RecyclerView.ViewHolder {

        TextView tvDate;
        TextView fromCity;

        TextView toCity;

        TextView fromCityName;

        TextView toCityName;

        TextView codeShareFlightNo;

        TextView flightNo;

        TextView scheduled_time;

        TextView display_time;

        TextView status;

        TextView viewDetail;

        ViewFlipper viewFlipper;

        TextView spliter;

        SmartImageView airlineLogo;

        LinearLayout transitLayout;

        LinearLayout directFlightImage;

        ImageView transitFlightImageLeft;

        ImageView transitFlightImageRight;

        TextView transitCity;

        TextView transitCityName;


        public ItemViewHolder(View itemView) {
            super(itemView);
            tvDate = (TextView) itemView.findViewById(R.id.tvDate);
            fromCity = (TextView) itemView.findViewById(R.id.from_city_code);
            toCity = (TextView) itemView.findViewById(R.id.to_city_code);
            fromCityName = (TextView) itemView.findViewById(R.id.from_city_name);
            toCityName = (TextView) itemView.findViewById(R.id.to_city_name);
            codeShareFlightNo = (TextView) itemView.findViewById(R.id.code_share_flight_no);
            flightNo = (TextView) itemView.findViewById(R.id.flight_no);
            scheduled_time = (TextView) itemView.findViewById(R.id.scheduled_time);
            display_time = (TextView) itemView.findViewById(R.id.display_time);
            status = (TextView) itemView.findViewById(R.id.status);
            viewDetail = (TextView) itemView.findViewById(R.id.view_detail);
            viewFlipper = (ViewFlipper) itemView.findViewById(R.id.code_share_flight_flip);
            spliter = (TextView) itemView.findViewById(R.id.spliter);
            airlineLogo = (SmartImageView) itemView.findViewById(R.id.airline_logo);
            transitLayout = (LinearLayout) itemView.findViewById(R.id.transit_layout);
            directFlightImage = (LinearLayout) itemView.findViewById(R.id.direct_flight_icon);
            transitFlightImageLeft = (ImageView) itemView.findViewById(R.id.transit_icon_left);
            transitFlightImageRight = (ImageView) itemView.findViewById(R.id.transit_icon_right);
            transitCity = (TextView) itemView.findViewById(R.id.transit_city_code);
            transitCityName = (TextView) itemView.findViewById(R.id.transit_city_name);
        }
    }


}
