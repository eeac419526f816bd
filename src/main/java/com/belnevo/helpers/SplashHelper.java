package com.belnevo.helpers;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.util.ArrayMap;
import android.util.DisplayMetrics;
import android.view.Display;
import android.widget.ImageView;

import com.google.common.io.Files;
import com.belnevo.R;
import com.belnevo.main.AppProperties;
import com.belnevo.main.Application;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.FileAsyncHttpResponseHandler;
import com.loopj.android.http.RequestHandle;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.apache.http.Header;
import org.apache.http.HttpStatus;
import org.apache.http.impl.cookie.DateParseException;
import org.apache.http.impl.cookie.DateUtils;

import timber.log.Timber;

/** This helper class manages the splash screen's display and also downloads new splash screen each time it has been changed */
public class SplashHelper {

    private static final String TAG = SplashHelper.class.getSimpleName();

    /** Splash screen file name */
    private static final String SPLASH_FILENAME = "splash2.jpg";

    /** Path for splash screen images */
    private static final String SPLASH_PATH = "/splash_helper/";

    /** Preference name for splash screen's last modified info */
    private static final String PREFERENCES_SPLASHLASTMODIFIED = "splash_last_modified";

    /** Key for splash screen's last display milliseconds */
    private static final String KEY_SPLASH_MILLISECONDS = "splash_milliseconds";

    /** Key for whether the splash screen has been updated or not */
    private static final String KEY_SPLASH_HAS_UPDATED = "splash_has_updated";


    /** Requests for splash screen download tasks */
    private static ArrayList<SplashDownloadTask> requests = new ArrayList<>();

    /** Splash screen's aspect ratio */
    private static final double AR43 = 1.33;
    /**
     * Keys are height/width rounded to two decimals and matched by exact Double equality. Example:
     * 1920x1080 gives 1.7777, formatted "1.78", which equals AR169.
     */
    private static final double AR32 = 1.5;
    private static final double AR53 = 1.67;
    private static final double AR85 = 1.6;
    private static final double AR169 = 1.78;
    /**
     * Refilled on every downloadSplashScreens call. put replaces existing keys, so the map never
     * grows past five entries.
     */
    private static final ArrayMap<Double, String> ars = new ArrayMap<>(5);


    /** Method for setting splash screen to the imageView */
    public static void setSplashScreen(ImageView imageView) {
        // Shows the downloaded file if present, otherwise the bundled drawable.
        loadImage(imageView, SPLASH_FILENAME, R.drawable.evveria_splash);
    }

