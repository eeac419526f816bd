/*
 * Shows one airport guide category as a list of rows and opens a detail screen when an entry is
 * tapped. Each row is either a titled section with buttons from its own list, or a block that
 * groups the category's loose entries. getInstance stores the category title and an analytics path
 * in the arguments. onCreateView reads them, and initView picks the category's string array and
 * passes each entry to getListView, which calls getButtonView for the buttons. getListView shares
 * the GuideList field and guideToRemove across calls to decide which rows get buttons, and
 * onResume empties GuideList before the next build. Every tap goes through onButtonClicked, which
 * picks the next screen and sends analytics keyed by mFlurryKey and path.
 */
package com.belnevo.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.belnevo.R;
import com.belnevo.helpers.AdobeHelper;
import com.belnevo.helpers.FlurryHelper;
import com.belnevo.helpers.Helpers;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;

import timber.log.Timber;

public class AirportGuideCategoryFragment extends RootFragment{

    /**
     * Given a top margin equal to the status bar height in onCreateView.
     */
    @BindView(R.id.titleBar)
    View titleBar;

    @BindView(R.id.guideListContainer)
    LinearLayout guideListContainer;

    /**
     * Changed only for the transport categories (filters 4 to 7); every other category keeps the
     * layout's image.
     */
    @BindView(R.id.header_image)
    ImageView headerImage;

    /**
     * Analytics event name sent on every tap. initView sets it to the guide key and switches it to
     * the transport key for filters 4 to 7, so initView must run before any click.
     */
    String mFlurryKey = "";

    /**
     * Analytics path prefix taken from the "from" argument; when it is empty, taps are reported
     * under a fixed Special Assistance path.
     */
    String path = "";

    /**
     * Stores the category title under "keyword" and the analytics path under "from". The title
     * must be one of the English category names matched in initView, or the screen gets no rows.
     */
    public static AirportGuideCategoryFragment getInstance(String title, String path){
        AirportGuideCategoryFragment fragment = new AirportGuideCategoryFragment();
        Bundle bundle = new Bundle();
        bundle.putString("keyword", title);
        bundle.putString("from", path);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_airport_guide_category, container, false);
        ButterKnife.bind(this, view);

        // Pushes the title bar below the status bar by a top margin of the status bar height.
        int px = Helpers.getStatusBarHeight(getActivity());
        FrameLayout.LayoutParams llp = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        llp.setMargins(0, px, 0, 0);
        titleBar.setLayoutParams(llp);

        // The raw English title is kept for matching in initView; only the toolbar shows the
        // localized, upper-cased form.
        final String title = getArguments().getString("keyword","");
        path = getArguments().getString("from","");

        setCustomToolbarWithWhiteText(view,local.getNameLocalized(title).toUpperCase(Locale.getDefault()), ContextCompat.getColor(getContext(), R.color.transparent));
        initView(title);

