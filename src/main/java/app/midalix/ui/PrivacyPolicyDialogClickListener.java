/*
 * Opens one of two privacy policy pages in LPWebActivity when the user picks an option from a list
 * dialog on MoreFragment. The chosen label is compared with two string resources, and requestCode
 * is passed through to the web activity. A label that matches neither does nothing.
 */
package app.midalix.ui;

import android.content.DialogInterface;

import app.resources.StringResourceIds;

import widget.midalix.com.widget.activity.LPWebActivity;
import widget.midalix.com.widget.utility.WidgetConfig;

public final class PrivacyPolicyDialogClickListener implements DialogInterface.OnClickListener {
    public final MoreFragment fragment;
    public final CharSequence[] options;
    public final int requestCode;

    public PrivacyPolicyDialogClickListener(MoreFragment fragment, CharSequence[] options, int requestCode) {
        this.fragment = fragment;
        this.options = options;
        this.requestCode = requestCode;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int position) {
        // Matching is by displayed text, so the options array must hold exactly the strings these
        // resources resolve to in the current locale.
        if (options[position].equals(fragment.getString(StringResourceIds.lp_changi_group_title))) {
            WidgetConfig.getInstance();
            WidgetConfig.getInstance();
            // The page address is fixed in code, and the remaining start arguments are null and
            // false.
            LPWebActivity.start(fragment.getActivity(), requestCode,
                    "https://www.partner-one.example/en/privacy-policy.html?src=app",
                    null,false);
        } else if (options[position].equals(fragment.getString(StringResourceIds.lp_liquid_group_title))) {
            WidgetConfig.getInstance();
            WidgetConfig.getInstance();
            LPWebActivity.start(fragment.getActivity(), requestCode,
                    "https://wallet-provider.example/account-privacy-policy/",
                    null,false);

        }
    }
}
