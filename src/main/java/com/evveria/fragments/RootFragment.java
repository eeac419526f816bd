/*
 * Base fragment that loads shared preferences, a localization helper and a tablet flag in
 * onCreate. It gives subclasses a title setter, a fragment replacement helper, and back-press
 * handling delegated to BackPressImpl.
 */
package com.evveria.fragments;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.galterio.cagapp.R;
import com.evveria.helpers.BackPressImpl;
import com.evveria.helpers.Helpers;
import com.evveria.helpers.LocalizationHelper;
import com.evveria.helpers.OnBackPressListener;
import com.evveria.helpers.Prefs;

public class RootFragment extends Fragment implements OnBackPressListener {
    protected SharedPreferences pref;
    /**
     * Static, so all RootFragment instances share one value, and each instance's onCreate
     * overwrites it.
     */
    protected static boolean isTablet;
    protected LocalizationHelper local;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        pref = Prefs.getPrefs();
        // Built with the application context; getActivity() is non-null here because onCreate runs
        // after the fragment is attached.
        local = new LocalizationHelper(getActivity().getApplicationContext());

        isTablet = Helpers.isTablet(getActivity());
        Log.d("OnCreate", "onCreate() called with: savedInstanceState = [" + savedInstanceState + "]");
    }

    public void setTitle(View v, String titleText)
    {
        // The view must contain a TextView with id lblTopbar; otherwise findViewById returns null
        // and setText throws.
        TextView title = (TextView)v.findViewById(R.id.lblTopbar);
        title.setText(titleText);
    }


    public void replaceFragment(int frameId, FragmentManager fragmentManager,
                                FlightDetailFragment mFragment, final Bundle bundle) {

        FragmentTransaction transaction = fragmentManager.beginTransaction();
        Fragment fragt = fragmentManager.findFragmentById(frameId);
        // The fragment currently in the frame is hidden before the replace, and the step is
        // skipped when the frame is empty.
        if (fragt != null) {
            transaction.hide(fragt);
        }
        mFragment.setArguments(bundle);
        transaction.replace(frameId, mFragment);
        // Unnamed back-stack entry, so pressing back undoes this replacement.
        transaction.addToBackStack(null);
        transaction.commit();

    }


    @Override
    public boolean onBackPressed() {
        // A new BackPressImpl is created for each press, and its result is returned unchanged.
        return new BackPressImpl(this).onBackPressed();
    }
}
