/*
 * When clicked, styles the host's two-button toggle so btnMale looks selected and btnFemale
 * unselected. Only backgrounds and text colours change; no selection value is stored here.
 */
package app.midalix.ui;

import android.view.View;

import widget.midalix.com.widget.utility.Tracer;
import app.resources.ColorRes;
import app.resources.Drawable2;

public final class TabSwitchListener implements View.OnClickListener {
    public final SvcSignupFragment host;

    public TabSwitchListener(SvcSignupFragment host) {
        this.host = host;
    }

    @Override
    public final void onClick(View view) {
        Tracer.enterClick(view);
        try {
            // btnMale gets the selected left-edge shape with white text, and btnFemale goes back
            // to the plain right-edge shape with lp_color_aa text.
            this.host.btnMale.setBackground(this.host.getActivity().getDrawable(Drawable2.lp_shape_button_selected_left));
            this.host.btnMale.setTextColor(this.host.getActivity().getResources().getColor(ColorRes.lp_white));
            this.host.btnFemale.setBackground(this.host.getActivity().getResources().getDrawable(Drawable2.lp_shape_button_right));
            this.host.btnFemale.setTextColor(this.host.getActivity().getResources().getColor(ColorRes.lp_color_aa));
        } finally {
            Tracer.exitClick();
        }
    }
}