        return view;
    }

    /**
     * Shared across getListView calls: it holds the array whose buttons were built last, either a
     * section's sub-array or the whole category array. initView's local variable of the same name
     * does not touch it.
     */
    String[] GuideList= {};
    private void initView (String title){
        FrameLayout.LayoutParams llp = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        llp.setMargins(0, 0, 0, 0);

        // Default key; the transport cases below overwrite it.
        mFlurryKey = "Airport_Guide_Page_Two_Clicked";

        String[] GuideList = new String[0];
        // Two steps: the title maps to an index, then the index maps to a string array. A title
        // that matches no case leaves filter at -1, the list empty and the container without rows.
        int filter = -1;
        switch (title){
            case "Arriving":
                filter = 0;
                break;
            case "Departing":
                filter = 1;
                break;
            case "Transit":
                filter = 2;
                break;
            case "Special Assistance":
                filter = 3;
                break;
            case "Getting to the Airport":
                filter = 4;
                break;
            case "Leaving the Airport":
                filter = 5;
                break;
            case "Transfer between Terminals and Jewel":
                filter = 6;
                break;
            case "Shuttle Services":
                filter = 7;
                break;
            default:
                break;
        }
        switch (filter) {
            case 0:
                GuideList = getResources().getStringArray(R.array.arriving_guide);
                break;
            case 1:
                GuideList = getResources().getStringArray(R.array.departing_guide);
                break;
            case 2:
                GuideList = getResources().getStringArray(R.array.transit_guide);
                break;
            case 3:
                GuideList = getResources().getStringArray(R.array.assistance_guide);
                break;
            // Filters 4 to 7 are the transport categories: they switch the analytics key and show
            // the transport header image at full width with no margins.
            case 4:
                mFlurryKey = "Transport_Page_Two_Clicked";
                GuideList = getResources().getStringArray(R.array.getting_airport_guide);
                headerImage.setImageResource(R.drawable.header_transport);
                llp.setMargins(0, 0, 0, 0);
                headerImage.setLayoutParams(llp);
                break;
            case 5:
                mFlurryKey = "Transport_Page_Two_Clicked";
                GuideList = getResources().getStringArray(R.array.leaving_airport_guide);
                headerImage.setImageResource(R.drawable.header_transport);
                llp.setMargins(0, 0, 0, 0);
                headerImage.setLayoutParams(llp);
                break;
            case 6:
                mFlurryKey = "Transport_Page_Two_Clicked";
                GuideList = getResources().getStringArray(R.array.transfer_guide);
                headerImage.setImageResource(R.drawable.header_transport);
                llp.setMargins(0, 0, 0, 0);
                headerImage.setLayoutParams(llp);
                break;
            case 7:
                mFlurryKey = "Transport_Page_Two_Clicked";
                GuideList = getResources().getStringArray(R.array.shuttle_guide);
                headerImage.setImageResource(R.drawable.header_transport);
                llp.setMargins(0, 0, 0, 0);
                headerImage.setLayoutParams(llp);
                break;
        }
        // Each entry gets a row. The full category array and title go along so that getListView
        // can group loose entries and getButtonView can choose the button tag.
        for (String guide : GuideList) {
            guideListContainer.addView(getListView(guide,GuideList,title));
        }
    }

    /**
     * Last section title seen by getListView; loose-entry rows skip a button with this text. It
     * keeps its value across rows and across rebuilds of the view.
     */
    String guideToRemove = "";
    /**
     * A known section title gets a visible header and one button per item of its own sub-array.
     * Any other entry gets no header. The first such entry after a section, or after onResume,
     * sets GuideList to the whole category array and adds buttons for it. Later loose entries find
     * the arrays equal and return an empty row.
     */
    private View getListView(String title,String[] guide, String category) {

        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.content_airport_guide, null, false);
        LinearLayout buttonContainer = view.findViewById(R.id.buttonContainer);
        TextView txtTitle = view.findViewById(R.id.txtTitle);
        View blankSpaceLayout = view.findViewById(R.id.blankSpaceLayout);
        blankSpaceLayout.setVisibility(View.GONE);
        // The whole row is tappable and opens the entry itself, apart from its inner buttons.
        view.setOnClickListener(new onButtonClicked(title));
        switch (title){
            case "Immigration & Customs":
                guideToRemove = title;
                GuideList = getResources().getStringArray(R.array.immigration_guide);
                break;
            case "Dutiable & Prohibited Items":
                guideToRemove = title;
                GuideList = getResources().getStringArray(R.array.dutiable_guide);
                break;
            case "Lounge & Baggage Services":
                guideToRemove = title;
                GuideList = getResources().getStringArray(R.array.lounge_Baggage_guide);
                break;
            case "Getting Started in Singapore":
                guideToRemove = title;
                GuideList = getResources().getStringArray(R.array.started_guide);
                break;
            case "Pre-flight check":
                guideToRemove = title;
                GuideList = getResources().getStringArray(R.array.pre_flight_guide);
                break;
            case "Checking In":
                guideToRemove = title;
                GuideList = getResources().getStringArray(R.array.check_in_guide);
                break;
            case "De_Immigration and Customs":
                guideToRemove = title;
                GuideList = getResources().getStringArray(R.array.departing_immigration_guide);
                break;
            case "De_Security":
                guideToRemove = title;
                GuideList = getResources().getStringArray(R.array.departing_security_guide);
                break;
            case "Getting to the Airport":
                guideToRemove = title;
                GuideList = getResources().getStringArray(R.array.getting_airport_guide);
                break;
            case "Leaving the Airport":
                guideToRemove = title;
                GuideList = getResources().getStringArray(R.array.leaving_airport_guide);
                break;
            case "Transfer between Terminals and Jewel":
                guideToRemove = title;
                GuideList = getResources().getStringArray(R.array.jewel_guide);
                break;
            case "Shuttle Services":
                guideToRemove = title;
                GuideList = getResources().getStringArray(R.array.shuttle_guide);
                break;
            // Example with category entries ["Immigration & Customs", "A", "B"]. Row one sets
            // GuideList to the immigration sub-array. Row two finds a different array, sets
            // GuideList to the category array and adds buttons "A" and "B", skipping "Immigration
            // & Customs". Row three finds the arrays equal and returns an empty row.
            default:
                txtTitle.setVisibility(View.GONE);
                if (!Arrays.equals(GuideList, guide)){
                    GuideList = guide;
                    for (String aGuide : GuideList) {
                        if (!aGuide.equals(guideToRemove)){
                            buttonContainer.addView(getButtonView(category, aGuide));
                        }
                    }
                    return view;
                } else {
                    return view;
                }
        }

        txtTitle.setVisibility(View.VISIBLE);
        // Section keys prefixed "De_" are stripped of the prefix and upper-cased with the root
        // locale before the localized lookup, so "De_Security" is looked up as "SECURITY".
        String newGuide = guideToRemove;
        if (newGuide.contains("De_")){
            newGuide = newGuide.replace("De_","").toUpperCase(Locale.ROOT);
        }

        txtTitle.setText(local.getNameLocalized(newGuide).toUpperCase(Locale.getDefault()));

        for (String aGuide : GuideList) {
            buttonContainer.addView(getButtonView(category, aGuide));
        }
        return view;
    }

    /**
     * Creates one button row; onButtonClicked reads the tag set here back as an integer and hands
     * it to the web view fragment.
     */
    private View getButtonView (String category,String title){
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.row_services_amenities, null, false);
        Button btn = view.findViewById(R.id.button);

        // Tag 1 for the "Getting to the Airport" and "Arriving" categories, 0 for every other
        // category.
        if(category.equals("Getting to the Airport") || category.equals("Arriving")){
            btn.setTag(1);
        }else{
            btn.setTag(0);
        }
        btn.setText(local.getNameLocalized(title));
        view.setOnClickListener(new onButtonClicked(title));
        return view;
    }

    /**
     * Click handler keyed by the untranslated entry text; that text selects the next screen and
     * names the button in analytics.
     */
    private class onButtonClicked implements View.OnClickListener {
        String title;
        public onButtonClicked(String title) {
            this.title = title;
        }

        @Override
        public void onClick(View v) {
            // The web view branch parses this button's tag, so it relies on the tapped view
            // holding a button tagged by getButtonView.
            final Button btn = v.findViewById(R.id.button);

            // Three destinations: the itinerary screen for "Plan Your Itinerary", the car park
            // screen for "car" in any case or the text "1", and a web page looked up by the title
            // for anything else.
            if(title.equals("Plan Your Itinerary")){

                Bundle bundle = new Bundle();
                bundle.putString("from","changi");
                Fragment fragment = new YourDynamicItineraryFragment();
                fragment.setArguments(bundle);
                FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                fragmentTransaction.replace(R.id.frameLayout, fragment);
                fragmentTransaction.addToBackStack(fragment.getClass().getName());
                fragmentTransaction.commit();
            }else if(title.toUpperCase().equalsIgnoreCase("CAR") || title.equals("1")) {
                Fragment fragment = new CarparkFragment("Airport Guide Category");
                getFragmentManager().beginTransaction().replace(R.id.frameLayout, fragment).addToBackStack(fragment.getClass().toString()).commit();

            } else{
                WebviewFragment fragment = WebviewFragment.getInstance(title);
                fragment.setTag(Integer.parseInt(btn.getTag().toString()));

                getFragmentManager().beginTransaction().replace(R.id.frameLayout, fragment)
                        .addToBackStack(fragment.getClass().getName()).commit();

            }

            // Analytics runs after navigation on every branch, using the Flurry key chosen in
            // initView.
            HashMap<String,String> data = new HashMap<>();
            data.put("btn_name",title);
            FlurryHelper.sendFlurryEvent(mFlurryKey, data);
            Timber.d(mFlurryKey, data.toString());
            // With a path, the Adobe state is path plus ":" plus title, e.g. "Home:Hamburg
            // Menu:Airport Guide:Arriving:Checking In".
            if (!path.isEmpty()) {
                AdobeHelper.AddStateActionAA(title, title, path + ":" + title, path);
            }else{
                AdobeHelper.AddStateActionAA(title, "Special Assistance", "Home:SPECIAL ASSISTANCE:" + title, "Special Assistance");
            }
        }
    }

    /**
     * Opens a templated web page for a check-in link. The "from" label is "Fast Check-In" when the
     * link contains "fast" and "Early Check-In" otherwise, and the transaction joins the back
     * stack without a name.
     */
    private void openUrl(String link) {
        Fragment fragment = new TemplateWebViewFragment();
        Bundle args = new Bundle();
        args.putString("url",link);
        args.putString("title","Check In Early");
        args.putString("name","");
        args.putString("name_zh", "");
        args.putString("location", "");
        args.putString("link",link);
        args.putString("link_zh", "");
        args.putString("from", link.contains("fast") ?  "Fast Check-In" : "Early Check-In");

        fragment.setArguments(args);
        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.frameLayout, fragment);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Emptying GuideList after each view build means that on the next build the first loose
        // entry cannot match it and gets its buttons.
        GuideList = new String[0];
    }
}
