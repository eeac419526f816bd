/*
 * Keeps a directory of downloaded files in step with a server listing, falling back to bundled
 * assets. startAutoupdateForURL fetches a JSON map of relative path to attributes, and processItem
 * compares each entry's last_modified with the local file's modified time, or with the bundled
 * metadata when no local file exists. When the remote time is newer, the file is downloaded on the
 * batch pool in backgroundExecutor. After the listing is processed, that pool is shut down, a
 * background task waits for it, success is reported on the UI thread, and resetQueue replaces the
 * pool. Static helpers copy chosen asset folders to disk and stamp them with the bundled
 * timestamps.
 */
package com.evveria.autoupdate;

import android.content.res.AssetManager;
import android.net.Uri;
import android.util.Log;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.BinaryHttpResponseHandler;
import com.loopj.android.http.TextHttpResponseHandler;
import com.evveria.fragments.HomeFragment;
import com.evveria.helpers.Helpers;
import com.evveria.main.Application;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.KeyStore;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;
import java.util.SimpleTimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.apache.http.Header;

/**
 * Class to help with autoupdating CDN-hosted files. It retrieves a list of
 * files from the server and updates the ones that are newer than the local
 * files.
 */
public class AutoupdateHelper {

	/**
	 * Thread count of every pool resetQueue creates; each download client runs on that pool, so at
	 * most four downloads of a batch run at once.
	 */
	private static final int MAX_CONCURRENT_AUTOUPDATE_DOWNLOAD = 4;

	/**
	 * A list of content types that could be considered as binary. Since we are
	 * using binary data, we can't be certain what will be returned, so this
	 * allows the server to send binary data that isn't application/octet-stream.
	 * 
	 */
	private static final String[] ALLOWABLE_CONTENT_TYPES = new String[] {
		"image/jpeg",
		"image/png",
		"text/html",
		"text/html; charset=utf-8",
		"text/css",
		"text/js",
		"image/svg\\+xml",
		"application/x-font-ttf",
		"application/javascript",
		"application/x-font-woff",
		"application/octet-stream",
		"application/vnd.ms-fontobject"
	};

	// Asset subdirectories copied by copyAssetFolder
	private static final String[] DIR_TO_COPY = new String[] {
		"info", "info/css", "info/css/fonts/cag", "info/fonts", "info/images", "info/js"
	};
	
	/**
	 * Handlers of the current batch's downloads; resetQueue replaces it with an empty list.
	 */
	private ArrayList<BinaryHttpResponseHandler> handlers=null;
	/**
	 * Pool of the current batch; resetQueue swaps it, and the finishing task compares it by
	 * identity so an old batch never resets a newer one.
	 */
	private ExecutorService backgroundExecutor=null;
	/**
	 * Bundled metadata keyed by path such as "info/css/a.css"; loaded on the first start and stays
	 * null if reading fails, so the read is retried on the next start.
	 */
	private Map<String, Map<String, Object>> defaultMetadata=null;

	public AutoupdateHelper() {
		// Both shared formats are set to UTC so parsed timestamps become epoch milliseconds
		// comparable with File.lastModified.
		Helpers.DATEFORMAT_WS.setTimeZone(new SimpleTimeZone(0, "UTC"));
		Helpers.DATEFORMAT_HTTP.setTimeZone(new SimpleTimeZone(0, "UTC"));
	}

