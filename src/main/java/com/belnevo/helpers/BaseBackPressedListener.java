/*
 * Handles a back press for a fragment. It first stops background work held in static fields of
 * other screens: the carpark refresh callback, plus the sockets and music players of two screens.
 * It then checks the fragments held by the fragment manager and, for the first one of a known
 * type, steps back inside a WebView, calls a screen hook or pops the back stack. The three check
 * helpers share one pattern: find the fragment shown in a container, act on it, and pop
 * immediately if anything throws. Every path returns true except a null parent fragment.
 */
package com.belnevo.helpers;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.webkit.WebView;

import com.bumptech.glide.manager.SupportRequestManagerFragment;
import com.lanletor.LanleTorFragment;
import com.belnevo.R;
import com.belnevo.changirewards.fragments.CRRedeemMyPoints;
import com.belnevo.changirewards.fragments.CRRedeemMyPointsDetail;
import com.belnevo.changirewards.fragments.CRTRegistrationFragment;
import com.belnevo.fragments.AttractionDetailsFragment;
import com.belnevo.fragments.CarparkAvailabilityFragment;
import com.belnevo.fragments.FlightFragment;
import com.belnevo.fragments.HomeFragment;
import com.belnevo.fragments.ISCMainFragment;
import com.belnevo.fragments.ISCWebViewWithCookiesFragment;
import com.belnevo.fragments.TemplateWebViewFragment;
import com.belnevo.fragments.WebViewWithCookiesFragment;
import com.belnevo.fragments.YourDynamicItineraryFragment;

import java.util.Collections;
import java.util.List;

import timber.log.Timber;

/**
 * Class that implements the OnBackPressedListener interface.
 */

public class BaseBackPressedListener implements OnBackPressedListener {

    /**
     * Supplies the fragment manager for every lookup and pop; when null, back presses are left
     * unhandled.
     */
    private Fragment parentFragment;

    public BaseBackPressedListener(Fragment fragment) {
        parentFragment = fragment;
    }

