/*
 * Voucher detail screen that runs in one of two modes chosen by the "voucher_item_extra" argument.
 * A VoucherPresenter built in onCreateView carries the requests: onViewCreated and each
 * pull-to-refresh call loadVoucherDetails, whose enqueued callback reports back through the
 * ResultCallback methods here. onSuccess dispatches on the result type: a voucher group fills the
 * views and may start a terms request, a succeeded LPResponseStatus opens the success screen, and
 * an LPResponseVouchers loads HTML into the WebView. onDestroyView clears the presenter's view and
 * context holder.
 */
package app.midalix.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import app.resources.ColorRes;
import app.resources.Drawable2;
import app.resources.LayoutResources;
import app.resources.StringResourceIds;
import app.resources.ThemeSelector;
import app.resources.ViewIds;

import app.midalix.adapter.VoucherOutletAdapter;
import app.midalix.network.LPApiClient;
import app.campaign.ResultCallback;
import app.payment.ContextHolder3;
import app.payment.VoucherGroupCallback;
import app.payment.VoucherDetailsCallback;
import app.payment.VoucherListCallback;
import app.payment.VoucherPresenter;

import com.google.android.material.tabs.TabLayout;

import widget.midalix.com.widget.activity.LPSaveVoucherSuccessActivity;
import widget.midalix.com.widget.model.LPResponseStatus;
import widget.midalix.com.widget.model.LPResponseVouchers;
import widget.midalix.com.widget.model.LPVoucherGroup;
import widget.midalix.com.widget.utility.DateFormatUtils;
import widget.midalix.com.widget.utility.LPUtils;
import widget.midalix.com.widget.utility.SharedInstance;
import widget.midalix.com.widget.view.LPLazyImage;

public class VoucherDetailsFragment extends BaseFragment implements ResultCallback {

    public static final int NO_FLAGS = 0;
    /**
     * Chooses the mode throughout: true uses the marketplace details endpoint, shows the save
     * button and price, and dates expiry by redeem_end_at; false uses the voucher-details endpoint
     * and expired_at.
     */
    public boolean isVoucherItem;

    /**
     * When the arguments lack them, voucherId is null and voucherDate is empty, per the defaults
     * read in onCreate.
     */
    public String voucherId, voucherDate;
    public SwipeRefreshLayout refreshLayout;
    public TextView merchantName, merchantDescription, expiryDateText, quantityText, priceText,
            merchantInfoText;
    public ViewPager detailsPager;
    public LPLazyImage merchantCover, merchantLogo;
    public ConstraintLayout merchantDetailsLayout, topLayout, merchantSectionLayout, aboutSectionLayout;
    /**
     * Set from a group result and read later by the save-status branch of onSuccess, which
     * therefore needs a group to have loaded first.
     */
    public LPVoucherGroup voucherGroup;
    public Button saveButton;
    public WebView webView;
    public LinearLayout tncButton;
    public TabLayout tabDots;
    public VoucherPresenter presenter;
    public final OpenOnboardingClickListener saveClickListener = new OpenOnboardingClickListener(this);

    @Override
    public final void onFailure(final String error, final long errorCode) {
        LPUtils.showErrorDialog(getContext(), error);
    }

    /**
     * In voucher-item mode the save button is disabled while the spinner shows, so it cannot be
     * tapped during a request; hideProgress enables it again.
     */
    @Override
    public final void showProgress() {
        refreshLayout.setRefreshing(true);
        if (isVoucherItem) saveButton.setEnabled(false);
    }

    @Override
    public final void hideProgress() {
        refreshLayout.setRefreshing(false);
        if (isVoucherItem) saveButton.setEnabled(true);
    }

