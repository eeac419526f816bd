/*
 * Resolves a FileQuery to a local file, serving it from the on-disk cache or fetching it over HTTP
 * with OkHttp. get and getAsync build the URL from the query, then checkStatus combines
 * connectivity, FileCache's URL records, pending updates and expiry into a Status that picks the
 * branch. The branches serve the cached file, serve it while BackgroundFileUpdater refreshes it,
 * install a pending update, fail offline, or download. Downloads go through doDownload (blocking)
 * or doDownloadAsync (OkHttp callback); their 200/304/error handlers write the body, record URL,
 * etag and expiry in FileCache, and log to Monitor and NetworkStats. update and updateAsync reuse
 * that download path with isUpdate set, which switches FileCache to its update hooks.
 */
package com.fenrelio.sdk.utils.internal;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.util.Pair;

import com.fenrelio.sdk.utils.Error;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import okio.BufferedSink;
import okio.Okio;

/**
 * Downloads files and caches them before they are passed to the caller. Stale files are
 * refreshed through {@link BackgroundFileUpdater}, cache bookkeeping is done in {@link FileCache}.
 * Files can be loaded synchronously and asynchronously. To get a file, construct a proper
 * {@link FileQuery} and pass it here. Use {@link FileQueryFactory} to create queries.
 */
public class FileLoader extends BaseLoader
{
  private static final String TAG = "FileLoader";

  // Cached etag value that makes an expired file count as found in cache.
  public static final String DEBUG_ETAG_OK = "debug.etag.ok";

  /**
   * Upper bound for the OkHttp HTTP cache: 10 * 1024 * 1024 = 10485760 bytes.
   */
  private static final int RUNTIME_CACHE_SIZE = 10 * 1024 * 1024;

  /**
   * Bound to the main looper, so postResult and postError deliver listener callbacks on the main
   * thread even though OkHttp invokes its Callback on a worker thread.
   */
  private static Handler HANDLER = new Handler(Looper.getMainLooper());
  private final OkHttpClient okHttpClient;

  /**
   * Outcome of a synchronous load; file is null for ERROR, NO_CONTENT and error statuses without a
   * usable cached copy.
   */
  public static class Result
  {
    public final File file;
    public final Status status;

    @Override
    public String toString()
    {
      return Result.class.getSimpleName() + "@" + Integer.toHexString(hashCode())
        + " [file=" + Utils.toShortPath(file) + ", status=" + status + "]";
    }

    private Result(File file, Status status)
    {
      this.file = file;
      this.status = status;
    }
  }

  public interface LoadListener
  {
    /**
     * Called when file is successfully loaded.
     */
    void onLoaded(File file);

    /**
     * Called when file cannot be loaded for some reason.
     */
    void onError(FileQuery fileQuery, Error error);
  }

  /**
   * Creates file loader.
   */
  public static FileLoader create()
  {
    // Uses DEFAULT_OK_HTTP_CLIENT as is, without the runtime HTTP cache.
    return new FileLoader(DEFAULT_OK_HTTP_CLIENT);
  }

  /**
   * Creates file loader that uses an HTTP cache in the app cache directory.
   */
  public static FileLoader createWithRunTimeCache(Context context)
  {
    // Cache lives in <app cache dir>/runtime_cache; this client also gets a 40 second read
    // timeout.
    File cacheDirectory = new File(context.getCacheDir() + File.separator + "runtime_cache");
    Cache cache = new Cache(cacheDirectory, RUNTIME_CACHE_SIZE);
    OkHttpClient client = new OkHttpClient.Builder()
      .cache(cache)
      .readTimeout(40, TimeUnit.SECONDS)
      .build();
    return new FileLoader(client);
  }

  private FileLoader(OkHttpClient okHttpClient)
  {
    this.okHttpClient = okHttpClient;
  }