    @Override
    public boolean onBackPressed() {

        // Returning false tells the caller the press was not consumed, and only this path does so.
        if (parentFragment == null)
            return false;
        FragmentManager fm = parentFragment.getFragmentManager();
        int backstackCount = fm.getBackStackEntryCount();
        // The list comes from the manager of the first fragment in fm, so fm must hold at least
        // one fragment or get(0) throws.
        List<Fragment> fragmentList = fm.getFragments().get(0).getFragmentManager().getFragments();
        Timber.d("Corwen back stack count " + backstackCount);
        Timber.d("Corwen fragment list count " + fragmentList.size());
        try {
            // getCurrentFragment returns null when frameLayout is empty, so getClass can throw;
            // the catch keeps this log line from stopping the back press.
            Timber.d("Corwen get current fragment >>  " + getCurrentFragment(R.id.frameLayout).getClass().getName());
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            if (CarparkAvailabilityFragment.handler != null) {
                CarparkAvailabilityFragment.handler.removeCallbacks(CarparkAvailabilityFragment.runnable);
                Timber.d("Tobin", "removed refresh handler");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A player is stopped and released only while it is playing, then nulled so later presses
        // skip it; a paused player is left alone. Only the first player's teardown also resets the
        // play icon.
        try {
            if (AttractionDetailsFragment.socket != null) {
                AttractionDetailsFragment.socket.disconnect();
            }
            if (AttractionDetailsFragment.mediaPlayer1 != null && AttractionDetailsFragment.mediaPlayer1.isPlaying()) {
                AttractionDetailsFragment.mediaPlayer1.stop();
                AttractionDetailsFragment.mediaPlayer1.release();
                AttractionDetailsFragment.mediaPlayer1 = null;
                AttractionDetailsFragment.imgPlayMusic.setImageResource(R.drawable.ic_play_music);
            }
            if (AttractionDetailsFragment.mediaPlayer2 != null && AttractionDetailsFragment.mediaPlayer2.isPlaying()) {
                AttractionDetailsFragment.mediaPlayer2.stop();
                AttractionDetailsFragment.mediaPlayer2.release();
                AttractionDetailsFragment.mediaPlayer2 = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {

            if (TemplateWebViewFragment.socket != null) {
                TemplateWebViewFragment.socket.disconnect();
            }

            if (TemplateWebViewFragment.mediaPlayer1 != null && TemplateWebViewFragment.mediaPlayer1.isPlaying()) {
                TemplateWebViewFragment.mediaPlayer1.stop();
                TemplateWebViewFragment.mediaPlayer1.release();
                TemplateWebViewFragment.mediaPlayer1 = null;
                TemplateWebViewFragment.imgPlayMusic.setImageResource(R.drawable.ic_play_music);
            }
            if (TemplateWebViewFragment.mediaPlayer2 != null && TemplateWebViewFragment.mediaPlayer2.isPlaying()) {
                TemplateWebViewFragment.mediaPlayer2.stop();
                TemplateWebViewFragment.mediaPlayer2.release();
                TemplateWebViewFragment.mediaPlayer2 = null;
            }


        } catch (Exception e) {
            e.printStackTrace();
        }

        // The first fragment of a handled type decides the result and returns, so fragments later
        // in the list are never examined.
        for (int i = 0; i < fragmentList.size(); i++) {
            Timber.d("Corwen back press listener >>> " + fragmentList.get(i));

            if (fragmentList.get(i) instanceof CRTRegistrationFragment) {

                // While the checkout page shows, the press goes to the static handler and nothing
                // is popped.
                if (CRTRegistrationFragment.isCheckOutPageShowing) {
                    CRTRegistrationFragment fragment = (CRTRegistrationFragment) fragmentList.get(i);
                    CRTRegistrationFragment.BackClickWhenCheckOutPageShowing();
                } else {
                    fm.popBackStackImmediate();
                }
                return true;

            } else if (fragmentList.get(i) instanceof ISCMainFragment) {
                return checkISCPagePopBack(fm, fragmentList, i);
            } else if (fragmentList.get(i) instanceof WebViewWithCookiesFragment) {
                return checkWebviewPopBack(fm, fragmentList, i);
            } else if (fragmentList.get(i) instanceof ISCWebViewWithCookiesFragment) {
                if (((ISCWebViewWithCookiesFragment) fragmentList.get(i)).getWebView().canGoBack()) {
                    ((ISCWebViewWithCookiesFragment) fragmentList.get(i)).getWebView().goBack();
                    return true;
                } else {
                    fm.popBackStackImmediate();
                    return true;
                }
            } else if (fragmentList.get(i) instanceof CRRedeemMyPoints) {
                return checkCRRedeemPopBack(fm, fragmentList, i);
            } else if (fragmentList.get(i) instanceof FlightFragment) {
                Timber.d("Corwen FlightFragment is visible");
                try {
                    // initCalendarImport and the queued pop run only when FlightFragment is the
                    // one shown in frameLayout. If it is listed but not shown, the press is
                    // consumed and nothing is popped. A lookup exception falls back to a plain
                    // pop.
                    if (getCurrentFragment(R.id.frameLayout) instanceof FlightFragment) {
                        Timber.d("Corwen", "CRRedeemMyPoints detail back press >>  " + i);
                        FlightFragment fragment = (FlightFragment) fragmentList.get(i);
                        fragment.initCalendarImport();

                        fm.popBackStack();
                        return true;

                    }
                } catch (Exception e) {
                    fm.popBackStack();
                }

                return true;
            } else if (fragmentList.get(i) instanceof YourDynamicItineraryFragment) {

                YourDynamicItineraryFragment fragment = (YourDynamicItineraryFragment) fragmentList.get(i);
                fragment.setSavedItineraryView();
                // popBackStack is queued and runs after this method returns, whereas
                // popBackStackImmediate elsewhere pops before returning.
                fm.popBackStack();

                return true;
            } else if (((Object) fragmentList.get(i)) instanceof SupportRequestManagerFragment) {

                // After a LanleTorFragment this pops once here and again at the end of the branch,
                // so two entries are removed.
                if (i > 0 && fragmentList.get(i - 1) instanceof LanleTorFragment) {
                    fm.popBackStackImmediate();
                }

                // With Glide's fragment at index 0, the last entry is treated as the top screen.
                // Example: the list [Glide, Home, WebViewWithCookies] gives last = 2, so the
                // WebView check runs.
                if (i == 0 && fragmentList.size() > 1) {
                    int last = fragmentList.size() - 1;
                    Timber.d("Corwen back click on " + fragmentList.get(last));

                    if (fragmentList.get(last) instanceof WebViewWithCookiesFragment) {
                        return checkWebviewPopBack(fm, fragmentList, last);

                    } else if (fragmentList.get(last) instanceof CRRedeemMyPoints) {
                        return checkCRRedeemPopBack(fm, fragmentList, last);

                    }
                }


                fm.popBackStackImmediate();

                return true;
            }

        }


        // Reached when no listed fragment matched: on the home screen the press is consumed with
        // nothing popped, and any other parent is popped asynchronously.
        if (parentFragment instanceof HomeFragment) {
            return true;
        } else {
            parentFragment.getFragmentManager().popBackStack();
            return true;
        }
    }

    //----------------------------------------------------------------
    // Fragment currently shown in the given container

    private Fragment getCurrentFragment(int id) {
        // Uses the parent's manager, so callers reach it only after the null check in
        // onBackPressed; a null result fails every instanceof test in the callers.
        FragmentManager fragmentManager = parentFragment.getFragmentManager();
        Fragment fragment = fragmentManager.findFragmentById(id);
        return fragment;
    }

    /**
     * Goes back one page unless the WebView has no history or already shows the fragment's
     * redirect URL; in both cases the fragment is popped. Example: history A then redirect page R,
     * current URL R, so the fragment closes instead of returning to A.
     */
    private boolean checkWebviewPopBack(FragmentManager fm, List<Fragment> fragmentList, int i) {

        WebViewWithCookiesFragment webviewFragemnt = (WebViewWithCookiesFragment) fragmentList.get(i);
        WebView webView = webviewFragemnt.getWebView();
        String redirectURL = webviewFragemnt.getRedirectURL();
        Timber.d("Corwen : Webview back click url >> " + webView.getUrl());
        Timber.d("Corwen : Webview back redirect url >> " + redirectURL);

        if (webView.canGoBack() && !webView.getUrl().equals(redirectURL)) {
            ((WebViewWithCookiesFragment) fragmentList.get(i)).getWebView().goBack();
            return true;
        } else {
            fm.popBackStackImmediate();
            return true;
        }
    }

    /**
     * Works from what frmCRRedeem shows. The detail screen closes via backCLick and an immediate
     * pop, and a WebView gets the web-view rule. An open value list closes through
     * RedeemBackPressed without a pop; otherwise the list refreshes before a queued pop. Any
     * exception, a failed cast included, ends in an immediate pop, and the result is always true.
     */
    private boolean checkCRRedeemPopBack(FragmentManager fm, List<Fragment> fragmentList, int i) {

        try {
            Fragment currentFragment = getCurrentFragment(R.id.frmCRRedeem);

            CRRedeemMyPoints fragment = (CRRedeemMyPoints) fragmentList.get(i);

            if (currentFragment instanceof CRRedeemMyPointsDetail) {
                Timber.d("Corwen CRRedeemMyPoints detail back press >>  " + i);
                fragment.backCLick();
                fm.popBackStackImmediate();

                return true;

            } else if (currentFragment instanceof WebViewWithCookiesFragment) {

                // The shown WebView is not in fragmentList, so it is wrapped in a one-element list
                // to reuse checkWebviewPopBack at index 0.
                return checkWebviewPopBack(fm, Collections.singletonList(currentFragment), 0);

            } else if (CRRedeemMyPoints.isShowingValueList) {
                Timber.d("Corwen CRRedeemMyPoints is visible");

                fragment.RedeemBackPressed();


            } else {
                fragment.refreshUI();
                fm.popBackStack();
            }

        } catch (Exception e) {
            fm.popBackStackImmediate();
        }

        return true;
    }

    private boolean checkISCPagePopBack(FragmentManager fm, List<Fragment> fragmentList, int i) {


        try {

            Timber.d("Corwen >> instance of ISCMainFragment !" + String.valueOf(fragmentList.get(i)));

            // Applies the web-view rule to whatever frameLayoutISC shows; for anything else the
            // pager adapter is notified before the pop.
            Fragment currentFragment = getCurrentFragment(R.id.frameLayoutISC);
            Timber.d("Corwen >> instance of ISCMainFragment >> " + currentFragment);

            if (currentFragment instanceof WebViewWithCookiesFragment) {
                WebViewWithCookiesFragment webviewFragemnt = (WebViewWithCookiesFragment) currentFragment;
                WebView webView = webviewFragemnt.getWebView();
                String redirectURL = webviewFragemnt.getRedirectURL();
                Timber.d("Corwen : Webview back click url >> " + webView.getUrl());
                Timber.d("Corwen : Webview back redirect url >> " + redirectURL);

                if (webView.canGoBack() && !webView.getUrl().equals(redirectURL)) {
                    ((WebViewWithCookiesFragment) currentFragment).getWebView().goBack();
                    return true;
                } else {
                    fm.popBackStackImmediate();
                    return true;
                }


            } else {
                ISCMainFragment fragment = (ISCMainFragment) fragmentList.get(i);
                fragment.notifyPagerAdapter();
                fm.popBackStackImmediate();
                return true;

            }

        } catch (Exception e) {
            fm.popBackStackImmediate();
            return true;

        }

    }


}