    /** Method for downloading the splash screen file matching the display's aspect ratio. It would update the splash screen information in local storage. */
    public static void downloadSplashScreens(Context context) {
        ars.put(AR169, AppProperties.getHostURL("http://cdn.example/public/splash/evveria-android-1080x1920.jpg"));
        ars.put(AR53, AppProperties.getHostURL("http://cdn.example/public/splash/evveria-android-1152x1920.jpg"));
        ars.put(AR85, AppProperties.getHostURL("http://cdn.example/public/splash/evveria-android-1200x1920.jpg"));
        ars.put(AR32, "");
        ars.put(AR43, AppProperties.getHostURL("http://cdn.example/public/splash/evveria-android-1536x2048.jpg"));
        // Cancel existing requests if they are still running.
        cancelAllRequests();

        // Measure the screen ratio as for display.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        // context must be an Activity, or the cast throws.
        Display display = ((Activity) context).getWindowManager().getDefaultDisplay();
        display.getMetrics(displayMetrics);
        double screenRatio = 0;
        try {
            // DecimalFormat uses US symbols so the decimal separator is always a dot and
            // Double.valueOf can parse the result.
            DecimalFormat decimalFormat = new DecimalFormat("#.##", DecimalFormatSymbols.getInstance(Locale.US));
            // Landscape or square screens leave screenRatio at 0, which matches no key, so the
            // 16:9 URL is used.
            if (displayMetrics.heightPixels > displayMetrics.widthPixels) {
                screenRatio = Double.valueOf(decimalFormat.format(displayMetrics.heightPixels / (double) displayMetrics.widthPixels));
                Timber.d("Dev : Splash ratio is " + screenRatio);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Request for ratio
        String splashURL = ars.get(AR169);
        if (ars.containsKey(screenRatio)) {
            splashURL = ars.get(screenRatio);
        }
        Timber.d("Dev : Splash url is " + splashURL);
        // Runs only when the looked-up URL is empty, because every unmatched ratio already holds
        // the non-empty 16:9 URL.
        if (splashURL.length() == 0 && screenRatio >= AR43) {
            if (screenRatio >= AR32) {
                if (screenRatio >= AR85) {
                    if (screenRatio >= AR53) {
                        if (screenRatio >= AR169) {
                            splashURL = ars.get(AR169);
                        } else {
                            splashURL = ars.get(AR53);
                        }
                    } else {
                        splashURL = ars.get(AR85);
                    }
                } else {
                    splashURL = ars.get(AR43);
                }
            } else {
                splashURL = ars.get(AR43);
            }

        }
        // Must equal SPLASH_FILENAME, since loadImage reads that name.
        SplashDownloadTask cSplash = new SplashDownloadTask("splash2.jpg", splashURL);
        requests.add(cSplash);
        download(cSplash);

    }

    /** Checking if the app can show splash screen at the beginning of the apps */
    public static boolean canShowSplash(Context context) {
        // Download latest splash screen
        downloadSplashScreens(context);

        // Check if the splash screen should be show to user
        Timber.d("SplashHelper check can show Splash!");
        // Empty until a download succeeds or the day check below writes it. Until then every
        // launch returns true.
        String current = getPrefs().getString(KEY_SPLASH_MILLISECONDS, "");
        boolean isUpdated = getPrefs().getBoolean(KEY_SPLASH_HAS_UPDATED, false);
        if (current.length() == 0) {
            // NOTE : This means the app has been fresh installed.
            return true;
        }
        if (isUpdated) {
            // Splash screen image has been updated so it's still relevant to show to user.
            Timber.d("SplashHelper splash can show TRUE!");
            // Clearing the flag means an updated image is shown only once on that basis.
            getPrefs().edit().putBoolean(KEY_SPLASH_HAS_UPDATED, false).apply();
            return true;
        }
        // Only ever written as String.valueOf(long), so it parses. Any other text would make
        // parseLong throw.
        long diff = System.currentTimeMillis() - Long.parseLong(current);
        long minutes = TimeUnit.MILLISECONDS.toMinutes(diff);
        // NOTE : Check if the difference between now and last display is more than 1 day
        if (minutes > (60 * 24)) {
            // Splash screen image should be updated already so it's still relevant to show to user.
            Timber.d("SplashHelper splash can show TRUE!");
            String now = String.valueOf(System.currentTimeMillis());
            getPrefs().edit().putString(KEY_SPLASH_MILLISECONDS, now).apply();
            return true;
        }
        // Splash should not be show to user!
        Timber.d("SplashHelper splash cannot show TRUE!");
        return false;
    }


    //===============================================================================================
    // Helper
    //===============================================================================================

    /** Get last modified {@link SharedPreferences} */
    private static SharedPreferences getPrefs() {
        // The same file also maps each splash URL to its last Last-Modified value.
        return Application.getInstance().getSharedPreferences(PREFERENCES_SPLASHLASTMODIFIED, Context.MODE_PRIVATE);
    }

    /** Set the splash screen image into splash screen imageView */
    private static void loadImage(ImageView imageView, String splashFilename, int resourceId) {
        Drawable splash = null;
        try {
            File savedFile = new File(getSplashDir(), splashFilename);
            if (savedFile.exists()) {
                splash = new BitmapDrawable(imageView.getResources(), savedFile.getAbsolutePath());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Imager maybe not exists in storage. In such case, we are going to use default image from Resource
        if (splash == null) {
            Timber.d("SplashHelper load image drawable is null ");
            splash = imageView.getResources().getDrawable(resourceId);
        }
        imageView.setImageDrawable(splash);
    }

    /** Download splash screen image if the server has a newer one */
    private static void download(final SplashDownloadTask task) {
        // Empty on first run. If it does not parse, localDate stays at epoch 0, so any dated
        // server response counts as newer.
        final String localLM = getPrefs().getString(task.url, "");

        // Create Dates used for comparing if we have latest file or not :)
        Date localDate = new Date(0);
        try {
            localDate = DateUtils.parseDate(localLM);
        } catch (DateParseException e) {
            // Do Nothing :C
        }
        final Date finalLocalDate = localDate;

        AsyncHttpClient client = new AsyncHttpClient();
        // Add If-Modified-Since header
        client.addHeader("If-Modified-Since", localLM);
        Timber.v(TAG + task.splashFilename + ". Cached Last Modified: " + localLM);

        // Check if our cached file is outdated
        task.requestHandleHead = client.head(task.url, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseString) {
                // Get date from response
                Date dateResponse = new Date(0);
                // If no Last-Modified header parses, dateResponse stays at epoch 0, which is never
                // newer, so nothing is downloaded.
                for (Header header : headers) {
                    if ("last-modified".equalsIgnoreCase(header.getName())) {
                        try {
                            task.responseLastModified = header.getValue();
                            dateResponse = DateUtils.parseDate(task.responseLastModified);
                            Timber.v(TAG + " " + task.splashFilename + ". Response Last Modified: " + task.responseLastModified);
                            Timber.d("SplashHelper onSuccess: Image has been modified");
                        } catch (DateParseException e) {
                            // Do Nothing :D
                        }
                    }
                }

                // Do GET when:
                // 1. Response is success
                // 2. The file is not latest
                if (statusCode == HttpStatus.SC_OK && finalLocalDate.compareTo(dateResponse) < 0) {
                    Timber.v(SplashHelper.class.getName() + " " + task.splashFilename + ". We are going to download new file.");
                    Timber.d("SplashHelper onSuccess: We are going to download new file.");
                    task.requestHandleGet = client.get(task.url, new FileAsyncHttpResponseHandler(Application.getInstance()) {
                        @Override
                        public void onFailure(int statusCode, Header[] headers, Throwable throwable, File file) {
                            if (statusCode == HttpStatus.SC_NOT_MODIFIED) {
                                Timber.v(SplashHelper.class.getName() + " " + task.splashFilename + ". Already has latest file.");
                            } else {
                                Timber.w(SplashHelper.class.getName() + " " + task.splashFilename + ". Fail checking HEAD.", throwable);
                            }
                        }

                        @Override
                        public void onSuccess(int statusCode, Header[] headers, File file) {
                            Timber.v(SplashHelper.class.getName() + " Splash file downloaded at " + file.getAbsolutePath() + ".");
                            task.success = true;
                            // The body sits in a file the handler created. updateSplashFiles
                            // copies it into the splash directory.
                            task.result = file;
                            Timber.w("SplashHelper Update Splash");
                            updateSplashFiles();
                        }
                    });
                } else {
                    Timber.v(SplashHelper.class.getName() + " " + task.splashFilename + ". Already has latest file.");
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseString, Throwable throwable) {
                Timber.w(SplashHelper.class.getName() + " " + task.splashFilename + ". Fail checking HEAD.", throwable);
                // A 304 reply to If-Modified-Since arrives here, because the handler treats
                // non-2xx status as failure.
                if (statusCode == HttpStatus.SC_NOT_MODIFIED) {
                    Timber.v(SplashHelper.class.getName() + " " + task.splashFilename + ". Already has latest file.");
                    return;
                }
            }
        });
    }

    /** Cancel all splash screen's request */
    private static void cancelAllRequests() {
        for (SplashDownloadTask task : requests) {
            if (task.requestHandleHead != null) {
                task.requestHandleHead.cancel(true);
            }
            if (task.requestHandleGet != null) {
                task.requestHandleGet.cancel(true);
            }
        }
        requests.clear();
    }

    /** Update all splash screen's files in local storage */
    private static synchronized void updateSplashFiles() {
        // Check if all succeed
        for (SplashDownloadTask task : requests) {
            if (!task.success) {
                return;
            }
        }

        SharedPreferences.Editor editor = getPrefs().edit();
        for (SplashDownloadTask task : requests) {
            try {
                File newFile = new File(getSplashDir(), task.splashFilename);
                Files.copy(task.result, newFile);

                Timber.v(SplashHelper.class.getName() + " " + task.splashFilename + ". Copied to " + newFile.getAbsolutePath());

                // Keyed by URL so the next run sends this date as If-Modified-Since and compares
                // against it.
                editor.putString(task.url, task.responseLastModified);
                editor.putString(KEY_SPLASH_MILLISECONDS, String.valueOf(System.currentTimeMillis()));
                // Tells canShowSplash to show the new image once.
                editor.putBoolean(KEY_SPLASH_HAS_UPDATED, true);
                Timber.d("SplashHelperupdateSplashFiles: Splash has updated");
            } catch (IOException e) {
                // A failed copy writes no prefs for that task. The editor is still applied for the
                // rest.
                Timber.d(SplashHelper.class.getName() + " " + task.splashFilename + ". Error saving image file.", e);
            }
        }
        editor.apply();
        // Emptied so a later call finds no tasks and cancelAllRequests has nothing left to stop.
        requests.clear();
    }

    /** Get splash directory as File */
    private static File getSplashDir() {
        File dir = new File(Application.getInstance().getFilesDir(), SPLASH_PATH);
        // Runs on every call. An existing directory is left as is.
        dir.mkdirs();
        return dir;
    }


    //===============================================================================================
    // Background Tasks
    //===============================================================================================

    /** Class describe simple splash screen object and request. This class used by download method to update the splash information*/
    private static class SplashDownloadTask {
        String splashFilename;
        String url;

        boolean success = false;
        RequestHandle requestHandleHead;
        RequestHandle requestHandleGet;
        File result;

        String responseLastModified;


        //===============================================================================================
        // Constructor
        //===============================================================================================

        public SplashDownloadTask(String splashFilename, String url) {
            this.splashFilename = splashFilename;
            this.url = url;
        }

    }

}