  @NonNull
  public Result get(FileQuery fileQuery)
  {
    HttpUrl httpUrl = createHttpUrl(fileQuery);
    Status status = checkStatus(fileQuery, httpUrl);
    Monitor.add("[ CACHE ]", "get: " + fileQuery + ", " + status);
    if (status == Status.SHOULD_DOWNLOAD)
    {
      return download(fileQuery, httpUrl);
    }
    else if (status == Status.FOUND_IN_CACHE)
    {
      return new Result(fileQuery.getFile(), Status.OK);
    }
    else if (status == Status.SHOULD_REFRESH)
    {
      // Returns the stale local file at once while BackgroundFileUpdater fetches a fresh copy.
      BackgroundFileUpdater.updateFile(fileQuery);
      return new Result(fileQuery.getFile(), Status.OK);
    }
    else if (status == Status.READ_OFFLINE_CACHE)
    {
      return new Result(fileQuery.getFile(), Status.OK);
    }
    else if (status == Status.OFFLINE_DATA_UNAVAILABLE)
    {
      // Offline with no cached file for this URL.
      return new Result(null, Status.ERROR);
    }
    else if (status == Status.UPDATE_AVAILABLE)
    {
      // The pending update is installed before returning, so the returned path refers to the
      // updated content.
      FileCache.installUpdate(httpUrl.toString(), fileQuery);
      return new Result(fileQuery.getFile(), Status.OK);
    }
    // checkStatus returns only the six statuses handled above, so this is a fallback.
    return new Result(null, Status.ERROR);
  }

  /**
   * Cache hits call the listener directly on the calling thread; only downloads and the offline
   * error are delivered later through HANDLER. A null listener is allowed and simply gets nothing.
   */
  public void getAsync(FileQuery fileQuery, LoadListener listener)
  {
    HttpUrl httpUrl = createHttpUrl(fileQuery);
    Status status = checkStatus(fileQuery, httpUrl);
    Monitor.add("[ CACHE ]", "get: " + fileQuery + ", " + status);

    if (status == Status.SHOULD_DOWNLOAD)
    {
      downloadAsync(fileQuery, listener);
    }
    else if (status == Status.FOUND_IN_CACHE)
    {
      if (listener != null)
      {
        listener.onLoaded(fileQuery.getFile());
      }
    }
    else if (status == Status.SHOULD_REFRESH)
    {
      // refresh in the background
      BackgroundFileUpdater.updateFile(fileQuery);

      if (listener != null)
      {
        listener.onLoaded(fileQuery.getFile());
      }
    }
    else if (status == Status.READ_OFFLINE_CACHE)
    {
      if (listener != null)
      {
        listener.onLoaded(fileQuery.getFile());
      }
    }
    else if (status == Status.OFFLINE_DATA_UNAVAILABLE)
    {
      // Offline and nothing cached for this URL: reported as NO_CONNECTION.
      postError(listener, fileQuery, Error.NO_CONNECTION);
    }
    else if (status == Status.UPDATE_AVAILABLE)
    {
      FileCache.installUpdate(httpUrl.toString(), fileQuery);
      if (listener != null)
      {
        listener.onLoaded(fileQuery.getFile());
      }
    }
  }

  @NonNull
  private Result download(FileQuery fileQuery, HttpUrl httpUrl)
  {
    return doDownload(fileQuery, httpUrl, false);
  }

