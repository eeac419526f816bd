/*
 * Static helpers that the app's screens call for common chores: alert dialogs that skip finishing
 * activities, hiding the keyboard, launching the camera or gallery, checking strings and form
 * fields, converting dates in Singapore time (fixed GMT+8), choosing flight status colors,
 * building lookup maps from JSON files, and measuring views. Dialog helpers build on
 * showSimpleDialogAlert and showCustomErrorDialog. Date helpers go through
 * phyoFormateDateFromstring or convert, and both turn a parse failure into an empty string. The
 * class keeps little shared state: one Jackson mapper, an ID counter, and lastAge.
 * formatttedStringForDOB writes lastAge and getAGE reads it, so getAGE only reflects a date of
 * birth once that date has been formatted.
 */
package com.evveria.helpers;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Patterns;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.evveria.activities.CustomisedGalleryActivity;
import com.evveria.fragments.HomeFragment;
import com.evveria.main.Application;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.galterio.cagapp.R;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The evveria app's static helpers (dialogs, keyboard, validation, dates, flights), written from
 * what its callers use; the autoupdate package's Helpers (getJacksonMapper, DATEFORMAT_*) is this
 * one too, as com.belnevo.autoupdate.Helpers is a part of belnevo's.
 */
public class Helpers {
    /**
     * The 'T' and 'Z' are quoted literals, so no zone is read from the text; parsing and
     * formatting use the formatter's default time zone.
     */
    public static final SimpleDateFormat DATEFORMAT_WS = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.S'Z'", Locale.ENGLISH);
    /**
     * zzz reads a zone name such as GMT, so a parsed header is an absolute instant;
     * timeConverterHeader and ServerTime parse with this formatter.
     */
    public static final SimpleDateFormat DATEFORMAT_HTTP = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.ENGLISH);
    public static final SimpleDateFormat DATEFORMAT_FULL = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
    /**
     * showCameraActivityForResult passes this path as the camera output, so each capture
     * overwrites the previous photo and the result handler reads the picture from here.
     */
    public static final String LAST_IMAGE_FILE = Environment.getExternalStorageDirectory() + "/evveria_last_image.jpg";
    /**
     * The camera and gallery launchers use these request codes; onActivityResult compares
     * requestCode against them.
     */
    public static final int CAMERA_REQUEST = 10;
    public static final int GALLERY_REQUEST = 11;

    private static final ObjectMapper mapper = new ObjectMapper();
    /**
     * Seeded with the last five digits of the millisecond clock: a clock ending in 12345 gives a
     * seed of 12345, so the first getSysUniqueID returns 12346. Atomic increments hand out
     * distinct values to concurrent callers.
     */
    private static final AtomicInteger uniqueID = new AtomicInteger((int) (System.currentTimeMillis() % 100000));

    /** Orders the rows of a list by their "order" value, smallest first. */
    public static final Comparator<HashMap<String, Object>> OrderComparator = new Comparator<HashMap<String, Object>>() {
        @Override
        public int compare(HashMap<String, Object> a, HashMap<String, Object> b) {
            // A missing or non-numeric "order" maps to MAX_VALUE, so those rows sort after all
            // numbered ones. Rows with equal order compare as 0 and keep no defined order between
            // them.
            return Double.compare(toNumber(a.get("order")), toNumber(b.get("order")));
        }

        private double toNumber(Object o) {
            try {
                // Going through toString lets a number and a numeric string compare alike; both 3
                // and "3" become 3.0.
                return o == null ? Double.MAX_VALUE : Double.parseDouble(o.toString());
            } catch (NumberFormatException e) {
                return Double.MAX_VALUE;
            }
        }
    };

    /**
     * Every caller gets the same instance, so a configuration change made through it affects all
     * later uses.
     */
    public static ObjectMapper getJacksonMapper() {
        return mapper;
    }

    /**
     * Each call returns a new Calendar holding the current instant in a fixed +8 offset with no
     * daylight saving.
     */
    public static Calendar getTodaySGT() {
        return Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
    }

    // ---- connection ----

    public static boolean checkConnection(Context context) {
        // A null manager, or no active network, counts as offline; a connection that is still
        // being set up counts as online.
        ConnectivityManager conMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return conMgr != null && conMgr.getActiveNetworkInfo() != null
                && conMgr.getActiveNetworkInfo().isConnectedOrConnecting();
    }

    /**
     * Returns true without any UI when connected. Otherwise it shows the no-connection alert and
     * returns false, so a caller can simply return when this is false.
     */
    public static boolean checkConnectionAndShowAlert(Context context) {
        if (checkConnection(context)) {
            return true;
        }
        showSimpleDialogAlert(context, R.string.alert_no_connection);
        return false;
    }

    public static boolean checkPlayServices(Activity activity) {
        // Only SUCCESS counts. Any other result gives false and shows nothing to the user.
        return GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(activity) == ConnectionResult.SUCCESS;
    }

    // ---- dialogs ----

    public static void showSimpleDialogAlert(Context context, String msg) {
        // The alert is shown only for a live Activity. For an application context or a finishing
        // activity the message is dropped silently, because a dialog needs a running activity
        // window.
        if (context instanceof Activity && !((Activity) context).isFinishing())
            new AlertDialog.Builder(context).setTitle(context.getString(R.string.EvveRia))
                    .setMessage(msg)
                    .setPositiveButton(context.getString(R.string.ok_button), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .create().show();
    }

    /**
     * The string is resolved before delegating, so context must be non-null even when no dialog
     * ends up shown.
     */
    public static void showSimpleDialogAlert(Context context, int resId) {
        showSimpleDialogAlert(context, context.getString(resId));
    }

    public static void showSimpleDialogAlert(Context context, int msgId, int titleId) {
        // With a null listener the OK button simply dismisses the dialog, as AlertDialog does by
        // default.
        if (context instanceof Activity && !((Activity) context).isFinishing())
            new AlertDialog.Builder(context).setTitle(context.getString(titleId))
                    .setMessage(context.getString(msgId))
                    .setPositiveButton(context.getString(R.string.ok_button), null)
                    .create().show();
    }

    public static void showDialogAlertWithLocalize(Context context, String msg) {
        // A reply that comes after its screen has left has no context to show in (as above).
        if (context == null)
            return;
        // The raw message goes through getNameLocalized before display.
        showSimpleDialogAlert(context, new LocalizationHelper(context).getNameLocalized(msg));
    }

    public static void showCustomErrorDialog(Activity activity, String title, String msg, String buttonText) {
        // Returns without showing anything when there is no activity or it is finishing.
        if (activity == null || activity.isFinishing())
            return;
        // The dialog is created first and its button is attached afterwards with setButton,
        // instead of through the Builder chain.
        AlertDialog alertDialog = new AlertDialog.Builder(activity).create();
        alertDialog.setTitle(title);
        alertDialog.setMessage(msg);
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, buttonText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        alertDialog.show();
    }

    /** Fills and shows a dialog the caller has already built. */
    public static void showCustomErrorDialogByNayChi(AlertDialog alertDialog, String title, String msg, String buttonText) {
        // The caller built the dialog, so the context it will show in was chosen by the caller.
        alertDialog.setTitle(title);
        alertDialog.setMessage(msg);
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, buttonText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        alertDialog.show();
    }

    public static void showErrorAlertDialogWithGeneralMsg(Activity activity) {
        // A null activity shows nothing; showCustomErrorDialog performs the finishing check.
        if (activity != null)
            showCustomErrorDialog(activity, activity.getString(R.string.EvveRia),
                    new LocalizationHelper(activity).getNameLocalized("Sorry, something went wrong. Please try again later."),
                    activity.getString(R.string.ok_button));
    }

    public static void showErrorAlertDialogWithStandardMsg(Activity activity) {
        // Nulls mean the standard message is used and OK does not navigate back.
        showErrorAlertDialogWithStandardMsg(activity, null, null, null);
    }

    /**
     * Shows msg (the standard message when it is empty); OK takes the user back one screen when a
     * home fragment and its fragment manager are given.
     */
    public static void showErrorAlertDialogWithStandardMsg(Activity activity, String msg, final HomeFragment homeFragment, final FragmentManager fragmentManager) {
        if (activity == null || activity.isFinishing())
            return;
        LocalizationHelper local = new LocalizationHelper(activity);
        // TextUtils.isEmpty covers both null and "", so either one selects the localized standard
        // message.
        String text = TextUtils.isEmpty(msg) ? local.getNameLocalized("Sorry, something went wrong. Please try again later.") : msg;
        new AlertDialog.Builder(activity).setTitle(activity.getString(R.string.EvveRia))
                .setMessage(text)
                .setPositiveButton(activity.getString(R.string.ok_button), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Only tested for null here, homeFragment acts as a flag. The back stack
                        // is popped only when both arguments are given and it holds an entry;
                        // popBackStack runs asynchronously.
                        if (homeFragment != null && fragmentManager != null && fragmentManager.getBackStackEntryCount() > 0)
                            fragmentManager.popBackStack();
                    }
                }).create().show();
    }

    public static void showErrorMessageWihBaseMsg(Activity activity, String errorMessage, String baseMsg) {
        if (activity == null)
            return;
        // The caller's error text wins, then baseMsg, then the general message. For example, ("",
        // "Login failed") shows "Login failed", and (null, null) shows the general localized text.
        String msg = TextUtils.isEmpty(errorMessage) ? baseMsg : errorMessage;
        if (TextUtils.isEmpty(msg))
            showErrorAlertDialogWithGeneralMsg(activity);
        else
            showCustomErrorDialog(activity, activity.getString(R.string.EvveRia), msg, activity.getString(R.string.ok_button));
    }

    /** Full-screen picture of a beacon message ("img_url"), closed by a tap. */
    public static void showFullScreenImage(Activity activity, JSONObject item) {
        // The full-screen theme covers the whole screen; tapping the image is the way to close it.
        final Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        ImageView imageView = new ImageView(activity);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setContentView(imageView);
        String url = item.optString("img_url", "");
        // With no "img_url" the dialog still shows, with an empty image view on the black theme,
        // until it is tapped.
        if (!url.equals(""))
            ImageLoader.getInstance().displayImage(url, imageView);
        dialog.show();
    }

    /** Asks whether to add a photo from the camera (request 10) or the gallery (request 11). */
    public static void showGalleryDialogAlret(final Context context, int photoCount, RecyclerView lstMedia) {
        // A plain Context cannot start an activity for a result, so a non-Activity context shows
        // nothing.
        if (!(context instanceof Activity))
            return;
        final Activity activity = (Activity) context;
        final LocalizationHelper local = new LocalizationHelper(context);
        String[] items = {local.getNameLocalized("Take Photo"), local.getNameLocalized("Choose from Gallery")};
        new AlertDialog.Builder(context).setTitle(context.getString(R.string.EvveRia))
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which follows the order of items: index 0 is "Take Photo", and any other
                        // index opens the gallery.
                        if (which == 0) {
                            showCameraActivityForResult(activity);
                        } else {
                            // The picked result reaches this activity's onActivityResult with
                            // GALLERY_REQUEST.
                            activity.startActivityForResult(new Intent(activity, CustomisedGalleryActivity.class), GALLERY_REQUEST);
                        }
                    }
                }).create().show();
    }

    public static void showCameraActivityForResult(Activity activity) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(LAST_IMAGE_FILE)));
        activity.startActivityForResult(intent, CAMERA_REQUEST);
    }

    public static void callTo(Activity activity, String telUri) {
        // ACTION_DIAL opens the dialer with the number filled in but does not place the call.
        // telUri is expected in "tel:" form.
        activity.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse(telUri)));
    }

    public static ImageView createHeaderImageView(Context context, int resId, int height) {
        ImageView imageView = new ImageView(context);
        imageView.setImageResource(resId);
        imageView.setAdjustViewBounds(true);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // ListView.LayoutParams lets the view serve as a list header. A height of 0 or less means
        // wrap content, and adjustViewBounds then sizes it from the image.
        imageView.setLayoutParams(new ListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                height > 0 ? height : ViewGroup.LayoutParams.WRAP_CONTENT));
        return imageView;
    }

    // ---- keyboard ----

    public static void hideKeyboard(Activity activity, View view) {
        // Returns without doing anything when either argument is missing.
        if (activity == null || view == null)
            return;
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The token comes from the given view's window, so the view must be attached for the
        // keyboard to close.
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static void dismissKeyboard(Activity activity) {
        // When nothing has focus, there is no view to take a window token from, so nothing
        // happens.
        if (activity != null && activity.getCurrentFocus() != null)
            hideKeyboard(activity, activity.getCurrentFocus());
    }

    /**
     * Behaves like hideKeyboard but accepts any Context, not only an Activity.
     */
    public static void dismissKeyboard(Context context, View view) {
        if (context == null || view == null)
            return;
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static void toggleSoftKeyboard() {
        InputMethodManager imm = (InputMethodManager) Application.getInstance().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Toggling shows the keyboard when it is hidden and hides it when it is shown. SHOW_FORCED
        // keeps it up until something hides it explicitly.
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
    }

    // ---- strings and validation ----

    public static boolean CheckString(String s) {
        // Rejects null, blank or whitespace-only text, and the word "null" in any case, which JSON
        // optString returns for a JSON null. For example, "  " and "NULL" give false, and "a"
        // gives true.
        return s != null && !s.trim().equals("") && !s.equalsIgnoreCase("null");
    }

    public static String CapitalizeUpperCase(String s) {
        if (s == null || s.isEmpty())
            return "";
        StringBuilder out = new StringBuilder();
        // The whole text is lowercased first and then each word's first letter is uppercased, so
        // "JOHN DOE" becomes "John Doe". Splitting on single spaces keeps double spaces, because
        // the empty word in between still adds a space; trailing spaces are dropped.
        for (String word : s.toLowerCase(Locale.ENGLISH).split(" ")) {
            if (out.length() > 0)
                out.append(' ');
            if (!word.isEmpty())
                out.append(Character.toUpperCase(word.charAt(0))).append(word.substring(1));
        }
        return out.toString();
    }

    /** The end offset of part within text, or -1 when it is not there. */
    public static int isInString(String part, String text) {
        int start = text.indexOf(part);
        // isInString("ab", "xxabyy") finds "ab" at 2 and returns 4. An empty part returns 0.
        return start < 0 ? -1 : start + part.length();
    }

    public static String encodedURL(String s) {
        try {
            // Form encoding turns spaces into '+', so "a b&c" becomes "a+b%26c". On any exception
            // the input is returned unchanged.
            return URLEncoder.encode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    public static String doSHA256(String s) {
        try {
            // Each of the 32 digest bytes becomes two lowercase hex digits, giving 64 characters.
            // %02x prints a negative byte unsigned, so -1 gives "ff". Any failure returns "".
            byte[] hash = MessageDigest.getInstance("SHA-256").digest(s.getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder();
            for (byte b : hash)
                hex.append(String.format("%02x", b));
            return hex.toString();
        } catch (Exception e) {
            return "";
        }
    }

    public static boolean isValidEmail(CharSequence target) {
        // Null or empty text is rejected before the platform email pattern is tried.
        return !TextUtils.isEmpty(target) && Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }

    /** Empty text shows the caller's message, a bad format the localized one, in tvError. */
    public static boolean validEmailField(EditText etEmail, TextView tvError, Context context, LocalizationHelper local, String strInputErrorMessage) {
        String text = etEmail.getText().toString();
        // The text is not trimmed, so input made only of spaces skips the empty message and fails
        // the format check instead.
        if (text.equals("")) {
            showFieldError(tvError, strInputErrorMessage);
            return false;
        } else if (!isValidEmail(text)) {
            showFieldError(tvError, local.getNameLocalized("Invalid email format"));
            return false;
        }
        // A valid entry hides any error left from an earlier check.
        tvError.setVisibility(View.GONE);
        return true;
    }

    public static boolean validPasswordField(Context context, LocalizationHelper local, EditText etPassword, TextView tvError) {
        // Reads the field's current text and applies the same rules as isValidPasswordFormat.
        return isValidPasswordFormat(etPassword.getText().toString(), context, local, etPassword, tvError);
    }

    /** 8 to 60 characters with no whitespace, holding at least one letter and one digit. */
    public static boolean isValidPasswordFormat(String password, Context context, LocalizationHelper local, EditText etPassword, TextView tvError) {
        String lengthMsg = local.getNameLocalized("Password must contain 8 or more alphanumeric characters");
        // The checks run in order, and the first failure sets the message: empty, shorter than 8,
        // longer than 60, then the pattern. Lengths 8 and 60 pass the length checks, and 61 is
        // rejected.
        if (password.length() == 0) {
            showFieldError(tvError, context.getString(R.string.youcannotleavethisempty));
        } else if (password.length() < 8) {
            showFieldError(tvError, lengthMsg);
        } else if (password.length() > 60) {
            showFieldError(tvError, local.getNameLocalized("A maximum of 60 characters is required."));
        } else if (!password.matches("\\S*(([a-zA-Z]\\S*[0-9])|([0-9]\\S*[a-zA-Z]))\\S*")) {
            showFieldError(tvError, lengthMsg);
        } else {
            tvError.setVisibility(View.GONE);
            return true;
        }
        return false;
    }

    /**
     * The valid paths hide tvError with GONE, so the field error shows only while the input is
     * invalid.
     */
    private static void showFieldError(TextView tvError, String msg) {
        tvError.setText(msg);
        tvError.setVisibility(View.VISIBLE);
    }

    public static String hadlingEmailErrorMsgForCR_CRTReg(String name) {
        // Each wrapper only picks the JSON key that errorMsgForField prefers.
        return errorMsgForField(name, "email");
    }

    public static String hadlingPhoneErrorMsgForCR_CRTReg(String name) {
        return errorMsgForField(name, "phone");
    }

    public static String hadlingAddressErrorMsgForCRReg(String name) {
        return errorMsgForField(name, "address");
    }

    /** The part of a server error text that names the field, or the whole text. */
    private static String errorMsgForField(String name, String field) {
        if (name == null)
            return "";
        try {
            JSONObject json = new JSONObject(name);
            // The field's own key is preferred, then "detail"; opt gives null when neither is
            // present.
            Object value = json.has(field) ? json.get(field) : json.opt("detail");
            // An array yields its first element, so {"email":["Already used"]} gives "Already
            // used". An empty array gives "". Text with neither key, or text that is not a JSON
            // object, comes back whole.
            if (value instanceof JSONArray)
                return ((JSONArray) value).optString(0, "");
            return value == null ? name : value.toString();
        } catch (JSONException e) {
            return name;
        }
    }

    // ---- dates ----

    /** A form date (dd/MM/yyyy or dd MMM yyyy) as yyyy-MM-dd for the web service. */
    public static String changeDateFormat(String date) {
        // Formats are tried in order and the first parse that succeeds wins. "05/01/2020" gives
        // "2020-01-05". "05 Jan 2020" fails at the missing '/', then matches "dd MMM yyyy". Text
        // that no format parses is returned untouched and untrimmed.
        for (String format : new String[]{"dd/MM/yyyy", "dd MMM yyyy", "yyyy-MM-dd"}) {
            String out = phyoFormateDateFromstring(format, "yyyy-MM-dd", date.trim());
            if (!out.equals(""))
                return out;
        }
        return date;
    }

    /** A form time (hh:mm a or HH:mm) as HH:mm for the web service. */
    public static String changeTimeFormat(String time) {
        // "hh:mm a" needs an AM/PM marker, so "02:30 PM" gives "14:30", while "14:30" fails the
        // first format and passes through "HH:mm" unchanged. Unparsed text is returned as given.
        for (String format : new String[]{"hh:mm a", "HH:mm"}) {
            String out = phyoFormateDateFromstring(format, "HH:mm", time.trim());
            if (!out.equals(""))
                return out;
        }
        return time;
    }

    public static String phyoFormateDateFromstring(String inputFormat, String outputFormat, String inputDate) {
        // Locale.US fixes month names and AM/PM markers regardless of the device language.
        SimpleDateFormat in = new SimpleDateFormat(inputFormat, Locale.US);
        SimpleDateFormat out = new SimpleDateFormat(outputFormat, Locale.US);
        try {
            return out.format(in.parse(inputDate));
        } catch (ParseException e) {
            // A parse failure returns "", which the callers use as the signal to try the next
            // format.
            return "";
        }
    }

    /** Date of birth "yyyy-mm-dd" or "mm/dd/yyyy" (field order as the format says). */
    public static String formatttedStringForDOB(String format, String dob) {
        // Splitting on '-' or '/' accepts either separator. Anything other than three parts is
        // returned as given, and lastAge is left as it was.
        String[] parts = dob.split("[-/]");
        if (parts.length != 3)
            return dob;
        // A four-character first part means year-first order; otherwise month, day, year. For
        // example, ("dd/mm/yyyy", "1990-3-7") gives "07/03/1990" and sets lastAge from
        // getAge(1990, 2, 7).
        boolean yearFirst = parts[0].length() == 4;
        String y = yearFirst ? parts[0] : parts[2];
        String m = yearFirst ? parts[1] : parts[0];
        String d = yearFirst ? parts[2] : parts[1];
        try {
            // The month is made 0-based for Calendar. Non-numeric parts set lastAge to 0, but the
            // text is still substituted.
            lastAge = getAge(Integer.parseInt(y), Integer.parseInt(m) - 1, Integer.parseInt(d));
        } catch (NumberFormatException e) {
            lastAge = 0;
        }
        // Only the lowercase tokens yyyy, mm and dd are replaced, so the format must use those
        // spellings.
        return format.replace("yyyy", y).replace("mm", pad(m)).replace("dd", pad(d));
    }

    /** Age in years of the date of birth that formatttedStringForDOB was given last. */
    private static int lastAge;

    private static String pad(String s) {
        // Pads only a single character: "7" gives "07", and "12" or "" stay as they are.
        return s.length() == 1 ? "0" + s : s;
    }

    public static Date stringToDate(String date, String format) {
        try {
            // Returns null on a parse failure, so callers must check before using the result.
            return new SimpleDateFormat(format, Locale.ENGLISH).parse(date);
        } catch (ParseException e) {
            return null;
        }
    }

    /** Age in whole years of a person born on year/month(0-based)/day. */
    public static int getAge(int year, int month, int day) {
        Calendar dob = Calendar.getInstance();
        // set changes only the date fields and keeps the current time of day, so only month and
        // day decide the comparison below.
        dob.set(year, month, day);
        Calendar today = Calendar.getInstance();
        int age = today.get(Calendar.YEAR) - dob.get(Calendar.YEAR);
        // A year is taken off when this year's birthday is still ahead: someone born on the 7th of
        // the current month in year Y is (current year − Y) − 1 until that 7th arrives, and turns
        // the full difference on the day itself.
        if (today.get(Calendar.MONTH) < dob.get(Calendar.MONTH)
                || (today.get(Calendar.MONTH) == dob.get(Calendar.MONTH)
                && today.get(Calendar.DAY_OF_MONTH) < dob.get(Calendar.DAY_OF_MONTH)))
            age--;
        return age;
    }

    /** The age of the last date of birth formatted (formatttedStringForDOB), which the register forms check. */
    public static int getAGE() {
        // Returns 0 until formatttedStringForDOB has parsed a numeric date; because the value is
        // static, the last call anywhere in the app wins.
        return lastAge;
    }

    /** Day-name key of Calendar.DAY_OF_WEEK (1 Sunday .. 7 Saturday). */
    public static String getDay(int dayOfWeek) {
        String[] days = {"Sunday", "Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday"};
        // Values outside 1 to 7 give "".
        return dayOfWeek >= 1 && dayOfWeek <= 7 ? days[dayOfWeek - 1] : "";
    }

    private static String convert(String date, String inFormat, String outFormat, String locale) {
        // Only exactly "zh" selects Chinese; anything else, including null, gives English.
        Locale loc = "zh".equals(locale) ? Locale.CHINESE : Locale.ENGLISH;
        try {
            // The input is always parsed with English rules; only the output names follow the
            // chosen locale. Any failure gives "".
            return new SimpleDateFormat(outFormat, loc).format(new SimpleDateFormat(inFormat, Locale.ENGLISH).parse(date));
        } catch (Exception e) {
            return "";
        }
    }

    public static String timeConverter(String date, String locale) {
        // English output is a short weekday, the day and a short month; Chinese output is month
        // and day followed by the weekday.
        return convert(date, "yyyy-MM-dd", "zh".equals(locale) ? "M月d日 EEE" : "EEE, dd MMM", locale);
    }

    public static String timeConverter2(String date, String locale) {
        return convert(date, "yyyy-MM-dd", "zh".equals(locale) ? "M月d日" : "dd MMM", locale);
    }

    public static String timeConverter3(String date, String locale) {
        // Full weekday and month names, and the year is included, unlike the other converters.
        return convert(date, "yyyy-MM-dd", "zh".equals(locale) ? "yyyy年M月d日 EEEE" : "EEEE, dd MMMM yyyy", locale);
    }

    public static String timeConverterFlightList(String date, String locale) {
        // Produces the same pattern as timeConverter2.
        return convert(date, "yyyy-MM-dd", "zh".equals(locale) ? "M月d日" : "dd MMM", locale);
    }

    /** An HTTP Date header as the server's day, yyyy-MM-dd in Singapore time. */
    public static String timeConverterHeader(String date) {
        try {
            SimpleDateFormat out = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
            // The header's own zone is read and then re-expressed in +8, so a header showing 20:00
            // GMT falls on the following day's date.
            out.setTimeZone(TimeZone.getTimeZone("GMT+8"));
            return out.format(DATEFORMAT_HTTP.parse(date));
        } catch (Exception e) {
            return "";
        }
    }

    /** An HTTP Date header as the server's time, yyyy-MM-dd HH:mm:ss in Singapore time. */
    public static String ServerTime(String date) {
        try {
            SimpleDateFormat out = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
            out.setTimeZone(TimeZone.getTimeZone("GMT+8"));
            // Same conversion as timeConverterHeader, keeping the time of day; an unparsable
            // header gives "".
            return out.format(DATEFORMAT_HTTP.parse(date));
        } catch (Exception e) {
            return "";
        }
    }

    /** True when the yyyy-MM-dd date is yesterday, today or tomorrow in Singapore. */
    public static boolean isTodayTomorrowYesterdayCheck(String date) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        // The formatter and the calendar share the +8 zone, so the three days checked are
        // Singapore's yesterday, today and tomorrow whatever the device zone is.
        f.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        Calendar day = getTodaySGT();
        day.add(Calendar.DATE, -1);
        for (int i = 0; i < 3; i++) {
            // Compared as exact strings, so the date must be zero-padded yyyy-MM-dd, and
            // "2024-3-5" never matches.
            if (f.format(day.getTime()).equals(date))
                return true;
            day.add(Calendar.DATE, 1);
        }
        return false;
    }

    /**
     * Promotions are offered for a departure ("flow" 2 / "D") that is still more than an hour
     * away; the time is "yyyy-MM-dd HH:mm" in Singapore.
     */
    public static boolean showPromotionOrNot(String flow, String dateTime) {
        // Accepted flows are "2", "D" and "dep" (letters in any case); anything else, including
        // null, gives false.
        if (flow == null || !(flow.equals("2") || flow.equalsIgnoreCase("D") || flow.equalsIgnoreCase("dep")))
            return false;
        try {
            SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ENGLISH);
            f.setTimeZone(TimeZone.getTimeZone("GMT+8"));
            // The departure must be strictly more than 3,600,000 ms away, so a flight exactly one
            // hour out gives false. Unparsable text also gives false.
            return f.parse(dateTime).getTime() - System.currentTimeMillis() > 60 * 60 * 1000L;
        } catch (ParseException e) {
            return false;
        }
    }

    // ---- flights, maps, data ----

    public static int getFlightStatusColor(String status) {
        String s = status == null ? "" : status.toLowerCase(Locale.ENGLISH);
        // The checks run top to bottom and the first match wins, so "Delayed, Boarding" takes the
        // cancel/delay color and "Gate Closing" is never treated as a gate-open state.
        if (s.contains("cancel") || s.contains("delay") || s.contains("gate closed") || s.contains("gate closing"))
            return Color.parseColor("#D0021B");
        if (s.contains("landed") || s.contains("departed"))
            return Color.parseColor("#7ED321");
        if (s.contains("boarding") || s.contains("gate open"))
            return Color.parseColor("#F5A623");
        // Null and unrecognised statuses fall through to this default color.
        return Color.parseColor("#4A90E2");
    }

    /** "T1L2"-style map level id as words ("Terminal 1, Level 2"). */
    public static String getLevel(String mapLvl) {
        if (mapLvl == null)
            return "";
        // The text is uppercased and searched anywhere for T, one digit, and then an optional B
        // with digits. "t1l2" gives "Terminal 1, Level 2", and "T2B1" gives "Terminal 2, Level
        // B1".
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("T(\\d)\\D*?(B?\\d+)").matcher(mapLvl.toUpperCase(Locale.ENGLISH));
        if (m.find())
            return "Terminal " + m.group(1) + ", Level " + m.group(2);
        // Text without the pattern is returned unchanged.
        return mapLvl;
    }

    public static HashMap<String, String> getHashMapValueOfCountry(LocalizationHelper local) {
        // The country file names entries under "country"; the other files use "name".
        return valueToName("ocid_isc_country.json", "country");
    }

    public static HashMap<String, String> getHashMapValueOfNationality(LocalizationHelper local) {
        return valueToName("ocid_nationality.json", "name");
    }

    public static HashMap<String, String> getHashMapValueOfCountryCR(LocalizationHelper local) {
        return valueToName("cr_country.json", "name");
    }

    public static HashMap<String, String> getHashMapValueOfNationalityCR(LocalizationHelper local) {
        return valueToName("cr_nationality.json", "name");
    }

    /** "value" -> name in the current language, from a list file [{name,name_zh,code,value}] or {"evveria": [{country,country_zh,code,value}]}. */
    private static HashMap<String, String> valueToName(String file, String key) {
        HashMap<String, String> map = new HashMap<>();
        try {
            String json = FileReadWriteHelper.readAutoUpdateFile(file);
            // Accepts either a bare array or an object whose "evveria" key holds the array.
            JSONArray arr = json.trim().startsWith("[") ? new JSONArray(json) : new JSONObject(json).getJSONArray("evveria");
            for (int i = 0; i < arr.length(); i++) {
                JSONObject obj = arr.getJSONObject(i);
                String name = obj.optString(key, "");
                String name_zh = obj.optString(key + "_zh", "");
                // An entry without "value" is keyed by its name. The Chinese name is used unless
                // LocalizationHelper.isEnglish() is true or that name is empty. A repeated value
                // overwrites the earlier entry.
                map.put(obj.optString("value", name), LocalizationHelper.isEnglish() || name_zh.equals("") ? name : name_zh);
            }
        } catch (JSONException e) {
            // A malformed file yields whatever entries were added before the error, possibly none.
            e.printStackTrace();
        }
        return map;
    }

    // ---- device and views ----

    public static boolean isTablet(Context context) {
        // The size bits are masked out and compared to LARGE, so both large and xlarge screens
        // count as tablets.
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static String getDeviceID() {
        // Read through the application context, so no Activity is needed.
        return Settings.Secure.getString(Application.getInstance().getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static int getSysUniqueID() {
        // incrementAndGet adds first, so the seed itself is never returned.
        return uniqueID.incrementAndGet();
    }

    public static int getStatusBarHeight(Context context) {
        // The platform's own dimension is looked up by name; 0 is returned when it is absent.
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    public static float getPixelFromDips(float dips) {
        // The result is dips times the screen density, so 10 dp at density 2.0 is 20 px.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dips,
                Application.getInstance().getResources().getDisplayMetrics());
    }

    public static Bitmap getScaledBitmap(String path, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // This first pass reads only the image size and allocates no pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        // The sample doubles while both halved sizes still reach the target. For 4000x3000 aimed
        // at 1000x1000, 2 gives 2000x1500, which passes; 4 gives 750 for the height, which is too
        // small, so the sample stays at 2.
        while (options.outWidth / (sample * 2) >= width && options.outHeight / (sample * 2) >= height)
            sample *= 2;
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }

    public static void setListViewHeightBasedOnChildren(ListView listView) {
        ListAdapter adapter = listView.getAdapter();
        // Measures every row the adapter has, with no cap.
        setListViewHeightBasedOnChildren(listView, adapter == null ? 0 : adapter.getCount(), Integer.MAX_VALUE);
    }

    /** Sizes the list to its first rows, at most maxRows of them. */
    public static void setListViewHeightBasedOnChildren(ListView listView, int count, int maxRows) {
        ListAdapter adapter = listView.getAdapter();
        if (adapter == null)
            return;
        // Rows are capped by the count asked for, the adapter's size, and maxRows.
        int rows = Math.min(Math.min(count, adapter.getCount()), maxRows);
        int height = 0;
        for (int i = 0; i < rows; i++) {
            // Each row is built fresh, with no recycled view, and then measured.
            View item = adapter.getView(i, null, listView);
            // Before layout the list width is 0, so rows are measured with unspecified width; once
            // laid out, they are bounded by the list width.
            item.measure(View.MeasureSpec.makeMeasureSpec(listView.getWidth(),
                            listView.getWidth() > 0 ? View.MeasureSpec.AT_MOST : View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            height += item.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Dividers fall only between rows, so three 48 px rows with a 1 px divider give 146. No
        // rows give 0. List padding is not added.
        params.height = height + listView.getDividerHeight() * Math.max(rows - 1, 0);
        listView.setLayoutParams(params);
        // The new height takes effect at the next layout pass.
        listView.requestLayout();
    }
}
