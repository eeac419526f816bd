/*
 * Drives the amount step of a QR payment. onCreate reads the scanned QR data, bill id and an
 * optional promo list from the arguments, and picks enter-amount mode when the QR carries no
 * amount; onCreateView checks the layout and fills either the editable or the fixed amount panel.
 * Presenter results return through the ResultCallback methods: a payment request or a successful
 * pickup order leads to a payment-source lookup, and the source list then either opens
 * PaymentOptionsFragment or swaps in the empty state and cancels the payment. paymentRequest and
 * qrData are shared across these callbacks, so the source result relies on a request having been
 * stored first.
 */
package app.midalix.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentTransaction;

import androidx.viewbinding.ViewBindings;
import app.campaign.ResultCallback;
import app.payment.PaymentContext;
import app.payment.PaymentPresenter2;
import app.resources.AnimRes;
import app.resources.LayoutResources;
import app.resources.StringResourceIds;
import app.resources.ViewIds;
import androidx.core.widget.TextViewCompat;

import java.util.ArrayList;

import widget.midalix.com.widget.model.LPPaymentRequest;
import widget.midalix.com.widget.model.LPPickupOrderResponse;
import widget.midalix.com.widget.model.LPQRData;
import widget.midalix.com.widget.model.LPResponsePaymentSource;
import widget.midalix.com.widget.model.LPRoamQrInfo;
import widget.midalix.com.widget.utility.LPUtils;
import widget.midalix.com.widget.view.LPAmountEditText;
import widget.midalix.com.widget.view.LPLazyImage;
import widget.midalix.com.widget.view.LPProgressBar;

public class PaymentFragment extends BaseFragment implements ResultCallback {

    public RelativeLayout enterAmountLayout, fixedAmountLayout;
    public LinearLayout emptyLayout;
    public LPQRData qrData;
    public String billId;
    public Button continueButton;
    /**
     * True when the QR amount is empty or exactly "0.0", and left false when there is no qrData;
     * it picks both the keyboard mode in onCreate and the panel shown in onCreateView.
     */
    public boolean enterAmountMode;
    /**
     * Set by the request result or rebuilt from a pickup order; later callbacks read its id to
     * fetch payment sources or to cancel the payment.
     */
    public LPPaymentRequest paymentRequest;
    public PaymentPresenter2 presenter;
    public LPProgressBar progressBar;
    public LPAmountEditText amountEdit;
    public TextView titleView;
    /**
     * Starts as an empty list, but onCreate overwrites it with the argument value, which is null
     * when that key is absent.
     */
    public ArrayList alipayPromoData = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() is dereferenced directly, so the fragment must be created with an
        // arguments bundle.
        qrData = getArguments().getParcelable("qr_data");
        billId = getArguments().getString("bill_id");
        alipayPromoData = getArguments().getParcelableArrayList("alipay_promo_data");
        if (qrData != null) {
            // contentEquals is an exact text match: "" and "0.0" give enter-amount mode, while "0"
            // or "0.00" keep the fixed panel. getAmount() must not return null here.
            enterAmountMode = qrData.getAmount().isEmpty() || qrData.getAmount().contentEquals("0.0");
        }
        if (enterAmountMode) {
            // Asks for the keyboard to open with the window, since in this mode the user has to
            // type the amount.
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        ConstraintLayout rootView = (ConstraintLayout) inflater.inflate(LayoutResources.lp_payment_amount, container, false);
        // fail fast when the layout lacks any view this screen relies on
        requireView(rootView, ViewIds.amount_parent_layout);
        requireView(rootView, ViewIds.button_continue);
        requireView(rootView, ViewIds.lp_amount);
        requireView(rootView, ViewIds.lp_amount_edittext);
        requireView(rootView, ViewIds.lp_amount_title);
        requireView(rootView, ViewIds.lp_empty_layout);
        requireView(rootView, ViewIds.lp_enter_amount_layout);
        requireView(rootView, ViewIds.lp_fixed_amount_layout);
        View includeView = requireView(rootView, ViewIds.lp_include);
        requireView(includeView, ViewIds.iv_merchant_logo);
        requireView(includeView, ViewIds.tv_merchant_name);
        requireView(rootView, ViewIds.lp_tv_amount_currency);
        requireView(rootView, ViewIds.lp_tv_currency);

        // findViewById searches all descendants, so these lookups reach the logo and name inside
        // the included header that was checked above.
        LPLazyImage imageView = (LPLazyImage) rootView.findViewById(ViewIds.iv_merchant_logo);
        TextView merchantName = (TextView) rootView.findViewById(ViewIds.tv_merchant_name);
        titleView = (TextView) rootView.findViewById(ViewIds.lp_amount_title);

        continueButton = (Button) rootView.findViewById(ViewIds.button_continue);
        progressBar = (LPProgressBar) rootView.findViewById(ViewIds.lp_progressbar);
        presenter = new PaymentPresenter2(this, new PaymentContext(getContext()));
        continueButton.setOnClickListener(new PayButtonClickListener(PaymentFragment.this));
        enterAmountLayout = (RelativeLayout) rootView.findViewById(ViewIds.lp_enter_amount_layout);
        fixedAmountLayout = (RelativeLayout) rootView.findViewById(ViewIds.lp_fixed_amount_layout);
        emptyLayout = (LinearLayout) rootView.findViewById(ViewIds.lp_empty_layout);
        amountEdit = (LPAmountEditText) rootView.findViewById(ViewIds.lp_amount_edittext);

        // Without QR data the header and both amount panels stay as the layout defines them.
        if (qrData != null) {
            imageView.loadImage(qrData.getDisplay_picture());
            merchantName.setText(qrData.getMerchant_name());
            if (enterAmountMode) {
                titleView.setText(StringResourceIds.lp_sp_title_enter_payment_amount);
                TextView placeHolderCurrency = (TextView) rootView.findViewById(ViewIds.lp_tv_amount_currency);
                fixedAmountLayout.setVisibility(View.GONE);
                enterAmountLayout.setVisibility(View.VISIBLE);
                placeHolderCurrency.setText(qrData.getCurrency_code());
            } else {
                titleView.setText(StringResourceIds.lp_sp_title_payment_amount);
                TextView currency_code = (TextView) rootView.findViewById(ViewIds.lp_tv_currency);
                TextView amount = (TextView) rootView.findViewById(ViewIds.lp_amount);
                // Text size shrinks uniformly from 54 down to 16 in steps of 2; unit 2 is
                // TypedValue.COMPLEX_UNIT_SP, so long amounts scale down to fit the view.
                TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(amount,16,54,2,2);

                String currency = qrData.getCurrency_code();
                String amt = qrData.getAmount();

                fixedAmountLayout.setVisibility(View.VISIBLE);
                enterAmountLayout.setVisibility(View.GONE);

                // The formatter gets the currency code along with the raw amount text, while the
                // code itself is shown separately in lp_tv_currency.
                String formattedAmount = widget.midalix.com.widget.utility.AmountFormatter.formatAmount(currency, amt);
                currency_code.setText(currency);
                amount.setText(formattedAmount);
            }
        }

        presenter = new PaymentPresenter2(this, new PaymentContext(getContext()));
        return rootView;
    }

