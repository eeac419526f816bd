/*
 * Screen for a payment that has no payment source. It reads the QR data and the payment id from
 * its arguments, shows the merchant's logo and name, and wires the add-card button. A payment
 * presenter is created with this fragment as its callback and is released when the view is
 * destroyed. The result and progress callbacks do nothing.
 */
package app.midalix.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import app.campaign.ResultCallback;
import app.payment.PaymentContext;
import app.payment.PaymentPresenter2;
import app.resources.LayoutResources;
import app.resources.ViewIds;

import widget.midalix.com.widget.model.LPQRData;
import widget.midalix.com.widget.view.LPLazyImage;

public class PaymentNoSourceFragment extends BaseFragment implements ResultCallback {
    public String paymentId;

    public PaymentPresenter2 presenter;

    @Override
    public void onSuccess(Object bean) {
    }

    @Override
    public void onFailure(String message, long errorCode) {
    }

    @Override
    public void showProgress() {
    }

    @Override
    public void hideProgress() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(LayoutResources.lp_fragment_payment_no_source, container, false);
        Bundle arguments = getArguments();
        // Both reads assume the arguments are set. A null qr_data only leaves the merchant name
        // and logo as the layout defines them.
        LPQRData qrData = arguments.getParcelable("qr_data");
        paymentId = getArguments().getString("payment_id");
        TextView merchantName = view.findViewById(ViewIds.tv_merchant_name);
        LPLazyImage merchantImage = view.findViewById(ViewIds.iv_merchant_logo);
        Button addCard = view.findViewById(ViewIds.button_add_payment_card);
        if (qrData != null) {
            merchantImage.loadImage(qrData.getDisplay_picture());
            merchantName.setText(qrData.getMerchant_name());
        }
        // The listener gets this fragment, so it can reach paymentId and the presenter.
        addCard.setOnClickListener(new AddCardClickListener(this));
        PaymentContext holder = new PaymentContext(getContext());
        // A new presenter and context are built each time the view is created. That matches
        // onDestroyView clearing them.
        presenter = new PaymentPresenter2(this, holder);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The presenter is detached and cleared here so it does not outlive the view it was built
        // for. The null check skips this when none was created.
        if (presenter != null) {
            presenter.detach();
            presenter = null;
        }
    }
}
