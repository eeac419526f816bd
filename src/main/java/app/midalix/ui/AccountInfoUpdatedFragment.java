/*
 * Shows a success screen after an account change, choosing its icon, title, message and button
 * text from an integer action kept in the fragment arguments. newInstance stores that action, and
 * onCreateView reads it back and fills the views. Case 5 opens the main activity straight away
 * instead of waiting for a tap. Case 6 also builds an OtpPresenter and a LoginManager that report
 * back to this fragment: onSuccess copies the returned access and refresh tokens into the static
 * SessionStore fields, and onFailure sends the user to sign-in. onDestroyView detaches the
 * presenter from the fragment once the view is gone.
 */
package app.midalix.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import app.campaign.ResultCallback;
import app.login.LoginManager;
import app.login.NavigationCallback;
import app.login.OtpManager;
import app.payment.OptionalContext;
import app.payment.OtpPresenter;
import app.resources.Drawable2;
import app.resources.LayoutResources;
import app.resources.StringResourceIds;
import app.resources.ViewIds;
import app.session.SessionStore;

import widget.midalix.com.widget.activity.LPLiquidMainActivity;
import widget.midalix.com.widget.activity.LPSigninActivity;
import widget.midalix.com.widget.model.LPResponseAccount;
import widget.midalix.com.widget.view.LPProgressBar;

public class AccountInfoUpdatedFragment extends BaseFragment implements ResultCallback, NavigationCallback {
    /**
     * Chooses the screen variant. Values 1 to 8 are handled; any other value leaves the layout's
     * own icon and text in place, because the switch has no default.
     */
    public int action;
    /**
     * dialCode, mobile and pin are read from the extra_dialcode, extra_mobile and extra_pin
     * arguments. newInstance sets none of these, so Bundle.getString gives null unless the
     * arguments are filled in some other way.
     */
    public String dialCode;
    public String mobile;
    public String pin;
    public Button continueButton;
    /**
     * Only action 6 creates this. For every other action it stays null, which is why onDestroyView
     * checks it.
     */
    public OtpPresenter presenter;
    /**
     * Only action 6 creates this. onSuccess skips saveAccount while it is null.
     */
    public LoginManager accountHandler;
    public LPProgressBar progressBar;

