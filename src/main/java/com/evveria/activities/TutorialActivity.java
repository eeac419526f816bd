/*
 * Shows a swipeable tutorial pager whose pages depend on the "from" intent extra: "Map" gives
 * three pages, "all" gives seven, and any other value or none gives four. The Next and Skip
 * buttons, a full slide of the panel and a complete swipe-away of the swipe-back layout all end
 * the activity. When the activity is the task root, the Next, Skip and swipe-away paths first set
 * the first-install flag in shared preferences and start Main. The initial check in widgetSetup
 * and the page-change listener switch the controls to a last-page look, where Next shows the done
 * image and the indicator, Skip and tip are hidden.
 */
package com.evveria.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.adobe.mobile.Config;
import com.galterio.cagapp.R;
import com.liuguangqiang.swipeback.SwipeBackActivity;
import com.liuguangqiang.swipeback.SwipeBackLayout;
import com.evveria.adapter.TutorialPageAdapter;
import com.evveria.fragments.TutorialPage1Fragment;
import com.evveria.fragments.TutorialPage2Fragment;
import com.evveria.fragments.TutorialPage3Fragment;
import com.evveria.fragments.TutorialPage4Fragment;
import com.evveria.fragments.TutorialPage5Fragment;
import com.evveria.fragments.TutorialPage6Fragment;
import com.evveria.fragments.TutorialPage7Fragment;
import com.evveria.helpers.Prefs;
import com.evveria.main.Eula;
import com.evveria.views.CirclePageIndicator2;
import com.evveria.views.SlidingLayout;

