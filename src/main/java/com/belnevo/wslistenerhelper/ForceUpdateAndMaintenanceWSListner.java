/*
 * Handles web-service replies about device registration, app version and maintenance, and turns
 * their JSON into dialogs or stored preferences for the held activity. A version reply is saved
 * and compared with the installed version code. When the server is newer, an update dialog may be
 * shown. Otherwise the cache is cleared and two maintenance requests are sent with this listener
 * as the callback. Their replies either show a non-cancelable maintenance dialog, dismiss it, or
 * save flight-maintenance state. Every dialog goes through the one maintenanceDialog field, so
 * showing a new dialog first dismisses a visible one.
 */
package com.belnevo.wslistenerhelper;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.method.ScrollingMovementMethod;
import android.text.style.ClickableSpan;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.belnevo.R;
import com.belnevo.helpers.Constant;
import com.belnevo.helpers.FlurryHelper;
import com.belnevo.helpers.Helpers;
import com.belnevo.helpers.LatoFont;
import com.belnevo.helpers.LocalizationHelper;
import com.belnevo.helpers.Prefs;
import com.belnevo.wshelper.WSHelper;
import com.belnevo.wshelper.WSListener;

import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

public class ForceUpdateAndMaintenanceWSListner extends WSListener {
	
	/**
	 * Last listener built, whether by the constructor or by getInstance; getInstance reuses it
	 * only while its activity is the very same object.
	 */
	private static ForceUpdateAndMaintenanceWSListner instance;
	
	/**
	 * Later calls with the same activity ignore the other arguments and return the stored
	 * instance. Direct construction replaces the stored instance.
	 */
	public static ForceUpdateAndMaintenanceWSListner getInstance(Activity activity, WSHelper helper, Dialog maintenanceDialog) {
		
		// This is an identity comparison, so a recreated activity, even of the same class, gets a
		// fresh listener.
		if (instance == null || instance.activity != activity) {
			instance = new ForceUpdateAndMaintenanceWSListner(activity, helper, maintenanceDialog);
		} 
		
		return instance;
	}
	
	
	private WSHelper helper;
	private LocalizationHelper local;
	private Activity activity; 
	/**
	 * Starts as the dialog passed in and is then replaced by each dialog this listener shows, so
	 * later callbacks can dismiss whichever one is current.
	 */
	private Dialog maintenanceDialog;
	
	public ForceUpdateAndMaintenanceWSListner(Activity activity, WSHelper helper, Dialog maintenanceDialog) {
		super(activity); 
		
		instance = this;
		this.helper = helper;
		this.activity = activity;
		this.maintenanceDialog = maintenanceDialog;
		
		// checkAppVersion uses this to choose the locale-specific JSON keys for the update texts.
		this.local = new LocalizationHelper(activity);
	}
	
		@Override
		public void onDeviceRegistered(String result) { 
			super.onDeviceRegistered(result);
			
			// CALL NEXT WS
			helper = new WSHelper("WS_GET_SETTING_NOTIFICATION");
			// This listener is passed as the callback, and the language sent is the stored LOCAL
			// preference, which defaults to en.
			helper.getSettingNotification(this,"belnevo-android", Constant.deviceid,
					Prefs.getPrefs().getString("LOCAL", "en"));
		}
		
		
		@Override
		public void onAppVersions(String result) {
			super.onAppVersions(result);
			
			Timber.d("OnAppVersions result = " + result);
			// A null reply is neither stored nor checked, so no dialog or maintenance request
			// follows from it.
			if (result != null) {
				// The raw reply is saved before it is parsed, so it is kept even when
				// checkAppVersion hits a JSON error.
				Prefs.setForceUpdateVersion(result);

				//CALL CHECK_APP_VERSION
				checkAppVersion(result);
			}
		}

