/*
 * Finishes the activity that hosts an UnverifiedEmailFragment when the view is clicked.
 */
package app.midalix.ui;

import android.view.View;

import widget.midalix.com.widget.utility.Tracer;

public final class FinishActivityClickListener implements View.OnClickListener {
    public final UnverifiedEmailFragment fragment;

    public FinishActivityClickListener(UnverifiedEmailFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        Tracer.enter(v);
        try {
            fragment.getActivity().finish();
        } finally {
            Tracer.exit();
        }
    }
}
