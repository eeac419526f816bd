/*
 * Shows the marketplace voucher screen as four fixed list sections: popular, new, nearby and
 * merchants, at adapter positions 0 to 3. onCreateView builds the adapter and presenter and asks
 * for nearby vouchers. onViewCreated then calls reloadMarketplace, which requests popular, newest
 * and merchant lists. Responses arrive in onSuccess and are sent to a section by the "type" query
 * parameter of their URL. Location updates refill the nearby section, and a token response saves
 * the tokens and reloads. A bound carousel service gets the popular page count, and the
 * "widget.carousell.br" receiver is registered only between onStart and onStop.
 */
package app.midalix.ui;

import androidx.viewpager.widget.ViewPager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.campaign.BottomSpacingDecoration;
import app.campaign.ResultCallback;
import app.login.LocationHelper;
import app.login.LocationListener;
import app.midalix.adapter.MarketplaceAdapter;
import app.midalix.network.LPApiClient;
import app.payment.ContextHolder3;
import app.payment.MarketPlaceCallback;
import app.payment.ResultListener;
import app.payment.VoucherPresenter;
import app.resources.DimenRes;
import app.resources.LayoutResources;
import app.resources.ThemeSelector;
import app.resources.ViewIds;
import app.session.SessionStore;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import widget.midalix.com.widget.activity.LPMerchantVouchersActivity;
import widget.midalix.com.widget.activity.LPVoucherCategoryActivity;
import widget.midalix.com.widget.activity.LPVoucherDetailsActivity;
import widget.midalix.com.widget.model.LPGlobalSingleton;
import widget.midalix.com.widget.model.LPMarketPlaceListItem;
import widget.midalix.com.widget.model.LPResponseAccount;
import widget.midalix.com.widget.model.LPResponseMarketPlace;
import widget.midalix.com.widget.model.LPResponseMarketPlaceVoucher;
import widget.midalix.com.widget.utility.LPCarousellServiceUtil;
import widget.midalix.com.widget.utility.LPUtils;
import widget.midalix.com.widget.utility.PrefsHelper;

public class MarketplaceFragment extends Fragment implements ResultCallback, ResultListener, LocationListener {

    public static final int DEFAULT_VALUE = 0;

    public VoucherPresenter presenter;

    public RecyclerView voucherList;

    public MarketplaceAdapter adapter;

    public SwipeRefreshLayout refreshLayout;

    public LocationHelper locationHelper;

    /**
     * These start at 0.0, so the first nearby request in onCreateView sends "0.0" for both until
     * onLocationUpdated stores a real fix.
     */
    public double latitude = 0.0;

    public double longitude = 0.0;

    public ArrayList items;

    public LPCarousellServiceUtil carousellService;

    /**
     * Bound in onCreate and unbound in onDestroy, so the binding lasts for the fragment's whole
     * life, not just while it is visible.
     */
    public BoundServiceConnection serviceConnection;

    public final PagerPageReceiver broadcastReceiver = new PagerPageReceiver(this);

