/*
 * Takes a new PIN and its confirmation in the reset-PIN flow and reports the outcome. onCreateView
 * reads the arguments, links each input to its error view and creates an OtpPresenter that reports
 * back here through ResultCallback. The continue button is handled by ResetPinClickListener2. On
 * success the fragment is replaced by an AccountInfoUpdatedFragment variant chosen by the flow; on
 * failure it shows either a dialog or the error text.
 */
package app.midalix.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import app.campaign.ResultCallback;
import app.login.OtpManager;
import app.payment.OptionalContext;
import app.payment.OtpPresenter;
import app.resources.LayoutResources;
import app.resources.StringResourceIds;
import app.resources.StyleResources;
import app.resources.ViewIds;

import widget.midalix.com.widget.activity.LPResetPinActivity;
import widget.midalix.com.widget.utility.SharedInstance;
import widget.midalix.com.widget.view.LPEditText;
import widget.midalix.com.widget.view.LPProgressBar;

public class ResetPinFragment extends BaseFragment implements ResultCallback {
    public LPEditText pinInput;
    public TextView pinErrorView;
    public TextView confirmPinErrorView;
    public LPEditText confirmPinInput;
    public TextView statusView;
    public LPProgressBar progressBar;
    /**
     * Read from the ismobilenochanged argument. When true, success shows variant 7 whatever the
     * block-account extra says.
     */
    public Boolean mobileNotChanged = false;
    public OtpPresenter presenter;
    public String pinValue;
    public static final int defaultFlag = 0;
    public String confirmPinValue;


    /**
     * Filled from OtpManager: userId takes dialCodeValue and userName takes mobileValue.
     */
    public String userId;
    public String userName;
    public String otpNumber;


    @Override
    public void onSuccess(Object result) {
        // Variant choice: 7 when mobileNotChanged is true; otherwise 8 when hosted by
        // LPResetPinActivity with isblockaccount true; otherwise 1.
        if (mobileNotChanged) {
            replaceFragment(AccountInfoUpdatedFragment.newInstance(7), true);
        } else {
            if (requireActivity() instanceof LPResetPinActivity && ((LPResetPinActivity) requireActivity()).getIntent().getBooleanExtra("isblockaccount", false)) {
                replaceFragment(AccountInfoUpdatedFragment.newInstance(8), true);
            } else {
                replaceFragment(AccountInfoUpdatedFragment.newInstance(1), true);
            }
        }
    }

    @Override
    public void onFailure(String result, long code) {
        // Code 40010013 opens a dialog whose OK button is handled by ResetPinDialogListener. Any
        // other code writes the result text into statusView.
        if (code == 40010013L) {
            new AlertDialog.Builder(getContext(), StyleResources.LPAlertDialogCustom)
                    .setTitle(StringResourceIds.lp_specification_msg_title_095)
                    .setMessage(StringResourceIds.lp_specification_msg_desc_095)
                    .setPositiveButton(StringResourceIds.lp_button_ok_all_caps, new ResetPinDialogListener(this))
                    .show();
        } else {
            statusView.setText(result);
        }
    }

    @Override
    public void showProgress() {
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideProgress() {
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(LayoutResources.lp_resetpin_pin, container, false);
        // getArguments must be non-null, because both ismobilenochanged and otp_num are read from
        // it. A missing boolean reads as false.
        mobileNotChanged = getArguments().getBoolean("ismobilenochanged");
        SharedInstance.getInstance();
        pinInput = view.findViewById(ViewIds.lp_et_pin);
        pinErrorView = view.findViewById(ViewIds.lp_tv_pin_error);

        confirmPinErrorView = view.findViewById(ViewIds.lp_tv_cfmpin_error);
        statusView = view.findViewById(ViewIds.lp_tv_status_message);
        confirmPinInput = view.findViewById(ViewIds.lp_et_confirmpin);
        progressBar = view.findViewById(ViewIds.lp_progressbar);
        final Button button = view.findViewById(ViewIds.button_continue);
        button.setOnClickListener(new ResetPinClickListener2(this));
        this.userId = OtpManager.getInstance().dialCodeValue;
        this.userName = OtpManager.getInstance().mobileValue;
        this.otpNumber = getArguments().getString("otp_num");
        // Gives each input the TextView where its message appears.
        this.pinInput.messageView = this.pinErrorView;
        this.confirmPinInput.messageView = this.confirmPinErrorView;
        this.presenter = new OtpPresenter(this, new OptionalContext());
        return view;
    }

}
