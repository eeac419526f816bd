/*
 * Stops web-view audio and socket state held in TemplateWebViewFragment's static fields, then
 * scans the child fragments in list order, refreshing some and popping or save-checking others;
 * the first case that returns ends the press. If none returns, the first child's own listener
 * runs, with web history or a pop as fallback. Once past the null and empty checks the press
 * always counts as handled.
 */
package com.evveria.helpers;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;

import com.galterio.cagapp.R;
import com.lanletor.routechooser.RouteChooserFragment;
import com.evveria.fragments.AccountRegisterFragment;
import com.evveria.fragments.AccountUpdateFragment;
import com.evveria.fragments.CRMainFragment;
import com.evveria.fragments.CRMyInformationFragment;
import com.evveria.fragments.CRRegisterFragment;
import com.evveria.fragments.FlightDetailFragment;
import com.evveria.fragments.HomeFragment;
import com.evveria.fragments.ISCRegisterFragment;
import com.evveria.fragments.MapOverallViewFragmentV2;
import com.evveria.fragments.MyChangiFragment;
import com.evveria.fragments.NationalityListFragment;
import com.evveria.fragments.TemplateWebViewFragment;
import com.evveria.fragments.TerminalMapShopDetailsFragment;
import com.evveria.fragments.WebViewFragment;
import com.evveria.smartsearch.SmartSearchPresenter;

import java.util.List;

/**
 * Handles back presses for the child fragments of a parent fragment and forwards the call to the
 * first child's back press listener.
 */
public class BackPressImpl implements OnBackPressListener {

	/**
	 * Its child fragment manager holds the back stack examined here; a null parent makes every
	 * press unhandled.
	 */
	private Fragment parentFragment;

	public BackPressImpl(Fragment parentFragment) {
		this.parentFragment = parentFragment;
	}

