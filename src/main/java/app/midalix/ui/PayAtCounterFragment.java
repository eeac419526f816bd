/*
 * Shows a merchant's open bill for a scanned QR code and leads the user into payment. onCreate
 * reads the LPQRData from the arguments, and onCreateView binds the views. Except for PAE and PAA
 * service types, onCreateView also requests the open bill through PaymentPresenter2, whose results
 * come back through onSuccess and onFailure. After an LPBill arrives, the next button asks for a
 * pickup order, and a successful pickup response starts a payment-source lookup. That lookup's
 * response opens either PaymentNoSourceFragment or PaymentOptionsFragment, with bill,
 * paymentRequest and qrData carrying state across these callbacks.
 */
package app.midalix.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.campaign.BottomSpacingDecoration;
import app.campaign.ResultCallback;
import app.midalix.adapter.BillAdapter;
import app.midalix.network.LPApiClient;
import app.payment.BillCallback;
import app.payment.PaymentContext;
import app.payment.PaymentPresenter2;
import app.resources.LayoutResources;
import app.resources.StringResourceIds;
import app.resources.StyleResources;
import app.resources.ViewIds;
import widget.midalix.com.widget.utility.Tracer;

import widget.midalix.com.widget.model.LPBill;
import widget.midalix.com.widget.model.LPCardItem;
import widget.midalix.com.widget.model.LPPACItem;
import widget.midalix.com.widget.model.LPPaymentRequest;
import widget.midalix.com.widget.model.LPPickupOrderResponse;
import widget.midalix.com.widget.model.LPQRData;
import widget.midalix.com.widget.model.LPResponsePaymentSource;
import widget.midalix.com.widget.utility.AmountFormatter;
import widget.midalix.com.widget.view.LPLazyImage;
import widget.midalix.com.widget.view.LPProgressBar;
import widget.midalix.com.widget.view.LPTextView;

public class PayAtCounterFragment extends BaseFragment implements ResultCallback, View.OnClickListener {

    public RecyclerView billList;
    public Button nextButton;
    public Button cancelButton;
    public Button backButton;
    public LPProgressBar progressBar;
    public LPTextView grandTotal;
    public TextView noBillMessage;
    public ConstraintLayout emptyLayout;
    public LinearLayout totalAmountLayout;
    /**
     * Read from the "qr_data" argument in onCreate and used without null checks afterwards; for
     * bills without items its currency and amount are overwritten with the bill's.
     */
    public LPQRData qrData;
    /**
     * The retry dialog from onFailure, kept so onDestroyView can dismiss it.
     */
    public AlertDialog dialog;
    /**
     * Null until an LPBill arrives in onSuccess; until then, next does nothing for service types
     * other than PAE and PAA.
     */
    public LPBill bill;
    /**
     * Created from a successful pickup response; cancel uses its id, and while it is null cancel
     * just finishes the activity.
     */
    public LPPaymentRequest paymentRequest;
    /**
     * Created in onCreateView, then detached and set to null in onDestroyView.
     */
    public PaymentPresenter2 presenter;

    public static final int DEFAULT_STATE = 0;

