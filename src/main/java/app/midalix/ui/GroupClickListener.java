/*
 * Keeps a single radio-checked group in the amount list. Clicking a different group collapses the
 * previous one and unchecks its radio, checks the clicked one and remembers it in placeholderView.
 * Clicking group 1 also opens the bank picker for a result.
 */
package app.midalix.ui;

import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.RadioButton;

import androidx.fragment.app.FragmentActivity;

import app.resources.StringResourceIds;
import app.resources.ViewIds;

import widget.midalix.com.widget.activity.LPFilterListActivity;

public final class GroupClickListener implements ExpandableListView.OnGroupClickListener {
    public final AmountFragment host;

    public GroupClickListener(AmountFragment host) {
        this.host = host;
    }

    @Override
    public final boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
        // Runs only when there was an earlier selection and it is a different view. The collapse
        // is posted to a Handler, so it happens after this click has been processed.
        if (!(this.host.placeholderView == null || v == this.host.placeholderView)) {
            new Handler().post(new GroupCollapseRunnable(this, groupPosition));
            ((RadioButton) this.host.placeholderView.findViewById(ViewIds.lp_group_radiobutton)).setChecked(false);
        }
        ((RadioButton) v.findViewById(ViewIds.lp_group_radiobutton)).setChecked(true);
        this.host.placeholderView = v;
        // Group 1 is the bank choice. It passes the merchant list and the last picked item, and
        // the result returns to the host under request code 600.
        if (groupPosition == 1) {
            FragmentActivity activity = this.host.getActivity();
            Intent intent = new Intent(activity, LPFilterListActivity.class);
            intent.putExtra("extra_title", StringResourceIds.lp_select_bank);
            intent.putParcelableArrayListExtra("extra_parceable", this.host.merchants);
            intent.putExtra("extra_item", this.host.lastData);
            this.host.startActivityForResult(intent, 600);
        }
        // Returning false leaves the expand/collapse of the clicked group to ExpandableListView's
        // default handling.
        return false;
    }
}
