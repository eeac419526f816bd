package com.evveria.helpers;

import com.belnevo.helpers.FlurryHelper;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.CalendarContract;
import android.support.v4.app.FragmentActivity;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.galterio.cagapp.R;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;
import com.evveria.activities.Main;
import com.evveria.adapter.ShareAdapter;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.TimeZone;

/**
 * Builds a custom chooser grid from ACTION_SEND targets and routes each tap by the target's label.
 * Images to share are staged as JPEG files under <external storage>/evveRia.
 */
public class SocialShareHelper {
	/**
	 * Activity that supplies the PackageManager, resources, window and startActivity for every
	 * share; set once in the constructor.
	 */
	private FragmentActivity fActivity;
	/**
	 * Most recent picker; each show method replaces it, and the click listeners dismiss it after
	 * starting a share. Null until a picker is first shown.
	 */
	private Dialog dialog;
	/**
	 * Supplies localized share templates for the general text-only shares; the templates mark the
	 * item name with %@.
	 */
	private LocalizationHelper locale;

	/**
	 * The activity must be non-null, because its application context is read at once to build the
	 * localization helper.
	 */
	public SocialShareHelper(FragmentActivity activity) {
		fActivity = activity;

		locale = new LocalizationHelper(this.fActivity.getApplicationContext());
	}

	/**
	 * Captures the activity's whole window, decor included, into <external
	 * storage>/evveRia/<imageName>.jpg at JPEG quality 100. On any Throwable it prints the trace
	 * and deletes that path, so a partly written file does not remain for imageExists to find.
	 */
	private void takeScreenshot(String imageName) {
		Date now = new Date();
		DateFormat.format("yyyy-MM-dd_hh:mm:ss", now);

		try {
			// image naming and path to include sd card appending name you
			// choose for file
			String mPath = Environment.getExternalStorageDirectory().toString()
					+ "/evveRia/" + imageName + ".jpg";

			// create bitmap screen capture
			View v1 = fActivity.getWindow().getDecorView().getRootView();
			v1.setDrawingCacheEnabled(true);
			Bitmap bitmap = Bitmap.createBitmap(v1.getDrawingCache());
			v1.setDrawingCacheEnabled(false);

			File imageFile = new File(mPath);
			// mkdirs creates /evveRia when it is missing; when it already exists the call returns
			// false and the write still goes ahead.
			imageFile.getParentFile().mkdirs();

			FileOutputStream outputStream = new FileOutputStream(imageFile);
			int quality = 100;
			bitmap.compress(Bitmap.CompressFormat.JPEG, quality, outputStream);
			outputStream.flush();
			outputStream.close();

		} catch (Throwable e) {
			// Several errors may come out with file handling
			e.printStackTrace();
			new File(Environment.getExternalStorageDirectory().toString()
					+ "/evveRia/" + imageName + ".jpg").delete();
		}
	}

