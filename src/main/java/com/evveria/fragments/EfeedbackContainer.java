/*
 * Hosts a ViewPager whose pages are supplied by EfeedbackPagerAdapter; newInstance only constructs
 * the fragment and passes no arguments.
 */
package com.evveria.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galterio.cagapp.R;
import com.evveria.adapter.EfeedbackPagerAdapter;

public class EfeedbackContainer extends RootFragment {

    ViewPager mViewPager;

    public static EfeedbackContainer newInstance() {
        EfeedbackContainer efeedbackContainer = new EfeedbackContainer();
        return efeedbackContainer;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_efeedback_container, container, false);
        mViewPager = (ViewPager) view.findViewById(R.id.pager_efeedback);
        // The child fragment manager nests the page fragments inside this fragment, so their
        // lifecycle follows this fragment rather than the activity.
        EfeedbackPagerAdapter efeedbackPagerAdapter = new EfeedbackPagerAdapter(getChildFragmentManager());
        mViewPager.setAdapter(efeedbackPagerAdapter);

        return view;
    }
}