  @NonNull
  private Result doDownload(final FileQuery fileQuery, final HttpUrl httpUrl, boolean isUpdate)
  {
    // isUpdate only decides which FileCache bookkeeping on200/on304 perform; the request and
    // status handling are identical for loads and updates.
    Request request = createRequest(httpUrl, fileQuery);
    Response response = null;
    try
    {
      response = okHttpClient.newCall(request).execute();
      // Maps the HTTP response to a Status that picks one of the branches below.
      Status status = validateResponse(response);
      if (status == Status.OK)
      {
        return on200(fileQuery, httpUrl, response, status, isUpdate);
      }
      else if (status == Status.NOT_MODIFIED)
      {
        return on304(fileQuery, httpUrl, response, status, isUpdate);
      }
      else if (status == Status.NO_CONTENT)
      {
        Monitor.add("[ ERROR ]", "No content: file=" + Utils.toShortPath(fileQuery.getFile()));
        // The local target file is removed, and the Result carries no file.
        Utils.deleteDirOrFile(fileQuery.getFile());
        response.body().close();
        return new Result(null, Status.NO_CONTENT);
      }
      else
      {
        return onError(fileQuery, httpUrl, response, status);
      }
    }
    catch (IOException e)
    {
      Monitor.add("[ ERROR ]", "failed to write file: " + Utils.toShortPath(fileQuery.getFile())
          + ", msg=" + e.getLocalizedMessage());
      e.printStackTrace();
      if (response != null)
      {
        response.body().close();
      }
      return new Result(null, Status.ERROR);
    }
  }

  private static Result on200(FileQuery fileQuery, HttpUrl httpUrl,
                              Response response, Status status,
                              boolean isUpdate)
    throws IOException
  {
    final File file = fileQuery.getFile();
    // Overwrites the target file with the full response body before anything is recorded in
    // FileCache.
    writeToFile(file, response);

    long size = Utils.getSizeInBytes(file);
    // Request round trip in milliseconds, e.g. sent at 1000 and received at 1250 gives 250.
    long dl = response.receivedResponseAtMillis() - response.sentRequestAtMillis();
    Monitor.addNetworkActivityInfo(fileQuery.getContext(), Utils.toShortPath(file),
        size, dl, status.toString(), response.code());
    NetworkStats.add(httpUrl.toString(), response.code(), size, dl);

    // Updates go to FileCache.onUpdate200; first loads register URL, file, etag, current time and
    // expiry in the URL cache.
    if (isUpdate)
    {
      FileCache.onUpdate200(file, httpUrl.toString(), getEtag(response), getExpiry(fileQuery));
    }
    else
    {
      FileCache.getUrlCache().addToFilePath(httpUrl.toString(), file, getEtag(response),
          System.currentTimeMillis(), getExpiry(fileQuery));
    }

    response.body().close();
    return new Result(file, status);
  }

  /**
   * Nothing is written on 304: the existing file is kept, size 0 is logged, and the Result keeps
   * NOT_MODIFIED rather than OK.
   */
  private static Result on304(FileQuery fileQuery, HttpUrl httpUrl,
                              Response response, Status status,
                              boolean isUpdate)
  {
    final File file = fileQuery.getFile();
    long dl = response.receivedResponseAtMillis() - response.sentRequestAtMillis();
    Monitor.addNetworkActivityInfo(fileQuery.getContext(), Utils.toShortPath(file),
        0L, dl, status.toString(), response.code());
    NetworkStats.add(httpUrl.toString(), response.code(), 0L, dl);

    if (isUpdate)
    {
      FileCache.onUpdate304(file, httpUrl.toString(), getEtag(response) ,getExpiry(fileQuery));
    }
    else
    {
      FileCache.getUrlCache().addToFilePath(httpUrl.toString(), file, getEtag(response),
          System.currentTimeMillis(), getExpiry(fileQuery));
    }

    response.body().close();

    return new Result(file, status);
  }

  /**
   * Falls back to an existing non-empty local file and reports OK. For example, a 500 response
   * with a 0-byte or missing file gives Result(null, status) with the original status.
   */
  private static Result onError(FileQuery fileQuery, HttpUrl httpUrl, Response response, Status status)
  {
    final File file = fileQuery.getFile();
    if (file.exists() && file.length() > 0)
    {
      Monitor.add("[ ERROR ]", "failed to load file. Using cached file: " + status + ", code=" + response.code() +
        ", file=" + Utils.toShortPath(file));
      response.body().close();
      return new Result(file, Status.OK);
    }
    else
    {
      Monitor.add("[ ERROR ]", "failed to load file: " + status + ", code=" + response.code() +
        ", path=" + httpUrl.uri().getPath());
      response.body().close();
    }
    return new Result(null, status);
  }

