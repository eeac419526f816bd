/*
 * Hosts a single AlertsFragment in its layout's alertfragment slot through the child fragment
 * manager, and forwards refresh requests to it.
 */
package com.evveria.fragments;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galterio.cagapp.R;

public class AlertsContainer extends RootFragment {

    AlertsFragment fragment;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.alertfragment, container, false);

        fragment = new AlertsFragment();
        FragmentManager fragmentManager = getChildFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.replace(R.id.alertfragment, fragment);
        ft.commit();
        return rootView;
    }

    /**
     * fragment is created in onCreateView, so this must not be called before the view exists.
     */
    public void refresh() {
        fragment.refresh(false, true);
    }

}
