/*
 * Static helpers shared across screens. Most dialogs funnel into showSimpleDialogAlert or
 * showCustomErrorDialog, which skip activities that are finishing. Dates are parsed with English
 * SimpleDateFormats, and "now" is taken in Singapore time. Validators set or clear an
 * EditTextInputLayout error and return the result, and permission checks request a permission when
 * it is missing. One piece of state is shared: lastAge, written by getAge (also when
 * formatttedStringForDOB calls it) and read by getAGE. An age must therefore be computed before
 * getAGE is read.
 */
package com.belnevo.helpers;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.RecyclerView;
import android.text.Layout;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.DisplayMetrics;
import android.util.Patterns;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.belnevo.activities.CustomisedGalleryActivity;
import com.belnevo.views.EditTextInputLayout;
import in.srain.cube.views.GridViewWithHeaderAndFooter;
import com.google.gson.Gson;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Scanner;
import java.util.TimeZone;

import timber.log.Timber;

/**
 * The app's shared static helpers: dialogs, keyboard, dates, validation, permissions and view sizing.
 * Times from the web service are Singapore times; "today" is taken in that zone.
 */
public class Helpers {

    /**
     * English locale, so digits and names are the same whatever the device language. No time zone
     * is set, so it uses the device's default zone.
     */
    public static final SimpleDateFormat DATEFORMAT_FULL = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
    /** The camera writes its picture here (showCameraActivityForResult); MediaPagerAdapter reads it back. */
    public static final String LAST_IMAGE_FILE = Environment.getExternalStorageDirectory().getPath() + "/belnevo_last_image.jpg";
    /**
     * The zone used for "today", ages, weekday/weekend, day/night and the HTTP-date output below.
     */
    public static final TimeZone SGT = TimeZone.getTimeZone("Asia/Singapore");
    /**
     * Result code for the camera intent; onActivityResult tells camera and gallery results apart
     * by these two codes.
     */
    public static final int CAMERA_REQUEST_CODE = 10;
    public static final int GALLERY_REQUEST_CODE = 11;
    /**
     * Base for permission requests: the camera check uses 3001 and the location check 3002.
     * Storage callers pass their own code.
     */
    public static final int PERMISSION_REQUEST_CODE = 3000;

    /** Age in years worked out by the last getAge or formatttedStringForDOB call. */
    private static int lastAge;

    /** Sorts maps by their "order" value as a number (missing or bad values sort first). */
    public static final Comparator<HashMap<String, String>> OrderComparator = new Comparator<HashMap<String, String>>() {
        // Integer.compare is used instead of subtraction because MIN_VALUE minus a positive number
        // would overflow and flip the order.
        @Override
        public int compare(HashMap<String, String> a, HashMap<String, String> b) {
            return Integer.compare(toInt(a.get("order")), toInt(b.get("order")));
        }
    };

    /**
     * A null, blank or non-numeric value makes parseInt (or trim on null) throw. The catch then
     * returns Integer.MIN_VALUE, so such entries sort before every real order. For example, " 3 "
     * gives 3 and "x" gives MIN_VALUE.
     */
    private static int toInt(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (Exception e) {
            return Integer.MIN_VALUE;
        }
    }

    // ---- dialogs -------------------------------------------------------------------------------

    public static void showCustomErrorDialog(final Activity activity, String title, String msg, String buttonText) {
        // No dialog is built for a null or finishing activity, because showing a window for a
        // finishing activity fails.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        new AlertDialog.Builder(activity).setTitle(title).setMessage(msg)
                .setPositiveButton(buttonText, (d, w) -> d.dismiss()).show();
    }

    /** An error dialog whose message ends with the server's error code in brackets. */
    public static void showCustomMsgWithCodeErrorDialog(Activity activity, String title, String msg, String errorCode, String buttonText) {
        // For example, message "Failed" with code "E12" gives "Failed (E12)". A null or empty code
        // leaves the message unchanged.
        String text = errorCode == null || errorCode.isEmpty() ? msg : msg + " (" + errorCode + ")";
        showCustomErrorDialog(activity, title, text, buttonText);
    }

    public static void showErrorAlertDialogWithStandardMsg(Activity activity, String apiName, String errorCause, LocalizationHelper local) {
        // apiName and errorCause go only to the debug log; the user always sees the same standard
        // message.
        Timber.d("WS error %s: %s", apiName, errorCause);
        showSimpleDialogAlert(activity, local.getNameLocalized("We are unable to process your request. Please try again later."));
    }