  private void downloadAsync(final FileQuery fileQuery,
                             final LoadListener listener)
  {
    doDownloadAsync(fileQuery, listener, false);
  }

  /**
   * Runs on OkHttp's dispatcher; each branch closes the body and ends in exactly one postResult or
   * postError, so the listener hears back once on the main thread.
   */
  private void doDownloadAsync(final FileQuery fileQuery,
                               final LoadListener listener,
                               final boolean isUpdate)
  {
    final HttpUrl httpUrl = createHttpUrl(fileQuery);
    Request request = createRequest(httpUrl, fileQuery);
    okHttpClient.newCall(request).enqueue(new Callback()
    {
      @Override
      public void onResponse(Call call, Response response) throws IOException
      {
        try
        {
          Status status = validateResponse(response);
          if (status == Status.OK)
          {
            Result result = on200(fileQuery, httpUrl, response, status, isUpdate);
            postResult(listener, result.file);
          }
          else if (status == Status.NOT_MODIFIED)
          {
            Result result = on304(fileQuery, httpUrl, response, status, isUpdate);
            postResult(listener, result.file);
          }
          else if (status == Status.NO_CONTENT)
          {
            Monitor.add("[ ERROR ]", "No content: file=" + Utils.toShortPath(fileQuery.getFile()));
            Utils.deleteDirOrFile(fileQuery.getFile());
            response.body().close();
            postError(listener, fileQuery, toError(status));
          }
          else
          {
            Result result = onError(fileQuery, httpUrl, response, status);
            // OK here means onError reused a cached file, so the listener receives it as a
            // success.
            if (result.status == Status.OK)
            {
              postResult(listener, result.file);
            }
            else
            {
              postError(listener, fileQuery, toError(status));
            }
          }
        }
        catch (IOException e)
        {
          Monitor.add("[ ERROR ]", "failed to write file: " + Utils.toShortPath(fileQuery.getFile())
              + ", " + e.getLocalizedMessage());
          e.printStackTrace();

          // The response is non-null inside onResponse, so its body can be closed without a check.
          response.body().close();
          postError(listener, fileQuery, Error.FAILED_TO_WRITE_FILE);
        }
      }

      @Override
      public void onFailure(Call call, IOException e)
      {
        Monitor.add("[ ERROR ]", "failed to load file: " + Utils.toShortPath(fileQuery.getFile()) + ", " + e.getLocalizedMessage());
        postError(listener, fileQuery, Error.IO_ERROR);
      }
    });
  }

  /**
   * Decision table. Online and cached: a pending update wins, then expiry or a newer request gives
   * SHOULD_REFRESH (or FOUND_IN_CACHE when the stored etag equals DEBUG_ETAG_OK), else
   * FOUND_IN_CACHE. Online and not cached: SHOULD_DOWNLOAD. Offline: READ_OFFLINE_CACHE or
   * OFFLINE_DATA_UNAVAILABLE, regardless of expiry.
   */
  private static Status checkStatus(FileQuery fileQuery, HttpUrl httpUrl)
  {
    boolean isCached = isUrlCached(httpUrl);
    if (ConnectivityUtils.isOnline(fileQuery.getContext()))
    {
      if (isCached)
      {
        if (FileCache.isUpdateAvailable(fileQuery.getFile()))
        {
          return Status.UPDATE_AVAILABLE;
        }
        else if (hasExpired(httpUrl) || requestingNewerThanLocallyCached(fileQuery, httpUrl))
        {
          String etag = FileCache.getUrlCache().getEtag(httpUrl.toString());
          // The null check comes first because the URL cache may hold no etag for this URL.
          if (etag != null && etag.equals(DEBUG_ETAG_OK))
          {
            return Status.FOUND_IN_CACHE;
          }
          else
          {
            return Status.SHOULD_REFRESH;
          }
        }
        else
        {
          return Status.FOUND_IN_CACHE;
        }
      }
      else
      {
        return Status.SHOULD_DOWNLOAD;
      }
    }
    else
    {
      if (isCached)
      {
        return Status.READ_OFFLINE_CACHE;
      }
      else
      {
        return Status.OFFLINE_DATA_UNAVAILABLE;
      }
    }
  }

