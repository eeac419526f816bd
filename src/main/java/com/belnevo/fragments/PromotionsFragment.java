/*
 * Lists promotions read from the local retail.json file in a single-column RecyclerView, or shows
 * a no-results text when the list is empty. The parent pager passes in itself and a page path.
 * Items are loaded once per instance, ordered, and handed to EventGridViewAdapter, which calls
 * back into onItemClick. A click sends Flurry and Adobe analytics and opens the item's localized
 * link in the app's internal browser.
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

import timber.log.Timber;

public class PromotionsFragment extends Fragment implements EventGridViewAdapter.ItemClickListener {
    /**
     * Used as the Timber tag when logging clicks.
     */
    public static final String TAG = "promotionsFragment";
    @BindView(R.id.gridView)
    RecyclerView gridView;
    @BindView(R.id.txtNoResultFound)
    TextView mNoResultFound;
    Fragment mainFragment;
    /**
     * Static, so every instance shares this flag; each onViewCreated sets it to true.
     */
    static boolean isGrid;
    EventGridViewAdapter gridViewAdapter;
    int numberOfColumns;
    private ArrayList<HashMap<String, String>> mPromoItems;

    public PromotionsFragment() {
    }

    private String page_path;

    @SuppressLint("ValidFragment")
    public PromotionsFragment(Fragment fragment, String page_path) {
        mainFragment = fragment;
        this.page_path=page_path;
    }

    private LocalizationHelper localizationHelper;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_promotions, container, false);
        ButterKnife.bind(this, view);
        localizationHelper = new LocalizationHelper(getActivity());

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        try {
            // Loading happens only when there are no items, so a recreated view on the same
            // instance reuses the list. An empty result is read again next time.
            if (mPromoItems == null || mPromoItems.size() == 0) {
                mPromoItems = new ArrayList<>();
                // The list assigned just above is replaced by the parsed result. If reading or
                // parsing throws, the empty list stays in place.
                mPromoItems = ShopHelper.getRetailList(new JSONArray(FileReadWriteHelper.readAutoUpdateFile("retail.json")));
                // Sorting by Helpers.OrderComparator and then reversing leaves the items in that
                // comparator's descending order.
                Collections.sort(mPromoItems, Helpers.OrderComparator);
                Collections.reverse(mPromoItems);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        isGrid = true;
        numberOfColumns = 1;

        // After a failed load the list is the empty one set before parsing, so this branch shows
        // the no-results text instead of the grid.
        if (mPromoItems.size() > 0) {
            mNoResultFound.setVisibility(View.GONE);
            // Both outcomes give 1, so the grid always has a single column.
            numberOfColumns = isGrid ? 1 : 1;
            gridView.setLayoutManager(new GridLayoutManager(getContext(), numberOfColumns));
            gridViewAdapter = new EventGridViewAdapter(this, getContext(), mPromoItems);
            // Clicks on grid items are delivered to onItemClick below.
            gridViewAdapter.setClickListener(this);
            gridView.setAdapter(gridViewAdapter);
        } else {
            mNoResultFound.setVisibility(View.VISIBLE);
            gridView.setVisibility(View.GONE);
        }

    }

    @SuppressLint("LongLogTag")
    @Override
    public void onItemClick(View view, int position) {
        Timber.tag(TAG).i("You clicked number " + gridViewAdapter.getItem(position) + ", which is at cell position " + position);

        HashMap<String, String> config = gridViewAdapter.getItem(position);
        HashMap<String, String> flurryParams = new HashMap<String, String>();
        // The item maps read here are expected to carry "id" and "name" keys.
        flurryParams.put("promo_id", config.get("id"));
        flurryParams.put("promo_name", config.get("name"));
        FlurryHelper.sendFlurryEvent("Promotions_Detail_Opened", flurryParams);
        FlurryHelper.sendFlurryEvent("Promotions_&_Events_Detail_Opened ", flurryParams);
        Timber.d("Promotions_&_Events_Detail_Opened ", flurryParams.toString());

        // The state path joins the page path given by the parent with the item name, separated by
        // a colon.
        AdobeHelper.AddStateActionAA(config.get("name"), "belneVo", page_path +":"+config.get("name"), "Promotions & Events");
        AdobeHelper.GoToPromotionDetail(config.get("name"));


        // The link key goes through getKeyLocalized, so the URL comes from the item's field for
        // the current language.
        Helpers.openInternalBrowser(getActivity(), config.get(localizationHelper.getKeyLocalized("link")));
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

}
