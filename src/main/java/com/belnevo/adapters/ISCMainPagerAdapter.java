/*
 * Supplies the two pages of a ViewPager: a guide page and an orders page. The orders page is
 * chosen when the pager creates it. It is a logged-in list built from the stored offline data when
 * that preference is non-empty, and otherwise a pre-login page that holds this adapter.
 * checkIsISCMember stores a URL and calls notifyDataSetChanged, which makes the pager call
 * getItemPosition for each live fragment. That hook pushes the URL or the current offline data
 * into the fragment in place.
 */
package com.belnevo.adapters;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.belnevo.fragments.ISCGuideFragment;
import com.belnevo.fragments.ISCLoggedInFragemnt;
import com.belnevo.fragments.ISCMainFragment;
import com.belnevo.fragments.ISCPreLoginFragment;
import com.belnevo.fragments.ISCWebViewWithCookiesFragment;
import com.belnevo.helpers.Prefs;

import timber.log.Timber;

public class ISCMainPagerAdapter extends FragmentStatePagerAdapter {

    private String url;
    private Context mContext;
    /**
     * Tag handed on to the pre-login page.
     */
    private String TAG = "";
    private ISCMainFragment iscMainFragment;

    public ISCMainPagerAdapter(ISCMainFragment iscMainFragment, Context context, FragmentManager fm, String tag) {
        super(fm);
        this.mContext = context;
        this.TAG = tag;
        this.iscMainFragment = iscMainFragment;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        switch (position) {
            case 0:
                return "GUIDE";
            case 1:
                return "MY ORDERS";
            default:
                return null;
        }
    }

    @Override
    public int getCount() {
        return 2;
    }

    @Override
    public Fragment getItem(int position) {
        Timber.d("Mira ISC get Item " + position);

        if (position == 0) {
            return new ISCGuideFragment();
        } else if (position == 1) {
            // This choice is made only when the pager asks for a new fragment; an existing page is
            // refreshed through getItemPosition instead.
            if (!Prefs.getiShopOfflinedata().equals("")) {
                ISCLoggedInFragemnt fragment = new ISCLoggedInFragemnt();
                Bundle bundle = new Bundle();
                bundle.putString("DATA", Prefs.getiShopOfflinedata());
                bundle.putBoolean("isISCOldFlow", false);
                fragment.setArguments(bundle);
                return fragment;
            } else {
                return ISCPreLoginFragment.newInstance(iscMainFragment, TAG, this);
            }
        }
        return null;
    }

    public void checkIsISCMember(String url) {
        Timber.d("Mira update isc url " + url);
        // url stays null until this is first called, so getItemPosition can pass null to the
        // fragments before then.
        this.url = url;
        notifyDataSetChanged();
    }


    @Override
    public int getItemPosition(Object object) {

        Timber.d("Mira ISCget Item Position : " + url);
        if (object instanceof ISCPreLoginFragment) {
            ((ISCPreLoginFragment) object).update(url);

        }


        if (object instanceof ISCLoggedInFragemnt) {
            ((ISCLoggedInFragemnt) object).cleanAndReloadList(Prefs.getiShopOfflinedata());
        }

        if (object instanceof ISCWebViewWithCookiesFragment) {
            ((ISCWebViewWithCookiesFragment) object).update(url);
        }
        return super.getItemPosition(object);
    }
}
