/*
 * Shows the parked cars listed in the "data" argument as a one-column grid and, when one is
 * tapped, asks the server for the path to it. onViewCreated parses the argument JSON into one
 * string map per car, and the adapter shows those maps. Each tap builds a WSListenerImpl holding
 * that car's map, so the location reply is saved together with its level and slot name before the
 * pager adapter given to newInstance is refreshed.
 */
package com.belnevo.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.belnevo.R;
import com.belnevo.adapters.CarListGridViewAdapter;
import com.belnevo.adapters.CarparkPagerAdapter;
import com.belnevo.helpers.FlurryHelper;
import com.belnevo.helpers.LocalizationHelper;
import com.belnevo.helpers.Prefs;
import com.belnevo.wshelper.WSHelper;
import com.belnevo.wshelper.WSListener;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

public class CarListFragment extends RootFragment implements CarListGridViewAdapter.ItemClickListener{
    public static final String TAG = "promotionsFragment";
    @BindView(R.id.gridViewCarList)
    RecyclerView gridViewCarList;

    private ArrayList<HashMap<String, String>> mCarList;
    CarListGridViewAdapter gridViewAdapter;
    /**
     * Static, so the value is shared by every instance of this class.
     */
    static boolean isGrid;

    int numberOfColumns;

    private LocalizationHelper localizationHelper;

    CarparkPagerAdapter adapter;

    WSHelper wsHelper;
    WSListenerImpl impl;


    /**
     * The adapter lives in a plain field, not in the arguments, so a rebuilt instance has none and
     * the refresh after a location reply is skipped.
     */
    public static CarListFragment newInstance(CarparkPagerAdapter adapter) {
        CarListFragment fragment = new CarListFragment();
        fragment.adapter = adapter;
        return fragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_car_list, container, false);
        ButterKnife.bind(this, view);
        localizationHelper = new LocalizationHelper(getActivity());

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // A JSONException stops parsing but keeps the cars added so far, and the grid is still
        // built from them; without arguments the list stays empty.
        try {
            mCarList = new ArrayList<HashMap<String, String>>();

            Bundle bundle = this.getArguments();
            if (bundle != null) {
                String data = bundle.getString("data");
                JSONObject json = new JSONObject(data);
                // results is read as text and parsed again as an array.
                JSONArray results = new JSONArray(json.getString("results"));
                for (int i = 0; i < results.length(); i++) {
                    JSONObject obj = results.getJSONObject(i);
                    HashMap<String, String> singleEntry = new HashMap<String, String>();
                    // optString turns a missing key into an empty string, so every map holds all
                    // seven keys.
                    singleEntry.put("license_number", obj.optString("license_number"));
                    singleEntry.put("slot_id", obj.optString("slot_id"));
                    singleEntry.put("in_time", obj.optString("in_time"));
                    singleEntry.put("terminal", obj.optString("terminal"));
                    singleEntry.put("level", obj.optString("level"));
                    singleEntry.put("slot_name", obj.optString("slot_name"));
                    singleEntry.put("img_url", obj.optString("img_url"));
                    mCarList.add(singleEntry);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        isGrid = true;

        // One column makes the grid a single vertical list.
        numberOfColumns = 1;
        gridViewCarList.setLayoutManager(new GridLayoutManager(getContext(), numberOfColumns));
        gridViewAdapter = new CarListGridViewAdapter(this, getContext(), mCarList);
        gridViewAdapter.setClickListener(this);
        gridViewCarList.setAdapter(gridViewAdapter);
    }

    @Override
    public void onItemClick(View view, int position) {
        Timber.tag(TAG).i("You clicked number " + gridViewAdapter.getItem(position) + ", which is at cell position " + position);
        HashMap<String, String> singleEntry = gridViewAdapter.getItem(position);

        FlurryHelper.sendFlurryEvent("Find_My_Car_Select_Clicked", null);

        // A fresh listener for each tap keeps the tapped entry with its own request.
        impl = new WSListenerImpl(getActivity(), singleEntry);
        wsHelper = new WSHelper("find-my-car-path");
        wsHelper.findMyCarPath(impl, singleEntry.get("slot_id"), singleEntry.get("terminal"), singleEntry.get("level"));

    }

    private class WSListenerImpl extends WSListener {
        Context context;
        HashMap<String, String> item;

        public WSListenerImpl(Context context, HashMap<String, String> item) {
            super(context);
            this.context = context;
            this.item = item;

        }

        @Override
        public void onGetCarLocation(String data) {
            super.onGetCarLocation(data);

            Timber.d("Carpark Car location : " + data);

            // The raw reply is stored as it is; the car data joins level and slot name with a
            // comma, so level B2 and slot 15 give "B2,15".
            Prefs.setCarLocation(data);
            Prefs.setCarData(item.get("level") + "," + item.get("slot_name"));

            if (adapter != null) {
                adapter.refresh();
            }
        }

        /**
         * Both error overrides only call the base handling, so a failed path request stores
         * nothing and refreshes nothing.
         */
        @Override
        public void onWSError(String response, String requestTag) {
            super.onWSError(response, requestTag);
        }

        @Override
        public void onWSError(String response,
                              String message, String errorCode, String requestTag) {
            super.onWSError(response, message, errorCode, requestTag);
        }
    }
}
