package app.midalix.ui;

import app.payment.StatusListener;

import widget.midalix.com.widget.model.LPResponseBlockAccount;

public final class BlockAccountCallback implements StatusListener {
    public final MobileNumberViewModel presenter;

    public BlockAccountCallback(MobileNumberViewModel presenter) {
        this.presenter = presenter;
    }

    @Override
    public final void onSuccess(Object obj) {
        if ((obj instanceof LPResponseBlockAccount ? (LPResponseBlockAccount) obj : null) == null) {
            return;
        }
        // The state is updated before the shared event is posted.
        this.presenter.updateState(PinVerifyResetUpdater.INSTANCE);
        this.presenter.events.postValue(SharedInstance.instance);
    }

    @Override
    public final void onError(String str, long j) {
        this.presenter.updateState(ResetStateUpdater.INSTANCE);
        boolean z = false;
        if (j == 40110002) {
            z = true;
        }
        this.presenter.updateState(new SetErrorMessageUpdater(str, z));
    }
}
