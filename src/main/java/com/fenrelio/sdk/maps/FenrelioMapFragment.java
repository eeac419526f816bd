/*
 * Builds a FenrelioMapView from MapboxMapOptions stored in the fragment's arguments and passes
 * each lifecycle callback on to it. Once the view has run onCreate, it is handed to a
 * MapViewListener, which is either the host activity or the parent fragment. When the view reports
 * missing permissions, the fragment either shows a rationale dialog or requests them directly,
 * always under one request code. If every result comes back granted, it asks the fused location
 * provider to refresh its sources.
 */
package com.fenrelio.sdk.maps;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mapbox.mapboxsdk.maps.MapboxMapOptions;
import com.fenrelio.sdk.R;
import com.fenrelio.sdk.location.FusedLocationProviderApi;

/**
 * Hosts a FenrelioMapView, forwards the lifecycle calls to it, and handles the runtime permission
 * requests it raises.
 */
public class FenrelioMapFragment extends Fragment {

    /**
     * Both request paths use this code, and onRequestPermissionsResult acts only on this code.
     */
    private static final int PERMISSIONS_REQUEST = 1;

    public interface MapViewListener {

        void onMapViewReady(FenrelioMapView mapView);
    }

    public static FenrelioMapFragment newInstance() {

        // An empty builder gives the default options.
        return newInstance(new FenrelioMapOptions.Builder().build());
    }

    public static FenrelioMapFragment newInstance(@NonNull FenrelioMapOptions options) {

        if (options == null) {
            throw new IllegalArgumentException("MapboxMapOptions must contain at least style url");
        }

        FenrelioMapFragment mapFragment = new FenrelioMapFragment();
        Bundle args = new Bundle();
        // onCreateView reads back this freshly created default MapboxMapOptions under the same
        // key. The caller's options are stored under a separate key.
        args.putParcelable("MapboxMapOptions", new MapboxMapOptions());
        args.putParcelable("fenrelio-map-options", options);
        mapFragment.setArguments(args);
        return mapFragment;
    }

    private FenrelioMapView mapView;
    private MapViewListener listener;

    @Override
    public void onAttach(Context context) {

        super.onAttach(context);

        // The host activity is checked first and the parent fragment second. If neither implements
        // the interface, attaching fails with a ClassCastException.
        if (context instanceof MapViewListener) { // found Activity ?
            listener = (MapViewListener) context;
        } else if (getParentFragment() instanceof MapViewListener) {
            listener = (MapViewListener) getParentFragment();
        } else { // neither: throw exception
            throw new ClassCastException(context + " or parent Fragment" +
                    " must implement " + MapViewListener.class.getSimpleName());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        super.onCreateView(inflater, container, savedInstanceState);

        // getArguments is only set by newInstance, so the fragment must be created through it, or
        // this line has no bundle to read from.
        MapboxMapOptions options = getArguments().getParcelable("MapboxMapOptions");
        mapView = new FenrelioMapView(inflater.getContext(), options);
        // Missing permissions go to this class's one-argument requestPermissions overload, which
        // picks between the dialog and a direct request.
        mapView.setOnPermissionsNotGrantedListener(new FenrelioMapView.OnPermissionsNotGrantedListener() {
            @Override
            public void onMissingPermissions(String[] permissions) {

                requestPermissions(permissions);
            }
        });

        return mapView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);
        // The view is created before the listener is called, so the listener always receives a
        // view that has already run onCreate.
        mapView.onCreate(savedInstanceState);

        if (listener != null) {
            listener.onMapViewReady(mapView);
        }
    }

    @Override
    public void onResume() {

        super.onResume();
        mapView.onResume();
    }

    @Override
    public void onPause() {

        super.onPause();
        mapView.onPause();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {

        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {

        super.onStart();
        mapView.onStart();
    }

    @Override
    public void onStop() {

        super.onStop();
        mapView.onStop();
    }

    @Override
    public void onLowMemory() {

        super.onLowMemory();
        mapView.onLowMemory();
    }

    @Override
    public void onDestroyView() {

        super.onDestroyView();
        // mapView is assigned only in onCreateView, so this guard covers a view that was never
        // created.
        if (mapView != null) {
            mapView.onDestroy();
        }
    }

    /**
     * A rationale is shown first if any permission needs one. Otherwise the system prompt appears
     * at once.
     */
    private void requestPermissions(String[] permissions) {

        if (shouldShowRationale(permissions)) {
            showPermissionRationaleDialog(permissions);
        } else {
            requestPermissions(permissions, PERMISSIONS_REQUEST);
        }
    }

    /**
     * Returns true on the first permission that needs a rationale. An empty array returns false,
     * which leads to a direct request.
     */
    private boolean shouldShowRationale(String[] permissions) {

        for (String permission : permissions) {

            if (shouldShowRequestPermissionRationale(permission)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Results for any other request code are ignored.
        switch (requestCode) {

            case PERMISSIONS_REQUEST:

                // Any denied result blocks the refresh. An empty grantResults array leaves granted
                // false.
                boolean granted = grantResults.length > 0;
                // For example, {GRANTED, DENIED} sets granted to false, while {GRANTED, GRANTED}
                // keeps it true.
                for (int i : grantResults) {

                    if (i == PackageManager.PERMISSION_DENIED) {
                        granted = false;
                    }
                }

                if (granted) {
                    FusedLocationProviderApi.Api.get().refreshLocationSources();
                }
        }
    }

    /**
     * Only the positive button re-requests the same permissions. Cancel, or dismissing the dialog,
     * makes no request, so location sources are not refreshed.
     */
    private void showPermissionRationaleDialog(final String[] permissions) {

        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.sp_permission_dialog_title)
                .setMessage(R.string.sp_permissions_dialog_rationale)
                .setCancelable(true)
                .setPositiveButton(R.string.sp_got_it, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        dialog.cancel();
                        requestPermissions(permissions, PERMISSIONS_REQUEST);
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        dialog.cancel();
                    }
                }).create().show();
    }
}
