/*
 * A clickable text span drawn in the theme's accent colour with no underline. A click starts
 * LPTopUpSVCActivity from the host fragment's activity.
 */
package app.midalix.adapter;

import android.app.Activity;
import android.content.Intent;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import androidx.fragment.app.Fragment;

import app.resources.ThemeSelector;
import widget.midalix.com.widget.activity.LPTopUpSVCActivity;

public final class TopUpSvcLinkSpan extends ClickableSpan {
    public final Fragment host;

    public TopUpSvcLinkSpan(Fragment host) {
        this.host = host;
    }

    public void updateDrawState(TextPaint ds) {
        super.updateDrawState(ds);
        ds.setUnderlineText(false);
        // super runs first so these two settings override its defaults. The host fragment must be
        // attached, or getContext returns null.
        ds.setColor(this.host.getContext().getResources().getColor(ThemeSelector.getInstance().accentColor, null));
    }

    public void onClick(View widget) {
        Activity activity = (Activity) this.host.getActivity();
        activity.startActivity(new Intent(activity, LPTopUpSVCActivity.class));
    }
}
