package com.evveria.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.evveria.fragments.RateFragment;

/** The e-feedback pager of EfeedbackContainer: the rating page, which leads on to the forms. */
public class EfeedbackPagerAdapter extends FragmentStatePagerAdapter {
    public EfeedbackPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        return new RateFragment();
    }

    @Override
    public int getCount() {
        return 1;
    }
}
