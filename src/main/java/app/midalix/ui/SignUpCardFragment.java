/*
 * Card screen with a terms row and a sign-up button; the sign-up button replaces this fragment
 * with SvcSignupFragment through SignUpClickListener. It implements ResultCallback with empty
 * methods, so progress and result calls on it change nothing.
 */
package app.midalix.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import app.campaign.ResultCallback;
import app.resources.LayoutResources;
import app.resources.ViewIds;

public class SignUpCardFragment extends BaseFragment implements ResultCallback {
    public Button signUpButton;
    public LinearLayout tncButton;

    @Override
    public final void hideProgress() {
    }

    @Override
    public final void onFailure(String responseMessage, long errorCode) {
    }

    @Override
    public final void onSuccess(Object result) {
    }

    @Override
    public final void showProgress() {
    }

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View inflate = layoutInflater.inflate(LayoutResources.lp_svc_about_card_layout, viewGroup, false);
        this.tncButton = (LinearLayout) inflate.findViewById(ViewIds.lp_button_tnc);
        this.signUpButton = (Button) inflate.findViewById(ViewIds.lp_button_signup);
        // The terms row is a LinearLayout rather than a Button; setting the listener also makes it
        // clickable.
        this.tncButton.setOnClickListener(new TermsClickListener(this));
        this.signUpButton.setOnClickListener(new SignUpClickListener(this));
        return inflate;
    }
}
