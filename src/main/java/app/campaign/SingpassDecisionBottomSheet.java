/*
 * Presents a bottom sheet with an overseas-payment button, a close icon and a progress bar, and
 * also acts as a ResultCallback for requests. The overseas button dismisses the sheet and passes
 * true to resultConsumer, while the close icon calls onCancelClicked. Both clicks go through
 * static helpers that bracket the call with Tracer enter and exit. The progress hooks toggle the
 * bar, a failure shows an error dialog, and onSuccess keeps an LPLiquidResponseCard response.
 */
package app.campaign;

import android.content.Context;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import app.resources.LayoutResources;
import app.resources.ViewIds;
import widget.midalix.com.widget.utility.Tracer;
import app.midalix.ui.ExpandableBottomSheetFragment;
import java.util.function.Consumer;
import widget.midalix.com.widget.model.LPLiquidResponseCard;
import widget.midalix.com.widget.utility.LPUtils;
import widget.midalix.com.widget.utility.PrefsHelper;
import widget.midalix.com.widget.view.LPProgressBar;

public class SingpassDecisionBottomSheet extends ExpandableBottomSheetFragment implements ResultCallback {

    public ImageView closeButton;
    public Button overseasButton;
    public LPProgressBar progressBar;

    public LPLiquidResponseCard response;
    /**
     * Must be set before the overseas button is tapped, because onConfirm calls it without a
     * check.
     */
    public Consumer resultConsumer;

    public static void handleCloseClick(SingpassDecisionBottomSheet fragment, View view) {
        Tracer.onClickEnter(view);
        try {
            fragment.onCancelClicked(view);
        } finally {
            Tracer.onClickExit();
        }
    }

    public static void handleConfirmClick(SingpassDecisionBottomSheet fragment, View view) {
        Tracer.onClickEnter(view);
        try {
            fragment.onConfirm(view);
        } finally {
            Tracer.onClickExit();
        }
    }

    @Override
    public final void onFailure(String responseMessage, long errorCode) {
        LPUtils.showErrorDialog(getContext(), responseMessage);
    }

    @Override
    public final void showProgress() {
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public final void hideProgress() {
        progressBar.setVisibility(View.GONE);
    }

    public final void onConfirm(View v) {
        dismiss();
        resultConsumer.accept(true);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(LayoutResources.lp_singpass_decision_dialog, container, false);

        Context context = getContext();
        overseasButton = view.findViewById(ViewIds.btn_overseas_payment);
        closeButton = view.findViewById(ViewIds.iv_close);
        progressBar = view.findViewById(ViewIds.lp_progressbar);

        // The lambdas go through the static helpers so that Tracer exit runs even if the handler
        // throws.
        closeButton.setOnClickListener((View v) -> handleCloseClick(this, v));
        overseasButton.setOnClickListener((View v) -> handleConfirmClick(this, v));

        return view;
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Set in onResume, so back and outside taps cannot close the sheet once it is showing.
        setCancelable(false);
    }

    @Override
    public final void onSuccess(Object response) {
        Context context = getContext();
        String cached_accounts = PreferenceManager.getDefaultSharedPreferences(context).getString("lp_svc_cid", "");

        // Any other response type is ignored, and the stored response stays as it was.
        if(response instanceof LPLiquidResponseCard)
        {
            this.response = (LPLiquidResponseCard)response;
            String cust_no = this.response.cust_no;
            boolean exists = null != PrefsHelper.getAccountStore(requireContext()).getString("lp_cid", null);
        }
    }
}