	@Override
	public boolean onBackPressed() {

		if (parentFragment == null) return false;
		int backStackCount = parentFragment.getChildFragmentManager().getBackStackEntryCount();
		if (backStackCount == 0) return false;

		FragmentManager childFragmentManager = parentFragment.getChildFragmentManager();

		// The first child fragment must implement OnBackPressListener, otherwise this cast throws
		// ClassCastException.
		OnBackPressListener onBackPressListener = (OnBackPressListener) childFragmentManager.getFragments().get(0);

		List<Fragment> fragments = childFragmentManager.getFragments().get(0).getFragmentManager().getFragments();
		int backStackCount1 = childFragmentManager.getBackStackEntryCount();

		Log.d("BackPress", " backStackCount = " + backStackCount1);

		// Runs on every press before any fragment check. Only a player that is currently playing
		// is stopped, released and nulled, so a paused player is kept; exceptions are printed and
		// back handling continues.
		try {
			if(TemplateWebViewFragment.socket!=null) {
                TemplateWebViewFragment.socket.disconnect();
            }
			if(TemplateWebViewFragment.mediaPlayer1!=null){
				if(TemplateWebViewFragment.mediaPlayer1.isPlaying()) {
                    TemplateWebViewFragment.mediaPlayer1.stop();
                    TemplateWebViewFragment.mediaPlayer1.release();
                    TemplateWebViewFragment.mediaPlayer1=null;
                    TemplateWebViewFragment.imgPlayMusic.setImageResource(R.drawable.i_play_music);
                }
			}
			if(TemplateWebViewFragment.mediaPlayer2!=null){
				if(TemplateWebViewFragment.mediaPlayer2.isPlaying()) {
                    TemplateWebViewFragment.mediaPlayer2.stop();
                    TemplateWebViewFragment.mediaPlayer2.release();
					TemplateWebViewFragment.mediaPlayer2=null;
                }
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		for (int i = 0; i < fragments.size(); i++) {
			Log.d("BackPress", " i = " + i);

			// This tests the last fragment in the list, not index i, so when that fragment is last
			// the first pass pops it before any other case runs.
			if (fragments.get(fragments.size()-1) instanceof TerminalMapShopDetailsFragment) {
				childFragmentManager.popBackStackImmediate();
				return true;
			} else if (fragments.get(i) instanceof MyChangiFragment && backStackCount1 == 2) {
				((MyChangiFragment) fragments.get(i)).refresh();
			}

			// Refresh calls like this one do not return, so the loop goes on to the later checks
			// for the same fragment.
			if(fragments.get(i) instanceof CRMainFragment) {
				try {
					((CRMainFragment) fragments.get(i)).RefreshUI();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (fragments.get(i) instanceof NationalityListFragment) {
				// Setting isBackCheck here enables the save-check branch on later presses; the
				// TemplateWebViewFragment case sets it too.
				MyChangiFragment.isBackCheck = true;
				childFragmentManager.popBackStackImmediate();
				return true;
			}
			if (fragments.get(i) instanceof FlightDetailFragment) {
				try {
					((FlightDetailFragment) fragments.get(i)).refreshFlightDetail();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			// Once isBackCheck is set, route chooser and map fragments are popped, while form
			// fragments get CheckToSaveData and the press counts as handled without a pop here.
			if (MyChangiFragment.isBackCheck) {
				if (fragments.get(fragments.size()-1) instanceof RouteChooserFragment) {
					SmartSearchPresenter.isSelected = true;
					childFragmentManager.popBackStackImmediate();
					return true;
				} else if (fragments.get(i) instanceof AccountRegisterFragment) {
					((AccountRegisterFragment) fragments.get(i)).CheckToSaveData();
					return true;
				}else if (fragments.get(i) instanceof AccountUpdateFragment) {
					((AccountUpdateFragment) fragments.get(i)).CheckToSaveData();
					return true;
				}else if (fragments.get(i) instanceof CRRegisterFragment) {
					((CRRegisterFragment) fragments.get(i)).CheckToSaveData();
					return true;
				}else if (fragments.get(i) instanceof CRMyInformationFragment) {
					((CRMyInformationFragment) fragments.get(i)).CheckToSaveData();
					return true;
				}else if (fragments.get(i) instanceof ISCRegisterFragment) {
					((ISCRegisterFragment) fragments.get(i)).CheckToSaveData();
					return true;
				} else if (fragments.get(i) instanceof MapOverallViewFragmentV2) {
					MapOverallViewFragmentV2.clickable = true;
					SmartSearchPresenter.isSelected = false;
					childFragmentManager.popBackStackImmediate();
					// Detaching and reattaching the map fragment after the pop makes it rebuild
					// its view.
					childFragmentManager.beginTransaction().detach(fragments.get(i)).attach(fragments.get(i)).commit();
					return true;
				}
			}
            // With exactly one back stack entry the home screen resets its animations and menus;
            // it pops only when the next list entry is the map fragment, otherwise the loop
            // continues.
            if (fragments.get(i) instanceof HomeFragment && backStackCount1 == 1) {
				((HomeFragment) fragments.get(i)).resetAllAnimation(true);
				HomeFragment.ShowTopBar();
				HomeFragment.hideCircleMenu();
				// The i + 1 check keeps the lookahead inside the list when home is the last entry.
				if(i + 1 < fragments.size() && fragments.get(i+1) instanceof MapOverallViewFragmentV2){
					childFragmentManager.popBackStackImmediate();
					return true;
				}
			}
			if (fragments.get(i) instanceof TemplateWebViewFragment) {
				MyChangiFragment.isBackCheck = true;
				childFragmentManager.popBackStackImmediate();
				return true;
			}
		}

		// Reached only when no case above returned. If the first child does not consume the press,
		// a web view steps back through its history when it can and is popped when it cannot; any
		// other child is popped.
		if (!onBackPressListener.onBackPressed()) {
			if (onBackPressListener instanceof WebViewFragment) {
				WebViewFragment webViewFragment = (WebViewFragment) onBackPressListener;
				if (webViewFragment.getWebView().canGoBack()) {
					Log.e("webview", "can go back");
					webViewFragment.getWebView().goBack();
				}else{
					childFragmentManager.popBackStackImmediate();
				}
			}else {
				childFragmentManager.popBackStackImmediate();
			}


		}

		return true;
	}
}
