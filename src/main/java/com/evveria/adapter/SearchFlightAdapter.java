/*
 * Backs a suggestion list of flights built from JSON objects. Each row shows the flight number
 * with an arrival or departure label, and a route made from "place", the fixed code SIN and up to
 * seven transit stops. The Filter matches typed text as a case-insensitive prefix of "flightno"
 * against the full list, and copies the matches into the displayed list. refreshAdapter swaps in
 * new data for both lists. getCount and getItem read the displayed list, not the list handed to
 * the superclass.
 */
package com.evveria.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import com.galterio.cagapp.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchFlightAdapter extends ArrayAdapter<JSONObject> {

    /**
     * mFlights holds the rows shown, mFlights_All holds the unfiltered rows, and
     * mFlights_Suggestion collects matches during each filter pass. Filtering works on these
     * copies, so the caller's list is never changed.
     */
    private List<JSONObject> mFlights, mFlights_All, mFlights_Suggestion;
    private final Context mContext;
    private final int mLayoutResourceId;

    public SearchFlightAdapter(Context context, int layoutResourceId, ArrayList<JSONObject> arrFlight) {
        // The superclass receives the caller's list, but the overridden getCount and getItem read
        // mFlights, so the superclass contents do not decide what is shown.
        super(context, layoutResourceId, arrFlight);
        mContext = context;
        mLayoutResourceId = layoutResourceId;
        mFlights = new ArrayList<>(arrFlight);
        mFlights_All = new ArrayList<>(arrFlight);
        mFlights_Suggestion = new ArrayList<>();
    }

    /**
     * Replaces both the shown and the full list with copies of the new data, so any filter result
     * in effect is dropped until the next filter pass.
     */
    public void refreshAdapter(ArrayList<JSONObject> arrNewFlight) {
        mFlights = new ArrayList<>(arrNewFlight);
        mFlights_All = new ArrayList<>(arrNewFlight);
        mFlights_Suggestion = new ArrayList<>();

        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mFlights.size();
    }

    @Override
    public JSONObject getItem(int i) {
        return mFlights.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The id is the current position, so the same flight gets a different id after filtering.
        return i;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View row = convertView;
        ViewHolder holder = null;

        try {
            if(row == null) {
                // mContext must be an Activity here, because the cast throws otherwise.
                LayoutInflater inflater = ((Activity)mContext).getLayoutInflater();
                row = inflater.inflate(mLayoutResourceId, parent, false);
                holder = new ViewHolder();
                holder.txtFlight = (TextView)row.findViewById(R.id.txtFlight);
                holder.txtDirection = (TextView)row.findViewById(R.id.txtDirection);
                row.setTag(holder);
            } else {
                holder = (ViewHolder)row.getTag();
            }

            JSONObject object = getItem(position);

            // Keep the raw flow code for the direction, the label is only for display
            String strFlow = object.getString("flow");
            // The raw code is kept for concatDirectionString. Only "1" and "2" get a label; any
            // other code is appended as is. For example, flightno "AB123" with flow "3" shows
            // "AB1233".
            String flow = strFlow;
            if(flow.equals("1"))
                flow = " - " + mContext.getResources().getString(R.string.Arrival);
            else if(flow.equals("2"))
                flow = " - " + mContext.getResources().getString(R.string.Departure);
            
            holder.txtFlight.setText(object.getString("flightno") + flow);
            holder.txtDirection.setText(concatDirectionString(strFlow, object));

        } catch (Exception ex) {
            ex.printStackTrace();
            // holder is null only if creating the row failed. Otherwise both texts are cleared so
            // a recycled row does not keep another flight's data.
            if(holder != null) {
                holder.txtFlight.setText("");
                holder.txtDirection.setText("");
            }
        }

        return row;
    }

    static class ViewHolder {
        TextView txtFlight;
        TextView txtDirection;
    }

    /**
     * Flow "1" builds place, then transits, then SIN. Any other flow builds SIN, then transits,
     * then place. For example, with place "BKK" and transit1 "KUL", flow "1" gives "BKK - KUL -
     * SIN" and flow "2" gives "SIN - KUL - BKK". A missing "place" returns an empty string.
     */
    private String concatDirectionString(String strFlow, JSONObject jObj) {
        String strDirection = "";
        if(strFlow.equals("1")) {
            try {
                String strStart = jObj.getString("place");
                String strEnd = " - SIN";
                String strTransit = getTransitDirection(jObj);

                strDirection = strStart + strTransit + strEnd;

            } catch(JSONException ex) {
                ex.printStackTrace();
            }
        } else {
            try {
                String strStart = "SIN";
                String strEnd = " - " + jObj.getString("place");
                String strTransit = getTransitDirection(jObj);

                strDirection = strStart + strTransit + strEnd;

            } catch(JSONException ex) {
                ex.printStackTrace();
            }
        }

        return strDirection;
    }

    /**
     * Appends transit1 through transit7 in order, each as " - stop", and skips empty ones. A
     * missing key throws at that point and keeps the stops already added. For example, transit1
     * "KUL", transit2 "" and no transit3 give " - KUL".
     */
    private String getTransitDirection(JSONObject jObj) {
        String strDirection = "";

        try {
            if(!checkEmptyString(jObj.getString("transit1"))) strDirection = " - " + jObj.getString("transit1");
            if(!checkEmptyString(jObj.getString("transit2"))) strDirection += " - " + jObj.getString("transit2");
            if(!checkEmptyString(jObj.getString("transit3"))) strDirection += " - " + jObj.getString("transit3");
            if(!checkEmptyString(jObj.getString("transit4"))) strDirection += " - " + jObj.getString("transit4");
            if(!checkEmptyString(jObj.getString("transit5"))) strDirection += " - " + jObj.getString("transit5");
            if(!checkEmptyString(jObj.getString("transit6"))) strDirection += " - " + jObj.getString("transit6");
            if(!checkEmptyString(jObj.getString("transit7"))) strDirection += " - " + jObj.getString("transit7");

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return strDirection;
    }

    private boolean checkEmptyString(String transitDest) {
        // Only an exact empty string counts as empty, so a value of spaces is shown as a stop.
        if(transitDest.equalsIgnoreCase("")) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            public String convertResultToString(Object resultValue) {
                // After a suggestion is picked, the text placed in the input is its flight number,
                // or null if the field is missing.
                JSONObject jObj = (JSONObject) resultValue;
                String flightNo = null;
                try {
                    flightNo = jObj.getString("flightno");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                return flightNo;
            }

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results;

                // Filter runs performFiltering on a worker thread and publishResults on the UI
                // thread. Matches are therefore gathered in a separate list and copied into
                // mFlights only when results are published.
                if (constraint != null) {
                    // A fresh buffer is filled on every pass. publishResults copies the
                    // matches out of it into mFlights.
                    mFlights_Suggestion = new ArrayList<>();
                    for (int i = 0; i < mFlights_All.size(); i++) {
                        try {
                            JSONObject flight = mFlights_All.get(i);
                            String flightNo = flight.getString("flightno");
                            // Prefix match without case, so typing "ab1" matches "AB123" but not
                            // "XAB1". Rows without "flightno" are skipped.
                            if(flightNo.toLowerCase().startsWith(constraint.toString().toLowerCase())) {
                                mFlights_Suggestion.add(flight);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    results = new FilterResults();
                    results.values = mFlights_Suggestion;
                    results.count = mFlights_Suggestion.size();
                } else {
                    // A null constraint returns empty results with count 0, which publishResults
                    // treats as a request to restore the full list.
                    results = new FilterResults();
                }
                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // The shown list is emptied first. A non-null constraint with no matches therefore
                // leaves nothing shown, while a null constraint restores every row from
                // mFlights_All.
                mFlights.clear();
                if (results != null && results.count > 0) {
                    List<?> result = (List<?>)results.values;
                    for(Object object : result){
                        if(object instanceof JSONObject) {
                            mFlights.add((JSONObject)object);
                        }
                    }
                } else if(constraint == null) {
                    mFlights.addAll(mFlights_All);
                }
                notifyDataSetChanged();
            }

        };
    }
}
