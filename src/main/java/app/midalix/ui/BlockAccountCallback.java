/*
 * Turns the result of a block-account request into state updates and events on a
 * MobileNumberViewModel.
 */
package app.midalix.ui;

import app.payment.StatusListener;

import widget.midalix.com.widget.model.LPResponseBlockAccount;

public final class BlockAccountCallback implements StatusListener {
    public final MobileNumberViewModel presenter;

    public BlockAccountCallback(MobileNumberViewModel presenter) {
        this.presenter = presenter;
    }

    @Override
    public final void onSuccess(Object result) {
        // Any result that is not an LPResponseBlockAccount, null included, is dropped without
        // changing state.
        if ((result instanceof LPResponseBlockAccount ? (LPResponseBlockAccount) result : null) == null) {
            return;
        }
        this.presenter.updateState(PinVerifyResetUpdater.INSTANCE);
        this.presenter.events.postValue(SharedInstance.instance);
    }

    @Override
    public final void onError(String errorMessage, long errorCode) {
        // The state is reset before the error is set. Error code 40110002 sets the locked flag to
        // true; any other code leaves it false.
        this.presenter.updateState(ResetStateUpdater.INSTANCE);
        boolean isAccountLocked = false;
        if (errorCode == 40110002) {
            isAccountLocked = true;
        }
        this.presenter.updateState(new SetErrorMessageUpdater(errorMessage, isAccountLocked));
    }
}