    public static void showErrorAlertDialogWithStandardMsgInActivity(Activity activity, String apiName, String errorCause, LocalizationHelper local) {
        showErrorAlertDialogWithStandardMsg(activity, apiName, errorCause, local);
    }

    public static void showErrorAlertDialogWithGeneralMsg(Activity activity) {
        showSimpleDialogAlert(activity, LocalizationHelper.getNameLocalized(activity, "Something went wrong. Please try again later."));
    }

    public static void showSimpleDialogAlert(Context context, String msg) {
        // Only an Activity context can be checked for finishing; any other context goes straight
        // to the builder.
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            return;
        }
        new AlertDialog.Builder(context).setMessage(msg)
                .setPositiveButton(android.R.string.ok, (d, w) -> d.dismiss()).show();
    }

    /**
     * Takes string resource ids rather than text and has no finishing check.
     */
    public static void showSimpleDialogAlert(Context context, int titleRes, int msgRes) {
        new AlertDialog.Builder(context).setTitle(titleRes).setMessage(msgRes)
                .setPositiveButton(android.R.string.ok, (d, w) -> d.dismiss()).show();
    }

    public static void showMapDialogAlert(Activity activity, String msg) {
        showSimpleDialogAlert(activity, msg);
    }

    public static void showTransitDialogAlert(Activity activity, String msg) {
        showSimpleDialogAlert(activity, msg);
    }

    /** A dialog that only its button closes. */
    public static void showCustomDialogUntouchableOutside(Activity activity, String msg, String title) {
        AlertDialog dialog = new AlertDialog.Builder(activity).setTitle(title).setMessage(msg)
                .setPositiveButton(android.R.string.ok, (d, w) -> d.dismiss()).create();
        // Both flags are off, so neither an outside tap nor the back key closes the dialog; only
        // its button does.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();
    }

    /** A dialog whose message has its e-mail addresses and phone numbers as links, with the error code after it. */
    public static void showHyperlinkPromptAlertDialog(Activity activity, String title, String msg, String errorCode, String buttonText) {
        String text = errorCode == null || errorCode.isEmpty() ? msg : msg + " (" + errorCode + ")";
        SpannableString span = new SpannableString(text);
        // Linkify turns e-mail addresses and phone numbers in the text into link spans.
        android.text.util.Linkify.addLinks(span, android.text.util.Linkify.EMAIL_ADDRESSES | android.text.util.Linkify.PHONE_NUMBERS);
        AlertDialog dialog = new AlertDialog.Builder(activity).setTitle(title).setMessage(span)
                .setPositiveButton(buttonText, (d, w) -> d.dismiss()).show();
        // The message TextView exists only after show(). Without the LinkMovementMethod, taps on
        // the link spans would not open them.
        TextView message = dialog.findViewById(android.R.id.message);
        if (message != null) {
            message.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    /** Lets the user add photos from the camera or from the gallery; photoCount are already attached (3 at most). */
    public static void showGalleryDialogAlret(Context context, int photoCount, RecyclerView list) {
        final Activity activity = (Activity) context;
        // At most 3 photos: with photoCount 3 the user gets the limit message and no picker
        // appears.
        if (photoCount >= 3) {
            showSimpleDialogAlert(context, LocalizationHelper.getNameLocalized(context, "You can attach up to 3 photos."));
            return;
        }
        String[] items = {LocalizationHelper.getNameLocalized(context, "Take Photo"),
                LocalizationHelper.getNameLocalized(context, "Choose from Gallery")};
        // Choice 0 opens the camera and any other the app's own gallery. The picture comes back to
        // the activity under CAMERA_REQUEST_CODE or GALLERY_REQUEST_CODE.
        new AlertDialog.Builder(context).setItems(items, (d, which) -> {
            if (which == 0) {
                showCameraActivityForResult(activity);
            } else {
                activity.startActivityForResult(new Intent(activity, CustomisedGalleryActivity.class), GALLERY_REQUEST_CODE);
            }
        }).show();
    }

    public static void showCameraActivityForResult(Activity activity) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The camera writes the full picture to the fixed LAST_IMAGE_FILE path, so each capture
        // replaces the previous one.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(LAST_IMAGE_FILE)));
        activity.startActivityForResult(intent, CAMERA_REQUEST_CODE);
    }

    /** Opens the URL in the device's browser. */
    public static void openInternalBrowser(Activity activity, String url) {
        if (url == null || url.isEmpty()) {
            return;
        }
        if (!url.startsWith("http") && !url.contains(":")) {
            url = "http://" + url;
        }
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (android.content.ActivityNotFoundException e) {
            Timber.d("No browser for %s", url);
        }
    }

    public static void callTo(Activity activity, String number) {
        // Spaces are removed, so "+65 6123 4567" becomes "tel:+6561234567". ACTION_DIAL opens the
        // dialer with the number and does not place the call.
        activity.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number.replace(" ", ""))));
    }

    // ---- connection ----------------------------------------------------------------------------

    public static boolean checkConnection(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service, or no active network, counts as offline.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean checkConnectionAndShowAlert(Context context) {
        if (checkConnection(context)) {
            return true;
        }
        // Shows the alert and returns false, so the caller can stop before making a request.
        showSimpleDialogAlert(context, LocalizationHelper.getNameLocalized(context, "No internet connection. Please check your network settings."));
        return false;
    }

    // ---- keyboard ------------------------------------------------------------------------------

    public static void hideKeyboard(Activity activity) {
        View focus = activity.getCurrentFocus();
        // Falls back to the decor view when nothing has focus, so that there is still a window
        // token to hide the keyboard from.
        hideKeyboard(activity, focus != null ? focus : activity.getWindow().getDecorView());
    }

    public static void hideKeyboard(Activity activity, View view) {
        dismissKeyboard(activity, view);
    }

    public static void dismissKeyboard(Context context, View view) {
        if (view == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    // ---- dates ---------------------------------------------------------------------------------

    public static String formateDateFromstring(String inputFormat, String outputFormat, String inputDate) {
        return formateDateFromstring(inputFormat, outputFormat, inputDate, Locale.ENGLISH);
    }

    /** Re-formats a date string; "" when it does not parse. */
    public static String formateDateFromstring(String inputFormat, String outputFormat, String inputDate, Locale locale) {
        try {
            // Input is always parsed in English so that month names like "Mar" parse. Only the
            // output uses the given locale, and both formats use the default zone, so the time
            // does not shift.
            Date date = new SimpleDateFormat(inputFormat, Locale.ENGLISH).parse(inputDate);
            return new SimpleDateFormat(outputFormat, locale).format(date);
        } catch (ParseException | NullPointerException e) {
            return "";
        }
    }

    /**
     * Reads a date of birth given in the order of pattern (year, month and day fields such as "yyyy-mm-dd"), keeps
     * the age for getAGE and returns the date as "d MMM yyyy"; "" when it does not parse.
     */
    public static String formatttedStringForDOB(String pattern, String date) {
        try {
            // Fields are matched by position, not by separator. For example, pattern "dd/mm/yyyy"
            // and date "05/03/1990" give d=5, m=3, y=1990 and return "5 Mar 1990". A date that
            // starts with a non-digit makes the first part "", and parseInt throws.
            String[] keys = pattern.toLowerCase(Locale.ENGLISH).split("[^a-z]+");
            String[] parts = date.trim().split("[^0-9]+");
            int y = 0, m = 0, d = 0;
            for (int i = 0; i < keys.length && i < parts.length; i++) {
                int v = Integer.parseInt(parts[i]);
                if (keys[i].startsWith("y")) y = v;
                else if (keys[i].startsWith("m")) m = v;
                else if (keys[i].startsWith("d")) d = v;
            }
            // Any field still 0, whether missing or given as 0, gives "" and leaves lastAge
            // unchanged.
            if (y == 0 || m == 0 || d == 0) {
                return "";
            }
            // Called for its side effect: it stores the age for getAGE. The month is converted to
            // 0-based.
            getAge(y, m - 1, d);
            Calendar cal = Calendar.getInstance();
            // clear() removes the current time fields, so only the date is set before formatting.
            cal.clear();
            cal.set(y, m - 1, d);
            return new SimpleDateFormat("d MMM yyyy", Locale.ENGLISH).format(cal.getTime());
        } catch (NumberFormatException e) {
            return "";
        }
    }

    /** Age in whole years of someone born on year/month (0-based)/day; negative for a date in the future. */
    public static int getAge(int year, int month, int day) {
        Calendar today = Calendar.getInstance(SGT);
        // Starts from the difference in years and subtracts one when this year's birthday has not
        // yet come. For example, with month 4 (0-based), day 20, and today on day 10 of month 4,
        // the birthday is ten days away, so one is subtracted.
        int age = today.get(Calendar.YEAR) - year;
        int m = today.get(Calendar.MONTH);
        if (m < month || (m == month && today.get(Calendar.DAY_OF_MONTH) < day)) {
            age--;
        }
        // Every call overwrites lastAge, including the calls made from formatttedStringForDOB.
        lastAge = age;
        return age;
    }

    public static int getAGE() {
        return lastAge;
    }

    public static Date stringToDate(String date, String pattern) {
        try {
            return new SimpleDateFormat(pattern, Locale.ENGLISH).parse(date);
        } catch (ParseException | NullPointerException e) {
            return null;
        }
    }

    public static String formateDateFromStringLocale(String inputFormat, String outputFormat, String inputDate, Locale locale) {
        return formateDateFromstring(inputFormat, outputFormat, inputDate, locale);
    }

    /** A date re-formatted in the given language ("zh" for Chinese). */
    public static String getFormattedDateString(String date, String language, String inputFormat, String outputFormat) {
        // Only "zh" selects Chinese; any other value, null included, gives English.
        return formateDateFromstring(inputFormat, outputFormat, date, "zh".equals(language) ? Locale.CHINESE : Locale.ENGLISH);
    }

    /** "yyyy-MM-dd" to "EEE, dd MMM" in the given language ("zh" for Chinese). */
    public static String timeConverter(String date, String language) {
        Locale locale = "zh".equals(language) ? Locale.CHINESE : Locale.ENGLISH;
        return formateDateFromstring("yyyy-MM-dd", "EEE, dd MMM", date, locale);
    }

    /** "yyyy-MM-dd" to "dd MMM"; "" for a date that does not parse. */
    public static String timeConverter2(String date) {
        return formateDateFromstring("yyyy-MM-dd", "dd MMM", date);
    }

    /** An HTTP Date header to "yyyy-MM-dd" in Singapore time. */
    public static String timeConverterHeader(String httpDate) {
        return fromHttpDate(httpDate, "yyyy-MM-dd");
    }

    /** An HTTP Date header to "yyyy-MM-dd HH:mm:ss" in Singapore time. */
    public static String ServerTime(String httpDate) {
        return fromHttpDate(httpDate, "yyyy-MM-dd HH:mm:ss");
    }

    private static String fromHttpDate(String httpDate, String pattern) {
        try {
            // Reads the RFC 1123 form of an HTTP Date header. The zone text fixes the instant, and
            // out renders it in Singapore time. For example, a time of 16:00 GMT becomes 00:00 of
            // the next day.
            SimpleDateFormat in = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.ENGLISH);
            SimpleDateFormat out = new SimpleDateFormat(pattern, Locale.ENGLISH);
            out.setTimeZone(SGT);
            return out.format(in.parse(httpDate));
        } catch (ParseException | NullPointerException e) {
            return "";
        }
    }

    /** "dd/MM/yyyy" (as typed in the feedback form) to "yyyy-MM-dd". */
    public static String changeDateFormat(String date) {
        return formateDateFromstring("dd/MM/yyyy", "yyyy-MM-dd", date.trim());
    }

    /** "hh:mm a" (as picked in the feedback form) to "HH:mm:ss". */
    public static String changeTimeFormat(String time) {
        // The English parse reads "AM"/"PM". For example, "02:30 PM" becomes "14:30:00".
        return formateDateFromstring("hh:mm a", "HH:mm:ss", time.trim());
    }

    /** Whether a "yyyy-MM-dd" date is yesterday, today or tomorrow in Singapore. */
    public static boolean isTodayTomorrowYesterdayCheck(String date) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        f.setTimeZone(SGT);
        Calendar cal = Calendar.getInstance(SGT);
        // Starts at yesterday and moves forward one day at a time over three days. Each day is
        // compared as a formatted "yyyy-MM-dd" string, so the time of day does not matter.
        cal.add(Calendar.DATE, -1);
        for (int i = 0; i < 3; i++) {
            if (f.format(cal.getTime()).equals(date)) {
                return true;
            }
            cal.add(Calendar.DATE, 1);
        }
        return false;
    }

    /** Daytime in Singapore is from 07:00 until 19:00. */
    public static boolean isDay() throws ParseException {
        SimpleDateFormat hhmm = new SimpleDateFormat("HH:mm", Locale.ENGLISH);
        hhmm.setTimeZone(SGT);
        // Formatting and re-parsing only "HH:mm" drops the date, so now and both bounds fall on
        // the same base day and compare directly. 07:00 counts as day and 19:00 as night.
        Date now = hhmm.parse(hhmm.format(new Date()));
        return !now.before(hhmm.parse("07:00")) && now.before(hhmm.parse("19:00"));
    }

    public static String getWeekDayOrWeekend() {
        int day = Calendar.getInstance(SGT).get(Calendar.DAY_OF_WEEK);
        // Saturday and Sunday in Singapore time give "weekend"; every other day gives "weekday".
        return day == Calendar.SATURDAY || day == Calendar.SUNDAY ? "weekend" : "weekday";
    }

    // ---- validation ----------------------------------------------------------------------------

    public static boolean checkMandatary(EditTextInputLayout field, String errorMsg, LocalizationHelper local) {
        // A null or whitespace-only text counts as empty. On success the error is cleared, so an
        // earlier message disappears.
        if (field.getText() == null || field.getText().trim().isEmpty()) {
            field.setError(local.getNameLocalized(errorMsg));
            return false;
        }
        field.setError((CharSequence) null);
        return true;
    }

    /** The date of birth must be given and the age (getAge) not negative; callers check their own minimum age. */
    public static boolean checkMandataryForDOB(EditTextInputLayout field, String errorMsg, LocalizationHelper local, int age) {
        if (!checkMandatary(field, errorMsg, local)) {
            return false;
        }
        // The age is expected from getAge or getAGE; a negative value means a birth date in the
        // future.
        if (age < 0) {
            field.setError(local.getNameLocalized("Please enter a valid date of birth."));
            return false;
        }
        return true;
    }

    public static boolean isValidEmail(String email) {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email.trim()).matches();
    }

    public static boolean validEmailField(EditTextInputLayout field, LocalizationHelper local, String errorMsg) {
        if (!checkMandatary(field, errorMsg, local)) {
            return false;
        }
        // isValidEmail trims the text first, so surrounding spaces do not make an address invalid.
        if (!isValidEmail(field.getText())) {
            field.setError(local.getNameLocalized("Please enter a valid email address."));
            return false;
        }
        return true;
    }

    /** A name holds letters, spaces and the marks . ' - only. */
    public static boolean validName(EditTextInputLayout field, LocalizationHelper local, String errorMsg) {
        if (!checkMandatary(field, errorMsg, local)) {
            return false;
        }
        // \p{L} accepts letters of any script, so non-Latin names pass while digits fail. For
        // example, "O'Neil-Smith" passes and "J4ne" fails.
        if (!field.getText().trim().matches("[\\p{L} .'-]+")) {
            field.setError(local.getNameLocalized("Please enter a valid name."));
            return false;
        }
        return true;
    }

    /** At least 8 characters with a lower-case letter, an upper-case letter and a digit. */
    public static boolean validPasswordField(EditTextInputLayout field, LocalizationHelper local) {
        String p = field.getText() == null ? "" : field.getText();
        if (p.isEmpty()) {
            field.setError(local.getNameLocalized("You cannot leave this empty."));
            return false;
        }
        // Each rule must hold. For example, "abcdefgH" fails for lack of a digit and "Abcdefg1"
        // passes. A null text is treated as empty.
        if (p.length() < 8 || !p.matches(".*[a-z].*") || !p.matches(".*[A-Z].*") || !p.matches(".*[0-9].*")) {
            field.setError(local.getNameLocalized("Password must be at least 8 characters with upper and lower case letters and a number."));
            return false;
        }
        field.setError((CharSequence) null);
        return true;
    }

    /** A name as in a passport: letters, spaces, apostrophes and hyphens. */
    public static boolean isPassportNameValid(CharSequence name, String errorMsg, EditTextInputLayout field) {
        // Unlike validName, only ASCII letters are allowed, a null name is invalid, and the error
        // text is set as given without localizing it.
        boolean valid = name != null && name.toString().trim().matches("[A-Za-z '\\-]+");
        if (valid) field.setError((CharSequence) null);
        else field.setError(errorMsg);
        return valid;
    }

    public static boolean containsNumbers(String s) {
        return s != null && s.matches(".*\\d.*");
    }

    /** The index just after the first case-insensitive match of find in text, or -1. */
    public static int isInString(String find, String text) {
        if (find == null || text == null) {
            return -1;
        }
        int i = text.toLowerCase(Locale.ENGLISH).indexOf(find.toLowerCase(Locale.ENGLISH));
        // Returns the end index, not the start: "max" in "Ask MAX now" is found at 4, so the
        // result is 7. setSpannableString subtracts the length to get back to the start.
        return i < 0 ? -1 : i + find.length();
    }

    // ---- permissions ---------------------------------------------------------------------------

    public static boolean checkCameraPermission(Context context, Activity activity) {
        return checkPermission(context, activity, Manifest.permission.CAMERA, PERMISSION_REQUEST_CODE + 1);
    }

    public static boolean checkLocationPermission(Context context, Activity activity) {
        return checkPermission(context, activity, Manifest.permission.ACCESS_FINE_LOCATION, PERMISSION_REQUEST_CODE + 2);
    }

    public static boolean checkStoragePermission(Context context, Activity activity, int requestCode) {
        return checkPermission(context, activity, Manifest.permission.WRITE_EXTERNAL_STORAGE, requestCode);
    }

    private static boolean checkPermission(Context context, Activity activity, String permission, int requestCode) {
        // Returns true at once when the permission is granted. Otherwise it asks, when an activity
        // is given, and returns false, so the caller has to continue in onRequestPermissionsResult
        // with the matching request code.
        if (ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        if (activity != null) {
            ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode);
        }
        return false;
    }

    /** Whether notifications are on; when off the user is told where to turn them on. */
    public static boolean isPushNotiEnable(Activity activity, LocalizationHelper local) {
        // Reads the app-level notification switch; when it is off, the dialog is shown as well as
        // returning false.
        boolean enabled = NotificationManagerCompat.from(activity).areNotificationsEnabled();
        if (!enabled) {
            showSimpleDialogAlert(activity, local.getNameLocalized("Please enable push notifications under My Settings to use the feature."));
        }
        return enabled;
    }

    // ---- views and sizes -----------------------------------------------------------------------

    public static int getStatusBarHeight(Activity activity) {
        Resources res = activity.getResources();
        int id = res.getIdentifier("status_bar_height", "dimen", "android");
        // Looks up the system's own dimension; gives 0 when the resource is not found.
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }

    public static int convertDpToPixel(float dp) {
        DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
        // Uses the system display metrics, so no context is needed. For example, 16 dp at density
        // 2.0 gives 32 px.
        return Math.round(dp * metrics.density);
    }

    public static int dpToPx(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public static void setStatusBarTransparent(Activity activity) {
        Window window = activity.getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);
        // The layout flags let the content draw under the now transparent status bar.
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
    }

    /** Dark status bar icons over a light bar of the given colour. */
    public static void setLightStatusBar(View view, Activity activity, int color) {
        // OR-ing keeps the view's existing system UI flags.
        int flags = view.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        view.setSystemUiVisibility(flags);
        activity.getWindow().setStatusBarColor(color);
    }

    public static void CustomWhiteActionBar(Activity activity, ActionBar actionBar, String title) {
        if (actionBar == null) {
            return;
        }
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setBackgroundDrawable(new android.graphics.drawable.ColorDrawable(Color.WHITE));
        actionBar.setTitle(title);
        actionBar.setElevation(0);
    }

    public static void setListViewHeightBasedOnChildren(ListView listView) {
        int height = getTotalHeightofListView(listView);
        // Without an adapter the height is left as it is.
        if (height < 0) {
            return;
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = height;
        listView.setLayoutParams(params);
        listView.requestLayout();
    }

    /** The sum of the rows' measured heights and the dividers; -1 without an adapter. */
    public static int getTotalHeightofListView(ListView listView) {
        ListAdapter adapter = listView.getAdapter();
        if (adapter == null) {
            return -1;
        }
        // Rows are measured no wider than the list and with unbounded height, so each one reports
        // its full height.
        int width = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.AT_MOST);
        int total = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            View item = adapter.getView(i, null, listView);
            item.measure(width, View.MeasureSpec.UNSPECIFIED);
            total += item.getMeasuredHeight();
        }
        // Dividers lie only between rows. For example, 4 rows of 50 px with a 1 px divider give
        // 200 + 3 = 203.
        return total + listView.getDividerHeight() * Math.max(0, adapter.getCount() - 1);
    }

    public static void setGridViewHeightBasedOnChildren(GridViewWithHeaderAndFooter gridView, int columns) {
        ListAdapter adapter = gridView.getAdapter();
        if (adapter == null || adapter.getCount() == 0) {
            return;
        }
        View item = adapter.getView(0, null, gridView);
        item.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        // The height comes from the first cell alone, and the rows are rounded up. For example, 7
        // items in 3 columns make 3 rows of the first cell's height.
        int rows = (int) Math.ceil(adapter.getCount() / (double) columns);
        ViewGroup.LayoutParams params = gridView.getLayoutParams();
        params.height = item.getMeasuredHeight() * rows;
        gridView.setLayoutParams(params);
    }

    public static boolean isTextEllipsized(TextView textView) {
        Layout layout = textView.getLayout();
        if (layout == null) {
            return false;
        }
        int lines = layout.getLineCount();
        // Only the last line is checked for ellipsis. The result is false before layout, when
        // there is no Layout yet.
        return lines > 0 && layout.getEllipsisCount(lines - 1) > 0;
    }

    /** Shows full with clickPart as a link to url (opened in the browser); underline draws the link underlined. */
    public static void setSpannableString(final Activity activity, TextView textView, String full, String clickPart,
                                          final String url, final boolean underline) {
        SpannableString span = new SpannableString(full);
        // Without a case-insensitive match the text is set without a link; the movement method is
        // still set.
        int end = isInString(clickPart, full);
        if (end >= 0) {
            // The span covers exactly the matched part, from end minus clickPart's length up to
            // end.
            span.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    openInternalBrowser(activity, url);
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setUnderlineText(underline);
                }
            }, end - clickPart.length(), end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        textView.setText(span);
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    public static String setFirstLetterCap(String s) {
        if (s == null || s.isEmpty()) {
            return s;
        }
        // The rest of the text is lower-cased, so "hELLO wORLD" becomes "Hello world".
        return s.substring(0, 1).toUpperCase(Locale.ENGLISH) + s.substring(1).toLowerCase(Locale.ENGLISH);
    }

    // ---- misc ----------------------------------------------------------------------------------

    public static String encodedURL(String s) {
        try {
            // Form-encodes the text: spaces become "+" and reserved characters become %XX escapes.
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return s;
        }
    }

    /** "+65" or "(65)" to "65". */
    public static String RemoveSymbolForCountryCode(String code) {
        // Keeps only digits; null gives "".
        return code == null ? "" : code.replaceAll("[^0-9]", "");
    }

    public static String getAndroidID(Activity activity) {
        // The device's Settings.Secure.ANDROID_ID value.
        return Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getStringFromArray(String[] values) {
        StringBuilder sb = new StringBuilder();
        if (values != null) {
            for (String v : values) {
                // A comma goes only between values. For example, {"a","b"} gives "a,b", and a null
                // array gives "".
                if (sb.length() > 0) {
                    sb.append(',');
                }
                sb.append(v);
            }
        }
        return sb.toString();
    }

    /**
     * A map name such as "T2L1" or "T2_L1M" as {terminal, level} in words ("Terminal 2", "Level 1");
     * the level is "" when the name has none.
     */
    public static String[] getLevelInLongForm(String mapname) {
        String terminal = "";
        String level = "";
        if (mapname != null) {
            // Splits on "-", "_", space, and between a digit and a following letter. For example,
            // "T2L1" gives "T2","L1", and "T2_L1M" gives "T2","L1","M", where the single "M" is
            // ignored. Later parts overwrite earlier ones.
            for (String part : mapname.toUpperCase(Locale.ENGLISH).split("[-_ ]|(?<=[0-9])(?=[A-Z])")) {
                if (part.startsWith("T") && part.length() > 1) {
                    // "TJ" and a part starting with "JEWEL" give "Jewel"; any other "T…" part
                    // gives "Terminal" plus the rest.
                    terminal = part.equals("TJ") || part.startsWith("JEWEL") ? "Jewel" : "Terminal " + part.substring(1);
                } else if (part.startsWith("JEWEL")) {
                    terminal = "Jewel";
                } else if (part.startsWith("B") && part.length() > 1) {
                    level = "Basement " + part.substring(1);
                } else if (part.startsWith("L") && part.length() > 1) {
                    level = "Level " + part.substring(1);
                }
            }
        }
        return new String[]{terminal, level};
    }

    /** Reads a country list file ([{name, name_zh, value, code:[...]}]) into value ("CCSG", "NNSG", "SG") → localized name. */
    @SuppressWarnings({"rawtypes", "unchecked"})
    public static HashMap getHashMapValueOf_CR_CN(LocalizationHelper local, String json) {
        return valueToName(local, json, "name");
    }

    /** The same for ocid_isc_country.json: {"evveria": [{country, country_zh, value, code}]}. */
    @SuppressWarnings("rawtypes")
    public static HashMap getHashMapValueOf_OCID_COUNTRY(LocalizationHelper local, String json) {
        return valueToName(local, json, "country");
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    private static HashMap valueToName(LocalizationHelper local, String json, String key) {
        HashMap map = new HashMap<>();
        try {
            // Accepts a top-level array or an object holding an "evveria" array. Any other shape
            // leaves array null and the map empty.
            JSONArray array = json.trim().startsWith("[") ? new JSONArray(json) : new JSONObject(json).optJSONArray("evveria");
            for (int i = 0; array != null && i < array.length(); i++) {
                JSONObject o = array.getJSONObject(i);
                // The key that getKeyLocalized gives is tried first; the plain key is used when
                // that value is missing or empty.
                String name = o.optString(local.getKeyLocalized(key), "");
                // When two entries share a value, the later one wins.
                map.put(o.optString("value"), name.isEmpty() ? o.optString(key) : name);
            }
        } catch (Exception e) {
            // Any parse failure returns the entries read so far.
            Timber.d("Bad country list: %s", e.getMessage());
        }
        return map;
    }

    /** A JSON array file of the app's data (filesDir first, then the assets) as a list of type. */
    public static <T> List<T> getListFromAssets(String path, Class<T[]> type) {
        T[] values = getObjectFromAssets(path, type);
        // The values are copied into an ArrayList so callers can add or remove. A missing file
        // gives an empty list.
        return values == null ? new ArrayList<T>() : new ArrayList<>(Arrays.asList(values));
    }

    public static <T> T getObjectFromAssets(String path, Class<T> type) {
        String json = readDataFile(path);
        // null when neither the file nor the asset can be opened.
        return json == null ? null : new Gson().fromJson(json, type);
    }

    private static String readDataFile(String path) {
        Context context = com.belnevo.main.Application.getInstance();
        try {
            File file = new File(context.getFilesDir(), path);
            // A file with the same path in filesDir is read before the bundled asset, so a copy
            // saved there replaces the shipped data.
            InputStream in = file.exists() ? new java.io.FileInputStream(file) : context.getAssets().open(path);
            // The "\\A" delimiter makes the whole stream one token, and an empty file gives "".
            // Try-with-resources closes the scanner and the stream.
            try (Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
                return s.hasNext() ? s.next() : "";
            }
        } catch (java.io.IOException e) {
            Timber.d("No data file %s", path);
            return null;
        }
    }

    /** The bitmap of the asset at path, or null when the asset can't be read. */
    public static Bitmap decodeAssetBitmap(Context context, String path) {
        try (InputStream in = context.getAssets().open(path)) {
            return BitmapFactory.decodeStream(in);
        } catch (java.io.IOException e) {
            return null;
        }
    }

    /** The photo at path turned upright by its EXIF orientation, scaled to 1024 px at most. */
    public static Bitmap getPortraitPhoto(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // The first pass reads only the dimensions and decodes no pixels.
        BitmapFactory.decodeFile(path, options);
        int scale = 1;
        // Doubles the scale until both sides fit within 1024. For example, 4000×3000 needs a scale
        // of 4 and decodes at about 1000×750.
        while (options.outWidth / scale > 1024 || options.outHeight / scale > 1024) {
            scale *= 2;
        }
        options = new BitmapFactory.Options();
        options.inSampleSize = scale;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return null;
        }
        int rotation = 0;
        try {
            int o = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            // Only the three plain rotations are handled; mirrored orientations and a missing tag
            // give 0.
            rotation = o == ExifInterface.ORIENTATION_ROTATE_90 ? 90 : o == ExifInterface.ORIENTATION_ROTATE_180 ? 180
                    : o == ExifInterface.ORIENTATION_ROTATE_270 ? 270 : 0;
        } catch (java.io.IOException e) {
            Timber.d("No EXIF in %s", path);
        }
        if (rotation == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(rotation);
        // Applies the rotation with filtering, producing a new bitmap with width and height
        // swapped for 90 and 270.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /** Sends the Adobe Audience Manager signal (analytics: the Adobe SDK here records nothing). */
    public static void fireAAM() {
        com.adobe.mobile.Config.collectLifecycleData();
    }
}
