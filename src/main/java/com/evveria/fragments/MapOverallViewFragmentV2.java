/*
 * Shows a terminal overview picture and a search widget, and opens a LanleTorFragment in the
 * overall map container for either a terminal tap or a search result. A tap position is sampled on
 * a second, colour-coded view, and the colour is mapped to one of four terminal names.
 * onCreateView also shows the map tutorial once and loads route_destination-nd.json through
 * WSListenerImpl into the static route_destination list. The static clickable flag allows one
 * terminal navigation per created view. setUserVisibleHint rebuilds the view each time the
 * fragment becomes visible.
 */
package com.evveria.fragments;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GestureDetectorCompat;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.galterio.cagapp.R;
import com.lanletor.LanleTorFragment;
import com.evveria.activities.TutorialActivity;
import com.evveria.helpers.FileReadWriteHelper;
import com.belnevo.helpers.FlurryHelper;
import com.evveria.helpers.Prefs;
import com.evveria.helpers.ShopHelper;
import com.evveria.smartsearch.MapSearchWidget;
import com.evveria.smartsearch.SmartSearchPresenter;
import com.evveria.wshelper.WSListener;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Overview map: a tap on the picture picks a terminal by the colour of the hotspot image at the
 * same point. The search widget opens a pin on LanleTorFragment.
 */
public class MapOverallViewFragmentV2 extends RootFragment implements MapSearchWidget.MapActionListener {
    public static final String TAG = "MapOverallViewFragmentV";
    WSListenerImpl impl;
    private View rootView;
    /**
     * This flag is static, so every instance shares it. onCreateView resets it, and a terminal tap
     * that navigates clears it.
     */
    public static boolean clickable = true;
    /**
     * Static list filled by setTerminalList. It keeps its previous value when the file fails to
     * parse before any entry.
     */
    public static ArrayList<HashMap<String, String>> route_destination;
    String str_route_destination;
    private MapSearchWidget mSearchView;

