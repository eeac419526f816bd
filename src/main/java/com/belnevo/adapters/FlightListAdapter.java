/*
 * Binds flights into a RecyclerView, optionally preceded by one header row showing the update
 * time, the reference date, and refresh and load-earlier controls. The owner fills the adapter
 * through setFlightList. The adapter reports back only by posting plain strings on the default
 * EventBus: refresh, load earlier, load more when the last row is bound, and future flight after a
 * date is picked. Tapping a flight asks WSHelper for its detail, and WSListenerImpl then swaps a
 * FlightDetailFragment into the container whose id was given at construction. The header flag
 * shifts item positions by one, so getItemCount, getItemViewType and onBindViewHolder must agree
 * on it.
 */
package com.belnevo.adapters;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.belnevo.R;
import com.belnevo.Utils;
import com.belnevo.fragments.FlightDetailFragment;
import com.belnevo.helpers.AdobeHelper;
import com.belnevo.helpers.FlightHelper;
import com.belnevo.helpers.Helpers;
import com.belnevo.helpers.LocalizationHelper;
import com.belnevo.helpers.LogoHelper;
import com.belnevo.helpers.Prefs;
import com.belnevo.model.FlightModel;
import com.belnevo.wshelper.WSHelper;
import com.belnevo.wshelper.WSListener;
import com.loopj.android.image.SmartImageView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;

import timber.log.Timber;