    @Override
    public void onClick(View v) {
        Tracer.onClickEnter(v);
        try {
            // PAE and PAA load no bill, so the pickup order uses the QR's order id; other types
            // wait for a loaded bill and pick up by its id.
            if (v.getId() == ViewIds.lp_button_next) {
                if ("pae".equalsIgnoreCase(qrData.getService_type()) || "paa".equalsIgnoreCase(qrData.getService_type())) {
                    presenter.pickupOrder(qrData.getOrder_id());
                } else if (bill != null) {
                    presenter.pickupOrder(bill.id);
                }
            } else if (v.getId() == ViewIds.button_back) {
                getActivity().finish();
            } else if (v.getId() == ViewIds.lp_button_cancel) {
                // A payment is cancelled only once a pickup has produced a payment request; before
                // that there is nothing to cancel, so the activity closes.
                if (presenter != null && paymentRequest != null) {
                    presenter.cancelPayment(paymentRequest.id);
                } else {
                    getActivity().finish();
                }
            }
        } finally {
            Tracer.onClickExit();
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment must be created with arguments holding "qr_data", since every later method
        // reads qrData.
        this.qrData = getArguments().getParcelable("qr_data");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(LayoutResources.lp_fragment_pay_at_counter, container, false);
        TextView merchantName = view.findViewById(ViewIds.tv_merchant_name);
        LPLazyImage merchantLogo = view.findViewById(ViewIds.iv_merchant_logo);
        noBillMessage = view.findViewById(ViewIds.lp_no_bill_message);
        ImageView noBillImage = view.findViewById(ViewIds.lp_no_bill_image);
        emptyLayout = view.findViewById(ViewIds.lp_empty_layout);
        totalAmountLayout = view.findViewById(ViewIds.lp_total_amount_layout);
        billList = view.findViewById(ViewIds.lp_rv_bill);
        progressBar = view.findViewById(ViewIds.lp_progressbar);
        grandTotal = view.findViewById(ViewIds.lp_tv_grandtotal);
        nextButton = view.findViewById(ViewIds.lp_button_next);
        cancelButton = view.findViewById(ViewIds.lp_button_cancel);
        backButton = view.findViewById(ViewIds.button_back);
        nextButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        billList.setLayoutManager(layoutManager);
        billList.addItemDecoration(new BottomSpacingDecoration(true, DEFAULT_STATE));

        merchantLogo.loadImage(qrData.getDisplay_picture());
        merchantName.setText(qrData.getMerchant_name());

        // The empty-state text depends on service type, compared ignoring case; types other than
        // PAC, PAT, PAE and PAA keep the layout's default text.
        if ("PAC".equalsIgnoreCase(qrData.getService_type())) {
            noBillMessage.setText(StringResourceIds.lp_no_pending_order);
        } else if ("PAT".equalsIgnoreCase(qrData.getService_type())) {
            noBillMessage.setText(StringResourceIds.lp_no_order_placed);
        } else if ("PAE".equalsIgnoreCase(qrData.getService_type()) || "PAA".equalsIgnoreCase(qrData.getService_type())) {
            noBillMessage.setText(StringResourceIds.lp_no_pending_order);
        }

        presenter = new PaymentPresenter2(this, new PaymentContext(getContext()));
        // PAE and PAA show the empty layout at once and enable both buttons, so the user can pick
        // up by order id or cancel without a bill.
        if ("pae".equalsIgnoreCase(qrData.getService_type()) || "paa".equalsIgnoreCase(qrData.getService_type())) {
            emptyLayout.setVisibility(View.VISIBLE);
            nextButton.setEnabled(true);
            cancelButton.setEnabled(true);
        } else {
            String payee = qrData.getPayee();
            String serviceType = qrData.getService_type();
            ResultCallback callback = presenter.view;
            if (callback != null) {
                // showProgress, when called on this fragment, disables next and cancel; onFailure
                // or an itemised bill in onSuccess enables them again.
                callback.showProgress();
            }
            PaymentContext context = presenter.context;
            LPApiClient client = new LPApiClient(null, 3);
            // The open bill is requested by payee and service type, and BillCallback receives the
            // response along with the presenter and its context.
            client.api.getOpenBill(payee, serviceType).enqueue(new BillCallback(context, presenter));
        }
        return view;
    }

    @Override
    public void showProgress() {
        progressBar.setVisibility(View.VISIBLE);
        nextButton.setEnabled(false);
        cancelButton.setEnabled(false);
    }

    @Override
    public void hideProgress() {
        // Hiding progress leaves the buttons as they are; re-enabling them is left to the result
        // handlers.
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The dialog is dismissed so it does not outlive the view, and the presenter is detached
        // and dropped, after which cancel falls back to finishing the activity.
        if (dialog != null) {
            dialog.dismiss();
        }

        if (presenter != null) {
            presenter.detach();
            presenter = null;
        }
    }

    @Override
    public void onSuccess(Object result) {
        if (result instanceof LPPickupOrderResponse) {
            LPPickupOrderResponse orderResponse = (LPPickupOrderResponse) result;
            // A pickup response without succeed set does nothing further here.
            if (orderResponse.succeed) {
                paymentRequest = new LPPaymentRequest();
                paymentRequest.id = orderResponse.paymentId;
                // For PAE and PAA no bill is loaded, so the request carries only the payment id,
                // without original currency or amount.
                if (bill != null) {
                    paymentRequest.original_currency = bill.currency;
                    paymentRequest.original_amount = String.valueOf(bill.amount);
                }
                // The payment-source lookup uses the new payment id plus the QR's additional data,
                // and its response returns here as LPResponsePaymentSource.
                presenter.getPaymentSource(paymentRequest.id, qrData.getSgqr_additional_cs());
            }
        } else if (result instanceof LPBill) {
            bill = (LPBill) result;
            bill.toString();
            // A bill with no items is handled as an amount-only payment. Its currency and amount
            // go into qrData, and PaymentFragment takes over with the bill id.
            if (bill.items == null || bill.items.size() == 0) {
                qrData.setCurrency_code(bill.currency);
                qrData.setAmount(String.valueOf(bill.amount));
                Bundle bundle = new Bundle();
                bundle.putParcelable("qr_data", qrData);
                bundle.putString("bill_id", bill.id);
                Fragment fragment = new PaymentFragment();
                fragment.setArguments(bundle);
                replaceFragment(fragment, false);
            } else {
                nextButton.setEnabled(true);
                cancelButton.setEnabled(true);
                totalAmountLayout.setVisibility(View.VISIBLE);
                // The total label uses qrData's currency code rather than bill.currency, with
                // bill.amount formatted as text by AmountFormatter for that currency.
                grandTotal.setText(getString(StringResourceIds.lp_price,
                        qrData.getCurrency_code(),
                        AmountFormatter.formatAmount(qrData.getCurrency_code(),
                                String.valueOf(bill.amount))));
                // For PAT bills a row named "Subtotal" is appended, with quantity 1 and unit price
                // equal to bill.amount. The stored bill's item list is changed in place, so the
                // last row holds the whole bill amount.
                if ("PAT".equalsIgnoreCase(qrData.getService_type())) {
                    LPPACItem acItem = new LPPACItem();
                    acItem.itemQuantity = 1;
                    acItem.itemName = "Subtotal";
                    acItem.item_uom = "";
                    acItem.itemNo = "";
                    acItem.itemUnitPrice = bill.amount;
                    bill.items.add(acItem);
                }
                BillAdapter adapter = new BillAdapter(getContext(), bill, qrData);
                billList.setAdapter(adapter);
            }
        } else if (result instanceof LPResponsePaymentSource) {
            LPResponsePaymentSource paymentSource = (LPResponsePaymentSource) result;
            // With no card items, or items reporting no payment source, the user goes to
            // PaymentNoSourceFragment with the payment id. Otherwise the request, merchant data
            // and cards go to PaymentOptionsFragment.
            if (paymentSource.getItems() == null || !paymentSource.getItems().hasPaymentSource()) {
                Bundle bundle = new Bundle();
                bundle.putParcelable("qr_data", qrData);
                bundle.putString("payment_id", paymentRequest.id);
                Fragment fragment = new PaymentNoSourceFragment();
                fragment.setArguments(bundle);
                replaceFragment(fragment, true);
            } else {
                LPCardItem cardItems = paymentSource.getItems();
                Bundle bundle = new Bundle();
                bundle.putParcelable("payment_request", paymentRequest);
                bundle.putParcelable("merchant_details", qrData);
                bundle.putParcelable("card_items", cardItems);
                Fragment fragment = new PaymentOptionsFragment();
                fragment.setArguments(bundle);
                replaceFragment(fragment, true);
            }
        }
    }

    @Override
    public void onFailure(String errorMessage, long errorCode) {
        // This one error code shows the empty state instead of a dialog. Every other failure opens
        // a dialog that offers retry, handled by BillConfirmListener with the same code, or
        // cancel, handled by ExitClickListener.
        if (errorCode == 40300002L) {
            emptyLayout.setVisibility(View.VISIBLE);
        } else {
            dialog = new AlertDialog.Builder(this.getContext(), StyleResources.LPAlertDialogCustom)
                    .setTitle(StringResourceIds.lp_exception_message)
                    .setMessage(StringResourceIds.lp_specification_msg_035)
                    .setPositiveButton(StringResourceIds.lp_button_retry, new BillConfirmListener(this, errorCode))
                    .setNegativeButton(android.R.string.cancel, new ExitClickListener(this)).show();
        }
        // Both buttons are re-enabled after any failure so the user can act again.
        nextButton.setEnabled(true);
        cancelButton.setEnabled(true);
    }

}
