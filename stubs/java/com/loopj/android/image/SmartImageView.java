// Stand-in for android-smart-image-view (com.loopj.android:android-smart-image-view), not served by Maven Central:
// an ImageView that loads its image from a URL on a background thread.
package com.loopj.android.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SmartImageView extends ImageView {
    private static final ExecutorService POOL = Executors.newFixedThreadPool(4);
    private SmartImageTask currentTask;

    public SmartImageView(Context context) {
        super(context);
    }

    public SmartImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SmartImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setImageUrl(String url) {
        setImage(new WebImage(url), null, null, null);
    }

    public void setImageUrl(String url, Integer fallbackResource, Integer loadingResource,
                            SmartImageTask.OnCompleteListener listener) {
        setImage(new WebImage(url), fallbackResource, loadingResource, listener);
    }

    public void setImage(SmartImage image) {
        setImage(image, null, null, null);
    }

    public void setImage(SmartImage image, final Integer fallbackResource, Integer loadingResource,
                         final SmartImageTask.OnCompleteListener listener) {
        if (loadingResource != null) {
            setImageResource(loadingResource);
        }
        if (currentTask != null) {
            currentTask.cancel();
        }
        if (image instanceof BitmapImage) {
            setImageBitmap(image.getBitmap(getContext()));
            if (listener != null) {
                listener.onComplete();
            }
            return;
        }
        currentTask = new SmartImageTask(getContext(), image);
        currentTask.setOnCompleteHandler(new SmartImageTask.OnCompleteHandler() {
            @Override
            public void onComplete(Bitmap bitmap) {
                if (bitmap != null) {
                    setImageBitmap(bitmap);
                    if (listener != null) {
                        listener.onComplete();
                    }
                } else if (fallbackResource != null) {
                    setImageResource(fallbackResource);
                }
            }
        });
        POOL.execute(currentTask);
    }
}
