/*
 * Shows a PIN change form with old, new and confirmation fields, each tied to its own error
 * TextView, and a continue button handled by ChangePinClickListener. An InboxLoader created in
 * onCreateView runs the request and reports back through the ResultCallback methods. showProgress
 * shows the bar and disables the button. onSuccess then either moves to AccountInfoUpdatedFragment
 * or re-enables the button, and onFailure re-enables it as well. onDestroyView clears the loader's
 * references to this fragment and its context holder.
 */
package app.midalix.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import app.campaign.ResultCallback;
import app.payment.ContextProvider;
import app.payment.InboxLoader;
import app.resources.LayoutResources;
import app.resources.ViewIds;

import widget.midalix.com.widget.model.LPResponseStatus;
import widget.midalix.com.widget.utility.SharedInstance;
import widget.midalix.com.widget.view.LPEditText;
import widget.midalix.com.widget.view.LPProgressBar;

public class ChangePinFragment extends BaseFragment implements ResultCallback {
    public LPEditText oldPinField, newPinField, confirmPinField;

    public LPProgressBar progressBar;

    public TextView oldPinError, newPinError, confirmPinError, statusMessage;
    public Button continueButton;
    public String savedText1, savedText2, savedText3;

    public InboxLoader presenter;

    @Override
    public void onSuccess(Object result) {
        // Only a succeeded status moves on to the confirmation screen; otherwise the continue button
        // is enabled again so the user can retry.
        if (((LPResponseStatus) result).ismSucceed()) {
            SharedInstance.getInstance();
            // The confirmation screen is built with argument 2, and true is passed to
            // replaceFragment as it stands.
            replaceFragment(AccountInfoUpdatedFragment.newInstance(2), true);
        } else {
            continueButton.setEnabled(true);
        }
    }

    @Override
    public void onFailure(String msg, long eventId) {

        // Only this one event code marks the old PIN field as errored; every failure still shows
        // its message and re-enables the button.
        if (eventId == 40100001L) {
            oldPinField.showError();
        }

        statusMessage.setText(msg);
        continueButton.setEnabled(true);
    }

    @Override
    public void showProgress() {
        progressBar.setVisibility(View.VISIBLE);
        continueButton.setEnabled(false);
    }

    @Override
    public void hideProgress() {
        // The button is left as it is here; onSuccess and onFailure decide whether it is enabled
        // again.
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(LayoutResources.lp_fragment_change_pin, container, false);
        SharedInstance.getInstance();

        oldPinField = view.findViewById(ViewIds.lp_et_oldpin);
        newPinField = view.findViewById(ViewIds.lp_et_pin);
        oldPinError = view.findViewById(ViewIds.lp_tv_oldpin_error);
        newPinError = view.findViewById(ViewIds.lp_tv_pin_error);
        confirmPinError = view.findViewById(ViewIds.lp_tv_cfmpin_error);
        statusMessage = view.findViewById(ViewIds.lp_tv_status_message);
        confirmPinField = view.findViewById(ViewIds.lp_et_confirmpin);
        progressBar = view.findViewById(ViewIds.lp_progressbar);
        continueButton = view.findViewById(ViewIds.button_continue);
        continueButton.setOnClickListener(new ChangePinClickListener(this));
        // Each input gets the error TextView that belongs to it, so all six views must be looked
        // up before these assignments.
        oldPinField.messageView = oldPinError;
        newPinField.messageView = newPinError;
        confirmPinField.messageView = confirmPinError;

        // The loader holds this fragment as its callback target; it is created after the views
        // exist because the callbacks use them.
        presenter = new InboxLoader(this, new ContextProvider(getContext()));

        return view;
    }


    @Override
    public void onDestroyView() {
        // The null check covers a view destroyed before onCreateView assigned the loader; clearing
        // both fields stops the loader from keeping this fragment and its context.
        if (null != presenter) {
            presenter.activity = null;
            presenter.holder = null;
        }
        super.onDestroyView();
    }

}
