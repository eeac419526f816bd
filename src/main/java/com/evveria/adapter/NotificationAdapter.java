/*
 * Shows a list of message strings, one per row of the cell_notification layout, by setting each
 * row's lblMsg text. The constructor converts 103, 25 and 2 dp to pixels for the current display
 * density and stores them as width, height and padding. getView stores the parent it is given in
 * viewGroup on every call. The string list is kept by reference, so clear empties the caller's
 * list as well.
 */
package com.evveria.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galterio.cagapp.R;
import com.evveria.model.MyFlight;

import java.util.ArrayList;

public class NotificationAdapter extends BaseAdapter {

    private FragmentActivity activity;
    private ArrayList<String> menuItems;
    private LayoutInflater inflater = null;
    SharedPreferences prefs;
    MyFlight flight;
    View cView;
    ViewGroup viewGroup;
    private int width, height, padding;
    private boolean show;

    public NotificationAdapter(FragmentActivity activity, ArrayList<String> flights) {
        this.activity = activity;
        this.menuItems = flights;
        prefs = PreferenceManager.getDefaultSharedPreferences(this.activity);
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 103, this.activity.getResources().getDisplayMetrics());
        height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 25, this.activity.getResources().getDisplayMetrics());
        padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, this.activity.getResources().getDisplayMetrics());

    }

    @Override
    public int getCount() {
        return menuItems.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position rather than the message; callers read menuItems for the text.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        viewGroup = parent;

        View vi = convertView;

        // Recycled rows are reused without a view holder, so lblMsg is looked up on every bind.
        if (convertView == null) {
            vi = inflater.inflate(R.layout.cell_notification, null);
        }

        TextView lblMsg = (TextView) vi.findViewById(R.id.lblMsg);

        String msg = menuItems.get(position);

        lblMsg.setText(msg);

        return vi;
    }

    public void clear() {
        // Does not call notifyDataSetChanged, so the list only redraws when something else
        // notifies it.
        menuItems.clear();
    }

    private class RemoveFlight implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            int position = (Integer) v.getTag();

        }
    }
}
