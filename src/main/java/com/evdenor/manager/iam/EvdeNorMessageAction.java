package com.evdenor.manager.iam;

import android.net.Uri;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * An in-app message carried by an action URL {@code pio-<appId>://show_iam?type=..&url=..&content=..}.
 */
public class EvdeNorMessageAction {
    private final String content;
    private final URL url;
    private final EvdeNorMessageViewType viewType;

    public EvdeNorMessageAction(String content, URL url, EvdeNorMessageViewType viewType) {
        this.content = content;
        this.url = url;
        this.viewType = viewType;
    }

    /** Reads the action's query parameters; the view type defaults to FULLSCREEN. */
    public static EvdeNorMessageAction fromActionUrl(Uri actionUrl) {
        String type = actionUrl.getQueryParameter("type");
        EvdeNorMessageViewType viewType = EvdeNorMessageViewType.FULLSCREEN;
        for (EvdeNorMessageViewType t : EvdeNorMessageViewType.values()) {
            if (t.name().equalsIgnoreCase(type)) {
                viewType = t;
            }
        }
        URL url = null;
        String link = actionUrl.getQueryParameter("url");
        if (link != null) {
            try {
                url = new URL(link);
            } catch (MalformedURLException e) {
                url = null;
            }
        }
        return new EvdeNorMessageAction(actionUrl.getQueryParameter("content"), url, viewType);
    }

    public String getContent() {
        return content;
    }

    public URL getUrl() {
        return url;
    }

    public EvdeNorMessageViewType getViewType() {
        return viewType;
    }
}
