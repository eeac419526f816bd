/*
 * Shows flight suggestions from JSON objects in an autocomplete list and narrows them by
 * flight-number prefix. Two lists back it: menuItems is what getView shows and publishResults
 * rewrites, while menuItemsFilter is a snapshot taken at construction that filtering reads. Each
 * row shows an arrival or departure label and icon from "flow", the flight number, and a city name
 * looked up in the default preferences by the "place" code. It also shows one via line per transit
 * city and an airline logo chosen by the first two characters of the flight number.
 */
package com.evveria.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.galterio.cagapp.R;
import com.loopj.android.image.SmartImageView;
import com.evveria.helpers.LocalizationHelper;
import com.evveria.helpers.LogoHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FlightAllSearchAdapter extends BaseAdapter implements Filterable {

    private FragmentActivity ac;
    private ArrayList<JSONObject> menuItems, menuItemsFilter;
    private LayoutInflater inflater = null;
    private SharedPreferences prefs;

    private LocalizationHelper local;

    /**
     * The caller's list is held by reference and cleared and refilled on each filter result, so
     * the caller sees those changes too; items added to it later are not in the snapshot.
     */
    public FlightAllSearchAdapter(FragmentActivity a,
                               ArrayList<JSONObject> menuItems) {

        local = new LocalizationHelper(a.getApplicationContext());
        this.menuItems = menuItems;
        // menuItemsFilter keeps a copy of the full list, which filtering reads without changing.
        this.menuItemsFilter = new ArrayList<JSONObject>(menuItems);
        inflater = (LayoutInflater) a
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ac = a;
        prefs = PreferenceManager.getDefaultSharedPreferences(ac);
    }

    /**
     * Returns the live shown list, which reflects the latest filter result rather than the full
     * snapshot.
     */
    public ArrayList<JSONObject> getList() {
        return this.menuItems;
    }

    @Override
    public int getCount() {
        return menuItems.size();
    }

    @Override
    public Object getItem(int position) {
        return menuItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Holder for the row's views, stored in the cell's tag when the cell is first inflated.
     */
    static class ViewHolder {
        TextView txtFlight, txtCity, txtFlow,txtVia;
        SmartImageView imgLogo;
        ImageView imgArrOrDep;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        if (convertView == null) {
            convertView = inflater.inflate(
                    R.layout.cell_mytrip_suggestion, null);
            holder = new ViewHolder();
            holder.txtFlight = (TextView) convertView
                    .findViewById(R.id.txtFlight);
            holder.txtCity = (TextView) convertView
                    .findViewById(R.id.txtCity);
            holder.txtFlow = (TextView) convertView
                    .findViewById(R.id.txtFlow);
            holder.txtVia = (TextView) convertView
                    .findViewById(R.id.txtVia);

            holder.imgArrOrDep = (ImageView) convertView
                    .findViewById(R.id.imgArrOrDep);
            holder.imgLogo = (SmartImageView) convertView
                    .findViewById(R.id.imgLogo);
            // The logo is made visible once here; checkShowingFlightCompanyIconOrNot sets it again
            // on every bind.
            holder.imgLogo.setVisibility(View.VISIBLE);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        try {
            JSONObject obj = menuItems.get(position);

            String flow = obj.getString("flow").toString();
            // Flow "1" marks an arrival, shown in orange with the arrival icon; "2" marks a
            // departure, shown in black with the departure icon.
            if (flow.equals("1")) {
                holder.txtFlow.setText(local.getNameLocalized("ARR"));
                holder.txtFlow.setTextColor(ac.getResources().getColor(R.color.orange_color));
                holder.imgArrOrDep
                        .setImageResource(R.drawable.ic_arrival_small);
            } else if (flow.equals("2")) {
                holder.txtFlow.setText(local.getNameLocalized("DEP"));
                holder.txtFlow.setTextColor(ac.getResources().getColor(R.color.black));
                holder.imgArrOrDep
                        .setImageResource(R.drawable.ic_departure_small);
            }


            //Set Flight Number
            String mFlightNo = "";
            mFlightNo += obj.getString("flightno");
            holder.txtFlight.setText(mFlightNo);

            //Set city name
            String mFLightVia = getCityName(prefs.getString(
                    obj.getString("place"), ""));
            // The place code is a preference key whose value is expected as "English,Chinese"; an
            // unknown code reads as "", and getCityName returns that unchanged.
            holder.txtCity.setText(mFLightVia);

            //Set Via for flight
            String mAppendix = "";
            mAppendix += getAppendix(obj);
            // The via line is hidden when no transit is set, so rows without stops take no extra
            // space.
            if(!mAppendix.equals("")){
                holder.txtVia.setVisibility(View.VISIBLE);
                holder.txtVia.setText(mAppendix);
            }else{
                holder.txtVia.setVisibility(View.GONE);
            }

            // The flight number needs at least two characters for the logo lookup; a shorter one
            // throws StringIndexOutOfBoundsException, which the JSONException handler below does
            // not catch.
            checkShowingFlightCompanyIconOrNot(true,holder.imgLogo,mFlightNo);

        } catch (JSONException e) {
            // A missing JSON key ends binding at that field; the view is still returned.
            e.printStackTrace();
        }

        return convertView;
    }

    /**
     * Splits the stored value on commas and returns the part under the helper's language key:
     * "London,伦敦" gives "London" for "cityname" and "伦敦" for "cityname_zh". A value without a
     * comma fails on the second part and is returned as is, so "" stays "".
     */
    private String getCityName(String cityInfo) {
        try {
            HashMap<String, String> map = new HashMap<String, String>();
            List<String> mappers = Arrays.asList(cityInfo.split(","));
            map.put("cityname", mappers.get(0).toString());
            map.put("cityname_zh", mappers.get(1).toString());
            return map.get(local.getKeyLocalized("cityname"));
        } catch (Exception e) {
            return cityInfo;
        }
    }

    // Builds one "via" line per transit city
    private String getAppendix(JSONObject mObj){

        String mAppendix = "";
        try {
            // All seven transit keys are read before anything is appended, so if any of them is
            // missing the exception leaves the result empty rather than partial.
            String strTransit1 = mObj.get("transit1").toString();
            String strTransit2 = mObj.get("transit2").toString();
            String strTransit3 = mObj.get("transit3").toString();
            String strTransit4 = mObj.get("transit4").toString();
            String strTransit5 = mObj.get("transit5").toString();
            String strTransit6 = mObj.get("transit6").toString();
            String strTransit7 = mObj.get("transit7").toString();


            // Each non-empty transit code adds the "via" string and its city name, and later lines
            // are joined with a newline; with transit1 and transit3 set, the result has two lines.
            if (!strTransit1.equals(""))
                mAppendix += ac.getString(R.string.via) + " " + getCityName(prefs.getString(strTransit1, ""));

            if (!strTransit2.equals(""))
                mAppendix += "\n" +  ac.getString(R.string.via) + " " + getCityName(prefs.getString(strTransit2, ""));

            if (!strTransit3.equals(""))
                mAppendix += "\n" +  ac.getString(R.string.via) + " " + getCityName(prefs.getString(strTransit3, ""));

            if (!strTransit4.equals(""))
                mAppendix += "\n" +  ac.getString(R.string.via) + " " + getCityName(prefs.getString(strTransit4, ""));

            if (!strTransit5.equals(""))
                mAppendix += "\n" +  ac.getString(R.string.via) + " " + getCityName(prefs.getString(strTransit5, ""));

            if (!strTransit6.equals(""))
                mAppendix += "\n" +  ac.getString(R.string.via) + " " + getCityName(prefs.getString(strTransit6, ""));

            if (!strTransit7.equals(""))
                mAppendix += "\n" +  ac.getString(R.string.via) + " " + getCityName(prefs.getString(strTransit7, ""));

        }catch (Exception ex){
            ex.printStackTrace();
        }

        return mAppendix;
    }


    /**
     * Hiding uses INVISIBLE, which keeps the icon's space in the row; showing asks LogoHelper for
     * the logo of the first two characters, so "AB123" uses "AB".
     */
    private void checkShowingFlightCompanyIconOrNot(boolean showingOrNot,
                                                    SmartImageView airCompanyIcon, String flightNo) {
        // show flight company icon
        if (showingOrNot) {
            airCompanyIcon.setVisibility(View.VISIBLE);
            // load media

            LogoHelper.getInstance().loadAirlineLogo(airCompanyIcon,flightNo.substring(0, 2));
        }
        // hide flight company icon
        else {
            airCompanyIcon.setVisibility(View.INVISIBLE);
        }
    }



    /**
     * Return direction information: "place - transits - SIN" for arrivals
     * (flow "1"), otherwise "SIN - transits - place"; empty on error
     *
     * @return directionString
     */
    private String concatDirectionString(String flow, JSONObject obj) {
        if (flow.equals("1")) {
            try {
                return obj.getString("place") + getTransitDirection(obj)
                        + " - SIN";
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            try {
                return "SIN" + getTransitDirection(obj) + " - "
                        + obj.getString("place");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return "";
    }

    /**
     * get direction string for display in UI
     *
     * @return directionString
     */
    private String getTransitDirection(JSONObject obj) {
        String result = "";
        try {
            if (!checkEmptyString(obj.getString("transit1")))
                result += " - " + obj.getString("transit1");

            if (!checkEmptyString(obj.getString("transit2")))
                result += " - " + obj.getString("transit2");

            if (!checkEmptyString(obj.getString("transit3")))
                result += " - " + obj.getString("transit3");

            if (!checkEmptyString(obj.getString("transit4")))
                result += " - " + obj.getString("transit4");

            if (!checkEmptyString(obj.getString("transit5")))
                result += " - " + obj.getString("transit5");

            if (!checkEmptyString(obj.getString("transit6")))
                result += " - " + obj.getString("transit6");

            if (!checkEmptyString(obj.getString("transit7")))
                result += " - " + obj.getString("transit7");

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * check empty string
     */
    private boolean checkEmptyString(String value) {
        if (value.equalsIgnoreCase("")) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public Filter getFilter() {
        // A new Filter is built on each call; its methods share the adapter's two lists.
        return new Filter() {

            @Override
            public String convertResultToString(Object result) {
                // Picking a suggestion puts its flight number into the text field; a missing key
                // yields null.
                String selectedString = null;
                try {
                    selectedString = ((JSONObject) result).getString("flightno");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                return selectedString;
            }

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {

                // Runs on the filter's worker thread and reads only the snapshot. Matching is a
                // case-insensitive prefix test, so "ab1" matches "AB123" but not "XAB1". A null
                // constraint returns empty results with a count of zero.
                if (constraint != null) {
                    ArrayList<JSONObject> matches = new ArrayList<JSONObject>();
                    for (int i = 0; i < menuItemsFilter.size(); i++) {
                        try {
                            JSONObject obj = menuItemsFilter.get(i);

                            String suggestion = obj.getString("flightno");

                            if (suggestion.toLowerCase().startsWith(
                                    constraint.toString().toLowerCase()))
                                matches.add(obj);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    FilterResults filterResults = new FilterResults();
                    filterResults.values = matches;
                    filterResults.count = matches.size();
                    return filterResults;
                } else {
                    return new FilterResults();
                }
            }

            @Override
            protected void publishResults(CharSequence constraint,
                                          FilterResults results) {
                // The shown list is emptied first, then refilled from JSONObject entries of the
                // results, or from the full list when the constraint is null.
                menuItems.clear();
                // A non-null constraint with no matches leaves the list empty, and
                // notifyDataSetChanged redraws the rows in every case.
                if (results != null && results.count > 0) {
                    for (Object object : (ArrayList<?>) results.values) {
                        if (object instanceof JSONObject) {
                            menuItems.add((JSONObject) object);
                        }
                    }
                } else if (constraint == null) {
                    menuItems.addAll(menuItemsFilter);
                }
                notifyDataSetChanged();

            }
        };
    }

}
