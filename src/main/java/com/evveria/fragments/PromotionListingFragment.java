/*
 * Lists the promotions for the terminal named in the "terminal" argument, so the fragment must be
 * created with arguments holding that key. Tablets show them in a grid and phones in a list with a
 * header image, and both use one ShopDinePromotionGridAapter. A tap saves the chosen entry through
 * ShopHelper.saveSimpleSelShop and opens PromotionDetailsFragment in the scanDetail container on
 * the back stack.
 */
package com.evveria.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.galterio.cagapp.R;
import com.evveria.activities.Main;
import com.evveria.adapter.ShopDinePromotionGridAapter;
import com.evveria.helpers.Helpers;
import com.evveria.helpers.ShopHelper;

import in.srain.cube.views.GridViewWithHeaderAndFooter;

import java.util.ArrayList;
import java.util.HashMap;

public class PromotionListingFragment extends RootFragment {
	private ListView listView;
	private TextView title;
	private ShopDinePromotionGridAapter adapter;
	private ArrayList<HashMap<String, Object>> promotionList;
	private GridViewWithHeaderAndFooter gridView;
	
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// Inflated without a parent, so the root's layout parameters are not resolved against a
		// container.
		View rootView = inflater.inflate(R.layout.fragment_promotion_list, null, false);
		if (isTablet) {
		    gridView = (GridViewWithHeaderAndFooter) rootView.findViewById(R.id.promotionGrid);
		} else {
		    listView = (ListView) rootView.findViewById(R.id.promotionList);
		    // The header is added before setAdapter, and the final false makes it unselectable.
		    // Only phones get this header, which is why item positions differ between the two
		    // layouts.
		    listView.addHeaderView(Helpers.createHeaderImageView(getActivity(), R.drawable.header_mychangi, -2), null, false);
		}
		
		title = (TextView) rootView.findViewById(R.id.lblTopbar);
        title.setText(R.string.Promotions);
        
        promotionList = new ArrayList<HashMap<String, Object>>();
		promotionList = Main.getPromotionbyTerminal(getArguments().getString("terminal"));
		
		adapter = new ShopDinePromotionGridAapter(this, promotionList, true);
		if (isTablet) {
		    gridView.setAdapter(adapter);
		    gridView.setOnItemClickListener(new DetailClickListener());
		}  else {
		    listView.setDivider(null);
		    listView.setAdapter(adapter);
		    listView.setOnItemClickListener(new DetailClickListener());
		}
		        
		return rootView;
	}
	
	private class DetailClickListener implements android.widget.AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> listView, View view, int position, long id) {
            // On phones the list has a header view at position 0, so item positions are shifted by one
            int calibration = (isTablet || (!isTablet && position == 0)) ? 0 : 1;

            // For example, on a phone position 3 maps to list index 2, while on a tablet position
            // 3 maps to index 3.
            HashMap<String, Object> simpleShop = adapter.getList().get(position - calibration);
            ShopHelper.saveSimpleSelShop(simpleShop);
            // Created without arguments, so its "from" value stays at its default.
            PromotionDetailsFragment newFragment = new PromotionDetailsFragment();
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            transaction.replace(R.id.scanDetail, newFragment);
            transaction.addToBackStack(null);
            transaction.commit();
        }
    }
}
