package com.tornemex.videoreader.reader;

/* Stand-in for the e-reader SDK (com.tornemex, not served by any registry): only the members the code calls. */
public interface AVPListener {
    void onPlayerClose();
}
