/*
 * Lets a screen share an image, a screenshot or prepared text by choosing the target app from its
 * own grid dialog instead of the system chooser. Each public Share method first writes any image
 * to the shared folder under a fixed or given name, then opens a dialog. The dialog's icon grid is
 * built from getActivities in the same order as the ResolveInfo list, so a tapped position indexes
 * that list directly. The click handler picks a sending routine by the app's label, starts it with
 * an explicit component, reports to the analytics helpers in some flows, and then dismisses the
 * dialog. Only one dialog is tracked, in the dialog field, and each show method replaces it.
 */
package com.belnevo.helpers;

import android.app.Activity;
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
import android.support.v4.content.FileProvider;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;
import com.belnevo.R;
import com.belnevo.adapters.ShareAdapter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.TimeZone;

import timber.log.Timber;

/**
 * Builds the app-chooser dialogs used for sharing and starts the chosen app with an explicit
 * ACTION_SEND intent. Images travel through files named "<name>.jpg" in the "evveRia" folder on
 * external storage, so the name used when saving must match the name later attached.
 */
public class SocialShareHelper {

    /**
     * Last dialog opened by any show method. It is null until the first share call and is
     * overwritten, not dismissed, when another share starts.
     */
    private Dialog dialog;
    /**
     * Source of localized share-text templates for the general text share.
     */
    private LocalizationHelper locale;
    /**
     * Host activity used for package queries, resources, dialogs and every startActivity call. It
     * is kept for the helper's whole life.
     */
    private FragmentActivity fActivity;

    /**
     * The activity is needed at construction because locale is built from its application context
     * right away.
     */
    public SocialShareHelper(FragmentActivity activity) {
        this.fActivity = activity;
        locale = new LocalizationHelper(fActivity.getApplicationContext());
    }

    public Dialog getDialog() {
        return dialog;
    }

    /**
     * Null-safe, so it returns false before any share has been started.
     */
    public boolean isDialogshowing() {
        return dialog != null && dialog.isShowing();
    }