    /**
     * Throws with the resource entry name when the child is absent, so a layout mismatch fails
     * during inflation rather than as a later null dereference.
     */
    private static View requireView(View parent, int id) {
        View child = ViewBindings.findChildViewById(parent, id);
        if (child == null) {
            String resourceName = parent.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        return child;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // presenter is null here only if onCreateView never ran for this instance.
        if (null != presenter) {
            presenter.detach();
        }

    }

    public static final int defaultValue;
    static {
        defaultValue = 0;
    }

    @Override
    public void onSuccess(Object result) {
        // First step of the success chain: store the request, copy any server-side roam amounts
        // onto qrData, then ask for payment sources with the request id.
        if (result instanceof LPPaymentRequest) {
            paymentRequest = (LPPaymentRequest) result;
            LPRoamQrInfo info = paymentRequest.roamqrInfo;
            if (info != null) {
                // qrData must already hold roam info whenever the request returns some; the copied
                // amounts travel onward inside merchant_details.
                qrData.getRoamQrInfo().orderAmount = info.orderAmount;
                qrData.getRoamQrInfo().finalAmount = info.finalAmount;
            }
            presenter.getPaymentSource(paymentRequest.id, qrData.getSgqr_additional_cs());
        } else if (result instanceof LPResponsePaymentSource) {
            LPResponsePaymentSource responsePaymentSource = (LPResponsePaymentSource) result;

            // A null item holder and one without any source both mean nothing to pay with: only
            // the empty layout stays visible, the button becomes add-card, and the pending payment
            // is cancelled.
            if (responsePaymentSource.getItems() == null ||
                    !responsePaymentSource.getItems().hasPaymentSource()) {

                titleView.setVisibility(View.GONE);
                enterAmountLayout.setVisibility(View.GONE);
                fixedAmountLayout.setVisibility(View.GONE);
                emptyLayout.setVisibility(View.VISIBLE);

                continueButton.setText(StringResourceIds.lp_button_add_payment_card);
                continueButton.setEnabled(true);
                if (presenter != null) {
                    presenter.cancelPayment(paymentRequest.id);
                }
            } else {
                paymentRequest.toString();

                // attach the Alipay+ promo data to the QR data
                if(alipayPromoData != null && !alipayPromoData.isEmpty()) {
                    // Only a non-empty list replaces the promo details, so with null or empty
                    // input the QR data keeps what it had; getAlipay_plus_info() must be non-null
                    // when a list is present.
                    qrData.getAlipay_plus_info().alipay_promo_details = alipayPromoData;
                }

                // The next screen gets the request, the QR data under merchant_details, and the
                // source items.
                Bundle arguments = new Bundle();
                arguments.putParcelable("payment_request", paymentRequest);
                arguments.putParcelable("merchant_details", qrData);
                arguments.putParcelable("card_items", responsePaymentSource.getItems());
                PaymentOptionsFragment paymentOptionsFragment = new PaymentOptionsFragment();
                paymentOptionsFragment.setArguments(arguments);
                FragmentTransaction fragmentTransaction = getFragmentManager()
                        .beginTransaction();
                // The four animations are enter and exit for going forward, then pop enter and pop
                // exit for going back.
                fragmentTransaction.setCustomAnimations(AnimRes.lp_enter_from_right,
                            AnimRes.lp_exit_to_left,
                            AnimRes.lp_enter_from_left,
                            AnimRes.lp_exit_to_right);

                fragmentTransaction.replace(ViewIds.fragment_container,
                        paymentOptionsFragment,
                        "Payment");
                // Adding to the back stack lets the back action return to this amount screen.
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();
            }

        } else if (result instanceof LPPickupOrderResponse) {
            LPPickupOrderResponse order = (LPPickupOrderResponse) result;
            // A pickup order that did not succeed causes no update here. A successful one becomes
            // a minimal request built from its payment id and the QR currency and amount, then
            // follows the same source lookup.
            if (order.succeed) {
                paymentRequest = new LPPaymentRequest();
                paymentRequest.id = order.paymentId;
                paymentRequest.original_currency = qrData.getCurrency_code();
                paymentRequest.original_amount = String.valueOf(qrData.getAmount());
                presenter.getPaymentSource(paymentRequest.id, qrData.getSgqr_additional_cs());
            }
        }
    }

    @Override
    public void onFailure(String message, long error_code) {
        // showProgress disables the button and hideProgress leaves it disabled. Within this class,
        // only this method and the no-payment-source result enable it again.
        continueButton.setEnabled(true);
        // This code gets the same empty state and add-card button as a missing payment source, and
        // cancels the stored payment id.
        if (error_code == 40010014L) {

            titleView.setVisibility(View.GONE);
            enterAmountLayout.setVisibility(View.GONE);
            fixedAmountLayout.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);

            continueButton.setText(StringResourceIds.lp_button_add_payment_card);
            if (presenter != null) {
                presenter.cancelPayment(paymentRequest.id);
            }
        } else if ((error_code == 40300002L && "PAE".equalsIgnoreCase(qrData.getService_type())) ||
                ("PAA".equalsIgnoreCase(qrData.getService_type()) && error_code == 40300002L) ||
                ("PAPD".equalsIgnoreCase(qrData.getService_type()) && error_code == 40300002L)) {
            // Reached only for code 40300002 with service type PAE, PAA or PAPD, compared ignoring
            // case; that code with any other type falls through to the error dialog.
            LPQRData qrinfo = qrData;
            Bundle arguments = new Bundle();
            arguments.putParcelable("qr_data", qrinfo);
            PayAtCounterFragment payAtCounterFragment = new PayAtCounterFragment();
            payAtCounterFragment.setArguments(arguments);
            replaceFragment(payAtCounterFragment, false);

        } else {
            // Any other failure only shows the message in a dialog and leaves the screen as it
            // was.
            LPUtils.showErrorDialog(getContext(), message);
        }
    }

    @Override
    public void showProgress() {
        // Disabling the button stops repeated taps while a presenter call is running.
        progressBar.setVisibility(View.VISIBLE);
        continueButton.setEnabled(false);
    }

    @Override
    public void hideProgress() {
        progressBar.setVisibility(View.GONE);
    }
}
