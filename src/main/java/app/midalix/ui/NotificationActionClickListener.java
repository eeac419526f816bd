/*
 * Click handler for a notification's action. It builds a TabSelector from the settings fragment
 * and the message's target and parameter. A true result from selectTab closes the notification
 * activity; a false result, or an IndexOutOfBoundsException during selection, shows error message
 * 070 instead.
 */
package app.midalix.ui;

import android.view.View;

import app.login.TabSelector;
import resources.R;
import widget.midalix.com.widget.utility.Tracer;

import widget.midalix.com.widget.activity.LPNotificationActivity;
import widget.midalix.com.widget.utility.LPUtils;

public final class NotificationActionClickListener implements View.OnClickListener {
    public final NotificationDetailsFragment fragment;

    public NotificationActionClickListener(NotificationDetailsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        Tracer.onClickEnter(v);
        try {
            if (new TabSelector(LPNotificationActivity.settingsFragment, fragment.message.target, fragment.message.parameter).selectTab(true)) {
                fragment.getActivity().finish();
            } else {
                LPUtils.showErrorDialog(fragment.getContext(), fragment.getString(R.string.lp_specification_msg_070));
            }
        } catch (IndexOutOfBoundsException e) {
            LPUtils.showErrorDialog(fragment.getContext(), fragment.getString(R.string.lp_specification_msg_070));
        } finally {
            Tracer.onClickExit();
        }
    }
}