public class FlightListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final String TAG = "Flight List Adapter";
    private static final int TYPE_HEADER = 0;  // Declaring Variable to Understand which View is being worked on
    private static final int TYPE_ITEM = 2;
    private static final int TYPE_FOOTER = 1;
    /**
     * Backing list owned by the adapter; setFlightList copies the caller's flights into it rather
     * than keeping the caller's list.
     */
    ArrayList<FlightModel> mFlightList;
    Context mContext;
    FlightHelper flightHelper;
    /**
     * Route codes are rewritten on every item bind; they are adapter fields, so they hold the
     * values of the row bound last, not of any particular row.
     */
    String fromCityCode = "";
    String toCityCode = "";
    String transitCityCode = "";
    private FragmentManager fragmentManager;
    /**
     * Id of the container view that the flight detail fragment replaces.
     */
    private int ID = 0;
    private String chooseDate = "";
    private DatePickerDialog datePickerDialog;
    private int year;
    private int month;
    private int day;
    private String mStatus = "Estimated";
    private String mStatus_en = "Estimated";
    /**
     * When true, adapter position 0 is the header and flight i sits at position i + 1; when false,
     * positions and list indexes match.
     */
    private boolean isHeaderShow = true;
    /**
     * Reference date as yyyy-MM-dd: shown in the header, the picker's starting date, and the
     * detail query date when searchByDate is set.
     */
    private String refdate = Utils.getUpdateDate("yyyy-MM-dd");
    private boolean searchByDate = false;
    /**
     * URL of an earlier page; an empty string or the text null hides the load-earlier link.
     */
    private String strPrevURL = "";
    private LocalizationHelper local;
    private int flow;
    private String mSearchCity;
    private String mSearchAirline;
    /**
     * Parses and formats the yyyy-MM-dd dates used by the picker, its bounds and the picked
     * result.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
    private final String timeFormatURL = "T00:00:00+08:00";

    /**
     * Keeps the header and takes refdate from the stored today date.
     */
    public FlightListAdapter(Context mContext, FragmentManager fragmentManager, int id) {
        this.mFlightList = new ArrayList<FlightModel>();
        this.mContext = mContext;
        flightHelper = new FlightHelper(this.mContext);
        local = new LocalizationHelper(this.mContext);
        this.fragmentManager = fragmentManager;
        this.refdate = Prefs.getTodayDate();
        this.ID = id;

    }

    /**
     * Leaves refdate at its initializer value and targets R.id.root_layout for the detail
     * fragment.
     */
    public FlightListAdapter(Context mContext, FragmentManager fragmentManager, String chooseDate) {
        this.mFlightList = new ArrayList<FlightModel>();
        this.mContext = mContext;
        flightHelper = new FlightHelper(this.mContext);
        local = new LocalizationHelper(this.mContext);
        this.fragmentManager = fragmentManager;
        this.chooseDate = chooseDate;
        this.ID = R.id.root_layout;

    }

    /**
     * Like the first constructor, but lets the caller hide the header, which also switches
     * load-more events to LOAD_MORE_SEARCH.
     */
    public FlightListAdapter(Context mContext, FragmentManager fragmentManager, boolean isShow, int id) {
        this.mFlightList = new ArrayList<FlightModel>();
        this.mContext = mContext;
        flightHelper = new FlightHelper(this.mContext);
        local = new LocalizationHelper(this.mContext);
        this.fragmentManager = fragmentManager;
        this.isHeaderShow = isShow;
        this.refdate = Prefs.getTodayDate();
        this.ID = id;
    }

    public void setRefDate(String refdate) {
        this.refdate = refdate;
    }

    public String getRefdate() {
        return this.refdate;
    }

    /**
     * Replaces the shown flights and stores the date, search flag and earlier-page URL that the
     * header and row clicks read, then redraws every row.
     */
    public void setFlightList(ArrayList<FlightModel> flightModelList, String refdate, boolean searchByDate, String strPrevURL) {
        if (this.mFlightList == null)
            this.mFlightList = new ArrayList<>();

        this.mFlightList.clear();
        this.mFlightList.addAll(flightModelList);

        this.refdate = refdate;
        this.searchByDate = searchByDate;
        this.strPrevURL = strPrevURL;
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        if (isHeaderShow) {
            if (position == 0) {
                return TYPE_HEADER;
            }
            return TYPE_ITEM;
        } else {
            return TYPE_ITEM;
        }
    }

    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        //Inflating the layout
        View view;
        LayoutInflater inflater = LayoutInflater.from(mContext);
        RecyclerView.ViewHolder holder;
        // If the view type is header
        if (viewType == TYPE_HEADER) {
            view = inflater.inflate(R.layout.cell_update_date_time, parent, false);
            holder = new HeaderViewHolder(view);
        } else {
            view = inflater.inflate(R.layout.cell_title_layout, parent, false);
            holder = new ItemViewHolder(view);
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder.getItemViewType() == TYPE_HEADER) {

            final HeaderViewHolder viewHolder = (HeaderViewHolder) holder;
            viewHolder.updatedOn.setText(Utils.getUpdateDateTime("dd/MM/yy, HH:mm", local));

            viewHolder.btnRefresh.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    EventBus.getDefault().post("REFRESH");

                }
            });

            viewHolder.txtLoadEarlier.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EventBus.getDefault().post("LOAD_EARLIER");
                }
            });

            if (strPrevURL.equals("") || strPrevURL.equals("null")) {
                viewHolder.txtLoadEarlier.setVisibility(View.GONE);
            } else {
                viewHolder.txtLoadEarlier.setVisibility(View.VISIBLE);
            }

            // refdate is yyyy-MM-dd; English shows a short weekday, the day and a short month, and
            // other languages use the Chinese pattern with the full weekday.
            String date_Time = refdate;
            if (!LocalizationHelper.isEnglish()) {
                date_Time = Helpers.formateDateFromstring("yyyy-MM-dd", "EEEE, M月 d日", date_Time, Locale.CHINESE);
            } else {
                date_Time = Helpers.formateDateFromstring("yyyy-MM-dd", "EEE, dd MMM", date_Time);
            }
            viewHolder.date.setText(date_Time);

            viewHolder.date.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Timber.d("Mira", "click date " + viewHolder.date.getText());
                    // Opens the picker at refdate as it is when tapped, not as it was when bound.
                    ShowPopupCalendarAndSetText(viewHolder.date, refdate);
                }
            });
        } else {


            // Binding the last position asks the owner for the next page; the event name separates
            // the main list from the search list by whether the header is shown.
            if (isHeaderShow) {
                if (position == getItemCount() - 1) {
                    Timber.e("Mira Stone Load More for main flight list");
                    EventBus.getDefault().post("LOAD_MORE");
                }
            } else {
                if (position == getItemCount() - 1) {
                    Timber.e("Mira Stone Load More for main flight search list");
                    EventBus.getDefault().post("LOAD_MORE_SEARCH");
                }
            }

            final ItemViewHolder itemHolder = (ItemViewHolder) holder;
            int p = position;
            // Undoes the header offset: with the header shown, position 3 reads mFlightList index
            // 2.
            if (isHeaderShow) {
                p = (position - 1);
            }

            final FlightModel flight = mFlightList.get(p);
            String[] msArray = flight.getSlaves();
            flightHelper.showCodeShareFlipper(msArray, itemHolder.viewFlipper, itemHolder.spliter);
            // Flow 1 rows run from the flight's origin to SIN, flow 2 rows from SIN to its
            // destination; any other value leaves the codes from the previous bind.
            flow = Integer.parseInt(flight.getFlow());
            if (flow == 1) {
                fromCityCode = flight.getOrigin();
                toCityCode = "SIN";
            }
            if (flow == 2) {
                fromCityCode = "SIN";
                toCityCode = flight.getDestination();
            }
            // The logo key is the first two characters of the flight number plus _s, so AB123
            // gives AB_s.
            LogoHelper.getInstance().loadAirlineLogo(itemHolder.airlineLogo, flight.getFlightno().substring(0, 2) + "_s");
            itemHolder.fromCity.setText(fromCityCode);
            flightHelper.setTextCityName(itemHolder.fromCityName, flightHelper.getCityName(fromCityCode));
            itemHolder.toCity.setText(toCityCode);
            flightHelper.setTextCityName(itemHolder.toCityName, flightHelper.getCityName(toCityCode));

            String scheduled_time = "";
            // If reading the scheduled time fails, the time view is blanked and scheduled_time
            // stays empty for the status comparison below.
            try {
                scheduled_time = flight.getScheduledTime().toString();

                // Turns "HHmm" into "HH:mm"; keeps the raw value if it is too short
                try {
                    scheduled_time = scheduled_time.substring(0, 2) + ":" + scheduled_time.substring(2, 4);
                } catch (Exception e) {
                }
                itemHolder.scheduled_time.setText(scheduled_time);
            } catch (Exception e) {
                itemHolder.scheduled_time.setText("");
            }

            // With no status, an Estimated line appears only when the display time differs from
            // the formatted scheduled time; Delayed follows the same rule, Cancelled shows the
            // status alone, and any other status shows status plus display time. Any exception
            // blanks the view.
            try {
                if (flight.getStatus().toString().equalsIgnoreCase("")) {
                    if (scheduled_time.equals(flight.getDisplayTime())) {
                        itemHolder.status.setText("");
                    } else {
                        itemHolder.status.setTextColor(FlightHelper.getFlightStatusColor("Estimated"));
                        itemHolder.status.setText(String.format("%s %s", local.getNameLocalized("Estimated"), flight.getDisplayTime()));

                    }
                } else if (flight.getStatus_en().equalsIgnoreCase("Delayed")) {
                    if (scheduled_time.equals(flight.getDisplayTime())) {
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
                    // For flow 2 rows the time is dropped from the status unless the status is
                    // Re-timed.
                    if (flight.getFlow().equalsIgnoreCase("2") && (!flight.getStatus_en().equalsIgnoreCase("Re-timed"))) {
                        itemHolder.status.setText(flight.getStatus());
                    }
                }
            } catch (Exception e) {
                itemHolder.status.setText("");
            }

            itemHolder.flightNo.setText(flight.getFlightno());
            // An empty first transit code means a direct flight; both branches set every
            // visibility because holders are reused across rows.
            transitCityCode = flight.getTransit1();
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

            // The listener captures this row's flight, so the request uses that flight's number,
            // flow and time.
            itemHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Timber.d("Mira", "flight list click >> " + fromCityCode + " to " + toCityCode + " flow " + flow);
                    String today = flightHelper.getToday();
                    String tmr = flightHelper.getTomorrow();

                    Timber.d("Mira", "searchByDate >> " + searchByDate);
                    Timber.d("Mira", "today is " + today + " tmr is " + tmr + " ref date is " + refdate);
                    Timber.d("Mira", "today is " + today + " tmr is " + tmr + " ref date is " + flight.getScheduledDate());

                    WSHelper helper = new WSHelper("GETFLIGHTDETAIL");

                    WSListenerImpl wSListenerImpl = new WSListenerImpl(mContext);

                    // The city sent with the request is the origin for flow 1 and the destination
                    // for any other flow.
                    String cityCode;
                    if (flight.getFlow().equals("1")) cityCode = flight.getOrigin();
                    else {
                        cityCode = flight.getDestination();
                    }
                    // When the list came from a date search, the picked refdate is sent; otherwise
                    // the flight's own scheduled date is sent.
                    if (searchByDate) {
                        helper.getFlightDetail(wSListenerImpl, flight.getFlightno(), flight.getFlow(), refdate, flight.getScheduledTime(), cityCode, true);
                    } else {
                        helper.getFlightDetail(wSListenerImpl, flight.getFlightno(), flight.getFlow(), flight.getScheduledDate(), flight.getScheduledTime(), cityCode, true);
                    }
                    AdobeHelper.SelectFlight(flight.getFlightno());
                }
            });
        }
    }

    @Override
    public int getItemCount() {

        if (isHeaderShow) {
            // One extra slot for the header row.
            return mFlightList.size() + 1;
        } else {
            return mFlightList.size();
        }

    }

    /**
     * Holds the header views, looked up once per inflated cell_update_date_time layout.
     */
    public static class HeaderViewHolder extends RecyclerView.ViewHolder {

        TextView updatedOn, date;
        ImageButton btnRefresh;
        TextView txtLoadEarlier;

        public HeaderViewHolder(View view) {
            super(view);
            updatedOn = (TextView) view.findViewById(R.id.txt_updated_time);
            date = (TextView) view.findViewById(R.id.txt_date);
            btnRefresh = view.findViewById(R.id.btn_refresh);
            txtLoadEarlier = (TextView) view.findViewById(R.id.txtLoadEarlier);
        }
    }

    /**
     * Holds the row views of cell_title_layout so that binding does not repeat findViewById.
     */
    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        TextView fromCity, toCity, fromCityName, toCityName, flightNo, codeShareFlightNo, scheduled_time, display_time,
                status, spliter, viewDetail;
        ViewFlipper viewFlipper;
        SmartImageView airlineLogo;
        LinearLayout transitLayout;
        ImageView directFlightImage, transitFlightImageLeft, transitFlightImageRight;
        TextView transitCity, transitCityName;

        public ItemViewHolder(View view) {
            super(view);
            fromCity = (TextView) view.findViewById(R.id.from_city_code);
            toCity = (TextView) view.findViewById(R.id.to_city_code);
            fromCityName = (TextView) view.findViewById(R.id.from_city_name);
            toCityName = (TextView) view.findViewById(R.id.to_city_name);
            codeShareFlightNo = (TextView) view.findViewById(R.id.code_share_flight_no);
            flightNo = (TextView) view.findViewById(R.id.flight_no);
            scheduled_time = (TextView) view.findViewById(R.id.scheduled_time);
            display_time = (TextView) view.findViewById(R.id.display_time);
            status = (TextView) view.findViewById(R.id.status);
            spliter = (TextView) view.findViewById(R.id.spliter);
            viewDetail = (TextView) view.findViewById(R.id.view_detail);
            viewFlipper = (ViewFlipper) view.findViewById(R.id.code_share_flight_flip);
            airlineLogo = (SmartImageView) view.findViewById(R.id.airline_logo);
            this.directFlightImage = view.findViewById(R.id.direct_flight_icon);
            this.transitLayout = view.findViewById(R.id.transit_layout);
            this.transitFlightImageLeft = view.findViewById(R.id.transit_icon_left);
            this.transitFlightImageRight = view.findViewById(R.id.transit_icon_right);
            this.transitCity = view.findViewById(R.id.transit_city_code);
            this.transitCityName = view.findViewById(R.id.transit_city_name);
        }
    }

    /**
     * Opens a date picker at getDate, or at today when getDate is empty, limited to the stored
     * today date through 365 days later. year, month and day are fields, so a date that fails to
     * parse reuses the last picker date, which is all zeros before any. Picking a date reformats
     * it, shows it in tvDate, stores it as refdate and posts FUTURE_FLIGHT.
     */
    public void ShowPopupCalendarAndSetText(final TextView tvDate, String getDate) {
        final Calendar c = new GregorianCalendar();

        if (getDate.equalsIgnoreCase("")) {
            year = c.get(Calendar.YEAR);
            // Calendar months are zero-based, which is what DatePickerDialog expects.
            month = c.get(Calendar.MONTH);
            day = c.get(Calendar.DAY_OF_MONTH);
        } else {

            Date startDate = null;
            try {
                startDate = sdf.parse(getDate);
                c.setTime(startDate);

                year = c.get(Calendar.YEAR);
                month = c.get(Calendar.MONTH);
                day = c.get(Calendar.DAY_OF_MONTH);

            } catch (ParseException e) {
                e.printStackTrace();
            }

        }

        DatePickerDialog.OnDateSetListener dateListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int _year,
                                  int monthOfYear, int dayOfMonth) {
                year = _year;
                month = monthOfYear;
                day = dayOfMonth;
                // Joins the parts without padding, then round-trips them through sdf to pad them:
                // month index 2 and day 5 become year-3-5, then year-03-05.
                String strD = year + "-" + (month + 1) + "-" + day;
                Date startDate = null;
                String formattedDate = "";
                try {
                    startDate = sdf.parse(strD);
                    formattedDate = sdf.format(startDate);

                } catch (ParseException e) {
                    e.printStackTrace();
                }
                // If parsing failed, an empty string is shown and stored as refdate.
                tvDate.setText(formattedDate);
                setRefDate(formattedDate);
                getFutureSearchAllFlight(formattedDate);
                datePickerDialog.updateDate(year, month, day);
            }
        };

        datePickerDialog = new DatePickerDialog(mContext,  R.style.CustomDatePickerDialogTheme, dateListener, year, month, day);
        // If the stored today date cannot be parsed, min and max both stay at the current time.
        Calendar min = new GregorianCalendar();
        try {
            min.setTime(sdf.parse(Prefs.getTodayDate()));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        Calendar max = new GregorianCalendar();
        try {
            max.setTime(sdf.parse(Prefs.getTodayDate()));
            max.add(Calendar.DATE, 365);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        datePickerDialog.getDatePicker().setMinDate(min.getTimeInMillis());
        datePickerDialog.getDatePicker().setMaxDate(max.getTimeInMillis());
        datePickerDialog.show();
    }

    /**
     * Posts only the event name and does not send the date; the caller has already stored the
     * picked date in refdate.
     */
    private void getFutureSearchAllFlight(String date) {


        EventBus.getDefault().post("FUTURE_FLIGHT");

    }

    /**
     * Inner rather than static, so its callbacks can reach the adapter's fragmentManager and
     * container ID.
     */
    public class WSListenerImpl extends WSListener {
        public WSListenerImpl(Context mContext) {
            super(mContext);
        }

        @Override
        public void onFlightDetailReceived(String response) {
            super.onFlightDetailReceived(response);
            FlightDetailFragment flightDetailFragment = new FlightDetailFragment();
            Bundle bundle = new Bundle();
            bundle.putString("FlightData", response);
            flightDetailFragment.setArguments(bundle);
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(ID, flightDetailFragment);
            fragmentTransaction.addToBackStack(TAG);
            fragmentTransaction.commit();
        }

        @Override
        public void onWSError(String error, String url) {
            super.onWSError(error, url);
            Helpers.showErrorAlertDialogWithGeneralMsg((Activity) mContext);
        }
    }
}
