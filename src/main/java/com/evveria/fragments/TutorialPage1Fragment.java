/*
 * Builds one static tutorial page. It inflates fragment_tutorial, hides the alert counter and
 * tints the tab bar icons found in that layout so home appears selected and the others unselected.
 * newInstance creates the page and stores the given ViewPager; onCreateView does all the view work
 * and attaches no listeners.
 */
package com.evveria.fragments;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.galterio.cagapp.R;

public class TutorialPage1Fragment extends RootFragment {
	
	private ViewPager viewPager;		
	  private ImageView ivTabScan;
	  private TextView txtAlertCount;
	  private int tabNotSelectedColor;
	    private int tabSelectedColor;


	    private ImageView tab_home;
	    private ImageView tab_myflight;
	    private ImageView tab_scan;
	    private ImageView tab_alerts;
	    private ImageView tab_transit;
	    
	/**
	 * Sets the pager field directly rather than through arguments, so only instances built here
	 * have it; an instance rebuilt through the no-argument constructor starts with it null.
	 */
	public static TutorialPage1Fragment newInstance(ViewPager viewPager){
		TutorialPage1Fragment tutorialPage1Fragment = new TutorialPage1Fragment();
		tutorialPage1Fragment.viewPager = viewPager;
		return tutorialPage1Fragment;
	}

	public TutorialPage1Fragment(){
		super();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		View rootView = inflater.inflate(R.layout.fragment_tutorial, container, false);
		ivTabScan = (ImageView) rootView.findViewById(R.id.ivTabScan);
        // ivTabScan and, further down, tab_scan look up the same id, so this white filter is later
        // replaced by tabNotSelectedColor.
        ivTabScan.setColorFilter(getResources().getColor(R.color.white));
		
		txtAlertCount = (TextView) rootView.findViewById(R.id.txtAlertCount);
		// GONE hides the alert count and frees its space.
		txtAlertCount.setVisibility(View.GONE);
		
		tabSelectedColor = getResources().getColor(R.color.tab_selected_color);
        tabNotSelectedColor = getResources().getColor(R.color.brown_color);
        
        tab_home  = (ImageView) rootView.findViewById(R.id.ivTabHome);
        tab_home.setImageResource(R.drawable.home);
        tab_home.setColorFilter(tabNotSelectedColor);

        tab_myflight  = (ImageView) rootView.findViewById(R.id.ivTabMyFlight);
        tab_myflight.setImageResource(R.drawable.guide);
        tab_myflight.setColorFilter(tabNotSelectedColor);

        tab_scan  = (ImageView) rootView.findViewById(R.id.ivTabScan);
        tab_scan.setImageResource(R.drawable.explore);
        tab_scan.setColorFilter(tabNotSelectedColor);

        tab_alerts  = (ImageView) rootView.findViewById(R.id.ivTabAlerts);
        tab_alerts.setImageResource(R.drawable.alerts);
        tab_alerts.setColorFilter(tabNotSelectedColor);
        
        // This later setColorFilter replaces the unselected tint set above, so home ends up in
        // tabSelectedColor.
        tab_home.setColorFilter(tabSelectedColor);
        
		return rootView;
	}

}
