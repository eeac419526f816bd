package com.evveria.fragments;

import android.support.v4.app.Fragment;

import com.evveria.adapter.TabPageAdapter;
import com.galterio.cagapp.R;

/** The Home tab's page: holds HomeFragment and the screens opened from it. */
public class HomeFragmentContainer extends TabPageAdapter.TabContainer {

    @Override
    protected Fragment createScreen() {
        return new HomeFragment();
    }

    /** Back to the home screen itself, with its animation restarted. */
    public void refreshHomePage() {
        Fragment home = getChildFragmentManager().findFragmentById(R.id.realtabcontent);
        if (home instanceof HomeFragment) {
            ((HomeFragment) home).resetAllAnimation(false);
        }
    }
}
