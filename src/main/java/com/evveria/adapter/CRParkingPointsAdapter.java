/*
 * Shows parking options held as JSON objects, one cell per entry, with one row highlighted as
 * selected. getView inflates a fresh cell on every call and styles it by comparing its position
 * with selectedItem: a filled background with white text when they match, a bordered background
 * with purple text otherwise. It then builds two lines of text from the object's "duration",
 * "format" and "points" keys, passing them through LocalizationHelper. setSelectedItem moves the
 * highlight and asks the list to redraw.
 */
package com.evveria.adapter;

import android.content.Context;
import android.os.Build;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galterio.cagapp.R;
import com.evveria.helpers.LocalizationHelper;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class CRParkingPointsAdapter extends BaseAdapter {

    private FragmentActivity activity;
    private ArrayList<JSONObject> arrParking;
    private LayoutInflater inflater = null;
    /**
     * Index of the highlighted row. It starts at 0, so the first entry is highlighted until
     * setSelectedItem is called, and nothing checks it against the list size.
     */
    private int selectedItem = 0;
    private LocalizationHelper local;

    public CRParkingPointsAdapter(FragmentActivity a, LocalizationHelper lh,
                                  ArrayList<JSONObject> d) {
        activity = a;
        // The list is kept by reference, so changes made to it by the caller show up after the
        // next notifyDataSetChanged.
        arrParking = d;
        inflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        local = lh;
    }

    @Override
    public int getCount() {
        return arrParking.size();
    }

    @Override
    public Object getItem(int index) {
        return arrParking.get(index);
    }

    @Override
    public long getItemId(int index) {
        // The position doubles as the id, so ids follow list order rather than the entries
        // themselves.
        return index;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        // convertView is discarded and a new cell is inflated each time, so recycled views are
        // never reused.
        v = inflater.inflate(R.layout.cell_parking_points, null);

        TextView txtParkingPoints = (TextView) v
                .findViewById(R.id.txtParkingPoints);
        LinearLayout layoutCellParking = (LinearLayout) v
                .findViewById(R.id.layoutCellParking);

        int SDK_INT = Build.VERSION.SDK_INT;
        if (selectedItem == position) {
            // setBackgroundDrawable covers API levels below 16 (JELLY_BEAN), and setBackground is
            // used from 16 on; both branches apply the same drawable.
            if (SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                layoutCellParking.setBackgroundDrawable(ContextCompat.getDrawable(activity,
                        R.drawable.cr_darkpurple_fill_round));
            } else {
                layoutCellParking.setBackground(ContextCompat.getDrawable(activity,
                        R.drawable.cr_darkpurple_fill_round));
            }
            txtParkingPoints.setTextColor(activity.getResources().getColor(
                    R.color.white));
        } else {
            if (SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                layoutCellParking.setBackgroundDrawable(ContextCompat.getDrawable(activity,
                        R.drawable.cr_dark_purple_border));
            } else {
                layoutCellParking.setBackground(ContextCompat.getDrawable(activity,
                        R.drawable.cr_dark_purple_border));
            }
            txtParkingPoints.setTextColor(activity.getResources().getColor(
                    R.color.cr_dark_purple));
        }

        // A missing key or a wrong value type throws JSONException, which is only logged, so the
        // cell keeps its selection styling but shows the layout's default text.
        try {
            JSONObject object = arrParking.get(position);
            String format = local.getNameLocalized(object.getString("format"));
            String duration = object.getString("duration") + " " + format;
            String pointsLocalize = local.getNameLocalized("(%d Points)");
            // For example, with duration "2", format "hours" and points 10, and assuming
            // localization leaves the strings unchanged, the text becomes "2 hours" on the first
            // line and "(10 Points)" on the second.
            String points = String.format(pointsLocalize,
                    object.getInt("points"));
            // The points text goes through getNameLocalized a second time, after it has been
            // formatted.
            duration += "\n" + local.getNameLocalized(points);
            txtParkingPoints.setText(duration);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return v;
    }

    public void setSelectedItem(int position) {
        // Every visible cell is rebuilt, so the old row loses its highlight and the new one gains
        // it.
        selectedItem = position;
        notifyDataSetChanged();
    }
}