    private GestureDetectorCompat mGesture;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.activity_map_overall_view_v2, container, false);
        clickable = true;

        TextView txtTitle = (TextView) rootView.findViewById(R.id.lblTopbar);
        txtTitle.setText(R.string.lblGettingAround);

        ImageView imgRefresh = (ImageView) rootView.findViewById(R.id.imgRefresh);
        imgRefresh.setVisibility(View.GONE);

        mSearchView = (MapSearchWidget) rootView.findViewById(R.id.map_search_view);
        mSearchView.setMapActionListener(this);
        mSearchView.setHideOnItemClick(true);

        // mGesture is assigned just below. Touches only arrive once the view is attached, by which
        // point it is set. Returning true consumes every touch on the picture.
        rootView.findViewById(R.id.imgMapOverview).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                mGesture.onTouchEvent(motionEvent);
                return true;
            }
        });
        // Only a completed single tap picks a terminal, so drags on the picture are ignored.
        mGesture = new GestureDetectorCompat(getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent ev) {
                onSelectTerminal(ev);
                return true;
            }
        });
        if (getArguments() != null && getArguments().getBoolean("searchInstance", false)) {
            // Queued with post so the query runs after onCreateView returns and the widget is in
            // the view hierarchy.
            mSearchView.post(new Runnable() {
                @Override
                public void run() {
                    mSearchView.queryData(getArguments().getString("query"));
                }
            });
        }

        // The flag is set right after launching the tutorial, so it shows only once whether or not
        // the user finishes it.
        if (!Prefs.isNewMapTutorialShowed()) {
            Intent tutorial = new Intent(getActivity().getApplicationContext(), TutorialActivity.class);
            tutorial.putExtra("from", "Map");
            startActivityForResult(tutorial, 1);
            Prefs.setNewMapTutorialShow(true);
        }
        // impl must exist before getRouteDestination, which hands the file text to it.
        impl = new WSListenerImpl(getActivity());
        getRouteDestination();

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.d("Monitor", TAG + " onDestroyView() called");
    }

    private void onSelectTerminal(MotionEvent ev) {

        int hotspotColor = getHotspotColor((int) ev.getX(), (int) ev.getY());
        // 0 comes back both for a fully transparent pixel and for a point outside the hotspot
        // bitmap; in either case nothing is logged or opened.
        if (hotspotColor == 0) {
            return;
        }
        String str = "";
        // Each check allows a difference of 25 per channel. A pixel with red 10, green 20 and blue
        // 240 is within 25 of Color.BLUE's 0, 0, 255, so it gives T1. No pixel can match two of
        // the four colours, because every pair differs by 255 in some channel.
        if (closeMatch(Color.BLUE, hotspotColor, 25)) {
            str = "T1";
        } else if (closeMatch(Color.RED, hotspotColor, 25)) {
            str = "T2";
        } else if (closeMatch(Color.GREEN, hotspotColor, 25)) {
            str = "T3";
        } else if (closeMatch(Color.YELLOW, hotspotColor, 25)) {
            str = "T4";
        }

        // The event is sent for every non-zero tap, with an empty terminal name when no colour
        // matched.
        HashMap<String, String> mFlurryParam = new HashMap<String, String>(1);
        mFlurryParam.put("terminal", str);
        FlurryHelper.sendFlurryEvent("Terminal Map Overview map click", mFlurryParam);

        if (str != "" && clickable) {
            toTerminal(str);
            // Blocks further taps from navigating until onCreateView runs again. That happens when
            // this fragment is returned to from the back stack or rebuilt by setUserVisibleHint.
            clickable = false;

        }
    }

    /**
     * Copies the drawing cache of imgMapOverviewBtn into a bitmap and reads the pixel at the point
     * touched on imgMapOverview, using the coordinates unchanged. An x beyond the width returns 0
     * early. An x equal to the width, a negative point, or a y outside the height makes getPixel
     * throw; that is caught and leaves 0.
     */
    public int getHotspotColor(int x, int y) {
        View view = rootView.findViewById(R.id.imgMapOverviewBtn);
        view.setDrawingCacheEnabled(true);
        Bitmap bitmap = Bitmap.createBitmap(view.getDrawingCache());
        view.setDrawingCacheEnabled(false);
        if (x > bitmap.getWidth()) return 0;
        int pixel = 0;
        try {
            pixel = bitmap.getPixel(x, y);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();

        }
        return pixel;
    }

    @Override
    public void onReceivedLocalRef(Object pin) {
        if (pin != null) {
            toMap(pin);
        }
    }

    /**
     * Builds a fragment whose onCreateView runs the given query in the search widget.
     */
    public static MapOverallViewFragmentV2 searchInstance(String query) {
        MapOverallViewFragmentV2 fragment = new MapOverallViewFragmentV2();
        Bundle args = new Bundle();
        args.putBoolean("searchInstance", true);
        args.putString("query", query);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Alpha is not compared, so a half-transparent blue still matches Color.BLUE.
     */
    public boolean closeMatch(int c1, int c2, int tolerance) {
        if (Math.abs(Color.red(c1) - Color.red(c2)) > tolerance) {
            return false;
        } else if (Math.abs(Color.green(c1) - Color.green(c2)) > tolerance) {
            return false;
        } else if (Math.abs(Color.blue(c1) - Color.blue(c2)) > tolerance) {
            return false;
        } else {
            return true;
        }
    }

    private void toTerminal(String terName) {
        SmartSearchPresenter.isSelected = true;
        LanleTorFragment fragment = LanleTorFragment.newTerminalInstance(terName);
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // Replaces the overall map container and keeps this overview on the back stack.
        transaction.replace(R.id.frmOverallMap, fragment, "LanleTorFragment");
        transaction.addToBackStack(null);
        transaction.commit();
    }

    private void toMap(Object pin) {
        SmartSearchPresenter.isSelected = true;
        // A String pin and a String[] pin go to different factory methods. Any other type makes
        // the cast throw ClassCastException.
        LanleTorFragment fragment = pin instanceof String ? LanleTorFragment.newPinInstance((String) pin) : LanleTorFragment.newPinInstance((String[]) pin);
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.frmOverallMap, fragment, "LanleTorFragment");
        transaction.addToBackStack(null);
        transaction.commit();
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            // Detaching and reattaching destroys and recreates the view, so onCreateView runs
            // again. That resets clickable, re-reads the route file and repeats the tutorial
            // check.
            getFragmentManager().beginTransaction().detach(this).attach(this).commit();
        }
    }


    private void getRouteDestination() {
        // Reads the locally stored copy and parses it synchronously through the listener.
        str_route_destination = FileReadWriteHelper.readAutoUpdateFile("route_destination-nd.json");
        impl.onRouteDestinationsReceived(str_route_destination);
    }

    /**
     * Turns the JSON array into maps of strings. category and mapname are required, while
     * localRef, name and the item id are optional. For the item id, id_for_app is stored first and
     * then overwritten by map_item_id when that key is also present; for example, id_for_app 7
     * with map_item_id 9 stores 9.
     */
    private void setTerminalList(String str_lists) {

        ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
        try {

            JSONArray jArray = new JSONArray(str_lists);
            for (int i = 0; i < jArray.length(); i++) {
                HashMap<String, String> map = new HashMap<String, String>();

                JSONObject obj = jArray.getJSONObject(i);
                map.put("category", obj.get("category").toString());
                map.put("mapname", obj.get("mapname").toString());

                try {
                    map.put("localRef", obj.get("localRef").toString());
                } catch (Exception e) {
                }

                try {
                    map.put("name", obj.get("name").toString());
                } catch (Exception e) {
                }

                try {
                    map.put("map_item_id", obj.get("id_for_app").toString());
                } catch (Exception e) {
                }

                try {
                    map.put("map_item_id", obj.get("map_item_id").toString());
                } catch (Exception e) {
                }

                list.add(map);

            }
            route_destination = list;
        } catch (Exception e) {
            // If parsing fails, the entries parsed before the bad one replace the old list. An
            // empty partial list leaves the previous static value in place.
            Log.e(TAG, "Failed to parse route destinations", e);
            if (!list.isEmpty()) {
                route_destination = list;
            }
        }
    }

    private class WSListenerImpl extends WSListener {
        public WSListenerImpl(Context context) {
            super(context);
        }

        @Override
        public void onRouteDestinationsReceived(String response) {
            super.onRouteDestinationsReceived(response);
            // An empty response skips parsing but still reaches ShopHelper below.
            if (!response.equalsIgnoreCase("")) {
                setTerminalList(response);
            }

            try {
                // Destination lists are built from this response only while the home screen's
                // amenities list is empty. Any exception, including one from that list being null,
                // is printed and ignored.
                if (HomeFragment.mAmenitiesItems.size() <= 0) {
                    ShopHelper.getDestinationListByType(response, local);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
