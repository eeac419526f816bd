/*
 * Keeps local copies of JSON data files in step with a remote location. startAutoupdateDataForURL
 * fetches a metadata map of relative path to last-modified time, and processItem compares each
 * entry with the local file time or the bundled default time. Newer files are downloaded on a
 * shared pool of low-priority daemon threads, written under the app's "autoupdate_data" directory,
 * stamped with the server's Last-Modified time and post-processed. A background task waits for
 * that pool to finish, then reports to the handler on the UI thread. The executor and handler list
 * are per-batch state that resetQueue replaces, and autoupdatedDataFromPath reads files back,
 * falling back to the bundled asset copy.
 */
package com.belnevo.autoupdate;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.google.common.base.Charsets;
import com.google.common.io.Files;
import com.belnevo.helpers.BeaconHelper;
import com.belnevo.helpers.FileReadWriteHelper;
import com.belnevo.main.Application;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.BinaryHttpResponseHandler;
import com.loopj.android.http.TextHttpResponseHandler;

import java.io.File;
import java.io.IOException;
import java.security.KeyStore;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.SimpleTimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

public class AutoupdateDataHelper {

	/**
	 * Thread count of each pool created by resetQueue, which caps the downloads running at once.
	 */
	private static final int MAX_CONCURRENT_AUTOUPDATE_DOWNLOAD = 4;
	/**
	 * Passed to every BinaryHttpResponseHandler, so a download whose Content-Type is not one of
	 * these is not accepted as a success.
	 */
	private static final String[] ALLOWABLE_CONTENT_TYPES = {
															"text/json",
															"application/json"
														};
	
	/**
	 * Collects the response handler of each download queued since the last resetQueue.
	 */
	private ArrayList<BinaryHttpResponseHandler> handlers = null;
	/**
	 * Pool for the current batch. The metadata callback shuts it down and waits on it, and
	 * resetQueue replaces it.
	 */
	private ExecutorService backgroundExecutor = null;
	
	/**
	 * Path to timestamp map from the bundled metadata asset. It stays null if reading failed, and
	 * then each start call tries to read it again.
	 */
	private Map<String, String> defaultMetadata = null;
	
	/**
	 * Both shared date formats are set to UTC here, so the timestamps parsed later are read as UTC
	 * times.
	 */
	public AutoupdateDataHelper() {
		Helpers.DATEFORMAT_WS.setTimeZone(new SimpleTimeZone(0, "UTC"));
		Helpers.DATEFORMAT_HTTP.setTimeZone(new SimpleTimeZone(0, "UTC"));
	}
	