  /**
   * True only when the URL cache maps this URL to a file and that file still exists on disk.
   */
  private static boolean isUrlCached(HttpUrl httpUrl)
  {
    File file = FileCache.getUrlCache().getFile(httpUrl.toString());
    return file != null && file.exists();
  }

  /**
   * The port is set only when positive, so 0 from the builder or -1 from Uri.getPort() keeps the
   * scheme's default port. Segments and query parameters are added in order, and a repeated name
   * becomes a repeated parameter.
   */
  private static HttpUrl createHttpUrl(FileQuery fileQuery)
  {
    HttpUrl.Builder builder = new HttpUrl.Builder();
    builder.scheme(fileQuery.getScheme());
    builder.host(fileQuery.getHost());

    if (fileQuery.getPort() > 0)
    {
      builder.port(fileQuery.getPort());
    }

    for (String s : fileQuery.getPathSegments())
    {
      builder.addPathSegment(s);
    }

    ArrayList<Pair<String, String>> queryParameters = fileQuery.getQueryParameters();
    for (Pair<String, String> parameter : queryParameters)
    {
      builder.addQueryParameter(parameter.first, parameter.second);
    }
    return builder.build();
  }

  private static void writeToFile(File file, Response response) throws IOException
  {
    // Okio.sink(file) replaces the file's contents; the finally block closes the sink even if
    // writeAll throws.
    BufferedSink sink = Okio.buffer(Okio.sink(file));
    try
    {
      sink.writeAll(response.body().source());
    }
    finally
    {
      sink.close();
    }
  }

  @NonNull
  public Result update(FileQuery fileQuery)
  {
    HttpUrl httpUrl = createHttpUrl(fileQuery);
    fileQuery.setEtag(FileCache.getUrlCache().getEtag(httpUrl.toString()));
    return doUpdate(fileQuery, httpUrl);
  }

  @NonNull
  private Result doUpdate(FileQuery fileQuery, HttpUrl httpUrl )
  {
    return doDownload(fileQuery, httpUrl, true);
  }

  /**
   * Acts only for SHOULD_DOWNLOAD and SHOULD_REFRESH; for any other status nothing is requested
   * and the listener is never called. An etag is set only when refreshing, since an uncached URL
   * has none.
   */
  void updateAsync(FileQuery fileQuery, LoadListener listener)
  {
    HttpUrl httpUrl = createHttpUrl(fileQuery);
    Status status = checkStatus(fileQuery, httpUrl);
    if (status == Status.SHOULD_DOWNLOAD)
    {
      Monitor.add("[ CACHE ]", "update: " + fileQuery + ", " + status);
      doDownloadAsync(fileQuery, listener, true);
    }
    else if (status == Status.SHOULD_REFRESH)
    {
      fileQuery.setEtag(FileCache.getUrlCache().getEtag(httpUrl.toString()));
      Monitor.add("[ CACHE ]", "update: " + fileQuery + ", " + status);
      doDownloadAsync(fileQuery, listener, true);
    }
  }

  /**
   * A null listener silently drops the result; otherwise delivery happens on the main thread via
   * HANDLER.
   */
  private void postResult(LoadListener listener, final File file)
  {
    if (listener != null)
    {
      HANDLER.post(new Runnable()
      {
        @Override
        public void run()
        {
          listener.onLoaded(file);
        }
      });
    }
  }

  private void postError(LoadListener listener, final FileQuery fileQuery, final Error error)
  {
    if (listener != null)
    {
      HANDLER.post(new Runnable()
      {
        @Override
        public void run()
        {
          listener.onError(fileQuery, error);
        }
      });
    }
  }
}
