/*
 * Backs a list of airlines in a search filter, showing each airline's small logo and code. Every
 * getView call inflates a fresh row and never reuses convertView. Tapping a row posts the
 * airline's code as a plain String on the default EventBus, to be handled by whichever subscriber
 * takes String events.
 */
package com.belnevo.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belnevo.R;
import com.belnevo.helpers.LogoHelper;
import com.belnevo.model.Airline;
import com.loopj.android.image.SmartImageView;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

public class AirlineFilterListAdapter extends BaseAdapter {


    Context activity;
    private ArrayList<Airline> list;
    LayoutInflater inflater;

    public AirlineFilterListAdapter(Context activity, ArrayList<Airline> aList) {
        this.activity = activity;
        this.list = aList;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is simply the position.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is ignored, so a new row view and new lookups are made for every position
        // drawn.
        View vi = inflater.inflate(R.layout.airline_search_filter_item, null);

        SmartImageView imgAirline = (SmartImageView) vi.findViewById(R.id.imgAirline);
        TextView txtAirlineCode = (TextView) vi.findViewById(R.id.txtAirlineCode);

        Airline airline = list.get(position);


        // The logo key is the code with "_s" appended; for example, code "SQ" requests "SQ_s".
        LogoHelper.getInstance().loadAirlineLogo(imgAirline, airline.getCode() + "_s");
        txtAirlineCode.setText(airline.getCode());

        vi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // airline is captured by this listener, so each row posts the code of the airline
                // it was built for.
                EventBus.getDefault().post(airline.getCode());
            }
        });


        return vi;
    }


}
