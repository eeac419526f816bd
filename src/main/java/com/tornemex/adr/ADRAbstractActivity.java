/*
 * Base activity that adds itself to the ADRManager singleton's externalViews list when created and
 * removes itself when destroyed, so the manager can ask it to show an activity or to hide the one
 * shown. It tracks one launched activity at a time. Each launch bumps a request code and sets a
 * flag, and a result carrying the latest code clears that flag.
 */
package com.tornemex.adr;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.Window;

/**
 * Base activity that registers itself to {@link ADRManager} and shows or hides the external views it asks for.
 */
public class ADRAbstractActivity extends FragmentActivity implements ADRManager.ExternalViewListener {

    private int activityRequestCode;
    private boolean viewShown;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The content transitions feature is only requested on Lollipop and later, and it must be
        // requested before any content view is set.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().requestFeature(Window.FEATURE_CONTENT_TRANSITIONS);
        }

        // Reset on every creation, so the first launch uses 155, the next 156, and so on.
        activityRequestCode = 154;
        viewShown = false;

        ADRManager adrManager = ADRManager.Singleton.get();
        // The contains check keeps a recreated or repeated onCreate from adding the same listener
        // twice.
        if (!adrManager.externalViews.contains(this)) {
            adrManager.externalViews.add(this);
        }
    }

    @Override
    public boolean showActivityAsked(Class<? extends Activity> activity, Bundle bundle, boolean force) {

        // With force, the open activity is finished first, so the branch below launches the new
        // one. Without force, an open activity makes the call return false.
        if (viewShown && force) {
            if (ADRManager.isVerbose)
                Log.d(ADRManager.class.getName(), "A previous view was shown and would be closed");
            hideExternalViews();

            viewShown = false;
        }
        if (!viewShown) {
            activityRequestCode += 1;
            viewShown = true;
            Intent intent = new Intent(this, activity);
            intent.putExtras(bundle);
            startActivityForResult(intent, activityRequestCode);

            return true;
        }

        if (ADRManager.isVerbose)
            Log.d(ADRManager.class.getName(), "Another view is already displayed, use force boolean to force close the other view and display the new one");

        return false;
    }

    @Override
    public void hideExternalViews() {
        finishActivity(activityRequestCode);
    }

    @Override
    public void onCloseAsked() {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results for older request codes leave the flag alone, so only the latest launch can
        // clear it.
        if (requestCode == activityRequestCode) {
            viewShown = false;
        }
    }

    @Override
    protected void onDestroy() {
        ADRManager.Singleton.get().externalViews.remove(this);
        super.onDestroy();
    }

}
