/*
 * Shows one highlight from the fragment's arguments and lets the user open its link or share it.
 * onCreateView initialises the Facebook SDK, wires the share button, reads the arguments into
 * fields and builds a Highlight model. It then calls addWidgets, which fills the views and loads
 * the image through the ImageLoader singleton. The share button sends text, plus the image view's
 * drawing cache, through SocialShareHelper and records an analytics action. The private listeners
 * and helpers below share that same drawing cache, either through a Facebook ShareDialog or
 * through an ACTION_SEND intent after the image is written to external storage.
 */
package com.evveria.fragments;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.adobe.mobile.Analytics;
import com.galterio.cagapp.R;
import com.facebook.FacebookSdk;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.evveria.activities.Main;
import com.evveria.helpers.Helpers;
import com.evveria.helpers.HighlightDataHandler;
import com.evveria.helpers.LocalizationHelper;
import com.evveria.helpers.SocialShareHelper;
import com.evveria.model.Highlight;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

public class HighlightDetailFragment extends RootFragment{

	ImageLoader imageLoader;
	TextView lbltitle,lbldescription,moreInfo,top_bar;
	ImageView lblimg_view;
	String id,s_title,s_title_zh,s_description,s_description_zh,s_img,url,linktoShare,linktoShare_zh,url_zh,start_date,end_date,order,nametoShare;
	HighlightDataHandler handler;
	Highlight highlight;
	ImageView imgHighlightHeader;
	/**
	 * Set once in onCreateView from LocalizationHelper.isEnglish(); false selects the Chinese
	 * title, description and URL.
	 */
	private boolean lang;
	ImageView btnShare;
	private SharedPreferences pref;
	SocialShareHelper socialShareHelper; 
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		FacebookSdk.sdkInitialize(getActivity());
		View view=inflater.inflate(R.layout.fragment_highlight_detail, container, false);
		socialShareHelper = new SocialShareHelper(getActivity());
		imgHighlightHeader = (ImageView)view.findViewById(R.id.imgHighlightHeader);
		
		// isTablet is not declared in this class, so it comes from RootFragment.
		if(isTablet){
			imgHighlightHeader.setVisibility(View.GONE);
	}
		
		btnShare = (ImageView)view.findViewById(R.id.btnShare);
        
        btnShare.setOnClickListener(new View.OnClickListener() {  
            public void onClick(View v) {  
            	  // Returning early when a dialog is already up means a second tap opens no second
            	  // dialog and records no second analytics event.
            	  if(socialShareHelper.isDialogshowing())
      				return;
                
                String granularityTxt,textStr;
                granularityTxt="Check out - "+nametoShare
      				  +" at Changi Airport!";
                
			    if(LocalizationHelper.isEnglish()){
			    	 textStr="Check out "+ nametoShare +" at @Changi Airport: \n\n "+getString(R.string.Find_out_more)+": ";
			    	 // The link is appended only when it is non-null and is not the literal text
			    	 // "null", so "Find out more: " can end the message with nothing after it.
			    	 if(!"null".equals(linktoShare)&&linktoShare!=null){
			    		 
			    		 textStr=textStr+linktoShare;  
			    		 } 
			    }else{
			    	 textStr="Check out "+ nametoShare +" at @Changi Airport: \n\n "+getString(R.string.Find_out_more)+": ";
			    	 if(!"null".equals(linktoShare)&&linktoShare!=null){
			    		 textStr=textStr+linktoShare;  
			    		 } 
			    }
               
                // Caching must be on for getDrawingCache to return a bitmap of what the image view
                // currently renders.
                lblimg_view.setDrawingCacheEnabled(true);
                if(!socialShareHelper.isDialogshowing())
                socialShareHelper.ShareTextOnlyPromo(textStr, linktoShare, lblimg_view.getDrawingCache(), nametoShare, "Share_WhatisNew_Promo","");
              
           	 // The share is reported with the shared name in both evar20 and prop20 under event6.
           	 HashMap<String, Object> contextData = new HashMap<String, Object>();
				contextData.put("s.evar20", nametoShare);
				contextData.put("s.prop20", nametoShare);
				Analytics.trackAction("s.event6", contextData);
            }  
        });    
       
