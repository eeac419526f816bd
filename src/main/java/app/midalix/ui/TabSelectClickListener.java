/*
 * Click handler that marks SvcSignupFragment's btnFemale as selected, using the selected
 * right-hand shape and white text. btnMale gets the plain left-hand shape and lp_color_aa text.
 */
package app.midalix.ui;

import android.view.View;

import resources.R;
import widget.midalix.com.widget.utility.Tracer;

public final class TabSelectClickListener implements View.OnClickListener {

    public final SvcSignupFragment fragment;

    public TabSelectClickListener(SvcSignupFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        Tracer.onClickEnter(v);
        // getActivity() must be non-null here; the finally block still closes the trace if it is
        // null.
        try {
        fragment.btnFemale.setBackground(fragment.getActivity().getDrawable(R.drawable.lp_shape_button_selected_right));
        fragment.btnFemale.setTextColor(fragment.getActivity().getResources().getColor(R.color.lp_white));
        fragment.btnMale.setBackground(fragment.getActivity().getDrawable(R.drawable.lp_shape_button_left));
        fragment.btnMale.setTextColor(fragment.getActivity().getResources().getColor(R.color.lp_color_aa));
        } finally {
          Tracer.onClickExit();
        }
    }
}
