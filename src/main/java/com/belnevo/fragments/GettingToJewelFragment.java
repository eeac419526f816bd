/*
 * Builds a single-action screen whose go button sends the user either to an in-app map fragment or
 * to an external map. onCreateView inflates and binds the layout, pushes the title bar below the
 * status bar, sizes the toolbar and fades a blur overlay as the app bar collapses. A location
 * tracker created there has updates requested in onStart and removed in onStop. On a tap, the
 * handler checks the fine-location permission first, then uses the tracker's current building to
 * choose the destination.
 */
package com.belnevo.fragments;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lanletor.LanleTorFragment;
import com.facebook.FacebookSdk;
import com.github.mmin18.widget.RealtimeBlurView;
import com.belnevo.R;
import com.belnevo.helpers.Helpers;
import com.belnevo.smartsearch.MyLocationTracker;
import com.fenrelio.sdk.location.FusedLocationProviderApi;

import java.util.Locale;

public class GettingToJewelFragment extends RootFragment {

    @BindView(R.id.titleBar)
    View titleBar;
    @BindView(R.id.toolbarView)
    Toolbar toolbarView;
    @BindView(R.id.appBar)
    AppBarLayout appBar;

    @BindView(R.id.btnGo)
    Button btnGo;

    @BindView(R.id.blurView)
    RealtimeBlurView blurView;

    /**
     * Created in onCreateView, which the fragment lifecycle runs before onStart, so the tracker
     * exists when updates are requested and when the go button is tapped.
     */
    private MyLocationTracker myLocationTracker;

    public static final String TAG = "GettingToJewelFragment";

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_getting_to_jewel, container, false);
        // Binding must happen before any @BindView field is used below.
        ButterKnife.bind(this, view);

        // The status bar height in pixels serves both as the title bar's top margin and as part of
        // the toolbar height.
        int statusBarHeight = Helpers.getStatusBarHeight(getActivity());

        //Set title position in fragment
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(0, statusBarHeight, 0, 0);
        titleBar.setLayoutParams(params);

        //Set toolbar height
        ViewGroup.LayoutParams toolbarParams = toolbarView.getLayoutParams();
        // For example, a 72 px status bar plus 50 dp converted to 150 px gives a 222 px toolbar,
        // leaving the 50 dp band below the status bar.
        toolbarParams.height = statusBarHeight + Helpers.convertDpToPixel(50);
        toolbarView.setLayoutParams(toolbarParams);

        //Set custom toolbar
        setCustomToolbarWithWhiteText(view, local.getNameLocalized("Getting to Jewel").toLowerCase(Locale.getDefault()), ContextCompat.getColor(getContext(), R.color.transparent));

        //Fade blur view in/out with the app bar offset
        appBar.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // When the app bar starts at the top of its parent, getY turns negative as it
                // scrolls up, so this ratio runs from 0 to -1. For example, y = -150 with a scroll
                // range of 300 gives -0.5.
                float alpha = appBarLayout.getY() / appBar.getTotalScrollRange();
                // Negating the ratio maps it to 0 to 1, so the blur is invisible when the app bar
                // is fully expanded and opaque when fully collapsed; the -0.5 above becomes alpha
                // 0.5.
                float blur = alpha * -1;
                blurView.setAlpha(blur);
            }
        });

        btnGo.setOnClickListener(new onGoClicked());

        // The override only calls the superclass, so location handling is whatever
        // MyLocationTracker does.
        myLocationTracker = new MyLocationTracker("shopDineFragment") {
            @Override
            public void onLocationChanged(Location location) {
                super.onLocationChanged(location);
            }
        };

        return view;
    }


    @Override
    public void onStart() {
        super.onStart();
        // Paired with removeLocationUpdates in onStop, so the instance registered on each start is
        // the one removed on the matching stop.
        FusedLocationProviderApi.Api.get().requestLocationUpdates(myLocationTracker);
    }

    @Override
    public void onStop() {
        super.onStop();
        FusedLocationProviderApi.Api.get().removeLocationUpdates(myLocationTracker);
    }


    /**
     * An inner class, so it can use the enclosing fragment's context, tracker, activity and
     * fragment manager.
     */
    private class onGoClicked implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            if (ContextCompat.checkSelfPermission(context,
                    android.Manifest.permission.ACCESS_FINE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED) {

                // The permission request runs only on API 23 and above; on older releases this
                // branch does nothing.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    Helpers.checkLocationPermission(FacebookSdk.getApplicationContext(), getActivity());
                }
            } else {
                // The tracker reports the string "no-building" when it has not placed the user in
                // a building; any other value opens the in-app map.
                String building = myLocationTracker.getBuilding();
                if (!building.equals("no-building")) {

                    // The pin arguments are fixed strings passed unchanged to the map fragment.
                    LanleTorFragment lanleTorFragment = LanleTorFragment.newPinInstance("T1L1", "01-K22");
                    FragmentManager fragmentManager = getFragmentManager();
                    FragmentTransaction transaction = fragmentManager.beginTransaction();
                    // Replaces whatever is in R.id.frameLayout and adds the transaction to the
                    // back stack under the map fragment's class name, so Back pops it and returns
                    // to this screen.
                    transaction.replace(R.id.frameLayout, lanleTorFragment);
                    transaction.addToBackStack(lanleTorFragment.getClass().getName());
                    transaction.commit();
                } else {
                    String uriAddress = "geo:1.4528404,103.8001893?q=Changi Airport T1";
                    Uri gmmIntentUri = Uri.parse(uriAddress);
                    Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                    // Setting the package restricts the intent to the Google Maps app.
                    mapIntent.setPackage("com.google.android.apps.maps");
                    // resolveActivity returns null when no installed activity matches. In that
                    // case the tap does nothing, rather than startActivity throwing
                    // ActivityNotFoundException.
                    if (mapIntent.resolveActivity(getActivity().getPackageManager()) != null) {
                        startActivity(mapIntent);
                    }
                }

            }
        }
    }

}
