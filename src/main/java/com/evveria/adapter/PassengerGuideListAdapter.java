package com.evveria.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evveria.helpers.LocalizationHelper;
import com.evveria.model.PassengerGuideObj;
import com.galterio.cagapp.R;

import java.util.ArrayList;

/** The two-pane passenger guide's flat list: the titles of one section's entries. */
public class PassengerGuideListAdapter extends BaseAdapter {
    private final LayoutInflater inflater;
    private ArrayList<PassengerGuideObj> data;

    public PassengerGuideListAdapter(Context context, ArrayList<PassengerGuideObj> data) {
        this.inflater = LayoutInflater.from(context);
        this.data = data;
    }

    public void setData(ArrayList<PassengerGuideObj> data) {
        this.data = data;
    }

    @Override
    public int getCount() {
        return data == null ? 0 : data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null)
            convertView = inflater.inflate(R.layout.item_passengerguide_parent, parent, false);
        PassengerGuideObj obj = data.get(position);
        ((TextView) convertView.findViewById(R.id.lblGroup)).setText(
                LocalizationHelper.isEnglish() || obj.title_zh == null ? obj.title : obj.title_zh);
        return convertView;
    }
}
