/*
 * Lists marketplace vouchers or merchants in one of four tabs, chosen by the TAB_EXTRA argument:
 * merchant, popular, new or near. onViewCreated builds the adapter for the tab and calls
 * loadVouchers. loadVouchers can clear the list, then requests a page of 10, through the
 * VoucherPresenter or, for merchants, straight through the API client. Results come back to
 * onSuccess, which appends them and updates the empty view and reachedEnd. The near tab also
 * drives a LocationHelper, and its first fix reloads the list with fresh coordinates. Picking an
 * item opens a detail or merchant screen, and a saved voucher leads to a success screen.
 */
package app.midalix.ui;

import app.payment.ContextHolder3;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.campaign.BottomSpacingDecoration;
import app.campaign.ResultCallback;
import app.midalix.adapter.VoucherListAdapter;
import app.midalix.network.LPApiClient;
import app.login.LocationHelper;
import app.login.LocationListener;
import app.payment.MerchantListCallback;
import app.payment.ResultListener;
import app.payment.VoucherPresenter;
import app.resources.DimenRes;
import app.resources.LayoutResources;
import app.resources.ThemeSelector;
import app.resources.ViewIds;

import java.util.ArrayList;

import widget.midalix.com.widget.activity.LPMerchantVouchersActivity;
import widget.midalix.com.widget.activity.LPOnBoardingActivity;
import widget.midalix.com.widget.activity.LPSaveVoucherSuccessActivity;
import widget.midalix.com.widget.activity.LPVoucherDetailsActivity;
import widget.midalix.com.widget.model.LPMarketPlaceVoucher;
import widget.midalix.com.widget.model.LPMarketplaceMerchant;
import widget.midalix.com.widget.model.LPResponseMarketPlace;
import widget.midalix.com.widget.model.LPResponseMarketPlaceVoucher;
import widget.midalix.com.widget.model.LPResponseStatus;
import widget.midalix.com.widget.utility.LPUtils;
import widget.midalix.com.widget.utility.PrefsHelper;

public class MarketplaceVoucherFragment extends Fragment implements ResultCallback, ResultListener, LocationListener {

    public RecyclerView recyclerView;
    public VoucherListAdapter adapter;
    public VoucherPresenter presenter;
    public SwipeRefreshLayout swipeRefresh;
    public LinearLayout emptyLayout;
    /**
     * When true, onSuccess removes the adapter's loading row before appending the new page, then
     * clears this flag.
     */
    public boolean resetOnLoad = false;
    /**
     * The inverse of has_more in the latest page response, so true means no further page is
     * offered.
     */
    public boolean reachedEnd = false;

    public String tabType;
    public static final int DEFAULT_OFFSET = 0;
    public LocationHelper locationManager;
    /**
     * Coordinates sent only by the near tab. They start at 0 and are overwritten by the helper's
     * last known values and then by the first fresh fix.
     */
    public double latitude = 0;
    public double longitude = 0;
    public LinearLayout noLocationLayout;
    /**
     * Guards onLocationUpdated so that only one fix per cleared state triggers a reload. It is
     * cleared whenever location turns out to be unavailable.
     */
    public boolean locationFetched = false;
    public String voucherExpiry;
    /**
     * Written only by setNearbyEnabled, and false until that runs.
     */
    public boolean locationGranted = false;
    /**
     * Page index sent with every list request, starting at DEFAULT_OFFSET.
     */
    public int page = DEFAULT_OFFSET;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(LayoutResources.lp_fragment_marketplace_voucher, container, false);

        recyclerView = (RecyclerView) rootView.findViewById(ViewIds.lp_recyclerview);
        emptyLayout = (LinearLayout) rootView.findViewById(ViewIds.lp_empty_layout);
        noLocationLayout = (LinearLayout) rootView.findViewById(ViewIds.no_location_layout);
        // The presenter takes this fragment as its callback, so its results arrive in onSuccess,
        // onFailure and the progress methods below.
        presenter = new VoucherPresenter(this, new ContextHolder3(getContext()));

        swipeRefresh = (SwipeRefreshLayout) rootView.findViewById(ViewIds.lp_swiperefresh);
        swipeRefresh.setRefreshing(false);

        swipeRefresh.setColorSchemeResources(ThemeSelector.getInstance().primaryColor);

        // Pull-to-refresh goes through VoucherRefreshListener, which holds this fragment.
        swipeRefresh.setOnRefreshListener(new VoucherRefreshListener(this));
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(mLayoutManager);
        int gapBetweenItems = getResources().getDimensionPixelSize(DimenRes.lp_view_margin);
        recyclerView.setPadding(gapBetweenItems, gapBetweenItems, gapBetweenItems, gapBetweenItems);
        // The scroll listener gets this fragment and the same layout manager that lays out the
        // list.
        recyclerView.addOnScrollListener(new MerchantScrollListener(this, mLayoutManager));

        // A tab value other than the four below creates no adapter. loadVouchers then sends
        // nothing, and onLocationUpdated returns at once.
        tabType = getArguments().getString("TAB_EXTRA");

