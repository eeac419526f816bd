package com.evveria.ereader.catalog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** A header entry of the e-reader library: a newspaper's web link with its cover picture. */
public class Newspaper {
    private final String title;
    private final String url;
    public final int resourceId;
    private final String date;

    public Newspaper() {
        this("", "", 0);
    }

    public Newspaper(String title, String url, int resourceId) {
        this.title = title;
        this.url = url;
        this.resourceId = resourceId;
        this.date = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(new Date());
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    /** Today's date (yyyy-MM-dd): the web links always show the current issue. */
    public String getDate() {
        return date;
    }
}
