/*
 * Shows car park availability for four terminals in a RecyclerView, fetched from a web service on
 * every resume and then once a minute by a self-reposting Runnable. The listener parses each reply
 * into one list per terminal plus listAll, where each terminal's entries follow a title row.
 * Tapping a terminal circle toggles its "ON"/"OFF" tag, forces the other tags "OFF", restyles all
 * four circles and shows only that terminal's list, or rebuilds the full list when the same circle
 * is tapped again. The timer is posted from onCreateView and setUserVisibleHint and removed when
 * the page is hidden or its view destroyed. The EventBus registration lasts from onAttach to
 * onDetach.
 */
package com.belnevo.fragments;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.belnevo.OnFragmentInteractionListener;
import com.belnevo.R;
import com.belnevo.UpdateableFragment;
import com.belnevo.activities.CarparkMapActivity;
import com.belnevo.adapters.CarparkAvailabilityAdapter;
import com.belnevo.helpers.FlurryHelper;
import com.belnevo.helpers.Helpers;
import com.belnevo.model.CarparkAvailability;
import com.belnevo.model.CarparkTerminal;
import com.belnevo.views.ColorCircleDrawable;
import com.belnevo.wshelper.WSHelper;
import com.belnevo.wshelper.WSListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

public class CarparkAvailabilityFragment extends RootFragment implements UpdateableFragment {
    /**
     * Static, so every instance sees the same references. onCreate sets runnable to fetch and then
     * repost itself, so a single post keeps polling until handler.removeCallbacks removes it.
     */
    public static Runnable runnable;
    public static Handler handler = new Handler();
    @BindView(R.id.recyclerCarpark)
    RecyclerView recyclerCarpark;
    @BindView(R.id.layoutT1)
    LinearLayout layoutT1;
    @BindView(R.id.layoutT2)
    LinearLayout layoutT2;
    @BindView(R.id.layoutT3)
    LinearLayout layoutT3;
    @BindView(R.id.layoutT4)
    LinearLayout layoutT4;
    @BindView(R.id.txtT1)
    TextView txtT1;
    @BindView(R.id.txtT2)
    TextView txtT2;
    @BindView(R.id.txtT3)
    TextView txtT3;
    @BindView(R.id.txtT4)
    TextView txtT4;
    @BindView(R.id.tvTerminalTitle)
    TextView tvTerminalTitle;
    /**
     * Both are replaced on every fetch, so each request gets a new listener tied to the current
     * activity.
     */
    WSHelper wsHelper;
    WSListenerImpl impl;
    private View view;
    private OnFragmentInteractionListener mListener;
    private CarparkAvailabilityAdapter adapter;
    /**
     * Combined list: for T1 to T4 in order, a title-only row followed by that terminal's entries.
     * It is shown when no terminal is selected.
     */
    private List<CarparkAvailability> listAll;
    /**
     * The per-terminal lists stay null until the first successful reply assigns them.
     */
    private List<CarparkAvailability> listT1;
    private List<CarparkAvailability> listT2;
    private List<CarparkAvailability> listT3;
    private List<CarparkAvailability> listT4;
    /**
     * Polling interval in milliseconds: 60000 ms is one minute between fetches.
     */
    int delay = 60000;

    public static CarparkAvailabilityFragment newInstance() {
        CarparkAvailabilityFragment fragment = new CarparkAvailabilityFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Starts empty so populateCarPark has a non-null list even if it runs before the first
        // reply.
        listAll = new ArrayList<>();
        // Fetches first and then reposts itself, so each run schedules the next one delay ms
        // later. Only removeCallbacks ends the chain.
        runnable = new Runnable() {
            @Override
            public void run() {
                getCarparkAvailability();
                handler.postDelayed(this, delay);
            }
        };
    }

    /**
     * Each call builds a new listener and helper for the all-terminals path. The reply arrives in
     * WSListenerImpl.onGetCarparkAvailability, which rebuilds the lists and the adapter data.
     */
    void getCarparkAvailability() {
        impl = new WSListenerImpl(getActivity());
        wsHelper = new WSHelper("carpark/availability/all-terminals/");
        wsHelper.GetCarparkAvailability(impl, true);
    }