    /**
     * Captures the whole window as "<name>.jpg" at JPEG quality 100, creating the folder when it
     * is missing. Any failure, such as running out of memory, is caught and printed, and then no
     * file is written.
     */
    private void takeScreenshot(String name) {
        DateFormat.format("yyyy-MM-dd_hh:mm:ss", new Date());
        try {
            // This path must match the one getBitmap and the share routines rebuild from the same
            // name, or the later attachment points at a different file.
            String mPath = Environment.getExternalStorageDirectory().toString() + "/evveRia/" + name + ".jpg";

            // create bitmap screen capture
            View v1 = fActivity.getWindow().getDecorView().getRootView();
            // Enabling the cache makes getDrawingCache return a snapshot of the current window
            // contents.
            v1.setDrawingCacheEnabled(true);
            // The copy is taken before the next line turns the cache off again, so the bitmap does
            // not depend on the view's cache.
            Bitmap bitmap = Bitmap.createBitmap(v1.getDrawingCache());
            v1.setDrawingCacheEnabled(false);

            File imageFile = new File(mPath);
            // mkdirs creates every missing folder in the path. Its result is not checked, so a
            // failure shows up as an exception from the stream below.
            imageFile.getParentFile().mkdirs();
            FileOutputStream outputStream = new FileOutputStream(imageFile);
            int quality = 100;
            // Quality 100 keeps the screenshot at full JPEG quality, while SaveImage uses 90.
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, outputStream);
            outputStream.flush();
            outputStream.close();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Generic image-and-text chooser. A label equal to "Facebook" in any case gets text only, and
     * every other app gets the saved "<name>.jpg" plus the text.
     */
    private void showShareDialog(String name, String text) {

        // The grid adapter gets icons in the same order as this list, so the click position can
        // index mn directly.
        final List<ResolveInfo> mn = getActivities();
        List<ShareIcon> icons = new ArrayList<>();
        final PackageManager pm = fActivity.getPackageManager();
        for (int i = 0; i < mn.size(); i++) {
            ResolveInfo ri = mn.get(i);

            ShareIcon icon = new ShareIcon(ri.loadLabel(pm).toString(), ri.loadIcon(pm));
            icons.add(icon);
        }

        // This icon is not added to icons here, so this dialog shows only the queried apps.
        ShareIcon calUserIcon = new ShareIcon("Calendar", fActivity.getResources().getDrawable(R.drawable.ic_calendar));
        dialog = new Dialog(fActivity, R.style.DialogSlideAnim);
        dialog.setTitle("Select Applications");
        dialog.setContentView(R.layout.share_dialog);
        dialog.getWindow().setTitleColor(Color.parseColor("#644a71"));
        dialog.show();
        GridView gridView = (GridView) dialog.findViewById(R.id.gridView_dialog);
        // The -1 arguments are passed straight to ShareAdapter, which defines their meaning.
        gridView.setAdapter(new ShareAdapter(fActivity, -1, -1, icons));
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The label is loaded again at click time and compared, ignoring case, against the
                // exact word.
                if (mn.get(position).loadLabel(fActivity.getPackageManager()).toString().equalsIgnoreCase("Facebook")) {

                    shareonFacebookWithLink(mn.get(position), text);
                } else {
                    ResolveInfo info = mn.get(position);
                    shareImageandText(fActivity, info, name, text);
                }

                // The dialog is dismissed after the target activity starts, so it closes whichever
                // branch ran.
                dialog.dismiss();
            }
        });
    }

    /**
     * Flight chooser with the queried apps plus a trailing Calendar entry that opens a new
     * calendar event. Every click, including Calendar, is reported to the analytics helpers with
     * the flight number and flow.
     */
    private void showShareDialogFlight(String name, String flow, String text, final String flightNo, final String tweet_share_text, final String flightTime) {

        final List<ResolveInfo> mn = getActivities();
        List<ShareIcon> icons = new ArrayList<>();
        final PackageManager pm = fActivity.getPackageManager();
        for (int i = 0; i < mn.size(); i++) {
            ResolveInfo ri = mn.get(i);

            ShareIcon icon = new ShareIcon(ri.loadLabel(pm).toString(), ri.loadIcon(pm));
            icons.add(icon);
        }
        // iconList refers to the same list as icons, so adding Calendar below makes the grid one
        // entry longer than mn.
        final List<ShareIcon> iconList = icons;

        ShareIcon calUserIcon = new ShareIcon("Calendar", fActivity.getResources().getDrawable(R.drawable.ic_calendar));
        // Calendar is appended last, so its position equals mn.size(). With three apps, the apps
        // take positions 0 to 2 and Calendar is position 3.
        iconList.add(calUserIcon);
        dialog = new Dialog(fActivity, R.style.DialogSlideAnim);
        dialog.setTitle("Select Applications");
        dialog.setContentView(R.layout.share_dialog);
        dialog.getWindow().setTitleColor(Color.parseColor("#644a71"));
        dialog.show();
        GridView gridView = (GridView) dialog.findViewById(R.id.gridView_dialog);
        gridView.setAdapter(new ShareAdapter(fActivity, -1, -1, iconList));
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                //Add to calendar

                if (position == (iconList.size() - 1)) {
                    // An ACTION_INSERT on the event type opens the calendar's new-event screen
                    // prefilled with the extras below, which the user can still edit.
                    Intent calIntent = new Intent(Intent.ACTION_INSERT);
                    calIntent.setType("vnd.android.cursor.item/event");
                    calIntent.putExtra(CalendarContract.Events.TITLE, fActivity.getString(R.string.app_name));
                    calIntent.putExtra(CalendarContract.Events.EVENT_LOCATION, "Changi Airport");
                    // A second put under the same key replaces the first, so the event title sent
                    // is "My Flight - " followed by the flight number.
                    calIntent.putExtra(CalendarContract.Events.TITLE, "My Flight - " + flightNo);
                    // The flight's time is airport time (GMT+8), "yyyy-MM-dd HH:mm"; the event
                    // starts then, in milliseconds.
                    SimpleDateFormat airportTime = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ENGLISH);
                    // Parsing in GMT+8 makes the result independent of the device's time zone. A
                    // time of 10:30 becomes 02:30 UTC, stored as epoch milliseconds.
                    airportTime.setTimeZone(TimeZone.getTimeZone("GMT+8"));
                    // If flightTime is null or not in yyyy-MM-dd HH:mm form, the exception is
                    // printed and the event opens without a begin time.
                    try {
                        calIntent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, airportTime.parse(flightTime).getTime());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    calIntent.putExtra("android.intent.action.EVENT_REMINDER", 1 * 60000);
                    // This uses the same key as the line above, so only this value, 12 × 60000 =
                    // 720000 ms, stays in the intent.
                    calIntent.putExtra("android.intent.action.EVENT_REMINDER", 12 * 60000);
                    fActivity.startActivity(calIntent);
                } else {
                    // This check uses contains, so any label that includes "Facebook" receives
                    // plain text.
                    if (mn.get(position).loadLabel(fActivity.getPackageManager()).toString().contains("Facebook")) {
                        shareTextOnly(mn.get(position), text);
                    } else if (mn.get(position).loadLabel(fActivity.getPackageManager()).toString().equalsIgnoreCase("gmail") ||
                            mn.get(position).loadLabel(fActivity.getPackageManager()).toString().equalsIgnoreCase("E-mail")) {
                        // Mail apps get the itinerary heading swapped for the mail-specific
                        // wording from resources, and the rest of the text is unchanged.
                        String text_mail = text.replace(fActivity.getString(R.string.My_Itinerary), fActivity.getString(R.string.yourflightitineraryasfollow));
                        shareTextOnly(mn.get(position), text_mail);
                    } else if (mn.get(position).loadLabel(fActivity.getPackageManager()).toString().contains("Tweet")) {
                        // Only tweet_share_text reaches the target app. The image saved as
                        // "flight" is not attached on this path.
                        shareFlightTwitter(mn.get(position), "flight", tweet_share_text, flow);
                    } else {
                        ResolveInfo info = mn.get(position);

                        // Every remaining app gets the itinerary text as plain text, without the
                        // saved image.
                        shareTextOnly(info, text);
                    }
                }

                //Built parameter for Flurry
                String AppName = iconList.get(position).getName();
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("flightno", flightNo);
                params.put("flow", flow);
                params.put("app_name", AppName);
                params.put("type", "Flight");
                //Log Flurry
                FlurryHelper.sendFlurryEvent("Share click", params);
                //Log Omniture
                AdobeHelper.ClickSocialShare(AppName);
                dialog.dismiss();
            }
        });
    }

    /**
     * Chooser in which every app, whatever its label, receives tweet_share_text as plain text. The
     * second parameter is not read.
     */
    private void showShareDialogTextOnly(String tweet_share_text, String image_share_text) {

        final List<ResolveInfo> mn = getActivities();
        List<ShareIcon> icons = new ArrayList<>();
        final PackageManager pm = fActivity.getPackageManager();
        for (int i = 0; i < mn.size(); i++) {
            ResolveInfo ri = mn.get(i);

            ShareIcon icon = new ShareIcon(ri.loadLabel(pm).toString(), ri.loadIcon(pm));
            icons.add(icon);
        }

        ShareIcon calUserIcon = new ShareIcon("Calendar", fActivity.getResources().getDrawable(R.drawable.ic_calendar));
        dialog = new Dialog(fActivity, R.style.DialogSlideAnim);
        dialog.setTitle("Select Applications");
        dialog.setContentView(R.layout.share_dialog);
        dialog.getWindow().setTitleColor(Color.parseColor("#644a71"));
        dialog.show();
        GridView gridView = (GridView) dialog.findViewById(R.id.gridView_dialog);
        gridView.setAdapter(new ShareAdapter(fActivity, -1, -1, icons));
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // appName is loaded, but the send below does not depend on it.
                String appName = mn.get(position).loadLabel(fActivity.getPackageManager()).toString();
                ResolveInfo info = mn.get(position);
                shareTextOnly(info, tweet_share_text);
                dialog.dismiss();
            }
        });
    }

    /**
     * Text chooser with routing by label and analytics. "Facebook" gets the second text through
     * the link path, "Tweet" gets tweetShareText joined to that text by a newline, and every other
     * app gets tweet_share_text.
     */
    private void showShareDialogTextOnly(String tweet_share_text, String facebook_image_share_text, final String type, final String name, final String tweetShareText) {

        final List<ResolveInfo> mn = getActivities();
        List<ShareIcon> icons = new ArrayList<>();
        final PackageManager pm = fActivity.getPackageManager();
        for (int i = 0; i < mn.size(); i++) {
            ResolveInfo ri = mn.get(i);

            ShareIcon icon = new ShareIcon(ri.loadLabel(pm).toString(), ri.loadIcon(pm));
            icons.add(icon);
        }

        ShareIcon calUserIcon = new ShareIcon("Calendar", fActivity.getResources().getDrawable(R.drawable.ic_calendar));
        dialog = new Dialog(fActivity, R.style.DialogSlideAnim);
        dialog.setTitle("Select Applications");
        dialog.setContentView(R.layout.share_dialog);
        dialog.getWindow().setTitleColor(Color.parseColor("#644a71"));
        dialog.show();
        GridView gridView = (GridView) dialog.findViewById(R.id.gridView_dialog);
        gridView.setAdapter(new ShareAdapter(fActivity, -1, -1, icons));
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                String appName = mn.get(position).loadLabel(fActivity.getPackageManager()).toString();
                if (mn.get(position).loadLabel(fActivity.getPackageManager()).toString().equalsIgnoreCase("Facebook")) {
                    shareonFacebookWithLink(mn.get(position), facebook_image_share_text);
                } else if (mn.get(position).loadLabel(fActivity.getPackageManager()).toString().equalsIgnoreCase("Tweet")) {
                    ResolveInfo info = mn.get(position);
                    // For example, "Hello" and "See this" are sent as "Hello\nSee this".
                    shareTextOnly(info, tweetShareText + "\n" + facebook_image_share_text);
                } else {
                    ResolveInfo info = mn.get(position);
                    shareTextOnly(info, tweet_share_text);
                }

                // Reported after the send in every branch, using the label computed before
                // routing.
                FlurryHelper.sendFlurryShareEvent(type, appName, name);
                AdobeHelper.ClickSocialShare(appName);
                dialog.dismiss();
            }
        });
    }

    /**
     * Lists activities that accept ACTION_SEND with an image type, limited to default-category
     * matches, and removes this app's own entries.
     */
    private List<ResolveInfo> getActivities() {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("image/*");
        PackageManager pm = fActivity.getPackageManager();
        List<ResolveInfo> launchables = pm.queryIntentActivities(shareIntent, PackageManager.MATCH_DEFAULT_ONLY);

        // Get the name of your package
        String yourPackageName = fActivity.getPackageName();

// Remove your package from data
        for (Iterator<ResolveInfo> iterator = launchables.iterator(); iterator.hasNext(); ) {
            ResolveInfo app = iterator.next();

            if (app.activityInfo.packageName.equals(yourPackageName)) {
                iterator.remove();
            }
        }
        return launchables;
    }

    /**
     * Sends text/plain to the chosen component. Several dialogs use this for the Facebook label.
     */
    private void shareonFacebookWithLink(ResolveInfo info1, String text) {
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setComponent(new ComponentName(info1.activityInfo.packageName, info1.activityInfo.name));
        share.setType("text/plain");

        share.putExtra(Intent.EXTRA_SUBJECT, "");
        // A null reference and the literal string "null" both leave EXTRA_TEXT out, so the target
        // gets an intent with an empty subject and no text.
        if (text != null && !text.equals("null"))
            share.putExtra(Intent.EXTRA_TEXT, text);

        fActivity.startActivity(share);
    }

    /**
     * Loads the saved "<name>.jpg" and shows it in the Facebook SDK ShareDialog with a fixed
     * caption, place and ref.
     */
    private void shareonFacebook(String name) {
        // getBitmap returns null when the file is missing or cannot be decoded.
        Bitmap image = getBitmap(name);
        SharePhoto photo = new SharePhoto.Builder()
                .setBitmap(image)
                .setCaption("@113770598597")
                .build();
        SharePhotoContent content = new SharePhotoContent.Builder()
                .setPlaceId("113770598597")
                .setRef("@113770598597")
                .addPhoto(photo)
                .build();

        new ShareDialog(fActivity).show(content);
    }

    /**
     * Attaches "<name>.jpg" from the shared folder, plus the given text, through a FileProvider
     * URI with read permission granted.
     */
    private void shareImageandText(Activity acti, ResolveInfo info, String name, String text) {
        Uri uri = null;

        String imageName = name + ".jpg";
        String imageInSD = Environment.getExternalStorageDirectory().toString() + "/evveRia/";
        File directory = new File(imageInSD);
        if (!directory.exists()) {
            // mkdir creates only the last folder level and relies on the external storage root
            // already existing.
            directory.mkdir();
        }
        Timber.d("Dana", "share dir >> " + imageInSD);

        File imageFileFolder = new File(imageInSD + imageName);
        try {
            // createNewFile makes an empty file only when none exists, so an image saved earlier
            // is kept. An IOException is ignored, and the URI is still built.
            imageFileFolder.createNewFile();
        } catch (IOException e) {
        }


        // getUriForFile needs this authority and folder to be declared for the provider in the
        // app's configuration, and throws IllegalArgumentException otherwise.
        uri = FileProvider.getUriForFile(acti, "com.galterio.cagapp.evveria.provider", imageFileFolder);


        Timber.d("Dana", "share dir uri >> " + uri);
        Intent share = new Intent(Intent.ACTION_SEND);
        // Lets the receiving app read the content URI. Without it, the target cannot open the
        // attached file.
        share.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        share.setComponent(new ComponentName(info.activityInfo.packageName, info.activityInfo.name));
        share.setType("image/*");
        share.putExtra(Intent.EXTRA_SUBJECT, "");
        share.putExtra(Intent.EXTRA_TEXT, text);
        share.putExtra(Intent.EXTRA_TITLE, "");
        share.putExtra(Intent.EXTRA_STREAM, uri);

        fActivity.startActivity(share);
    }

    /**
     * Same as shareImageandText but without the read-permission flag and without logging. The
     * promo dialog uses it for apps other than "Tweet".
     */
    private void shareImageandTextPromo(Activity acti, ResolveInfo info, String name, String text) {
        Uri uri = null;

        String imageName = name + ".jpg";
        String imageInSD = Environment.getExternalStorageDirectory().toString() + "/evveRia/";
        File directory = new File(imageInSD);
        if (!directory.exists()) {
            directory.mkdir();
        }

        File imageFileFolder = new File(imageInSD + imageName);
        try {
            imageFileFolder.createNewFile();
        } catch (IOException e) {
        }

        uri = FileProvider.getUriForFile(acti, "com.galterio.cagapp.evveria.provider", imageFileFolder);
        Intent share = new Intent(Intent.ACTION_SEND);

        share.setComponent(new ComponentName(info.activityInfo.packageName, info.activityInfo.name));
        share.setType("image/*");
        share.putExtra(Intent.EXTRA_SUBJECT, "");
        share.putExtra(Intent.EXTRA_TEXT, text);
        share.putExtra(Intent.EXTRA_TITLE, "");
        share.putExtra(Intent.EXTRA_STREAM, uri);

        fActivity.startActivity(share);
    }

    /**
     * Explicit text/plain send to one component. EXTRA_TITLE is set empty and no subject is added.
     */
    private void shareTextOnly(ResolveInfo info1, String text) {
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setComponent(new ComponentName(info1.activityInfo.packageName, info1.activityInfo.name));
        share.setType("text/plain");
        share.putExtra(Intent.EXTRA_TEXT, text);
        share.putExtra(Intent.EXTRA_TITLE, "");
        fActivity.startActivity(share);
    }

    /**
     * Writes the bitmap as "<name>.jpg" at JPEG quality 90, deleting any earlier file of that name
     * first so the new image fully replaces it.
     */
    private void SaveImage(Bitmap finalBitmap, String name) {

        String root = Environment.getExternalStorageDirectory().toString();
        File myDir = new File(root + "/evveRia/");
        myDir.mkdirs();
        Random generator = new Random();
        int n = 10000;
        // n is drawn from 0 to 9999, but the file name below does not use it.
        n = generator.nextInt(n);

        String fname = name + ".jpg";
        File file = new File(myDir, fname);
        // Deleting first means a failed write below leaves no file, not the old one.
        if (file.exists()) file.delete();
        try {
            FileOutputStream out = new FileOutputStream(file);
            finalBitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.flush();
            out.close();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Decodes the file using the same path rule as SaveImage. It returns null when the file is
     * absent or unreadable.
     */
    private Bitmap getBitmap(String name) {
        String root = Environment.getExternalStorageDirectory().toString();
        Bitmap bitmap = null;
        String imagePath = root + "/evveRia/" + name + ".jpg";
        bitmap = BitmapFactory.decodeFile(imagePath);
        return bitmap;
    }

    /**
     * The image is saved before the dialog opens because the click later attaches the file by the
     * same name.
     */
    public void ShareBitmap(Bitmap bitmap, String name, String text) {
        SaveImage(bitmap, name);
        showShareDialog(name, text);
    }

    /**
     * Always uses the name "flight", so each flight share overwrites the previous flight image.
     */
    public void ShareFlight(Bitmap bitmap, String flow, String text, String flightNo, String tweetShareText, String flightTime) {
        SaveImage(bitmap, "flight");
        showShareDialogFlight("flight", flow, text, flightNo, tweetShareText, flightTime);
    }

    /**
     * An empty name is passed, so the non-Facebook branch attaches the file ".jpg" in the folder.
     */
    public void ShareFacebookLink(String link) {
        showShareDialog("", link);
    }

    /**
     * Passes its arguments through in the same order.
     */
    public void ShareTextOnly(String tweet_share_text, String facebook_image_share_text, String type, String name, String tweetShareText){
        showShareDialogTextOnly(tweet_share_text,facebook_image_share_text, type, name, tweetShareText);
    }

    /**
     * The dialog it opens uses only tweet_share_text.
     */
    public void ShareChatbot(String tweet_share_text, String image_share_text) {
        showShareDialogTextOnly(tweet_share_text, image_share_text);
    }

    /**
     * Arguments are forwarded by position: imageUrl becomes text, tweet_share_text becomes link,
     * type becomes name, actionParams becomes type and action becomes locationText.
     */
    public void ShareTextOnlyPromo(String imageUrl, String tweet_share_text, Bitmap bitmap, String type, String actionParams, String action) {
        SaveImage(bitmap, "promo");
        showShareDialogTextOnlyPromo(imageUrl, tweet_share_text, type, actionParams, action);
    }

    /**
     * The screenshot must be written before the dialog opens, since the image branch attaches
     * "<name>.jpg" at click time. The share text is empty.
     */
    public void ShareWithScreenShort(String name) {
        takeScreenshot(name);
        showShareDialog(name, "");
    }


    /**
     * Promo chooser that leaves out every app whose label contains "Facebook". "Tweet" goes to
     * shareTwitterPromo, and every other app gets "promo.jpg" with text followed directly by
     * locationText.
     */
    private void showShareDialogTextOnlyPromo(String text, String link, String name, String type, String locationText) {

        final List<ResolveInfo> mn = getActivities();
        List<ShareIcon> icons = new ArrayList<>();
        // This list is kept in step with icons, so the grid position indexes mnShareIcon, not mn.
        final List<ResolveInfo> mnShareIcon = new ArrayList<>();
        final PackageManager pm = fActivity.getPackageManager();
        for (int i = 0; i < mn.size(); i++) {
            ResolveInfo ri = mn.get(i);
            String packageName = ri.loadLabel(pm).toString();

            Timber.d("SocialShare",packageName);
            // For example, apps A, Facebook and B give the grid A, B, and position 1 maps to B
            // through mnShareIcon.
            if(!ri.loadLabel(pm).toString().contains("Facebook")){
                mnShareIcon.add(ri);
                ShareIcon icon = new ShareIcon(ri.loadLabel(pm).toString(), ri.loadIcon(pm));
                icons.add(icon);
            }
        }
        final List<ShareIcon> iconList = icons;

        ShareIcon calUserIcon = new ShareIcon("Calendar", fActivity.getResources().getDrawable(R.drawable.ic_calendar));
        dialog = new Dialog(fActivity, R.style.DialogSlideAnim);
        dialog.setTitle("Select Applications");
        dialog.setContentView(R.layout.share_dialog);
        dialog.getWindow().setTitleColor(Color.parseColor("#644a71"));
        dialog.show();
        GridView gridView = (GridView) dialog.findViewById(R.id.gridView_dialog);
        gridView.setAdapter(new ShareAdapter(fActivity, -1, -1, iconList));
        // The two strings are joined with no separator, so "Sale" and " Today" give "Sale Today".
        final String textLocation = text + locationText;
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                if (mnShareIcon.get(position).loadLabel(fActivity.getPackageManager()).toString().equalsIgnoreCase("Facebook")) {

                    shareonFacebookWithLink(mnShareIcon.get(position), link);
                } else if (mnShareIcon.get(position).loadLabel(fActivity.getPackageManager()).toString().equalsIgnoreCase("Tweet")) {

                    ResolveInfo info = mnShareIcon.get(position);
                    shareTwitterPromo(fActivity, info, text, name, link, type);
                } else {
                    ResolveInfo info = mnShareIcon.get(position);
                    shareImageandTextPromo(fActivity, info, "promo", textLocation);
                }

                dialog.dismiss();
            }
        });
    }

    private void shareTwitter(Activity acti, ResolveInfo info, String name, String text) {
        Uri uri = null;

        String imageName = name + ".jpg";
        String imageInSD = Environment.getExternalStorageDirectory().toString() + "/evveRia/";
        File directory = new File(imageInSD);
        if (!directory.exists()) {
            directory.mkdir();
        }

        File imageFileFolder = new File(imageInSD + imageName);
        try {
            imageFileFolder.createNewFile();
        } catch (IOException e) {
        }

        uri = FileProvider.getUriForFile(acti, "com.galterio.cagapp.evveria.provider", imageFileFolder);
        Intent share = new Intent(Intent.ACTION_SEND);

        share.setComponent(new ComponentName(info.activityInfo.packageName, info.activityInfo.name));
        share.setType("*/*");
        share.putExtra(Intent.EXTRA_SUBJECT, "");
        share.putExtra(Intent.EXTRA_TEXT, text);
        share.putExtra(Intent.EXTRA_TITLE, "");
        share.putExtra(Intent.EXTRA_STREAM, uri);

        fActivity.startActivity(share);
    }

    /**
     * Promo send that attaches "promo.jpg". For type Share_WhatisNew_Promo, it replaces text with
     * name plus a fixed tag and, unless link is "null", a "Find out more" line.
     */
    private void shareTwitterPromo(Activity acti, ResolveInfo info, String text, String name, String link, String type) {
        Uri uri = null;

        // type must be non-null here, or equalsIgnoreCase throws a NullPointerException.
        if (type.equalsIgnoreCase("Share_WhatisNew_Promo")) {
            text = name + "at @GalteRio";
            // The comparison ignores case, so "NULL" is skipped too. Otherwise the text becomes
            // name, the fixed tag, two newlines, the localized Find out more string, a colon and
            // the link.
            if (!"null".equalsIgnoreCase(link)) {
                text = text + "\n\n" + fActivity.getString(R.string.Find_out_more) + ":" + link;
            }
        }

        String imageName = "promo" + ".jpg";
        String imageInSD = Environment.getExternalStorageDirectory().toString() + "/evveRia/";
        File directory = new File(imageInSD);
        if (!directory.exists()) {
            directory.mkdir();
        }

        File imageFileFolder = new File(imageInSD + imageName);
        try {
            imageFileFolder.createNewFile();
        } catch (IOException e) {
        }

        uri = FileProvider.getUriForFile(acti, "com.galterio.cagapp.evveria.provider", imageFileFolder);
        Intent share = new Intent(Intent.ACTION_SEND);

        share.setComponent(new ComponentName(info.activityInfo.packageName, info.activityInfo.name));
        share.setType("*/*");
        share.putExtra(Intent.EXTRA_SUBJECT, "");
        share.putExtra(Intent.EXTRA_TEXT, text);
        share.putExtra(Intent.EXTRA_TITLE, "");
        share.putExtra(Intent.EXTRA_STREAM, uri);

        fActivity.startActivity(share);
    }

    private void shareFlightTwitter(ResolveInfo info1, String type, String name, String flow_type) {
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setComponent(new ComponentName(info1.activityInfo.packageName, info1.activityInfo.name));
        share.setType("*/*");
        share.putExtra(Intent.EXTRA_SUBJECT, "");
        share.putExtra(Intent.EXTRA_TEXT, name);
        share.putExtra(Intent.EXTRA_TITLE, "");
        fActivity.startActivity(share);
    }

    /**
     * Opens the general text chooser directly.
     */
    public void GeneralShareTextOnly(String link, String type, String name) {

        showGeneralShareDialogTextOnly( link, type, name);
    }


    /**
     * Builds one localized share text from type and name, then routes by label. "Facebook" gets
     * the bare link, "Tweet" gets a separately built text, and every other app gets the built
     * text.
     */
    private void showGeneralShareDialogTextOnly(String link, String type, String name) {
        String tmpSharetext ="";
        // A switch on a null String throws NullPointerException. A type with no case, like
        // Share_WhatisNew, leaves the text empty.
        switch (type) {
            case "Share_Shop":
                tmpSharetext += locale.getNameLocalized("I'm shopping at %@ in Changi Airport.").replace("%@", "%s");
                tmpSharetext =  String.format(tmpSharetext, name);
                // Case-insensitive check for the literal "null". A real link is added after a
                // blank line with the localized shop prompt.
                if (!"null".equalsIgnoreCase(link)) {
                    tmpSharetext = tmpSharetext + "\n\n" + fActivity.getString(R.string.shop_text_to_share_e) + " " + link;
                }
                break;
            case "Share_Dine":
                tmpSharetext += locale.getNameLocalized("I'm dining at %@ in Changi Airport.") .replace("%@", "%s");;
                tmpSharetext =  String.format(tmpSharetext, name);
                if (!"null".equalsIgnoreCase(link)) {
                    // The dine text also ends with a fixed hashtag line after the link.
                    tmpSharetext = tmpSharetext + "\n\n" + fActivity.getString(R.string.dine_text_to_share_e) + " " + link + "\n\n#ChangiYummy";
                }
                break;
            case "Share_Attraction":
                tmpSharetext = locale.getNameLocalized("Check out %@ at Changi Airport! #ChangiExperience").replace("%@", "%s");
                tmpSharetext =  String.format(tmpSharetext, name);
                // This check is case-sensitive and also rejects a null reference, so "NULL" would
                // still be appended.
                if (!"null".equals(link) && link!=null)
                    tmpSharetext = tmpSharetext + " \n\n " + fActivity.getString(R.string.Find_out_more) + ": " + link;
                break;
            case "Share_Service":
                tmpSharetext = locale.getNameLocalized("Check out %@ at Changi Airport! #ChangiExperience").replace("%@", "%s");
                tmpSharetext =  String.format(tmpSharetext, name);
                if (!"null".equals(link) && link!=null)
                    tmpSharetext = tmpSharetext + " \n\n " + fActivity.getString(R.string.Find_out_more) + ": " + link;
                break;
            case "Share_WhatisNew":
                break;
        }
        // Copied to a final local so the click listener can read it.
        final String shareText = tmpSharetext;


        final List<ResolveInfo> mn = getActivities();
        List<ShareIcon> icons = new ArrayList<>();
        final PackageManager pm = fActivity.getPackageManager();
        for (int i = 0; i < mn.size(); i++) {
            ResolveInfo ri = mn.get(i);

            ShareIcon icon = new ShareIcon(ri.loadLabel(pm).toString(), ri.loadIcon(pm));
            icons.add(icon);
        }

        dialog = new Dialog(fActivity, R.style.DialogSlideAnim);
        dialog.setTitle("Select Applications");
        dialog.setContentView(R.layout.share_dialog);
        dialog.getWindow().setTitleColor(Color.parseColor("#644a71"));
        dialog.show();
        GridView gridView = (GridView) dialog.findViewById(R.id.gridView_dialog);
        gridView.setAdapter(new ShareAdapter(fActivity, -1, -1, icons));
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                String appName = mn.get(position).loadLabel(fActivity.getPackageManager()).toString();
                if (mn.get(position).loadLabel(fActivity.getPackageManager()).toString().equalsIgnoreCase("Facebook")) {
                    // Facebook receives only the link, not the built text.
                    shareonFacebookWithLink(mn.get(position), link);
                } else if (mn.get(position).loadLabel(fActivity.getPackageManager()).toString().equalsIgnoreCase("Tweet")) {
                    ResolveInfo info = mn.get(position);
                    shareGeneralTwitterTextOnly(info, type, name, link);
                } else {
                    ResolveInfo info = mn.get(position);
                    shareTextOnly(info, shareText);
                }

                FlurryHelper.sendFlurryShareEvent(type, appName, name);
                AdobeHelper.ClickSocialShare(appName);
                dialog.dismiss();
            }
        });
    }

    /**
     * Builds the text only from type and name. The link is read only by the "null" check, which
     * sets the text to the empty string it already holds.
     */
    private void shareGeneralTwitterTextOnly(ResolveInfo info1, String type, String name, String link) {
        String tweetShareText ="";
        if("null".equalsIgnoreCase(link)){
            tweetShareText = "";
        }
        switch (type){
            case "Share_Shop":
                tweetShareText = locale.getNameLocalized("I'm shopping at %@ in @GalteRio");
                // Uses the same %@ to %s conversion as the general dialog. A type without a case
                // sends an empty EXTRA_TEXT.
                tweetShareText = String.format( tweetShareText.replace("%@", "%s"), name);
                break;
            case "Share_Dine":
                tweetShareText = locale.getNameLocalized("I'm dining at %@ in @GalteRio");
                tweetShareText = String.format( tweetShareText.replace("%@", "%s"), name);
                break;
            case "Share_Attraction":
                tweetShareText = locale.getNameLocalized("Check out %@ in @GalteRio #ChangiExperience");
                tweetShareText = String.format( tweetShareText.replace("%@", "%s"), name);
                break;
            case "Share_Service":
                tweetShareText = locale.getNameLocalized("Check out %@ in @GalteRio #ChangiExperience");
                tweetShareText = String.format( tweetShareText.replace("%@", "%s"), name);
                break;
            case "Share_WhatisNew":
                break;
        }

        Intent share = new Intent(Intent.ACTION_SEND);
        share.setComponent(new ComponentName(info1.activityInfo.packageName, info1.activityInfo.name));
        share.setType("text/plain");
        share.putExtra(Intent.EXTRA_TEXT, tweetShareText);
        share.putExtra(Intent.EXTRA_TITLE, "");
        fActivity.startActivity(share);
    }

    /**
     * Grid item model holding an app label and its icon, which ShareAdapter receives as a list. As
     * a non-static inner class, each instance keeps a reference to the helper.
     */
    public class ShareIcon {
        Drawable drawable;
        String name;

        public ShareIcon(String name, Drawable drawable) {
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

}
