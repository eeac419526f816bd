package com.tornemex.adr.core.article;

import android.os.AsyncTask;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/* Stand-in for the e-reader SDK (com.tornemex, not served by any registry): only the members the code calls. */
public class ARRLoadArticleAsyncTask extends AsyncTask<String, Void, String> {

    public interface Listener {
        void onArticleLoaded(String content);

        void onArticleLoadFailure();
    }

    private final Listener listener;

    public ARRLoadArticleAsyncTask(Listener listener) {
        this.listener = listener;
    }

    /** Reads the article's HTML file. */
    @Override
    protected String doInBackground(String... paths) {
        try {
            return new String(Files.readAllBytes(new File(paths[0]).toPath()), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    protected void onPostExecute(String content) {
        if (content == null) {
            listener.onArticleLoadFailure();
        } else {
            listener.onArticleLoaded(content);
        }
    }
}
