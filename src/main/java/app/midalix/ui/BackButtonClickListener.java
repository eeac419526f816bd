package app.midalix.ui;

import android.view.View;

/** Skip on the e-mail registration: leaves it for now and closes the screen. */
public final class BackButtonClickListener implements View.OnClickListener {
    public final RegisterEmailFragment fragment;

    public BackButtonClickListener(RegisterEmailFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        if (fragment.getActivity() != null) {
            fragment.getActivity().finish();
        }
    }
}
