/*
 * Click handler that opens a RegisterEmailFragment in place of the host SignupEmailFragment,
 * passing the host's isActivation flag under the "activation" argument key.
 */
package app.midalix.ui;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import widget.midalix.com.widget.utility.Tracer;

public final class ActivationClickListener2 implements View.OnClickListener {

    public final SignupEmailFragment host;

    public ActivationClickListener2(SignupEmailFragment host) {
        this.host = host;
    }

    @Override
    public final void onClick(View v) {
        // The Tracer enter and exit calls wrap the work in try/finally, so the exit is still
        // recorded if building or swapping the fragment throws.
        Tracer.onClickEnter(v);
        try {
            final boolean isActivation = host.isActivation;
            final Bundle bundle = new Bundle();
            bundle.putBoolean("activation", isActivation);
            final Fragment fragment = new RegisterEmailFragment();
            fragment.setArguments(bundle);
            host.replaceFragment(fragment, true);
        } finally {
            Tracer.onClickExit();
        }
    }
}
