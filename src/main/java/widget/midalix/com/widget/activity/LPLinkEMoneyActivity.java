/*
 * Shows the e-money linkage login page for the customer ID stored under lp_cid in the account
 * preferences. onCreate shows the page inside this activity through a FormWebFragment, while the
 * static openLinkEMoney helper opens it through UrlLauncher instead. Both paths read the same
 * preference and build the same login address. The helper also appends APPCODE and DEVICETYPE
 * query parameters and records that the link was opened.
 */
package widget.midalix.com.widget.activity;

import app.midalix.ui.FormWebFragment;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Menu;

import app.callbacks.BaseActivityCallbacks;

import app.resources.ViewIds;
import app.resources.LayoutResources;
import app.resources.MenuResources;
import app.resources.StringResourceIds;

import widget.midalix.com.widget.utility.UrlLauncher;
import widget.midalix.com.widget.utility.PrefsHelper;

public class LPLinkEMoneyActivity extends BaseActivityCallbacks {

    /**
     * Static, so it is shared by every caller in the process; only openLinkEMoney sets it to true,
     * and nothing in this class resets it.
     */
    public static boolean linkOpened = false;
    public static void openLinkEMoney(BaseActivityCallbacks activity) {
        SharedPreferences prefs = PrefsHelper.getAccountStore(activity);
        // When no lp_cid is stored, cid is null and string concatenation writes the text null into
        // the CPCUSTNO parameter.
        String cid = prefs.getString("lp_cid", null);
        String url = "https://webapp.payments.example/webapp-cplinkage/"
                + "login?CPCUSTNO=" + cid + "&APPCODE=CAG&DEVICETYPE=A";
        UrlLauncher.openUrl(activity, url);
        linkOpened = true;
    }

    @Override
    public final int getTitleResId() {
        return StringResourceIds.lp_link_e_money_title;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutResources.lp_fragment_activity);
        setupToolbar(true);

        SharedPreferences prefs = PrefsHelper.getAccountStore(this);
        String cid = prefs.getString("lp_cid", null);
        String accessFormUrl = "https://webapp.payments.example/webapp-cplinkage/"
                + "login?CPCUSTNO=" + cid;
        // The address reaches the fragment only through this arguments Bundle, keyed
        // access_form_url.
        Bundle arguments = new Bundle();
        arguments.putString("access_form_url", accessFormUrl);
        FormWebFragment fragment = new FormWebFragment();
        fragment.setArguments(arguments);
        getSupportFragmentManager().beginTransaction().replace(ViewIds.fragment_container,
                fragment).commit();
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(MenuResources.lp_menu_close, menu);
        return true;
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
    }
}
