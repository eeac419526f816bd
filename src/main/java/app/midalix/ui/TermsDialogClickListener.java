/*
 * Handles a choice from a list dialog in MoreFragment by opening the matching terms page in
 * LPWebActivity with the given request code. The chosen entry is matched against two localized
 * group titles, and an entry that matches neither opens nothing.
 */
package app.midalix.ui;

import android.content.DialogInterface;

import app.resources.StringResourceIds;

import widget.midalix.com.widget.activity.LPWebActivity;
import widget.midalix.com.widget.utility.SharedInstance;

public final class TermsDialogClickListener implements DialogInterface.OnClickListener {
    public final MoreFragment host;
    public final CharSequence[] links;
    public final int requestCode;

    public TermsDialogClickListener(MoreFragment host, CharSequence[] links, int requestCode) {
        this.host = host;
        this.links = links;
        this.requestCode = requestCode;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // which indexes links, so it must be a valid position in the array the dialog was built
        // from.
        if (((CharSequence)this.links[which]).equals(host.getString(StringResourceIds.lp_changi_group_title))) {
            SharedInstance.getInstance();
            SharedInstance.getInstance();
            // The title from the first group resource opens its terms page; the second title below
            // opens the other page.
            LPWebActivity.start(host.getActivity(), requestCode, "https://airport.example/help/app/pay/terms-and-conditions.html?src=app", null, false);
        }
        else if (((CharSequence)this.links[which]).equals(host.getString(StringResourceIds.lp_liquid_group_title))) {
            SharedInstance.getInstance();
            SharedInstance.getInstance();
            LPWebActivity.start(host.getActivity(), requestCode, "https://paygroup.example/pay-terms-of-use/", null, false);
        }
    }
}
