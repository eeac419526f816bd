/*
 * Renders search suggestions from two parallel lists: data holds the shown text and idList the
 * matching id at the same index, so idList must be at least as long as data. Each row gets an
 * airline logo keyed on a two-letter code plus _s. For flight ids that code comes from the text;
 * otherwise it comes from the id.
 */
package com.belnevo.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.belnevo.R;
import com.belnevo.helpers.LogoHelper;
import com.loopj.android.image.SmartImageView;

import java.util.ArrayList;

public class FlightSearchSuggestionAdapter extends ArrayAdapter<String> {
    Context mContext;
    int layoutResourceId;
    ArrayList<String> data = null;
    final String TAG = "FlightSearchSuggestionAdapter.java";
    ArrayList<String> idList = null;


    public FlightSearchSuggestionAdapter(Context mContext, int layoutResourceId,
                                         ArrayList<String> data, ArrayList<String> idList) {
        super(mContext, layoutResourceId, data);
        this.layoutResourceId = layoutResourceId;
        this.mContext = mContext;
        this.data = data;
        this.idList = idList;

    }

    /**
     * Reuses convertView when it is given; any exception is printed and the row is returned as far
     * as it was filled.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View row = convertView;
        try {
            if (row == null) {
                row = LayoutInflater.from(mContext).inflate(R.layout.cell_flight_search, parent, false);
            }
            TextView textViewListItem = (TextView) row.findViewById(R.id.textSpinner);
            SmartImageView ivAirline = (SmartImageView) row.findViewById(R.id.airline_logo);

            String strAirline = "";

            String strCity = data.get(position);
            String strCityCode = idList.get(position);
            // For flight ids the code is the first two characters of the shown text, so AB123
            // gives AB; shorter text throws, which is caught, and the code stays empty.
            if (strCityCode.contains("flight")) {
                try {
                    strAirline = strCity.substring(0, 2);
                } catch (Exception e) {

                }
                LogoHelper.getInstance().loadAirlineLogo(ivAirline, strAirline + "_s");
                textViewListItem.setText(strCity);
            } else {
                // Ids look like "<type>_<code>"; the code is shown next to the name
                try {
                    // With an id of city_XYZ the row reads Name (XYZ); with no underscore the
                    // index fails, the code stays empty and the text ends in ().
                    strAirline = strCityCode.split("_")[1];
                } catch (Exception e) {

                }
                textViewListItem.setText(strCity + " ("+ strAirline +")");
                // Both branches load the same logo key.
                if (strCityCode.contains("city")) {
                    LogoHelper.getInstance().loadAirlineLogo(ivAirline, strAirline + "_s");
                } else {
                    LogoHelper.getInstance().loadAirlineLogo(ivAirline, strAirline + "_s");
                }
            }

        } catch (NullPointerException ex) {
            ex.printStackTrace();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return row;
    }
}
