/*
 * Hosts a single AlertsFragment as a child fragment and clears the app's system notifications
 * whenever this page becomes visible to the user. refresh forwards to the hosted fragment, so it
 * works only after onCreateView has created that fragment.
 */
package com.belnevo.fragments;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belnevo.R;

import timber.log.Timber;

public class AlertsContainer extends RootFragment{
    AlertsFragment fragment;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view= inflater.inflate(R.layout.alert_container_fragment, container, false);
        // A new child is created on every view creation and replaces any earlier one in the
        // alertfragment container.
        fragment = new AlertsFragment();

        FragmentManager fragmentManager = getChildFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.alertfragment,fragment);
        fragmentTransaction.commit();

        return view;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // On becoming visible, every notification this app has posted is cancelled; the activity
        // check covers hints that arrive while the fragment is detached.
        if (isVisibleToUser)
        {
            Timber.d("DevUser","alerts fragment visible true");

            // cancel all the notifications
            if (getActivity() != null) {
                NotificationManager notificationManager = (NotificationManager)getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
                notificationManager.cancelAll();
            }

        } else {
            Timber.d("DevUser","alerts fragment visible false");
        }
    }

    /**
     * Calls the child's refresh with false and true; fragment stays null until onCreateView runs.
     */
    public void refresh(){
        fragment.refresh(false, true);
    }
}
