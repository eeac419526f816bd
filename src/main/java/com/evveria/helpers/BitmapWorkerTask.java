/*
 * Decodes a drawable resource on a background thread, downsampled by a power-of-two factor to
 * about 500 pixels, and sets the result on an ImageView if that view still exists.
 */
package com.evveria.helpers;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.lang.ref.WeakReference;

public class BitmapWorkerTask extends AsyncTask<Integer, Void, Bitmap> {
	/**
	 * A weak reference lets the view be collected while the task runs; onPostExecute then finds
	 * null and skips.
	 */
	private final WeakReference<ImageView> imageViewReference;
	private int data = 0;
	private Resources res;
	private Context context;

	public BitmapWorkerTask(Context context, ImageView imageView,
			Resources res) {
		imageViewReference = new WeakReference<ImageView>(imageView);
		this.res = res;
		this.context = context;
	}

	@Override
	protected Bitmap doInBackground(Integer... params) {
		// Only the first parameter is read, as the resource id.
		data = params[0];
		return decodeSampledBitmapFromResource(res, data, 500, 500);
	}

	@Override
	protected void onPostExecute(Bitmap bitmap) {
		if (imageViewReference != null && bitmap != null) {
			final ImageView imageView = imageViewReference.get();
			if (imageView != null) {
				imageView.setImageBitmap(bitmap);
			}
		}

	}

	private Bitmap decodeSampledBitmapFromResource(Resources res, int resId,
			int reqWidth, int reqHeight) {

		try {

			// First decode with inJustDecodeBounds=true to check dimensions
			final BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			// With inJustDecodeBounds set, this decode only fills outWidth and outHeight.
			BitmapFactory.decodeResource(res, resId, options);

			// Calculate inSampleSize
			int scale = 1;
			// Example: a 2000x1500 image gives halves 1000 and 750; with a limit of 500 the loop
			// doubles scale to 2, then 375 stops it, so the decode is about 1000x750.
			if (options.outWidth > reqWidth || options.outHeight > reqWidth) {

				final int halfHeight = options.outHeight / 2;
				final int halfWidth = options.outWidth / 2;

				// Double the sample size while both halved dimensions stay above the requested size
				while (halfHeight / scale > reqWidth && halfWidth / scale > reqWidth) {
					scale *= 2;
				}
			}

			// Decode bitmap with inSampleSize set
			final BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
			decodeOptions.inSampleSize = scale;

			return BitmapFactory.decodeResource(res, resId, decodeOptions);

		} catch (Exception e) {
			// Any decode error returns null, which onPostExecute treats as nothing to show.
			return null;
		}
	}

}
