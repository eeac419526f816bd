/*
 * Shows highlight entries, read from a locally stored JSON file, as a one-column RecyclerView
 * list, and handles item taps. onCreateView inflates and binds the views; onViewCreated parses,
 * sorts and shows the list or a no-result message. onItemClick sends analytics and opens the
 * item's link in the internal browser. page_path survives recreation through the saved state, and
 * onDestroyView releases the view bindings.
 */
package com.belnevo.fragments;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.belnevo.R;
import com.belnevo.adapters.EventGridViewAdapter;
import com.belnevo.helpers.AdobeHelper;
import com.belnevo.helpers.FileReadWriteHelper;
import com.belnevo.helpers.FlurryHelper;
import com.belnevo.helpers.Helpers;
import com.belnevo.helpers.LocalizationHelper;
import com.belnevo.helpers.ShopHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;

import timber.log.Timber;

public class EventsFragment extends Fragment implements EventGridViewAdapter.ItemClickListener {
    /**
     * Used as the Timber tag for click logging.
     */
    public static final String TAG = "eventsFragment";
    EventGridViewAdapter gridViewAdapter;
    @BindView(R.id.gridView)
    RecyclerView gridView;
    int numberOfColumns;
    @BindView(R.id.txtNoResultFound)
    TextView mNoResultFound;
    private LocalizationHelper localizationHelper;
    private String page_path;
    private Unbinder unbinder;

    public EventsFragment() {
    }

    /**
     * page_path is set by this constructor. The no-arg constructor, which the system uses to
     * recreate fragments, leaves it null until onCreate restores it from the saved state.
     */
    @SuppressLint("ValidFragment")
    public EventsFragment(String path) {
        page_path = path;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The null check keeps a path given to the constructor from being replaced by the saved
        // value.
        if (page_path == null && savedInstanceState != null) {
            page_path = savedInstanceState.getString("page_path");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stored under the same key onCreate reads; a null path is saved as null.
        outState.putString("page_path", page_path);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The null check makes a repeated call harmless, since the Unbinder throws when unbound
        // twice.
        if (unbinder != null) {
            unbinder.unbind();
            unbinder = null;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View V = inflater.inflate(R.layout.fragment_events, container, false);
        // Binding here must precede onViewCreated, which uses gridView and mNoResultFound.
        unbinder = ButterKnife.bind(this, V);

        // localizationHelper is first used in onItemClick, which can only fire after the view
        // exists.
        localizationHelper = new LocalizationHelper(getActivity());

        return V;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // If the file content fails to parse as a JSON array, the exception is printed and the
        // empty list is kept, so the no-result branch runs.
        String jsonString = FileReadWriteHelper.readAutoUpdateFile("highlight.json");
        ArrayList<HashMap<String,String>> highlightList = new ArrayList<>();
        try {
            JSONArray highlights = new JSONArray(jsonString);
            highlightList = ShopHelper.getHighlightList(highlights);
            // Sorting by OrderComparator and then reversing gives descending order: items that
            // sort as A, B, C are shown as C, B, A.
            Collections.sort(highlightList, Helpers.OrderComparator);
            Collections.reverse(highlightList);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if(highlightList.size()>0){
            mNoResultFound.setVisibility(View.GONE);
            // One column makes the grid a single vertical list.
            numberOfColumns = 1;
            gridView.setLayoutManager(new GridLayoutManager(getContext(), numberOfColumns));
            gridViewAdapter = new EventGridViewAdapter(EventsFragment.this, getContext(), highlightList);
            gridViewAdapter.setClickListener(this);

            gridView.setAdapter(gridViewAdapter);
        }else{
            mNoResultFound.setVisibility(View.VISIBLE);
            // The list is hidden, leaving only the no-result text.
            gridView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onItemClick(View view, int position) {
        Timber.tag(TAG).i("You clicked number " + gridViewAdapter.getItem(position) + ", which is at cell position " + position);

        // Items are string maps. 'id' and 'name' feed the analytics params, and the link is read
        // under the key returned by getKeyLocalized.
        HashMap<String, String> eventDetails = gridViewAdapter.getItem(position);

        HashMap<String, String> params = new HashMap<>();
        params.put("event_id", eventDetails.get("id"));
        params.put("event_name", eventDetails.get("name"));

        // Two analytics events with the same params go out per tap.
        FlurryHelper.sendFlurryEvent("Events_Detail_Opened", params);
        FlurryHelper.sendFlurryEvent("Promotions_&_Events_Detail_Opened ", params);
        Timber.d("Promotions_&_Events_Detail_Opened ", params.toString());
        // The action path joins page_path and the name, e.g. 'Home' and 'Sale' give 'Home:Sale'; a
        // null page_path gives 'null:Sale'.
        AdobeHelper.AddStateActionAA(eventDetails.get("name"), "belneVo", page_path + ":" + eventDetails.get("name"), "Promotions & Events");
        AdobeHelper.GoToPromotionDetail(eventDetails.get("name"));
        Helpers.openInternalBrowser(getActivity(), eventDetails.get(localizationHelper.getKeyLocalized("link")));

    }
}
