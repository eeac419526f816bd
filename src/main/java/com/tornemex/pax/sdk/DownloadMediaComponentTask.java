/*
 * Fetches one media component for a parent listener and returns its file, or null on failure. An
 * existing file at the cache or store path is returned at once; otherwise each URL from the path
 * helper is tried in turn, with the component's own URL as the last resort. HTTPFileHandler
 * streams each successful response into a temp file, and rangeHeaders lets a later attempt resume
 * from the bytes already written. Start, byte progress, finish and failure are reported to the
 * listener, and the returned file is the temp file rather than the store path.
 */
package com.tornemex.pax.sdk;

import com.tornemex.FileHelper;
import com.tornemex.http.HTTPRequestHandler;
import com.tornemex.http.HTTPRequestManager;
import com.tornemex.pax.sdk.exceptions.APXException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.List;
import java.util.concurrent.Callable;

import okhttp3.Headers;
import okhttp3.Response;
import okhttp3.ResponseBody;

class DownloadMediaComponentTask implements Callable<File> {
    private static final AcesLog log = AcesLog.Singleton.get();
    private final APXMediaComponent component;
    private final boolean useCache;
    private final String suffix;
    private final IAPXMediaComponentDownloadListener listener;
    private final HTTPRequestManager requestManager = new HTTPRequestManager();
    /**
     * Content length of the latest successful response, still 0 if none was consumed; it feeds the
     * failure cause.
     */
    private long componentSize;
    private State state;
    /**
     * Set by DownloadItemTask.stopDownloading so that a stopped download fails without notifying
     * the listener.
     */
    boolean stopped = false;

    public DownloadMediaComponentTask(APXMediaComponent component, boolean useCache, IAPXMediaComponentDownloadListener listener, String suffix) {
        this.component = component;
        this.useCache = useCache;
        this.suffix = suffix;
        this.listener = listener;
        this.state = State.NONE;
    }

    @Override
    public File call() {
        try {
            File file;
            if (this.useCache) {
                file = new File(PathHelper.Singleton.get().getItemCachePath(this.component.mRelativePath));
            } else {
                file = new File(PathHelper.Singleton.get().getItemStorePath(this.component.mRelativePath, this.suffix));
            }
            // An existing file is returned without the start and finish callbacks, so the parent's
            // started and finished counters skip it.
            if (file.exists())
                return file;
            else {
                this.state = State.PENDING_DOWNLOAD;
                File downloaded = this.downloadFile();
                return downloaded;
            }
        } catch (Exception e) {
            // The cause is looked up with the store path even when useCache is set; the null
            // return makes the parent leave this component out of its result.
            if (!stopped) {
                long size = this.componentSize;
                String storePath = PathHelper.Singleton.get().getItemStorePath(this.component.mRelativePath, this.suffix);
                APXException.APXCause cause = APXDeviceManager.searchDownloadFailureCause(size, storePath);
                APXException exception = new APXException("mIssue during component download", e, cause);
                this.listener.onDownloadDidFailed(exception);
            }
            return null;
        }
    }

    private File downloadFile() throws Exception {
        this.state = State.DOWNLOADING;
        try {
            this.listener.onMediaComponentDownloadStarted();
        } catch (Exception ignored) {
        }
        // URLs are tried in list order, and the index advances before each request, so a URL that
        // fails is never retried.
        List<URL> urls = PathHelper.Singleton.get().getDownloadTapAndGoURL(this.component.mUrl);

        File tmpFile = null;
        int urlIndex = 0;
        url_loop:
        while (urlIndex < urls.size()) {
            try {
                tmpFile = this.requestManager.get(urls.get(urlIndex++), rangeHeaders(), new HTTPFileHandler());
                // A null from the handler for an unsuccessful response makes exists() throw, which
                // the catch treats like any other failure before moving to the next URL.
                if (tmpFile.exists())
                    break url_loop;
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        // Exceptions from this last request propagate to call(), which reports the failure.
        if (tmpFile == null || !tmpFile.exists()) {
            tmpFile = this.requestManager.get(this.component.mUrl, rangeHeaders(), new HTTPFileHandler());
            if (tmpFile == null)
                throw new Exception("Component download failed with an unsuccessful response");
        }
        try {
            this.listener.onMediaComponentDownloadFinished();
        } catch (Exception ignored) {
        }
        return tmpFile;
    }

    private Headers rangeHeaders() {
        // A non-empty temp file from an earlier attempt makes each request ask only for the rest,
        // e.g. 4096 bytes on disk gives "bytes=4096-".
        long localFileSize = new File(PathHelper.Singleton.get().getDownloadTempPath(this.component.mUrl.getPath())).length();
        Headers.Builder headersBuilder = new Headers.Builder();
        if (localFileSize > 0)
            headersBuilder.set("Range", "bytes=" + localFileSize + "-");
        return headersBuilder.build();
    }
    private final class HTTPFileHandler implements HTTPRequestHandler<File> {
        @Override
        public final File consume(Response response) throws Exception {
            ResponseBody body = response.body();
            InputStream input = body.byteStream();
            if (response.isSuccessful()) {
                FileOutputStream output = null;
                try {
                    // For a 206 response this is the length of the remaining part only, not of the
                    // whole component.
                    componentSize = body.contentLength();
                    if (componentSize != component.mSize)
                        log.debug(DownloadMediaComponentTask.class, "Component size does differ from expectations. Expected " + component.mSize + " found " + componentSize);

                    File tmpFile = new File(PathHelper.Singleton.get().getDownloadTempPath(component.mUrl.getPath()));
                    FileHelper.createFile(tmpFile);

                    // Existing temp data counts only for a 206 response; any other success
                    // rewrites the file from its start.
                    long tmpFileLength = response.code() == 206 ? tmpFile.length() : 0;
                    // Existing temp data is appended to only for a partial response, so a resumed response continues the file.
                    boolean append = tmpFileLength > 0;
                    output = new FileOutputStream(tmpFile, append);
                    // Reads use an 8 MiB buffer.
                    byte data[] = new byte[8 * 1024 * 1024];
                    int previousSize = 0;
                    if (append)
                        if (listener != null) {
                            // Progress starts from the bytes already on disk, so the first report
                            // also covers the resumed part.
                            previousSize = (int) tmpFileLength;
                        }
                    long cummulative = 0;
                    long total = componentSize + tmpFileLength;
                    // Reports are sent once at least 1% of the total has built up since the last
                    // one, e.g. 500,000 bytes for a 50,000,000 byte total; bytes left below the
                    // threshold at the end are not reported, and no reports are sent when the
                    // declared size is 0.
                    long threshold = (long) (total * 0.01);

                    for (int count; (count = input.read(data)) != -1; ) {
                        output.write(data, 0, count);
                        previousSize += count;
                        cummulative = previousSize;
                        if (component.mSize != 0 && listener != null) {
                            if (cummulative >= threshold) {
                                listener.onDownloadProgressChange(previousSize);
                                previousSize = 0;
                            }
                        }
                    }
                    output.close();
                    input.close();
                    log.info(DownloadMediaComponentTask.class, "Download done!");
                    return tmpFile;
                } catch (Exception e) {
                    try {
                        if (output != null)
                            output.close();
                    } catch (Exception ignored) {
                    }
                    try {
                        input.close();
                    } catch (Exception ignored) {
                    }
                    throw e;
                }
            } else
                return null;
        }
    }

    public enum State {
        NONE,
        PENDING_DOWNLOAD,
        DOWNLOADING,
        DOWNLOADED
    }
}
