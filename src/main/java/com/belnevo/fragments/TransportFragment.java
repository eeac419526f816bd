/*
 * Builds the transport menu screen. It inflates the layout, binds its views, may show a tutorial,
 * sets a transparent toolbar, shifts the title bar below the status bar, and adds one row for each
 * string in a resource array. Tapping a row either opens the shuttle booking page in an internal
 * browser or swaps in a guide category fragment on the back stack. Either way, the tap is reported
 * to the logging and analytics helpers.
 */
package com.belnevo.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.belnevo.R;
import com.belnevo.activities.RootActivity;
import com.belnevo.helpers.AdobeHelper;
import com.belnevo.helpers.Constant;
import com.belnevo.helpers.FlurryHelper;
import com.belnevo.helpers.Helpers;
import com.belnevo.helpers.Prefs;

import java.util.HashMap;

import timber.log.Timber;

public class TransportFragment extends RootFragment {

    @BindView(R.id.buttonContainer)
    LinearLayout buttonContainer;
    @BindView(R.id.titleBar)
    View titleBar;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_transport, container, false);
        // Binding must happen before titleBar and buttonContainer are used below, since both
        // fields are filled here.
        ButterKnife.bind(this, v);

        if (Prefs.getPrefTutoTransport()) {
            ((RootActivity) getActivity()).showTuto("transport");
        }

        setCustomToolbarWithWhiteText(v, local.getNameLocalized("TRANSPORT"), ContextCompat.getColor(getContext(), R.color.transparent));
        //for title

        int height = Helpers.getStatusBarHeight(getActivity());
        FrameLayout.LayoutParams params =
                new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        // The top margin equals the status bar height, so a 24-pixel status bar gives a 24-pixel
        // offset and the title bar sits below the status bar.
        params.setMargins(0, height, 0, 0);
        titleBar.setLayoutParams(params);


        initView();

        return v;
    }

    private void initView() {
        // Each raw array string serves both as the localization key for the row label and as the
        // identifier the click handler tests and reports.
        String[] arrayButton = getResources().getStringArray(R.array.transport_guide);
        for (String transport : arrayButton) {
            buttonContainer.addView(getButtonView(transport));
        }
    }

    private View getButtonView(String title) {
        LayoutInflater li = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The row is inflated without a parent; initView attaches it by calling addView on the
        // container.
        View row = li.inflate(R.layout.row_services_amenities, null, false);

        Button button = (Button) row.findViewById(R.id.button);
        button.setText(local.getNameLocalized(title));

        // The listener goes on the whole row and keeps the unlocalized title, not the displayed
        // text.
        row.setOnClickListener(new onButtonClicked(title));
        return row;
    }

    private class onButtonClicked implements View.OnClickListener {

        String title;

        public onButtonClicked(String title) {
            this.title = title;
        }

        @Override
        public void onClick(View v) {
            // This is a substring match, so any title containing this phrase takes the browser
            // branch.
            if (title.contains("Book City Shuttle & Limousine")) {
                Helpers.openInternalBrowser(getActivity(), Constant.shuttle_url);
            } else {
                // The tracking path adds the upper-cased title, so "Taxi" yields "Home:Hamburg
                // Menu:Transport:TAXI", using the default locale's case rules.
                AirportGuideCategoryFragment fragment = AirportGuideCategoryFragment.getInstance(title, "Home:Hamburg Menu:Transport:" + title.toUpperCase());
                // The back stack entry is named after the fragment class, so pressing back returns
                // to this menu.
                getFragmentManager().beginTransaction().replace(R.id.frameLayout, fragment).addToBackStack(fragment.getClass().getName()).commit();
            }
            HashMap<String, String> map = new HashMap<>();
            map.put("btn_name", title);
            FlurryHelper.sendFlurryEvent("Transport_Page_One_Clicked", map);
            // The tap is logged at error level.
            Timber.e("Transport_Page_1 %s", map.toString());

            //ADOBE report
            AdobeHelper.AddStateActionAA(title, title, "Home:Hamburg Menu:Transport:" + title.toUpperCase(), "Transport");
        }
    }
}
