/*
 * Hosts the email step of account setup. Three intent extras shape it: backEnable sets the back
 * arrow, activation sets the title and the form's mode, and unverified decides whether
 * UnverifiedEmailFragment replaces the registration form. The unverified extra defaults to the
 * feature flag.
 */
package widget.midalix.com.widget.activity;

import app.midalix.ui.RegisterEmailFragment;
import app.midalix.ui.UnverifiedEmailFragment;

import android.os.Bundle;
import android.view.Menu;

import androidx.fragment.app.Fragment;

import app.callbacks.BaseActivityCallbacks;

import app.resources.LayoutResources;
import app.resources.MenuResources;
import app.resources.StringResourceIds;
import app.resources.ViewIds;

import widget.midalix.com.widget.utility.FeatureFlags;

public class LPRegisterEmailActivity extends BaseActivityCallbacks
{
    /**
     * Set from the activation extra; it selects the title and is passed to RegisterEmailFragment.
     */
    public boolean activationMode;

    public boolean unverified;

    public static final int defaultValue = 0;

    @Override
    public final int getTitleResId()
    {
        // Activation mode shows the email screen title, otherwise the create-account title. The
        // field stays false until onCreate reads the extra.
        if (activationMode)
        {
            return StringResourceIds.lp_email_screen_title;
        }
        else
        {
            return StringResourceIds.lp_create_account;
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(LayoutResources.lp_fragment_activity);

        boolean back_enable = getIntent().getBooleanExtra("backEnable", false);

        // With no unverified extra, the feature flag decides, so turning the flag on sends users
        // straight to the unverified screen.
        unverified = getIntent().getBooleanExtra("unverified", FeatureFlags.isEnabled());

        activationMode = getIntent().getBooleanExtra("activation", false);

        setupToolbar(back_enable);

        // The unverified screen gets no arguments; the activation flag reaches only
        // RegisterEmailFragment.
        if(unverified)
        {
            getSupportFragmentManager().beginTransaction()
                    .replace(ViewIds.fragment_container, new UnverifiedEmailFragment())
                    .commit();
        }
        else
        {
            Bundle args = new Bundle();
            args.putBoolean("activation", activationMode);
            Fragment fragment = new RegisterEmailFragment();
            fragment.setArguments(args);
            getSupportFragmentManager().beginTransaction()
                    .replace(ViewIds.fragment_container, fragment)
                    .commit();
        }
    }


    @Override
    public final boolean onCreateOptionsMenu(Menu menu)
    {

        // Inflate the menu; this adds items to the action toolbar if it is present.
        getMenuInflater().inflate(MenuResources.lp_menu_close, menu);
        return true;
    }

}
