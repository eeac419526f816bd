/*
 * Serves airline logos to a SmartImageView, preferring a PNG copy in the cache subdirectory and
 * otherwise downloading a GIF from the logo prefix. After a successful download the bitmap is
 * saved as PNG on a background thread, and cached_logos is updated only once that write succeeds.
 */
package com.belnevo.helpers;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.belnevo.main.AppProperties;
import com.belnevo.main.Application;
import com.galterio.cagapp.R;
import com.loopj.android.image.BitmapImage;
import com.loopj.android.image.SmartImageTask;
import com.loopj.android.image.SmartImageView;

import org.json.JSONException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Airline logos from the logo prefix of app.properties, kept on disk under the cache directory
 * until Application.logos names a newer date for the code than Application.cached_logos.
 */
public class LogoHelper {
	private static LogoHelper instance;
	private final File diskCache;
	/**
	 * A single thread runs saves one after another, so two writes never overlap on the same file.
	 */
	private final ExecutorService writeThread = Executors.newSingleThreadExecutor();

	private LogoHelper() {
		diskCache = new File(Application.getInstance().getCacheDir(), "logo_cache");
		diskCache.mkdirs();
	}

	public static LogoHelper getInstance() {
		if (instance == null) instance = new LogoHelper();
		return instance;
	}

	public void loadAirlineLogo(final SmartImageView imageView, final String airlineCode) {
		final File file = new File(diskCache, airlineCode + ".png");
		String cachedDate = Application.cached_logos.optString(airlineCode, "");
		String serverDate = Application.logos.optString(airlineCode, "");
		// Missing entries read as "", so a code absent from logos compares at or below any cached
		// date and keeps using an existing file; logos "b" against cached "a" gives a positive
		// result and a fresh download.
		if (file.exists() && serverDate.compareTo(cachedDate) <= 0) {
			Bitmap bm = BitmapFactory.decodeFile(file.getPath());
			// An unreadable file falls through to the download path.
			if (bm != null) {
				imageView.setImage(new BitmapImage(bm));
				return;
			}
		}
		String url = AppProperties.getLogoHelperLogoPrefix() + airlineCode + ".gif";
		imageView.setImageUrl(url, R.drawable.i_blank, R.drawable.i_blank, new SmartImageTask.OnCompleteListener() {
			@Override
			public void onComplete() {
				final Drawable d = imageView.getDrawable();
				// A failed load leaves the i_blank placeholder, which is recognised by its shared
				// constant state so it is never saved as a logo.
				if (!(d instanceof BitmapDrawable) || d.getConstantState() == imageView.getResources().getDrawable(R.drawable.i_blank).getConstantState()) return;
				final Bitmap bm = ((BitmapDrawable) d).getBitmap();
				writeThread.execute(new Runnable() {
					@Override
					public void run() {
						try (OutputStream out = new FileOutputStream(file)) {
							bm.compress(Bitmap.CompressFormat.PNG, 100, out);
							// The date is recorded only after the PNG is written; on an
							// IOException it stays unchanged, so the file is replaced on a later
							// load.
							Application.getInstance().runOnUiThread(new Runnable() {
								@Override
								public void run() {
									try {
										Application.cached_logos.put(airlineCode, Application.logos.optString(airlineCode, ""));
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
							});
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				});
			}
		});
	}
}