    @Override
    public final void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() must be non-null here, so the fragment has to be created with an
        // arguments bundle or this throws NullPointerException.
        isVoucherItem = getArguments().getBoolean("voucher_item_extra", false);
        voucherId = getArguments().getString("voucher_id_extra", null);
        voucherDate = getArguments().getString("voucher_date_extra", "");
    }

    @Override
    public final View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(LayoutResources.lp_voucher_details_fragment,
                container, false);

        refreshLayout = rootView.findViewById(ViewIds.lp_swiperefresh);
        refreshLayout.setColorSchemeResources(ThemeSelector.getInstance().primaryColor);
        // A refresh reruns the same load, and a successful result replaces voucherGroup and
        // rebinds every view.
        refreshLayout.setOnRefreshListener(() -> loadVoucherDetails());

        merchantDetailsLayout = rootView.findViewById(ViewIds.lp_merchant_details_layout);
        merchantSectionLayout = rootView.findViewById(ViewIds.lp_merchant_section_layout);
        aboutSectionLayout = rootView.findViewById(ViewIds.lp_about_section_layout);
        topLayout = rootView.findViewById(ViewIds.lp_top_layout);

        merchantCover = rootView.findViewById(ViewIds.lp_merchant_cover);
        merchantLogo = rootView.findViewById(ViewIds.lp_merchant_logo);

        Button shareButton = rootView.findViewById(ViewIds.lp_share_button);

        saveButton = rootView.findViewById(ViewIds.lp_button_save);

        tncButton = rootView.findViewById(ViewIds.lp_button_tnc);

        merchantName = rootView.findViewById(ViewIds.lp_merchant_name);
        merchantDescription = rootView.findViewById(ViewIds.lp_merchant_description);

        expiryDateText = rootView.findViewById(ViewIds.lp_tv_expdate);
        quantityText = rootView.findViewById(ViewIds.lp_voucher_quantity);
        priceText = rootView.findViewById(ViewIds.lp_voucher_price);
        merchantInfoText = rootView.findViewById(ViewIds.lp_merchant_info);
        detailsPager = rootView.findViewById(ViewIds.lp_details_pager);
        tabDots = rootView.findViewById(ViewIds.tabDots);

        webView = rootView.findViewById(ViewIds.lp_wv_changi);
        // A fully transparent background lets the layout behind show through the terms page; the
        // software layer set here is switched to hardware when HTML is loaded.
        webView.setBackgroundColor(0x00000000);
        webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        presenter = new VoucherPresenter(this, new ContextHolder3(getContext()));

        return rootView;
    }

    @Override
    public final void onDestroyView() {
        // Clearing view and contextHolder before super.onDestroyView; code here that checks
        // presenter.view for null then skips its progress calls.
        presenter.view = null;
        presenter.contextHolder = null;
        super.onDestroyView();
    }

    @Override
    public final void onViewCreated(@NonNull final View view, @Nullable final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The first load starts only once the views exist, since every success path writes
        // straight into them.
        loadVoucherDetails();
    }

    public final void loadVoucherDetails() {
        if (isVoucherItem) {
            if (presenter.view != null) {
                presenter.view.showProgress();
            }
            final LPApiClient client = new LPApiClient(null, 1);
            client.api.marketPlaceVoucherDetails(voucherId).enqueue(new VoucherDetailsCallback(presenter));
        } else {
            // Only the text before the first "T" is sent as the period, and an empty voucherDate
            // sends an empty period. A non-empty value must contain "T", because indexOf returns
            // -1 otherwise and substring(0, -1) throws.
            final String voucherPeriod = voucherDate.isEmpty() ? ""
                    : voucherDate.substring(0, voucherDate.indexOf("T"));
            if (presenter.view != null) {
                presenter.view.showProgress();
            }
            final ContextHolder3 repository = presenter.contextHolder;
            final LPApiClient client = new LPApiClient(null, 3);
            client.api.getVoucherDetails(voucherId, voucherPeriod)
                    .enqueue(new VoucherGroupCallback(repository, presenter));
        }
    }

    @Override
    public final void onSuccess(final Object object) {
        if (object instanceof LPVoucherGroup) {
            voucherGroup = (LPVoucherGroup) object;

            if (isVoucherItem) {
                saveButton.setVisibility(View.VISIBLE);
                priceText.setVisibility(View.VISIBLE);
                saveButton.setOnClickListener(saveClickListener);
            }

            expiryDateText.setVisibility(View.VISIBLE);

            // With merchant details hidden, the merchant section and terms button go away, the
            // WebView is shown, and the terms are fetched at once; the LPResponseVouchers branch
            // below fills the WebView.
            if (voucherGroup.shallHideMerchantDetails()) {
                topLayout.setElevation(0f);
                topLayout.setBackgroundColor(0x00000000);
                tncButton.setVisibility(View.GONE);
                merchantDetailsLayout.setVisibility(View.GONE);
                webView.setVisibility(View.VISIBLE);
                if (presenter.view != null) {
                    presenter.view.showProgress();
                }
                final LPApiClient client = new LPApiClient(null, 1);
                client.api.getVoucherTnC(voucherGroup.id).enqueue(new VoucherListCallback(presenter));
            } else {
                tncButton.setVisibility(View.VISIBLE);
                webView.setVisibility(View.GONE);
                merchantDetailsLayout.setVisibility(View.VISIBLE);
                final VoucherOutletAdapter outletAdapter = new VoucherOutletAdapter(getContext(),
                        voucherGroup.merchant_outlets);
                detailsPager.setAdapter(outletAdapter);

                // Outlet count picks the indicator: more than one links the dot tabs to the pager,
                // exactly one hides only the dots, and zero hides the whole merchant section.
                if (voucherGroup.merchant_outlets.size() > 1) {
                    tabDots.setupWithViewPager(detailsPager, true);
                } else if (voucherGroup.merchant_outlets.size() == 1) {
                    tabDots.setVisibility(View.GONE);
                } else {
                    merchantSectionLayout.setVisibility(View.GONE);
                }
            }

            merchantCover.loadFitCenter(voucherGroup.discount_cover_image);

            merchantLogo.loadImage(voucherGroup.merchant_profile_image);

            merchantName.setText(voucherGroup.merchant_name);
            merchantDescription.setText(voucherGroup.description);

            SharedInstance.getInstance().
                    getResourceDescription(voucherGroup.description);

            expiryDateText.setText(getString(StringResourceIds.lp_exp_date
                    , DateFormatUtils.formatDate(isVoucherItem
                            ? voucherGroup.redeem_end_at : voucherGroup.expired_at)));

            // Expiry within the next week gets the warning icon and colour: 0 to 6 days left
            // warns, while 7 or more days, or a negative count, gets the clock icon and generic
            // colour.
            int days = DateFormatUtils.daysUntil(isVoucherItem ? voucherGroup.redeem_end_at : voucherGroup.expired_at);

            if (days >= 0 && days < 7) {
                // Add Drawable
                expiryDateText.setCompoundDrawablesWithIntrinsicBounds(Drawable2.lp_expiry_icon, 0, 0, 0);
                expiryDateText.setTextColor(getContext().getResources().getColor(ColorRes.lp_voucher_expired_color));

            } else {
                // Add Drawable
                expiryDateText.setCompoundDrawablesWithIntrinsicBounds(Drawable2.lp_clock_icon, 0, 0, 0);
                expiryDateText.setTextColor(getContext().getResources().getColor(ColorRes.lp_genericTextColor));
            }

            int count = voucherGroup.count;

            // Quantity 0 or less hides the label, 1 uses the singular string, and a count such as
            // 3 fills the plural string with 3.
            if (count > 0) {
                if (count == 1) {
                    quantityText.setText(StringResourceIds.lp_1_voucher_left);
                } else {
                    quantityText.setText(getString(StringResourceIds.lp_vouchers_left, count));
                }
            } else {
                quantityText.setVisibility(View.GONE);
            }

            // A null or empty about text hides the whole about section rather than showing a blank
            // label.
            if (TextUtils.isEmpty(voucherGroup.about)) {
                aboutSectionLayout.setVisibility(View.GONE);
            } else {
                merchantInfoText.setText(voucherGroup.about);
            }

            tncButton.setOnClickListener(new TermsClickListener2(this));

            SharedInstance.getInstance().sendOpenVoucherDetailsEvent(voucherGroup.id);
        } else if (object instanceof LPResponseStatus) {
            final LPResponseStatus status = (LPResponseStatus) object;
            // Only a succeeded status acts. The activity result is set to RESULT_OK first, then
            // the success screen opens with the new voucher id and the group's redeem_end_at, and
            // this activity finishes so back does not return to it.
            if (status.ismSucceed()) {
                getActivity().setResult(Activity.RESULT_OK);
                SharedInstance.getInstance().sendTapSaveVoucherEvent(voucherGroup.description);
                SharedInstance.getInstance().sendResponeCodeParam(voucherGroup.id);

                final Activity activity = getActivity();

                final String id = status.getmId();
                final String expDate = voucherGroup.redeem_end_at;
                Intent intent = new Intent(activity, LPSaveVoucherSuccessActivity.class);
                intent.putExtra("extra_voucher_id", id);
                intent.putExtra("extra_voucher_exp", expDate);
                activity.startActivity(intent);
                getActivity().finish();
            }
        } else if (object instanceof LPResponseVouchers) {
            final LPResponseVouchers vouchers = (LPResponseVouchers) object;
            // A null main_text leaves the WebView unchanged; otherwise the HTML loads with empty
            // base and history URLs, mixed content allowed and a hardware layer.
            if (vouchers.main_text != null) {
                webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
                webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
                webView.loadDataWithBaseURL("", vouchers.main_text, "text/html", "UTF-8", "");
            }
        }
    }

}
