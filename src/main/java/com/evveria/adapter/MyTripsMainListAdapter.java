/*
 * Binds flight trips, each a HashMap, into rows of the cell_mytrips_main layout, caching child
 * views in a ViewHolderItem stored on the row's tag. A row shows the city, an optional "appendix"
 * line, an arrival or departure label and icon, the flight number, and a localized status on a
 * colour chosen from the raw status. It also shows a day and month taken from "display_date", an
 * optional validity notice, and codeshare flights in a grid backed by CodeShareAdapter.
 * timeConverterFlightDate is a static helper that writes the date parts into the two labels.
 * remove and clearItems change the shared list and then refresh the view.
 */
package com.evveria.adapter;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galterio.cagapp.R;
import com.evveria.helpers.Helpers;
import com.evveria.helpers.LocalizationHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

public class MyTripsMainListAdapter extends BaseAdapter {

    Fragment fragment;
    String device_id;
    private ArrayList<HashMap<String, Object>> menuItems;
    private FragmentActivity activity;
    private LayoutInflater inflater = null;
    SharedPreferences prefs;

    private LocalizationHelper local;

    /**
     * The fragment must be attached to an activity, because the localization helper is built from
     * fragment.getActivity().
     */
    public MyTripsMainListAdapter(Fragment fragment, FragmentActivity activity, ArrayList<HashMap<String, Object>> menuItems,
                                  String dev_id, boolean is2Light) {
        this.fragment = fragment;
        this.activity = activity;
        this.menuItems = menuItems;
        prefs = PreferenceManager.getDefaultSharedPreferences(this.activity);

        local = new LocalizationHelper(fragment.getActivity().getApplicationContext());

        this.device_id = dev_id;

        inflater = activity.getLayoutInflater();
    }

    /**
     * Built once per inflated row, so findViewById runs only when a row is created and not on
     * every bind.
     */
    private static class ViewHolderItem {
        TextView lblFlow;
        TextView lblFrom;
        TextView lblVia;
        TextView lblStatus;
        TextView lblDay;
        TextView lblMonth;
        TextView lblFlight;
        ImageView imgFlow;
        GridView codeShareGrid;
        LinearLayout layoutSlaves;
        LinearLayout layoutMyTripMainCell;

        LinearLayout layoutIsValid;
        ImageView imgIsValid;
        TextView txtIsValid;
    }

    @Override
    public int getCount() {
        return menuItems.size();
    }

    @Override
    public Object getItem(int pos) {
        // Returns the position itself, not the trip map; callers must index menuItems themselves.
        return pos;
    }

    @Override
    public long getItemId(int pos) {
        return pos;
    }

    @Override
    public View getView(int pos, View vi, ViewGroup parent) {
        View v = vi;
        ViewHolderItem viewHolder;
        // A recycled view is assumed to come from this adapter, with a ViewHolderItem on its tag;
        // any other view would fail the cast.
        if (vi == null) {
            viewHolder = new ViewHolderItem();
            v = inflater.inflate(R.layout.cell_mytrips_main, null, false);
            viewHolder.lblFlow = (TextView) v.findViewById(R.id.lblFlow);
            viewHolder.lblFrom = (TextView) v.findViewById(R.id.lblFrom);
            viewHolder.lblVia = (TextView) v.findViewById(R.id.lblVia);
            viewHolder.lblFlight = (TextView) v.findViewById(R.id.lblFlight);
            viewHolder.lblStatus = (TextView) v.findViewById(R.id.lblStatus);
            viewHolder.lblDay = (TextView) v.findViewById(R.id.lblDay);
            viewHolder.lblMonth = (TextView) v.findViewById(R.id.lblMonth);
            viewHolder.imgFlow = (ImageView) v.findViewById(R.id.imgFlow);

            viewHolder.codeShareGrid = (GridView) v.findViewById(R.id.codeShareGrid);
            viewHolder.layoutSlaves = (LinearLayout) v.findViewById(R.id.layoutSlaves);
            viewHolder.layoutMyTripMainCell = (LinearLayout) v.findViewById(R.id.layoutMyTripMainCell);

            viewHolder.layoutIsValid = (LinearLayout) v.findViewById(R.id.layoutIsValid);
            viewHolder.imgIsValid = (ImageView) v.findViewById(R.id.imgIsValid);
            viewHolder.txtIsValid = (TextView) v.findViewById(R.id.txtIsValid);
            v.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolderItem) v.getTag();
        }

        HashMap<String, Object> item = menuItems.get(pos);

        if (item.get("slaves") != null) {
            // "slaves" must hold a String[]; a value of another type throws a ClassCastException.
            String[] slaves = (String[]) item.get("slaves");
            // An empty array hides the codeshare section, while a non-empty one builds a new
            // CodeShareAdapter on every bind.
            if (slaves.length == 0) {
                viewHolder.layoutSlaves.setVisibility(View.GONE);
            } else {
                viewHolder.layoutSlaves.setVisibility(View.VISIBLE);
                CodeShareAdapter codeShareAdapter = new CodeShareAdapter(activity, slaves);
                viewHolder.codeShareGrid.setAdapter(codeShareAdapter);
                viewHolder.codeShareGrid.setEnabled(false);
            }
        } else {
            // Clearing the grid's adapter stops a recycled row from showing the previous trip's
            // codeshares.
            viewHolder.codeShareGrid.setAdapter(null);
            viewHolder.layoutSlaves.setVisibility(View.GONE);
        }


