// Stand-in for android-smart-image-view (com.loopj.android:android-smart-image-view, not served by
// any registry): fetches one image off the UI thread and hands it to the UI thread.
package com.loopj.android.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class SmartImageTask implements Runnable {
    private static final int TIMEOUT_MS = 10000;

    /** Told once the downloaded image is shown. */
    public static abstract class OnCompleteListener {
        public abstract void onComplete();
    }

    interface Receiver {
        void onImage(Bitmap bitmap);
    }

    private final Context context;
    private final String url;
    private final Receiver receiver;
    private final Handler handler = new Handler(Looper.getMainLooper());

    SmartImageTask(Context context, String url, Receiver receiver) {
        this.context = context;
        this.url = url;
        this.receiver = receiver;
    }

    /**
     * Every run downloads the image again, because this stub keeps no cache, unlike the library's
     * WebImage, which caches downloaded images in memory and on disk.
     */
    @Override
    public void run() {
        Bitmap bitmap = null;
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                try (InputStream in = connection.getInputStream()) {
                    bitmap = BitmapFactory.decodeStream(in);
                }
            }
            connection.disconnect();
        } catch (Exception e) {
            bitmap = null;
        }
        final Bitmap result = bitmap;
        handler.post(new Runnable() {
            @Override
            public void run() {
                receiver.onImage(result);
            }
        });
    }
}