        if ("merchant".equalsIgnoreCase(tabType)) {
            // The merchant tab passes 1 to the adapter and uses a smaller bottom gap; the three
            // voucher tabs pass 0 and use the 16 margin.
            recyclerView.addItemDecoration(new BottomSpacingDecoration(true, getResources().getDimensionPixelSize(DimenRes.lp_icon_title_gap)));
            adapter = new VoucherListAdapter(getContext(), 1, this);
            recyclerView.setAdapter(adapter);

        } else if ("popular".equalsIgnoreCase(tabType)) {
            recyclerView.addItemDecoration(new BottomSpacingDecoration(true, getResources().getDimensionPixelSize(DimenRes.lp_margin_16)));
            adapter = new VoucherListAdapter(getContext(), 0,this);
            recyclerView.setAdapter(adapter);

        } else if ("new".equalsIgnoreCase(tabType)) {
            recyclerView.addItemDecoration(new BottomSpacingDecoration(true, getResources().getDimensionPixelSize(DimenRes.lp_margin_16)));
            adapter = new VoucherListAdapter(getContext(), 0,this);
            recyclerView.setAdapter(adapter);
        } else if ("near".equalsIgnoreCase(tabType)) {

            recyclerView.addItemDecoration(new BottomSpacingDecoration(true, getResources().getDimensionPixelSize(DimenRes.lp_margin_16)));

            adapter = new VoucherListAdapter(getContext(), 0,this);
            recyclerView.setAdapter(adapter);

            locationFetched = false;
            // The helper is created only for the near tab, so code that touches locationManager
            // assumes this tab.
            locationManager = new LocationHelper(getActivity(), this, this);
            if (locationManager.checkLocationPermission() && locationManager.locationAvailable) {
                locationManager.requestLocationUpdates();
            }
            // Start from the last known coordinates until a fresh location arrives
            latitude = LocationHelper.latitude;
            longitude = LocationHelper.longitude;

            // Because locationGranted is written only by setNearbyEnabled, the no-location layout
            // shows here unless that callback has already reported location as available.
            if (!locationGranted || !locationManager.checkLocationPermission()) {
                noLocationLayout.setVisibility(View.VISIBLE);
                emptyLayout.setVisibility(View.GONE);
                recyclerView.setVisibility(View.GONE);
                locationFetched = false;
            } else {
                noLocationLayout.setVisibility(View.GONE);
                emptyLayout.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
            }
        }
        // Loads the first page for every tab. In the near tab this uses the last known
        // coordinates, and the first fresh fix reloads the list with new ones.
        loadVouchers(true);
    }

    @Override
    public void setNearbyEnabled(boolean locationAvailable) {
        locationGranted = locationAvailable;
        if (locationAvailable && locationManager.checkLocationPermission()) {
            noLocationLayout.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        } else {
            noLocationLayout.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);
            recyclerView.setVisibility(View.GONE);
            locationFetched = false;
        }
    }

    @Override
    public void onLocationUpdated(Location location) {
        // Only the first fix after locationFetched is cleared is kept, and later updates are
        // ignored. The kept fix reloads the list.
        if (adapter == null || locationFetched) {
            return;
        }
        latitude = location.getLatitude();
        longitude = location.getLongitude();
        locationFetched = true;
        loadVouchers(true);
    }

    @Override
    public void onFailure(String error, long code) {

        LPUtils.showErrorDialog(getContext(), error);
    }

    @Override
    public void showProgress() {
        swipeRefresh.setRefreshing(true);
    }

    @Override
    public void hideProgress() {
        swipeRefresh.setRefreshing(false);
    }

    @Override
    public void onSuccess(Object object) {

        if (object instanceof LPResponseMarketPlaceVoucher) {

            if (resetOnLoad) {
                adapter.removeLoadingItem();
            }

            LPResponseMarketPlaceVoucher response = (LPResponseMarketPlaceVoucher) object;
            ArrayList<LPMarketPlaceVoucher> newVouchers = response.data;
            ArrayList vouchers = adapter.vouchers;
            // If the adapter has no list, the page is dropped, but the empty view is still updated
            // from the adapter's state.
            if (vouchers != null) {
                // Pages are appended, so a reload depends on loadVouchers clearing the list first
                // when reset is true.
                vouchers.addAll(newVouchers);
                adapter.notifyDataSetChanged();
            }

            if (adapter.vouchers != null && adapter.vouchers.size() > 0) {
                emptyLayout.setVisibility(View.GONE);
            } else {
                emptyLayout.setVisibility(View.VISIBLE);
            }

            resetOnLoad = false;
            // A page with has_more false sets reachedEnd to true, and a later page with has_more
            // true sets it back to false.
            reachedEnd = !response.has_more;
        } else if (object instanceof LPResponseMarketPlace) {

            if (resetOnLoad) {
                adapter.removeLoadingItem();
            }

            LPResponseMarketPlace response = (LPResponseMarketPlace) object;
            ArrayList<LPMarketplaceMerchant> newMerchants = response.data;
            ArrayList merchantList = adapter.merchants;
            if (merchantList != null) {
                merchantList.addAll(newMerchants);
                adapter.notifyDataSetChanged();
            }

            if (adapter.merchants != null && adapter.merchants.size() > 0) {
                emptyLayout.setVisibility(View.GONE);
            } else {
                emptyLayout.setVisibility(View.VISIBLE);
            }

            resetOnLoad = false;
            reachedEnd = !response.has_more;
        } else if (object instanceof LPResponseStatus) {

            LPResponseStatus response = (LPResponseStatus) object;
            // An unsuccessful status changes nothing on screen. A successful one opens the success
            // screen with the returned id and the expiry stored by onResult, then finishes the
            // host activity.
            if (response.ismSucceed()) {
                Activity activity = getActivity();
                Intent intent = new Intent(activity, LPSaveVoucherSuccessActivity.class);
                intent.putExtra("extra_voucher_id", response.getmId());
                intent.putExtra("extra_voucher_exp", voucherExpiry);
                activity.startActivity(intent);
                getActivity().finish();
            }
        }
    }

    @Override
    public void onVoucherSelected(String id) {
        Bundle args = new Bundle();
        args.putBoolean("voucher_item_extra", true);
        args.putString("voucher_id_extra", id);
        Intent openWebView = new Intent(getActivity(), LPVoucherDetailsActivity.class);
        openWebView.putExtra("bundle_extra", args);
        startActivityForResult(openWebView, 555);
    }

    @Override
    public void onMerchantSelected(String data) {
        Intent intent = new Intent(getActivity(), LPMerchantVouchersActivity.class);
        intent.putExtra("POSITION_ID", data);
        getActivity().startActivity(intent);
    }

    @Override
    public void onResult(String id, String expiry) {
        if (PrefsHelper.hasAuthTokens(getContext())) {
            voucherExpiry = expiry;
            presenter.saveVoucher(id);
        } else {
            Intent intent = new Intent(getActivity(), LPOnBoardingActivity.class);
            getActivity().startActivity(intent);
        }
    }

    /**
     * With reset true, the current items are cleared before the request. Each tab then asks for
     * page number page with 10 items. Without a presenter it only stops the spinner.
     */
    public final void loadVouchers(boolean reset) {

        if (presenter == null) {
            swipeRefresh.setRefreshing(false);
            return;
        }

        if ("merchant".equalsIgnoreCase(tabType)) {

            if (reset) {
                // Merchants are cleared in place, while the voucher tabs below swap in a new,
                // empty list.
                ArrayList merchantList = adapter.merchants;
                if (merchantList != null) {
                    merchantList.clear();
                    adapter.notifyDataSetChanged();
                }
            }
            // The merchant request skips the presenter's own list methods. It still shows progress
            // on the presenter's view and reports to the presenter through MerchantListCallback.
            ResultCallback presenterView = presenter.view;
            if (presenterView != null) {
                presenterView.showProgress();
            }
            new LPApiClient(null, 1).service.marketplaceMerchantList(true, page, 10).enqueue(new MerchantListCallback(presenter));
        } else if ("popular".equalsIgnoreCase(tabType)) {

            if (reset) {
                adapter.vouchers = new ArrayList<>();
                adapter.notifyDataSetChanged();
            }
            // Popular and new send "0" for both coordinates; only near sends real ones, which
            // String.valueOf turns into text, so 1.3 becomes "1.3".
            presenter.marketPlaceVouchers("popularity", "0", "0", true, page, 10);
        } else if ("new".equalsIgnoreCase(tabType)) {

            if (reset) {
                adapter.vouchers = new ArrayList<>();
                adapter.notifyDataSetChanged();
            }
            presenter.marketPlaceVouchers("newest", "0", "0", true, page, 10);
        } else if ("near".equalsIgnoreCase(tabType)) {

            if (reset) {
                adapter.vouchers = new ArrayList<>();
                adapter.notifyDataSetChanged();
            }
            presenter.marketPlaceVouchers("nearby", String.valueOf(latitude), String.valueOf(longitude), true, page, 10);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Any other request code or result goes to the superclass.
        if (requestCode == 555 && resultCode == Activity.RESULT_OK) {
            getActivity().finish();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        // For request code 800, a granted first result restarts location updates if the helper
        // also finds the permission held and location available. A denial or an empty result
        // changes nothing. This path needs locationManager, so it assumes the near tab.
        switch (requestCode) {

            case 800:
                if (grantResults.length >= 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (locationManager.checkLocationPermission() && locationManager.locationAvailable) {
                        locationManager.requestLocationUpdates();
                    }
                }
                break;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the presenter's view and context so it no longer refers to this destroyed view.
        // Code that checks presenter.view, as loadVouchers does, then skips the UI calls.
        if (presenter != null) {
            presenter.view = null;
            presenter.contextHolder = null;
        }
        // Stop location updates and release the location receiver
        if (locationManager != null) {
            locationManager.fusedClient.removeLocationUpdates(locationManager.locationCallback);
            locationManager.activity.unregisterReceiver(locationManager.providersReceiver);
        }
        locationManager = null;
    }
}
