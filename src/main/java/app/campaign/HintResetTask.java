/*
 * Posted by FingerprintAuthHandler.showStatus after a delay to put the status line back to its
 * normal state. It restores the hint colour, the hint text and the theme's fingerprint icon in
 * place of the warning.
 */
package app.campaign;

import android.widget.TextView;

import app.resources.ColorRes;
import app.resources.StringResourceIds;
import app.resources.ThemeSelector;

public final class HintResetTask implements Runnable {
    public final FingerprintAuthHandler handler;

    public HintResetTask(FingerprintAuthHandler handler) {
        this.handler = handler;
    }

    @Override
    public final void run() {
        TextView statusView = handler.statusView;
        statusView.setTextColor(statusView.getResources().getColor(ColorRes.lp_hint_color, null));
        statusView.setText(statusView.getResources().getString(StringResourceIds.lp_fingerprint_dialog_hint));
        handler.iconView.setImageResource(ThemeSelector.getInstance().iconResource);
    }
}
