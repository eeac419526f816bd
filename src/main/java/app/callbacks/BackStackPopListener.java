package app.callbacks;

import android.content.DialogInterface;

import androidx.fragment.app.FragmentManager;

public final class BackStackPopListener implements DialogInterface.OnClickListener {
    public final BaseActivity activity;

    public BackStackPopListener(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        FragmentManager supportFragmentManager = this.activity.getSupportFragmentManager();
        if (supportFragmentManager.getBackStackEntryCount() > 0) {
            // The inclusive flag with a null name clears the whole back stack; with no entries the
            // activity finishes.
            supportFragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        } else {
            this.activity.finish();
        }
    }
}
