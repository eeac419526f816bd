/*
 * Chooses one splash image URL from the screen's portrait aspect ratio, downloads it only when the
 * server reports a newer Last-Modified date, and shows it in an ImageView with a bundled image as
 * fallback. downloadSplashScreens fills the ratio-to-URL map, cancels earlier tasks and queues one
 * SplashDownloadTask. download sends a conditional HEAD and then a GET if the file is newer.
 * updateSplashFiles copies the result into app storage once every queued task has succeeded. One
 * private preferences file holds each URL's last Last-Modified value, the time the splash was last
 * allowed or updated, and a one-shot updated flag, which canShowSplash reads to limit the splash
 * to about once per 24 hours unless a new image arrived.
 */
package com.evveria.helpers;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.util.ArrayMap;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.ImageView;

import com.galterio.cagapp.R;
import com.google.common.io.Files;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.FileAsyncHttpResponseHandler;
import com.loopj.android.http.RequestHandle;
import com.evveria.main.AppProperties;
import com.evveria.main.Application;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.apache.http.Header;
import org.apache.http.impl.cookie.DateParseException;
import org.apache.http.impl.cookie.DateUtils;

/**
 * Helper to save/get splash images from the app.
 */
public class SplashHelper {
    private static final String TAG = "SplashHelper";

    // live change info
    private static final String KEY_SPLASH_HAS_UPDATED = "splash_has_updated";
    /**
     * Holds System.currentTimeMillis() as decimal text; canShowSplash measures the 24-hour window
     * from it.
     */
    private static final String KEY_SPLASH_MILLISECONDS = "splash_milliseconds";
    // save splashes last state
    private static final String PREFERENCES_SPLASHLASTMODIFIED = "splash_last_modified";
    // for saving file
    private static final String SPLASH_PATH = "/splash_helper/";
    /**
     * The same name is used to load the image and to save each downloaded copy, so a new download
     * replaces the old file.
     */
    private static final String SPLASH_FILENAME = "splash2.jpg";

    /**
     * Tasks from the latest downloadSplashScreens call; cancelAllRequests and updateSplashFiles
     * both read and clear this list.
     */
    private static ArrayList<SplashDownloadTask> requests = new ArrayList<>();

    // ROUND ASPECT RATION
    private static final double AR169 = 1.78;
    /**
     * Height divided by width, rounded to two decimals; the screen ratio is rounded the same way
     * so it can match these keys exactly, for example 1920/1080 = 1.777… → 1.78.
     */
    private static final double AR53 = 1.67;
    private static final double AR85 = 1.6;
    private static final double AR32 = 1.5;
    private static final double AR43 = 1.33;

    /**
     * Maps each ratio to its image URL; the entries are re-put on every downloadSplashScreens
     * call.
     */
    private final static ArrayMap<Double, String> ars = new ArrayMap<>(5); // {AR:URL}

    public static void setSplashScreen(ImageView imageview) {
        loadImage(imageview, SPLASH_FILENAME, R.drawable.splash_butterfly);
    }

    /**
     * The context must be an Activity because it is cast to reach the window manager; any other
     * Context throws ClassCastException.
     */
    public static void downloadSplashScreens(Context context) {

        // ASSET URLS FOR SPECIFIED ASPECT RATIONS
        ars.put(AR169, AppProperties.getHostURL("http://cdn.splash.example/public/splash/app-android-1080x1920.jpg"));
        ars.put(AR53, AppProperties.getHostURL("http://cdn.splash.example/public/splash/app-android-1152x1920.jpg"));
        ars.put(AR85, AppProperties.getHostURL("http://cdn.splash.example/public/splash/app-android-1200x1920.jpg"));
        // The 1.5 entry is blank, so a 1.5 screen falls through to the fallback ladder below.
        ars.put(AR32, "");
        ars.put(AR43, AppProperties.getHostURL("http://cdn.splash.example/public/splash/app-android-1536x2048.jpg"));

        // Drops earlier tasks before queueing, so updateSplashFiles waits only on the task from
        // this call.
        cancelAllRequests();

        //GET DEVICE ASPECT RATION

        double ar = 0; //reserve it for a minimum or default asset
        // ar stays 0 on landscape or square screens; 0 matches no key, so the 1.78 default URL is
        // used.
        DisplayMetrics metrics = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(metrics);

        // DecimalFormat uses US symbols, so the decimal separator is always the '.' that
        // Double.valueOf accepts.
        DecimalFormat aspectRationFormat = new DecimalFormat("#.##", DecimalFormatSymbols.getInstance(Locale.US));

        if(metrics.heightPixels>metrics.widthPixels) {
            // Example: 2560×1600 gives 1.6, formatted "1.6" and parsed back to 1.6, which matches
            // the 1.6 key.
            ar = Double.valueOf(aspectRationFormat.format((double) metrics.heightPixels / metrics.widthPixels));
        }

        String url;
        
        Log.d("ASPECT_RATION","downloadSplashScreens: "+aspectRationFormat.format(ar));

        /*
           FIND ASPECT RATION URLs
         */
        
        url = ars.get(AR169); // LETS SET THE DEFAULT URL AS WELL

        // Only exact matches replace the default, so a ratio such as 1.7 keeps the 1.78 URL.
        if(ars.containsKey(ar)) {
            url = ars.get(ar);
        }
        
        // Example: ar 1.5 is ≥1.33 and ≥1.5 but <1.6, so it takes the 1.33 URL. Below 1.33 no
        // branch assigns, and url stays empty.
        if(url.length()==0){
            if(ar >=AR43) {
                if (ar >= AR32) {
                    if (ar >= AR85) {
                        if (ar >= AR53) {
                            if (ar >= AR169) {
                                url = ars.get(AR169);
                            } else {
                                url = ars.get(AR53);
                            }
                        } else {
                            url = ars.get(AR85);
                        }
                    } else {
                        url = ars.get(AR43);
                    }
                } else {
                    url = ars.get(AR43);
                }
            }
        }

        // DOWNLOAD THE APPROPRIATE CONTENT
        // NOW WE HAVE FOUND OUR URL BASED ON THE ASPECT RATION

        SplashDownloadTask sdt = new SplashDownloadTask(SPLASH_FILENAME, url);
        // The task is listed before the request starts, so updateSplashFiles can find it when the
        // download completes.
        requests.add(sdt);

        download(sdt);
    }

