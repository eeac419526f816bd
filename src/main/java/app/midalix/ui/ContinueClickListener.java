/*
 * Click handler that hands the bound ActionFragment to ActionFragment's static launchImagePicker,
 * wrapped in Tracer enter and exit calls that the finally block keeps paired.
 */
package app.midalix.ui;

import android.view.View;

import widget.midalix.com.widget.utility.Tracer;

public final class ContinueClickListener implements View.OnClickListener {
    public final ActionFragment fragment;

    public ContinueClickListener(ActionFragment actionFragment) {
        this.fragment = actionFragment;
    }

    @Override
    public final void onClick(View view) {
        Tracer.onClickEnter(view);
        try {
            ActionFragment.launchImagePicker(this.fragment);
        } finally {
            Tracer.onClickExit();
        }
    }
}
