/*
 * Supplies the three tabs of the carpark screen: availability, calculator, and a third tab whose
 * fragment is chosen from saved Prefs. Titles are localized by English key through
 * LocalizationHelper. refresh calls notifyDataSetChanged, and because getItemPosition always
 * answers POSITION_NONE, the pager recreates every page, which lets the third tab switch fragments
 * after Prefs change.
 */
package com.belnevo.adapters;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.belnevo.fragments.CarListFragment;
import com.belnevo.fragments.CarparkAvailabilityFragment;
import com.belnevo.fragments.CarparkCalculatorFragment;
import com.belnevo.fragments.FindMyCarFragment;
import com.belnevo.fragments.RequestLicenseNoFragment;
import com.belnevo.helpers.LocalizationHelper;
import com.belnevo.helpers.Prefs;

import timber.log.Timber;

public class CarparkPagerAdapter extends FragmentStatePagerAdapter {

    private Context mContext;
    private LocalizationHelper local;

    public CarparkPagerAdapter(Context context, FragmentManager fm) {
        super(fm);
        mContext = context;
        local = new LocalizationHelper(mContext);
    }

    @Override
    public Fragment getItem(int position) {
        Timber.tag("Tibo").d("Carpark get Item " + position);
        if (position == 0) {
            return new CarparkAvailabilityFragment();
        } else if (position == 1) {
            return new CarparkCalculatorFragment();
        } else if (position == 2) {
            // A saved car location wins and opens FindMyCarFragment with the car data and
            // location; otherwise a saved car list opens CarListFragment; with neither,
            // RequestLicenseNoFragment asks for a license number. Both fallback fragments get this
            // adapter through newInstance.
            if (!Prefs.getCarLocation().equals("")) {
                FindMyCarFragment fragment = new FindMyCarFragment();
                Bundle bundle = new Bundle();
                bundle.putString("item", Prefs.getCarData());
                bundle.putString("data", Prefs.getCarLocation());
                fragment.setArguments(bundle);
                return fragment;
            } else if (!Prefs.getCarListData().equals("")) {
                CarListFragment fragment = CarListFragment.newInstance(this);
                Bundle bundle = new Bundle();
                bundle.putString("data", Prefs.getCarListData());
                fragment.setArguments(bundle);
                return fragment;
            } else {
                return RequestLicenseNoFragment.newInstance(this);
            }
        } else
            return null;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        switch (position) {
            case 0:
                return local.getNameLocalized("AVAILABILITY");
            case 1:
                return local.getNameLocalized("CALCULATOR");
            case 2:
                return local.getNameLocalized("FIND MY CAR");
            default:
                return null;
        }
    }

    @Override
    public int getCount() {
        // Fixed at three pages; getItem and getPageTitle return null for any other position.
        return 3;
    }

    public void refresh() {
        notifyDataSetChanged();
    }

    @Override
    public int getItemPosition(Object object) {
        // The availability fragment is told to update every time the pager checks its position,
        // which happens on each notifyDataSetChanged.
        if (object instanceof CarparkAvailabilityFragment) {
            ((CarparkAvailabilityFragment) object).update(true);
        }
        return POSITION_NONE;
    }
}
