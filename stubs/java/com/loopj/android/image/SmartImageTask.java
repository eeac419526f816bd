// Stand-in for android-smart-image-view (com.loopj.android:android-smart-image-view), not served by Maven Central:
// loads a SmartImage off the main thread.
package com.loopj.android.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

public class SmartImageTask implements Runnable {
    private final Context context;
    private final SmartImage image;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnCompleteHandler onCompleteHandler;
    private boolean cancelled;

    public SmartImageTask(Context context, SmartImage image) {
        this.context = context;
        this.image = image;
    }

    public void setOnCompleteHandler(OnCompleteHandler handler) {
        onCompleteHandler = handler;
    }

    public void cancel() {
        cancelled = true;
    }

    @Override
    public void run() {
        final Bitmap bitmap = image == null ? null : image.getBitmap(context);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!cancelled && onCompleteHandler != null) {
                    onCompleteHandler.onComplete(bitmap);
                }
            }
        });
    }

    /** Receives the loaded bitmap on the main thread. */
    public interface OnCompleteHandler {
        void onComplete(Bitmap bitmap);
    }

    /** Told once the image is shown. */
    public abstract static class OnCompleteListener {
        public abstract void onComplete();
    }
}
