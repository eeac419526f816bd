/*
 * Shows airline logos in SmartImageViews. A logo comes from a disk cache under the app cache
 * directory when the cached copy is current, and is downloaded otherwise. A lookup compares the
 * server date in Application.logos with the date recorded in Application.cached_logos for the same
 * airline code. When a download finishes, OnLogoDownloaded hands the shown bitmap to a single
 * background writer, which saves the file and then records the server date on the UI thread. A
 * shared instance, made on the first getInstance call, holds the cache path and the writer.
 */
package com.evveria.helpers;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.galterio.cagapp.R;
import com.loopj.android.image.BitmapImage;
import com.loopj.android.image.SmartImageTask;
import com.loopj.android.image.SmartImageView;
import com.evveria.main.AppProperties;
import com.evveria.main.Application;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;

public class LogoHelper {
	/**
	 * Absolute cache directory ending in a slash, so getFilePath can append a file name directly.
	 */
	private String diskCachePath;
	/**
	 * A single-thread executor, so cache writes run one at a time, in the order they were
	 * submitted, off the calling thread.
	 */
	private ExecutorService writeThread;
	private static LogoHelper instance;
	private static final String DISK_CACHE_PATH = "/logo_cache/";
	
	public LogoHelper() {
		diskCachePath = Application.getInstance().getCacheDir().getAbsolutePath() + DISK_CACHE_PATH;
		ISO_DATE_FORMAT.setTimeZone(TimeZone.getTimeZone("UTC"));
		// Creates the directory and any missing parents; an existing directory is left as it is.
		new File(diskCachePath).mkdirs();
		writeThread = Executors.newSingleThreadExecutor();
	}
	
	/**
	 * Creates the shared instance on first use; every static helper below reaches the cache path
	 * and the writer through it.
	 */
	public static LogoHelper getInstance() {
		if (instance != null) return instance;
		instance = new LogoHelper();
		return instance;
	}
	
	/**
	 * A cache hit is shown at once. On a miss, the view loads the URL with the blank drawable as
	 * both fallback and loading image, and the listener caches the result.
	 */
	public void loadAirlineLogo(SmartImageView imageView, String airlineCode) {
		Bitmap bm = cachedLogoForAirline(airlineCode);
		if (bm != null) {
			imageView.setImage(new BitmapImage(bm));
		} else {
			imageView.setImageUrl(getAirlineLogoURL(airlineCode), R.drawable.i_blank, R.drawable.i_blank, new OnLogoDownloaded(imageView, airlineCode));	
		}
	}
	
	private static String getAirlineLogoURL(String airlineCode) {
		// The current time in milliseconds is appended as the query string, so every request URL
		// differs, for example prefix + "AB.gif?" + the millis.
		long tm = System.currentTimeMillis();
		String url = AppProperties.getLogoHelperLogoPrefix() + airlineCode + ".gif?" + tm;
		return url;
	}
	
	private static Bitmap cachedLogoForAirline(String airlineCode) {
		// Uses the same key as cacheBitmapToDisk, so "AB.gif" maps to the file name "AB+gif".
		String filepath = getFilePath(airlineCode + ".gif");
		File diskFile = new File(filepath);
		if (!diskFile.exists()) {
			return null;
		}
		
		// Missing entries read as empty strings, so a cached file with no recorded date and a
		// non-empty server date counts as outdated and is fetched again.
		String cachedDate = Application.cached_logos.optString(airlineCode, "");
		String serverDate = Application.logos.optString(airlineCode, "");
		
		// The strings are compared lexicographically; equal strings, including both empty, keep
		// the cached file.
		if(serverDate.compareTo(cachedDate) > 0){
			Log.e("serverDate is larger", "kdkdkdkd");
			return null; // server has a newer logo than the cached one
		} 
		// decodeFile gives null for an unreadable file, and loadAirlineLogo treats that null like
		// a miss.
		return BitmapFactory.decodeFile(filepath);
	}
	
	private static void cacheBitmapToDisk(final String filename, final Bitmap bm) {
		getInstance().writeThread.execute(new Runnable() {
			@Override
			public void run() {
				BufferedOutputStream out = null;
				 
				try {
					// The name passes through getCacheKey, which matches the path
					// cachedLogoForAirline reads; the second argument is a 2 KB buffer.
					out = new BufferedOutputStream(new FileOutputStream(new File(getInstance().diskCachePath, getCacheKey(filename))), 2 * 1024);
					// The bytes are PNG even though the key ends in gif; PNG is lossless, so the
					// quality value has no effect.
					bm.compress(Bitmap.CompressFormat.PNG, 100, out);
					// Closed here, so a failed flush or close skips the marking below.
					out.close();
					
					// Recovers the airline code for cached_logos, e.g. "AB.gif" gives "AB".
					final String airlineCode = filename.replace(".gif", "");
					Application.getInstance().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							try {
								// The server date is recorded only after the file is written and closed,
								// which marks this file as current for later lookups.
								Application.cached_logos.put(airlineCode, Application.logos.optString(airlineCode, ""));
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					});
					
				} catch (IOException e) {
					e.printStackTrace();
					
				} finally {
					// Closes the stream when a failure came before the close above; errors raised
					// here are ignored.
					if (out != null) {
						try {
							out.flush();
							out.close();
						} catch (IOException e) { }
					}
				}
			}
		});
	}
	
	private static String getFilePath(String filename) {
		return getInstance().diskCachePath + getCacheKey(filename);
	}
	
	/**
	 * Each of . : / , % ? & = becomes +, then runs of + collapse to one, e.g. "a.:b" becomes
	 * "a++b" and then "a+b"; a null input throws.
	 */
	private static String getCacheKey(String url) {
		if (url == null) {
			throw new RuntimeException("Null url passed in");
		}
		else {
			return url.replaceAll("[.:/,%?&=]", "+").replaceAll("[+]+", "+");
		}
	}
	
	private static final SimpleDateFormat ISO_DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
	
	public static class OnLogoDownloaded extends SmartImageTask.OnCompleteListener {
		private SmartImageView imageView;
		private String airlineCode;
		
		public OnLogoDownloaded(SmartImageView iv, String code) {
			imageView = iv;
			airlineCode = code;
		}

		@Override
		public void onComplete() {
			// The blank fallback of a failed download is not cached.
			Drawable d = imageView.getDrawable();
			// Any drawable that is not a BitmapDrawable, such as no image at all, is skipped as
			// well, since only a bitmap can be written.
			if (!(d instanceof BitmapDrawable) || d.getConstantState() == imageView.getResources().getDrawable(R.drawable.i_blank).getConstantState()) return;
			// At 4 bytes per pixel, a 7x7 bitmap has 28*7 = 196 bytes and fails the size check
			// below, while a 10x5 bitmap has 40*5 = 200 bytes and is cached.
			Bitmap bm = ((BitmapDrawable) d).getBitmap();
			
			// skip caching tiny (likely placeholder) bitmaps
			if(bm.getRowBytes()*bm.getHeight() < 200)
				return;
			
			// The key is built from the airline code, not the download URL, so the timestamped
			// query never changes the file name.
			cacheBitmapToDisk(airlineCode + ".gif", bm);
		}
	}
}
