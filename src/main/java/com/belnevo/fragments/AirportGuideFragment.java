/*
 * Builds the top-level airport guide screen: a search link and one button for each entry of the
 * airport_guide string array. onButtonClicked sends "Map" and "Facilities & Services" to their own
 * fragments and any other entry to AirportGuideCategoryFragment. The category screen gets an
 * analytics path that it uses as its prefix. The search link and every button tap report Adobe
 * states, and button taps also send a Flurry event.
 */
package com.belnevo.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lanletor.LanleTorFragment;
import com.belnevo.R;
import com.belnevo.helpers.AdobeHelper;
import com.belnevo.helpers.FlurryHelper;
import com.belnevo.helpers.Helpers;

import java.util.HashMap;
import java.util.Locale;

import timber.log.Timber;

public class AirportGuideFragment extends RootFragment {

    @BindView(R.id.titleBar)
    RelativeLayout titleBar;

    @BindView(R.id.txtSearch)
    TextView txtSearch;

    @BindView(R.id.txtTitle)
    TextView txtTitle;

    @BindView(R.id.buttonContainer)
    LinearLayout buttonContainer;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_service_amenities, container, false);
        ButterKnife.bind(this, view);
        // Unlike the category screen, which uses a margin, this screen applies the status bar
        // height as top padding inside the title bar.
        int px = Helpers.getStatusBarHeight(getActivity());
        titleBar.setPadding(0, px, 0, 0);

        final String title = "Airport Guide";

        setCustomToolbar(view,local.getNameLocalized(title).toUpperCase(Locale.getDefault()), ContextCompat.getColor(getContext(), R.color.white));

        txtSearch.setOnClickListener(new onSearchClicked());
        txtTitle.setVisibility(View.VISIBLE);
        String [] airport_Arry;
        airport_Arry = getResources().getStringArray(R.array.airport_guide);

        // One row per array entry, in resource order. The raw entry text goes to the click
        // handler, and the button shows its localized form.
        for (String anAirport_Arry : airport_Arry) {
            buttonContainer.addView(getButtonView(anAirport_Arry));
        }

        return view;
    }

    private View getButtonView (String title){
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.row_services_amenities, null, false);
        Button btn = (Button) view.findViewById(R.id.button);
        btn.setText(local.getNameLocalized(title));
        view.setOnClickListener(new onButtonClicked(title));
        return view;
    }
    /**
     * Opens the search screen marked as coming from the airport guide and pushes it on the back
     * stack.
     */
    private class onSearchClicked implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            Bundle bundle = new Bundle();
            bundle.putString("from", "airportGuideSearch");
            Fragment fragment = new SearchExploreFragment();
            fragment.setArguments(bundle);
            FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
            fragmentTransaction.replace(R.id.frameLayout, fragment);
            fragmentTransaction.addToBackStack(fragment.getClass().getName());
            fragmentTransaction.commit();
            AdobeHelper.AddStateActionAA("Search","search","Home:Hamburg Menu:Airport Guide:Search","Airport Guide");
        }
    }

    /**
     * Routes a tap by the untranslated entry text.
     */
    private class onButtonClicked implements View.OnClickListener {
        String title;
        public onButtonClicked(String title) {
            this.title = title;
        }

        @Override
        public void onClick(View v) {
            Fragment fragment;
            if (title.equals("Map"))
            {
                // The map always opens on "Terminal 2".
                fragment = LanleTorFragment.newTerminalInstance("Terminal 2");
                getFragmentManager().beginTransaction().replace(R.id.frameLayout, fragment).addToBackStack(fragment.getClass().getName()).commit();
                AdobeHelper.AddStateActionAA("Map","map","Home:Hamburg Menu:Airport Guide:Map","Airport Guide");
            }
            else if (title.equals("Facilities & Services")){
                fragment = new FacilitiesServicesFragment();
                getFragmentManager().beginTransaction().replace(R.id.frameLayout, fragment).addToBackStack(fragment.getClass().getName()).commit();
                AdobeHelper.AddStateActionAA("Facilities & Services","facilites & Services","Home:Hamburg Menu:Airport Guide:Facilities & Services","Airport Guide");
            } else {
                // The path, e.g. "Home:Hamburg Menu:Airport Guide:Arriving", becomes the category
                // screen's "from" argument and the prefix of its Adobe states. The title must
                // match a case in that screen's initView to produce rows.
                fragment = AirportGuideCategoryFragment.getInstance(title, "Home:Hamburg Menu:Airport Guide:"+title);
                getFragmentManager().beginTransaction().replace(R.id.frameLayout, fragment).addToBackStack(fragment.getClass().getName()).commit();
                AdobeHelper.AddStateActionAA(title,title.toLowerCase(),"Home:Hamburg Menu:Airport Guide:"+title,"Airport Guide");
            }

            // Every branch, map and facilities included, also sends the page-one Flurry event with
            // the entry text as btn_name.
            HashMap<String,String> data = new HashMap<>();
            data.put("btn_name",title);
            FlurryHelper.sendFlurryEvent("Airport_Guide_Page_One_Clicked", data);
            Timber.d("Airport_Guide_1: %s", data.toString());
        }
    }
}