		@Override
		public void onGetMaintenanceMsg(String result) {
			super.onGetMaintenanceMsg(result);

			try {
				JSONObject objResult = new JSONObject(result);

				// Only the status string 1 shows the dialog, and any other value closes one that
				// is showing; a missing status key or bad JSON reaches the catch and leaves the
				// dialog as it is.
				if (objResult.getString("status").equals("1")) {
					showMaintenanceMessage2(result);
				} else {
					if (maintenanceDialog != null && maintenanceDialog.isShowing()) {
						maintenanceDialog.dismiss();
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

	@Override
	public void onGetMaintenanceMsgFlight(String result) {
		super.onGetMaintenanceMsgFlight(result);

		try {
			Timber.d("flight msg >> " + result);

			JSONObject objResult = new JSONObject(result);
			// Status is read as an integer first, so a missing or non-numeric status throws before
			// either preference is written.
			int status = objResult.getInt("status");
			Prefs.setFlightMaintenanceStatus(status);
			Prefs.setFlightMaintenanceMsg(result);

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}


	/**
	 * Expects JSON with an integer android_version and optional localized title, body and button
	 * texts.
	 */
	public void checkAppVersion(String result) {

		try {

			JSONObject objResult = new JSONObject(result);

			int server_version = objResult.getInt("android_version");
			PackageManager manager = activity.getPackageManager();
			int current_version;
			try {
				current_version = manager.getPackageInfo(activity.getPackageName(), 0).versionCode;
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
				// An unreadable installed version counts as 0, so any positive server version is
				// treated as newer.
				current_version = 0;
			}

			String title_update = "";
			String body_update = "";
			String button_dismiss = "";
			String button_proceed = "";
			// The texts are read in order, and the first missing key skips the rest, which stay
			// empty. For example, with no localized body key the title is kept, but the body and
			// both buttons stay empty, so the update does not count as mandatory.
			try {
				title_update = objResult.getString(local.getKeyLocalized("title"));
				body_update = objResult.getString(local.getKeyLocalized("body"));
				button_dismiss = objResult.getString(local.getKeyLocalized("button_dismiss"));
				button_proceed = objResult.getString(local.getKeyLocalized("button_proceed"));

			} catch (Exception e) {
				e.printStackTrace();
			}

			Timber.d("OnAppVersions server_version = " + server_version + ", current_version = " + current_version);

			// With no stored prompt time, the dialog is shown at once. Otherwise a mandatory
			// update is always shown, and an optional one is shown only after 30 days or for a
			// server version above the one saved when a button was last pressed. Example: saved
			// version 40, server 41, answered yesterday, shows the dialog; server 40 does not.
			if (server_version > current_version) {

				if (Prefs.getUpdatePromptShownTime().equals("")) {
					showUpdateDialog(server_version, title_update, body_update, button_dismiss, button_proceed);
				} else {

					if (isMandatoryUpdate(button_dismiss, button_proceed)) {
						showUpdateDialog(server_version, title_update, body_update, button_dismiss, button_proceed);
					} else if (is30days() || isNewUpdate(server_version)) {
						if(!isMandatoryUpdate(button_dismiss, button_proceed)) { // safe check
							showUpdateDialog(server_version, title_update, body_update, button_dismiss, button_proceed);
						}
					}
				}
			} else {

				// The installed version is current here, so the maintenance checks run instead.
				// Each request gets its own helper, and both report back to this listener.
				WSHelper.clearCache();
				helper = new WSHelper("TESTFLIGHTMAINTENANCE");
				helper.getMaintenanceMsgForFlight(this);

				helper = new WSHelper("getMaintenance");
				helper.setWsGetMaintenanceMsg(this);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Compares whole minutes since the stored epoch-millisecond time with 43200, which is 30 ×
	 * 1440 minutes, or 30 days; exactly 43200 minutes still returns false.
	 */
	private boolean is30days() {
		String updatePromptShownTime = Prefs.getUpdatePromptShownTime();
		long timeDiff = System.currentTimeMillis() - Long.parseLong(updatePromptShownTime);
		long minutes = TimeUnit.MILLISECONDS.toMinutes(timeDiff);
		return minutes > 43200L;
	}

	private boolean isMandatoryUpdate(String button_dismiss, String button_proceed) {
		// Mandatory means the server sent a proceed label but no dismiss label, leaving no button
		// that skips the update.
		return button_dismiss.isEmpty() && !button_proceed.isEmpty();
	}

	private boolean isNewUpdate(int server_version) {
		int savedServerVersion = Prefs.getSavedServerVersion();
		// True only for a version strictly above the one saved by the last button press.
		return server_version > savedServerVersion;
	}

	private void showUpdateDialog(final int server_version, String title_update, String body_update, String button_dismiss, String button_proceed) {
		// Dismisses an earlier visible dialog so it does not stay under the new one; the field
		// then points at the new dialog, which the click handlers close.
		if (maintenanceDialog != null && maintenanceDialog.isShowing()) {
			maintenanceDialog.dismiss();
			maintenanceDialog = null;
		}

		maintenanceDialog = new Dialog(activity);
		maintenanceDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		LayoutInflater layoutInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = layoutInflater.inflate(R.layout.forced_update_notification, null, false);

		TextView txtBody = (TextView) view.findViewById(R.id.txtBody);
		TextView txtTitle = (TextView) view.findViewById(R.id.txtTitle);
		Linkify.addLinks(txtBody,Linkify.WEB_URLS);
		txtBody.setMovementMethod(new ScrollingMovementMethod());

		// An empty server text hides its view instead of leaving blank space.
		if (title_update.isEmpty()) {
			txtTitle.setVisibility(View.GONE);
		} else {
			txtTitle.setText(title_update);
		}

		if (body_update.isEmpty()) {
			txtBody.setVisibility(View.GONE);
		} else {
			txtBody.setText(body_update);
		}

		final Button btnProceed = (Button) view.findViewById(R.id.btnProceed);
		final Button btnDismiss = (Button) view.findViewById(R.id.btnDismiss);
		final View dividerView  = view.findViewById(R.id.dividerView);

		// The shared divider is hidden when either button is hidden.
		if (button_dismiss.isEmpty()) {
			btnDismiss.setVisibility(View.GONE);
			dividerView.setVisibility(View.GONE);
		} else {
			btnDismiss.setText(button_dismiss);
			btnDismiss.setTypeface(Typeface.createFromAsset(activity.getAssets(),
					LatoFont.getLatoBold()));
			btnDismiss.setAllCaps(false);
		}

		if (button_proceed.isEmpty()) {
			btnProceed.setVisibility(View.GONE);
			dividerView.setVisibility(View.GONE);
		} else {
			btnProceed.setText(button_proceed);
			btnProceed.setAllCaps(false);
			btnProceed.setTypeface(Typeface.createFromAsset(activity.getAssets(),
					LatoFont.getLatoBold()));
		}

		// Both buttons save the current time and the server version, which is30days and
		// isNewUpdate compare against later; proceed also opens the store listing.
		btnProceed.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				maintenanceDialog.dismiss();

				FlurryHelper.sendFlurryEvent("Forced_Update_Proceed_Button_Clicked",null);

				//Save the current time here
				Prefs.setUpdatePromptShownTime(String.valueOf(System.currentTimeMillis()));
				Prefs.setSavedServerVersion(server_version);

				try {
					activity.getPackageName();
					try {
						// The market URI is tried first. If no activity handles it, the web store
						// page is opened, and if that also finds no handler, the outer catch shows
						// a toast.
						activity.startActivity(new Intent(Intent.ACTION_VIEW,
								Uri.parse("market://details?id=com.galterio.cagapp")));
					} catch (ActivityNotFoundException anfe) {
						activity.startActivity(new Intent(
								Intent.ACTION_VIEW,
								Uri.parse("https://play.google.com/store/apps/details?id=com.galterio.cagapp")));
					}
				} catch (ActivityNotFoundException exp) {
					Toast.makeText(
							activity,
							"No application can handle this request. Please install a webbrowser",
							Toast.LENGTH_LONG).show();
					exp.printStackTrace();
				}

			}
		});

		// Dismiss saves the same time and version as proceed, so an optional prompt stays away
		// until 30 days pass or a higher version arrives.
		btnDismiss.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				maintenanceDialog.dismiss();

				FlurryHelper.sendFlurryEvent("Forced_Update_Dismiss_Button_Clicked",null);

				//Save the current time here
				Prefs.setUpdatePromptShownTime(String.valueOf(System.currentTimeMillis()));
				Prefs.setSavedServerVersion(server_version);


			}
		});

		maintenanceDialog.setContentView(view);
		// Back cannot close the dialog unless both buttons are hidden. With a mandatory update
		// only the proceed button remains, so the dialog stays until it is pressed.
		maintenanceDialog.setCancelable(button_dismiss.isEmpty() && button_proceed.isEmpty());
		maintenanceDialog.show();
	}
		
	
		@Override
		public void onWSError(String type, String errorDescription) {
			// Errors go only to the base class, and no dialog changes here.
			super.onWSError(type, errorDescription);
		}
		
	
		/**
		 * Reads title, title_zh, msg, msg_zh and an optional tel in that order; a missing key
		 * stops the reading there, and the fields not yet read keep their defaults.
		 */
		private void showMaintenanceMessage2(String message) { 

			String _title = "";
			String _body = "";
			String _tel = "222222";
			String _title_zh = "";
			String _body_zh = "";
			
			try {
				JSONObject json = new JSONObject(message.toString());
				_title = json.getString("title");
				_title_zh = json.getString("title_zh");
				_body = json.getString("msg");
				_body_zh = json.getString("msg_zh");
				if (json.has("tel")) {
					_tel = "" + json.getString("tel");
				}
				 
			}	 catch (JSONException e) {
				e.printStackTrace();
			}  
			
			if (maintenanceDialog != null && maintenanceDialog.isShowing()) {
				maintenanceDialog.dismiss();
				maintenanceDialog = null;
			}

			maintenanceDialog = new Dialog(activity);
			maintenanceDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

			LayoutInflater layoutInflater = (LayoutInflater) activity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			@SuppressLint("InflateParams") View view = layoutInflater.inflate(R.layout.maintenancedialog, null, false);

			TextView txtBody = (TextView) view.findViewById(R.id.txtMaintenancemsg);
			TextView txtTitle = (TextView) view.findViewById(R.id.txtTitle);

			String currentLang = Prefs.getPrefs().getString("LOCAL", "en");
			// Only English renders the body as HTML; every other language gets the _zh texts as
			// plain text.
			if (currentLang.equalsIgnoreCase("en")) {
				txtBody.setText(Html.fromHtml(_body));
				txtTitle.setText(_title);
			} else {
				txtBody.setText(_body_zh);
				txtTitle.setText(_title_zh);
			}

			// Copies the displayed text so that a span can be placed over the phone number.
			SpannableString spannable = new SpannableString(txtBody.getText());
			
			final String tmp_phoneNo= _tel;
			ClickableSpan clickableSpan = new ClickableSpan() {
				@Override
				public void onClick(View widget) {
					Helpers.callTo(activity, "tel:" + tmp_phoneNo);
				}
			};

			// the phone number ends at the returned position
			int end = Helpers.isInString(_tel, spannable.toString());
			int start = end - _tel.length();
			// The number becomes tappable only when it is found, and a tap dials it with a tel:
			// prefix. Example: for a six-character number whose returned end is 20, the span
			// covers 14 to 20.
			if(end != -1){
				spannable.setSpan(clickableSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}

			txtBody.setText(spannable);
			Linkify.addLinks(txtBody,Linkify.WEB_URLS);
			// LinkMovementMethod is what makes the phone span and the web links respond to taps.
			txtBody.setMovementMethod(LinkMovementMethod.getInstance());
			
			maintenanceDialog.setContentView(view);
			// Back cannot close this dialog. It goes away only when a later maintenance reply has
			// a status other than 1, or when another dialog replaces it.
			maintenanceDialog.setCancelable(false);
			maintenanceDialog.show();
		}
		
}