        // Logs at error level; "scheduled_time" must be present, or toString throws.
        Log.e("schtime2", item.get("scheduled_time").toString());


        viewHolder.lblFrom.setText(item.get("city").toString());

        // The via line is shown only when "appendix" is present, non-null and not empty; otherwise
        // it is hidden.
        if (item.containsKey("appendix") && (item.get("appendix") != null) && !item.get("appendix").toString().equalsIgnoreCase("")) {
            viewHolder.lblVia.setVisibility(View.VISIBLE);
            viewHolder.lblVia.setText(item.get("appendix").toString());
        } else {
            viewHolder.lblVia.setVisibility(View.GONE);
        }


        // Only the exact string "1" counts as an arrival; every other value is treated as a
        // departure.
        if (item.get("flow").toString().equals("1")) {
            viewHolder.lblFlow.setText("ARR");
            viewHolder.imgFlow.setImageResource(R.drawable.ic_arrival2_medium);

        } else {
            viewHolder.lblFlow.setText("DEP");
            viewHolder.imgFlow.setImageResource(R.drawable.ic_departure_small);
        }


        viewHolder.lblFlight.setText(item.get("flightno").toString());

        // The raw status picks the background colour, while the text shown comes from the
        // localized status key and is upper-cased.
        String status = item.get("status").toString();
        viewHolder.lblStatus.setText(item.get(local.getKeyLocalized("status")).toString().toUpperCase());
        viewHolder.lblStatus.setBackgroundColor(Helpers.getFlightStatusColor(status));

        // When "display_date" is empty, both labels are cleared so a recycled row does not keep an
        // old date.
        if (!item.get("display_date").toString().equals("")) {
            timeConverterFlightDate((String) item.get("display_date"), local.getLocal(), viewHolder.lblDay, viewHolder.lblMonth);
        } else {
            viewHolder.lblDay.setText("");
            viewHolder.lblMonth.setText("");
        }
        if (item.containsKey("is_valid")) {
            try {
                viewHolder.layoutIsValid.setVisibility(View.VISIBLE);
                // "is_valid" is unboxed as a boolean; a null or non-Boolean value throws, the
                // catch prints the trace, and the notice stays visible with whatever it held
                // before.
                if ((boolean) item.get("is_valid")) {
                    viewHolder.imgIsValid.setImageResource(R.drawable.ic_info);
                    viewHolder.txtIsValid.setText(local.getNameLocalized("Flight information has been updated"));
                    viewHolder.txtIsValid.setTextColor(Color.parseColor("#0aab27"));
                } else {
                    viewHolder.imgIsValid.setImageResource(R.drawable.ic_info_red);
                    viewHolder.txtIsValid.setText(local.getNameLocalized("Flight not found. Search to add a new flight"));
                    viewHolder.txtIsValid.setTextColor(Color.parseColor("#ff0000"));
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else {
            viewHolder.layoutIsValid.setVisibility(View.GONE);
        }

        // Rows alternate shading: even positions get light grey and odd positions get white.
        if (pos % 2 == 0) {
            viewHolder.layoutMyTripMainCell.setBackgroundColor(Color.parseColor("#f7f7f7"));
        } else {
            viewHolder.layoutMyTripMainCell.setBackgroundColor(Color.parseColor("#ffffff"));
        }
        return v;
    }

    /**
     * Parses the input as "yyyy-MM-dd" and fills the two labels. On a parse failure, or if local
     * is null, it returns the input unchanged and leaves the labels as they were.
     */
    public static String timeConverterFlightDate(String string, String local, TextView lblDay, TextView lblMonth) {
        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
            Date date = format.parse(string);

            String dateOutputFormat = "";

            if (local.equalsIgnoreCase("zh")) {

                Calendar cal = Calendar.getInstance();
                cal.setTime(date);
                // Calendar months are zero-based, so 1 is added; March, for example, comes back as
                // 2 and is shown as 3.
                int month = cal.get(Calendar.MONTH) + 1;
                Log.d("Month", "----> " + month);

                int day = cal.get(Calendar.DAY_OF_MONTH);

                int year = cal.get(Calendar.YEAR);

                // Only this branch builds a return value, such as "3月 5日"; the other branch
                // returns an empty string.
                dateOutputFormat = month + "月 " + day + "日";

                lblDay.setText(day + "");
                lblMonth.setText(month + "月 " + year);

            } else {

                // In the non-Chinese branch the day is zero-padded to two digits, the month is
                // abbreviated using the default locale, and the year is cut to two digits after "'
                // ".
                SimpleDateFormat formatterForDay = new SimpleDateFormat("dd");
                String day = formatterForDay.format(date);
                lblDay.setText(day + "");

                SimpleDateFormat formatterForMonth = new SimpleDateFormat("MMM");
                String month = formatterForMonth.format(date);

                SimpleDateFormat formatterForYear = new SimpleDateFormat("yy");
                String year = formatterForYear.format(date);
                lblMonth.setText(month + "' " + year);
            }

            return dateOutputFormat;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return string;
    }

    public void remove(int position) {
        // Removes the trip from the list shared with the caller; a position out of range throws
        // before any refresh happens.
        menuItems.remove(position);
        notifyDataSetChanged();
    }

    public void clearItems() {
        menuItems.clear();
        notifyDataSetChanged();
    }
}