		pref = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
		lang = LocalizationHelper.isEnglish();

		Bundle b = getArguments();
		// This replaces the helper created above; the button listener reads the field only when
		// clicked, so it uses this instance.
		socialShareHelper = new SocialShareHelper(getActivity());
		if(b!=null){
			id =b.getString("highlight_id");
			s_title =b.getString("title");
			// The shared name is always the English title, even when the Chinese one is displayed.
			nametoShare=s_title;
			s_title_zh =b.getString("title_zh");
			s_description =b.getString("desc");
			s_description_zh =b.getString("desc_zh");
			// The image key passes through local.getKeyLocalized, unlike the other keys, which are
			// read as fixed strings.
			s_img =b.getString(local.getKeyLocalized("image"));
			url =b.getString("url");
			linktoShare =b.getString("link");
			linktoShare_zh =b.getString("link_zh");
			url_zh =b.getString("url_zh");
			start_date =b.getString("start_date");
			end_date =b.getString("end_date");
			order =b.getString("order");
			// highlight_id must parse as a decimal int; a missing or non-numeric value makes
			// parseInt throw NumberFormatException.
			int integerId = Integer.parseInt(id); 
			highlight = new Highlight(integerId, s_title, s_description, start_date, end_date, s_img, url, order);
		}
		// addWidgets reads the argument fields, so it must run after they are filled in.
		addWidgets(view);
		return view;
	}

	private void addWidgets(View view) {
		imageLoader = ImageLoader.getInstance();
		lbltitle = (TextView)view.findViewById(R.id.lblHilightName);
		lbldescription = (TextView)view.findViewById(R.id.lblDes);
		moreInfo =(TextView)view.findViewById(R.id.lblMoreInfo);
		top_bar =(TextView)view.findViewById(R.id.lblTopbar);
		top_bar.setText(R.string.What_New);
		moreInfo.setOnClickListener(new OnViewClicked());
		lblimg_view = (ImageView)view.findViewById(R.id.imgDetail);
		// A description stored as the text "null", in any letter case, is shown as an empty label.
		if(lang == false){
			lbltitle.setText(s_title_zh);
			if(s_description_zh.equalsIgnoreCase("null")){
				lbldescription.setText("");
			}else{
				lbldescription.setText(s_description_zh);
			}
		}else{
			lbltitle.setText(s_title);
			if(s_description.equalsIgnoreCase("null")){
				lbldescription.setText("");
			}else{
			lbldescription.setText(s_description);
			}
		}
		// The image loads into lblimg_view, the same view whose drawing cache every share path
		// sends.
		imageLoader.displayImage(s_img, lblimg_view);
	}


	private class OnViewClicked implements View.OnClickListener {


		@Override
		public void onClick(View v) {
			// Without a connection the helper shows its alert and the click does nothing further.
			if(!Helpers.checkConnectionAndShowAlert(getActivity()))
				return;
			else {
				try{ 
					Intent intent = null;
					if(!lang ){
						intent = new Intent(Intent.ACTION_VIEW,Uri.parse(url_zh));
					}else{
						intent = 
								new Intent(Intent.ACTION_VIEW,
										Uri.parse(url));
					}
					// The flag is cleared before leaving for the browser and set back to true only
					// when no activity can take the intent.
					Main.SHOW_BLACK_SCREEN=false;
					startActivity(intent);
					HashMap<String, Object> contextData = new HashMap<String, Object>();
				
					// The English url is logged even when the Chinese url_zh was opened.
					contextData.put("s.evar30", url);
					contextData.put("s.prop30", url);
					Analytics.trackAction("s.event16", contextData);
				}catch(ActivityNotFoundException e){
					Main.SHOW_BLACK_SCREEN=true;
					// The literal 1 is the value of Toast.LENGTH_LONG.
					Toast.makeText(getActivity(), "No application can handle this request."
							+ " Please install a webbrowser", 1).show();
					e.printStackTrace();
				}
			}
		}
	}

	private class OnLikeClicked implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			Log.e("Highlight id", highlight.getId()+"id");
			// Toggles the stored state: a highlight already in the database is removed, otherwise
			// it is added.
			if (handler.isInDataBase(highlight.getId())) {
				handler.removeHighlight(highlight.getId());
			}
			else {
				handler.addHighlight(highlight);
			}
		}
	}

	private class OnShareClicked implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Only renders the cache; no share is started here.
			lblimg_view.buildDrawingCache();
		}
	}


	/**
	 * Returns the activities that accept an image through ACTION_SEND with the default category,
	 * for use as share targets.
	 */
	private List<ResolveInfo> getActivities() {
		Intent intent  = new Intent(Intent.ACTION_SEND);
		intent.setType("image/*");
		
		List<ResolveInfo> resInfo = getActivity().getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
		
		String packageName = getActivity().getPackageName();
		
		// leave out this app's own share targets
		for (Iterator<ResolveInfo> it = resInfo.iterator(); it.hasNext();) {
			ResolveInfo info = it.next();
			
			if (info.activityInfo.packageName.equals(packageName)) {
				// Removing through the iterator lets the list shrink during the loop without a
				// ConcurrentModificationException.
				it.remove();
			}
		}
		
		return resInfo;
	}

	private void shareonFacebook(){
		lblimg_view.getDrawingCache();
		// The view's drawing cache becomes the photo bitmap; the caption, place and ref values are
		// fixed literals.
		Bitmap image = lblimg_view.getDrawingCache();
		
		SharePhoto photo = new SharePhoto.Builder()
	    .setBitmap(image)
	    .setCaption("@100000000000")
	    .build();
		
		SharePhotoContent content = new SharePhotoContent.Builder()
	    .setPlaceId("100000000000")
	    .setRef("@100000000000")
	    .addPhoto(photo)
	    .build();
		
		new ShareDialog(getActivity()).show(content);
	}

	
	/**
	 * The intent is aimed at the component of the given ResolveInfo, and it is still wrapped in a
	 * chooser titled "Share Deal".
	 */
	private void shareImageandText( ResolveInfo info) {
		  Intent intent = new Intent();
		  lblimg_view.buildDrawingCache();
		  Bitmap bitmap = lblimg_view.getDrawingCache();
		  
		  // The saved file and this URI must name the same path: <external
		  // storage>/evveRia/share_img.jpg.
		  SaveImage(bitmap);
		  String path =Environment.getExternalStorageDirectory().toString()
	                + "/evveRia/";
		  Uri uri = Uri.parse("file:///"+path+"share_img.jpg");
		  
		  intent.setAction(Intent.ACTION_SEND);
		  intent.setType("image/*");
		  intent.setComponent(new ComponentName(info.activityInfo.packageName, info.activityInfo.name));
		  intent.putExtra(Intent.EXTRA_SUBJECT, "Test Mail");
		  // The body text is the description exactly as displayed, so it follows the chosen
		  // language.
		  intent.putExtra(Intent.EXTRA_TEXT, lbldescription.getText().toString());
		  intent.putExtra(Intent.EXTRA_TITLE, "EvveRia");
		  intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, "ShortCut");
		  intent.putExtra(Intent.EXTRA_STREAM, uri);
		  intent.putExtra(Intent.EXTRA_HTML_TEXT, "Html");
		  startActivity(Intent.createChooser(intent, "Share Deal"));
		  
		}
	/**
	 * Writes the bitmap as a JPEG at quality 90 to the fixed file evveRia/share_img.jpg, so each
	 * share overwrites the previous one. mkdirs creates the folder on the first save. Any
	 * exception is printed and swallowed, so shareImageandText goes on to attach the URI whether
	 * or not the write succeeded.
	 */
	private void SaveImage(Bitmap finalBitmap) {
		  
		  String root = Environment.getExternalStorageDirectory().toString();
		       File myDir = new File(root + "/evveRia");
		       myDir.mkdirs();
		       Random generator = new Random();
		       int n = 10000;
		       n = generator.nextInt(n);
		       String fname = "share_img.jpg";
		       File file = new File (myDir, fname);
		       if (file.exists ()) file.delete (); 
		       try {
		              FileOutputStream out = new FileOutputStream(file);
		              finalBitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		              // The stream is flushed and closed only on success; if compress throws, the
		              // catch below is reached without closing it.
		              out.flush();
		              out.close();

		       } catch (Exception e) {
		              e.printStackTrace();
		       }
		    }	
}
