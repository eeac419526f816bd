/*
 * Inflates the airline list layout and loads airline data from the auto-update file airline.json
 * when its view is created. onCreateView reads the file through FileReadWriteHelper and hands the
 * text straight to a WSListener subclass. That subclass parses the JSON array into mItems, one map
 * per airline holding its code, name and name_zh values.
 */
package com.belnevo.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belnevo.R;
import com.belnevo.helpers.FileReadWriteHelper;
import com.belnevo.helpers.LocalizationHelper;
import com.belnevo.wshelper.WSHelper;
import com.belnevo.wshelper.WSListener;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

public class AirlineListFragment extends Fragment {

    String flow;
    WSHelper helperCityName;
    /**
     * Replaced on each parse; each entry has the keys code, airlineName and airlineName_zh.
     */
    ArrayList<HashMap<String, Object>> mItems;
    private LocalizationHelper local;

    WSCallBackimpl impl;


    public static AirlineListFragment newInstance(String Flow,
                                           String cityName) {
        AirlineListFragment f = new AirlineListFragment();

        Bundle args = new Bundle();
        f.setArguments(args);

        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View v = inflater
                .inflate(R.layout.fragment_airline_list, container, false);

        // getActivity must be non-null here, which holds while the fragment is attached during
        // onCreateView.
        local = new LocalizationHelper(getActivity().getApplicationContext());
        impl = new WSCallBackimpl(getActivity());

        String allALi = FileReadWriteHelper.getInstance().readAutoUpdateFile("airline.json");
        // The callback is called directly, so parsing finishes on the calling thread before the
        // view is returned.
        impl.onListAirLineNameReceived(allALi);

        return inflater.inflate(R.layout.fragment_airline_list, container, false);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }




    //----------------------------------------------------------------------------------------------
    //	WEBSERVICE CALLS
    //----------------------------------------------------------------------------------------------
    // Event class for Async Callback
    private class WSCallBackimpl extends WSListener {

        public WSCallBackimpl(Context context) {
            super(context);

        }

        @Override
        public void onListAirLineNameReceived(String result) {

            super.onListAirLineNameReceived(result);

            Timber.d("airline Name: %s", result);

            // A new list is made on each call, so a parse error leaves only the entries read
            // before it.
            mItems = new ArrayList<HashMap<String, Object>>();

            try {
                JSONArray airlineArray = new JSONArray(result);
                // Each element needs code, name and name_zh; for
                // [{"code":"A1","name":"Alpha","name_zh":"B"}], mItems gets one map {code=A1,
                // airlineName=Alpha, airlineName_zh=B}. A missing key throws JSONException and
                // ends the loop, and invalid JSON fails at the array parse above.
                for (int i = 0; i < airlineArray.length(); ++i) {

                    HashMap<String, Object> map = new HashMap<String, Object>();
                    JSONObject temp = airlineArray.getJSONObject(i);
                    String airlineName = temp.getString("name");

                    map.put("code", temp.getString("code"));
                    map.put("airlineName", airlineName);
                    map.put("airlineName_zh", temp.getString("name_zh"));

                    mItems.add(map);
                }
            } catch (JSONException ex) {
                ex.printStackTrace();
            }

        }

    }




}