	/**
	 * With url "base/" and token "?k=v", the metadata request goes to "base/metadata.json?k=v",
	 * and each file is fetched from url + path + token. The token is therefore appended as a
	 * suffix, not as a path segment.
	 */
	public void startAutoupdateDataForURL(final String url, final String token, final AutoupdateDataHelperHandler handler) {
		if (defaultMetadata == null) {
			readDefaultMetadata();
		}
		// Any pool left from an earlier call is shut down with shutdownNow, which stops its
		// pending downloads before this batch starts.
		resetQueue();
		
		final String metadata = String.format("%smetadata.json%s", url, token);
		
		Timber.d(AutoupdateDataHelper.class.getName(), "metadata: " + url + " token: " + token);

		getAsyncHttpClient().get(metadata, new TextHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, final String responseString) {
				final Map<String, String> metadata;
				
				try {
					// The body must be a flat JSON object of string to string. Any parse error
					// reports onFailure and returns without queuing anything.
					metadata = Helpers.getJacksonMapper().readValue(responseString, new TypeReference<Map<String, String>>() {});
				} catch (JsonParseException e) {
					Timber.w(AutoupdateDataHelper.class.getName(), "Error deserialising JSON", e);
					if (handler != null) {
						handler.onFailure(url, e.getMessage());
					}
					return;
				} catch (JsonMappingException e) {
					Timber.w(AutoupdateDataHelper.class.getName(), "Error deserialising JSON", e);
					if (handler != null) {
						handler.onFailure(url, e.getMessage());
					}
					return;
				} catch (IOException e) {
					Timber.w(AutoupdateDataHelper.class.getName(), "Error deserialising JSON", e);
					if (handler != null) {
						handler.onFailure(url, e.getMessage());
					}
					return;
				}
				
				// The |= operator is not short-circuiting, so every entry goes through processItem
				// and gets queued. The flag ends up true when at least one download was queued,
				// not when one succeeded.
				boolean hasChanges = false;
				for (String path : metadata.keySet()) {
					final String lastModifiedString = metadata.get(path);
					hasChanges |= processItem(path, lastModifiedString, url, token);
				}
				
				// The pool is captured in a local so that a later resetQueue, which replaces the
				// field, does not change the pool being awaited. shutdown lets the queued
				// downloads finish but accepts no new ones.
				final ExecutorService batchExecutor = backgroundExecutor;
				batchExecutor.shutdown();
				
				final boolean hasChangesFinal = hasChanges;
				
				// awaitTermination can block for up to ten minutes, so the wait runs off the UI
				// thread.
				Application.getInstance().runInBackground(new Runnable() {

					@Override
					public void run() {
						try {
							// The boolean result is not checked, so a timeout, like an interrupt
							// below, still leads to onSuccess with the same flag.
							batchExecutor.awaitTermination(10, TimeUnit.MINUTES);
							Timber.d(AutoupdateDataHelper.class.getName(), "Done updating " + url);
							Application.getInstance().runOnUiThread(new Runnable() {
								
								@Override
								public void run() {
									if (handler != null) {
										handler.onSuccess(url, hasChangesFinal);
									}
								}
							});
						} catch (InterruptedException e) {
							Timber.d(AutoupdateDataHelper.class.getName(), "awaitTermination interrupted for " + url, e);
							Application.getInstance().runOnUiThread(new Runnable() {
								
								@Override
								public void run() {
									if (handler != null) {
										handler.onSuccess(url, hasChangesFinal);
									}
								}
							});
						}
						// The queue is reset only if no newer call has installed its own pool.
						// Otherwise this would shut down a batch that is still running. The lock
						// matches the synchronized resetQueue.
						synchronized (AutoupdateDataHelper.this) {
							if (backgroundExecutor == batchExecutor)
								resetQueue();
						}
					}
				});
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				// A network or HTTP error on the metadata request reports onFailure with the
				// throwable's message, and no downloads are queued.
				Timber.w(AutoupdateDataHelper.class.getName(), "Error getting metadata from " + url, throwable);
				if (handler != null) {
					handler.onFailure(url, throwable.getMessage());
				}
			}
		});
	}
	
	/**
	 * shutdownNow interrupts running tasks and drops queued ones. Each new thread is a daemon at
	 * minimum priority, so the downloads do not keep the process alive and yield to other work.
	 */
	public synchronized void resetQueue() {
		if (backgroundExecutor != null) {
			backgroundExecutor.shutdownNow();
		}
		backgroundExecutor = Executors.newFixedThreadPool(MAX_CONCURRENT_AUTOUPDATE_DOWNLOAD, new ThreadFactory() {
			
			@Override
			public Thread newThread(Runnable runnable) {
				Thread t = new Thread(runnable, "Autoupdate downloader thread");
				t.setPriority(Thread.MIN_PRIORITY);
				t.setDaemon(true);
				return t;
			}
		});
		
		handlers = new ArrayList<BinaryHttpResponseHandler>();
	}
	
	/**
	 * The directory is not created here. queueDownloadOperationFromURL creates the parent
	 * directories for each file it saves.
	 */
	public File getAutoupdateDataDirectory() {
		return new File(Application.getInstance().getFilesDir(), "autoupdate_data");
	}
	
	/**
	 * The downloaded copy is preferred. If it is missing, unreadable or holds bad JSON, the
	 * bundled asset "autoupdate_data/" + path is tried instead, and null is returned when neither
	 * parses.
	 */
	public JSONObject autoupdatedDataFromPath(String path) {
		File f = new File(getAutoupdateDataDirectory(), path);
		if (f.exists()) {
			try {
				String jsonString = Files.toString(f, Charsets.UTF_8);
				return new JSONObject(jsonString);
			} catch (JSONException e) {
				Timber.w(AutoupdateDataHelper.class.getName(), "Error parsing autoupdated JSON " + path + ". Will use default file instead.", e);
			} catch (IOException e) {
				// don't log not found
			}
		}
		
		try {
			String defaultString = new FileReadWriteHelper(Application.getInstance()).readFromFile(Application.getInstance().getAssets().open(new File("autoupdate_data", path).getPath()));
			return new JSONObject(defaultString);
		} catch (JSONException e) {
			Timber.w(AutoupdateDataHelper.class.getName(), "Error parsing default JSON " + path, e);
		} catch (IOException e) {
			// don't log not found
		}
		
		return null;
	}
	
	/**
	 * Returns true only when a download for this path was queued.
	 */
	private boolean processItem(String path, String lastModifiedString, String url, String token) {
		long localTimestamp = 0;
		
		File localFile = new File(getAutoupdateDataDirectory(), path);
		// Paths such as "../x.json" that resolve outside the data directory are skipped without a
		// download.
		if (!isInsideAutoupdateDataDirectory(localFile)) {
			Timber.w(AutoupdateDataHelper.class.getName(), "Ignoring path outside autoupdate data directory: " + path);
			return false;
		}
		// lastModified gives 0 for a file that does not exist, so 0 means the file has never been
		// downloaded.
		localTimestamp = localFile.lastModified();

		// In that case the bundled copy's time from the default metadata is used. If that entry is
		// missing or cannot be parsed, the local time stays 0.
		if (localTimestamp == 0) {
			// no local timestamp for autoupdated file. try default metadata
			String defaultTimestampString = defaultMetadata != null ? defaultMetadata.get(path) : null;
			if (defaultTimestampString != null) {
				try {
					localTimestamp = Helpers.DATEFORMAT_WS.parse(defaultTimestampString).getTime();
				} catch (Exception e) {
					Timber.w(AutoupdateDataHelper.class.getName(), "Error getting default metadata timestamp for " + path, e);
				}
			}
		}
		
		// A remote time that cannot be parsed stays 0, and then no local time (0 or later) is
		// older than it, so the item is not downloaded.
		long remoteTimestamp = 0;
		try {
			remoteTimestamp = Helpers.DATEFORMAT_WS.parse(lastModifiedString).getTime();
		} catch (Exception e) {
			Timber.w(AutoupdateDataHelper.class.getName(), "Error parsing remote timestamp for " + path, e);
		}
		
		// Only a strictly older local copy is updated. For example, local 1000 against remote 2000
		// queues a download, while equal times skip the file.
		if (localTimestamp < remoteTimestamp) {
			Timber.d(AutoupdateDataHelper.class.getName(), path + ". local: " + localTimestamp + ". remote: " + remoteTimestamp + ". decision: update from CDN: " + path);
			queueDownloadOperationFromURL(String.format("%s%s%s", url, path, token), path);
			return true;
		} else {
			Timber.d(AutoupdateDataHelper.class.getName(), path + ". local: " + localTimestamp + ". remote: " + remoteTimestamp + ". decision: not update from CDN: " + path);
			return false;
		}
	}
	
	/**
	 * The separator is appended to the base path so that a sibling such as "autoupdate_data2" or
	 * the directory itself does not match. Canonical paths resolve ".." and links before the
	 * check.
	 */
	private boolean isInsideAutoupdateDataDirectory(File file) {
		try {
			String base = getAutoupdateDataDirectory().getCanonicalPath() + File.separator;
			return file.getCanonicalPath().startsWith(base);
		} catch (IOException e) {
			return false;
		}
	}
	
	private void queueDownloadOperationFromURL(final String url, final String path) {
		final File savePath = new File(getAutoupdateDataDirectory(), path);
        
        // create directory if necessary
        try {
			// Errors creating the parent directories are ignored at this point.
			Files.createParentDirs(savePath);
		} catch (IOException e) {
		}

		AsyncHttpClient httpClient = getAsyncHttpClient();
		Timber.d(AutoupdateDataHelper.class.getName(), "url: " + url + " path: " + path);		
		// Each download gets its own client, but every client runs on the batch pool, so at most
		// four download at once. Executors.newFixedThreadPool returns a ThreadPoolExecutor, which
		// makes the cast valid.
		httpClient.setThreadPool((ThreadPoolExecutor) backgroundExecutor);
		BinaryHttpResponseHandler responseHandler = new BinaryHttpResponseHandler(ALLOWABLE_CONTENT_TYPES) {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] binaryData) {
				try {
					// If the write or post-processing fails, the file is deleted so that its time
					// reads 0 and a later run downloads it again.
					Files.write(binaryData, savePath);
					postProcess(savePath);
				} catch (IOException e) {
					Timber.w(AutoupdateDataHelper.class.getName(), "Error saving downloaded file to " + savePath, e);
					savePath.delete();
					return;
				}
				Timber.d(AutoupdateDataHelper.class.getName(), savePath + " downloaded.");
				// The server's Last-Modified time becomes the file's time, so the next comparison
				// uses server times. Without that header the file keeps the time it was written.
				long lastModifiedTimestamp = 0;
				for (Header header : headers) {
					if (header.getName().equalsIgnoreCase("Last-Modified")) {
						try {
							lastModifiedTimestamp = Helpers.DATEFORMAT_HTTP.parse(header.getValue()).getTime();
							break;
						} catch (ParseException e) {
							Timber.w(AutoupdateDataHelper.class.getName(), "Error parsing HTTP timestamp for " + savePath, e);
							break;
						}
					}
				}
				if (lastModifiedTimestamp > 0) {
					savePath.setLastModified(lastModifiedTimestamp);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] binaryData, Throwable throwable) {
				// A failed download is only logged, and any existing local file is left as it was.
				Timber.w(AutoupdateDataHelper.class.getName(), "Error downloading " + path, throwable);
			}
        };
        handlers.add(responseHandler);
        httpClient.get(url, responseHandler);
	}
	
	private void postProcess(File file) {
		// The check is a substring match on the absolute path, so any path containing
		// "beacon.json" sets the flag.
		if (file.getAbsolutePath().contains("beacon.json")) {
			BeaconHelper.Utils.setHasUpdate(true);
			Timber.d("BeaconAutoUpdate", "postProcess: set to true");
		}
		if (file.getAbsolutePath().contains("map_metadata.json")) {
			Timber.d(AutoupdateDataHelper.class.getName(), "post process map_metadata.json");
			try {
				// Expects a JSON array of objects that each have "mapname". For example, [a1, b1,
				// a2] with mapnames a, b, a becomes {"a":[a1,a2],"b":[b1]}, and each group is
				// saved as maps/a.json and maps/b.json. An entry without "mapname" throws, which
				// aborts the whole file and lands in the outer catch.
				JSONArray data_array = new JSONArray(Files.asCharSource(file, Charsets.UTF_8).read());
				JSONObject resultObject = new JSONObject();
				// Group entries by mapname
				for (int i = 0; i < data_array.length(); i++) {
					JSONObject jsonObjectContent = data_array.getJSONObject(i);
					String mapName = jsonObjectContent.getString("mapname");
					JSONArray jsonDataArray;
					if (!resultObject.has(mapName)) {
						jsonDataArray = new JSONArray();
						resultObject.put(mapName, jsonDataArray);
					}
					jsonDataArray = resultObject.getJSONArray(mapName);
					jsonDataArray.put(jsonObjectContent);
					resultObject.put(mapName, jsonDataArray);

				}
				// Each group is written separately, so a failure on one key is printed and the
				// loop goes on to the rest.
				Iterator<?> keys = resultObject.keys();

				while (keys.hasNext()) {
					try {
						String key = (String) keys.next();
						FileReadWriteHelper.getInstance().writeToFile(resultObject.getString(key), key + ".json", "maps");
						Timber.d(AutoupdateDataHelper.class.getName(), "saving maps/" + key + ".json");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

			} catch (JSONException e) {
				Timber.e(AutoupdateDataHelper.class.getName(), "Error reading map_metadata.json into JSONArray: " + e.getLocalizedMessage());
			} catch (IOException e) {
				Timber.e(AutoupdateDataHelper.class.getName(), "Error reading map_metadata.json: " + e.getLocalizedMessage());
			}
		}
	}
	
	/**
	 * A new client is built for each request, with the server prefix as the Referer header and a
	 * 15000 ms (15 s) timeout.
	 */
	private AsyncHttpClient getAsyncHttpClient() {
		final AsyncHttpClient httpClient = new AsyncHttpClient();
		httpClient.addHeader("Referer", AppProperties.getWSHelperServerPrefix());

		try {
			KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
			keyStore.load(null, null);

		} catch (Exception e) {
		}

		httpClient.setTimeout(15 * 1000);

		return httpClient;
	}
	
	/**
	 * Leaves defaultMetadata null on any read or parse error. processItem then has no default
	 * times to fall back on.
	 */
	private void readDefaultMetadata() {
		try {
			defaultMetadata = Helpers.getJacksonMapper().readValue(Application.getInstance().getAssets().open(
					"autoupdate_data/metadata.json"), new TypeReference<Map<String, String>>() {});
		} catch (JsonParseException e) {
			Timber.d(AutoupdateDataHelper.class.getName(), "Error parsing default metadata.", e);
		} catch (JsonMappingException e) {
			Timber.d(AutoupdateDataHelper.class.getName(), "Error parsing default metadata.", e);
		} catch (IOException e) {
			Timber.d(AutoupdateDataHelper.class.getName(), "Error parsing default metadata.", e);
		} 
	}

	/*
	 * This class follows the Singleton pattern.  
	 * It will be initialised only when getInstance() is called.
	 */
	private static class SingletonHelper {
		/**
		 * The holder class is initialised only on the first getInstance call, and the JVM's class
		 * initialisation makes that creation thread-safe.
		 */
		private static final AutoupdateDataHelper instance = new AutoupdateDataHelper();
	}

	public static AutoupdateDataHelper getInstance() {
		return SingletonHelper.instance;
	}

	protected Object readResolve() {
		return getInstance();
	}
	
	/**
	 * onSuccess runs on the UI thread after the batch pool finishes or the wait ends. hasChanges
	 * is true when at least one file was queued.
	 */
	public abstract static class AutoupdateDataHelperHandler {
		public abstract void onSuccess(String url, boolean hasChanges);
		
		public abstract void onFailure(String url, String error);
	};
	
}
