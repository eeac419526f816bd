/*
 * Shows calendar events as selectable flight rows, each with a route line and one formatted time,
 * and keeps the selection as one string of "flightNo|" entries. The constructor loads that string
 * from Prefs. Checking or unchecking a row's box appends or removes that row's flight number.
 * Tapping the row toggles the box and so goes through the same listener. The adapter only edits
 * its own copy, and callers read the result back with getFlightListEvent.
 */
package com.belnevo.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belnevo.R;
import com.belnevo.helpers.FlightEventHelper;
import com.belnevo.helpers.FlightHelper;
import com.belnevo.helpers.LocalizationHelper;
import com.belnevo.helpers.Prefs;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import me.everything.providers.android.calendar.Event;

import timber.log.Timber;

public class CalendarDialogAdapter
        extends RecyclerView.Adapter<CalendarDialogAdapter.ViewHolder> {

    List<Event> mEvents;
    Context mContext;

    private FlightHelper mFlightHelper;

    /**
     * Entries are concatenated with a trailing bar, e.g. selecting "A1" then "B2" from empty gives
     * "A1|B2|".
     */
    private String prefSelectedEvents = "";

    /**
     * Both formats are pinned to GMT+8 in the constructor, so the shown time does not follow the
     * device time zone.
     */
    private String strDateFormat = "E, dd MMM yyyy, hh:mm a";
    private SimpleDateFormat sdf = new SimpleDateFormat(strDateFormat, Locale.ENGLISH);
    private SimpleDateFormat sdfChinese = new SimpleDateFormat("E, M月 d日, yyyy年  | hh:mm a", Locale.CHINESE);
    private LocalizationHelper local;


    public CalendarDialogAdapter(Context context, List<Event> events) {
        mContext = context;
        mEvents = events;
        mFlightHelper = new FlightHelper(mContext);
        local = new LocalizationHelper(context);
        prefSelectedEvents = Prefs.getSelectedFlightEvents();
        sdf.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        sdfChinese.setTimeZone(TimeZone.getTimeZone("GMT+8"));
    }

    @NonNull
    @Override
    public CalendarDialogAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.cell_calendar_dialog, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull CalendarDialogAdapter.ViewHolder holder, int position) {

        holder.fromTo.setText(mFlightHelper.getDepartCity(mEvents.get(position)) + " " + mContext.getString(R.string.txt_To) + " " + mFlightHelper.getArriveCity(mEvents.get(position)));
        // The departure city decides which timestamp the row shows: Singapore as origin means a
        // departing flight, anything else is treated as an arrival.
        String code = mFlightHelper.getDepartCity(mEvents.get(position)).equalsIgnoreCase("Singapore") ? "2" : "1"; //"2" = > depart ,"1" =>arrive
        String desc = mEvents.get(position).description;
        // Arrival rows show the event end (dTend), departure rows the event start (dTStart); both
        // branches format identically otherwise.
        if (code.equals("1")) {
            Calendar cal = new GregorianCalendar();
            cal.setTimeInMillis(mEvents.get(position).dTend);
            Date date = cal.getTime();
            String ENDate = sdf.format(date);
            // The English text is always built first and then replaced by the Chinese pattern when
            // the locale is not English.
            ENDate = local.isEnglish() ? ENDate : sdfChinese.format(date);
            holder.dateTime.setText(ENDate);
        } else {
            Calendar cal = new GregorianCalendar();
            cal.setTimeInMillis(mEvents.get(position).dTStart);
            Date date = cal.getTime();
            String ENDate = sdf.format(date);
            ENDate = local.isEnglish() ? ENDate : sdfChinese.format(date);
            holder.dateTime.setText(ENDate);
        }

        Timber.tag("Orlen").d("desc >> " + desc);
        // This matches whole "flightNo|" entries in the list, so only an exact flight number counts
        // as selected.
        holder.select.setOnCheckedChangeListener(null);
        // The listener is cleared just before this, so setting the state of a recycled holder does
        // not fire the previous row's listener and edit the selection string.
        holder.select.setChecked(FlightEventHelper.isFlightSelected(prefSelectedEvents, FlightEventHelper.getEventFlightNoFromEvent(mEvents.get(position))));

        holder.select.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                // Uses the position captured when this row was bound, not the holder's current
                // adapter position.
                String flightNo = FlightEventHelper.getEventFlightNoFromEvent(mEvents.get(position));
                if (isChecked) {
                    // Appends without looking at existing entries, keeping the trailing-bar
                    // format.
                    prefSelectedEvents += flightNo + "|";
                } else {
                    // Only whole "flightNo|" entries are removed, not the end of a longer flight
                    // number.
                    prefSelectedEvents = FlightEventHelper.removeSelectedFlight(prefSelectedEvents, flightNo);
                }
                setFlightListEvent(prefSelectedEvents);
            }
        });

        holder.layoutCalenderEvent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Changing the box programmatically fires the checked-change listener above, so
                // row taps update the selection string exactly like box taps.
                if (holder.select.isChecked()) {
                    holder.select.setChecked(false);
                } else {
                    holder.select.setChecked(true);
                }
            }
        });

    }

    /**
     * Returns the selection string as edited so far, including changes made since construction.
     */
    public String getFlightListEvent() {
        return prefSelectedEvents;
    }

    public void setFlightListEvent(String flightList) {
        prefSelectedEvents = flightList;
    }

    @Override
    public int getItemCount() {
        return mEvents.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        CheckBox select;
        TextView fromTo, dateTime;
        LinearLayout layoutCalenderEvent;

        public ViewHolder(View itemView) {
            super(itemView);
            this.select = (CheckBox) itemView.findViewById(R.id.cb_select);
            this.fromTo = (TextView) itemView.findViewById(R.id.tv_from_to);
            this.dateTime = (TextView) itemView.findViewById(R.id.tv_date_time);
            this.layoutCalenderEvent = itemView.findViewById(R.id.layoutCalenderEvent);
        }
    }
}