    /**
     * Becoming visible only schedules the next refresh after delay ms. Becoming hidden removes any
     * pending run, so an off-screen page stops fetching.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            /**
             * If @param isVisibleToUser Its true ,fragment in view pager is visible,
             * otherwise fragment will be invisible
             *
             * Variable runnable is initialized in oncreate
             */
            handler.postDelayed(runnable, delay);
        } else {
            handler.removeCallbacks(runnable);
        }
    }

    /**
     * Fetches at once on every resume, separate from the timer, whose first run comes delay ms
     * after it is posted.
     */
    @Override
    public void onResume() {
        super.onResume();
        getCarparkAvailability();
    }

    /**
     * Pairs with the registration in onAttach, so onEvent is no longer delivered once the fragment
     * has detached.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onDestroyView() {
        // Polling needs the views; onCreateView posts it again when the view is recreated.
        handler.removeCallbacks(runnable);
        super.onDestroyView();
    }

    /**
     * Binds the views with ButterKnife, then sets all four tags to "OFF" so a newly created view
     * starts with no terminal selected.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.carpark_availability_layout, container, false);
        ButterKnife.bind(this, view);

        // for selected or unselected
        txtT1.setTag("OFF");
        txtT2.setTag("OFF");
        txtT3.setTag("OFF");
        txtT4.setTag("OFF");

        // periodic refresh of the availability data
        handler.postDelayed(runnable, delay);

        return view;
    }

    /**
     * Each of the four click handlers passes its terminal key to onCLickTerminal. The key picks
     * the switch case and the analytics name.
     */
    @OnClick(R.id.layoutT1)
    void onClickTeminal1() {
        onCLickTerminal("t1");
    }

    @OnClick(R.id.layoutT2)
    void onClickTeminal2() {
        onCLickTerminal("t2");
    }

    @OnClick(R.id.layoutT3)
    void onClickTeminal3() {
        onCLickTerminal("t3");
    }

    @OnClick(R.id.layoutT4)
    void onClickTeminal4() {
        onCLickTerminal("t4");
    }

    /**
     * First resets all four circles to the unselected look, then toggles the tapped one. For
     * example, tapping T2 while its tag is "OFF" sets it "ON", forces the other tags "OFF", paints
     * T2 white on a filled circle and shows listT2. Tapping T2 again sets it "OFF", and
     * populateCarPark rebuilds the adapter over listAll and hides the title.
     */
    private void onCLickTerminal(String TERMINAL) {
        tvTerminalTitle.setVisibility(View.VISIBLE);
        // Fill colour for the selected circle. The unselected look is the purple text with the
        // border drawable set just below.
        int color = ContextCompat.getColor(getContext(), R.color.member_text_color);
        txtT1.setTextColor(Color.parseColor("#6C217E"));
        layoutT1.setBackground(ContextCompat.getDrawable(context, R.drawable.circle_purple_border));
        txtT2.setTextColor(Color.parseColor("#6C217E"));
        layoutT2.setBackground(ContextCompat.getDrawable(context, R.drawable.circle_purple_border));
        txtT3.setTextColor(Color.parseColor("#6C217E"));
        layoutT3.setBackground(ContextCompat.getDrawable(context, R.drawable.circle_purple_border));
        txtT4.setTextColor(Color.parseColor("#6C217E"));
        layoutT4.setBackground(ContextCompat.getDrawable(context, R.drawable.circle_purple_border));

        switch (TERMINAL) {

            case "t1":

                // The tapped tag is toggled before it is read, so the "ON" check below sees the
                // new state.
                toggleTerminal(txtT1);
                txtT2.setTag("OFF");
                txtT3.setTag("OFF");
                txtT4.setTag("OFF");

                if (txtT1.getTag().toString().equalsIgnoreCase("ON")) {
                    txtT1.setTextColor(Color.WHITE);
                    layoutT1.setBackground(new ColorCircleDrawable(color));
                    tvTerminalTitle.setText("TERMINAL 1/JEWEL");
                    tvTerminalTitle.setVisibility(View.VISIBLE);
                    // adapter is null until the first reply or a populateCarPark call, so the
                    // filtered list is skipped then, while the title and colours still change.
                    if (adapter != null) {
                        adapter.UpdateData(listT1);
                    }
                } else {
                    txtT1.setTextColor(Color.parseColor("#6C217E"));
                    layoutT1.setBackground(ContextCompat.getDrawable(context, R.drawable.circle_purple_border));
                    // Deselecting builds a new adapter over listAll rather than updating the
                    // existing one. It also hides the title that was made visible at the top of
                    // this method.
                    populateCarPark();
                }

                break;
            case "t2":

                toggleTerminal(txtT2);
                txtT1.setTag("OFF");
                txtT3.setTag("OFF");
                txtT4.setTag("OFF");

                if (txtT2.getTag().toString().equalsIgnoreCase("ON")) {
                    txtT2.setTextColor(Color.WHITE);
                    layoutT2.setBackground(new ColorCircleDrawable(color));
                    tvTerminalTitle.setText("TERMINAL 2");
                    tvTerminalTitle.setVisibility(View.VISIBLE);
                    if (adapter != null) {
                        adapter.UpdateData(listT2);
                    }
                } else {
                    txtT2.setTextColor(Color.parseColor("#6C217E"));
                    layoutT2.setBackground(ContextCompat.getDrawable(context, R.drawable.circle_purple_border));
                    populateCarPark();
                }

                break;
            case "t3":

                toggleTerminal(txtT3);
                txtT1.setTag("OFF");
                txtT2.setTag("OFF");
                txtT4.setTag("OFF");

                if (txtT3.getTag().toString().equalsIgnoreCase("ON")) {
                    txtT3.setTextColor(Color.WHITE);
                    layoutT3.setBackground(new ColorCircleDrawable(color));
                    tvTerminalTitle.setText("TERMINAL 3");
                    tvTerminalTitle.setVisibility(View.VISIBLE);
                    if (adapter != null) {
                        adapter.UpdateData(listT3);
                    }
                } else {
                    txtT3.setTextColor(Color.parseColor("#6C217E"));
                    layoutT3.setBackground(ContextCompat.getDrawable(context, R.drawable.circle_purple_border));
                    populateCarPark();
                }
                break;
            case "t4":

                toggleTerminal(txtT4);
                txtT1.setTag("OFF");
                txtT2.setTag("OFF");
                txtT3.setTag("OFF");

                if (txtT4.getTag().toString().equalsIgnoreCase("ON")) {
                    txtT4.setTextColor(Color.WHITE);
                    layoutT4.setBackground(new ColorCircleDrawable(color));
                    tvTerminalTitle.setText("TERMINAL 4");
                    tvTerminalTitle.setVisibility(View.VISIBLE);
                    if (adapter != null) {
                        adapter.UpdateData(listT4);
                    }
                } else {
                    txtT4.setTextColor(Color.parseColor("#6C217E"));
                    layoutT4.setBackground(ContextCompat.getDrawable(context, R.drawable.circle_purple_border));
                    populateCarPark();
                }
                break;
        }


        // Analytics name for the tapped terminal: "t1" is reported as "T1/Jewel", and the others
        // are upper-cased, so "t3" becomes "T3".
        String name = TERMINAL == "t1" ? "T1/Jewel" : TERMINAL.toUpperCase();
        HashMap<String, String> params = new HashMap<>();
        params.put("terminal", name);

        // Sent on every tap, whether it selects or deselects a terminal.
        FlurryHelper.sendFlurryEvent("Carpark_Filter", params);
        Timber.d("Carpark_Filter", params.toString() );
    }

    /**
     * Flips the tag between "ON" and "OFF", ignoring case, and any tag other than "ON" becomes
     * "ON". A null tag throws, so the tags must be set first, as onCreateView does.
     */
    private void toggleTerminal(TextView txtT1) {
        txtT1.setTag(txtT1.getTag().toString().equalsIgnoreCase("ON") ? "OFF" : "ON");
    }

    /**
     * Forwards the Uri to the host only while attached, because onDetach clears mListener.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    /**
     * Attaching fails with a RuntimeException unless the host implements
     * OnFragmentInteractionListener. After that the fragment registers on the default EventBus,
     * which onDetach undoes.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
        EventBus.getDefault().register(this);
    }

    /**
     * Each call creates a new adapter over the current listAll and a new LinearLayoutManager, and
     * hides the terminal title. It runs on the first successful reply and whenever a terminal is
     * deselected.
     */
    private void populateCarPark() {
        tvTerminalTitle.setVisibility(View.GONE);
        adapter = new CarparkAvailabilityAdapter(getContext(), local, listAll);
        LinearLayoutManager mannyManager = new LinearLayoutManager(getActivity().getApplicationContext());
        recyclerCarpark.setLayoutManager(mannyManager);
        recyclerCarpark.setAdapter(adapter);
    }

    /**
     * Does nothing here, and isShowBadge is ignored.
     */
    @Override
    public void update(boolean isShowBadge) {

    }

    /**
     * Shows the same general error dialog whatever error_code holds. Only referenceFrom is logged.
     */
    private void showErrorDialog(String error_code,
                                 String referenceFrom) {
        Timber.d("Kim", "show error dialog from " + referenceFrom);
        Helpers.showErrorAlertDialogWithGeneralMsg(getActivity());
    }

    /**
     * Receives the web-service callbacks. As an inner class, it writes the fragment's list fields
     * and adapter directly.
     */
    private class WSListenerImpl extends WSListener {
        private Gson gson = new GsonBuilder().create();

        public WSListenerImpl(Context c) {
            super(c);
        }

        @Override
        public void onGetCarparkAvailability(String res) {
            // All lists are replaced with new objects before parsing. If the reply is not a JSON
            // object with a "result" object, they are left empty and the adapter is not touched.
            super.onGetCarparkAvailability(res);
            try {
                listAll = new ArrayList<>();
                listT1 = new ArrayList<>();
                listT2 = new ArrayList<>();
                listT3 = new ArrayList<>();
                listT4 = new ArrayList<>();
                Timber.d("Carpark Carpark availability : " + res);
                JSONObject object = new JSONObject(res);
                // Only the "result" object is handed to Gson, which maps it onto CarparkTerminal's
                // four terminal lists.
                CarparkTerminal carparkTerminal = gson.fromJson(object.getJSONObject("result").toString(), CarparkTerminal.class);
                listT1 = carparkTerminal.getTerminal1();
                Timber.d("Kim", "T1 size = " + listT1.size());
                listT2 = carparkTerminal.getTerminal2();
                Timber.d("Kim", "T2 size = " + listT2.size());
                listT3 = carparkTerminal.getTerminal3();
                Timber.d("Kim", "T3 size = " + listT3.size());
                listT4 = carparkTerminal.getTerminal4();
                Timber.d("Kim", "T4 size = " + listT4.size());

                // Each title row is an item with only a localized title set, placed before its
                // terminal's entries. With 3, 2, 0 and 1 entries, listAll holds 4 titles + 6
                // entries = 10 items.
                CarparkAvailability carparkAvailabilityT1 = new CarparkAvailability();
                carparkAvailabilityT1.setTitle(local.getNameLocalized("TERMINAL 1/JEWEL"));
                listAll.add(carparkAvailabilityT1);
                listAll.addAll(listT1);

                CarparkAvailability carparkAvailabilityT2 = new CarparkAvailability();
                carparkAvailabilityT2.setTitle(local.getNameLocalized("TERMINAL 2"));
                listAll.add(carparkAvailabilityT2);
                listAll.addAll(listT2);

                CarparkAvailability carparkAvailabilityT3 = new CarparkAvailability();
                carparkAvailabilityT3.setTitle(local.getNameLocalized("TERMINAL 3"));
                listAll.add(carparkAvailabilityT3);
                listAll.addAll(listT3);

                CarparkAvailability carparkAvailabilityT4 = new CarparkAvailability();
                carparkAvailabilityT4.setTitle(local.getNameLocalized("TERMINAL 4"));
                listAll.add(carparkAvailabilityT4);
                listAll.addAll(listT4);
                // The first successful reply creates the adapter, and later ones pass it the new
                // list for the selected terminal, or listAll if none is selected.
                if (adapter == null)
                    populateCarPark();
                else
                    adapter.UpdateData("ON".equals(txtT1.getTag()) ? listT1
                            : "ON".equals(txtT2.getTag()) ? listT2
                            : "ON".equals(txtT3.getTag()) ? listT3
                            : "ON".equals(txtT4.getTag()) ? listT4 : listAll);
            } catch (JSONException e) {
                // Parse errors are only printed. No dialog is shown, and the adapter is not
                // updated.
                e.printStackTrace();
            }

        }

        @Override
        public void onGetCarparkAvailabilityByTerminal(String res) {
            // The per-terminal reply is only logged, because filtering uses the lists from the
            // all-terminals reply.
            super.onGetCarparkAvailabilityByTerminal(res);
            Timber.d("Carpark availabilit by terminal >> " + res);
        }

        @Override
        public void onWSError(String errorCode, String referenceFrom) {
            super.onWSError(errorCode, referenceFrom);
            showErrorDialog(errorCode, referenceFrom);
        }

        @Override
        public void onWSError(String errorMsg, String errorCode, String responseBody, String referenceFrom) {
            super.onWSError(errorMsg, errorCode, responseBody, referenceFrom);
            showErrorDialog(errorMsg, errorCode);
        }
    }

    /**
     * Delivered for posted String events while the fragment is registered, from onAttach to
     * onDetach. Only "LOCATION" opens the car park map activity.
     */
    @Subscribe
    public void onEvent(String typeEvent) {
        if (typeEvent == "LOCATION") {
            startActivity(new Intent(getActivity(), CarparkMapActivity.class));
        }
    }
}