    /**
     * Any exception, or a missing file in the splash directory, leaves drawable null, and the
     * bundled default resource is shown instead.
     */
    private static void loadImage(ImageView imview, String path, int defaultImage) {
        Drawable drawable = null;
        try {
            File file = new File(getSplashDir(), path);
            if (file.exists()) {
                drawable = new BitmapDrawable(imview.getResources(), file.getAbsolutePath());
            }
        }
        catch (Exception ex) {
            // do nothing
        }
        if (drawable == null) {
            drawable = imview.getResources().getDrawable(defaultImage);
        }
        imview.setImageDrawable(drawable);
    }

    /**
     * Starts a background download, then decides whether to show the splash; the download ends
     * asynchronously, so a new image only affects later calls.
     */
    public static boolean canShowSplash(Context context) {

        //DOWNLOADS THE SPLASH IF EXISTS
        SplashHelper.downloadSplashScreens(context);

        String lastDate = getPrefs().getString(KEY_SPLASH_MILLISECONDS, "");

        boolean hasUpdated = getPrefs().getBoolean(KEY_SPLASH_HAS_UPDATED, false);

        // Nothing writes the stamp on this path, so this keeps returning true until
        // updateSplashFiles stores one.
        if(lastDate.length() == 0)
            return true;

        if(hasUpdated){
            // The flag is consumed here so that one update allows exactly one extra showing.
            getPrefs().edit().putBoolean(KEY_SPLASH_HAS_UPDATED, false).apply();
            return true;
        }

        long difference = System.currentTimeMillis() - Long.parseLong(lastDate);

        long diffInMinutes = TimeUnit.MILLISECONDS.toMinutes(difference);

        // 1440 minutes is 24 hours. Example: a stamp 20 hours old gives 1200 → false; one 25 hours
        // old gives 1500, which restamps the time and returns true.
        if ((diffInMinutes) <= 1440) { // 24 HOURS

            return false;
        } else {
            getPrefs().edit().putString(KEY_SPLASH_MILLISECONDS,String.valueOf(System.currentTimeMillis())).apply();
            return true;
        }

    }


    /**
     * One per downloaded file: it keeps both request handles for cancelling, the downloaded file,
     * a success flag and the Last-Modified text to save.
     */
    private static class SplashDownloadTask {
        String url;
        String splashFilename;
        RequestHandle requestHandleHead;
        RequestHandle requestHandleGet;
        boolean success = false;
        File result;
        String responseLastModified;

        public SplashDownloadTask(String splashFilename, String url) {
            this.splashFilename = splashFilename;
            this.url = url;
        }
    }