	// Dialog handling
	private void showShareDialog(final String imageName, final String text) {
		// Grid cells are added in the order of list, so a tapped position indexes list directly;
		// the adapter and the click listener depend on both keeping that same order.
		final List<ResolveInfo> list = getActivities();
		List<ShareIcon> iconList = new ArrayList<ShareIcon>();
		final PackageManager pm = fActivity.getPackageManager();

		// Extract icon from application
		for (int i = 0; i < list.size(); i++) {
			ResolveInfo resolveInfo = list.get(i);

			// The label is the user-visible app name that the click handler later compares, so it
			// is loaded here for the cell and loaded again on tap.
			CharSequence label = resolveInfo.loadLabel(pm);
			Drawable drawable = resolveInfo.loadIcon(pm);

			iconList.add(new ShareIcon(label.toString(), drawable));
		}

		new ShareIcon("Calendar", fActivity.getResources().getDrawable(
				R.drawable.btn_ios_calendar));

		// show the dialog box
		dialog = new Dialog(fActivity, R.style.DialogSlideAnim);
		dialog.setTitle("Select Applications");
		dialog.setContentView(R.layout.share_dialog);

		dialog.getWindow().setTitleColor(Color.parseColor("#644a71"));

		dialog.show();
		// The grid comes from the share_dialog layout set above; it is looked up after show and
		// then given an adapter over iconList.
		GridView gridview = (GridView) dialog
				.findViewById(R.id.gridView_dialog);

		ShareAdapter shareA = new ShareAdapter(fActivity, -1, -1, iconList);
		gridview.setAdapter(shareA);
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				// A target labelled exactly Facebook, case ignored, gets only the text through
				// shareonFacebookWithLink; every other target is handed the staged file
				// <imageName>.jpg through shareImageandText.
				if (list.get(position).loadLabel(fActivity.getPackageManager())
						.toString().equalsIgnoreCase("Facebook")) {
					shareonFacebookWithLink(list.get(position), text);
				} else {
					ResolveInfo res = list.get(position);
					shareImageandText(res, imageName, text);
				}

				dialog.dismiss();
			}

		});
	}

	/**
	 * Flight picker: the same share targets plus a Calendar cell appended last. The click handler
	 * treats index iconList.size() - 1, which equals list.size(), as Calendar, so every lower
	 * position still maps into list. For example, with 4 share apps positions 0 to 3 are apps and
	 * position 4 is Calendar.
	 */
	private void showShareDialogFlight(final String imageName,
			final String flow, final String text, final String title,
			final String tweetShareText, final String flightTime) {
		final List<ResolveInfo> list = getActivities();
		final List<ShareIcon> iconList = new ArrayList<ShareIcon>();
		final PackageManager pm = fActivity.getPackageManager();

		// Extract icon from application
		for (int i = 0; i < list.size(); i++) {
			ResolveInfo resolveInfo = list.get(i);

			CharSequence label = resolveInfo.loadLabel(pm);
			Drawable drawable = resolveInfo.loadIcon(pm);

			iconList.add(new ShareIcon(label.toString(), drawable));
		}

		ShareIcon calendarShare = new ShareIcon("Calendar", fActivity
				.getResources().getDrawable(R.drawable.btn_ios_calendar));
		iconList.add(calendarShare);

		// show the dialog box
		dialog = new Dialog(fActivity, R.style.DialogSlideAnim);
		dialog.setTitle("Select Applications");
		dialog.setContentView(R.layout.share_dialog);
		dialog.getWindow().setTitleColor(Color.parseColor("#644a71"));

		Main.SHOW_BLACK_SCREEN = false;

		dialog.show();
		GridView gridview = (GridView) dialog
				.findViewById(R.id.gridView_dialog);

		ShareAdapter shareA = new ShareAdapter(fActivity, -1, -1, iconList);
		gridview.setAdapter(shareA);
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				// Check if with Calendar icon
				if (position == iconList.size() - 1) {
					// Calendar intents
					Intent intent = new Intent(Intent.ACTION_INSERT);
					// ACTION_INSERT with the event item type opens the calendar's new-event
					// screen, prefilled from the extras that follow.
					intent.setType("vnd.android.cursor.item/event");
					intent.putExtra(
							CalendarContract.Events.TITLE,
							fActivity
									.getString(com.fenrelio.sdk.R.string.app_name));
					intent.putExtra(CalendarContract.Events.EVENT_LOCATION,
							"Changi Airport");
					intent.putExtra("title", title);
					// The flight's time is airport time (GMT+8), "yyyy-MM-dd HH:mm"; the event
					// starts then, in milliseconds.
					SimpleDateFormat airportTime = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ENGLISH);
					// For example, a flightTime whose clock part reads 14:30 is read as GMT+8 and
					// maps to the instant 06:30 UTC; the extra holds that instant in epoch
					// milliseconds.
					airportTime.setTimeZone(TimeZone.getTimeZone("GMT+8"));
					// A flightTime that is null or does not fit the pattern throws inside this
					// try, so the begin time is simply left out and the insert screen still opens.
					try {
						intent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, airportTime.parse(flightTime).getTime());
					} catch (Exception e) {
						e.printStackTrace();
					}

					// Add reminder
					intent.putExtra(CalendarContract.ACTION_EVENT_REMINDER, 60000);

					// Add reminder
					intent.putExtra(CalendarContract.ACTION_EVENT_REMINDER, 720000);

					fActivity.startActivity(intent);
				}

				else {
					// Routing for share apps, in order: a label containing Facebook gets the image
					// flight.jpg; gmail or E-mail, case ignored, gets text only; a label
					// containing Tweet gets tweetShareText; anything else gets text only. contains
					// is case-sensitive here, unlike the equalsIgnoreCase checks.
					if (list.get(position)
							.loadLabel(fActivity.getPackageManager()).toString()
							.contains("Facebook")) {
						ResolveInfo res = list.get(position);
						shareImageandText(res, "flight", text);
					} else if (list.get(position).loadLabel(fActivity.getPackageManager()).toString().equalsIgnoreCase("gmail") 
							|| list.get(position).loadLabel(fActivity.getPackageManager()).toString().equalsIgnoreCase("E-mail")) {
						// replace swaps every occurrence of the My_Itinerary string for the
						// yourflightitineraryasfollow string; when it does not occur, the text is
						// sent unchanged.
						String mStrShareText = text.replace(fActivity.getString(R.string.My_Itinerary), fActivity.getString(R.string.yourflightitineraryasfollow));
						shareTextOnly(list.get(position), mStrShareText);
					} else if (list.get(position)
							.loadLabel(fActivity.getPackageManager()).toString()
							.contains("Tweet")) {
						shareFlightTwitter(list.get(position), "flight", tweetShareText, flow);
					} else {
						ResolveInfo res = list.get(position);
						shareTextOnly(res, text);
					}

				}

				dialog.dismiss();
			}

		});
	}

	/**
	 * Text-only picker: Facebook, matched exactly with case ignored, receives only link; Tweet
	 * receives tweetShareText, a newline and link; every other target receives text. After any tap
	 * the choice is reported through FlurryHelper.sendFlurryShareEvent with the screen, app label
	 * and item names.
	 */
	private void showShareDialogTextOnly(final String text, final String link,
			final String screenName, final String itemName, final String tweetShareText) {
		final List<ResolveInfo> list = getActivities();
		List<ShareIcon> iconList = new ArrayList<ShareIcon>();
		final PackageManager pm = fActivity.getPackageManager();

		// Extract icon from application
		for (int i = 0; i < list.size(); i++) {
			ResolveInfo resolveInfo = list.get(i);

			CharSequence label = resolveInfo.loadLabel(pm);
			Drawable drawable = resolveInfo.loadIcon(pm);

			iconList.add(new ShareIcon(label.toString(), drawable));
		}

		ShareIcon calendarShare = new ShareIcon("Calendar", fActivity
				.getResources().getDrawable(R.drawable.btn_ios_calendar));

		// show the dialog
		dialog = new Dialog(fActivity, R.style.DialogSlideAnim);
		dialog.setTitle("Select Applications");
		dialog.setContentView(R.layout.share_dialog);
		dialog.getWindow().setTitleColor(Color.parseColor("#644a71"));
		dialog.show();
		GridView gridview = (GridView) dialog
				.findViewById(R.id.gridView_dialog);

		ShareAdapter shareA = new ShareAdapter(fActivity, -1, -1, iconList);
		gridview.setAdapter(shareA);
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				// Read before routing so the analytics event names the app the user picked,
				// whichever branch runs.
				String app_label = list.get(position)
						.loadLabel(fActivity.getPackageManager()).toString();
				if (list.get(position).loadLabel(fActivity.getPackageManager())
						.toString().equalsIgnoreCase("Facebook")) {
					shareonFacebookWithLink(list.get(position), link);
				} else {
					if (list.get(position)
							.loadLabel(fActivity.getPackageManager()).toString()
							.equalsIgnoreCase("Tweet")) {
						// For example, tweetShareText "Look" and link "x" give "Look", a newline,
						// then "x".
						String tweetShareText2 = tweetShareText + "\n" + link;
						shareTextOnly(list.get(position), tweetShareText2);
					} else {
						ResolveInfo res = list.get(position);
						shareTextOnly(res, text);
					}
				}

				FlurryHelper.sendFlurryShareEvent(screenName, app_label, itemName);

				dialog.dismiss();
			}

		});
	}

	private List<ResolveInfo> getActivities() {
		Intent intent = new Intent(android.content.Intent.ACTION_SEND);
		intent.setType("image/*");
		final PackageManager pm = fActivity.getPackageManager();
		final List<ResolveInfo> resInfo = pm.queryIntentActivities(intent,
				PackageManager.MATCH_DEFAULT_ONLY);

		String myPackageName = fActivity.getPackageName();
		Iterator<ResolveInfo> it = resInfo.iterator();

		// Removing through the iterator keeps the loop valid while the list shrinks.
		while (it.hasNext()) {
			ResolveInfo resolveInfo = it.next();

			if (resolveInfo.activityInfo.packageName.equals(myPackageName)) {
				it.remove();
			}
		}

		return resInfo;
	}

	/**
	 * Sends plain text straight to the chosen activity through an explicit component. The text
	 * extra is skipped when link is null or the literal string "null", so the target then opens
	 * with an empty subject and no text.
	 */
	private void shareonFacebookWithLink(ResolveInfo res, String link) {
		Intent sendIntent = new Intent(Intent.ACTION_SEND);
		sendIntent.setComponent(new ComponentName(res.activityInfo.packageName,
				res.activityInfo.name));
		sendIntent.setType("text/plain");
		sendIntent.putExtra(Intent.EXTRA_SUBJECT, "");

		if (link != null && !link.equals("null"))
			sendIntent.putExtra(Intent.EXTRA_TEXT, link);

		fActivity.startActivity(sendIntent);
	}

	/**
	 * Shares the staged <imageName>.jpg as a photo through the Facebook SDK ShareDialog rather
	 * than an Intent; the bitmap comes from getBitmap, which returns null when the file is missing
	 * or cannot be decoded.
	 */
	private void shareonFacebook(String imageName) {
		Bitmap bmp = getBitmap(imageName);
		SharePhoto photo = new SharePhoto.Builder().setBitmap(bmp)
				.setCaption("@113770598597").build();

		SharePhotoContent content = new SharePhotoContent.Builder()
				.setPlaceId("113770598597").setRef("@113770598597")
				.addPhoto(photo).build();

		ShareDialog shareDialog = new ShareDialog(fActivity);
		shareDialog.show(content);
	}

	private void shareImageandText(ResolveInfo res, String imageName,
			String text) {
		imageName += ".jpg";
		String mPath = Environment.getExternalStorageDirectory().toString()
				+ "/evveRia/";
		Uri uri = Uri.parse("file:///" + mPath + imageName);

		Intent sendIntent = new Intent(Intent.ACTION_SEND);
		sendIntent.setComponent(new ComponentName(res.activityInfo.packageName,
				res.activityInfo.name));
		sendIntent.setType("image/*");
		sendIntent.putExtra(Intent.EXTRA_SUBJECT, "");
		sendIntent.putExtra(Intent.EXTRA_TITLE, "");
		sendIntent.putExtra(Intent.EXTRA_STREAM, uri);

		fActivity.startActivity(sendIntent);
	}

	/**
	 * Works like shareImageandText but also puts text in EXTRA_TEXT; the URI is built from the
	 * same <imageName>.jpg path whose existence is tested below.
	 */
	private void shareImageandTextPromo(ResolveInfo res, String imageName,
			String text) {
		imageName += ".jpg";
		String mPath = Environment.getExternalStorageDirectory().toString()
				+ "/evveRia/";
		Uri uri = Uri.parse("file:///" + mPath + imageName);

		Intent sendIntent = new Intent(Intent.ACTION_SEND);
		sendIntent.setComponent(new ComponentName(res.activityInfo.packageName,
				res.activityInfo.name));
		sendIntent.setType("image/*");
		sendIntent.putExtra(Intent.EXTRA_SUBJECT, "");
		sendIntent.putExtra(Intent.EXTRA_TEXT, text);
		sendIntent.putExtra(Intent.EXTRA_TITLE, "");
		// The promo's text goes out even when its image could not be written.
		if (new File(mPath + imageName).exists())
			sendIntent.putExtra(Intent.EXTRA_STREAM, uri);

		fActivity.startActivity(sendIntent);
	}

	/**
	 * Explicit ACTION_SEND typed text/plain with the text in EXTRA_TEXT and nothing attached; the
	 * flight, text-only and general pickers use it as their fallback route.
	 */
	private void shareTextOnly(ResolveInfo res, String text) {
		Intent sendIntent = new Intent(Intent.ACTION_SEND);
		sendIntent.setComponent(new ComponentName(res.activityInfo.packageName,
				res.activityInfo.name));
		sendIntent.setType("text/plain");
		sendIntent.putExtra(Intent.EXTRA_TEXT, text);
		sendIntent.putExtra(Intent.EXTRA_TITLE, "");

		fActivity.startActivity(sendIntent);
	}

	/**
	 * Writes finalBitmap as JPEG at quality 90, replacing any earlier file of that name. On
	 * failure the file is deleted, so imageExists then reports false and ShareBitmap opens no
	 * picker. A null bitmap throws inside the try after the stream is opened and ends the same
	 * way.
	 */
	private void SaveImage(Bitmap finalBitmap, String imageName) {

		String root = Environment.getExternalStorageDirectory().toString();
		File myDir = new File(root + "/evveRia");
		// The directory is created here before writing. takeScreenshot creates it too.
		myDir.mkdirs();
		Random generator = new Random();
		int n = 10000;
		n = generator.nextInt(n);
		// The file name is the caller's name plus ".jpg" inside /evveRia, for example "flight"
		// gives <external>/evveRia/flight.jpg. The share methods rebuild this same path, so both
		// sides must change together.
		imageName += ".jpg";
		File file = new File(myDir, imageName);
		if (file.exists())
			file.delete();
		try {
			FileOutputStream out = new FileOutputStream(file);
			finalBitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.flush();
			out.close();

		} catch (Exception e) {
			e.printStackTrace();
			file.delete();
		}
	}

	/**
	 * Tests the same <external storage>/evveRia/<imageName>.jpg path the writers use. ShareBitmap
	 * and ShareWithScreenShort call it to decide whether to open a picker, and shareTwitterPromo
	 * to decide whether to attach promo.jpg.
	 */
	private boolean imageExists(String imageName) {
		return new File(Environment.getExternalStorageDirectory().toString()
				+ "/evveRia/" + imageName + ".jpg").exists();
	}

	/**
	 * Decodes the staged JPEG at full size; BitmapFactory.decodeFile returns null when the file is
	 * missing or cannot be decoded.
	 */
	private Bitmap getBitmap(String imageName) {
		Bitmap bm = BitmapFactory.decodeFile(Environment
				.getExternalStorageDirectory().toString()
				+ "/evveRia/"
				+ imageName + ".jpg");
		return bm;
	}

	// Internal class
	public class ShareIcon {
		/**
		 * Label of the target this cell stands for: the app's loaded label, or "Calendar" for the
		 * calendar cell.
		 */
		String name;
		/**
		 * Icon from the target's loadIcon, or the btn_ios_calendar drawable for the calendar cell.
		 */
		Drawable drawable;

		public ShareIcon(final String name, final Drawable drawable) {
			this.name = name;
			this.drawable = drawable;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public Drawable getDrawable() {
			return drawable;
		}

		public void setDrawable(Drawable drawable) {
			this.drawable = drawable;
		}
	}

	/**
	 * Returns the last picker created, or null before any picker is shown; the field is not
	 * cleared on dismiss.
	 */
	public Dialog getDialog() {
		return dialog;
	}

	/**
	 * False when no picker has been created yet; otherwise whether the last one is still on
	 * screen, which turns false once a tap dismisses it.
	 */
	public boolean isDialogshowing() {
		if (dialog == null) {
			return false;
		}

		return dialog.isShowing();
	}

	// Public methods
	public void ShareBitmap(Bitmap bmp, String title, String text) {
		// title doubles as the file name, so the image is saved as <title>.jpg and the picker
		// opens only if that file exists afterwards; a failed save shows nothing.
		SaveImage(bmp, title);
		if (imageExists(title))
			showShareDialog(title, text);
	}

	/**
	 * Always writes flight.jpg, replacing any previous flight image, then opens the flight picker
	 * without checking the save; if the save failed, the file has been deleted before the picker
	 * appears.
	 */
	public void ShareFlight(Bitmap bmp, String flow, String text,
			String flightType, String tweetShareText, String flightTime) {
		SaveImage(bmp, "flight");
		showShareDialogFlight("flight", flow, text, flightType, tweetShareText, flightTime);
	}

	/**
	 * Reuses the image picker with an empty image name; the link reaches a Facebook target as its
	 * text.
	 */
	public void ShareFacebookLink(String link) {
		showShareDialog("", link);
	}

	/**
	 * Opens the text-only picker without writing any file.
	 */
	public void ShareTextOnly(String text, String link,
			String screenName, String itemName, String tweetShareText) {
		showShareDialogTextOnly(text, link, screenName, itemName,
				tweetShareText);
	}

	/**
	 * Writes promo.jpg, then opens the promo picker whatever the result; the promo send methods
	 * check for the file themselves and leave the image off when it is missing.
	 */
	public void ShareTextOnlyPromo(String text, String link, Bitmap bmp,
			String name, String type, String locationText) {
		SaveImage(bmp, "promo");
		showShareDialogTextOnlyPromo(text, link, name, type,
				locationText);
	}

	/**
	 * Captures the current window into <fileName>.jpg and offers it with empty text.
	 */
	public void ShareWithScreenShort(String fileName) {
		takeScreenshot(fileName);

		// takeScreenshot only prints its errors, so the dialog opens only when the image was
		// written.
		if (imageExists(fileName))
			showShareDialog(fileName, "");
	}

	/**
	 * Promo picker: a label exactly Tweet, case ignored, goes to shareTwitterPromo; every other
	 * kept target gets promo.jpg with text followed by locationText through
	 * shareImageandTextPromo.
	 */
	private void showShareDialogTextOnlyPromo(final String text, String link,
			String name, String type, String locationText) {
		final List<ResolveInfo> list = getActivities();
		List<ShareIcon> iconList = new ArrayList<ShareIcon>();
		// Holds only the targets kept for the grid, in the same order as iconList, so a tapped
		// position must index listIntent rather than list.
		final List<ResolveInfo> listIntent = new ArrayList<ResolveInfo>();
		final PackageManager pm = fActivity.getPackageManager();

		// Facebook is left out of the promo share targets
		for (int i = 0; i < list.size(); i++) {
			ResolveInfo resolveInfo = list.get(i);
			Log.d("SocialShare",
					resolveInfo.loadLabel(pm).toString());
			// contains is case-sensitive, so only labels with Facebook written in exactly that
			// case are left out.
			if (!resolveInfo.loadLabel(pm).toString().contains("Facebook")) {
				listIntent.add(resolveInfo);
				CharSequence label = resolveInfo.loadLabel(pm);
				Drawable drawable = resolveInfo.loadIcon(pm);

				iconList.add(new ShareIcon(label.toString(), drawable));
			}
		}

		ShareIcon calendarShare = new ShareIcon("Calendar", fActivity
				.getResources().getDrawable(R.drawable.btn_ios_calendar));

		dialog = new Dialog(fActivity, R.style.DialogSlideAnim);
		dialog.setTitle("Select Applications");
		dialog.setContentView(R.layout.share_dialog);
		dialog.getWindow().setTitleColor(Color.parseColor("#644a71"));

		dialog.show();
		GridView gridview = (GridView) dialog
				.findViewById(R.id.gridView_dialog);

		ShareAdapter shareA = new ShareAdapter(fActivity, -1, -1, iconList);
		gridview.setAdapter(shareA);

		// Final copies for the anonymous listener to capture. text_location joins text and
		// locationText with no separator, for example "Sale" and " near gate 3" give "Sale near
		// gate 3".
		final String tmpName = name;
		final String tmpLink = link;
		final String tmpType = type;
		final String text_location = text + locationText;
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				if (listIntent
						.get(position)
						.loadLabel(fActivity.getPackageManager()).toString()
						.equalsIgnoreCase("Facebook")) {
					shareonFacebookWithLink(listIntent.get(position), tmpLink);
				} else if (listIntent
						.get(position)
						.loadLabel(fActivity.getPackageManager()).toString()
						.equalsIgnoreCase("Tweet")) {
					ResolveInfo res = listIntent.get(position);
					shareTwitterPromo(res, text, tmpName,
							tmpLink, tmpType);
				} else {
					ResolveInfo res = listIntent.get(position);
					shareImageandTextPromo(res, "promo", text_location);
				}

				dialog.dismiss();

			}

		});

	}

	private void shareTwitter(ResolveInfo res, String imageName, String text) {
		imageName += ".jpg";
		String mPath = Environment.getExternalStorageDirectory().toString()
				+ "/evveRia/";
		Uri uri = Uri.parse("file:///" + mPath + imageName);

		Intent sendIntent = new Intent(Intent.ACTION_SEND);
		sendIntent.setComponent(new ComponentName(res.activityInfo.packageName,
				res.activityInfo.name));
		sendIntent.setType("*/*");
		sendIntent.putExtra(Intent.EXTRA_SUBJECT, "");
		sendIntent.putExtra(Intent.EXTRA_TEXT, text);
		sendIntent.putExtra(Intent.EXTRA_TITLE, "");
		sendIntent.putExtra(Intent.EXTRA_STREAM, uri);

		fActivity.startActivity(sendIntent);
	}

	/**
	 * For type Share_WhatisNew_Promo, case ignored, the incoming text is replaced by name plus a
	 * fixed handle suffix; other types keep text as given. A null type throws NullPointerException
	 * at equalsIgnoreCase.
	 */
	private void shareTwitterPromo(ResolveInfo res, String text,
			String name, String link, String type) {
		if (type.equalsIgnoreCase("Share_WhatisNew_Promo")) {
			text = name + "at @GalteRio";

			// For example, link "x" appends two newlines, the Find_out_more string, a colon and
			// "x"; the literal "null" in any case adds nothing.
			if (!"null".equalsIgnoreCase(link)) {
				text = text + "\n\n"
						+ fActivity.getString(R.string.Find_out_more) + ":"
						+ link;
			}
		}

		String mPath = Environment.getExternalStorageDirectory().toString()
				+ "/evveRia/";
		Uri imageUri = Uri.parse("file:///" + mPath + "promo.jpg");

		Intent sendIntent = new Intent(Intent.ACTION_SEND);
		sendIntent.setComponent(new ComponentName(res.activityInfo.packageName,
				res.activityInfo.name));
		sendIntent.setType("*/*");
		sendIntent.putExtra(Intent.EXTRA_SUBJECT, "");
		sendIntent.putExtra(Intent.EXTRA_TEXT, text);
		sendIntent.putExtra(Intent.EXTRA_TITLE, "");
		// promo.jpg is attached only when SaveImage managed to write it; otherwise the text goes
		// alone.
		if (imageExists("promo"))
			sendIntent.putExtra(Intent.EXTRA_STREAM, imageUri);

		fActivity.startActivity(sendIntent);
	}

	private void shareFlightTwitter(ResolveInfo res, String imageName, String text, String flow) {
		Intent sendIntent = new Intent(Intent.ACTION_SEND);
		sendIntent.setComponent(new ComponentName(res.activityInfo.packageName,
				res.activityInfo.name));
		sendIntent.setType("*/*");
		sendIntent.putExtra(Intent.EXTRA_SUBJECT, "");
		sendIntent.putExtra(Intent.EXTRA_TEXT, text);
		sendIntent.putExtra(Intent.EXTRA_TITLE, "");
		fActivity.startActivity(sendIntent);
	}

	/**
	 * screenName chooses both the wording of the share text and the screen name reported with the
	 * share event.
	 */
	public void GeneralShareTextOnly(String link, String screenName,
			String itemName) {
		showGeneralShareDialogTextOnly(link, screenName, itemName);
	}

	/**
	 * Builds the share text from a localized template chosen by screenName, then shows the picker.
	 * Facebook gets only link, Tweet gets the separate wording from shareGeneralTwitterTextOnly,
	 * every other target gets the text built here, and each tap is reported to FlurryHelper.
	 * Share_WhatisNew and unknown names leave the text empty; a null screenName throws
	 * NullPointerException at the switch.
	 */
	private void showGeneralShareDialogTextOnly(final String link,
			final String screenName, final String itemName) {
		
		String tmpSharetext = "";
		switch (screenName) {
		case "Share_Shop":
			
			tmpSharetext = "" + locale
					.getNameLocalized("I'm shopping at %@ in Changi Airport.");
			String text = String.format(tmpSharetext.replace("%@", "%s"),
					itemName);

			tmpSharetext = text;

			// The link line is added only when link is not the string "null" in any case; the shop
			// variant puts shop_text_to_share_e and a space before it.
			if (!"null".equalsIgnoreCase(link)) {
				tmpSharetext = tmpSharetext + "\n\n"
						+ fActivity.getString(R.string.shop_text_to_share_e)
						+ " " + link;
			}
			break;

		case "Share_Dine":
			tmpSharetext = "" + locale
					.getNameLocalized("I'm dining at %@ in Changi Airport.");
			text = String.format(tmpSharetext.replace("%@", "%s"), itemName);

			tmpSharetext = text;

			if (!"null".equalsIgnoreCase(link)) {
				// Dining puts dine_text_to_share_e and a space before the link, then adds a fixed
				// hashtag line after it.
				tmpSharetext = tmpSharetext + "\n\n"
						+ fActivity.getString(R.string.dine_text_to_share_e)
						+ " " + link + "\n\n#ChangiYummy";
			}
			break;

		case "Share_Attraction":

			tmpSharetext = locale
					.getNameLocalized("Check out %@ at Changi Airport! #ChangiExperience");
			text = String.format(tmpSharetext.replace("%@", "%s"), itemName);

			tmpSharetext = text;

			// Attraction and service also skip a real null link, but compare with "null"
			// case-sensitively, and join the link as " \n\n " plus Find_out_more and ": ".
			if (!"null".equals(link) && link != null) {
				tmpSharetext = tmpSharetext + " \n\n "
						+ fActivity.getString(R.string.Find_out_more) + ": "
						+ link;
			}

			break;

		case "Share_Service":

			tmpSharetext = locale
					.getNameLocalized("Check out %@ at Changi Airport! #ChangiExperience");
			text = String.format(tmpSharetext.replace("%@", "%s"), itemName);

			tmpSharetext = text;

			if (!"null".equals(link) && link != null) {
				tmpSharetext = tmpSharetext + " \n\n "
						+ fActivity.getString(R.string.Find_out_more) + ": "
						+ link;
			}

			break;

		// No text is built for this screen, so non-Facebook, non-Tweet targets receive an empty
		// string.
		case "Share_WhatisNew":

			break;

		default:
			break;
		}

		// Final copy so the listener can capture the finished text.
		final String text_share = tmpSharetext;

		final List<ResolveInfo> list = getActivities();
		List<ShareIcon> iconList = new ArrayList<ShareIcon>();
		final PackageManager pm = fActivity.getPackageManager();

		for (int i = 0; i < list.size(); i++) {
			ResolveInfo resolveInfo = list.get(i);

			CharSequence label = resolveInfo.loadLabel(pm);
			Drawable drawable = resolveInfo.loadIcon(pm);

			iconList.add(new ShareIcon(label.toString(), drawable));
		}

		dialog = new Dialog(fActivity, R.style.DialogSlideAnim);
		dialog.setTitle("Select Applications");
		dialog.setContentView(R.layout.share_dialog);
		dialog.getWindow().setTitleColor(Color.parseColor("#644a71"));

		dialog.show();
		GridView gridview = (GridView) dialog
				.findViewById(R.id.gridView_dialog);

		ShareAdapter shareA = new ShareAdapter(fActivity, -1, -1, iconList);
		gridview.setAdapter(shareA);

		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				String app_label = list.get(position)
						.loadLabel(fActivity.getPackageManager()).toString();
				if (list.get(position).loadLabel(fActivity.getPackageManager())
						.toString().equalsIgnoreCase("Facebook")) {
					shareonFacebookWithLink(list.get(position), link);
				} else if (list.get(position)
						.loadLabel(fActivity.getPackageManager()).toString()
						.equalsIgnoreCase("Tweet")) {
					ResolveInfo res = list.get(position);
					shareGeneralTwitterTextOnly(res, screenName, itemName, link);
				} else {
					ResolveInfo res = list.get(position);
					shareTextOnly(res, text_share);
				}

				FlurryHelper.sendFlurryShareEvent(screenName, app_label,
						itemName);

				dialog.dismiss();
			}

		});
	}

	/**
	 * Builds the Tweet wording from the same screenName cases and sends it through an explicit
	 * text/plain ACTION_SEND to res, as shareTextOnly does. A null screenName throws
	 * NullPointerException at the switch.
	 */
	private void shareGeneralTwitterTextOnly(ResolveInfo res,
			String screenName, String itemName, String link) {
		// prepare the text content to share
		String text = "";
		String tmpSharetext = "";
		"null".equalsIgnoreCase(link);
		// The Twitter wording differs from the generic text: it uses the @GalteRio handle and
		// carries no link. Screen names without a case send an empty text.
		switch (screenName) {
		case "Share_Shop":
			tmpSharetext = locale
					.getNameLocalized("I'm shopping at %@ in @GalteRio");
			text = String.format(tmpSharetext.replace("%@", "%s"), itemName);
			break;

		case "Share_Dine":
			tmpSharetext = locale
					.getNameLocalized("I'm dining at %@ in @GalteRio");
			text = String.format(tmpSharetext.replace("%@", "%s"), itemName);
			break;

		case "Share_Attraction":

			tmpSharetext = locale
					.getNameLocalized("Check out %@ in @GalteRio #ChangiExperience");
			text = String.format(tmpSharetext.replace("%@", "%s"), itemName);
			break;

		case "Share_Service":

			tmpSharetext = locale
					.getNameLocalized("Check out %@ in @GalteRio #ChangiExperience");
			text = String.format(tmpSharetext.replace("%@", "%s"), itemName);
			break;

		case "Share_WhatisNew":

			break;

		default:
			break;
		}

		Intent sendIntent = new Intent(Intent.ACTION_SEND);
		sendIntent.setComponent(new ComponentName(res.activityInfo.packageName,
				res.activityInfo.name));
		sendIntent.setType("text/plain");
		sendIntent.putExtra(Intent.EXTRA_TEXT, text);
		sendIntent.putExtra(Intent.EXTRA_TITLE, "");

		fActivity.startActivity(sendIntent);
	}

}
