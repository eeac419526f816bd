/*
 * Shows a grid of categories the user can pick as personal interests under a localized,
 * status-bar-padded title bar. The view is bound by ButterKnife. CategoryGridViewAdapter receives
 * the save button and alert text together with the shared HomeActivity.dynamicItineraryItemList,
 * so selection, saving and alerts are left to that adapter.
 */
package com.belnevo.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.belnevo.R;
import com.belnevo.activities.HomeActivity;
import com.belnevo.adapters.CategoryGridViewAdapter;
import com.belnevo.helpers.Helpers;
import in.srain.cube.views.GridViewWithHeaderAndFooter;

public class PersonalInterestFragment extends RootFragment{

    @BindView(R.id.gridViewCategory) GridViewWithHeaderAndFooter gridViewCategory;
    @BindView(R.id.btnSave) Button btnSave;
    @BindView(R.id.titleBar) View titleBar;
    @BindView(R.id.txtAlert) TextView txtAlert;

    CategoryGridViewAdapter gridViewAdapter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_personal_interest, container, false);
        ButterKnife.bind(this, view);

        int top = Helpers.getStatusBarHeight(getActivity());
        // Pads the title bar down by the status bar height so its content starts below the status
        // bar.
        titleBar.setPadding(0, top, 0, 0);

        setCustomToolbar(view, local.getNameLocalized("MY PERSONAL INTEREST"), ContextCompat.getColor(getContext(), R.color.white));

        // The list comes from a static field in HomeActivity, so this adapter works on the same
        // list object other screens see.
        gridViewAdapter = new CategoryGridViewAdapter(getContext(), btnSave, txtAlert, HomeActivity.dynamicItineraryItemList);
        gridViewCategory.setAdapter(gridViewAdapter);

        return view;
    }
}