    private static void download(final SplashDownloadTask sdt) {
        // Preferences are keyed by the URL itself; the value is the Last-Modified text saved after
        // the last successful copy, or "" if none was saved.
        final String lastModifiedStr = getPrefs().getString(sdt.url, "");
        Date cachedDate = new Date(0);
       
        try {
            // When parsing fails, cachedDate stays at the epoch, so any dated response counts as
            // newer.
            cachedDate = DateUtils.parseDate(lastModifiedStr);
        }
        catch (DateParseException e) {
            // do nothing
        }

        final AsyncHttpClient client = new AsyncHttpClient();
        // A header on the client goes with both the HEAD and the GET it sends; on first use its
        // value is empty.
        client.addHeader("If-Modified-Since", lastModifiedStr);
        Log.v(SplashHelper.class.getName(), sdt.splashFilename + ". Cached Last Modified: " + lastModifiedStr);
        final Date cachedLastModified = cachedDate;
        sdt.requestHandleHead = client.head(sdt.url, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                Date lastModifiedDate = new Date(0);
                // Header names are compared case-insensitively, and a later Last-Modified header
                // overrides an earlier one.
                for (Header header : headers) {
                    if ("last-modified".equalsIgnoreCase(header.getName())) {
                        try {
                            sdt.responseLastModified = header.getValue();
                            lastModifiedDate = DateUtils.parseDate(sdt.responseLastModified);
                            Log.v(SplashHelper.class.getName(), sdt.splashFilename + ". Response Last Modified: " + sdt.responseLastModified);
                            Log.d(TAG, "onSuccess: Image has been modified");
                        }
                        catch (DateParseException e) {
                            // do nothing
                        }
                    }
                }
                // Example: a response with no Last-Modified header leaves the epoch on both sides,
                // compareTo gives 0, and nothing is downloaded.
                if (statusCode == 200 && cachedLastModified.compareTo(lastModifiedDate) < 0) {
                    Log.v(SplashHelper.class.getName(), sdt.splashFilename + ". We are going to download new file.");
                    Log.d(TAG, "onSuccess: We are going to download new file.");
                    sdt.requestHandleGet = client.get(sdt.url, new FileAsyncHttpResponseHandler(Application.getInstance()) {
                        @Override
                        public void onFailure(int statusCode, Header[] headers, Throwable throwable, File file) {
                            // 304 means not modified and is logged as up to date; any other
                            // failure is logged as a warning.
                            if (statusCode == 304) {
                                Log.v(SplashHelper.class.getName(), sdt.splashFilename + ". Already has latest file.");
                            }
                            else {
                                Log.w(SplashHelper.class.getName(), sdt.splashFilename + ". Fail checking HEAD.", throwable);
                            }
                        }

                        @Override
                        public void onSuccess(int statusCode, Header[] headers, File file) {
                            Log.v(SplashHelper.class.getName(), "Splash file downloaded at " + file.getAbsolutePath() + ".");
                            sdt.success = true;
                            sdt.result = file;
                            Log.w(TAG,"Update Splash");
                            // Marks this task done first so that updateSplashFiles can see every
                            // queued task has succeeded.
                            updateSplashFiles();
                        }
                    });
                }
                else {
                    Log.v(SplashHelper.class.getName(), sdt.splashFilename + ". Already has latest file.");
                }
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // A 304 reply to the conditional HEAD is treated as up to date rather than as an
                // error.
                if (statusCode == 304) {
                    Log.v(SplashHelper.class.getName(), sdt.splashFilename + ". Already has latest file.");
                }
                else {
                    Log.w(SplashHelper.class.getName(), sdt.splashFilename + ". Fail checking HEAD.", error);
                }
            }
        });
    }

    private static void cancelAllRequests() {
        for (SplashDownloadTask sdt : requests) {
            if (sdt.requestHandleHead != null) {
                // cancel(true) allows an in-progress request to be interrupted.
                sdt.requestHandleHead.cancel(true);
            }
            if (sdt.requestHandleGet != null) {
                sdt.requestHandleGet.cancel(true);
            }
        }
        requests.clear();
    }

    /**
     * Synchronized on the class so two completions cannot copy and edit preferences at the same
     * time.
     */
    private static synchronized void updateSplashFiles() {
        // check all the results if got all or not
        for (SplashDownloadTask sdt : requests) {
            // Returns early while any queued task is unfinished; nothing is copied until all have
            // succeeded.
            if (!sdt.success) return;
        }

        SharedPreferences.Editor editor = getPrefs().edit();
        for (SplashDownloadTask sdt : requests) {
            try {
                File file = new File(getSplashDir(), sdt.splashFilename);
                Files.copy(sdt.result, file);
                Log.v(SplashHelper.class.getName(), sdt.splashFilename + ". Copied to " + file.getAbsolutePath());
                // If Files.copy throws, these puts are skipped, the old date stays, and the next
                // run downloads the file again.
                editor.putString(sdt.url, sdt.responseLastModified);
                // Restarts the 24-hour window and raises the flag, so the next canShowSplash call
                // shows the new image.
                editor.putString(KEY_SPLASH_MILLISECONDS,String.valueOf(System.currentTimeMillis()));
                editor.putBoolean(KEY_SPLASH_HAS_UPDATED, true);
                Log.d(TAG, "updateSplashFiles: Splash has updated");
            } catch (IOException e) {
                Log.e(SplashHelper.class.getName(), sdt.splashFilename + ". Error saving image file.", e);
            }
        }
        editor.apply();
        requests.clear();
    }

    private static File getSplashDir() {
        // Resolves under the app's files directory; mkdirs returns false when the directory
        // already exists, and that result is ignored.
        File dir = new File(Application.getInstance().getFilesDir(), SPLASH_PATH);
        dir.mkdirs();
        return dir;
    }

    private static SharedPreferences getPrefs() {
        // All splash keys and per-URL dates share this one private preferences file.
        return Application.getInstance().getSharedPreferences(PREFERENCES_SPLASHLASTMODIFIED, Context.MODE_PRIVATE);
    }
}