    /**
     * Records whether onStart registered the receiver, so onStop unregisters it only in that case;
     * unregistering a receiver that is not registered throws.
     */
    private boolean receiverRegistered;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The helper is created before any view exists, because onActivityResult,
        // reloadMarketplace and onDestroy all reach it through this field.
        locationHelper = new LocationHelper(getActivity(), this, this);
        serviceConnection = new BoundServiceConnection(this);
        // BIND_AUTO_CREATE starts the carousel service if it is not running. onSuccess skips the
        // page-count update while carousellService is still null.
        getActivity().bindService(new Intent(getContext(), LPCarousellServiceUtil.class), serviceConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View root = inflater.inflate(LayoutResources.lp_fragment_marketplace_voucher, container, false);

        voucherList = root.findViewById(ViewIds.lp_recyclerview);
        root.findViewById(ViewIds.lp_empty_layout).setVisibility(View.GONE);
        refreshLayout = root.findViewById(ViewIds.lp_swiperefresh);
        // The indicator starts off. showProgress and hideProgress toggle it later as requests
        // start and finish.
        refreshLayout.setRefreshing(false);
        refreshLayout.setColorSchemeResources(ThemeSelector.getInstance().primaryColor);

        refreshLayout.setOnRefreshListener(new TokenRefreshListener(this));

        // --- RecyclerView Setup

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        voucherList.setLayoutManager(layoutManager);

        int vertical_spacing = getResources().getDimensionPixelSize(DimenRes.lp_vertical_section_margin);
        voucherList.addItemDecoration(new BottomSpacingDecoration(false, vertical_spacing));
        // Item wrappers: popular, new, nearby, merchants
        items = new ArrayList();
        // These indices are shared with updateSection (0 to 3), notifyItemChanged(2) for the
        // nearby section and categoryPosition, so their order must stay in step with those.
        items.add(new LPMarketPlaceListItem(0, null));
        items.add(new LPMarketPlaceListItem(1, null));
        items.add(new LPMarketPlaceListItem(2, null));
        items.add(new LPMarketPlaceListItem(3, null));


        adapter = new MarketplaceAdapter(getContext(), items, this, locationHelper);
        voucherList.setAdapter(adapter);

        presenter = new VoucherPresenter(this, new ContextHolder3(getContext()));
        // The nearby section is loaded here with the default coordinates, before any location fix.
        // reloadMarketplace does not request it.
        presenter.marketPlaceVouchers("nearby", String.valueOf(latitude), String.valueOf(longitude), false, 0, 5);

        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);
        // Runs after onCreateView, so presenter and adapter already exist and reloadMarketplace
        // takes its loading branch.
        reloadMarketplace(false);
    }

    @Override
    public void onVoucherSelected(String voucherId) {
        LPVoucherDetailsActivity.start(getActivity(), voucherId, null, true);
    }

    @Override
    public void onMerchantSelected(String id) {

        Activity activity = getActivity();
        Intent intent = new Intent(activity, LPMerchantVouchersActivity.class);
        intent.putExtra("POSITION_ID", id);
        activity.startActivity(intent);
    }

    @Override
    public void onSuccess(Object object) {

        // A token response stores the new access and refresh tokens in SessionStore. It then saves
        // four strings (access token, refresh token, expiry millis as text, and the uid taken from
        // the access token) before reloading the sections.
        if (object instanceof LPResponseAccount) {

            LPResponseAccount response = ((LPResponseAccount) object);

            // Update Access token.
            SessionStore.accessToken = response.getAccessToken();
            SessionStore.refreshToken = response.getRefreshToken();

            Context context = LPGlobalSingleton.getInstance().getApplicationContext();
            PrefsHelper.saveTokens(context, new String[]{response.getAccessToken(),
                    response.getRefreshToken(), String.valueOf(response.getTokenExpiryMillis()),
                    LPUtils.getUid(response.getAccessToken())});
            reloadMarketplace(false);
        } else if (object instanceof LPResponseMarketPlaceVoucher) {

            LPResponseMarketPlaceVoucher response = (LPResponseMarketPlaceVoucher) object;
            // typeName stays empty when the URL is null, and getQueryParameter returns null when
            // "type" is absent. In both cases no branch below matches and the response is ignored.
            String typeName = "";

            if (response.url != null){

                Uri uri = Uri.parse(response.url);
                typeName = uri.getQueryParameter("type");
            }

            if ("popularity".equalsIgnoreCase(typeName)) {

                if (carousellService != null ) {

                    int size = response.data.size();

                    // The carousel page count is capped at 6. For example, 9 popular vouchers give
                    // 6 pages and 4 give 4.
                    if (size > 6) {
                        carousellService.pageCount = 6;
                    } else {
                        carousellService.pageCount = size;
                    }
                }

                adapter.updateSection(0, response.data);
            } else if ("newest".equalsIgnoreCase(typeName)) {
                adapter.updateSection(1, response.data);
            } else if ("nearby".equalsIgnoreCase(typeName)) {
                adapter.updateSection(2, response.data);
            }
        } else if (object instanceof LPResponseMarketPlace) {

            LPResponseMarketPlace response = (LPResponseMarketPlace) object;
            // A merchant-list response always goes to section 3 and is not checked for a type
            // parameter.
            adapter.updateSection(3, response.data);
        }
    }

    @Override
    public void onFailure(String message, long errCode) {
        // Shows the failure message in a dialog. The refresh indicator is not touched here.
        LPUtils.showErrorDialog(getContext(), message);
    }

    @Override
    public void onResult(String data, String errorMessage) {
        // Do nothing.
    }

    @Override
    public void showProgress() {
        refreshLayout.setRefreshing(true);
    }

    @Override
    public void hideProgress() {
        refreshLayout.setRefreshing(false);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (locationHelper != null) {
            // Request code 900 turns nearby on and starts location updates only on RESULT_OK. Any
            // other result code turns nearby off. The listener is cast to LocationListener.
            if (requestCode == 900 && locationHelper.listener != null) {

                if (resultCode == Activity.RESULT_OK) {
                    ((LocationListener) locationHelper.listener).setNearbyEnabled(true);
                    locationHelper.requestLocationUpdates();
                } else {
                    ((LocationListener) locationHelper.listener).setNearbyEnabled(false);
                }
            }
        }
    }

    /**
     * Triggers SwipeRefreshLayout indicator when calls API and hides progress indicator following
     * by API responses onSuccess and onFailure methods
     */
    public void reloadMarketplace(boolean loadData) {

        // The presenter is null until onCreateView runs. A refresh before then just stops the
        // spinner.
        if (presenter != null) {

            // Location updates are requested only when permission is granted and location is
            // available. Otherwise the nearby section keeps its previous state.
            if (locationHelper != null && locationHelper.checkLocationPermission() &&
                    locationHelper.locationAvailable) {
                locationHelper.requestLocationUpdates();
            }

            // Popular and newest are requested with "0" coordinates. Only the nearby request uses
            // the stored location.
            presenter.marketPlaceVouchers("popularity", "0", "0", loadData, 0, 5);
            presenter.marketPlaceVouchers("newest", "0", "0", loadData, 0, 5);

            VoucherPresenter voucherPresenter = presenter;
            if (voucherPresenter.view != null) {
                voucherPresenter.view.showProgress();
            }
            // The client mode follows loadData: true gives mode 1 and false gives mode 2, which is
            // the value used at startup and after a token refresh.
            int mode = loadData ? 1 : 2;
            LPApiClient client = new LPApiClient(null, mode);
            MarketPlaceCallback callback = new MarketPlaceCallback(voucherPresenter);
            // The merchant list is fetched directly through the API client. Its reply is handled
            // by MarketPlaceCallback, which is bound to the same presenter.
            client.api.marketplaceMerchantList(true, 0, 5).enqueue(callback);
        } else {
            refreshLayout.setRefreshing(false);
        }
    }

    /**
     * Maps a deep-link category name to its section index, ignoring case. For example, "Near You"
     * returns 2 and any unlisted name returns -1. A null name throws.
     */
    public static int categoryPosition(String categoryName) {

        if (categoryName.equalsIgnoreCase("popular")) {
            return 0;
        } else if (categoryName.equalsIgnoreCase("new")) {
            return 1;
        } else if (categoryName.equalsIgnoreCase("near you")) {
            return 2;
        } else if (categoryName.equalsIgnoreCase("merchants")) {
            return 3;
        }
        return -1;
    }

    /**
     * arr[1] is the path prefix and arr[2], if present, is the category. The method returns false
     * only when the prefix is not "vouchers" or the category is unknown. Otherwise it returns
     * true, including when one of the caught exceptions ends processing early, such as a
     * one-element array. For example, [x, vouchers, new] opens category 1.
     */
    public boolean handleDeepLink(String[] arr, String jsonString) {

        try {
            String pathPrefix = arr[1];
            String typeName = arr.length > 2 ? arr[2] : "";

            if ("vouchers".equalsIgnoreCase(pathPrefix)) {
                // Open the category screen.
                int position;
                Activity activity;
                Intent intent;

                // With no category segment, no category screen opens and only the JSON voucher id
                // below can act.
                if (!typeName.isEmpty()) {
                    position = categoryPosition(typeName);

                    if (position < 0) {
                        return false;
                    }

                    activity = getActivity();
                    intent = new Intent(activity, LPVoucherCategoryActivity.class);
                    intent.putExtra("POSITION", position);
                    activity.startActivity(intent);
                }

                // When both a known category and a voucher_id are present, the category screen and
                // the voucher details are both started, one after the other.
                if (jsonString != null) {

                    JSONObject jsonObject = new JSONObject(jsonString);
                    // Passing null as the fallback makes a missing key give null instead of an
                    // empty string, and the id check then skips it.
                    String id = jsonObject.optString("voucher_id", null);

                    if (pathPrefix.equalsIgnoreCase("vouchers") && id != null && !id.isEmpty()){

                        LPVoucherDetailsActivity.start(getActivity(), id, null, true);
                    }
                }
            } else {

                // Unknown MARKETPLACE deep link type
                return false;
            }
        } catch (ArrayIndexOutOfBoundsException | JSONException | NullPointerException e) {
            // DO nothing.
        }
        return true;
    }

    /**
     * position is a section index such as one returned by categoryPosition. It is passed to the
     * category screen under "POSITION", the same extra the deep-link path uses.
     */
    public void openCategory(int position) {
        Activity activity = getActivity();
        Intent intent = new Intent(activity, LPVoucherCategoryActivity.class);
        intent.putExtra("POSITION", position);
        activity.startActivity(intent);
    }

    @Override
    public void onLocationUpdated(Location location) {
        // Updates that arrive before the adapter exists are dropped. Otherwise the nearby row is
        // redrawn, the coordinates are stored, and nearby vouchers are fetched for them.
        if (adapter != null) {
            adapter.locationEnabled = true;
            adapter.notifyItemChanged(2);
            latitude = location.getLatitude();
            longitude = location.getLongitude();
            presenter.marketPlaceVouchers("nearby", String.valueOf(latitude), String.valueOf(longitude), false, 0, 5);
        }
    }

    @Override
    public void setNearbyEnabled(boolean isEnabled) {
        // Only the flag and row 2 change here. No request is sent until a location update arrives.
        if (adapter != null) {
            adapter.locationEnabled = isEnabled;
            adapter.notifyItemChanged(2);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // grantResults is checked for length because it can be empty when the permission request
        // is interrupted. Updates start only when request 800's first permission is granted.
        if (requestCode == 800 && grantResults.length >= 1
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            locationHelper.requestLocationUpdates();
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onDestroy() {

        // Clears the presenter's view and context references. reloadMarketplace already checks the
        // view for null before calling showProgress on it.
        if (presenter != null) {
            presenter.view = null;
            presenter.contextHolder = null;
        }

        if (locationHelper != null) {
            // Stops the helper's location callback and unregisters its provider receiver, the
            // counterpart to the updates and receiver the helper used while the fragment was
            // alive.
            locationHelper.fusedClient.removeLocationUpdates(locationHelper.locationCallback);
            locationHelper.activity.unregisterReceiver(locationHelper.providersReceiver);
        }

        // Unbinds only while an activity is attached. This pairs with the bindService call in
        // onCreate.
        if (getActivity() != null) {
            getActivity().unbindService(serviceConnection);
        }
        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();

        // Registration is skipped when the activity is finishing, and receiverRegistered then
        // stays false so onStop does nothing.
        if (getActivity() != null && !getActivity().isFinishing()) {
            // On API 33 and above, the registration passes RECEIVER_NOT_EXPORTED, so broadcasts
            // from other apps are not delivered to this receiver.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                getActivity().registerReceiver(broadcastReceiver, new IntentFilter("widget.carousell.br"), Context.RECEIVER_NOT_EXPORTED);
            } else {
                getActivity().registerReceiver(broadcastReceiver, new IntentFilter("widget.carousell.br"));
            }
            receiverRegistered = true;
        }
    }

    @Override
    public void onStop() {

        super.onStop();
        if (receiverRegistered) {
            getActivity().unregisterReceiver(broadcastReceiver);
            receiverRegistered = false;
        }
    }

    /** Shows the given page of the deals tab (VoucherMarketplaceFragment) this page sits in. */
    public final void switchToPage(int page) {
        ((VoucherMarketplaceFragment) getParentFragment()).viewPager.setCurrentItem(page);
    }

    /** Moves the deals tab by delta pages (the programmes section header's arrows). */
    public final void adjustCount(int delta) {
        ViewPager pager = ((VoucherMarketplaceFragment) getParentFragment()).viewPager;
        // The new page is the current page plus delta. For example, page 2 with delta -1 goes to
        // page 1, and ViewPager clamps out-of-range targets to the valid pages.
        switchToPage(pager.getCurrentItem() + delta);
    }
}