    /**
     * Puts the action under extra_action, the key onCreateView reads. For example, newInstance(4)
     * gives the email-updated screen.
     */
    public static AccountInfoUpdatedFragment newInstance(int i) {
        Bundle bundle = new Bundle();
        bundle.putInt("extra_action", i);
        AccountInfoUpdatedFragment fragment = new AccountInfoUpdatedFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Restarts the main activity through restartInMainTask, then finishes this activity so it does
     * not stay under the main screen.
     */
    @Override
    public final void openMainScreen() {
        LPLiquidMainActivity.restartInMainTask(getActivity());
        getActivity().finish();
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View inflate = inflater.inflate(LayoutResources.lp_fragment_info_updated, container, false);
        // The shared OtpManager singleton gets this activity as its context, and clear is called
        // on it before any action-specific setup runs.
        OtpManager.getInstance().context = getActivity();
        OtpManager.instance.clear();
        ImageView statusIcon = (ImageView) inflate.findViewById(ViewIds.lp_status_icon);
        TextView statusTitle = (TextView) inflate.findViewById(ViewIds.lp_status_title);
        TextView statusDesc = (TextView) inflate.findViewById(ViewIds.lp_status_desc);
        continueButton = (Button) inflate.findViewById(ViewIds.lp_button_continue);
        progressBar = (LPProgressBar) inflate.findViewById(ViewIds.lp_progressbar);
        // The cast needs the host to be an AppCompatActivity, or it throws ClassCastException.
        // getSupportActionBar can return null when the activity has no action bar, hence the
        // check.
        androidx.appcompat.app.ActionBar supportActionBar = ((androidx.appcompat.app.AppCompatActivity) getActivity()).getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.setDisplayHomeAsUpEnabled(false);
        }
        // Precondition: the fragment must have arguments, as newInstance provides, or getArguments
        // returns null and this line throws.
        action = getArguments().getInt("extra_action");
        dialCode = getArguments().getString("extra_dialcode");
        mobile = getArguments().getString("extra_mobile");
        pin = getArguments().getString("extra_pin");
        // Actions 1, 2, 7 and 8 share the PIN-updated texts and differ only in the button label:
        // back to sign in, done, back to verify PIN, back to block account. Action 3 is for the
        // mobile number and 4 for email; only 4 uses the email icon.
        switch (action) {
            case 1:
                statusIcon.setImageResource(Drawable2.icon_tick_depr);
                statusTitle.setText(StringResourceIds.lp_pin_updated);
                statusDesc.setText(StringResourceIds.lp_pin_updated_message);
                continueButton.setText(StringResourceIds.lp_back_to_sign_in);
                break;
            case 2:
                statusIcon.setImageResource(Drawable2.icon_tick_depr);
                statusTitle.setText(StringResourceIds.lp_pin_updated);
                statusDesc.setText(StringResourceIds.lp_pin_updated_message);
                continueButton.setText(StringResourceIds.lp_button_done);
                break;
            case 3:
                statusIcon.setImageResource(Drawable2.icon_tick_depr);
                statusTitle.setText(StringResourceIds.lp_mobile_updated);
                statusDesc.setText(StringResourceIds.lp_mobile_updated_message);
                continueButton.setText(StringResourceIds.lp_button_done);
                break;
            case 4:
                statusIcon.setImageResource(Drawable2.lp_email_registered);
                statusTitle.setText(StringResourceIds.lp_email_updated);
                statusDesc.setText(StringResourceIds.lp_email_updated_message);
                continueButton.setText(StringResourceIds.lp_button_done);
                break;
            // Sign-up completion leaves at once. The header is hidden, the main
            // activity opens with from_sign_up_completed, and this activity finishes. The views
            // below are still filled in on the way out.
            case 5:
                getActivity().findViewById(ViewIds.lp_header).setVisibility(View.GONE);
                Activity fragmentActivity = requireActivity();
                Intent intent = new Intent(fragmentActivity, LPLiquidMainActivity.class);
                intent.putExtra("from_sign_up_completed", true);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                fragmentActivity.startActivity(intent);
                fragmentActivity.finish();
                statusIcon.setImageResource(Drawable2.icon_tick_depr);
                statusTitle.setText(StringResourceIds.lp_wallet_ready);
                statusDesc.setVisibility(View.GONE);
                continueButton.setText(StringResourceIds.lp_button_go_to_wallet);
                break;
            case 6:
                // Both objects take this fragment as their callback, so their results come back
                // through onSuccess, onFailure, showProgress and hideProgress.
                presenter = new OtpPresenter(this, new OptionalContext());
                accountHandler = new LoginManager(getContext(), this);
                statusIcon.setImageResource(Drawable2.icon_tick_depr);
                statusTitle.setText(StringResourceIds.lp_mobile_verified_title);
                statusDesc.setText(StringResourceIds.lp_mobile_verified_message);
                continueButton.setText(StringResourceIds.lp_button_done);
                break;
            case 7:
                statusIcon.setImageResource(Drawable2.icon_tick_depr);
                statusTitle.setText(StringResourceIds.lp_pin_updated);
                statusDesc.setText(StringResourceIds.lp_pin_updated_message);
                continueButton.setText(StringResourceIds.lp_back_to_verify_pin);
                break;
            case 8:
                statusIcon.setImageResource(Drawable2.icon_tick_depr);
                statusTitle.setText(StringResourceIds.lp_pin_updated);
                statusDesc.setText(StringResourceIds.lp_pin_updated_message);
                continueButton.setText(StringResourceIds.lp_back_to_block_account);
                break;
        }
        // The listener is attached for every action, including 5, where the activity is already
        // finishing.
        continueButton.setOnClickListener(new NavigationClickListener(this));
        return inflate;
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        // Clearing view and contextHolder leaves the presenter with no reference to this fragment
        // or its context after the view is destroyed.
        OtpPresenter otpPresenter = this.presenter;
        if (otpPresenter != null) {
            otpPresenter.view = null;
            otpPresenter.contextHolder = null;
        }
    }

    @Override
    public final void returnToMain() {
        LPLiquidMainActivity.restartInMainTask(getActivity());
        getActivity().finish();
    }

    @Override
    public final void onSuccess(Object result) {
        // A result of any other type throws ClassCastException. The tokens go into SessionStore
        // first; the account is then saved only if accountHandler exists, which means action 6.
        LPResponseAccount lPResponseAccount = (LPResponseAccount) result;
        SessionStore.accessToken = lPResponseAccount.getAccessToken();
        SessionStore.refreshToken = lPResponseAccount.getRefreshToken();
        if (this.accountHandler != null) {
            this.accountHandler.saveAccount(lPResponseAccount);
        }
    }

    @Override
    public final void onFailure(String responseMessage, long errorCode) {
        Intent intent = new Intent(getActivity(), LPSigninActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        getActivity().startActivity(intent);
        getActivity().finish();
    }

    @Override
    public final void showProgress() {
        continueButton.setEnabled(false);
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public final void hideProgress() {
        progressBar.setVisibility(View.GONE);
    }
}