import java.util.ArrayList;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class TutorialActivity extends SwipeBackActivity implements
		SlidingLayout.SlidingListener, Eula.OnEulaAgreedTo {
	CirclePageIndicator2 mIndicator;
	ImageView imgNext, imgSkip;
	/**
	 * Application context, used only to build the Intent that starts Main.
	 */
	Context context;

	private TutorialPageAdapter mAdapter;
	/**
	 * Negative third of the screen width, set in widgetSetup; onPanelSlide scales it toward zero
	 * as the panel slides.
	 */
	private float mInitOffset;
	private SharedPreferences pref;
	private ViewPager viewPager;
	private TextView txtSwipeToNextTip;

	@Override
	protected void onPause() {
		super.onPause();
		// Lifecycle data is reported on both pause and resume so each foreground period is
		// bracketed.
		Config.collectLifecycleData(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		Config.collectLifecycleData(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tutorial_pager);
		// context and pref must be set before widgetSetup, because the click and finish paths it
		// wires up read both.
		this.context = getApplicationContext();
		this.pref = Prefs.getPrefs();
		widgetSetup();
	}

	@Override
	protected void attachBaseContext(Context newBase) {
		// Wraps the base context with the Calligraphy wrapper so views inflated by this activity
		// get that library's font handling.
		super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
	}

	@Override
	public void onEulaAgreedTo() {

	}

	// Back navigation is disabled while the tutorial is shown.
	@Override
	public void onBackPressed() {
	}

	@Override
	public void onPanelSlide(View panel, float slideOffset) {
		// Offsets of zero or less are ignored. With a 1080 px wide screen mInitOffset is -360, so
		// an offset of 0.25 moves the pager to -270, and an offset of 1 resets it to 0 and
		// finishes with no transition animation.
		if (slideOffset <= 0) {
			return;
		} else if (slideOffset < 1.0f) {
			viewPager.setTranslationX(mInitOffset * (1.0f - slideOffset));
		} else {
			viewPager.setTranslationX(0);
			finish();
            overridePendingTransition(0, 0);
		}
	}

	@Override
	public void onViewPositionChanged(float xPos, float yPos) {
		super.onViewPositionChanged(xPos, yPos);
		// The view has been swiped completely away.
		if (Math.abs(xPos - 1.f) < 1e-8f && Math.abs(yPos - 1.f) < 1e-8f) {
			finishTutorialActivity();
		}
		Log.d("Main-Tutorial", "onViewPositionChanged: " + xPos + ", " + yPos);
	}
	
	/**
	 * Only a task-root tutorial starts Main, sets result 1 and marks the first install. Otherwise
	 * it just finishes, returning to whatever launched it.
	 */
	private void finishTutorialActivity() {
		if(isTaskRoot()) {
			Intent intent = new Intent(context, Main.class);
			setResult(1);
			Log.d("Main-Tutorial", "First Install is "
					+ pref.getBoolean("WW_DEV_EVVERIA_FIRST_INSTALL", false)); 
			pref.edit().putBoolean("WW_DEV_EVVERIA_FIRST_INSTALL", true)
					.apply();
			startActivity(intent);
		}
		finish();
	}

	private void widgetSetup() {
		// On a 1080 px wide screen this gives -360, the start point for the pager's slide-in
		// translation.
		mInitOffset = -1.0f / 3 * getResources().getDisplayMetrics().widthPixels;
		viewPager = (ViewPager) findViewById(R.id.pager_tutorial);
		mIndicator = (CirclePageIndicator2) findViewById(R.id.indicator_tutorial);
		imgSkip = (ImageView) findViewById(R.id.imgSkipTutorial);
		imgNext = (ImageView) findViewById(R.id.imgNextTutorial);
		txtSwipeToNextTip = (TextView) findViewById(R.id.txtSwipeToNextTip);
		imgNext.setOnClickListener(new TutorialActivity.ButtonClickListener());
		imgSkip.setOnClickListener(new TutorialActivity.ButtonClickListener());
		final float density = getResources().getDisplayMetrics().density;
		// Keeps up to four pages alive on each side, so from the middle of the seven-page set
		// every page stays in memory.
		viewPager.setOffscreenPageLimit(4);
		viewPager.requestDisallowInterceptTouchEvent(false);
		ArrayList<Fragment> mFragments = new ArrayList < Fragment >();
		String from = getIntent().getStringExtra("from");
		if (from != null) {
			if (from.equalsIgnoreCase("Map")) {
				mFragments.add(TutorialPage5Fragment.newInstance(viewPager));
				mFragments.add(TutorialPage6Fragment.newInstance(viewPager));
				mFragments.add(TutorialPage7Fragment.newInstance(viewPager));
			}else if(from.equalsIgnoreCase("all")){
				mFragments.add(TutorialPage1Fragment.newInstance(viewPager));
				mFragments.add(TutorialPage2Fragment.newInstance(viewPager));
				mFragments.add(TutorialPage4Fragment.newInstance(viewPager));
				mFragments.add(TutorialPage3Fragment.newInstance(viewPager));
				mFragments.add(TutorialPage5Fragment.newInstance(viewPager));
				mFragments.add(TutorialPage6Fragment.newInstance(viewPager));
				mFragments.add(TutorialPage7Fragment.newInstance(viewPager));
			} else {
				mFragments.add(TutorialPage1Fragment.newInstance(viewPager));
				mFragments.add(TutorialPage2Fragment.newInstance(viewPager));
				mFragments.add(TutorialPage4Fragment.newInstance(viewPager));
				mFragments.add(TutorialPage3Fragment.newInstance(viewPager));
			}
		} else {
			mFragments.add(TutorialPage1Fragment.newInstance(viewPager));
			mFragments.add(TutorialPage2Fragment.newInstance(viewPager));
			mFragments.add(TutorialPage4Fragment.newInstance(viewPager));
			mFragments.add(TutorialPage3Fragment.newInstance(viewPager));
		}
		// The adapter receives the pager, indicator and Skip button, so it shares control of these
		// views with this activity.
		mAdapter = new TutorialPageAdapter(getSupportFragmentManager(),
				getApplicationContext(), viewPager, mIndicator, imgSkip, mFragments);
		viewPager.setAdapter(mAdapter);
		viewPager.setClipChildren(false);
		setCirclePageIndicatorStyle(mIndicator, density);
		mIndicator.setViewPager(viewPager);
		// onPageSelected only fires on later page changes, so the last-page look is applied here
		// as well, for when the adapter starts on its final page.
		if(mAdapter.getCurrentItem() == mAdapter.getCount()-1){
			imgNext.setImageResource(R.drawable.tutorial_done);
			mIndicator.setVisibility(View.INVISIBLE);
			imgSkip.setVisibility(View.INVISIBLE);
			txtSwipeToNextTip.setVisibility(View.INVISIBLE);
		}
		// The listener is registered on the indicator, which has been bound to the pager just
		// above.
		mIndicator.setOnPageChangeListener(new ViewOnPageChangeListener());

		Eula.readEula(this);
		Eula.show(this);
		// Swipe-back from the right edge is enabled only when Prefs reports a first run; otherwise
		// dragging is turned off.
		if(Prefs.getFirstTime()){
			setDragEdge(SwipeBackLayout.DragEdge.RIGHT);
		}else{
			setDragEdge(SwipeBackLayout.DragEdge.NONE);
		}
		Log.d("Tutorial",
				"onCreate: " + getIntent().getStringExtra("from"));
		
	}

	private void setCirclePageIndicatorStyle(CirclePageIndicator2 indicator,
			float density) {
		// A radius of 3 dp is converted to pixels, so a density of 2 gives 6 px. Unselected dots
		// are fully transparent with white outlines, and the selected dot is filled white.
		indicator.setRadius(3 * density);
		indicator.setPageColor(0x00000000);
		indicator.setFillColor(0xffffffff);
		indicator.setStrokeColor(0xffffffff);
	}

	private class ButtonClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Clicks from any other view id are ignored.
			switch (v.getId()) {
			case R.id.imgNextTutorial:
				clickNextTutorial();
				break;
			case R.id.imgSkipTutorial:
				clickSkipTutorial();
				break;
			}
		}
	}

	private void clickNextTutorial() {
		int position = viewPager.getCurrentItem();
		// On the last page this takes the same path as Skip, without its log line. Otherwise it
		// advances one page, so with four pages position 2 goes to 3, and pressing again on 3
		// finishes.
		if (position == mAdapter.getCount() - 1) {
			if(isTaskRoot()) {
				Intent intent = new Intent(context, Main.class);
				setResult(1);
				pref.edit().putBoolean("WW_DEV_EVVERIA_FIRST_INSTALL", true)
						.apply();
				startActivity(intent);
			}
			finish();
		} else {
			++position;
		}
		// On the finishing path the position is unchanged, so this just re-selects the current
		// page.
		viewPager.setCurrentItem(position);
	}

	private void clickSkipTutorial() {
		if(isTaskRoot()) {
			Intent intent = new Intent(context, Main.class);
			setResult(1);
			Log.d("Main Tutorial", "First Install is "
					+ pref.getBoolean("WW_DEV_EVVERIA_FIRST_INSTALL", false));
			pref.edit().putBoolean("WW_DEV_EVVERIA_FIRST_INSTALL", true)
					.apply();
			startActivity(intent);
		}
		finish();
	}

	private class ViewOnPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int position) {
			// Both branches are needed because a user can swipe back from the last page, and the
			// normal controls must reappear.
			if(position == mAdapter.getCount()-1){
				imgNext.setImageResource(R.drawable.tutorial_done);
				mIndicator.setVisibility(View.INVISIBLE);
				imgSkip.setVisibility(View.INVISIBLE);
				txtSwipeToNextTip.setVisibility(View.INVISIBLE);
			}else{
				imgNext.setImageResource(R.drawable.tutorial_next);
				mIndicator.setVisibility(View.VISIBLE);
				imgSkip.setVisibility(View.VISIBLE);
				txtSwipeToNextTip.setVisibility(View.VISIBLE);
			}
		}

	}

}
