// Stand-in for android-smart-image-view (com.loopj.android:android-smart-image-view, not served by
// any registry): an ImageView that shows a picture from a URL, with a loading and a fallback image.
package com.loopj.android.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SmartImageView extends ImageView {
    private static final ExecutorService threadPool = Executors.newFixedThreadPool(4);
    private String currentUrl;

    public SmartImageView(Context context) {
        super(context);
    }

    public SmartImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setImage(SmartImage image) {
        currentUrl = null;
        setImageBitmap(image.getBitmap(getContext()));
    }

    public void setImageUrl(final String url, final Integer fallbackResource, Integer loadingResource,
                            final SmartImageTask.OnCompleteListener completeListener) {
        if (loadingResource != null)
            setImageResource(loadingResource);
        currentUrl = url;
        // Downloads on every call and keeps no image cache, unlike the library.
        threadPool.execute(new SmartImageTask(getContext(), url, new SmartImageTask.Receiver() {
            @Override
            public void onImage(Bitmap bitmap) {
                if (!url.equals(currentUrl))
                    return;
                if (bitmap != null) {
                    setImageBitmap(bitmap);
                    if (completeListener != null)
                        completeListener.onComplete();
                } else if (fallbackResource != null) {
                    setImageResource(fallbackResource);
                }
            }
        }));
    }
}