	/**
	 * Start the updating process for the given URL and token
	 * 
	 * @param url
	 * @param token
	 */
	public void startAutoupdateForURL(final String url, final String token, final AutoupdateHelperHandler handler) {

		if (defaultMetadata==null)
		{
			readDefaultMetadata();
		}

		// Empty the queue first
		resetQueue();

		// No separator is inserted, so url must end with one and token must carry its own, e.g.
		// "base/" and "?t=1" give "base/metadata.json?t=1".
		final String metadataUrl = String.format("%smetadata.json%s", url, token);

		Log.d(AutoupdateHelper.class.getName(), "metadata: " + url);
		getAsyncHttpClient().get(metadataUrl, new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String response) {
				Map<String, Map<String, Object>> m;
				
				try {
					// Each value is expected to hold a "last_modified" string in the DATEFORMAT_WS
					// format; any parse failure below is reported through handler.onFailure and
					// nothing is queued.
					m = Helpers.getJacksonMapper().readValue(
							response,
							new TypeReference<Map<String, Map<String, Object>>>() { });
				} catch (JsonParseException e) {
					Log.w(AutoupdateHelper.class.getName(), "Error deserialising JSON", e);
					
					if (handler!=null)
					{
						handler.onFailure(url, e.getMessage());
					}
					
					return;
				} catch (JsonMappingException e) {
					Log.w(AutoupdateHelper.class.getName(), "Error deserialising JSON", e);
					
					if (handler!=null)
					{
						handler.onFailure(url, e.getMessage());
					}
					
					return;
				} catch (IOException e) {
					Log.w(AutoupdateHelper.class.getName(), "Error deserialising JSON", e);
					
					if (handler!=null)
					{
						handler.onFailure(url, e.getMessage());
					}
					
					return;
				}

				// Downloads are queued here, before the pool is shut down below.
				for (String k : m.keySet()) {
					processItem(k, m.get(k), url, token);
				}

				// Captured locally so the waiting task and the identity check refer to this
				// batch's pool even after the field is replaced.
				final ExecutorService batchExecutor = backgroundExecutor;
				// Shutdown accepts no new tasks but lets submitted downloads finish, which
				// awaitTermination below relies on.
				batchExecutor.shutdown();

				// Wait for all the downloads to finish
				Application.getInstance().runInBackground(new Runnable() {
					
					@Override
					public void run() {
						try {
							// The returned flag is ignored, so a ten minute timeout also leads to
							// onSuccess.
							batchExecutor.awaitTermination(10, TimeUnit.MINUTES);
							
							Log.d(AutoupdateHelper.class.getName(), "Done updating " + url);
							
							Application.getInstance().runOnUiThread(new Runnable() {
								@Override
								public void run() {
									if (handler!=null)
									{
										handler.onSuccess(url);
									}
								}
							});
							
						} catch (InterruptedException e) {
							// An interrupt, for instance from shutdownNow in a newer run's
							// resetQueue, is still reported as success.
							Log.d(AutoupdateHelper.class.getName(), "awaitTermination interrupted for " + url, e);
							
							Application.getInstance().runOnUiThread(new Runnable() {
								@Override
								public void run() {
									if (handler!=null)
									{
										handler.onSuccess(url);
									}
								}
							});
						}
						
						// Gives the next run a fresh executor and handler list, unless a newer run
						// has already replaced this one.
						synchronized (AutoupdateHelper.this) {
							if (backgroundExecutor == batchExecutor)
								resetQueue();
						}
					}
				});

			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, String response, Throwable error) {
				// No downloads are queued; the fresh pool from resetQueue stays for the next run.
				Log.w(AutoupdateHelper.class.getName(), "Error getting metadata from " + url, error);
				
				if (handler!=null)
				{
					handler.onFailure(url, error.getMessage());
				}
			}
		
		});

	}

	/**
	 * Will wipe all downloadables from the queue immediately.
	 */
	public synchronized void resetQueue() {
		// shutdownNow interrupts running downloads of the previous batch and drops its queued
		// ones.
		if (backgroundExecutor!=null) backgroundExecutor.shutdownNow();
		// Daemon threads at minimum priority, so downloads do not keep the process alive or
		// compete with the UI.
		backgroundExecutor = Executors.newFixedThreadPool(MAX_CONCURRENT_AUTOUPDATE_DOWNLOAD, new ThreadFactory() {
			@Override
			public Thread newThread(Runnable r) {
				Thread t = new Thread(r, "Autoupdate downloader thread");
				t.setPriority(Thread.MIN_PRIORITY);
				t.setDaemon(true);
				return t;
			}
		});
		handlers = new ArrayList<BinaryHttpResponseHandler>();
	}

	/**
	 * Convenience method for getting the directory where downloaded
	 * autoupdate files are stored.
	 * 
	 * @return
	 */
	public File getAutoupdateDirectory() {
		// Lives under the app's internal files directory; processItem and downloads only write
		// inside it.
		return new File(Application.getInstance().getFilesDir(), "autoupdate");
	}
	
	/**
	 * Convenience method for getting a file path for a autoupdated file. Will check for
	 * a new version in the app's directory, and will default to an asset file if
	 * a new one is not found.
	 * 
	 * @param filename A filename relative to the autoupdate directory.
	 * @return
	 */
	public String getPathForAutoupdatedFile(String filename) {
		File f = new File(getAutoupdateDirectory(), filename);
		String uri = "";
		// A downloaded copy wins over the bundled asset.
		if (f.exists()) {
			Log.d("Which?", "DATA FILE");
			uri = Uri.fromFile(f).toString();
		}
		else {
			Log.d("Which?", "AUP FILE");
			uri = "file:///android_asset/autoupdate" + filename;
		}
		return uri;
	}
	
	/**
	 * Copies the DIR_TO_COPY subfolders of fromAssetPath into toPath, which is joined without a
	 * separator and so must end with one; returns true only if every folder's copy returned true,
	 * and false on any exception.
	 */
	public static boolean copyAssetFolder(AssetManager assetManager,
			String fromAssetPath, String toPath)
	{
		try
		{
			boolean toRet=true;
			
			for (String dir : DIR_TO_COPY)
			{
				// copyAsset is called before the && so every folder is still copied after an
				// earlier failure.
				toRet = copyAsset(assetManager, listAssetFolder(assetManager, fromAssetPath + "/" + dir),
						fromAssetPath, toPath, dir) && toRet;
			}
			
			return toRet;
		}
		catch(Exception e)
		{
			e.printStackTrace();
			return false;
		}
	}     
	
	/**
	 * Returns an empty array when listing fails, so that folder copies nothing.
	 */
	private static String[] listAssetFolder(AssetManager assetManager,
			String assetPath) {
		Log.d("AssetCopy", "list: " + assetPath );
		String[] list = new String[0];
		try {
			list = assetManager.list(assetPath);
		} catch (IOException e) {
			e.printStackTrace();
		}
		Log.d("AssetCopy", "list: " + Arrays.toString(list));    	
		return list;
	}

	/**
	 * Copies the listed files with an allowed extension that are not yet in the destination, so
	 * existing files are never overwritten; the result is that of the last file copied, and false
	 * when none was copied, e.g. when every file already exists.
	 */
	private static boolean copyAsset(AssetManager assetManager, String[] list,
			String fromAssetPath, String toPath, String dir) {

		boolean res = false;

		try
		{
			// The bundled metadata is read once per folder; if that fails, no file of the folder
			// is copied.
			Map<String, Map<String, Object>> m = Helpers.getJacksonMapper().readValue(
					Application.getInstance().getAssets().open("autoupdate/metadata.json"),
					new TypeReference<Map<String, Map<String, Object>>>() { });

			for (String filename : list)
			{
				if (!new File(toPath + dir + "/", filename).exists())
				{
					Log.d(AutoupdateHelper.class.getName(), "[copyAsset] path: " + toPath + dir + "/");
					if (allowedExtension(filename)){
						File f = new File(toPath + dir + "/" + filename);
						// Parent folders are created so the output stream can open the file.
						if (!f.getParentFile().exists()) f.getParentFile().mkdirs();
						res = copyAsset(assetManager, fromAssetPath + "/" + dir + "/" + filename, toPath + dir + "/" + filename);
						
						Log.d(AutoupdateHelper.class.getName(), "[copyAsset] getting timestamp for: " + dir + "/" + filename);
						// Keys take the form dir + "/" + filename, the same form processItem looks
						// up in defaultMetadata.
						if (m.get(dir + "/" + filename)!=null)
						{
							final long modified = Helpers.DATEFORMAT_WS.parse(
									(String)m.get(dir + "/" + filename).get("last_modified")).getTime();

							Log.d(AutoupdateHelper.class.getName(), "[copyAsset] default modified timestamp: " + modified);
							Log.d(AutoupdateHelper.class.getName(), "[copyAsset] [before] modify timestamp: " + f.lastModified());
							
							// Stamping the copy with the bundled time makes later comparisons use
							// the bundled version's age, not the copy time.
							f.setLastModified(modified);
							
							Log.d(AutoupdateHelper.class.getName(), "[copyAsset] [after] modified timestamp: " + f.lastModified());
						}
						else
						{
							Log.d(AutoupdateHelper.class.getName(), "[copyAsset] unable to get: " + dir + "/" + filename);
						}
					}
				}
			}
		}
		catch (JsonParseException e) {
			Log.d(AutoupdateHelper.class.getName(), "Error parsing default metadata.", e);
		} catch (JsonMappingException e) {
			Log.d(AutoupdateHelper.class.getName(), "Error parsing default metadata.", e);
		} catch (IOException e) {
			Log.d(AutoupdateHelper.class.getName(), "Error parsing default metadata.", e);
		} 
		catch (ParseException e) {
			Log.d(AutoupdateHelper.class.getName(), "Error convert default metadata timestamp.", e);
		}

		return res;
	}

	/**
	 * Matched anywhere in the name by contains, so "data.json" passes through ".js".
	 */
	private static final String[] EXT_ALLOWED_COPY = new String[] {
		".eot", ".svg", ".ttf", ".woff", ".otf", ".css", ".js", ".jpg", ".png", ".html"
	};
	
	private static boolean allowedExtension(String filename) {
		for (String str : EXT_ALLOWED_COPY) {
			if (filename.contains(str)) {
				return true;
			}
		}
		
		return false;
	}

	/**
	 * Streams one asset into toPath; any exception is logged and gives false, and finally closes
	 * whatever the exception left open.
	 */
	private static boolean copyAsset(AssetManager assetManager,
			String fromAssetPath, String toPath) {

		Log.d("AssetCopy", fromAssetPath + " to " + toPath);
		InputStream in = null;
		OutputStream o = null;
		try {
			in = assetManager.open(fromAssetPath);
			File out = new File(toPath);
			out.createNewFile();
			o = new FileOutputStream(toPath);
			com.google.common.io.ByteStreams.copy(in, o);
			in.close();
			o.flush();
			o.close();
			return true;
		} catch (Exception e) {
			Log.d("AssetCopy", e.getMessage());
			e.printStackTrace();
			return false;
		} finally {
			try { if (in != null) in.close(); } catch (IOException ignored) { }
			try { if (o != null) o.close(); } catch (IOException ignored) { }
		}
	}

	/**
	 * Decides whether one listed path needs downloading by comparing epoch milliseconds; missing
	 * or unreadable times count as 0.
	 */
	private void processItem(String path, Map<String, Object> m, String baseURL, String token) {

		// The final timestamps that we will compare
		long local = 0;
		long remote = 0;

		// Check to see if we have a local copy, and if so, get its modified time.
		File f = new File(getAutoupdateDirectory(), path);
		// Server paths are joined to the directory, so an entry such as "../x" that resolves
		// outside it is skipped.
		if (!isInAutoupdateDirectory(f)) {
			Log.w(AutoupdateHelper.class.getName(), "Skipping path outside autoupdate directory: " + path);
			return;
		}
		// File.lastModified gives 0 when the file does not exist.
		local = f.lastModified();
		
		// If we don't have a local, check if we have a default copy
		if (local==0)
		{
			// Falling back to the bundled time keeps bundled files from being downloaded unless
			// the server has a newer one.
			Map<String, Object> defaultItem = defaultMetadata != null ? defaultMetadata.get(path) : null;
			if (defaultItem!=null)
			{
				try
				{
					local = Helpers.DATEFORMAT_WS.parse((String)defaultItem.get("last_modified")).getTime();
					Log.d(AutoupdateHelper.class.getName(), path + ". local: " + local + ". path: " + path);
				}
				catch(Exception e)
				{
					// On failure local stays 0, so any readable remote time triggers a download.
					Log.w(AutoupdateHelper.class.getName(), "Error getting default metadata timestamp for " + path, e);
				}
			}
		}

		// Parse the remote timestamp
		try {
			// If this fails remote stays 0, and since local is never below 0 the file is not
			// downloaded.
			remote = Helpers.DATEFORMAT_WS.parse((String)m.get("last_modified")).getTime();
		} catch (Exception e) {
			Log.w(AutoupdateHelper.class.getName(), "Error parsing remote timestamp for " + path, e);
		}

		m.containsKey("alt");

		// If needs be updated
		if (local < remote) {
			Log.d(AutoupdateHelper.class.getName(), path + ". local: " + local + ". remote: " + remote + ". decision: update from CDN: " + path);
			// Same joining as the metadata URL, e.g. "base/" + "info/a.css" + "?t=1".
			final String relUrl = String.format("%s%s%s", baseURL, path, token);
			queueDownloadOperationFromURL(relUrl, path);
		} else {
			Log.d(AutoupdateHelper.class.getName(), path + ". local: " + local + ". remote: " + remote + ". decision: not update from CDN: " + path);
		}
	}

	/**
	 * Canonical paths resolve ".." and symbolic links; the trailing separator keeps a sibling such
	 * as "autoupdate2" from passing the prefix test.
	 */
	private boolean isInAutoupdateDirectory(File f) {
		try {
			String base = getAutoupdateDirectory().getCanonicalPath() + File.separator;
			return f.getCanonicalPath().startsWith(base);
		} catch (IOException e) {
			return false;
		}
	}

	private void queueDownloadOperationFromURL(String url, String path) {
		final File f = new File(getAutoupdateDirectory(), path);
		if (!isInAutoupdateDirectory(f)) {
			Log.w(AutoupdateHelper.class.getName(), "Skipping path outside autoupdate directory: " + path);
			return;
		}
		try {
			// A failure here is ignored and shows up as a failed write in onSuccess.
			com.google.common.io.Files.createParentDirs(f);
		} catch (IOException e1) { }

		AsyncHttpClient client = getAsyncHttpClient();
		Log.d(AutoupdateHelper.class.getName(), "url: " + url + " path: " + path);
		// Running the request on the batch pool is what makes awaitTermination wait for this
		// download; the cast holds because newFixedThreadPool builds a ThreadPoolExecutor.
		client.setThreadPool((ThreadPoolExecutor)backgroundExecutor);
		
		// The library matches content types as regular expressions, hence the escaped plus in the
		// SVG entry.
		BinaryHttpResponseHandler h = new BinaryHttpResponseHandler(ALLOWABLE_CONTENT_TYPES) {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] response) {
				try {
					// Content is written before the timestamp is set. A failed write is logged and
					// the file removed.
					com.google.common.io.Files.write(response, f);
				} catch (IOException e) {
					Log.w(AutoupdateHelper.class.getName(), "Error saving downloaded file to " + String.valueOf(f), e);
					f.delete();
					return;
				}
				
				Log.d(AutoupdateHelper.class.getName(), String.valueOf(f) + " downloaded.");
				
				try {
					final Application app = Application.getInstance();
					
					// A downloaded policy.html shows a privacy update only to a current user, on
					// the UI thread.
					if (app.isCurrentUser())
					{
						if (f.toString().contains("policy.html"))
						{
							Log.d("CheckForPrivacy", "policy.html downloaded. (current user)");
							Application.getInstance().runOnUiThread(new Runnable() {
								
								@Override
								public void run() {
									HomeFragment.showPrivacyUpdate(app.getCurrentActivity());
								}
							});
						}
					}
					else
					{
						if (f.toString().contains("policy.html"))
						{
							Log.d("CheckForPrivacy", "policy.html downloaded. (fresh user)");
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				long remote = 0;
				
				// Only the first Last-Modified header is used, whether or not it parses.
				for (Header h : headers)
				{
					if (h.getName().equalsIgnoreCase("Last-Modified"))
					{
						try {
							remote = Helpers.DATEFORMAT_HTTP.parse(h.getValue()).getTime();
							break;
						} catch (ParseException e) {
							Log.w(AutoupdateHelper.class.getName(), "Error parsing HTTP timestamp for " + String.valueOf(f), e);
						}
						
						break;
					}
				}
				
				// Set the timestamp of the file to match the timestamp
				// returned by the server. If nothing was gotten,
				// the file keeps its write time.
				if (remote > 0)
					f.setLastModified(remote);

			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] response, Throwable error) {
				// A failed download is only logged; any existing file is kept and the batch still
				// ends in onSuccess.
				Log.w(AutoupdateHelper.class.getName(), "Error downloading " + path, error);
			}
		};

		// Kept in the batch's list until the next resetQueue.
		handlers.add(h);
		client.get(url, h);
	}
	
	private AsyncHttpClient getAsyncHttpClient()
	{
		// A new client per call, with a Referer header and a 15 second timeout.
		AsyncHttpClient c = new AsyncHttpClient();
		c.addHeader("Referer", AppProperties.getWSHelperServerPrefix());
		
		try
		{
			KeyStore ks = KeyStore.getInstance(KeyStore.getDefaultType());
			ks.load(null, null);
		}
		catch(Exception e)
		{ }
		
		c.setTimeout(15 * 1000);
		
		return c;
	}
	
	/**
	 * Loads the bundled metadata; on failure the field stays null and processItem skips the
	 * default lookup.
	 */
	private void readDefaultMetadata()
	{
		try
		{
			defaultMetadata = Helpers.getJacksonMapper().readValue(
					Application.getInstance().getAssets().open("autoupdate/metadata.json"),
					new TypeReference<Map<String, Map<String, Object>>>() { });
		}
		catch (JsonParseException e) {
			Log.d(AutoupdateHelper.class.getName(), "Error parsing default metadata.", e);
		} catch (JsonMappingException e) {
			Log.d(AutoupdateHelper.class.getName(), "Error parsing default metadata.", e);
		} catch (IOException e) {
			Log.d(AutoupdateHelper.class.getName(), "Error parsing default metadata.", e);
		}
	}
	
	/**
	 * Static methods to maintain a singleton instance of this class
	 * @return
	 */
	public static AutoupdateHelper getInstance() { return SingletonHelper.instance; }
	/**
	 * The instance is built when this holder class is first initialised by getInstance, and the
	 * JVM runs that initialisation once.
	 */
	private static class SingletonHelper {
		private static final AutoupdateHelper instance = new AutoupdateHelper();
	}

	/**
	 * Interface definition to define how to handle autoupdate failure/success.
	 * 
	 */
	public static abstract class AutoupdateHelperHandler
	{
		/**
		 * Triggered when autoupdate has succeeded.
		 * @param url 
		 */
		public abstract void onSuccess(String url);
		
		/**
		 * Triggered when autoupdate has failed.
		 * @param url 
		 * @param message
		 */
		public abstract void onFailure(String url, String message);
	}

}
