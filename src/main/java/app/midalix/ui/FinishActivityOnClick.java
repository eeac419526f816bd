/*
 * Click handler on the top-up status screen that finishes the whole hosting activity, not just the
 * fragment.
 */
package app.midalix.ui;

import android.view.View;

import widget.midalix.com.widget.utility.Tracer;

public final class FinishActivityOnClick implements View.OnClickListener {
    public final TopupStatusFragment fragment;

    public FinishActivityOnClick(TopupStatusFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        Tracer.onClickEnter(view);
        // Because of the finally block, the exit trace runs even if finish throws, so enter and
        // exit traces stay paired.
        try {
            fragment.getActivity().finish();
        } finally {
            Tracer.onClickExit();
        }
    }
}
