package com.tornemex.pax.sdk;

import com.tornemex.FileHelper;
import com.tornemex.http.HTTPRequestHandler;
import com.tornemex.http.HTTPRequestManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.concurrent.Callable;

import okhttp3.Headers;
import okhttp3.Response;

/* Stand-in for the e-reader SDK (com.tornemex, not served by any registry): only the members the code calls. */
class DownloadCoverTask implements Callable<File> {
    private final APXItem item;

    DownloadCoverTask(APXItem item) {
        this.item = item;
    }

    /** The cover file, fetched once; null when the item has no cover or the server has none. */
    @Override
    public File call() throws Exception {
        final File file = item.getCoverMediaFile(false);
        if (file.exists() && file.length() > 0) {
            return file;
        }
        if (item.getCover() == null) {
            return null;
        }
        return new HTTPRequestManager().get(item.getCover().getUrl(), new Headers.Builder().build(), new HTTPRequestHandler<File>() {
            @Override
            public File consume(Response response) throws Exception {
                if (!response.isSuccessful()) {
                    return null;
                }
                FileHelper.createFile(file);
                try (InputStream in = response.body().byteStream(); FileOutputStream out = new FileOutputStream(file)) {
                    byte[] buffer = new byte[8192];
                    for (int n; (n = in.read(buffer)) != -1; ) {
                        out.write(buffer, 0, n);
                    }
                }
                return file;
            }
        });
    }
}
